package app.icons;

public final class AppEntry2 implements Comparable {
    public final AppEntry data;
    public final boolean isHeader;
    public final String label, packageName;

    public AppEntry2(AppEntry item) {
        data = item;
        label = item.label;
        packageName = item.packageName;
        isHeader = false;
    }
    
    public AppEntry2(String header) {
        data = null;
        label = header;
        packageName = header;
        isHeader = true;
    }

    @Override
    public final int compareTo(Object o) {
        return label.compareToIgnoreCase(((AppEntry2) o).label);
    }

    @Override
    public final boolean equals(Object item){
        if(item instanceof AppEntry2){
            return (this.packageName.equalsIgnoreCase(((AppEntry2)item).packageName));
        }
        return false;
    }
}
