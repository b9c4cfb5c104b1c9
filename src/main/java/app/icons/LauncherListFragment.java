/*
 * Shows the app list in a RecyclerView and drives a custom scrollbar with a section letter.
 * onCreateView builds the adapter and reads the use_scrollbar preference; when that is on, it
 * registers scroll, layout-change and touch listeners, which onDestroyView removes along with the
 * AppList registration. Sizes gathered in onLayoutChange feed updateScrollbarLayout. It derives
 * the scale fields that updateScrollbarPosition (on scroll) and onTouch (on track drags) use to
 * map between list position and thumb position. A long press stores the adapter's selection in
 * contextApp, which onContextItemSelected then acts on.
 */
package app.icons;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.preference.PreferenceManager;
import androidx.appcompat.app.AlertDialog;

import com.lanlezo.merelauncher.IconPickerActivity;
import com.lanlezo.merelauncher.MainActivity;
import com.lanlezo.merelauncher.R;
import com.lanlezo.merelauncher.ScrollbarComponent;
import com.lanlezo.merelauncher.SettingsActivity;

import java.util.ArrayList;
import java.util.Collections;

public class LauncherListFragment extends LayoutAwareFragment implements View.OnClickListener, View.OnLayoutChangeListener, View.OnTouchListener {
    public AppListAdapter adapter;
    public boolean pressed = false;
    public RecyclerView recyclerView;
    public LinearLayoutManager layoutManager;
    public View scrollTrack;
    public ScrollbarComponent scrollbarPrimary;
    public ScrollbarComponent scrollbarSecondary;
    public TextView sectionLabel;
    public boolean useScrollbar = true;
    /**
     * Pixel sizes loaded from resources in onCreateView: thumb length, end margin, and the height
     * of one list row, which is used as the scroll unit.
     */
    public int thumbHeight = 0;
    public int topInset = 0;
    public int thumbTravel = 0;
    /**
     * listHeight comes from the RecyclerView's layout; trackHeight and listY come from the
     * scrollbarPrimary view (see onLayoutChange).
     */
    public int listHeight = 0;
    public float listY = 0.0f;
    public int trackHeight = 0;
    public int itemCount = 0;
    /**
     * Derived by updateScrollbarLayout and reset to zero whenever the scrollbar cannot be shown.
     */
    public float offsetScale = 0.0f;
    public float positionScale = 0.0f;
    public float thumbRange = 0.0f;
    public float thumbOffset = 0.0f;
    public float touchOrigin = 0.0f;
    public float touchScale = 0.0f;
    /**
     * Index whose first letter sectionLabel shows; the initial -1 matches no index, so the first
     * update always sets the text.
     */
    public int lastSectionIndex = -1;
    /**
     * The app the context menu was opened for; every menu action checks it for null first.
     */
    public AppEntry contextApp = null;
    public boolean scrollbarActive = false;
    /**
     * Kind 0 forwards each scroll event to updateScrollbarPosition.
     */
    public final ScrollListener scrollListener = new ScrollListener(0, this);

    @Override
    public final void onDestroyView() {
        // Unregisters so that AppList notifications no longer reach this fragment once its views
        // are gone.
        AppList.listeners.remove(this);
        // The listeners were only added when useScrollbar was on, so they are only removed then.
        if (this.useScrollbar) {
            // Detach the scroll listener from the list's listener collection
            this.recyclerView.removeOnScrollListener(this.scrollListener);
            this.recyclerView.removeOnLayoutChangeListener(this);
            this.scrollbarPrimary.removeOnLayoutChangeListener(this);
        }
        super.onDestroyView();
    }

    @Override
    public final void prepareLayout() {
        // After this, menu actions find contextApp null and do nothing until a new long press sets
        // it.
        this.contextApp = null;
    }

    @Override
    public final void onLayoutReady() {
        // Rebuilds from AppList without hidden apps. itemCount must follow, because the
        // scrollbar maps positions over visible apps only.
        AppListAdapter appListAdapter = this.adapter;
        appListAdapter.apps.clear();
        for (AppEntry appEntry : AppList.get()) {
            if (!appEntry.hidden) {
                appListAdapter.apps.add(appEntry);
            }
        }
        appListAdapter.notifyDataSetChanged();
        this.itemCount = this.adapter.apps.size();
    }

    public final void updateScrollbarPosition() {
        // Does nothing until updateScrollbarLayout has found enough room and set scrollbarActive.
        if (this.scrollbarActive && ((AppListAdapter) this.recyclerView.getAdapter()) != null) {
            View childAt = this.recyclerView.getChildAt(0);
            RecyclerView.ViewHolder holder = this.recyclerView.getChildViewHolder(childAt);
            // Gives the first visible child's position in rows, plus how far it is scrolled off
            // the top (getY times -1/thumbTravel), scaled to 0..1. Example: 100 items, a 1000 px
            // list and 50 px rows give positionScale 1/80; item 40 at y -25 gives (40 + 0.5) / 80
            // = 0.506.
            float y = ((holder != null ? holder.getLayoutPosition() : -1) + (childAt.getY() * this.offsetScale)) * this.positionScale;
            float fraction = Math.min(Math.max(y, 0.0f), 1.0f);
            float f = (this.thumbRange * fraction) + this.thumbOffset;
            // The thumb and the section label move together, offset by the track's y.
            this.scrollbarSecondary.setY(f);
            this.sectionLabel.setY(f);
            // The index is clamped to 0..itemCount-1; for example, 0.506 with 100 items gives
            // round(50.1) = 50.
            int index = Math.min(Math.max(Math.round(fraction * (this.itemCount - 1)), 0), this.itemCount - 1);
            // The label text is rebuilt only when the index changes.
            if (index != this.lastSectionIndex) {
                AppListAdapter appListAdapter = this.adapter;
                char c = ' ';
                String str = null;
                if (index >= 0 && index < appListAdapter.apps.size()) {
                    str = ((AppEntry) appListAdapter.apps.get(index)).label;
                }
                if (!str.isEmpty()) {
                    // An empty label shows a space.
                    c = str.charAt(0);
                }
                this.sectionLabel.setText(Character.toString(c).toUpperCase());
                this.lastSectionIndex = index;
            }
        }
    }

    public final void updateScrollbarLayout() {
        int i;
        boolean z = false;
        int i2 = this.trackHeight;
        if (i2 > 0 && (i = this.listHeight) > 0) {
            int i3 = this.thumbTravel;
            if (i3 > 0) {
                // f is the number of rows beyond one screenful. For example, 100 items, a 1000 px
                // list and 50 px rows give 100 - 20 = 80. The scrollbar is activated only when f
                // and thumbRange (track minus thumb) are both positive, so a list that fits on
                // screen hides it.
                float f = this.itemCount - (((float) i) / i3);
                int i4 = this.thumbHeight;
                float f2 = i2 - i4;
                this.thumbRange = f2;
                if (f > 0.0f && f2 > 0.0f) {
                    // offsetScale turns a child's pixel offset into rows, positionScale turns rows
                    // into a 0..1 fraction, touchScale turns track pixels into that fraction, and
                    // touchOrigin puts the thumb's centre under the finger.
                    this.offsetScale = (-1.0f) / i3;
                    this.positionScale = 1.0f / f;
                    this.thumbOffset = this.listY;
                    this.touchScale = 1.0f / f2;
                    this.touchOrigin = (i4 / 2.0f) + this.topInset;
                    z = true;
                }
            }
        }
        // 4 is INVISIBLE, so the views keep their measured size and later layout changes can still
        // reach onLayoutChange.
        int i5 = z ? 0 : 4;
        this.scrollbarPrimary.setVisibility(i5);
        this.scrollbarSecondary.setVisibility(i5);
        this.scrollTrack.setVisibility(i5);
        // Zeroing the scales leaves no values over from an earlier, larger layout.
        if (!z) {
            this.offsetScale = 0.0f;
            this.positionScale = 0.0f;
            this.thumbRange = 0.0f;
            this.thumbOffset = 0.0f;
            this.touchScale = 0.0f;
            this.touchOrigin = 0.0f;
        }
        this.scrollbarActive = z;
        // Recomputes the thumb at once so it follows the new scales.
        updateScrollbarPosition();
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        // Only this view gets the fragment as its click listener in onCreateView, and it opens
        // settings; any other click launches the adapter's selected app.
        if (view.getId() == 2131296354) {
            startActivity(new Intent(getContext(), SettingsActivity.class));
            return;
        }
        AppEntry appEntry = this.adapter.selectedApp;
        if (appEntry != null) {
            Intent launchIntentForPackage = requireActivity().getPackageManager().getLaunchIntentForPackage(appEntry.packageName);
            if (launchIntentForPackage != null) {
                startActivity(launchIntentForPackage);
            } else {
                // A null launch intent, such as for a package no longer installed, reloads AppList
                // instead.
                AppList.load(getActivity(), false);
            }
        }
    }

    @Override
    public final void onCreateContextMenu(ContextMenu contextMenu, View view, ContextMenu.ContextMenuInfo contextMenuInfo) {
        AppEntry appEntry = this.adapter.selectedApp;
        if (appEntry == null) {
            return;
        }
        // Keeps the entry for onContextItemSelected, which runs after this method returns.
        this.contextApp = appEntry;
        requireActivity().getMenuInflater().inflate(R.menu.app_list_context_menu, contextMenu);
        // Uninstall is offered only for entries with userApp set, and changeIcon only with a
        // custom layout.
        contextMenu.findItem(R.id.uninstall).setVisible(appEntry.userApp);
        contextMenu.findItem(R.id.changeIcon).setVisible(SettingsActivity.hasCustomLayout(getContext()));
    }

    @Override // android.view.View.OnLayoutChangeListener
    public final void onLayoutChange(View view, int i, int i2, int i3, int i4, int i5, int i6, int i7, int i8) {
        int id = view.getId();
        // These ids match the views looked up in onCreateView: the first is scrollbarPrimary,
        // whose height and y define the track, and the second is the RecyclerView.
        if (id == 2131296638) {
            this.trackHeight = view.getHeight();
            this.listY = view.getY();
            updateScrollbarLayout();
        } else if (id == 2131296493) {
            this.listHeight = view.getHeight();
            updateScrollbarLayout();
        }
    }

    @Override // android.view.View.OnTouchListener
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        int actionMasked = motionEvent.getActionMasked();
        boolean z = false;
        // Down (0) and move (2) count as pressed; any other action, such as up, ends the press and
        // hides the section label.
        if (actionMasked == 0 || actionMasked == 2) {
            z = true;
        }
        // The pressed state is pushed to the views only when it changes.
        if (z != this.pressed) {
            this.scrollbarPrimary.setItemPressed(z);
            this.scrollbarSecondary.setItemPressed(z);
            this.sectionLabel.setVisibility(!z ? 4 : 0);
            this.pressed = z;
        }
        // This inverts updateScrollbarPosition. With positionScale 1/80, a touch fraction of 0.5
        // gives 40.0 rows, so item 40 at offset 0; 40.5 rows with 50 px rows scrolls item 40 up by
        // 25 px.
        float touchFraction = (motionEvent.getY() - this.touchOrigin) * this.touchScale;
        float position = Math.min(Math.max(touchFraction, 0.0f), 1.0f) / this.positionScale;
        int i = (int) position;
        int i2 = (int) ((position - i) * this.thumbTravel);
        // Jump to the touched item with a pixel offset, dropping any pending saved anchor
        LinearLayoutManager linearLayoutManager = this.layoutManager;
        linearLayoutManager.scrollToPositionWithOffset(i, -i2);
        if (actionMasked == 0) {
            updateScrollbarPosition();
        }
        // Returning true consumes every event, so the whole gesture stays on the track.
        return true;
    }

    @Override
    public final boolean onContextItemSelected(MenuItem menuItem) {
        // Each known item returns true even when contextApp is null; unknown ids return false,
        // leaving them to other handlers.
        int itemId = menuItem.getItemId();
        if (itemId == R.id.appSettings) {
            if (this.contextApp != null) {
                ((MainActivity) requireActivity()).openAppSettings(this.contextApp);
            }
            return true;
        }
        if (itemId == R.id.editLabel) {
            if (this.contextApp != null) {
                ((MainActivity) requireActivity()).showEditLabelDialog(this.contextApp);
            }
            return true;
        }
        if (itemId == R.id.changeIcon) {
            if (this.contextApp != null) {
                MainActivity mainActivity = (MainActivity) requireActivity();
                String str = this.contextApp.packageName;
                Intent intent = new Intent(mainActivity, IconPickerActivity.class);
                intent.putExtra("extra_package_name", str);
                mainActivity.startActivity(intent);
            }
            return true;
        }
        if (itemId == R.id.clearLabel) {
            AppEntry appEntry = this.contextApp;
            if (appEntry != null) {
                appEntry.setCustomLabel(getContext(), "");
                ((MainActivity) requireActivity()).replaceContentFragment(null);
            }
            return true;
        }
        if (itemId == R.id.changeLabel) {
            if (this.contextApp != null) {
                MainActivity mainActivity2 = (MainActivity) requireActivity();
                AppEntry appEntry2 = this.contextApp;
                ArrayList arrayList = new ArrayList();
                // Collects the distinct non-empty customLabel values across all apps as choices,
                // then sorts them.
                for (AppEntry appEntry3 : AppList.get()) {
                    String str2 = appEntry3.customLabel;
                    if (str2 != null && !str2.isEmpty() && !arrayList.contains(appEntry3.customLabel)) {
                        arrayList.add(appEntry3.customLabel);
                    }
                }
                Collections.sort(arrayList);
                // With no existing labels the new-label dialog opens directly; otherwise new_label
                // is added after the sort, so it is always the last choice.
                if (arrayList.isEmpty()) {
                    mainActivity2.showNewLabelDialog(appEntry2);
                } else {
                    arrayList.add(mainActivity2.getString(R.string.new_label));
                    AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(mainActivity2);
                    DialogClickListener dialogClickListener = new DialogClickListener(mainActivity2, arrayList, appEntry2, 2);
                    dialogBuilder.setItems((CharSequence[]) arrayList.toArray(new String[0]), dialogClickListener);
                    dialogBuilder.show();
                }
            }
            return true;
        }
        if (itemId == R.id.remove) {
            AppEntry appEntry4 = this.contextApp;
            if (appEntry4 != null) {
                Context context = getContext();
                // Hiding an already hidden app does nothing. Otherwise the custom label is
                // cleared, hidden=true is stored under the package name, and registered listeners,
                // this fragment included, are notified.
                if (!appEntry4.hidden) {
                    appEntry4.clearCustomLabel(context);
                    appEntry4.hidden = true;
                    AppEntry.visibilityPrefs(context).edit().putBoolean(appEntry4.packageName, true).apply();
                    AppList.notifyListeners();
                }
            }
            return true;
        }
        if (itemId != R.id.uninstall) {
            return false;
        }
        if (this.contextApp != null) {
            MainActivity mainActivity3 = (MainActivity) requireActivity();
            AppEntry appEntry5 = this.contextApp;
            // Without activityLauncher nothing happens. pendingRequest = 1 tags the request before
            // launch.
            if (mainActivity3.activityLauncher != null) {
                Intent intent2 = new Intent("android.intent.action.UNINSTALL_PACKAGE");
                intent2.setData(Uri.parse("package:" + appEntry5.packageName));
                // RETURN_RESULT asks the system uninstaller to report the outcome back to the
                // launcher that started it.
                intent2.putExtra("android.intent.extra.RETURN_RESULT", true);
                mainActivity3.pendingRequest = 1;
                mainActivity3.activityLauncher.launch(intent2);
            }
        }
        return true;
    }

    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        View view = layoutInflater.inflate(R.layout.app_list_view, viewGroup, false);
        Context context = requireContext();
        // use_scrollbar defaults to true. When it is off, the scrollbar views are set to GONE and
        // none of the scrollbar listeners are added.
        this.useScrollbar = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("use_scrollbar", true);
        boolean hasCustomLayout = SettingsActivity.hasCustomLayout(getContext());
        this.adapter = new AppListAdapter(this, this, hasCustomLayout);
        RecyclerView recyclerView = (RecyclerView) view.findViewById(2131296493);
        this.recyclerView = recyclerView;
        recyclerView.setAdapter(this.adapter);
        getContext();
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        this.layoutManager = linearLayoutManager;
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        this.recyclerView.setLayoutManager(linearLayoutManager);
        View listView = this.recyclerView;
        // Removing before adding keeps the fragment registered only once on this observer, and
        // rootView records which view that is.
        listView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        this.rootView = listView;
        listView.getViewTreeObserver().addOnGlobalLayoutListener(this);
        view.findViewById(2131296354).setOnClickListener(this);
        this.scrollbarPrimary = (ScrollbarComponent) view.findViewById(2131296638);
        this.scrollbarSecondary = (ScrollbarComponent) view.findViewById(2131296636);
        this.sectionLabel = (TextView) view.findViewById(2131296635);
        this.scrollTrack = view.findViewById(2131296637);
        this.scrollbarPrimary.setVisibility(this.useScrollbar ? 0 : 8);
        this.scrollbarSecondary.setVisibility(this.useScrollbar ? 0 : 8);
        // The section label starts INVISIBLE and only appears while the track is pressed.
        this.sectionLabel.setVisibility(this.useScrollbar ? 4 : 8);
        this.scrollTrack.setVisibility(this.useScrollbar ? 0 : 8);
        if (this.useScrollbar) {
            this.recyclerView.addOnScrollListener(this.scrollListener);
            this.recyclerView.addOnLayoutChangeListener(this);
            this.scrollbarPrimary.addOnLayoutChangeListener(this);
            // Touches are taken on the track view, not on the thumb.
            this.scrollTrack.setOnTouchListener(this);
            this.thumbHeight = getResources().getDimensionPixelSize(R.dimen.scrollbar_length);
            this.topInset = getResources().getDimensionPixelSize(R.dimen.scrollbar_end_margin);
            this.thumbTravel = getResources().getDimensionPixelSize(R.dimen.list_item_height);
            // At this point trackHeight and listHeight are still 0, so the scrollbar starts hidden
            // until onLayoutChange supplies measured sizes.
            updateScrollbarLayout();
            // Right padding keeps list content clear of the scrollbar: the gap plus twice the end
            // margin.
            this.recyclerView.setPadding(0, 0, getResources().getDimensionPixelSize(R.dimen.scrollbar_gap) + this.topInset + this.topInset, 0);
        }
        // Registered last; onDestroyView removes it.
        AppList.listeners.add(this);
        return view;
    }
}
