/*
 * Robolectric tests cover choosing home-screen widgets from settings: binding, storing the id
 * under small_widget or large_widget, showing the widget on MainActivity, the sizes passed in dp,
 * reuse of picker rows, refused binds and widgets with a setup step. setUp registers three
 * providers in the shadow AppWidgetManager, and pick() walks one choice from the settings row
 * through WidgetPickerActivity and back into settings. Each test sets bind permission before
 * picking, because it decides whether settings binds at once or asks with ACTION_APPWIDGET_BIND.
 */
package com.lanlezo.merelauncher;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h2400dp")
public class WidgetTest {
    Context context = RuntimeEnvironment.getApplication();
    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
    /**
     * The shadow widget manager is used to add providers, allow or refuse binding and inspect
     * bound ids.
     */
    ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(context));
    SettingsActivity settings;

    @Before
    public void setUp() {
        Apps.reset();
        Apps.installDefaults(context);
        provider("Weather", 100, 50);
        // Huge has a min height of 5000 and is left out of the picker list, which pick() asserts.
        provider("Huge", 100, 5000);
        // Clock has a configure activity, so binding it leads to a setup step.
        provider("Clock", 100, 50).configure = new ComponentName("com.example.widgets", "com.example.widgets.Setup");
        // Here settings is built directly rather than reached from home.
        settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
    }

    /**
     * Uses the label both as the class-name suffix and as the non-localized label, so picker rows
     * can be found by that text.
     */
    AppWidgetProviderInfo provider(String label, int minWidth, int minHeight) {
        AppWidgetProviderInfo info = new AppWidgetProviderInfo();
        info.provider = new ComponentName("com.example.widgets", "com.example.widgets." + label);
        info.providerInfo = new ActivityInfo();
        info.providerInfo.packageName = "com.example.widgets";
        info.providerInfo.name = info.provider.getClassName();
        info.providerInfo.nonLocalizedLabel = label;
        info.providerInfo.applicationInfo = new android.content.pm.ApplicationInfo();
        info.minWidth = minWidth;
        info.minHeight = minHeight;
        widgets.addInstalledProvider(info);
        return info;
    }

    View row(String title) {
        return Apps.row(Apps.laidOut(settings.settingsFragment.getListView()), title);
    }

    /** Taps a widget row in settings, picks the provider with the label and returns it to settings. */
    Intent pick(String row, String label) {
        row(row).performClick();
        Intent pickerIntent = shadowOf(settings).getNextStartedActivityForResult().intent;
        ActivityController<WidgetPickerActivity> picker = Robolectric.buildActivity(WidgetPickerActivity.class, pickerIntent).setup();
        RecyclerView list = picker.get().findViewById(R.id.content_main);
        // The picker lists Weather and Clock but not Huge.
        assertEquals(Arrays.asList("Weather", "Clock"), Apps.texts(list));
        Apps.row(list, label).performClick();
        ShadowActivity shadowPicker = shadowOf(picker.get());
        assertTrue(picker.get().isFinishing());
        assertEquals(Activity.RESULT_OK, shadowPicker.getResultCode());
        // The picker's result is passed back to settings by hand, because activities built
        // separately in Robolectric are not linked.
        shadowOf(settings).receiveResult(pickerIntent, Activity.RESULT_OK, shadowPicker.getResultIntent());
        ShadowLooper.idleMainLooper();
        return shadowPicker.getResultIntent();
    }

    @Test
    public void aPickedWidgetIsBoundStoredShownAndCleared() {
        widgets.setAllowedToBindAppWidgets(true);
        pick("Small widget", "Weather");
        int id = prefs.getInt("small_widget", -1);
        assertNotEquals(-1, id);
        // The stored id is bound to the provider that was picked.
        assertEquals("Weather", AppWidgetManager.getInstance(context).getAppWidgetInfo(id).providerInfo.nonLocalizedLabel);

        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity home = controller.get();
        ViewGroup frame = home.findViewById(R.id.lyt_small_widget);
        assertEquals(View.VISIBLE, frame.getVisibility());
        // The small widget is the one child of its frame, and favorites stay visible alongside it.
        assertEquals(1, frame.getChildCount());
        assertEquals(View.VISIBLE, home.findViewById(R.id.lyt_favorites).getVisibility());

        row("Small widget").findViewById(R.id.image_button).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // Clearing stores -1, and the restart then hides the frame.
        assertEquals(-1, prefs.getInt("small_widget", 0));
        controller.pause().stop().restart().start().resume();
        ShadowLooper.idleMainLooper();
        assertEquals(View.GONE, ((ViewGroup) home.findViewById(R.id.lyt_small_widget)).getVisibility());
    }

    @Test
    public void aLargeWidgetReplacesTheFavorites() {
        widgets.setAllowedToBindAppWidgets(true);
        pick("Large widget", "Weather");
        MainActivity home = Apps.startHome();
        assertEquals(View.VISIBLE, home.findViewById(R.id.lyt_large_widget).getVisibility());
        // A large widget hides the favorites list but keeps the button and image that reach it.
        assertEquals(View.GONE, home.findViewById(R.id.lyt_favorites).getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.btn_favorites).getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.img_favorites_button).getVisibility());
    }

    @Test
    @Config(qualifiers = "+xhdpi")
    public void bothWidgetsAreToldTheirSizesInDp() {
        widgets.setAllowedToBindAppWidgets(true);
        pick("Small widget", "Weather");
        // Makes the next allocated id 1, so the large widget's id differs from the small one's.
        shadowOf(settings.settingsFragment.getWidgetHost()).setAppWidgetIdToAllocate(1);
        pick("Large widget", "Weather");
        Apps.startHome();
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        android.os.Bundle small = manager.getAppWidgetOptions(prefs.getInt("small_widget", -1));
        android.os.Bundle large = manager.getAppWidgetOptions(prefs.getInt("large_widget", -1));
        // Sizes are in dp: the 400dp width would be 800 pixels at xhdpi.
        assertEquals(400, small.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_WIDTH));
        // The small widget is given a height of 96dp.
        assertEquals(96, small.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT));
        assertEquals(400, large.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_WIDTH));
        // The screen less the apps button (56dp) and the small widget (96dp).
        assertEquals(2400 - 56 - 96, large.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT));
    }

    @Test
    public void aReusedPickerRowShowsNoPreviewOfAnother() {
        AppWidgetProviderInfo withPreview = provider("Preview", 100, 50);
        withPreview.providerInfo.applicationInfo = context.getApplicationInfo();
        // Only Preview has a preview image. It uses the app's own launcher icon, so its
        // applicationInfo is the app's and the resource resolves.
        withPreview.previewImage = R.mipmap.ic_launcher;
        // Forty more rows make the list far taller than the 600 pixel window, so rows are
        // recycled.
        for (int i = 0; i < 40; i++)
            provider("Plain " + i, 100, 50);
        row("Small widget").performClick();
        Intent pickerIntent = shadowOf(settings).getNextStartedActivityForResult().intent;
        RecyclerView list = Robolectric.buildActivity(WidgetPickerActivity.class, pickerIntent).setup().get().findViewById(R.id.content_main);
        // A fixed 400x600 pixel size keeps only a few rows on screen at once.
        list.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 400, 600);
        assertNotNull(((android.widget.ImageView) Apps.row(list, "Preview").findViewById(R.id.preview)).getDrawable());
        // Dragged up row by row, so rows that leave at the top come back at the bottom.
        for (int i = 0; i < 20; i++)
            list.scrollBy(0, 50);
        // Preview has scrolled off, and no recycled row still shows its image.
        assertNull(Apps.find(list, "Preview"));
        for (int i = 0; i < list.getChildCount(); i++)
            assertNull(((android.widget.ImageView) list.getChildAt(i).findViewById(R.id.preview)).getDrawable());
    }

    @Test
    public void aRefusedBindAsksAndACancelStoresNothing() {
        widgets.setAllowedToBindAppWidgets(false);
        pick("Small widget", "Weather");
        Intent bind = shadowOf(settings).getNextStartedActivityForResult().intent;
        // With binding refused, settings asks through ACTION_APPWIDGET_BIND.
        assertEquals(AppWidgetManager.ACTION_APPWIDGET_BIND, bind.getAction());
        int id = bind.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1);
        shadowOf(settings).receiveResult(bind, Activity.RESULT_CANCELED, new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id));
        // Cancelling that request leaves small_widget unset.
        assertEquals(-1, prefs.getInt("small_widget", -1));
    }

    @Test
    public void aWidgetWithASetupIsConfiguredBeforeItIsStored() {
        widgets.setAllowedToBindAppWidgets(true);
        pick("Small widget", "Clock");
        // A widget with a configure activity is bound, but it is not stored until its setup
        // reports back.
        assertEquals(-1, prefs.getInt("small_widget", -1));
        int[] bound = AppWidgetManager.getInstance(context).getAppWidgetIds(new ComponentName("com.example.widgets", "com.example.widgets.Clock"));
        assertEquals(1, bound.length);
        // The configure activity reports back with the request code of slot 1.
        settings.onActivityResult(768 | 1, Activity.RESULT_OK, new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, bound[0]));
        // Only a successful setup result stores the id under small_widget.
        assertEquals(bound[0], prefs.getInt("small_widget", -1));
    }
}
