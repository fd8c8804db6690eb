/*
 * Reads the running app's own PackageInfo once, through a lazily created shared instance, and
 * exposes its version code, version name and package name. A static helper separately reads
 * manifest meta-data strings. The constructor takes its context from GlobalContext, so that
 * context must be set before the first getInstance call.
 */
package com.mitetro.bhealth.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.mitetro.bhealth.app.GlobalContext;

public class PackageInfoUtils {

    public static volatile PackageInfoUtils instance;
    public PackageInfo mPackageInfo;

    /**
     * If NameNotFoundException is thrown, mPackageInfo stays null, and the three getters then
     * return 0 or an empty string.
     */
    public PackageInfoUtils() {
        Context context = GlobalContext.getContext();
        PackageManager packageInfo = context.getPackageManager();
        try {
            mPackageInfo = packageInfo.getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null for a null context, an empty key, a missing meta-data bundle or an absent key.
     * Bundle.getString also gives null when the stored value is not a string.
     */
    public static String getAppMetaData(Context context, String key) {
        if (context == null || TextUtils.isEmpty(key)) {
            return null;
        }
        String resultData = null;
        try {
            PackageManager packageManager = context.getPackageManager();
            if (packageManager != null) {
                ApplicationInfo applicationInfo = packageManager
                        .getApplicationInfo(context.getPackageName(),
                                PackageManager.GET_META_DATA);
                if (applicationInfo != null) {
                    if (applicationInfo.metaData != null) {
                        resultData = applicationInfo.metaData.getString(key);
                    }
                }

            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return resultData;
    }

    /**
     * Double-checked locking. The volatile field lets the unlocked first check see only a fully
     * built instance. The second check inside the lock stops two racing threads from both
     * constructing one.
     */
    public static PackageInfoUtils getInstance() {
        if (instance == null) {
            synchronized (PackageInfoUtils.class) {
                if (instance == null) {
                    instance = new PackageInfoUtils();
                }
            }
        }
        return instance;
    }

    public int getVersionCode() {
        return mPackageInfo == null ? 0 : mPackageInfo.versionCode;
    }

    public String getVersionName() {
        return mPackageInfo == null ? "" : mPackageInfo.versionName;
    }

    public String getPackageName() {
        return mPackageInfo == null ? "" : mPackageInfo.packageName;
    }
}
