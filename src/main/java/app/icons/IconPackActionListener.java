/*
 * Handles a dialog button in the icon picker with one of two actions fixed by mode at
 * construction. Mode 0 opens a fixed web address with ACTION_VIEW; any other mode calls
 * applyCustomIcon(null, null). The which argument is ignored, so the action is the same whichever
 * button carries this listener.
 */
package app.icons;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.lanlezo.merelauncher.IconPickerActivity;

public final class IconPackActionListener implements DialogInterface.OnClickListener {
    public final IconPickerActivity activity;

    public final int mode;

    public IconPackActionListener(IconPickerActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        IconPickerActivity activity = this.activity;
        switch (mode) {
            case 0: {
                int mode = IconPickerActivity.MODE_NONE;

                activity.getClass();
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://launcher.example/merelauncher/icons/"));
                activity.startActivity(intent);
                break;
            }

            default: {
                int mode = IconPickerActivity.MODE_NONE;

                activity.applyCustomIcon(null, null);
                break;
            }
        }
    }
}
