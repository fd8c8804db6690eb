/*
 * Two input checks. An email must be non-empty and match the platform's email pattern in full. An
 * app counts as installed when the package manager returns its package info instead of throwing
 * NameNotFoundException.
 */
package com.mitetro.bhealth.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Patterns;

public class InputUtils {

    public static boolean isEmailValid(String email) {
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /** True when the WeChat app is installed. */
    public static boolean isWeChatAvailable(Context context) {
        try {
            context.getPackageManager().getPackageInfo("com.tencent.mm", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
