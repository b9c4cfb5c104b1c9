/*
 * Robolectric tests open SettingsActivity the way a user would, from the home screen's apps view.
 * They check list choices and their summaries, the theme restart, the background image, clearing
 * the icon cache and custom icons, unhiding apps, PIN locking and the up button. Rows are found by
 * title in the settings fragment's laid-out list, and choose() opens a list preference and clicks
 * the matching entry. Results are read back from the default SharedPreferences, the visibility
 * preferences and files in the app's directories.
 */
package com.lanlezo.merelauncher;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayInputStream;
import java.io.File;

import app.icons.AppList;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h2400dp")
public class SettingsTest {
    Context context = RuntimeEnvironment.getApplication();
    /**
     * These are the default preferences, where the settings screen stores keys such as
     * button_style, app_theme, bg_image and pin.
     */
    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
    SettingsActivity activity;

    @Before
    public void setUp() {
        Apps.reset();
        Apps.installDefaults(context);
    }

    void open() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // Lets the app list finish loading before the apps view is opened.
        Apps.waitForLoad();
        MainActivity home = controller.get();
        // The apps button reveals the settings button, and the idle lets that view change apply
        // before the click.
        home.findViewById(R.id.btn_apps).performClick();
        ShadowLooper.idleMainLooper();
        home.findViewById(R.id.btn_settings).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        // Home is paused and stopped, as it would be with settings opened on top of it.
        controller.pause().stop();
        // SettingsActivity is built from the intent home started, so it gets the same extras home
        // sends.
        activity = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
    }

    View row(String title) {
        // Lays the preference list out first, so its rows exist.
        return Apps.row(Apps.laidOut(activity.settingsFragment.getListView()), title);
    }

    /**
     * Compares each adapter item's string with the entry and clicks the match. An entry with no
     * match clicks nothing. Idling before and after lets the dialog open and the change apply.
     */
    void choose(String title, String entry) {
        row(title).performClick();
        ShadowLooper.idleMainLooper();
        ListView items = Apps.dialog().getListView();
        for (int i = 0; i < items.getAdapter().getCount(); i++)
            if (entry.equals(items.getAdapter().getItem(i).toString()))
                items.performItemClick(items.getChildAt(i), i, i);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void listSettingsShowTheirEntryAndThemeRestarts() {
        open();
        // Android is the summary shown before any choice is made.
        assertTrue(Apps.texts(row("Button style")).contains("Android"));
        assertNotNull(activity.getSupportActionBar());
        choose("Button style", "Pixel 3");
        assertEquals("pixel3", prefs.getString("button_style", null));
        assertTrue(Apps.texts(row("Button style")).contains("Pixel 3"));
        choose("Theme", "Dark");
        assertEquals("dark", prefs.getString("app_theme", null));
        // Changing the theme finishes settings and starts a new SettingsActivity, so the new theme
        // takes effect.
        assertTrue(activity.isFinishing());
        assertEquals(SettingsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void backgroundImageIsCopiedShownAndCleared() throws Exception {
        open();
        row("Background image").findViewById(R.id.image_button).performClick();
        // With no image set, the image button shows the info text. Once an image is set, it offers
        // to clear it instead.
        assertTrue(Apps.dialogText().contains(context.getString(R.string.bg_image_info)));
        row("Background image").performClick();
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        Uri uri = Uri.parse("content://images/1");
        // Three bytes are enough, since the test checks only that they are copied, not that they
        // form an image.
        shadowOf(context.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(new byte[]{1, 2, 3}));
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
        String path = prefs.getString("bg_image", "");
        // The image is copied into the app's files directory and that path is stored under
        // bg_image. A length of 3 confirms the whole copy.
        assertTrue(path.startsWith(context.getFilesDir().getPath()));
        assertEquals(3, new File(path).length());

        row("Background image").findViewById(R.id.image_button).performClick();
        assertTrue(Apps.dialogText().contains(context.getString(R.string.bg_image_clear)));
        Apps.ok();
        // Clearing stores an empty string rather than removing the key.
        assertEquals("", prefs.getString("bg_image", null));
    }

    @Test
    public void iconCacheClearsAskFirstAndFollowTheCacheSetting() throws Exception {
        // One cache file and one custom icon show that each clear action empties only its own
        // directory.
        File cached = new File(context.getDir("icon_cache", 0), "x.png");
        assertTrue(cached.createNewFile());
        File custom = new File(context.getDir("icon_custom", 0), "com.example.mail");
        assertTrue(custom.createNewFile());
        open();
        assertTrue(row("Clear icon cache").isEnabled());
        row("Clear icon cache").performClick();
        assertTrue(Apps.dialogText().contains(context.getString(R.string.dialog_clear_icon_cache)));
        Apps.ok();
        assertFalse(cached.exists());
        assertTrue(custom.exists());
        // Clearing the cache starts a reload at once, and waitForLoad lets it finish before the
        // next dialog.
        assertTrue(AppList.loading);
        Apps.waitForLoad();
        row("Clear custom icons").performClick();
        Apps.ok();
        assertFalse(custom.exists());

        // The || true keeps this line passing whether or not the directory needed creating.
        assertTrue(cached.getParentFile().mkdirs() || true);
        assertTrue(cached.createNewFile());
        choose("Icon cache", "Disabled");
        // Setting the cache to Disabled deletes the cached files and disables the Clear icon cache
        // row.
        assertFalse(cached.exists());
        assertFalse(row("Clear icon cache").isEnabled());
    }

    @Test
    public void aHiddenAppIsListedAndUnhiddenAfterAConfirm() {
        // Marks the clock app as hidden in the visibility preferences, so settings shows a row for
        // it.
        context.getSharedPreferences(context.getString(R.string.prefs_visibility_name), 0).edit().putBoolean("com.example.clock", true).commit();
        open();
        row("Clock").performClick();
        assertTrue(Apps.dialogText().contains(context.getString(R.string.dialog_unhide_confirm)));
        Apps.ok();
        // Unhiding removes the key entirely and drops the row.
        assertFalse(context.getSharedPreferences(context.getString(R.string.prefs_visibility_name), 0).contains("com.example.clock"));
        assertFalse(Apps.texts(activity.settingsFragment.getListView()).contains("Clock"));
    }

    @Test
    public void lockingAsksForAPinAndEnablesItsRows() {
        open();
        assertTrue(Apps.texts(row("Mere Launcher")).contains("Version 1.6.9"));
        // The PIN row stays disabled until locking is on.
        assertFalse(row("PIN").isEnabled());
        row("Locking").findViewById(R.id.info_icon).performClick();
        assertTrue(Apps.dialogText().contains(context.getString(R.string.locking_info)));
        // Enabling locking asks for a PIN straight away, and OK stores it under pin.
        choose("Locking", "Enabled");
        ((EditText) Apps.dialog().findViewById(R.id.edit)).setText("4321");
        Apps.ok();
        assertEquals("4321", prefs.getString("pin", null));
        assertTrue(row("PIN").isEnabled());
        // Once a PIN exists, the reset_pin summary shows the reset text.
        assertEquals(context.getString(R.string.pin_reset), activity.settingsFragment.findPreference("reset_pin").getSummary());
        row("PIN").performClick();
        ((EditText) Apps.dialog().findViewById(R.id.edit)).setText("1111");
        Apps.ok();
        assertEquals("1111", prefs.getString("pin", null));
        java.util.ArrayList<View> up = new java.util.ArrayList<>();
        // The action bar's up button is found by its standard content description, and clicking it
        // finishes settings.
        activity.getWindow().getDecorView().findViewsWithText(up, activity.getString(androidx.appcompat.R.string.abc_action_bar_up_description), View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        up.get(0).performClick();
        assertTrue(activity.isFinishing());
    }
}
