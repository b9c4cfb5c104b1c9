/*
 * Binds a list of AppWidgetProviderInfo objects to rows inflated from item_widget, filling a
 * label, an icon and a preview image for each. Rows are created in onCreateViewHolder and filled
 * in onBindViewHolder, which reads the widget at the row's position from the list passed to the
 * constructor.
 */
package app.icons;

import android.appwidget.AppWidgetProviderInfo;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanlezo.merelauncher.R;
import com.lanlezo.merelauncher.WidgetPickerActivity;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public final class WidgetPickerAdapter extends RecyclerView.Adapter {
    public final WidgetPickerActivity activity;
    public final List widgets;

    public WidgetPickerAdapter(WidgetPickerActivity activity, ArrayList widgets) {
        this.activity = activity;
        this.widgets = widgets;
    }

    @Override
    public final int getItemCount() {
        return widgets.size();
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        WidgetHolder wh = (WidgetHolder) holder;
        AppWidgetProviderInfo widget = (AppWidgetProviderInfo) widgets.get(position);

        // try to load label, icon and preview
        TextView labelView = wh.labelView;
        Context c = labelView.getContext();
        String label = null;
        Drawable widgetIcon = null;
        Drawable previewImage = null;
        // The three loads run in order, so an exception in one leaves it and any later value null,
        // and that value's view is emptied below.
        try {
            PackageManager pm = c.getPackageManager();
            label = widget.loadLabel(pm);
            // 160 is passed as the density argument for both the icon and the preview.
            widgetIcon = widget.loadIcon(c, 160);
            previewImage = widget.loadPreviewImage(c, 160);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // A value that failed to load empties its view, so a reused row keeps nothing of the last.
        labelView.setText(label);
        wh.iconView.setImageDrawable(widgetIcon);
        wh.previewView.setImageDrawable(previewImage);
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
        Context c = parent.getContext();
        // attachToRoot is false because the RecyclerView adds the row itself.
        View v = LayoutInflater.from(c).inflate(R.layout.item_widget, parent, false);
        return new WidgetHolder(this, v);
    }
}
