/*
 * Exercises the context menus of the home favorites grid, and the lock button. Each test resets
 * static state and installs the default apps, where Mail is a favorite and Notes and Maps form the
 * group Work. Each test then starts MainActivity itself, after writing any preferences or files it
 * needs. Menu items are chosen by title through a long press, and results are read from the grid
 * texts, the stored preferences or the intents the shadow activity recorded.
 */
package com.lanlezo.merelauncher;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.PreferenceManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class FavoritesMenuTest {
    Context context = RuntimeEnvironment.getApplication();
    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
    MainActivity activity;

    @Before
    public void setUp() {
        Apps.reset();
        // The activity is not started here, so tests can set up files and preferences before the
        // first load.
        Apps.installDefaults(context);
    }

    GridLayout grid() {
        return activity.findViewById(R.id.lyt_favorites);
    }

    @Test
    public void appMenuOpensInfoAndPickerAndRemovesFromHome() {
        activity = Apps.startHome();
        Apps.contextMenu(Apps.row(grid(), "Mail"), "App info");
        assertEquals("package:com.example.mail", shadowOf(activity).getNextStartedActivity().getDataString());
        Apps.contextMenu(Apps.row(grid(), "Mail"), "Change icon");
        assertEquals("com.example.mail", shadowOf(activity).getNextStartedActivity().getStringExtra("extra_package_name"));
        Apps.contextMenu(Apps.row(grid(), "Mail"), "Rename");
        ((EditText) Apps.dialog().findViewById(R.id.dialog_edit_label_edit_text)).setText("Post");
        Apps.ok();
        // The renamed favorite keeps its place before the Work header.
        assertEquals(Arrays.asList("Post", "Work"), Apps.texts(grid()));
        Apps.contextMenu(Apps.row(grid(), "Post"), "Remove from home");
        // Only the group header is left once Mail is removed from home.
        assertEquals(Arrays.asList("Work"), Apps.texts(grid()));
    }

    @Test
    public void renamingAGroupMovesItsAppsAndCustomIcon() throws Exception {
        // A custom icon file named after the group, plus a cached image named group plus .png, let
        // the rename's handling of both be checked.
        File icon = new File(context.getDir("icon_custom", 0), "Work");
        assertTrue(icon.createNewFile());
        File cached = new File(context.getDir("icon_cache_full", 0), "Work.png");
        assertTrue(cached.createNewFile());
        activity = Apps.startHome();
        Apps.contextMenu(Apps.row(grid(), "Work"), "Rename");
        ((EditText) Apps.dialog().findViewById(R.id.txt_rename)).setText("Office");
        Apps.ok();
        assertEquals(Arrays.asList("Mail", "Office"), Apps.texts(grid()));
        assertTrue(new File(context.getDir("icon_custom", 0), "Office").exists());
        // The custom icon was moved to the new name, not copied.
        assertFalse(icon.exists());
        // The cached image under the old name is deleted rather than renamed.
        assertFalse(cached.exists());
        Apps.contextMenu(Apps.row(grid(), "Office"), "Change icon");
        // A header uses its name as its package name, so the icon picker receives the new group
        // name in extra_package_name.
        assertEquals("Office", shadowOf(activity).getNextStartedActivity().getStringExtra("extra_package_name"));
    }

    @Test
    public void deletingAGroupAsksFirst() {
        activity = Apps.startHome();
        Apps.contextMenu(Apps.row(grid(), "Work"), "Delete group");
        assertTrue(Apps.texts(Apps.dialog().getWindow().getDecorView()).contains(context.getString(R.string.dialog_delete_group, "Work")));
        // Cancelling keeps the group, as the next assertion shows.
        Apps.dialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList("Mail", "Work"), Apps.texts(grid()));
        Apps.contextMenu(Apps.row(grid(), "Work"), "Delete group");
        Apps.ok();
        assertEquals(Arrays.asList("Mail"), Apps.texts(grid()));
    }

    @Test
    public void lockHidesControlsAndOnlyTheRightPinUnlocks() {
        // Locking needs both the enable_locking option and a stored pin.
        prefs.edit().putString("enable_locking", "enabled").putString("pin", "1234").commit();
        activity = Apps.startHome();
        View lock = activity.findViewById(R.id.btn_lock);
        assertEquals(View.VISIBLE, lock.getVisibility());
        lock.performClick();
        assertTrue(prefs.getBoolean("lock", false));
        assertEquals(View.GONE, activity.findViewById(R.id.btn_apps).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.img_apps_button).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.img_locked).getVisibility());
        // While locked, a long press on a favorite opens no context menu, so longPress returns
        // null.
        assertNull(Apps.longPress(Apps.row(grid(), "Mail")));

        lock.performClick();
        ((EditText) Apps.dialog().findViewById(R.id.edit)).setText("0000");
        Apps.ok();
        assertTrue(prefs.getBoolean("lock", false));

        lock.performClick();
        EditText pin = Apps.dialog().findViewById(R.id.edit);
        pin.setText("1234");
        // The keyboard's Done action submits the pin just as OK does.
        pin.onEditorAction(EditorInfo.IME_ACTION_DONE);
        ShadowLooper.idleMainLooper();
        assertFalse(prefs.getBoolean("lock", false));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_apps).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.img_unlocked).getVisibility());
    }
}
