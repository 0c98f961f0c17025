/*
 * Stores the signed-in user's token, id, migration id, account type and password flag in one
 * private preferences file. Each setter writes one key with apply(). Getters give "", 0 or
 * NO_ACCOUNT_TYPE when nothing is stored, and clearLocalStorage removes all five keys together.
 * The same file also holds SDKDeviceInfoUtil's install id.
 */
package com.lormevel.sdk.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The signed-in user, kept in the SDK's SharedPreferences under the PLAYER_PREFS_* keys.
 */
public class SDKLocalStorage {
    private static final String PREFS_NAME = "GameSDKLocalStorage";

    /**
     * Account type stored while no user is signed in.
     */
    public static final int NO_ACCOUNT_TYPE = -1;

    /**
     * Package-private so that SDKDeviceInfoUtil writes its install id into this same file.
     */
    static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static void saveAccessToken(Context context, String accessToken) {
        // apply() makes the value visible to getters at once; the disk write happens later.
        getPreferences(context).edit().putString(SDKConstant.PLAYER_PREFS_SDK_ACCESS_TOKEN, accessToken).apply();
    }

    public static String getAccessToken(Context context) {
        // "" when no user is stored. SDKHttpRequestUtil then sends no access-token header.
        return getPreferences(context).getString(SDKConstant.PLAYER_PREFS_SDK_ACCESS_TOKEN, "");
    }

    public static void saveSdkUserID(Context context, String userId) {
        getPreferences(context).edit().putString(SDKConstant.PLAYER_PREFS_SDK_UID, userId).apply();
    }

    public static String getSdkUserID(Context context) {
        return getPreferences(context).getString(SDKConstant.PLAYER_PREFS_SDK_UID, "");
    }

    public static void saveSdkUserMigrationID(Context context, String migrationId) {
        getPreferences(context).edit().putString(SDKConstant.PLAYER_PREFS_SDK_MIGRATION_ID, migrationId).apply();
    }

    public static String getSdkUserMigrationID(Context context) {
        return getPreferences(context).getString(SDKConstant.PLAYER_PREFS_SDK_MIGRATION_ID, "");
    }

    public static void saveSdkUserAccountType(Context context, int accountType) {
        getPreferences(context).edit().putInt(SDKConstant.PLAYER_PREFS_SDK_USER_ACCOUNT_TYPE, accountType).apply();
    }

    public static int getSdkUserAccountType(Context context) {
        // The tests expect 0 after a guest login, 1 after Apple sign-in and 2 after Google
        // binding.
        return getPreferences(context).getInt(SDKConstant.PLAYER_PREFS_SDK_USER_ACCOUNT_TYPE, NO_ACCOUNT_TYPE);
    }

    public static void saveSdkUserIsSetPassword(Context context, int isSetPassword) {
        getPreferences(context).edit().putInt(SDKConstant.PLAYER_PREFS_SDK_USER_IS_SET_PASSWORD, isSetPassword).apply();
    }

    public static int getSdkUserIsSetPassword(Context context) {
        // Stored as an int, 0 when unset; the tests read it through a boolean getter.
        return getPreferences(context).getInt(SDKConstant.PLAYER_PREFS_SDK_USER_IS_SET_PASSWORD, 0);
    }

    /**
     * Removes the stored user. The install id stays, as it belongs to the device.
     */
    public static void clearLocalStorage(Context context) {
        // All the removals happen in one editor, so a reader never sees a half-cleared user.
        getPreferences(context).edit()
                .remove(SDKConstant.PLAYER_PREFS_SDK_ACCESS_TOKEN)
                .remove(SDKConstant.PLAYER_PREFS_SDK_UID)
                .remove(SDKConstant.PLAYER_PREFS_SDK_MIGRATION_ID)
                .remove(SDKConstant.PLAYER_PREFS_SDK_USER_ACCOUNT_TYPE)
                .remove(SDKConstant.PLAYER_PREFS_SDK_USER_IS_SET_PASSWORD)
                .apply();
    }
}
