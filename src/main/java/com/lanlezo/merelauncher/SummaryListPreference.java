/*
 * A list preference whose summary is always the label of the currently selected entry.
 */
package com.lanlezo.merelauncher;

import android.content.Context;
import android.util.AttributeSet;

import androidx.preference.ListPreference;

public class SummaryListPreference extends ListPreference {
   public SummaryListPreference(Context context, AttributeSet set, int defStyleAttr, int defStyleRes) {
        super(context, set, defStyleAttr, defStyleRes);
   }
   
   public SummaryListPreference(Context context, AttributeSet set) {
      super(context, set);
   }
   
   public SummaryListPreference(Context context, AttributeSet set, int defStyleAttr) {
      // The three-argument form passes a defStyleRes of 0.
      super(context, set, defStyleAttr,0);
   }
   
   /**
    * With no attribute set, entries and values must be assigned in code.
    */
   public SummaryListPreference(Context context){
      super(context,null);
   }
   
   @Override
   public final CharSequence getSummary() {
       return getEntry();
   }
}
