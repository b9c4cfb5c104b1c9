/*
 * Holds either an app or a group header for the favorites; a header has no AppEntry and uses its
 * text as both label and packageName. Entries sort by label, ignoring case.
 */
package app.icons;

public final class FavoriteEntry implements Comparable {
    public final AppEntry data;
    public final boolean isHeader;
    public final String label, packageName;

    public FavoriteEntry(AppEntry item) {
        data = item;
        label = item.label;
        packageName = item.packageName;
        isHeader = false;
    }
    
    public FavoriteEntry(String header) {
        data = null;
        label = header;
        packageName = header;
        isHeader = true;
    }

    @Override
    public final int compareTo(Object o) {
        return label.compareToIgnoreCase(((FavoriteEntry) o).label);
    }

    @Override
    public final boolean equals(Object item){
        if(item instanceof FavoriteEntry){
            // Equality compares only packageName, ignoring case, so a header equals an app whose
            // package name matches its text.
            return (this.packageName.equalsIgnoreCase(((FavoriteEntry)item).packageName));
        }
        return false;
    }
}
