package app.icons;

import android.content.Context;
import android.util.AttributeSet;

import androidx.preference.Preference;

/**
 * Extended {@link Preference} class that keeps a pointer to an {@link AppEntry}.
 */
public final class AppPreference extends Preference {
    /**
     * The constructor leaves this null until the owner assigns it.
     */
    public AppEntry entry;

    public AppPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
