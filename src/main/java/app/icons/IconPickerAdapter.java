/*
 * Binds the activity's packList of IconEntry rows into a RecyclerView using the icon_entry layout,
 * reading the list and itemHeight straight from the IconPickerActivity it holds. The activity owns
 * the list, so after changing it, code must call notifyDataSetChanged on this adapter, as
 * IconViewHolder does after loading a pack. Each row shows up to two icon images, a title and an
 * expand button.
 */
package app.icons;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lanlezo.merelauncher.IconPickerActivity;
import com.lanlezo.merelauncher.R;

public final class IconPickerAdapter extends RecyclerView.Adapter {
    public final IconPickerActivity activity;

    public IconPickerAdapter(IconPickerActivity iconPickerActivity) {
        this.activity = iconPickerActivity;
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public final int getItemCount() {
        // The count is read live from packList, so it only matches the displayed rows if every
        // change to the list is followed by a notify.
        return this.activity.packList.size();
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        IconViewHolder iconViewHolder = (IconViewHolder) viewHolder;
        IconPickerActivity iconPickerActivity = this.activity;
        IconEntry iconEntry = (IconEntry) iconPickerActivity.packList.get(i);
        // The image is decoded from disk on every bind. A missing file or one that cannot be
        // decoded yields null and hides the view (8 is GONE, 0 is VISIBLE).
        Drawable drawable = iconEntry.iconFile != null ? Drawable.createFromPath(iconEntry.iconFile.getPath()) : null;
        ImageView imageView = iconViewHolder.icon;
        if (drawable != null) {
            // A recycled view keeps its old image when the new drawable is null, but the
            // visibility line below hides it.
            imageView.setImageDrawable(drawable);
        }
        imageView.setVisibility(drawable == null ? 8 : 0);
        Drawable drawable2 = iconEntry.nightIconFile != null ? Drawable.createFromPath(iconEntry.nightIconFile.getPath()) : null;
        ImageView imageView2 = iconViewHolder.nightIcon;
        if (drawable2 != null) {
            imageView2.setImageDrawable(drawable2);
        }
        imageView2.setVisibility(drawable2 == null ? 8 : 0);
        String str = iconEntry.label;
        // A null label binds as empty text rather than leaving a recycled row's old title in
        // place.
        if (str == null) {
            str = "";
        }
        TextView textView = iconViewHolder.title;
        textView.setText(str);
        // Left padding grows by one itemHeight per icon shown, so both icons at itemHeight 48 give
        // 96. Right padding reserves room for the expand button, shown whenever there is a
        // subtitle.
        textView.setPadding((drawable == null ? 0 : iconPickerActivity.itemHeight) + (drawable2 == null ? 0 : iconPickerActivity.itemHeight), 0, iconEntry.subtitle == null ? 0 : iconPickerActivity.itemHeight, 0);
        iconViewHolder.expandIcon.setVisibility(iconEntry.subtitle != null ? 0 : 8);
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new IconViewHolder(this, LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.icon_entry, viewGroup, false));
    }
}
