/*
 * Request body for reporting an exception along with request and response logs. JSON keys are the
 * field names exactly as declared, so renaming a field changes what the server receives.
 */
package com.pellara.ss.api2.request;

import android.content.Context;

public class ExceptionReq extends BaseReq {

    private String execeptionTag;
    private String exceptionLog;
    private String reqLog;
    private String respLog;

    public ExceptionReq(Context c) {
        super(c);
    }

    public void setExeceptionTag(String execeptionTag) {
        this.execeptionTag = execeptionTag;
    }

    public void setExceptionLog(String exceptionLog) {
        this.exceptionLog = exceptionLog;
    }

    public void setReqLog(String reqLog) {
        this.reqLog = reqLog;
    }

    public void setRespLog(String respLog) {
        this.respLog = respLog;
    }
}
