package com.lormevel.sdk.core;

/**
 * An order request ends in exactly one of two calls: the order and product ids, or an error code
 * and message.
 */
public interface SdkOrderHttpListener {
    void onHttpSuccess(String orderId, String productId);
    void onHttpFail(int errorCode, String msg);
}
