/*
 * Drives purchases through the SDK against the stub store and stub server. Each test queues a
 * store outcome, buys, reads the failure code from the recorded callbacks, then waits until the
 * server holds the matching order memo. A delivered purchase carries no signature, so even a paid
 * one ends in payFailed 13026. The store's purchases list is still expected to be empty
 * afterwards, which shows the purchase was consumed. gem_100 is put in the catalogue before init;
 * gem_999 never is, so it serves as the unknown product.
 */
package com.lormevel.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.lormevel.sdk.billingUtil.BillingSecurity;
import com.lormevel.sdk.billingUtil.BillingWrapper;
import com.lormevel.sdk.core.GameSDKCache;
import com.lormevel.sdk.utils.SDKLocalStorage;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.Collections;

import stubserver.StubSdkServer;

/** Jobs 14-16: purchases, restore and product queries, against the store that answers unpaid. */
public class PurchaseJobsTest extends SdkTestBase {
    @Before
    public void setUpStore() throws Exception {
        BillingClient.catalogue.put("gem_100", new ProductDetails("gem_100", "100 gems", "A pouch", 120_000_000L, "JPY"));
        initSdk();
    }

    /**
     * Every argument but the account id and the product id is fixed, so tests vary only those two.
     */
    private void buy(String cpAccountId, String productId) {
        sdk.purchaseItem(cpAccountId, "s1", productId, "100 gems", "A pouch", "r1", "Hero", "Server 1", "cp-1", "extra", "0.99", "120");
    }

    /**
     * The order upload reaches the stub server asynchronously, so this polls. waitUntil never
     * fails by itself, so the assert after it is what fails if the ten seconds run out.
     */
    private void awaitMemo(String sdkOrderId, String memo) throws InterruptedException {
        waitUntil(() -> memo.equals(StubSdkServer.orderMemo(sdkOrderId)));
        assertEquals(memo, StubSdkServer.orderMemo(sdkOrderId));
    }

    @Test
    public void cancelledPurchaseIsUploadedAsFailed() throws Exception {
        guestLogin();
        // No nextPurchaseState is set, so the store answers USER_CANCELED, and the SDK is expected
        // to report 4001 and upload memo Android_eCode_4001.
        buy("player-9", "gem_100");
        next("payFailed 4001");
        // Read after the callback, so it is the id of the order this purchase created.
        awaitMemo(BillingWrapper.getInstance().sdkOrderId, "Android_eCode_4001");
    }

    @Test
    public void deliveredPurchaseIsRefusedBySignatureYetConsumed() throws Exception {
        guestLogin();
        // PURCHASED delivers a purchase with an empty signature, which the licence check refuses
        // with 13026. It is still expected to be consumed, leaving the store empty.
        BillingClient.nextPurchaseState = Purchase.PurchaseState.PURCHASED;
        buy("player-9", "gem_100");
        next("payFailed 13026");
        awaitMemo(BillingWrapper.getInstance().sdkOrderId, "Android_eCode_13026");
        assertTrue(BillingClient.purchases.isEmpty());
    }

    @Test
    public void pendingPurchaseCompletedLaterIsRestoredOnConnect() throws Exception {
        guestLogin();
        BillingClient.nextPurchaseState = Purchase.PurchaseState.PENDING;
        buy("player-9", "gem_100");
        next("payFailed 13032");
        // Saved now, because restartApp clears the wrapper instance that holds it.
        String sdkOrderId = BillingWrapper.getInstance().sdkOrderId;
        // PENDING gave 13032 at once and left the purchase in the store. Completing it there and
        // restarting makes the next init's purchase query find it as purchased, and it is expected
        // to be refused with 13026 and consumed under the first order's id.
        BillingClient.completePendingPurchases();
        restartApp();
        initSdk();
        next("payFailed 13026");
        awaitMemo(sdkOrderId, "Android_eCode_13026");
        assertTrue(BillingClient.purchases.isEmpty());
    }

    @Test
    public void productQuery() throws Exception {
        // Only gem_100 is known, so one product comes back. A query that finds nothing is expected
        // to fail with 4101.
        BillingWrapper.getInstance().queryProductInfo(Arrays.asList("gem_100", "gem_999"), "inapp");
        next("products 1");
        assertEquals("gem_100", lastProducts.get(0).productId);
        assertEquals("JPY", lastProducts.get(0).priceCurrencyCode);
        BillingWrapper.getInstance().queryProductInfo(Collections.singletonList("gem_999"), "inapp");
        next("productsFailed 4101");
    }

    @Test
    public void purchaseRefusedBeforeTheStore() throws Exception {
        // Before any login, the purchase is expected to be refused with 4102, and an empty account
        // id after login with 3001.
        buy("player-9", "gem_100");
        next("payFailed 4102");
        guestLogin();
        buy("", "gem_100");
        next("payFailed 3001");
        // An unknown product gets the same 4101 as a product query that finds nothing.
        buy("player-9", "gem_999");
        next("payFailed 4101");
    }

    @Test
    public void purchaseRefusedByServerOrUnreachableStore() throws Exception {
        // A stored access token that the stub server never issued survives the restart, and the
        // purchase is expected to be refused by the server with 3202.
        SDKLocalStorage.saveAccessToken(activity, "forgotten-token");
        restartApp();
        initSdk();
        buy("player-9", "gem_100");
        next("payFailed 3202");
        // With the store unreachable at init, billing never connects, and the purchase is expected
        // to fail with 3201.
        BillingClient.serviceAvailable = false;
        restartApp();
        initSdk();
        buy("player-9", "gem_100");
        next("payFailed 3201");
    }

    @Test
    public void signatureCheckRefusesEmptyOrBadInput() {
        // The first call has an empty second argument and the second an empty last one. The third
        // has values the check must refuse. Each must give false without throwing.
        assertFalse(BillingSecurity.verifyPurchase("gem_100", "", "{}", "c2ln"));
        assertFalse(BillingSecurity.verifyPurchase("gem_100", "bm90IGEga2V5", "{}", ""));
        assertFalse(BillingSecurity.verifyPurchase("gem_100", "bm90IGEga2V5", "{}", "c2ln"));
    }

    @Test
    public void processPurchaseAcknowledgesThenConsumes() throws Exception {
        // Built by hand with purchaseState 1 and placed in the store, so acknowledge and consume
        // can both find it by token-1.
        Purchase purchase = new Purchase("{\"purchaseToken\":\"token-1\",\"purchaseState\":1}", "");
        BillingClient.purchases.add(purchase);
        BillingWrapper.processPurchase(BillingWrapper.getInstance(), purchase);
        // Both store answers are posted to the main looper, and idling runs them so that both
        // steps complete before the asserts.
        ShadowLooper.idleMainLooper();
        assertTrue(purchase.isAcknowledged());
        assertTrue(BillingClient.purchases.isEmpty());
    }

    @Test
    public void purchaseEventGoesToAdjustInYen() {
        // The string "120" is expected to become revenue 120.0 in JPY, tracked under
        // examplebuytoken with the order id passed in.
        GameSDKCache.adjustTrackPurchaseEvent("GPA.1", "120");
        AdjustEvent event = Adjust.trackedEvents.get(0);
        assertEquals("examplebuytoken", event.eventToken);
        assertEquals("GPA.1", event.orderId);
        assertEquals(120.0, event.revenue, 0);
        assertEquals("JPY", event.currency);
    }
}
