/*
 * Robolectric tests with native graphics check how icons are made and loaded: the monochrome
 * maker's preview and saved files, custom icon files that replace an app's icon, reuse of the icon
 * cache, and clearing that cache when night mode changes. Native mode gives bitmaps real pixels,
 * so the tests read colours at chosen points with getPixel. entry() finds a loaded app in AppList
 * by package name. Pixel checks on its icon then show which source the loader used.
 */
package com.lanlezo.merelauncher;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.SeekBar;

import androidx.preference.PreferenceManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

import app.icons.AppEntry;
import app.icons.AppList;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class IconsTest {
    Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        Apps.reset();
        Apps.installDefaults(context);
    }

    static Bitmap bitmap(int color) {
        // 48x48 is large enough for the tests to sample pixels at (1,1), (20,20) and (24,24).
        Bitmap b = Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888);
        // eraseColor sets every pixel, so any point reads back this one colour.
        b.eraseColor(color);
        return b;
    }

    /**
     * Searches the current AppList. If the app is not loaded, an AssertionError carrying the
     * package name fails the test.
     */
    static AppEntry entry(String pkg) {
        for (AppEntry e : AppList.get())
            if (e.packageName.equals(pkg))
                return e;
        throw new AssertionError(pkg);
    }

    @Test
    public void monochromeOptionsChangeThePreviewsAndCreateSavesDayAndNight() {
        // The maker starts from a flat light grey icon with rgb 200,200,200.
        shadowOf(context.getPackageManager()).setApplicationIcon("com.example.mail", new BitmapDrawable(context.getResources(), bitmap(Color.rgb(200, 200, 200))));
        MonochromeActivity maker = Robolectric.buildActivity(MonochromeActivity.class,
                new Intent(context, MonochromeActivity.class).putExtra("extra_package_name", "com.example.mail")).setup().get();
        // The preview bitmap is kept and read again after each control change, so these checks
        // rely on the maker redrawing into this same bitmap.
        Bitmap first = ((BitmapDrawable) ((ImageView) maker.findViewById(R.id.df_image_view)).getDrawable()).getBitmap();
        int before = first.getPixel(24, 24);
        ((SeekBar) maker.findViewById(R.id.threshold_seek_bar)).setProgress(90);
        // The grey centre pixel reads 0 (fully transparent) at the starting threshold and opaque
        // black once the progress is 90.
        assertEquals(0, before);
        assertEquals(Color.BLACK, first.getPixel(24, 24));
        ((CheckBox) maker.findViewById(R.id.check_box_circle)).setChecked(true);
        // In circle mode the corner pixel (0,0) falls outside the circle and is cleared.
        assertEquals(0, first.getPixel(0, 0));
        ((CheckBox) maker.findViewById(R.id.check_box_invert)).setChecked(true);
        // Invert turns the black centre transparent again.
        assertEquals(0, first.getPixel(24, 24));

        maker.findViewById(R.id.cancel_button).performClick();
        // Cancel saves nothing.
        assertFalse(new File(context.getDir("icon_custom", 0), "com.example.mail").exists());
        // A new maker is built because the old one finished on cancel. Create then saves the day
        // and night files and closes the maker.
        maker = Robolectric.buildActivity(MonochromeActivity.class,
                new Intent(context, MonochromeActivity.class).putExtra("extra_package_name", "com.example.mail")).setup().get();
        maker.findViewById(R.id.create_button).performClick();
        assertTrue(new File(context.getDir("icon_custom", 0), "com.example.mail").exists());
        assertTrue(new File(context.getDir("icon_custom_night", 0), "com.example.mail").exists());
        assertTrue(maker.isFinishing());
        Apps.waitForLoad();
        // After the reload, the mail icon is transparent at (20,20), while the untouched clock app
        // keeps a non-zero pixel there.
        assertEquals(0, ((BitmapDrawable) entry("com.example.mail").icon).getBitmap().getPixel(20, 20));
        assertNotEquals(0, ((BitmapDrawable) entry("com.example.clock").icon).getBitmap().getPixel(20, 20));
    }

    @Test
    public void customIconsReplaceTheAppIconAndTheCacheIsReused() throws Exception {
        // A red PNG in icon_custom, named after the notes package, replaces that app's icon at
        // load.
        try (FileOutputStream out = new FileOutputStream(new File(context.getDir("icon_custom", 0), "com.example.notes"))) {
            bitmap(Color.RED).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Apps.startHome();
        Drawable icon = entry("com.example.notes").icon;
        assertEquals(Color.RED, ((BitmapDrawable) icon).getBitmap().getPixel(1, 1));
        File cached = new File(context.getDir("icon_cache", 0), "com.example.notes.png");
        // Loading writes two cache files named package.png, one in icon_cache and one in
        // icon_cache_full.
        assertTrue(cached.exists());
        assertTrue(new File(context.getDir("icon_cache_full", 0), "com.example.notes.png").exists());

        try (FileOutputStream out = new FileOutputStream(cached)) {
            // The cached file is overwritten with blue. The blue icon after the reload shows that
            // the loader read the cache rather than rebuilding the icon from the red custom file.
            bitmap(Color.BLUE).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        AppList.load(Robolectric.buildActivity(MainActivity.class).create().get(), true);
        Apps.waitForLoad();
        assertEquals(Color.BLUE, ((BitmapDrawable) entry("com.example.notes").icon).getBitmap().getPixel(1, 1));
    }

    @Test
    @Config(qualifiers = "night")
    public void aNightModeChangeClearsTheCacheAtStart() throws Exception {
        // The stored previous mode says day while the test runs in night, so start-up sees a
        // change.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("previous_night_mode", false).commit();
        File stale = new File(context.getDir("icon_cache", 0), "stale.png");
        assertTrue(stale.createNewFile());
        Apps.startHome();
        // Start-up removes cache files and records night as the previous mode.
        assertFalse(stale.exists());
        assertTrue(PreferenceManager.getDefaultSharedPreferences(context).getBoolean("previous_night_mode", false));
    }
}
