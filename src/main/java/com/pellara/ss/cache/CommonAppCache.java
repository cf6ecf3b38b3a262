/*
 * Every operation loads the whole list from preferences, works on a fresh copy and, when something
 * changed, writes the whole list back. Nothing is held in memory between calls, so each call sees
 * the latest stored list. addApp inserts with a zero count, and recordLaunch increments a count,
 * inserting the app first if needed. getCommonApps filters and sorts for display, while
 * getPackageNames returns every stored name.
 */
package com.pellara.ss.cache;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import app.util.JsonUtils;
import app.util.PrefsHelper;

import com.pellara.ss.ui.bean.CommonApp;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The main screen's row of apps, kept as a JSON array in the "data" preferences.
 */
public class CommonAppCache {
    private static final String KEY = "COMMON_APP_LIST";

    public static void addApp(Context c, String pkg) {
        List<CommonApp> apps = load(c);
        // Duplicates are ignored, so adding an app that is already kept neither resets its launch
        // count nor rewrites preferences.
        if (find(apps, pkg) == null) {
            apps.add(new CommonApp(pkg));
            save(c, apps);
        }
    }

    public static void recordLaunch(Context c, String pkg) {
        List<CommonApp> apps = load(c);
        CommonApp app = find(apps, pkg);
        // A launch of an app not yet kept adds it here, so its count starts at 1 after the
        // increment below.
        if (app == null) {
            app = new CommonApp(pkg);
            apps.add(app);
        }
        app.setLaunchCount(app.getLaunchCount() + 1);
        save(c, apps);
    }

    /**
     * The kept apps that are still installed, most launched first (ties keep the order they were added).
     */
    public static List<CommonApp> getCommonApps(Context c) {
        PackageManager pm = c.getPackageManager();
        List<CommonApp> installed = new ArrayList<>();
        for (CommonApp app : load(c)) {
            try {
                // getPackageInfo throws NameNotFoundException for an uninstalled package. Such
                // apps are skipped here but stay stored, so reinstalling one brings it back with
                // its old count.
                pm.getPackageInfo(app.getPackageName(), 0);
                installed.add(app);
            } catch (PackageManager.NameNotFoundException ignored) {
            }
        }
        // Collections.sort is stable, which is what preserves the tie order; e.g. stored [A:2,
        // B:5, C:2] sorts to B, A, C.
        Collections.sort(installed, (a, b) -> Integer.compare(b.getLaunchCount(), a.getLaunchCount()));
        return installed;
    }

    /**
     * Unlike getCommonApps, this includes every stored package, installed or not, in stored order,
     * e.g. "a.b,c.d". An empty list gives "".
     */
    public static String getPackageNames(Context c) {
        List<String> names = new ArrayList<>();
        for (CommonApp app : load(c)) {
            names.add(app.getPackageName());
        }
        return TextUtils.join(",", names);
    }

    private static CommonApp find(List<CommonApp> apps, String pkg) {
        for (CommonApp app : apps) {
            // pkg is the argument of equals, so a null pkg matches nothing instead of throwing.
            if (app.getPackageName().equals(pkg)) {
                return app;
            }
        }
        return null;
    }

    private static List<CommonApp> load(Context c) {
        String json = PrefsHelper.getString(c, KEY, "");
        // An empty or missing preference gives an empty list without calling Gson.
        List<CommonApp> apps = TextUtils.isEmpty(json) ? null : JsonUtils.fromJson(json, CommonApp.class);
        // The result is copied into a new ArrayList so callers can always add to it, whatever list
        // Gson returned.
        return apps == null ? new ArrayList<>() : new ArrayList<>(apps);
    }

    private static void save(Context c, List<CommonApp> apps) {
        PrefsHelper.putString(c, KEY, JsonUtils.toJson(apps));
    }
}
