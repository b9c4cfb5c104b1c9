package com.lanlezo.merelauncher;

import app.icons.PrefDialogListener;

import dialogs.DialogBuilder;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import androidx.preference.Preference;

import prefs.PrefViewHolder;

/**
 * Preference whose icon button either confirms clearing the value, when hasData is true, or shows
 * an info message.
 */
public abstract class InfoClearPreference extends Preference implements View.OnClickListener {
public ImageView iconView = null;

public InfoClearPreference(Context context) { super(context, null); }
public InfoClearPreference(Context context, AttributeSet attrs) { super(context, attrs); }
public InfoClearPreference(Context context, AttributeSet attrs, int defStyle) { super(context, attrs, defStyle, 0); }
public InfoClearPreference(Context context, AttributeSet attrs, int defStyle, int defStyleRes) { super(context, attrs, defStyle, defStyleRes); }

// Clears the value, then notifies through Preference's own implementation.
public static void clearValueAndNotify(InfoClearPreference preference) {
    preference.clearValue();
    preference.notifyChangedFromSuper();
}

@Override public final void onClick(View v) {
    if(hasData()) { // Show a confirm dialog with a clear operation.
        DialogBuilder builder = new DialogBuilder(a);
        builder.setMessage(getConfirmMessageRes());
        builder.setPositiveButton(new PrefDialogListener(0, this));
        builder.setNegativeButton();
        builder.show();
    }
    else { // Show an info dialog with no action.
        DialogBuilder builder = new DialogBuilder(a);
        builder.setMessage(getInfoMessageRes());
        // The info dialog has a single button with no listener, so it only closes.
        builder.setPositiveButton(null);
        builder.show();
    }
}

@Override public final void l(PrefViewHolder holder) {
    super.l(holder);
    iconView = (ImageView) holder.findView(R.id.image_button);
    iconView.setOnClickListener(this);
    if(iconView != null) {
        // The icon is chosen by the same hasData test that onClick uses.
        int imgRes = hasData() ? android.R.drawable.ic_menu_delete : android.R.drawable.ic_menu_info_details;
        iconView.setImageResource(imgRes);
    }
}

/**
 * The icon is refreshed here too, so it follows the text once the value has been cleared.
 */
@Override public final CharSequence f() {
    if(iconView != null) {
        int imgRes = hasData() ? android.R.drawable.ic_menu_delete : android.R.drawable.ic_menu_info_details;
        iconView.setImageResource(imgRes);
    }

    int strRes = hasData() ? 2131820795 : 2131820791;
    return a.getString(strRes);
}

public abstract int getInfoMessageRes();
public abstract int getConfirmMessageRes();
public abstract boolean hasData();
public abstract void clearValue();

/**
 * super.h() calls Preference's h even if a subclass overrides it, and lets the static helper reach
 * it.
 */
private void notifyChangedFromSuper() {
    super.h();
}
}
