/*
 * Checks strings for emptiness, digits and the migration password rule, and hashes passwords
 * before they are sent.
 */
package com.lormevel.sdk.utils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class SDKStringUtil {
    public static boolean isNullOrEmpty(String value) {
        return value == null || value.isEmpty();
    }

    public static boolean isNumeric(String value) {
        // Only ASCII digits count, so "12a" and "" are both false.
        return !isNullOrEmpty(value) && value.matches("[0-9]+");
    }

    /**
     * 迁移密码: 6 到 16 位半角英数字
     */
    public static boolean isPasswordInValid(String password) {
        // Returns true when the password is invalid: null, or not 6 to 16 ASCII letters and
        // digits. "abc" is too short and "a b c d" contains spaces.
        return password == null || !password.matches("[0-9A-Za-z]{6,16}");
    }

    /**
     * The password leaves the device only as its SHA-256 hash, in lower-case hex.
     */
    public static String encryptPassword(String password) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(password.getBytes(SDKConstant.SDK_API_ENCODING));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // For a Byte, %02x prints the unsigned value, so -1 becomes "ff". The hash is
                // always 64 characters.
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
