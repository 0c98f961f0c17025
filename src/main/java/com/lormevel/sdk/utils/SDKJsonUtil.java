/*
 * Reads values without throwing: a null object, a missing key or a wrong type gives "" or 0.
 */
package com.lormevel.sdk.utils;

import org.json.JSONObject;

/**
 * Null-safe reads: a missing object or key gives "" or 0.
 */
public class SDKJsonUtil {
    public static String getString(JSONObject jsonObject, String key) {
        return jsonObject == null ? "" : jsonObject.optString(key);
    }

    public static int getInt(JSONObject jsonObject, String key) {
        // optInt also gives 0 for a value that can't be read as a number.
        return jsonObject == null ? 0 : jsonObject.optInt(key);
    }
}
