/*
 * Preference row with an image button that opens an info dialog when hasData() is false and a
 * confirm-to-clear dialog when it is true. Subclasses supply the messages, the data test and the
 * clearing. onBindViewHolder finds the button, routes its clicks to onClick and sets a delete or
 * info icon. getSummary refreshes that icon and returns one of two strings, so each summary
 * request keeps the icon in step with the data.
 */
package com.lanlezo.merelauncher;

import app.icons.PrefDialogListener;

import androidx.appcompat.app.AlertDialog;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import androidx.preference.Preference;

import androidx.preference.PreferenceViewHolder;

public abstract class InfoClearPreference extends Preference implements View.OnClickListener {
/**
 * Kept from the last bind so getSummary can update the icon; stays null if the row layout has no
 * such view.
 */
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
    // The same hasData() test picks the icon, the summary and which dialog appears, so the three
    // always agree at the time of the call.
    if(hasData()) { // Show a confirm dialog with a clear operation.
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setMessage(getConfirmMessageRes());
        builder.setPositiveButton(android.R.string.ok, new PrefDialogListener(0, this));
        builder.setNegativeButton(android.R.string.cancel, null);
        builder.show();
    }
    else { // Show an info dialog with no action.
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setMessage(getInfoMessageRes());
        builder.setPositiveButton(android.R.string.ok, null);
        builder.show();
    }
}

@Override public final void onBindViewHolder(PreferenceViewHolder holder) {
    super.onBindViewHolder(holder);
    iconView = (ImageView) holder.findViewById(R.id.image_button);
    if(iconView != null) {
        iconView.setOnClickListener(this);
        int imgRes = hasData() ? android.R.drawable.ic_menu_delete : android.R.drawable.ic_menu_info_details;
        iconView.setImageResource(imgRes);
    }
}

@Override public final CharSequence getSummary() {
    if(iconView != null) {
        int imgRes = hasData() ? android.R.drawable.ic_menu_delete : android.R.drawable.ic_menu_info_details;
        iconView.setImageResource(imgRes);
    }

    // One summary string when a value is stored, another when none is.
    int strRes = hasData() ? 2131820795 : 2131820791;
    return getContext().getString(strRes);
}

public abstract int getInfoMessageRes();
public abstract int getConfirmMessageRes();
public abstract boolean hasData();
public abstract void clearValue();

/**
 * Lets the static helper reach Preference's notifyChanged from outside an instance method.
 */
private void notifyChangedFromSuper() {
    super.notifyChanged();
}

// Public, so that the settings screen can refresh a row once its value is stored.
@Override public void notifyChanged() {
    super.notifyChanged();
}
}
