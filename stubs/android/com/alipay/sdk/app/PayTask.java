// Stand-in for Alipay's PayTask: answers unpaid ("6001") unless a test asks otherwise; a paid answer
// posts the payment notice to the order's notify_url, as Alipay does.
package com.alipay.sdk.app;

import android.app.Activity;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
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

    /**
     * Returns at once with no payment screen and ignores showLoading. The real payV2 opens Alipay
     * and blocks until the user finishes, so it must not run on the main thread.
     */
    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        String status = takeStatus();
        if ("9000".equals(status)) {
            notifyMerchant(orderInfo);
        }
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", status);
        result.put("result", "");
        result.put("memo", "9000".equals(status) ? "" : "Payment cancelled");
        return result;
    }

    /** Alipay tells the merchant's server of a payment itself: posts the order number to the order's notify_url. */
    private static void notifyMerchant(String orderInfo) {
        Map<String, String> order = new HashMap<>();
        for (String pair : orderInfo.split("&")) {
            String[] kv = pair.split("=", 2);
            order.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        String body = "{\"out_trade_no\":\"" + order.get("out_trade_no") + "\",\"trade_status\":\"TRADE_SUCCESS\"}";
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(order.get("notify_url")).openConnection();
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            try (OutputStream out = conn.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
            conn.getResponseCode();
            conn.disconnect();
        } catch (IOException e) {
            // the payment stands; only the merchant's notice is lost
        }
    }
}
