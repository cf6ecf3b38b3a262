/*
 * Reply to order creation: the server's order number, plus the goods name and int total fee as
 * they appear in the reply.
 */
package com.pellara.ss.api2.response;

public class CreateAlipayOrderData {

    private String orderNo;
    private String goodsName;
    private int totalFee;

    public String getOrderNo() {
        return orderNo;
    }

    public String getGoodsName() {
        return goodsName;
    }

    public int getTotalFee() {
        return totalFee;
    }
}
