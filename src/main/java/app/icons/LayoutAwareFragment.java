package app.icons;

import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;

import androidx.fragment.app.Fragment;

public abstract class LayoutAwareFragment extends Fragment implements ViewTreeObserver.OnGlobalLayoutListener {
    public boolean needsUpdate = true, isResumed = false, hasLayout = false;
    public View rootView = null;
    public int lastHeight = 0, lastWidth = 0;
    
    public abstract void prepareLayout();
    public abstract void onLayoutReady();

    @Override
    public void onDestroy() {
        // Undoes the registration made in onCreate and detaches the layout listener, so this fragment
        // gets neither list notifications nor layout callbacks afterwards.
        AppList.listeners.remove(this);
        View root = rootView;
        if(root != null){
            root.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        }
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        isResumed = true;
        // A change that came while paused is shown now, if a layout pass has already happened.
        if(needsUpdate && hasLayout){
            onLayoutReady();
            needsUpdate = false;
        }
    }

    @Override
    public final void onPause() {
        isResumed = false;
        super.onPause();
    }

    @Override
    public final void onGlobalLayout() {
        View root = rootView;
        if(root != null){
            int height = root.getHeight();
            int width = rootView.getWidth();
            // A size change re-arms needsUpdate. The flag stays set until a layout pass happens
            // while resumed, or until onResume after one.
            if(height != lastHeight || width != lastWidth){
                lastHeight = height;
                lastWidth = width;
                needsUpdate = true;
            }
            hasLayout = true;
            if(isResumed && needsUpdate){
                onLayoutReady();
                needsUpdate = false;
            }
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppList.listeners.add(this);
    }
}
