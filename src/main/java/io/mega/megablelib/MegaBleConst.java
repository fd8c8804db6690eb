/*
 * Defines the integer codes the library uses for connection priority, errors and device status,
 * device modes, raw-data kinds and ageing results, all public static final with no instance state.
 * Groups reuse numbers: 0 is STATUS_OK, ERROR_ENABLE_UPDATE_PIPES, STATUS_LIVE_VALID and
 * CONNECTION_PRIORITY_BALANCED. A value therefore means something only together with the group it
 * was read from.
 */
package io.mega.megablelib;

public class MegaBleConst {
    public static final int CONNECTION_PRIORITY_BALANCED = 0;
    public static final int CONNECTION_PRIORITY_HIGH = 1;
    public static final int CONNECTION_PRIORITY_LOW_POWER = 2;

    public static final int ERROR_ENABLE_UPDATE_PIPES = 0;
    public static final int ERROR_BLE_NO_SUPPORT = -1;

    public static final int STATUS_OK = 0;
    public static final int STATUS_NO_DATA = 2;

    /**
     * Both error codes sit at 40000 or above and ERROR_BLE_NO_SUPPORT is negative. This keeps all
     * three outside the 0 to 255 range of one unsigned byte, where every status code in this class
     * lies.
     */
    public static final int ERROR_BIND = 40000;
    public static final int ERROR_INDICATE_NULL = 40001;

    /**
     * Modes are numbered 1 to 5, and no mode uses 0.
     */
    public static final int MODE_SLEEP = 1;
    public static final int MODE_SPORT = 2;
    public static final int MODE_DAILY = 3;
    public static final int MODE_LIVE_SPO_MONITOR = 4;
    public static final int MODE_BP = 5;

    public static final int STATUS_CMD_PARAM_CANNOT_RESOLVE = 33;
    public static final int STATUS_MONITOR_IS_WORKING = 34;
    public static final int STATUS_RECORDS_CTRL_ERR = 35;
    public static final int STATUS_AFE44XX_IS_MONITORING = 36;
    public static final int STATUS_AFE44XX_IS_SPORTING = 37;
    public static final int STATUS_SLEEPID_ERR = 32;
    /**
     * The device failure codes run from 159 to 176. 160 here equals MegaBleConfig.CMD_TEST_OVER
     * and NOTIFY_TEMP.
     */
    public static final int STATUS_RTC_ERR = 160;    //RTC错误
    public static final int STATUS_LOWPOWER = 161;    //Bat 不足
    public static final int STATUS_SPO2_HR_ERR = 162;    //血氧电路错误
    public static final int STATUS_FLASH_ERR = 163;    //FLASH 错误
    public static final int STATUS_REFUSED = 164;        //拒绝操作
    public static final int STATUS_44XX_ERR = 165;    //44XX 电路错误
    public static final int STATUS_GSENSOR_ERR = 166;
    public static final int STATUS_BQ25120_IS_FAULT = 167;
    public static final int STATUS_DEVICE_HW_ERR = 176;
    public static final int STATUS_UNKNOWN_CMD = 159;

    public static final int STATUS_LIVE_VALID = 0;
    public static final int STATUS_LIVE_PREPARING = 1;
    public static final int STATUS_LIVE_INVALID = 2;

    /**
     * 255 is the largest value one unsigned byte can hold.
     */
    public static final int STATUS_DEVICE_UNKNOWN_ERR = 255;

    public static final int STATUS_RECORDS_NO_STOP = 193;
    public static final int STATUS_RECORDS_TIME_SHORT = 192;

    /**
     * These run consecutively from 90 to 96, one value per name from NONE to PTT.
     */
    public static final int RAW_DATA_NONE_WORD = 90;
    public static final int RAW_DATA_ACC_WORD = 91;
    public static final int RAW_DATA_GYRO_WORD = 92;
    public static final int RAW_DATA_IMU_WORD = 93;
    public static final int RAW_DATA_SPO2_WORD = 94;
    public static final int RAW_DATA_EHR_WORD = 95;
    public static final int RAW_DATA_PTT_WORD = 96;

    //AGEING
    public static final int STATUS_AGEING_UNCHARGING = 48;
    /**
     * PASS is 3 while the other ageing codes run from 48 to 52, so a range test over 48 to 52
     * would miss a passed result.
     */
    public static final int STATUS_AGEING_PASS = 3;
    public static final int STATUS_AGEING_NORECORDS = 49;
    public static final int STATUS_AGEING_OPERATION_FAULT = 50;
    public static final int STATUS_AGEING_TESTING = 51;
    public static final int STATUS_AGEING_TIME_ERROR = 52;



}
