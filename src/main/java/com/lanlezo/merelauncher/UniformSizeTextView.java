/*
 * Makes all UniformSizeTextView instances in one view hierarchy share the smallest text size any
 * of them has after its first layout. Each view records its own size on that layout and, if it is
 * the new smallest, pushes it through the root view to the others; views already laid out shrink
 * at once, while views not yet laid out only store the value and apply it in their own onLayout.
 * The laidOut, hasMinSize and minTextSize fields carry this state between the instances.
 */
package com.lanlezo.merelauncher;


import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.widget.TextViewCompat;

public class UniformSizeTextView extends AppCompatTextView {
   public boolean hasMinSize=false, laidOut=false;
   public float minTextSize;

   public UniformSizeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
   }

   // pushes this view's text size to every other UniformSizeTextView below the given view
   public final void applyUniformSize(View view) {
        if (view instanceof ViewGroup) {
             ViewGroup vg = (ViewGroup) view;
             for (int i = 0; i < vg.getChildCount(); i++)
                  applyUniformSize(vg.getChildAt(i));
        } else if (view instanceof UniformSizeTextView) {
             UniformSizeTextView ustv = (UniformSizeTextView) view;
             // The value pushed is this view's recorded minimum; the traversal also reaches this
             // view itself, where it changes nothing.
             float textSize = minTextSize;
             // A view not yet laid out keeps the smaller value to apply in its own first layout.
             if (!ustv.laidOut) {
                  if (!ustv.hasMinSize || textSize < ustv.minTextSize) {
                       ustv.minTextSize = textSize;
                       ustv.hasMinSize = true;
                  }
             } else if (textSize < ustv.minTextSize) {
                  ustv.minTextSize = textSize;
                  if (Build.VERSION.SDK_INT >= 27) TextViewCompat.setAutoSizeTextTypeWithDefaults(ustv, 0);
                  else ustv.setAutoSizeTextTypeWithDefaults(0);
                  ustv.setTextSize(0, ustv.minTextSize);
             }
        }
   }

   @Override
   public final void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Only the first layout of each view takes part.
        if (laidOut) return;
        laidOut = true;
        float textSize = getTextSize();
        // If a smaller size was already received, e.g. 14px against this view's 18px, the view
        // shrinks to it and propagates nothing.
        if (hasMinSize && !(textSize < minTextSize)) {
             if (textSize > minTextSize) {
                  if (Build.VERSION.SDK_INT >= 27) TextViewCompat.setAutoSizeTextTypeWithDefaults(this, 0);
                  else setAutoSizeTextTypeWithDefaults(0);
                  setTextSize(0, minTextSize);
             }
             return;
        }
        // Otherwise this view's size is the new minimum, e.g. 12px, and is pushed to the whole
        // hierarchy.
        minTextSize = textSize;
        hasMinSize = true;
        applyUniformSize(getRootView());
   }
}
