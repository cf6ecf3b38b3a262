/*
 * Ad settings parsed by Gson from the node-list reply. Only needAdLoad has a setter, so callers
 * can override that one value locally after parsing.
 */
package com.pellara.ss.api2.response;

public class AdStrategy {

    private boolean needAdLoad;
    private int openTimeBeforeAd;
    private int maxTimesAdPerDay;
    private int adFreeInterval;

    public boolean isNeedAdLoad() {
        return needAdLoad;
    }

    public void setNeedAdLoad(boolean needAdLoad) {
        this.needAdLoad = needAdLoad;
    }

    public int getOpenTimeBeforeAd() {
        return openTimeBeforeAd;
    }

    public int getMaxTimesAdPerDay() {
        return maxTimesAdPerDay;
    }

    public int getAdFreeInterval() {
        return adFreeInterval;
    }
}
