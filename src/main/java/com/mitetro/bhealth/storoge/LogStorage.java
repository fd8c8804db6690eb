/*
 * Appends timestamped log lines to a text file in a logs folder under the app's external files
 * directory. The file name is fixed at the first save, so every save in one process goes to the
 * same file. Each save opens the file in append mode, writes one line and closes it.
 */
package com.mitetro.bhealth.storoge;

import android.text.TextUtils;

import com.mitetro.bhealth.app.GlobalContext;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class LogStorage {
    public static LogStorage mLogStorage;

    public static LogStorage get() {
        if (mLogStorage == null) {
            mLogStorage = new LogStorage();
        }
        return mLogStorage;

    }

    public String mName;
    public static String DEFAULT_LOG_STORAGE;

    public LogStorage() {
        // The static path is set when the shared instance is first created, so GlobalContext must
        // already hold a context by then.
        DEFAULT_LOG_STORAGE = GlobalContext.getContext().getExternalFilesDir("").getAbsolutePath() + File.separator + "logs";
    }

    /**
     * Caches the 14-digit yyyyMMddHHmmss stamp of the first call in mName. Later calls return it
     * unchanged, so the file is not rotated.
     */
    private String getLogName() {
        if (!TextUtils.isEmpty(mName)) {
            return mName;
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");//获取系统当前时间
        Date date = new Date(System.currentTimeMillis());
        String name = format.format(date);
        return mName = name;
    }

    /**
     * Creates the folder if it is missing. Returns null for an empty dir or name, and write then
     * skips the entry.
     */
    private String getPath(String dir, String name) {
        if (TextUtils.isEmpty(dir) || TextUtils.isEmpty(name)) {
            return null;
        }
        File fileFolder = new File(dir);
        if (!fileFolder.exists()) {
            fileFolder.mkdirs();
        }
        return new File(dir + File.separator + name + ".txt").toString();
    }

    private String getTime(){
        //获取系统当前时间
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.getDefault());
        Date date = new Date(System.currentTimeMillis());
        return "[" + format.format(date) + "] ";
    }

    /**
     * Synchronized so lines written from different threads do not interleave. IO errors are
     * printed and dropped, so a failed write loses only that line.
     */
    private synchronized void write(String path,String content){
        if(TextUtils.isEmpty(path)){
            return;
        }
        FileWriter writer = null;
        try {
            writer = new FileWriter(path, true);
            writer.write(content);
        } catch (IOException e) {
            e.printStackTrace();
        }finally {
            if(writer != null){
                try {
                    writer.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public String getLogPath(){
        return DEFAULT_LOG_STORAGE;
    }

    public void saveLog(String tag, String content, String level){
        StringBuffer buffer = new StringBuffer();
        // Level "D", tag "Ble" and content "ok" give "[yyyy-MM-dd HH:mm:ss.SSS] D--Ble--ok"
        // followed by a newline.
        buffer.append(getTime()).append(level).append("--").append(tag).append("--").append(content).append("\n");
        write(getPath(getLogPath(), getLogName()), buffer.toString());
    }
}
