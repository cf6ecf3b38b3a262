/*
 * Request body for creating an Alipay order, filled through setters before posting. Gson writes
 * every field, so numbers left unset go out as 0 and null strings are omitted.
 */
package com.pellara.ss.api2.request;

import android.content.Context;

public class CreateAlipayOrderReq extends BaseReq {

    private long goodsId;
    private String goodsName;
    private int totalFee;
    private int currentType;

    public CreateAlipayOrderReq(Context c) {
        super(c);
    }

    public void setGoodsId(long goodsId) {
        this.goodsId = goodsId;
    }

    public void setGoodsName(String goodsName) {
        this.goodsName = goodsName;
    }

    public void setTotalFee(int totalFee) {
        this.totalFee = totalFee;
    }

    public void setCurrentType(int currentType) {
        this.currentType = currentType;
    }
}
