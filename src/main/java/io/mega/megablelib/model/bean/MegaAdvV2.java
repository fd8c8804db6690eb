/*
 * Holds six public values, two strings, three ints and one boolean, that can be read or replaced
 * directly or through accessors. No no-argument constructor is declared, so instances come only
 * from the full six-argument constructor, which stores each value unchanged.
 */
package io.mega.megablelib.model.bean;

public class MegaAdvV2
{
    public String mac;
    public String sn;
    public int battery;
    public int ringSize;
    public boolean isMonitoring;
    public int mode;

    public int getBattery()
    {
        return battery;
    }

    public String getMac()
    {
        return mac;
    }

    public int getMode()
    {
        return mode;
    }

    public int getRingSize()
    {
        return ringSize;
    }

    public String getSn()
    {
        return sn;
    }

    /**
     * The accessor shares its name with the boolean field; Java keeps methods and fields in
     * separate namespaces, so both stay reachable and this simply returns the field.
     */
    public boolean isMonitoring()
    {
        return isMonitoring;
    }

    public void setBattery(int battery)
    {
        this.battery = battery;
    }

    public void setMac(String mac)
    {
        this.mac = mac;
    }

    public void setMode(int mode)
    {
        this.mode = mode;
    }

    /**
     * The parameter is named monitoring, not isMonitoring, so the bare assignment targets the
     * field without needing this.
     */
    public void setMonitoring(boolean monitoring)
    {
        isMonitoring = monitoring;
    }

    public void setRingSize(int ringSize)
    {
        this.ringSize = ringSize;
    }

    public void setSn(String sn)
    {
        this.sn = sn;
    }

    @Override
    public String toString()
    {
        return "MegaAdvV2{" +
                "mac='" + mac + '\'' +
                ", sn='" + sn + '\'' +
                ", battery=" + battery +
                ", ringSize=" + ringSize +
                ", isMonitoring=" + isMonitoring +
                ", mode=" + mode +
                '}';
    }

    public MegaAdvV2(String mac, String sn, int battery, int ringSize, boolean isMonitoring, int mode)
    {
        this.mac = mac;
        this.sn = sn;
        this.battery = battery;
        this.ringSize = ringSize;
        this.isMonitoring = isMonitoring;
        this.mode = mode;
    }
}
