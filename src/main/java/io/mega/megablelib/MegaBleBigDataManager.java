package io.mega.megablelib;

import android.annotation.SuppressLint;

import io.mega.megablelib.model.MegaBleDevice;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Big data classes
 */
public class MegaBleBigDataManager {
    /**
     *
     * tag of log
     */
    public static final String TAG = "MegaBleBigDataManager";

    /**
     * CRC length
     */
    public static final int CRC_LEN = 2;

    /**
     * Payload length
     */
    public static final int PAYLOAD_LEN = 19;

    /**
     * ble release version
     */
    public byte[] bleParseVer;

    /**
     * New report packet
     */
    public byte[] mReportPack;

    /**
     * Bit mask of the received sub packets
     */
    public byte[] mReportPackMissPack;

    /**
     * Collection of data packet coding information
     */
    public Prefix prefix;

    /**
     * Monitoring type
     */
    public int dataStopType;
    /**
     * Monitoring number
     */
    public int dataType;

    /**
     * current device
     */
    public MegaBleDevice device;

    /**
     * Number of steps saved in the prefix
     */
    public int steps;

    /**
     * data byte array
     */
    public byte[] totalBytes = new byte[0];

    /**
     * Total bytes
     */
    public int totalLen;

    /**
     * Length of this packet
     */
    public int subLen;

    /**
     * Stores collection of sub packets
     */
    public HashMap<Integer, byte[]> subSnMap;

    /**
     * Callback of big data
     */
    public IBigDataCallback mBigDataCallback;

    /**
     * Timer
     */
    public Timer timer;

    /**
     * Timing tasks
     */
    public TimerTask timerTask;

    public MegaBleBigDataManager(IBigDataCallback callback) {
        mBigDataCallback = callback;
        timer = new Timer();
    }

    /**
     * Big data Callback
     */
    public interface IBigDataCallback {
        /**
         * Callback after data receiving complete
         * @param allData byte array of data
         * @param stopType data stop type
         * @param startType data start type
         * @param extraHexStr string of extra
         * @param steps total step
         */
        void onMonitorDataComplete(byte[] allData, int stopType, int startType, String extraHexStr, int steps);

        /**
         * Callback of receiving daily data complete
         * @param allData byte array of data
         */
        void onDailyDataComplete(byte[] allData);

        /**
         * Callback of receiving data progress
         * @param progress data progress
         */
        void onProgress(int progress);

        /**
         * Callback of receiving daily data progress
         * @param progress data progress
         */
        void onDailyProgress(int progress);

        /**
         * Write report packet
         * @param data
         */
        void writeReportPack(byte[] data);

        /**
         * Clear report packet
         */
        void clearReportData();

        /**
         * Called when no sub packet arrived in time
         */
        void handleNotifyTimeOut();

        /**
         * Monitor data synchronization
         */
        void syncMonitorData();

        /**
         * Daily data synchronization
         */
        void syncDailyData();

        /**
         * HRV data synchronization
         */
        void syncHrvData();
    }

    /**
     * Device big data information
     */
    public static class Prefix {
        public byte[] header;
        public byte stopType;
        public byte[] hwSwBl;
        public byte[] sn;
        public byte[] extra;
        public byte[] stepBytes;

        /**
         * Initialize Prefix
         * @param header header
         * @param stopType stopType
         * @param hwSwBl hwSwBl
         * @param sn sn
         * @param extra extra
         */
        public Prefix(byte[] header, byte stopType, byte[] hwSwBl, byte[] sn, byte[] extra) {
            this.header = header;
            this.stopType = stopType;
            this.hwSwBl = hwSwBl;
            this.sn = sn;
            this.extra = extra;
        }

        /**
         * Encoding data
         */
        public byte[] encode() {
            byte[] body = UtilsData.concatBytes(
                    new byte[]{stopType}, hwSwBl, sn, extra, stepBytes
            );
            byte[] prefix = UtilsData.concatBytes(new byte[][]{
                    header,
                    new byte[]{(byte) body.length},
                    body
            });
            return prefix;
        }

        /**
         * Gets the converted string of the extra data
         */
        public String getExtraHex() {
            StringBuilder sb = new StringBuilder();
            for (byte b : this.extra) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        }
    }

    /**
     * Update packet information
     * @param advRaw
     */
    public void startTransfer(int[] advRaw) {
        dataStopType = advRaw[4];
        dataType = advRaw[6];
        if (device != null) {
            prefix = new Prefix(
                    new byte[]{(byte) advRaw[3], (byte) advRaw[6], 0x01, 0x00},
                    (byte) dataStopType,
                    device.getRawHwSwBl(),
                    device.getRawSn(),
                    new byte[]{(byte) advRaw[7], (byte) advRaw[8], (byte) advRaw[9], (byte) advRaw[10], (byte) advRaw[11], (byte) advRaw[12], (byte) advRaw[13], (byte) advRaw[14], (byte) advRaw[15], (byte) advRaw[16], (byte) advRaw[17], (byte) advRaw[18]});
        }
    }

    /**
     * Parse packet
     * @param report
     */
    @SuppressLint({"DefaultLocale", "UseSparseArrays"})
    public void handleReport(int[] report) {
        if (report[2] == 0x00) {
            if (totalLen != 0 && (int) (totalBytes.length * 100 / totalLen) == 100) {
                MLog.logDebug(TAG, "sync data done.");
                return;
            }
            // bytes 3..6: total length
            totalLen = (report[3] << 24) | (report[4] << 16) | (report[5] << 8) | (report[6]);
            // bytes 7..8: sub packet length
            subLen = (report[7] << 8) | (report[8]);
            if (prefix != null && prefix.stepBytes == null) {
                prefix.stepBytes = new byte[]{(byte) report[10], (byte) report[11], (byte) report[12], (byte) report[13]};
                steps = (report[10]) | ((report[13] << 24) | (report[12] << 16) | (report[11] << 8));
            }

            MLog.logDebug(TAG, String.format("Total length: %d, sub length: %d", totalLen, subLen));
            subSnMap = new HashMap<>();

            mReportPackMissPack = new byte[16];

            //            此处需要监听超时情况
            MLog.logDebug(TAG, "开始判断是否超时");
            timerTask = new TimerTask() {
                @Override
                public void run() {
                    //监听超时的情况
                    MLog.logDebug(TAG, "超时了........");
                    mBigDataCallback.handleNotifyTimeOut();

                }
            };
            timer.schedule(timerTask, 3000);

        } else if (report[2] == 0x01) {
            // cancel the timeout check
            if (timerTask != null) {
                timerTask.cancel();
                timerTask = null;
            }

            // number of missing sub packets, the payload is followed by the crc
            int subSn = (int) Math.ceil((double) (subLen + CRC_LEN) / PAYLOAD_LEN) - subSnMap.size();
            mReportPack = new byte[20];
            mReportPack[0] = (byte) report[0];
            mReportPack[1] = (byte) report[1];

            if (subSn == 0) {
                handleNoMiss(report);
            } else {
                handleMiss(subSn);
            }
        }
    }

    /**
     *
     * @param subSn number of missing sub packets
     */
    private void handleMiss(int subSn) {
        // report the missing packets
        mReportPack[2] = 0x00;
        mReportPack[3] = (byte) subSn;
        System.arraycopy(mReportPackMissPack, 0, mReportPack, 4, mReportPackMissPack.length);
        mBigDataCallback.writeReportPack(mReportPack);
    }

    /**
     *
     * @param advRaw packet
     */
    private void handleNoMiss(int[] advRaw) {
        // crc check
        byte[] packBody = UtilsData.concatByIndex(subSnMap);
        if (subLen < 0 || packBody.length < subLen + CRC_LEN) {
            MLog.logError(TAG, "sub packet body too short!");
            mReportPack[2] = 0x00;
            mReportPack[3] = (byte) 0xFF;
            mBigDataCallback.writeReportPack(mReportPack);
            return;
        }
        byte[] subData = UtilsData.subBytes(packBody, 0, subLen);
        byte[] bleCrc = UtilsData.subBytes(packBody, subLen, CRC_LEN);
        int blecrc = ((bleCrc[0] & 0x00ff) << 8) | (bleCrc[1] & 0x00ff);
        int mycrc = UtilsCrc16.computeCrc16(subData);
        MLog.logDebug(TAG, String.format("blecrc: %d, mycrc: %d", blecrc, mycrc));

        if (mycrc == blecrc) {
            // report success
            mReportPack[2] = 0x01;
            mBigDataCallback.writeReportPack(mReportPack);

            totalBytes = UtilsData.concatBytes(totalBytes, subData);

            if (totalLen <= 0) {
                return;
            }
            int progress = totalBytes.length * 100 / totalLen;
            progress = progress >= 100 ? 100 : progress;
            if (advRaw[0] == 0xF1) {
                mBigDataCallback.onDailyProgress(progress);
            } else {
                mBigDataCallback.onProgress(progress);
            }

            MLog.logDebug(TAG, "receiving data, progress " + progress + " totalLen:" + totalLen + " totalBytes:" + totalBytes.length);

            if ((totalLen > 0 && totalLen == totalBytes.length) || progress >= 100)  {
                byte[] allData = UtilsData.concatBytes(prefix.encode(), totalBytes);
                if (advRaw[0] == 0xEF) {
                    if(MLog.isDebugEnabled()) {
                        UtilsFile.saveData(allData, UtilsFile.getBinName(), false);
                    }
                    mBigDataCallback.onMonitorDataComplete(allData, dataStopType, dataType, prefix.getExtraHex(), steps);
                    new Timer().schedule(new TimerTask() {
                        @Override
                        public void run() {
                            mBigDataCallback.syncMonitorData();
                        }
                    }, 1200);
                } else if (advRaw[0] == 0xF1) {
                    byte[] dailyAllData = UtilsData.concatBytes(UtilsData.intToBytesLe((int) (System.currentTimeMillis() / 1000)), allData);
                    if(MLog.isDebugEnabled()) {
                        UtilsFile.saveData(dailyAllData, UtilsFile.getDailyBinName(), false);
                    }
                    mBigDataCallback.onDailyDataComplete(dailyAllData);
                    new Timer().schedule(new TimerTask() {
                        @Override
                        public void run() {
                            mBigDataCallback.syncDailyData();
                        }
                    }, 1200);
                } else if (advRaw[0] == 0xFB) {
                    if(MLog.isDebugEnabled()) {
                        UtilsFile.saveData(allData, UtilsFile.getHrvFileName(), false);
                    }
                    mBigDataCallback.onMonitorDataComplete(allData, dataStopType, dataType, prefix.getExtraHex(), steps);
                    new Timer().schedule(new TimerTask() {
                        @Override
                        public void run() {
                            mBigDataCallback.syncHrvData();
                        }
                    }, 1200);
                }
            }

        } else {
            // report the crc error
            MLog.logError(TAG, "crc wrong!");
            mReportPack[2] = 0x00;
            mReportPack[3] = (byte) 0xFF;
            mBigDataCallback.writeReportPack(mReportPack);
        }
    }

    /**
     * Store sub packets
     * @param subData data array of sub packet
     */
    public void storeSubPacket(byte[] subData) {
        if (mReportPackMissPack == null) {
            MLog.logWarning(TAG, "Big data receive warning: Notify comes ahead of indicate, app_report_pack_misspart has not been initiated");
            return;
        }
        if (subData == null || subData.length == 0) {
            MLog.logWarning(TAG, "Big data receive warning: empty sub packet");
            return;
        }
        int subPackSn = subData[0] & 0x00ff;
        if (subPackSn / 8 >= mReportPackMissPack.length) {
            MLog.logWarning(TAG, "Big data receive warning: sub packet sn out of range: " + subPackSn);
            return;
        }
        // store sub packets
        if (!subSnMap.containsKey(subPackSn)) {
            subSnMap.put(subPackSn, Arrays.copyOfRange(subData, 1, subData.length));
            // update mReportPackMissPack
            mReportPackMissPack[subPackSn / 8] |= (1 << (subPackSn % 8));
        }
    }

    /**
     * Gets the device release version
     */
    public byte[] getBleParseVer() {
        return bleParseVer;
    }

    /**
     * Gets the monitoring type
     */
    public int getDataStopType() {
        return dataStopType;
    }

    /**
     * Gets the data type
     * @return dataType
     */
    public int getDataType() {
        return dataType;
    }

    /**
     * Get device
     * @return device
     */
    public MegaBleDevice getDevice() {
        return device;
    }

    /**
     * Gets monitoring data
     * @return data array
     */
    public byte[] getTotalBytes() {
        return totalBytes;
    }

    /**
     * Set device
     * @param device
     */
    public void setDevice(MegaBleDevice device) {
        this.device = device;
    }
}
