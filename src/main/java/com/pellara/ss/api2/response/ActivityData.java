/*
 * Gson-filled reply for the first-recharge activity, read through getters only. Prices arrive both
 * as display strings and as an int totalPrice. goodsId, goodsName, currencyType and totalPrice
 * line up with the fields that the order requests take.
 */
package com.pellara.ss.api2.response;

public class ActivityData {

    /**
     * Gson matches the JSON key "isPop" to this field name; it reads fields, not the isPop()
     * getter.
     */
    private boolean isPop;
    private int extraTime;
    private String pricePerDay;
    private int realDays;
    private String price;
    private long goodsId;
    private String goodsName;
    private int currencyType;
    private int totalPrice;

    public boolean isPop() {
        return isPop;
    }

    public int getExtraTime() {
        return extraTime;
    }

    public String getPricePerDay() {
        return pricePerDay;
    }

    public int getRealDays() {
        return realDays;
    }

    public String getPrice() {
        return price;
    }

    public long getGoodsId() {
        return goodsId;
    }

    public String getGoodsName() {
        return goodsName;
    }

    public int getCurrencyType() {
        return currencyType;
    }

    public int getTotalPrice() {
        return totalPrice;
    }
}
