/*
 * Holds a successful reply; handleReply builds one only when code is 0.
 */
package com.lormevel.sdk.network;

import org.json.JSONObject;

/**
 * A reply {code, msg, data}; data is null where the reply has no object.
 */
public class SDKHttpResponseModel {
    public final int code;
    public final String serviceMsg;
    /**
     * This is the reply's "data" object, and it may be null.
     */
    public final JSONObject dataObject;

    public SDKHttpResponseModel(int code, String serviceMsg, JSONObject dataObject) {
        this.code = code;
        this.serviceMsg = serviceMsg;
        this.dataObject = dataObject;
    }

    public int getCode() {
        return code;
    }

    public String getServiceMsg() {
        return serviceMsg;
    }

    public JSONObject getDataObject() {
        return dataObject;
    }
}
