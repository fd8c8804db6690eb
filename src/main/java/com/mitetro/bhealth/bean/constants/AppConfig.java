/*
 * Reads the installed app's version name from the Android package manager.
 */
package com.mitetro.bhealth.bean.constants;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class AppConfig {

    /**
     * 获取App版本名称
     * @return versionName
     */
    public static String getAppVersionName(Context context) {
        // Starts as "" so that a thrown exception, such as the package not being found, also
        // yields "". Together with the null check below, this means callers never receive null.
        String versionName = "";
        try {
            // ---get the package info---
            PackageManager pm = context.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
            versionName = pi.versionName;
            if (versionName == null || versionName.length() <= 0) {
                return "";
            }
        } catch (Exception e) {

        }
        return versionName;
    }

}
