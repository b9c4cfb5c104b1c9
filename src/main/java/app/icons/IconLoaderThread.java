package app.icons;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.lanlezo.merelauncher.R;
import com.lanlezo.merelauncher.SettingsActivity;

import files.IconFileNames;
import tasks.UiTask;
import androidx.core.graphics.drawable.DrawableKt;

import java.io.File;
import java.util.Collections;
import java.util.List;

/**
 * A thread that loads the app list and its icons in the background, caching icons when enabled.
 */
public final class IconLoaderThread extends Thread {
    /**
     * The list is built on this thread and reaches the UI only through runOnUiThread.
     */
    public final Activity activity;

    public IconLoaderThread(Activity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        // create app list to populate
        AppList list = new AppList();

        // get activity and other related tools
        Activity activity = this.activity;
        Resources r = activity.getResources();

        // see if icons are to be loaded and cached
        boolean hasCustomLayout = SettingsActivity.hasCustomLayout(activity);
        boolean cache = SettingsActivity.isIconCacheEnabled(activity);

        File normalCacheDir = null;
        File fullSizeCacheDir = null;
        SharedPreferences customLabels = null;
        int normalSize = 0, fullSize = 0;

        // Without a custom layout no icons are loaded, and every entry gets null for both icon and
        // fullIcon.
        if (hasCustomLayout) {
            // set up icon cache
            normalCacheDir = activity.getDir("icon_cache", Context.MODE_PRIVATE);
            fullSizeCacheDir = activity.getDir("icon_cache_full", Context.MODE_PRIVATE);

            // create cache if requested
            if (cache) {
                if (!normalCacheDir.exists()) {
                    normalCacheDir.mkdir();
                }
                if (!fullSizeCacheDir.exists()) {
                    fullSizeCacheDir.mkdir();
                }

                // get dimensions for cached icons
                normalSize = r.getDimensionPixelSize(R.dimen.icon_width_height);
                // 112 dp in pixels, e.g. 224 at density 2. customLabels is set only in this branch
                // and is read only inside the matching cache branch below.
                fullSize = (int) (112 * activity.getResources().getDisplayMetrics().density);

                customLabels = activity.getSharedPreferences(activity.getString(R.string.custom_labels_prefs_name), Context.MODE_PRIVATE);
            }
        }

        // prepare the query intent
        PackageManager packageManager = activity.getPackageManager();
        Intent launcherIntent = new Intent(Intent.ACTION_MAIN, null);
        launcherIntent.addCategory(Intent.CATEGORY_LAUNCHER);

        // run the query
        List<ResolveInfo> apps = packageManager.queryIntentActivities(launcherIntent, 0);

        // add resolved apps
        for (ResolveInfo info : apps) {

            // determine if this is not a system app
            boolean userApp = (info.activityInfo.applicationInfo.flags & (ApplicationInfo.FLAG_SYSTEM | ApplicationInfo.FLAG_UPDATED_SYSTEM_APP)) == 0;

            // get package name
            String packageName = info.activityInfo.packageName;

            // get icons
            Drawable icon = null;
            Drawable fullIcon = null;

            if (hasCustomLayout) {
                String fileName = IconFileNames.fileNameFor(packageName, ".png");
                File iconFile = new File(normalCacheDir, fileName);
                File fullIconFile = new File(fullSizeCacheDir, fileName);

                // check if we can read the drawables from the cache
                if (cache && iconFile.exists() && fullIconFile.exists()) {
                    // The cache is used only when both files exist; otherwise both icons are
                    // rebuilt from the source.
                    icon = Drawable.createFromPath(iconFile.getPath());
                    fullIcon = Drawable.createFromPath(fullIconFile.getPath());
                } else {
                    // load custom icons if available
                    Drawable customIcon = AppList.loadCustomIcon(activity, packageName);

                    // load other icons
                    icon = customIcon != null ? customIcon : info.activityInfo.loadIcon(packageManager);
                    // fullIcon keeps the unscaled source; only icon is replaced by the scaled
                    // bitmap below.
                    fullIcon = icon;

                    // cache icon as necessary
                    if (cache) {
                        // get dimensions of the original drawable
                        Point originalSize = new Point(icon.getIntrinsicWidth(), icon.getIntrinsicHeight());
                        Point size;

                        // reject invalid sizes
                        if (originalSize.x < 1 || originalSize.y < 1) {
                            // A drawable with no intrinsic size, e.g. -1 for a plain colour, is
                            // drawn as a normalSize square.
                            size = new Point(normalSize, normalSize);
                        } else {
                            // process icon
                            size = AppList.scaleToFit(originalSize, normalSize);
                        }

                        // create normal size icon
                        Bitmap iconBitmap = DrawableKt.toBitmap(icon, size.x, size.y, Bitmap.Config.ARGB_8888);
                        // If drawing fails, nothing is written and the unscaled icon is kept.
                        if (iconBitmap != null) {
                            AppList.saveBitmap(iconBitmap, iconFile);
                            icon = new BitmapDrawable(r, iconBitmap);
                        }

                        // create full size version for apps with a custom label
                        if (customLabels.getString(packageName, null) != null) {
                            // Only apps with a custom label get a full-size file, scaled so its
                            // shorter side is fullSize.
                            size = AppList.scaleToFit(originalSize, fullSize);
                            Bitmap fullBitmap = DrawableKt.toBitmap(fullIcon, size.x, size.y, Bitmap.Config.ARGB_8888);
                            if (fullBitmap != null) {
                                AppList.saveBitmap(fullBitmap, fullIconFile);
                                fullIcon = new BitmapDrawable(r, fullBitmap);
                            }
                        }
                    }
                }
            }

            // add the app entry to the list
            String defaultLabel = info.loadLabel(packageManager).toString();
            // userApp is false for both system apps and updated system apps. The list is sorted by
            // label after the loop, so the order added here does not matter.
            list.add(new AppEntry(activity, packageName, defaultLabel, icon, fullIcon, userApp));
        }

        // sort list
        Collections.sort(list);

        // hand the list to the UI thread
        activity.runOnUiThread(new UiTask(3, list));
    }
}
