/*
 * Holds the label, icon and preview views of one widget picker row and serves as that row's click
 * listener. A tap reads the row's bound position, takes that entry of the adapter's widgets list,
 * puts it in a result Intent and finishes the adapter's activity with RESULT_OK.
 */
package app.icons;

import android.app.Activity;
import android.appwidget.AppWidgetProviderInfo;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lanlezo.merelauncher.R;

/**
 * A row of the widget picker. A tap returns its provider to the caller and closes the picker.
 */
public final class WidgetHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    public final WidgetPickerAdapter adapter;
    public final TextView labelView;
    public final ImageView iconView;
    public final ImageView previewView;

    public WidgetHolder(WidgetPickerAdapter adapter, View view) {
        super(view);
        this.adapter = adapter;
        labelView = view.findViewById(R.id.title);
        iconView = view.findViewById(R.id.icon);
        previewView = view.findViewById(R.id.preview);
        view.setOnClickListener(this);
    }

    @Override
    public final void onClick(View view) {
        int position = getBindingAdapterPosition();
        // A position of -1 (unbound) or past the end of the list makes the tap do nothing, and the
        // picker stays open.
        if (position < 0 || position >= adapter.widgets.size())
            return;
        Intent data = new Intent();
        // The cast selects the Parcelable overload of putExtra; an entry of another type throws
        // ClassCastException here.
        data.putExtra("extra_app_widget_provider_info", (AppWidgetProviderInfo) adapter.widgets.get(position));
        adapter.activity.setResult(Activity.RESULT_OK, data);
        adapter.activity.finish();
    }
}
