/*
 * Serves two scroll users, chosen by kind. Kind 0 forwards every scroll to a LauncherListFragment
 * to move its custom scrollbar. Any other kind recomputes a ScrollbarState's vertical and
 * horizontal thumb sizes and visibility from the RecyclerView's scroll metrics. The target must be
 * of the type that the kind expects.
 */
package app.icons;

import androidx.recyclerview.widget.RecyclerView;

import app.ui.ScrollbarState;

public final class ScrollListener extends RecyclerView.OnScrollListener {
    public final int kind;
    public final Object target;

    public ScrollListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override // androidx.recyclerview.widget.RecyclerView.OnScrollListener
    public final void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        switch (this.kind) {
            case 0:
                ((LauncherListFragment) this.target).updateScrollbarPosition();
                break;
            default:
                int horizontalOffset = recyclerView.computeHorizontalScrollOffset();
                int verticalOffset = recyclerView.computeVerticalScrollOffset();
                ScrollbarState scrollbarState = (ScrollbarState) this.target;
                int verticalRange = scrollbarState.recyclerView.computeVerticalScrollRange();
                int verticalTrack = scrollbarState.trackLength;
                int minLength = scrollbarState.minLength;
                // A bar counts as visible only when the content is longer than its track and the
                // track is at least minLength; for example, range 3000 with track 1000 passes.
                scrollbarState.verticalVisible = verticalRange - verticalTrack > 0 && verticalTrack >= minLength;
                int horizontalRange = scrollbarState.recyclerView.computeHorizontalScrollRange();
                int horizontalTrack = scrollbarState.horizontalTrackLength;
                scrollbarState.horizontalVisible = horizontalRange - horizontalTrack > 0 && horizontalTrack >= minLength;
                // When neither bar is visible the state drops to 0, unless it is already 0.
                if (!scrollbarState.verticalVisible && !scrollbarState.horizontalVisible) {
                    if (scrollbarState.visibilityState != 0) {
                        scrollbarState.setState(0);
                        break;
                    }
                } else {
                    if (scrollbarState.verticalVisible) {
                        // The offset maps the scroll offset plus half a track into track pixels:
                        // offset 500, track 1000, range 3000 gives 1000 * 1000 / 3000 = 333. The
                        // length is track squared over range, capped at the track, here also 333.
                        scrollbarState.verticalThumbOffset = (int) ((verticalOffset + (verticalTrack / 2.0f)) * verticalTrack / verticalRange);
                        scrollbarState.verticalThumbLength = Math.min(verticalTrack, (verticalTrack * verticalTrack) / verticalRange);
                    }
                    if (scrollbarState.horizontalVisible) {
                        scrollbarState.horizontalThumbOffset = (int) ((horizontalOffset + (horizontalTrack / 2.0f)) * horizontalTrack / horizontalRange);
                        scrollbarState.horizontalThumbLength = Math.min(horizontalTrack, (horizontalTrack * horizontalTrack) / horizontalRange);
                    }
                    int state = scrollbarState.visibilityState;
                    // States 0 and 1 move to 1; any other state is left unchanged here.
                    if (state == 0 || state == 1) {
                        scrollbarState.setState(1);
                        break;
                    }
                }
                break;
        }
    }
}
