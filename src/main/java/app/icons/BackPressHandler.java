package app.icons;

import androidx.activity.OnBackPressedCallback;

import com.lanlezo.merelauncher.MainActivity;

/**
 * Back on the home screen shows the top-level favorites again.
 */
public final class BackPressHandler extends OnBackPressedCallback {
    public final MainActivity activity;

    public BackPressHandler(MainActivity activity) {
        super(true);
        this.activity = activity;
    }

    @Override
    public final void handleOnBackPressed() {
        activity.replaceContentFragment(null);
    }
}
