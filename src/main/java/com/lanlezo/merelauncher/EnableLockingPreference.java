/*
 * Summary-info preference whose own behavior is only the message string resource returned by
 * getMessageResId. The constructors forward to the parent: the one-argument form passes null
 * attributes and style 0, and the three-argument form adds style resource 0.
 */
package com.lanlezo.merelauncher;

import android.content.Context;
import android.util.AttributeSet;

public class EnableLockingPreference extends SummaryInfoPreference {
public EnableLockingPreference(Context context) { super(context, null, 0); }
public EnableLockingPreference(Context context, AttributeSet attrs) { super(context, attrs); }
public EnableLockingPreference(Context context, AttributeSet attrs, int style) { super(context, attrs, style, 0); }
public EnableLockingPreference(Context context, AttributeSet attrs, int style, int sstyle) { super(context, attrs, style, sstyle); }
@Override public final int getMessageResId() { return 2131820775; }
}
