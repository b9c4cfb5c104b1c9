/*
 * Drives the app drawer of MainActivity under Robolectric, using the apps that
 * Apps.installDefaults installs. Each test starts from cleared static state, waits for the
 * background load to hand its list over, and opens the drawer by tapping the apps button.
 * Assertions then read the rows' visible texts or the intents the shadow activity recorded.
 * Context-menu actions are reached by long pressing a row and picking an item by its title.
 */
package com.lanlezo.merelauncher;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class DrawerTest {
    org.robolectric.android.controller.ActivityController<MainActivity> controller;
    MainActivity activity;

    @Before
    public void setUp() {
        // Must run before installing and building the activity, so no list or listener from an
        // earlier test leaks in.
        Apps.reset();
        Apps.installDefaults(RuntimeEnvironment.getApplication());
        controller = org.robolectric.Robolectric.buildActivity(MainActivity.class).setup();
        // Without this the drawer could open while AppList.loading is still true and show no rows.
        Apps.waitForLoad();
        activity = controller.get();
        activity.findViewById(R.id.btn_apps).performClick();
        // Runs work posted by the click, so the drawer's list exists before list() looks it up.
        ShadowLooper.idleMainLooper();
    }

    RecyclerView list() {
        return activity.findViewById(R.id.lyt_app_list);
    }

    @Test
    public void drawerListsAppsByLabelAndLaunches() {
        // Rows are sorted by label, not by install order. Notes and Maps keep their labels
        // although their custom_labels value is Work.
        assertEquals(Arrays.asList("Clock", "Mail", "Maps", "Mere Launcher", "Notes"), Apps.texts(list()));
        Apps.row(list(), "Maps").performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.example.maps", started.getComponent().getPackageName());
    }

    @Test
    public void tappingAnAppThatIsGoneReloadsTheList() {
        // Removing the activity while its row is still shown stands for an app that disappeared
        // after the list loaded.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).removeActivity(new android.content.ComponentName("com.example.maps", "com.example.maps.Main"));
        Apps.row(list(), "Maps").performClick();
        // Nothing is started. The tap only triggers a reload, which waitForLoad then lets finish.
        assertNull(shadowOf(activity).getNextStartedActivity());
        Apps.waitForLoad();
        assertFalse(Apps.texts(list()).contains("Maps"));
    }

    @Test
    public void settingsButtonOpensSettings() {
        activity.findViewById(R.id.btn_settings).performClick();
        assertEquals(SettingsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void hideRemovesTheAppFromTheList() {
        Apps.contextMenu(Apps.row(list(), "Clock"), "Hide");
        // Clock disappears at once, with no waitForLoad needed.
        assertEquals(Arrays.asList("Mail", "Maps", "Mere Launcher", "Notes"), Apps.texts(list()));
    }

    static android.widget.EditText dialogField(int id) {
        android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        return d.findViewById(id);
    }

    @Test
    public void renameChangesTheShownLabelAndEmptyRestoresIt() {
        Apps.contextMenu(Apps.row(list(), "Notes"), "Rename");
        dialogField(R.id.dialog_edit_label_edit_text).setText("Alarm");
        Apps.ok();
        // Alarm now sorts first, which shows that the list is resorted by the new label.
        assertEquals(Arrays.asList("Alarm", "Clock", "Mail", "Maps", "Mere Launcher"), Apps.texts(list()));
        Apps.contextMenu(Apps.row(list(), "Alarm"), "Rename");
        dialogField(R.id.dialog_edit_label_edit_text).setText("");
        Apps.ok();
        // An empty name brings back the original label Notes, which returns to its sorted place.
        assertEquals(Arrays.asList("Clock", "Mail", "Maps", "Mere Launcher", "Notes"), Apps.texts(list()));
    }

    @Test
    public void addToHomeMakesAFavoriteAndShowsTheFavorites() {
        Apps.contextMenu(Apps.row(list(), "Clock"), "Add to home");
        android.view.View grid = activity.findViewById(R.id.lyt_favorites);
        // The favorites now show Clock and Mail as apps and Work as a group header, so the action
        // also switched away from the drawer.
        assertEquals(Arrays.asList("Clock", "Mail", "Work"), Apps.texts(grid));
    }

    @Test
    public void addToGroupOffersGroupsAndANewLabel() {
        Apps.contextMenu(Apps.row(list(), "Clock"), "Add to group");
        androidx.appcompat.app.AlertDialog chooser = (androidx.appcompat.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        android.widget.ListView items = chooser.getListView();
        // Two items: the one existing group Work, then an entry for a new group, which opens the
        // label dialog.
        assertEquals(2, items.getAdapter().getCount());
        assertEquals("Work", items.getAdapter().getItem(0).toString());
        items.performItemClick(null, 1, 1);
        ShadowLooper.idleMainLooper();
        dialogField(R.id.dialog_edit_label_edit_text).setText("Home");
        Apps.ok();
        // Returns to the top-level favorites, the same call that Back makes.
        activity.replaceContentFragment(null);
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList("Home", "Mail", "Work"), Apps.texts(activity.findViewById(R.id.lyt_favorites)));
    }

    @Test
    public void uninstallOnlyForUserAppsAndAResultReloads() {
        // Clock was installed as a system app, so its menu has no Uninstall item.
        assertFalse(Apps.texts(Apps.longPress(Apps.row(list(), "Clock"))).contains("Uninstall"));
        // Closes that menu so it no longer covers the drawer before the next long press.
        org.robolectric.shadows.ShadowDialog.getLatestDialog().dismiss();
        ShadowLooper.idleMainLooper();
        Apps.contextMenu(Apps.row(list(), "Notes"), "Uninstall");
        Intent uninstall = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("package:com.example.notes", uninstall.getDataString());
        // The uninstall screen covers the drawer, which reloads while paused and shows it on resume.
        controller.pause();
        // Removed before the result arrives, so the reload that the result triggers no longer
        // finds Notes.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).removeActivity(new android.content.ComponentName("com.example.notes", "com.example.notes.Main"));
        shadowOf(activity).receiveResult(uninstall, android.app.Activity.RESULT_OK, new Intent());
        // The load finishes while the activity is paused; the row change only shows after resume.
        Apps.waitForLoad();
        controller.resume();
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList("Clock", "Mail", "Maps", "Mere Launcher"), Apps.texts(list()));
    }

    @Test
    public void appInfoAndChangeIconOpenTheirScreens() {
        Apps.contextMenu(Apps.row(list(), "Clock"), "App info");
        assertEquals("package:com.example.clock", shadowOf(activity).getNextStartedActivity().getDataString());
        Apps.contextMenu(Apps.row(list(), "Clock"), "Change icon");
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(IconPickerActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("com.example.clock", intent.getStringExtra("extra_package_name"));
    }

    @Test
    public void theScrollbarScrollsTheListAndShowsTheLetter() {
        // Twenty-six more apps make the list long enough to scroll and to show a thumb.
        for (char c = 'A'; c <= 'Z'; c++)
            Apps.install(RuntimeEnvironment.getApplication(), "com.example." + c, c + " app", false);
        app.icons.AppList.load(activity, true);
        Apps.waitForLoad();
        android.view.View touch = activity.findViewById(R.id.scb_touch);
        android.widget.TextView bubble = activity.findViewById(R.id.scb_bubble);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.scb_thumb).getVisibility());
        assertEquals(View.INVISIBLE, bubble.getVisibility());
        // A touch on the last pixel of the track maps to the end of the list, so the bubble shows
        // the last letter, Z.
        touch.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 10, touch.getHeight() - 1, 0));
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, bubble.getVisibility());
        assertEquals("Z", bubble.getText().toString());
        androidx.recyclerview.widget.LinearLayoutManager layout = (androidx.recyclerview.widget.LinearLayoutManager) list().getLayoutManager();
        // A first visible position past 10 proves that the touch scrolled the list, not just the
        // thumb.
        assertTrue(layout.findFirstVisibleItemPosition() > 10);
        touch.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_UP, 10, 0, 0));
        // Lifting the finger hides the bubble again.
        assertEquals(View.INVISIBLE, bubble.getVisibility());
    }
}
