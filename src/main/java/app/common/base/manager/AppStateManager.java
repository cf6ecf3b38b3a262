/*
 * Keeps one process-wide instance that holds the application context taken from whatever Context
 * is passed to init, so no Activity is retained by the static field.
 */
package app.common.base.manager;

import android.content.Context;

public class AppStateManager {
    private static final AppStateManager INSTANCE = new AppStateManager();

    private Context appContext;

    public static AppStateManager getInstance() {
        return INSTANCE;
    }

    public void init(Context c) {
        // getApplicationContext is stored rather than c itself, which would otherwise keep a
        // passed Activity alive for the whole process.
        appContext = c.getApplicationContext();
    }
}
