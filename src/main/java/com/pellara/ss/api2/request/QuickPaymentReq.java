/*
 * Request body for a one-step Alipay payment. It combines the goods fields of order creation with
 * the payment fields of the pay-order call, but has no order number or memberId.
 * HttpService.quickPayment attaches the token header.
 */
package com.pellara.ss.api2.request;

import android.content.Context;

public class QuickPaymentReq extends BaseReq {

    private long goodsId;
    private String goodsName;
    /**
     * This field is named currencyType, while CreateAlipayOrderReq uses currentType. Each JSON key
     * follows its own field name, so the two requests send different keys.
     */
    private int currencyType;
    private int totalFee;
    private String appId;
    private String clientIp;
    private long clientTime;
    private String notifyUrl;
    private int signType;

    public QuickPaymentReq(Context c) {
        super(c);
    }

    public void setGoodsId(long goodsId) {
        this.goodsId = goodsId;
    }

    public void setGoodsName(String goodsName) {
        this.goodsName = goodsName;
    }

    public void setCurrencyType(int currencyType) {
        this.currencyType = currencyType;
    }

    public void setTotalFee(int totalFee) {
        this.totalFee = totalFee;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setClientIp(String clientIp) {
        this.clientIp = clientIp;
    }

    public void setClientTime(long clientTime) {
        this.clientTime = clientTime;
    }

    public void setNotifyUrl(String notifyUrl) {
        this.notifyUrl = notifyUrl;
    }

    public void setSignType(int signType) {
        this.signType = signType;
    }
}
