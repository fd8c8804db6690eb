package io.mega.megablelib;

import io.mega.megablelib.model.bean.MegaAdvLvMi;
import io.mega.megablelib.model.bean.MegaAdvOnly;
import io.mega.megablelib.model.bean.MegaAdvV2;

/**
 * Parse the advertising package and generate different MegaAdvOnly objects
 * according to the version.
 */
public class MegaAdvParse {

    /**
     * Parse LP-MI Advertising package.
     *
     * @param advData byte array of advertising data
     */
    public static MegaAdvLvMi parseAdvForLvMi(byte[] advData) {
        if (advData[5] != 0x4c || advData[6] != 0x4d) {
            return null;
        }
        //  bit 0-2：hr
        //  bit 3-4：accel event type
        //  bit 5：accel event happen
        //  bit 6：wear_detected
        //  bit 7：ble_connected
        //  bit 8：sleep on
        //  bit 9：sleep flag
        //  bit 10-11：sleep type
        //  bit 12-15: state
        int lowByte = 0;
        int highByte = 0;
        for (int i = 9; i <= 10; i++) {
            switch (i) {
                case 9:
                    lowByte = advData[i] & 0x00ff;
                    break;
                case 10:
                    highByte = (advData[i] << 8) & 0xff00;
                    break;
            }
        }
        short v = (short) (highByte | lowByte);
        int hr = v & 0x0007;
        int accEventType = (v >> 3) & 0x0003;
        int accEventHappen = (v >> 5) & 0x0001;
        int wearDetect = (v >> 6) & 0x0001;
        int bleConnected = (v >> 7) & 0x0001;
        int sleepOn = (v >> 8) & 0x0001;
        int sleepFlag = (v >> 9) & 0x0001;
        int sleepType = (v >> 10) & 0x0003;
        int state = (v >> 12) & 0x000f;
        return new MegaAdvLvMi(
                hr, accEventType, accEventHappen, wearDetect, bleConnected, sleepOn, sleepFlag, sleepType, state);
    }

    /**
     * Make the advertising version V1 object
     *
     * @param advRaw raw data of advertising
     * @param i      index of package length
     * @param name   name of device
     * @param mac    adress of device
     * @param ver    version of device
     */
    public static MegaAdvOnly parseByProtocol1(int[] advRaw, int i, String name, String mac, int ver) {
        int type = advRaw[i + 3];
        int bit = advRaw[i + 4];
        int week = advRaw[i + 5];
        int[] snRaw = {advRaw[i + 12],
                advRaw[i + 13],
                advRaw[i + 14],
                advRaw[i + 15],
                advRaw[i + 16],
                advRaw[i + 17]};
        String sn = UtilsBle.parseSnEnter(snRaw);
        int mon_cycle = advRaw[i + 18];
        int mon_ch_num = advRaw[i + 19];
        int deepsleep_cycle = advRaw[i + 20];
        int slot = advRaw[i + 21];
        int slot_hr = advRaw[i + 22];
        int slot_sleep_pcrs = advRaw[i + 23];
        int slot_blood = advRaw[i + 24];

        return new MegaAdvOnly(
                name,
                mac,
                ver,
                type,
                bit,
                week,
                sn,
                mon_cycle,
                mon_ch_num,
                deepsleep_cycle,
                slot,
                slot_hr,
                slot_sleep_pcrs,
                slot_blood);
    }

    /**
     * Make the advertising version V2 object
     *
     * @param rawData raw data of advertising
     */
    public static MegaAdvV2 parseV2(byte[] rawData) {
        // 62-byte payload, the device name "MRingV2" sits at index 53..59
        if (rawData.length != 62) {
            return null;
        }

        int[] advRaw = UtilsData.toUnsignedInts(rawData);
        // parse content
        if (advRaw[53] != 'M' || advRaw[54] != 'R' || advRaw[55] != 'i' || advRaw[56] != 'n' || advRaw[57] != 'g') {
            return null;
        }
        if (advRaw[58] != 'V' || advRaw[59] != '2') {
            return null;
        }
        int[] snRaw = {
                advRaw[42],
                advRaw[43],
                advRaw[44],
                advRaw[45],
                advRaw[46],
                advRaw[47],
        };
        String sn = UtilsBle.parseSnEnter(snRaw);
        int battery_level = advRaw[34];
        int battery_state = advRaw[35];
        int in_sleep = advRaw[48];
        int spo2err = advRaw[49];

        return new MegaAdvV2(null, sn, battery_level, battery_state, in_sleep == 1, spo2err);
    }

    /**
     * Make the advertising version V3 object
     *
     * @param rawData raw data of advertising
     */
    public static MegaAdvOnly parseV3(byte[] rawData) {
        if (rawData.length != 62) {
            return null;
        }

        int[] advRaw = UtilsData.toUnsignedInts(rawData);
        // parse content, each structure starts with its length byte
        int i = 0;
        // 1. skip the first three structures
        i += advRaw[0] + 1;
        i += advRaw[i] + 1;
        i += advRaw[i] + 1;

        // 2. Mac address, stored in reverse order at the end of the structure
        int includeLen = advRaw[i];
        String mac = String.format("%02X:%02X:%02X:%02X:%02X:%02X",
                advRaw[i + includeLen],
                advRaw[i + includeLen - 1],
                advRaw[i + includeLen - 2],
                advRaw[i + includeLen - 3],
                advRaw[i + includeLen - 4],
                advRaw[i + includeLen - 5]);
        i += includeLen + 1;

        // 3. Length, Data Type, Local Name
        includeLen = advRaw[i];
        StringBuilder name = new StringBuilder();
        for (int j = 0; j < includeLen - 1; j++) {
            name.append((char) advRaw[i + 2 + j]);
        }
        i += includeLen + 1;
        // 4. Manufacturer specific data, byte 2 holds the protocol version
        int full_buffer = advRaw[i + 2];
        if(full_buffer == 0x01){
            return parseByProtocol1(advRaw, i, name.toString(), mac,full_buffer);
        }else{
            return null;
        }

    }
}
