/*
 * Holds one icon picker row and routes its taps by the entry's type code. A tap on the expand
 * button shows the subtitle in a dialog, adding a delete action for type 0 and an unpack action
 * for type 2. A tap on the row itself, by type, opens a web page (1), starts a zip or image picker
 * through the activity's pickerLauncher (2, 3), explains custom icons (4), replaces packList with
 * one pack's images (0), switches to MonochromeActivity (6), or applies a chosen icon file (5).
 * Opening a pack fills the list with type 5 rows, so picking an icon takes two taps.
 */
package app.icons;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import androidx.appcompat.app.AlertDialog;

import com.lanlezo.merelauncher.IconPickerActivity;
import com.lanlezo.merelauncher.MonochromeActivity;
import com.lanlezo.merelauncher.R;

import java.io.File;
import java.util.ArrayList;

public final class IconViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    public final IconPickerAdapter adapter;
    public final TextView title;
    /**
     * These initializers run after super(view) has set itemView, because Java runs field
     * initializers after the superclass constructor returns.
     */
    public final ImageView icon = (ImageView) this.itemView.findViewById(R.id.icon);
    public final ImageView nightIcon = (ImageView) this.itemView.findViewById(R.id.nightIcon);
    public final ImageView expandIcon = (ImageView) this.itemView.findViewById(R.id.expandIcon);

    public IconViewHolder(IconPickerAdapter adapter, View view) {
        super(view);
        this.adapter = adapter;
        this.title = (TextView) this.itemView.findViewById(R.id.title);
        // The row and its expand button share this listener, and onClick tells them apart by view
        // id.
        this.itemView.setOnClickListener(this);
        this.expandIcon.setOnClickListener(this);
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        int adapterPosition = getAdapterPosition();
        IconPickerAdapter iconPickerAdapter = this.adapter;
        // A negative adapter position means the holder is not bound to any item, so the tap is
        // dropped.
        if (adapterPosition < 0) {
            return;
        }
        IconPickerActivity iconPickerActivity = iconPickerAdapter.activity;
        // This guards against a list that has shrunk since the row was bound.
        if (adapterPosition >= iconPickerActivity.packList.size()) {
            return;
        }
        IconEntry iconEntry = (IconEntry) iconPickerActivity.packList.get(adapterPosition);
        if (view.getId() == R.id.expandIcon) {
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(iconPickerActivity);
            String str = iconEntry.subtitle;
            dialogBuilder.setMessage(str);
            dialogBuilder.setNegativeButton(android.R.string.ok, null);
            int i3 = iconEntry.type;
            if (i3 == 0) {
                dialogBuilder.setPositiveButton(R.string.delete, new IconPackUninstallListener(iconPickerActivity, iconEntry, 0));
            } else if (i3 == 2) {
                dialogBuilder.setPositiveButton(R.string.unpack, new IconPackActionListener(iconPickerActivity, 0));
            }
            dialogBuilder.show();
            return;
        }
        int i4 = iconEntry.type;
        if (i4 == 1) {
            iconPickerActivity.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("https://launcher.example/icons/")));
            return;
        }
        Uri nightUri = null;
        if (i4 == 2) {
            Intent intent = new Intent("android.intent.action.GET_CONTENT");
            intent.setType("application/zip");
            // pendingAction is set before the launch: 1 for the zip request here, 2 for the image
            // request below, so the two requests through the same pickerLauncher can be told
            // apart.
            iconPickerActivity.pendingAction = 1;
            iconPickerActivity.pickerLauncher.launch(intent);
            return;
        }
        if (i4 == 3) {
            Intent intent2 = new Intent("android.intent.action.GET_CONTENT");
            intent2.setType("image/*");
            iconPickerActivity.pendingAction = 2;
            iconPickerActivity.pickerLauncher.launch(intent2);
            return;
        }
        if (i4 == 4) {
            AlertDialog.Builder dialogBuilder2 = new AlertDialog.Builder(iconPickerActivity);
            dialogBuilder2.setTitle(R.string.custom_icon_description);
            dialogBuilder2.setNegativeButton(android.R.string.ok, new IconPackActionListener(iconPickerActivity, 1));
            dialogBuilder2.create();
            dialogBuilder2.show();
            return;
        }
        if (i4 == 0) {
            // Replace the list with the image files of the chosen icon pack
            ArrayList arrayList = iconPickerActivity.packList;
            // The list is cleared before the folder check, so a pack folder that no longer exists
            // leaves an empty list.
            arrayList.clear();
            // The pack folder is looked up by the entry's label inside iconPacksDir.
            File file = new File(iconPickerActivity.iconPacksDir, iconEntry.label);
            if (file.exists()) {
                File file2 = new File(file, "night");
                boolean nightExists = file2.exists();
                File[] files = file.listFiles();
                if (files != null) {
                    for (File file3 : files) {
                        // Subfolders (including night), unreadable files and info.txt are skipped,
                        // and only the listed image extensions are kept, compared
                        // case-insensitively.
                        if (!file3.isDirectory() && file3.canRead() && !"info.txt".equals(file3.getName())) {
                            String lowerCase = file3.getName().toLowerCase();
                            if (lowerCase.endsWith(".webp") || lowerCase.endsWith(".png") || lowerCase.endsWith(".jpg") || lowerCase.endsWith(".jpeg") || lowerCase.endsWith(".gif")) {
                                // A night icon is paired only when night/ holds a file with
                                // exactly the same name; for example, pack/app.png pairs with
                                // pack/night/app.png.
                                File file4 = (nightExists && (file4 = new File(file2, file3.getName())).exists()) ? file4 : null;
                                // The label is the name before the first dot, so a.b.png is listed
                                // as a.
                                arrayList.add(new IconEntry(file3.getName().split("\\.")[0], file3, file4));
                            }
                        }
                    }
                }
            }
            iconPickerActivity.adapter.notifyDataSetChanged();
            return;
        }
        if (i4 == 6) {
            Intent intent3 = new Intent(iconPickerActivity, MonochromeActivity.class);
            intent3.putExtra("extra_package_name", iconPickerActivity.packageName);
            iconPickerActivity.startActivity(intent3);
            // The picker closes after starting the monochrome screen, which receives the same
            // package name extra.
            iconPickerActivity.finish();
            return;
        }
        if (i4 == 5) {
            Uri iconUri = Uri.fromFile(iconEntry.iconFile);
            File file5 = iconEntry.nightIconFile;
            if (file5 != null) {
                // nightUri stays null when the entry has no paired night file.
                nightUri = Uri.fromFile(file5);
            }
            iconPickerActivity.applyCustomIcon(iconUri, nightUri);
        }
    }
}
