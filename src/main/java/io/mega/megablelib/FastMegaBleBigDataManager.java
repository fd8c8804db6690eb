/*
 * Collects a multi-chunk data transfer from a BLE device. parseHeader reads the stop type, data
 * type and expected length from a header frame and builds a Prefix from the device's raw info.
 * appendData then concatenates the chunks and reports percentage progress. When the expected
 * length is reached, it passes the prefix plus payload to the callback, requests a report clear
 * and schedules a sync. setDevice must precede parseHeader so that prefix exists at completion,
 * and parseHeader must precede appendData.
 */
package io.mega.megablelib;

import io.mega.megablelib.model.MegaBleDevice;

import java.util.Timer;
import java.util.TimerTask;

public class FastMegaBleBigDataManager {
    public static final String TAG = "FastMegaBleBigDataManager";
    public boolean finished;
    public MegaBleDevice device;

    public MegaBleBigDataManager.IBigDataCallback mBigDataCallback;

    public int totalLen;
    public MegaBleBigDataManager.Prefix prefix;
    public int steps;

    public int dataStopType;
    public int dataType;

    public byte[] totalBytes = new byte[0];

    public Timer timer;

    public FastMegaBleBigDataManager(MegaBleBigDataManager.IBigDataCallback callback) {
        mBigDataCallback = callback;
        timer = new Timer();
    }

    public MegaBleDevice getDevice() {
        return device;
    }

    public void setDevice(MegaBleDevice device) {
        this.device = device;
    }

    public void parseHeader(int[] data) {
        dataStopType = data[4];
        dataType = data[6];
        // Header ints 7..10 are each masked to their low 8 bits and combined by
        // UtilsData.bytesToIntLe into the expected payload length.
        totalLen = UtilsData.bytesToIntLe(new byte[]{(byte) (data[7] & 0xff), (byte) (data[8] & 0xff), (byte) (data[9] & 0xff), (byte) (data[10] & 0xff)});
        MLog.logDebug(TAG, "totalLen:" + totalLen);
        if (device != null) {
            // Without a device, no prefix is built. The stop type is repeated here, the extra
            // block is 12 zero bytes, and stepBytes starts as four zeros.
            prefix = new MegaBleBigDataManager.Prefix(new byte[]{(byte) data[3], (byte) data[6], 1, 0}, (byte) dataStopType, device.getRawHwSwBl(), device.getRawSn(), new byte[12]);
            prefix.stepBytes = new byte[4];
        }
    }


    /**
     * Synchronized, so concurrent chunks append one at a time and completion fires only once.
     */
    public synchronized void appendData(byte[] bytes) {
        // A length of zero or less, as when no header has arrived, drops the chunk; this also
        // keeps the division below from hitting zero.
        if (totalLen <= 0) {//数据长度异常，中断流程
            return;
        }
        if (finished) {
            return;
        }

        totalBytes = UtilsData.concatBytes(totalBytes, bytes);
        MLog.logDebug(TAG, "totalLen: " + totalLen + ",current:" + totalBytes.length);

        // Integer percentage: 2048 of 4096 bytes gives 50. It is capped at 100 when more bytes
        // arrive than announced.
        int progress = totalBytes.length * 100 / totalLen;
        if (progress >= 100) progress = 100;
        mBigDataCallback.onProgress(progress);

        // progress >= 100 also catches overshoot, where the concatenated length exceeds totalLen
        // and never equals it.
        if ((totalLen > 0 && totalLen == totalBytes.length) || (progress >= 100)) {
            MLog.logDebug(TAG, "sync data finished");
            // Set before the callbacks, so chunks arriving later return early.
            finished = true;
            byte[] result = UtilsData.concatBytes(prefix.encode(), totalBytes);
            mBigDataCallback.onMonitorDataComplete(result, dataStopType, dataType, prefix.getExtraHex(), steps);
            mBigDataCallback.clearReportData();
            Timer timer = new Timer();
            TimerTask task = new TimerTask() {
                @Override
                public void run() {
                    mBigDataCallback.syncMonitorData();
                }
            };
            // syncMonitorData runs on the new timer's thread 1200 ms after clearReportData, not on
            // the caller's thread.
            timer.schedule(task, 1200);

        }

    }
}
