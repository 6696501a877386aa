/*
 * Returns this app's own PackageInfo; the checked NameNotFoundException is wrapped in
 * IllegalStateException, so callers get either the info or an unchecked exception, never null.
 */
package com.norbelia.sina.update.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class AppVersionUtils {

    public static final int CALL_PHONE_REQUEST_CODE = 1;

    public static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}
