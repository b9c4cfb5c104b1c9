/*
 * Clearable preference for a stored string. It counts as having data whenever the persisted string
 * is non-empty, and clearing writes an empty string back. One message resource gives the info
 * dialog shown when there is no data, the other the confirmation shown before clearing.
 */
package com.lanlezo.merelauncher;

import android.content.Context;
import android.util.AttributeSet;

public class BgImagePreference extends InfoClearPreference {
public BgImagePreference(Context context) { super(context); }
public BgImagePreference(Context context, AttributeSet attrs) { super(context, attrs); }
public BgImagePreference(Context context, AttributeSet attrs, int style) { super(context, attrs, style); }
public BgImagePreference(Context context, AttributeSet attrs, int style, int sstyle) { super(context, attrs, style, sstyle); }

@Override public final int getInfoMessageRes() { return 2131820766; }
@Override public final int getConfirmMessageRes() { return 2131820767; }
@Override public final boolean hasData() { return !getPersistedString("").isEmpty(); }
@Override public final void clearValue() { persistString(""); }
}
