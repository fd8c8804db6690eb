/*
 * Sends tagged messages to android.util.Log at one of five levels. Each message is first prefixed
 * with the calling file, line and method, read from the current thread's stack. The formatted text
 * is then passed to LogMonitor for the local log file. The V to E constants are the switch keys
 * that link the public wrappers to log.
 */
package com.mitetro.bhealth.utils;

import com.mitetro.bhealth.storoge.LogMonitor;

public class Log {
    public static final String V = "v";
    public static final String D = "d";
    public static final String I = "i";
    public static final String W = "w";
    public static final String E = "e";

    public static void v(String tag, String msg) {
        log(tag, msg, V);
    }

    public static void d(String tag, String msg) {
        log(tag, msg, D);
    }

    public static void i(String tag, String msg) {
        log(tag, msg, I);
    }

    public static void w(String tag, String msg) {
        log(tag, msg, W);
    }

    public static void e(String tag, String msg) {
        log(tag, msg, E);
    }

    public static void e(String tag, Throwable throwable) {
        log(tag, android.util.Log.getStackTraceString(throwable), E);
    }

    /**
     * An unknown type replaces the message with a fixed error text and logs it at error level. In
     * every case the final msg, not the caller's original, is what gets saved.
     */
    public static void log(String tag, String msg, final String type) {
        msg = formatMessage(msg);
        switch (type) {
            case V:
                android.util.Log.v(tag, msg);
                break;
            case D:
                android.util.Log.d(tag, msg);
                break;
            case I:
                android.util.Log.i(tag, msg);
                break;
            case W:
                android.util.Log.w(tag, msg);
                break;
            case E:
                android.util.Log.e(tag, msg);
                break;
            default:
                msg = "log type was unrecognized";
                android.util.Log.e(tag, msg);
                break;
        }
        //写入本地日志文件
        LogMonitor.get().save(tag,msg,"d");
    }

    public static String formatMessage(String msg) {
        StackTraceElement[] aStackTraceElements = Thread.currentThread().getStackTrace();
        // index 5 is the frame that called the public log method
        String fileName = aStackTraceElements[5].getFileName();
        String methodName = aStackTraceElements[5].getMethodName();
        int lineNumber = aStackTraceElements[5].getLineNumber();
        StringBuilder sb = new StringBuilder();
        sb.append("[(").append(fileName).append(":").append(lineNumber).append(")#")
                .append(methodName).append("] ").append(msg);
        return sb.toString();
    }

}
