/*
 * A preference whose summary text depends on whether a PIN is stored.
 */
package com.lanlezo.merelauncher;

import android.content.Context;
import android.util.AttributeSet;

import androidx.preference.Preference;

import androidx.preference.PreferenceManager;

public class ResetPinPreference extends Preference {
    public ResetPinPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public ResetPinPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public final CharSequence getSummary() {
        // The summary is read fresh on every call: an empty or absent "pin" shows the set-PIN text
        // and any stored value shows the reset text.
        return getContext().getString(
                PreferenceManager.getDefaultSharedPreferences(getContext())
                        .getString("pin", "").isEmpty() ?
                        R.string.pin_set : R.string.pin_reset);
    }

    public ResetPinPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr, 0);
    }

    public ResetPinPreference(Context context) {
        super(context, null);
    }
}
