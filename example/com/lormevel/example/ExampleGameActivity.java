/*
 * Runs an SDK host activity end to end. onCreate builds the settings, passes them with this
 * activity as the callback, and forwards each lifecycle step and activity result to the GameSDK
 * singleton. Once the SDK reports that init succeeded, the activity asks for a guest login. Every
 * callback is turned into a line by print, which both logs it and appends it to the public
 * received list. RunExample polls that list to know when to stop.
 */
package com.lormevel.example;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.lormevel.sdk.GameSDK;
import com.lormevel.sdk.billingUtil.BillingProductModel;
import com.lormevel.sdk.core.GameSDKCallback;
import com.lormevel.sdk.core.GameSDKSetting;
import com.lormevel.sdk.core.SdkUserModel;

import java.util.ArrayList;
import java.util.List;

/**
 * An example game: it sets the SDK up in onCreate, hands on its lifecycle and activity results,
 * logs in as a guest once the SDK is ready, and prints each callback it receives.
 */
public class ExampleGameActivity extends Activity implements GameSDKCallback {
    /**
     * RunExample passes these three constants to StubSdkServer.start, so the client and the server
     * it talks to are set up with the same values.
     */
    public static final String APP_KEY = "example-app-key";
    public static final String APP_CHANNEL_KEY = "example-channel-key";
    public static final String APP_CHANNEL_SECRET = "example-channel-secret";

    /**
     * Written only by print, one entry per callback in arrival order. RunExample reads its size
     * from outside; two entries mean the init callback and whatever answer came next.
     */
    public final List<String> received = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The builder is handed this activity as context. The server region and the sandbox
        // environment decide where the SDK's requests go.
        GameSDKSetting setting = GameSDKSetting.Builder()
                .setAppKey(APP_KEY)
                .setAppChannelId("1")
                .setAppChannelKey(APP_CHANNEL_KEY)
                .setAppChannelSecret(APP_CHANNEL_SECRET)
                .setAppGPBase64Key("the game's Play licence key, base64")
                .setAppServerRegion(GameSDKSetting.GAME_SDK_APP_SERVER_REGION_ASIA)
                .setEnvironment(GameSDKSetting.ENVIRONMENT_SANDBOX)
                .setCsEmail("support@example.com")
                .setCsEmailSubject("Example Game support")
                .setContext(this);
        // Init registers this activity as the GameSDKCallback, so every onSDK* method below is
        // called back here. It runs before the SDK's own onCreate hook.
        GameSDK.getInstance().init(this, setting, this);
        GameSDK.getInstance().onCreate(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // On start and resume the activity's own step runs first and the SDK hook follows. On
        // pause, stop and destroy the order is reversed, so the SDK's hooks always sit inside the
        // activity's lifecycle.
        GameSDK.getInstance().onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        GameSDK.getInstance().onResume();
    }

    @Override
    protected void onPause() {
        GameSDK.getInstance().onPause();
        super.onPause();
    }

    @Override
    protected void onStop() {
        GameSDK.getInstance().onStop();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        GameSDK.getInstance().onDestroy();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Sign-in screens that the SDK opens report back through this method; in the tests, Google
        // sign-in uses request code 9001. Without this forwarding, such a login or binding would
        // never finish.
        GameSDK.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Appends the line before printing it, so a poller never sees the output without the matching
     * entry.
     */
    private void print(String line) {
        received.add(line);
        System.out.println("ExampleGame: " + line);
    }

    @Override
    public void onSDKInitSuccess() {
        print("onSDKInitSuccess");
        // The guest login is chained on init success because logging in needs an initialised SDK.
        // Its answer, success or failure, becomes the second entry in received.
        GameSDK.getInstance().guestLogin();
    }

    @Override
    public void onSDKLoginSuccess(SdkUserModel userModel) {
        // The model is read directly, with no null check.
        print("onSDKLoginSuccess userId=" + userModel.getUserId() + " accountType=" + userModel.getAccountType());
    }

    @Override
    public void onSDKLogout() {
        print("onSDKLogout");
    }

    @Override
    public void onSDKAccountDeletionSuccess() {
        print("onSDKAccountDeletionSuccess");
    }

    @Override
    public void onSDKPaySuccess(String sdkOrderId, String cpAccountId) {
        print("onSDKPaySuccess sdkOrderId=" + sdkOrderId + " cpAccountId=" + cpAccountId);
    }

    @Override
    public void onSDKPayFailed(int errCode, String errMsg) {
        print("onSDKPayFailed " + errCode + " " + errMsg);
    }

    @Override
    public void onSDKQueryProductSuccess(List<BillingProductModel> products) {
        print("onSDKQueryProductSuccess " + products.size() + " products");
    }

    @Override
    public void onSDKQueryProductFail(int errCode) {
        print("onSDKQueryProductFail " + errCode);
    }

    @Override
    public void onSDKRequestSuccess(String requestType) {
        print("onSDKRequestSuccess " + requestType);
    }

    @Override
    public void onSDKRequestFailed(int code, String errMsg, String requestType) {
        print("onSDKRequestFailed " + code + " " + errMsg + " " + requestType);
    }
}
