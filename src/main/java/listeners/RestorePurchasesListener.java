/*
 * Takes the store's list of purchases and passes every one in the PURCHASED state to the wrapper's
 * uploadPurchase.
 */
package listeners;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.lormevel.sdk.billingUtil.BillingWrapper;

import java.util.List;

/**
 * Uploads again each paid purchase that the store still holds.
 */
public class RestorePurchasesListener implements PurchasesResponseListener {
    private final BillingWrapper billingWrapper;

    public RestorePurchasesListener(BillingWrapper billingWrapper) {
        this.billingWrapper = billingWrapper;
    }

    @Override
    public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases) {
        // A failed query is dropped without telling the game.
        if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
            return;
        }
        for (Purchase purchase : purchases) {
            // Pending purchases are skipped here.
            if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                billingWrapper.uploadPurchase(purchase);
            }
        }
    }
}
