/*
 * Wraps one launchable app and persists the user's per-app choices: favorite group, hidden flag
 * and custom label. Each choice lives in its own SharedPreferences file keyed by package name. The
 * constructor reads those files. Every mutator writes its change back with apply() and then
 * notifies AppList listeners through AppList.onAppsUpdated(). Hiding and favoriting exclude each
 * other, because favorite first unhides and hide first unfavorites. The dialog helpers collect a
 * group or label from the user and pass the answer to these same mutators.
 */
package com.lanlezo.merelauncher;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.Settings;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AlertDialog.Builder;

import com.google.gson.annotations.Expose;

import java.util.Collections;
import java.util.List;

/**
 * Ordered by display label, ignoring case, so sorting an AppList puts its apps in alphabetical
 * order by label.
 */
class AppInfo implements Comparable<AppInfo>
{
    @SuppressWarnings("FieldCanBeLocal")
    @Expose
    private final String mSystemLabel;
    @Expose
    private final String mPackageName;
    /**
     * Opened lazily by the getters below and shared by every instance for the life of the process.
     * Because they are static, Gson leaves them out of the cache.
     */
    private static SharedPreferences mFavoriteApps, mHiddenApps, mCustomLabels;
    /**
     * Null when the app is not a favorite, empty for a favorite outside any group, otherwise the
     * group name.
     */
    @Expose
    private String mFavorite;
    @Expose
    private boolean mHidden;
    /**
     * The custom label if one is stored, else the system label.
     */
    @Expose
    private String mLabel;
    private final Drawable mIcon;
    @Expose
    private final boolean mUninstallable;

    /**
     * The first context passed in opens the file; later calls reuse it, whatever context they
     * pass.
     */
    private static SharedPreferences getFavoriteApps(final Context context)
    {
        if (mFavoriteApps == null)
            mFavoriteApps = context.getSharedPreferences(context.getString(R.string.pref_favorites), Context.MODE_PRIVATE);

        return mFavoriteApps;
    }

    private static SharedPreferences getHiddenApps(final Context context)
    {
        if (mHiddenApps == null)
            mHiddenApps = context.getSharedPreferences(context.getString(R.string.pref_hidden_apps), Context.MODE_PRIVATE);

        return mHiddenApps;
    }

    private static SharedPreferences getCustomLabels(final Context context)
    {
        if (mCustomLabels == null)
            mCustomLabels = context.getSharedPreferences(context.getString(R.string.pref_custom_labels), Context.MODE_PRIVATE);

        return mCustomLabels;
    }

    /**
     * Only reads the stores and never writes them. A package with no stored entries gets a null
     * favorite, hidden set to false and the system label.
     */
    AppInfo(final Context context, final String packageName, final String label, final Drawable icon, final boolean isUninstallable)
    {
        mPackageName = packageName;
        mSystemLabel = label;
        mIcon = icon;
        mUninstallable = isUninstallable;

        mFavorite = getFavoriteApps(context).getString(packageName, null);
        mHidden = getHiddenApps(context).contains(packageName);
        mLabel = getCustomLabels(context).getString(packageName, label);
    }

    /**
     * Compares the label (ignoring case), the system label, both flags and the favorite group, but
     * for the icon only whether one exists on each side. This lets AppList see that a fresh scan,
     * which has icons, differs from a list restored from cache, which has none.
     */
    @Override
    public boolean equals(final Object obj)
    {
        if (!(obj instanceof AppInfo))
            return false;

        final AppInfo other = (AppInfo) obj;

        return mLabel.equalsIgnoreCase(other.mLabel) &&
                mSystemLabel.equals(other.mSystemLabel) &&
                mUninstallable == other.mUninstallable &&
                mHidden == other.mHidden &&
                ((mFavorite == null && other.mFavorite == null) || (mFavorite != null && mFavorite.equals(other.mFavorite))) &&
                ((mIcon == null && other.mIcon == null) || (mIcon != null && other.mIcon != null));
    }

    /**
     * A null label on this side ties with another null label and sorts after any non-null one.
     */
    @Override
    public int compareTo(@NonNull final AppInfo other)
    {
        if (mLabel == null)
            return other.mLabel == null ? 0 : 1;
        else
            return mLabel.compareToIgnoreCase(other.mLabel);
    }

    /**
     * A null group is ignored. Unhiding first keeps hidden and favorite exclusive, so listeners
     * can be notified twice: once by unhide and once here.
     */
    private void favorite(final Context context, final CharSequence group)
    {
        if (group != null)
        {
            unhide(context);
            mFavorite = group.toString();
            getFavoriteApps(context).edit().putString(mPackageName, mFavorite).apply();
            AppList.onAppsUpdated();
        }
    }

    /**
     * An empty group name makes the app a top-level favorite rather than a member of a named
     * group.
     */
    void favorite(final Context context)
    {
        favorite(context, "");
    }

    void unfavorite(final Context context)
    {
        if (mFavorite != null)
        {
            mFavorite = null;
            getFavoriteApps(context).edit().remove(mPackageName).apply();
            AppList.onAppsUpdated();
        }
    }

    String getFavorite()
    {
        return mFavorite;
    }

    /**
     * Does nothing when the app is already hidden. Otherwise it drops any favorite first, so a
     * hidden app never stays a favorite.
     */
    void hide(final Context context)
    {
        if (!mHidden)
        {
            unfavorite(context);
            mHidden = true;
            getHiddenApps(context).edit().putBoolean(mPackageName, true).apply();
            AppList.onAppsUpdated();
        }
    }

    /**
     * The key is removed rather than set to false, and the constructor's contains() check reads a
     * missing key as not hidden.
     */
    void unhide(final Context context)
    {
        if (mHidden)
        {
            mHidden = false;
            getHiddenApps(context).edit().remove(mPackageName).apply();
            AppList.onAppsUpdated();
        }
    }

    boolean isHidden()
    {
        return mHidden;
    }

    /**
     * Skips null and unchanged labels. The shared list is re-sorted because compareTo orders by
     * mLabel, so a rename can move this app.
     */
    private void setLabel(final Context context, final CharSequence label)
    {
        if (label != null && !label.equals(mLabel))
        {
            mLabel = label.toString();
            getCustomLabels(context).edit().putString(mPackageName, mLabel).apply();
            Collections.sort(AppList.get());
            AppList.onAppsUpdated();
        }
    }

    /**
     * Restores the system label and deletes the stored entry, so the constructor falls back to the
     * system label next time. Does nothing when the label already matches the system label.
     */
    private void clearLabel(final Context context)
    {
        if (!mLabel.equals(mSystemLabel))
        {
            mLabel = mSystemLabel;
            getCustomLabels(context).edit().remove(mPackageName).apply();
            AppList.onAppsUpdated();
        }
    }

    String getLabel()
    {
        return mLabel;
    }

    String getPackageName()
    {
        return mPackageName;
    }

    Drawable getIcon()
    {
        return mIcon;
    }

    /**
     * Does nothing for a null context. Opens this package's system details screen; if no activity
     * handles that, it opens the general applications settings list instead.
     */
    void openAppInfo(@Nullable final Context context)
    {
        if (context != null)
        {
            try
            {
                final Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                //noinspection ConstantConditions
                intent.setData(Uri.parse("package:" + mPackageName));
                context.startActivity(intent);
            }
            catch (final ActivityNotFoundException e)
            {
                context.startActivity(new Intent(Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS));
            }
        }
    }

    /**
     * With no named groups yet, the user goes straight to naming a new one. Otherwise the list
     * gets a final "new group" entry, so index size-1 opens the naming dialog and lower indexes
     * pick a group. For example, groups Games and Tools give three items: 1 files the app under
     * Tools and 2 asks for a new name.
     */
    void openFavoriteDialog(final Activity activity)
    {
        final List<String> groups = AppList.getGroupNames();

        if (groups.size() == 0)
            openNewGroupDialog(activity);
        else
        {
            final Builder dialogBuilder = new Builder(activity);

            groups.add(activity.getString(R.string.menu_new_group));

            // The listener gets its state through setParams, which returns the listener itself so
            // it can be built inline.
            dialogBuilder.setItems(groups.toArray(new String[0]), new DialogInterface.OnClickListener()
            {
                private List<String> mGroups;
                Activity mActivity;
                AppInfo mAppInfo;

                @Override
                public void onClick(final DialogInterface dialog, final int which)
                {
                    if (which == mGroups.size() - 1)
                        mAppInfo.openNewGroupDialog(mActivity);
                    else if (which >= 0 && which < mGroups.size() - 1)
                        mAppInfo.favorite(mActivity, mGroups.get(which));
                }

                DialogInterface.OnClickListener setParams(final List<String> l, final Activity a, final AppInfo i)
                {
                    mGroups = l;
                    mActivity = a;
                    mAppInfo = i;
                    return this;
                }

            }.setParams(groups, activity, this));

            dialogBuilder.show();
        }
    }

    /**
     * OK favorites the app under whatever text was typed. Empty text still counts and makes the
     * app a top-level favorite.
     */
    private void openNewGroupDialog(final Activity activity)
    {
        final Builder dialogBuilder = new Builder(activity);
        final EditText view = (EditText) activity.getLayoutInflater().inflate(R.layout.dialog_rename, null);

        dialogBuilder.setView(view);
        dialogBuilder.setNegativeButton(android.R.string.cancel, null);
        dialogBuilder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
        {
            private AppInfo mAppInfo;
            private EditText mView;
            private Context mContext;

            @Override
            public void onClick(final DialogInterface dialog, final int which)
            {
                mAppInfo.favorite(mContext, mView.getText().toString());
            }

            DialogInterface.OnClickListener setParams(final EditText v, final Context c, final AppInfo i)
            {
                mView = v;
                mContext = c;
                mAppInfo = i;
                return this;
            }

        }.setParams(view, activity, this));

        final AlertDialog dialog = dialogBuilder.create();
        final Window window = dialog.getWindow();

        // Asks for the soft keyboard to show as soon as the dialog opens, so typing can start at
        // once.
        if (window != null)
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

        dialog.show();
        // Looked up only after show(), once the dialog has built its content; a null result is
        // tolerated.
        final EditText txtRename = (EditText) dialog.findViewById(R.id.txt_rename);

        if (txtRename != null)
            txtRename.requestFocus();
    }

    /**
     * Prefills the current label and selects all of it, so typing replaces it. OK with empty text
     * restores the system label; any other text becomes the custom label.
     */
    void openRenameDialog(final Activity activity)
    {
        final Builder dialogBuilder = new Builder(activity);
        final EditText view = (EditText) activity.getLayoutInflater().inflate(R.layout.dialog_rename, null);

        view.setText(mLabel);
        dialogBuilder.setView(view);
        dialogBuilder.setNegativeButton(android.R.string.cancel, null);
        dialogBuilder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
        {
            AppInfo mAppInfo;
            EditText mView;

            @Override
            public void onClick(final DialogInterface dialog, final int which)
            {
                final String label = mView.getText().toString();

                if (label.length() > 0)
                    mAppInfo.setLabel(mView.getContext(), label);
                else
                    mAppInfo.clearLabel(mView.getContext());
            }

            DialogInterface.OnClickListener setParams(final EditText v, final AppInfo i)
            {
                mView = v;
                mAppInfo = i;
                return this;
            }

        }.setParams(view, this));

        final AlertDialog dialog = dialogBuilder.create();
        final Window window = dialog.getWindow();

        if (window != null)
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

        dialog.show();
        final EditText txtRename = (EditText) dialog.findViewById(R.id.txt_rename);

        if (txtRename != null)
        {
            txtRename.selectAll();
            txtRename.requestFocus();
        }
    }

    /**
     * Does nothing without an activity. EXTRA_RETURN_RESULT asks the uninstaller to report its
     * outcome. The intent is handed to the activity's launchAndReloadAppList rather than started
     * here.
     */
    void uninstall(final @Nullable MainActivity activity)
    {
        if (activity != null)
        {
            final Intent intent = new Intent(Intent.ACTION_UNINSTALL_PACKAGE);
            intent.setData(Uri.parse("package:" + mPackageName));
            intent.putExtra(Intent.EXTRA_RETURN_RESULT, true);
            activity.launchAndReloadAppList(intent);
        }
    }

    boolean isUninstallable()
    {
        return mUninstallable;
    }

    /**
     * An androidx Preference that carries the AppInfo it was made for. The AppInfo is null until
     * setAppInfo is called.
     */
    static class Preference extends androidx.preference.Preference
    {
        private AppInfo mAppInfo = null;

        Preference(final Context context)
        {
            super(context);
        }

        void setAppInfo(final AppInfo appInfo)
        {
            mAppInfo = appInfo;
        }

        AppInfo getAppInfo()
        {
            return mAppInfo;
        }
    }
}
