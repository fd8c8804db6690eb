/*
 * Groups six int values in one mutable object; each has a public field plus a getter and setter
 * over the same storage, with no range checks or conversions. Instances come either from the
 * no-argument constructor, which leaves every field at 0, or from the six-argument one, which
 * assigns in declaration order. toString lists all six in that same order.
 */
package io.mega.megablelib.model.bean;

public class MegaBleHeartBeat {
    public int version;
    public int battPercent;
    public int deviceStatus;
    public int mode;
    public int recordStatus;
    public int periodMonitorStatus;

    public MegaBleHeartBeat() {
    }

    /**
     * Every parameter is an int, so argument order at the call site is the only thing tying each
     * value to its field; the compiler cannot catch a swap.
     */
    public MegaBleHeartBeat(int version, int battPercent, int deviceStatus, int mode, int recordStatus, int periodMonitorStatus) {
        this.version = version;
        this.battPercent = battPercent;
        this.deviceStatus = deviceStatus;
        this.mode = mode;
        this.recordStatus = recordStatus;
        this.periodMonitorStatus = periodMonitorStatus;
    }

    public int getBattPercent() {
        return battPercent;
    }

    public int getDeviceStatus() {
        return deviceStatus;
    }

    public int getMode() {
        return mode;
    }

    public int getPeriodMonitorStatus() {
        return periodMonitorStatus;
    }

    public int getRecordStatus() {
        return recordStatus;
    }

    public int getVersion() {
        return version;
    }

    public void setBattPercent(int battPercent) {
        this.battPercent = battPercent;
    }

    public void setDeviceStatus(int deviceStatus) {
        this.deviceStatus = deviceStatus;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setPeriodMonitorStatus(int periodMonitorStatus) {
        this.periodMonitorStatus = periodMonitorStatus;
    }

    public void setRecordStatus(int recordStatus) {
        this.recordStatus = recordStatus;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    @Override
    public String toString() {
        return "MegaBleHeartBeat{" +
                "version=" + version +
                ", battPercent=" + battPercent +
                ", deviceStatus=" + deviceStatus +
                ", mode=" + mode +
                ", recordStatus=" + recordStatus +
                ", periodMonitorStatus=" + periodMonitorStatus +
                '}';
    }
}
