/*
 * Answers, through PackageManager, whether this app's own package has been granted a permission.
 */
package com.lormevel.sdk.utils;

import android.content.Context;
import android.content.pm.PackageManager;

public class GameSDKUtil {
    /**
     * Whether the app's manifest holds the permission, as its package is granted it.
     */
    public static boolean checkPermission(Context context, String permission) {
        return context.getPackageManager().checkPermission(permission, context.getPackageName()) == PackageManager.PERMISSION_GRANTED;
    }
}
