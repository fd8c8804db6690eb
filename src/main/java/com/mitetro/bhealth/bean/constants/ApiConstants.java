/*
 * Keeps the server endpoints in one place. BASE_URL is the root of the REST API and the short
 * constants are paths appended to it, while the two news constants are complete addresses for a
 * separate posts service.
 */
package com.mitetro.bhealth.bean.constants;

public class ApiConstants {
    public static final String BASE_URL = "https://YOUR_APP_ID.api.lncldglobal.com/1.1/";

    public static final String NEWS_RANDOM = "http://news.example/wp-json/wp/v2/posts?filter[orderby]=rand&page=1&per_page=2&fields=id,title,date,date_gmt,excerpt,featured_media,link";
    public static final String NEWS_MEDIA = "http://news.example/wp-json/wp/v2/media/";

    public static final String BATCH = "batch";
    public static final String REGISTER_WITH_EMAIL = "users";
    public static final String EMAIL_VERIFY = "requestEmailVerify";
    public static final String EMAIL_RESET_PWD = "requestPasswordReset";

    /**
     * Paths under classes/ address stored object classes on the server.
     */
    public static final String PATIENTS = "classes/Patients";
    public static final String CHECK_BT_VERSION = "classes/Firmware";
    public static final String BOUND_DEVICE = "classes/BoundDevice";

    public static final String RING_DAILY = "classes/RingDaily";
    public static final String RING_SPORT = "classes/RingSport";
}
