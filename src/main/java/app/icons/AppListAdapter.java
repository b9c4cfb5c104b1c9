/*
 * Binds the entries of apps to inflated drawer rows, showing each label and, when showIcons was
 * set at construction, its icon. Each RowHolder registers itself as its row's click and
 * context-menu listener. On an event it copies the entry bound to that row into the adapter's
 * shared selectedApp field, then forwards the event to the listener given to the constructor,
 * which reads selectedApp to learn the app. Nothing here announces changes to apps, so whoever
 * edits the list must notify the adapter.
 */
package app.icons;

import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lanlezo.merelauncher.R;

import java.util.ArrayList;

/**
 * The app drawer's rows, one per entry of apps. A click or long press on a row first sets
 * selectedApp, then reaches the listeners; after a click it is cleared again.
 */
public final class AppListAdapter extends RecyclerView.Adapter<AppListAdapter.RowHolder> {
    /**
     * Public and mutable; a row's position indexes straight into it, so counts and bindings follow
     * whatever it holds at the time.
     */
    public final ArrayList<AppEntry> apps = new ArrayList<>();
    /**
     * Only onClick resets it, so after a long press it keeps the pressed entry for the menu's
     * later item handling.
     */
    public AppEntry selectedApp = null;
    public final View.OnClickListener clickListener;
    public final View.OnCreateContextMenuListener contextMenuListener;
    public final boolean showIcons;

    public AppListAdapter(View.OnClickListener clickListener, View.OnCreateContextMenuListener contextMenuListener, boolean showIcons) {
        this.clickListener = clickListener;
        this.contextMenuListener = contextMenuListener;
        this.showIcons = showIcons;
    }

    @Override
    public final int getItemCount() {
        return apps.size();
    }

    @Override
    public final RowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RowHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.drawer_row, parent, false));
    }

    @Override
    public final void onBindViewHolder(RowHolder holder, int position) {
        AppEntry entry = apps.get(position);
        holder.textView.setText(entry.label);
        // Setting null rather than keeping the old drawable leaves a recycled row with no
        // reference to an earlier entry's icon.
        holder.iconView.setImageDrawable(showIcons ? entry.icon : null);
        holder.iconView.setVisibility(showIcons ? View.VISIBLE : View.GONE);
    }

    public final class RowHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnCreateContextMenuListener {
        public final TextView textView;
        public final ImageView iconView;

        public RowHolder(View itemView) {
            super(itemView);
            textView = itemView.findViewById(R.id.view_text);
            iconView = itemView.findViewById(R.id.view_icon);
            itemView.setOnClickListener(this);
            itemView.setOnCreateContextMenuListener(this);
        }

        private void select() {
            // NO_POSITION (-1) while the row is unbound or being removed, or an index past a
            // shrunken list, leaves selectedApp unchanged, yet the listener still runs.
            int position = getBindingAdapterPosition();
            if (position >= 0 && position < apps.size())
                selectedApp = apps.get(position);
        }

        @Override
        public final void onClick(View view) {
            select();
            clickListener.onClick(view);
            // Reset only after the listener returns, so selectedApp names the tapped entry just
            // for that synchronous call.
            selectedApp = null;
        }

        @Override
        public final void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
            select();
            contextMenuListener.onCreateContextMenu(menu, view, menuInfo);
        }
    }
}
