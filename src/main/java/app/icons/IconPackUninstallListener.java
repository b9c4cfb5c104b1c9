/*
 * Uninstalls an icon pack in two steps, with the step chosen by mode. Mode 0 opens a confirmation
 * dialog whose OK carries a new listener for the same pack in mode 1, while cancel only closes it.
 * Any other mode deletes the folder named by the pack's label inside the app's private
 * "icon_packs" directory. It then shows a snackbar with the outcome and reloads the packs only
 * when deletion succeeded.
 */
package app.icons;

import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import com.lanlezo.merelauncher.IconPickerActivity;

import java.io.File;

public final class IconPackUninstallListener implements DialogInterface.OnClickListener {
    public final IconPickerActivity activity;
    public final IconEntry pack;

    public IconPackUninstallListener(IconPickerActivity activity, IconEntry pack, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.pack = pack;
    }

    /**
     * 0 asks for confirmation; any other value deletes.
     */
    public final int mode;

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        IconEntry pack = this.pack;
        IconPickerActivity activity = this.activity;

        switch (mode) {
            case 0: {
                int mode = IconPickerActivity.MODE_NONE;
                activity.getClass();
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setMessage(2131820621);
                builder.setPositiveButton(android.R.string.ok, new IconPackUninstallListener(activity, pack, 1));
                builder.setNegativeButton(android.R.string.cancel, null);
                builder.show();
                break;
            }

            default: {
                int mode = IconPickerActivity.MODE_NONE;
                activity.getClass();

                String label = pack.label;
                // getDir creates the directory if it does not exist yet, so only the pack folder
                // itself can be missing here.
                boolean success = AppList.deleteRecursive(new File(activity.getDir("icon_packs", Context.MODE_PRIVATE), label));
                activity.showSnackbar(success ? "Icon pack uninstalled" : "Unable to uninstall icon pack");

                if (success) {
                    activity.reloadIconPacks();
                }
                break;
            }
        }
    }
}
