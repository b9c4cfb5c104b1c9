/*
 * One row of a favorites list: either an app, or a named group that stands for its apps. Items
 * sort by label, ignoring case. Two items are equal when their identifiers match ignoring case;
 * the identifier is the package name for an app and the group name for a group.
 */
package com.lanlezo.merelauncher;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

class FavoriteItem implements Comparable<FavoriteItem>
{
    private final AppInfo mApp;
    private final String mLabel;
    private final String mIdentifier;
    private final boolean mIsGroup;

    FavoriteItem(final AppInfo app)
    {
        mApp = app;
        mLabel = app.getLabel();
        mIdentifier = app.getPackageName();
        mIsGroup = false;
    }

    FavoriteItem(final String group)
    {
        mApp = null;
        mLabel = group;
        mIdentifier = group;
        mIsGroup = true;
    }

    boolean isGroup()
    {
        return mIsGroup;
    }

    String getLabel()
    {
        return mLabel;
    }

    AppInfo getApp()
    {
        return mApp;
    }

    @Override
    public int compareTo(@NonNull final FavoriteItem other)
    {
        return mLabel.compareToIgnoreCase(other.mLabel);
    }

    @Override
    public boolean equals(@Nullable final Object obj)
    {
        if (!(obj instanceof FavoriteItem))
            return false;

        final FavoriteItem other = (FavoriteItem) obj;

        return mIdentifier.equalsIgnoreCase(other.mIdentifier);
    }
}
