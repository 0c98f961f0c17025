/*
 * Gives each test a fresh SDK process and fresh stubs. startStandIns resets the store, Adjust and
 * Firebase stubs and starts the stub server with the same keys setting() uses, then restartApp
 * rebuilds the activity and GameSDK. Every callback becomes one line in events, and next()
 * consumes those lines strictly in order through seen. A test must therefore call next for each
 * callback it triggers before it can check a later one. Work posted to the main looper runs only
 * when waitUntil or ShadowLooper idles it.
 */
package com.lormevel.sdk;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.adjust.sdk.Adjust;
import com.android.billingclient.api.BillingClient;
import com.google.firebase.auth.FirebaseAuth;
import com.lormevel.sdk.billingUtil.BillingProductModel;
import com.lormevel.sdk.billingUtil.BillingWrapper;
import com.lormevel.sdk.core.GameSDKCache;
import com.lormevel.sdk.core.GameSDKCallback;
import com.lormevel.sdk.core.GameSDKSetting;
import com.lormevel.sdk.core.SdkUserModel;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubserver.StubSdkServer;

/**
 * Sets the SDK up as a game does, against the stand-in server and stores, records each callback
 * as a line, and waits for the next one on the main looper.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestBase {
    protected final List<String> events = new ArrayList<>();
    protected SdkUserModel lastUser;
    protected List<BillingProductModel> lastProducts;
    protected Activity activity;
    protected GameSDK sdk;
    /**
     * Index of the first event that next() has not consumed yet. It only grows, so one unexpected
     * extra callback shifts every later check.
     */
    private int seen;

    /**
     * Each line starts with a fixed word and then the numbers tests compare. A guest login is
     * expected to record "login 0", and a pay failure records only its code.
     */
    protected final GameSDKCallback callback = new GameSDKCallback() {
        public void onSDKInitSuccess() { events.add("initSuccess"); }
        public void onSDKLoginSuccess(SdkUserModel user) { lastUser = user; events.add("login " + user.getAccountType()); }
        public void onSDKLogout() { events.add("logout"); }
        public void onSDKAccountDeletionSuccess() { events.add("deleted"); }
        public void onSDKPaySuccess(String sdkOrderId, String cpAccountId) { events.add("paid " + sdkOrderId); }
        public void onSDKPayFailed(int errCode, String errMsg) { events.add("payFailed " + errCode); }
        public void onSDKQueryProductSuccess(List<BillingProductModel> products) { lastProducts = products; events.add("products " + products.size()); }
        public void onSDKQueryProductFail(int errCode) { events.add("productsFailed " + errCode); }
        public void onSDKRequestSuccess(String requestType) { events.add("success " + requestType); }
        public void onSDKRequestFailed(int code, String errMsg, String requestType) { events.add("failed " + code + " " + requestType); }
    };

    @Before
    public void startStandIns() throws Exception {
        // The stubs keep their state in statics that outlive a test, so each one is reset here
        // before restartApp.
        BillingClient.resetStore();
        Adjust.config = null;
        Adjust.trackedEvents.clear();
        FirebaseAuth.setProviderAccount(null, null);
        // Started with the same app key, channel key and channel secret that setting() gives the
        // SDK.
        StubSdkServer.start("test-app-key", "test-channel-key", "test-channel-secret");
        restartApp();
    }

    /** A new start of the game's process: the SDK's singletons start again, what is stored stays. */
    protected void restartApp() {
        // Clearing these statics makes the next getInstance and init behave as on a fresh process.
        // Local storage and the store stub's statics keep their contents, which the restart-based
        // purchase tests depend on.
        GameSDK.instance = null;
        GameSDKCache.initStarted = false;
        GameSDKCache.initialized = false;
        GameSDKCache.activityRef = null;
        GameSDKCache.application = null;
        BillingWrapper.instance = null;
        // A new activity for each restart. setting() reads this field when it is called, so its
        // context is always the current activity.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        sdk = GameSDK.getInstance();
    }

    /**
     * The region asia is the one init accepts. The setup test swaps in "us" to make init fail.
     */
    protected GameSDKSetting setting() {
        return GameSDKSetting.Builder()
                .setAppKey("test-app-key")
                .setAppChannelId("7")
                .setAppChannelKey("test-channel-key")
                .setAppChannelSecret("test-channel-secret")
                .setAppGPBase64Key("not-a-licence-key")
                .setAppServerRegion("asia")
                .setEnvironment("sandbox")
                .setCsEmail("support@example.com")
                .setCsEmailSubject("Support")
                .setContext(activity);
    }

    /** init and onCreate as a game calls them, then billing's connection. */
    protected void initSdk() throws InterruptedException {
        sdk.init(activity, setting(), callback);
        sdk.onCreate(activity);
        // initSuccess must be the very next callback. The idle that follows lets billing's posted
        // connection answer, so isBillingReady reflects it.
        next("initSuccess");
        ShadowLooper.idleMainLooper();
    }

    protected void guestLogin() throws InterruptedException {
        sdk.guestLogin();
        next("login 0");
    }

    /** Runs the main looper until done, for 10 s at the most. */
    protected static void waitUntil(BooleanSupplier done) throws InterruptedException {
        // 1000 rounds of a 10 ms sleep cap the wait near ten seconds. On timeout it returns
        // quietly, so callers must assert afterwards.
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
    }

    /** The next callback, which must start with the given text. */
    protected String next(String expected) throws InterruptedException {
        waitUntil(() -> events.size() > seen);
        // Fails listing every event recorded when the wait ran out with no new callback.
        assertTrue("no callback after " + events, events.size() > seen);
        String event = events.get(seen++);
        // A prefix match lets callers ignore trailing details, such as the order id in "paid <id>"
        // or the request type after a code.
        assertTrue("expected " + expected + " but was " + event, event.startsWith(expected));
        return event;
    }
}
