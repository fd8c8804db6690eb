/*
 * Carries one set of values as fifteen public fields, three strings and twelve ints, reachable
 * either directly or through paired getters and setters that read and write the same storage with
 * no checks or conversion. The only constructor takes fourteen of them and assigns each unchanged;
 * rssi is left out and stays 0 until setRssi or a direct write changes it. toString renders every
 * field in declaration order, so a single log line shows the whole object.
 */
package io.mega.megablelib.model.bean;

/**
 * Because a constructor is declared and none takes no arguments, every instance must be built with
 * all fourteen constructor values.
 */
public class MegaAdvOnly {
    public String name;
    public String mac;
    public int protocol;
    public int id;
    public int version;
    public int session;
    public String megaSN;
    public int mode;
    public int power;
    public int batteryStatus;
    public int pr;
    public int spo2;
    public int stage;
    public int gesture;
    /**
     * The constructor never assigns this field, so it reads 0 right after construction.
     */
    public int rssi;

    public int getBatteryStatus() {
        return batteryStatus;
    }

    public int getGesture() {
        return gesture;
    }

    public int getId() {
        return id;
    }

    public String getMac() {
        return mac;
    }

    public String getMegaSN() {
        return megaSN;
    }

    public int getMode() {
        return mode;
    }

    public String getName() {
        return name;
    }

    public int getPower() {
        return power;
    }

    public int getPr() {
        return pr;
    }

    public int getProtocol() {
        return protocol;
    }

    public int getRssi() {
        return rssi;
    }

    public int getSession() {
        return session;
    }

    public int getSpo2() {
        return spo2;
    }

    public int getStage() {
        return stage;
    }

    public int getVersion() {
        return version;
    }

    public void setBatteryStatus(int batteryStatus) {
        this.batteryStatus = batteryStatus;
    }

    public void setGesture(int gesture) {
        this.gesture = gesture;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public void setMegaSN(String megaSN) {
        this.megaSN = megaSN;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPower(int power) {
        this.power = power;
    }

    public void setPr(int pr) {
        this.pr = pr;
    }

    public void setProtocol(int protocol) {
        this.protocol = protocol;
    }

    public void setRssi(int rssi) {
        this.rssi = rssi;
    }

    public void setSession(int session) {
        this.session = session;
    }

    public void setSpo2(int spo2) {
        this.spo2 = spo2;
    }

    public void setStage(int stage) {
        this.stage = stage;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    /**
     * String fields are wrapped in single quotes and a null one prints as the text null inside
     * them, for example name='null'; int fields print bare, and rssi is included even when it was
     * never set.
     */
    @Override
    public String toString() {
        return "MegaAdvOnly{" +
                "name='" + name + '\'' +
                ", mac='" + mac + '\'' +
                ", protocol=" + protocol +
                ", id=" + id +
                ", version=" + version +
                ", session=" + session +
                ", megaSN='" + megaSN + '\'' +
                ", mode=" + mode +
                ", power=" + power +
                ", batteryStatus=" + batteryStatus +
                ", pr=" + pr +
                ", spo2=" + spo2 +
                ", stage=" + stage +
                ", gesture=" + gesture +
                ", rssi=" + rssi +
                '}';
    }

    /**
     * Parameters follow the field declaration order minus rssi. Long runs of int parameters sit
     * between and after the strings, four before megaSN and seven after it, so a swapped pair
     * compiles without warning and only shows up as wrong values.
     */
    public MegaAdvOnly(String name, String mac, int protocol, int id, int version, int session, String megaSN, int mode, int power, int batteryStatus, int pr, int spo2, int stage, int gesture) {
        this.name = name;
        this.mac = mac;
        this.protocol = protocol;
        this.id = id;
        this.version = version;
        this.session = session;
        this.megaSN = megaSN;
        this.mode = mode;
        this.power = power;
        this.batteryStatus = batteryStatus;
        this.pr = pr;
        this.spo2 = spo2;
        this.stage = stage;
        this.gesture = gesture;
    }
}
