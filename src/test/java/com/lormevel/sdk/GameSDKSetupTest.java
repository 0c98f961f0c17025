/*
 * Checks that init takes its Adjust token from the app's manifest metadata rather than from
 * setting(), and connects billing. It checks that an unknown region or a missing token fails init
 * with code 1001, and that the lifecycle calls reach Adjust and reconnect billing. Each test
 * starts from the fresh process that SdkTestBase builds.
 */
package com.lormevel.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.adjust.sdk.Adjust;
import com.android.billingclient.api.BillingClient;
import com.lormevel.sdk.billingUtil.BillingWrapper;
import com.lormevel.sdk.core.GameSDKCache;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

/** Jobs 1-3: set up the SDK, the lifecycle, the SDK version. */
public class GameSDKSetupTest extends SdkTestBase {
    @Test
    public void initWithValidSettingSucceeds() throws Exception {
        initSdk();
        // The token is not in setting(), so this value can only come from the package metadata
        // that the next failing test removes.
        assertEquals("exampleapptoken", Adjust.config.appToken);
        assertTrue(BillingWrapper.getInstance().isBillingReady());
    }

    @Test
    public void initWithUnknownRegionFails() throws Exception {
        sdk.init(activity, setting().setAppServerRegion("us"), callback);
        next("failed 1001 1");
    }

    @Test
    public void initSuccessBeforeInitIsFalse() {
        // Clearing both statics gives the state of an SDK that was never initialized.
        GameSDKCache.instance = null;
        GameSDKCache.sdkCallback = null;
        assertFalse(GameSDKCache.initSuccess());
    }

    @Test
    public void initWithoutAdjustTokenFails() throws Exception {
        // Adjust.config was set to null in the base setup, so the assert below shows that init
        // stopped before configuring Adjust.
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName())
                .applicationInfo.metaData.remove("adjust_app_token");
        sdk.init(activity, setting(), callback);
        next("failed 1001 1");
        assertNull(Adjust.config);
    }

    @Test
    public void lifecycleReachesAdjustAndResumesBilling() throws Exception {
        // With the store unreachable, the first connection drops, so billing is not ready after
        // init. Making the store reachable again before onStart and onResume shows that the
        // lifecycle calls reconnect it.
        BillingClient.serviceAvailable = false;
        initSdk();
        assertFalse(BillingWrapper.getInstance().isBillingReady());
        BillingClient.serviceAvailable = true;
        sdk.onStart();
        sdk.onResume();
        // The store answers the new connection on the main looper, so the looper must run before
        // the readiness check.
        ShadowLooper.idleMainLooper();
        assertTrue(Adjust.resumed);
        assertTrue(BillingWrapper.getInstance().isBillingReady());
        sdk.onPause();
        sdk.onStop();
        sdk.onDestroy();
        // Expected to be cleared by the pause, stop and destroy calls, which the stub records
        // through its resumed flag.
        assertFalse(Adjust.resumed);
    }

    @Test
    public void sdkVersion() throws Exception {
        initSdk();
        assertEquals("0.0.2", sdk.getSdkVersion());
    }
}
