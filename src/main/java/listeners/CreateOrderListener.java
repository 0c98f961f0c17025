/*
 * Continues a purchase once the SDK server has created an order. The order id is kept on the
 * shared BillingWrapper, then the billing flow is launched for this one product on the activity
 * held by GameSDKCache. If the launch fails, or the order can't be created, the wrapper's
 * notifyPayFailed is called. The purchase result itself arrives later, through Play's purchase
 * updates.
 */
package listeners;

import android.app.Activity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.lormevel.sdk.billingUtil.BillingWrapper;
import com.lormevel.sdk.core.GameSDKCache;
import com.lormevel.sdk.core.SdkOrderHttpListener;
import com.lormevel.sdk.utils.SDKConstant;

import java.util.Collections;

/**
 * Once the SDK order exists, starts Play's billing flow for the product. The purchase carries
 * cpAccountId as its obfuscated account id and the sdkOrderId as its obfuscated profile id.
 */
public class CreateOrderListener implements SdkOrderHttpListener {
    private final BillingWrapper billingWrapper;
    private final ProductDetails productDetails;

    public CreateOrderListener(BillingWrapper billingWrapper, ProductDetails productDetails) {
        this.billingWrapper = billingWrapper;
        this.productDetails = productDetails;
    }

    @Override
    public void onHttpSuccess(String sdkOrderId, String cpOrderId) {
        // This is set before the launch and overwritten by each new order, so it always reflects
        // the latest order.
        billingWrapper.sdkOrderId = sdkOrderId;
        BillingFlowParams.ProductDetailsParams productDetailsParams = BillingFlowParams.ProductDetailsParams.newBuilder()
                .setProductDetails(productDetails)
                .build();
        BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                .setProductDetailsParamsList(Collections.singletonList(productDetailsParams))
                .setObfuscatedAccountId(billingWrapper.cpAccountId)
                .setObfuscatedProfileId(sdkOrderId)
                .build();
        Activity activity = GameSDKCache.getActivity();
        BillingResult billingResult = billingWrapper.billingClient.launchBillingFlow(activity, billingFlowParams);
        // This is only the result of the launch. OK means the purchase screen opened, not that the
        // payment went through.
        if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
            // The code is a base plus the store's response code; for example, 7 gives
            // SDK_CLIENT_ERROR_PAYMENT_FAILED + 7.
            billingWrapper.notifyPayFailed(SDKConstant.SDK_CLIENT_ERROR_PAYMENT_FAILED + billingResult.getResponseCode());
        }
    }

    @Override
    public void onHttpFail(int errorCode, String msg) {
        GameSDKCache.print("create sdk order failed, code = " + errorCode + ", msg = " + msg);
        // The server's code and message are only logged; the game receives one fixed code.
        billingWrapper.notifyPayFailed(SDKConstant.SDK_CLIENT_ERROR_PAYMENT_SERVICE_CREATE_ORDER_FAILED);
    }
}
