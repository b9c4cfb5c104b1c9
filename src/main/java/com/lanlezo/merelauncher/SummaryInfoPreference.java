/*
 * Base for list preferences that show the chosen entry's label as their summary and open a dialog
 * with a subclass-provided message when their info icon is tapped.
 */
package com.lanlezo.merelauncher;

import androidx.appcompat.app.AlertDialog;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import androidx.preference.ListPreference;

import androidx.preference.PreferenceViewHolder;

public abstract class SummaryInfoPreference extends ListPreference implements View.OnClickListener{
   public SummaryInfoPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
   }
   
   @Override
   public final CharSequence getSummary() {
       // The summary is the label of the current value, so it changes as soon as a new value is
       // picked.
       return getEntry();
   }
   
   @Override
   public final void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        // The layout must contain a view with id info_icon, since the lookup result is used
        // without a null check.
        ImageView imageView=(ImageView)holder.findViewById(R.id.info_icon);
        imageView.setOnClickListener(this);
   }
   
   @Override
   public final void onClick(View v) {
        AlertDialog.Builder dialog=new AlertDialog.Builder(getContext());
        dialog.setMessage(getMessageResId());
        dialog.setPositiveButton(android.R.string.ok, null);
        dialog.show();
   }
   
   /**
    * Supplies the string resource shown in the info dialog.
    */
   abstract public int getMessageResId();
   
   public SummaryInfoPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
   }
   
   public SummaryInfoPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
   }
}
