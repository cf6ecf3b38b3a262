/*
 * Runs the main screen of a local VPN client. It logs in silently or reuses a stored token,
 * fetches member info and a server list, turns the preferred server into a proxy URL, and starts
 * LocalVpnService when the switch is tapped. Network results arrive through Callback fields built
 * once in onCreate, and several of them chain further requests: login leads to user info and the
 * machine list, user info to the activity offer, pay-type config to the goods list, and order
 * upload to a machine-list refresh. The shared vpnStatus field mirrors what the switch shows and
 * decides what a tap does, while proxyUrl and adStrategy are replaced whenever machine data is
 * applied.
 */
package com.pellara.ss.ui.activity;

import android.content.Intent;
import android.net.VpnService;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.common.base.manager.AppStateManager;
import app.prefs.AdConfigPrefs;
import app.prefs.MachineStore;
import app.prefs.MemberPrefs;
import app.prefs.StatsPrefs;
import app.prefs.SubscriptionPrefs;
import app.prefs.TokenPrefs;
import app.common.base.util.BatteryUtils;
import app.util.DateUtils;
import app.util.JsonUtils;
import app.util.LabelResolver;
import app.common.base.util.NetworkUtils;
import app.common.base.util.NodeDecoder;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryPurchasesParams;
import com.pellara.ss.R;
import com.pellara.ss.api2.Callback;
import com.pellara.ss.api2.HttpService;
import com.pellara.ss.api2.request.ActivityReq;
import com.pellara.ss.api2.request.ConfReq;
import com.pellara.ss.api2.request.ExceptionReq;
import com.pellara.ss.api2.request.GoodsListReq;
import com.pellara.ss.api2.request.LoginReq;
import com.pellara.ss.api2.request.MachineListReq;
import com.pellara.ss.api2.request.PayTypeConfReq;
import com.pellara.ss.api2.request.SubscriptionReq;
import com.pellara.ss.api2.request.UserInfoReq;
import com.pellara.ss.api2.response.ActivityData;
import com.pellara.ss.api2.response.AdStrategy;
import com.pellara.ss.api2.response.BaseResp;
import com.pellara.ss.api2.response.ConfData;
import com.pellara.ss.api2.response.LoginData;
import com.pellara.ss.api2.response.MachineListData;
import com.pellara.ss.api2.response.UserInfoData;
import com.pellara.ss.cache.CommonAppCache;
import com.pellara.ss.shadowsocks.core.AppProxyManager;
import com.pellara.ss.shadowsocks.core.LocalVpnService;
import com.pellara.ss.ui.adapter.CommonAppAdapter;
import com.pellara.ss.ui.bean.CommonApp;
import com.pellara.ss.ui.fragment.BatteryOptimizeFragment;
import com.pellara.ss.ui.fragment.ChooseFragment;
import com.pellara.ss.ui.fragment.FirstRechargeFragment;
import com.pellara.ss.ui.fragment.OverdueReminderFragment;
import com.pellara.ss.ui.fragment.RateUsFragment;
import com.pellara.ss.ui.view.ImageSwitchView;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.google.gson.reflect.TypeToken;

import java.util.List;
import java.util.Map;

/**
 * 主页
 */
public class MainActivity extends AppCompatActivity
        implements View.OnClickListener,
        LocalVpnService.onStatusChangedListener,
        OnInitializationCompleteListener,
        OnUserEarnedRewardListener, BillingClientStateListener,
        PurchasesUpdatedListener, PurchasesResponseListener, AcknowledgePurchaseResponseListener,
        BatteryOptimizeFragment.Listener,
        ChooseFragment.Listener,
        FirstRechargeFragment.Listener,
        OverdueReminderFragment.Listener,
        CommonAppAdapter.OnItemClickListener {

    /**
     * Static, so it outlives a recreated activity within the same process; initNodeConfig flips it
     * so the uninitialized state is shown at most once per process, and later failures fall back
     * to a stored node instead.
     */
    private static boolean sShowFirstOpen = false;
    // vpn状态，-2未初始化, -1初始化中，0待机中, 1连接中, 2已连接, 3断开并重连
    private int vpnStatus = -1;

    /**
     * Starts true when a stored member id exists and is then set by the login callbacks; both
     * report methods drop their upload while it is false.
     */
    private boolean userHasLogin = false;
    /**
     * Written only by updateMemberView: false for member type 5, true for every other type.
     */
    private boolean canEnterSubscription = true;
    /**
     * True from onWatchAd until the rewarded ad is shown or fails to load; while it is true every
     * click handler only shows the ad_loading toast.
     */
    private boolean mAdLoading = false;

    private ImageSwitchView switchView;
    private TextView idStatus;
    private TextView memberId;
    private TextView memberType;
    private TextView expireDate;
    private LinearLayout appSettingsButton;
    private LinearLayout faqButton;
    private LinearLayout aboutButton;
    private LinearLayout subscriptionButton;
    private TextView subscriptionText;
    private TextView redDot;
    private RecyclerView commonAppList;
    /**
     * The adapter is built on the commonApps list itself, so refreshes clear and refill that same
     * list and then call notifyDataSetChanged instead of replacing it.
     */
    private CommonAppAdapter commonAppAdapter;
    private List<CommonApp> commonApps;
    private LinearLayout adTips;

    /**
     * Recovered by tag in onCreate so onFirstPaySuccess can still dismiss it after the activity is
     * recreated; replaced each time the activity callback shows a new one.
     */
    private FirstRechargeFragment firstRechargeFragment;

    /**
     * Empty until it is read from TokenPrefs or returned by login; it is sent with the user-info,
     * machine-list, order-upload and exception requests.
     */
    private String userToken = "";
    private String authKey = "";

    private long userId;
    private String userIdStr = "";
    private int memberTypeCode;
    private String memberTypeStr = "";

    private long dueTime;
    private String dueTimeStr = "";

    /**
     * Rebuilt by applyMachineData and applyNodeConfig only when a node decodes; the VPN consent
     * result treats an empty value as "no node yet" and fetches one first.
     */
    private String proxyUrl = "";

    /**
     * Null until machine data is applied; shouldShowAd then falls back to the member type alone.
     * The paid paths switch ad loading off on it.
     */
    private AdStrategy adStrategy;

    /**
     * Global ad switch; it stays true until the remote config arrives and is recomputed from
     * AdConfigPrefs.
     */
    private boolean isShowAd = true;

    private BillingClient billingClient;
    /**
     * These three hold raw response bodies and are forwarded unchanged as extras to
     * SubscriptionActivity; each is null until its callback succeeds.
     */
    private String payType;
    private String firstRecharge;
    private String goodsList;

    /**
     * All callbacks are created once in onCreate and reused by every later request of the same
     * kind; their view updates go through runOnUiThread.
     */
    private Callback getUserInfoCallback;
    private Callback getMachineListCallback;
    private Callback connectMachineListCallback;
    private Callback paidMachineListCallback;
    private Callback refreshMachineListCallback;
    private Callback loginCallback;
    private Callback connectLoginCallback;
    private Callback getConfCallback;
    private Callback uploadOrderCallback;
    private Callback getPayTypeConfCallback;
    private Callback getActivityConfCallback;
    private Callback getGoodsListCallback;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Looks for a first-recharge dialog kept by the fragment manager from a previous instance;
        // on a fresh start this is null.
        firstRechargeFragment = (FirstRechargeFragment) getSupportFragmentManager().findFragmentByTag("FirstRechargeFragment");

        setContentView(R.layout.activity_main);

        // Views must be bound before updateMemberView below writes into them.
        bindViews();
        bindClickListeners();

        MobileAds.initialize(this, this);

        // A non-zero stored member id means an earlier login succeeded, so the cached membership
        // is shown at once and the silent login is skipped further down.
        userToken = TokenPrefs.getTokenKey(this);
        userId = MemberPrefs.getMemberId(this);
        memberTypeCode = MemberPrefs.getMemberType(this);
        dueTime = MemberPrefs.getDueTime(this);

        if (userId != 0) {
            userHasLogin = true;

            updateMemberView(userId, memberTypeCode, dueTime);
        }

        // Status events from the service arrive in onStatusChanged.
        LocalVpnService.addOnStatusChangedListener(this);

        if (AppProxyManager.isLollipopOrAbove) {
            AppProxyManager.getInstance(this);
        }

        AppStateManager.getInstance().init(this);

        // 用户打开次数统计
        StatsPrefs.incrementUserOpenTime(this);

        // Stores the member id, type, due time and paid flag in MemberPrefs, redraws the member
        // card, then requests the activity offer so that offer check runs with the fresh
        // memberTypeCode.
        getUserInfoCallback = new Callback() {

            private void refreshView() {
                updateMemberView(userId, memberTypeCode, dueTime);
            }

            @Override
            public void onFailure(int code, Exception e) {
                reportExceptionLog("用户资产", e);
            }

            @Override
            public void onSuccess(String data) {

                BaseResp<UserInfoData> responseEntity = JsonUtils.fromJson(data, new TypeToken<BaseResp<UserInfoData>>() {
                }.getType());

                // A missing body or empty data keeps the cached membership and only reports the
                // raw response.
                if (responseEntity == null || responseEntity.getData() == null) {

                    reportErrorLog("用户资产", "请求{asset/v1/u-property}数据为" + data);

                    return;
                }

                UserInfoData userInfoData = responseEntity.getData();

                userId = userInfoData.getMemberId();

                memberTypeCode = userInfoData.getMemberType();

                dueTime = userInfoData.getDueTime();

                boolean firstCharge = userInfoData.getHasPaid();

                MemberPrefs.saveMembership(MainActivity.this, userId, memberTypeCode, dueTime, firstCharge);

                runOnUiThread(this::refreshView);

                HttpService.getActivityGoodsDetails(new ActivityReq(MainActivity.this), userToken, getActivityConfCallback);
            }
        };

        // Background fetch used at start and after consent without a node: success applies the
        // node and moves to standby (0) without connecting; failure falls back to initNodeConfig.
        getMachineListCallback = new Callback() {

            private void applyStandbyList(MachineListData responseEntity) {

                vpnStatus = 0;

                applyMachineData(responseEntity);

                // 待机中
                switchView.setStatus(vpnStatus);
            }

            @Override
            public void onFailure(int code, Exception e) {

                initNodeConfig();

                reportExceptionLog("机器列表", e);
            }

            @Override
            public void onSuccess(String data) {

                BaseResp<MachineListData> responseEntity = JsonUtils.fromJson(data, new TypeToken<BaseResp<MachineListData>>() {
                }.getType());

                if (responseEntity == null || responseEntity.getData() == null) {

                    initNodeConfig();

                    reportErrorLog("机器列表", "请求{distribute/v1/m-list}数据为" + data);

                    return;
                }

                MachineListData machineListData = responseEntity.getData();

                runOnUiThread(() -> applyStandbyList(machineListData));

                // Persists the preferred and backup entries in MachineStore, the store
                // initNodeConfig later reads its fallback node from. This runs on the callback
                // thread while the view update is posted.
                MachineStore.addMachine(MainActivity.this, machineListData.getPrefer(), machineListData.getBackups());
            }
        };

        // Fetch started from a tap: success marks connecting (1), applies the node and starts the
        // VPN right away; failure falls back like the standby fetch.
        connectMachineListCallback = new Callback() {

            private void applyAndStartVpn(MachineListData responseEntity) {

                vpnStatus = 1;

                // 连接中
                switchView.setStatus(vpnStatus);

                applyMachineData(responseEntity);

                // Uses the proxyUrl just rebuilt by applyMachineData; if the node failed to
                // decode, the previous URL is used.
                startVpnWithUrl(proxyUrl);
            }

            @Override
            public void onFailure(int code, Exception e) {

                initNodeConfig();

                reportExceptionLog("机器列表", e);
            }

            @Override
            public void onSuccess(String data) {

                BaseResp<MachineListData> responseEntity = JsonUtils.fromJson(data, new TypeToken<BaseResp<MachineListData>>() {
                }.getType());

                if (responseEntity == null || responseEntity.getData() == null) {

                    initNodeConfig();

                    reportErrorLog("机器列表", "请求{distribute/v1/m-list}数据为" + data);

                    return;
                }

                MachineListData machineListData = responseEntity.getData();

                runOnUiThread(() -> applyAndStartVpn(machineListData));
            }
        };

        // Refresh after a payment: applies the new node and ad strategy, then switches ad loading
        // off. Failures are ignored, so the old node stays in use.
        paidMachineListCallback = new Callback() {

            @Override
            public void onSuccess(String data) {

                BaseResp<MachineListData> responseEntity = JsonUtils.fromJson(data, new TypeToken<BaseResp<MachineListData>>() {
                }.getType());

                if (responseEntity == null || responseEntity.getData() == null) {

                    return;
                }

                MachineListData machineListData = responseEntity.getData();

                // 应用新的机器数据及广告数据
                applyMachineData(machineListData);

                // Must come after applyMachineData, which replaces adStrategy with the one from
                // the response; setting it earlier would be overwritten.
                adStrategy.setNeedAdLoad(false);
            }

            @Override
            public void onFailure(int code, Exception e) {

            }
        };

        // Refresh after disconnecting or a denied consent: it swaps in the new node and strategy
        // but leaves vpnStatus and the switch alone.
        refreshMachineListCallback = new Callback() {

            @Override
            public void onSuccess(String data) {

                BaseResp<MachineListData> responseEntity = JsonUtils.fromJson(data, new TypeToken<BaseResp<MachineListData>>() {
                }.getType());

                if (responseEntity == null || responseEntity.getData() == null) {

                    return;
                }

                MachineListData machineListData = responseEntity.getData();

                // 应用新的机器数据
                applyMachineData(machineListData);
            }

            @Override
            public void onFailure(int code, Exception e) {

            }
        };

        // Silent login at start: on success it saves the token and auth key, then fires the
        // user-info and standby machine-list requests in parallel.
        loginCallback = new Callback() {

            @Override
            public void onFailure(int code, Exception e) {

                // Cleared before initNodeConfig and the report, so the failure report below is
                // dropped.
                userHasLogin = false;

                initNodeConfig();

                reportExceptionLog("登录", e);
            }

            @Override
            public void onSuccess(String data) {

                BaseResp<LoginData> responseEntity = JsonUtils.fromJson(data, new TypeToken<BaseResp<LoginData>>() {
                }.getType());

                if (responseEntity == null || responseEntity.getData() == null) {

                    userHasLogin = false;

                    initNodeConfig();

                    reportErrorLog("登录", "请求{login/v1/silent-login}数据为" + data);

                    return;
                }

                LoginData loginData = responseEntity.getData();

                userHasLogin = true;

                userToken = loginData.getToken();
                authKey = loginData.getAuthKey();

                TokenPrefs.saveKeys(MainActivity.this, userToken, authKey);

                HttpService.getUserInfo(new UserInfoReq(MainActivity.this), userToken, getUserInfoCallback);

                HttpService.getMachineList(buildMachineListReq(), userToken, getMachineListCallback);
            }
        };

        // Same login as loginCallback, but the machine list goes to connectMachineListCallback, so
        // the VPN starts as soon as the list arrives. Used when a tap happens in the uninitialized
        // state.
        connectLoginCallback = new Callback() {

            @Override
            public void onFailure(int code, Exception e) {

                userHasLogin = false;

                initNodeConfig();

                reportExceptionLog("登录", e);
            }

            @Override
            public void onSuccess(String data) {

                BaseResp<LoginData> responseEntity = JsonUtils.fromJson(data, new TypeToken<BaseResp<LoginData>>() {
                }.getType());

                if (responseEntity == null || responseEntity.getData() == null) {

                    userHasLogin = false;

                    initNodeConfig();

                    reportErrorLog("登录", "请求{login/v1/silent-login}数据为" + data);

                    return;
                }

                LoginData loginData = responseEntity.getData();

                userHasLogin = true;

                userToken = loginData.getToken();
                authKey = loginData.getAuthKey();

                TokenPrefs.saveKeys(MainActivity.this, userToken, authKey);

                HttpService.getUserInfo(new UserInfoReq(MainActivity.this), userToken, getUserInfoCallback);

                HttpService.getMachineList(buildMachineListReq(), userToken, connectMachineListCallback);
            }
        };

        // Saves the remote key-value config. The thresholds read later by shouldPopRecharge and
        // canPopRateUs come from this saved config through AdConfigPrefs.
        getConfCallback = new Callback() {

            @Override
            public void onFailure(int code, Exception e) {

                reportExceptionLog("全局配置", e);
            }

            @Override
            public void onSuccess(String data) {

                BaseResp<ConfData> responseEntity = JsonUtils.fromJson(data, new TypeToken<BaseResp<ConfData>>() {
                }.getType());

                if (responseEntity == null || responseEntity.getData() == null) {

                    reportErrorLog("全局配置", "请求{distribute/v1/conf}数据为" + data);

                    return;
                }

                ConfData confModuleEntity = responseEntity.getData();

                Map<String, String> configData = confModuleEntity.getConfMap();

                AdConfigPrefs.saveRemoteConfig(MainActivity.this, configData);

                // Recomputed from the just-saved config; because this request runs independently
                // of login, shouldShowAd may still see the default true if a tap comes first.
                isShowAd = AdConfigPrefs.isGlobalAdSwitchOn(MainActivity.this);
            }
        };

        // The upload response body is ignored; success only triggers a machine-list refresh
        // through the paid callback.
        uploadOrderCallback = new Callback() {

            @Override
            public void onSuccess(String data) {

                HttpService.getMachineList(buildMachineListReq(), userToken, paidMachineListCallback);
            }

            @Override
            public void onFailure(int code, Exception e) {

            }
        };

        // The goods list is requested only after the pay-type config succeeds, so goodsList stays
        // null if this request fails.
        getPayTypeConfCallback = new Callback() {

            @Override
            public void onSuccess(String data) {

                payType = data;

                HttpService.getGoodsList(new GoodsListReq(MainActivity.this), getGoodsListCallback);
            }

            @Override
            public void onFailure(int code, Exception e) {

            }
        };

        // The raw body is kept as the first_recharge extra even when it fails to parse. A parsed
        // offer may light the red dot and open the first-recharge dialog.
        getActivityConfCallback = new Callback() {

            private void showFreeDays(ActivityData activityData) {

                String freeDaysBegin = getResources().getText(R.string.free_days_1).toString();
                // The free_days_1 resource is a format string filled with the offer's extra time.
                String freeDays = String.format(freeDaysBegin, activityData.getExtraTime());

                redDot.setVisibility(View.VISIBLE);
                redDot.setText(freeDays);
            }

            private void showFirstRechargeFragment(ActivityData activityData) {

                // The dialog is added without a container, like the other dialogs here;
                // commitAllowingStateLoss lets the commit go through even if the response arrives
                // after the activity state was saved.
                firstRechargeFragment = FirstRechargeFragment.newInstance(userToken, activityData, MainActivity.this);

                getSupportFragmentManager()
                        .beginTransaction()
                        .add(firstRechargeFragment, "FirstRechargeFragment")
                        .commitAllowingStateLoss();
            }

            @Override
            public void onSuccess(String data) {

                firstRecharge = data;

                BaseResp<ActivityData> entity = JsonUtils.fromJson(data, new TypeToken<BaseResp<ActivityData>>() {
                }.getType());

                if (entity == null || entity.getData() == null) {

                    return;
                }

                ActivityData activityData = entity.getData();

                boolean hasFirstRecharged = MemberPrefs.isFirstRecharged(MainActivity.this);

                // The red dot appears whenever the user has not recharged and the offer pops; the
                // dialog itself is further limited by shouldPopRecharge.
                if (!hasFirstRecharged && activityData.isPop()) {

                    runOnUiThread(() -> showFreeDays(activityData));
                }

                if (shouldPopRecharge(hasFirstRecharged, activityData.isPop())) {

                    runOnUiThread(() -> showFirstRechargeFragment(activityData));
                }
            }

            @Override
            public void onFailure(int code, Exception e) {

            }
        };

        // After keeping the goods list, a member of type 4 gets the overdue reminder when
        // canPopOverdueReminder allows it.
        getGoodsListCallback = new Callback() {

            private void showOverdueReminder() {

                OverdueReminderFragment fragment = OverdueReminderFragment.newInstance(MainActivity.this);

                getSupportFragmentManager().beginTransaction().add(fragment, "OverdueReminderFragment").commitAllowingStateLoss();
            }

            @Override
            public void onSuccess(String data) {

                goodsList = data;

                if (memberTypeCode == 4 && canPopOverdueReminder()) {

                    runOnUiThread(this::showOverdueReminder);
                }
            }

            @Override
            public void onFailure(int code, Exception e) {

            }
        };

        // The config request does not depend on login and is fired before it.
        HttpService.getConf(new ConfReq(this), getConfCallback);

        // No stored member means a silent login first; otherwise the stored token is reused for
        // user info and the standby machine list.
        if (!userHasLogin) {

            HttpService.login(new LoginReq(this), loginCallback);

        } else {

            HttpService.getUserInfo(new UserInfoReq(this), userToken, getUserInfoCallback);

            HttpService.getMachineList(buildMachineListReq(), userToken, getMachineListCallback);
        }

        // Pending purchases are enabled and this activity receives purchase updates;
        // startConnection reports to onBillingSetupFinished, which re-queries existing
        // subscriptions.
        BillingClient.Builder builder = BillingClient.newBuilder(this);
        builder.enablePendingPurchases();
        builder.setListener(this);

        billingClient = builder.build();

        billingClient.startConnection(this);

        // The rate dialog is added without a container and commits even if the state was already
        // saved.
        if (canPopRateUs()) {

            RateUsFragment fragment = RateUsFragment.newInstance();

            getSupportFragmentManager().beginTransaction().add(fragment, "RateUsFragment").commitAllowingStateLoss();
        }

        if (!NetworkUtils.isNetworkAvailable(this)) {

            Toast.makeText(this, R.string.network_tips_desc, Toast.LENGTH_LONG).show();
        }

        // The open count read here already includes this launch, since it was incremented above.
        int usTimes = StatsPrefs.getUserOpenTime(this);

        PayTypeConfReq confReq = new PayTypeConfReq(this);
        confReq.setOpenTimes(usTimes);

        HttpService.getPayTypeConf(confReq, getPayTypeConfCallback);

        commonApps = CommonAppCache.getCommonApps(this);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);

        commonAppAdapter = new CommonAppAdapter(this, commonApps);

        commonAppList.setLayoutManager(layoutManager);
        commonAppList.setAdapter(commonAppAdapter);

        commonAppAdapter.setOnItemClickListener(this);

        // The battery dialog appears at most once: the flag is set right after showing it,
        // whatever the user chooses.
        boolean hasOptimized = StatsPrefs.isBatteryOptimize(this);
        boolean ignoringBatteryOptimizations = BatteryUtils.isIgnoringBatteryOptimizations(this);

        if (!hasOptimized && !ignoringBatteryOptimizations) {

            BatteryOptimizeFragment fragment = BatteryOptimizeFragment.newInstance(this);

            getSupportFragmentManager().beginTransaction().add(fragment, "BatteryOptimizeFragment").commitAllowingStateLoss();

            StatsPrefs.markBatteryOptimized(this);
        }
    }

    @Override
    public void onDestroy() {

        super.onDestroy();

        // The client is built in onCreate, but the check keeps teardown from failing if creation
        // stopped before that point.
        if (billingClient != null) {

            billingClient.endConnection();
        }
    }

    @Override
    public void onInitializationComplete(@NonNull InitializationStatus initializationStatus) {

    }

    /**
     * Routes taps from the switch and the four menu rows, all registered in bindClickListeners.
     */
    @Override
    public void onClick(View v) {

        int id = v.getId();
        if (id == R.id.switch_view) {

            switchVpn();

        } else if (id == R.id.id_app_settings) {

            openAppSettings();

        } else if (id == R.id.id_faq) {

            openFaq();

        } else if (id == R.id.id_about) {

            openAbout();

        } else if (id == R.id.id_subscription) {

            openSubscription();
        }
    }

    /**
     * Called by FirstRechargeFragment after payment: it turns off ads on the current strategy,
     * marks first recharge, refetches nodes with the paid callback, then updates the UI on the
     * main thread.
     */
    @Override
    public void onFirstRechargePaid() {

        if (adStrategy != null) {

            adStrategy.setNeedAdLoad(false);
        }

        MemberPrefs.setFirstRecharged(this, true);

        HttpService.getMachineList(buildMachineListReq(), userToken, paidMachineListCallback);

        runOnUiThread(this::onFirstPaySuccess);
    }

    @Override
    public void onGoSubscription() {

        goShopForFirstRecharge();
    }

    /**
     * Looks up the tapped app before the list is rebuilt, since the rebuilt order comes from
     * CommonAppCache after the launch is recorded.
     */
    @Override
    public void onItemClick(View convertView, int position) {

        try {

            CommonApp commonApp = commonApps.get(position);

            String packageName = commonApp.getPackageName();

            CommonAppCache.recordLaunch(this, packageName);
            CommonAppCache.addApp(this, packageName);

            commonApps.clear();

            commonApps.addAll(CommonAppCache.getCommonApps(this));

            commonAppAdapter.notifyDataSetChanged();

            // Any exception here or above, such as a bad position or no launch intent for the
            // package, ends in the app_not_exist toast.
            startActivity(getPackageManager().getLaunchIntentForPackage(packageName));

        } catch (Exception e) {

            Toast.makeText(this, R.string.app_not_exist, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onRequestIgnoreBatteryOptimizations() {

        BatteryUtils.requestIgnoreBatteryOptimizations(this);
    }

    @Override
    public void onOpenSubscription() {

        goShopForFlowers();
    }

    @Override
    public void onAcknowledgePurchaseResponse(@NonNull BillingResult billingResult) {

    }

    /**
     * Response code 0 is BillingResponseCode.OK; only then are the owned subscriptions ("subs")
     * queried, with the result arriving in onQueryPurchasesResponse.
     */
    @Override
    public void onBillingSetupFinished(@NonNull BillingResult billingResult) {

        if (billingResult.getResponseCode() == 0) {

            QueryPurchasesParams.Builder builder = QueryPurchasesParams.newBuilder();
            builder.setProductType("subs");
            QueryPurchasesParams params = builder.build();

            billingClient.queryPurchasesAsync(params, this);
        }
    }

    /**
     * Reached from ChooseFragment: it blocks other clicks, shows the tip bar and loads a rewarded
     * ad. A shown ad reports to onUserEarnedReward, which connects.
     */
    @Override
    public void onWatchAd() {

        mAdLoading = true;

        adTips.setVisibility(View.VISIBLE);

        AdRequest adRequest = new AdRequest.Builder().build();

        RewardedAd.load(this, "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX", adRequest, new RewardedAdLoadCallback() {

            // On a load failure the user still gets connected, so a failed ad never blocks the
            // VPN.
            private void resetAdLoading() {

                mAdLoading = false;

                adTips.setVisibility(View.INVISIBLE);

                vpnStatus = 1;
                switchView.setStatus(vpnStatus);

                startVpnWithUrl(proxyUrl);
            }

            private void showRewardedAd(RewardedAd rewardedAd) {

                mAdLoading = false;

                adTips.setVisibility(View.INVISIBLE);

                rewardedAd.show(MainActivity.this, MainActivity.this);
            }

            @Override
            public void onAdLoaded(@NonNull RewardedAd rewardedAd) {

                runOnUiThread(() -> showRewardedAd(rewardedAd));
            }

            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {

                runOnUiThread(() -> resetAdLoading());
            }
        });
    }

    /**
     * Every returned purchase's original JSON goes into one upload. Purchases in state 1
     * (PURCHASED) that are not yet acknowledged are acknowledged here; pending ones are left
     * alone.
     */
    @Override
    public void onQueryPurchasesResponse(@NonNull BillingResult billingResult, @NonNull List<Purchase> list) {

        if (billingResult.getResponseCode() == 0) {

            SubscriptionReq subscriptionReq = new SubscriptionReq(this);

            for (Purchase purchase : list) {

                subscriptionReq.getOriginalJsonList().add(purchase.getOriginalJson());

                if (purchase.getPurchaseState() == 1 && !purchase.isAcknowledged()) {

                    AcknowledgePurchaseParams.Builder ackBuilder = AcknowledgePurchaseParams.newBuilder();
                    ackBuilder.setPurchaseToken(purchase.getPurchaseToken());
                    AcknowledgePurchaseParams acknowledgePurchaseParams = ackBuilder.build();

                    billingClient.acknowledgePurchase(acknowledgePurchaseParams, this);
                }
            }

            // With no purchases the upload is still sent, carrying a single "-1" entry instead of
            // an empty list.
            if (subscriptionReq.getOriginalJsonList().size() == 0) {

                subscriptionReq.getOriginalJsonList().add("-1");
            }

            HttpService.uploadOrder(subscriptionReq, userToken);
        }
    }

    @Override
    public void onBillingServiceDisconnected() {

    }

    /**
     * Handles three request codes: 101 from SubscriptionActivity, 102 from AppManageActivity, and
     * 1985 from the system VPN consent screen.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {

            case 101:

                if (resultCode == RESULT_OK) {

                    // Member type and token are re-read from prefs here rather than taken from the
                    // fields.
                    memberTypeCode = MemberPrefs.getMemberType(this);
                    userToken = TokenPrefs.getTokenKey(this);

                    // For member types 4 and 5 it refreshes nodes, reloads the due time, switches
                    // ads off and redraws the member card.
                    if (memberTypeCode == 4 || memberTypeCode == 5) {

                        HttpService.getMachineList(buildMachineListReq(), userToken, paidMachineListCallback);

                        dueTime = MemberPrefs.getDueTime(this);

                        if (adStrategy != null) {

                            adStrategy.setNeedAdLoad(false);
                        }

                        updateMemberView(userId, memberTypeCode, dueTime);
                    }

                    if (data != null) {

                        // A missing extra defaults to 3; only 2 uploads the subscription orders
                        // stored in SubscriptionPrefs, and a successful upload triggers another
                        // paid machine-list refresh.
                        int payResult = data.getIntExtra("pay_result", 3);

                        if (payResult == 2) {

                            List<String> orders = SubscriptionPrefs.getSubscriptionOrders(this);

                            SubscriptionReq subscriptionReq = new SubscriptionReq(this);

                            subscriptionReq.getOriginalJsonList().addAll(orders);

                            HttpService.uploadOrder(subscriptionReq, userToken, uploadOrderCallback);
                        }
                    }
                }
                break;

            // 处理其他App管理回调
            case 102:

                commonApps.clear();

                commonApps.addAll(CommonAppCache.getCommonApps(MainActivity.this));

                commonAppAdapter.notifyDataSetChanged();

                break;

            // Consent granted: if a node is known it starts the service; otherwise it fetches one
            // through the standby callbacks, which do not auto-connect. Consent denied: it returns
            // to standby and refreshes the node.
            case 1985:
                if (resultCode == RESULT_OK) {

                    if (!TextUtils.isEmpty(proxyUrl)) {

                        startVpnService(proxyUrl);

                    } else {

                        if (!userHasLogin) {

                            HttpService.login(new LoginReq(this), loginCallback);

                        } else {

                            HttpService.getMachineList(buildMachineListReq(), userToken, getMachineListCallback);
                        }
                    }

                } else {

                    onVpnStopped();

                    HttpService.getMachineList(buildMachineListReq(), userToken, refreshMachineListCallback);
                }

                break;

            default:
                break;
        }
    }

    /**
     * Checks run in this order: the fallback id set by showStandby, a loading ad, a member type
     * that cannot enter, and then a connecting (1) or connected (2) VPN.
     */
    private void openSubscription() {

        // 13286 is the id showStandby assigns when no member id is known, so an unidentified user
        // is refused here.
        if (userId == 13286L) {

            Toast.makeText(this, R.string.cannot_enter_subs, Toast.LENGTH_LONG).show();

            return;
        }

        if (mAdLoading) {

            Toast.makeText(this, R.string.ad_loading, Toast.LENGTH_SHORT).show();

            return;
        }

        if (!canEnterSubscription) {

            Toast.makeText(this, R.string.no_need_subscription, Toast.LENGTH_SHORT).show();

            return;
        }

        if (vpnStatus != 2 && vpnStatus != 1) {

            Intent intent = new Intent(this, SubscriptionActivity.class);
            intent.putExtra("pay_type", payType);
            intent.putExtra("first_recharge", firstRecharge);
            intent.putExtra("goods_list", goodsList);

            startActivityForResult(intent, 101);

        } else {

            Toast.makeText(this, R.string.disconnect_tips, Toast.LENGTH_SHORT).show();
        }
    }

    private void openAbout() {

        if (mAdLoading) {

            Toast.makeText(this, R.string.ad_loading, Toast.LENGTH_SHORT).show();

            return;
        }

        startActivity(new Intent(this, AboutActivity.class));
    }

    private void openAppSettings() {

        if (mAdLoading) {

            Toast.makeText(this, R.string.ad_loading, Toast.LENGTH_SHORT).show();

            return;
        }

        // App selection opens only while not connecting or connected; result code 102 then
        // rebuilds the common-app list.
        if (vpnStatus != 2 && vpnStatus != 1) {

            if (!AppProxyManager.isLollipopOrAbove) {

                Toast.makeText(this, R.string.app_setting_warn, Toast.LENGTH_LONG).show();

            } else {

                startActivityForResult(new Intent(this, AppManageActivity.class), 102);
            }

        } else {

            Toast.makeText(this, R.string.disconnect_tips_1, Toast.LENGTH_SHORT).show();
        }
    }

    private void openFaq() {

        if (mAdLoading) {

            Toast.makeText(this, R.string.ad_loading, Toast.LENGTH_SHORT).show();

            return;
        }

        startActivity(new Intent(this, FaqActivity.class));
    }

    /**
     * Maps a tap to the current vpnStatus. For example, -2 becomes -1 and re-runs the
     * connect-login or connect-list path; -1 only toasts; 0 connects or offers an ad; 1 or 2
     * disconnects and refreshes; 3 reconnects with a fresh list.
     */
    private void switchVpn() {

        if (mAdLoading) {

            Toast.makeText(this, R.string.ad_loading, Toast.LENGTH_SHORT).show();

            return;
        }

        switch (vpnStatus) {

            case -2:

                vpnStatus = -1;

                // 初始化中
                switchView.setStatus(vpnStatus);

                if (!userHasLogin) {

                    HttpService.login(new LoginReq(this), connectLoginCallback);

                } else {

                    HttpService.getMachineList(buildMachineListReq(), userToken, connectMachineListCallback);
                }

                break;

            case -1:

                Toast.makeText(this, R.string.initialing, Toast.LENGTH_SHORT).show();
                break;

            case 0:

                // ChooseFragment leads back to onWatchAd or onOpenSubscription.
                if (shouldShowAd()) {

                    ChooseFragment chooseFragment = ChooseFragment.newInstance(this);

                    getSupportFragmentManager().beginTransaction().add(chooseFragment, "ChooseFragment").commitAllowingStateLoss();

                } else {

                    vpnStatus = 1;
                    // 连接中
                    switchView.setStatus(vpnStatus);

                    startVpnWithUrl(proxyUrl);
                }

                break;

            case 1:
            case 2:

                onVpnStopped();

                HttpService.getMachineList(buildMachineListReq(), userToken, refreshMachineListCallback);

                break;

            case 3:

                vpnStatus = 1;
                switchView.setStatus(vpnStatus);

                HttpService.getMachineList(buildMachineListReq(), userToken, connectMachineListCallback);

                break;

            default:
                break;
        }
    }

    /**
     * VpnService.prepare returns null when this app already holds VPN permission, so the service
     * starts at once; otherwise the consent screen opens and the flow continues in
     * onActivityResult under 1985.
     */
    private void startVpnWithUrl(String proxyUrl) {

        Intent vpnIntent = VpnService.prepare(this);

        if (vpnIntent == null) {

            LocalVpnService.IsRunning.set(true);

            startVpnService(proxyUrl);

        } else {

            startActivityForResult(vpnIntent, 1985);
        }
    }

    /**
     * The URL is handed over through LocalVpnService's static field, so it must be set before the
     * service starts; from Android O a service started this way must use startForegroundService.
     */
    private void startVpnService(String proxyUrl) {

        LocalVpnService.ProxyUrl = proxyUrl;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            startForegroundService(new Intent(this, LocalVpnService.class));

        } else {

            startService(new Intent(this, LocalVpnService.class));
        }
    }

    /**
     * Clears the service's shared running flag and returns the switch to standby (0).
     */
    private void onVpnStopped() {

        LocalVpnService.IsRunning.set(false);

        vpnStatus = 0;

        // 待机中
        switchView.setStatus(vpnStatus);
    }

    /**
     * Only the two status strings below change the screen; any other status is ignored.
     */
    @Override
    public void onStatusChanged(String status, Boolean isRunning) {

        if ("VPN_START_COMPLATE".equals(status)) {

            vpnStatus = 2;

            // 已上线
            switchView.setStatus(vpnStatus);
        }

        if ("VPN_KEEP_TIME_OVER_SHUTDOWN".equals(status)) {

            onVpnStopped();
        }
    }

    @Override
    public void onLogReceived(String logString) {


    }

    /**
     * Connects on the main thread, then records the ad time and today's ad count; shouldShowAd
     * reads both for its interval and daily cap.
     */
    @Override
    public void onUserEarnedReward(@NonNull RewardItem rewardItem) {

        runOnUiThread(this::startVpnAfterAd);

        StatsPrefs.recordLastAdTime(this);
        StatsPrefs.incrementAdOpenTime(this);
    }

    /**
     * Type 4 shows the formatted expiry and the unlocked label; type 5 hides the expiry and blocks
     * subscription entry; other types hide the expiry and leave the subscription text and red dot
     * as they were.
     */
    private void updateMemberView(long id, int type, long dueTime) {

        userIdStr = String.valueOf(id);
        memberTypeStr = LabelResolver.getLabel(this, type);
        dueTimeStr = DateUtils.formatDateMillis(dueTime);
        memberId.setText(userIdStr);
        memberType.setText(memberTypeStr);

        if (type != 4) {

            expireDate.setVisibility(View.GONE);

        } else {

            expireDate.setVisibility(View.VISIBLE);

            String exp = getResources().getText(R.string.exp).toString();
            exp = String.format(exp, dueTimeStr);

            expireDate.setText(exp);
        }

        if (type == 5) {

            subscriptionText.setText(R.string.unlocked);
            redDot.setVisibility(View.GONE);
            canEnterSubscription = false;

        } else if (type == 4) {

            subscriptionText.setText(R.string.unlocked);
            redDot.setVisibility(View.GONE);
            canEnterSubscription = true;

        } else {

            canEnterSubscription = true;
        }
    }

    private void applyMachineData(MachineListData machineListData) {

        String nodeCode = machineListData.getPrefer();
        String decodedVmMeta = NodeDecoder.decode(nodeCode);

        if (decodedVmMeta != null) {

            String[] metaArray = decodedVmMeta.split("\\|");

            String host = metaArray[0];
            String port = metaArray[1];
            String userPwd = metaArray[2];

            proxyUrl = "ss://rc4-md5:" + userPwd + "@" + host + ":" + port;
        }

        adStrategy = machineListData.getAdStratergyParam();
    }

    /**
     * Same URL building as applyMachineData without touching adStrategy; used for stored fallback
     * nodes.
     */
    private void applyNodeConfig(String nodeCode) {

        String decodedVmMeta = NodeDecoder.decode(nodeCode);

        if (decodedVmMeta != null) {

            String[] metaArray = decodedVmMeta.split("\\|");

            String host = metaArray[0];
            String port = metaArray[1];
            String userPwd = metaArray[2];

            proxyUrl = "ss://rc4-md5:" + userPwd + "@" + host + ":" + port;
        }
    }

    /**
     * Runs after a rewarded ad is earned: it unblocks clicks, marks connecting (1) and starts the
     * VPN with the current node.
     */
    private void startVpnAfterAd() {

        mAdLoading = false;

        vpnStatus = 1;
        switchView.setStatus(vpnStatus);
        startVpnWithUrl(proxyUrl);
    }

    /**
     * Dismisses the first-recharge dialog, toasts the new due date read back from MemberPrefs, and
     * redraws the member card as type 4.
     */
    private void onFirstPaySuccess() {

        firstRechargeFragment.dismiss();

        dueTime = MemberPrefs.getDueTime(this);

        String success = getResources().getText(R.string.pay_success).toString();
        String dueDate = DateUtils.formatDateMillis(dueTime);
        String tips = String.format(success, dueDate);

        Toast.makeText(this, tips, Toast.LENGTH_SHORT).show();

        updateMemberView(userId, 4, dueTime);
    }

    /**
     * Back sends the user to the home screen instead of finishing, so this activity and its
     * callbacks stay alive.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        switch (keyCode) {

            case KeyEvent.KEYCODE_BACK:

                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addCategory(Intent.CATEGORY_HOME);

                startActivity(intent);

                return true;

            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * With a strategy present, every check must pass. For example, with 5 opens against a 3-open
     * minimum, 2 ads today against a cap of 5, and the last ad 10 minutes ago against a 30-minute
     * interval, 10 ≤ 30 returns false; equality also returns false.
     */
    private boolean shouldShowAd() {

        if (adStrategy == null) {

            return memberTypeCode != 4 && memberTypeCode != 5;
        }

        if (!isShowAd) {

            return false;
        }

        if (!adStrategy.isNeedAdLoad()) {

            return false;
        }

        int userTimes = StatsPrefs.getUserOpenTime(this);
        int adTimes = StatsPrefs.getAdOpenTimeToday(this);
        long lastTime = StatsPrefs.getMinutesSinceLastAd(this);

        if (userTimes < adStrategy.getOpenTimeBeforeAd()) {

            return false;
        }

        if (adTimes >= adStrategy.getMaxTimesAdPerDay()) {

            return false;
        }

        if (lastTime <= adStrategy.getAdFreeInterval()) {

            return false;
        }

        return true;
    }

    /**
     * Sends the cached common-app package names with every machine-list request.
     */
    private MachineListReq buildMachineListReq() {

        MachineListReq reqHeaderEntity = new MachineListReq(this);

        String packageNames = CommonAppCache.getPackageNames(this);

        reqHeaderEntity.setPreferPackNames(packageNames);

        return reqHeaderEntity;
    }

    /**
     * Fallback when login or a machine fetch fails. The first failure in a process with more than
     * one recorded open shows the uninitialized state (-2), so the next tap retries. Otherwise it
     * loads a stored node and shows standby; for example, a first-ever open (count 1) goes
     * straight to the stored node.
     */
    private void initNodeConfig() {

        int usTimes = StatsPrefs.getUserOpenTime(this);

        if (!sShowFirstOpen && usTimes > 1) {

            sShowFirstOpen = true;

            runOnUiThread(this::showUninitialized);

        } else {

            String nodeCode;

            // Member types 4 and 5 read their fallback node from the secondary defaults, all
            // others from the primary ones.
            if (memberTypeCode == 4 || memberTypeCode == 5) {

                nodeCode = MachineStore.getMachineFromSecondaryDefaults(this);

            } else {

                nodeCode = MachineStore.getMachineFromDefaults(this);
            }

            applyNodeConfig(nodeCode);

            runOnUiThread(this::showStandby);
        }
    }

    /**
     * Only for users who have not recharged, with an active offer and a member type other than 4
     * or 5. For example, with threshold 3 and interval 5: at 3 opens with no pop yet it records 3
     * and returns true; later, with one pop counted, 8 opens gives 8−3=5 ≥ 5 and returns true.
     * With two or more pops it never returns true, and this method never changes the pop count.
     */
    private boolean shouldPopRecharge(boolean firstCharge, boolean activity) {

        if (!firstCharge && activity && memberTypeCode != 4 && memberTypeCode != 5) {

            int usTimes = StatsPrefs.getUserOpenTime(this);
            int popTimes = StatsPrefs.getPopFirstRechargeTimes(this);
            int threshold = AdConfigPrefs.getFirstRechargeThreshold(this);

            if (popTimes == 0 && usTimes >= threshold) {

                StatsPrefs.setOpenTimesWhenPopFirstRecharge(this, usTimes);

                return true;

            } else if (popTimes == 1) {

                int popInterval = usTimes - StatsPrefs.getOpenTimesWhenPopFirstRecharge(this);

                int interval = AdConfigPrefs.getFirstRechargeInterval(this);

                if (popInterval >= interval) {

                    return true;
                }
            }
        }

        return false;
    }

    /**
     * The reminder is allowed when daysBetween(dueTime, now) is between 0 and 2 inclusive and
     * StatsPrefs has no reminder recorded for today.
     */
    private boolean canPopOverdueReminder() {

        boolean hasPopToday = StatsPrefs.isPopOverdueToday(this);
        int diff = DateUtils.daysBetween(dueTime, System.currentTimeMillis());

        return diff >= 0 && diff <= 2 && !hasPopToday;
    }

    /**
     * Shown only if the user never rated, the open count has reached the remote threshold, and no
     * deny time is recorded.
     */
    private boolean canPopRateUs() {

        int userTimes = StatsPrefs.getUserOpenTime(this);
        int popTimes = AdConfigPrefs.getPopRateWinThreshold(this);
        int denyTime = StatsPrefs.getDenyRateTime(this);
        boolean userHasRate = StatsPrefs.hasRateFlag(this);

        return !userHasRate && userTimes >= popTimes && denyTime == 0;
    }

    /**
     * State -2 makes the next tap retry login or the machine list with the connect callbacks.
     */
    private void showUninitialized() {

        vpnStatus = -2;
        switchView.setStatus(vpnStatus);
    }

    /**
     * Standby (0). If no member id was ever known, the card is filled with the fallback id 13286,
     * type 2 and today as due time, and openSubscription and goShopForFirstRecharge then refuse
     * that id.
     */
    private void showStandby() {

        vpnStatus = 0;
        switchView.setStatus(vpnStatus);

        if (userId == 0) {

            userId = 13286L;
            memberTypeCode = 2;

            updateMemberView(userId, memberTypeCode, System.currentTimeMillis());
        }
    }

    @Override
    public void onPurchasesUpdated(@NonNull BillingResult billingResult, @Nullable List<Purchase> purchases) {

    }

    /**
     * Skipped while not logged in; otherwise the stack frames are joined one per line and the
     * exception message is sent as the request log.
     */
    private void reportExceptionLog(String execeptionTag, Exception e) {

        if (!userHasLogin) {

            return;
        }

        ExceptionReq exceptionReqHeaderEntity = new ExceptionReq(this);
        exceptionReqHeaderEntity.setExeceptionTag(execeptionTag);

        StackTraceElement[] stackTraceElements = e.getStackTrace();

        StringBuilder builder = new StringBuilder();

        for (StackTraceElement element : stackTraceElements) {

            builder.append(element).append("\n");
        }

        exceptionReqHeaderEntity.setExceptionLog(builder.toString());
        exceptionReqHeaderEntity.setReqLog(e.getMessage());
        exceptionReqHeaderEntity.setRespLog("");

        HttpService.uploadException(exceptionReqHeaderEntity, userToken);
    }

    /**
     * Same upload as reportExceptionLog, with the tag and the raw response text instead of a stack
     * trace.
     */
    private void reportErrorLog(String reqType, String errorLog) {

        if (!userHasLogin) {

            return;
        }

        ExceptionReq exceptionReqHeaderEntity = new ExceptionReq(this);
        exceptionReqHeaderEntity.setExeceptionTag(reqType);
        exceptionReqHeaderEntity.setExceptionLog(errorLog);
        exceptionReqHeaderEntity.setReqLog(reqType);
        exceptionReqHeaderEntity.setRespLog("");

        HttpService.uploadException(exceptionReqHeaderEntity, userToken);
    }

    /**
     * Opens the shop with request code 101 and none of openSubscription's checks.
     */
    private void goShopForFlowers() {

        Intent intent = new Intent(this, SubscriptionActivity.class);
        intent.putExtra("pay_type", payType);
        intent.putExtra("first_recharge", firstRecharge);
        intent.putExtra("goods_list", goodsList);

        startActivityForResult(intent, 101);
    }

    /**
     * Refuses both an unknown id (0) and the fallback id that showStandby assigns.
     */
    private void goShopForFirstRecharge() {

        if (userId != 0 && userId != 13286L) {

            Intent intent = new Intent();
            intent.putExtra("pay_type", payType);
            intent.putExtra("first_recharge", firstRecharge);
            intent.putExtra("goods_list", goodsList);
            intent.setClass(this, SubscriptionActivity.class);

            startActivityForResult(intent, 101);

        } else {

            Toast.makeText(this, R.string.cannot_enter_subs, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Every view field must be bound here before updateMemberView or any callback touches it; the
     * switch is also given the status TextView.
     */
    private void bindViews() {

        switchView = findViewById(R.id.switch_view);
        idStatus = findViewById(R.id.id_status);
        memberId = findViewById(R.id.member_id);
        memberType = findViewById(R.id.member_type);
        expireDate = findViewById(R.id.expire_date);
        appSettingsButton = findViewById(R.id.id_app_settings);
        faqButton = findViewById(R.id.id_faq);
        aboutButton = findViewById(R.id.id_about);
        subscriptionButton = findViewById(R.id.id_subscription);
        subscriptionText = findViewById(R.id.id_subscription_text);
        redDot = findViewById(R.id.red_dot);
        commonAppList = findViewById(R.id.common_app_list);
        adTips = findViewById(R.id.ad_tips);

        switchView.bindStatusView(idStatus);
    }

    private void bindClickListeners() {

        switchView.setOnClickListener(this);
        appSettingsButton.setOnClickListener(this);
        faqButton.setOnClickListener(this);
        aboutButton.setOnClickListener(this);
        subscriptionButton.setOnClickListener(this);
    }
}
