/*
 * Writes a list of files into one zip archive, storing each under its bare file name. Errors are
 * caught and printed, not thrown. After a failure the partial archive is deleted, provided its
 * output stream had been opened.
 */
package com.mitetro.bhealth.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ZipUtils {
    /**
     * 压缩文件
     *
     * @param resFileList 要压缩的文件 （文件列表）
     * @param zipFile     生成的压缩文件
     */
    public static void zipFiles(String[] resFileList, String zipFile) {
        // 创建一个压缩标准流
        ZipOutputStream zipStream = null;
        FileInputStream inputStream = null;
        try {
            // 创建一个字节输出流
            zipStream = new ZipOutputStream(new FileOutputStream(zipFile));

            for (String resFile : resFileList) {
                File file = new File(resFile);
                ZipEntry zipEntry;
                // Only the file name is stored, so two files with the same name in different
                // folders give duplicate entries, which ZipOutputStream rejects with an exception.
                zipEntry = new ZipEntry(file.getName());
                inputStream = new FileInputStream(file);
                zipStream.putNextEntry(zipEntry);
                // Copies each file into its entry in 1024-byte chunks until read returns -1.
                byte[] buffer = new byte[1024];
                int len;
                while ((len = inputStream.read(buffer)) != -1) {
                    zipStream.write(buffer, 0, len);
                }
                zipStream.closeEntry();
                inputStream.close();
            }
            zipStream.close();
        } catch (Exception ex) {
            // On failure it closes whichever streams were opened before deleting the archive, so
            // the file is no longer held open.
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
                if (zipStream != null) {
                    zipStream.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (zipStream != null) {
                new File(zipFile).delete();
            }
            ex.printStackTrace();
        }
    }

}
