/*
 * Callbacks for a purchase update: success with ids, or failure with code.
 */
package com.lormevel.sdk.core;

public interface SdkUpdatePurchaseListener {
    void onSuccess(String productId, String sdkOrderId, String cpAccountId);
    void onFail(String sdkOrderId, int errorCode, String msg);
}
