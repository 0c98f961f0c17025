/*
 * Receives Play's product query result and turns it into the game's callback. Each store product
 * becomes a BillingProductModel, in the order the store returned them.
 */
package com.lormevel.sdk.billingUtil;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.lormevel.sdk.core.GameSDKCache;
import com.lormevel.sdk.utils.SDKConstant;

import java.util.ArrayList;
import java.util.List;

/**
 * Hands the products the store found to the game, or reports that it found none.
 */
public class ProductDetailsListener implements ProductDetailsResponseListener {
    @Override
    public void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> productDetailsList) {
        // A non-OK response and an empty list both lead to the same single error code. The game
        // cannot tell "store failed" apart from "no such product".
        if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK || productDetailsList.isEmpty()) {
            GameSDKCache.getSdkCallback().onSDKQueryProductFail(SDKConstant.SDK_CLIENT_ERROR_FAILED_TO_GET_PRODUCT_FROM_STORE);
            return;
        }
        List<BillingProductModel> products = new ArrayList<>();
        for (ProductDetails productDetails : productDetailsList) {
            products.add(new BillingProductModel(productDetails));
        }
        // The callback comes from GameSDKCache, the same instance that the other listeners call.
        GameSDKCache.getSdkCallback().onSDKQueryProductSuccess(products);
    }
}
