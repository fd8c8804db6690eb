/*
 * Represents a file record: its name, key, URL, timestamps, storage bucket, and a nested
 * MetaDataEntity holding owner and mime type. Both classes are Parcelable, and each writeToParcel
 * is mirrored field for field by its Parcel constructor. The outer class nests the metadata
 * through writeParcelable and readParcelable, using MetaDataEntity's class loader.
 */
package com.mitetro.bhealth.bean.server;

import android.os.Parcel;
import android.os.Parcelable;

public class FileEntity implements Parcelable {
    /**
     * mime_type appears both here and in metaData; the two are stored independently and nothing
     * here keeps them equal.
     */
    public String mime_type;
    /**
     * Timestamps are kept as raw strings, with no parsing.
     */
    public String updatedAt;
    public String key;
    public String name;
    public String objectId;
    public String createdAt;
    public String __type;
    public String url;
    /**
     * May be null; writeParcelable and readParcelable both accept null.
     */
    public MetaDataEntity metaData;
    public String bucket;

    public String getBucket() {
        return bucket;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public String getKey() {
        return key;
    }

    public MetaDataEntity getMetaData() {
        return metaData;
    }

    public String getMime_type() {
        return mime_type;
    }

    public String getName() {
        return name;
    }

    public String getObjectId() {
        return objectId;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }

    public String getUrl() {
        return url;
    }

    public String get__type() {
        return __type;
    }

    public void setBucket(String bucket) {
        this.bucket = bucket;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setMetaData(MetaDataEntity metaData) {
        this.metaData = metaData;
    }

    public void setMime_type(String mime_type) {
        this.mime_type = mime_type;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    public void setUpdatedAt(String updatedAt) {
        this.updatedAt = updatedAt;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void set__type(String __type) {
        this.__type = __type;
    }

    /**
     * MetaDataEntity has no toString override, so metaData prints in the default class name and
     * hash form.
     */
    @Override
    public String toString() {
        return "FileEntity{" +
                "mime_type='" + mime_type + '\'' +
                ", updatedAt='" + updatedAt + '\'' +
                ", key='" + key + '\'' +
                ", name='" + name + '\'' +
                ", objectId='" + objectId + '\'' +
                ", createdAt='" + createdAt + '\'' +
                ", __type='" + __type + '\'' +
                ", url='" + url + '\'' +
                ", metaData=" + metaData +
                ", bucket='" + bucket + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes ten values, with metaData ninth, between url and bucket, so the Parcel
        // constructor must read it at that same point.
        dest.writeString(this.mime_type);
        dest.writeString(this.updatedAt);
        dest.writeString(this.key);
        dest.writeString(this.name);
        dest.writeString(this.objectId);
        dest.writeString(this.createdAt);
        dest.writeString(this.__type);
        dest.writeString(this.url);
        dest.writeParcelable(this.metaData, flags);
        dest.writeString(this.bucket);
    }

    public FileEntity() {
    }

    /**
     * Mirrors writeToParcel's order; swapping two string reads would silently exchange their
     * values.
     */
    public FileEntity(Parcel in) {
        this.mime_type = in.readString();
        this.updatedAt = in.readString();
        this.key = in.readString();
        this.name = in.readString();
        this.objectId = in.readString();
        this.createdAt = in.readString();
        this.__type = in.readString();
        this.url = in.readString();
        // Uses MetaDataEntity's class loader so that its CREATOR can be found.
        this.metaData = in.readParcelable(MetaDataEntity.class.getClassLoader());
        this.bucket = in.readString();
    }

    /**
     * Static creator that Android uses to rebuild a FileEntity from a Parcel.
     */
    public static final Creator<FileEntity> CREATOR = new Creator<FileEntity>() {
        @Override
        public FileEntity createFromParcel(Parcel source) {
            return new FileEntity(source);
        }

        @Override
        public FileEntity[] newArray(int size) {
            return new FileEntity[size];
        }
    };


    /**
     * A static nested class, so it can be created and unparcelled without an enclosing FileEntity.
     */
    public static class MetaDataEntity implements Parcelable {
        public String owner;
        public String mime_type;

        public String getMime_type() {
            return mime_type;
        }

        public String getOwner() {
            return owner;
        }

        public void setMime_type(String mime_type) {
            this.mime_type = mime_type;
        }

        public void setOwner(String owner) {
            this.owner = owner;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Writes the owner, then the mime type; the constructor below reads them in that
            // order.
            dest.writeString(this.owner);
            dest.writeString(this.mime_type);
        }

        /**
         * Empty constructor for building metadata through the setters.
         */
        public MetaDataEntity() {
        }

        public MetaDataEntity(Parcel in) {
            this.owner = in.readString();
            this.mime_type = in.readString();
        }

        /**
         * Creator used when FileEntity reads its metaData field.
         */
        public static final Creator<MetaDataEntity> CREATOR = new Creator<MetaDataEntity>() {
            @Override
            public MetaDataEntity createFromParcel(Parcel source) {
                return new MetaDataEntity(source);
            }

            @Override
            public MetaDataEntity[] newArray(int size) {
                return new MetaDataEntity[size];
            }
        };
    }
}
