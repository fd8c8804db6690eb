/*
 * Carries a record of descriptive strings (description, MD5, device type, version, object id,
 * created and updated times), an int file type and a nested FileEntity, and lets Android pass it
 * between components as a Parcel. writeToParcel flattens the fields in a fixed order, and the
 * Parcel constructor, reached through CREATOR, reads them back in that same order, so the two must
 * change together. Otherwise the class is public fields with matching getters and setters, and
 * toString prints every field.
 */
package com.mitetro.bhealth.bean.server;

import android.os.Parcel;
import android.os.Parcelable;

public class FirmwareEntity implements Parcelable {

    public String description;
    public String md5;
    public int fileType;

    public FileEntity file;
    public String deviceType;
    public String version;

    public String objectId;
    public String createdAt;
    public String updatedAt;

    /**
     * Needed because declaring the Parcel constructor removes Java's implicit no-argument one; it
     * leaves every field null or 0.
     */
    public FirmwareEntity() {
    }


    public String getCreatedAt() {
        return createdAt;
    }

    public String getDescription() {
        return description;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public FileEntity getFile() {
        return file;
    }

    public int getFileType() {
        return fileType;
    }

    public String getMd5() {
        return md5;
    }

    public String getObjectId() {
        return objectId;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }

    public String getVersion() {
        return version;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public void setFile(FileEntity file) {
        this.file = file;
    }

    public void setFileType(int fileType) {
        this.fileType = fileType;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    public void setUpdatedAt(String updatedAt) {
        this.updatedAt = updatedAt;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    @Override
    public String toString() {
        return "FirmwareEntity{" +
                "description='" + description + '\'' +
                ", md5='" + md5 + '\'' +
                ", fileType=" + fileType +
                ", file=" + file +
                ", deviceType='" + deviceType + '\'' +
                ", version='" + version + '\'' +
                ", objectId='" + objectId + '\'' +
                ", createdAt='" + createdAt + '\'' +
                ", updatedAt='" + updatedAt + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        // Returns 0 because none of the written values is a file descriptor, the only special
        // content this bitmask reports.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order is the format: the Parcel constructor reads these nine values in exactly
        // this sequence, and any mismatch shifts every later value into the wrong field.
        dest.writeString(this.description);
        dest.writeString(this.md5);
        dest.writeInt(this.fileType);
        // A null file is recorded as null and comes back as null on reading.
        dest.writeParcelable(this.file, flags);
        dest.writeString(this.deviceType);
        dest.writeString(this.version);
        dest.writeString(this.objectId);
        dest.writeString(this.createdAt);
        dest.writeString(this.updatedAt);
    }

    public FirmwareEntity(Parcel in) {
        this.description = in.readString();
        this.md5 = in.readString();
        this.fileType = in.readInt();
        // FileEntity's class loader is passed so the Parcel can load that class when it rebuilds
        // the nested object.
        this.file = in.readParcelable(FileEntity.class.getClassLoader());
        this.deviceType = in.readString();
        this.version = in.readString();
        this.objectId = in.readString();
        this.createdAt = in.readString();
        this.updatedAt = in.readString();
    }

    /**
     * Android finds this static field by name to rebuild instances; createFromParcel delegates to
     * the Parcel constructor, and newArray only allocates an empty array.
     */
    public static final Creator<FirmwareEntity> CREATOR = new Creator<FirmwareEntity>() {
        @Override
        public FirmwareEntity createFromParcel(Parcel source) {
            return new FirmwareEntity(source);
        }

        @Override
        public FirmwareEntity[] newArray(int size) {
            return new FirmwareEntity[size];
        }
    };
}
