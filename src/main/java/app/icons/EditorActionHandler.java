/*
 * Clicks the owning dialog's positive button when the keyboard's editor action fires, so pressing
 * done in the text field confirms the dialog.
 */
package app.icons;

import android.content.DialogInterface;
import android.view.KeyEvent;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

public final class EditorActionHandler implements TextView.OnEditorActionListener {
    public final int mode;
    public final AlertDialog owner;

    public EditorActionHandler(AlertDialog target, int mode) {
        this.mode = mode;
        this.owner = target;
    }

    @Override
    public final boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
        // Simulate a click on the dialog's button
        switch (mode) {
            case 0:
                owner.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
                return true;
            default:
                owner.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
                return true;
        }
    }
}
