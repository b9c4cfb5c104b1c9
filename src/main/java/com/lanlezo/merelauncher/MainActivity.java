/*
 * Runs the launcher's home screen, hosting either a favorites fragment (optionally filtered) or
 * the full app list inside the background frame layout, and sets up an edge-to-edge window with
 * optionally hidden system bars. Preference changes are queued in changedKeys and acted on only
 * while the activity is resumed, so edits made elsewhere apply on the next onResume. onStart
 * reloads the app list and rebuilds the favorites view. onCreate runs one-time settings migrations
 * keyed on a stored version number. Results from activityLauncher reload the app list when
 * launchAndReloadAppList flagged the launch.
 */
package com.lanlezo.merelauncher;

import app.icons.AppEntry;
import app.icons.BackPressHandler;
import app.icons.DialogConfirmListener;
import app.icons.FavoritesFragment;
import app.icons.AppList;
import app.icons.LauncherListFragment;
import app.icons.LayoutAwareFragment;
import app.icons.ThemedActivity;
import app.icons.WindowInsetsListener;

import android.appwidget.AppWidgetHost;
import android.appwidget.AppWidgetManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;

import androidx.preference.PreferenceManager;

import java.io.File;
import java.util.HashSet;

public class MainActivity extends ThemedActivity implements
        SharedPreferences.OnSharedPreferenceChangeListener, ActivityResultCallback {

    /**
     * True when the configuration's night bits equal UI_MODE_NIGHT_YES; used to pick a light or
     * dark background tint and to detect theme switches for the icon cache.
     */
    public static boolean isNightMode(Context context) {
        Configuration config = context.getResources().getConfiguration();
        return (config.uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;
    }

    /**
     * Keys reported by onSharedPreferenceChanged and not yet applied; emptied by
     * applyChangedPreferences only when it runs while resumed.
     */
    public final HashSet changedKeys = new HashSet<>();
    /**
     * Set in onResume and cleared in onPause; it gates applyChangedPreferences so that changes
     * made while paused wait for the next resume.
     */
    public boolean resumed = false;
    /**
     * Read once from "hide_status_bar" in onCreate; a change to that key recreates the activity,
     * so the value stays fixed for this instance.
     */
    public boolean hideStatusBar = false;
    /**
     * The fragment most recently placed by showList or replaceContentFragment; onContextMenuClosed
     * asks it to lay out again.
     */
    public LayoutAwareFragment contentFragment = null;
    public AppWidgetManager appWidgetManager = null;
    public AppWidgetHost appWidgetHost = null;
    public ActivityResultLauncher activityLauncher = null;

    // Menu state.
    public static final int NONE = 0;
    /**
     * Reset to NONE on resume, when the app list is shown, when a context menu closes and when
     * favorites are filtered.
     */
    public int menuState = NONE;
    /**
     * Set to 1 by launchAndReloadAppList; onActivityResult reloads the app list only while it
     * holds 1.
     */
    public int pendingRequest = -1;

    /**
     * Created on first use with host id 0 from the application context, then reused.
     */
    public final AppWidgetHost getAppWidgetHost() {
        if (appWidgetHost == null)
            appWidgetHost = new AppWidgetHost(getApplicationContext(), 0);
        return appWidgetHost;
    }

    public final AppWidgetManager getAppWidgetManager() {
        if (appWidgetManager == null)
            appWidgetManager = AppWidgetManager.getInstance(getApplicationContext());
        return appWidgetManager;
    }

    /**
     * The group string becomes the favorites filter, so a non-null value also resets menuState in
     * replaceContentFragment.
     */
    public final void showFavorites(String group) {
        replaceContentFragment(group);
    }

    public final void showList() {
        menuState = NONE;
        LauncherListFragment fragment = new LauncherListFragment();
        getSupportFragmentManager().beginTransaction().replace(R.id.background_frame_layout, fragment).commit();
        contentFragment = fragment;
    }

    /**
     * The request is flagged before launching so that onActivityResult can recognise this launch;
     * the list reloads only if the launched screen returns RESULT_OK with result data.
     */
    public final void launchAndReloadAppList(Intent intent) {
        pendingRequest = 1;
        activityLauncher.launch(intent);
    }

    /**
     * Does nothing for a null entry; otherwise opens the entry's detail page in system settings
     * through a "package:" URI, falling back to the general application list when no activity
     * handles the detail action.
     */
    public final void openAppSettings(AppEntry entry) {
        if (entry != null)
            try {
                Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                intent.setData(Uri.parse("package:" + entry.packageName));
                startActivity(intent);
            }
            catch (ActivityNotFoundException e) {
                startActivity(new Intent(android.provider.Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS));
            }
    }

    /**
     * Shows an empty single-line text dialog whose OK button goes to a DialogConfirmListener,
     * which is built here with the entry before the edit text.
     */
    public final void showNewLabelDialog(AppEntry entry) {
        EditText editText = (EditText) getLayoutInflater().inflate(R.layout.ui_edit_text_single_line, null);
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setView(editText);
        dialogBuilder.setNegativeButton(android.R.string.cancel, null);
        DialogConfirmListener confirmListener = new DialogConfirmListener(this, entry, editText);
        dialogBuilder.setPositiveButton(android.R.string.ok, confirmListener);
        AlertDialog alertDialog = dialogBuilder.create();

        // Ensure that the soft keyboard is shown as soon as the dialog is visible.
        Window window = alertDialog.getWindow();
        if (window != null)
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

        // The focus lookup below runs after show(), once the dialog's content view is in place.
        alertDialog.show();

        // Request the focus to the edit text.
        View dialogEditLabelEditText = alertDialog.findViewById(R.id.dialog_edit_label_edit_text);
        if (dialogEditLabelEditText != null)
            dialogEditLabelEditText.requestFocus();
    }

    /**
     * Same dialog as showNewLabelDialog, but prefilled with the current label and fully selected
     * so that typing replaces it; the listener gets the edit text before the entry, which selects
     * a different constructor.
     */
    public final void showEditLabelDialog(AppEntry entry) {
        EditText editText = (EditText) getLayoutInflater().inflate(R.layout.ui_edit_text_single_line, null);
        editText.setText(entry.label); // Prefill input with current one.

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setView(editText);
        dialogBuilder.setNegativeButton(android.R.string.cancel, null);
        DialogConfirmListener confirmListener = new DialogConfirmListener(this, editText, entry);
        dialogBuilder.setPositiveButton(android.R.string.ok, confirmListener);
        AlertDialog alertDialog = dialogBuilder.create();

        // Ensure that the soft keyboard is shown as soon as the dialog is visible.
        Window window = alertDialog.getWindow();
        if (window != null)
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

        alertDialog.show();

        // Preselect the text.
        EditText dialogEditLabelEditText = (EditText) alertDialog.findViewById(R.id.dialog_edit_label_edit_text);
        if (dialogEditLabelEditText != null) {
            dialogEditLabelEditText.selectAll();
            dialogEditLabelEditText.requestFocus();
        }
    }

    /**
     * Theme, spacing, orientation and status-bar keys restart the activity, because onCreate reads
     * them. Layout keys rebuild the favorites fragment and background keys repaint the background.
     * The set is then cleared, so each key is applied once.
     */
    public final void applyChangedPreferences() {
        if (resumed) {
            HashSet keys = changedKeys;

            if (keys.contains("app_theme")
                    || keys.contains("enforce_spacing")
                    || keys.contains("orientation")
                    || keys.contains("hide_status_bar")) {
                // Recreate entire activity.
                finish();
                // Starts a fresh instance after finishing this one; the remaining checks below
                // still run on the old instance.
                startActivity(new Intent(this, getClass()));
            }

            if (keys.contains("button_style") || keys.contains("favorites_layout"))
                replaceContentFragment(null);

            if (keys.contains("background_tint") || keys.contains("bg_image"))
                applyBackground();

            keys.clear();
        }
    }

    /**
     * An empty "bg_image" path or a missing file leaves the bitmap null, which clears the image
     * view.
     */
    public final void applyBackground() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        String filePath = prefs.getString("bg_image", "");

        Bitmap originalBitmap = null;

        if (!filePath.isEmpty()) {
            File file = new File(filePath);
            if (file.exists())
                originalBitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
        }

        // Apply image (or remove).
        ImageView backgroundImageView = findViewById(R.id.background_image);
        backgroundImageView.setImageBitmap(originalBitmap);

        // Apply background tint.
        int alpha = prefs.getInt("background_tint", 128);
        // Clamps the stored tint to 0..255 and moves it into the top byte of an ARGB int; the
        // default 128 gives 0x80000000, half-transparent black.
        alpha = Math.min(Math.max(alpha, 0x00), 0xFF);
        alpha *= 0x01000000;

        // For light theme, use (alpha * black + white) instead of (alpha * black).
        int color = alpha;
        // Adding 0x00FFFFFF fills the colour bytes, so in light mode a tint of 128 becomes
        // 0x80FFFFFF, half-transparent white.
        if (!isNightMode(this))
            color += 0x00FFFFFF;

        View backgroundFrameLayout = findViewById(R.id.background_frame_layout);
        backgroundFrameLayout.setBackgroundColor(color);
    }

    /**
     * Always builds a new favorites fragment, so callers use it to refresh as well as to filter; a
     * null filter shows all favorites and leaves menuState as it is.
     */
    public final void replaceContentFragment(String filterPackageName) {
        if (filterPackageName != null)
            menuState = NONE;

        FavoritesFragment fragment = new FavoritesFragment();
        fragment.filterPackage = filterPackageName;

        getSupportFragmentManager().beginTransaction().replace(R.id.background_frame_layout, fragment).commit();
        contentFragment = fragment;
    }

    @Override
    public final void onActivityResult(Object result) {
        // Reloads only when the result carries data, comes from a launch flagged with
        // pendingRequest 1 and is RESULT_OK; the load passes false, whereas onStart may pass true
        // after clearing the icon cache.
        ActivityResult activityResult = (ActivityResult) result;
        if (activityResult.getData() != null)
            if (pendingRequest == 1) {
                if (activityResult.getResultCode() == RESULT_OK)
                    AppList.load(this, false);
            }
    }

    @Override
    public final void onResume() {
        super.onResume();

        menuState = NONE;
        // Marked resumed before applying queued changes, otherwise applyChangedPreferences would
        // skip them.
        resumed = true;

        // Below Android R, the hidden-bar flags are set on the decor view and are reapplied here
        // and whenever focus returns; from R on, onCreate uses the insets controller instead.
        applyChangedPreferences();

        // Hide system bars again.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R && hideStatusBar)
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN);
    }

    @Override
    public final void onPause() {
        // Cleared before super.onPause so that preference changes arriving from now on are queued
        // rather than applied.
        resumed = false;
        super.onPause();
    }

    @Override
    public final void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // The key is queued before the apply attempt, so while paused it stays queued until the
        // next resume.
        changedKeys.add(key);
        applyChangedPreferences();
    }

    @Override
    public final void onDestroy() {
        activityLauncher = null;
        // Pairs with the registration in onCreate, so the preferences stop calling back into a
        // destroyed activity.
        PreferenceManager.getDefaultSharedPreferences(this).unregisterOnSharedPreferenceChangeListener(this);
        super.onDestroy();
    }

    @Override
    public final void onStart() {
        super.onStart();

        boolean loadIcons = false;
        if (SettingsActivity.isIconCacheEnabled(this)) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
            boolean nightMode = isNightMode(this);

            // The default is the opposite of the current mode, so a first run counts as a change.
            // When the mode differs from the stored one, the icon cache is cleared, the new mode
            // is stored and icons are reloaded; a switch from light to dark with the cache on
            // therefore forces fresh icons.
            if (nightMode != prefs.getBoolean("previous_night_mode", !nightMode)) {
                AppList.clearIconCache(this);
                prefs.edit().putBoolean("previous_night_mode", nightMode).apply();
                loadIcons = true;
            }
        }

        AppList.load(this, loadIcons);

        // Each start rebuilds the favorites fragment with no filter.
        replaceContentFragment(null);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        prefs.registerOnSharedPreferenceChangeListener(this);

        View backgroundFrameLayout = findViewById(R.id.background_frame_layout);

        // Hide or show system bars.
        Window window = getWindow();
        // Both values are read once here; changing either key later recreates the activity through
        // applyChangedPreferences.
        hideStatusBar = prefs.getBoolean("hide_status_bar", false);
        boolean useForContent = prefs.getBoolean("enforce_spacing", false);

        // Content draws behind the system bars, and spacing is left to the insets listener
        // attached below, with useForContent taken from "enforce_spacing".
        WindowCompat.setDecorFitsSystemWindows(window, false);
        // Lets content extend into a display cutout: always on R and later, only along short edges
        // on P and Q, and not at all on older versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            int mode;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R)
                mode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_ALWAYS;
            else
                mode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;

            window.getAttributes().layoutInDisplayCutoutMode = mode;
        }

        // Transparent system bars.
        window.setNavigationBarColor(Color.TRANSPARENT);
        window.setStatusBarColor(Color.TRANSPARENT);

        // From Q the system may add a contrast scrim behind transparent bars; turning it off keeps
        // the bars fully transparent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            window.setStatusBarContrastEnforced(false);
            window.setNavigationBarContrastEnforced(false);
        }

        // The main background view reacts to window insets changes.
        WindowInsetsListener listener = new WindowInsetsListener(this, useForContent);
        ViewCompat.setOnApplyWindowInsetsListener(backgroundFrameLayout, listener);

        // Hide the system bars.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && hideStatusBar) {
            WindowInsetsControllerCompat insetsController = new WindowInsetsControllerCompat(window, backgroundFrameLayout);
            insetsController.hide(WindowInsetsCompat.Type.systemBars());
            insetsController.setSystemBarsBehavior(WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
        }

        // Registered here in onCreate, before the activity starts, and results come back to
        // onActivityResult.
        activityLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), this);
        getOnBackPressedDispatcher().addCallback(new BackPressHandler(this));

        applyBackground();

        boolean initializeConfig = false;
        int resTitleMsg = 0;

        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // An unset "app_theme" marks a fresh install, which gets the intro dialog and skips the
        // migrations below.
        if (prefs.getString("app_theme", null) == null)
            initializeConfig = true;

        // A chain of filters to react to specific changes. Try to keep these in order of version.
        int version = prefs.getInt("version", 0);
        // The version is stored at the end of this block through the same editor as the migration
        // edits, so each migration and changelog runs once per upgrade and is saved together with
        // the new number.
        int thisVersion = 10609;

        if (version != thisVersion) {
            SharedPreferences.Editor prefsEditor = prefs.edit();

            if (initializeConfig)
                resTitleMsg = R.string.action_bar_intro;
            else {
                // One time settings migrations.
                if (version < 10500) {
                    // Removed 'show_favorite_icons', added 'favorites_layout'.
                    String layout = "list";
                    // For example, an older install with show_favorite_icons true gets
                    // favorites_layout "list_icons", otherwise "list"; the old key is removed.
                    layout += prefs.getBoolean("show_favorite_icons", false) ? "_icons" : "";

                    prefsEditor.putString("favorites_layout", layout);
                    prefsEditor.remove("show_favorite_icons");
                }

                // At most one changelog is shown: below 10600 the 10600 notes, from 10600 to 10604
                // the 10605 notes, and nothing for later versions.
                if (version < 10600) {
                    // Add changelog dialogs for some versions.
                    resTitleMsg = R.string.action_bar_upgrade_10600;
                } else if (version < 10605) {
                    // Add changelog dialogs for some versions.
                    resTitleMsg = R.string.action_bar_upgrade_10605;
                }
            }

            if (resTitleMsg != 0) {
                // Show the intro or changelog dialog.
                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
                dialogBuilder.setTitle(R.string.dialog_title);
                dialogBuilder.setMessage(resTitleMsg);
                dialogBuilder.setPositiveButton(android.R.string.ok, null);
                dialogBuilder.show();
            }

            // Remember the current version.
            prefsEditor.putInt("version", thisVersion).apply();
        }
    }

    @Override
    public final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A new intent reaching the running activity resets the content to the unfiltered
        // favorites.
        replaceContentFragment(null);
    }

    @Override
    public final void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R && hideStatusBar)
            if (hasFocus)
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN);
    }

    @Override
    public final void onContextMenuClosed(Menu menu) {
        // Leaves menu mode and lets the current fragment lay out again; with no fragment placed
        // yet only the state is reset.
        menuState = NONE;

        if (contentFragment != null)
            contentFragment.prepareLayout();
    }
}
