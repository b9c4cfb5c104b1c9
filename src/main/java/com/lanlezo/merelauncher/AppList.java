/*
 * Holds the process-wide, sorted list of launchable apps and passes change notices to registered
 * listeners. init() must run before get(). It restores the list from a JSON cache, or starts
 * empty, so something exists before the real scan. load() scans launcher activities on a
 * background thread and swaps the result in on the UI thread only when it differs, which notifies
 * listeners. store() writes the current list back to the cache.
 */
package com.lanlezo.merelauncher;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

class AppList extends ArrayList<AppInfo>
{
    private static AppList mAppList = null;

    interface Listener
    {
        void onAppsUpdated();
    }

    /**
     * Set by load() and cleared on the UI thread when the scan finishes, so only one scan runs at
     * a time. Calls to load() made meanwhile are dropped.
     */
    private static boolean mLoading = false;
    /**
     * A HashSet, so adding the same listener twice registers it only once.
     */
    private static final Set<Listener> mListeners = new HashSet<>();

    private AppList()
    {
    }

    static AppList get()
    {
        if (mAppList == null)
            throw new IllegalStateException("Cannot call AppList.get() before calling AppList.init()");

        return mAppList;
    }

    /**
     * A null group means the top level. There the result holds every ungrouped favorite plus one
     * group entry per distinct group name. For a named group it holds that group's apps, matched
     * ignoring case. Example: with A:"", B:"Games" and C:"Games", null gives A and group Games,
     * while "games" gives B and C.
     */
    static List<FavoriteItem> getGroup(final @Nullable String group)
    {
        final String temp = group != null ? group : "";
        final List<FavoriteItem> favorites = new ArrayList<>();
        final Set<String> found = new HashSet<>();

        for (final AppInfo app : get())
            if (temp.equalsIgnoreCase(app.getFavorite()))
                favorites.add(new FavoriteItem(app));
            else if (temp.length() == 0 && app.getFavorite() != null && !found.contains(app.getFavorite()))
            {
                found.add(app.getFavorite());
                favorites.add(new FavoriteItem(app.getFavorite()));
            }

        Collections.sort(favorites);
        return favorites;
    }

    /**
     * Returns distinct, non-empty group names, sorted; ungrouped favorites are left out.
     */
    static List<String> getGroupNames()
    {
        final List<String> groups = new ArrayList<>();

        for (final AppInfo app : get())
            if (app.getFavorite() != null && app.getFavorite().length() > 0 && !groups.contains(app.getFavorite()))
                groups.add(app.getFavorite());

        Collections.sort(groups);
        return groups;
    }

    static void init(final Context context)
    {
        /* Try loading from cache... */
        final String jsonData = context.getSharedPreferences(context.getString(R.string.pref_app_list_cache), Context.MODE_PRIVATE).getString("jsonData", null);

        if (jsonData == null)
            mAppList = new AppList();
        else
            mAppList = getGson().fromJson(jsonData, AppList.class);
    }

    static boolean isInitialized()
    {
        return mAppList != null;
    }

    static void onAppsUpdated()
    {
        for (final Listener listener : mListeners)
            listener.onAppsUpdated();
    }

    private static Gson getGson()
    {
        return new GsonBuilder()
                .excludeFieldsWithoutExposeAnnotation()
                .create();
    }

    static void store(final Context context)
    {
        final String jsonData = getGson().toJson(mAppList);
        context.getSharedPreferences(context.getString(R.string.pref_app_list_cache), Context.MODE_PRIVATE).edit().putString("jsonData", jsonData).apply();
    }

    static void load(final Activity activity)
    {
        if (!mLoading)
        {
            mLoading = true;
            new AppListLoad(activity).start();
        }
    }

    static void addListener(final Listener listener)
    {
        mListeners.add(listener);
    }

    static void removeListener(final Listener listener)
    {
        mListeners.remove(listener);
    }

    private static class AppListLoadComplete implements Runnable
    {
        private final AppList mAppListLocal;

        AppListLoadComplete(final AppList appList)
        {
            mAppListLocal = appList;
        }

        /**
         * Runs on the UI thread. The list is swapped and listeners notified only when the scan
         * differs element by element from the current list, as judged by AppInfo.equals.
         */
        @Override
        public void run()
        {
            mLoading = false;

            if (!mAppList.equals(mAppListLocal))
            {
                mAppList = mAppListLocal;
                AppList.onAppsUpdated();
            }
        }
    }

    private static class AppListLoad extends Thread
    {
        private final Activity mActivity;

        AppListLoad(final Activity activity)
        {
            mActivity = activity;
        }

        @SuppressWarnings({"deprecation", "RedundantSuppression"})
        @Override
        public void run()
        {
            final AppList appListLocal = new AppList();
            final PackageManager packageManager = mActivity.getPackageManager();
            final Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);

            mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);

            for (final ResolveInfo ri : packageManager.queryIntentActivities(mainIntent, 0))
            {
                // An app counts as uninstallable only when neither FLAG_SYSTEM nor
                // FLAG_UPDATED_SYSTEM_APP is set, so an updated preinstalled app is not
                // uninstallable.
                final boolean isUninstallable = (ri.activityInfo.applicationInfo.flags & (ApplicationInfo.FLAG_SYSTEM | ApplicationInfo.FLAG_UPDATED_SYSTEM_APP)) == 0;

                appListLocal.add(new AppInfo(mActivity, ri.activityInfo.packageName, ri.loadLabel(packageManager).toString(), ri.activityInfo.loadIcon(packageManager), isUninstallable));
            }

            // Sorted here, off the UI thread, by label through AppInfo.compareTo.
            Collections.sort(appListLocal);
            mActivity.runOnUiThread(new AppListLoadComplete(appListLocal));
        }
    }
}
