/*
 * Lets the user pick an icon for the app named by the extra_package_name intent extra. onCreate
 * sets up a list and fills packList through reloadIconPacks, which adds one entry per folder in
 * the private icon_packs directory plus fixed action entries. Results from pickerLauncher come
 * back to onActivityResult, which uses pendingAction to tell a zip install (1) from an image pick
 * (2) and then resets it to MODE_NONE. A zip is first scanned by readZipPackNames; folder names
 * that clash with installed packs raise a confirm dialog, otherwise extractIconPack unpacks it and
 * the list reloads. A picked image goes to applyCustomIcon, which saves it for packageName and
 * closes the activity.
 */
package com.lanlezo.merelauncher;

import app.icons.AppList;
import app.icons.DialogClickListener;
import app.icons.IconEntry;
import app.icons.IconPickerAdapter;
import app.icons.ThemedActivity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class IconPickerActivity extends ThemedActivity implements ActivityResultCallback {
public static final int MODE_NONE              = 0;

/**
 * Rebuilt from scratch on every reloadIconPacks call, and the adapter is notified after each
 * rebuild.
 */
public final java.util.ArrayList packList              = new java.util.ArrayList<>();
public IconPickerAdapter adapter                       = null;
public File iconPacksDir                               = null;
/**
 * Icon size plus the item border on both sides, computed in onCreate.
 */
public int itemHeight                                  = 0;
public ActivityResultLauncher pickerLauncher           = null;
public String packageName                              = null;
/**
 * Which kind of picker result onActivityResult expects; 0 means none is pending.
 */
public int pendingAction                               = 0;

public final void reloadIconPacks() {
    packList.clear();

    if(!iconPacksDir.exists())
        iconPacksDir.mkdir();

    // listFiles returns null on an I/O error, in which case only the fixed entries below are
    // added.
    File[] files = iconPacksDir.listFiles();
    if(files != null) {
        for (File d : files) {
            // Only folders count as packs; plain files in the directory are ignored, and the
            // folder name becomes the entry name.
            if (d.isDirectory()) {
                String dir_name = d.getName();
                String dir_description = null;

                File info_file = new File(d, "info.txt");
                if (info_file.exists() && info_file.canRead()) {
                    // info.txt is read with one read call of at most 500 chars. A full buffer gets
                    // its tail replaced: chars 0 to 495 are kept, 496 to 498 become '.', and 499
                    // becomes '\0' and is left out. Only the chars read make the description.
                    int max_size = 500;
                    char[] tinfo = new char[max_size];

                    // Any read error or an empty file leaves dir_description null, so the default
                    // text below is used.
                    try {
                        FileInputStream fis = new FileInputStream(info_file);
                        InputStreamReader r = new InputStreamReader(fis);

                        int res = r.read(tinfo, 0, max_size);

                        if (res >= max_size) {
                            tinfo[max_size - 4] = '.';
                            tinfo[max_size - 3] = '.';
                            tinfo[max_size - 2] = '.';
                            tinfo[max_size - 1] = '\0';
                        }

                        if (res > 0)
                            dir_description = new String(tinfo, 0, Math.min(res, max_size - 1));

                        try {
                            fis.close();
                        } catch (Exception e) { }
                    } catch (Exception e) { }
                }

                // Folders without a readable, non-empty info.txt get this default description
                // string.
                if(dir_description == null)
                    dir_description = this.getResources().getString(2131820613);

                packList.add(new IconEntry(dir_name, dir_description));
            }
        }
    }

    // Special entries after the installed packs.
        if(packList.isEmpty()) // Only when no icon packs were found.
            packList.add(new IconEntry(this, 2131820609, 2131820610, 1));

    // These four entries, with action codes 2, 3, 6 and 4, are appended on every reload whether or
    // not packs exist.
    packList.add(new IconEntry(this, 2131820611, 2131820612, 2));
            packList.add(new IconEntry(this, 2131820605, 2131820606, 3));
            packList.add(new IconEntry(this, 2131820607, 2131820608, 6));
    packList.add(new IconEntry(this, 2131820617, 2131820618, 4));

    // The adapter must already be set, which is why onCreate assigns it before the first reload.
    adapter.notifyDataSetChanged();
}

/**
 * A null icon URI passes null drawables straight to saveCustomIcon. An icon that fails to load
 * shows a message and saves nothing. package_info is only loaded once the icon has loaded.
 * finish() runs in every case, including after the load failure.
 */
public final void applyCustomIcon(Uri icon, Uri package_info) {
    Drawable dicon = null;
    Drawable dpackage_info = null;

    String pkg = packageName;

    if(icon != null) {
        dicon = AppList.loadDrawable(this, icon);
        if(dicon != null) {
            if(package_info != null)
                dpackage_info = AppList.loadDrawable(this, package_info);

            AppList.saveCustomIcon(this, dicon, dpackage_info, pkg);
        }
        else
            showSnackbar("Unable to load image");
    }
    else
        AppList.saveCustomIcon(this, dicon, dpackage_info, pkg);

    finish();
}

public final void extractIconPack(Uri pack_uri, File dist_root) throws IOException {
    try (final InputStream is = this.getContentResolver().openInputStream(pack_uri);
         final ZipInputStream zipInputStream = new ZipInputStream(new BufferedInputStream(is))) {

        // The canonical root is compared with each entry's canonical path. Because the separator
        // is appended, a root of /x/icon_packs does not match /x/icon_packs2/a.
        final String dist_root_canonical = dist_root.getCanonicalFile().getPath();
        final byte[] buf = new byte[8192];

        for(;;) {
            final ZipEntry zipEntry = zipInputStream.getNextEntry();
            if(zipEntry == null)
                break;

            // Skip entries that would land outside the destination folder.
            final File out_path = new File(dist_root, zipEntry.getName()).getCanonicalFile();
            // Example with root /x/icon_packs: entry "p/a.png" resolves to /x/icon_packs/p/a.png
            // and is kept, while "../a.png" resolves to /x/a.png and is skipped. An entry that
            // names the root itself also fails the test.
            if(!out_path.getPath().startsWith(dist_root_canonical + File.separator))
                continue;

            File parent;
            if(zipEntry.isDirectory())
                parent = out_path;
            else
                parent = out_path.getParentFile();

            // A folder that cannot be created throws and ends the whole extraction; files already
            // written stay on disk.
            if(parent.isDirectory() || parent.mkdirs()) {
                if (zipEntry.isDirectory())
                    continue;

                // An existing file at the same path is overwritten. Reading until -1 takes only
                // the current entry's bytes.
                try (final FileOutputStream out = new FileOutputStream(out_path)) {
                    int r;
                    while ((r = zipInputStream.read(buf)) != -1)
                        out.write(buf, 0, r);
                }
            }
            else
                throw new FileNotFoundException("Failed to ensure directory: " + parent.getAbsolutePath());
        }
    }
}

/**
 * Returns the top-level folder entries of the zip, or null when a top-level entry is a file or
 * "..". Deeper entries are not checked. Example: "p/" is added, "p/a.png" is ignored, and
 * "readme.txt" makes the result null. A zip holding only "p/a.png" without a "p/" entry gives an
 * empty list.
 */
public final java.util.ArrayList readZipPackNames(Uri pack_uri) throws IOException {
    java.util.ArrayList file_list = new java.util.ArrayList<>();

    try (final InputStream is = this.getContentResolver().openInputStream(pack_uri);
         final ZipInputStream zipInputStream = new ZipInputStream(new BufferedInputStream(is))) {

        for(;;) {
            final ZipEntry zipEntry = zipInputStream.getNextEntry();
            if(zipEntry == null)
                break;

            // Assure that all files are within a folder, and return null if the zip file is invalid.
            final File file = new File(zipEntry.getName());
            if(file.getParentFile() == null) {
                if(zipEntry.isDirectory() && !"..".equals(file.getName()))
                    file_list.add(file);
                else
                    return null;
            }
        }
    }

    return file_list;
}

    /**
     * A result with no Intent does nothing at all, and pendingAction is then left unchanged.
     */
    @Override public final void onActivityResult(Object activityResult) {
        ActivityResult result = (ActivityResult) activityResult;
        int resultCode = result.getResultCode();
        Intent result_val = result.getData();

        if(result_val != null) {
            switch(pendingAction) {
                case 1: // An icon pack zip was picked.
                    if (resultCode == RESULT_OK) {
                        Uri selectedFile = result_val.getData(); //The uri with the location of the file
                        if (selectedFile != null) {

                            java.util.ArrayList zipFiles;
                            try {
                                zipFiles = readZipPackNames(selectedFile);
                            } catch (IOException e) {
                                e.printStackTrace();
                                showSnackbar("Installation failed");
                                pendingAction = MODE_NONE;
                                // On a read error the install stops here, after resetting
                                // pendingAction itself because this break skips the reset below.
                                break;
                            }

                            if (zipFiles != null) {
                                if (!zipFiles.isEmpty()) {
                                    final java.util.ArrayList upgradePacks = new java.util.ArrayList<>();

                                    // Each top-level zip folder is matched by name against the
                                    // entries already in the packs directory; every match is
                                    // treated as an upgrade.
                                    File[] files = iconPacksDir.listFiles();
                                    if (files != null) {
                                        for (Object zipFileObj : zipFiles) {
                                            for (File installedPack : files) {
                                                File zipFile = (File) zipFileObj;
                                                if (zipFile.getName().equals(installedPack.getName())) // Do packs share folder names?
                                                    upgradePacks.add(installedPack);
                                            }
                                        }
                                    }

                                    if (!upgradePacks.isEmpty()) {
                                        // The message lists the clashing names, one per line,
                                        // between two string resources; Cancel leaves everything
                                        // as it was.
                                        StringBuilder sb = new StringBuilder();

                                        sb.append(getString(2131820616));

                                        for (Object file : upgradePacks) {
                                            sb.append("\n").append(((File) file).getName());
                                        }

                                        sb.append("\n").append(getString(2131820615));

                                        AlertDialog.Builder builder = new AlertDialog.Builder(this);
                                        builder.setMessage(sb.toString());
                                        builder.setPositiveButton(android.R.string.ok, new DialogClickListener(this, upgradePacks, selectedFile, 1));
                                        builder.setNegativeButton(android.R.string.cancel, null);
                                        builder.show();
                                    } else {
                                        // With no clashes the zip is unpacked directly and the
                                        // list is reloaded only on success.
                                        try {
                                            extractIconPack(selectedFile, iconPacksDir);
                                            showSnackbar("Icon pack installed");
                                            reloadIconPacks();
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                            showSnackbar("Installation failed");
                                        }
                                    }
                                } else
                                    showSnackbar("Zip file contained no icon packs");
                            } else
                                showSnackbar("Malformed icon pack");
                        }
                    }
                    // Reset no matter whether the pick succeeded, was cancelled or was rejected.
                    pendingAction = MODE_NONE;
                break;
                case 2: // A custom icon image was picked.
                    if(resultCode == RESULT_OK)
                        applyCustomIcon(result_val.getData(), null);
                    pendingAction = MODE_NONE;
                break;
            }
        }
    }

@Override public final void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(2131492892);

    packageName = getIntent().getStringExtra("extra_package_name");
    // Without a target package the activity closes at once, before iconPacksDir or the list is set
    // up.
    if(packageName == null) {
        finish(); return;
    }

    iconPacksDir = this.getDir("icon_packs", MODE_PRIVATE);

    ActivityResultContracts.StartActivityForResult contract = new ActivityResultContracts.StartActivityForResult();
    // Registered during onCreate, as the activity result API requires, before any picker can be
    // launched.
    pickerLauncher = registerForActivityResult(contract, this);

    final int iconSize = this.getResources().getDimensionPixelSize(2131165330);
    final int itemBorder = this.getResources().getDimensionPixelSize(2131165331);
    // Example: an icon size of 48 px and a border of 4 px give 56 px.
    itemHeight = iconSize + itemBorder + itemBorder;

    RecyclerView mRecyclerView = findViewById(R.id.icon_list);
    mRecyclerView.setAdapter(adapter = new IconPickerAdapter(this));
    LinearLayoutManager mLinearLayoutManager = new LinearLayoutManager(this); // vertical
    mRecyclerView.setLayoutManager(mLinearLayoutManager);

    reloadIconPacks();
}
}
