package com.lanlezo.merelauncher;

import H.k_2;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import androidx.preference.ListPreference;

import d0.z_2;

/**
 * Subclasses supply the message shown in a dialog when the info icon is tapped.
 */
public abstract class SummaryInfoPreference extends ListPreference implements View.OnClickListener{
   public SummaryInfoPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
   }
   
   @Override
   public final CharSequence getSummary() {
       return D();
   }
   
   @Override
   public final void onBindViewHolder(z_2 holder) {
        super.onBindViewHolder(holder);
        // The bound layout must contain info_icon, because the view is used without a null check.
        ImageView imageView=(ImageView)holder.s(R.id.info_icon);
        imageView.setOnClickListener(this);
   }
   
   @Override
   public final void onClick(View v) {
        k_2 dialog=new k_2(a);
        dialog.b(getMessageResId());
        dialog.d(null);
        dialog.e();
   }
   
   abstract public int getMessageResId();
   
   public SummaryInfoPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs);
   }
   
   public SummaryInfoPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
   }
}
