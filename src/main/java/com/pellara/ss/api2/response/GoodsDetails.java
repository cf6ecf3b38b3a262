/*
 * One purchasable plan, filled by Gson or built by hand through its setters. Amounts come in two
 * forms: totalPrice and userDays as ints, and four price fields as strings. No method here derives
 * one form from another, so keeping them consistent is up to whoever sets them.
 */
package com.pellara.ss.api2.response;

public class GoodsDetails {

    /**
     * goodsId is a long, the same type as the goodsId that CreateAlipayOrderReq and
     * QuickPaymentReq send.
     */
    private long goodsId;
    private String goodsName;
    private int totalPrice;
    private int currencyType;
    private int userDays;
    /**
     * The String price fields hold whatever text the server sent, formatting included; parse them
     * before doing arithmetic.
     */
    private String discount;
    private String originalPrice;
    private String price;
    private String pricePerDay;

    public long getGoodsId() {
        return goodsId;
    }

    public void setGoodsId(long goodsId) {
        this.goodsId = goodsId;
    }

    public String getGoodsName() {
        return goodsName;
    }

    public void setGoodsName(String goodsName) {
        this.goodsName = goodsName;
    }

    public int getTotalPrice() {
        return totalPrice;
    }

    public void setTotalPrice(int totalPrice) {
        this.totalPrice = totalPrice;
    }

    public int getCurrencyType() {
        return currencyType;
    }

    public void setCurrencyType(int currencyType) {
        this.currencyType = currencyType;
    }

    public int getUserDays() {
        return userDays;
    }

    public void setUserDays(int userDays) {
        this.userDays = userDays;
    }

    public String getDiscount() {
        return discount;
    }

    public void setDiscount(String discount) {
        this.discount = discount;
    }

    public String getOriginalPrice() {
        return originalPrice;
    }

    public void setOriginalPrice(String originalPrice) {
        this.originalPrice = originalPrice;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getPricePerDay() {
        return pricePerDay;
    }

    public void setPricePerDay(String pricePerDay) {
        this.pricePerDay = pricePerDay;
    }
}
