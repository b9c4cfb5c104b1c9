package app.icons;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import androidx.core.graphics.drawable.DrawableKt;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.lanlezo.merelauncher.MainActivity;

import flags.Toggles;
import settings.ListSettings;
import state.AppListState;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;

/**
 * List of app entries
 */
public final class AppList extends ArrayList<AppEntry> {
    /**
     * A set of listeners to be notified when the data has changed
     */
    public static final HashSet listeners = new HashSet<>();

    /**
     * Stays null until assigned; get() throws until then.
     */
    public static AppList instance = null;

    /**
     * True once an IconLoaderThread has been started
     */
    public static boolean loading = false;

    /**
     * Will be set to true if a reload is requested
     */
    public static boolean reloadRequested = false;

    /**
     * Loads the {@link AppList}. Starts an {@link IconLoaderThread} to load the list unless one
     * has already been started.
     */
    public static void load(Activity activity, boolean forceReload) {

        // handle reload
        reloadRequested |= forceReload;

        // if we are loading, return early
        if (loading) {
            // A call during loading only records the reload request and starts no second thread.
            // This method does not clear loading.
            return;
        }

        // mark loading as true
        loading = true;

        // start the new loader thread
        new IconLoaderThread(activity).start();
    }

    /**
     * Returns the instance.
     *
     * @return instance
     */
    public static AppList get() {
        if (instance == null) {
            throw new IllegalStateException("Cannot call AppList.get() before calling AppList.init()");
        }
        return instance;
    }

    /**
     * Returns the instance, or null before one is assigned.
     */
    public static AppList getInstance() {
        return instance;
    }

    /**
     * Returns the Gson that stores the list as JSON. Icons are no part of it.
     */
    public static Gson getSerializer() {
        return new GsonBuilder().setExclusionStrategies(new ExclusionStrategy() {
            @Override
            public boolean shouldSkipField(FieldAttributes field) {
                return Drawable.class.isAssignableFrom(field.getDeclaredClass());
            }

            @Override
            public boolean shouldSkipClass(Class<?> type) {
                return false;
            }
        }).create();
    }

    /**
     * Notifies all listeners that the data in the list has changed.
     */
    public static void notifyListeners() {
        // needsUpdate stays true for listeners that are not resumed or have no layout, so they can
        // refresh later. The cast is needed because the set is declared raw.
        for (LayoutAwareFragment listener : (HashSet<LayoutAwareFragment>) listeners) {
            listener.needsUpdate = true;

            if (listener.isResumed && listener.hasLayout) {
                listener.onLayoutReady();
                listener.needsUpdate = false;
            }
        }
    }

    /**
     * Clears the icon cache.
     *
     * @param context Context
     */
    public static void clearIconCache(Context context) {
        // clear icon cache
        deleteRecursive(context.getDir("icon_cache", Context.MODE_PRIVATE));
        // Only the derived caches are removed; the custom icon directories are kept.
        deleteRecursive(context.getDir("icon_cache_full", Context.MODE_PRIVATE));
    }

    /**
     * Loads a custom icon.
     *
     * @param context     Context
     * @param packageName Name of the package to get a custom icon for
     * @return Drawable object, or null if the file could not be loaded or did not exist
     */
    public static Drawable loadCustomIcon(Context context, String packageName) {
        // create directories if necessary
        File customIcons = context.getDir("icon_custom", Context.MODE_PRIVATE);
        // getDir creates these directories if they are absent, so the exists checks below only
        // concern the files.
        File customNightIcons = context.getDir("icon_custom_night", Context.MODE_PRIVATE);

        Drawable night = null;
        File customNight = new File(customNightIcons, packageName);
        File custom = new File(customIcons, packageName);

        // load drawable
        if (MainActivity.isNightMode(context) && customNight.exists()) {
            night = Drawable.createFromPath(customNight.getPath());
        }
        // In night mode the night icon wins. A missing or undecodable night icon falls back to the
        // day icon, and the result is null if neither loads.
        return night == null && custom.exists() ? Drawable.createFromPath(custom.getPath()) : night;
    }

    /**
     * Returns a list of entries whose custom label matches the specified label.
     *
     * @param label Label to search for, or null or empty to also list each distinct custom label
     * @return List of entries
     */
    public static ArrayList search(String label) {
        // Null becomes empty, which lists each distinct custom label once. Duplicates are found
        // case-sensitively, so "Work" and "work" both appear.
        label = label != null ? label : "";
        ArrayList result = new ArrayList<>();

        HashSet<String> labels = new HashSet<>();

        // add default entries matching the query
        for (AppEntry appEntry : get()) {
            // get the custom label
            String c = appEntry.customLabel;

            // check for an exact match
            if (label.equalsIgnoreCase(c)) {
                // Matches on the custom label only, ignoring case; an entry without a custom label
                // never matches a non-empty query.
                result.add(new FavoriteEntry(appEntry));
            }
            // add label if searching for all labels
            else if (label.isEmpty() && c != null && !labels.contains(c)) {
                labels.add(c);
                result.add(new FavoriteEntry(c));
            }
        }

        // sort
        Collections.sort(result);

        return result;
    }

    /**
     * Saves a bitmap as a PNG.
     *
     * @param output Bitmap to save
     * @param file   Destination file
     */
    public static void saveBitmap(Bitmap output, File file) {
        // Failures are only logged; the caller gets no result.
        try {
            FileOutputStream writer = new FileOutputStream(file);
            output.compress(Bitmap.CompressFormat.PNG, 100, writer);
            writer.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Loads a drawable from the specified URI.
     *
     * @param context Context
     * @param uri     URI to read
     * @return Drawable object, or null if it could not be loaded
     */
    public static Drawable loadDrawable(Context context, Uri uri) {
        // Returns null when the resolver gives no stream or reading fails. Only IOException is
        // caught here.
        Drawable drawable = null;
        try {
            InputStream stream = context.getContentResolver().openInputStream(uri);
            if (stream != null) {
                drawable = Drawable.createFromStream(stream, null);
                stream.close();
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        return drawable;
    }

    /**
     * Saves a custom icon. Will clear the icon cache when done, and start a {@link IconLoaderThread}
     * to reload app data.
     *
     * @param activity    Activity
     * @param dayIcon     Icon to be used in day mode, or null to delete
     * @param nightIcon   Optional icon to be used in night mode
     * @param packageName Name of the package to set the icon for
     */
    public static void saveCustomIcon(Activity activity, Drawable dayIcon, Drawable nightIcon, String packageName) {
        // create directories if necessary
        File customIcons = activity.getDir("icon_custom", Context.MODE_PRIVATE);
        File customNightIcons = activity.getDir("icon_custom_night", Context.MODE_PRIVATE);

        // create icon files
        File customIcon = new File(customIcons, packageName);
        File customNightIcon = new File(customNightIcons, packageName);

        // delete icons as necessary
        if (customIcon.exists()) {
            // Both old files are deleted first, so a new day icon without a night one also removes
            // the old night icon.
            customIcon.delete();
        }
        if (customNightIcon.exists()) {
            customNightIcon.delete();
        }

        // check if custom icon is being cleared
        if (dayIcon == null) {
            // clear the icon cache and force reload
            clearIconCache(activity);
            // A null day icon only deletes; clearing the cache lets the stock icon be reloaded.
            load(activity, true);
            return;
        }

        // calculate target size
        int dimension = (int) (112 * activity.getResources().getDisplayMetrics().density);

        // adjust dimensions while keeping aspect ratio
        float dp = activity.getResources().getDisplayMetrics().density;
        // Intrinsic size in pixels. E.g. 48x48 at density 2 gives 96x96; with a 224 target both
        // sides are within it, so size stays 96x96.
        Point original = new Point(Math.round(dayIcon.getIntrinsicWidth() * dp), Math.round(dayIcon.getIntrinsicHeight() * dp));
        Point size = scaleToFit(original, dimension);

        // save the day drawable (do this first so that we know if there's a problem)
        if (!saveDrawable(dayIcon, size, customIcon)) {
            ((ThemedActivity) activity).showSnackbar("Unable to save image");
            // A failed day save leaves no custom icon and skips the reload. The night icon is not
            // tried.
            return;
        }
        // save the night drawable if necessary
        if (nightIcon != null) {
            // A failed night save is ignored; the reload still runs.
            saveDrawable(nightIcon, size, customNightIcon);
        }

        // clear the icon cache and force reload
        clearIconCache(activity);
        load(activity, true);
    }

    /**
     * Draws and saves a drawable to the specified filename.
     *
     * @param drawable Drawable to save
     * @param size     Desired size
     * @param dest     Destination file
     * @return true for success, false for failure
     */
    public static boolean saveDrawable(Drawable drawable, Point size, File dest) {
        // generate bitmap from drawable
        Bitmap output = DrawableKt.toBitmap(drawable, size.x, size.y, Bitmap.Config.ARGB_8888);

        // save bitmap to specified location
        if (output != null) {
            // create containing directory if it doesn't exist
            File dir = dest.getParentFile();
            // The mkdirs result is ignored; a missing directory surfaces as a write exception and
            // a false return.
            if (dir != null && !dir.exists()) {
                //noinspection ResultOfMethodCallIgnored
                dir.mkdirs();
            }

            try {
                // try to save the bitmap
                FileOutputStream writer = new FileOutputStream(dest);
                output.compress(Bitmap.CompressFormat.PNG, 100, writer);
                writer.close();
                return true;
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        return false;
    }

    /**
     * Scales a size down, keeping its aspect ratio, so that its shorter side equals the given
     * dimension. Sizes with a side not larger than the dimension are returned unchanged.
     *
     * @param original  Original point
     * @param dimension Target length of the shorter side
     * @return New point
     */
    public static Point scaleToFit(Point original, int dimension) {
        Point size;
        // If either side is at or below the dimension, a copy is returned. Otherwise the shorter
        // side becomes the dimension and the longer one is truncated: 200x100 to 50 gives 100x50,
        // and 150x100 to 64 gives 96x64.
        if (original.x <= dimension || original.y <= dimension) {
            size = new Point(original);
        } else {
            size = new Point();
            if (original.x > original.y) {
                size.x = (int) (((float) dimension) * original.x / original.y);
                size.y = dimension;
            } else {
                size.x = dimension;
                size.y = (int) (((float) dimension) * original.y / original.x);
            }
        }
        return size;
    }

    /**
     * Recursively delete a directory and its contents
     *
     * @param dir {@link File} object representing a directory
     * @return true if successful, false if not
     */
    public static boolean deleteRecursive(File dir) {
        if (dir == null || !dir.exists() || !dir.isDirectory()) {
            return false;
        }
        // The non-short-circuit & keeps deleting after a failure and still tries the directory
        // itself. Children go first because File.delete fails on a non-empty directory.
        boolean result = true;
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                result &= file.isDirectory() ? deleteRecursive(file) : file.delete();
            }
        }
        return result & dir.delete();
    }

    /**
     * Creates an instance of {@link AppListState}.
     *
     * @return {@link AppListState} instance
     */
    public static AppListState createState() {
        // Every source collection here starts empty, so the state holds empty groups and lists
        // with grouping switched on.
        HashMap itemGroups = new HashMap<>();
        ArrayList workingList = new ArrayList<>();
        ArrayList pinnedApps = new ArrayList<>();
        LinkedList resolvedApps = new LinkedList<>();
        ListSettings settings = ListSettings.DEFAULT.clone();

        settings.grouped = true;

        // Combine pinnedApps and workingList into a single list, each reversed
        ArrayList combinedApps = new ArrayList<>(pinnedApps.size() + workingList.size() + 3);
        combinedApps.addAll(pinnedApps);
        Collections.reverse(combinedApps);
        ArrayList copy = new ArrayList<>(workingList);
        Collections.reverse(copy);
        combinedApps.addAll(copy);

        boolean toggles = Toggles.enabled;
        HashMap workingGroups = new HashMap<>(itemGroups);

        new ArrayList<>(pinnedApps);
        new ArrayList<>(workingList);
        ArrayList warningStack = new ArrayList<>(resolvedApps);

        return new AppListState(settings, workingGroups, combinedApps, warningStack);
    }
}
