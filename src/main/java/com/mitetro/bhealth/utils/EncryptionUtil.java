/*
 * Computes a file's MD5 as lowercase hex text and converts strings to and from Base64 with
 * Android's Base64 class.
 */
package com.mitetro.bhealth.utils;

import android.util.Base64;

import java.io.File;
import java.io.FileInputStream;
import java.nio.charset.Charset;
import java.security.MessageDigest;

public class EncryptionUtil {

    public static String getFileMD5(File file) {
        // Returns null for anything that is not an existing regular file, or when reading fails.
        // The file is streamed in 1 KB chunks, so its size does not change memory use.
        if (!file.isFile() || !file.exists()) {
            return null;
        }
        byte[] data = new byte[1024];
        MessageDigest messageDigest = null;
        int len = 0;
        try {
            messageDigest = MessageDigest.getInstance("MD5");
            try (FileInputStream fis = new FileInputStream(file)) {
                while ((len = fis.read(data, 0, data.length)) != -1) {
                    messageDigest.update(data, 0, len);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        byte[] hashBytes = messageDigest.digest();
        if (hashBytes == null) {
            return null;
        }

        StringBuilder md5Sb = new StringBuilder();
        for (int i = 0; i < hashBytes.length; i++) {
            // Adding 0x100 forces three hex digits before the first is dropped, which keeps
            // leading zeros: 0x0a becomes "10a", then "0a".
            String hex = Integer.toString((hashBytes[i] & 0xff) + 0x100, 16).substring(1);
            md5Sb.append(hex);
        }
        return md5Sb.toString();

    }

    public static String base64Encode(String str) {
        // Encodes the default-charset bytes; with Base64.DEFAULT the output can include line
        // breaks.
        return Base64.encodeToString(str.getBytes(), Base64.DEFAULT);
    }

    public static String base64Decode(String str) {
        return new String(Base64.decode(str.getBytes(), Base64.DEFAULT), Charset.defaultCharset());
    }
 
}
