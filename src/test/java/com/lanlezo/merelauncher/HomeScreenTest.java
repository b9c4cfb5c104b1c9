/*
 * Checks MainActivity's home screen: the favorites grid and its groups, the layout preferences,
 * the first-run and upgrade dialogs, the background image and tint, the saved app list, window
 * insets, bar hiding and snackbars. Each test resets static state and installs the default apps.
 * Preferences are written before the activity starts, or while it runs to check live updates. Most
 * tests start through Apps.startHome, which waits for the background load; tests that need the
 * lifecycle keep their own ActivityController.
 */
package com.lanlezo.merelauncher;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.preference.PreferenceManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

import app.icons.AppEntry;
import app.icons.AppList;

@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {
    Context context = RuntimeEnvironment.getApplication();
    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

    @Before
    public void setUp() {
        Apps.reset();
        Apps.installDefaults(context);
    }

    GridLayout grid(MainActivity activity) {
        return activity.findViewById(R.id.lyt_favorites);
    }

    @Test
    public void startShowsFavoritesAndGroupHeaders() {
        MainActivity activity = Apps.startHome();
        // Notes and Maps appear only under their Work header, and Clock is neither favorite nor
        // grouped. No dialog appears because installDefaults stores a version.
        assertEquals(Arrays.asList("Mail", "Work"), Apps.texts(grid(activity)));
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void tapOnAFavoriteLaunchesIt() {
        MainActivity activity = Apps.startHome();
        Apps.row(grid(activity), "Mail").performClick();
        assertEquals("com.example.mail", shadowOf(activity).getNextStartedActivity().getComponent().getPackageName());
    }

    @Test
    public void tapOnAHeaderShowsTheGroupAndBackReturns() {
        MainActivity activity = Apps.startHome();
        Apps.row(grid(activity), "Work").performClick();
        ShadowLooper.idleMainLooper();
        // A header tap replaces the grid with the group's members, sorted by label.
        assertEquals(Arrays.asList("Maps", "Notes"), Apps.texts(grid(activity)));
        // Back goes through the activity's dispatcher, and the top level returns.
        activity.getOnBackPressedDispatcher().onBackPressed();
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList("Mail", "Work"), Apps.texts(grid(activity)));
    }

    @Test
    public void eachFavoritesLayoutUsesItsRows() {
        prefs.edit().putString("favorites_layout", "grid").commit();
        MainActivity activity = Apps.startHome();
        assertEquals(GridLayout.HORIZONTAL, grid(activity).getOrientation());
        assertNotNull(grid(activity).getChildAt(0).findViewById(R.id.view_icon));
        prefs.edit().putString("favorites_layout", "list_icons").commit();
        // Changing the preference while the activity runs rebuilds the grid once posted work runs.
        ShadowLooper.idleMainLooper();
        assertEquals(GridLayout.VERTICAL, grid(activity).getOrientation());
        TextView label = grid(activity).getChildAt(1).findViewById(R.id.view_text);
        assertEquals("Work", label.getText().toString());
        // In list_icons, the header row's label is indented by left padding.
        assertTrue(label.getPaddingLeft() > 0);
        prefs.edit().putString("favorites_layout", "list").commit();
        ShadowLooper.idleMainLooper();
        // The plain list layout uses bare TextViews as rows, with no icon view.
        assertTrue(grid(activity).getChildAt(0) instanceof TextView);
    }

    @Test
    public void firstRunShowsTheIntro() {
        // Clearing every preference, the stored version included, makes this a first run.
        prefs.edit().clear().commit();
        Apps.startHome();
        assertTrue(Apps.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(context.getString(R.string.action_bar_intro)));
        assertEquals(10609, prefs.getInt("version", 0));
    }

    @Test
    public void anOlderVersionMigratesAndShowsTheChangelog() {
        // An older version with the old show_favorite_icons flag should be migrated.
        prefs.edit().putInt("version", 10400).putBoolean("show_favorite_icons", true).commit();
        Apps.startHome();
        // The old flag became favorites_layout list_icons, and the old key is removed.
        assertEquals("list_icons", prefs.getString("favorites_layout", null));
        assertFalse(prefs.contains("show_favorite_icons"));
        assertTrue(Apps.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(context.getString(R.string.action_bar_upgrade_10600)));
        assertEquals(10609, prefs.getInt("version", 0));
    }

    static boolean showsImage(MainActivity activity) {
        android.graphics.drawable.Drawable d = ((ImageView) activity.findViewById(R.id.background_image)).getDrawable();
        return d instanceof android.graphics.drawable.BitmapDrawable && ((android.graphics.drawable.BitmapDrawable) d).getBitmap() != null;
    }

    @Test
    public void backgroundImageAndTintApplyAtOnceOrOnResume() throws Exception {
        File image = new File(context.getFilesDir(), "bg.png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            // A 4 by 4 PNG is enough for a decodable image.
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        prefs.edit().putString("bg_image", image.getPath()).putInt("background_tint", 255).commit();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        assertTrue(showsImage(activity));
        View frame = activity.findViewById(R.id.background_frame_layout);
        // With tint 255 the frame is opaque white, 0xFFFFFFFF. With tint 0 it becomes 0x00FFFFFF,
        // so the tint sets the alpha byte.
        assertEquals(0xFFFFFFFF, ((ColorDrawable) frame.getBackground()).getColor());
        prefs.edit().putInt("background_tint", 0).commit();
        // The tint change applies at once, without a pause and resume.
        assertEquals(0x00FFFFFF, ((ColorDrawable) frame.getBackground()).getColor());
        controller.pause();
        prefs.edit().putString("bg_image", "").commit();
        // Clearing bg_image while paused leaves the image shown until the activity resumes.
        assertTrue(showsImage(activity));
        controller.resume();
        assertFalse(showsImage(activity));
    }

    @Test
    public void theListSurvivesARestart() {
        // Hides Clock through the visibility preferences, so the restored list can be checked for
        // the flag.
        context.getSharedPreferences(context.getString(R.string.prefs_visibility_name), 0).edit().putBoolean("com.example.clock", true).commit();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        Apps.waitForLoad();
        controller.pause().stop().destroy();
        Apps.reset();
        // The static state was cleared and only create runs, with no waitForLoad, so the list must
        // come from what the earlier run left behind.
        Robolectric.buildActivity(MainActivity.class).create();
        AppList restored = AppList.getInstance();
        // Five entries: the four default apps plus the one further entry the drawer also lists.
        assertEquals(5, restored.size());
        AppEntry clock = restored.get(0);
        assertEquals("com.example.clock", clock.packageName);
        assertEquals("Clock", clock.label);
        assertTrue(clock.hidden);
        // Index 2 is Maps (after Clock and Mail), which keeps its custom label Work.
        assertEquals("Work", restored.get(2).customLabel);
        // Icons are not part of the restored list.
        assertNull(clock.icon);
    }

    @Test
    public void spacingPadsTheContentByTheBars() {
        prefs.edit().putBoolean("enforce_spacing", true).commit();
        MainActivity activity = Apps.startHome();
        View frame = activity.findViewById(R.id.background_frame_layout);
        WindowInsetsCompat insets = new WindowInsetsCompat.Builder()
                .setInsets(WindowInsetsCompat.Type.systemBars(), Insets.of(0, 10, 0, 100)).build();
        ViewCompat.dispatchApplyWindowInsets(frame, insets);
        // The bottom padding takes the bottom bar inset of 100; the top expects 24 rather than the
        // inset's 10.
        assertEquals(24, frame.getPaddingTop());
        assertEquals(100, frame.getPaddingBottom());
    }

    @Test
    public void hideStatusBarHidesTheBarsUntilSwiped() {
        prefs.edit().putBoolean("hide_status_bar", true).commit();
        MainActivity activity = Apps.startHome();
        assertEquals(android.view.WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE,
                activity.getWindow().getInsetsController().getSystemBarsBehavior());
        // A status bar color of 0 is fully transparent.
        assertEquals(0, activity.getWindow().getStatusBarColor());
    }

    @Test
    public void snackbarShowsOnTheContentAndNothingWithoutIt() {
        MainActivity activity = Apps.startHome();
        activity.showSnackbar("Saved");
        ShadowLooper.idleMainLooper();
        assertTrue(Apps.texts(activity.getWindow().getDecorView()).contains("Saved"));
        // This activity has no content for a snackbar. Calling showSnackbar there shows nothing
        // and must not throw.
        WidgetPickerActivity settings = Robolectric.buildActivity(WidgetPickerActivity.class).setup().get();
        settings.showSnackbar("Nothing");
        ShadowLooper.idleMainLooper();
        assertFalse(Apps.texts(settings.getWindow().getDecorView()).contains("Nothing"));
    }
}
