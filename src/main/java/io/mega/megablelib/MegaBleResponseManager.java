/*
 * Routes values that a Bluetooth LE wearable sends back to the app, either to a MegaBleCallback or
 * to a big-data transfer manager. onNotify reads notification packets keyed on their first byte:
 * live readings, battery and temperature logs, with other packets buffered for a running transfer.
 * handleIndicate reads command responses, whose command code is at byte 0 and status at byte 2.
 * Some of these responses advance the connection setup through nextStep and stepCounter; others
 * create the transfer managers that later notify packets are fed to. The expected setup order is:
 * bind response, device info read (nextStepAndParse), set-time response, user-info response, then
 * idle.
 */
package io.mega.megablelib;

import android.bluetooth.BluetoothGattCharacteristic;

import io.mega.megablelib.model.MegaBleDevice;
import io.mega.megablelib.model.MegaBleLive;
import io.mega.megablelib.model.bean.MegaBleHeartBeat;
import io.mega.megablelib.model.bean.MegaLiveTemperature;
import io.mega.megablelib.model.bean.MegaV2LiveSleep;
import io.mega.megablelib.model.bean.MegaV2LiveSpoMonitor;
import io.mega.megablelib.model.bean.MegaV2LiveSport;
import io.mega.megablelib.model.bean.MegaV2Mode;
import io.mega.megablelib.model.bean.MegaV2PeriodSetting;

import java.util.Arrays;
import java.util.HashMap;

public class MegaBleResponseManager {
    public static final String TAG = MegaBleResponseManager.class.getSimpleName();

    public static final int STEP_BIND_OK = 0x01;
    public static final int STEP_READ_DEVICE_INFO = 0x02;
    public static final int STEP_SET_TIME = 0x03;
    public static final int STEP_SET_USERINFO = 0x04;
    public static final int STEP_IDLE = 0x05;

    /**
     * Position in the setup sequence, compared against the STEP_ constants by nextStep; it starts
     * at 0, and values above STEP_IDLE match no step, so further increments do nothing.
     */
    public int stepCounter = 0;

    public MegaBleDevice device;
    public MegaBleCallback megaBleCallback;
    public MegaCmdApiManager mCmdApiManager;
    /**
     * Set when a transfer permission (0xEB) is granted for non-fast data and cleared when it is
     * refused; while null, unknown notify packets and report indications are dropped.
     */
    public MegaBleBigDataManager mBigDataManager;
    public FastMegaBleBigDataManager mFastMegaBleBigDataManager;
    /**
     * Created when the bind step completes and released by stopLoopTask; it drives periodic RSSI
     * reads and heartbeats through mCmdApiManager.
     */
    public LoopTaskManager mLoopTaskManager;

    public MegaBleResponseManager(MegaCmdApiManager manager, MegaBleCallback callback, MegaBleDevice device) {
        this.mCmdApiManager = manager;
        this.megaBleCallback = callback;
        this.device = device;
    }

    /**
     * Ignores null or empty values. Every case except the default only logs or reports to the
     * callback; the default case feeds a running big-data transfer.
     */
    public void onNotify(BluetoothGattCharacteristic characteristic) {
        byte[] data = characteristic.getValue();
        if (data == null || data.length == 0) {
            return;
        }
        // Java bytes are signed, so masking with 0xFF is needed for the case labels above 0x7F to
        // match; a raw byte of -19 becomes 0xED.
        int cmd = data[0] & 0xFF;
        switch (cmd) {
            case 0xED:
                MLog.d(TAG, "notify comes [live]: " + UtilsData.toHexDump(data));
                dispatchV2Live(megaBleCallback, data);
                break;
            case 0xE9:
                // Step count is read big-endian from bytes 3 and 4 and only logged.
                MLog.d(TAG, "notify comes [steps]: " + ((data[3] & 0xFF) << 8 | (data[4] & 0xFF)));
                break;
            case 0xD2:
                // Bytes 3 and 4 must exist before the basic battery callback is made.
                if (data.length < 5) {
                    break;
                }
                megaBleCallback.onBatteryChanged(data[3], data[4]);
                if (data.length >= 8) {
                    // Battery voltage is a 24-bit big-endian value in bytes 5 to 7, so bytes 00 0F
                    // A0 give 4000.
                    int mv = ((data[5] & 0xFF) << 16) | ((data[6] & 0xFF) << 8) | (data[7] & 0xFF);
                    megaBleCallback.onBatteryChangedV2(data[3], data[4], mv);
                }

                try {
                    // The packet length alone selects the extra log output: 10 bytes carry the ADC
                    // value, 12 bytes add two register values.
                    if (data.length == 10) {
                        // Only output ADC
                        MLog.d(TAG, "notify comes batt ADC:" + ((data[8] << 8) | (data[9] & 0xFF)));
                    } else if (data.length == 12) {
                        // Output ADC and registers
                        MLog.d(TAG, "notify comes batt ADC:" + ((data[8] << 8) | (data[9] & 0xFF)) + " red_reg:" + data[10] + " infra_reg:" + data[11]);
                    }
                } catch (ArrayIndexOutOfBoundsException e) {
                    e.printStackTrace();
                }
                break;
            case 0xDC:
                if (data.length < 2) {
                    break;
                }
                // Byte 1 gives the used length, and the temperature is the last two bytes within
                // it; with len 6 it is read from bytes 4 and 5. A length below 2 or beyond the
                // packet is skipped.
                int len = data[1];
                if (len >= 2 && len <= data.length) {
                    MLog.d(TAG, "Notify tmp117 [\u00B0C]: " + ((data[len - 2] & 0xFF) << 8 | (data[len - 1] & 0xFF)));
                }
                break;
            default:
                // Packets with an unrecognised first byte are only meaningful as sub-packets of a
                // transfer, so they are discarded when none is active.
                if (mBigDataManager == null) {
                    return;
                }
                MLog.d(TAG, "handleNotify:" + UtilsData.toHexDump(data));
                mBigDataManager.storeSubPacket(data);
                break;
        }
    }

    /**
     * Called once the device-info characteristic has been read. Advancing from
     * STEP_READ_DEVICE_INFO to STEP_SET_TIME sends the set-time command, and the info bytes are
     * parsed as unsigned values into a key/value map.
     */
    public HashMap<String, String> nextStepAndParse(BluetoothGattCharacteristic characteristic){
        nextStep();
        return UtilsBle.parseDeviceInfo(UtilsData.toUnsignedInts(characteristic.getValue()));
    }

    public void handleIndicate(BluetoothGattCharacteristic characteristic) {
        byte[] data = characteristic.getValue();
        // At least three bytes are needed because the command code sits at index 0 and the status
        // at index 2.
        if (data == null || data.length < 3) {
            return;
        }
        MLog.d(TAG, "onIndicate <- " + UtilsData.toHexDump(data));
        // Unsigned ints let the case labels and shifts below work on 0 to 255 instead of negative
        // bytes.
        int[] intData = UtilsData.toUnsignedInts(data);
        int cmd = intData[0];
        int status = intData[2];

        switch (cmd) {
            case 0xB0: {
                if (status == 0) {
                    // Byte 3 holds the bind result; only results 0 and 1 move the setup forward.
                    int bindVal = intData[3];
                    switch (bindVal) {
                        case 0x00:
                            // The token is the six values at indices 4 to 9, joined with commas;
                            // copyOfRange pads with zeros if the packet ends earlier.
                            String token = UtilsData.joinInts(Arrays.copyOfRange(intData, 4, 10), ",");
                            megaBleCallback.onTokenReceived(token);
                            // From a fresh counter this reaches STEP_BIND_OK, which starts the
                            // loop task and then reads device info.
                            nextStep();
                            break;
                        case 0x01:
                            nextStep();
                            break;
                        case 0x02:
                            megaBleCallback.onKnockDevice();
                            break;
                        case 0x03:
                            megaBleCallback.onOperationStatus(cmd, 161);
                            break;
                        case 0x04:
                            megaBleCallback.onEnsureBindWhenTokenNotMatch();
                            break;
                        default:
                            megaBleCallback.onError(40000);
                            break;
                    }
                }
                break;
            }
            case 0xE0: {
                if (status == 0) {
                    // Device time is a big-endian value in bytes 3 to 6 and is only logged.
                    long tsv = (intData[3] << 24) | (intData[4] << 16) | (intData[5] << 8) | intData[6];
                    MLog.d(TAG, "setTime respond time: " + UtilsData.formatTimestamp(tsv));
                }
                // The step advances whatever the status, so a failed set-time does not stall
                // setup; from STEP_SET_TIME it asks the app for user info.
                nextStep();
                break;
            }
            case 0xE3: {
                // The user-info response moves STEP_SET_USERINFO to STEP_IDLE, which reports
                // onIdle.
                nextStep();
                break;
            }
            case 0xD2:
                if (status == 0) {
                    int val = intData[3];
                    megaBleCallback.onBatteryChanged(val, intData[4]);
                    // Uses the same layout as the 0xD2 notify: level and state in bytes 3 and 4,
                    // then a 24-bit big-endian voltage in bytes 5 to 7.
                    megaBleCallback.onBatteryChangedV2(val, intData[4], (intData[5] << 16) | (intData[6] << 8) | intData[7]);
                }
                break;
            case 0xF8:
                megaBleCallback.onOperationStatus(cmd, status);
                if (status == 0x00) {
                    // Five single-byte fields come from bytes 3 to 7. The last field passes bytes
                    // 8 to 11 to bytesToIntLe in reversed order.
                    MegaV2PeriodSetting entity = new MegaV2PeriodSetting(
                            intData[3],
                            intData[4],
                            intData[5],
                            intData[6],
                            intData[7],
                            UtilsData.bytesToIntLe(new byte[]{data[11], data[10], data[9], data[8]})
                    );
                    megaBleCallback.onV2PeriodSettingReceived(entity);
                }
                break;
            case 0xF7: {
                if (status == 0x00) {
                    long startDate = (intData[3] << 24) | (intData[4] << 16) | (intData[5] << 8) | intData[6];
                    MLog.d(TAG, "device bootup time: " + startDate);
                    megaBleCallback.onV2BootupTimeReceived(startDate);
                }
                break;
            }
            case 0xF6:
                if (status == 0x00) {
                    int requestMode = intData[3];
                    int period = 0;
                    // Only modes 1 and 2 carry a 32-bit big-endian period in bytes 4 to 7; other
                    // modes report period 0.
                    if (requestMode == 1 || requestMode == 2) {
                        period = (intData[4] << 24) | (intData[5] << 16) | (intData[6] << 8) | (intData[7]);
                    }
                    // Mode 0 is reported as mode 3, so a response with byte 3 equal to 0 gives
                    // MegaV2Mode(3, 0).
                    megaBleCallback.onV2ModeReceived(new MegaV2Mode(requestMode != 0 ? requestMode : 3, period));
                }
                break;
            case 0x10:
                megaBleCallback.onTestOutDevicePNCurrentResult(intData);
                break;
            case 0x13:
                megaBleCallback.onTestOutDeviceStandbyCurrent(intData);
                break;
            case 0x11:
                megaBleCallback.onTestOutDevicePD(intData);
                break;
            case 0x12:
                megaBleCallback.onTestOutDeviceLED(intData);
                break;
            case 0x70:
                // Builds the id from two four-byte groups, each in reverse byte order: bytes 3 to
                // 6 holding 01 02 03 04 give the leading text "04030201".
                String nordicId = String.format("%02X%02X%02X%02X%02X%02X%02X%02X",
                        intData[6], intData[5], intData[4], intData[3],
                        intData[10], intData[9], intData[8], intData[7]);
                megaBleCallback.onTestReceivedNordicId(nordicId);
                break;
            case 0x72:
                megaBleCallback.onTestReceivedGsensorTestResult(intData);
                break;
            case 0x73:
                megaBleCallback.onTestReceivedHrTestResult(intData);
                break;
            case 0x75:
                megaBleCallback.onTestReceivedChargerTestResult(intData);
                break;
            case 0x77:
                megaBleCallback.onTestReceivedADTestResult(intData);
                break;
            case 0x78:
                megaBleCallback.onTestReceivedBQTestResult(intData);
                break;
            case 0x80:
                // Status 0x9F is reported as a plain operation status; any other status is treated
                // as a test result and the whole response is passed on.
                if (status == 0x9F) {
                    megaBleCallback.onOperationStatus(cmd, status);
                } else {
                    megaBleCallback.onTestReceivedFastOldResult(intData);
                }
                break;
            case 0x20:
                megaBleCallback.onTestInDevicePNCurrentResult(intData);
                break;
            case 0x23:
                megaBleCallback.onTestInDeviceStandbyCurrent(intData);
                break;
            case 0x21:
                megaBleCallback.onTestInDevicePD(intData);
                break;
            case 0x22:
                megaBleCallback.onTestInDeviceLED(intData);
                break;
            case 0x24:
                megaBleCallback.onTestCoverGlueResult(intData);
                break;
            case 0x82:
                megaBleCallback.onTestLightLeakResult(intData);
                break;
            // These commands only report their status byte to the callback.
            case 0x74:
            case 0x9F:
            case 0xA0:
            case 0xB1:
            case 0xB3:
            case 0xD4:
            case 0xD5:
            case 0xD6:
            case 0xD7:
            case 0xDB:
            case 0xDC:
            case 0xED:
                megaBleCallback.onOperationStatus(cmd, status);
                break;
            // Transfer permission response. Byte 5 names the data kind: 0xEF is monitor, 0x00 or
            // 0xF1 is daily, 0xFB is HRV.
            case 0xEB:
                megaBleCallback.onOperationStatus(cmd, status);
                if (status == 0x00) { // Yes, permitted
                    MLog.d(TAG, "Trans permission [yes]...");
                    String fwVer = device.getFwVer();
                    MLog.d(TAG, "fwVer:" + fwVer);
                    // The fast-transfer flag holds only when compareVersion returns 2 for the
                    // device firmware against "5.0.12048"; the same flag later selects how
                    // syncMonitorData is called.
                    boolean monitorFlag = UtilsData.compareVersion(fwVer, "5.0.12048", ".") == 2;
                    MegaBleBigDataManager.IBigDataCallback b = new BigDataCallback(monitorFlag);
                    // Fast transfer is chosen only for monitor data with the flag set. It gets its
                    // data through handleFastBigDataNotify, while the other path gets notify
                    // sub-packets and report indications.
                    if (intData[5] == 0xEF && monitorFlag) {
                        // Fast Report Monitor Data
                        mFastMegaBleBigDataManager = new FastMegaBleBigDataManager(b);
                        mFastMegaBleBigDataManager.setDevice(device);
                        mFastMegaBleBigDataManager.parseHeader(intData);
                    } else {
                        mBigDataManager = new MegaBleBigDataManager(b);
                        mBigDataManager.setDevice(device);
                        // Each permission replaces the previous manager of that kind, so state
                        // from an earlier transfer is not carried over.
                        mBigDataManager.startTransfer(intData);
                    }
                } else { // 2 == no data
                    // A refusal clears both managers so stray packets are dropped. Only status 2
                    // means there is no data; other statuses are reported through
                    // onOperationStatus alone.
                    mBigDataManager = null;
                    mFastMegaBleBigDataManager = null;
                    if (status == 0x02) {
                        MLog.d(TAG, "Trans permission [no], no data.");
                        if (intData[5] == 0x00 || intData[5] == 0xF1) { // daily
                            MLog.d(TAG, "No daily data.");
                            megaBleCallback.onSyncNoDataOfDaily();
                        } else if (intData[5] == 0xEF) { // monitor
                            MLog.d(TAG, "No monitor data.");
                            megaBleCallback.onSyncNoDataOfMonitor();
                        } else if (intData[5] == 0xFB) { // HRV
                            MLog.d(TAG, "No HRV data.");
                            megaBleCallback.onSyncNoDataOfHrv();
                        }
                    }
                }
                break;
            case 0xF3:
                megaBleCallback.onCrashLogReceived(data);
                break;
            // Report indications reach the transfer manager only while a non-fast transfer exists.
            case 0xEF: // Monitor notify
                if (mBigDataManager != null) {
                    mBigDataManager.handleReport(intData);
                }
                break;
            case 0xF1: // Daily notify
                if (mBigDataManager != null) {
                    mBigDataManager.handleReport(intData);
                }
                break;
            case 0xFB: // HRV notify
                if (mBigDataManager != null) {
                    mBigDataManager.handleReport(intData);
                }
                break;
            case 0xD3:
                // The six heartbeat fields are bytes 3 to 8, one byte each.
                megaBleCallback.onHeartBeatReceived(new MegaBleHeartBeat(intData[3], intData[4], intData[5],
                        intData[6], intData[7], intData[8]));
                break;
            case 0xD9:
                if (status == 0x00) {
                    // After five single-byte fields, two 32-bit big-endian values follow in bytes
                    // 8 to 11 and 12 to 15; a non-zero status skips parsing.
                    megaBleCallback.onSetV2PeriodMonitorResult(intData[3], intData[4], intData[5], intData[6], intData[7],
                            (intData[8] << 24) | (intData[9] << 16) | (intData[10] << 8) | intData[11],
                            (intData[12] << 24) | (intData[13] << 16) | (intData[14] << 8) | intData[15]);
                } else {
                    megaBleCallback.onOperationStatus(cmd, status);
                }
                break;
            case 0xCE:
                megaBleCallback.onOperationStatus(cmd, status);
                if (status == 0x00) {
                    megaBleCallback.onV2PeriodEnsureResponsed(data);
                }
                break;
            case 0xCF:
                megaBleCallback.onV2PeriodReadyWarning(data);
                break;
            case 0xD0:
                megaBleCallback.onOperationStatus(cmd, status);
                // For this command byte 1 selects the callback: 1 reports monitor on, 0 reports
                // monitor off; when byte 1 repeats 0xD0, or holds any other value, only the status
                // is reported.
                if (intData[1] != 0xD0) {
                    if (intData[1] == 1) {
                        megaBleCallback.onV1MonitorOn(status);
                    }
                    if (intData[1] == 0) {
                        megaBleCallback.onV1MonitorOff(status);
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Connects a transfer manager to the rest of the app: progress and finished data go to
     * megaBleCallback, and follow-up commands go to mCmdApiManager. The monitor flag is fixed when
     * the transfer is granted.
     */
    private class BigDataCallback implements MegaBleBigDataManager.IBigDataCallback {
        private boolean monitorFlag;

        private BigDataCallback(boolean monitorFlag) {
            this.monitorFlag = monitorFlag;
        }

        @Override
        public void onMonitorDataComplete(byte[] strType, int total, int index, String data, int source) {
            megaBleCallback.onSyncMonitorDataComplete(strType, total, index, data, source);
        }

        @Override
        public void onDailyDataComplete(byte[] data) {
            megaBleCallback.onSyncDailyDataComplete(data);
        }

        @Override
        public void onProgress(int p) {
            megaBleCallback.onSyncingDataProgress(p);
        }

        @Override
        public void onDailyProgress(int p) {
            megaBleCallback.onSyncingDailyDataProgress(p);
        }

        @Override
        public void syncMonitorData() {
            mCmdApiManager.syncMonitorData(monitorFlag);
        }

        @Override
        public void handleNotifyTimeOut() {
            // A notify timeout re-requests monitor data in the same way as an explicit sync.
            mCmdApiManager.syncMonitorData(monitorFlag);
        }

        @Override
        public void clearReportData() {
            mCmdApiManager.clearReportData();
        }

        @Override
        public void syncHrvData() {
            mCmdApiManager.syncHrvData();
        }

        @Override
        public void syncDailyData() {
            mCmdApiManager.syncDailyData();
        }

        @Override
        public void writeReportPack(byte[] data) {
            mCmdApiManager.reportPack(data);
        }
    }

    /**
     * Each call increments the counter and runs the action for the new step. It is reached from
     * bind, device info, set-time and user-info responses, so those must arrive in that order for
     * the steps to line up.
     */
    private void nextStep() {
        stepCounter++;
        switch (stepCounter) {
            case STEP_BIND_OK:
                mLoopTaskManager = new LoopTaskManager(new LoopTaskManager.ILoopTask() {
                    @Override
                    public void readRssi() {
                        mCmdApiManager.readRssi();
                    }

                    @Override
                    public void sendHeartBeat() {
                        mCmdApiManager.sendHeartBeat();
                    }
                });
                // Recursing here moves straight from step 1 to step 2, so a completed bind
                // immediately requests device info.
                nextStep();
                break;
            case STEP_READ_DEVICE_INFO:
                mCmdApiManager.readDeviceInfo();
                break;
            case STEP_SET_TIME:
                mCmdApiManager.setTime();
                break;
            case STEP_SET_USERINFO:
                megaBleCallback.onSetUserInfo();
                break;
            case STEP_IDLE:
                MLog.d(TAG, "onIdle");
                megaBleCallback.onIdle();
                break;
        }
    }


    /**
     * Byte 2 selects the live-data kind; unlisted kinds are ignored. Fields that span four bytes
     * are read big-endian.
     */
    private void dispatchV2Live(MegaBleCallback callback, byte[] data) {
        if (callback == null || data.length < 3) return;
        int[] intData = UtilsData.toUnsignedInts(data);
        switch (intData[2]) {
            case 0x00:
                // Bytes 4 and 3 are passed in swapped order compared with the other kinds.
                callback.onLiveDataReceived(new MegaBleLive(intData[4], intData[3], intData[5]));
                return;
            case 0x01: // SLEEP Live data:
                callback.onV2LiveSleep(new MegaV2LiveSleep(intData[3], intData[4], intData[5], (intData[6] << 24) | (intData[7] << 16) | (intData[8] << 8) | (intData[9])));
                break;
            case 0x02: // SPORT Live data:
                callback.onV2LiveSport(new MegaV2LiveSport(intData[3], intData[4], (intData[5] << 24) | (intData[6] << 16) | (intData[7] << 8) | (intData[8])));
                break;
            case 0x04: // SPO Monitor Live data:
            case 0x06:
                // Packets shorter than 20 bytes throw on the extended fields and fall back to the
                // three basic values. Masking with 0x8000 keeps only the top bit, so each extended
                // value is either 0 or 32768.
                try {
                    callback.onV2LiveSpoMonitor(new MegaV2LiveSpoMonitor(intData[3], intData[4], intData[5],
                            ((intData[14] << 8) | intData[15]) & 0x8000,
                            ((intData[16] << 8) | intData[17]) & 0x8000,
                            ((intData[18] << 8) | intData[19]) & 0x8000)
                    );
                } catch (Exception exp) {
                    // shorter packets: fall back to the basic fields
                    callback.onV2LiveSpoMonitor(new MegaV2LiveSpoMonitor(intData[3], intData[4], intData[5]));
                }
                break;
            case 0x07: // TEMP (°C) Live data:
                // Four single-byte fields in bytes 3 to 6, then a 32-bit big-endian value in bytes
                // 7 to 10.
                callback.onLiveTemperature(new MegaLiveTemperature(intData[3], intData[4], intData[5], intData[6], (intData[7] << 24) | (intData[8] << 16) | (intData[9] << 8) | (intData[10])));
                break;
        }
    }

    /**
     * Fast-transfer data arrives on its own characteristic and is appended only while a fast
     * transfer has been granted.
     */
    public void handleFastBigDataNotify(BluetoothGattCharacteristic characteristic) {
        if (mFastMegaBleBigDataManager == null) {
            return;
        }

        byte[] data = characteristic.getValue();
        MLog.d(TAG, Arrays.toString(data));
        mFastMegaBleBigDataManager.appendData(data);
    }

    /**
     * Nulling the field makes repeated calls harmless. A new loop task is created only when
     * nextStep reaches STEP_BIND_OK again.
     */
    public void stopLoopTask() {
        if (mLoopTaskManager != null) {
            mLoopTaskManager.stop();
            mLoopTaskManager = null;
        }
    }
}
