/*
 * Describes a device bound to the user: its identifiers, versions, connection, battery and
 * auto-monitor settings, plus a ClassEntity link to an institution. It can be passed between
 * Android components as a Parcelable, so writeToParcel and the Parcel constructor must handle the
 * same fields in the same order, and CREATOR lets the framework rebuild instances. The
 * auto-monitor fields are not part of that parcel, so they come back at their defaults after a
 * round trip.
 */
package com.mitetro.bhealth.bean.server;

import android.os.Parcel;
import android.os.Parcelable;

public class BoundDeviceEntity implements Parcelable {
    public String mac;
    public String sn;
    public String btVersion;
    public String hwVersion;
    /**
     * Starts as "" rather than null, but the Parcel constructor overwrites it with whatever was
     * written, which can be null.
     */
    public String deviceType = "";
    public String swVersion;      //app version
    public boolean active;
    public int connectStatus;    //1:connect 0:disconnect 2:others
    public int monitor;        //0:动态，1:老人， 2:体检
    public String random;
    public String objectId;      //server objectId
    public int powerStatus;
    public int battery;
    public String mPlusSn;     //plus扫描二维码得到的sn
    public boolean invalid;    //1:discard

    /**
     * The four auto-monitor fields are left out of writeToParcel, so an unparcelled copy has
     * autoMonitorOn false, duration 0, time null and autoMonitorRepeat true.
     */
    public boolean autoMonitorOn;
    public int autoMonitorDuration;
    public String autoMonitorTime;
    /**
     * Defaults to true, unlike the other boolean fields.
     */
    public boolean autoMonitorRepeat = true;

    /**
     * Nested Parcelable, written with writeParcelable, so it may be null.
     */
    public ClassEntity Institutions;

    public int getAutoMonitorDuration() {
        return autoMonitorDuration;
    }

    public String getAutoMonitorTime() {
        return autoMonitorTime;
    }

    public boolean isAutoMonitorRepeat() {
        return autoMonitorRepeat;
    }

    public boolean isAutoMonitorOn() {
        return autoMonitorOn;
    }

    public int getBattery() {
        return battery;
    }

    public int getPowerStatus() {
        return powerStatus;
    }

    public String getSwVersion() {
        return swVersion;
    }

    public String getMac() {
        return mac;
    }

    public String getSn() {
        return sn;
    }

    public String getBtVersion() {
        return btVersion;
    }

    public String getHwVersion() {
        return hwVersion;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public boolean isActive() {
        return active;
    }

    public int getConnectStatus() {
        return connectStatus;
    }

    public int getMonitor() {
        return monitor;
    }

    public String getRandom() {
        return random;
    }

    public String getObjectId() {
        return objectId;
    }

    /**
     * The accessor names drop the m prefix of mPlusSn, while toString still labels the value
     * mPlusSn.
     */
    public String getPlusSn() {
        return mPlusSn;
    }

    public boolean isInvalid() {
        return invalid;
    }

    public ClassEntity getInstitutions() {
        return Institutions;
    }

    public void setAutoMonitorOn(boolean autoMonitorOn) {
        this.autoMonitorOn = autoMonitorOn;
    }

    public void setAutoMonitorDuration(int autoMonitorDuration) {
        this.autoMonitorDuration = autoMonitorDuration;
    }

    public void setAutoMonitorTime(String autoMonitorTime) {
        this.autoMonitorTime = autoMonitorTime;
    }

    public void setAutoMonitorRepeat(boolean autoMonitorRepeat) {
        this.autoMonitorRepeat = autoMonitorRepeat;
    }

    public void setInstitutions(ClassEntity institutions) {
        Institutions = institutions;
    }

    public void setSwVersion(String swVersion) {
        this.swVersion = swVersion;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public void setPowerStatus(int powerStatus) {
        this.powerStatus = powerStatus;
    }

    public void setBattery(int battery) {
        this.battery = battery;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public void setBtVersion(String btVersion) {
        this.btVersion = btVersion;
    }

    public void setHwVersion(String hwVersion) {
        this.hwVersion = hwVersion;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public void setConnectStatus(int connectStatus) {
        this.connectStatus = connectStatus;
    }

    public void setMonitor(int monitor) {
        this.monitor = monitor;
    }

    public void setRandom(String random) {
        this.random = random;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    public void setPlusSn(String mPlusSn) {
        this.mPlusSn = mPlusSn;
    }

    public void setInvalid(boolean invalid) {
        this.invalid = invalid;
    }

    @Override
    public String toString() {
        // ClassEntity has no toString override, so Institutions prints in the default Object form
        // of class name and hash.
        return "BoundDeviceEntity{" +
                "mac='" + mac + '\'' +
                ", sn='" + sn + '\'' +
                ", btVersion='" + btVersion + '\'' +
                ", hwVersion='" + hwVersion + '\'' +
                ", deviceType='" + deviceType + '\'' +
                ", swVersion='" + swVersion + '\'' +
                ", active=" + active +
                ", connectStatus=" + connectStatus +
                ", monitor=" + monitor +
                ", random='" + random + '\'' +
                ", objectId='" + objectId + '\'' +
                ", powerStatus=" + powerStatus +
                ", battery=" + battery +
                ", mPlusSn='" + mPlusSn + '\'' +
                ", invalid=" + invalid +
                ", autoMonitorOn=" + autoMonitorOn +
                ", autoMonitorDuration=" + autoMonitorDuration +
                ", autoMonitorTime='" + autoMonitorTime + '\'' +
                ", autoMonitorRepeat=" + autoMonitorRepeat +
                ", Institutions=" + Institutions +
                '}';
    }

    @Override
    public int describeContents() {
        // Returns 0 because none of the fields hold file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes sixteen values in this order. A new field must be added at the same position in
        // the Parcel constructor, or every later read shifts onto the wrong value.
        dest.writeString(this.mac);
        dest.writeString(this.sn);
        dest.writeString(this.btVersion);
        dest.writeString(this.hwVersion);
        dest.writeString(this.deviceType);
        dest.writeString(this.swVersion);
        // Booleans go out as one byte, 1 or 0, and are read back as true for any non-zero byte.
        dest.writeByte(this.active ? (byte) 1 : (byte) 0);
        dest.writeInt(this.connectStatus);
        dest.writeInt(this.monitor);
        dest.writeString(this.random);
        dest.writeString(this.objectId);
        dest.writeInt(this.powerStatus);
        dest.writeInt(this.battery);
        dest.writeString(this.mPlusSn);
        dest.writeByte(this.invalid ? (byte) 1 : (byte) 0);
        // writeParcelable records the class name before the contents and accepts null, so the
        // reader needs a class loader that can find ClassEntity.
        dest.writeParcelable(this.Institutions, flags);
    }

    /**
     * Empty constructor for building an entity field by field through the setters.
     */
    public BoundDeviceEntity() {
    }

    /**
     * Reads in exactly the order writeToParcel wrote; for example, the fifth string read is
     * deviceType. The auto-monitor fields keep their initializers.
     */
    public BoundDeviceEntity(Parcel in) {
        this.mac = in.readString();
        this.sn = in.readString();
        this.btVersion = in.readString();
        this.hwVersion = in.readString();
        this.deviceType = in.readString();
        this.swVersion = in.readString();
        this.active = in.readByte() != (byte) 0;
        this.connectStatus = in.readInt();
        this.monitor = in.readInt();
        this.random = in.readString();
        this.objectId = in.readString();
        this.powerStatus = in.readInt();
        this.battery = in.readInt();
        this.mPlusSn = in.readString();
        this.invalid = in.readByte() != (byte) 0;
        // ClassEntity's class loader lets readParcelable instantiate the nested object through
        // ClassEntity.CREATOR.
        this.Institutions = in.readParcelable(ClassEntity.class.getClassLoader());
    }

    /**
     * Android looks up this static field by name to unparcel the class; newArray supplies typed
     * arrays for lists of parcelled entities.
     */
    public static final Creator<BoundDeviceEntity> CREATOR = new Creator<BoundDeviceEntity>() {
        @Override
        public BoundDeviceEntity createFromParcel(Parcel source) {
            return new BoundDeviceEntity(source);
        }

        @Override
        public BoundDeviceEntity[] newArray(int size) {
            return new BoundDeviceEntity[size];
        }
    };
}
