/*
 * Shows a screen of favorite entries, optionally with one or two app widgets above it or in its
 * place, plus buttons for the app list, editing and locking. onCreateView wires the buttons and
 * picks their icons from the "button_style" preference. It then either hosts the configured
 * widgets or makes the grid visible and registers this fragment as a global-layout listener;
 * onLayoutReady, an override of LayoutAwareFragment, fills the grid from the measured swiper view.
 * A null filterPackage means the top-level view; otherwise entries come from
 * AppList.search(filterPackage) and widgets and the lock button stay hidden. onClick and
 * onCreateContextMenu map a tapped view back to its entry by grid-child order.
 */
package app.icons;

import android.app.Activity;
import android.appwidget.AppWidgetHost;
import android.appwidget.AppWidgetHostView;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.preference.PreferenceManager;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.res.ResourcesCompat;

import com.lanlezo.merelauncher.IconPickerActivity;
import com.lanlezo.merelauncher.MainActivity;
import com.lanlezo.merelauncher.SettingsActivity;

import java.util.ArrayList;

public class FavoritesFragment extends LayoutAwareFragment implements View.OnClickListener {

    /**
     * App chosen through the context menu of a non-header entry. onContextItemSelected reads it
     * before selectedLabel, so when both are set the app's actions win; prepareLayout clears both.
     */
    public AppEntry selectedTarget = null;
    /**
     * Label of the header entry chosen through the context menu; the menu actions use it only when
     * selectedTarget is null.
     */
    public String selectedLabel = null;

    /**
     * Holds FavoriteEntry objects. onLayoutReady replaces it and adds one grid child per entry in
     * the same order, so a grid child's index is its position here.
     */
    public ArrayList items = new ArrayList();

    /**
     * Null for the top-level view. Otherwise it is passed to AppList.search to pick the entries,
     * and it turns off widgets and the lock controls.
     */
    public String filterPackage = null;

    /**
     * Returns the inflated view with its three buttons sending clicks to onClick. In a top-level
     * view each configured widget id, meaning anything but -1, gets a host view. A large widget
     * takes the grid's place; without one the grid is shown and filled later through the layout
     * listener.
     */
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(2131492920, container, false);

        view.findViewById(2131296349).setOnClickListener(this);
        view.findViewById(2131296351).setOnClickListener(this);
        view.findViewById(2131296352).setOnClickListener(this);

        Context context = requireContext();
        SharedPreferences config = PreferenceManager.getDefaultSharedPreferences(context);

        // These first values serve the "pixel" style; "pixel3" and "android", which is also the
        // branch for any unknown value, replace them.
        int addIconId = 2131689479;
        int clearIconId = 2131689476;

        switch (config.getString("button_style", "android")) {
            case "pixel":
                break;

            case "pixel3":
                addIconId = 2131689480;
                clearIconId = 2131689477;
                break;

            case "android":
            default:
                addIconId = 2131689481;
                clearIconId = 2131689478;
                break;
        }

        ((ImageView)view.findViewById(2131296464)).setImageResource(addIconId);
        ((ImageView)view.findViewById(2131296466)).setImageResource(clearIconId);

        if (filterPackage == null) {
            // -1, the default, means no widget has been chosen.
            int smallWidgetId = config.getInt("small_widget", -1);

            if (smallWidgetId != -1) {
                FrameLayout smallWidget = view.findViewById(2131296498);
                addWidgetView(smallWidget, smallWidgetId);
                smallWidget.setVisibility(View.VISIBLE);
            }

            int largeWidgetId = config.getInt("large_widget", -1);

            if (largeWidgetId != -1) {
                FrameLayout largeWidget = view.findViewById(2131296496);

                // The top margin only applies when a small widget is shown as well; otherwise it
                // is zeroed.
                if (smallWidgetId == -1) {
                    ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) largeWidget.getLayoutParams();
                    lp.topMargin = 0;
                    largeWidget.setLayoutParams(lp);
                }

                addWidgetView(largeWidget, largeWidgetId);
                largeWidget.setVisibility(View.VISIBLE);

                // These two views are made visible only when a large widget is present, and in
                // that case the grid and its layout listener are skipped.
                View edit = view.findViewById(2131296351);
                edit.setVisibility(View.VISIBLE);
                View clear = view.findViewById(2131296466);
                clear.setVisibility(View.VISIBLE);
            }
            else {
                // The grid is filled only once it has a size, and onLayoutReady does nothing
                // unless the grid is visible.
                View favorites = view.findViewById(2131296494);

                favorites.setVisibility(View.VISIBLE);

                // Removing first keeps this fragment registered at most once. rootView is set
                // before the listener is attached.
                favorites.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                rootView = favorites;
                favorites.getViewTreeObserver().addOnGlobalLayoutListener(this);
            }
        }
        else {
            // A filtered view never shows widgets and always uses the grid.
            View favorites = view.findViewById(2131296494);

            favorites.setVisibility(View.VISIBLE);

            favorites.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            rootView = favorites;
            favorites.getViewTreeObserver().addOnGlobalLayoutListener(this);
        }

        return view;
    }

    /**
     * Re-reads the lock preferences each time the fragment returns to the foreground.
     */
    @Override
    public final void onResume() {
        super.onResume();
        updateLockState();
    }

    /**
     * For a top-level view with at least one widget, starts the host listening and sends each
     * widget its size in dp. Both widgets get the full screen width. The small one gets a fixed
     * height; the large one gets the screen height, less a reserved bottom strip and less the
     * small widget's height. Example: 1080 px wide at density 2.75 gives 392 dp.
     */
    @Override
    public final void onStart() {
        super.onStart();

        // Widgets only appear in the top-level favorites view.
        if (filterPackage == null) {
            Context context = requireContext();
            SharedPreferences config = PreferenceManager.getDefaultSharedPreferences(context);

            int smallWidgetId = config.getInt("small_widget", -1);
            int largeWidgetId = config.getInt("large_widget", -1);

            boolean showSmall = smallWidgetId != -1;
            boolean showLarge = largeWidgetId != -1;

            if (showSmall || showLarge) {
                MainActivity mainActivity = ((MainActivity)requireActivity());
                // Created lazily and stored on MainActivity; addWidgetView does the same, so
                // whichever runs first creates it.
                if (mainActivity.appWidgetManager == null) {
                    mainActivity.appWidgetManager = AppWidgetManager.getInstance(mainActivity.getApplicationContext());
                }

                AppWidgetManager appWidgetManager = mainActivity.appWidgetManager;
                AppWidgetHost appWidgetHost = ((MainActivity)requireActivity()).getAppWidgetHost();

                // Without a manager or host nothing is listened to or resized; addWidgetView shows
                // a warning in that case instead.
                if (appWidgetManager == null || appWidgetHost == null) {
                    return;
                }

                // The host receives widget updates only while listening; onStop stops it again.
                appWidgetHost.startListening();

                DisplayMetrics metrics = getResources().getDisplayMetrics();

                // Widget options are in dp.
                int width = (int)(metrics.widthPixels / metrics.density);
                // Converted through the float density and truncated, so a 220 px dimension at
                // density 2.75 gives 80 dp.
                int smallHeight = (int)(getResources().getDimension(2131166006) / metrics.density);

                if (showSmall) {
                    Bundle smallBundle = new Bundle();
                    // The small widget is updated only when any of its four stored sizes differs.
                    // getInt returns 0 for a missing key, so a widget with no options yet always
                    // gets them. The large widget is updated every time.
                    Bundle options = (Bundle)appWidgetManager.getAppWidgetOptions(smallWidgetId);
                    if (options.getInt("appWidgetMinWidth") != width ||
                        options.getInt("appWidgetMaxWidth") != width ||
                        options.getInt("appWidgetMinHeight") != smallHeight ||
                        options.getInt("appWidgetMaxHeight") != smallHeight) {
                        smallBundle.putInt("appWidgetMinWidth", width);
                        smallBundle.putInt("appWidgetMaxWidth", width);
                        smallBundle.putInt("appWidgetMinHeight", smallHeight);
                        smallBundle.putInt("appWidgetMaxHeight", smallHeight);

                        appWidgetManager.updateAppWidgetOptions(smallWidgetId, smallBundle);
                    }
                }

                if (showLarge) {
                    // The cast applies to the whole difference: 2200 px tall less a 165 px reserve
                    // at density 2.75 gives 800 - 60 = 740 dp, and 660 after an 80 dp small
                    // widget.
                    int height = (int)(metrics.heightPixels / metrics.density - getResources().getDimension(2131165266) / metrics.density);
                    if (showSmall) {
                        height -= smallHeight;
                    }

                    Bundle largeBundle = new Bundle();
                    largeBundle.putInt("appWidgetMinWidth", width);
                    largeBundle.putInt("appWidgetMaxWidth", width);
                    largeBundle.putInt("appWidgetMinHeight", height);
                    largeBundle.putInt("appWidgetMaxHeight", height);

                    appWidgetManager.updateAppWidgetOptions(largeWidgetId, largeBundle);
                }
            }
        }
    }

    /**
     * Stops listening whenever a widget is configured and the host exists, pairing with
     * startListening in onStart.
     */
    @Override
    public final void onStop() {
        super.onStop();

        // Widgets only appear in the top-level favorites view.
        if (filterPackage == null) {
            Context context = requireContext();
            SharedPreferences config = PreferenceManager.getDefaultSharedPreferences(context);

            boolean showWidget =
                    config.getInt("small_widget", -1) != -1 ||
                    config.getInt("large_widget", -1) != -1;

            if (showWidget) {
                AppWidgetHost appWidgetHost = ((MainActivity)requireActivity()).getAppWidgetHost();
                if (appWidgetHost != null) {
                    appWidgetHost.stopListening();
                }
            }
        }
    }

    /**
     * Adds a host view for widgetId to container, or a text warning when the activity has no
     * widget manager or host. Callers need the fragment attached, since requireActivity throws
     * otherwise.
     */
    public final void addWidgetView(FrameLayout container, int widgetId) {
        MainActivity mainActivity = ((MainActivity)requireActivity());
        if (mainActivity.appWidgetManager == null) {
            mainActivity.appWidgetManager = AppWidgetManager.getInstance(mainActivity.getApplicationContext());
        }

        AppWidgetManager appWidgetManager = mainActivity.appWidgetManager;
        AppWidgetHost appWidgetHost = ((MainActivity)requireActivity()).getAppWidgetHost();

        if (appWidgetManager == null || appWidgetHost == null) {
            TextView warning = new TextView(requireContext().getApplicationContext());
            warning.setText(2131820603);
            warning.setTextColor(getResources().getColor(2131100428));
            container.addView(warning);
            return;
        }

        AppWidgetProviderInfo appWidget = appWidgetManager.getAppWidgetInfo(widgetId);
        AppWidgetHostView appWidgetView =
                appWidgetHost.createView(requireContext().getApplicationContext(), widgetId, appWidget);
        appWidgetView.setForegroundGravity(Gravity.CENTER);

        appWidgetView.setAppWidget(widgetId, appWidget);

        container.addView(appWidgetView);
    }

    /**
     * Sets the lock controls from "enable_locking", which counts only when it equals "enabled",
     * and from the "lock" flag. It does nothing while detached and skips any view the activity
     * does not contain. The lock button and its two state icons appear only in the top-level view,
     * with exactly one state icon shown when locking is enabled.
     */
    public final void updateLockState() {
        Activity activity = getActivity();

        if (activity != null) {
            Context context = requireContext();
            SharedPreferences config = PreferenceManager.getDefaultSharedPreferences(context);

            boolean lockingEnabled = "enabled".equals(config.getString("enable_locking", "disabled"));
            boolean locked = config.getBoolean("lock", false);

            View lockButton = activity.findViewById(2131296352);
            if (lockButton != null) {
                lockButton.setVisibility(filterPackage == null && lockingEnabled ? View.VISIBLE : View.GONE);
            }

            View lockedIcon = activity.findViewById(2131296467);
            if (lockedIcon != null) {
                lockedIcon.setVisibility(filterPackage == null && lockingEnabled && locked ? View.VISIBLE : View.GONE);
            }

            View unlockedIcon = activity.findViewById(2131296471);
            if (unlockedIcon != null) {
                unlockedIcon.setVisibility(filterPackage == null && lockingEnabled && !locked ? View.VISIBLE : View.GONE);
            }

            // While locked, the controls for changing favorites are hidden.
            View allAppsButton = activity.findViewById(2131296349);
            // Unlike the lock controls these ignore filterPackage, so a filtered view also hides
            // them while locked.
            if (allAppsButton != null) {
                allAppsButton.setVisibility(lockingEnabled && locked ? View.GONE : View.VISIBLE);
            }

            View addIcon = activity.findViewById(2131296464);
            if (addIcon != null) {
                addIcon.setVisibility(lockingEnabled && locked ? View.GONE : View.VISIBLE);
            }
        }
    }

    /**
     * Drops any context-menu selection so none carries over to a rebuilt items list.
     */
    @Override
    public final void prepareLayout() {
        selectedTarget = null;
        selectedLabel = null;
    }

    /**
     * Rebuilds items and the grid when the swiper and grid exist and the grid is visible. The grid
     * is padded to keep an equal distance from the screen's top and bottom, then sized by the
     * "favorites_layout" preference. "grid" gives tiles 4 wide by 5 tall. Any other value gives
     * rows stacked in columns, with "list_icons" showing icons beside labels and the rest showing
     * labels only.
     */
    @Override
    public final void onLayoutReady() {
        Activity activity = requireActivity();

        View swiper = activity.findViewById(2131296495);
        GridLayout grid =
                (GridLayout)activity.findViewById(2131296494);

        if (swiper != null && grid != null && grid.getVisibility() == View.VISIBLE) {
            // Removes the old children without requesting another layout pass.
            grid.removeAllViewsInLayout();
            items = AppList.search(filterPackage);

            // Nothing is added for an empty list, and the divisions by items.size() below rely on
            // it being non-empty.
            if (!items.isEmpty()) {
                Resources resources = getResources();
                Context context = requireContext();
                SharedPreferences config = PreferenceManager.getDefaultSharedPreferences(context);

                // Only the top-level view keeps room above the grid for a small widget.
                boolean showSmall =
                        filterPackage == null &&
                        config.getInt("small_widget", -1) != -1;
                String layoutStyle = config.getString("favorites_layout", "list");
                boolean containMargin = "grid".equals(layoutStyle);
                boolean keepLabels = "list_icons".equals(layoutStyle);

                // These are pixel sizes, unlike the dp values sent to widgets in onStart.
                int bottomReserve = resources.getDimensionPixelSize(2131165266);
                int smallHeight = resources.getDimensionPixelSize(2131166006);
                int halfMargin = resources.getDimensionPixelSize(2131165343);
                int fullMargin = resources.getDimensionPixelSize(2131165339);

                int swiperHeight = swiper.getHeight();
                int swiperWidth = swiper.getWidth();

                int[] swiperLocation = new int[2];
                swiper.getLocationOnScreen(swiperLocation);
                int swiperTop = swiperLocation[1];

                int totalRows, totalColumns, targetHeight, targetWidth;

                // getRealSize includes system bars, so bottomInset counts every pixel between the
                // swiper's bottom edge and the screen's.
                Point realSize = new Point();
                activity.getWindowManager().getDefaultDisplay().getRealSize(realSize);
                int bottomInset = realSize.y - (swiperTop + swiperHeight);

                // Pad the grid so it is equally far from the top and bottom edges of the screen.
                int inset = Math.max((showSmall ? smallHeight : 0) + swiperTop, bottomReserve + bottomInset);
                // Example: swiperTop 100 plus a 300 px small widget gives 400 at the top, and a
                // 150 px reserve plus 50 px below the swiper gives 200 at the bottom. inset is
                // 400, so topPadding is 300 and bottomPadding 350, and content sits 400 px from
                // each edge.
                int topPadding = inset - swiperTop;
                int bottomPadding = inset - bottomInset;

                // Clamped to at least 1 so later sizes stay positive when padding takes up the
                // whole swiper.
                int availableHeight = Math.max(swiperHeight - (topPadding + bottomPadding), 1);
                int availableWidth = Math.max(swiperWidth - 2 * halfMargin, 1);

                if (containMargin) {
                    // HORIZONTAL fills each row left to right before the next.
                    grid.setOrientation(GridLayout.HORIZONTAL);

                    // The ideal tile keeps a 4:5 ratio, and the loop below only ever shrinks tiles
                    // from it.
                    int idealHeight = resources.getDimensionPixelSize(2131165340);
                    int idealWidth = (4 * idealHeight) / 5;

                    totalRows = 1;
                    totalColumns = 1;

                    targetHeight = idealHeight;
                    targetWidth = idealWidth;

                    int targetCount = items.size();

                    // Add a column or a row, whichever keeps the entries larger, until all entries fit.
                    while (totalRows * totalColumns < targetCount) {
                        int nextColumns = totalColumns + 1;
                        targetWidth = Math.min(Math.max(availableWidth / nextColumns, 1), idealWidth);

                        int nextRows = totalRows + 1;
                        targetHeight = Math.min(Math.max(availableHeight / nextRows, 1), idealHeight);

                        float heightScale = (float)targetHeight / idealHeight;
                        float widthScale = (float)targetWidth / idealWidth;

                        // Each step compares how far a new column or a new row would shrink tiles
                        // from the ideal and adds whichever shrinks them less. On a tie it adds to
                        // the smaller count, or to columns when the counts are equal. The other
                        // count may then be cut back to just fit, and the other side is recomputed
                        // at 4:5. Example: 400x600 px, ideal 160x200, five entries: a tie gives
                        // 1x2, row scale 1 beats column 0.83 giving 2x2, then a third row gives
                        // 3x2 tiles of 160x200.
                        if (!(heightScale > widthScale) &&
                            (heightScale != widthScale || totalRows >= totalColumns)) {

                            if (totalRows * nextColumns > targetCount) {
                                // (n - 1) / k + 1 is the ceiling of n / k for positive n, so five
                                // entries in three columns need two rows.
                                totalRows = (targetCount - 1) / nextColumns + 1;
                            }
                            targetHeight = (5 * targetWidth) / 4;
                            totalColumns = nextColumns;
                        }
                        else {
                            if (nextRows * totalColumns > targetCount) {
                                totalColumns = (targetCount - 1) / nextRows + 1;
                            }
                            targetWidth = Math.max((4 * targetHeight) / 5, 1);
                            totalRows = nextRows;
                        }
                    }
                }
                else {
                    // VERTICAL fills each column top to bottom before the next.
                    grid.setOrientation(GridLayout.VERTICAL);

                    int maxEntryHeight = resources.getDimensionPixelSize(2131165341);
                    int minEntryHeight = resources.getDimensionPixelSize(2131165342);
                    int preferredHeight;

                    // Example: 1000 px high, 12 entries, limits 100 to 150. The height of 83 rises
                    // to 100, so 10 rows fit and 2 columns are needed. Balancing gives 6 rows, and
                    // the height becomes 1000 / 6 = 166, capped at 150.
                    preferredHeight = availableHeight / items.size();
                    preferredHeight = Math.max(preferredHeight, minEntryHeight);
                    preferredHeight = Math.min(preferredHeight, maxEntryHeight);

                    int fittingRows = availableHeight / preferredHeight;
                    fittingRows = Math.max(fittingRows, 1);
                    fittingRows = Math.min(fittingRows, items.size());

                    totalColumns = (items.size() - 1) / fittingRows + 1;
                    // Recomputing rows from the column count evens out the columns, so 12 entries
                    // become 6 and 6 rather than 10 and 2.
                    totalRows = ((items.size() - 1) / totalColumns + 1);

                    preferredHeight = Math.max(availableHeight / totalRows, minEntryHeight);
                    preferredHeight = Math.min(preferredHeight, maxEntryHeight);

                    targetHeight = preferredHeight;
                    targetWidth = Math.max(availableWidth / totalColumns, 1);
                }

                // Center the entries in the space left over.
                int spareHeight = availableHeight - totalRows * targetHeight;
                // The right and bottom take the odd pixel, so 7 spare gives 3 left and 4 right.
                // spareHeight is negative when rows at the minimum height overflow the space.
                int spareTop = spareHeight / 2;
                int spareWidth = availableWidth - totalColumns * targetWidth;
                int spareLeft = spareWidth / 2;

                grid.setPadding(
                        spareLeft,
                        topPadding + spareTop,
                        spareWidth - spareLeft,
                        spareHeight - spareTop + bottomPadding);

                // Counts are set before children are added so each child takes the next cell in
                // orientation order.
                grid.setRowCount(totalRows);
                grid.setColumnCount(totalColumns);

                for (FavoriteEntry item : (ArrayList<FavoriteEntry>) items) {
                    // One layout is used for "grid", one for "list_icons" and one for any other
                    // value.
                    int layout = containMargin ? 2131492917 : (
                            keepLabels ? 2131492918 : 2131492919);
                    LayoutInflater inflater = getLayoutInflater();
                    View appView = inflater.inflate(layout, grid, false);
                    ViewGroup.MarginLayoutParams margins =
                            ((ViewGroup.MarginLayoutParams)appView.getLayoutParams());

                    // In grid style the tile includes fullMargin on every side, so the view plus
                    // its margins equals the tile. List style has side margins only and uses the
                    // full row height.
                    if (containMargin) {
                        margins.height = targetHeight - 2 * fullMargin;
                        margins.width = targetWidth - 2 * fullMargin;
                        margins.leftMargin = fullMargin;
                        margins.rightMargin = fullMargin;
                        margins.topMargin = fullMargin;
                        margins.bottomMargin = fullMargin;
                    }
                    else {
                        margins.height = targetHeight;
                        margins.width = targetWidth - fullMargin * 2;
                        margins.leftMargin = fullMargin;
                        margins.rightMargin = fullMargin;
                    }

                    appView.setLayoutParams(margins);

                    // Padding scales with the entry: a 160 px wide tile gets 20 px, and a 150 px
                    // row gets 30 px.
                    int itemPadding = containMargin ? targetWidth / 8 : targetHeight / 5;
                    appView.setPadding(itemPadding, itemPadding, itemPadding, itemPadding);

                    if (containMargin || keepLabels) {
                        ImageView icon =
                                (ImageView)appView.findViewById(2131296753);

                        // An entry without app data takes an icon loaded by its label, or a
                        // bundled drawable when none is found.
                        if (item.data == null) {
                            Drawable entryIcon = AppList.loadCustomIcon(requireContext(), item.label);
                            if (entryIcon == null) {
                                Resources fallbackResources = getResources();
                                entryIcon = ResourcesCompat.getDrawable(fallbackResources, 2131689473, null);
                            }
                            icon.setImageDrawable(entryIcon);
                        }
                        else {
                            icon.setImageDrawable(item.data.icon);
                        }

                        // Less padding below the icon leaves room for the label.
                        if (containMargin) {
                            icon.setPadding(itemPadding, itemPadding, itemPadding, itemPadding / 2);
                        }
                    }

                    TextView label;

                    if (containMargin || keepLabels) {
                        label = appView.findViewById(2131296758);

                        // list_icons indents the text by one row height.
                        if (keepLabels) {
                            label.setPadding(targetHeight, 0, 0, 0);
                        }
                    }
                    else {
                        // In plain list style the inflated root is the TextView itself.
                        label = (TextView)appView;
                    }

                    label.setText(item.label);

                    // Both listeners find the entry by this view's index in the grid.
                    appView.setOnClickListener(this);
                    appView.setOnCreateContextMenuListener(this);

                    grid.addView(appView);
                }
            }
        }
    }

    /**
     * Handles the three buttons and taps on grid entries. The lock button locks at once when
     * unlocked. When locked it opens a password dialog whose OK goes to DialogClickHandler in mode
     * 1, and whose keyboard action goes to EditorActionHandler with the same mode.
     */
    @Override
    public final void onClick(View view) {
        if (view.getId() == 2131296349) {
            ((MainActivity)requireActivity()).showList();
        }
        else if (view.getId() == 2131296351) {
            ((MainActivity)requireActivity()).replaceContentFragment("");
        }
        else if (view.getId() == 2131296352) {
            Context context = requireContext();
            SharedPreferences config = PreferenceManager.getDefaultSharedPreferences(context);
            boolean lock = config.getBoolean("lock", false);

            if (lock) {
                // Inflated with no parent because it becomes the dialog's content.
                View unlockView = getLayoutInflater().inflate(2131492912, null, false);

                AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
                builder.setView(unlockView);

                builder.setNegativeButton(android.R.string.cancel, null);
                builder.setPositiveButton(android.R.string.ok, new DialogClickHandler(this, 1, unlockView));

                AlertDialog dialog = builder.show();

                Window window = dialog.getWindow();
                if (window != null) {
                    // Keeps the keyboard up so the password can be typed straight away.
                    window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                }

                EditText password = (unlockView.findViewById(2131296745));
                if (password != null) {
                    password.setOnEditorActionListener(new EditorActionHandler(dialog, 1));
                    password.requestFocus();
                }
            }
            else {
                ((MainActivity)requireActivity()).setLocked(true);

                updateLockState();
            }
        }
        else {
            GridLayout grid = (GridLayout)requireActivity().findViewById(2131296494);

            // indexOfChild returns -1 for a view outside the grid, and the range check ignores
            // that along with any index past items.
            int index = grid.indexOfChild(view);

            if (index >= 0 && index < items.size()) {
                FavoriteEntry entry = (FavoriteEntry) items.get(index);
                // A header's label goes to replaceContentFragment; any other entry starts its
                // package's launch intent.
                if (entry.isHeader) {
                    ((MainActivity) requireActivity()).replaceContentFragment(entry.label);
                } else {
                    Intent appIntent = requireActivity().getPackageManager()
                            .getLaunchIntentForPackage(entry.data.packageName);
                    startActivity(appIntent);
                }
            }
        }
    }

    /**
     * Shows no menu while "lock" is true. Otherwise it records the pressed entry in selectedLabel
     * or selectedTarget and inflates the header or app menu. In either menu the icon picker item
     * is shown only when SettingsActivity.hasCustomLayout returns true.
     */
    @Override
    public final void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        Context context = requireContext();
        SharedPreferences config = PreferenceManager.getDefaultSharedPreferences(context);

        if (!config.getBoolean("lock", false)) {
            GridLayout grid = (GridLayout)requireActivity().findViewById(2131296494);

            int index = grid.indexOfChild(view);

            if (index >= 0 && index < items.size()) {
                FavoriteEntry entry = (FavoriteEntry) items.get(index);

                if (entry.isHeader) {
                    selectedLabel = entry.label;

                    MenuInflater inflater = requireActivity().getMenuInflater();
                    inflater.inflate(2131623938, menu);
                } else {
                    selectedTarget = entry.data;

                    MenuInflater inflater = requireActivity().getMenuInflater();
                    inflater.inflate(2131623936, menu);
                }

                MenuItem iconPicker = menu.findItem(2131296527);
                iconPicker.setVisible(SettingsActivity.hasCustomLayout(getContext()));
            }
        }
    }

    /**
     * Runs the chosen action on the selection. It returns true for the four handled ids and false
     * for any other, so unhandled items pass on.
     */
    @Override
    public final boolean onContextItemSelected(MenuItem item) {
        int itemId = item.getItemId();

        if (itemId == 2131296526) {
            if (selectedTarget != null) {
                ((MainActivity) requireActivity()).openAppSettings(selectedTarget);
            }
            return true;
        }

        if (itemId == 2131296530) {
            // For an app the activity's own dialog edits the label. A header gets a dialog here
            // whose OK goes to DialogClickListener with the old label, the input field and mode 0.
            if (selectedTarget != null) {
                ((MainActivity) requireActivity()).showEditLabelDialog(selectedTarget);
            }
            else if (selectedLabel != null) {
                String label = selectedLabel;
                EditText editLabel = (EditText) getLayoutInflater().inflate(2131492913, null);

                AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
                builder.setView(editLabel);

                builder.setNegativeButton(android.R.string.cancel, null);
                builder.setPositiveButton(android.R.string.ok, new DialogClickListener(this, label, editLabel, 0));

                // Created rather than shown, so the soft input mode is set before the window
                // appears. The field is looked up after show, and a null result is tolerated.
                AlertDialog dialog = builder.create();

                Window window = dialog.getWindow();
                if (window != null) {
                    window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                }
                dialog.show();

                EditText output = (EditText) dialog.findViewById(2131296746);
                if (output != null) {
                    output.requestFocus();
                }
            }
            return true;
        }

        if (itemId == 2131296527) {
            MainActivity activity = (MainActivity)getActivity();

            if (activity != null) {
                // The icon picker gets the app's package, or else the header label, and is not
                // opened when neither is set.
                String packageName = selectedTarget != null ? selectedTarget.packageName : selectedLabel != null ? selectedLabel : "";

                if (!packageName.isEmpty()) {
                    Intent intent = new Intent(activity, IconPickerActivity.class);
                    intent.putExtra("extra_package_name", packageName);

                    activity.startActivity(intent);
                }
            }

            return true;
        }

        if (itemId == 2131296529) {
            // An app's custom label is cleared at once. A header asks first with a message
            // formatted from its label, and OK goes to DialogClickHandler in mode 2.
            if (selectedTarget != null) {
                selectedTarget.clearCustomLabel(getContext());
            }
            else if (selectedLabel != null) {
                String label = selectedLabel;

                AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
                String s = String.format(getResources().getString(2131820594), label);
                builder.setMessage(s);
                builder.setPositiveButton(android.R.string.ok, new DialogClickHandler(this, 2, label));
                builder.setNegativeButton(android.R.string.cancel, null);
                builder.show();
            }

            return true;
        }

        return false;
    }
}
