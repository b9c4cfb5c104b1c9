package app.icons;

import android.content.res.Resources;

import com.lanlezo.merelauncher.IconPickerActivity;

import java.io.File;

/**
 * Row model for the icon picker. type selects the action taken in IconViewHolder.onClick.
 */
public final class IconEntry {
    public final File iconFile;
    public final String label;
    public final File nightIconFile;
    public final String subtitle;
    public final int type;

    /**
     * Built from string resource ids. A subtitle id of 0 means no subtitle.
     */
    public IconEntry(IconPickerActivity iconPickerActivity, int i, int i2, int i3) {
        Resources resources = iconPickerActivity.getResources();
        this.type = i3;
        this.label = resources.getString(i);
        this.subtitle = i2 != 0 ? resources.getString(i2) : null;
        this.iconFile = null;
        this.nightIconFile = null;
    }

    public IconEntry(String str, String str2) {
        this.type = 0;
        this.label = str;
        this.subtitle = str2;
        this.iconFile = null;
        this.nightIconFile = null;
    }

    /**
     * An image inside a pack, always type 5. nightIconFile may be null.
     */
    public IconEntry(String str, File file, File file2) {
        this.type = 5;
        this.label = str;
        this.subtitle = null;
        this.iconFile = file;
        this.nightIconFile = file2;
    }
}
