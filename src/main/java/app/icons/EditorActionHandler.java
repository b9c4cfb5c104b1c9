package app.icons;

import android.view.KeyEvent;
import android.widget.TextView;

import dialog.PinDialog;

public final class EditorActionHandler implements TextView.OnEditorActionListener {
    public final int mode;
    public final PinDialog owner;

    public EditorActionHandler(PinDialog target, int mode) {
        this.mode = mode;
        this.owner = target;
    }

    /**
     * Both modes click the same button. Returning true marks the action as consumed, so no default
     * editor handling follows.
     */
    @Override
    public final boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
        // Simulate a click on the dialog's button
        switch (mode) {
            case 0:
                owner.controller.button.performClick();
                return true;
            default:
                owner.controller.button.performClick();
                return true;
        }
    }
}
