/*
 * Static helpers that convert between text, bytes and integers for the BLE code. They parse MAC
 * and hex text, compare versions, hash with MD5, split and join byte arrays and pack ints
 * little-endian. None of them keeps state between calls.
 */
package io.mega.megablelib;

import android.text.TextUtils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Random;
import java.util.StringTokenizer;

public class UtilsData {
    /**
     * Reads two hex characters at offsets 0, 3, …, 15, so any single-character separator works;
     * for example, "0A:1B:2C:3D:4E:5F" gives 0x0A through 0x5F. Shorter text throws
     * StringIndexOutOfBoundsException.
     */
    public static byte[] hexMacToBytes(String curMac){
        byte[] retByte = new byte[6];
        for(int i = 0 ; i < retByte.length ; i++){
            retByte[i] = (byte)Integer.parseInt(curMac.substring(i*3, i*3+2) , 16);
        }

        return retByte;
    }

    /**
     * Takes decimal values such as "10, 27, 44"; the cast wraps values above 127 to negative
     * bytes. Fewer than six values leave the remaining bytes zero.
     */
    public static byte[] csvMacToBytes(String curMac){
        byte[] retByte = new byte[6];
        String[] macParam = curMac.split(",");
        for(int i = 0 ; i < macParam.length ; i++){
            retByte[i] = (byte)Integer.parseInt(macParam[i].trim());
        }

        return retByte;
    }

    /**
     * Reads only the first 24 hex characters into 12 bytes and ignores the rest.
     */
    public static byte[] hexStringToBytes(String hexString){
        byte[] retByte = new byte[12];

        for (int i = 0; i < retByte.length; i++) {
            retByte[i] = (byte)(Integer.parseInt(hexString.substring(i*2, i*2+2) , 16));
        }

        return retByte;
    }

    /**
     * Returns −1 if either string is empty, 0 if v2 is greater, 2 if v1 is greater and 1 if they
     * are equal. Parts are compared as integers from left to right, and extra trailing parts count
     * as greater. For example, "1.2" against "1.10" gives 0, and "1.2.1" against "1.2" gives 2.
     */
    public static int compareVersion(String v1, String v2, String strDelimit){
        if(TextUtils.isEmpty(v1) || TextUtils.isEmpty(v2)){
            return -1;
        }

        StringTokenizer strTemp1 = new StringTokenizer(v1, strDelimit);
        StringTokenizer strTemp2 = new StringTokenizer(v2, strDelimit);
        List<String> listTag1 = new ArrayList<String>();
        List<String> listTag2 = new ArrayList<String>();
        while (strTemp1.hasMoreTokens()) {
            listTag1.add(strTemp1.nextToken());
        }
        while (strTemp2.hasMoreTokens()) {
            listTag2.add(strTemp2.nextToken());
        }

        for(int i = 0 ; i < listTag2.size() ; i++){
            String strTmp2 = listTag2.get(i);
            if(i >= listTag1.size()){
                return 0;
            }
            String strTmp1 = listTag1.get(i);
            if(Integer.parseInt(strTmp2) > Integer.parseInt(strTmp1)){
                return 0;
            }
            if(Integer.parseInt(strTmp2) < Integer.parseInt(strTmp1)){
                return 2;
            }
        }
        if(listTag1.size() > listTag2.size()){
            return 2;
        }
        return 1;
    }

    /**
     * Each character is drawn from the 62 letters and digits; a length of zero or less gives an
     * empty string.
     */
    public static String  getRandomString(int length){
        Random random = new Random();
        StringBuffer sb = new StringBuffer();

        for (int i = 0; i < length; i++) {
            int number = random.nextInt(62);
            sb.append("zxcvbnmlkjhgfdsaqwertyuiopQWERTYUIOPASDFGHJKLZXCVBNM1234567890".charAt(number));
        }
        return sb.toString();
    }

    public static byte[] md5ToBytes(String s) {
        byte[] digest = null;
        try {
            // getBytes uses the platform default charset, so non-ASCII input hashes differently
            // under different charsets.
            byte[] btInput = s.getBytes();
            MessageDigest mdInst = MessageDigest.getInstance("MD5");
            mdInst.update(btInput);
            digest = mdInst.digest();

            return digest;
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns 32 lowercase hex characters, each byte padded to two digits; on failure it returns
     * an empty string.
     */
    public static String md5ToString(String s) {
        try {
            byte[] strTemp = s.getBytes();
            MessageDigest mdTemp = MessageDigest.getInstance("MD5");
            mdTemp.update(strTemp);
            byte[] md = mdTemp.digest();
            String str = "";
            for (byte byte0 : md) {
                String tmp = Integer.toHexString(0xFF & byte0);
                if (tmp.length() == 1) {
                    tmp = "0" + tmp;
                }
                str += tmp;
            }
            return str;
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * No separator follows the last element, and an empty array gives an empty string.
     */
    public static String joinInts(int[] intArray, String separator) {
        StringBuilder result = new StringBuilder();

        int length = intArray.length;
        for (int i = 0; i < length; i++) {
            result.append(intArray[i]);
            if (i < length - 1) {
                result.append(separator);
            }
        }

        return result.toString();
    }

    public static int[] toUnsignedInts(byte[] byteArray) {
        int[] intArray = new int[byteArray.length];

        for (int i = 0; i < byteArray.length; i++) {
            intArray[i] = byteArray[i] & 0xFF;  // 将字节值转换为无符号整数
        }

        return intArray;
    }

    /**
     * Each byte becomes two lowercase hex digits followed by a space, the last one included. Null
     * or empty input returns null.
     */
    public static String toHexDump(byte[] bytes) {
        if ((bytes != null) && (bytes.length > 0)) {
            StringBuilder resultBuilder = new StringBuilder();
            for (byte b : bytes) {
                resultBuilder.append(String.format("%02x ", b));
            }
            return resultBuilder.toString();
        }
        return null;
    }

    /**
     * Takes seconds since the epoch and formats them in the default time zone.
     */
    public static String formatTimestamp(long timestamp) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return sdf.format(new Date(timestamp * 1000));
    }

    /**
     * Index i holds bit i, least significant first; for example, 0x05 gives {1,0,1,0,0,0,0,0}.
     */
    public static short[] byteToBits(byte b){
        short bits[] = new short[8];

        for(int i = 7 ; i >= 0 ; i--){
            bits[i] = (short)((b & (1 << i)) !=0 ? 1 : 0);
        }

        return bits;
    }

    public static byte[] concatBytes(byte[]... bytes) {
        int totalLength = 0;
        for (byte[] thisBytes : bytes) {
            totalLength += thisBytes.length;
        }

        byte[] result = new byte[totalLength];
        int currentIndex = 0;

        for (byte[] thisBytes : bytes) {
            System.arraycopy(thisBytes, 0, result, currentIndex, thisBytes.length);
            currentIndex += thisBytes.length;
        }

        return result;
    }

    /**
     * Reads keys 0 to size − 1 in order, so the keys must be exactly those numbers.
     */
    public static byte[] concatByIndex(HashMap<Integer, byte[]> packetByIndex) {
        int total = 0;
        for (byte[] thisBytes : packetByIndex.values()) {
            total += thisBytes.length;
        }

        byte[] result = new byte[total];
        int pos = 0;

        for (int i = 0; i < packetByIndex.size(); i++) {
            byte[] thisBytes = packetByIndex.get(i);
            System.arraycopy(thisBytes, 0, result, pos, thisBytes.length);
            pos += thisBytes.length;
        }

        return result;
    }

    public static byte[] subBytes(byte input[], int beginIndex, int copyLength){
        byte output[] = new byte[copyLength];
        System.arraycopy(input, beginIndex, output, 0, copyLength);
        return output;
    }

    /**
     * Reads the first four bytes as little-endian, masking each to stop sign extension; for
     * example, {0x01, 0x02, 0, 0} gives 513.
     */
    public static int bytesToIntLe(byte[] bytes){
        return ((bytes[3] & 0xFF) << 24) |
                ((bytes[2] & 0xFF) << 16) |
                ((bytes[1] & 0xFF) << 8)  |
                ( bytes[0] & 0xFF);
    }

    /**
     * Does the reverse of bytesToIntLe. The byte cast keeps the low eight bits of each shift, so
     * −1 becomes {FF, FF, FF, FF}.
     */
    public static byte[] intToBytesLe(int value) {
        byte[] setBytes = new byte[4];
        setBytes[0] = (byte)  (value & 0x000000FF);
        setBytes[1] = (byte) ((value & 0x0000FF00)>>8);
        setBytes[2] = (byte) ((value & 0x00FF0000)>>16);
        setBytes[3] = (byte) ((value & 0xFF000000)>>24);
        return setBytes;
    }

}
