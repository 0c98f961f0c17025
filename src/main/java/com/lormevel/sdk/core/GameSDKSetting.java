/*
 * Holds the SDK's start-up configuration in public, mutable fields, filled by chained setters that
 * each return the same instance, starting from the static Builder() factory. isGameSDKConfigValid
 * checks the filled object rule by rule and returns false at the first rule that fails, so a
 * caller learns only pass or fail and not which field failed. Only appPlatform has a default;
 * every other field stays null until its setter runs. isRelease reads environment to tell
 * production from any other value.
 */
package com.lormevel.sdk.core;

import android.Manifest;
import android.content.Context;

import com.lormevel.sdk.utils.GameSDKUtil;
import com.lormevel.sdk.utils.SDKStringUtil;

import java.util.Arrays;
import java.util.List;

public class GameSDKSetting {
    public static final String GAME_SDK_APP_PLATFORM_ANDROID = "2";

    public static final String GAME_SDK_APP_SERVER_REGION_EUROPE = "eur";

    public static final String GAME_SDK_APP_SERVER_REGION_ASIA = "asia";

    /**
     * Arrays.asList gives a fixed-size list, so add or remove throws
     * UnsupportedOperationException. contains compares with String.equals and is case-sensitive,
     * so "eur" passes and "EUR" fails.
     */
    public static final List<String> supportedServerRegions = Arrays.asList(GAME_SDK_APP_SERVER_REGION_EUROPE, GAME_SDK_APP_SERVER_REGION_ASIA);

    public static final String ENVIRONMENT_PRODUCTION = "production";

    public static final String ENVIRONMENT_SANDBOX = "sandbox";
    
    /**
     * 必须为数字
     */
    public String appChannelId;

    public String appChannelKey;
    public String appChannelSecret;
    public String appKey;

    /**
     * 此 SDK 为 Android 平台
     */
    public String appPlatform = GAME_SDK_APP_PLATFORM_ANDROID;

    /**
     * 沙盒环境 sandbox
     * 生产环境 production
     */
    public String environment;

    /**
     * 支持的区域: asia, eur
     */
    public String appServerRegion;

    public String csEmail;
    public String csEmailSubject;
    /**
     * Set through setContext, which keeps the application context and not the argument, so holding
     * it does not keep a shorter-lived context such as an Activity alive.
     */
    public Context context;
    public String appGPBase64Key;

    /**
     * Rules run in this order: the four credential strings, environment, platform, a numeric
     * channel id, region, the base64 key, both support fields, a non-null context and, last, the
     * INTERNET permission.
     */
    public boolean isGameSDKConfigValid(){
        if (SDKStringUtil.isNullOrEmpty(appKey) ||
                SDKStringUtil.isNullOrEmpty(appChannelKey) ||
                SDKStringUtil.isNullOrEmpty(appChannelSecret) ||
                SDKStringUtil.isNullOrEmpty(appChannelId)

        ) {
            return false;
        }

        // This is an exact, case-sensitive match, so "Production" or "sandbox " fails.
        final boolean isValidEnv = environment.equals(ENVIRONMENT_SANDBOX) || environment.equals(ENVIRONMENT_PRODUCTION);
        if (!isValidEnv) {
            return false;
        }

        final boolean isValidPlatform = appPlatform.equals(GAME_SDK_APP_PLATFORM_ANDROID);
        if (!isValidPlatform) {
            return false;
        }

        // Runs after the empty check above, so isNumeric only ever receives a non-empty id.
        final boolean isAppIdNumeric = SDKStringUtil.isNumeric(appChannelId);
        if (!isAppIdNumeric) {
            return false;
        }

        final boolean isAppRegionValid = !SDKStringUtil.isNullOrEmpty(appServerRegion) && supportedServerRegions.contains(appServerRegion);
        if (!isAppRegionValid) {
            return false;
        }

        final boolean isBASE64LicenseKeyNotEmpty = !SDKStringUtil.isNullOrEmpty(appGPBase64Key);
        if (!isBASE64LicenseKeyNotEmpty) {
            return false;
        }

        final boolean isCSInfoValid = !(SDKStringUtil.isNullOrEmpty(csEmail) || SDKStringUtil.isNullOrEmpty(csEmailSubject));
        if (!isCSInfoValid) {
            return false;
        }

        // Rejects a missing context before the context is passed to checkPermission.
        if (context == null) {
            return false;
        }

        final boolean isContextValid = GameSDKUtil.checkPermission(context, Manifest.permission.INTERNET);
        if (!isContextValid) {
            return false;
        }

        return true;
    }

    /**
     * Returns a new, empty instance on each call, for example
     * Builder().setAppKey(k).setEnvironment("sandbox").
     */
    public static GameSDKSetting Builder() {
        return new GameSDKSetting();
    }

    public String getAppChannelId(){
        return appChannelId;
    }

    public String getAppChannelKey(){
        return appChannelKey;
    }

    public String getAppChannelSecret(){
        return appChannelSecret;
    }

    public String getAppGPBase64Key(){
        return appGPBase64Key;
    }

    public String getAppKey(){
        return appKey;
    }

    public String getAppServerRegion(){
        return appServerRegion;
    }

    public String getCsEmail(){
        return csEmail;
    }

    public String getCsEmailSubject(){
        return csEmailSubject;
    }

    public  String getEnvironment(){
        return environment;
    }
    /**
     * True only for exactly "production"; "sandbox" or any other string gives false.
     */
    public boolean isRelease(){
        return getEnvironment().equals(ENVIRONMENT_PRODUCTION);
    }

    public GameSDKSetting setAppChannelId(String appChannelId){
        this.appChannelId = appChannelId;
        return this;
    }

    public GameSDKSetting setAppChannelKey(String channelKey) {
        this.appChannelKey = channelKey;
        return this;
    }

    public GameSDKSetting setAppChannelSecret(String appChannelSecret) {
        this.appChannelSecret = appChannelSecret;
        return this;
    }

    public GameSDKSetting setAppGPBase64Key(String appGPBase64Key){
        this.appGPBase64Key = appGPBase64Key;
        return this;
    }
    public GameSDKSetting setAppKey(String appKey){
        this.appKey = appKey;
        return this;
    }
    public GameSDKSetting setAppServerRegion(String appServerRegion){
        this.appServerRegion = appServerRegion;
        return this;
    }
    public GameSDKSetting setContext(Context context){
        this.context = context.getApplicationContext();
        return this;
    }
    public GameSDKSetting setCsEmail(String csEmail){
        this.csEmail = csEmail;
        return this;
    }
    public GameSDKSetting setCsEmailSubject(String csEmailSubject){
        this.csEmailSubject = csEmailSubject;
        return this;
    }
    public GameSDKSetting setEnvironment(String environment){
        this.environment = environment;
        return this;
    }
}
