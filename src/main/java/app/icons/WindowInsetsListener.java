/*
 * Pads a view by the system bar and display cutout insets, then consumes them so views below it
 * receive none. With extraPadding set, the top and bottom padding have minimums of 24 dp and 48
 * dp; for example, at density 2.0 a 40 px status bar becomes 48 px of top padding. The right edge
 * always uses the inset as is.
 */
package app.icons;

import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;

import androidx.core.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;

import com.lanlezo.merelauncher.MainActivity;

public final class WindowInsetsListener implements OnApplyWindowInsetsListener {
    public final MainActivity activity;
    public final boolean extraPadding;

    public WindowInsetsListener(MainActivity mainActivity, boolean extraPadding) {
        this.activity = mainActivity;
        this.extraPadding = extraPadding;
    }

    @Override // androidx.core.view.OnApplyWindowInsetsListener
    public final WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat windowInsetsCompat) {
        Insets insets = windowInsetsCompat.getInsets(WindowInsetsCompat.Type.systemBars() | WindowInsetsCompat.Type.displayCutout());
        int left = insets.left;
        int top = insets.top;
        int bottom = insets.bottom;
        if (this.extraPadding) {
            DisplayMetrics displayMetrics = this.activity.getResources().getDisplayMetrics();
            top = Math.max(top, Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24.0f, displayMetrics)));
            bottom = Math.max(bottom, Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48.0f, displayMetrics)));
        }
        // Padding is set only when some side differs, so repeated identical insets do not trigger
        // a new layout.
        if (left != view.getPaddingLeft() || top != view.getPaddingTop() || insets.right != view.getPaddingRight() || bottom != view.getPaddingBottom()) {
            view.setPadding(left, top, insets.right, bottom);
        }
        return WindowInsetsCompat.CONSUMED;
    }
}
