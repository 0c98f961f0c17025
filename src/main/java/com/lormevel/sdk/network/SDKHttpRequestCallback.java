/*
 * The SDK's network layer answers every post with exactly one of these two calls.
 */
package com.lormevel.sdk.network;

/**
 * Called on the main thread with the server's reply: onSuccess for code 0, onFail otherwise.
 */
public interface SDKHttpRequestCallback {
    void onSuccess(SDKHttpResponseModel responseModel);

    void onFail(SDKHttpErrorModel errorModel);
}
