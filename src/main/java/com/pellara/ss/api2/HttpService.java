/*
 * Maps each backend call to an endpoint path, and every call goes through post. post serializes
 * the request with JsonUtils, adds the token header when one is given, and enqueues the call on
 * one shared OkHttp client. The two-argument uploadOrder and uploadException pass a null callback,
 * so their replies are read and dropped. Because a callback runs off the main thread, UI code must
 * switch threads before touching views.
 */
package com.pellara.ss.api2;

import androidx.annotation.NonNull;

import app.util.JsonUtils;

import com.pellara.ss.api2.request.ActivityReq;
import com.pellara.ss.api2.request.ConfReq;
import com.pellara.ss.api2.request.CreateAlipayOrderReq;
import com.pellara.ss.api2.request.ExceptionReq;
import com.pellara.ss.api2.request.GetAlipayOrderReq;
import com.pellara.ss.api2.request.GoodsListReq;
import com.pellara.ss.api2.request.LoginReq;
import com.pellara.ss.api2.request.MachineListReq;
import com.pellara.ss.api2.request.PayTypeConfReq;
import com.pellara.ss.api2.request.QuickPaymentReq;
import com.pellara.ss.api2.request.SubscriptionReq;
import com.pellara.ss.api2.request.UserInfoReq;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Posts each request as JSON to the backend named by the system property "api.base.url" and
 * answers on an OkHttp worker thread.
 */
public class HttpService {

    /**
     * Content-Type sent with every request body.
     */
    private static final MediaType JSON = MediaType.get("application/json; charset=utf-8");
    /**
     * One client is shared by all calls so they reuse its connection pool and dispatcher threads.
     */
    private static final OkHttpClient CLIENT = new OkHttpClient();

    public static void login(LoginReq req, Callback callback) {
        post("login/v1/silent-login", req, null, callback);
    }

    public static void getUserInfo(UserInfoReq req, String token, Callback callback) {
        post("asset/v1/u-property", req, token, callback);
    }

    public static void getMachineList(MachineListReq req, String token, Callback callback) {
        post("distribute/v1/m-list", req, token, callback);
    }

    public static void getConf(ConfReq req, Callback callback) {
        post("distribute/v1/conf", req, null, callback);
    }

    public static void getActivityGoodsDetails(ActivityReq req, String token, Callback callback) {
        post("activity/v1/first-recharge", req, token, callback);
    }

    public static void getPayTypeConf(PayTypeConfReq req, Callback callback) {
        post("pay/v1/pay-type-conf", req, null, callback);
    }

    public static void getGoodsList(GoodsListReq req, Callback callback) {
        post("goods/v1/list", req, null, callback);
    }

    public static void uploadOrder(SubscriptionReq req, String token) {
        post("order/v1/upload", req, token, null);
    }

    public static void uploadOrder(SubscriptionReq req, String token, Callback callback) {
        post("order/v1/upload", req, token, callback);
    }

    public static void uploadException(ExceptionReq req, String token) {
        post("log/v1/exception", req, token, null);
    }

    public static void createAlipayOrder(CreateAlipayOrderReq req, String token, Callback callback) {
        post("pay/v1/alipay/create-order", req, token, callback);
    }

    public static void payAlipayOrder(GetAlipayOrderReq req, Callback callback) {
        post("pay/v1/alipay/pay-order", req, null, callback);
    }

    public static void quickPayment(QuickPaymentReq req, String token, Callback callback) {
        post("pay/v1/alipay/quick-payment", req, token, callback);
    }

    private static void post(String path, Object req, String token, Callback callback) {
        String base = System.getProperty("api.base.url", "http://127.0.0.1:8080/");
        Request.Builder builder = new Request.Builder()
                .url(base + path)
                .post(RequestBody.create(JsonUtils.toJson(req), JSON));
        // A null token means no header at all rather than an empty one; only the calls that take a
        // token send it.
        if (token != null) {
            builder.header("token", token);
        }
        // enqueue returns at once, and exactly one of the two methods below runs later on an
        // OkHttp thread.
        CLIENT.newCall(builder.build()).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                if (callback != null) {
                    // -1 marks a transport failure that has no HTTP status, which keeps it apart
                    // from server status codes.
                    callback.onFailure(-1, e);
                }
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) {
                String data;
                // try-with-resources closes the body, which releases the connection even when no
                // callback wants the data.
                try (ResponseBody body = response.body()) {
                    data = body == null ? "" : body.string();
                } catch (IOException e) {
                    // A failure while reading the body is reported like a transport failure, with
                    // code -1.
                    onFailure(call, e);
                    return;
                }
                // For calls without a callback, the body has already been read and closed before
                // this return.
                if (callback == null) {
                    return;
                }
                // isSuccessful covers statuses 200 to 299. Any other status, e.g. 404, becomes
                // onFailure(404, ...) and the body read above is not passed on.
                if (response.isSuccessful()) {
                    callback.onSuccess(data);
                } else {
                    callback.onFailure(response.code(), new IOException("HTTP " + response.code() + " for " + path));
                }
            }
        });
    }
}
