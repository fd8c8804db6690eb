/*
 * Process-wide singleton that drives one BLE ring through MegaBleClient: it scans for and picks a
 * ring, connects and runs the token handshake, tracks live readings and modes, and pulls stored
 * data off the ring to parse, save locally and upload. Callers start with scanLeDevices or
 * reconnect. Progress then arrives through mMegaBleCallback, which updates the shared public
 * fields (state, battery, mode, live beans, token) and announces changes by posting RingMsgEvent
 * codes on EventBus. The main-looper handler sequences the scan window, the bind timeout, delayed
 * connects and the knock fallback, while RxJava timers drive reconnects, the periodic daily-data
 * check and the sync timeout. A full sync runs queueSyncData, the daily callbacks, the optional
 * HRV and monitor syncs, and then parseMonitorData and uploadMonitorData, with state deciding
 * which commands may run at each step.
 */
package com.mitetro.bhealth.ring.utils;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import com.mitetro.bhealth.R;
import com.mitetro.bhealth.api.LcService;
import com.mitetro.bhealth.app.GlobalContext;
import com.mitetro.bhealth.bean.MsgType;
import com.mitetro.bhealth.bean.UserLab;
import com.mitetro.bhealth.bean.constants.Constants;
import com.mitetro.bhealth.bean.event.MsgEvent;
import com.mitetro.bhealth.bean.server.BoundDeviceEntity;
import com.mitetro.bhealth.bean.server.RingDailyEntity;
import com.mitetro.bhealth.bean.server.RingSportEntity;
import com.mitetro.bhealth.data.DataRepository;
import com.mitetro.bhealth.data.RemoteRepository;
import com.mitetro.bhealth.db.DBManager;
import com.mitetro.bhealth.db.LocalUserEntity;
import com.mitetro.bhealth.ring.bean.event.RingMsgEvent;
import com.mitetro.bhealth.utils.DateUtils;
import com.mitetro.bhealth.utils.DeviceManage;
import com.mitetro.bhealth.utils.Log;
import com.mitetro.bhealth.utils.ParseObjectUtils;
import com.mitetro.bhealth.utils.StrategyUtil;
import com.mitetro.bhealth.utils.StringUtils;
import com.mitetro.bhealth.utils.sp.InAppUtils;

import io.mega.megablelib.MegaAdvParse;
import io.mega.megablelib.MegaBleCallback;
import io.mega.megablelib.MegaBleClient;
import io.mega.megablelib.MegaBleConfig;
import io.mega.megablelib.MegaParse;
import io.mega.megablelib.MegaRawdataConfig;
import io.mega.megablelib.UtilsFile;
import io.mega.megablelib.enums.MegaBleBattery;
import io.mega.megablelib.model.MegaBleDevice;
import io.mega.megablelib.model.MegaBleLive;
import io.mega.megablelib.model.bean.MegaAdvLvMi;
import io.mega.megablelib.model.bean.MegaAdvOnly;
import io.mega.megablelib.model.bean.MegaBleHeartBeat;
import io.mega.megablelib.model.bean.MegaLiveTemperature;
import io.mega.megablelib.model.bean.MegaV2LiveSleep;
import io.mega.megablelib.model.bean.MegaV2LiveSpoMonitor;
import io.mega.megablelib.model.bean.MegaV2LiveSport;
import io.mega.megablelib.model.bean.MegaV2Mode;
import io.mega.megablelib.model.bean.MegaV2PeriodSetting;
import io.mega.megableparse.MegaDailyBean;
import io.mega.megableparse.MegaDailyParsedResult;
import io.mega.megableparse.ParsedHRVBean;
import io.mega.megableparse.ParsedPrBean;
import io.mega.megableparse.ParsedSpoPrBean;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;

/**
 * Other classes read and write the public fields directly. They are written from library
 * callbacks, the main-looper handler, Rx worker threads (checkDailyData calls syncDailyData on the
 * io scheduler) and the broadcast receiver without locking; only mMegaV2Mode is declared volatile.
 */
public class BleManage {
    public static final String TAG = "BleManage";
    /**
     * The int codes below are wrapped in RingMsgEvent and posted on EventBus, and subscribers
     * switch on them. REQUEST_OPEN_BLE also serves as the request code that openBle passes to
     * startActivityForResult, so the result returns to the fragment under that code.
     */
    public static final int NOT_SUPPORT_BLE = 1; //设备不支持蓝牙
    public static final int REQUEST_OPEN_BLE = 2;
    public static final int READY_TO_DFU = 4;//准备dfu
    public static final int BLE_DEVICE_CONNECTED = 5;//蓝牙设备已连接
    public static final int BLE_DEVICE_DISCONNECTED = 6;//蓝牙设备已断开
    public static final int BLE_DEVICE_ERROR = 7; //蓝牙设备错误
    public static final int KNOCK_DEVICE = 8; //指环响应敲击
    public static final int BLE_DEVICE_INFO_RECEIVED = 10;//蓝牙设备信息已接收
    public static final int BLE_DEVICE_BATTERY_CHARGED = 11;//蓝牙电量变化
    public static final int BLE_DEVICE_SYNC_DATA_PROGRESS = 12;//蓝牙数据同步进度
    public static final int BLE_DEVICE_OPERATION_STATUS = 15;//蓝牙设备操作状态发生变化
    public static final int BLE_DEVICE_RAW_DATA_COUNT = 16;//蓝牙设备raw data count发生变化
    public static final int BLE_DEVICE_RAW_DATA_PATH = 17;//蓝牙设备raw data path发生变化
    /**
     * Posted by handler message 2 when the 60 s bind window ends before IDLE, and by
     * onConnectionStateChange when a link drops while still CONNECTING, unless the battery is in
     * low power.
     */
    public static final int BLE_DEVICE_BINDING_TIMEOUT = 18;//绑定戒指超时
    public static final int BLE_DEVICE_ENSURE_BIND = 19;
    public static final int BLE_V2_SPORT_DATA = 20;//蓝牙运动数据变化
    public static final int BLE_TOKEN_RECEIVED = 21;//蓝牙token
    public static final int BLE_V2_LIVE_SPO_DATA = 22;//蓝牙血氧数据变化
    public static final int BLE_V2_MODE = 23;//蓝牙模式变化
    public static final int BLE_V2_SLEEP_DATA = 24;//静止状态
    public static final int BLE_DEVICE_IDLE = 25;//戒指空闲
    /**
     * The two charging-transition codes are posted only from onBatteryChangedV2, and only while
     * state is not CONNECTED.
     */
    public static final int BLE_DEVICE_BATTERY_CHANG_TO_CHARGING = 26;//电量变为正在充电
    public static final int BLE_DEVICE_BATTERY_CHANG_TO_NORMAL = 27;//电量变为正常
    public static final int BLE_V1_LIVE_DATA = 28;//1.0 live data received
    public static final int BLE_HEARTBEAT_RECEIVED = 29; //心跳包
    public static final int BLE_CONNECTING=30;//connecting
    public static final int BLE_V2_PERIOD_SETTING_RECEIVED=31;
    public static final int BLE_DFU_START=32;//dfu start

    public static final int REQUEST_OPEN_AUTO_TEST=33;//request open auto test;
    public static final int OPEN_AUTO_SUCCESS=34;//open auto test success
    public static final int IS_LU_MI_RING=35;//is lu mi ring
    public static final int SYNCING_TO_CLOUD_START = 36; //同步数据到云端开始
    public static final int SYNCING_TO_CLOUD_FINISH = 37; //同步数据到云端结束
    public static final int DFU_START_TIMEOUT = 38;
    public final static int BLE_LIVE_TEMPERATURE = 39;
    public final static int PARSE_BP_DATA = 40;
    public final static int SET_PERIOD_MONITOR_SUCCESS=41;//set period monitor success
    /**
     * Not final. onHeartBeatReceived accepts this value as a device status next to the four
     * MegaBleBattery ordinals it checks.
     */
    public static int BATTERY_ERROR = 4;
    public final static int BLUETOOTH_CONNECT = 48;

    /**
     * hr and spo hold the values last delivered with onRawdataCount.
     */
    public int hr;
    public int spo;
    public Calendar calendar;
    /**
     * Path last reported by onRawdataPath; BLE_DEVICE_RAW_DATA_PATH is posted right after it
     * changes.
     */
    public String rawdaraPath;
    /**
     * operationStatus and operationType are the pair from the last onOperationStatus call; status
     * 2 is stored but is not announced.
     */
    public int operationStatus;
    public int operationType;
    public int rawdataCount;
    /**
     * batteryValue comes only from onBatteryChangedV2. batteryStatus is also written by heartbeats
     * and by operation status 161 (forced to lowPower). isReadyToDFU and several disconnect and
     * sync paths read it.
     */
    public int batteryValue;
    public int batteryStatus;
    /**
     * Last RSSI of the connected ring reported by onRssiReceived, separate from scanRssi used
     * while scanning.
     */
    public int rssi;
    /**
     * Set true on a normal or lowPower to charging or full transition, and false on a charging or
     * full to normal transition.
     */
    public boolean toCharging = false;
    /**
     * Last code from onError; handleBleError turns such a code into a user-facing string.
     */
    public int errorCode;
    /**
     * Mirrors the flag of the last onConnectionStateChange, including the synthetic false sent by
     * the broadcast receiver when Bluetooth turns off.
     */
    public boolean connected;
    /**
     * Only setBinding changes it, and isBindNewRing reports it; no connection logic here reads it.
     */
    public boolean binding = false;


    /**
     * Null when the phone has no Bluetooth adapter. scanLeDevices then posts NOT_SUPPORT_BLE, and
     * bleIsOpen and stopScanLeDevices become no-ops.
     */
    public BluetoothAdapter mBluetoothAdapter;

    /**
     * Wall-clock minute and second captured on each checkDailyData tick; the five-minute trigger
     * is evaluated from them.
     */
    public int minute;
    public int second;
    /**
     * This class only reads it. While false, onV2PeriodReadyWarning asks the UI through
     * REQUEST_OPEN_AUTO_TEST.
     */
    public boolean isConfirmAutoTest=false;
    /**
     * Reset to true by every onIdle and cleared by onSetV2PeriodMonitorResult. checkPeriodSetting
     * reprograms the period monitor only while it is true, so once the ring confirms a setting,
     * later syncs skip it until the next onIdle.
     */
    public boolean checkAuto=true;
    /**
     * The entity most recently built by parseMonitorData or parseAndUploadHRVData; each parsed
     * block overwrites it.
     */
    public RingSportEntity localDataEntity;
    /**
     * Cleared to an empty string when a scan starts and filled when handler message 1 ends the
     * scan window.
     */
    public String scanSn;
    public int getOperationStatus() {
        return operationStatus;
    }
    /**
     * Counter advanced by onRawdataParse and reset to 0 by clearBpData.
     */
    public int getBpDuration() {
        return bpDuration;
    }

    public int getOperationType() {
        return operationType;
    }

    public boolean isConnected() {
        return connected;
    }
    public String getToken() {
        return token;
    }

    public int getSyncingDataProgress() {
        return syncingDataProgress;
    }

    public int getBatteryValue() {
        return batteryValue;
    }
    public int getBatteryStatus() {
        return batteryStatus;
    }

    public void setBatteryStatus(int batteryStatus) {
        this.batteryStatus = batteryStatus;
    }

    /**
     * Last percentage from onSyncingDataProgress. The 6 s monitor-sync timeout acts only when this
     * value equals 100.
     */
    public int syncingDataProgress;
    /**
     * Disposed and recreated for every monitor block, and disposed again by either no-data
     * callback, so at most one timeout is pending.
     */
    public Disposable syncDataTimer;

    /**
     * Main-looper handler with four payload-free messages: 1 ends the scan window, 2 is the bind
     * timeout, 3 is the delayed connect, and 4 is the knock fallback.
     * removeCallbacksAndMessages(null) in scanLeDevices, onIdle and disConnect cancels all pending
     * ones at once.
     */
    public final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Posted 10 s after a scan starts when no fully bound ring is stored. It stops the
                // scan, derives scanSn from the strongest advert kept by mLeScanCallback, and
                // decides whether to connect to it.
                case 1://stop scan ble devices
                    Log.i(TAG, "stop scan device");
                    stopScanLeDevices();
                    if (scanRecord != null && scanDevice != null) {

                        android.util.Log.i(TAG, Arrays.toString(scanRecord));
                        // When parseV3 returns null, the SN is rebuilt by parseSn from the six raw
                        // advert bytes at offsets 42 to 47, each masked to 0..255.
                        MegaAdvOnly megaAdvOnly = MegaAdvParse.parseV3(scanRecord);
                        if (megaAdvOnly == null) {
                            scanSn = parseSn(new int[]{
                                    0xff & scanRecord[42],
                                    0xff & scanRecord[43],
                                    0xff & scanRecord[44],
                                    0xff & scanRecord[45],
                                    0xff & scanRecord[46],
                                    0xff & scanRecord[47]
                            });
                        } else {
                            scanSn = megaAdvOnly.getMegaSN();
                        }
                        if (megaAdvOnly != null) {
                            Log.i(TAG, "megaAdvOnly" + megaAdvOnly.toString());
                        }
                        Log.i(TAG, "onLeScan: " + scanDevice.getAddress() + "  ---" + scanRssi + " state:" + state);
                        // Connects only if nothing has moved state away from DISCONNECTED since
                        // the scan began, and the device reports both a name and an address.
                        if (state == STATE.DISCONNECTED && !TextUtils.isEmpty(scanDevice.getName()) && !TextUtils.isEmpty(scanDevice.getAddress())) {
                            MegaAdvLvMi megaAdvLvMi=null;
                            // The LvMi parser is tried only when advert bytes 5 and 6 hold the two
                            // values tested here; otherwise megaAdvLvMi stays null and the ring is
                            // connected normally.
                            if(((0xff&scanRecord[5])==76)&&(0xff&scanRecord[6])==77){
                                megaAdvLvMi=  MegaAdvParse.parseAdvForLvMi(scanRecord);
                            }
                            if(megaAdvLvMi!=null){
                                Log.i(TAG,"megaAdvLvMi:"+megaAdvLvMi.toString());
                            }
                            // An LvMi advert whose bind field is not 1 is reported as
                            // IS_LU_MI_RING and is not connected. The pending bind timeout is
                            // removed so it does not fire later.
                            if(megaAdvLvMi!=null&& megaAdvLvMi.bind!=1){
                                EventBus.getDefault().post(new RingMsgEvent(IS_LU_MI_RING));
                                removeMessages(2);
                            }else {
                                // CONNECTING is set before connect so that message 3 and reconnect
                                // ticks, which require DISCONNECTED or a state below CONNECTING,
                                // do not start a second attempt.
                                state = STATE.CONNECTING;
                                connect(scanDevice.getAddress(), scanDevice.getName());
                            }
                        }


                    }

                    break;
                // Posted 60 s after a scan starts. onIdle removes it by clearing all messages, so
                // firing in any state other than IDLE counts as a failed bind: scanning stops, the
                // link is dropped and BLE_DEVICE_BINDING_TIMEOUT is posted.
                case 2: //check bind timeout
                    Log.i(TAG, "check bind timeout");
                    if (state != STATE.IDLE) {
                        Log.e(TAG, "bind ring timeout");
                        stopScanLeDevices();
                        disConnect();
                        EventBus.getDefault().post(new RingMsgEvent(BLE_DEVICE_BINDING_TIMEOUT));
                    }
                    break;
                // Posted 3 s after a scan starts when a bound ring is stored, or 5 s after the
                // knock fallback. It uses the stored ring's MAC and device type; the scanned
                // device is used only when there is no ring entity.
                case 3:
                    if (state == STATE.DISCONNECTED) {
                        Log.d(TAG, "find ring, start connect. thread:" + Thread.currentThread().getName());
                        stopScanLeDevices();
                        if(null==DeviceManage.get().getRingEntity()){
                            mMegaBleClient.connect(scanDevice.getAddress(), scanDevice.getName());
                        }else {
                            mMegaBleClient.connect(DeviceManage.get().getRingEntity().getMac(), DeviceManage.get().getRingEntity().getDeviceType());
                        }
                        state = STATE.CONNECTING;
                        EventBus.getDefault().post(new RingMsgEvent(BLE_CONNECTING));
                    }
                    break;
                // Posted by onKnockDevice 10 s after a knock. It is removed by
                // onConnectionStateChange, onDeviceInfoReceived and onTokenReceived. If it fires,
                // the token is replaced and knockNoResponse is set, so the disconnect callback
                // skips reconnect and onStart uses the master token. Message 3 then reconnects 5 s
                // later.
                case 4:
                    Log.d(TAG, "need force connect ring");
                    token = "0,0,0,0,0,0";
                    knockNoResponse = true;
                    if (mMegaBleClient != null) {
                        mMegaBleClient.disConnect();
                    }
                    state = STATE.DISCONNECTED;
                    handler.removeMessages(2);
                    handler.sendEmptyMessageDelayed(3, 5000);
                    break;

            }
        }
    };

    /**
     * The strongest matching device of the current scan, with its RSSI and raw advert.
     * scanLeDevices resets all three.
     */
    public BluetoothDevice scanDevice;
    public static int minDistance = 250;
    public int scanRssi;
    public byte[] scanRecord;
    /**
     * Returns null until a matching advert has been seen in the current scan.
     */
    public BluetoothDevice getMaxRssiDevice() {
        return scanDevice;
    }

    /**
     * Logging is handed to the single-thread print executor so the callback itself only filters
     * and compares.
     */
    public BluetoothAdapter.LeScanCallback mLeScanCallback = (device, rssi, scanRecord) -> {
        this.print.submit(()->{
            Log.i(TAG, "device:" + device.getAddress() + " name:" + device.getName() + " rssi:" + rssi);
        });
        // Unnamed devices are dropped, because the name tests below need a name.
        if (TextUtils.isEmpty(device.getName())) {
            return;
        }

        // Names containing the marker string checked here are skipped outright.
        if(device.getName().contains("产测")){
            return;
        }

        // Keeps the highest RSSI among names with the listed prefixes or exactly MR
        // (case-insensitive). Example: adverts at -80, -70 and -90 dBm leave the -70 device. The
        // first match is accepted even below the -100 baseline because scanDevice is still null.
        if( (device.getName().startsWith("MRingV2")||device.getName().startsWith("MegaRing")||device.getName().equalsIgnoreCase("MR"))

                && (scanDevice == null || scanRssi < rssi)) {
            scanDevice = device;
            scanRssi = rssi;
            this.scanRecord = scanRecord;
        }

    };



    /**
     * While true, a dropped link neither reconnects nor posts a disconnect, and reconnect ticks do
     * nothing. onDfuBleConnectionChange clears it when the DFU link drops.
     */
    public boolean isDfu = false;

    public boolean isDfu() {
        return isDfu;
    }

    public void setDfu(boolean dfu) {
        isDfu = dfu;
    }

    /**
     * Assigned only in the constructor here, paired with mMegaBleCallback; every ring command goes
     * through it.
     */
    public MegaBleClient mMegaBleClient;

    /**
     * Last MegaBleDevice from the connection, DFU connection or device-info callbacks. Its MAC
     * feeds onStart, and its firmware version gates the HRV, raw-data and I2C checks.
     */
    public MegaBleDevice device;

    public MegaBleDevice getDevice() {
        return device;
    }

    public void setDevice(MegaBleDevice device) {
        this.device = device;
    }

    /**
     * Holds the running reconnect timer. While it is not disposed, reconnect refuses to start a
     * second timer.
     */
    public Disposable mReconnectDisposable;
    /**
     * Registry of fragments that openBle may use to launch the system enable-Bluetooth request.
     */
    public List<Fragment> fragments;


    /**
     * Null fragments and duplicates are ignored, so registering twice leaves one entry.
     */
    public void register(Fragment fragment) {
        if (fragment == null) return;
        android.util.Log.i(TAG, "register: " + fragment.getTag());
        if (!fragments.contains(fragment)) {
            fragments.add(fragment);
        }
    }

    public void unregister(Fragment fragment) {
        if (fragment != null) {
            fragments.remove(fragment);
        }
    }

    /**
     * Returns false for null or when nothing is registered, without scanning the list.
     */
    public boolean isRegistered(Fragment fragment) {
        if (fragment != null && fragments.size() > 0) {
            return fragments.contains(fragment);
        }
        return false;
    }

    /**
     * Finds the registered fragment whose tag matches case-insensitively and, only when an adapter
     * exists and is disabled, starts the system request from it so its onActivityResult gets
     * REQUEST_OPEN_BLE. A null or empty tag does nothing.
     */
    public void openBle(Fragment fragment) {
        if (fragment != null && !TextUtils.isEmpty(fragment.getTag())) {
            android.util.Log.i(TAG, "openBle: " + fragment.getTag());
            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            try {
                for (Fragment f : fragments) {
                    android.util.Log.i(TAG, "openBle: " + f.getTag());
                    if (fragment.getTag().equalsIgnoreCase(f.getTag())) {
                        if (mBluetoothAdapter != null && !mBluetoothAdapter.isEnabled())
                            f.startActivityForResult(enableBtIntent, REQUEST_OPEN_BLE);
                        break;
                    }
                }
            } catch (NullPointerException e) {
                Log.e(TAG, "open ble error by fragment is null.");
            }

        }
    }

    /**
     * Returns false when there is no adapter, so callers such as reconnect treat a missing adapter
     * like Bluetooth being off.
     */
    public boolean bleIsOpen() {
        if (mBluetoothAdapter != null) {
            Log.d(TAG, "ble is open:" + mBluetoothAdapter.isEnabled());
            return mBluetoothAdapter.isEnabled();
        } else {
            return false;
        }
    }

    public boolean isOpenRawData() {
        return isOpenRawData;
    }

    public STATE getState() {
        return state;
    }

    public void setState(STATE state) {
        this.state = state;
    }

    /**
     * Resets the candidate fields, with -100 as the RSSI baseline, then either posts
     * NOT_SUPPORT_BLE, requests Bluetooth be turned on, or starts a scan with its timers.
     */
    public void scanLeDevices() {
        scanDevice = null;
        scanRssi = -100;
        scanRecord = null;
        scanSn = "";
        if (null == mBluetoothAdapter) {
            EventBus.getDefault().post(new RingMsgEvent(NOT_SUPPORT_BLE));
        } else {
            if (!mBluetoothAdapter.isEnabled()) {
                EventBus.getDefault().post(new RingMsgEvent(REQUEST_OPEN_BLE));
            } else {
                Log.i(TAG, "start scan devices");
                // Forced to DISCONNECTED because handler messages 1 and 3 connect only from that
                // state.
                if (state != STATE.DISCONNECTED) {
                    state = STATE.DISCONNECTED;
                }
                // Clears timers left by an earlier scan or connection so an old bind timeout or
                // connect cannot fire into this attempt.
                handler.removeCallbacksAndMessages(null);
                mBluetoothAdapter.startLeScan(mLeScanCallback);
                // 已绑定的戒指直接连接，否则扫描结束后再连接
                if(null==DeviceManage.get().getRingEntity()||TextUtils.isEmpty(DeviceManage.get().getRingEntity().getRandom())||TextUtils.isEmpty(DeviceManage.get().getRingEntity().getSn())
                ||TextUtils.isEmpty(DeviceManage.get().getRingEntity().getMac())){
                    // The 10 s window lets mLeScanCallback compare RSSI across adverts before
                    // message 1 picks the strongest.
                    handler.sendEmptyMessageDelayed(1, 10000);
                }else {
                    // For a stored ring, message 3 connects by the saved MAC after 3 s, whether or
                    // not the scan saw it.
                    handler.sendEmptyMessageDelayed(3, 3000);
                }

                // The 60 s bind timeout covers both paths and is cancelled when onIdle clears the
                // handler.
                handler.sendEmptyMessageDelayed(2, 60000);
            }
        }

    }

    /**
     * Does nothing without an adapter; stopping an idle scan is harmless, so disconnect and error
     * paths call it freely.
     */
    public void stopScanLeDevices() {
        if (mBluetoothAdapter != null) {
            mBluetoothAdapter.stopLeScan(mLeScanCallback);
            Log.d(TAG, "stopScanLeDevices: ");
        }
    }

    /**
     * Entry point for every library event. Each handler updates the shared fields first and then
     * posts its RingMsgEvent, so subscribers that read the getters see the new values.
     */
    public MegaBleCallback mMegaBleCallback = new MegaBleCallback() {
        @Override
        public void onBatteryChangedV2(int battValue, int battType, int lastSec) {
            Log.d(TAG, "onBatteryChanged: value:" + battValue + "  status:" + battType + " duration:" + lastSec);
            batteryValue = battValue;
            int _lastState = batteryStatus;
            batteryStatus = battType;
            // Between the connect callback and onIdle (state CONNECTED) the values are kept but no
            // event is posted and the mode is untouched.
            if (state == STATE.CONNECTED) {
                return;
            }
            if ((_lastState == MegaBleBattery.normal.ordinal() || _lastState == MegaBleBattery.lowPower.ordinal()) &&
                    (battType == MegaBleBattery.charging.ordinal() || battType == MegaBleBattery.full.ordinal())) {
                Log.d(TAG, "normal or low power change to charging");
                mMegaV2Mode = new MegaV2Mode(3, 0x00);
                toCharging = true;
                EventBus.getDefault().post(new RingMsgEvent(BLE_DEVICE_BATTERY_CHANG_TO_CHARGING));
            } else if ((_lastState == MegaBleBattery.charging.ordinal() || _lastState == MegaBleBattery.full.ordinal())
                    && battType == MegaBleBattery.normal.ordinal()) {
                Log.d(TAG, "charging change to normal");
                toCharging = false;
                EventBus.getDefault().post(new RingMsgEvent(BLE_DEVICE_BATTERY_CHANG_TO_NORMAL));
            } else {
                EventBus.getDefault().post(new RingMsgEvent(BLE_DEVICE_BATTERY_CHARGED));
            }
        }

        @Override
        public void onConnectionStateChange(boolean isConnected, MegaBleDevice bleDevice) {
            Log.d(TAG, "onConnectionStateChange: " + isConnected + " " + state);
            // Any link change makes the pending knock fallback pointless, so message 4 is dropped
            // first.
            handler.removeMessages(4);
            connected = isConnected;
            if (!connected) {
                // The blood-pressure packet buffer is emptied on every drop so a later reading
                // does not mix with stale packets.
                clearBpData();
                // DFU and the knock fallback run their own reconnection (onDfuBleConnectionChange
                // and handler message 3), so only an ordinary drop resets the mode and may
                // reconnect here.
                if (!isDfu && !knockNoResponse) {
                    mMegaV2Mode = null;
                    // A drop during CONNECTING is a failed attempt and reports a bind timeout
                    // instead of a disconnect, unless the last battery status was low power.
                    if (state == STATE.CONNECTING) {
                        state = STATE.DISCONNECTED;
                        if (batteryStatus != MegaBleBattery.lowPower.ordinal()) {
                            EventBus.getDefault().post(new RingMsgEvent(BLE_DEVICE_BINDING_TIMEOUT));
                        }
                    } else {
                        state = STATE.DISCONNECTED;
                        EventBus.getDefault().post(new RingMsgEvent(BLE_DEVICE_DISCONNECTED));

                        // Only a link that got past CONNECTING starts the reconnect timer.
                        reconnect();
                    }
                } else {
                    // Stops the timer so it cannot race the DFU or knock reconnection.
                    stopReconnect();
                }

            } else {
                // CONNECTED stays until onIdle; the handshake with onStart and the token callbacks
                // happens in between.
                device = bleDevice;
                state = STATE.CONNECTED;
                EventBus.getDefault().post(new RingMsgEvent(BLE_DEVICE_CONNECTED));
                stopReconnect();
            }

        }

        @Override
        public void onCrashLogReceived(byte[] data) {
            // Crash logs are only written to the log as spaced hex.
            Log.i(TAG, "onCrashLogReceived: " + bytesToHexString(data));

        }

        @Override
        public void onDeviceInfoReceived(MegaBleDevice bleDevice) {
            Log.d(TAG, "onDeviceInfoReceived:" + bleDevice.toString());
            handler.removeMessages(4);
            // Reaching this point means the handshake worked, so the knock fallback is cancelled
            // and a battery reading is requested.
            knockNoResponse = false;
            mMegaBleClient.getV2Batt();
            device = bleDevice;
            MegaBleDevice _msg = getInstance().getDevice();

            // A first bind has no entity yet, so one is created before the setters below run.
            if (null == DeviceManage.get().getRingEntity()) {
                DeviceManage.get().setRingEntity(new BoundDeviceEntity());
            }
            DeviceManage.get().getRingEntity().setActive(true);
            DeviceManage.get().getRingEntity().setDeviceType(_msg.getName());
            DeviceManage.get().getRingEntity().setMac(_msg.getMac());
            DeviceManage.get().getRingEntity().setSn(_msg.getSn());
            DeviceManage.get().getRingEntity().setHwVersion(_msg.getHwVer());
            //objectId为空说明是新绑定，需要写入token；否则版本变化时上传bv、sv
            if (TextUtils.isEmpty(DeviceManage.get().getRingEntity().getObjectId())) {
                // The token was stored by onTokenReceived. Saving it as random lets onStart use
                // startWithToken next time, and lets scanLeDevices treat the ring as bound once
                // random, SN and MAC are all set.
                DeviceManage.get().getRingEntity().setRandom(token);
            } else {
                // The comparison must run before the version setters below overwrite the stored
                // values, otherwise no difference would ever be seen. Example: stored software
                // version differs from the firmware's, so both versions are sent. The upload
                // result is only logged.
                if (TextUtils.isEmpty(DeviceManage.get().getRingEntity().getBtVersion())
                        || TextUtils.isEmpty(DeviceManage.get().getRingEntity().getSwVersion())
                        || !DeviceManage.get().getRingEntity().getBtVersion().equalsIgnoreCase(_msg.getBlVer())
                        || !DeviceManage.get().getRingEntity().getSwVersion().equalsIgnoreCase(_msg.getFwVer())) {
                    HashMap<String, Object> objectHashMap = new HashMap<>();
                    objectHashMap.put("btVersion", _msg.getBlVer());
                    objectHashMap.put("swVersion", _msg.getFwVer());
                    DataRepository.Companion.getInstance().updateDeviceInfo(DeviceManage.get().getRingEntity().getObjectId(), objectHashMap).subscribe(v -> {
                        Log.d(TAG, "onSuccess: sync ring info success");
                    }, e -> {
                        Log.d(TAG, "onError: sync ring info fail" + e.getMessage());
                    });
                }
            }

            // The local copy is updated whether or not the server update succeeds.
            DeviceManage.get().getRingEntity().setBtVersion(_msg.getBlVer());
            DeviceManage.get().getRingEntity().setSwVersion(_msg.getFwVer());


            EventBus.getDefault().post(new RingMsgEvent(BLE_DEVICE_INFO_RECEIVED));
        }

        @Override
        public void onDfuBleConnectionChange(boolean isConnected, MegaBleDevice bleDevice) {
            Log.i(TAG, "onDfuBleConnectionChange() connected:" + isConnected + " isDfu:" + isDfu + " mDevice:" + bleDevice);
            if (isConnected) {
                device = bleDevice;
            } else {
                // A drop while isDfu is still set means DFU did not complete its start, so
                // DFU_START_TIMEOUT is posted. Flags are then reset and the reconnect timer takes
                // over.
                if (isDfu) {
                    EventBus.getDefault().post(new RingMsgEvent(DFU_START_TIMEOUT));
                }
                isDfu = false;
                state = STATE.DISCONNECTED;
                reconnect();
            }
        }

        @Override
        public void onEnsureBindWhenTokenNotMatch() {
            Log.d(TAG, "onEnsureBindWhenTokenNotMatch()");
            EventBus.getDefault().post(new RingMsgEvent(BLE_DEVICE_ENSURE_BIND));
        }

        @Override
        public void onError(int errorNo) {
            Log.e(TAG, "Error code: " + errorNo);
            state = STATE.DISCONNECTED;
            errorCode = errorNo;
            stopScanLeDevices();
            EventBus.getDefault().post(new RingMsgEvent(BLE_DEVICE_ERROR));
        }

        @Override
        public void onHeartBeatReceived(MegaBleHeartBeat megaBleHeartBeat) {
            android.util.Log.d(TAG, "onHeartBeatReceived: " + megaBleHeartBeat.toString());
            // Rings whose version is 0 are ignored here; their mode is set elsewhere, for example
            // in onSyncNoDataOfMonitor.
            if (DeviceManage.get().getRingVersion() == 0) return;

            // Only the four MegaBleBattery statuses and BATTERY_ERROR are copied; any other value
            // leaves batteryStatus as it was.
            if (megaBleHeartBeat.getDeviceStatus() == MegaBleBattery.normal.ordinal()
                    || megaBleHeartBeat.getDeviceStatus() == MegaBleBattery.charging.ordinal()
                    || megaBleHeartBeat.getDeviceStatus() == MegaBleBattery.full.ordinal()
                    || megaBleHeartBeat.getDeviceStatus() == MegaBleBattery.lowPower.ordinal()
                    || megaBleHeartBeat.getDeviceStatus() == BATTERY_ERROR) {
                batteryStatus = megaBleHeartBeat.getDeviceStatus();
            }

            // With no known mode, modes 1 and 2 are kept and anything else becomes 3. An existing
            // mode object is updated in place with the raw value.
            if (mMegaV2Mode == null) {
                switch (megaBleHeartBeat.getMode()) {
                    case 1:
                        mMegaV2Mode = new MegaV2Mode(1, 0x00);
                        break;
                    case 2:
                        mMegaV2Mode = new MegaV2Mode(2, 0x00);
                        break;
                    default:
                        mMegaV2Mode = new MegaV2Mode(3, 0x00);
                }
            } else {
                mMegaV2Mode.setMode(megaBleHeartBeat.getMode());
            }
            EventBus.getDefault().post(new RingMsgEvent(BLE_HEARTBEAT_RECEIVED));
        }

        @Override
        public void onIdle() {
            Log.d(TAG, "onIdle() " + state);
            state = STATE.IDLE;
            checkAuto=true;
            handler.removeCallbacksAndMessages(null);
            EventBus.getDefault().post(new RingMsgEvent(BLE_DEVICE_IDLE));
            getV2PeriodSetting();
            checkDailyData();

        }

        @Override
        public void onKnockDevice() {
            Log.d(TAG, "onKnockDevice()");
            EventBus.getDefault().post(new RingMsgEvent(KNOCK_DEVICE));
            handler.sendEmptyMessageDelayed(4, 10000);
        }

        @Override
        public void onLiveDataReceived(MegaBleLive megaBleLive) {
            android.util.Log.i(TAG, "onLiveDataReceived: " + megaBleLive.toString());
            mMegaBleLive = megaBleLive;
            EventBus.getDefault().post(new RingMsgEvent(BLE_V1_LIVE_DATA));
        }

        @Override
        public void onLiveTemperature(MegaLiveTemperature obj) {
            mMegaLiveTemperature = obj;
            Log.d(TAG, "onLiveTemperature: " + obj.toString());
            EventBus.getDefault().post(new RingMsgEvent(BLE_LIVE_TEMPERATURE));
        }

        @Override
        public void onOperationStatus(int type, int statusCode) {

            operationStatus = statusCode;
            operationType = type;
            Log.d(TAG, String.format("operationType:%s, operateCode:%d)", Integer.toHexString(operationType), statusCode));
            if (mMegaV2Mode != null) {
                Log.i(TAG, "old mode:" + mMegaV2Mode.toString());
            }
            // On status 0 the operation types map to modes: 208 to 1, 213 to 2, 214 to 3, 215 to
            // 4. A new MegaV2Mode is built only when the mode differs, so an unchanged mode keeps
            // its object.
            switch (operationStatus) {
                case 0:
                    switch (operationType) {
                        case 208:
                            if (mMegaV2Mode == null || mMegaV2Mode.getMode() != 1) {
                                mMegaV2Mode = new MegaV2Mode(1, 0x00);
                            }
                            break;
                        case 213:
                            if (mMegaV2Mode == null || mMegaV2Mode.getMode() != 2) {
                                mMegaV2Mode = new MegaV2Mode(2, 0x00);
                            }
                            break;
                        case 214:
                            if (mMegaV2Mode == null || mMegaV2Mode.getMode() != 3) {
                                mMegaV2Mode = new MegaV2Mode(3, 0x00);
                            }
                            break;
                        case 215:
                            if (mMegaV2Mode == null || mMegaV2Mode.getMode() != 4) {
                                mMegaV2Mode = new MegaV2Mode(4, 0x00);
                            }
                            break;
                        default:

                            break;
                    }
                    if (mMegaV2Mode != null) {
                        Log.i(TAG, "current mode:" + mMegaV2Mode.toString());
                    }

                    break;
                // Status 161 moves state to LOW_POWER, marks the battery lowPower and cancels the
                // bind timeout so a low ring is not reported as a failed bind.
                case 161:
                    state = STATE.LOW_POWER;
                    batteryStatus = MegaBleBattery.lowPower.ordinal();
                    handler.removeMessages(2);
                    break;
                default:
                    // Of the other statuses, only type 235 with status 35 returns state to IDLE.
                    if (operationType == 235 &&
                            statusCode == 35) {
                        state = STATE.IDLE;
                    }
                    break;
            }
            // Status 2 is recorded in the fields but not posted.
            if (operationStatus != 2) {
                EventBus.getDefault().post(new RingMsgEvent(BLE_DEVICE_OPERATION_STATUS));

            }

        }

        @Override
        public void onRawdataCount(int countFromLocal, int countFromBle, int _hr, int _spo) {
            android.util.Log.d(TAG, "onRawdataCount->count:" + countFromLocal + " countFromBle" + countFromBle + " _hr:" + hr + " _spo:" + spo);
            rawdataCount = countFromLocal;
            hr = _hr;
            spo = _spo;
            EventBus.getDefault().post(new RingMsgEvent(BLE_DEVICE_RAW_DATA_COUNT));
        }

        @Override
        public void onRawdataParse(byte[] rawdata) {
            switch (0xff & rawdata[0]) {
                case 0x60:
                    totalList.add(rawdata);
                    if (rawdataCount % 10 == 0) {
                        bpDuration++;
                        EventBus.getDefault().post(new RingMsgEvent(PARSE_BP_DATA));
                    }
                    break;
                default:
                    break;

            }

        }

        @Override
        public void onRawdataPath(String path) {
            Log.d(TAG, "onRawdataPath->path:" + path);
            rawdaraPath = path;
            EventBus.getDefault().post(new RingMsgEvent(BLE_DEVICE_RAW_DATA_PATH));
        }

        @Override
        public void onReadyToDfu() {
            Log.d(TAG, "onReadyToDfu()");
            EventBus.getDefault().post(new RingMsgEvent(READY_TO_DFU));

        }

        @Override
        public void onRssiReceived(int _rssi) {
            // Only stored; no event is posted.
            rssi = _rssi;
        }

        @Override
        public void onSetUserInfo() {
            Log.d(TAG, "onSetUserInfo()");
            mMegaBleClient.setUserInfo((byte) 25, (byte) 0x01, (byte) 0xaa, (byte) 0x3c, (byte) 0x00);
        }

        @Override
        public void onSetV2PeriodMonitorResult(int mode, int active, int hour, int min, int sec, int interval, int count) {
            Log.i(TAG, "onSetV2PeriodMonitorResult: status:" + mode + " period:" + active + " time->" + hour + ":" + min + ":" + sec + " duration:" + interval + " timeLeft:" + count);
            checkAuto=false;
            EventBus.getDefault().post(new RingMsgEvent(SET_PERIOD_MONITOR_SUCCESS));
        }

        @Override
        public void onStart() {
            Log.d(TAG, "onStart: ");
            if (knockNoResponse) {
                Log.d(TAG, "with master.");
                mMegaBleClient.startWithMasterToken();
            } else if (DeviceManage.get().getRingEntity() != null && !TextUtils.isEmpty(DeviceManage.get().getRingEntity().getRandom())&&!"null".equalsIgnoreCase(DeviceManage.get().getRingEntity().getRandom())) {
                Log.d(TAG, "has ring token");
                mMegaBleClient.startWithToken(UserLab.get().getUserId(), DeviceManage.get().getRingEntity().getRandom());
            } else {
                Log.d(TAG, "no ring");
                mMegaBleClient.startWithoutToken(UserLab.get().getUserId(), device.getMac());
            }
        }

        @Override
        public void onSyncDailyDataComplete(byte[] data) {
            if (mMonitorDataList.size() > MAX_SYNC_MONITOR_DATA_COUNT) return;
            Log.i(TAG, "onSyncDailyDataComplete: syncing daily data. byte len:" + data.length);
            mDailyDataList.add(data);
        }

        @Override
        public void onSyncMonitorDataComplete(byte[] monitorArray, int blockStopType, int sleepType, String uid, int steps) {
            RxUtils.disposable(syncDataTimer);
            // sleepType 下面可能被改写，超时检查用原始值
            final int dataType = sleepType;
            // The timer emits on RxJava's computation scheduler. If no newer block restarts it
            // within 6 s and the sync is still SYNC_DATA at 100 percent, the sync is ended locally
            // by calling the matching no-data callback for types 1 and 10. Other types wait for
            // the ring.
            syncDataTimer = Observable.timer(6, TimeUnit.SECONDS).subscribe(v -> {
                Log.d(TAG, "check sync data timeout. state:" + state + " progress:" + syncingDataProgress);
                if (state == STATE.SYNC_DATA && syncingDataProgress == 100) {
                    if (dataType == 1) {
                        Log.i(TAG, "onSyncNoDataOfMonitor");
                        onSyncNoDataOfMonitor();
                    } else if (dataType == 10) {
                        Log.i(TAG, "onSyncNoDataOfHrv");
                        onSyncNoDataOfHrv();
                    }
                }
            });
            Log.i(TAG, "onSyncMonitorDataComplete: syncing monitor data, uid:" + uid + " bytes length:" + monitorArray.length + " dataType:" + sleepType + " dataStopType:" + blockStopType + " steps:" + steps);
            // HRV blocks (type 10) are parsed, stored and uploaded straight away and are not added
            // to mMonitorDataList.
            if (sleepType == 10) {
                Log.i(TAG, "sync hrv data");
                parseAndUploadHRVData(new MonitorData(blockStopType, sleepType, monitorArray, uid, steps));
            } else {
                // Blocks are accepted while the list holds at most 10, so up to 11 can be queued.
                // Example: size 10, one more is added, then later blocks are ignored.
                if (mMonitorDataList.size() <= MAX_SYNC_MONITOR_DATA_COUNT) {
                    if (sleepType != 2) {
                        if (InAppUtils.get().getLastMode() == 6) {
                            // After last mode 6 a block needs at least 265 bytes (200 bytes gives
                            // 0 and is dropped), and its type is rewritten to
                            // Constants.MODE_DAYTIME.
                            if (monitorArray.length / 265 < 1) {
                                Log.i(TAG, "daytime data is to short");
                                return;
                            } else {
                                sleepType = Constants.MODE_DAYTIME;
                            }
                        } else {
                            // Types 0 and 1 need at least 21 × 256 = 5376 bytes. For example 5000
                            // bytes gives 19 and is dropped. Other types except 2 are kept at any
                            // length.
                            if (sleepType <= 1) {
                                if (monitorArray.length / 256 < 21) {
                                    Log.i(TAG, "sleep data is to short");
                                    return;
                                }
                            }
                        }

                    } else {
                        // Type 2 blocks need at least 4 × 256 = 1024 bytes.
                        if (monitorArray.length / 256 < 4) {
                            Log.i(TAG, "work data is to short");
                            return;
                        }
                    }
                    mMonitorDataList.add(new MonitorData(blockStopType, sleepType, monitorArray, uid, steps));
                }
            }

        }

        @Override
        public void onSyncNoDataOfDaily() {
            if (mDailyDataList == null || mDailyDataList.isEmpty()) {
                Log.i(TAG, "onSyncNoDataOfDaily: no daily data to sync. state:" + state);
            } else {
                Log.i(TAG, "onSyncNoDataOfDaily: sync daily data success. state:" + state);
                List<RingDailyEntity> ringDailyEntities = new ArrayList<>();
                BoundDeviceEntity b=DeviceManage.get().getRingEntity();
                for (byte[] data : mDailyDataList) {
                    // Chunks that fail to parse (null result) are skipped without stopping the
                    // loop.
                    MegaDailyParsedResult result = MegaParse.parseDailyEntry(data);
                    if (result == null) continue;
                    Log.i(TAG, "parse daily data:" + result.toString());
                    for (MegaDailyBean bean : result.dailyBeans) {
                        // Entries with zero step difference and zero temperature carry nothing and
                        // are not stored.
                        if (bean.stepsDiff == 0 && bean.temp == 0) {
                            continue;
                        }
                        // The start is derived from the end time and the unit. Example: time 6000
                        // with dailyUnit 5 gives start 6000 − 300 = 5700 and end 6000.
                        RingDailyEntity entity = new RingDailyEntity(bean.stepsDiff, bean.temp, bean.afeMode, bean.intensityDiff, bean.time - result.dailyUnit * 60, bean.time);
                        entity.setUserId(UserLab.get().getUserId());
                        if(null!=b&&!TextUtils.isEmpty(b.getSwVersion())){
                            entity.setSwVersion(b.getSwVersion());
                        }
                        ringDailyEntities.add(entity);
                        // Each stored entity is also appended to dailyEntitiesInSleep, which this
                        // class does not clear.
                        dailyEntitiesInSleep.add(entity);
                    }
                }
                // The chunk buffer is cleared before the async insert so the next sync starts
                // empty. After the insert, listeners are told and uploadDailyData runs.
                mDailyDataList.clear();
                DBManager.getInstance().addDailyDataList(ringDailyEntities).subscribe(v -> {
                    EventBus.getDefault().post(new MsgEvent(MsgType.ACTION_UPDATE_DAILY));
                    uploadDailyData();
                }, e -> {
                    Log.e(TAG, "add daily data error:" + e);
                });
            }
            // HRV goes first when needed, and onSyncNoDataOfHrv continues with syncData. With
            // neither pending, states above IDLE other than SYNC_DATA (SYNC_DAILY_DATA, LOW_POWER,
            // UPLOADING_DATA) fall back to IDLE.
            if (needSyncHRVData) {
                Log.i(TAG, "need hrv data.");
                syncHRVData();
            } else if (needSyncMonitorData) {
                Log.i(TAG, "need sync data.");
                syncData();
            } else {
                if (state.state > STATE.IDLE.state && state != STATE.SYNC_DATA) {
                    state = STATE.IDLE;
                }
            }
        }

        @Override
        public void onSyncNoDataOfHrv() {
            needSyncHRVData = false;
            RxUtils.disposable(syncDataTimer);
            if (needSyncMonitorData) {
                syncData();
            }
        }


        @Override
        public void onSyncNoDataOfMonitor() {
            needSyncMonitorData = false;
            RxUtils.disposable(syncDataTimer);
            if (mMonitorDataList == null || mMonitorDataList.isEmpty()) {
                Log.i(TAG, "onSyncNoDataOfMonitor: no monitor data to sync");
            } else {
                Log.i(TAG, "onSyncNoDataOfMonitor: sync monitor data success");
            }
            if (DeviceManage.get().getRingVersion() == 0) {
                // Rings whose version is 0 do not report their mode through heartbeats, so mode 3
                // is assumed here.
                mMegaV2Mode = new MegaV2Mode(3, 0x00);
            }
            checkPeriodSetting();
            parseMonitorData();
            mMegaBleClient.disableRawdata();
            if (state == STATE.SYNC_DATA) {
                getCrashLog();
                uploadMonitorData();
                InAppUtils.get().saveLastMode(-1);
            }
            if (batteryStatus != MegaBleBattery.lowPower.ordinal() && batteryStatus != MegaBleBattery.error.ordinal()) {
                EventBus.getDefault().post(new MsgEvent(MsgType.ACTION_CHECK_FIRMWARE));
            }


        }

        @Override
        public void onSyncingDailyDataProgress(int progress) {
            Log.i(TAG, "onSyncingDailyDataProgress() progress:" + progress + " state:" + state);
        }

        @Override
        public void onSyncingDataProgress(int progress) {
            Log.i(TAG, "onSyncingDataProgress() progress:" + progress + " state:" + state);
            syncingDataProgress = progress;
            if (state == STATE.SYNC_DATA) {
                EventBus.getDefault().post(new RingMsgEvent(BLE_DEVICE_SYNC_DATA_PROGRESS));
            }
        }

        @Override
        public void onTokenReceived(String token) {
            Log.d(TAG, "onTokenReceived");
            BleManage.this.token = token;
            handler.removeMessages(4);
            knockNoResponse = false;
            EventBus.getDefault().post(new RingMsgEvent(BLE_TOKEN_RECEIVED));
        }

        @Override
        public void onV1MonitorOff(int duration) {

        }

        @Override
        public void onV1MonitorOn(int duration) {

        }

        @Override
        public void onV2LiveSleep(MegaV2LiveSleep livChange) {
            mMegaV2LiveSleep = livChange;
            Log.d(TAG, "onV2LiveSleep: " + livChange.toString());
            if (UserLab.get().getLocalUser() == null) {
                return;
            }
            if (UserLab.get().getLocalUser().firmwareGroup == 2) {
                if (livChange.getDuration() == 300) {
                    Log.i(TAG, "onV2LiveSleep: need enableRawdata");
                    isOpenRawData = true;
                    enableRawdata();
                } else if (livChange.getDuration() == 900) {
                    if (isOpenRawData) {
                        disableRawdata();
                        Log.i(TAG, "onV2LiveSleep: need disableRawdata");
                    }
                }
            } else if (UserLab.get().getLocalUser().firmwareGroup == 5) {
                if (!isOpenRawData) {
                    isOpenRawData = true;
                    enableRawdata();
                }
            }

            EventBus.getDefault().post(new RingMsgEvent(BLE_V2_SLEEP_DATA));
        }

        @Override
        public void onV2LiveSpoMonitor(MegaV2LiveSpoMonitor spoSportData) {
            mLiveSpoMonitor = spoSportData;
            Log.d(TAG, "onV2LiveSpoMonitor: " + spoSportData.toString());
            EventBus.getDefault().post(new RingMsgEvent(BLE_V2_LIVE_SPO_DATA));
        }

        @Override
        public void onV2LiveSport(MegaV2LiveSport liveSport) {

            mMegaV2LiveSport = liveSport;
            Log.d(TAG, "onV2LiveSport: " + liveSport.toString());
            if (UserLab.get().getLocalUser().firmwareGroup == 5) {
                if (!isOpenRawData) {
                    isOpenRawData = true;
                    DeviceManage.get().getRingEntity();
                    enableRawdata();
                }
            }
            EventBus.getDefault().post(new RingMsgEvent(BLE_V2_SPORT_DATA));
        }

        @Override
        public void onV2ModeReceived(MegaV2Mode megaV2Mode) {
            Log.d(TAG, "onV2ModeReceived: " + megaV2Mode.toString());
            mMegaV2Mode = megaV2Mode;
            EventBus.getDefault().post(new RingMsgEvent(BLE_V2_MODE));
        }

        @Override
        public void onV2PeriodEnsureResponsed(byte[] data) {
            if (data[3] == 0x01) {

                if (mMegaV2Mode == null || mMegaV2Mode.getMode() != 1) {
                    mMegaV2Mode = new MegaV2Mode(1, 0x00);
                }
                EventBus.getDefault().post(new RingMsgEvent(OPEN_AUTO_SUCCESS));

            }

        }

        @Override
        public void onV2PeriodReadyWarning(byte[] data) {
            Log.i(TAG,"onV2PeriodReadyWarning->"+Arrays.toString(data));
            Log.d(TAG,"request auto test:"+isConfirmAutoTest);
            if(state!=STATE.IDLE) {
                Log.i(TAG,"ring is busy");
                return;
            }
            if(!isConfirmAutoTest) {
                EventBus.getDefault().post(new RingMsgEvent(REQUEST_OPEN_AUTO_TEST));
            }
        }

        @Override
        public void onV2PeriodSettingReceived(MegaV2PeriodSetting megaV2PeriodSetting) {
            Log.i(TAG, "onV2PeriodSettingReceived: " + megaV2PeriodSetting.toString());
        }
    };

    /**
     * Set by queueSyncData and cleared by onSyncNoDataOfMonitor; onSyncNoDataOfDaily and
     * onSyncNoDataOfHrv read it to decide whether syncData follows.
     */
    public boolean needSyncMonitorData = false;

    /**
     * Set by queueSyncData only for the firmware match tested there, and cleared by
     * onSyncNoDataOfHrv.
     */
    public boolean needSyncHRVData = false;

    /**
     * Grows with every parsed daily entry in onSyncNoDataOfDaily; other classes read it.
     */
    public final List<RingDailyEntity> dailyEntitiesInSleep = new ArrayList<>();

    /**
     * Returns true unless the firmware starts with 5.0, StringUtils.compareVersion against
     * 5.0.11462 returns at most 1, and the device reports an I2C or accelerometer fault. No device
     * or an empty version also gives true.
     */
    public boolean isI2CAndAccOK() {
        boolean ok = true;
        if (device != null && !TextUtils.isEmpty(device.getFwVer())) {
            Log.d(TAG, "isI2CAndAccOK:" + device.toString());
            if (device.getFwVer().startsWith("5.0") && StringUtils.compareVersion("5.0.11462", device.getFwVer(), ".") <= 1) {
                if (!device.isI2COk() || !device.isAccOk()) {
                    ok = false;
                }
            }
        }
        return ok;
    }




    /**
     * Latest live beans from their callbacks; each is null until its first event.
     */
    public MegaV2LiveSleep mMegaV2LiveSleep;
    public MegaV2LiveSport mMegaV2LiveSport;
    public MegaBleLive mMegaBleLive;
    public MegaV2LiveSpoMonitor mLiveSpoMonitor;
    /**
     * Disconnect paths set it to null, and a heartbeat, mode report or operation status restores
     * it. checkDailyData reads it on an io thread while callbacks write it.
     */
    public volatile MegaV2Mode mMegaV2Mode;
    public MegaLiveTemperature mMegaLiveTemperature;

    public MegaLiveTemperature getMegaLiveTemperature() {
        return mMegaLiveTemperature;
    }

    public MegaV2LiveSpoMonitor getLiveSpoMonitor() {
        return mLiveSpoMonitor;
    }

    public MegaV2Mode getMegaV2Mode() {
        return mMegaV2Mode;
    }

    public MegaV2LiveSport getMegaV2LiveSport() {
        return mMegaV2LiveSport;
    }

    public MegaV2LiveSleep getMegaV2LiveSleep() {
        return mMegaV2LiveSleep;
    }

    public MegaBleLive getMegaBleLive() {
        return mMegaBleLive;
    }

    /**
     * Runs once, through BleManageHolder. The adapter is fetched, the client is bound to
     * mMegaBleCallback, the Bluetooth on/off receiver is registered on the application context,
     * and the buffers and default raw-data config are created.
     */
    private BleManage() {
        initBle();
        fragments = new ArrayList<>();
        mMegaBleClient = new MegaBleClient(GlobalContext.getContext(), mMegaBleCallback);
        UtilsFile.init(GlobalContext.getContext());
        mMegaBleClient.setDebugEnable(true);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        GlobalContext.getContext().registerReceiver(mBroadcastReceiver, intentFilter);
        mMonitorDataList = new ArrayList<>();
        mDailyDataList = new ArrayList<>();
        // Shared raw-data config: enableRawdata sets its filename for version-1 rings, and
        // disableRawdata reuses it for version-0 rings.
        mMegaRawdataConfig = new MegaRawdataConfig(true, false, null, 0);
        totalList = new CopyOnWriteArrayList<>();
    }


    /**
     * Blocks of the current monitor sync. queueSyncData clears it, onSyncMonitorDataComplete fills
     * it, parseMonitorData attaches entities, and uploadMonitorData removes entries as they
     * upload.
     */
    public List<MonitorData> mMonitorDataList;
    /**
     * Raw daily chunks, kept until onSyncNoDataOfDaily parses them.
     */
    public List<byte[]> mDailyDataList;
    /**
     * Blood-pressure packets (first byte 0x60) from onRawdataParse, emptied by clearBpData.
     */
    public final CopyOnWriteArrayList<byte[]> totalList;

    /**
     * Concatenates every buffered BP packet in arrival order into one array.
     */
    public byte[] getTotalBpData() {
        return combineByLength(totalList, totalList.size());
    }

    //合并成一个byte数组
    private byte[] combineByLength(List<byte[]> totalByte, int length) {
        int current = 0;//总长度
        //获取长度总和
        for (int i = 0; i < totalByte.size(); i++) {
            byte[] bytesTemp = totalByte.get(i);
            if (bytesTemp == null) continue;
            current = current + bytesTemp.length;
        }
        byte[] totalBytes = new byte[current];   //声明总的byte数组
        current = 0;
        //复制每一个数组到新的数组
        for (int i = 0; i < length; i++) {
            byte[] curByte = totalByte.get(i);
            if (curByte == null) continue;
            //复制数组
            System.arraycopy(
                    curByte,         //原数组
                    0,               //原数组起始位置
                    totalBytes,      //目标数组
                    current,         //目标数组起始位置
                    curByte.length); //复制长度
            current = current + curByte.length;
        }
        return totalBytes;
    }

    /**
     * Direct connect with no state change; the handler and reconnect set CONNECTING themselves.
     */
    public void connect(String mac, String type) {
        mMegaBleClient.connect(mac, type);
    }

    /**
     * Starts the periodic reconnect unless one is already running, there is no client, or state is
     * already CONNECTING or beyond, so only DISCONNECTED proceeds.
     */
    public void reconnect() {
        if (mReconnectDisposable != null && !mReconnectDisposable.isDisposed()) {
            return;
        }
        if (mMegaBleClient == null) return;
        if (state.state >= STATE.CONNECTING.state) return;
        android.util.Log.i(TAG, "reconnect");
        // The first tick comes after 5 s, then every 15 s (5, 20, 35 s …), each on the main
        // thread.
        mReconnectDisposable = Observable.interval(5, 15, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(v -> {
            if (isDfu) {
                Log.i(TAG, "reconnect: ring start to dfu");
            } else {
                if (state == STATE.DISCONNECTED) {
                    // No bound ring means there is nothing to reconnect to, so the timer stops
                    // itself.
                    BoundDeviceEntity device = DeviceManage.get().getRingEntity();
                    if (device == null) {
                        stopReconnect();
                        return;
                    }
                    android.util.Log.i(TAG, "reconnect: " + state);
                    // Only a bound ring (with MAC and random) is reconnected, and only while
                    // Bluetooth is on. CONNECTING then makes later ticks skip until a callback
                    // moves state back.
                    if (bleIsOpen() && !TextUtils.isEmpty(device.getMac()) && !TextUtils.isEmpty(device.getRandom())) {
                        stopScanLeDevices();
                        mMegaBleClient.connect(device.getMac(), device.getDeviceType());
                        state = STATE.CONNECTING;

                    }
                }
            }


        }, e -> {
            Log.e(TAG, "reconnect error:" + e.getMessage());
        });
    }


    public void stopReconnect() {
        RxUtils.disposable(mReconnectDisposable);
    }

    /**
     * Tears down timer, link and scan. The broadcast receiver stays registered.
     */
    public void destroy() {
        RxUtils.disposable(mReconnectDisposable);
        disConnect();
        stopScanLeDevices();
    }

    /**
     * ECG and blood-pressure mode is started only from IDLE, together with raw-data capture.
     */
    public void enableV2ModeEcgBp() {
        if (mMegaBleClient != null && state == STATE.IDLE) {
            mMegaBleClient.enableV2ModeEcgBp(true);
            enableRawdata();
        } else {
            Log.e(TAG, "device is busy." + state);
        }
    }

    /**
     * Live SpO2 is refused when isI2CAndAccOK reports a sensor fault.
     */
    public void enableV2ModeLiveSpo() {
        if (mMegaBleClient == null) return;
        if (!isI2CAndAccOK()) {
            Log.e(TAG, "i2c or acc error.");
            return;
        }
        mMegaBleClient.enableV2ModeLiveSpo(true);
    }

    /**
     * Acts only in IDLE: it sends enableV2ModeLiveSpo(true), turns raw data off and empties the BP
     * buffer.
     */
    public void disableV2ModeEcgBp() {
        android.util.Log.d(TAG, "disableV2ModeEcgBp() " + state);
        if (mMegaBleClient != null && state == STATE.IDLE) {
            mMegaBleClient.enableV2ModeLiveSpo(true);
            disableRawdata();
            clearBpData();
        }
    }

    /**
     * Skipped while the ring is in mode 1. It reads mMegaV2Mode without a null check, so a mode
     * must be known before calling it.
     */
    public void enableV2ModeSpoMonitor() {
        if (mMegaV2Mode.getMode() == 1) {
            Log.d(TAG, "current mode is sleep, mode" + mMegaV2Mode.getMode());
            return;
        }
        mMegaBleClient.enableV2ModeSpoMonitor(true);

    }

    /**
     * Skipped while the ring is already in mode 2; like the SpO2 variant it needs a known mode.
     */
    public void enableV2ModeSport() {
        if (mMegaV2Mode.getMode() == 2) {
            Log.d(TAG, "current mode is sport, mode" + mMegaV2Mode.getMode());
            return;
        }
        mMegaBleClient.enableV2ModeSport(true);

    }

    public void enableV2ModeDaily() {
        mMegaBleClient.enableV2ModeDaily(true);

    }

    /**
     * Refused during a sync and when the mode is unknown. Enabling is also refused while the mode
     * is already 1; disabling is always forwarded.
     */
    public void toggleMonitor(boolean enable) {
        android.util.Log.i(TAG, "toggleMonitor: " + enable);
        if (state == STATE.SYNC_DATA) {
            Log.d(TAG, "syncing data can't change to sleep");
            return;
        }
        if (mMegaV2Mode == null) {
            Log.d(TAG, "current mode is null");
            return;
        }
        if (enable) {
            if (mMegaV2Mode.getMode() == 1) {
                Log.d(TAG, "current mode is sleep, mode" + mMegaV2Mode.getMode());
                return;
            }
        }

        if (mMegaBleClient != null) {
            mMegaBleClient.toggleMonitor(enable);
        }
    }

    public void toggleLive(boolean enable) {
        if (mMegaBleClient != null) {
            mMegaBleClient.toggleLive(enable);

        }
    }

    public void enableTemp(boolean enable) {
        if (mMegaBleClient != null) {
            mMegaBleClient.enableTemp(enable);

        }
    }

    public void getV2PeriodSetting() {
        if (mMegaBleClient != null) {
            mMegaBleClient.getV2PeriodSetting();
        }
    }

    public void getV2Mode() {
        if (mMegaBleClient != null) {
            mMegaBleClient.getV2Mode();
        }
    }

    /**
     * Thin pass-through; checkPeriodSetting supplies the arguments from the bound ring's saved
     * settings.
     */
    public void enableV2PeriodMonitor(boolean enabled, boolean repearable, int type, int tmins) {
        if (mMegaBleClient != null) {
            mMegaBleClient.enableV2PeriodMonitor(enabled, repearable, type, tmins);
        }
    }

    /**
     * Cancels only while IDLE; in any other state the call does nothing.
     */
    public void cancelV2PeriodMonitor() {
        if (mMegaBleClient != null) {
            if (state == STATE.IDLE) {
                mMegaBleClient.ensureV2PeriodMonitor(false);
            }
        }
    }

    public void getCrashLog() {
        if (mMegaBleClient != null) {
            mMegaBleClient.getCrashLog();
        }
    }

    /**
     * Requires a battery value above 25 and a status of normal, charging or full. Example: 30 and
     * charging gives true; 25 gives false for any status; 80 with a status outside those three
     * gives false.
     */
    public boolean isReadyToDFU() {
        if (batteryValue <= 25) {
            Log.d(TAG, "battery value is less 25.");
            return false;
        } else if (batteryStatus == MegaBleBattery.lowPower.ordinal()) {
            Log.d(TAG, "battery status is low power");
            return false;
        } else if (batteryStatus == MegaBleBattery.error.ordinal()) {
            Log.d(TAG, "battery status is error");
            return false;
        } else if (batteryStatus == MegaBleBattery.normal.ordinal()
                || batteryStatus == MegaBleBattery.charging.ordinal()
                || batteryStatus == MegaBleBattery.full.ordinal()) {
            Log.d(TAG, "battery is ready to dfu.");
            return true;
        } else {
            Log.d(TAG, "not ready to dfu.");
            return false;
        }

    }

    /**
     * DFU targets the stored ring's MAC, so nothing happens without a bound ring.
     */
    public void startDfu() {
        if (mMegaBleClient != null && DeviceManage.get().getRingEntity() != null && !TextUtils.isEmpty(DeviceManage.get().getRingEntity().getMac())) {
            mMegaBleClient.startDfu(DeviceManage.get().getRingEntity().getMac());
        }
    }

    public boolean isBindNewRing() {
        return binding;
    }

    public void setBinding(boolean binding) {
        this.binding = binding;
    }

    /**
     * Cancels all handler timers, drops the link, and clears the SpO2 monitor, mode and
     * daily-check timer.
     */
    public void disConnect() {
        android.util.Log.i(TAG, "disConnect: ");
        handler.removeCallbacksAndMessages(null);
        // With a client and a live state, the state change is left to onConnectionStateChange;
        // otherwise state is set to DISCONNECTED here.
        if (mMegaBleClient != null && state != STATE.DISCONNECTED) {
            mMegaBleClient.disConnect();
        } else {
            state = STATE.DISCONNECTED;
        }
        mLiveSpoMonitor = null;
        mMegaV2Mode = null;
        RxUtils.disposable(mDisposableCheckDailyData);

    }

    /**
     * Begins a full sync, unless the ring is connecting, disconnected, already syncing or in DFU.
     * The buffers are reset, the flags say which later steps to run, and the chain starts with the
     * daily sync while state is SYNC_DATA.
     */
    public void queueSyncData() {
        Log.d(TAG, "queueSyncData() state:" + state);
        if (state == STATE.CONNECTING || state == STATE.DISCONNECTED || state == STATE.SYNC_DATA
                || state == STATE.SYNC_DAILY_DATA) {
            return;
        }
        if (isDfu) {
            return;
        }
        mMonitorDataList.clear();
        uploadedEntities.clear();
        needSyncMonitorData = true;
        // HRV is added only for firmware starting with 5.0 where StringUtils.compareVersion
        // against 5.0.11409 returns 0.
        if (device != null && device.getFwVer().startsWith("5.0")
                && StringUtils.compareVersion("5.0.11409", device.getFwVer(), ".") == 0) {
            needSyncHRVData = true;
        }
        mDailyDataList.clear();
        state = STATE.SYNC_DATA;
        mMegaBleClient.syncDailyData();
    }

    /**
     * Starts the monitor-data sync; it needs a client and a known device, and a live link.
     */
    public void syncData() {
        if (mMegaBleClient != null && device != null) {
            if (state == STATE.CONNECTING || state == STATE.DISCONNECTED) {
                Log.d(TAG, "syncData: can't sync data， state：" + state);
                return;
            }
            Log.d(TAG, "syncData: ");
            boolean rawdataSync = false;
            // The ignored flag is cleared and SpO2 alerts are reset so the fresh data is evaluated
            // anew.
            if (InAppUtils.get().isIgnored()) {
                InAppUtils.get().ignored(false);
            }
            Spo2AlertUtils.getInstance().resetSpo2AlertState();
            mMegaBleClient.updateBleConnectionPriority(BluetoothGatt.CONNECTION_PRIORITY_HIGH);
            int compare = StringUtils.compareVersion(device.getFwVer(), "5.0.12048", ".");
            Log.i(TAG, "compare:" + compare + ",Version:" + device.getFwVer());
            // Raw-data sync is chosen when StringUtils.compareVersion of the firmware against
            // 5.0.12048 returns 2. Capture is then restarted into a BIN_ file named from the
            // current time.
            if (compare == 2) {
                rawdataSync = true;
            }
            if (rawdataSync) {
                Log.i(TAG, "Sync data rawdata");
                disableRawdata();
                MegaRawdataConfig megaRawdataConfig = new MegaRawdataConfig(true, "BIN_" + new SimpleDateFormat("yy_MM_dd_HH_mm_ss").format(new Date()) + ".bin", false, null, 0);
                mMegaBleClient.enableRawdata(megaRawdataConfig);
            }
            mMegaBleClient.syncData(rawdataSync);
            // State is set after the command is sent; onSyncNoDataOfMonitor later resets it.
            state = STATE.SYNC_DATA;
        } else {
            Log.i(TAG, "syncData: can't sync data ");
        }
    }

    /**
     * HRV sync has the same link check as syncData but no device check.
     */
    public void syncHRVData() {
        if (mMegaBleClient != null) {
            if (state == STATE.CONNECTING || state == STATE.DISCONNECTED) {
                Log.d(TAG, "syncHRVData: can't sync data， state：" + state);
                return;
            }
            mMegaBleClient.syncHrvData();
            state = STATE.SYNC_DATA;
        } else {
            Log.i(TAG, "syncHRVData: can't sync data ");
        }
    }

    /**
     * HRV is enabled for 5.0 firmware where StringUtils.compareVersion against 5.0.11804 returns
     * 0, or when the version is exactly 5.0.11803.
     */
    public void checkEnableHRV() {
        if (device != null && !TextUtils.isEmpty(device.getFwVer())) {
            if (device.getFwVer().startsWith("5.0")) {
                if (StringUtils.compareVersion("5.0.11804", device.getFwVer(), ".") == 0 || "5.0.11803".equalsIgnoreCase(device.getFwVer())) {
                    Log.i(TAG, "enable hrv");
                    if (mMegaBleClient != null) {
                        mMegaBleClient.enableV2HRV(true);
                    }
                }

            }

        }
    }

    /**
     * Version-1 rings get a file name built from the time and the bound ring's identity; version-0
     * rings use the older toggle call. Any other version does nothing.
     */
    public void enableRawdata() {
        if (mMegaBleClient != null) {
            if (DeviceManage.get().getRingVersion() == 1) {
                BoundDeviceEntity entity = DeviceManage.get().getRingEntity();
                if (entity != null) {
                    SimpleDateFormat format = new SimpleDateFormat("yy_MM_dd_HH_mm_ss");
                    String f = "raw_" + format.format(new Date()) + "_%s_%s_%s_%s_Android.dat";
                    // Pattern: raw_<time>_<MAC without
                    // colons>_<SN>_<software>_<hardware>_Android.dat, with dots in both versions
                    // turned into underscores, for example 5.0.1 becomes 5_0_1.
                    f = String.format(f, entity.getMac().replace(":", ""), entity.getSn(), entity.getSwVersion().replace(".", "_"), entity.getHwVersion().replace(".", "_"));
                    mMegaRawdataConfig.setFilename(f);
                }
                mMegaBleClient.enableRawdata(mMegaRawdataConfig);
            } else if (DeviceManage.get().getRingVersion() == 0) {
                mMegaBleClient.enableRawdataOld(mMegaRawdataConfig, true);
            }

        }
    }

    /**
     * True while live-data callbacks have turned raw capture on. disableRawdata clears it so the
     * next qualifying event turns capture on again.
     */
    public boolean isOpenRawData = false;

    /**
     * The flag is cleared only when a client exists, after the version-specific off command.
     */
    public void disableRawdata() {
        if (mMegaBleClient != null) {
            if (DeviceManage.get().getRingVersion() == 1) {
                mMegaBleClient.disableRawdata();
            } else if (DeviceManage.get().getRingVersion() == 0) {
                mMegaBleClient.enableRawdataOld(mMegaRawdataConfig, false);
            }
            isOpenRawData = false;
        }
    }

    public void ensureBind() {
        if (mMegaBleClient != null) {
            mMegaBleClient.ensureBind(true);
        }
    }

    /**
     * The ensure command is sent only while IDLE; the outcome shows up through
     * onV2PeriodEnsureResponsed.
     */
    public void ensureV2PeriodMonitor() {
        if (mMegaBleClient != null) {
            if (state == STATE.IDLE) {
                Observable.create(e -> {
                    mMegaBleClient.ensureV2PeriodMonitor(true);
                }).delay(1, TimeUnit.SECONDS).subscribe(v -> {
                    if (mMegaV2Mode == null) return;
                    if (mMegaV2Mode.getMode() == 1) {
                        Log.i(TAG, "ensureV2PeriodMonitor success");
                    } else {
                        Log.i(TAG, "ensureV2PeriodMonitor time out");
                    }
                }, e -> {
                    Log.e(TAG, "ensureV2PeriodMonitor error:" + e.getMessage());
                });
            }
        }
    }

    /**
     * Counts BP progress steps from onRawdataParse; clearBpData resets it.
     */
    public int bpDuration = 0;

    /**
     * Called on every disconnect and when ECG/BP mode is turned off, so a new reading starts from
     * an empty buffer.
     */
    public void clearBpData() {
        bpDuration = 0;
        totalList.clear();
    }

    /**
     * Last token from the ring, or the fixed value set by the knock fallback; onDeviceInfoReceived
     * saves it as the ring's random on a new bind.
     */
    public String token;

    /**
     * Timer from checkDailyData, disposed by disConnect, by Bluetooth turning off, and before each
     * restart.
     */
    public Disposable mDisposableCheckDailyData;
    /**
     * service is a single-thread executor that starts each upload chain in submission order. print
     * is a separate single-thread executor for scan logging.
     */
    public final ExecutorService service = Executors.newFixedThreadPool(1);
    public final ExecutorService print = Executors.newFixedThreadPool(1);

    /**
     * Set when a knock gets no answer. It makes onStart use the master token and stops the
     * disconnect callback from reconnecting; the token and device-info callbacks clear it.
     */
    public boolean knockNoResponse = false;

    private void initBle() {
        BluetoothManager mBluetoothManager = (BluetoothManager) GlobalContext.getContext().getSystemService(Context.BLUETOOTH_SERVICE);
        // getAdapter returns null on hardware without Bluetooth, which the rest of the class
        // checks through mBluetoothAdapter.
        mBluetoothAdapter = mBluetoothManager.getAdapter();
    }

    /**
     * Maps error codes to string resources, with ble_error_0 as the default. Codes 161, 35–37,
     * 165–166 and 167 are listed explicitly; anything else keeps the default.
     */
    public String handleBleError(int code) {
        String msg = GlobalContext.getContext().getResources().getString(R.string.ble_error_0);
        switch (code) {
            case 161:
                msg = GlobalContext.getContext().getResources().getString(R.string.ble_error_1);
                break;
            case 35:
            case 36:
            case 37:
                msg = GlobalContext.getContext().getResources().getString(R.string.ble_error_0);
                break;
            case 165:
            case 166:
                msg = GlobalContext.getContext().getResources().getString(R.string.ble_error_2);
                break;
            case 167:
                msg = GlobalContext.getContext().getResources().getString(R.string.ble_error_3);
                break;
            default:
                break;
        }
        return msg;
    }

    @SuppressLint("CheckResult")
    private void checkDailyData() {
        RxUtils.disposable(mDisposableCheckDailyData);
        mDisposableCheckDailyData = Observable.interval(300L, 1L, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(v -> {
                    minute = Calendar.getInstance().get(Calendar.MINUTE);
                    second = Calendar.getInstance().get(Calendar.SECOND);
                    if (state != STATE.IDLE) {
                        return;
                    }
                    if (minute % 5 == 0 && second == 0 && mMegaV2Mode.getMode() != 1 &&
                            mMegaV2Mode.getMode() != 2 && state == STATE.IDLE) {
                        android.util.Log.i(TAG, "checkDailyData: need sync daily data");
                        syncDailyData();
                    }
                }, e -> {
                    android.util.Log.i(TAG, "checkDailyData error: " + e);
                });
    }

    /**
     * A daily sync runs only from IDLE and sets SYNC_DAILY_DATA. onSyncNoDataOfDaily later returns
     * it to IDLE because that state's code is above IDLE.
     */
    public void syncDailyData() {
        if (mMegaBleClient != null && device != null) {
            if (state == STATE.IDLE) {
                Log.d(TAG, "syncDailyData: ");
                mMegaBleClient.syncDailyData();
                state = STATE.SYNC_DAILY_DATA;
            } else {
                Log.d(TAG, "syncDailyData: can't sync daily data， state：" + state);
                return;
            }

        } else {
            Log.i(TAG, "syncDailyData: can't sync daily data ");
        }
    }


    public String getScanSn() {
        return scanSn;
    }

    /**
     * monitor blocks are queued while the list size is at most this value; onSyncDailyDataComplete
     * drops chunks once the list exceeds it.
     */
    private final static int MAX_SYNC_MONITOR_DATA_COUNT = 10;

    // 按半小时取整，参数与返回值单位均为秒
    private long getStartTime(long requestTime) {
        double p2 = requestTime;
        // Example: 4000 s gives floor(2.22) × 1800 = 3600; 1799 s gives 0.
        return (long) (Math.floor(p2 / 1800) * 1800);
    }

    /**
     * The listener gets onStartUpload for each queued block, onError per failure, and onComplete
     * once the last block uploads.
     */
    public void setOnUploadDataListener(OnUploadDataListener listener) {
        this.mOnUploadDataListener = listener;
    }

    public OnUploadDataListener getOnUploadDataListener() {
        return mOnUploadDataListener;
    }

    public OnUploadDataListener mOnUploadDataListener;

    public MegaRawdataConfig mMegaRawdataConfig;

    @SuppressLint("CheckResult")
    private void uploadDailyData() {
        long startTime = getStartTime(System.currentTimeMillis() / 1000);
        Log.i(TAG, "time_start:" + startTime);
        List<RingDailyEntity> ringDailyEntities = DBManager.getInstance().getDailyDataBefore30Min(startTime);
        if (ringDailyEntities == null || ringDailyEntities.isEmpty()) {
            Log.i(TAG, "no before 30 minutes daily data to upload.");
        } else {
            Log.i(TAG, "find data to upload");
            LcService.batchUploadDailyData(ringDailyEntities).subscribe(v -> {
                Log.i(TAG, "upload daily data done.");
            }, e -> Log.e(TAG, "upload daily data error:" + e));
        }
    }

    /**
     * The constructor already registers the same receiver; these two let callers register and
     * unregister it again.
     */
    public void registerBleReceiver() {
        IntentFilter intentFilterRegister = new IntentFilter();
        intentFilterRegister.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        GlobalContext.getContext().registerReceiver(mBroadcastReceiver, intentFilterRegister);
    }

    public void unregisterBleReceiver() {
        GlobalContext.getContext().unregisterReceiver(mBroadcastReceiver);
    }

    /**
     * Only Bluetooth turning off is handled. Scanning and the daily check stop, the link is
     * dropped, and onConnectionStateChange(false, null) is called directly so the usual disconnect
     * handling runs without waiting for the library.
     */
    public BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            switch (action) {
                case BluetoothAdapter.ACTION_STATE_CHANGED:
                    int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0);
                    Log.i(TAG, "onReceive: " + state + " connected:" + BleManage.this.isConnected());
                    switch (state) {
                        case BluetoothAdapter.STATE_TURNING_OFF:
                            Log.i(TAG, "ble disconnect, send change msg");
                            stopScanLeDevices();
                            RxUtils.disposable(mDisposableCheckDailyData);
                            if (mMegaBleClient!=null) {
                                mMegaBleClient.disConnect();
                                mMegaBleCallback.onConnectionStateChange(false,null);
                            }
                            break;
                    }
                    break;
            }

        }
    };

    /**
     * Blocks uploaded in the current run; the success handler removes them from mMonitorDataList.
     * queueSyncData clears it.
     */
    public List<MonitorData> uploadedEntities = new ArrayList<>();


    /**
     * Reprograms the ring's period monitor from the bound ring's saved settings after a monitor
     * sync, but only while checkAuto is set and the mode is 3 or 4.
     */
    private void checkPeriodSetting() {
        BoundDeviceEntity entity = DeviceManage.get().getRingEntity();
        if (checkAuto&&entity != null) {
            if (mMegaV2Mode == null) return;
            if (mMegaV2Mode.getMode() < 3 || mMegaV2Mode.getMode() > 4) return;
            if (!entity.isAutoMonitorOn()) {
                Log.i(TAG, "need stop period monitor.");
                enableV2PeriodMonitor(false, false, 0, 0);
            } else {
                Log.i(TAG, "need reset period monitor.");
                if (!TextUtils.isEmpty(entity.getAutoMonitorTime())) {
                    try {
                        String[] autoTime = entity.getAutoMonitorTime().split(":");
                        Log.i(TAG, "autoTime:" + Arrays.toString(autoTime));
                        Calendar calendar = Calendar.getInstance();
                        // Example: at 22:30 the current value is 81000 s. A target of 07:00 gives
                        // 25200 s and delta −55800, which wraps to 86400 − 55800 = 30600 s. A
                        // later target the same day needs no wrap.
                        int currentSeconds = calendar.get(Calendar.HOUR_OF_DAY) * 3600 + calendar.get(Calendar.MINUTE) * 60;
                        int targetSeconds = Integer.parseInt(autoTime[0]) * 60 * 60 + Integer.parseInt(autoTime[1]) * 60;
                        int delta = targetSeconds - currentSeconds;
                        if (delta < 0) {
                            delta = 24 * 60 * 60 + delta;
                        }
                        Log.i(TAG, "currentSeconds:" + currentSeconds
                                + " targetSeconds:" + targetSeconds
                                + " delta:" + delta);
                        enableV2PeriodMonitor(true, entity.isAutoMonitorRepeat(),
                                entity.getAutoMonitorDuration(), delta);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Callbacks from uploadMonitorData; onComplete carries the identity and time span of the block
     * whose upload emptied the list.
     */
    public interface OnUploadDataListener {
        void onStartUpload();

        void onError(Throwable e, long timeStart);

        void onComplete(String objectId, int dataType, int duration, long startAt, long endAt);
    }

    /**
     * Turns each queued block into a RingSportEntity, stores new ones in the local database, and
     * attaches the entity to its MonitorData for uploadMonitorData.
     */
    public void parseMonitorData() {
        for (int i = 0; i < mMonitorDataList.size(); i++) {
            MonitorData monitorData = mMonitorDataList.get(i);
            Log.d(TAG, "start parse, version:12272 stopType:" + monitorData.dataStopType + " dataType:" + monitorData.dataType);
            if (monitorData.dataArray == null
                    || monitorData.dataArray.length <= 0) {
                Log.d(TAG, "bytes is empty");
                continue;
            }
            try {
                // A random UUID without dashes, in lower case, gives a 32-character hex id.
                String _id = UUID.randomUUID().toString().replace("-", "").toLowerCase();

                // Types other than 2 go through the SpO2/pulse parser with sleep-stage and ODI
                // fields; type 2 gets only pulse statistics plus steps and calories.
                if (monitorData.dataType != 2) {
                    ParsedSpoPrBean spoHr = MegaParse.parseSpoHr(monitorData.dataArray, monitorData.dataArray.length);
                    if (spoHr == null) continue;
                    Log.i(TAG, spoHr.toString());
                    int timeStart = spoHr.timeStart;
                    int duration = spoHr.duration;
                    int prAvg = spoHr.prAvg;
                    float spoAvg = spoHr.spo2Avg;
                    int prMax = spoHr.prMax;
                    int prMin = spoHr.prMin;
                    float spoMin = spoHr.spo2Min;
                    int maxDownDuration = spoHr.maxDownDuration;
                    int downTimes = spoHr.downTimes;
                    float downIndex = spoHr.downIndex;
                    float lessPercent95 = spoHr.spo2Less95TimePercent;
                    float lessPercent90 = spoHr.spo2Less90TimePercent;
                    float lessPercent85 = spoHr.spo2Less85TimePercent;
                    float lessPercent80 = spoHr.spo2Less80TimePercent;
                    float lessPercent70 = spoHr.spo2Less70TimePercent;
                    float lessPercent60 = spoHr.spo2Less60TimePercent;
                    int lessSize85 = spoHr.spo2Less85Time;
                    int lessSize95 = spoHr.spo2Less95Time;
                    int lessSize90 = spoHr.spo2Less90Time;
                    int lessSize80 = spoHr.spo2Less80Time;
                    int lessSize70 = spoHr.spo2Less70Time;
                    int lessSize60 = spoHr.spo2Less60Time;
                    int timeStop = spoHr.binStopSec;

                    short[] prArray = spoHr.prArr;
                    float[] spo2s = null;
                    if (spoHr.spoArr != null && spoHr.spoArr.length > 0) {
                        spo2s = new float[spoHr.spoArr.length];
                        for (int j = 0; j < spoHr.spoArr.length; j++) {
                            // Each stored value is divided by 100 and rounded. Example: 9750 gives
                            // 97.5, which rounds to 98.
                            spo2s[j] = Math.round(spoHr.spoArr[j] / 100.0f);
                        }
                    }
                    int[] stageArray = null;
                    if (spoHr.statusArr != null && spoHr.statusArr.length > 0) {
                        // Status values are widened into an int array for the entity.
                        stageArray = new int[spoHr.statusArr.length];
                        for (int j = 0; j < spoHr.statusArr.length; j++) {
                            stageArray[j] = spoHr.statusArr[j];
                        }
                    }
                    int[] handoffArray = spoHr.handOffArr;
                    localDataEntity = new RingSportEntity();
                    localDataEntity.objectId = _id;
                    localDataEntity.dataStopType = monitorData.dataStopType;
                    localDataEntity.dataType = monitorData.dataType;
                    localDataEntity.data = monitorData.dataArray;
                    localDataEntity.secondsUnder95 = lessSize95;
                    localDataEntity.secondsUnder90 = lessSize90;
                    localDataEntity.secondsUnder85 = lessSize85;
                    localDataEntity.secondsUnder80 = lessSize80;
                    localDataEntity.secondsUnder70 = lessSize70;
                    localDataEntity.secondsUnder60 = lessSize60;
                    localDataEntity.shareUnder95 = lessPercent95;
                    localDataEntity.shareUnder90 = lessPercent90;
                    localDataEntity.shareUnder85 = lessPercent85;
                    localDataEntity.shareUnder80 = lessPercent80;
                    localDataEntity.shareUnder70 = lessPercent70;
                    localDataEntity.shareUnder60 = lessPercent60;
                    localDataEntity.avgO2 = spoAvg;
                    localDataEntity.avgPr = prAvg;
                    localDataEntity.deepMinutes = spoHr.deepSleepMinutes;
                    localDataEntity.lightMinutes = spoHr.lightSleepMinutes;
                    localDataEntity.remMinutes = spoHr.REMMinutes;
                    localDataEntity.wakeMinutes = spoHr.wakeMinutes;
                    localDataEntity.downIndex = downIndex;
                    localDataEntity.downTimes = downTimes;
                    localDataEntity.endAt = timeStop;
                    localDataEntity.startAt = timeStart;
                    localDataEntity.duration = duration;
                    localDataEntity.handoffArr = handoffArray;
                    localDataEntity.maxDownDuration = maxDownDuration;
                    localDataEntity.maxPr = prMax;
                    localDataEntity.minO2 = spoMin;
                    localDataEntity.minPr = prMin;
                    localDataEntity.o2Arr = spo2s;
                    localDataEntity.prArr = prArray;
                    localDataEntity.stageArr = stageArray;


                    localDataEntity.downIndexW = spoHr.downIndexW;
                    localDataEntity.maxDownDuration4 = spoHr.maxDownDuration4;
                    localDataEntity.downTimes4 = spoHr.downTimes4;
                    localDataEntity.downIndex4 = spoHr.downIndex4;
                    localDataEntity.downIndexW4 = spoHr.downIndexW4;

                    localDataEntity.secondsUnder100 = spoHr.spo2Less100Time;
                    localDataEntity.secondsUnder75 = spoHr.spo2Less75Time;
                    localDataEntity.secondsUnder65 = spoHr.spo2Less65Time;
                    localDataEntity.shareUnder100 = spoHr.spo2Less100TimePercent;
                    localDataEntity.shareUnder75 = spoHr.spo2Less75TimePercent;
                    localDataEntity.shareUnder65 = spoHr.spo2Less65TimePercent;

                    localDataEntity.ODI3Less100Cnt = spoHr.ODI3Less100Cnt;
                    localDataEntity.ODI3Less95Cnt = spoHr.ODI3Less95Cnt;
                    localDataEntity.ODI3Less90Cnt = spoHr.ODI3Less90Cnt;
                    localDataEntity.ODI3Less85Cnt = spoHr.ODI3Less85Cnt;
                    localDataEntity.ODI3Less80Cnt = spoHr.ODI3Less80Cnt;
                    localDataEntity.ODI3Less75Cnt = spoHr.ODI3Less75Cnt;
                    localDataEntity.ODI3Less70Cnt = spoHr.ODI3Less70Cnt;
                    localDataEntity.ODI3Less65Cnt = spoHr.ODI3Less65Cnt;
                    localDataEntity.ODI3Less60Cnt = spoHr.ODI3Less60Cnt;
                    localDataEntity.ODI3Less100Percent = spoHr.ODI3Less100Percent;
                    localDataEntity.ODI3Less95Percent = spoHr.ODI3Less95Percent;
                    localDataEntity.ODI3Less90Percent = spoHr.ODI3Less90Percent;
                    localDataEntity.ODI3Less85Percent = spoHr.ODI3Less85Percent;
                    localDataEntity.ODI3Less80Percent = spoHr.ODI3Less80Percent;
                    localDataEntity.ODI3Less75Percent = spoHr.ODI3Less75Percent;
                    localDataEntity.ODI3Less70Percent = spoHr.ODI3Less70Percent;
                    localDataEntity.ODI3Less65Percent = spoHr.ODI3Less65Percent;
                    localDataEntity.ODI3Less60Percent = spoHr.ODI3Less60Percent;
                    localDataEntity.ODI3Less10sCnt = spoHr.ODI3Less10sCnt;
                    localDataEntity.ODI3Less20sCnt = spoHr.ODI3Less20sCnt;
                    localDataEntity.ODI3Less30sCnt = spoHr.ODI3Less30sCnt;
                    localDataEntity.ODI3Less40sCnt = spoHr.ODI3Less40sCnt;
                    localDataEntity.ODI3Less50sCnt = spoHr.ODI3Less50sCnt;
                    localDataEntity.ODI3Less60sCnt = spoHr.ODI3Less60sCnt;
                    localDataEntity.ODI3Longer60sCnt = spoHr.ODI3Longer60sCnt;
                    localDataEntity.ODI3Less10sPercent = spoHr.ODI3Less10sPercent;
                    localDataEntity.ODI3Less20sPercent = spoHr.ODI3Less20sPercent;
                    localDataEntity.ODI3Less30sPercent = spoHr.ODI3Less30sPercent;
                    localDataEntity.ODI3Less40sPercent = spoHr.ODI3Less40sPercent;
                    localDataEntity.ODI3Less50sPercent = spoHr.ODI3Less50sPercent;
                    localDataEntity.ODI3Less60sPercent = spoHr.ODI3Less60sPercent;
                    localDataEntity.ODI3Longer60sPercent = spoHr.ODI3Longer60sPercent;
                    localDataEntity.ODI4Less100Cnt = spoHr.ODI4Less100Cnt;
                    localDataEntity.ODI4Less95Cnt = spoHr.ODI4Less95Cnt;
                    localDataEntity.ODI4Less90Cnt = spoHr.ODI4Less90Cnt;
                    localDataEntity.ODI4Less85Cnt = spoHr.ODI4Less85Cnt;
                    localDataEntity.ODI4Less80Cnt = spoHr.ODI4Less80Cnt;
                    localDataEntity.ODI4Less75Cnt = spoHr.ODI4Less75Cnt;
                    localDataEntity.ODI4Less70Cnt = spoHr.ODI4Less70Cnt;
                    localDataEntity.ODI4Less65Cnt = spoHr.ODI4Less65Cnt;
                    localDataEntity.ODI4Less60Cnt = spoHr.ODI4Less60Cnt;
                    localDataEntity.ODI4Less100Percent = spoHr.ODI4Less100Percent;
                    localDataEntity.ODI4Less95Percent = spoHr.ODI4Less95Percent;
                    localDataEntity.ODI4Less90Percent = spoHr.ODI4Less90Percent;
                    localDataEntity.ODI4Less85Percent = spoHr.ODI4Less85Percent;
                    localDataEntity.ODI4Less80Percent = spoHr.ODI4Less80Percent;
                    localDataEntity.ODI4Less75Percent = spoHr.ODI4Less75Percent;
                    localDataEntity.ODI4Less70Percent = spoHr.ODI4Less70Percent;
                    localDataEntity.ODI4Less65Percent = spoHr.ODI4Less65Percent;
                    localDataEntity.ODI4Less60Percent = spoHr.ODI4Less60Percent;
                    localDataEntity.ODI4Less10sCnt = spoHr.ODI4Less10sCnt;
                    localDataEntity.ODI4Less20sCnt = spoHr.ODI4Less20sCnt;
                    localDataEntity.ODI4Less30sCnt = spoHr.ODI4Less30sCnt;
                    localDataEntity.ODI4Less40sCnt = spoHr.ODI4Less40sCnt;
                    localDataEntity.ODI4Less50sCnt = spoHr.ODI4Less50sCnt;
                    localDataEntity.ODI4Less60sCnt = spoHr.ODI4Less60sCnt;
                    localDataEntity.ODI4Longer60sCnt = spoHr.ODI4Longer60sCnt;
                    localDataEntity.ODI4Less10sPercent = spoHr.ODI4Less10sPercent;
                    localDataEntity.ODI4Less20sPercent = spoHr.ODI4Less20sPercent;
                    localDataEntity.ODI4Less30sPercent = spoHr.ODI4Less30sPercent;
                    localDataEntity.ODI4Less40sPercent = spoHr.ODI4Less40sPercent;
                    localDataEntity.ODI4Less50sPercent = spoHr.ODI4Less50sPercent;
                    localDataEntity.ODI4Less60sPercent = spoHr.ODI4Less60sPercent;
                    localDataEntity.ODI4Longer60sPercent = spoHr.ODI4Longer60sPercent;

                } else {
                    // The pulse-range parser is called with both extra arguments 0; steps come
                    // from the block and calories are derived from them.
                    ParsedPrBean prBean = MegaParse.parseHrRange(monitorData.dataArray, monitorData.dataArray.length, 0, 0);

                    if (prBean == null) continue;
                    Log.i(TAG, prBean.toString());
                    int timeStart = prBean.timeStart;
                    int duration = prBean.duration;
                    int prAvg = prBean.prAvg;
                    int prMax = prBean.prMax;
                    int prMin = prBean.prMin;
                    short[] prArray = prBean.prArr;
                    int[] handoffArray = prBean.handOffArr;
                    int timeStop = prBean.binStopSec;

                    localDataEntity = new RingSportEntity();
                    localDataEntity.objectId = _id;
                    localDataEntity.steps = monitorData.steps;
                    localDataEntity.calories = StrategyUtil.calculateCalorie(monitorData.steps);
                    localDataEntity.dataType = monitorData.dataType;
                    localDataEntity.dataStopType = monitorData.dataStopType;
                    localDataEntity.data = monitorData.dataArray;
                    localDataEntity.startAt = timeStart;
                    localDataEntity.duration = duration;
                    localDataEntity.avgPr = prAvg;
                    localDataEntity.maxPr = prMax;
                    localDataEntity.minPr = prMin;
                    localDataEntity.prArr = prArray;
                    localDataEntity.handoffArr = handoffArray;
                    localDataEntity.endAt = timeStop;

                }
                BoundDeviceEntity ring = DeviceManage.get().getRingEntity();
                if (localDataEntity != null) {
                    localDataEntity.userId = UserLab.get().getUserId();
                    // Patient and institutions are filled only when the block's uid matches the
                    // current user. Otherwise they stay empty and uploadMonitorData looks them up.
                    if (monitorData.uid.equalsIgnoreCase(UserLab.get().getUserId())) {
                        localDataEntity.patientId = UserLab.get().getPatientId();
                        localDataEntity.institutions = InAppUtils.get().reportInstitutions();
                    }
                    if (TextUtils.isEmpty(UserLab.get().getBodimetricsAccount())) {
                        localDataEntity.syncTobodimetrics = true;
                    }
                    localDataEntity.algVer = 12272;
                    localDataEntity.timezone = DateUtils.getTimeZone();
                    if (ring != null) {
                        localDataEntity.mac = ring.getMac();
                        localDataEntity.sn = ring.getSn();
                        localDataEntity.swVer = ring.getSwVersion();
                    }

                }
                // A row with the same user and start time is not inserted again, but the entity is
                // still attached below, so the block is uploaded anyway.
                if (!DBManager.getInstance().isExistData(localDataEntity.userId, localDataEntity.startAt)) {
                    Log.d(TAG, "insert data to db");
                    long id = DBManager.getInstance().addLocalDataData(localDataEntity);
                    Log.d(TAG, "save unUploadData: _id=" + id + " startAt:" + localDataEntity.startAt);
                }
                mMonitorDataList.get(i).entity=localDataEntity;
            }catch (Exception e){
                Log.e(TAG,"解析失败原因:"+e.getMessage());
            }
        }
    }



    @SuppressLint("CheckResult")
    public void uploadMonitorData() {
        if (mMonitorDataList != null) {
            // Walking backwards lets remove(i) delete unparsed blocks without skipping the entry
            // that shifts into the freed index.
            for (int i = mMonitorDataList.size() - 1; i >= 0; i--) {
                if (mMonitorDataList.get(i).entity == null) mMonitorDataList.remove(i);
            }
        }
        if (mMonitorDataList != null && mMonitorDataList.size() > 0) {
            Log.i(TAG, "has monitor data to upload");
            state = STATE.UPLOADING_DATA;
            for (MonitorData entities : mMonitorDataList) {
                if (mOnUploadDataListener != null)
                    mOnUploadDataListener.onStartUpload();
                // Each chain starts on the single-thread service executor. The patient lookup runs
                // first, then the server upload, and the result is handled on the main thread.
                service.submit(() -> {
                    //patientId为空时先搜索患者信息，然后再处理机构信息
                    Observable.<Boolean>create(emitter -> {
                        // An empty patientId sends the chain through a server lookup of the user's
                        // patient record.
                        if (TextUtils.isEmpty(entities.entity.patientId)) {
                            Log.i(TAG, "data patientId is empty, need search patient info");
                            emitter.onNext(true);
                        } else {
                            Log.i(TAG, "data patientId is not empty:" + entities.entity.patientId);
                            emitter.onNext(false);
                        }
                    }).flatMap(flag -> Observable.create(emitter -> {
                        if (flag) {
                            Log.i(TAG, "start search patient info");
                            LcService.findPatientByUserId(entities.entity.userId)
                                    .subscribe(avObjects -> {
                                        LocalUserEntity patient = null;
                                        if (!avObjects.isEmpty()) {
                                            avObjects.size();
                                            patient = ParseObjectUtils.parsePatient(avObjects.get(0));
                                        }
                                        // Without a patient record, patientId falls back to the
                                        // current user's and institutions to the stored default;
                                        // the updated row is saved before upload.
                                        if (patient == null || TextUtils.isEmpty(patient.patientId)) {
                                            Log.i(TAG, "can't find patient info, userid:" + entities.entity.userId);
                                            entities.entity.patientId = UserLab.get().getPatientId();
                                        } else {
                                            entities.entity.patientId = patient.patientId;
                                        }
                                        if (patient == null || TextUtils.isEmpty(patient.institutionsId)) {
                                            entities.entity.institutions = InAppUtils.get().getMegaringIntitutionsId();
                                            Log.i(TAG, "patient no institutions");
                                        } else {
                                            entities.entity.institutions = patient.institutionsId;
                                            Log.i(TAG, "patient has institutions");
                                        }
                                        Log.i(TAG, "data institutions:" + entities.entity.institutions);
                                        emitter.onNext(DBManager.getInstance().updateLocalDataData(entities.entity));
                                    }, e -> {
                                        Log.e(TAG, "search patient info error:" + e.getMessage());
                                        emitter.onError(e);
                                    });
                        } else {
                            emitter.onNext(true);
                        }
                    })).flatMap(result -> RemoteRepository.Companion.getInstance().uploadRingData(entities.entity))
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(uploaded -> {
                        Log.i(TAG, "onSuccess: need to update _id:" + entities.entity._id
                                + " thread:" + Thread.currentThread().getName());
                        // The server id replaces the local objectId before the row is marked
                        // uploaded.
                        entities.entity.objectId = uploaded.getObjectId();
                        Log.d(TAG, "onSuccess: upload monitor data success, update res:"
                                + DBManager.getInstance().dataUploaded(entities.entity));
                        uploadedEntities.add(entities);
                        // removeAll takes out every block uploaded so far, so the list shrinks as
                        // each upload finishes.
                        mMonitorDataList.removeAll(uploadedEntities);
                        // Completion is reported once, by whichever upload empties the list, and
                        // carries that block's fields; a check for unsynced data follows.
                        if (mMonitorDataList.size() <= 0
                                && state == STATE.UPLOADING_DATA) {
                            state = STATE.IDLE;
                            if (mOnUploadDataListener != null) {
                                mOnUploadDataListener.onComplete(entities.entity.objectId, entities.entity.dataType, entities.entity.duration, entities.entity.startAt, entities.entity.endAt);
                                DataManager.getInstance().checkNotSynchronizedData();
                            }
                        }
                    }, e -> {
                        // A failed upload returns state to IDLE and reports the block's start
                        // time; the block stays in the list.
                        Log.i(TAG, "upload data error:" + e.getMessage() + " thread:" + Thread.currentThread().getName());
                        if (state == STATE.UPLOADING_DATA) {
                            state = STATE.IDLE;
                        }
                        if (mOnUploadDataListener != null) {
                            mOnUploadDataListener.onError(e, entities.entity.startAt);
                        }
                    });
                });

            }

        } else {
            // With nothing to upload the sync ends here: state returns to IDLE and a RingMsgEvent
            // with code 2 is posted.
            Log.i(TAG, "no monitor data to upload");
            if (state == STATE.SYNC_DATA) {
                state = STATE.IDLE;
            }
            EventBus.getDefault().post(new RingMsgEvent(2));
        }
    }

    /**
     * One block from the ring with its sync metadata; entity is filled by parseMonitorData and
     * read by uploadMonitorData.
     */
    public static class MonitorData {
        public MonitorData(int dataStopType, int dataType, byte[] dataArray, String uid, int steps) {
            this.dataStopType = dataStopType;
            this.dataType = dataType;
            this.dataArray = dataArray;
            this.uid = uid;
            this.steps = steps;
        }

        public int dataStopType;
        public int dataType;
        public byte[] dataArray;
        public String uid;
        public int steps;
        public RingSportEntity entity;
    }

    /**
     * The numeric codes are compared, not only the constants: reconnect needs a value below
     * CONNECTING, and onSyncNoDataOfDaily resets values above IDLE, so reordering or renumbering
     * changes both checks.
     */
    public enum STATE {
        DISCONNECTED(0x00), CONNECTING(0x01), CONNECTED(0x02),
        IDLE(0x04), SYNC_DATA(0x05), LOW_POWER(0x06),
        SYNC_DAILY_DATA(0x07),
        UPLOADING_DATA(0x08), ;
        public int state;

        STATE(int state) {
            this.state = state;
        }
    }

    /**
     * Starts DISCONNECTED; scanLeDevices, the callbacks and the sync methods move it through the
     * other values.
     */
    public STATE state = STATE.DISCONNECTED;

    /**
     * Holder idiom: the JVM creates INSTANCE, and so runs the constructor with its receiver
     * registration, on first getInstance, with class initialisation keeping it to one instance.
     */
    public static class BleManageHolder {
        public final static BleManage INSTANCE = new BleManage();

        public static BleManage instance() {
            return INSTANCE;
        }
    }

    public static BleManage getInstance() {
        return BleManageHolder.instance();
    }

    @SuppressLint("CheckResult")
    private void parseAndUploadHRVData(MonitorData monitorData) {
        Log.d(TAG, "start parse hrv, version:12272 stopType:" + monitorData.dataStopType + " dataType:" + monitorData.dataType);
        byte[] dataArray = monitorData.dataArray;
        ParsedHRVBean parsedHRVBean = MegaParse.parseHRV(dataArray, dataArray.length);
        if(parsedHRVBean==null)return;
        Log.i(TAG, parsedHRVBean.toString());
        int timeStart = parsedHRVBean.timeStart;
        RingSportEntity localDataEntity = new RingSportEntity();
        this.localDataEntity = localDataEntity;
        localDataEntity.objectId = UUID.randomUUID().toString().replace("-", "").toLowerCase();
        localDataEntity.dataStopType = monitorData.dataStopType;
        localDataEntity.dataType = monitorData.dataType;
        localDataEntity.data = monitorData.dataArray;
        localDataEntity.SDNN = parsedHRVBean.SDNN;
        localDataEntity.syncTobodimetrics = false;
        localDataEntity.startAt = parsedHRVBean.timeStart;
        // The end comes from the last timestamp when any were recorded, otherwise from start plus
        // duration. Example: start 1000 with last timestamp 4600 gives endAt 4600 and duration
        // 3600.
        if (parsedHRVBean.timeCnt == 0) {
            localDataEntity.endAt = parsedHRVBean.timeStart + parsedHRVBean.duration;
        } else {
            localDataEntity.endAt = parsedHRVBean.timeT[parsedHRVBean.timeCnt - 1];
        }
        localDataEntity.duration = (int) (localDataEntity.endAt - localDataEntity.startAt);
        BoundDeviceEntity ring = DeviceManage.get().getRingEntity();
        if (localDataEntity != null) {
            localDataEntity.userId = UserLab.get().getUserId();
            if (monitorData.uid.equalsIgnoreCase(UserLab.get().getUserId())) {
                localDataEntity.patientId = UserLab.get().getPatientId();
                localDataEntity.institutions = InAppUtils.get().reportInstitutions();
            }

            if (TextUtils.isEmpty(UserLab.get().getBodimetricsAccount())) {
                localDataEntity.syncTobodimetrics = true;
            }
            localDataEntity.algVer = 12272;
            localDataEntity.timezone = DateUtils.getTimeZone();
            if (ring != null) {
                localDataEntity.mac = ring.getMac();
                localDataEntity.sn = ring.getSn();
                localDataEntity.swVer = ring.getSwVersion();
            }

        }
        // Deduplication uses the parser's start time and the current user, as in parseMonitorData.
        if (!DBManager.getInstance().isExistData(localDataEntity.userId, timeStart)) {
            Log.d(TAG, "insert data to db");
            long id = DBManager.getInstance().addLocalDataData(localDataEntity);
            Log.d(TAG, "save unUploadData: _id=" + id + " startAt:" + timeStart);
        }
        // Success and failure are only logged; the HRV upload does not change state or call
        // mOnUploadDataListener.
        service.submit(() -> {
            Observable.<Boolean>create(emitter -> {
                if (TextUtils.isEmpty(localDataEntity.patientId)) {
                    Log.i(TAG, "data patientId is empty, need search patient info");
                    emitter.onNext(true);
                } else {
                    Log.i(TAG, "data patientId is not empty:" + localDataEntity.patientId);
                    emitter.onNext(false);
                }
            }).flatMap(flag -> Observable.create(emitter -> {
                if (flag) {
                    Log.i(TAG, "start search patient info");
                    LcService.findPatientByUserId(localDataEntity.userId)
                            .subscribe(avObjects -> {
                                LocalUserEntity patient = null;
                                if (!avObjects.isEmpty()) {
                                    avObjects.size();
                                    patient = ParseObjectUtils.parsePatient(avObjects.get(0));
                                }
                                if (patient == null || TextUtils.isEmpty(patient.patientId)) {
                                    Log.i(TAG, "can't find patient info, userid:" + localDataEntity.userId);
                                    localDataEntity.patientId = UserLab.get().getPatientId();
                                } else {
                                    localDataEntity.patientId = patient.patientId;
                                }
                                if (patient == null || TextUtils.isEmpty(patient.institutionsId)) {
                                    localDataEntity.institutions = InAppUtils.get().getMegaringIntitutionsId();
                                    Log.i(TAG, "patient no institutions");
                                } else {
                                    localDataEntity.institutions = patient.institutionsId;
                                    Log.i(TAG, "patient has institutions");
                                }
                                Log.i(TAG, "data institutions:" + localDataEntity.institutions);
                                emitter.onNext(DBManager.getInstance().updateLocalDataData(localDataEntity));
                            }, e -> {
                                Log.e(TAG, "search patient info error:" + e.getMessage());
                                emitter.onError(e);
                            });
                } else {
                    emitter.onNext(true);
                }
            })).flatMap(result -> RemoteRepository.Companion.getInstance().uploadRingData(localDataEntity))
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(uploaded -> {
                        Log.i(TAG, "onSuccess: need to update _id:" + localDataEntity._id
                                + " thread:" + Thread.currentThread().getName());
                        localDataEntity.objectId = uploaded.getObjectId();
                        Log.d(TAG, "onSuccess: upload monitor data success, update res:"
                                + DBManager.getInstance().dataUploaded(localDataEntity));
                    }, e -> {
                        Log.i(TAG, "upload data error:" + e.getMessage() + " thread:" + Thread.currentThread().getName());
                    });
        });


    }

    /**
     * Builds an SN from six advert bytes, each 0..255. A zero first byte gives "0000". Otherwise
     * the type comes from the low 3 bits of byte 5, a 4-bit season from bits 3–6 of byte 5, and a
     * number from bytes 0–4. Example: {12, 34, 0, 1, 2, b} gives (1234) × 1000000 + 258 =
     * 1234000258, prefixed by the type and season.
     */
    public static String parseSn(int[] data) {
        String s = "0000";
        if (0 != data[0]) {
            String sType = MegaBleConfig.RING_SN_TYPE.get(data[5] & 0x07);
            int sSeason = ((data[5] >> 3) & 0x0f);
            int ss = (data[0] * 100 + data[1]) * 1000000 + ((data[2] << 16) | (data[3] << 8) | data[4]);
            s = sType + sSeason + ss;
        }
        return s;
    }

    /**
     * Returns null for an empty array; otherwise each byte becomes two lower-case hex digits and a
     * space, using the unsigned value, so {0x0A, -1} gives "0a ff ".
     */
    public static String bytesToHexString(byte[] src) {
        if (src.length <= 0) {
            return null;
        }
        StringBuilder stringBuilder = new StringBuilder();
        for (byte aSrc : src) {
            String temp = String.format("%02x ", aSrc);
            stringBuilder.append(temp);
        }
        return stringBuilder.toString();
    }

}
