/*
 * Checks the save-log switch in BHealthConfig and passes each entry to LogStorage; it also starts
 * server upload through LogToServer.
 */
package com.mitetro.bhealth.storoge;

import com.mitetro.bhealth.common.LogToServer;
import com.mitetro.bhealth.utils.BHealthConfig;

public class LogMonitor {
    public static LogMonitor mLogMonitor;

    /**
     * Creates the shared instance on the first call.
     */
    public static LogMonitor get(){
        if(mLogMonitor == null){
            mLogMonitor = new LogMonitor();
        }
        return mLogMonitor;
    }

    public void logToServer(){
        LogToServer.get().init();
    }

    public void save(String tag, String content, String level){
        if(!BHealthConfig.SAVE_LOG_ENABLE){
            return;
        }
        LogStorage.get().saveLog(tag, content, level);
    }
}
