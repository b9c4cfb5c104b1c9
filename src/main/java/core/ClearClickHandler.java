package core;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;

import androidx.fragment.app.Fragment;

import app.icons.AppList;

/**
 * The OK button of the settings' clear dialogs: mode 0 clears the icon cache, mode 1 also deletes
 * the custom icons. The list reloads afterwards.
 */
public final class ClearClickHandler implements DialogInterface.OnClickListener {
    public final Fragment fragment;
    public final int mode;

    public ClearClickHandler(Fragment fragment, int mode) {
        this.fragment = fragment;
        this.mode = mode;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        Activity activity = fragment.requireActivity();
        if (mode == 1) {
            AppList.deleteRecursive(activity.getDir("icon_custom", Context.MODE_PRIVATE));
            AppList.deleteRecursive(activity.getDir("icon_custom_night", Context.MODE_PRIVATE));
        }
        AppList.clearIconCache(activity);
        AppList.load(activity, true);
    }
}
