package app.icons;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;

import com.lanlezo.merelauncher.R;

public final class AppEntry implements Comparable {
    /**
     * Each prefs file is opened on first use, from the first context passed, and kept in these
     * statics after that.
     */
    public static SharedPreferences defaultLabelPrefs;
    public static SharedPreferences customLabelPrefs;
    public static SharedPreferences visibilityPrefs;

    // default package name
    public final String packageName;

    // default app label
    public final String defaultLabel;

    // icons
    public final Drawable icon;
    public final Drawable fullIcon;

    // true if the app is not a system app
    public final boolean userApp;

    // custom label (or null for default)
    public String customLabel;

    // label to display in app list
    public String label;

    // true if the app is hidden
    public boolean hidden;

    /**
     * The custom label, hidden flag and display label are read from prefs only here. An app counts
     * as hidden when its package is any key in the visibility prefs.
     */
    public AppEntry(Context context, String packageName, String defaultLabel, Drawable icon, Drawable fullIcon, boolean userApp) {
        this.packageName = packageName;
        this.defaultLabel = defaultLabel;
        this.icon = icon;
        this.fullIcon = fullIcon;
        this.userApp = userApp;

        // get custom label
        customLabel = customLabelPrefs(context).getString(packageName, null);

        // get visibility preference
        hidden = visibilityPrefs(context).contains(packageName);

        // get display label, falling back to the default label
        label = defaultLabelPrefs(context).getString(packageName, defaultLabel);
    }

    /**
     * Returns a {@link SharedPreferences} instance for default labels.
     *
     * @param context Context
     * @return SharedPreferences instance
     */
    public static SharedPreferences defaultLabelPrefs(Context context) {
        if (defaultLabelPrefs == null) {
            // Mode 0 is Context.MODE_PRIVATE.
            defaultLabelPrefs = context.getSharedPreferences(context.getString(R.string.default_labels_prefs_name), 0);
        }
        return defaultLabelPrefs;
    }

    /**
     * Returns a {@link SharedPreferences} instance for custom labels.
     *
     * @param context Context
     * @return SharedPreferences instance
     */
    public static SharedPreferences customLabelPrefs(Context context) {
        if (customLabelPrefs == null) {
            customLabelPrefs = context.getSharedPreferences(context.getString(R.string.custom_labels_prefs_name), 0);
        }
        return customLabelPrefs;
    }

    /**
     * Returns a {@link SharedPreferences} instance for visibility preferences.
     *
     * @param context Context
     * @return SharedPreferences instance
     */
    public static SharedPreferences visibilityPrefs(Context context) {
        if (visibilityPrefs == null) {
            visibilityPrefs = context.getSharedPreferences(context.getString(R.string.prefs_visibility_name), 0);
        }
        return visibilityPrefs;
    }

    /**
     * Sets a custom label.
     *
     * @param context Context
     * @param label   Label text; null is ignored
     */
    public final void setCustomLabel(Context context, String label) {
        if (label == null) {
            return;
        }

        // show if this is a hidden app
        if (hidden) {
            // Setting a custom label also unhides the app, so listeners may be notified twice,
            // once per change.
            hidden = false;
            visibilityPrefs(context).edit().remove(packageName).apply();
            AppList.notifyListeners();
        }

        customLabel = label;
        customLabelPrefs(context).edit().putString(packageName, customLabel).apply();
        AppList.notifyListeners();
    }

    /**
     * Compares this {@link AppEntry} to another, using case insensitive comparison of labels.
     */
    @Override
    public final int compareTo(Object another) {
        // Labels compare ignoring case, so "mail" and "Mail" tie. An entry with a null label
        // sorts after one with a label, and two null labels tie.
        String otherLabel = ((AppEntry) another).label;
        if (label == null) {
            return otherLabel == null ? 0 : 1;
        }
        if (otherLabel == null) {
            return -1;
        }
        return label.compareToIgnoreCase(otherLabel);
    }

    /**
     * Clears the custom label.
     *
     * @param context Context
     */
    public final void clearCustomLabel(Context context) {
        // Does nothing when no custom label is set, so listeners are not notified without cause.
        if (customLabel == null) {
            return;
        }

        customLabel = null;
        customLabelPrefs(context).edit().remove(packageName).apply();
        AppList.notifyListeners();
    }

    /**
     * Checks if the specified {@link Object} is equal to this one.
     *
     * @param o Object to compare
     * @return true if they are equal, false if not
     */
    @Override
    public final boolean equals(Object o) {
        if (!(o instanceof AppEntry)) {
            return false;
        }

        // Case is ignored only for the display label; the default and custom labels must match
        // exactly.
        AppEntry other = (AppEntry) o;

        // compare label
        if (!label.equalsIgnoreCase(other.label)) {
            return false;
        }

        // compare default label
        if (!defaultLabel.equals(other.defaultLabel)) {
            return false;
        }

        // compare whether user app
        if (userApp != other.userApp) {
            return false;
        }

        // compare hidden state
        if (hidden != other.hidden) {
            return false;
        }

        // compare custom label
        if (customLabel == null && other.customLabel == null || customLabel != null && customLabel.equals(other.customLabel)) {
            // fall through
        } else {
            return false;
        }

        // compare icons (presence only)
        return icon == null && other.icon == null || icon != null && other.icon != null;

    }
}
