package tasks;

import app.icons.AppList;

/**
 * Runs on the UI thread when an IconLoaderThread is done (kind 3): ends the load and, when the
 * loaded list differs or a reload was requested, makes it the instance and notifies the listeners.
 */
public final class UiTask implements Runnable {
    public final int kind;
    public final Object payload;

    public UiTask(int kind, Object payload) {
        this.kind = kind;
        this.payload = payload;
    }

    @Override
    public final void run() {
        AppList list = (AppList) payload;
        AppList.loading = false;
        if (AppList.reloadRequested || !list.equals(AppList.instance)) {
            AppList.instance = list;
            AppList.reloadRequested = false;
            AppList.notifyListeners();
        }
    }
}
