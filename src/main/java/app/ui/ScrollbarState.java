package app.ui;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Thumb sizes and visibility of the scrollbars drawn over a RecyclerView.
 */
public final class ScrollbarState {
    public RecyclerView recyclerView;
    public int trackLength, horizontalTrackLength, minLength;
    public boolean verticalVisible, horizontalVisible;
    public int verticalThumbOffset, verticalThumbLength, horizontalThumbOffset, horizontalThumbLength;
    public int visibilityState = 0;

    public void setState(int state) {
        visibilityState = state;
    }
}
