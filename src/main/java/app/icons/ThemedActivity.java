package app.icons;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.TypedArray;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.widget.EditText;
import android.widget.FrameLayout;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.snackbar.SnackbarContentLayout;

import java.io.IOException;
import java.io.StringWriter;

public abstract class ThemedActivity extends e.l_2 {
    /**
     * Stored in the same preferences file that onCreate reads theme and orientation from. apply()
     * writes asynchronously, so the value may not be on disk yet when this returns.
     */
    public final void setLocked(boolean value) {
        getSharedPreferences(d0.x_2.a(this), 0).edit().putBoolean("lock", value).apply();
    }

    public final void showTextInputDialog() {
        View inflate = getLayoutInflater().inflate(2131492912, (ViewGroup) null, false);
        H.k_2 builder = new H.k_2(this);
        e.f params = (e.f) builder.b;
        params.q = inflate;
        builder.c();
        builder.d(new InputDialogListener(this, 0, inflate));
        e.i_2 dialog = builder.e();
        Window window = dialog.getWindow();
        if (window != null) {
            window.setSoftInputMode(5);
        }
        // The dialog is shown even if the layout has no field with this id; only the editor-action
        // hook and the focus request are then skipped.
        EditText editText = (EditText) inflate.findViewById(2131296745);
        if (editText != null) {
            editText.setOnEditorActionListener(new DialogEditorActionListener(dialog, 0));
            editText.requestFocus();
        }
    }

    public final void showSnackbar(String str) {
        View findViewById = findViewById(2131296497);
        // A missing anchor view shows nothing and throws nothing; only a present anchor with no
        // suitable parent reaches the throw below.
        if (findViewById != null) {
            int[] styleAttrs = J0.l_2.B;
            ViewGroup viewGroup = null;
            // walk up to a CoordinatorLayout or the content frame
            do {
                // A CoordinatorLayout ends the walk at once. Other FrameLayouts are kept as a
                // fallback and overwritten as the walk climbs, so the last one seen is used if
                // neither stopping point is found.
                if (findViewById instanceof CoordinatorLayout) {
                    viewGroup = (ViewGroup) findViewById;
                    break;
                } else if (findViewById instanceof FrameLayout) {
                    if (findViewById.getId() == 16908290) {
                        viewGroup = (ViewGroup) findViewById;
                        break;
                    }
                    viewGroup = (ViewGroup) findViewById;
                }
                ViewParent parent = findViewById.getParent();
                findViewById = parent instanceof View ? (View) parent : null;
            } while (findViewById != null);
            if (viewGroup != null) {
                Context context = viewGroup.getContext();
                LayoutInflater from = LayoutInflater.from(context);
                TypedArray obtainStyledAttributes = context.obtainStyledAttributes(J0.l_2.B);
                int resourceId = obtainStyledAttributes.getResourceId(0, -1);
                int resourceId2 = obtainStyledAttributes.getResourceId(1, -1);
                obtainStyledAttributes.recycle();
                // If either attribute is unset (-1), the first layout is used; the second is used
                // only when both are set.
                SnackbarContentLayout snackbarContentLayout = (SnackbarContentLayout) from.inflate((resourceId == -1 || resourceId2 == -1) ? 2131492900 : 2131492963, viewGroup, false);
                J0.l_2 snackbar = new J0.l_2(context, viewGroup, snackbarContentLayout, snackbarContentLayout);
                ((SnackbarContentLayout) snackbar.i.getChildAt(0)).getMessageView().setText(str);
                snackbar.k = -1;
                J0.o manager = J0.o.o();
                int i = snackbar.k;
                // A duration of -2 passes through unchanged; any other value is adjusted on API 29
                // and later.
                if (i != -2) {
                    if (Build.VERSION.SDK_INT >= 29) {
                        i = J0.k_2.b(snackbar.A, i);
                    }
                }
                J0.f callback = snackbar.t;
                synchronized (manager.a) {
                    // When the callback is already current, its duration is updated and its
                    // pending handler messages are dropped and rescheduled, with no second record
                    // queued.
                    if (manager.p(callback)) {
                        J0.n_2 current = (J0.n_2) manager.c;
                        current.b = i;
                        ((Handler) manager.b).removeCallbacksAndMessages(current);
                        manager.u((J0.n_2) manager.c);
                        return;
                    }
                    J0.n_2 next = (J0.n_2) manager.d;
                    // The same callback already waiting as next only gets its duration updated
                    // instead of a new record.
                    if (next != null && callback != null && next.a.get() == callback) {
                        ((J0.n_2) manager.d).b = i;
                    } else {
                        manager.d = new J0.n_2(i, callback);
                    }
                    J0.n_2 shown = (J0.n_2) manager.c;
                    // While b returns true for the shown record, the new one stays queued as next;
                    // otherwise current is cleared and v runs.
                    if (shown != null && manager.b(shown, 4)) {
                        return;
                    }
                    manager.c = null;
                    manager.v();
                    return;
                }
            }
            throw new IllegalArgumentException("No suitable parent found from the given view. Please provide a valid view.");
        }
    }

    @Override // e.l_2, android.app.Activity
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SharedPreferences default_prefs = getSharedPreferences(d0.x_2.a(this), 0);
        String appTheme = default_prefs.getString("app_theme", "system");
        // Any stored value other than "light" or "dark", including unknown strings, takes the last
        // branch.
        if ("light".equals(appTheme)) {
            e.s_2.j(1);
        } else if ("dark".equals(appTheme)) {
            e.s_2.j(2);
        } else {
            e.s_2.j(-1);
        }
        String orientation = default_prefs.getString("orientation", "auto");
        final int i;
        if ("portrait".equals(orientation)) {
            i = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        } else if ("landscape".equals(orientation)) {
            i = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
        } else if ("reverse_portrait".equals(orientation)) {
            i = 9;
        } else if ("reverse_landscape".equals(orientation)) {
            i = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
        } else {
            i = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
        }
        // Only a differing value is applied, so a recreation with the same setting does not
        // request it again.
        if (getRequestedOrientation() != i) {
            setRequestedOrientation(i);
        }
        // The list is loaded only while no instance exists, so later activities in the same
        // process reuse the in-memory list rather than rereading preferences.
        if(AppList.instance == null){
            AppList appList = new AppList();

            String mData = getSharedPreferences(getString(2131820745), 0).getString("jsonData", null);
            AppEntry[] entries = null;
            // Absent or malformed data leaves the list empty; entries without a package name are
            // dropped.
            if (mData != null) {
                try{
                    entries = (AppEntry[]) AppList.getSerializer().b(mData);
                }catch(N0.t_2 ex){
                    // malformed stored data is ignored
                }
            }

            if(entries != null) {
                for (AppEntry entry : entries) {
                    if (entry.packageName != null) {
                        appList.add(entry);
                    }
                }
            }
            AppList.instance = appList;
        }
    }

    @Override // android.app.Activity
    public void onDestroy() {
        // This runs for every ThemedActivity that is destroyed and overwrites the stored list with
        // the current instance, before super.onDestroy().
        N0.l_2 state = AppList.getSerializer();
        AppList appList = AppList.getInstance();
        String mData;
        if(appList == null){
            StringWriter writer = new StringWriter();
            try{
                state.e(state.d(writer));
            }catch(IOException ex){
                // The IOException is wrapped because onDestroy cannot declare it.
                throw new N0.o(ex);
            }
            mData = writer.toString();
        }else{
            StringWriter writer = new StringWriter();
            try{
                state.f(appList, AppList.class, state.d(writer));
            }catch(IOException ex){
                throw new N0.o(ex);
            }
            mData = writer.toString();
        }
        getSharedPreferences(getString(2131820745), 0).edit().putString("jsonData", mData).apply();
        super.onDestroy();
    }
}
