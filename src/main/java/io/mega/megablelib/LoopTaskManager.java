/*
 * Runs two periodic callbacks on a two-thread scheduler started by the constructor. sendHeartBeat
 * first fires after 7 seconds and then every PERIOD_HEART_BEAT seconds; readRssi fires after 3
 * seconds and then every 9. stop shuts the scheduler down and drops it, and startTasks is private,
 * so a stopped instance cannot restart.
 */
package io.mega.megablelib;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class LoopTaskManager {
    public static int PERIOD_HEART_BEAT = 20;
    public static final int PERIOD_READ_RSSI = 9;
    public ScheduledExecutorService schSvc;

    public interface ILoopTask {
        void readRssi();
        void sendHeartBeat();
    }

    public ILoopTask mLoopTask;

    public LoopTaskManager(ILoopTask callback) {
        mLoopTask = callback;
        schSvc = Executors.newScheduledThreadPool(2);
        startTasks();
    }

    private void startTasks() {
        Runnable readRssiTask = new Runnable() {
            @Override
            public void run() {
                mLoopTask.readRssi();
            }
        };
        Runnable heartBeatTask = new Runnable() {
            @Override
            public void run() {
                mLoopTask.sendHeartBeat();
            }
        };
        // The period is read only here, so setHeartBeatPeriod affects managers constructed after
        // the call, not running ones.
        schSvc.scheduleAtFixedRate(heartBeatTask,7, PERIOD_HEART_BEAT, TimeUnit.SECONDS);
        schSvc.scheduleAtFixedRate(readRssiTask,3, PERIOD_READ_RSSI, TimeUnit.SECONDS);
    }

    public void stop() {
        if (schSvc == null || schSvc.isShutdown()) {
            return;
        }
        // shutdown lets a callback already running finish but stops further periodic runs.
        schSvc.shutdown();
        schSvc = null;
    }


    public static void setHeartBeatPeriod(int heartBeatPeriod) {
        PERIOD_HEART_BEAT = heartBeatPeriod;
    }
}
