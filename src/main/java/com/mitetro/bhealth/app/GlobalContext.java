/*
 * Starts the app's shared services when the process begins: it stores the application context for
 * static lookup, sets up the DBFlow database with its tables, type converters and migrations, then
 * the crash reporter, LeanCloud and the WeChat API object. It also keeps two pieces of
 * process-wide state: user_present, driven by a screen-off and unlock receiver, and a count of
 * started activities that becomes ActiveEvent posts on EventBus when the app moves between
 * foreground and background.
 */
package com.mitetro.bhealth.app;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.mitetro.bhealth.bean.server.RingDailyEntity;
import com.mitetro.bhealth.bean.server.RingSportEntity;
import com.mitetro.bhealth.db.AppDatabase;
import com.mitetro.bhealth.db.LocalUserEntity;
import com.mitetro.bhealth.db.migration.AddRingSportColumnMigration;
import com.mitetro.bhealth.db.migration.AddUserInfoMigration;
import com.mitetro.bhealth.db.typeconverter.ByteArrayTypeConverter;
import com.mitetro.bhealth.db.typeconverter.FloatArrayTypeConverter;
import com.mitetro.bhealth.db.typeconverter.IntArrayTypeConverter;
import com.mitetro.bhealth.db.typeconverter.ShortArrayTypeConverter;
import com.mitetro.bhealth.ring.bean.event.ActiveEvent;
import com.mitetro.bhealth.storoge.LogMonitor;
import com.mitetro.bhealth.utils.BHealthConfig;
import com.tencent.bugly.crashreport.CrashReport;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.raizlabs.android.dbflow.config.FlowManager;

import org.greenrobot.eventbus.EventBus;

import cn.leancloud.AVOSCloud;

/**
 * The application: holds the app context for the static helpers and starts, once per process,
 * what the screens rely on.
 */
public class GlobalContext extends Application {
    /**
     * Set in onCreate; getContext returns null before that point.
     */
    private static Context context;
    /** Distribution channel, logged at start-up. */
    public static String channel = "official";
    /** False between the screen going off and the user unlocking it. */
    public static boolean user_present = true;
    public static IWXAPI api;
    /**
     * Static so unregisterLockScreenBroadcastReceiver can reach it; null means no receiver is
     * registered.
     */
    private static BroadcastReceiver lockScreenReceiver;
    /**
     * Number of activities between onStart and onStop; only the lifecycle callbacks change it, and
     * they run on the main thread.
     */
    private int startedActivities;

    public static Context getContext() {
        return context;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Stored first so code run by the later init calls can already use getContext().
        context = getApplicationContext();
        // RingSportEntity_Table looks up the byte[] converter through FlowManager, so
        // ByteArrayTypeConverter must stay in this list for the data column to be written or read.
        FlowManager.init(this, AppDatabase.class,
                LocalUserEntity.class, RingSportEntity.class, RingDailyEntity.class,
                IntArrayTypeConverter.class, FloatArrayTypeConverter.class,
                ShortArrayTypeConverter.class, ByteArrayTypeConverter.class,
                AddUserInfoMigration.class, AddRingSportColumnMigration.class);
        CrashReport.setServerUrl(BHealthConfig.BUGLY_SERVER_URL);
        CrashReport.initCrashReport(context, BHealthConfig.BUGLY_APP_ID, false);
        // LcService queries and saves depend on this client setup having run first.
        AVOSCloud.initialize(this, BHealthConfig.APP_ID, BHealthConfig.APP_KEY, BHealthConfig.LEANCLOUD_SERVER_URL);
        api = WXAPIFactory.createWXAPI(this, BHealthConfig.WECAHT_APPID, true);
        LogMonitor.get().logToServer();
        registerLockScreenBroadcastReceiver();
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            // The app becomes active when its first activity starts and inactive when the last stops.
            @Override
            public void onActivityStarted(Activity activity) {
                // The post-increment tests the old count, so only the step from 0 to 1 posts true.
                // Opening a second activity (1 to 2) and then stopping the first (2 to 1) posts
                // nothing.
                if (startedActivities++ == 0) EventBus.getDefault().post(new ActiveEvent(true));
            }

            @Override
            public void onActivityStopped(Activity activity) {
                // The pre-decrement tests the new count, so only the step from 1 to 0 posts false.
                if (--startedActivities == 0) EventBus.getDefault().post(new ActiveEvent(false));
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    private void registerLockScreenBroadcastReceiver() {
        lockScreenReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // SCREEN_ON is not in the filter, so waking the screen without unlocking leaves
                // user_present false until USER_PRESENT arrives.
                if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
                    user_present = false;
                } else if (Intent.ACTION_USER_PRESENT.equals(intent.getAction())) {
                    user_present = true;
                }
            }
        };
        // Registered in code, because screen-off broadcasts are not delivered to receivers
        // declared in the manifest.
        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_USER_PRESENT);
        registerReceiver(lockScreenReceiver, filter);
    }

    public static void unregisterLockScreenBroadcastReceiver() {
        // A second call finds null and does nothing. Nothing here registers the receiver again, so
        // after this user_present keeps its last value.
        if (lockScreenReceiver != null) {
            context.unregisterReceiver(lockScreenReceiver);
            lockScreenReceiver = null;
        }
    }
}
