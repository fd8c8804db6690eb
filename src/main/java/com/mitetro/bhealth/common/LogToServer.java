/*
 * Sends local files to the configured FTP host: either log files from the log store's directory or
 * the ring's raw-data files. Each request becomes one task on a single background thread, so
 * uploads run one after another. Each task opens its own FTP connection and closes it when done.
 */
package com.mitetro.bhealth.common;

import android.text.TextUtils;

import com.mitetro.bhealth.bean.UserLab;
import com.mitetro.bhealth.storoge.LogStorage;
import com.mitetro.bhealth.utils.BHealthConfig;
import com.mitetro.bhealth.utils.Log;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import io.mega.megablelib.UtilsFile;

/**
 * Uploads the app's log files and the ring's raw-data files to the FTP host, one upload at a
 * time on a background thread, under /logs/&lt;userId&gt;/ and /rawdata/&lt;userId&gt;/.
 */
public class LogToServer {
    private static final String TAG = "LogToServer";
    private static LogToServer mLogToServer;
    private ExecutorService executor;

    public static synchronized LogToServer get() {
        if (mLogToServer == null) {
            mLogToServer = new LogToServer();
        }
        return mLogToServer;
    }

    public void init() {
        if (executor == null) {
            executor = Executors.newSingleThreadExecutor();
        }
    }

    public void startUploadLogs() {
        upload(LogStorage.get().getLogPath() == null ? null : new File(LogStorage.get().getLogPath()), "logs");
    }

    public void startUploadRawdata() {
        upload(UtilsFile.getDir(UtilsFile.DIR_RAW_DATA), "rawdata");
    }

    private void upload(final File dir, final String remoteDir) {
        init();
        // The user id is read on the calling thread when the upload is queued, not when the task
        // runs, and an empty id files the upload under anonymous.
        final String user = TextUtils.isEmpty(UserLab.get().getUserId()) ? "anonymous" : UserLab.get().getUserId();
        executor.execute(() -> {
            // Only plain files at the top of the directory are sent, and a missing directory or
            // one with no files ends the task before any connection is made.
            File[] files = dir == null ? null : dir.listFiles(File::isFile);
            if (files == null || files.length == 0) {
                return;
            }
            FtpClient client = new FtpClient();
            try {
                if (!client.connect(BHealthConfig.FTP_HOST, BHealthConfig.FTP_PORT, BHealthConfig.FTP_USER, BHealthConfig.FTP_PASSWORD)) {
                    Log.e(TAG, "ftp login failed");
                    return;
                }
                for (File file : files) {
                    int res = client.upload(file.getAbsolutePath(), "/" + remoteDir + "/" + user + "/" + file.getName());
                    Log.i(TAG, "upload " + file.getName() + ": " + res);
                }
            } catch (Exception e) {
                Log.e(TAG, "upload " + remoteDir + " error:" + e.getMessage());
            } finally {
                // Reached after a failed login, an exception or the last file. An exception skips
                // the files after it, and an error from disconnect itself is dropped.
                try {
                    client.disconnect();
                } catch (Exception ignored) {
                }
            }
        });
    }
}
