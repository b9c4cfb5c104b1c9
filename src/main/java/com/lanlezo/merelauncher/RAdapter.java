/*
 * Holds the non-hidden entries of AppList for the launcher's list and binds each row's label and
 * icon. Row ViewHolders forward clicks and context-menu creation to the listeners given to the
 * constructor. Before forwarding, they record the row's entry so the owner can read it with
 * getSelectedAppInfo. After a click the selection is cleared again, while after a context menu it
 * stays until the next click or menu.
 */
package com.lanlezo.merelauncher;

import android.graphics.drawable.Drawable;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public class RAdapter extends RecyclerView.Adapter<RAdapter.ViewHolder> {
    /**
     * A filtered copy of AppList, so adapter positions index into this list and not into AppList.
     */
    private final List<AppInfo> mAppsList = new ArrayList<>();
    private final View.OnClickListener mClickListener;
    private final View.OnCreateContextMenuListener mOnCreateContextMenuListener;
    private AppInfo mSelectedAppInfo = null;

    RAdapter(final View.OnClickListener clickListener, final View.OnCreateContextMenuListener onCreateContextMenuListener) {
        mClickListener = clickListener;
        mOnCreateContextMenuListener = onCreateContextMenuListener;
    }

    void updateApps() {
        // The list is rebuilt from scratch and every row is rebound, so positions held from before
        // this call may point to other entries.
        mAppsList.clear();

        for (final AppInfo info : AppList.get()) {
            if (!info.isHidden()) {
                mAppsList.add(info);
            }
        }

        notifyDataSetChanged();
    }

    AppInfo getSelectedAppInfo() {
        return mSelectedAppInfo;
    }

    // Entry at an adapter position; hidden apps are not counted.
    AppInfo getAppInfo(int position) {
        return mAppsList.get(position);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        String strText = mAppsList.get(position).getLabel();
        Drawable inIcon =  mAppsList.get(position).getIcon();
        holder.textView.setText(strText);
        holder.img.setImageDrawable(inIcon);
    }

    @Override
    public int getItemCount() {
        return mAppsList.size();
    }

    @NonNull
    @Override
    public RAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.drawer_row, parent, false);
        return new ViewHolder(itemView);
    }

    class ViewHolder extends RecyclerView.ViewHolder 
    implements View.OnCreateContextMenuListener, View.OnClickListener {
        TextView textView;
        ImageView img;

        ViewHolder(View itemView) {
            super(itemView);
            textView = itemView.findViewById(R.id.view_text);
            img  = itemView.findViewById(R.id.view_icon);
            itemView.setOnClickListener(this);
            itemView.setOnCreateContextMenuListener(this);
        }

        @Override
        public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
            // getBindingAdapterPosition can be -1 for a holder that is no longer bound, so only a
            // position inside the list replaces the selection.
            if (getBindingAdapterPosition() >= 0 && getBindingAdapterPosition() < mAppsList.size()) {
                mSelectedAppInfo = mAppsList.get(getBindingAdapterPosition());
            }
            mOnCreateContextMenuListener.onCreateContextMenu(menu, v, menuInfo);
        }

        public void onClick(View v) {
            if (getBindingAdapterPosition() >= 0 && getBindingAdapterPosition() < mAppsList.size()) {
                mSelectedAppInfo = mAppsList.get(getBindingAdapterPosition());
            }
            mClickListener.onClick(v);
            // Cleared after the listener returns, so the selection is visible only during the
            // click callback.
            mSelectedAppInfo = null;
        }
    }
}
