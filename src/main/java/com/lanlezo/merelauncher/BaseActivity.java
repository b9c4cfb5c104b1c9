/*
 * Applies the user's saved theme and screen orientation to every activity derived from it. Both
 * values are read from the default SharedPreferences during onCreate.
 */
package com.lanlezo.merelauncher;

import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceManager;

public class BaseActivity extends AppCompatActivity
{
    @Override
    protected void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        final String theme = preferences.getString("app_theme", null);
        final String orientation = preferences.getString("orientation", "auto");
        int requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;

        // Unknown or missing values, including the default "auto", leave the orientation
        // unspecified.
        switch (orientation)
        {
            case "portrait":
                requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                break;

            case "landscape":
                requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                break;

            case "reverse_portrait":
                requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
                break;

            case "reverse_landscape":
                requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
                break;
        }

        // Only the exact SettingsActivity class gets the settings themes. Any theme value other
        // than "light", including no value, gives the dark variant.
        if (getClass().equals(SettingsActivity.class))
        {
            if ("light".equals(theme))
                setTheme(R.style.AppThemeLightSettings);
            else
                setTheme(R.style.AppThemeDarkSettings);
        }
        else
        {
            if ("light".equals(theme))
                setTheme(R.style.AppThemeLight);
            else
                setTheme(R.style.AppThemeDark);
        }

        // Set only when it differs from the orientation currently requested.
        if (getRequestedOrientation() != requestedOrientation)
            setRequestedOrientation(requestedOrientation);
    }
}
