package com.lormevel.sdk.core;

/**
 * An order request ends in exactly one of two calls: the SDK and cp order ids, or an error code
 * and message.
 */
public interface SdkOrderHttpListener {
    void onHttpSuccess(String sdkOrderId, String cpOrderId);
    void onHttpFail(int errorCode, String msg);
}
