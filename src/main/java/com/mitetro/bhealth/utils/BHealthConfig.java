package com.mitetro.bhealth.utils;

/**
 * IS_LOG_ENABLE is a compile-time constant. SAVE_LOG_ENABLE is mutable, and LogMonitor.save reads
 * it on every call.
 */
public class BHealthConfig {

    //开发调试时关闭
    public static final boolean IS_LOG_ENABLE = true;
    //设置是否保存日志
    public static boolean SAVE_LOG_ENABLE = true;

    //bugly异常上报平台
    public static final String BUGLY_APP_ID = "YOUR_BUGLY_APP_ID";

    public static final String APP_ID = "YOUR_APP_ID";
    public static final String APP_KEY = "YOUR_APP_KEY";


    // 微信app_id
    public static final String WECAHT_APPID = "YOUR_WECHAT_APP_ID";
    // 微信app_id的对应的app_sercet
    public static final String WECAHT_APPSECRET = "YOUR_WECHAT_APP_SECRET";

}
