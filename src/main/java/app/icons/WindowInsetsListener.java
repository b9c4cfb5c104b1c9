package app.icons;

import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;

import androidx.core.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;

import com.lanlezo.merelauncher.MainActivity;

/**
 * Pads the view by the system-bar and cutout insets and consumes them, so child views receive no
 * insets.
 */
public final class WindowInsetsListener implements OnApplyWindowInsetsListener {
    public final MainActivity activity;
    public final boolean extraPadding;

    public WindowInsetsListener(MainActivity mainActivity, boolean z) {
        this.activity = mainActivity;
        this.extraPadding = z;
    }

    @Override // androidx.core.view.OnApplyWindowInsetsListener
    public final WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat windowInsetsCompat) {
        // 135: system bars together with the display cutout
        Insets insets = windowInsetsCompat.getInsets(135);
        int i2 = insets.left;
        int top = insets.top;
        boolean z = this.extraPadding;
        int i3 = insets.bottom;
        // With extraPadding, top is at least 24dp and bottom at least 48dp; unit 1 is dip, so 48dp
        // at density 2.625 is 126 px.
        if (z) {
            DisplayMetrics displayMetrics = this.activity.getResources().getDisplayMetrics();
            top = Math.max(top, Math.round(TypedValue.applyDimension(1, 24.0f, displayMetrics)));
            i3 = Math.max(i3, Math.round(TypedValue.applyDimension(1, 48.0f, displayMetrics)));
        }
        // setPadding runs only on a change, which avoids another layout pass each time insets are
        // dispatched.
        if (i2 != view.getPaddingLeft() || top != view.getPaddingTop() || insets.right != view.getPaddingRight() || i3 != view.getPaddingBottom()) {
            view.setPadding(i2, top, insets.right, i3);
        }
        return WindowInsetsCompat.CONSUMED;
    }
}
