/*
 * Builds a launcher home screen page that shows either the top-level favorites or one named group,
 * with optional app widgets on the top-level page. onCreateView picks the drawer button icons from
 * the "button_style" preference and decides which containers are visible. onStart and onStop start
 * and stop the widget host and push widget size options. updateApps rebuilds the favorites grid
 * from AppList.getGroup, sizing cells so they avoid the buttons and the widget. Clicks and long
 * presses map a child view back to mFavorites by its index, so the child order must match the list
 * order; mSelected carries the long-pressed app from onCreateContextMenu to onContextItemSelected.
 */
package com.lanlezo.merelauncher;

import android.app.Activity;
import android.appwidget.AppWidgetHost;
import android.appwidget.AppWidgetHostView;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Point;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Handles the drawer buttons and every favorite icon through one onClick, telling them apart by
 * view id and then by child index.
 */
public class FavoritesFragment extends BaseFragment implements View.OnClickListener {

    //Active context menu application
    private AppInfo mSelected = null;

    //List of displayed favorite icons
    private List<FavoriteItem> mFavorites = new ArrayList<>();

    //Group name (or null for top favorites screen)
    private String mGroupName = null;

    /**
     * Must be called before onCreateView, which reads mGroupName to choose between widgets and the
     * list; it returns this so it can be chained at construction.
     */
    public FavoritesFragment setGroupName(String groupName) {
        mGroupName = groupName;
        return this;
    }

    /**
     * Only the null-group page can show widgets; a group page always shows the favorites grid and
     * never touches the widget host.
     */
    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_favorites, container, false);

        //Update drawer toggle button listeners
        view.findViewById(R.id.btn_apps).setOnClickListener(this);
        view.findViewById(R.id.btn_favorites).setOnClickListener(this);

        //Update drawer toggle button icons based on preference
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(requireContext());
        // The default "android", and any value other than "pixel" or "pixel3", falls through to
        // the hollow icon pair.
        String buttonStyle = prefs.getString("button_style", "android");
        int upId, starId;
        if ("pixel".equals(buttonStyle)) {
            upId = R.mipmap.up;
            starId = R.mipmap.star;
        } else if ("pixel3".equals(buttonStyle)) {
            upId = R.mipmap.up_chevron;
            starId = R.mipmap.star_chevron;
        } else {
            upId = R.mipmap.up_hollow;
            starId = R.mipmap.star_hollow;
        }
        ImageView image = view.findViewById(R.id.img_apps_button);
        image.setImageResource(upId);
        image = view.findViewById(R.id.img_favorites_button);
        image.setImageResource(starId);

        // A group page skips the widget preferences entirely, so group pages never show widgets.
        if (mGroupName == null) {
            //Add small and/or large widgets if defined, otherwise directly add favorites list
            int smallWidgetId = prefs.getInt("small_widget", -1);
            // A stored id of -1 (also the default when the key is absent) means no widget is
            // configured.
            if (smallWidgetId != -1) {
                //We have small widget defined, use it as header
                FrameLayout widget = view.findViewById(R.id.lyt_small_widget);
                addWidget(widget, smallWidgetId);
                widget.setVisibility(View.VISIBLE);
            }
            int largeWidgetId = prefs.getInt("large_widget", -1);
            if (largeWidgetId != -1) {
                //We have large widget defined, use instead of favorites list
                FrameLayout widget = view.findViewById(R.id.lyt_large_widget);
                //Remove margin if no small widget
                if (smallWidgetId == -1) {
                    // With no small widget above it, the large widget's top margin is cleared so
                    // it starts at the top of its area; the cast assumes the parent gives margin
                    // layout params.
                    ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams)widget.getLayoutParams();
                    params.topMargin = 0;
                    widget.setLayoutParams(params);
                }
                addWidget(widget, largeWidgetId);
                widget.setVisibility(View.VISIBLE);
                //Show favorites button to reach the favorites list
                view.findViewById(R.id.btn_favorites).setVisibility(View.VISIBLE);
                view.findViewById(R.id.img_favorites_button).setVisibility(View.VISIBLE);
            } else {
                //No large widget, use favorites list
                view.findViewById(R.id.lyt_favorites).setVisibility(View.VISIBLE);
                // The grid is made visible first, because updateApps does nothing while
                // lyt_favorites is not visible.
                setAppsLayoutView(view.findViewById(R.id.lyt_favorites));
            }
        } else {
            //Always use favorites list for groups, no header
            view.findViewById(R.id.lyt_favorites).setVisibility(View.VISIBLE);
            setAppsLayoutView(view.findViewById(R.id.lyt_favorites));
        }

        return view;
    }

    /** Ask widget host to listen */
    @Override
    public void onStart() {
        super.onStart();

        // Uses the same preference keys and -1 check as onCreateView, so listening starts only
        // when a widget view was actually added.
        if (mGroupName == null) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(requireContext());
            int smallWidgetId = prefs.getInt("small_widget", -1);
            int largeWidgetId = prefs.getInt("large_widget", -1);
            boolean haveSmall = (smallWidgetId != -1);
            boolean haveLarge = (largeWidgetId != -1);
            if (haveSmall || haveLarge) {
                AppWidgetManager manager = getAppWidgetManager();
                AppWidgetHost host = getAppWidgetHost();
                if ((manager != null) && (host != null)) {
                    host.startListening();

                    //Update widget size options (in dp) to fill fragment width and fixed height
                    DisplayMetrics metrics = getResources().getDisplayMetrics();
                    // Converts pixels to dp by dividing by density and truncating, e.g. 1080 px at
                    // density 2.625 gives 411 dp.
                    int width = (int) (metrics.widthPixels / metrics.density);
                    int height = (int) (getResources().getDimension(R.dimen.small_widget_height) / metrics.density);
                    if (haveSmall) {
                        Bundle widgetOptions = new Bundle();
                        Bundle options = manager.getAppWidgetOptions(smallWidgetId);
                        // The small widget's options are rewritten only when any of the four
                        // values differs, avoiding an update on every start; the large widget
                        // below is updated every time.
                        if ((options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH) != width) ||
                                (options.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_WIDTH) != width) ||
                                (options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT) != height) ||
                                (options.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT) != height)) {
                            widgetOptions.putInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH, width);
                            widgetOptions.putInt(AppWidgetManager.OPTION_APPWIDGET_MAX_WIDTH, width);
                            widgetOptions.putInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT, height);
                            widgetOptions.putInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT, height);
                            manager.updateAppWidgetOptions(smallWidgetId, widgetOptions);
                        }
                    }
                    if (haveLarge) {
                        //Height is all that remains minus button and maybe small widget
                        height = (int) ((metrics.heightPixels / metrics.density) -
                                (getResources().getDimension(R.dimen.apps_button_height) / metrics.density));
                        if (haveSmall) {
                            height -= (int) (getResources().getDimension(R.dimen.small_widget_height) / metrics.density);
                        }
                        Bundle widgetOptions = new Bundle();
                        widgetOptions.putInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH, width);
                        widgetOptions.putInt(AppWidgetManager.OPTION_APPWIDGET_MAX_WIDTH, width);
                        widgetOptions.putInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT, height);
                        widgetOptions.putInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT, height);
                        manager.updateAppWidgetOptions(largeWidgetId, widgetOptions);
                    }
                }
            }
        }
    }

    /** Ask widget host to stop listening */
    @Override
    public void onStop() {
        super.onStop();

        // Mirrors onStart's conditions so stopListening pairs with the earlier startListening.
        if (mGroupName == null) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(requireContext());
            boolean haveSmall = (prefs.getInt("small_widget", -1) != -1);
            boolean haveLarge = (prefs.getInt("large_widget", -1) != -1);
            if (haveSmall || haveLarge) {
                AppWidgetHost host = getAppWidgetHost();
                if (host != null) {
                    host.stopListening();
                }
            }
        }
    }

    @Override
    public void onClick(View view) {
        // The apps and favorites buttons are recognised by id; every other view sent here is a
        // favorite icon.
        if (view.getId() == R.id.btn_apps) {
            //Starting apps
            showList();
        } else if (view.getId() == R.id.btn_favorites) {
            //Starting favorites
            showFavorites("");
        } else {
            //Favorite icon click, find which favorite this is
            GridLayout layout = requireActivity().findViewById(R.id.lyt_favorites);
            // The child index equals the mFavorites index only because updateApps adds one view
            // per favorite in list order; -1 or an out-of-range index is ignored.
            int position = layout.indexOfChild(view);
            if ((position >= 0) && (position < mFavorites.size())) {
                FavoriteItem item = mFavorites.get(position);
                // A group opens that group's page by its label instead of launching an app.
                if (item.isGroup()) {
                    showFavorites(item.getLabel());
                } else {
                    //Application icon clicked, start application
                    startActivity(
                        requireActivity().getPackageManager().getLaunchIntentForPackage(item.getApp().getPackageName()));
                }
            }
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo info) {
        //Long press on favorite icon, find which favorite this is
        GridLayout layout = requireActivity().findViewById(R.id.lyt_favorites);
        // Uses the same index mapping as onClick; group items get no menu, so mSelected stays null
        // for them.
        int position = layout.indexOfChild(view);
        if ((position >= 0) && (position < mFavorites.size())) {
            FavoriteItem item = mFavorites.get(position);
            if (!item.isGroup()) {
                //Application item, setup context menu
                mSelected = item.getApp();
                requireActivity().getMenuInflater().inflate(R.menu.app_favorite_menu, menu);
            }
        }
    }

    @Override
    public void onContextMenuClosed(Menu menu) {
        // Cleared so a later menu item cannot act on a stale app.
        mSelected = null;
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Returns true for the three handled ids even when mSelected is null, so the selection is
        // consumed; other ids return false so something else can handle them.
        boolean ok = false;

        //Handle clicks for application specific actions
        if (item.getItemId() == R.id.menu_app_info) {
            if (mSelected != null) {
                mSelected.openAppInfo(getContext());
            }
            ok = true;
        } else if (item.getItemId() == R.id.menu_rename) {
            if (mSelected != null) {
                mSelected.openRenameDialog(getActivity());
            }
            ok = true;
        } else if (item.getItemId() == R.id.menu_remove_from_home) {
            if (mSelected != null) {
                mSelected.unfavorite(getContext());
            }
            ok = true;
        }

        return ok;
    }

    /** Update favorite icon layout */
    @Override
    void updateApps() {
        // Bails out when either view is missing or the grid is hidden, as it is when a large
        // widget replaces it.
        Activity activity = requireActivity();
        View appsLayout = activity.findViewById(R.id.lyt_fragment);
        GridLayout favoritesLayout = activity.findViewById(R.id.lyt_favorites);
        if ((appsLayout != null) && (favoritesLayout != null) && (favoritesLayout.getVisibility() == View.VISIBLE)) {
            //Clear old favorites
            favoritesLayout.removeAllViewsInLayout();

            //Update favorites
            mFavorites = AppList.getGroup(mGroupName);

            //Update view if we have applications to show
            if (mFavorites.size() > 0) {
                Resources resources = getResources();
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(requireContext());
                // Only the top-level page reserves space for the small widget.
                boolean haveSmallWidget = ((mGroupName == null) && (prefs.getInt("small_widget", -1) != -1));

                //Get preferred layout settings, dimensions
                String layoutStyle = prefs.getString("favorites_layout", "list");
                boolean gridLayout = "grid".equals(layoutStyle);
                boolean listIcons = "list_icons".equals(layoutStyle);
                int buttonHeight = resources.getDimensionPixelSize(R.dimen.apps_button_height);
                int smallWidgetHeight = resources.getDimensionPixelSize(R.dimen.small_widget_height);
                int outsideMargin = resources.getDimensionPixelSize(R.dimen.favorite_outside_margin);
                int gridMargin = resources.getDimensionPixelSize(R.dimen.favorite_grid_margin);

                //Get the favorite icon fragment dimensions (dependent on view visibility)
                int fragmentHeight = appsLayout.getHeight();
                int fragmentWidth = appsLayout.getWidth();
                int[] windowLocation = new int[2];
                appsLayout.getLocationOnScreen(windowLocation);
                int fragmentTop = windowLocation[1];

                //Get space available including notification bar at top (actual for canvas) and potential
                //navigation bar at bottom.
                Point screenSize = new Point();
                activity.getWindowManager().getDefaultDisplay().getRealSize(screenSize);
                // Space between the fragment's bottom edge and the real screen bottom, e.g. screen
                // 2000, top 50, height 1850 gives 100.
                int fragmentBottom = screenSize.y  - (fragmentHeight + fragmentTop);

                //Space to avoid for any widget or buttons
                int topAvoid = fragmentTop + (haveSmallWidget ? smallWidgetHeight : 0);
                int bottomAvoid = fragmentBottom + buttonHeight;
                // Both ends are pushed to the larger avoid value so the usable area stays centred
                // on the screen.
                int avoid = Math.max(topAvoid, bottomAvoid);

                //Figure out maximum possible position and layout based on avoid space
                int fragmentTopOffset = avoid - fragmentTop;
                int fragmentBottomOffset = avoid - fragmentBottom;
                fragmentHeight -= (fragmentTopOffset + fragmentBottomOffset);
                fragmentWidth -= (2 * outsideMargin);

                //Figure out layout dimensions, including number of rows and columns
                int rows;
                int columns;
                int itemHeight;
                int itemWidth;
                if (gridLayout) {
                    //Grid layout, grow rows or columns one at a time until all favorites fit,
                    //keeping the 4:5 item shape
                    favoritesLayout.setOrientation(GridLayout.HORIZONTAL);
                    int targetHeight = resources.getDimensionPixelSize(R.dimen.favorite_grid_target_height);
                    int targetWidth = (4 * targetHeight) / 5;
                    int favorites = mFavorites.size();
                    rows = 1;
                    columns = 1;
                    itemHeight = targetHeight;
                    itemWidth = targetWidth;
                    // Example with target 200×160, area 1300×900 and 5 favorites: a tie adds a
                    // column (1×2), a tie with fewer rows adds a row (2×2), another tie adds a
                    // column and trims to 2×3, ending with 200×160 cells.
                    while ((rows * columns) < favorites) {
                        itemHeight = Math.min(fragmentHeight / (rows + 1), targetHeight);
                        float rowsFactor = (float)itemHeight / targetHeight;
                        itemWidth = Math.min(fragmentWidth / (columns + 1), targetWidth);
                        float columnsFactor = (float)itemWidth / targetWidth;

                        //Add whichever of a row or a column shrinks the items less, on a tie
                        //add a row only while there are fewer rows than columns
                        if ((rowsFactor > columnsFactor) ||
                                ((rowsFactor == columnsFactor) && (rows < columns))) {
                            //Show more vertically
                            if (((rows + 1) * columns) > favorites) {
                                //Remove extra columns
                                columns = 1 + ((favorites - 1) / (rows + 1));
                            }
                            // The shrunken height is the limit here, so width follows at 4:5.
                            itemWidth = (itemHeight * 4) / 5;
                            rows++;
                        } else {
                            //Show more horizontally
                            if ((rows * (columns + 1)) > favorites) {
                                //Remove extra rows
                                rows = 1 + ((favorites - 1) / (columns + 1));
                            }
                            // Here the width is the limit, so height follows at 5:4.
                            itemHeight = (itemWidth * 5) / 4;
                            columns++;
                        }
                    }
                } else {
                    //List layout, clamp item height between minimum and maximum and derive
                    //rows and columns from it
                    favoritesLayout.setOrientation(GridLayout.VERTICAL);
                    int targetMax = resources.getDimensionPixelSize(R.dimen.favorite_max_height);
                    int targetMin = resources.getDimensionPixelSize(R.dimen.favorite_min_height);
                    // Example: height 1300, min 100, max 200; 20 favorites give 65, clamped to
                    // 100, so potentialRows is 13, columns 2, rows 10 and itemHeight 130.
                    int targetHeight = Math.min(Math.max(fragmentHeight / mFavorites.size(),
                            targetMin), targetMax);
                    int potentialRows = Math.min(fragmentHeight / targetHeight, mFavorites.size());

                    //Calculate actual grid and item dimensions
                    columns = 1 + ((mFavorites.size() - 1) / potentialRows);
                    rows = 1 + ((mFavorites.size() - 1) / columns);
                    itemHeight = Math.min(Math.max(fragmentHeight / rows, targetMin), targetMax);
                    itemWidth = fragmentWidth / columns;
                }

                //Setup layout grid cells
                int heightSpare = fragmentHeight - (rows * itemHeight);
                int heightPadding = heightSpare / 2;
                int widthSpare = fragmentWidth - (columns * itemWidth);
                int widthPadding = widthSpare / 2;
                // The avoid offsets go into the padding, not the height, so the grid still fills
                // the whole fragment while its cells sit clear of widgets and buttons.
                favoritesLayout.setPadding(widthPadding, fragmentTopOffset + heightPadding, widthSpare - widthPadding,
                        heightSpare - heightPadding + fragmentBottomOffset);
                favoritesLayout.setRowCount(rows);
                favoritesLayout.setColumnCount(columns);

                //Load icons and text
                for (FavoriteItem favorite : mFavorites) {
                    int resource = R.layout.favorite_row;
                    if (gridLayout) {
                        resource = R.layout.favorite_icon_grid;
                    } else if (listIcons) {
                        resource = R.layout.favorite_icon_row;
                    }
                    View view = getLayoutInflater().inflate(resource, favoritesLayout, false);

                    //Update icon size
                    ViewGroup.MarginLayoutParams layoutParams =
                            (ViewGroup.MarginLayoutParams)view.getLayoutParams();
                    if (gridLayout) {
                        // Grid tiles keep margins on all sides inside their cell; list rows keep
                        // the full item height and only side margins.
                        layoutParams.height = itemHeight - (2 * gridMargin);
                        layoutParams.width = itemWidth - (2 * gridMargin);
                        layoutParams.leftMargin = gridMargin;
                        layoutParams.rightMargin = gridMargin;
                        layoutParams.topMargin = gridMargin;
                        layoutParams.bottomMargin = gridMargin;
                    } else {
                        layoutParams.height = itemHeight;
                        layoutParams.width = itemWidth - (2 * gridMargin);
                        layoutParams.leftMargin = gridMargin;
                        layoutParams.rightMargin = gridMargin;
                    }
                    view.setLayoutParams(layoutParams);

                    //Pad icon to look bit nicer
                    int padding = gridLayout ? (itemWidth / 8) : (itemHeight / 5);
                    view.setPadding(padding, padding, padding, padding);

                    //Set favorite icon
                    if (gridLayout || listIcons) {
                        ImageView image = view.findViewById(R.id.view_icon);
                        AppInfo application = favorite.getApp();
                        // A null app marks a group, which gets the launcher's own icon.
                        if (application == null) {
                            //Group item
                            image.setImageDrawable(ResourcesCompat.getDrawable(getResources(),
                                    R.mipmap.icon, null));
                        } else {
                            image.setImageDrawable(application.getIcon());
                        }
                        if (gridLayout) {
                            //Differentiate size for grid layout
                            image.setPadding(padding, padding, padding, padding / 2);
                        }
                    }

                    //Set favorite label
                    TextView textView = gridLayout || listIcons ? view.findViewById(R.id.view_text) :
                            (TextView)view;
                    if (listIcons) {
                        // Shifts the text right by one item height, e.g. 200 px for 200 px rows.
                        textView.setPadding((int)itemHeight, 0, 0, 0);
                    }
                    textView.setText(favorite.getLabel());

                    //Bind listeners
                    view.setOnClickListener(this);
                    view.setOnCreateContextMenuListener(this);

                    //Add view into layout
                    favoritesLayout.addView(view);
                }
            }
        }
    }

    /** Add a widget to the frame layout used by fragment widget header */
    private void addWidget(FrameLayout widgetLayout, int widgetId) {
        // Without a manager or host, a text message takes the widget's place instead of failing.
        AppWidgetManager manager = getAppWidgetManager();
        AppWidgetHost host = getAppWidgetHost();
        if ((manager != null) && (host != null)) {
            //Create view for widget and add to parent layout
            AppWidgetProviderInfo info = manager.getAppWidgetInfo(widgetId);
            // The view is created with the application context and bound to the id and provider
            // info before being added to the frame.
            AppWidgetHostView widget = host.createView(requireContext().getApplicationContext(), widgetId, info);
            widget.setForegroundGravity(Gravity.CENTER);
            widget.setAppWidget(widgetId, info);
            widgetLayout.addView(widget);
        } else {
            //No widget host, show error text
            TextView textView = new TextView(requireContext().getApplicationContext());
            textView.setText(R.string.home_widget_error);
            // The error text uses a fixed light colour from resources.
            textView.setTextColor(getResources().getColor(R.color.text_light));
            widgetLayout.addView(textView);
        }
    }
}
