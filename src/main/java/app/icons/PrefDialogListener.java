/*
 * Handles a dialog button press with an action chosen by kind. Kind 0 clears the target
 * InfoClearPreference through its static helper. Any other kind treats the target as a
 * MainActivity and stores enforce_spacing = true in the default shared preferences. The target's
 * type must match the kind, or the cast throws.
 */
package app.icons;

import android.content.Context;
import android.content.DialogInterface;

import androidx.preference.PreferenceManager;

import com.lanlezo.merelauncher.InfoClearPreference;
import com.lanlezo.merelauncher.MainActivity;

public final class PrefDialogListener implements DialogInterface.OnClickListener {
    public final int kind;
    public final Object target;

    public PrefDialogListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int i) {
        switch (this.kind) {
            case 0:
                InfoClearPreference.clearValueAndNotify((InfoClearPreference) this.target);
                break;
            default:
                Context applicationContext = ((MainActivity) this.target).getApplicationContext();
                PreferenceManager.getDefaultSharedPreferences(applicationContext).edit().putBoolean("enforce_spacing", true).apply();
                break;
        }
    }
}
