/*
 * Request body for the Alipay pay-order call, filled through setters. HttpService sends it without
 * a token header, so memberId and the BaseReq fields are the only caller details it carries.
 */
package com.pellara.ss.api2.request;

import android.content.Context;

public class GetAlipayOrderReq extends BaseReq {

    private String appId;
    private long memberId;
    private String appOrderNo;
    private String subject;
    private String desc;
    /**
     * Any field whose setter is never called stays at 0 or null. Gson omits null strings but
     * always writes numbers, so an unset totalFee or clientTime is sent as 0.
     */
    private int totalFee;
    /**
     * When filled from IpUtils.getClientIp, this can be "" on a device with no non-loopback IPv4
     * address.
     */
    private String clientIp;
    private String notifyUrl;
    private long clientTime;
    private int signType;

    public GetAlipayOrderReq(Context c) {
        super(c);
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setMemberId(long memberId) {
        this.memberId = memberId;
    }

    public void setAppOrderNo(String appOrderNo) {
        this.appOrderNo = appOrderNo;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setTotalFee(int totalFee) {
        this.totalFee = totalFee;
    }

    public void setClientIp(String clientIp) {
        this.clientIp = clientIp;
    }

    public void setNotifyUrl(String notifyUrl) {
        this.notifyUrl = notifyUrl;
    }

    public void setClientTime(long clientTime) {
        this.clientTime = clientTime;
    }

    public void setSignType(int signType) {
        this.signType = signType;
    }
}
