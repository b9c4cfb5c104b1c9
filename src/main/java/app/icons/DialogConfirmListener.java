/*
 * Applies the text typed into a label dialog to one app entry when the dialog's confirm button is
 * pressed. The constructor used fixes the behaviour. The (activity, EditText, AppEntry) order sets
 * kind 0, which edits the entry's displayed label directly. The (activity, AppEntry, EditText)
 * order sets kind 1, which hands the text to AppEntry.setCustomLabel. The two constructors differ
 * only in parameter order, so swapping the arguments at a call site quietly switches the
 * behaviour.
 */
package app.icons;

import android.content.DialogInterface;
import android.widget.EditText;

import com.lanlezo.merelauncher.MainActivity;

import java.util.Collections;

public final class DialogConfirmListener implements DialogInterface.OnClickListener {
    public final int kind;
    public final MainActivity activity;
    public final AppEntry app;
    public final EditText input;

    public DialogConfirmListener(MainActivity mainActivity, EditText editText, AppEntry appEntry) {
        this.kind = 0;
        this.activity = mainActivity;
        this.input = editText;
        this.app = appEntry;
    }

    public DialogConfirmListener(MainActivity mainActivity, AppEntry appEntry, EditText editText) {
        this.kind = 1;
        this.activity = mainActivity;
        this.app = appEntry;
        this.input = editText;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int i) {
        // The button index i is ignored, so any button wired to this listener acts as confirm.
        int i2 = this.kind;
        AppEntry appEntry = this.app;
        EditText editText = this.input;
        MainActivity mainActivity = this.activity;
        switch (i2) {
            case 0:
                String string = editText.getText().toString();
                // Non-empty, changed input becomes the label, is stored under the package name.
                // Empty input restores defaultLabel and drops the stored entry. Either way the
                // list is re-sorted and listeners are notified only when something changed.
                if (!string.isEmpty()) {
                    // Text equal to the current label falls through to the break below, with no
                    // preference write, sort or notification.
                    if (!string.equals(appEntry.label)) {
                        appEntry.label = string;
                        AppEntry.defaultLabelPrefs(mainActivity).edit().putString(appEntry.packageName, string).apply();
                        // Sorting runs before notifying, so listeners that read AppList.get() see
                        // the reordered list.
                        Collections.sort(AppList.get());
                        AppList.notifyListeners();
                        break;
                    }
                } else {
                    String str = appEntry.label;
                    String str2 = appEntry.defaultLabel;
                    if (!str.equals(str2)) {
                        appEntry.label = str2;
                        AppEntry.defaultLabelPrefs(mainActivity).edit().remove(appEntry.packageName).apply();
                        Collections.sort(AppList.get());
                        AppList.notifyListeners();
                    }
                }
                break;
            default:
                // Kind 1 passes the raw text, including an empty string, to setCustomLabel without
                // any check here.
                appEntry.setCustomLabel(mainActivity, editText.getText().toString());
                break;
        }
    }
}
