/*
 * Static settings for the app. IS_LOG_ENABLE is fixed at compile time; SAVE_LOG_ENABLE can be
 * changed at runtime and is read on each LogMonitor.save call.
 */
package com.mitetro.bhealth.utils;

public class BHealthConfig {

    //开发调试时关闭
    public static final boolean IS_LOG_ENABLE = true;
    //设置是否保存日志
    public static boolean SAVE_LOG_ENABLE = true;

    //bugly异常上报平台
    public static final String BUGLY_APP_ID = "YOUR_BUGLY_APP_ID";

    /**
     * Plain constants, fixed at compile time.
     */
    public static final String APP_ID = "YOUR_APP_ID";
    public static final String APP_KEY = "YOUR_APP_KEY";


    // 微信app_id
    public static final String WECAHT_APPID = "YOUR_WECHAT_APP_ID";
    // 微信app_id的对应的app_sercet
    public static final String WECAHT_APPSECRET = "YOUR_WECHAT_APP_SECRET";

    // Server addresses: each is one setting (a system property), pointing at this machine unless set.
    public static String LEANCLOUD_SERVER_URL = System.getProperty("bhealth.leancloud.url", "http://127.0.0.1:3000");
    /**
     * The server settings are read from system properties once, when the class loads, and fall
     * back to a local address when unset. Changing a property later has no effect.
     */
    public static String PARTNER_SERVER_URL = System.getProperty("bhealth.partner.url", "http://127.0.0.1:3001/");
    public static String BUGLY_SERVER_URL = System.getProperty("bhealth.bugly.url", "http://127.0.0.1:3002/");
    public static String FTP_HOST = System.getProperty("bhealth.ftp.host", "127.0.0.1");
    /**
     * Integer.getInteger returns 2121 when the property is missing or is not a valid integer.
     */
    public static int FTP_PORT = Integer.getInteger("bhealth.ftp.port", 2121);
    public static String FTP_USER = System.getProperty("bhealth.ftp.user", "bhealth");
    public static String FTP_PASSWORD = System.getProperty("bhealth.ftp.password", "bhealth");
}
