/*
 * Holds one immutable row of the icon picker list, and the constructor used fixes its type. The
 * resource constructor takes a caller-chosen type with string-resource label and subtitle. The
 * (label, subtitle) constructor always gives type 0. The file constructor always gives type 5,
 * with an icon file and an optional night variant. Only type 5 rows carry files.
 */
package app.icons;

import android.content.res.Resources;

import com.lanlezo.merelauncher.IconPickerActivity;

import java.io.File;

public final class IconEntry {
    public final File iconFile;
    public final String label;
    public final File nightIconFile;
    public final String subtitle;
    public final int type;

    public IconEntry(IconPickerActivity iconPickerActivity, int labelId, int subtitleId, int type) {
        Resources resources = iconPickerActivity.getResources();
        this.type = type;
        this.label = resources.getString(labelId);
        // A subtitleId of 0 means no subtitle; a null subtitle hides the row's expand button and
        // removes its right padding in the adapter.
        this.subtitle = subtitleId != 0 ? resources.getString(subtitleId) : null;
        this.iconFile = null;
        this.nightIconFile = null;
    }

    public IconEntry(String label, String subtitle) {
        this.type = 0;
        this.label = label;
        this.subtitle = subtitle;
        this.iconFile = null;
        this.nightIconFile = null;
    }

    public IconEntry(String label, File iconFile, File nightIconFile) {
        this.type = 5;
        this.label = label;
        this.subtitle = null;
        this.iconFile = iconFile;
        this.nightIconFile = nightIconFile;
    }
}
