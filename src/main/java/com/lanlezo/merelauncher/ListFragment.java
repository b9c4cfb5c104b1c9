/*
 * Shows the launcher's app list as a vertical RecyclerView and, when the "use_scrollbar"
 * preference is on, a custom scrollbar made of a track, a thumb, a letter bubble and a touch area.
 * Layout changes of the list and the track feed updateScrollbarScaling. That method works out the
 * factors that updateScrollPosition uses on every scroll, and that scrollToTouch uses on every
 * touch, to map between list position and thumb Y. Row clicks and long presses come back through
 * RAdapter, which records the tapped entry. onClick launches that entry, and the context menu acts
 * on the copy kept in mSelected until the menu closes.
 */
package com.lanlezo.merelauncher;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class ListFragment extends BaseFragment implements
        View.OnClickListener,
        View.OnLayoutChangeListener,
        View.OnTouchListener {
    /**
     * Entry the open context menu acts on. It is copied here in onCreateContextMenu because the
     * adapter's selection can change before a menu item is chosen, and it is cleared in
     * onContextMenuClosed.
     */
    private AppInfo mSelected = null;
    private RAdapter mRAdapter;
    private RecyclerView mRecyclerView;
    private LinearLayoutManager mLayoutManager;
    private boolean mUseScrollbar = true;
    private ScrollbarComponent mScrollbarTrackView;
    private ScrollbarComponent mScrollbarThumbView;
    private TextView mScrollbarBubbleView;
    private View mScrollbarTouchView;
    private int mScrollbarThumbHeight = 0;
    private int mScrollbarMargin = 0;
    private int mDrawerItemHeight = 0;
    private int mViewHeight = 0;
    private float mScrollbarY = 0;
    private int mScrollbarHeight = 0;
    private int mItemCount = 0;
    /**
     * Set by updateScrollbarScaling and all zero while the scrollbar is not ready. mPartialFactor
     * turns the first child's Y into a fraction of a row, and mPositionFactor turns a row index
     * into a 0..1 position. mScrollbarFactor and mScrollbarOffset map 0..1 to thumb Y, and the
     * touch pair maps a touch Y back to 0..1.
     */
    private float mPartialFactor = 0;
    private float mPositionFactor = 0;
    private float mScrollbarFactor = 0;
    private float mScrollbarOffset = 0;
    private float mScrollbarTouchOffset = 0;
    private float mScrollbarTouchFactor = 0;
    /**
     * Starts at -1 so the first ready update always sets the bubble text.
     */
    private int mScrollbarBubbleIndex = -1;
    private boolean mScrollbarWasPressed = false;
    /**
     * True only when the list, track and row heights are known and both the list and the thumb
     * have room to move; updateScrollPosition returns early until then.
     */
    private boolean mScrollbarReady = false;

    private final ScrollListener mScrollListener = new ScrollListener();

    @Override
    void updateApps() {
        mRAdapter.updateApps();
        // Cached for updateScrollbarScaling, which reads it at the next layout change of the list
        // or the track.
        mItemCount = mRAdapter.getItemCount();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_list, container, false);

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(requireContext());

        mUseScrollbar = sharedPreferences.getBoolean("use_scrollbar", true);

        // RecyclerView.
        mRAdapter =  new RAdapter(this, this);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.lyt_app_list);
        mRecyclerView.setAdapter(mRAdapter);

        mLayoutManager = new LinearLayoutManager(getContext());
        mLayoutManager.setOrientation(RecyclerView.VERTICAL);
        mRecyclerView.setLayoutManager(mLayoutManager);

        setAppsLayoutView(mRecyclerView);

        // Views.
        view.findViewById(R.id.btn_settings).setOnClickListener(this);
        mScrollbarTrackView = view.findViewById(R.id.scb_track);
        mScrollbarThumbView = view.findViewById(R.id.scb_thumb);
        mScrollbarBubbleView = view.findViewById(R.id.scb_bubble);
        mScrollbarTouchView = view.findViewById(R.id.scb_touch);

        int scrollbarVisibility = mUseScrollbar ? View.VISIBLE : View.GONE;
        mScrollbarTrackView.setVisibility(scrollbarVisibility);
        mScrollbarThumbView.setVisibility(scrollbarVisibility);
        // When enabled, the bubble is INVISIBLE rather than GONE, so it keeps its place but shows
        // only while the scrollbar is pressed.
        mScrollbarBubbleView.setVisibility(mUseScrollbar ? View.INVISIBLE : View.GONE);
        mScrollbarTouchView.setVisibility(scrollbarVisibility);

        if (mUseScrollbar) {
            mRecyclerView.addOnScrollListener(mScrollListener);
            mRecyclerView.addOnLayoutChangeListener(this);
            mScrollbarTrackView.addOnLayoutChangeListener(this);
            mScrollbarTouchView.setOnTouchListener(this);
            mScrollbarThumbHeight = getResources().getDimensionPixelSize(R.dimen.scrollbar_thumb_height);
            mScrollbarMargin = getResources().getDimensionPixelSize(R.dimen.scrollbar_margin);
            mDrawerItemHeight = getResources().getDimensionPixelSize(R.dimen.drawer_row_height);
            // Here mScrollbarHeight and mViewHeight are still 0, so this call only hides the
            // scrollbar parts until onLayoutChange supplies real heights.
            updateScrollbarScaling();
            int scb_track_width = getResources().getDimensionPixelSize(R.dimen.scrollbar_track_width);
            // The right padding keeps rows clear of the track: the track width plus one margin on
            // each side.
            mRecyclerView.setPadding(0, 0, scb_track_width + 2 * mScrollbarMargin, 0);
        }

        AppList.addListener(this);

        return view;
    }

    @Override
    public void onDestroy() {
        // Undoes the registrations made in onCreateView, using the same mUseScrollbar value that
        // decided them.
        AppList.removeListener(this);
        if (mUseScrollbar) {
            mRecyclerView.removeOnScrollListener(mScrollListener);
            mRecyclerView.removeOnLayoutChangeListener(this);
            mScrollbarTrackView.removeOnLayoutChangeListener(this);
        }

        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        // Receives both the settings button and row clicks. RAdapter's ViewHolder sets the
        // selection just before calling here and clears it right after, so getSelectedAppInfo is
        // non-null only during a row click.
        final int id = view.getId();
        if (id == R.id.btn_settings) {
            final Intent intent = new Intent(getContext(), SettingsActivity.class);
            startActivity(intent);
        } else {
            final AppInfo info = mRAdapter.getSelectedAppInfo();
            if (info != null) {
                final PackageManager pm = requireActivity().getPackageManager();
                // A null launch intent means the package no longer offers a launchable activity.
                final Intent intent = pm.getLaunchIntentForPackage(info.getPackageName());
                if (intent != null) {
                    startActivity(intent);
                } else {
                    // The app can no longer be launched, so reload the app list.
                    AppList.load(getActivity());
                }
            }
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // Filled in by the ViewHolder just before it delegates here; when it is null, no menu
        // items are inflated.
        final AppInfo info = mRAdapter.getSelectedAppInfo();

        if (info != null) {
            mSelected = info;
            final MenuInflater inflater = requireActivity().getMenuInflater();
            inflater.inflate(R.menu.app_list_menu, menu);
            // The uninstall item appears only for entries that report themselves as uninstallable.
            menu.findItem(R.id.menu_uninstall).setVisible(info.isUninstallable());
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // A matched id returns true even when mSelected is null; an unknown id returns false so
        // other handlers can take it.
        final int id = item.getItemId();
        if (id == R.id.menu_app_info) {
            if (mSelected != null) {
                mSelected.openAppInfo(getContext());
            }
        } else if (id == R.id.menu_rename) {
            if (mSelected != null) {
                mSelected.openRenameDialog(getActivity());
            }
        } else if (id == R.id.menu_add_to_home) {
            if (mSelected != null) {
                mSelected.favorite(getContext());
                showFavorites();
            }
        } else if (id == R.id.menu_add_to_home_folder) {
            if (mSelected != null) {
                mSelected.openFavoriteDialog(getActivity());
            }
        } else if (id == R.id.menu_hide) {
            if (mSelected != null) {
                mSelected.hide(getContext());
            }
        } else if (id == R.id.menu_uninstall) {
            if (mSelected != null) {
                mSelected.uninstall(((MainActivity) getActivity()));
            }
        } else {
            return false;
        }

        return true;
    }

    @Override
    public void onContextMenuClosed(Menu menu) {
        mSelected = null;
    }

    /**
     * Every scroll of the list moves the thumb and may change the bubble letter.
     */
    private class ScrollListener extends RecyclerView.OnScrollListener {
        @Override
        public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
            updateScrollPosition();
        }
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // Both the list and the track register this listener, and the view id tells which height
        // changed.
        final int id = v.getId();
        if (id == R.id.scb_track) {
            mScrollbarHeight = v.getHeight();
            // The track's Y is where the thumb's top sits at scroll position 0.
            mScrollbarY = v.getY();
            updateScrollbarScaling();
        } else if (id == R.id.lyt_app_list) {
            mViewHeight = v.getHeight();
            updateScrollbarScaling();
        }
    }

    private void updateScrollbarScaling() {
        boolean ready = false;
        if (mScrollbarHeight > 0 && mViewHeight > 0 && mDrawerItemHeight > 0) {
            // Example: 50 items, a 1000 px list and 100 px rows give 50 - 10 = 40 rows to scroll
            // through; a 600 px track with a 60 px thumb gives 540 px of thumb travel.
            float scrollableItems = mItemCount - ((float) mViewHeight / mDrawerItemHeight);
            float scrollbarScrollableHeight = mScrollbarHeight - mScrollbarThumbHeight;
            mScrollbarFactor = scrollbarScrollableHeight;
            // If every row fits on screen, or the thumb is as tall as the track, the scrollbar
            // stays hidden.
            if (scrollableItems > 0 && scrollbarScrollableHeight > 0) {
                ready = true;
                // The sign is negative because a partly scrolled-off first child has a Y of zero
                // or below; Y = -30 with 100 px rows adds 0.3 of a row.
                mPartialFactor = -1f / mDrawerItemHeight;
                mPositionFactor = 1f / scrollableItems;
                mScrollbarOffset = mScrollbarY;
                mScrollbarTouchFactor = 1f / scrollbarScrollableHeight;
                // Subtracting half the thumb height plus the margin from a touch Y centres the
                // thumb under the finger.
                mScrollbarTouchOffset = mScrollbarThumbHeight / 2f + mScrollbarMargin;
            }
        }

        // The bubble is not touched here; its visibility is left to updateScrollbarPressed.
        int visibility = ready ? View.VISIBLE : View.INVISIBLE;
        mScrollbarTrackView.setVisibility(visibility);
        mScrollbarThumbView.setVisibility(visibility);
        mScrollbarTouchView.setVisibility(visibility);
        if (!ready) {
            mPartialFactor = 0;
            mPositionFactor = 0;
            mScrollbarFactor = 0;
            mScrollbarOffset = 0;
            mScrollbarTouchFactor = 0;
            mScrollbarTouchOffset = 0;
        }

        mScrollbarReady = ready;
        // Applies the new factors to the thumb right away.
        updateScrollPosition();
    }

    private void updateScrollPosition() {
        if (!mScrollbarReady) {
            return;
        }
        RAdapter adapter = (RAdapter) mRecyclerView.getAdapter();
        if (adapter == null) {
            return;
        }
        View child = mRecyclerView.getChildAt(0);
        // Continuing the example: if the first child is row 12 at Y = -30, then (12 + 0.3) / 40 =
        // 0.3075, and the thumb goes to 540 × 0.3075 ≈ 166 px below the track top.
        float scrollPos = (mRecyclerView.getChildLayoutPosition(child) + child.getY() * mPartialFactor) * mPositionFactor;
        scrollPos = Math.min(Math.max(scrollPos, 0), 1f);
        setScrollbarThumbPosition(scrollPos);

        // The bubble shows the uppercased first letter of the first fully visible row's label, and
        // it is only recomputed when that row changes.
        int bubbleIdx = mLayoutManager.findFirstCompletelyVisibleItemPosition();
        if (bubbleIdx != mScrollbarBubbleIndex) {
            AppInfo appInfo = adapter.getAppInfo(bubbleIdx);
            String bubbleText = Character.toString(appInfo.getLabel().charAt(0)).toUpperCase();
            mScrollbarBubbleView.setText(bubbleText);
            mScrollbarBubbleIndex = bubbleIdx;
        }
    }

    private void setScrollbarThumbPosition(float scrollPos) {
        final float pos = mScrollbarFactor * scrollPos + mScrollbarOffset;
        mScrollbarThumbView.setY(pos);
        mScrollbarBubbleView.setY(pos);
    }

    private void scrollToTouch(float eventY) {
        // Reverses updateScrollPosition: the clamped 0..1 fraction divided by mPositionFactor is
        // multiplied by the scrollable row count. For example, 0.3075 becomes 12.3, which is row
        // 12 with 30 px of it scrolled off.
        float scrollPos = Math.min(Math.max((eventY - mScrollbarTouchOffset) * mScrollbarTouchFactor, 0), 1f);
        scrollPos /= mPositionFactor;
        int idx = (int) scrollPos;
        int offset = (int) ((scrollPos - idx) * mDrawerItemHeight);
        // The offset is negated so the top row sits partly above the list top, matching the Y that
        // updateScrollPosition reads.
        mLayoutManager.scrollToPositionWithOffset(idx, -offset);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int action = event.getActionMasked();
        // The scrollbar counts as pressed during DOWN and MOVE; UP or CANCEL releases it and hides
        // the bubble.
        updateScrollbarPressed(action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE);
        // Every event, including UP, scrolls the list to the finger position.
        scrollToTouch(event.getY());
        if (action == MotionEvent.ACTION_DOWN) {
            // On the first touch, the thumb and bubble are refreshed here as well as through the
            // scroll listener.
            updateScrollPosition();
        }
        // Returning true consumes the gesture, so later MOVE and UP events are delivered here.
        return true;
    }

    private void updateScrollbarPressed(boolean isPressed) {
        // Acts only on a change, so the many MOVE events do not reset the pressed state each time.
        if (isPressed != mScrollbarWasPressed) {
            mScrollbarTrackView.setPressed(isPressed);
            mScrollbarThumbView.setPressed(isPressed);
            mScrollbarBubbleView.setVisibility(isPressed ? View.VISIBLE : View.INVISIBLE);
            mScrollbarWasPressed = isPressed;
        }
    }

}
