/*
 * Filters Android log output by a static level and also hands debug and error lines to add for an
 * in-memory history and a log file. Each method returns early when level is above its threshold.
 * level starts at ERROR, and setDebugMode switches between DEBUG and ERROR and creates the
 * single-thread executor that add needs, so nothing is queued or written until it has been called.
 */
package io.mega.megablelib;

import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * @description 扩展日志类
 */
public class MLog {
    public static final int VERBOSE = 1;
    public static final int DEBUG = 2;
    public static final int INFO = 3;
    public static final int WARN = 4;
    public static final int ERROR = 5;
    /**
     * Higher values are more severe. A level of NOTHING silences every method, since each
     * threshold is at most ERROR.
     */
    public static final int NOTHING = 6;

    public static int level;
    public static ExecutorService executorService;
    public static final SimpleDateFormat sdf = new SimpleDateFormat("");
    public static LinkedList<String> queue = new LinkedList<>();


    static {
        MLog.level = ERROR;
    }

    public static LinkedList getLogQueue() {
        return queue;
    }

    public static void add(String type, final String msg) {
        final String line = String.format("", sdf.format(new Date()), type, msg);
        if (executorService != null) executorService.submit(new Runnable() {
            @Override
            public void run() {
                // Runs on the single executor thread, so lines are trimmed and appended in order.
                // When a 502nd line arrives, the oldest 250 are dropped, leaving 252 after the
                // add.
                if (getLogQueue().size() > 500) {
                    getLogQueue().subList(0, 250).clear();
                }
                getLogQueue().add(line);
                UtilsFile.writeLog(line);
            }
        });
    }

    /**
     * True only at exactly DEBUG, so VERBOSE reports false even though it still passes logDebug.
     */
    public static boolean isDebugEnabled() {
        return level == DEBUG;
    }

    public static void logWarning(String tag, String value) {
        if (MLog.level > WARN) {
            return;
        }
        Log.w(tag + "MLog", value);
    }

    public static void logInfoWarning(String tag, String value) {
        if (MLog.level > INFO) {
            return;
        }
        // Logs at warning priority but is gated at the INFO threshold, so it also prints at the
        // INFO level.
        Log.w(tag + "MLog", value);
    }


    public static void logDebug(String tag, String value) {
        if (MLog.level > DEBUG) {
            return;
        }
        Log.d(tag + "MLog", value);
        add("INFO", value);
    }

    public static void d(String tag, String value) {
        logDebug(tag, value);
    }

    public static void logError(String tag, String value) {
        if (MLog.level > ERROR) {
            return;
        }
        Log.e(tag + "MLog", value);
        add("ERROR", value);
    }

    public static LinkedList<String> getQueue() {
        return queue;
    }

    /**
     * 是否开启日志输出和文件输出
     */
    public static void setDebugMode(boolean value) {
        MLog.level = value ? DEBUG : ERROR;
        // A fresh executor is created on every call, including when switching to ERROR, so error
        // lines keep being queued and written after debug mode is turned off.
        executorService = Executors.newSingleThreadExecutor();
    }
}
