/*
 * Checks the helpers' rules on their own, with Robolectric's application as context. It covers
 * password length and character limits, the password digest, digit-only strings, and JSON reads
 * that fall back to empty or zero. It also checks that clearLocalStorage wipes the stored user
 * while the install id stays.
 */
package com.lormevel.sdk.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules the SDK's helpers hold: passwords, JSON reads and the stored user. */
@RunWith(RobolectricTestRunner.class)
public class SdkUtilsTest {
    @Test
    public void passwordRule() {
        // Six characters pass and five fail, sixteen pass and seventeen fail, so the accepted
        // length is 6 to 16. A space, or full-width letters and digits, make a password invalid
        // even within that length.
        assertFalse(SDKStringUtil.isPasswordInValid("abc123"));
        assertFalse(SDKStringUtil.isPasswordInValid("A1f7C8v4E5h8X5n1"));
        assertTrue(SDKStringUtil.isPasswordInValid("abc12"));
        assertTrue(SDKStringUtil.isPasswordInValid("A1h9L7t3R9p5K3q5l"));
        assertTrue(SDKStringUtil.isPasswordInValid("abc 123"));
        assertTrue(SDKStringUtil.isPasswordInValid("ｐａｓｓ１２３"));
        // A fixed expected value of 64 lower-case hex digits, so the same password always gives
        // the same text.
        assertEquals("ba7636373b41d9e2f21ad155e806639ad2ece9a3b7841b1c721466f4d865d212", SDKStringUtil.encryptPassword("abc"));
    }

    @Test
    public void numericRule() {
        assertTrue(SDKStringUtil.isNumeric("2024"));
        assertFalse(SDKStringUtil.isNumeric("12a"));
        // An empty string is not numeric, so the check needs at least one digit as well as digits
        // only.
        assertFalse(SDKStringUtil.isNumeric(""));
    }

    @Test
    public void jsonReadsAreNullSafe() throws Exception {
        JSONObject json = new JSONObject("{\"s\":\"v\",\"n\":3}");
        assertEquals("v", SDKJsonUtil.getString(json, "s"));
        assertEquals(3, SDKJsonUtil.getInt(json, "n"));
        // A missing key or a null object gives "" or 0 instead of throwing.
        assertEquals("", SDKJsonUtil.getString(json, "missing"));
        assertEquals("", SDKJsonUtil.getString(null, "s"));
        assertEquals(0, SDKJsonUtil.getInt(null, "n"));
    }

    @Test
    public void storedUserRoundTripAndClear() {
        Context context = RuntimeEnvironment.getApplication();
        // Read before the clear, so the last assert shows the install id is not among what
        // clearLocalStorage removes.
        String installId = SDKDeviceInfoUtil.getAppInstallId(context);
        SDKLocalStorage.saveAccessToken(context, "token");
        SDKLocalStorage.saveSdkUserID(context, "100001");
        SDKLocalStorage.saveSdkUserAccountType(context, 0);
        SDKLocalStorage.saveSdkUserIsSetPassword(context, 1);
        assertEquals("token", SDKLocalStorage.getAccessToken(context));
        assertEquals("100001", SDKLocalStorage.getSdkUserID(context));
        assertEquals(0, SDKLocalStorage.getSdkUserAccountType(context));
        assertEquals(1, SDKLocalStorage.getSdkUserIsSetPassword(context));
        SDKLocalStorage.clearLocalStorage(context);
        assertEquals("", SDKLocalStorage.getAccessToken(context));
        // After the clear, the account type reads as NO_ACCOUNT_TYPE while the set-password flag
        // falls back to 0.
        assertEquals(SDKLocalStorage.NO_ACCOUNT_TYPE, SDKLocalStorage.getSdkUserAccountType(context));
        assertEquals(0, SDKLocalStorage.getSdkUserIsSetPassword(context));
        assertEquals(installId, SDKDeviceInfoUtil.getAppInstallId(context));
    }
}
