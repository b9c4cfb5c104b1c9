/*
 * Base for fragments that show apps. It delays redrawing until that is worthwhile, and forwards
 * navigation and widget requests to the hosting MainActivity. Without a MainActivity those
 * requests do nothing or return null. updateApps() runs only when three flags hold: the fragment
 * is resumed, the watched view has laid out at least once, and something changed (an AppList
 * update or a new view size). The fragment listens to AppList from onCreate to onDestroy.
 */
package com.lanlezo.merelauncher;

import android.appwidget.AppWidgetHost;
import android.appwidget.AppWidgetManager;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.ViewTreeObserver;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

abstract class BaseFragment extends Fragment implements AppList.Listener
{
    /**
     * Watches the view passed to setAppsLayoutView. A size change, including the first layout from
     * 0x0, marks the fragment dirty. Every layout pass then tries to apply pending changes.
     */
    private static class AppsLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener
    {
        private final View mView;
        private final BaseFragment mFragment;
        private int mHeight = 0, mWidth = 0;

        AppsLayoutListener(final BaseFragment fragment, final View view)
        {
            mFragment = fragment;
            mView = view;
        }

        @Override
        public void onGlobalLayout()
        {
            final int height = mView.getHeight(), width = mView.getWidth();

            if (height != mHeight || width != mWidth)
            {
                mHeight = height;
                mWidth = width;
                mFragment.mDirty = true;
            }

            mFragment.mLayoutReady = true;
            mFragment.processChanges();
        }
    }

    /**
     * mDirty starts true so the first qualifying layout draws the apps. onResume does not call
     * processChanges, so changes made while paused wait for the next layout pass or AppList
     * update.
     */
    private boolean mDirty = true, mActive = false, mLayoutReady = false;
    private View mAppsLayoutView = null;
    private ViewTreeObserver.OnGlobalLayoutListener mAppsLayoutListener = null;

    public BaseFragment()
    {
    }

    private @Nullable MainActivity getMainActivity()
    {
        final FragmentActivity activity = getActivity();

        if (activity instanceof MainActivity)
            return (MainActivity) activity;

        return null;
    }

    void showFavorites()
    {
        showFavorites(null);
    }

    void showFavorites(final String group)
    {
        final MainActivity activity = getMainActivity();

        if (activity != null)
            activity.showFavorites(group);
    }

    void showList()
    {
        final MainActivity activity = getMainActivity();

        if (activity != null)
            activity.showList();
    }

    AppWidgetHost getAppWidgetHost()
    {
        final MainActivity activity = getMainActivity();
        return activity != null ? activity.getAppWidgetHost() : null;
    }

    AppWidgetManager getAppWidgetManager()
    {
        final MainActivity activity = getMainActivity();
        return activity != null ? activity.getAppWidgetManager() : null;
    }

    /**
     * Detaches the listener from the previous view before watching the new one, so only one view
     * drives updates.
     */
    protected void setAppsLayoutView(final View view)
    {
        if (mAppsLayoutListener != null)
        {
            mAppsLayoutView.getViewTreeObserver().removeOnGlobalLayoutListener(mAppsLayoutListener);
            mAppsLayoutListener = null;
        }

        mAppsLayoutListener = new AppsLayoutListener(this, view);
        mAppsLayoutView = view;
        mAppsLayoutView.getViewTreeObserver().addOnGlobalLayoutListener(mAppsLayoutListener);
    }

    @Override
    public void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        AppList.addListener(this);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        mActive = true;
    }

    @Override
    public void onPause()
    {
        mActive = false;
        super.onPause();
    }

    @Override
    public void onDestroy()
    {
        AppList.removeListener(this);

        if (mAppsLayoutListener != null)
            mAppsLayoutView.getViewTreeObserver().removeOnGlobalLayoutListener(mAppsLayoutListener);

        super.onDestroy();
    }

    /**
     * Marks the fragment dirty even when it is inactive or not yet laid out, so the update is
     * applied once both conditions hold.
     */
    @Override
    public void onAppsUpdated()
    {
        mDirty = true;
        processChanges();
    }

    private void processChanges()
    {
        if (mActive && mLayoutReady && mDirty)
        {
            updateApps();
            mDirty = false;
        }
    }

    public abstract void onContextMenuClosed(final Menu menu);

    abstract void updateApps();
}
