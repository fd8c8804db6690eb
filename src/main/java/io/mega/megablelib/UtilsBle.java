/*
 * Decodes device-info bytes and BLE scan records into readable fields, and converts serial numbers
 * between a packed six-byte form and text. parseDeviceInfo unpacks version nibbles, hardware flag
 * bits and run state, and passes bytes 5–10 to parseSnEnter. parseSnEnter reads a format flag and
 * the low bits of byte 5 to pick one of the parseSnV0–V3 decoders. reverseSnToBytes goes the other
 * way: it picks an encoder from the text length and from a prefix looked up in the MegaBleConfig
 * tables, so the decoders and encoders depend on those tables staying consistent.
 */
package io.mega.megablelib;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class UtilsBle {
    /**
     * Expects at least 13 values in the range 0–255, as toUnsignedInts produces, and reads indices
     * 0–12. Byte 0 holds the hardware major and minor numbers in its high and low nibbles, byte 1
     * the firmware ones, bytes 2–3 a big-endian build number and byte 4 the bootloader version.
     * For example, byte 1 = 0x23 with bytes 2–3 = 0x01, 0x05 gives fwVer "2.3.261".
     */
    public static HashMap<String, String> parseDeviceInfo(int[] deviceInfo){
        int hwMinor = (deviceInfo[0] & 0x0F);
        int hwMajor = (deviceInfo[0] & 0xF0) >> 4;
        int fwMinor = (deviceInfo[1] & 0x0F);
        int fwMajor = (deviceInfo[1] & 0xF0) >> 4;
        int fwBuild = ((deviceInfo[2]) << 8) | deviceInfo[3];
        int blMinor = (deviceInfo[4] & 0x0F);
        int blMajor = (deviceInfo[4] & 0xF0) >> 4;
        String sn = parseSnEnter(new int[]{deviceInfo[5], deviceInfo[6], deviceInfo[7], deviceInfo[8], deviceInfo[9], deviceInfo[10]});
        // byteToBits puts bit i at index i, so flagI2C is the least significant bit of byte 11 and
        // flagBQ is bit 3.
        short[] hwFlags = UtilsData.byteToBits((byte)deviceInfo[11]);
        short flagI2C = hwFlags[0];
        short flagAcc = hwFlags[1];
        short flag4404 = hwFlags[2];
        short flagBQ = hwFlags[3];
        // Firmware major 3 or lower labels bits 2 and 3 as 4404 and BQ, and newer firmware labels
        // the same bits 4900 and TMP. Only this text changes, and the map stores i2c and acc but
        // not these two flags.
        String dbgFlag = (fwMajor <= 3) ? ("I2C[" + ((flagI2C !=0) ? "y":"n") + "] " +
                "GS[" + ((flagAcc !=0) ? "y":"n") + "] " +
                "4404[" + ((flag4404 !=0) ? "y":"n") + "] " +
                "BQ[" + ((flagBQ !=0) ? "y":"n") + "] ") :
                ("I2C[" + ((flagI2C !=0) ? "y":"n") + "] " +
                        "GS[" + ((flagAcc !=0) ? "y":"n") + "] " +
                        "4900[" + ((flag4404 !=0) ? "y":"n") + "] " +
                        "TMP[" + ((flagBQ !=0) ? "y":"n") + "] ") ;
        // In byte 12, 0 means off, 1 means on and any other value means pause. isRunning is true
        // for every non-zero value, so pause also counts as running.
        String isRun = (deviceInfo[12] == 0) ? "off" :
                ((deviceInfo[12] == 1) ? "on" : "pause");
        boolean isRunning = ( (deviceInfo[12] == 0) ? false: true );
        String devHwVer = String.format("%s.%s", hwMajor ,hwMinor);
        String devFwVer = String.format("%s.%s.%s", fwMajor ,fwMinor ,fwBuild);
        String devBlVer = String.format("%s.%s", blMajor ,blMinor);
        // otherInfo leaves out the firmware version, which has its own fwVer key.
        String desc = String.format("HW: v%s BL: v%s hwCheck: %s run: %s" ,devHwVer , devBlVer ,dbgFlag , isRun);

        // Every value is a string, and the boolean ones are "true" or "false".
        HashMap<String, String> hashMapDeviceInfo = new HashMap<String, String>();
        hashMapDeviceInfo.put("otherInfo" , desc);
        hashMapDeviceInfo.put("hwVer" , devHwVer);
        hashMapDeviceInfo.put("fwVer" , devFwVer);
        hashMapDeviceInfo.put("blVer" , devBlVer);
        hashMapDeviceInfo.put("sn" , sn);
        hashMapDeviceInfo.put("isRunning" , String.valueOf(isRunning));
        hashMapDeviceInfo.put("i2c" , String.valueOf(flagI2C != 0));
        hashMapDeviceInfo.put("acc" , String.valueOf(flagAcc != 0));

        return hashMapDeviceInfo;
    }

    /**
     * Returns null for records shorter than 42 bytes. Otherwise bytes 15–20 and bytes 36–41 are
     * each read from last to first as colon-separated uppercase hex and returned as {default,
     * real}. For example, bytes 15–20 = 01 02 03 04 05 06 give "06:05:04:03:02:01".
     */
    public static String[] getAdvMac(byte[] scanRecord){
        String defaultMacAddr = null;
        String realMacAddr = null;

        if (scanRecord.length >= 42) {
            //reverse order
            String temp = String.format("%S:%S:%S:%S:%S:%S" ,
                    String.format("%02x", scanRecord[20] & 0xFF),
                    String.format("%02x", scanRecord[19] & 0xFF),
                    String.format("%02x", scanRecord[18] & 0xFF),
                    String.format("%02x", scanRecord[17] & 0xFF),
                    String.format("%02x", scanRecord[16] & 0xFF),
                    String.format("%02x", scanRecord[15] & 0xFF)
            );
            defaultMacAddr = temp;

            temp = String.format("%S:%S:%S:%S:%S:%S" ,
                    String.format("%02x", scanRecord[41] & 0xFF),
                    String.format("%02x", scanRecord[40] & 0xFF),
                    String.format("%02x", scanRecord[39] & 0xFF),
                    String.format("%02x", scanRecord[38] & 0xFF),
                    String.format("%02x", scanRecord[37] & 0xFF),
                    String.format("%02x", scanRecord[36] & 0xFF)
            );
            realMacAddr = temp;
        }else{
            return null;
        }
        return new String[]{defaultMacAddr, realMacAddr};

    }

    /**
     * Takes six values in the range 0–255 and prints them to standard output. The top three bits
     * of byte 0 select the format: 1 goes to parseSnV1, 0 is split further by byte 5, and any
     * other value returns an empty string. For example, byte 0 = 0x20 gives flag 1.
     */
    public static String parseSnEnter(int[] snBytes){
        System.out.println("--->" + Arrays.toString(snBytes));
        // SN format version in bits 13-15 of the first two bytes
        int flag187c = (((snBytes[0] << 8) | snBytes[1]) >> 13) & 7;
        String sn = "";
        if (flag187c == 1){
            sn = parseSnV1(snBytes);
        }  else if (flag187c == 0){
            // The V2 test runs first, so a byte 5 with its top bit set and low bits 5 fails it and
            // is decoded as V3.
            if (((snBytes[5] >> 7) & 1) == 1 &&
                    ((snBytes[5] >> 0) & 7) == 0 ) {     /*V2*/
                sn = parseSnV2(snBytes);
            } else if (((snBytes[5] >> 0) & 7) == 5){   /*V3*/
                sn = parseSnV3(snBytes);
            } else{
                sn = parseSnV0(snBytes);
            }
        }

        return sn;
    }

    /**
     * Builds the prefix, a two-digit year from byte 0, a two-digit week from byte 1 and a
     * six-digit batch from bytes 2–4 read big-endian. The prefix is the RING_SN_TYPE name for the
     * low three bits of byte 5; unless that name is P11T, bits 3–6 of byte 5 are appended as a
     * number. For example, bytes {24, 10, 0, 1, 0x2C} give "24", "10" and "000300".
     */
    public static String parseSnV0(int[] sysInfoData){
        String snPrefix = MegaBleConfig.RING_SN_TYPE.get(sysInfoData[5] & 7).equals("P11T") ? MegaBleConfig.RING_SN_TYPE.get(sysInfoData[5] & 7) : MegaBleConfig.RING_SN_TYPE.get(sysInfoData[5] & 7) + ((sysInfoData[5] >> 3) & 0x0f);
        String productYear = String.format(Locale.ENGLISH, "%s%02d", snPrefix , sysInfoData[0]);
        String productWeek = String.format(Locale.ENGLISH, "%02d", sysInfoData[1]);
        String batch = String.format(Locale.ENGLISH, "%06d" , ((sysInfoData[2] << 16) | (sysInfoData[3]<< 8) | sysInfoData[4]));

        return String.format(Locale.ENGLISH, "%s%s%s" , productYear , productWeek, batch);
    }

    public static String parseSnV1(int[] sysInfoData){
        // Bytes 0–1 read big-endian hold the year in bits 7–12 (0–63) and the week in bits 3–6
        // (0–15). For example, 0x2C 0x50 gives year 24 and week 10.
        int productYear = ((sysInfoData[0] << 8 ) | sysInfoData[1])>>7 & 0x3f;
        int productWeek = ((sysInfoData[0] << 8 ) | sysInfoData[1])>>3 & 0x0f;
        int batch = (sysInfoData[2] << 16) | (sysInfoData[3]<< 8) | sysInfoData[4];
        // hw1 is taken from bits 5–7 of byte 5 and hw0 from bit 4.
        int hw1 = (sysInfoData[5] >> 5) & 0x07;
        int hw0 = (sysInfoData[5] >> 4) & 0x01;
        int type = 0;
        String product = "0000";

        // When the low nibble of byte 5 is 5, the prefix list for type 5 is indexed by hw1 and
        // that prefix's type list by hw0. Exactly 0x1D gives C11E type 4. Any other low nibble of
        // 1 gives C11E with type 7 plus the high nibble, and 10 becomes 6; for example, 0x21 gives
        // type 9. Other values keep "0000" and type 0. A lookup exception is printed and yields an
        // empty string.
        try{
            if ((sysInfoData[5] & 0x0f) == 5){
                int snType = sysInfoData[5] & 0x0f;
                product = MegaBleConfig.snPrefixesByType.get(snType).get(hw1);
                type = MegaBleConfig.snTypesByPrefix.get(product).get(hw0);
            } else if (sysInfoData[5] == 0x1D){                    //C11E
                product = "C11E";
                type = 4;
            } else  if ((sysInfoData[5] & 0x0f) ==  1){             //C11E
                product = "C11E";
                type = 7 + (sysInfoData[5]>>4);
                if (type == 10){
                    type = 6;
                }
            }

            // A four-character product with a one-digit type gives 15 characters, for example
            // "C11E9" + "24" + "10" + "000300".
            return String.format(Locale.ENGLISH, "%s%d%02d%02d%06d", product, type, productYear, productWeek, batch);
        }catch (Exception e){
            e.printStackTrace();
        }

        return "";
    }

    /**
     * Uses the same layout as V0, but the prefix is the NEWEEG_SN_TYPE name for bits 3–5 of byte 5
     * and the batch is padded to four digits.
     */
    public static String parseSnV2(int[] sysInfoData){
        String snPrefix = MegaBleConfig.NEWEEG_SN_TYPE.get( (sysInfoData[5] >> 3) & 7);
        String productYear = String.format(Locale.ENGLISH, "%s%02d", snPrefix , sysInfoData[0]);
        String productWeek = String.format(Locale.ENGLISH, "%02d", sysInfoData[1]);
        String batch = String.format(Locale.ENGLISH, "%04d" , ((sysInfoData[2] << 16) | (sysInfoData[3]<< 8) | sysInfoData[4]));

        return String.format(Locale.ENGLISH, "%s%s%s" , productYear , productWeek, batch);
    }

    /**
     * The prefix is the RING_SN_TYPE name for the low three bits of byte 5, followed by the bits
     * from bit 3 up, plus one, masked to 0–15. For example, byte 5 = 0x0D gives key 5 and suffix
     * 2. reverseSnToBytesV5 subtracts that one again.
     */
    public static String parseSnV3(int[] sysInfoData){
        String snPrefix = (String)MegaBleConfig.RING_SN_TYPE.get((sysInfoData[5] >> 0) & 7) + (( (sysInfoData[5] >> 3)+1 ) & 0x0f);
        String productYear = String.format(Locale.ENGLISH, "%s%02d", snPrefix,  sysInfoData[0]);
        String productWeek = String.format(Locale.ENGLISH, "%02d", sysInfoData[1]);
        String batch = String.format(Locale.ENGLISH, "%04d" , ((sysInfoData[2] << 16) | (sysInfoData[3]<< 8) | sysInfoData[4]));

        return String.format(Locale.ENGLISH, "%s%s%s" , productYear , productWeek, batch);
    }

    /**
     * Accepts only 11, 12 or 15 characters and returns null otherwise; the text is uppercased
     * before matching. The prefix is three characters for 11-character numbers and for those
     * starting with OXM, and four characters otherwise.
     */
    public  static byte[] reverseSnToBytes(String sn){
        if((sn == null) || (sn.length() != 15 && sn.length() != 12 && sn.length()!=11 )){
            return null;
        }

        sn = sn.toUpperCase();
        String prefix ;
        if (sn.length() == 11){
            prefix = sn.substring(0, 3);
        }else if(sn.startsWith("OXM")){
            prefix = sn.substring(0, 3);
        }else{
            prefix = sn.substring(0, 4);
        }

        // Fifteen characters with a ring name use V1 and otherwise try the type-5 prefix list
        // (V2). Twelve characters use V5 for ring names and V3 for NEWEEG names. Eleven characters
        // with a NEWEEG name use V4. Anything left unmatched falls through to null.
        if (sn.length() == 15){
            if( (MegaBleConfig.RING_SN_TYPE.containsValue(prefix)) ){
                return reverseSnToBytesV1(sn);
            } else {
                try {
                    if (MegaBleConfig.snPrefixesByType.get(5).contains(prefix)) {
                        return reverseSnToBytesV2(sn);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }

        if (sn.length() == 12){
            if(MegaBleConfig.RING_SN_TYPE.containsValue(prefix)){
                return reverseSnToBytesV5(sn);
            }else if(MegaBleConfig.NEWEEG_SN_TYPE.containsValue(prefix)){
                return reverseSnToBytesV3(sn);
            }
        }

        if (sn.length() == 11) {
            if (MegaBleConfig.NEWEEG_SN_TYPE.containsValue(prefix)) {
                return reverseSnToBytesV4(sn);
            }
        }

        return null;
    }

    /**
     * Text layout: a four-character product, a one-digit type, a two-digit year, a two-digit week
     * and a six-digit batch. The product's RING_SN_TYPE key goes in the low bits of byte 5 and the
     * type is shifted three bits above it. An unknown product returns null, and non-digit fields
     * throw NumberFormatException.
     */
    public static byte[] reverseSnToBytesV1(String sn){
        String product = sn.substring(0, 4);
        int type = Integer.parseInt(sn.substring(4, 5),10);
        int year = Integer.parseInt(sn.substring(5, 7), 10);
        int week = Integer.parseInt(sn.substring(7, 9), 10);
        int batch = Integer.parseInt(sn.substring(9), 10);
        int productType = -1;
        for (Map.Entry<Integer, String> entry : MegaBleConfig.RING_SN_TYPE.entrySet()) {
            if (entry.getValue().equals(product)){
                productType = entry.getKey();
            }
        }
        if (productType == -1){
            return null;
        }

        byte b1             = (byte)((productType    << 0) & 0xff);
        byte b2            = (byte)((type             << 3) & 0xff);
        byte[] snBytes = UtilsData.concatBytes( new byte[]{(byte)year} ,
                                                new byte[]{(byte)week} ,
                                                new byte[]{(byte)((batch & 0x00ff0000) >> 16)} ,
                                                new byte[]{(byte)((batch & 0x0000ff00) >> 8)} ,
                                                new byte[]{(byte)(batch & 0x000000ff)} ,
                                                new byte[]{ (byte)( b2 | b1 )} );

        return snBytes;
    }

    /**
     * Uses the V1 text layout. hw1 is the prefix's index in the type-5 list and hw0 is the type's
     * index in that prefix's type list. Numbers starting with C11E4 skip the lookup and get byte 5
     * = 29, which is 0x1D, the value parseSnV1 reads as C11E type 4.
     */
    public static byte[] reverseSnToBytesV2(String sn){
        String product = sn.substring(0, 4);
        int type = Integer.parseInt(sn.substring(4, 5), 10);
        int year = Integer.parseInt(sn.substring(5, 7), 10);
        int week = Integer.parseInt(sn.substring(7, 9), 10);
        int batch = Integer.parseInt(sn.substring(9), 10);
        int hw1 = -1, hw0 = -1;
        int snType = 5;
        if (!sn.startsWith("C11E4")){
            try{
                hw1 = MegaBleConfig.snPrefixesByType.get(5).indexOf(product);
                hw0 = MegaBleConfig.snTypesByPrefix.get(product).indexOf(type);
            }catch (Exception e){
                // unknown prefix or type: leave unresolved
                hw0 = -1;
            }
        }

        // This mirrors the C11E branch of parseSnV1, which uses snType 1. Type 6 uses hw0 = 3, so
        // with hw1 = 0 byte 5 is 0x31, which parses as 7 + 3 = 10 and then as 6. Types 7–9 use hw0
        // = type − 7.
        if (sn.startsWith("C11E") && (type >= 6)){
            if (type == 6){
                hw0 = 0x03;
            } else{
                hw0 = type - 7;
            }
            snType = 1;
        }

        // Every number except C11E4 must have had both indexes found, or null is returned.
        if (!sn.startsWith("C11E4") && (hw1 == -1 || hw0 == -1)){
            return null;
        }

        int macHig4 = 0x2000;                             //format flag 1 in bits 13-15, see parseSnEnter
        // For example, year 24 and week 10 give (24<<7) | 0x2000 | (10<<3) = 0x2C50, stored as
        // bytes 0x2C and 0x50. The year must be 0–63 and the week 0–15 to stay inside their
        // fields.
        int dateBits = (year << 7) | macHig4 | (week << 3);
        byte b1 = (byte)((dateBits & 0xFF00)>>8);
        byte b0 = (byte)(dateBits & 0x00FF);

        byte snbyte6;
        if (sn.startsWith("C11E4")){
            snbyte6 = (byte)(29);
        } else{
            snbyte6 = (byte)((hw1 << 5) | (hw0 << 4) | snType);
        }

        byte[] snBytes = UtilsData.concatBytes( new byte[]{b1} ,
                                                new byte[]{b0} ,
                                                new byte[]{(byte)((batch & 0x00ff0000) >> 16)} ,
                                                new byte[]{(byte)((batch & 0x0000ff00) >> 8)} ,
                                                new byte[]{(byte)(batch & 0x000000ff)} ,
                                                new byte[]{snbyte6} );

        return snBytes;
    }

    /**
     * Text layout: a four-character product, a two-digit year, a two-digit week and a four-digit
     * batch. Byte 5 sets bit 7 (0x80), keeps its low three bits clear and puts the NEWEEG key from
     * bit 3 up, which matches the V2 test in parseSnEnter. Years below 32 keep the format flag at
     * 0.
     */
    public static byte[] reverseSnToBytesV3(String sn){
        String product = sn.substring(0, 4);
        int year = Integer.parseInt(sn.substring(4, 6), 10);
        int week = Integer.parseInt(sn.substring(6, 8), 10);
        int batch = Integer.parseInt(sn.substring(8), 10);
        int productType = -1;
        for (Map.Entry<Integer, String> entry : MegaBleConfig.NEWEEG_SN_TYPE.entrySet()) {
            if (entry.getValue().equals(product)){
                productType = entry.getKey();
            }
        }
        if (productType== -1){
            return null;
        }

        int type = 0;                                     //clear flag
        int macHig2  = 0x02;                              //high 2 bits
        macHig2 = ((macHig2 << 6) & 0xff );
        byte b1 = (byte)((type & 0x03) | macHig2);
        byte b2 = (byte)((productType << 3) & 0xff);
        byte[] snBytes = UtilsData.concatBytes( new byte[]{(byte)year} ,
                                                new byte[]{(byte)week} ,
                                                new byte[]{(byte)((batch & 0x00ff0000) >> 16)} ,
                                                new byte[]{(byte)((batch & 0x0000ff00) >> 8)} ,
                                                new byte[]{(byte)(batch & 0x000000ff)} ,
                                                new byte[]{ (byte)(b1 | b2 )} );

        return snBytes;
    }

    /**
     * Same as V3, but for eleven-character numbers with a three-character product.
     */
    public static byte[] reverseSnToBytesV4(String sn){
        String product = sn.substring(0, 3);
        int year = Integer.parseInt(sn.substring(3, 5), 10);
        int week = Integer.parseInt(sn.substring(5, 7), 10);
        int batch = Integer.parseInt(sn.substring(7), 10);
        int productType = -1;
        for (Map.Entry<Integer, String> entry : MegaBleConfig.NEWEEG_SN_TYPE.entrySet()) {
            if (entry.getValue().equals(product)){
                productType = entry.getKey();
            }
        }
        if (productType== -1){
            return null;
        }

        int type = 0;                                     //clear flag
        int macHig2  = 0x02;                              //high 2 bits
        macHig2 = ((macHig2 << 6) & 0xff );
        byte b1 = (byte)((type & 0x03) | macHig2);
        byte b2 = (byte)((productType << 3) & 0xff);
        byte[] snBytes = UtilsData.concatBytes( new byte[]{(byte)year} ,
                                                new byte[]{(byte)week} ,
                                                new byte[]{(byte)((batch & 0x00ff0000) >> 16)} ,
                                                new byte[]{(byte)((batch & 0x0000ff00) >> 8)} ,
                                                new byte[]{(byte)(batch & 0x000000ff)} ,
                                                new byte[]{ (byte)(b1 | b2 )} );

        return snBytes;
    }

    /**
     * Text layout: a three-character product, a one-digit hardware number, a two-digit year, a
     * two-digit week and a four-digit batch. Byte 5 holds the ring key in its low bits and hw − 1
     * from bit 3 up; parseSnV3, which handles key 5, adds the one back.
     */
    public static byte[] reverseSnToBytesV5(String sn){
        String product = sn.substring(0, 3);
        int hw = Integer.parseInt(sn.substring(3, 4), 10);
        int year = Integer.parseInt(sn.substring(4, 6), 10);
        int week = Integer.parseInt(sn.substring(6, 8), 10);
        int batch = Integer.parseInt(sn.substring(8), 10);
        int productType = -1;
        for (Map.Entry<Integer, String> entry : MegaBleConfig.RING_SN_TYPE.entrySet()) {
            if (entry.getValue().equals(product)){
                productType = entry.getKey();
            }
        }
        if (productType== -1){
            return null;
        }

        int macHig3  = 0x00;                     //clear flag
        byte bit2      = (byte)((macHig3 << 0) & 0xff);
        byte bit1       = (byte)(((hw-1) << 3) & 0xff);
        byte bit0       = (byte)(productType & 0xFF);
        byte[] snBytes = UtilsData.concatBytes( new byte[]{(byte)year} ,
                                                new byte[]{(byte)week} ,
                                                new byte[]{(byte)((batch & 0x00ff0000) >> 16)} ,
                                                new byte[]{(byte)((batch & 0x0000ff00) >> 8)} ,
                                                new byte[]{(byte)(batch & 0x000000ff)} ,
                                                new byte[]{ (byte)(bit2 | bit1 | bit0 )} );

        return snBytes;
    }

    /**
     * Treats the last two characters as a hex byte and adds one, keeping two uppercase digits, so
     * FF wraps to 00 without carrying into the prefix. For example, "AB:CD:0a" becomes "AB:CD:0B"
     * and "AB:CD:FF" becomes "AB:CD:00". The input needs at least two characters.
     */
    public static String incrementHexSuffix(String hexString) {
        String prefix = hexString.substring(0, hexString.length() - 2);

        String suffix = hexString.substring(hexString.length() - 2);
        int value = Integer.parseInt(suffix, 16);
        value += 1;

        suffix = String.format("%02X", value);

        suffix = suffix.substring(suffix.length() - 2);

        return prefix + suffix;
    }
}
