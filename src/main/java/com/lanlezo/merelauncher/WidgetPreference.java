/*
 * Stores a chosen widget id as an int preference, with -1 meaning the slot is empty, and supplies
 * the dialog messages for clearing and for the info icon.
 */
package com.lanlezo.merelauncher;

import android.content.Context;
import android.util.AttributeSet;

public class WidgetPreference extends InfoClearPreference {
   public WidgetPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
   }
   
   @Override
   public final void clearValue() {
        // Clearing writes -1, which hasData then reads as empty.
        persistInt(-1);
   }
   
   @Override
   public final int getConfirmMessageRes() {
        return R.string.dialog_widget_clear;
   }
   
   @Override
   public final int getInfoMessageRes() {
        // Any key other than "small_widget" gets the large-widget info text.
        return "small_widget".equals(getKey())?R.string.widget_small_info:R.string.widget_large_info;
   }
   
   @Override
   public final boolean hasData() {
        // A missing value defaults to -1, so an unset slot has no data.
        return getPersistedInt(-1)!=-1;
   }
   
   public WidgetPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
   }
   
   public WidgetPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
   }
   
   public WidgetPreference(Context context) {
        super(context);
   }
}
