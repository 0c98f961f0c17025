/*
 * Holds the failure given to SDKHttpRequestCallback.onFail: either the server's non-zero code and
 * msg, or a client-side code with a message.
 */
package com.lormevel.sdk.network;

public class SDKHttpErrorModel {
    public final int errorCode;
    public final String errorMsg;

    public SDKHttpErrorModel(int errorCode, String errorMsg) {
        this.errorCode = errorCode;
        this.errorMsg = errorMsg;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }
}
