/*
 * Holds the settings for raw-data recording: whether payloads go to a file and under what name,
 * and whether they stream to a TCP server at ip and port. MegaRawdataManager copies these values
 * once in its constructor, so later setter calls do not reach an existing manager.
 */
package io.mega.megablelib;

/**
 * Continuous raw data recording configuration class.
 */
public class MegaRawdataConfig {

    public boolean isFileEnable;
    public String filename;
    public boolean isServerEnable;
    public String ip;
    public int port;

    /**
     * Leaves filename null; when file output is on, the manager then generates a name.
     */
    public MegaRawdataConfig(boolean isFileEnable, boolean isServerEnable, String ip, int port) {
        this.isFileEnable = isFileEnable;
        this.isServerEnable = isServerEnable;
        this.ip = ip;
        this.port = port;
    }

    /**
     * Sets the shared fields through the other constructor, then adds the file name.
     */
    public MegaRawdataConfig(boolean isFileEnable, String filename, boolean isServerEnable, String ip, int port) {
        this(isFileEnable, isServerEnable, ip, port);
        this.filename = filename;
    }

    public boolean isFileEnable() {
        return isFileEnable;
    }

    public void setFileEnable(boolean fileEnable) {
        isFileEnable = fileEnable;
    }

    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public boolean isServerEnable() {
        return isServerEnable;
    }

    public void setServerEnable(boolean serverEnable) {
        isServerEnable = serverEnable;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }
}
