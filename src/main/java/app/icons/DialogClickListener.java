/*
 * Handles a click in one of three dialogs, picked by kind, with host, payload and extra cast to
 * what that branch needs. For any kind other than 0 or 1, payload is a list of labels: the last
 * item opens a new-label dialog and each other item becomes the entry's custom label. Kind 1
 * deletes the listed files, then installs an icon pack from a Uri and reloads the packs. Kind 0
 * applies a typed name to every matching favorite, moves the custom icon file and drops the cached
 * icon before notifying list listeners.
 */
package app.icons;

import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.widget.EditText;

import com.lanlezo.merelauncher.IconPickerActivity;
import com.lanlezo.merelauncher.MainActivity;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.List;

import files.IconFileNames;

public final class DialogClickListener implements DialogInterface.OnClickListener {
    /**
     * Selects the branch in onClick: 0 renames a favorite, 1 installs an icon pack, and any other
     * value handles a label choice.
     */
    public final int kind;
    public final Object host, payload, extra;
    
    /**
     * Parameters map in a different order from the fields: context becomes host, value becomes
     * payload, edit becomes extra and option becomes kind.
     */
    public DialogClickListener(final Object context, final Serializable value, final Object edit, final int option) {
        kind = option;
        host = context;
        payload = value;
        extra = edit;
    }
    
    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
        switch (kind) {
            default://Main
                int i = MainActivity.NONE;
                MainActivity main = (MainActivity) host;
                List<CharSequence> _list = (List<CharSequence>) payload;
                // With three labels, targetIndex is 2: which 2 opens the new-label dialog, 0 or 1
                // sets that label, and any other which does nothing.
                int targetIndex = _list.size() - 1;
                AppEntry entry = (AppEntry)extra;
                if (which == targetIndex) {
                    main.showNewLabelDialog(entry);
                } else
                if (which >= 0 && which < _list.size() - 1) {
                    entry.setCustomLabel(main, (String) _list.get(which));
                }
                break;
            case 1://IconPickerActivity
                int mode = IconPickerActivity.MODE_NONE;
                IconPickerActivity main2 = (IconPickerActivity) host;
                // Files are deleted before extraction starts, so they stay deleted even when
                // installation fails.
                for(File item: (List<File>)payload){
                    AppList.deleteRecursive(item);
                }
                Uri iconPackUri = (Uri)extra;
                try{
                    main2.extractIconPack(iconPackUri, main2.iconPacksDir);
                }catch(IOException ex){
                    ex.printStackTrace();
                    main2.showSnackbar("Installation failed");
                    return;
                }
                main2.showSnackbar("Icon pack installed");
                main2.reloadIconPacks();
                break;
            case 0:
                // Retrieve the current context (FavoritesFragment)
                FavoritesFragment favoritesFragment = (FavoritesFragment) host;
                
                // Get the current context of the fragment
                Context context = favoritesFragment.requireContext();
                
                // Retrieve the new name (label) from the EditText
                String newName = ((EditText) extra).getText().toString();
                
                // Retrieve the previous name
                String packageFilename = (String) payload;
                
                // Call 'search' to find all FavoriteEntry objects matching the packageFilename
                List<FavoriteEntry> matchedAppEntries = AppList.search(packageFilename);
                
                // Set the custom label for all matched AppEntries
                for (FavoriteEntry appEntry : matchedAppEntries) {
                    // Every favorite whose package filename matches gets the same label, not just
                    // the one that was clicked.
                    appEntry.data.setCustomLabel(context, newName);
                }
                
                // Handle the file renaming in the "icon_custom" directory
                File customIconDir = new File(context.getDir("icon_custom", Context.MODE_PRIVATE), packageFilename);
                // The custom icon is moved only if one exists under the old package filename.
                if (customIconDir.exists()) {
                    File newIconFile = new File(context.getDir("icon_custom", Context.MODE_PRIVATE), newName);
                    customIconDir.renameTo(newIconFile); // Rename the file
                }
                
                // Handle the deletion of the cached icon in the "icon_cache_full" directory
                File cacheIconFile = new File(context.getDir("icon_cache_full", Context.MODE_PRIVATE), IconFileNames.fileNameFor((String)packageFilename, ".png"));
                // The cached icon name comes from IconFileNames with a ".png" suffix, so it only
                // matches files named the same way.
                if (cacheIconFile.exists()) {
                    cacheIconFile.delete(); // Delete the cached icon
                }
                // Listeners are notified only after the labels and files have changed.
                AppList.notifyListeners();
        }
    }
}
