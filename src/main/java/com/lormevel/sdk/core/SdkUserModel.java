/*
 * Copies the SDK user's values from SDKLocalStorage once, when the object is built, into final
 * fields. Later changes in storage do not appear in an existing instance, so build a new one to
 * read fresh values. isSetPassword turns the raw stored flag into a boolean.
 */
package com.lormevel.sdk.core;

import android.content.Context;

import com.lormevel.sdk.utils.SDKLocalStorage;

public class SdkUserModel {
    public final String userId;
    public final String migrationId;
    public final String accessToken;
    public final int accountType;
    public final int passwordSetFlag;

    public SdkUserModel(Context context){
        this.userId = SDKLocalStorage.getSdkUserID(context);
        this.migrationId = SDKLocalStorage.getSdkUserMigrationID(context);
        this.accessToken = SDKLocalStorage.getAccessToken(context);
        this.accountType = SDKLocalStorage.getSdkUserAccountType(context);
        this.passwordSetFlag = SDKLocalStorage.getSdkUserIsSetPassword(context);
    }

    public String getAccessToken() {
        return accessToken;
    }

    public int getAccountType() {
        return accountType;
    }

    public int getIsSetPassword() {
        return passwordSetFlag;
    }

    public String getMigrationId() {
        return migrationId;
    }

    public String getUserId() {
        return userId;
    }

    /**
     * True only when the stored flag is exactly 1, so 0, 2 or any other value gives false.
     * getIsSetPassword still returns the raw int.
     */
    public boolean isSetPassword() {
        return passwordSetFlag == 1;
    }
}
