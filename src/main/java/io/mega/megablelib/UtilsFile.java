/*
 * Builds timestamped file names, finds storage folders, and writes byte data and log text into
 * them. getDir puts a subfolder under baseDir, or under the external storage root while baseDir is
 * empty, and creates it if needed. saveData queues its writes on one shared worker thread, so
 * those writes run one at a time in call order. saveRawData starts a new thread on each call, so
 * there is no order between its writes. writeLog writes on the caller's thread and rotates its
 * file by size.
 */
package io.mega.megablelib;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class UtilsFile {
    public static final String TAG = UtilsFile.class.getSimpleName();
    /**
     * Empty until init fills it in; getDir checks it with TextUtils.isEmpty, so an empty or null
     * value sends folders to the external storage root.
     */
    public static String baseDir = "";

    public static final String DIR_LOG = "megaBle/log";
    public static final String DIR_DATA = "megaBle/data";
    public static final String DIR_RAW_DATA = "megaBle/rawData";

    public static final String FILE_NAME_LOG = "log.txt";

    /**
     * A single worker thread serves every saveData call, so two writes to the same file never
     * overlap and land in the order they were queued.
     */
    private static final ExecutorService SAVE_DATA_EXECUTOR = Executors.newSingleThreadExecutor();

    /**
     * Each name generator uses two-digit fields at second resolution, giving names such as
     * ble_daily_yy_MM_dd_HH_mm_ss.bin, so two calls within the same second return the same name.
     */
    public static String getDailyBinName() {
        SimpleDateFormat sdf = new SimpleDateFormat("yy_MM_dd_HH_mm_ss");
        return "ble_daily_" + sdf.format(new Date()) + ".bin";
    }

    public static String getBinName() {
        SimpleDateFormat sdf = new SimpleDateFormat("yy_MM_dd_HH_mm_ss");
        return "ble_" + sdf.format(new Date()) + ".bin";
    }

    public static String getHrvFileName() {
        SimpleDateFormat sdf = new SimpleDateFormat("yy_MM_dd_HH_mm_ss");
        return "ble_HRV_" + sdf.format(new Date()) + ".dat";
    }

    public static String getLogFileName() {
        SimpleDateFormat sdf = new SimpleDateFormat("yy_MM_dd_HH_mm_ss");
        return "log_" + sdf.format(new Date()) + ".txt";
    }

    public static String getRawFileName() {
        SimpleDateFormat sdf = new SimpleDateFormat("yy_MM_dd_HH_mm_ss");
        return "raw_" + sdf.format(new Date()) + ".dat";
    }

    public static String getTag() {
        return TAG;
    }

    /**
     * Returns null when external storage is not mounted or when mkdirs fails; an existing folder
     * is returned as it is, so every caller must check for null before use.
     */
    public static File getDir(String subDir) {
        File dir = null;
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            if (TextUtils.isEmpty(baseDir)) {
                dir = new File(Environment.getExternalStorageDirectory(), subDir);
            } else {
                dir = new File(baseDir, subDir);
            }

            if (!dir.exists()) {
                boolean mkdirs = dir.mkdirs();
                if (!mkdirs) {
                    dir = null;
                }
            }
        }

        if (dir == null) {
            MLog.d(TAG, "SD卡不存在或者不可读写");
        }
        return dir;
    }

    /**
     * After this call, getDir resolves folders under the app's own external files folder instead
     * of the storage root.
     */
    public static void init(Context ctx) {
        baseDir = ctx.getExternalFilesDir("/").getAbsolutePath();
    }

    /**
     * The folder is resolved on the caller's thread, and a null result drops the bytes silently;
     * useRandomFile true appends to the file, false replaces its contents.
     */
    public static void saveData(final byte[] bytes, final String fileName, final boolean useRandomFile) {
        final File dir = getDir(DIR_DATA);
        if (null == dir) {
            return;
        }
        SAVE_DATA_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                FileOutputStream out = null;
                RandomAccessFile randomFile = null;
                try {
                    File file = new File(dir, fileName);
                    MLog.d(TAG, "prepared file path: " + file.getCanonicalPath());

                    // Seeking to the current length before writing turns this into an append, and
                    // mode "rw" creates the file if it is missing.
                    if (useRandomFile) {
                        randomFile = new RandomAccessFile(file, "rw");
                        long fileLen = file.length();
                        randomFile.seek(fileLen);
                        randomFile.write(bytes);
                    } else {
                        // Without an append flag this stream truncates the file, so only the
                        // latest bytes remain.
                        out = new FileOutputStream(file);
                        out.write(bytes);
                        out.flush();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    // Each run opens only one of the two streams, so at most one of these closes
                    // does any work.
                    try {
                        if (randomFile != null) {
                            randomFile.close();
                        }
                        if (out != null) {
                            out.close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Unlike saveData, each call gets its own thread, so several calls on one file can finish in
     * any order; append picks between extending and replacing the file.
     */
    public static void saveRawData(final byte[] bytes, final String fileName, final boolean append) {
        final File dir = getDir(DIR_RAW_DATA);
        if (null == dir) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                FileOutputStream out = null;
                try {
                    File file = new File(dir, fileName);
                    MLog.d(TAG, "prepared file path: " + file.getCanonicalPath());

                    out = new FileOutputStream(file, append);
                    out.write(bytes);
                    out.flush();
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    if (out != null) {
                        try {
                            out.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }).start();
    }

    /**
     * Runs on the caller's thread; getBytes uses the platform default charset, and any failure is
     * printed and swallowed rather than thrown.
     */
    public static void save(File fileName, String logStr, boolean isAppend) {
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(fileName, isAppend);
            out.write(logStr.getBytes());
            out.flush();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Moves the file into dir under a fresh log_yy_MM_dd_HH_mm_ss.txt name.
     */
    public static void renameFileTo(File dir, File file) {
        file.renameTo(new File(dir, UtilsFile.getLogFileName()));
    }

    public static void writeLog(String logStr) {
        File dir = getDir(DIR_LOG);
        if (null == dir) {
            return;
        }
        File file = new File(dir, FILE_NAME_LOG);

        // On the first write the file is created with the text as its only content.
        if (!file.exists()) {
            save(file, logStr, false);
        } else if (file.length() >= (5 * 1000 * 1000)) {
            // rotate the log once it reaches about 5 MB
            renameFileTo(dir, file);
            // The File object still points at log.txt after the rename, so this starts a new,
            // empty log.txt; for example, a log that reached 5,000,000 bytes is archived and the
            // next entry opens a fresh file.
            save(file, logStr, false);
        } else {
            // Below the limit, each entry is appended to the end.
            save(file, logStr, true);
        }
    }
}
