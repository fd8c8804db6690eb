/*
 * Refers to a server object by its class name and objectId, with a __type marker. It can be
 * parcelled, so a BoundDeviceEntity can carry it between components. Fastjson JSONField
 * annotations fix the JSON key used for __type.
 */
package com.mitetro.bhealth.bean.server;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.annotation.JSONField;

public class ClassEntity implements Parcelable {
    public String __type;
    public String className;
    public String objectId;

    public ClassEntity() {
    }

    /**
     * Sets only objectId; className and __type remain null until set.
     */
    public ClassEntity(String classId) {
        this.objectId = classId;
    }

    public String getClassName() {
        return className;
    }

    public String getObjectId() {
        return objectId;
    }

    /**
     * Pins the serialized key to "__type" for both reading and writing.
     */
    @JSONField(name = "__type")
    public String get__type() {
        return __type;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    @JSONField(name = "__type")
    public void set__type(String __type) {
        this.__type = __type;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes three strings in the same order the Parcel constructor reads them.
        dest.writeString(this.__type);
        dest.writeString(this.className);
        dest.writeString(this.objectId);
    }

    public ClassEntity(Parcel in) {
        this.__type = in.readString();
        this.className = in.readString();
        this.objectId = in.readString();
    }

    /**
     * Static creator that readParcelable uses when BoundDeviceEntity unparcels its Institutions
     * field.
     */
    public static final Creator<ClassEntity> CREATOR = new Creator<ClassEntity>() {
        @Override
        public ClassEntity createFromParcel(Parcel source) {
            return new ClassEntity(source);
        }

        @Override
        public ClassEntity[] newArray(int size) {
            return new ClassEntity[size];
        }
    };
}
