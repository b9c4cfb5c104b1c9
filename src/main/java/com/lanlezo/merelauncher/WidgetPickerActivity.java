/*
 * Lists the installed widget providers that fit inside the width and height given as extras, in
 * pixels, and hands the filtered list to the adapter. For providers resizable in a direction, the
 * smaller of the minimum and the minimum resize size is used in the fit test. The result is
 * canceled unless set again later.
 */
package com.lanlezo.merelauncher;

import app.icons.ThemedActivity;
import app.icons.WidgetPickerAdapter;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.Intent;
import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public class WidgetPickerActivity extends ThemedActivity {
   public static final String EXTRA_WIDTH = "extra_width",EXTRA_HEIGHT = "extra_height";
   public int widgetId;
   public AppWidgetManager widgetManager=null;
   
   @Override
   public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_appwidget_picker);
        // Leaving without a choice therefore reports a cancellation.
        setResult(RESULT_CANCELED);
        Intent intent=getIntent();
        // Missing extras default to 0, so only providers with no minimum size would fit.
        int maxWidth = intent.getIntExtra(EXTRA_WIDTH, 0),
        maxHeight = intent.getIntExtra(EXTRA_HEIGHT, 0);
        widgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,-1);
        if(widgetManager==null) widgetManager = AppWidgetManager.getInstance(this);
        List<AppWidgetProviderInfo> providers = widgetManager.getInstalledProviders();
        ArrayList<AppWidgetProviderInfo> filteredProviders = new ArrayList<AppWidgetProviderInfo>();
        for(AppWidgetProviderInfo info : providers) {
             int minWidth = info.minWidth, minHeight = info.minHeight, resizeMode = info.resizeMode;
             // A horizontally resizable provider with minWidth 250 and minResizeWidth 110 is
             // tested with 110.
             if((resizeMode & AppWidgetProviderInfo.RESIZE_HORIZONTAL) > 0 && info.minResizeWidth < minWidth) minWidth = info.minResizeWidth;
             if((resizeMode & AppWidgetProviderInfo.RESIZE_VERTICAL) > 0 && info.minResizeHeight < minHeight) minHeight = info.minResizeHeight;
             // A provider is shown only when both dimensions fit.
             if(minHeight<=maxHeight && minWidth<=maxWidth) filteredProviders.add(info);
        }
        final RecyclerView recyclerView = (RecyclerView)findViewById(R.id.content_main);
        recyclerView.setAdapter(new WidgetPickerAdapter(this, filteredProviders));
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
   }
}
