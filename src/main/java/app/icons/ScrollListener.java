package app.icons;

import androidx.recyclerview.widget.RecyclerView;

import app.ui.ScrollbarState;

/**
 * Kind 0 expects a LauncherListFragment as target; any other kind expects a ScrollbarState.
 */
public final class ScrollListener extends RecyclerView.OnScrollListener {
    public final int kind;
    public final Object target;

    public ScrollListener(int i, Object obj) {
        this.kind = i;
        this.target = obj;
    }

    @Override // androidx.recyclerview.widget.RecyclerView.OnScrollListener
    public final void onScrolled(RecyclerView recyclerView, int i, int i2) {
        switch (this.kind) {
            case 0:
                ((LauncherListFragment) this.target).updateScrollbarPosition();
                break;
            default:
                int horizontalOffset = recyclerView.computeHorizontalScrollOffset();
                int verticalOffset = recyclerView.computeVerticalScrollOffset();
                ScrollbarState scrollbarState = (ScrollbarState) this.target;
                int verticalRange = scrollbarState.recyclerView.computeVerticalScrollRange();
                int i3 = scrollbarState.trackLength;
                int i4 = scrollbarState.minLength;
                // A bar shows only when the content is longer than its track and the track is at
                // least minLength.
                scrollbarState.verticalVisible = verticalRange - i3 > 0 && i3 >= i4;
                int horizontalRange = scrollbarState.recyclerView.computeHorizontalScrollRange();
                int i5 = scrollbarState.horizontalTrackLength;
                scrollbarState.horizontalVisible = horizontalRange - i5 > 0 && i5 >= i4;
                if (!scrollbarState.verticalVisible && !scrollbarState.horizontalVisible) {
                    // setState is called only on a change, to 0 when hiding and to 1 when showing.
                    // Any other state is left as is while a bar is visible.
                    if (scrollbarState.visibilityState != 0) {
                        scrollbarState.setState(0);
                        break;
                    }
                } else {
                    if (scrollbarState.verticalVisible) {
                        // Both values scale by track/range. With track 400, range 2000 and offset
                        // 1000, the thumb offset is (1000+200)*400/2000 = 240 and the length is
                        // 400*400/2000 = 80.
                        scrollbarState.verticalThumbOffset = (int) ((verticalOffset + (i3 / 2.0f)) * i3 / verticalRange);
                        scrollbarState.verticalThumbLength = Math.min(i3, (i3 * i3) / verticalRange);
                    }
                    if (scrollbarState.horizontalVisible) {
                        scrollbarState.horizontalThumbOffset = (int) ((horizontalOffset + (i5 / 2.0f)) * i5 / horizontalRange);
                        scrollbarState.horizontalThumbLength = Math.min(i5, (i5 * i5) / horizontalRange);
                    }
                    int i6 = scrollbarState.visibilityState;
                    if (i6 == 0 || i6 == 1) {
                        scrollbarState.setState(1);
                        break;
                    }
                }
                break;
        }
    }
}
