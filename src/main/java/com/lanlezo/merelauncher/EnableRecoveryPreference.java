/*
 * Summary-info preference that differs from its parent only in the string resource returned by
 * getMessageResId. The one-argument constructor passes null attributes and style 0, and the
 * three-argument one adds style resource 0.
 */
package com.lanlezo.merelauncher;

import android.content.Context;
import android.util.AttributeSet;

public class EnableRecoveryPreference extends SummaryInfoPreference {
public EnableRecoveryPreference(Context context) { super(context, null, 0); }
public EnableRecoveryPreference(Context context, AttributeSet attrs) { super(context, attrs); }
public EnableRecoveryPreference(Context context, AttributeSet attrs, int style) { super(context, attrs, style, 0); }
public EnableRecoveryPreference(Context context, AttributeSet attrs, int style, int sstyle) { super(context, attrs, style, sstyle); }
@Override public final int getMessageResId() { return 2131820777; }
}
