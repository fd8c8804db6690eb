/*
 * Wraps an Apache Commons Net FTPClient to connect and log in, then do resumable binary downloads
 * and uploads whose outcomes come back as integer codes. A connect overload must succeed first,
 * because the connection, working directory and data mode live on the one shared client. Both
 * transfers start in setLocalMode and switch to binary type. Remote names go through a
 * GBK-to-ISO-8859-1 byte reinterpretation before each listing or transfer. upload may build remote
 * folders through createDirectory and always moves the bytes through uploadFile, which it calls a
 * second time from offset 0 when a resume fails.
 */
package com.mitetro.bhealth.common;

import com.mitetro.bhealth.utils.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.RandomAccessFile;
import java.net.InetAddress;

import org.apache.commons.net.PrintCommandListener;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.ftp.FTPReply;

/**
 * Every FTP command and reply is echoed to System.out by the listener added in the constructor,
 * with the user name and password masked.
 */
public class FtpClient {
    public static final String TAG = "FtpClient";
    /**
     * The single underlying client. Its connection, working directory, data mode and file type
     * persist between calls, and upload hands this same instance to createDirectory and
     * uploadFile.
     */
    public FTPClient ftpClient;

    public FtpClient() {
        ftpClient = new FTPClient();
        ftpClient.addProtocolCommandListener(new PrintCommandListener(new PrintWriter(System.out), true));
    }

    /**
     * 按指定端口连接到ftp服务器
     *
     * @param ftpUrl   主机地址
     * @param port     端口
     * @param userName 用户名
     * @param password 密码
     * @return 连接成功返回true。否则返回false
     */
    public boolean connect(String ftpUrl, int port, String userName, String password)
            throws IOException {
        // The reply code tested next is the server's greeting after connecting. Either a negative
        // greeting or a failed login disconnects, leaving the object unconnected before false is
        // returned.
        ftpClient.connect(ftpUrl, port);
        // Set after connecting and before login, so the user name and password are sent in GBK.
        ftpClient.setControlEncoding("GBK");
        if (FTPReply.isPositiveCompletion(ftpClient.getReplyCode())) {
            if (ftpClient.login(userName, password)) {
                return true;
            }
        }
        disconnect();
        return false;
    }

    /**
     * 连接到ftp服务器
     *
     * @param ftpUrl      ip地址
     * @param userName    用户名
     * @param password    密码
     * @return 连接成功返回true。否则返回false
     */
    public boolean connect(String ftpUrl, String userName, String password)
            throws IOException {
        Log.d(TAG, "connect()");
        // Resolves the host name first, so an unknown host throws as an IOException, and connects
        // on the client's default FTP port.
        ftpClient.connect(InetAddress.getByName(ftpUrl));
        ftpClient.setControlEncoding("GBK");
        if (FTPReply.isPositiveCompletion(ftpClient.getReplyCode())) {
            if (ftpClient.login(userName, password)) {
                return true;
            }
        }
        disconnect();
        return false;
    }

    /**
     * 退出ftp客户端
     */
    public void disconnect() throws IOException {
        // The guard lets disconnect run on a client that never connected or has already dropped.
        if (ftpClient.isConnected()) {
            ftpClient.disconnect();
        }
    }

    /**
     * Tries active mode by listing directories in the current working directory. A null or empty
     * listing switches to passive mode, so an empty directory also leads to passive mode.
     */
    private void setLocalMode() throws IOException {
        ftpClient.enterLocalActiveMode();
        FTPFile[] files = ftpClient.listDirectories();
        // 判断是否为主动模式，无法显示目录就切换被动模式
        if (files == null || files.length == 0) {
            ftpClient.enterLocalPassiveMode();
        }
    }

    /**
     * 下载文件
     */
    public int download(String remoteFile, String localFile)
            throws IOException {
        // Return codes: 0 means the listing did not match exactly one file, 1 means the local file
        // is already at least the remote size, 2 or 3 mean a resumed transfer finished with a
        // positive or negative final reply (3 also when the server refused it), and 4 or 5 mean
        // the same for a fresh download.
        setLocalMode();
        // Binary type sends the bytes unchanged, so the local length can be compared with the
        // listed remote size.
        ftpClient.setFileType(FTPClient.BINARY_FILE_TYPE);
        FTPFile[] files = ftpClient.listFiles(new String(remoteFile
                .getBytes("GBK"), "iso-8859-1"));
        // Goes ahead only when the listing returns exactly one entry, so a missing file, or a
        // directory holding several entries, gives 0.
        if (files.length != 1) {
            Log.d(TAG, "\u8fdc\u7a0b\u6587\u4ef6\u4e0d\u5b58\u5728");
            return 0;
        }

        long lRemoteSize = files[0].getSize();
        File f = new File(localFile);
        // 本地存在文件，进行断点下载
        if (f.exists()) {
            long localSize = f.length(); // 获得本地文件大小
            // 判断本地文件大小是否大于远程文件大小
            if (localSize >= lRemoteSize) {
                Log.d(TAG, "\u672c\u5730\u6587\u4ef6\u5927\u4e8e\u8fdc\u7a0b\u6587\u4ef6\uff0c\u4e0b\u8f7d\u4e2d\u6b62");
                return 1;
            }
            // 进行断点续传，并记录状态
            FileOutputStream out = new FileOutputStream(f, true);
            // The restart offset is the local length, so the server sends only the missing tail,
            // which the append-mode stream adds to the file. For example, 40,000 bytes held of
            // 100,000 makes the server send the last 60,000.
            ftpClient.setRestartOffset(localSize);
            InputStream in = ftpClient.retrieveFileStream(new String(remoteFile
                    .getBytes("GBK"), "iso-8859-1")); //同样进行文件名转码支持中文
            // The server refused the transfer: counted as a failed resume.
            if (in == null) {
                out.close();
                return 3;
            }
            byte[] bytes = new byte[1024];
            // 不足100字节的文件按1字节为一步，避免除零
            long step = Math.max(1L, lRemoteSize / 100);
            // Progress starts at the percent already held: a remote size of 100,000 gives a step
            // of 1,000, so a 40,000-byte local file starts at 40.
            long process = localSize / step;
            int c;
            long nowSize = localSize;
            while ((c = in.read(bytes)) != -1) {
                out.write(bytes, 0, c);
                nowSize += c;
                // Logs only when the whole percent changes and is a multiple of 10, so the example
                // above logs 50, 60 and so on up to 100.
                if (nowSize / step != process) {
                    //每10%上报一次
                    process = nowSize / step;
                    if (process % 10 == 0) {
                        Log.d(TAG, "\u4e0b\u8f7d\u8fdb\u5ea6\uff1a" + process);
                    }
                }
            }
            // Both streams are closed before completePendingCommand, which reads the transfer's
            // final reply; the next command on this client depends on that reply having been
            // consumed.
            in.close();
            out.close();
            boolean isDo = ftpClient.completePendingCommand();
            if (isDo) {
                return 2;
            } else {
                return 3;
            }
        } else {
            // Keeps the path up to and including its last slash, so /data/x/y.bin gives /data/x/.
            // Those folders are created so the new file can be opened.
            String path = localFile.substring(0, localFile.lastIndexOf("/") + 1);
            File newfiles = new File(path);
            newfiles.mkdirs();//创建目录
            f.createNewFile();//创建文件
            OutputStream out = new FileOutputStream(f);
            InputStream in = ftpClient.retrieveFileStream(new String(remoteFile
                    .getBytes("GBK"), "iso-8859-1"));
            // The server refused the transfer: the empty local file goes, and the download failed.
            if (in == null) {
                out.close();
                f.delete();
                return 5;
            }
            byte[] bytes = new byte[1024];
            int c;
            long step = Math.max(1L, lRemoteSize / 100);
            // A fresh download counts from zero, and progress is logged with the same 10-percent
            // rule as the resume branch.
            long process = 0;
            long localSize = 0L;
            while ((c = in.read(bytes)) != -1) {
                out.write(bytes, 0, c);
                localSize += c;
                long nowProcess = localSize / step;
                if (nowProcess > process) {
                    process = nowProcess;
                    if (process % 10 == 0) {
                        Log.d(TAG, "\u4e0b\u8f7d\u8fdb\u5ea6\uff1a" + process);
                    }
                }
            }
            in.close();
            out.close();
            // The result code depends only on the final reply: 4 for a positive reply, 5
            // otherwise.
            boolean upNewStatus = ftpClient.completePendingCommand();
            if (upNewStatus) {
                return 4;
            } else {
                return 5;
            }
        }
    }

    /**
     * 上传文件
     *
     * @param localFile 本地全路径文件名
     * @param remoteFile 远程全路径文件名
     */
    public int upload(String localFile, String remoteFile)
            throws IOException {
        // Return codes: 0 if the folders could not be made, 2 or 3 for a full upload that
        // succeeded or failed, 4 when the remote file already matches the local size (the local
        // file is then deleted), 5 when the remote file is larger, 6 or 7 for a resume that
        // succeeded or failed, and 8 when the remote file could not be deleted for a retry.
        setLocalMode();
        ftpClient.setFileType(FTPClient.BINARY_FILE_TYPE);
        ftpClient.setControlEncoding("GBK");

        if (remoteFile.contains("/")) {
            // createDirectory leaves the working directory inside the target folder, so it is
            // changed back at once and the path is used as given, relative to it.
            String workingDirectory = ftpClient.printWorkingDirectory();
            // createDirectory returns 1 on success; on failure the method returns 0 before
            // anything is listed or sent.
            boolean created = createDirectory(remoteFile, ftpClient) == 1;
            ftpClient.changeWorkingDirectory(workingDirectory);
            if (!created) {
                return 0;
            }
        }
        FTPFile[] files = ftpClient.listFiles(new String(remoteFile
                .getBytes("GBK"), "iso-8859-1"));// 远程文件名支持中文
        int upNewStatus;
        // A single match is compared by size. A shorter remote file is resumed: for example,
        // 30,000 bytes of a 100,000-byte file makes uploadFile append the remaining 70,000.
        if (files.length == 1) {
            long remoteSize = files[0].getSize();
            File f = new File(localFile);
            long localSize = f.length();
            if (remoteSize == localSize) {
                f.delete();
                return 4;
            } else if (remoteSize > localSize) {
                return 5;
            }
            // 尝试移动文件内读取指针,实现断点续传
            upNewStatus = uploadFile(remoteFile, f, ftpClient, remoteSize);

            // 如果断点续传没有成功，则删除服务器上文件，重新上传
            if (upNewStatus == 7) {
                if (!ftpClient.deleteFile(remoteFile)) {
                    return 8;
                }
                upNewStatus = uploadFile(remoteFile, f, ftpClient, 0L);
            }
        } else {
            // With no single match, the whole file is uploaded from the start, which yields 2 or
            // 3.
            upNewStatus = uploadFile(remoteFile, new File(localFile), ftpClient, 0L);
        }
        return upNewStatus;
    }

    /**
     * Sends f from byte remoteSize onward over an append data stream on the client passed in. It
     * returns 2 or 3 for a transfer from the start and 6 or 7 for a resumed one, depending on
     * whether the final reply is positive.
     */
    public int uploadFile(String remoteFile, File f, FTPClient ftpClient,
                                  long remoteSize) throws IOException {
        long fileSize = f.length();
        // 不足100字节的文件按1字节为一步，避免除零
        long step = Math.max(1L, fileSize / (long) 100);
        long process = 0;
        long currentSize = 0L;
        // Opened read-only so the read pointer can be moved to the resume point; it is closed on
        // every path that does not throw.
        RandomAccessFile raf = new RandomAccessFile(f, "r");
        // The restart offset is sent with the append command itself, so it must be set before it.
        if (remoteSize > 0L) {
            ftpClient.setRestartOffset(remoteSize);
            // Progress starts where the server copy ends: a 100,000-byte file has a step of 1,000,
            // so an offset of 30,000 starts at 30.
            process = remoteSize / step;
            raf.seek(remoteSize); // 文件指针移动到断点位置
            currentSize = remoteSize;
        }
        // 带有远程文件位置标记的输出流
        OutputStream output = ftpClient
                .appendFileStream(new String(remoteFile.getBytes("GBK"),
                        "iso-8859-1")); // 同样进行文件名转码支持中文
        ftpClient.getReplyCode();
        // The server refused the append: counted as a failed upload.
        if (output == null) {
            raf.close();
            return remoteSize <= 0L ? 3 : 7;
        }
        byte[] bytes = new byte[1024];
        while (true) {
            int length = raf.read(bytes);
            if (length == -1) {
                break;
            }
            output.write(bytes, 0, length);
            currentSize += (long) length;
            long nowProcess = currentSize / step;
            if (nowProcess != process) {
                process = nowProcess;
            }
        }
        // The data is flushed and the stream closed so the server sees the end of the file before
        // completePendingCommand reads the final reply.
        output.flush();
        raf.close();
        output.close();
        boolean now = ftpClient.completePendingCommand();
        if (remoteSize <= 0L) {
            if (now) {
                return 2;
            } else {
                return 3;
            }
        } else {
            if (now) {
                return 6;
            } else {
                return 7;
            }
        }
    }

    /**
     * 递归创建多层目录
     *
     * @param remote 待创建的目录位置，实际是相对于当前FTP工作目录的一个相对路径，比如，
     *                假设当前工作目录是/工单目录/，那么传入的本参数可能是cccc/eee/1835/，
     *                则执行后在FTP上的新建目录位置就是
     *                /工单目录/cccc/eee/1835/结构
     * @param ftp FTPClient
     * @return 0：目录创建失败，1：创建成功
     */
    public int createDirectory(String remote, FTPClient ftp)
            throws IOException {
        // Keeps the folder part up to and including the last slash, so cccc/eee/1835/a.txt gives
        // cccc/eee/1835/.
        String directory = remote.substring(0, remote.lastIndexOf("/") + 1);
        int start;
        int end;
        // When the folder is the root, or can be entered directly, nothing is created and 1 is
        // returned with the working directory left inside it. Otherwise each segment is entered in
        // turn, and any missing one is created first.
        if (!directory.equalsIgnoreCase("/")
                && !ftp.changeWorkingDirectory(new String(directory
                .getBytes("GBK"), "iso-8859-1"))) {
            // 如果远程目录不存在，则递归创建远程服务器目录
            start = 0;
            // A leading slash is skipped so that the first segment begins after it.
            if (directory.startsWith("/")) {
                start = 1;
            }
            end = directory.indexOf("/", start);
            while (true) {
                String subDirectory = new String(remote.substring(start, end)
                        .getBytes("GBK"), "iso-8859-1");
                if (!ftp.changeWorkingDirectory(subDirectory)) {
                    if (ftp.makeDirectory(subDirectory)) {
                        // Entering the new folder makes the next segment get created inside it, so
                        // the working directory ends at the deepest folder.
                        ftp.changeWorkingDirectory(subDirectory);
                    } else {
                        Log.d(TAG, "\u521b\u5efa\u76ee\u5f55\u5931\u8d25");
                        return 0;
                    }
                }
                // Moves to the next segment. For cccc/eee/1835/ the segments are cccc (0 to 4),
                // eee (5 to 8) and 1835 (9 to 13); after that, start is 14, no slash is left, end
                // becomes -1, and the loop ends.
                start = end + 1;
                end = directory.indexOf("/", start);

                // 检查所有目录是否创建完毕
                if (end <= start) {
                    break;
                }
            }
        }
        return 1;
    }
}
