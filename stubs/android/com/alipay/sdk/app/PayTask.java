// Stand-in for Alipay's PayTask: answers unpaid ("6001") unless a test asks otherwise.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
    private static String next;

    public PayTask(Activity activity) {
    }

    /** Test-only: the next payV2 answers this status, once. */
    public static synchronized void answerNext(String resultStatus) {
        next = resultStatus;
    }

    private static synchronized String takeStatus() {
        String status = next == null ? "6001" : next;
        next = null;
        return status;
    }

    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        String status = takeStatus();
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", status);
        result.put("result", "");
        result.put("memo", "9000".equals(status) ? "" : "Payment cancelled");
        return result;
    }
}
