/*
 * Logs the consume result and token; it reports nothing to the game.
 */
package listeners;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeResponseListener;
import com.lormevel.sdk.core.GameSDKCache;

public class ConsumePurchaseListener implements ConsumeResponseListener {
    @Override
    public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
        GameSDKCache.print("consumePurchase code = " + billingResult.getResponseCode() + ", token = " + purchaseToken);
    }
}
