package com.lormevel.sdk.core;

/**
 * onFail still carries the order id, so a failure can be tied to its order.
 */
public interface SdkUpdatePurchaseListener {
    void onSuccess(String token, String orderId, String innerOrderId);
    void onFail(String orderId, int errorCode, String msg);
}
