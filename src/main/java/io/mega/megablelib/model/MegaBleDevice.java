/*
 * Serializable holder for one device's name, MAC, version strings, serial number, status flags and
 * raw byte payloads. setAdvertise also parses the advertising bytes with UtilsBle.getAdvMac and
 * stores the first two results in static fields shared by all instances. The latest non-null
 * advertise set on any device therefore decides AdvMac1 and AdvMac2. clear resets the versions,
 * serial, other info, flags and advertise, but keeps name, mac, rawSn and rawHwSwBl.
 */
package io.mega.megablelib.model;

import io.mega.megablelib.UtilsBle;

import java.io.Serializable;
import java.util.Arrays;

public class MegaBleDevice implements Serializable {
    public static final String KEY_RUNNING_FLAG = "isRunning";
    public static final String KEY_I2C_STATUS = "i2c";
    public static final String KEY_ACC_STATUS = "acc";
    public static final String KEY_OTHERINFO = "otherInfo";
    public static final String KEY_SN = "sn";
    public static final String KEY_HWVER = "hwVer";
    public static final String KEY_FWVER = "fwVer";
    public static final String KEY_BLVER = "blVer";

    /**
     * Static, so one value is shared by every instance, and as static fields they are left out of
     * Java serialization.
     */
    public static String AdvMac1;
    public static String AdvMac2;

    public String name;
    public String mac;
    public byte[] advertise;
    public String otherInfo;
    public String hwVer;
    public String fwVer;
    public String blVer;
    public String sn;
    public boolean isRunning;
    /**
     * Start as false and go back to false in clear.
     */
    public boolean isI2COk = false;
    public boolean isAccOk = false;

    public byte[] rawSn;
    public byte[] rawHwSwBl;

    public MegaBleDevice() {

    }

    /**
     * Because setAdvertise(null) skips parsing, clearing a device leaves the static AdvMac1 and
     * AdvMac2 at their last values.
     */
    public void clear() {
        this.setOtherInfo(null);
        this.setHwVer(null);
        this.setFwVer(null);
        this.setSn(null);
        this.setBlVer(null);
        this.setRunning(false);
        this.setAdvertise(null);
        this.setAccOk(false);
        this.setI2COk(false);
    }


    public byte[] getAdvertise() {
        return advertise;
    }

    public String getBlVer() {
        return blVer;
    }

    public String getFwVer() {
        return fwVer;
    }

    public String getHwVer() {
        return hwVer;
    }

    public String getMac() {
        return mac;
    }

    public String getName() {
        return name;
    }

    public String getOtherInfo() {
        return otherInfo;
    }

    public byte[] getRawHwSwBl() {
        return rawHwSwBl;
    }

    public byte[] getRawSn() {
        return rawSn;
    }

    public String getSn() {
        return sn;
    }

    public boolean isAccOk() {
        return this.isAccOk;
    }

    public boolean isI2COk() {
        return this.isI2COk;
    }

    public boolean isRunning() {
        return isRunning;
    }

    public void setAccOk(boolean isOk) {
        this.isAccOk = isOk;
    }

    /**
     * The array reference is stored as passed, so later changes by the caller show through this
     * field.
     */
    public void setAdvertise(byte[] advertise) {
        this.advertise = advertise;
        if (advertise != null) {
            String[] macs = UtilsBle.getAdvMac(advertise);
            // Both the first and second entries are read once the array is non-empty.
            if (macs != null && macs.length > 0) {
                MegaBleDevice.AdvMac1 = macs[0];
                MegaBleDevice.AdvMac2 = macs[1];
            }
        }
    }

    public void setBlVer(String blVer) {
        this.blVer = blVer;
    }

    public void setFwVer(String fwVer) {
        this.fwVer = fwVer;
    }

    public void setHwVer(String hwVer) {
        this.hwVer = hwVer;
    }

    public void setI2COk(boolean isOk) {
        this.isI2COk = isOk;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOtherInfo(String otherInfo) {
        this.otherInfo = otherInfo;
    }

    public void setRawHwSwBl(byte[] rawHwSwBl) {
        this.rawHwSwBl = rawHwSwBl;
    }

    public void setRawSn(byte[] rawSn) {
        this.rawSn = rawSn;
    }

    public void setRunning(boolean isOk) {
        this.isRunning = isOk;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    /**
     * Arrays.toString prints advertise as a list of signed byte values such as [2, 1, 6], while
     * rawSn and rawHwSwBl are not printed.
     */
    @Override
    public String toString() {
        return "MegaBleDevice{" +
                "name='" + name + '\'' +
                ", mac='" + mac + '\'' +
                ", advertise=" + Arrays.toString(advertise) +
                ", otherInfo='" + otherInfo + '\'' +
                ", hwVer='" + hwVer + '\'' +
                ", fwVer='" + fwVer + '\'' +
                ", blVer='" + blVer + '\'' +
                ", sn='" + sn + '\'' +
                ", isRunning=" + isRunning +
                ", isI2cOk=" + isI2COk +
                ", isAccOk=" + isAccOk +
                '}';
    }
}
