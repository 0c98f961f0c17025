/*
 * Declares the callbacks the game implements for init, login, logout, account deletion, payments,
 * product queries and general requests; GameSDKCache holds the single registered callback.
 */
package com.lormevel.sdk.core;

import com.lormevel.sdk.billingUtil.BillingProductModel;

import java.util.List;

public interface GameSDKCallback {
    void onSDKInitSuccess();

    void onSDKLoginSuccess(SdkUserModel userModel);

    void onSDKLogout();

    void onSDKAccountDeletionSuccess();

    void onSDKPaySuccess(String sdkOrderId, String cpAccountId);

    void onSDKPayFailed(int errCode, String errMsg);

    void onSDKQueryProductSuccess(List<BillingProductModel> products);

    void onSDKQueryProductFail(int errCode);

    void onSDKRequestSuccess(String requestType);

    void onSDKRequestFailed(int code, String errMsg, String requestType);
}
