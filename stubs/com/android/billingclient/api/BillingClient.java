// Stand-in for Play Billing (com.android.billingclient.api), which needs the Play Store on a
// device. It is a store that answers unpaid: it knows only the one-time products that a test's own
// call puts in its catalogue, and a billing flow ends USER_CANCELED unless a test's own call has
// set nextPurchaseState (PURCHASED or PENDING) for the next flow. A delivered purchase carries no
// signature, so no licence key verifies it. What the store holds outlives the app, as Play's
// does, until a test's own call to resetStore. Every answer comes on the main looper.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class BillingClient {
    public interface BillingResponseCode {
        int SERVICE_DISCONNECTED = -1;
        int OK = 0;
        int USER_CANCELED = 1;
        int ITEM_NOT_OWNED = 8;
    }

    public interface ConnectionState {
        int DISCONNECTED = 0;
        int CONNECTING = 1;
        int CONNECTED = 2;
    }

    public interface ProductType {
        String INAPP = "inapp";
    }

    public static final Map<String, ProductDetails> catalogue = new LinkedHashMap<>();
    /** Purchases delivered and not yet consumed. */
    public static final List<Purchase> purchases = new ArrayList<>();
    public static Integer nextPurchaseState;
    /** While false, the Play Store can't be reached and connections drop. */
    public static boolean serviceAvailable = true;

    private final Context context;
    private final PurchasesUpdatedListener purchasesUpdatedListener;
    private int connectionState = ConnectionState.DISCONNECTED;

    private BillingClient(Context context, PurchasesUpdatedListener purchasesUpdatedListener) {
        this.context = context;
        this.purchasesUpdatedListener = purchasesUpdatedListener;
    }

    public static void resetStore() {
        catalogue.clear();
        purchases.clear();
        nextPurchaseState = null;
        serviceAvailable = true;
    }

    /** A pending payment completes at the store, while the app isn't told. */
    public static void completePendingPurchases() {
        for (Purchase purchase : purchases) {
            if (purchase.purchaseState == Purchase.PurchaseState.PENDING) {
                purchase.purchaseState = Purchase.PurchaseState.PURCHASED;
            }
        }
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public static class Builder {
        private final Context context;
        private PurchasesUpdatedListener listener;

        private Builder(Context context) {
            this.context = context;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases(PendingPurchasesParams params) {
            return this;
        }

        /**
         * The listener may be null here and enablePendingPurchases may never have been called,
         * since its params are ignored. Play Billing's build throws IllegalArgumentException in
         * both cases.
         */
        public BillingClient build() {
            return new BillingClient(context, listener);
        }
    }

    public boolean isReady() {
        return connectionState == ConnectionState.CONNECTED;
    }

    public int getConnectionState() {
        return connectionState;
    }

    public void startConnection(BillingClientStateListener listener) {
        connectionState = ConnectionState.CONNECTING;
        post(() -> {
            if (serviceAvailable) {
                connectionState = ConnectionState.CONNECTED;
                listener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK));
            } else {
                connectionState = ConnectionState.DISCONNECTED;
                listener.onBillingServiceDisconnected();
            }
        });
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener listener) {
        List<ProductDetails> found = new ArrayList<>();
        for (QueryProductDetailsParams.Product product : params.productList) {
            ProductDetails productDetails = catalogue.get(product.productId);
            if (productDetails != null && product.productType.equals(ProductType.INAPP)) {
                found.add(productDetails);
            }
        }
        post(() -> listener.onProductDetailsResponse(new BillingResult(BillingResponseCode.OK), found));
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener listener) {
        List<Purchase> held = new ArrayList<>(purchases);
        post(() -> listener.onQueryPurchasesResponse(new BillingResult(BillingResponseCode.OK), held));
    }

    /**
     * The activity is never used here, since no purchase screen opens. Play Billing shows its
     * purchase flow over it.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!isReady()) {
            return new BillingResult(BillingResponseCode.SERVICE_DISCONNECTED);
        }
        Integer purchaseState = nextPurchaseState;
        nextPurchaseState = null;
        if (purchaseState == null) {
            post(() -> purchasesUpdatedListener.onPurchasesUpdated(new BillingResult(BillingResponseCode.USER_CANCELED), null));
            return new BillingResult(BillingResponseCode.OK);
        }
        Purchase purchase;
        try {
            JSONObject json = new JSONObject()
                    .put("packageName", context.getPackageName())
                    .put("productId", params.productDetailsParamsList.get(0).productDetails.getProductId())
                    .put("orderId", "GPA." + UUID.randomUUID())
                    .put("purchaseToken", UUID.randomUUID().toString())
                    .put("purchaseState", purchaseState)
                    .put("obfuscatedAccountId", params.obfuscatedAccountId)
                    .put("obfuscatedProfileId", params.obfuscatedProfileId);
            purchase = new Purchase(json.toString(), "");
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        purchases.add(purchase);
        post(() -> purchasesUpdatedListener.onPurchasesUpdated(new BillingResult(BillingResponseCode.OK), Collections.singletonList(purchase)));
        return new BillingResult(BillingResponseCode.OK);
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener listener) {
        Purchase purchase = heldPurchase(params.purchaseToken);
        if (purchase != null) {
            purchase.acknowledged = true;
        }
        post(() -> listener.onAcknowledgePurchaseResponse(new BillingResult(purchase == null ? BillingResponseCode.ITEM_NOT_OWNED : BillingResponseCode.OK)));
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener listener) {
        boolean consumed = purchases.remove(heldPurchase(params.purchaseToken));
        post(() -> listener.onConsumeResponse(new BillingResult(consumed ? BillingResponseCode.OK : BillingResponseCode.ITEM_NOT_OWNED), params.purchaseToken));
    }

    private static Purchase heldPurchase(String purchaseToken) {
        for (Purchase purchase : purchases) {
            if (purchase.getPurchaseToken().equals(purchaseToken)) {
                return purchase;
            }
        }
        return null;
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
