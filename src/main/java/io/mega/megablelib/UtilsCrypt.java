/*
 * Derives a five-byte pairing code from a device MAC. Both builders parse the MAC into six bytes
 * and write them over the start of the shared static key and the start of a zeroed 16-byte block.
 * They then encrypt that block with encrypt and keep bytes 11–15 of the result.
 */
package io.mega.megablelib;

import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class UtilsCrypt {
    // first 6 bytes are replaced by the device MAC before use
    public static byte[] PRIVATE_PAIR_AES_KEY = new byte[]{
            (byte)0x00, (byte)0x00, (byte)0x00,
            (byte)0x00, (byte)0x00, (byte)0x00,
            (byte)0x00, (byte)0x00, (byte)0x00,
            (byte)0x00, (byte)0x00, (byte)0x00,
            (byte)0x00,(byte)0x00, (byte)0x00,
            (byte)0x00
    };

    public static byte[] buildPairCode(String macAddress){
        byte[] encryptData = new byte[16];
        byte[] macBytes = UtilsData.hexMacToBytes(macAddress);
        // The key array is changed in place and is shared by every caller.
        System.arraycopy(macBytes, 0, PRIVATE_PAIR_AES_KEY , 0, 6);
        System.arraycopy(macBytes, 0, encryptData , 0, 6);
        byte[] data = encrypt(encryptData, PRIVATE_PAIR_AES_KEY);

        return Arrays.copyOfRange(data,  11, 16);       //5 byte
    }

    /**
     * Same as buildPairCode, but the MAC is given as comma-separated decimal values.
     */
    public static byte[] buildPairCodeFromList(String macAddress){
        byte[] encryptData = new byte[16];
        byte[] macBytes = UtilsData.csvMacToBytes(macAddress);
        System.arraycopy(macBytes, 0, PRIVATE_PAIR_AES_KEY , 0, 6);
        System.arraycopy(macBytes, 0, encryptData , 0, 6);
        byte[] data = encrypt(encryptData, PRIVATE_PAIR_AES_KEY);

        return Arrays.copyOfRange(data,  11, 16);       //5 byte
    }

    /**
     * Uses AES in ECB mode without padding, so the data must be a multiple of 16 bytes long. Any
     * failure is printed and returns null.
     */
    public static byte[] encrypt(byte[] data, byte[] key){
        byte[] curData = null;
        try {
            SecretKeySpec aesKey = new SecretKeySpec(key, "AES");
            Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, aesKey);
            curData = cipher.doFinal(data);
        }catch (Exception e){
            e.printStackTrace();
        }

        return curData;
    }
}
