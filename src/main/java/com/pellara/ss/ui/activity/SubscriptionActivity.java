/*
 * Runs the subscription purchase screen: the user picks an annual or monthly plan and pays through
 * Google Play Billing or Alipay. onCreate reads the pay-type config, the first-recharge activity
 * and the goods list from intent extras, fills in fallback goods, picks the default pay method,
 * and builds the four network callbacks and the billing client. The pay button starts one of two
 * paths. Google Play queries product details, launches the billing flow, then uploads and
 * acknowledges purchases in onPurchasesUpdated. Alipay creates or reuses a server order, or sends
 * a quick-payment request for the activity, fetches the order string and runs PayTask on a worker
 * thread. creatingOrder blocks overlapping pay attempts and every path must clear it; payResult
 * goes back to the caller on back press.
 */
package com.pellara.ss.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;

import app.prefs.SubscriptionPrefs;
import app.prefs.MemberPrefs;
import app.prefs.TokenPrefs;
import app.util.DateUtils;
import app.util.IpUtils;
import app.util.JsonUtils;

import com.alipay.sdk.app.PayTask;
import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.pellara.ss.R;
import com.pellara.ss.api2.Callback;
import com.pellara.ss.api2.HttpService;
import com.pellara.ss.api2.PayCallback;
import com.pellara.ss.api2.request.CreateAlipayOrderReq;
import com.pellara.ss.api2.request.GetAlipayOrderReq;
import com.pellara.ss.api2.request.QuickPaymentReq;
import com.pellara.ss.api2.request.SubscriptionReq;
import com.pellara.ss.api2.response.ActivityData;
import com.pellara.ss.api2.response.AlipayResult;
import com.pellara.ss.api2.response.BaseResp;
import com.pellara.ss.api2.response.CreateAlipayOrderData;
import com.pellara.ss.api2.response.GetAlipayOrderData;
import com.pellara.ss.api2.response.GoodsDetails;
import com.pellara.ss.api2.response.GoodsListData;
import com.pellara.ss.api2.response.PayTypeConfData;
import com.pellara.ss.api2.response.SubscriptionData;
import com.pellara.ss.ui.fragment.HowToUnsubscribeFragment;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Acts as its own listener for clicks, billing setup, purchase updates, product-detail queries and
 * acknowledgements, so every billing result arrives through the overrides below.
 */
public class SubscriptionActivity extends AppCompatActivity implements
        View.OnClickListener, BillingClientStateListener, PurchasesUpdatedListener,
        ProductDetailsResponseListener, AcknowledgePurchaseResponseListener, PayCallback {
    private LinearLayout annualSubsLayout;
    private LinearLayout monthlySubsLayout;
    private FrameLayout alipayLayout;
    private TextView alipaySubscript;
    private LinearLayout googlePayLayout;
    private LinearLayout payTypeLayout;
    private TextView howToUnsubscribe;
    private TextView priceText;
    private TextView subscriptionDesc;
    private TextView subscriptText;
    private TextView originPrice;
    private TextView annualPrice;
    private TextView monthlyPrice;
    private TextView annualTitle;
    private TextView monthlyTitle;
    private LinearLayout createOrderTips;
    private TextView payButton;
    /**
     * Google Play product id used by launchSubscriptionFlow; it starts on the annual product and
     * is switched only by selectMonthly and selectAnnual.
     */
    private String subscribeSku = "flashback_year_beta_subscribe_ad_free";
    private BillingClient billingManager;
    /**
     * Filled from MemberPrefs.isFirstRecharged and set true after a successful Alipay payment;
     * while true, the first-recharge activity price and free-days badge are no longer used.
     */
    private boolean subscribed;
    /**
     * Starts true, so a pay click before onBillingSetupFinished still goes to
     * launchSubscriptionFlow; it becomes false on a failed setup, for member type 4, and after any
     * Alipay success.
     */
    private boolean billingReady = true;
    /**
     * Guards against a second pay attempt while one is in flight; onPayClick sets it, and each
     * failure or completion path (billing flow, order callbacks, purchase update) clears it.
     */
    private AtomicBoolean creatingOrder = new AtomicBoolean(false);
    private int selectedPlan = 1;   // 1为年套餐，2为月套餐
    private int payMethod = 1;  // 1为谷歌支付，2为支付宝支付
    private PayTypeConfData payTypeConf;
    /**
     * Parsed first-recharge activity; when non-null and the user is not yet subscribed, its price,
     * days and free-days badge replace the annual goods values, and Alipay uses quick payment for
     * the annual plan.
     */
    private ActivityData activityData;
    /**
     * Never null after onCreate, because a missing or empty goods list is replaced by built-in
     * defaults, so the display and order methods dereference it freely.
     */
    private GoodsDetails annualGoods;
    private GoodsDetails monthlyGoods;
    private String userToken;
    private int memberStatus;
    /**
     * Cached server orders; once created, a later pay click for the same plan skips creation and
     * goes straight to requestPayOrder with the same order number.
     */
    private CreateAlipayOrderData annualOrder;
    private CreateAlipayOrderData monthlyOrder;
    /**
     * Created in onCreate and passed to HttpService; their onSuccess bodies may run off the UI
     * thread, so UI work inside them is posted with runOnUiThread.
     */
    private Callback monthlyOrderCallback;
    private Callback annualOrderCallback;
    private Callback payOrderCallback;
    private Callback quickPaymentCallback;
    private int payResult = 3;  // 1为支付成功，2为支付失败，3为未支付
    /**
     * Written by the Alipay worker threads after a successful payment and read on the UI thread
     * when the success toast formats its date.
     */
    private long expireTime;
    private int debugMode = 1;  // 为2时使用测试商品

    /**
     * Called on the UI thread with the product-detail query result; it uses only the first product
     * and that product's first offer token, so the query must return the wanted subscription at
     * index 0.
     */
    private void startBillingFlow(List<ProductDetails> productDetailsList) {
        ProductDetails skuDetails = null;
        // An empty list leaves skuDetails null, which falls through to the failure toast below.
        if (!productDetailsList.isEmpty()) {
            skuDetails = productDetailsList.get(0);
        }
        if (skuDetails != null) {
            List<ProductDetails.SubscriptionOfferDetails> offerDetails = skuDetails.getSubscriptionOfferDetails();
            if (offerDetails != null && !offerDetails.isEmpty()) {
                // A subscription product with no offer details cannot start a flow, because the
                // flow params require an offer token.
                String offerToken = offerDetails.get(0).getOfferToken();

                List<BillingFlowParams.ProductDetailsParams> offerList = new ArrayList<>(1);
                BillingFlowParams.ProductDetailsParams.Builder offerBuilder = BillingFlowParams.ProductDetailsParams.newBuilder();
                offerBuilder.setProductDetails(skuDetails);
                offerBuilder.setOfferToken(offerToken);
                offerList.add(offerBuilder.build());
                BillingFlowParams.Builder builder = BillingFlowParams.newBuilder();
                builder.setProductDetailsParamsList(offerList);
                builder.setIsOfferPersonalized(true);
                BillingFlowParams flowArgs = builder.build();
                // creatingOrder stays set after launching; onPurchasesUpdated clears it and hides
                // the tips when the flow ends.
                billingManager.launchBillingFlow(this, flowArgs);
            } else {
                // Both failure branches undo what onPayClick set up, hiding the tips and clearing
                // creatingOrder, so the user can press pay again.
                Toast.makeText(this, R.string.create_order_fail_and_retry, Toast.LENGTH_SHORT).show();
                createOrderTips.setVisibility(View.INVISIBLE);
                creatingOrder.set(false);
            }
        } else {
            Toast.makeText(this, R.string.create_order_fail_and_retry, Toast.LENGTH_SHORT).show();
            createOrderTips.setVisibility(View.INVISIBLE);
            creatingOrder.set(false);
        }
    }

    /**
     * Fills both plan cards and the summary from server goods for the Alipay path. The annual
     * summary takes the activity price and real days only while the user is unsubscribed and an
     * activity exists; otherwise it falls back to the annual goods.
     */
    private void updatePriceDisplay() {
        annualTitle.setText(R.string.subs_annual_set_title);
        annualPrice.setText(annualGoods.getPrice());
        originPrice.setText(annualGoods.getOriginalPrice());
        // The free-days badge text is the free_days_2 format filled with the activity's extra
        // time, so it shows only for an unsubscribed user with an activity.
        if (!subscribed && activityData != null) {
            String subsText = getResources().getText(R.string.free_days_2).toString();
            String freeDays = String.format(subsText, activityData.getExtraTime());
            subscriptText.setText(freeDays);
            subscriptText.setVisibility(View.VISIBLE);
        } else {
            // 已首充或无活动时不显示免费天数角标
            subscriptText.setVisibility(View.INVISIBLE);
        }
        monthlyTitle.setText(R.string.subs_monthly_set_title);
        monthlyPrice.setText(monthlyGoods.getPrice());

        String setDescText = getResources().getText(R.string.subs_set_desc).toString();
        String subscriptText = getResources().getText(R.string.subscript_set).toString();
        // The Alipay badge shows the annual discount, such as the fallback "33.3%", formatted into
        // subscript_set, whichever plan is selected.
        String subScriptDiscount = String.format(subscriptText, annualGoods.getDiscount());
        alipaySubscript.setText(subScriptDiscount);
        // subs_set_desc takes two arguments, price per day and days, for example "0.11" and 366
        // for the fallback annual goods.
        if (selectedPlan == 1) {
            if (subscribed || activityData == null) {
                subscriptionDesc.setText(String.format(setDescText, annualGoods.getPricePerDay(), annualGoods.getUserDays()));
                priceText.setText(annualGoods.getPrice());
            } else {
                subscriptionDesc.setText(String.format(setDescText
                        , activityData.getPricePerDay(), activityData.getRealDays()));
                priceText.setText(activityData.getPrice());
            }
        } else {
            subscriptionDesc.setText(String.format(setDescText
                    , monthlyGoods.getPricePerDay(), monthlyGoods.getUserDays()));
            priceText.setText(monthlyGoods.getPrice());
        }
    }

    /**
     * Resets every price text to the fixed string resources used for the Google Play path, keeping
     * the summary in step with the currently selected plan.
     */
    private void setDefaultTexts() {
        annualTitle.setText(R.string.subs_annual_title);
        annualPrice.setText(R.string.price_annual);
        originPrice.setText(R.string.origin_price);
        subscriptText.setVisibility(View.VISIBLE);
        subscriptText.setText(R.string.subscript);
        monthlyTitle.setText(R.string.subs_monthly_title);
        monthlyPrice.setText(R.string.price_monthly);
        if (selectedPlan == 1) {
            subscriptionDesc.setText(R.string.subs_annual_desc);
            priceText.setText(R.string.price_annual);
        } else {
            subscriptionDesc.setText(R.string.subs_monthly_desc);
            priceText.setText(R.string.price_monthly);
        }
    }

    /**
     * Switches to Alipay and redraws prices from the server goods; payMethod must be set first
     * because updatePriceDisplay and onPayClick both read it.
     */
    private void selectAlipay() {
        payMethod = 2;
        alipayLayout.setBackgroundResource(R.drawable.bg_subs_set_filled);
        googlePayLayout.setBackgroundResource(R.drawable.bg_subs_set_no_fill);
        updatePriceDisplay();
        payButton.setBackgroundResource(R.drawable.btn_pay);
    }

    /**
     * Switches to Google Play and shows the resource prices, because Play shows its own price and
     * the server goods are not used on this path.
     */
    private void selectGooglePay() {
        payMethod = 1;
        alipayLayout.setBackgroundResource(R.drawable.bg_subs_set_no_fill);
        googlePayLayout.setBackgroundResource(R.drawable.bg_subs_set_filled);
        setDefaultTexts();
    }

    /**
     * Besides the highlight, this changes subscribeSku, so the next Google Play flow queries the
     * monthly product.
     */
    private void selectMonthly() {
        selectedPlan = 2;
        subscribeSku = "flashback_month_beta_subscribe_ad_free";
        annualSubsLayout.setBackgroundResource(R.drawable.bg_subs_set_no_fill);
        monthlySubsLayout.setBackgroundResource(R.drawable.bg_subs_set_filled);
        String setDescText = getText(R.string.subs_set_desc).toString();
        // Only the Alipay path shows server goods values; Google Play keeps the fixed monthly
        // resource strings.
        if (payMethod == 2) {
            subscriptionDesc.setText(String.format(setDescText
                    , monthlyGoods.getPricePerDay(), monthlyGoods.getUserDays()));
            priceText.setText(monthlyGoods.getPrice());
        } else {
            subscriptionDesc.setText(R.string.subs_monthly_desc);
            priceText.setText(getText(R.string.price_monthly));
        }
    }

    /**
     * Mirrors selectMonthly for the annual plan, also restoring the annual product id for Google
     * Play.
     */
    private void selectAnnual() {
        selectedPlan = 1;
        subscribeSku = "flashback_year_beta_subscribe_ad_free";
        annualSubsLayout.setBackgroundResource(R.drawable.bg_subs_set_filled);
        monthlySubsLayout.setBackgroundResource(R.drawable.bg_subs_set_no_fill);
        String setDescText = getText(R.string.subs_set_desc).toString();
        // On Alipay the annual summary shows the activity values for an unsubscribed user with an
        // activity, matching the quick-payment branch onPayClick will take.
        if (payMethod == 2) {
            if (!subscribed && activityData != null) {
                subscriptionDesc.setText(String.format(setDescText
                        , activityData.getPricePerDay(), activityData.getRealDays()));
                priceText.setText(activityData.getPrice());
            } else {
                subscriptionDesc.setText(String.format(setDescText
                        , annualGoods.getPricePerDay(), annualGoods.getUserDays()));
                priceText.setText(annualGoods.getPrice());
            }
        } else {
            subscriptionDesc.setText(R.string.subs_annual_desc);
            priceText.setText(getText(R.string.price_annual));
        }
    }

    /**
     * Builds the quick-payment request straight from the activity data, with client IP, current
     * time and sign type 1; it is static and reads no activity state, so it needs only a context
     * and a non-null activity.
     */
    public static QuickPaymentReq buildQuickPaymentReq(Context context, @NonNull ActivityData activityData) {
        QuickPaymentReq req = new QuickPaymentReq(context);
        req.setGoodsId(activityData.getGoodsId());
        req.setGoodsName(activityData.getGoodsName());
        req.setCurrencyType(activityData.getCurrencyType());
        req.setTotalFee(activityData.getTotalPrice());
        req.setAppId("YOUR_APP_ID");
        req.setClientIp(IpUtils.getClientIp());
        req.setClientTime(System.currentTimeMillis());
        req.setNotifyUrl("http://pay.example/order-api/order/1.0.0/callbackOrder");
        req.setSignType(1);
        return req;
    }

    /**
     * Creates the annual server order on first use and lets annualOrderCallback continue to
     * requestPayOrder(1); later calls reuse the cached order.
     */
    private void createAnnualOrder() {
        if (annualOrder == null) {
            CreateAlipayOrderReq reqParams = new CreateAlipayOrderReq(this);
            reqParams.setGoodsId(annualGoods.getGoodsId());
            reqParams.setGoodsName(annualGoods.getGoodsName());
            reqParams.setTotalFee(annualGoods.getTotalPrice());
            reqParams.setCurrentType(annualGoods.getCurrencyType());
            HttpService.createAlipayOrder(reqParams, userToken, annualOrderCallback);
        } else {
            // A cached order already holds an order number, so no second creation request is sent.
            requestPayOrder(1);
        }
    }

    /**
     * Monthly counterpart of createAnnualOrder, continuing through monthlyOrderCallback to
     * requestPayOrder(2).
     */
    private void createMonthlyOrder() {
        if (monthlyOrder == null) {
            CreateAlipayOrderReq reqParams = new CreateAlipayOrderReq(this);
            reqParams.setGoodsId(monthlyGoods.getGoodsId());
            reqParams.setGoodsName(monthlyGoods.getGoodsName());
            reqParams.setTotalFee(monthlyGoods.getTotalPrice());
            reqParams.setCurrentType(monthlyGoods.getCurrencyType());
            HttpService.createAlipayOrder(reqParams, userToken, monthlyOrderCallback);
        } else {
            requestPayOrder(2);
        }
    }

    /**
     * Asks the server for the Alipay order string for a created order; type 1 reads annualOrder
     * and type 2 reads monthlyOrder, so the matching order must already be set, and any other type
     * leaves the order fields unset.
     */
    private void requestPayOrder(int type) {
        GetAlipayOrderReq req = new GetAlipayOrderReq(this);
        req.setAppId("YOUR_APP_ID");
        req.setMemberId(MemberPrefs.getMemberId(this));
        // The description text differs per plan, while order number, subject and total fee come
        // from the cached order.
        if (type == 1) {
            req.setAppOrderNo(annualOrder.getOrderNo());
            req.setSubject(annualOrder.getGoodsName());
            req.setDesc("特惠高速VIP年套餐");
            req.setTotalFee(annualOrder.getTotalFee());
        } else if (type == 2) {
            req.setAppOrderNo(monthlyOrder.getOrderNo());
            req.setSubject(monthlyOrder.getGoodsName());
            req.setTotalFee(monthlyOrder.getTotalFee());
            req.setDesc("高速VIP月套餐");
        }
        req.setClientIp(IpUtils.getClientIp());
        req.setNotifyUrl("http://pay.example/order-api/order/1.0.0/callbackOrder");
        req.setClientTime(System.currentTimeMillis());
        req.setSignType(1);
        // payOrderCallback receives the result and runs PayTask with the returned string.
        HttpService.payAlipayOrder(req, payOrderCallback);
    }

    /**
     * Single entry point for the pay button. It claims creatingOrder, shows the tips, then picks
     * Google Play or Alipay; on Alipay it picks quick payment for an unsubscribed user with an
     * activity on the annual plan, else a plan order.
     */
    private void onPayClick() {
        // A second click while an order is in progress only shows a toast, so two payments cannot
        // start together.
        if (creatingOrder.get()) {
            Toast.makeText(this, R.string.creating_order, Toast.LENGTH_SHORT).show();
            return;
        }
        // Set before any async call so the guard holds even if a callback is slow to arrive.
        creatingOrder.set(true);
        createOrderTips.setVisibility(View.VISIBLE);
        if (payMethod == 1) {
            // 谷歌支付
            if (billingReady) {
                launchSubscriptionFlow(subscribeSku);
            } else {
                Toast.makeText(this, R.string.invalid_goods_error, Toast.LENGTH_LONG).show();
                // When billing is not ready nothing async was started, so the flag and tips are
                // cleared right away.
                creatingOrder.set(false);
                createOrderTips.setVisibility(View.INVISIBLE);
            }
        } else {
            // 支付宝支付
            if (!subscribed && activityData != null && selectedPlan == 1) {
                // 快速支付
                QuickPaymentReq req = buildQuickPaymentReq(this, activityData);
                // quickPaymentCallback takes over from here, clearing creatingOrder and running
                // the Alipay task.
                HttpService.quickPayment(req, userToken, quickPaymentCallback);
            } else {
                // 创建年套餐或月套餐订单
                if (selectedPlan == 1) {
                    createAnnualOrder();
                } else if (selectedPlan == 2) {
                    createMonthlyOrder();
                }
            }
        }
    }

    /**
     * Queries details for a single subscription product; the result comes back in
     * onProductDetailsResponse, which starts the flow.
     */
    private void launchSubscriptionFlow(String skuId) {
        List<QueryProductDetailsParams.Product> productList = new ArrayList<>(1);
        QueryProductDetailsParams.Product.Builder productBuilder = QueryProductDetailsParams.Product.newBuilder();
        productBuilder.setProductId(skuId);
        productBuilder.setProductType("subs");
        productList.add(productBuilder.build());
        QueryProductDetailsParams.Builder builder = QueryProductDetailsParams.newBuilder();
        builder.setProductList(productList);
        QueryProductDetailsParams queryParams = builder.build();
        billingManager.queryProductDetailsAsync(queryParams, this);
    }

    /**
     * Adds the fragment by tag with no container view; commitAllowingStateLoss lets the commit go
     * through even after the activity state is saved.
     */
    private void showHowToUnsubscribe() {
        HowToUnsubscribeFragment fragment = HowToUnsubscribeFragment.newInstance();
        FragmentManager fm = getSupportFragmentManager();
        fm.beginTransaction().add(fragment, "HowToUnsubscribeFragment").commitAllowingStateLoss();
    }

    /**
     * The billing library may call this off the main thread, so the flow is started on the UI
     * thread; the response code is not checked, and an empty list shows the failure toast.
     */
    @Override
    public void onProductDetailsResponse(@NonNull BillingResult billingResult, @NonNull List<ProductDetails> list) {
        runOnUiThread(() -> startBillingFlow(list));
    }

    /**
     * Ends every Google Play attempt: it always clears the tips and creatingOrder first, then
     * handles success, an already-owned product, or any other failure.
     */
    @Override
    public void onPurchasesUpdated(@NonNull BillingResult billingResult, @Nullable List<Purchase> list) {
        createOrderTips.setVisibility(View.INVISIBLE);
        creatingOrder.set(false);
        int responseCode = billingResult.getResponseCode();
        // 0为成功，7为已拥有该商品
        if (responseCode == 0 && list != null && list.size() != 0) {
            Toast.makeText(this, R.string.subscription_success, Toast.LENGTH_SHORT).show();
            // Member type 5 is stored locally as soon as the flow reports a purchase, before the
            // server upload result is known.
            MemberPrefs.setMemberType(this, 5);
            SubscriptionReq reqParams = new SubscriptionReq(this);
            // Every purchase's raw JSON goes into one upload request, while only purchased,
            // unacknowledged items get acknowledged.
            for (Purchase purchase : list) {
                reqParams.getOriginalJsonList().add(purchase.getOriginalJson());
                // 1为已购买
                if (purchase.getPurchaseState() == 1) {
                    if (!purchase.isAcknowledged()) {
                        AcknowledgePurchaseParams.Builder ackBuilder = AcknowledgePurchaseParams.newBuilder();
                        ackBuilder.setPurchaseToken(purchase.getPurchaseToken());
                        AcknowledgePurchaseParams acknowledgePurchaseParams = ackBuilder.build();
                        billingManager.acknowledgePurchase(acknowledgePurchaseParams, this);
                    }
                }
            }
            // 上传购买记录
            HttpService.uploadOrder(reqParams, TokenPrefs.getTokenKey(this), new Callback() {
                @Override
                public void onFailure(int errCode, Exception exception) {
                    // On upload failure the purchases are saved to SubscriptionPrefs and payResult
                    // becomes 2, so the caller hears of failure even though Google Play charged.
                    SubscriptionPrefs.saveSubscriptionOrders(SubscriptionActivity.this, list);
                    payResult = 2;
                }

                @Override
                public void onSuccess(String data) {
                    BaseResp<SubscriptionData> response
                            = JsonUtils.fromJson(
                            data, new TypeToken<BaseResp<SubscriptionData>>(){}.getType());
                    // Counts as recorded only with code 200, non-null data and isRecordSuccess;
                    // any other reply saves the purchases the same way as a network failure.
                    if (response.getCode() == 200 &&
                            response.getData() != null &&
                            response.getData().isRecordSuccess()) {
                        payResult = 1;
                    } else {
                        SubscriptionPrefs.saveSubscriptionOrders(SubscriptionActivity.this, list);
                        payResult = 2;
                    }
                }
            });
        } else if (7 == responseCode){
            Toast.makeText(this, R.string.subs_repeat, Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(this, R.string.pay_fail, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Reconnects right away on every disconnect, with this activity again as the state listener.
     */
    @Override
    public void onBillingServiceDisconnected() {
        billingManager.startConnection(this);
    }

    @Override
    public void onAcknowledgePurchaseResponse(@NonNull BillingResult billingResult) {
    }

    /**
     * billingReady follows only the setup response code, where 0 is success.
     */
    @Override
    public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
        billingReady = billingResult.getResponseCode() == 0;
    }

    /**
     * Hands payResult back to the caller as the pay_result extra: 1 success, 2 failure, 3 when no
     * payment finished.
     */
    @Override
    public void onBackPressed() {
        Intent result = new Intent();
        result.putExtra("pay_result", payResult);
        setResult(RESULT_OK, result);
        super.onBackPressed();
    }

    /**
     * Routes clicks by view id; the ids match the views bound in bindClickListeners.
     */
    @Override
    public void onClick(View v) {
        final int id = v.getId();
        if (id == R.id.annual_subs) {
            selectAnnual();
        } else if (id == R.id.monthly_subs) {
            selectMonthly();
        } else if (id == R.id.alipay) {
            selectAlipay();
        } else if (id == R.id.google_pay) {
            selectGooglePay();
        } else if (id == R.id.how_to_unsubscribe) {
            showHowToUnsubscribe();
        } else if (id == R.id.pay) {
            onPayClick();
        }
    }

    /**
     * Order matters here: views must exist before the display methods run, goods must have
     * fallbacks before updatePriceDisplay, and the callbacks must exist before the user can press
     * pay.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subscription);
        initViews();
        bindClickListeners();
        Intent intent = getIntent();
        userToken = TokenPrefs.getTokenKey(this);
        memberStatus = MemberPrefs.getMemberType(this);
        // Whether a first recharge happened is read once here; after that only a successful Alipay
        // payment changes subscribed.
        subscribed = MemberPrefs.isFirstRecharged(this);
        String payMethodJson = intent.getStringExtra("pay_type");
        String firstRecharge = intent.getStringExtra("first_recharge");
        String goodsListJson = intent.getStringExtra("goods_list");
        // Each extra is optional; an empty string or a null parse result leaves the field null and
        // the defaults below take over.
        if(!TextUtils.isEmpty(payMethodJson)) {
            BaseResp<PayTypeConfData> result
                    = JsonUtils.fromJson(
                    payMethodJson, new TypeToken<BaseResp<PayTypeConfData>>(){}.getType());
            if (result != null) {
                payTypeConf = result.getData();
            }
        }
        if(!TextUtils.isEmpty(firstRecharge)) {
            BaseResp<ActivityData> result
                    = JsonUtils.fromJson(
                    firstRecharge, new TypeToken<BaseResp<ActivityData>>(){}.getType());
            if (result != null) {
                activityData = result.getData();
            }
        }
        if(!TextUtils.isEmpty(goodsListJson)) {
            BaseResp<GoodsListData> result
                    = JsonUtils.fromJson(
                    goodsListJson, new TypeToken<BaseResp<GoodsListData>>(){}.getType());
            // A goods list with data but a missing plan still leaves that plan null, which the
            // fallback blocks below fill.
            if (result != null && result.getData() != null) {
                annualGoods = result.getData().getAnnual();
                monthlyGoods = result.getData().getMonthly();
            }
        }
        // Fallback goods so later code never sees null; debugMode 2 picks the test goods, any
        // other value the regular ones.
        if (annualGoods == null) {
            annualGoods = new GoodsDetails();
            if (debugMode == 2) {
                annualGoods.setGoodsId(8);
                annualGoods.setGoodsName("测试年套餐");
                annualGoods.setTotalPrice(2);
                annualGoods.setCurrencyType(2);
                annualGoods.setUserDays(366);
                annualGoods.setDiscount("16.7%");
                annualGoods.setOriginalPrice("$59.88");
                annualGoods.setPrice("$49.90");
                annualGoods.setPricePerDay("0.13");
            } else {
                annualGoods.setGoodsId(10004);
                annualGoods.setGoodsName("年套餐");
                annualGoods.setTotalPrice(25900);
                annualGoods.setCurrencyType(2);
                annualGoods.setUserDays(366);
                annualGoods.setDiscount("33.3%");
                annualGoods.setOriginalPrice("$59.88");
                annualGoods.setPrice("$39.90");
                annualGoods.setPricePerDay("0.11");
            }
        }
        if (monthlyGoods == null) {
            monthlyGoods = new GoodsDetails();
            if (debugMode == 2) {
                monthlyGoods.setGoodsId(7);
                monthlyGoods.setGoodsName("测试月套餐");
                monthlyGoods.setTotalPrice(1);
                monthlyGoods.setCurrencyType(2);
                monthlyGoods.setUserDays(31);
                monthlyGoods.setDiscount("");
                monthlyGoods.setOriginalPrice("$4.99");
                monthlyGoods.setPrice("$4.99");
                monthlyGoods.setPricePerDay("0.16");
            } else {
                monthlyGoods.setGoodsId(10000);
                monthlyGoods.setGoodsName("月套餐");
                monthlyGoods.setTotalPrice(3490);
                monthlyGoods.setCurrencyType(2);
                monthlyGoods.setUserDays(31);
                monthlyGoods.setDiscount("");
                monthlyGoods.setOriginalPrice("$4.99");
                monthlyGoods.setPrice("$4.99");
                monthlyGoods.setPricePerDay("0.16");
            }
        }
        // Member type 4 hides the pay-type choice, disables Google Play and forces Alipay.
        // Otherwise the choice is shown with Alipay preselected only when the config does not
        // limit payment to Google Play; with no config, Google Play stays the default.
        if (memberStatus == 4) {
            updatePriceDisplay();
            payTypeLayout.setVisibility(View.GONE);
            billingReady = false;
            payMethod = 2;
        } else if (payTypeConf != null && !payTypeConf.isOnlySupportGooglePay()) {
            updatePriceDisplay();
            payTypeLayout.setVisibility(View.VISIBLE);
            payMethod = 2;
        }
        // Monthly order creation result: on success it caches the order and continues to
        // requestPayOrder(2); on failure or an empty reply it clears creatingOrder and hides the
        // tips on the UI thread.
        monthlyOrderCallback = new Callback() {

            private void notifyCreateOrderFailed() {
                createOrderTips.setVisibility(View.INVISIBLE);
                Toast.makeText(SubscriptionActivity.this,
                        R.string.create_order_fail_and_retry, Toast.LENGTH_LONG).show();
            }

            private void notifyCreateOrderInvalid() {
                createOrderTips.setVisibility(View.INVISIBLE);
                Toast.makeText(SubscriptionActivity.this,
                        R.string.create_order_fail_and_retry, Toast.LENGTH_LONG).show();
            }

            @Override
            public void onFailure(int errCode, Exception exception) {
                creatingOrder.set(false);
                SubscriptionActivity.this.runOnUiThread(this::notifyCreateOrderFailed);
            }

            @Override
            public void onSuccess(String data) {
                BaseResp<CreateAlipayOrderData> response = JsonUtils.fromJson(
                        data,
                        new TypeToken<BaseResp<CreateAlipayOrderData>>(){}.getType());
                if (response != null && response.getData() != null) {
                    monthlyOrder = response.getData();
                    // 开始支付
                    requestPayOrder(2);
                } else {
                    creatingOrder.set(false);
                    SubscriptionActivity.this.runOnUiThread(this::notifyCreateOrderInvalid);
                }
            }
        };
        // Annual counterpart of monthlyOrderCallback, caching annualOrder and continuing to
        // requestPayOrder(1).
        annualOrderCallback = new Callback() {

            private void notifyCreateOrderFailedAgain() {
                createOrderTips.setVisibility(View.INVISIBLE);
                Toast.makeText(SubscriptionActivity.this,
                        R.string.create_order_fail_and_retry, Toast.LENGTH_LONG).show();
            }

            private void notifyCreateOrderInvalidAgain() {
                createOrderTips.setVisibility(View.INVISIBLE);
                Toast.makeText(SubscriptionActivity.this,
                        R.string.create_order_fail_and_retry, Toast.LENGTH_LONG).show();
            }

            @Override
            public void onFailure(int errCode, Exception exception) {
                creatingOrder.set(false);
                SubscriptionActivity.this.runOnUiThread(this::notifyCreateOrderFailedAgain);
            }

            @Override
            public void onSuccess(String data) {
                BaseResp<CreateAlipayOrderData> response
                        = JsonUtils.fromJson(
                                data, new TypeToken<BaseResp<CreateAlipayOrderData>>(){}.getType());
                if (response != null && response.getData() != null) {
                    annualOrder = response.getData();
                    // 开始支付
                    requestPayOrder(1);
                } else {
                    creatingOrder.set(false);
                    SubscriptionActivity.this.runOnUiThread(this::notifyCreateOrderInvalidAgain);
                }
            }
        };
        // Result of the Alipay order-string request; success clears the flag and hides the tips,
        // then runs the blocking Alipay task on a new thread.
        payOrderCallback = new Callback() {

            // Runs on the UI thread after a network failure and clears creatingOrder there, so the
            // user can retry.
            private void notifyPayRetry() {
                creatingOrder.set(false);
                createOrderTips.setVisibility(View.INVISIBLE);
                Toast.makeText(SubscriptionActivity.this,
                        R.string.pay_retry, Toast.LENGTH_SHORT).show();
            }

            private void hidePayTips() {
                createOrderTips.setVisibility(View.INVISIBLE);
            }

            private void showPaySuccess() {
                String date = DateUtils.formatDefaultDate(new Date(expireTime));
                String success = getResources().getText(R.string.pay_success).toString();
                success = String.format(success, date);
                Toast.makeText(SubscriptionActivity.this,
                        success, Toast.LENGTH_SHORT).show();
            }

            private void showPayFailure() {
                Toast.makeText(SubscriptionActivity.this,
                        R.string.pay_fail, Toast.LENGTH_SHORT).show();
            }

            // Runs on a worker thread because PayTask.payV2 blocks until the Alipay payment UI
            // returns; the final result URL from the server is passed as the order string.
            private void processAlipayResult(GetAlipayOrderData orderData) {
                String sign = orderData.getFinalResultUrl();
                PayTask payTask = new PayTask(SubscriptionActivity.this);
                Map<String, String> result = payTask.payV2(sign, true);
                AlipayResult alipayResult = new AlipayResult(result);

                // Only the status value compared here counts as paid; any other status shows the
                // failure toast and changes no stored membership data.
                if (TextUtils.equals(alipayResult.getResultStatus(), "9000")) {
                    // 续期
                    expireTime = MemberPrefs.getDueTime(SubscriptionActivity.this);
                    // Renewal stacks on remaining time: a due time in the past is raised to now,
                    // so one that expired yesterday still gives a full term from today.
                    expireTime = Math.max(expireTime, System.currentTimeMillis());
                    // The annual plan adds 366 × 86,400,000 ms = 31,622,400,000 ms and the monthly
                    // plan adds 31 days = 2,678,400,000 ms.
                    if (selectedPlan == 1) {
                        expireTime += 366 * 86400_000L;
                    } else {
                        expireTime += 31 * 86400_000L;
                    }
                    // Stores member type 4, the new due time and the first-recharge flag, so the
                    // next screen sees the membership without a server round trip.
                    MemberPrefs.setMemberType(SubscriptionActivity.this, 4);
                    MemberPrefs.setDueTime(SubscriptionActivity.this, expireTime);
                    MemberPrefs.setFirstRecharged(SubscriptionActivity.this, true);
                    payResult = 1;
                    // Disabling billing and marking subscribed stops later annual pay clicks from
                    // using the activity price again in this screen.
                    billingReady = false;
                    subscribed = true;
                    SubscriptionActivity.this.runOnUiThread(this::showPaySuccess);
                } else {
                    SubscriptionActivity.this.runOnUiThread(this::showPayFailure);
                }
            }

            @Override
            public void onFailure(int errCode, Exception exception) {
                SubscriptionActivity.this.runOnUiThread(this::notifyPayRetry);
            }

            // creatingOrder is cleared before the Alipay task starts, so the pay button is free
            // again while the Alipay UI is open; a reply without data starts no payment.
            @Override
            public void onSuccess(String data) {
                creatingOrder.set(false);
                SubscriptionActivity.this.runOnUiThread(this::hidePayTips);
                BaseResp<GetAlipayOrderData> response = JsonUtils.fromJson(
                        data,
                        new TypeToken<BaseResp<GetAlipayOrderData>>(){}.getType());
                if (response != null && response.getData() != null) {
                    GetAlipayOrderData orderData = response.getData();
                    new Thread(() -> processAlipayResult(orderData)).start();
                }
            }
        };
        // Handles the quick-payment reply for the first-recharge activity, working like
        // payOrderCallback but extending membership by the activity's days and hiding the
        // free-days badge afterwards.
        quickPaymentCallback = new Callback() {

            private void hidePayTipsOnFailure() {
                createOrderTips.setVisibility(View.INVISIBLE);
            }

            private void hideOrderTips() {
                createOrderTips.setVisibility(View.INVISIBLE);
            }

            private void showPaySuccessAndHide() {
                String date = DateUtils.formatDefaultDate(new Date(expireTime));
                String success = getResources().getText(R.string.pay_success).toString();
                success = String.format(success, date);
                Toast.makeText(SubscriptionActivity.this,
                        success, Toast.LENGTH_SHORT).show();
                subscriptText.setVisibility(View.INVISIBLE);
            }

            private void showPayFailureOnQuick() {
                Toast.makeText(SubscriptionActivity.this,
                        R.string.pay_fail, Toast.LENGTH_SHORT).show();
            }

            // Same blocking Alipay flow as processAlipayResult, kept on a worker thread for the
            // same reason.
            private void processQuickAlipayResult(GetAlipayOrderData orderData) {
                String sign = orderData.getFinalResultUrl();
                PayTask payTask = new PayTask(SubscriptionActivity.this);
                Map<String, String> result = payTask.payV2(sign, true);
                AlipayResult alipayResult = new AlipayResult(result);

                if (TextUtils.equals(alipayResult.getResultStatus(), "9000")) {
                    // 续期
                    expireTime = MemberPrefs.getDueTime(SubscriptionActivity.this);
                    expireTime = Math.max(expireTime, System.currentTimeMillis());
                    // The extension uses the activity's real days instead of a fixed plan length;
                    // for example 400 real days adds 34,560,000,000 ms.
                    expireTime += activityData.getRealDays() * 86400_000L;
                    MemberPrefs.setMemberType(SubscriptionActivity.this, 4);
                    MemberPrefs.setDueTime(SubscriptionActivity.this, expireTime);
                    MemberPrefs.setFirstRecharged(SubscriptionActivity.this, true);
                    payResult = 1;
                    billingReady = false;
                    subscribed = true;
                    SubscriptionActivity.this.runOnUiThread(this::showPaySuccessAndHide);
                } else {
                    SubscriptionActivity.this.runOnUiThread(this::showPayFailureOnQuick);
                }
            }

            @Override
            public void onFailure(int errCode, Exception exception) {
                creatingOrder.set(false);
                SubscriptionActivity.this.runOnUiThread(this::hidePayTipsOnFailure);
            }

            @Override
            public void onSuccess(String data) {
                // Both outcomes clear creatingOrder; success also hides the tips before the worker
                // thread starts the payment.
                creatingOrder.set(false);
                SubscriptionActivity.this.runOnUiThread(this::hideOrderTips);
                BaseResp<GetAlipayOrderData> response
                        = JsonUtils.fromJson(
                                data, new TypeToken<BaseResp<GetAlipayOrderData>>(){}.getType());
                if (response != null && response.getData() != null) {
                    GetAlipayOrderData orderData = response.getData();
                    new Thread(() -> processQuickAlipayResult(orderData)).start();
                }
            }
        };
        // 创建谷歌服务实例
        BillingClient.Builder builder = BillingClient.newBuilder(this);
        // Pending purchases are enabled on the builder, and this activity becomes the purchase
        // listener, so results arrive in onPurchasesUpdated.
        builder.enablePendingPurchases();
        builder.setListener(this);
        billingManager = builder.build();
        // Connection results arrive in onBillingSetupFinished; until then billingReady keeps its
        // initial true value.
        billingManager.startConnection(this);
    }

    /**
     * Ends the billing connection only if the client was built, releasing it along with this
     * screen.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (billingManager != null) {
            billingManager.endConnection();
        }
    }

    /**
     * Binds every view field; it must run before any method that sets texts or backgrounds, all of
     * which assume these views are non-null.
     */
    private void initViews() {
        // 年度套餐
        annualSubsLayout = findViewById(R.id.annual_subs);
        annualTitle = findViewById(R.id.annual_title);
        annualPrice = findViewById(R.id.annual_price);
        originPrice = findViewById(R.id.origin_price);
        // Adds the strike-through flag to the original price while keeping its existing paint
        // flags.
        originPrice.setPaintFlags(originPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        subscriptText = findViewById(R.id.subscript);
        // 月度套餐
        monthlySubsLayout = findViewById(R.id.monthly_subs);
        monthlyTitle = findViewById(R.id.monthly_title);
        monthlyPrice = findViewById(R.id.monthly_price);
        // 描述文案
        subscriptionDesc = findViewById(R.id.subscription_desc);
        // 支付方式
        payTypeLayout = findViewById(R.id.pay_type);
        alipayLayout = findViewById(R.id.alipay);
        alipaySubscript = findViewById(R.id.alipay_subscript);
        googlePayLayout = findViewById(R.id.google_pay);
        howToUnsubscribe = findViewById(R.id.how_to_unsubscribe);
        priceText = findViewById(R.id.price);
        createOrderTips = findViewById(R.id.create_order_tips);
        payButton = findViewById(R.id.pay);
    }

    /**
     * Registers this activity as the click listener for every tappable view; onClick tells them
     * apart by id.
     */
    private void bindClickListeners() {
        annualSubsLayout.setOnClickListener(this);
        monthlySubsLayout.setOnClickListener(this);
        alipayLayout.setOnClickListener(this);
        googlePayLayout.setOnClickListener(this);
        howToUnsubscribe.setOnClickListener(this);
        payButton.setOnClickListener(this);
    }
}
