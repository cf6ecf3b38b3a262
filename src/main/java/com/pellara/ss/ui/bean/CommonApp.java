/*
 * Holds one entry for the common-apps row: a package name fixed at construction and a launch count
 * that starts at 0 and can be changed later.
 */
package com.pellara.ss.ui.bean;

public class CommonApp {
    private String packageName;
    private int launchCount;

    public CommonApp(String packageName) {
        this.packageName = packageName;
    }

    public String getPackageName() {
        return packageName;
    }

    public int getLaunchCount() {
        return launchCount;
    }

    public void setLaunchCount(int launchCount) {
        this.launchCount = launchCount;
    }
}
