/*
 * Holds the SDK's process-wide state: a lazily created instance with the user model, application
 * context and settings, plus static fields for the server base URL, the game callback, a weak
 * reference to the activity and the init flags. init stores the setting that print needs before it
 * logs anything, sets the server URL the HTTP helpers post to and stores the activity; it then
 * creates BillingWrapper, whose billing client is built from that activity. The payment helpers
 * post form tables with SDKHttpRequestUtil and turn the responses into listener calls. Several
 * static methods read instance fields through GameSDKCache.instance, so getInstance must run
 * first.
 */
package com.lormevel.sdk.core;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.android.billingclient.api.Purchase;
import com.lormevel.sdk.billingUtil.BillingSecurity;
import com.lormevel.sdk.billingUtil.BillingWrapper;
import com.lormevel.sdk.network.SDKHttpErrorModel;
import com.lormevel.sdk.network.SDKHttpRequestCallback;
import com.lormevel.sdk.network.SDKHttpRequestUtil;
import com.lormevel.sdk.network.SDKHttpResponseModel;
import com.lormevel.sdk.utils.ILogger;
import com.lormevel.sdk.utils.Logger;
import com.lormevel.sdk.utils.SDKConstant;
import com.lormevel.sdk.utils.SDKDeviceInfoUtil;
import com.lormevel.sdk.utils.SDKJsonUtil;
import com.lormevel.sdk.utils.SDKLocalStorage;
import com.lormevel.sdk.utils.SDKStringUtil;

import java.lang.ref.WeakReference;
import java.util.Hashtable;
import java.util.Locale;

import org.json.JSONObject;

public class GameSDKCache {
    /**
     * init and updateSdkUserInfo replace it; until init runs it is null, and getAccessToken and
     * isGuestAccount then throw NullPointerException.
     */
    public SdkUserModel mSdkUserInfo;
    public Context mApplicationContext;
    public GameSDKSetting setting;

    /**
     * Volatile so that the double-checked lock in getInstance never hands out a partly built
     * object.
     */
    public volatile static GameSDKCache instance = null;

    /**
     * initStarted becomes true only when init finds a valid region, so after a failed init, init
     * can be called again.
     */
    public static boolean initStarted = false;
    public static boolean initialized = false;
    public static String serverUrl;
    public static GameSDKCallback sdkCallback;
    /**
     * Held weakly so the SDK does not keep a finished activity alive.
     */
    public static WeakReference<Activity> activityRef = null;
    public static Application application;
    /**
     * Created only by getLogger; adjustTrackPurchaseEvent uses it directly and throws
     * NullPointerException if getLogger was never called.
     */
    public static Logger logger = null;

    public static GameSDKCache getInstance() {
        if (instance == null) {
            synchronized (GameSDKCache.class) {
                if (instance == null) {
                    instance = new GameSDKCache();
                }
            }
        }
        return instance;
    }

    public static GameSDKCallback getSdkCallback() {
        return sdkCallback;
    }

    public static void setSdkCallback(GameSDKCallback sdkCallback) {
        GameSDKCache.sdkCallback = sdkCallback;
    }

    public ILogger getLogger() {
        if (logger == null) {
            logger = new Logger();
        }
        return logger;
    }

    /**
     * These setting getters throw NullPointerException until init has stored a setting.
     */
    public String getAppKey() {
        return setting.getAppKey();
    }

    public String getAppChannelId() {
        return setting.getAppChannelId();
    }

    public String getAppChannelKey() {
        return setting.getAppChannelKey();
    }

    public String getAppChannelSecret() {
        return setting.getAppChannelSecret();
    }

    public String getAccessToken() {
        return mSdkUserInfo.getAccessToken();
    }

    public boolean isGuestAccount() {
        return mSdkUserInfo.getAccountType() == SDKConstant.SDK_GUEST_ACCOUNT;
    }

    public static String getGameSDKVersion() {
        return "0.0.2";
    }

    /**
     * Needs both a successful init and a callback; a missing callback is also passed to print on
     * every check.
     */
    public static boolean initSuccess() {
        if (sdkCallback == null) {
            GameSDKCache.print("please set sdk callback can not be null!");
        }

        return initialized && sdkCallback != null;
    }

    public static void print(String message) {
        // Prints only once init has stored a setting. Release builds print nothing.
        if (instance != null && instance.setting != null && !instance.setting.isRelease()) {
            // The log block shows the SDK version and the calling thread's name above the message.
            String msg = String.format(Locale.CHINA, "\n-----------SDKLogger Start Version %s-----------%s\n\n%s\n\n-----------SDKLogger End-----------\n", GameSDKCache.getGameSDKVersion(), Thread.currentThread().getName(), message);
            Log.d("SDKLogger", msg);
        }
    }

    /**
     * Returns at once once an init has succeeded. After an invalid region, initStarted stays
     * false, so a later call overwrites the context, user model, setting and callback.
     */
    public void init(Activity activity, GameSDKSetting setting, GameSDKCallback sdkCallback) {
        if (GameSDKCache.initStarted) return;

        this.mApplicationContext = activity.getApplicationContext();
        GameSDKCache.setActivity(activity);
        this.mSdkUserInfo = new SdkUserModel(this.mApplicationContext);
        this.setting = setting;
        GameSDKCache.sdkCallback = sdkCallback;

        // Must come after setActivity, because the wrapper builds its billing client from the
        // activity when it is first created; later getInstance calls reuse that wrapper.
        BillingWrapper.getInstance(); // init billing wrapper

        // Region "asia" or "eur" picks the production server, or the sandbox one when the
        // environment is "sandbox". Any other region leaves the URL empty and init counts as
        // failed; a null region throws NullPointerException.
        GameSDKCache.serverUrl = "";
        if (this.setting.getAppServerRegion().equals("asia")) {
            serverUrl = "https://sdk-production.example";
            if (this.setting.getEnvironment().equals("sandbox")) {
                serverUrl = "https://sdk-sandbox.example";
            }
        } else if (this.setting.getAppServerRegion().equals("eur")) {
            serverUrl = "https://sdk-production.example";
            if (this.setting.getEnvironment().equals("sandbox")) {
                serverUrl = "https://sdk-sandbox.example";
            }
        }
        if (SDKStringUtil.isNullOrEmpty(serverUrl)) {
            GameSDKCache.print("serverRegionInvalid:" + this.setting.getAppServerRegion());
            GameSDKCache.initialized = false;
        } else {
            GameSDKCache.initialized = true;
            GameSDKCache.initStarted = true;
        }
    }

    /**
     * Returns null and changes nothing if the JSON is null or has no accessToken. Otherwise it
     * saves each field through SDKLocalStorage and replaces the cached model with a new
     * SdkUserModel built from the application context.
     */
    public SdkUserModel updateSdkUserInfo(JSONObject dataObj) {
        if (dataObj == null) {
            Log.e("GameSDK", "UserModel constructor dataObj is null!");
            return null;
        }

        String accessToken = SDKJsonUtil.getString(dataObj, "accessToken");
        if (SDKStringUtil.isNullOrEmpty(accessToken)) return null;

        SDKLocalStorage.saveAccessToken(mApplicationContext, accessToken);

        String userId = SDKJsonUtil.getString(dataObj, "userId");
        SDKLocalStorage.saveSdkUserID(mApplicationContext, userId);

        String migrationId = SDKJsonUtil.getString(dataObj, "migrationId");
        SDKLocalStorage.saveSdkUserMigrationID(mApplicationContext, migrationId);

        int accountType = SDKJsonUtil.getInt(dataObj, "accountType");
        SDKLocalStorage.saveSdkUserAccountType(mApplicationContext, accountType);

        int isSetPassword = SDKJsonUtil.getInt(dataObj, "isSetPassword");
        SDKLocalStorage.saveSdkUserIsSetPassword(mApplicationContext, isSetPassword);

        this.mSdkUserInfo = new SdkUserModel(mApplicationContext);
        return this.mSdkUserInfo;
    }

    /**
     * Hashtable.put throws NullPointerException on null values, so the two optional fields are
     * turned into empty strings. The other fields depend on purchaseProduct having checked them as
     * non-empty.
     */
    public static void createSdkOrderHttpReq(String productId, String cpAccountId, String cpServerId, String cpRoleId, String cpOrderId, String cpPayTempNotifyUrl, String cpExtInfo, String productName, String orderAmountUsd, String orderAmountCurrency, SdkOrderHttpListener listener) {
        Hashtable<String, String> table = new Hashtable<String, String>();
        table.put("cpOrderId", cpOrderId);
        table.put("cpPayTempNotifyUrl", cpPayTempNotifyUrl == null ? "" : cpPayTempNotifyUrl);
        table.put("cpExtInfo", cpExtInfo == null ? "" : cpExtInfo);
        table.put("cpAccountId", cpAccountId);
        table.put("cpServerId", cpServerId);
        table.put("cpRoleId", cpRoleId);
        table.put("productId", productId);
        table.put("payPlatformId", "2");
        table.put("tpptType", "2");
        table.put("sdkUdid", SDKDeviceInfoUtil.getDeviceUDIDV2());
        table.put("productName", productName);
        table.put("orderAmountUsd", orderAmountUsd);
        table.put("orderAmountCurrency", orderAmountCurrency);
        GameSDKCache.print(table.toString());
        GameSDKCache.print(GameSDKCache.serverUrl + "/api/payment/v1/create_sdk_order");
        SDKHttpRequestUtil.post(GameSDKCache.serverUrl + "/api/payment/v1/create_sdk_order", table, new SDKHttpRequestCallback() {
            @Override
            public void onSuccess(SDKHttpResponseModel model) {
                // the order is only valid with both order ids
                String sdkOrderId = SDKJsonUtil.getString(model.getDataObject(), "sdkOrderId");
                String cpOrderId = SDKJsonUtil.getString(model.getDataObject(), "cpOrderId");
                // A success response that lacks either id becomes onHttpFail with the response's
                // own code and message.
                if (SDKStringUtil.isNullOrEmpty(sdkOrderId) || SDKStringUtil.isNullOrEmpty(cpOrderId)) {
                    listener.onHttpFail(model.getCode(), model.getServiceMsg());
                } else {
                    listener.onHttpSuccess(sdkOrderId, cpOrderId);
                }
            }

            @Override
            public void onFail(SDKHttpErrorModel httpErrorModel) {
                listener.onHttpFail(httpErrorModel.getErrorCode(), httpErrorModel.getErrorMsg());
            }
        });
    }

    /**
     * Reports a failed order without telling the caller how it went. An empty id skips the
     * request, and the result is only logged. The memo carries the code; for example, 13026 gives
     * Android_eCode_13026.
     */
    public static void uploadPaymentErrorHttpReq(String sdkOrderId, int errorCode) {
        if (SDKStringUtil.isNullOrEmpty(sdkOrderId)) {
            GameSDKCache.print("uploadPaymentError sdkOrderId is empty!");
            return;
        }

        Hashtable<String, String> table = new Hashtable<String, String>();
        table.put("sdkOrderId", sdkOrderId);
        String orderMemo = String.format(Locale.CHINA, "Android_eCode_%d", errorCode);
        table.put("orderMemo", orderMemo);
        table.put("sdkUdid", SDKDeviceInfoUtil.getDeviceUDIDV2());
        SDKHttpRequestUtil.post(GameSDKCache.serverUrl + "/api/payment/v1/sdk_order_failed", table, new SDKHttpRequestCallback() {
            @Override
            public void onSuccess(SDKHttpResponseModel model) {
                // only upload failed information
                GameSDKCache.print("uploadPaymentError() 提交成功！" + sdkOrderId);
            }

            @Override
            public void onFail(SDKHttpErrorModel httpErrorModel) {
                GameSDKCache.print("uploadPaymentError() 提交失败！");
            }
        });
    }

    /**
     * Reads the store fields from the purchase's original JSON, checks the signature locally with
     * the app's Play key from the setting, and then posts the purchase to the server. The SDK
     * order id and account id come from the two JSON keys read below.
     */
    public static void uploadPaymentSuccessHttpReq(Purchase purchase, SdkUpdatePurchaseListener listener) {
        try {
            GameSDKCache.print("提交购买信息 json:\n" + purchase.getOriginalJson());

            JSONObject jsonObject = new JSONObject(purchase.getOriginalJson());
            String appBundleId = jsonObject.optString("packageName");
            String tpptReceiptId = jsonObject.optString("orderId");
            String iabPurchaseToken = jsonObject.optString("purchaseToken");
            String productId = jsonObject.optString("productId");

            // verify the purchase signature locally
            String sdkOrderId = jsonObject.optString("obfuscatedProfileId");
            String cpAccountId = jsonObject.optString("obfuscatedAccountId");
            // On a failed check, listener.onFail is called with 13026 before the server report,
            // and nothing is uploaded.
            if (!BillingSecurity.verifyPurchase(productId, GameSDKCache.instance.setting.getAppGPBase64Key(), purchase.getOriginalJson(), purchase.getSignature())) {
                String error = "Local purchase verify error";
                GameSDKCache.print(error + ", " + "sdkOrderId = " + sdkOrderId);
                listener.onFail(sdkOrderId, 13026, error);
                uploadPaymentErrorHttpReq(sdkOrderId, 13026);
                return;
            }

            Hashtable<String, String> table = new Hashtable<String, String>();
            table.put("sdkOrderId", sdkOrderId);
            table.put("appBundleId", appBundleId);
            table.put("iabPurchaseToken", iabPurchaseToken);
            table.put("sdkUdid", SDKDeviceInfoUtil.getDeviceUDIDV2());
            table.put("productId", productId);
            table.put("tpptType", "2");
            table.put("tpptReceiptId", tpptReceiptId);

            // The server alone decides the result: success passes the ids parsed above, and
            // failure passes the HTTP error code, which BillingWrapper checks against the codes
            // that still process the purchase.
            SDKHttpRequestUtil.post(GameSDKCache.serverUrl + "/api/payment/v1/sdk_order_success", table, new SDKHttpRequestCallback() {
                @Override
                public void onSuccess(SDKHttpResponseModel model) {
                    listener.onSuccess(productId, sdkOrderId, cpAccountId);
                }

                @Override
                public void onFail(SDKHttpErrorModel httpErrorModel) {
                    listener.onFail(sdkOrderId, httpErrorModel.getErrorCode(), httpErrorModel.getErrorMsg());
                }
            });
        } catch (Exception e) {
            // Bad JSON, or any other exception thrown in this block, reaches the listener as an
            // HTTP failure with an empty order id.
            e.printStackTrace();
            listener.onFail("", SDKConstant.SDK_CLIENT_ERROR_CODE_HTTP_FAILURE, "SDK_CLIENT_ERROR_CODE_HTTP_FAILURE");
        }
    }

    /**
     * Tracks only when both the manifest event token and the amount are non-empty. The amount is
     * parsed with Double.parseDouble, so a non-numeric value throws NumberFormatException to the
     * caller, and the revenue is always tagged JPY.
     */
    public static void adjustTrackPurchaseEvent(String orderId, String orderAmountCurrency) {
        // the event token is read from the meta-data adjust_purchase_event_token
        GameSDKCache.logger.info("orderId=%s", orderId);
        String adjustPurchaseEventToken = SDKDeviceInfoUtil.getMetaDataVal(GameSDKCache.instance.mApplicationContext, "adjust_purchase_event_token");
        //the customized token for buy item
        GameSDKCache.logger.info("adjustPurchaseEventToken=%s", adjustPurchaseEventToken);
        if (!SDKStringUtil.isNullOrEmpty(adjustPurchaseEventToken) && !SDKStringUtil.isNullOrEmpty(orderAmountCurrency)) {
            AdjustEvent event = new AdjustEvent(adjustPurchaseEventToken);
            event.setOrderId(orderId);
            event.setRevenue(Double.parseDouble(orderAmountCurrency), "JPY");
            Adjust.trackEvent(event);
        }
    }

    public static void setActivity(Activity activity) {
        if (activity == null) {
            GameSDKCache.print("Error: setActivity() Activity is null！");
            return;
        }

        // An activity still held is kept, so a newer activity replaces it only after the old one
        // has been collected.
        if (activityRef == null || activityRef.get() == null) {
            activityRef = new WeakReference<>(activity);
        }
    }

    /**
     * Returns null before any activity is set or after it has been collected; the caller gets that
     * null.
     */
    public static Activity getActivity() {
        Activity activity = GameSDKCache.activityRef != null ? GameSDKCache.activityRef.get() : null;
        if (activity == null) {
            GameSDKCache.print("Error: getActivity is null！");
        }
        return activity;
    }

    /**
     * Caches the Application found by reflection through android.app.ActivityThread. On failure it
     * logs and returns null, and the next call tries again.
     */
    public static Application getApplication() {
        if (application != null) return application;

        Class<?> activityThread = null;
        try {
            activityThread = Class.forName("android.app.ActivityThread");
            Object activityThreadObject = activityThread.getMethod("currentActivityThread").invoke(null);
            Object object = activityThread.getMethod("getApplication").invoke(activityThreadObject);
            if (object != null) {
                GameSDKCache.application = (Application) object;
            } else {
                GameSDKCache.print("getApplication Failed！");
            }
        } catch (Exception e) {
            GameSDKCache.print("getApplication Failed！" + "Error:\n" + e.getMessage());
            e.printStackTrace();
        }
        return GameSDKCache.application;
    }
}
