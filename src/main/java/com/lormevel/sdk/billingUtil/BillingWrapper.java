/*
 * Wraps the Google Play Billing client in a lazily created singleton that runs one in-app purchase
 * at a time and reports the results to the game callback held by GameSDKCache. purchaseProduct
 * checks the caller's order fields, stores them in this object's public fields and asks Google
 * Play for the product. createSdkOrder then posts those fields to the SDK server, with
 * CreateOrderListener as the listener. Because this object is the client's purchases listener,
 * store results arrive in onPurchasesUpdated; uploadPurchase sends them for server checking and
 * processPurchase acknowledges or consumes them. The paymentInProgress flag and lastPurchaseToken
 * are shared by all these steps, and a failure or a successful upload resets them.
 */
package com.lormevel.sdk.billingUtil;

import listeners.AcknowledgePurchaseListener;
import listeners.ConsumePurchaseListener;
import listeners.CreateOrderListener;
import listeners.RestorePurchasesListener;

import android.os.Handler;
import android.os.Looper;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.lormevel.sdk.core.GameSDKCache;
import com.lormevel.sdk.core.SdkUpdatePurchaseListener;
import com.lormevel.sdk.utils.SDKConstant;
import com.lormevel.sdk.utils.SDKStringUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class BillingWrapper implements PurchasesUpdatedListener {

    /**
     * getInstance uses a double-checked lock, which relies on this field being volatile so that no
     * other thread sees a partly built wrapper.
     */
    public volatile static BillingWrapper instance = null;

    /**
     * Field initializers run before this body, so billingClient already exists when the first
     * connection is started here.
     */
    public BillingWrapper() {
        connectBillingClient();
    }

    /**
     * The second null check inside the lock stops two threads that both saw null from each
     * building a wrapper, which would give two billing clients.
     */
    public static BillingWrapper getInstance() {
        if (instance == null) {
            synchronized (BillingWrapper.class) {
                if (instance == null) {
                    instance = new BillingWrapper();
                }
            }
        }
        return instance;
    }

    /**
     * connectBillingClient acts only when the client is DISCONNECTED, so repeated resumes start no
     * extra connection.
     */
    public void onResume() {
        connectBillingClient();
    }

    /**
     * Uses the calling thread's looper when it has one and the main looper otherwise, so the
     * delayed reconnects posted in connectBillingClient run on that thread.
     */
    public final Handler mainHandler = new Handler(Looper.myLooper() == null ? Looper.getMainLooper() : Looper.myLooper());
    /**
     * Built once per wrapper from the activity GameSDKCache holds at that moment. Because pending
     * one-time purchases are enabled, onPurchasesUpdated can receive purchases that are not yet
     * PURCHASED.
     */
    public final BillingClient billingClient = BillingClient.newBuilder(GameSDKCache.getActivity())
        .setListener(this)
        .enablePendingPurchases(PendingPurchasesParams.newBuilder().enableOneTimeProducts().build())
        .build();

    // payment error: reset the payment state and notify the game
    public final void notifyPayFailed(int errCode) {
        // Clearing the flag lets purchaseProduct accept a new purchase, and clearing the token
        // lets the next upload of any token go ahead.
        paymentInProgress = false;
        lastPurchaseToken = "";
        GameSDKCache.getSdkCallback().onSDKPayFailed(errCode, "payment failed or in pending");
    }

    /**
     * 上传订单信息
     */
    public final void uploadPurchase(Purchase purchase) {
        GameSDKCache.print("订单的json信息:" + purchase.getOriginalJson() + ",订单的状态purchaseState:" + purchase.getPurchaseState());
        // A repeat of the token now being uploaded is dropped, and the token is cleared. Example:
        // token A is uploaded and stored; A arrives again and is ignored, which clears the token;
        // a third arrival of A is uploaded again.
        if (purchase.getPurchaseToken().equals(lastPurchaseToken)) {
            lastPurchaseToken = "";
            GameSDKCache.print("上传订单信息,uploadPaySuccess,此订单处理中了，忽略");
            return;
        }
        // The token is stored before the server call so that the check above still sees it until
        // the success or failure callback clears it.
        lastPurchaseToken = purchase.getPurchaseToken();

        // The server answers asynchronously, and the purchase is acknowledged or consumed only
        // after that answer, so an upload that gets no answer leaves the purchase untouched in the
        // store.
        GameSDKCache.uploadPaymentSuccessHttpReq(purchase, new SdkUpdatePurchaseListener() {
            @Override
            public void onSuccess(String productId, String sdkOrderId, String cpAccountId) {
                // payment success: acknowledge or consume the purchase first, then notify
                BillingWrapper.processPurchase(BillingWrapper.this, purchase);

                // These are reset as soon as processPurchase starts its asynchronous acknowledge
                // or consume, without waiting for it to finish.
                paymentInProgress = false;
                lastPurchaseToken = "";

                // trigger traffic source payment event
                if (purchase.getOrderId() != null) {
                    // orderAmountCurrency is the value purchaseProduct last stored; if no
                    // purchaseProduct call has set it, it is null and adjustTrackPurchaseEvent
                    // tracks nothing.
                    GameSDKCache.adjustTrackPurchaseEvent(purchase.getOrderId(), orderAmountCurrency);
                }
                // sdkOrderId and cpAccountId come from the purchase JSON that
                // uploadPaymentSuccessHttpReq read, not from this object's fields.
                GameSDKCache.getSdkCallback().onSDKPaySuccess(sdkOrderId, cpAccountId);
            }

            @Override
            public void onFail(String sdkOrderId, int errorCode, String errorMsg) {
                // for these server errors the purchase is still acknowledged or consumed
                if (errorCode == SDKConstant.SDK_CLIENT_ERROR_PAYMENT_ORDER_NOT_FOUND || errorCode == SDKConstant.SDK_CLIENT_ERROR_PAYMENT_RECEIPT_INVALID || errorCode == SDKConstant.SDK_CLIENT_ERROR_PAYMENT_RECEIPT_USED || errorCode == 13002) {
                    // Only these four codes lead to acknowledging or consuming the purchase; any
                    // other server error leaves it unacknowledged in the store.
                    BillingWrapper.processPurchase(BillingWrapper.this, purchase);
                }
                // Every failure, whether or not the purchase was processed, resets the payment
                // state and passes the server's code to the game.
                notifyPayFailed(errorCode);
            }
        });
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        // An OK response with a null purchase list goes to the error branch.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
            for (Purchase purchase : purchases) {
                // Purchases before the first one that is not PURCHASED are uploaded; that one
                // reports code 13032, and the entries after it are not checked.
                if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                    uploadPurchase(purchase);
                } else {
                    // purchase not completed, e.g. still pending
                    notifyPayFailed(13032);
                    return;
                }
            }
        } else {
            // Each store response code is added to SDK_CLIENT_ERROR_PAYMENT_FAILED. For example,
            // USER_CANCELED (1) gives that base plus 1.
            int errCode = SDKConstant.SDK_CLIENT_ERROR_PAYMENT_FAILED + billingResult.getResponseCode();
            // Uses the sdkOrderId this field last held; when it is null or empty,
            // uploadPaymentErrorHttpReq only logs and sends nothing.
            GameSDKCache.uploadPaymentErrorHttpReq(sdkOrderId, errCode);
            notifyPayFailed(errCode);
        }
    }

    // reconnects after the retries are used up
    public final boolean isBillingReady() {
        // Reconnects here only after the retries are used up, because until then
        // onBillingServiceDisconnected schedules its own retries; setting retryCount to 0 gives
        // the new connection five more retries.
        if (!billingClient.isReady() && retryCount >= 5) {
            retryCount = 0;
            connectBillingClient();
        }

        // The reconnect started above finishes asynchronously and is not awaited, so the client
        // has to be ready already for this call to return true.
        return billingClient.isReady();
    }

    /**
     * Counts the retries scheduled after disconnects. onBillingServiceDisconnected caps it at 5,
     * and only isBillingReady sets it back to 0; a successful setup does not.
     */
    public int retryCount = 0;

    /**
     * 连接Google 支付服务器
     */
    public final void connectBillingClient() {
        // startConnection is called only from DISCONNECTED, so a call while the client is
        // CONNECTING or CONNECTED does nothing.
        if (billingClient.getConnectionState() == BillingClient.ConnectionState.DISCONNECTED) {
            billingClient.startConnection(new BillingClientStateListener() {
                @Override
                public void onBillingServiceDisconnected() {
                    String msg;

                    if (retryCount < 5) {
                        // Each retry runs through getInstance on the handler's thread after 2000
                        // ms. The fifth disconnect schedules the fifth retry; the sixth only logs,
                        // and from then on only isBillingReady reconnects.
                        mainHandler.postDelayed(() -> BillingWrapper.getInstance().connectBillingClient(), 2000);
                        retryCount++;
                        msg = String.format(Locale.CHINA, "startConnection() connection failed, retry %d!", retryCount);
                    } else {
                        msg = "startConnection() connection failed, retry over 5 times!";
                    }

                    GameSDKCache.print(msg);
                }

                @Override
                public void onBillingSetupFinished(BillingResult billingResult) {
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        // After each successful setup, the owned in-app purchases are queried and
                        // handed with this wrapper to RestorePurchasesListener.
                        billingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build(), new RestorePurchasesListener(BillingWrapper.this));
                    } else {
                        String msg = String.format(Locale.CHINA, "startConnection() connect failed code = %d, msg = %s", billingResult.getResponseCode(), billingResult.getDebugMessage());
                        GameSDKCache.print(msg);
                    }
                }
            });
        }
    }

    // acknowledge the purchase order
    public static void processPurchase(BillingWrapper billingWrapper, Purchase purchase) {
        // Purchases that are not PURCHASED, such as pending ones, are left alone.
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            // Each call moves a purchase one step: an unacknowledged purchase is acknowledged, and
            // consuming happens only on a call that gets an already acknowledged purchase.
            if (!purchase.isAcknowledged()) {
                AcknowledgePurchaseParams params = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();
                billingWrapper.billingClient.acknowledgePurchase(params, new AcknowledgePurchaseListener(billingWrapper, purchase));
            } else {
                // already acknowledged: consume the purchase
                ConsumeParams consumeParams = ConsumeParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();
                billingWrapper.billingClient.consumeAsync(consumeParams, new ConsumePurchaseListener());
            }
        }
    }

    /**
     * Order fields of the current purchase. purchaseProduct stores them after validation, and
     * createSdkOrder and the upload success path read them; they keep their values after the
     * purchase ends.
     */
    public String productId;
    public String cpOrderId;
    public String cpPayTempNotifyUrl;
    public String cpExtInfo;
    public String cpAccountId;
    public String cpServerId;
    public String cpRoleId;
    public String productName;
    public String orderAmountUsd;
    public String orderAmountCurrency;

    /**
     * While this flag is true, further purchaseProduct calls only log and return without any
     * callback to the game.
     */
    public boolean paymentInProgress = false;

    /**
     * Starts as null; the equals check in uploadPurchase is called on the purchase's token, so a
     * null value here never matches.
     */
    public String lastPurchaseToken;

    /**
     * Order id that onPurchasesUpdated reports to the server when the store returns an error.
     */
    public String sdkOrderId;

    /**
     * Checks run in this order: billing ready, no payment running, then each required field. Only
     * a client that is not ready reports a failure to the game; a running payment or an empty
     * field just logs. cpPayTempNotifyUrl, cpExtInfo and productType are not checked.
     */
    public void purchaseProduct(String productId,
                           String productName,
                           String cpOrderId,
                           String cpPayTempNotifyUrl,
                           String cpExtInfo,
                           String cpAccountId,
                           String cpServerId,
                           String cpRoleId,
                           String orderAmountUsd,
                           String orderAmountCurrency,
                           String productType) {
        if (!isBillingReady()) {
            notifyPayFailed(SDKConstant.SDK_CLIENT_ERROR_PAYMENT_SERVICE_UNAVAILABLE);
            return;
        }
        if (paymentInProgress) {
            GameSDKCache.print("payment in processing!");
            return;
        }

        // check the billing flow params
        if (SDKStringUtil.isNullOrEmpty(productId)) {
            GameSDKCache.print("productId can't be empty!");
            return;
        }

        if (SDKStringUtil.isNullOrEmpty(cpAccountId)) {
            GameSDKCache.print("cpAccountId can't be empty!");
            return;
        }

        if (SDKStringUtil.isNullOrEmpty(cpServerId)) {
            GameSDKCache.print("cpServerId can't be empty!");
            return;
        }

        if (SDKStringUtil.isNullOrEmpty(cpRoleId)) {
            GameSDKCache.print("cpRoleId can't be empty!");
            return;
        }

        if (SDKStringUtil.isNullOrEmpty(cpOrderId)) {
            GameSDKCache.print("cpOrderId can't be empty!");
            return;
        }

        if (SDKStringUtil.isNullOrEmpty(productName)) {
            GameSDKCache.print("productName can't be empty!");
            return;
        }

        if (SDKStringUtil.isNullOrEmpty(orderAmountUsd)) {
            GameSDKCache.print("orderAmountUsd can't be empty!");
            return;
        }

        if (SDKStringUtil.isNullOrEmpty(orderAmountCurrency)) {
            GameSDKCache.print("orderAmountCurrency can't be empty!");
            return;
        }

        // The flag is set before the asynchronous store query, so a second call made during the
        // query is turned away.
        this.paymentInProgress = true;

        this.productId = productId;
        this.cpOrderId = cpOrderId;
        this.cpPayTempNotifyUrl = cpPayTempNotifyUrl;
        this.cpExtInfo = cpExtInfo;
        this.cpAccountId = cpAccountId;
        this.cpServerId = cpServerId;
        this.cpRoleId = cpRoleId;
        this.productName = productName;
        this.orderAmountUsd = orderAmountUsd;
        this.orderAmountCurrency = orderAmountCurrency;

        // get the product info from Google Play
        List<QueryProductDetailsParams.Product> products = new ArrayList<>();
        products.add(QueryProductDetailsParams.Product.newBuilder().setProductId(productId).setProductType(productType).build());

        QueryProductDetailsParams queryProductDetailsParams = QueryProductDetailsParams.newBuilder().setProductList(products).build();
        billingClient.queryProductDetailsAsync(queryProductDetailsParams, new ProductDetailsResponseListener() {
            @Override
            public void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> productDetailsList) {
                // Only the first product returned is used. A non-OK code or an empty list ends the
                // payment through notifyPayFailed, which also clears paymentInProgress.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && productDetailsList.size() > 0) {
                    ProductDetails product = productDetailsList.get(0);
                    // We now have the ProductDetails
                    BillingWrapper.this.createSdkOrder(product);
                } else {
                    BillingWrapper.this.notifyPayFailed(SDKConstant.SDK_CLIENT_ERROR_FAILED_TO_GET_PRODUCT_FROM_STORE);
                }
            }
        });
    }

    // send google product info to create order
    private void createSdkOrder(ProductDetails productDetails) {
        // Sends the stored order fields rather than the product details; CreateOrderListener
        // receives this wrapper and productDetails for the next step.
        GameSDKCache.print("start to create order...");
        GameSDKCache.createSdkOrderHttpReq(productId, cpAccountId, cpServerId, cpRoleId, cpOrderId, cpPayTempNotifyUrl, cpExtInfo, productName, orderAmountUsd, orderAmountCurrency, new CreateOrderListener(this, productDetails));
    }

    /**
     * Queries a batch of products that all use one productType. A null or empty list only logs, a
     * client that is not ready reports onSDKQueryProductFail, and results go to
     * ProductDetailsListener.
     */
    public void queryProductInfo(List<String> productIdList, String productType) {
        if (productIdList == null || productIdList.size() == 0) {
            GameSDKCache.print("queryProductInfo() Error: productIdList can't be empty!");
            return;
        }

        if (!isBillingReady()) {
            GameSDKCache.getSdkCallback().onSDKQueryProductFail(SDKConstant.SDK_CLIENT_ERROR_PAYMENT_SERVICE_UNAVAILABLE);
            return;
        }

        List<QueryProductDetailsParams.Product> products = new ArrayList<>();
        for (String u : productIdList) {
            products.add(QueryProductDetailsParams.Product.newBuilder().setProductId(u).setProductType(productType).build());
        }

        QueryProductDetailsParams queryProductDetailsParams = QueryProductDetailsParams.newBuilder().setProductList(products).build();
        billingClient.queryProductDetailsAsync(queryProductDetailsParams, new ProductDetailsListener());
    }
}
