package com.lanlezo.merelauncher;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import app.icons.AppEntry;
import app.icons.AppList;

/** Test helpers: installed apps, the app's static state, and waiting for the list to load. */
public final class Apps {
    public static void reset() {
        // A loader thread left by an earlier test hands its list over before the state is cleared.
        for (Thread thread : Thread.getAllStackTraces().keySet())
            if (thread instanceof app.icons.IconLoaderThread)
                try { thread.join(); } catch (InterruptedException e) { throw new RuntimeException(e); }
        ShadowLooper.idleMainLooper();
        AppList.instance = null;
        AppList.loading = false;
        AppList.reloadRequested = false;
        AppList.listeners.clear();
        AppEntry.defaultLabelPrefs = null;
        AppEntry.customLabelPrefs = null;
        AppEntry.visibilityPrefs = null;
    }

    /** Installs an app with a launcher activity; system apps carry FLAG_SYSTEM. */
    public static void install(Context context, String pkg, String label, boolean system) {
        PackageInfo pi = new PackageInfo();
        pi.packageName = pkg;
        pi.applicationInfo = new ApplicationInfo();
        pi.applicationInfo.packageName = pkg;
        pi.applicationInfo.nonLocalizedLabel = label;
        pi.applicationInfo.flags = system ? ApplicationInfo.FLAG_SYSTEM : 0;
        ActivityInfo ai = new ActivityInfo();
        ai.name = pkg + ".Main";
        ai.packageName = pkg;
        ai.nonLocalizedLabel = label;
        ai.applicationInfo = pi.applicationInfo;
        shadowOf(context.getPackageManager()).installPackage(pi);
        shadowOf(context.getPackageManager()).addOrUpdateActivity(ai);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(context.getPackageManager()).addIntentFilterForActivity(new ComponentName(pkg, ai.name), filter);
    }

    /** Three apps: Mail is a favorite, Notes and Maps are in the group "Work", Clock is neither. */
    public static void installDefaults(Context context) {
        install(context, "com.example.mail", "Mail", false);
        install(context, "com.example.notes", "Notes", false);
        install(context, "com.example.maps", "Maps", true);
        install(context, "com.example.clock", "Clock", true);
        context.getSharedPreferences(context.getString(R.string.custom_labels_prefs_name), 0).edit()
                .putString("com.example.mail", "").putString("com.example.notes", "Work").putString("com.example.maps", "Work").commit();
        // Not a first run, so no intro dialog.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("app_theme", "system").putInt("version", 10609).commit();
    }

    /** Runs the UI thread until the loader thread has handed its list over. */
    public static void waitForLoad() {
        for (int i = 0; i < 2000 && AppList.loading; i++) {
            ShadowLooper.idleMainLooper();
            try { Thread.sleep(10); } catch (InterruptedException e) { throw new RuntimeException(e); }
        }
        ShadowLooper.idleMainLooper();
    }

    public static MainActivity startHome() {
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        waitForLoad();
        return c.get();
    }

    /** The child of a group that shows the given text. */
    public static View find(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString()))
            return root;
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), text);
                if (found != null)
                    return found;
            }
        return null;
    }

    /** The row of a list or grid that shows the given text. */
    public static View row(ViewGroup list, String text) {
        for (int i = 0; i < list.getChildCount(); i++)
            if (find(list.getChildAt(i), text) != null)
                return list.getChildAt(i);
        throw new AssertionError("no row " + text + " in " + texts(list));
    }

    /** Long presses a view and returns the list of its context menu, or null without one. */
    public static android.widget.ListView longPress(View view) {
        android.app.Dialog before = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        view.performLongClick();
        ShadowLooper.idleMainLooper();
        android.app.Dialog menu = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        return menu == before ? null : ((android.app.AlertDialog) menu).getListView();
    }

    /** Long presses a view and picks the context menu item with the given title. */
    public static void contextMenu(View view, String item) {
        android.widget.ListView list = longPress(view);
        if (list == null)
            throw new AssertionError("no context menu");
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            if (item.equals(list.getAdapter().getItem(i).toString())) {
                list.performItemClick(null, i, i);
                ShadowLooper.idleMainLooper();
                return;
            }
        throw new AssertionError("no menu item " + item);
    }

    /** Lays a list out tall enough for all its rows. */
    public static <T extends View> T laidOut(T list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(10000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 800, 10000);
        return list;
    }

    /** The dialog shown last. */
    public static androidx.appcompat.app.AlertDialog dialog() {
        return (androidx.appcompat.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
    }

    /** The texts of the dialog shown last. */
    public static String dialogText() {
        return String.join("|", texts(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView()));
    }

    /** Presses OK on the dialog shown last. */
    public static void ok() {
        dialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** The texts shown under a view, in order. */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        collect(view, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE)
            out.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                collect(((ViewGroup) view).getChildAt(i), out);
    }
}
