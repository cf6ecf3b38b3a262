/*
 * One instance per application context keeps the list in memory. It is loaded from ProxyPrefs
 * once, at construction. Each add or remove that changes the list writes it back and sets the
 * flag. All public methods synchronize on the instance, and getProxyAppList hands out a copy, so
 * callers never change the shared list outside the lock.
 */
package com.pellara.ss.shadowsocks.core;

import android.content.Context;
import android.os.Build;

import app.prefs.ProxyPrefs;
import app.util.JsonUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The apps whose traffic goes through the VPN, kept as a JSON array in ProxyPrefs. INIT_PROXY_FLAG
 * is "1" once a list has been stored; before that the list is empty (every app uses the VPN).
 */
public class AppProxyManager {

    /**
     * Computed once when the class loads; true on API 21 and above.
     */
    public static boolean isLollipopOrAbove = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;

    private static AppProxyManager instance;

    private final Context context;
    private final List<String> proxyAppList = new ArrayList<>();

    private AppProxyManager(Context context) {
        this.context = context;
        // Without the flag any stored list is ignored, so a first run starts with an empty list.
        if ("1".equals(ProxyPrefs.getInitProxyFlag(context))) {
            List<String> stored = JsonUtils.fromJson(ProxyPrefs.getInUseProxyList(context), String.class);
            // A null parse result leaves the list empty instead of failing.
            if (stored != null) {
                proxyAppList.addAll(stored);
            }
        }
    }

    public static synchronized AppProxyManager getInstance(Context context) {
        Context app = context.getApplicationContext();
        // Compares by identity with the application context. A different Application object, e.g.
        // in a test, replaces the instance, which then reloads from preferences.
        if (instance == null || instance.context != app) {
            instance = new AppProxyManager(app);
        }
        return instance;
    }

    public synchronized List<String> getProxyAppList() {
        return new ArrayList<>(proxyAppList);
    }

    public synchronized boolean isAppProxy(String packageName) {
        return proxyAppList.contains(packageName);
    }

    public synchronized void addProxyApp(String packageName) {
        // Duplicates are ignored, and nothing is written when the list is unchanged.
        if (!proxyAppList.contains(packageName)) {
            proxyAppList.add(packageName);
            save();
        }
    }

    public synchronized void removeProxyApp(String packageName) {
        // remove(Object) returns false for an absent package, which skips the write.
        if (proxyAppList.remove(packageName)) {
            save();
        }
    }

    private void save() {
        ProxyPrefs.setInUseProxyList(context, JsonUtils.toJson(proxyAppList));
        // The flag is set on every write, so removing the last app stores "[]" with the flag set,
        // and later loads read it as a stored empty list.
        ProxyPrefs.setInitProxyFlag(context, "1");
    }
}
