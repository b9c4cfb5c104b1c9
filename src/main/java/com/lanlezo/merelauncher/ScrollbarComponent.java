/*
 * A view that paints a flat background in one of two theme colours, depending on whether it is
 * pressed.
 */
package com.lanlezo.merelauncher;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

public class ScrollbarComponent extends View {
    public final int normalColor, pressedColor;

    public void setItemPressed(boolean pressed) {
        setBackgroundColor(pressed ? pressedColor : normalColor);
    }

    public ScrollbarComponent(Context context, AttributeSet attrs) {
        super(context, attrs);

        // The colours come from two theme attributes, with translucent white of alpha 24 and 48 as
        // fallbacks; the array is recycled once read.
        TypedArray array = context.obtainStyledAttributes(attrs, new int[]{
                R.attr.listItemBackground, R.attr.listItemCheckboxOn});
        normalColor = array.getColor(0, Color.argb(24, 255, 255, 255));
        pressedColor = array.getColor(1, Color.argb(48, 255, 255, 255));
        array.recycle();

        // The view starts in the unpressed colour.
        setItemPressed(false);
    }
}
