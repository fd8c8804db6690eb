package io.mega.megablelib;

import android.bluetooth.BluetoothGatt;

import io.mega.megablelib.model.MegaBleDevice;
import io.mega.megablelib.model.MegaBleLive;
import io.mega.megablelib.model.bean.MegaBleHeartBeat;
import io.mega.megablelib.model.bean.MegaLiveTemperature;
import io.mega.megablelib.model.bean.MegaV2LiveSleep;
import io.mega.megablelib.model.bean.MegaV2LiveSpoMonitor;
import io.mega.megablelib.model.bean.MegaV2LiveSport;
import io.mega.megablelib.model.bean.MegaV2Mode;
import io.mega.megablelib.model.bean.MegaV2PeriodSetting;

/**
 * MegaBleService callback
 */
public abstract class MegaBleCallback {
    /**
     * Connection changed callback
     *
     * @param isConnected
     * @param device
     */
    public void onConnectionStateChange(boolean isConnected, MegaBleDevice device) {
    }

    /**
     * Connection state changed callback
     *
     * @param gatt
     * @param status
     * @param newState
     */
    public void onRawConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
    }

    /**
     * DFU connection change callback
     *
     * @param isConnected
     * @param device
     */
    public void onDfuBleConnectionChange(boolean isConnected, MegaBleDevice device) {
    }

    /**
     * Parse data callback
     *
     * @param data
     */
    public void onRawdataParse(int[] data) {
    }

    public void onRawdataParse(byte[] bytes) {
    }

    /**
     * Sync count callback
     *
     * @param realTotalCycle
     * @param updatedSleepCycleCount
     * @param servedTodayCycleCount
     * @param servedSleepCycleCount
     */
    public void onRawdataCount(int realTotalCycle, int updatedSleepCycleCount, int servedTodayCycleCount, int servedSleepCycleCount) {
    }

    /**
     * Raw data path call back
     *
     * @param path
     */
    public void onRawdataPath(String path) {
    }

    /**
     * Receive device entity call back
     *
     * @param megaBleDevice
     */
    public void onDeviceInfoReceived(MegaBleDevice megaBleDevice) {
    }

    /**
     * Syncing data callback
     *
     * @param percent
     */
    public void onSyncingDataProgress(int percent) {
    }

    /**
     * Syncing daily data callback
     *
     * @param percent
     */
    public void onSyncingDailyDataProgress(int percent) {
    }

    /**
     * Sync finished callback
     *
     * @param allData
     */
    public void onSyncMonitorDataComplete(byte[] allData, int sStopType, int startType, String eS, int stepAddedSpoOn) {
    }

    /**
     * No data callback of monitoring data
     */
    public void onSyncNoDataOfMonitor() {

    }

    /**
     * No data callback of daily data
     */
    public void onSyncNoDataOfDaily() {

    }

    /**
     * No data callback of hrv data
     */
    public void onSyncNoDataOfHrv() {

    }

    /**
     * Sync daily data finished callback
     *
     * @param allData
     */
    public void onSyncDailyDataComplete(byte[] allData) {
    }

    /**
     * Battery callback
     *
     * @param vbatt
     * @param vusb
     */
    public void onBatteryChanged(int vbatt, int vusb) {
    }

    /**
     * New battery callback
     *
     * @param vbatt
     * @param vusb
     * @param usbIn
     */
    public void onBatteryChangedV2(int vbatt, int vusb, int usbIn) {
    }

    /**
     * RSSI callback
     *
     * @param rssi
     */
    public void onRssiReceived(int rssi) {
    }

    /**
     * Set user info callback
     */
    public void onSetUserInfo() {
    }

    /**
     * Toke callback
     *
     * @param token
     */
    public void onTokenReceived(String token) {

    }

    public void onError(int errorCode) {

    }

    /**
     * Live data callback
     *
     * @param mbd
     */
    public void onLiveDataReceived(MegaBleLive mbd) {

    }

    /**
     * Operation status callback
     *
     * @param opCode
     * @param status
     */
    public void onOperationStatus(int opCode, int status) {

    }

    /**
     * V1 monitor off callback
     *
     * @param measuredFlags
     */
    public void onV1MonitorOff(int measuredFlags) {

    }

    /**
     * V1 monitor on callback
     *
     * @param measuredFlags
     */
    public void onV1MonitorOn(int measuredFlags) {

    }

    /**
     * V2 period setting call back
     *
     * @param periodSetting
     */
    public void onV2PeriodSettingReceived(MegaV2PeriodSetting periodSetting) {

    }

    /**
     * V2 mode call back
     *
     * @param mode
     */
    public void onV2ModeReceived(MegaV2Mode mode){}

    /**
     * V2 period set success
     *
     * @param setYear
     * @param setMonth
     * @param setDay
     * @param hour
     * @param min
     * @param sec
     * @param length
     */
    public void onSetV2PeriodMonitorResult(int setYear, int setMonth, int setDay, int hour, int min, int sec, int length) {

    }

    /**
     * Device knocked
     */
    public void onKnockDevice() {

    }

    /**
     * V2 knock ready to notify alert
     *
     * @param nextSetting
     */
    public void onV2PeriodReadyWarning(byte[] nextSetting) {

    }

    /**
     * V2 knock ensure responsed
     *
     * @param thisSetting
     */
    public void onV2PeriodEnsureResponsed(byte[] thisSetting) {

    }

    /**
     * V2 alert idle
     */
    public void onIdle() {

    }

    /**
     * V2 alert start
     */
    public void onStart() {

    }

    /**
     * V2 ensure bind when can't verify
     */
    public void onEnsureBindWhenTokenNotMatch() {

    }

    /**
     * DFU notify stop ble
     */
    public void onReadyToDfu() {

    }

    /**
     * V2 live sleep
     *
     * @param light
     */
    public void onV2LiveSleep(MegaV2LiveSleep light) {

    }

    /**
     * V2 spo monitor
     *
     * @param monitor
     */
    public void onV2LiveSpoMonitor(MegaV2LiveSpoMonitor monitor) {

    }

    /**
     * V2 live daily
     */
    public void onV2LiveDaily() {

    }

    /**
     * V2 sport mode
     *
     * @param sport
     */
    public void onV2LiveSport(MegaV2LiveSport sport) {

    }

    /**
     * Device send boot up time
     *
     * @param epochTime
     */
    public void onV2BootupTimeReceived(long epochTime) {

    }

    /**
     * Device send live normal heart beat
     *
     * @param heartBeat
     */
    public void onHeartBeatReceived(MegaBleHeartBeat heartBeat) {

    }

    /**
     * Device send live temperature
     *
     * @param result
     */
    public void onLiveTemperature(MegaLiveTemperature result) {

    }

    /**
     * Device send light leak result
     *
     * @param result
     */
    public void onTestLightLeakResult(int[] result) {

    }

    /**
     * Device send cover glue result
     *
     * @param result
     */
    public void onTestCoverGlueResult(int[] result) {

    }

    /**
     * Device send HR result in test mode
     *
     * @param result
     */
    public void onTestReceivedHrTestResult(int[] result) {

    }

    /**
     * Device send old alg result in test mode
     *
     * @param result
     */
    public void onTestReceivedFastOldResult(int[] result) {

    }

    /**
     * Device send AD result in test mode
     *
     * @param result
     */
    public void onTestReceivedADTestResult(int[] result) {

    }

    /**
     * Device send Gsensor result in test mode
     *
     * @param result
     */
    public void onTestReceivedGsensorTestResult(int[] result) {

    }

    /**
     * Device send charge result in test mode
     *
     * @param result
     */
    public void onTestReceivedChargerTestResult(int[] result) {

    }

    /**
     * Device send bq result in test mode
     *
     * @param result
     */
    public void onTestReceivedBQTestResult(int[] result) {

    }

    public void onTestOutDeviceStandbyCurrent(int[] result) {

    }

    public void onTestInDeviceStandbyCurrent(int[] result) {

    }

    public void onTestInDevicePNCurrentResult(int[] result) {

    }

    public void onTestOutDevicePNCurrentResult(int[] result) {

    }

    public void onTestOutDeviceLED(int[] result) {

    }

    public void onTestInDeviceLED(int[] result) {
    }

    public void onTestOutDevicePD(int[] result) {

    }

    public void onTestInDevicePD(int[] result) {

    }

    public void onTestReceivedNordicId(String nordicId) {

    }

    /**
     * Serial number read callback
     *
     * @param bytes
     */
    public void onReadSn(byte[] bytes) {

    }

    public void onCrashLogReceived(byte[] bytes) {

    }
}
