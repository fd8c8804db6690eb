/*
 * Sends commands to a connected Bluetooth LE device one GATT operation at a time. The public
 * methods build a byte payload, mostly through CmdMaker, log it as a hex dump, wrap it in a
 * BLECommand and add it to a shared queue through queueCommand. processCommands takes one command,
 * sets the bleProcessing busy flag and dispatches it to one of four things: a characteristic
 * write, a characteristic read, an RSSI read, or a notification/indication toggle on one of the
 * stored characteristics. The next command goes out only after commandCompleted clears the flag,
 * so whoever receives the GATT callbacks must call it once per finished operation or the queue
 * stops moving. The static helpers enableCharacteristic and disableCharacteristic set local
 * notification routing and write the client configuration descriptor.
 */
package io.mega.megablelib;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;

import java.util.concurrent.ConcurrentLinkedQueue;

public class MegaCmdApiManager {

    /**
     * Codes 0 to 4 pick a read or write operation in processCommands. Of the codes from 10000 up,
     * four pick the characteristic that enablePipe toggles, and TYPE_LOG_WRITE_N picks a write
     * without response on the log characteristic.
     */
    public static final int TYPE_WRITE = 0;
    public static final int TYPE_WRITE_N = 1;
    public static final int TYPE_READ = 2;
    public static final int TYPE_READ_RSSI = 3;
    public static final int TYPE_WRITE_DFU = 4;
    public static final int TYPE_INDICATE = 10000;
    public static final int TYPE_NOTIFY = 10001;
    public static final int TYPE_LOG_NOTIFY = 10002;
    public static final int TYPE_LOG_WRITE_N = 10003;
    public static final int TYPE_DFU_CTRL = 10004;

    /**
     * True from the moment processCommands dispatches a command until commandCompleted is called.
     * It stays true even when the dispatched step issues nothing, as with a null mGatt, no DFU
     * characteristic or an unknown type, so the queue then waits for the next commandCompleted
     * call.
     */
    public boolean bleProcessing = false;
    public BluetoothGatt mGatt;
    /**
     * Holds pending commands in FIFO order. ConcurrentLinkedQueue lets callers add from any
     * thread, and poll removes each command as it hands it out, so no command is dispatched twice.
     */
    public ConcurrentLinkedQueue<BLECommand> commandQueue = new ConcurrentLinkedQueue();
    public BluetoothGattCharacteristic characteristicIndicate;
    public BluetoothGattCharacteristic characteristicNotify;
    public BluetoothGattCharacteristic characteristicRead;
    public BluetoothGattCharacteristic characteristicWrite;
    public BluetoothGattCharacteristic characteristicWriteN;
    /**
     * Used both as the target of the log notification toggle and for log writes without response.
     */
    public BluetoothGattCharacteristic characteristicLogCtrl;
    /**
     * Not passed to the constructor; it stays null until startDfu assigns it, so DFU pipe toggles
     * and DFU writes only have a target after that call.
     */
    public BluetoothGattCharacteristic characteristicDfuCtrl;
    public static final String TAG = "MegaCmdApiManager";

    /**
     * Stores the connection and six characteristics as given, with no lookups or checks. The write
     * and read helpers call these characteristics directly, so each one must be non-null for any
     * operation that will be queued against it.
     */
    public MegaCmdApiManager(BluetoothGatt gatt,
                             BluetoothGattCharacteristic indicate,
                             BluetoothGattCharacteristic notify,
                             BluetoothGattCharacteristic read,
                             BluetoothGattCharacteristic write,
                             BluetoothGattCharacteristic writeN,
                             BluetoothGattCharacteristic logCtrl) {
        mGatt = gatt;
        characteristicIndicate = indicate;
        characteristicNotify = notify;
        characteristicRead = read;
        characteristicWrite = write;
        characteristicWriteN = writeN;
        characteristicLogCtrl = logCtrl;
    }

    /**
     * Sends at most one command per call. It returns at once while a command is in flight or the
     * queue is empty; otherwise it removes the head, marks the manager busy and dispatches,
     * leaving the flag for commandCompleted to clear. Example: three writes queued while idle. The
     * first goes out during its own queueCommand call, and the second and third go out on the
     * first and second commandCompleted calls.
     */
    private void processCommands() {
        if (this.bleProcessing) {
            return;
        }
        BLECommand command = this.commandQueue.poll();
        if (command == null) {
            return;
        }
        // Set before dispatch because the GATT operation completes asynchronously; the slot must
        // already be marked taken when the call returns.
        this.bleProcessing = true;
        switch (command.type) {
            case TYPE_WRITE:
                write(command.data);
                break;
            case TYPE_WRITE_N:
                writeN(command.data);
                break;
            case TYPE_READ:
                read();
                break;
            case TYPE_READ_RSSI:
                readRemoteRssi();
                break;
            case TYPE_WRITE_DFU:
                writeDfu(command.data);
                break;
            // The four pipe types share enablePipe, which maps each type to its characteristic and
            // uses enabled to choose on or off.
            case TYPE_INDICATE:
            case TYPE_NOTIFY:
            case TYPE_LOG_NOTIFY:
            case TYPE_DFU_CTRL:
                enablePipe(command.type, command.enabled);
                break;
            case TYPE_LOG_WRITE_N:
                writeNLog(command.data);
                break;
            // An unrecognised type dispatches nothing but keeps the busy flag set.
            default:
                break;
        }
    }

    /**
     * Call when the previous GATT operation has finished. It clears the busy flag and immediately
     * dispatches the next queued command, if there is one.
     */
    public void commandCompleted() {
        this.bleProcessing = false;
        this.processCommands();
    }

    /**
     * Maps a pipe type to its stored characteristic and switches updates on or off through the
     * static helpers. Their boolean result is not used here; the queue moves on only through
     * commandCompleted.
     */
    private void enablePipe(int type, boolean enabled) {
        BluetoothGattCharacteristic characteristic = null;
        if (type == TYPE_INDICATE) {
            characteristic = this.characteristicIndicate;
        } else if (type == TYPE_NOTIFY) {
            characteristic = this.characteristicNotify;
        } else if (type == TYPE_LOG_NOTIFY) {
            characteristic = this.characteristicLogCtrl;
        } else if (type == TYPE_DFU_CTRL) {
            characteristic = characteristicDfuCtrl;
        }

        if (enabled) {
            enableCharacteristic(this.mGatt, characteristic);
        } else {
            disableCharacteristic(this.mGatt, characteristic);
        }
    }

    /**
     * Every queued operation passes through here. The command is appended and dispatched at once
     * if the manager is idle; otherwise it waits for commandCompleted.
     */
    private void queueCommand(BLECommand cmd) {
        this.commandQueue.add(cmd);
        if (!bleProcessing) {
            this.processCommands();
        }
    }

    /**
     * The queue wrappers differ only in the type code and payload they put into BLECommand; reads,
     * RSSI reads and pipe toggles carry null data.
     */
    private void queueWrite(byte[] data) {
        queueCommand(new BLECommand(data, MegaCmdApiManager.TYPE_WRITE));
    }

    private void queueWriteN(byte[] data) {
        queueCommand(new BLECommand(data, MegaCmdApiManager.TYPE_WRITE_N));
    }

    private void queueLogWriteN(byte[] data) {
        queueCommand(new BLECommand(data, MegaCmdApiManager.TYPE_LOG_WRITE_N));
    }

    /**
     * enabled matters only for pipe types; the other wrappers use the two-argument constructor,
     * which sets it to false.
     */
    private void queuePipe(int type, boolean enabled) {
        queueCommand(new BLECommand(null, type, enabled));
    }

    private void queueRead() {
        queueCommand(new BLECommand(null, MegaCmdApiManager.TYPE_READ));
    }

    private void queueReadRssi() {
        queueCommand(new BLECommand(null, MegaCmdApiManager.TYPE_READ_RSSI));
    }

    private void queueWriteDfu(byte[] data) {
        queueCommand(new BLECommand(data, MegaCmdApiManager.TYPE_WRITE_DFU));
    }

    /**
     * Issues the request only when a connection exists; the RSSI value arrives through the GATT
     * callback, not as a return value.
     */
    private void readRemoteRssi() {
        if (this.mGatt != null) {
            this.mGatt.readRemoteRssi();
        }
    }

    /**
     * Write with response on the command characteristic. The value is set on the characteristic
     * object first because writeCharacteristic sends whatever value that object currently holds.
     */
    private void write(byte[] data) {
        this.characteristicWrite.setValue(data);
        this.characteristicWrite.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
        if (this.mGatt != null) {
            this.mGatt.writeCharacteristic(this.characteristicWrite);
        }
    }

    /**
     * Same steps as write, but on the WriteN characteristic and without response.
     */
    private void writeN(byte[] data) {
        this.characteristicWriteN.setValue(data);
        this.characteristicWriteN.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
        if (this.mGatt != null) {
            this.mGatt.writeCharacteristic(this.characteristicWriteN);
        }
    }

    /**
     * The value read arrives through the GATT read callback, not as a return value.
     */
    private void read() {
        this.mGatt.readCharacteristic(this.characteristicRead);
    }

    /**
     * Log commands go to the log characteristic as writes without response.
     */
    private void writeNLog(byte[] data) {
        this.characteristicLogCtrl.setValue(data);
        this.characteristicLogCtrl.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
        if (this.mGatt != null) {
            this.mGatt.writeCharacteristic(this.characteristicLogCtrl);
        }
    }

    /**
     * Returns without sending when startDfu has found no DFU characteristic; the busy flag stays
     * set in that case.
     */
    private void writeDfu(byte[] data) {
        if (this.characteristicDfuCtrl == null) {
            return;
        }
        this.characteristicDfuCtrl.setValue(data);
        this.characteristicDfuCtrl.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
        if (this.mGatt != null) {
            this.mGatt.writeCharacteristic(this.characteristicDfuCtrl);
        }
    }

    // MARK: - util
    public static boolean enableCharacteristic(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        // Works in two steps. setCharacteristicNotification makes the local stack deliver updates
        // for this characteristic, then the client configuration descriptor write asks the device
        // to start sending them. Returns false if there is no connection, the local setup fails,
        // the descriptor is absent, or the characteristic supports neither notify nor indicate.
        // Otherwise it returns whether the descriptor write was started.
        if (gatt == null) {
            return false;
        }
        //Tell the BLE module that I want to enable notification
        boolean ret = gatt.setCharacteristicNotification(characteristic, true);
        if (ret == true) {
            //Tell the remote BLE device that you want it to send you notifications.
            BluetoothGattDescriptor descriptor = characteristic.getDescriptor(MegaBleConfig.clientConfigDescriptorUuid);
            if (descriptor == null) {
                return false;
            }
            // Notify is checked first, so a characteristic that offers both gets notifications
            // rather than indications.
            if ((characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0) {
                descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            } else if ((characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_INDICATE) != 0) {
                descriptor.setValue(BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);
            } else {
                return false;
            }
            // This only starts the asynchronous write; its outcome comes through the
            // descriptor-write callback.
            return gatt.writeDescriptor(descriptor);
        } else {
            return false;
        }
    }

    public static boolean disableCharacteristic(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        // Mirrors enableCharacteristic. The descriptor gets DISABLE_NOTIFICATION_VALUE whether the
        // characteristic notifies or indicates, since that value turns off both kinds of update.
        if (gatt == null) {
            return false;
        }
        //Tell the BLE module that I want to disable notification
        boolean ret = gatt.setCharacteristicNotification(characteristic, false);
        if (ret == true) {
            BluetoothGattDescriptor descriptor = characteristic.getDescriptor(MegaBleConfig.clientConfigDescriptorUuid);
            if (descriptor == null) {
                return false;
            }
            descriptor.setValue(BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
            return gatt.writeDescriptor(descriptor);
        } else {
            return false;
        }
    }

    /**
     * One queued operation: the payload, a type code from the TYPE_ constants and, for pipe types,
     * whether to enable. As a non-static inner class, each instance belongs to its manager.
     */
    public class BLECommand {
        public byte[] data;
        public int type; // write - 0, writeN - 1, read - 2, rssi - 3, dfu - 4, pipe/log - 10000+
        public boolean enabled;

        public BLECommand(byte[] inData, int inType) {
            this(inData, inType, false);
        }

        public BLECommand(byte[] inData, int inType, boolean inEnabled) {
            data = inData;
            type = inType;
            enabled = inEnabled;
        }
    }

    // MARK: - 外部使用接口

    /**
     * app 绑定设备请求
     */
    public void bindWithToken(String deviceVendorHexString, String userKeyHexString) {
        // The two hex strings go to CmdMaker.buildCryptAuthCmd. Like most commands below, the
        // result is queued as a write with response on the command characteristic.
        byte[] data = CmdMaker.buildCryptAuthCmd(deviceVendorHexString, userKeyHexString);

        MLog.d(TAG, "[cmd] bindWithToken -> " + UtilsData.toHexDump(data));
        this.queueWrite(data);
    }

    /**
     * 绑定设备时不需要token
     */
    public void bindWithoutToken(String deviceName, String password) {
        byte[] data = CmdMaker.buildAuthCmd(deviceName, password);

        MLog.d(TAG, "[cmd] bindWithoutToken -> " + UtilsData.toHexDump(data));
        this.queueWrite(data);
    }

    /**
     * 上报设备大数据根据传入的数据
     *
     * @param command 数据
     */
    public void reportPack(byte[] command) {
        MLog.d(TAG, "[cmd] big data reportPack -> " + UtilsData.toHexDump(command));
        // The caller's bytes are queued as given, with no framing added here.
        queueWrite(command);
    }

    /**
     * indicate和notify通道的开关
     */
    public void enableDataPipes(boolean isON) {
        // Queues two separate entries, indicate first. Each descriptor write must finish and call
        // commandCompleted before the next one is sent.
        this.queuePipe(TYPE_INDICATE, isON);
        this.queuePipe(TYPE_NOTIFY, isON);
    }

    /**
     * 开启设备实时数据（老版本）
     */
    public void enableRawDataOld(boolean isON) {
        byte[] data = CmdMaker.buildFlagCmd(isON);
        MLog.d(TAG, "[cmd] enableRawdataOld -> " + UtilsData.toHexDump(data));
        // Every call adds one queue entry; calls made faster than operations complete simply build
        // up in the queue.
        this.queueWrite(data);
    }

    /**
     * 是否开启温度功能
     */
    public void enableTemp(boolean isON) {
        byte[] data = CmdMaker.buildToggleCmd(isON);
        MLog.d(TAG, "[cmd] enableTemp " + isON + "->" + UtilsData.toHexDump(data));
        this.queueWrite(data);
    }

    /**
     * 是否开启Hrv v2实现
     */
    public void enableV2Hrv(boolean isON) {
        byte[] data = CmdMaker.buildEnableV2HrvCmd(isON);
        MLog.d(TAG, "[cmd] enableV2Hrv -> " + UtilsData.toHexDump(data));
        this.queueWrite(data);
    }

    /**
     * 确认绑定
     */
    public void ensureBind(boolean isON) {
        byte[] data = CmdMaker.buildEnsureBindCmd(isON);
        MLog.d(TAG, "[cmd] ensureBind -> " + UtilsData.toHexDump(data));
        this.queueWrite(data);
    }

    /**
     * 读取硬件信息
     */
    public void readDeviceInfo() {
        MLog.d(TAG, "[cmd] read device info -> []");
        // Reads characteristicRead through the queue; there is no payload, which is why the log
        // shows a literal [].
        this.queueRead();
    }

    /**
     * 读取信号强度
     */
    public void readRssi() {
        MLog.d(TAG, "[cmd] read rssi -> []");
        this.queueReadRssi();
    }

    /**
     * 设备reset cmd
     */
    public void reset() {
        // Sends whatever CmdMaker.buildSelfTestCmd returns; the bytes, not this method's name,
        // decide what the device does.
        byte[] data = CmdMaker.buildSelfTestCmd();
        MLog.d(TAG, "[cmd] reset -> " + UtilsData.toHexDump(data));
        this.queueWrite(data);
    }

    /**
     * 发送心跳指令
     */
    public void sendHeartBeat() {
        byte[] data = CmdMaker.buildEnableCmd();
        MLog.d(TAG, "[cmd] sendHeartBeat -> " + UtilsData.toHexDump(data));
        queueWrite(data);
    }

    /**
     * 是否开启实时数据监听
     */
    public void toggleLiveData(boolean isON) {
        byte[] data = CmdMaker.buildSwitchCmd(isON);
        MLog.d(TAG, "[cmd] toggleLiveData " + isON + " -> " + UtilsData.toHexDump(data));
        this.queueWrite(data);
    }

    /**
     * 设备时间同步
     */
    public void setTime() {
        byte[] data = CmdMaker.buildTimeSyncCmd();
        MLog.d(TAG, "[cmd] setTime -> " + UtilsData.toHexDump(data));
        this.queueWrite(data);
    }

    /**
     * 设备关机指令
     */
    public void shutdown() {
        byte[] data = CmdMaker.buildDiagnoseCmd();

        MLog.d(TAG, "[cmd] shutdown -> " + UtilsData.toHexDump(data));
        this.queueWrite(data);
    }

    /**
     * 开始设备空中升级
     */
    public void startDfu() {
        // mGatt must be non-null here. The DFU characteristic is looked up on each call: the
        // control characteristic of the DFU service if the device has it, otherwise a
        // characteristic of the secure DFU service.
        BluetoothGattService dfuService = this.mGatt.getService(MegaBleConfig.dfuServiceUuid);
        if (dfuService != null) {
            this.characteristicDfuCtrl = dfuService.getCharacteristic(MegaBleConfig.dfuControlUuid);
        } else {
            BluetoothGattService dfuSecureService = this.mGatt.getService(MegaBleConfig.dfuSecureServiceUuid);
            this.characteristicDfuCtrl = dfuSecureService.getCharacteristic(MegaBleConfig.vendorServiceUuid);
        }
        // The pipe toggle is queued before the DFU write, so its descriptor write finishes before
        // the write is sent and updates are already on when the device answers.
        queuePipe(TYPE_DFU_CTRL, true);

        // A fixed two-byte payload, not built by CmdMaker, written with response to the DFU
        // characteristic.
        byte[] data = new byte[]{0x01, 0x04};
        MLog.d(TAG, "[cmd] startDfu -> " + UtilsData.toHexDump(data));
        queueWriteDfu(data);
    }

    /**
     * 同步日常数据指令
     */
    public void syncDailyData() {
        byte[] data = CmdMaker.buildResetCmd();
        MLog.d(TAG, "[cmd] syncDailyData -> " + UtilsData.toHexDump(data));
        queueWrite(data);
    }

    /**
     * 同步hrvdata 数据
     */
    public void syncHrvData() {
        byte[] data = CmdMaker.buildClearCmd();
        MLog.d(TAG, "[cmd] syncHrvData -> " + UtilsData.toHexDump(data));
        queueWrite(data);
    }

    /**
     * 测试BQ25120
     */
    public void testBQ25120() {
        byte[] data = CmdMaker.buildQueryCmd();
        MLog.d(TAG, "[cmd] testBQ25120 -> " + UtilsData.toHexDump(data));
        this.queueWrite(data);
    }

    /**
     * 测试CPU
     */
    public void testCPU() {
        byte[] data = CmdMaker.buildInfoCmd();
        MLog.d(TAG, "[cmd] testCPU -> " + UtilsData.toHexDump(data));
        this.queueWrite(data);
    }

    /**
     * 测试拷贝image
     */
    public void testCopyImage() {
        byte[] data = CmdMaker.buildStopCmd();
        MLog.d(TAG, "[cmd] testCopyImage -> " + UtilsData.toHexDump(data));
        this.queueWrite(data);
    }

    /**
     * 测试cover glue
     */
    public void testCoverGlue() {
        byte[] data = CmdMaker.buildStartCmd();
        MLog.d(TAG, "[cmd] testCoverGlue -> " + UtilsData.toHexDump(data));
        this.queueWrite(data);
    }

    /**
     * 测试G-sensor
     */
    public void testGsensor() {
        byte[] data = CmdMaker.buildReadCmd();
        MLog.d(TAG, "[cmd] testGsensor -> " + UtilsData.toHexDump(data));
        this.queueWrite(data);
    }

    /**
     * 漏光测试
     */
    public void testLightLeak() {
        byte[] data = CmdMaker.buildPingCmd();
        MLog.d(TAG, "[cmd] testLightLeak -> " + UtilsData.toHexDump(data));
        this.queueWrite(data);
    }

    /**
     * 测试屏幕
     */
    public void testScreen() {
        byte[] data = CmdMaker.buildCheckCmd();
        MLog.d(TAG, "[cmd] testScreen -> " + UtilsData.toHexDump(data));
        this.queueWrite(data);
    }

    /**
     * log通道的开关
     */
    public void enableLogNotify(boolean isON) {
        // Toggles updates on the log characteristic through the same queue as the data commands,
        // so it waits behind any commands already queued.
        this.queuePipe(TYPE_LOG_NOTIFY, isON);
    }

    /**
     * 查找设备
     */
    public void findMe() {
        byte[] data = CmdMaker.buildFindMeCmd();
        MLog.d(TAG, "[cmd] findMe -> " + UtilsData.toHexDump(data));
        this.queueWrite(data);
    }

    /**
     * 确认V2周期监测
     */
    public void ensureV2PeriodMonitor(boolean isON) {
        byte[] data = CmdMaker.buildEnsureV2PeriodMonitorCmd(isON);
        MLog.d(TAG, "[cmd] ensureV2PeriodMonitor -> " + UtilsData.toHexDump(data));
        this.queueWrite(data);
    }

    /**
     * 同步监测数据
     */
    public void syncMonitorData(boolean isON) {
        byte[] data = CmdMaker.buildSyncMonitorDataCmd(isON);
        MLog.d(TAG, "[cmd] syncMonitorData -> " + UtilsData.toHexDump(data));
        this.queueWrite(data);
    }

    /**
     * 使用master token绑定
     */
    public void bindWithMasterToken() {
        byte[] data = CmdMaker.buildRandomAuthCmd();
        MLog.d(TAG, "[cmd] bindWithMasterToken -> " + UtilsData.toHexDump(data));
        this.queueWrite(data);
    }

    /**
     * 测试hr
     */
    public void testHr(byte inMode, byte inModel) {
        // The two bytes go to CmdMaker.buildTwoByteCmd in the order given.
        byte[] data = CmdMaker.buildTwoByteCmd(inMode, inModel);

        MLog.d(TAG, "[cmd] testHr -> " + UtilsData.toHexDump(data));
        this.queueWrite(data);
    }

    /**
     * 获取crash log
     */
    public void crashLog() {
        byte[] data = CmdMaker.buildSyncCmd();
        MLog.d(TAG, "[cmd] crashLog -> " + UtilsData.toHexDump(data));
        this.queueWrite(data);
    }

    /**
     * Spo监测模式设置
     *
     * @param isEnable 是否需要开启
     */
    public void enableV2ModeSpoMonitor(boolean isEnable, int heartbeatLen) {
        // Both arguments go to the builder unchanged; no range check happens here.
        byte[] data = CmdMaker.buildV2ModeSpoMonitorCmd(isEnable, heartbeatLen);
        MLog.d(TAG, "[cmd] enableV2ModeSpoMonitor -> " + UtilsData.toHexDump(data));
        this.queueWrite(data);
    }

    /**
     * 运动模式设置
     *
     * @param isEnable 是否开启
     */
    public void enableV2ModeSport(boolean isEnable, int heartbeatLen) {
        byte[] data = CmdMaker.buildV2ModeSportCmd(isEnable, heartbeatLen);
        MLog.d(TAG, "[cmd] enableV2ModeSport -> " + UtilsData.toHexDump(data));
        this.queueWrite(data);
    }

    /**
     * 获取V2模式
     */
    public void getV2Mode() {
        byte[] data = CmdMaker.buildCalibrateCmd();
        MLog.d(TAG, "[cmd] getV2Mode -> " + UtilsData.toHexDump(data));
        this.queueWrite(data);
    }

    /**
     * 获取周期监测设置
     */
    public void getV2PeriodSetting() {
        byte[] data = CmdMaker.buildFactoryResetCmd();
        MLog.d(TAG, "[cmd] getV2PeriodSetting -> " + UtilsData.toHexDump(data));
        this.queueWrite(data);
    }

    /**
     * 测试idle阶段电流
     */
    public void testCurrentIdle(boolean isEnable) {
        byte[] data = CmdMaker.buildTestCurrentIdleCmd(isEnable);
        MLog.d(TAG, "[cmd] testCurrentIdle -> " + UtilsData.toHexDump(data));
        this.queueWrite(data);
    }

    /**
     * 测试PD
     */
    public void testPD(boolean isEnable) {
        byte[] data = CmdMaker.buildTestPdCmd(isEnable);
        MLog.d(TAG, "[cmd] testPD -> " + UtilsData.toHexDump(data));
        this.queueWrite(data);
    }

    /**
     * 发送dfu通知
     */
    public void sendV2AppNotifyDfuCmd() {
        byte[] data = CmdMaker.buildVersionCmd();
        MLog.d(TAG, "[cmd] sendV2AppNofityDfuCmd -> " + UtilsData.toHexDump(data));
        this.queueWrite(data);
    }

    /**
     * 监测开关
     */
    public void toggleMonitor(boolean isOn) {
        byte[] data = CmdMaker.buildModeCmd(isOn);
        MLog.d(TAG, "[cmd] toggleMonitor " + isOn + " -> " + UtilsData.toHexDump(data));
        this.queueWrite(data);
    }

    /**
     * 测试PN电流（外部设备）
     */
    public void testOutDeviceForPNCurrent(byte inDeviceGoal, byte chargingCycles) {
        byte[] data = CmdMaker.buildTestOutDeviceForPnCurrentCmd(inDeviceGoal, chargingCycles);
        MLog.d(TAG, "[cmd] testOutDeviceForPNCurrent -> " + UtilsData.toHexDump(data));
        this.queueWrite(data);
    }

    /**
     * 设置用户信息
     */
    public void setUserInfo(byte age, byte height, byte weight, byte sex, byte device) {
        // The five single-byte fields go to the builder in the order age, height, weight, sex,
        // device. Java bytes are signed, so a value such as 200 arrives here as -56 after a cast.
        byte[] data = CmdMaker.buildUserInfoCmd(age, height, weight, sex, device);
        MLog.d(TAG, "[cmd] setUserInfo -> " + UtilsData.toHexDump(data));
        this.queueWrite(data);
    }

    /**
     * 测试hr
     */
    public void testHrExtended(byte inStrength, byte inWorkState, byte inRepetition,
                               byte inMode, byte inModel) {

        byte[] data = CmdMaker.buildFiveByteCmd(inStrength, inWorkState, inRepetition, inMode, inModel);

        // This uses the same testHr label as testHr, so the log lines do not tell the two methods
        // apart.
        MLog.d(TAG, "[cmd] testHr -> " + UtilsData.toHexDump(data));
        this.queueWrite(data);
    }

    /**
     * 测试PD（外部设备）
     */
    public void testOutDeviceForPD(byte inDevice) {
        byte[] data = CmdMaker.buildPayloadCmd(inDevice);
        MLog.d(TAG, "[cmd] testOutDeviceForPD -> " + UtilsData.toHexDump(data));
        this.queueWrite(data);
    }

    /**
     * 获取电量
     */
    public void getV2Batt() {
        byte[] data = CmdMaker.buildStatusCmd();
        MLog.d(TAG, "[cmd] getV2Batt -> " + UtilsData.toHexDump(data));
        this.queueWrite(data);
    }

    /**
     * 获取设备开机时间
     */
    public void getV2BootupTime() {
        byte[] data = CmdMaker.buildRebootCmd();
        MLog.d(TAG, "[cmd] getV2BootupTime -> " + UtilsData.toHexDump(data));
        this.queueWrite(data);
    }

    /**
     * 脉率模式设置
     *
     * @param isEnable 是否开启
     */
    public void enableV2ModePulse(boolean isEnable, int heartbeatLen) {
        byte[] data = CmdMaker.buildV2ModePulseCmd(isEnable, heartbeatLen);
        MLog.d(TAG, "[cmd] enableV2ModePulse -> " + UtilsData.toHexDump(data));
        this.queueWrite(data);
    }

    /**
     * ecg开启
     *
     * @param enable 开启Ecg检测
     */
    public void enableEcg(boolean enable) {
        byte[] data = CmdMaker.buildEnableEcgCmd(enable);
        MLog.d(TAG, "[cmd] enableEcg " + enable + " -> " + UtilsData.toHexDump(data));
        this.queueWrite(data);

    }

    /**
     * 过压测试
     */
    public void testOver(int inVoltage) {
        // inVoltage is passed to CmdMaker.buildIntCmd without any check.
        byte[] data = CmdMaker.buildIntCmd(inVoltage);
        MLog.d(TAG, "[cmd] testOver -> " + UtilsData.toHexDump(data));
        this.queueWrite(data);
    }

    /**
     * 测试PN电流
     */
    public void testInDeviceForPNCurrent(byte inDeviceGoal, byte inChargingCycles) {
        byte[] data = CmdMaker.buildPairCmd(inDeviceGoal, inChargingCycles);
        MLog.d(TAG, "[cmd] testInDeviceForPNCurrent -> " + UtilsData.toHexDump(data));
        this.queueWrite(data);
    }

    /**
     * 测试充电
     */
    public void testCharger(byte inMode) {
        byte[] data = CmdMaker.buildOneByteCmd(inMode);
        MLog.d(TAG, "[cmd] testCharger -> " + UtilsData.toHexDump(data));
        this.queueWrite(data);
    }

    /**
     * 开启fast模式（老版本）
     */
    public void enableFastOld(boolean enable) {
        byte[] data = CmdMaker.buildEnableFastOldCmd(enable);
        MLog.d(TAG, "[cmd] enableFastOld -> " + UtilsData.toHexDump(data));
        this.queueWrite(data);
    }

    /**
     * 实时血氧模式设置
     *
     * @param isEnable 实时spo2开关
     */
    public void enableV2ModeLiveSpo(boolean isEnable, int heartbeatLen) {
        byte[] data = CmdMaker.buildTimedCmd(isEnable, heartbeatLen);
        MLog.d(TAG, "[cmd] enableV2ModeLiveSpo -> " + UtilsData.toHexDump(data));
        this.queueWrite(data);
    }

    /**
     * 测试AD8232
     */
    public void testAD8232(byte inGpio, byte inValues) {

        byte[] data = CmdMaker.buildTestAd8232Cmd(inGpio, inValues);
        MLog.d(TAG, "[cmd] testAD8232 -> " + UtilsData.toHexDump(data));
        this.queueWrite(data);
    }

    /**
     * 测试LED（外部设备）
     */
    public void testOutDeviceForLED(boolean inSwitch, byte inColor, byte inTime) {
        // inSwitch is a boolean while colour and time are raw bytes; all three go to
        // buildThreeByteCmd unchanged.
        byte[] data = CmdMaker.buildThreeByteCmd(inSwitch, inColor, inTime);
        MLog.d(TAG, "[cmd] testOutDeviceForLED -> " + UtilsData.toHexDump(data));
        this.queueWrite(data);
    }

    /**
     * 过压测试
     */
    public void testOverFlag(int inVoltage, boolean inFlag) {
        byte[] data = CmdMaker.buildTestOverFlagCmd(inVoltage, inFlag);
        // Logged under the testOver label, the same as testOver.
        MLog.d(TAG, "[cmd] testOver -> " + UtilsData.toHexDump(data));
        this.queueWrite(data);
    }

    /**
     * 测试standby电流（外部设备）
     */
    public void testOutDeviceForStandbyCurrent(boolean inSwitch, byte inStatus) {
        byte[] data = CmdMaker.buildTestOutDeviceForStandbyCurrentCmd(inSwitch, inStatus);
        MLog.d(TAG, "[cmd] testOutDeviceForStandbyCurrent -> " + UtilsData.toHexDump(data));
        this.queueWrite(data);
    }

    /**
     * 测试大小电流
     */
    public void testLargeSmallCurrent(int isEnable) {
        // isEnable is an int here rather than a boolean, and it goes to the builder as is.
        byte[] data = CmdMaker.buildTestLargeSmallCurrentCmd(isEnable);
        MLog.d(TAG, "[cmd] testLargeSmallCurrent -> " + UtilsData.toHexDump(data));
        this.queueWrite(data);
    }

    /**
     * 测试PD
     */
    public void testInDeviceForPD(byte inDevice) {
        byte[] data = CmdMaker.buildByteCmd(inDevice);
        MLog.d(TAG, "[cmd] testInDeviceForPD -> " + UtilsData.toHexDump(data));
        this.queueWrite(data);
    }

    /**
     * 更新设备sn
     */
    public void testUpdateSn(String inSerialNumber) {
        // CmdMaker.buildSnCmd encodes the serial string; nothing here checks its length or
        // characters.
        byte[] data = CmdMaker.buildSnCmd(inSerialNumber);
        MLog.d(TAG, "[cmd] testUpdateSn -> " + UtilsData.toHexDump(data));
        this.queueWrite(data);
    }

    /**
     * 清除设备记录数据
     */
    public void clearReportData() {
        byte[] inReport = CmdMaker.buildClearReportDataCmd();
        MLog.d(TAG, "[cmd] clear report data -> " + UtilsData.toHexDump(inReport));
        this.queueWrite(inReport);
    }

    /**
     * 测试LED
     */
    public void testInDeviceForLED(boolean inLed, byte inColor, byte inTime) {
        byte[] data = CmdMaker.buildTestInDeviceForLedCmd(inLed, inColor, inTime);
        MLog.d(TAG, "[cmd] testInDeviceForLED -> " + UtilsData.toHexDump(data));
        this.queueWrite(data);
    }

    /**
     * EcgBp模式设置
     *
     * @param isEnable 是否开启
     */
    public void enableV2ModeEcgBp(boolean isEnable, int heartbeatLen) {
        byte[] data = CmdMaker.buildV2ModeEcgBpCmd(isEnable, heartbeatLen);
        MLog.d(TAG, "[cmd] enableV2ModeEcgBp -> " + UtilsData.toHexDump(data));
        this.queueWrite(data);
    }

    /**
     * 测试standby电流
     */
    public void testInDeviceForStandbyCurrent(boolean inSwitch, byte inStatus) {
        byte[] data = CmdMaker.buildTestInDeviceForStandbyCurrentCmd(inSwitch, inStatus);
        MLog.d(TAG, "[cmd] testInDeviceForStandbyCurrent -> " + UtilsData.toHexDump(data));
        this.queueWrite(data);
    }

    /**
     * 日常模式设置
     *
     * @param isEnable 是否需要开启
     */
    public void enableV2ModeDaily(boolean isEnable, int heartbeatLen) {
        byte[] data = CmdMaker.buildV2ModeDailyCmd(isEnable, heartbeatLen);
        MLog.d(TAG, "[cmd] enableV2ModeDaily -> " + UtilsData.toHexDump(data));
        this.queueWrite(data);
    }

    /**
     * 周期监测设置
     */
    public void enableV2PeriodMonitor(boolean isEnable, boolean msp430Mode, int value, int heartbeatLen) {
        // The four arguments go to buildDoubleTimedCmd in this order.
        byte[] data = CmdMaker.buildDoubleTimedCmd(isEnable, msp430Mode, value, heartbeatLen);
        MLog.d(TAG, "[cmd] enableV2PeriodMonitor -> " + UtilsData.toHexDump(data));
        this.queueWrite(data);
    }

    /**
     * 发送自定义的指令
     */
    public void sendCustomCmd(byte[] data) {
        MLog.d(TAG, "[cmd] send custom cmd -> " + UtilsData.toHexDump(data));
        // The array is stored by reference in BLECommand until dispatch, so changing it before the
        // command is sent changes the bytes that are written.
        this.queueWrite(data);
    }

    /**
     * 发送自定义log指令
     */
    public void sendCustomLogCmd(byte[] data) {
        MLog.d(TAG, "[cmd] send custom log cmd -> " + UtilsData.toHexDump(data));
        // Unlike sendCustomCmd, this goes to the log characteristic as a write without response.
        this.queueLogWriteN(data);
    }
}
