/*
 * Handles the acknowledge reply for one purchase. It always logs the code and token, and only on
 * OK asks the wrapper's billing client to consume the purchase by its token.
 * ConsumePurchaseListener only logs the result of that consume.
 */
package listeners;

import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.Purchase;
import com.lormevel.sdk.billingUtil.BillingWrapper;
import com.lormevel.sdk.core.GameSDKCache;

/**
 * Consumes the purchase once it is acknowledged, so that the product can be bought again.
 */
public class AcknowledgePurchaseListener implements AcknowledgePurchaseResponseListener {
    private final BillingWrapper billingWrapper;
    private final Purchase purchase;

    public AcknowledgePurchaseListener(BillingWrapper billingWrapper, Purchase purchase) {
        this.billingWrapper = billingWrapper;
        this.purchase = purchase;
    }

    @Override
    public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
        GameSDKCache.print("acknowledgePurchase code = " + billingResult.getResponseCode() + ", token = " + purchase.getPurchaseToken());
        // On any other code the purchase is left acknowledged-or-not and unconsumed, with nothing
        // reported to the game.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            ConsumeParams consumeParams = ConsumeParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();
            billingWrapper.billingClient.consumeAsync(consumeParams, new ConsumePurchaseListener());
        }
    }
}
