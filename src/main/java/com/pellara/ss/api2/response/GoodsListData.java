/*
 * Plan-list reply with one annual and one monthly GoodsDetails; either is null when absent.
 */
package com.pellara.ss.api2.response;

public class GoodsListData {

    private GoodsDetails annual;
    private GoodsDetails monthly;

    public GoodsDetails getAnnual() {
        return annual;
    }

    public GoodsDetails getMonthly() {
        return monthly;
    }
}
