/*
 * Base activity that, on create, applies the stored theme and orientation choices and loads the
 * shared AppList once from JSON in private preferences. On destroy, it writes the list back as
 * JSON. The load runs only while AppList.instance is null, so later activities reuse the same
 * list. It also provides helpers to store the lock flag, show a text-input dialog and show a short
 * snackbar.
 */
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

import androidx.preference.PreferenceManager;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;

import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.google.gson.JsonIOException;
import com.google.gson.JsonNull;
import com.google.gson.JsonSyntaxException;

import java.io.IOException;
import java.io.StringWriter;

public abstract class ThemedActivity extends AppCompatActivity {
    public final void setLocked(boolean value) {
        // apply writes asynchronously, so a read right after this call in another process may not
        // see the new value yet.
        PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("lock", value).apply();
    }

    public final void showTextInputDialog() {
        View inflate = getLayoutInflater().inflate(2131492912, (ViewGroup) null, false);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(inflate);
        builder.setNegativeButton(android.R.string.cancel, null);
        // The OK button's handler gets the inflated view, so it reads the typed text when the
        // button is pressed.
        builder.setPositiveButton(android.R.string.ok, new DialogClickHandler(this, 0, inflate));
        AlertDialog dialog = builder.show();
        Window window = dialog.getWindow();
        if (window != null) {
            window.setSoftInputMode(5);
        }
        EditText editText = (EditText) inflate.findViewById(2131296745);
        if (editText != null) {
            editText.setOnEditorActionListener(new EditorActionHandler(dialog, 0));
            // The field is focused after the dialog is shown, so typing can start at once.
            editText.requestFocus();
        }
    }

    public final void showSnackbar(String str) {
        View findViewById = findViewById(2131296497);
        // If the current layout lacks that view, the message is silently dropped.
        if (findViewById != null) {
            Snackbar.make(findViewById, str, Snackbar.LENGTH_SHORT).show();
        }
    }

    @Override // AppCompatActivity, android.app.Activity
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SharedPreferences default_prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Any value other than "light" or "dark", including the default "system" or an unknown
        // string, follows the system setting.
        String appTheme = default_prefs.getString("app_theme", "system");
        if ("light".equals(appTheme)) {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        } else if ("dark".equals(appTheme)) {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
        } else {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
        }
        String orientation = default_prefs.getString("orientation", "auto");
        final int i;
        // For example, "reverse_portrait" maps to reverse portrait, while "auto" or any unknown
        // value leaves the orientation unspecified.
        if ("portrait".equals(orientation)) {
            i = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        } else if ("landscape".equals(orientation)) {
            i = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
        } else if ("reverse_portrait".equals(orientation)) {
            i = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
        } else if ("reverse_landscape".equals(orientation)) {
            i = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
        } else {
            i = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
        }
        // A new orientation is requested only when it differs from the current one, which avoids a
        // redundant request on every creation.
        if (getRequestedOrientation() != i) {
            setRequestedOrientation(i);
        }
        // The list is static and shared, so only the first activity created after it becomes null
        // reloads it from storage.
        if(AppList.instance == null){
            AppList appList = new AppList();

            String mData = getSharedPreferences(getString(2131820745), 0).getString("jsonData", null);
            AppEntry[] entries = null;
            if (mData != null) {
                try{
                    // Malformed JSON leaves entries null, so the list starts empty instead of the
                    // activity crashing.
                    entries = AppList.getSerializer().fromJson(mData, AppEntry[].class);
                }catch(JsonSyntaxException ex){
                    // malformed stored data is ignored
                }
            }

            if(entries != null) {
                for (AppEntry entry : entries) {
                    // Entries without a package name are dropped during loading.
                    if (entry.packageName != null) {
                        appList.add(entry);
                    }
                }
            }
            // The list is published even when empty, which stops later activities from retrying
            // the load.
            AppList.instance = appList;
        }
    }

    @Override // android.app.Activity
    public void onDestroy() {
        Gson gson = AppList.getSerializer();
        AppList appList = AppList.getInstance();
        String mData;
        // A missing list is stored as the JSON literal null, which the next load turns into an
        // empty list.
        if(appList == null){
            StringWriter writer = new StringWriter();
            try{
                gson.toJson(JsonNull.INSTANCE, gson.newJsonWriter(writer));
            }catch(IOException ex){
                // Writing to a StringWriter goes through Gson's writer API, which declares
                // IOException; it is rethrown as Gson's unchecked exception.
                throw new JsonIOException(ex);
            }
            mData = writer.toString();
        }else{
            StringWriter writer = new StringWriter();
            try{
                gson.toJson(appList, AppList.class, gson.newJsonWriter(writer));
            }catch(IOException ex){
                throw new JsonIOException(ex);
            }
            mData = writer.toString();
        }
        // The state is saved before super.onDestroy, using the same preferences file and key that
        // onCreate reads.
        getSharedPreferences(getString(2131820745), 0).edit().putString("jsonData", mData).apply();
        super.onDestroy();
    }
}
