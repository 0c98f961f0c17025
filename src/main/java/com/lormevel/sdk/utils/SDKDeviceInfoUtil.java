/*
 * Reads device and app facts for the SDK: manifest meta-data, app version, and build fields. It
 * also provides two ids. The install id is made once and stored in SDKLocalStorage's preferences,
 * where logging out leaves it in place. The device UDID prefers ANDROID_ID and falls back to that
 * install id.
 */
package com.lormevel.sdk.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;

import com.lormevel.sdk.core.GameSDKCache;

import java.util.UUID;

public class SDKDeviceInfoUtil {
    /**
     * A value of the application's meta-data in the manifest, or null.
     */
    public static String getMetaDataVal(Context context, String key) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            // Bundle.getString returns null for a value that is not a string, so numeric meta-data
            // also comes back as null.
            return metaData == null ? null : metaData.getString(key);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * Made once on first use and kept, so it names this install of the app.
     */
    public static synchronized String getAppInstallId(Context context) {
        SharedPreferences preferences = SDKLocalStorage.getPreferences(context);
        // The stored value is "" until the first call. This key is one that clearLocalStorage does
        // not remove.
        String appInstallId = preferences.getString(SDKConstant.PLAYER_PREFS_APP_INSTALL_ID, "");
        if (SDKStringUtil.isNullOrEmpty(appInstallId)) {
            appInstallId = UUID.randomUUID().toString();
            preferences.edit().putString(SDKConstant.PLAYER_PREFS_APP_INSTALL_ID, appInstallId).apply();
        }
        return appInstallId;
    }

    /**
     * The device's ANDROID_ID, or the install id where the device gives none.
     */
    public static String getDeviceUDIDV2() {
        // The context comes from GameSDKCache rather than from the caller.
        Context context = GameSDKCache.getApplication();
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // When ANDROID_ID is null or empty, this gives the install id, which stays the same until
        // the app's data is cleared.
        return SDKStringUtil.isNullOrEmpty(androidId) ? getAppInstallId(context) : androidId;
    }

    public static String getDeviceBrand() {
        return Build.BRAND;
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    public static String getDeviceOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getAppVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // An unknown package gives the SDK's unknown mark instead of null.
            return SDKConstant.GAME_SDK_UNKNOWN_MARK;
        }
    }
}
