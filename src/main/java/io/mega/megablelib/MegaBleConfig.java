/*
 * Collects the fixed identifiers the BLE library shares: GATT service, characteristic and
 * descriptor UUIDs, numeric command codes, and tables linking serial-number type codes to model
 * strings and prefixes. Every member is public static final, so callers read the values directly
 * and the class has no state or call order. The four tables are HashMap anonymous subclasses
 * filled by instance initializer blocks when the class loads. Final fixes only the reference, so
 * any caller can still change their entries for every other user.
 */
package io.mega.megablelib;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class MegaBleConfig {

    /**
     * Values of the form 0000xxxx-0000-1000-8000-00805f9b34fb are 16-bit short identifiers placed
     * in the Bluetooth base UUID. This group runs from FAB1 to FAB6.
     */
    public static final UUID ringServiceUuid = UUID.fromString("0000FAB1-0000-1000-8000-00805f9b34fb");
    public static final UUID ringWriteUuid = UUID.fromString("0000FAB2-0000-1000-8000-00805f9b34fb");
    public static final UUID ringNotifyUuid = UUID.fromString("0000FAB3-0000-1000-8000-00805f9b34fb");
    public static final UUID ringReadUuid = UUID.fromString("0000FAB4-0000-1000-8000-00805f9b34fb");
    public static final UUID ringIndicateUuid = UUID.fromString("0000FAB5-0000-1000-8000-00805f9b34fb");
    public static final UUID ringControlUuid = UUID.fromString("0000FAB6-0000-1000-8000-00805f9b34fb");

    /**
     * This is the standard Client Characteristic Configuration descriptor (short value 2902),
     * which a client writes to turn notifications or indications on for a characteristic.
     * UUID.fromString ignores hex case, so the upper-case digits here still equal the same UUID
     * written in lower case.
     */
    public static final UUID clientConfigDescriptorUuid = UUID.fromString("00002902-0000-1000-8000-00805F9B34FB");

    public static final UUID otaServiceUuid = UUID.fromString("0000FAF1-0000-1000-8000-00805f9b34fb");
    public static final UUID otaDataUuid = UUID.fromString("0000FAF3-0000-1000-8000-00805f9b34fb");

    /**
     * This pair and the custom and second groups below are full 128-bit UUIDs outside the
     * Bluetooth base, so they have no 16-bit short form.
     */
    public static final UUID dfuServiceUuid = UUID.fromString("00001530-1212-efde-1523-785feabcd123");
    public static final UUID dfuControlUuid = UUID.fromString("00001531-1212-efde-1523-785feabcd123");

    public static final UUID customServiceUuid = UUID.fromString("F86AFEE0-8B6A-11E9-B0EB-80A589E0081A");
    public static final UUID customWriteUuid = UUID.fromString("F86AFEE1-8B6A-11E9-B0EB-80A589E0081A");
    public static final UUID customNotifyUuid = UUID.fromString("F86AFEE2-8B6A-11E9-B0EB-80A589E0081A");
    public static final UUID customExtraUuid = UUID.fromString("F86AFEE3-8B6A-11E9-B0EB-80A589E0081A");

    public static final UUID secondServiceUuid = UUID.fromString("4999FEF0-8CFD-11E9-AF28-80A589E0081A");
    public static final UUID secondNotifyUuid = UUID.fromString("4999FEF2-8CFD-11E9-AF28-80A589E0081A");

    public static final UUID dfuSecureServiceUuid = UUID.fromString("0000fe59-0000-1000-8000-00805f9b34fb");

    public static final UUID vendorServiceUuid = UUID.fromString("8ec90003-f315-4f60-9fb8-838830daea50");

    /**
     * This shares 208 with CMD_V2_MODE_SPO_MONITOR, so a switch cannot list both as case labels,
     * and a received 208 matches either name. Codes above 127 do not fit Java's signed byte:
     * (byte) 208 is -48, so a received byte must be masked with & 0xFF before it is compared with
     * these ints.
     */
    public static final int CMD_MONITOR = 208;

    public static final int CMD_V2_MODE_SPO_MONITOR = 208;
    public static final int CMD_V2_PERIOD_MONITOR_ENSURE = 206;
    public static final int CMD_V2_PERIOD_MONITOR_INDIC = 207;
    public static final int CMD_V2_PERIOD_MONITOR_SET = 217;
    public static final int CMD_V2_MODE_ECG_BP = 212;
    public static final int CMD_V2_MODE_SPORT = 213;
    public static final int CMD_V2_MODE_DAILY = 214;
    public static final int CMD_V2_ENABLED_HRV = 205;
    public static final int CMD_V2_MODE_LIVE_SPO = 215;
    public static final int CMD_V2_APP_NOTIFY_DFU_CMD = 216;
    public static final int CMD_V2_MODE_PULSE = 219;
    public static final int CMD_V2_SET_GLU = 221;
    public static final int CMD_V2_GET_RECORD_LENGTH = 238;
    public static final int CMD_V2_GET_MODE = 246;
    public static final int CMD_V2_GET_BOOTUP_TIME = 247;
    public static final int CMD_V2_CLEAR_FLASH_CACHE = 252;
    public static final int CMD_V2_GET_PERIOD_SETTING = 248;
    public static final int CMD_TEST_AGEING = 128;
    public static final int CMD_TEST_LARGER_SMALL_CONSUME = 129;
    /**
     * This shares 160 with NOTIFY_TEMP and with MegaBleConst.STATUS_RTC_ERR, so the value alone
     * cannot tell them apart.
     */
    public static final int CMD_TEST_OVER = 160;
    public static final int CMD_TEST_BLACK_OUT = 130;
    public static final int CMD_TEST_BURN_SN = 179;
    public static final int CMD_TEST_COPY_IMAGE = 159;
    /**
     * At 36, this is the only command code below 128, so it is the only one unchanged by a cast to
     * byte.
     */
    public static final int CMD_TEST_COVER_GLUE = 36;
    public static final int CMD_FAKEBIND = 176;
    public static final int CMD_FINDME = 177;
    public static final int CMD_SHUTDOWN = 178;
    public static final int CMD_APP_CLEAR_DATA = 184;
    public static final int CMD_SETTIME = 224;
    public static final int CMD_CRASHLOG = 243;
    public static final int CMD_RESET = 226;
    public static final int CMD_SETUSERINFO = 227;
    public static final int CMD_LIVECTRL = 237;
    public static final int CMD_HEARTBEAT = 211;
    public static final int CMD_SYNCDATA = 235;
    public static final int CMD_RAWDATA = 240;
    public static final int CMD_NOTIBATT = 210;
    public static final int CMD_NOTISTEP = 233;
    public static final int NOTIFY_TEMP = 160;
    public static final int CMD_MODE_TEMP = 220;

    /**
     * Maps type code to model string. Key 6 is absent, so get(6) returns null. Key 7 is put before
     * 4, which has no effect because HashMap keeps no insertion order.
     */
    public static final Map<Integer, String> RING_SN_TYPE = new HashMap<Integer, String>() {{
        put(0, "E01A");
        put(1, "P11B");
        put(2, "P11C");
        put(3, "P11D");
        put(7, "P11T");
        put(4, "E11D");
        put(5, "OXM");
    }};


    /**
     * Keys run from 0 to 5 with no gaps, and any other code gives null from get.
     */
    public static final Map<Integer, String> NEWEEG_SN_TYPE = new HashMap<Integer, String>() {{
        put(0, "EEGD");
        put(1, "ECGD");
        put(2, "EMGD");
        put(3, "EOGD");
        put(4, "LMR");
        put(5, "BPR");
    }};


    /**
     * Only type 5 has a prefix list, and get with any other key returns null rather than an empty
     * list. Arrays.asList lists are fixed-size, so add or remove on them throws
     * UnsupportedOperationException.
     */
    public static final Map<Integer, List<String>> snPrefixesByType = new HashMap<Integer, List<String>>() {{
        put(5, Arrays.asList("C11E", "P11E", "P11F", "C11H", "P11G", "P11H"));
    }};


    /**
     * The keys are exactly the six prefixes listed under type 5 above. C11E maps to (2, 3) and the
     * other five map to (1, 2). Lookup is case-sensitive, so get("c11e") returns null.
     */
    public static final Map<String, List<Integer>> snTypesByPrefix = new HashMap<String, List<Integer>>() {{
        put("C11E", Arrays.asList(2, 3));
        put("P11E", Arrays.asList(1, 2));
        put("P11F", Arrays.asList(1, 2));
        put("C11H", Arrays.asList(1, 2));
        put("P11G", Arrays.asList(1, 2));
        put("P11H", Arrays.asList(1, 2));
    }};

}
