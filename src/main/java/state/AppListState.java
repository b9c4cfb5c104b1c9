package state;

import java.util.ArrayList;
import java.util.HashMap;

import settings.ListSettings;

/**
 * A snapshot of an app list: its settings, groups, apps and warnings.
 */
public final class AppListState {
    public final ListSettings settings;
    public final HashMap groups;
    public final ArrayList apps;
    public final ArrayList warnings;

    public AppListState(ListSettings settings, HashMap groups, ArrayList apps, ArrayList warnings) {
        this.settings = settings;
        this.groups = groups;
        this.apps = apps;
        this.warnings = warnings;
    }
}
