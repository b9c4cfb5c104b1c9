/*
 * Runs one of four actions when a dialog button is clicked, chosen by mode: saving a typed PIN,
 * checking a typed PIN to unlock, clearing one custom label from every app carrying it, or
 * unhiding an app from settings. The constructor fixes mode, target and payload, and onClick casts
 * target and payload to the types that mode expects, so a mismatched pair throws
 * ClassCastException. The which argument is never read, so every button wired to this listener
 * runs the same action.
 */
package app.icons;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;

import androidx.preference.Preference;
import androidx.preference.PreferenceGroup;

import com.lanlezo.merelauncher.MainActivity;
import com.lanlezo.merelauncher.R;
import com.lanlezo.merelauncher.SettingsActivity;

import files.IconFileNames;
import androidx.preference.PreferenceManager;

import java.io.File;
import java.util.ArrayList;

public final class DialogClickHandler implements DialogInterface.OnClickListener {
    public final int mode;
    public final Object target; // ThemedActivity, FavoritesFragment or SettingsActivity$SettingsFragment
    public final Object payload; // View, label String or AppEntry

    public DialogClickHandler(Object target, int mode, Object payload) {
        this.mode = mode;
        this.target = target;
        this.payload = payload;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Modes 0, 1 and 2 have their own branches, and every other value falls to the
        // settings-fragment branch.
        switch (mode) {
            case 0:
                // When target is ThemedActivity and payload is View

                ThemedActivity activity = (ThemedActivity) target;
                String term = ((EditText) ((View) payload).findViewById(R.id.edit)).getText().toString();
                // The PIN is stored under the "pin" key of the default preferences, which mode 1
                // reads back.
                PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("pin", term).apply();
                break;

            case 1:
                // When target is FavoritesFragment and payload is View

                FavoritesFragment fragment = (FavoritesFragment) target;
                MainActivity mainActivity = (MainActivity) fragment.getActivity();
                if (mainActivity != null) {
                    EditText editText = (EditText) ((View) payload).findViewById(R.id.edit);
                    if (editText != null) {
                        String enteredPin = editText.getText().toString();
                        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mainActivity);

                        // An unset PIN reads as the empty string, so the comparison below never
                        // sees null.
                        String realPin = prefs.getString("pin", "");

                        // enter normal mode on correct password
                        if (realPin.equals(enteredPin)) {
                            mainActivity.setLocked(false);
                        }

                        // Runs whether or not the PIN matched, so the fragment refreshes its lock
                        // state after a wrong entry too.
                        fragment.updateLockState();
                    }
                }
                break;
            case 2:
                // When target is FavoritesFragment and payload is String (label)

                FavoritesFragment quickFragment = (FavoritesFragment) target;
                Context dialogContext = quickFragment.getContext();
                String label = (String) payload;

                // Clear the custom label of every entry carrying it
                ArrayList<FavoriteEntry> appEntries = (ArrayList<FavoriteEntry>) AppList.search(label);
                // search wraps each entry whose custom label equals the label, ignoring case, and
                // every clearCustomLabel call also notifies listeners.
                for (FavoriteEntry appEntry : appEntries) {
                    appEntry.data.clearCustomLabel(dialogContext);
                }

                // Clear cached full size icon
                File iconCacheDir = dialogContext.getDir("icon_cache_full", Context.MODE_PRIVATE);
                // This cached file's name is built from the label, not from a package name.
                File iconCacheFile = new File(iconCacheDir, IconFileNames.fileNameFor(label, ".png"));
                if (iconCacheFile.exists()) {
                    iconCacheFile.delete();
                }

                // Notify listeners

                AppList.notifyListeners();
                break;

            default:
                // Handle case of SettingsActivity$SettingsFragment
                SettingsActivity.SettingsFragment settingsFragment = (SettingsActivity.SettingsFragment) target;
                AppEntry appEntry = (AppEntry) payload;
                Context settingsContext = settingsFragment.getContext();

                // Removing the package from the visibility prefs keeps the app shown after a
                // reload, because AppEntry's constructor reads hidden from those prefs.
                if (appEntry.hidden) {
                    appEntry.hidden = false;
                    AppEntry.visibilityPrefs(settingsContext).edit().remove(appEntry.packageName).apply();
                    AppList.notifyListeners();
                }

                // Retrieve the Preference associated with the package name
                Preference pref = settingsFragment.getPreferenceScreen().findPreference(appEntry.packageName);
                // The preference is keyed by package name; if none is found, the screen is left
                // unchanged.
                if (pref != null) {
                    // Remove preference from its parent group
                    pref.getParent().removePreference(pref);
                }
                break;
        }
    }
}
