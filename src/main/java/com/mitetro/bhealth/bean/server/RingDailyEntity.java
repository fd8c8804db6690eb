/*
 * Holds one row of measurements: steps, average, max and min heart rate, temperature, mode,
 * intensity and a start and end time, plus user, platform, software-version and object-id tags.
 * Extending DBFlow's BaseModel lets the object save, update and delete itself through
 * RingDailyEntity_Table, which maps each field to a column of tb_daily and writes the
 * database-assigned key back into _id. The adapter binds most columns through the getters, but it
 * reads and writes temperature, isUpload and _id directly as fields.
 */
package com.mitetro.bhealth.bean.server;

import com.raizlabs.android.dbflow.structure.BaseModel;

public class RingDailyEntity extends BaseModel {
    public int avgHr;
    public String swVersion;
    public int maxHr;
    public int minHr;
    public int steps;
    public int temperature;
    public int mode;
    public long start;//开始时间
    public int intensity;
    public String userId;
    public long end;//结束时间
    /**
     * New objects start at 1, but a row read back with a NULL version column gets 0 from
     * RingDailyEntity_Table.loadFromCursor.
     */
    public int version = 1;
    /**
     * Can stay null here; the table adapter stores "Android" in its place, and a NULL column also
     * loads back as "Android".
     */
    public String platform;
    /**
     * Unique in the table: saving another record with the same non-null objectId replaces the
     * existing row, while null values never collide.
     */
    public String objectId;
    /**
     * Auto-increment primary key; it is 0 until the first insert, after which the adapter copies
     * the assigned id in. exists treats 0 or less as not saved.
     */
    public int _id;

    /**
     * Stored as 1 or 0; a NULL or missing column loads back as false.
     */
    public boolean isUpload = false;

    public RingDailyEntity() {
    }

    public int getAvgHr() {
        return avgHr;
    }

    public long getEnd() {
        return end;
    }

    public int getIntensity() {
        return intensity;
    }

    public int getMaxHr() {
        return maxHr;
    }

    public int getMinHr() {
        return minHr;
    }

    public int getMode() {
        return mode;
    }

    public String getObjectId() {
        return objectId;
    }

    public String getPlatform() {
        return platform;
    }

    public long getStart() {
        return start;
    }

    public int getSteps() {
        return steps;
    }

    public String getSwVersion() {
        return swVersion;
    }

    public String getUserId() {
        return userId;
    }

    public int getVersion() {
        return version;
    }

    public void setAvgHr(int avgHr) {
        this.avgHr = avgHr;
    }

    public void setEnd(long end) {
        this.end = end;
    }

    public void setIntensity(int intensity) {
        this.intensity = intensity;
    }

    public void setMaxHr(int maxHr) {
        this.maxHr = maxHr;
    }

    public void setMinHr(int minHr) {
        this.minHr = minHr;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public void setStart(long start) {
        this.start = start;
    }

    public void setSteps(int steps) {
        this.steps = steps;
    }

    public void setSwVersion(String swVersion) {
        this.swVersion = swVersion;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    /**
     * temperature is set only by this constructor, and the five-argument one leaves it 0. Neither
     * sets the heart-rate, user, platform or objectId fields.
     */
    public RingDailyEntity(int steps, int temperature, int mode, int intensity, long start, long end) {
        this.steps = steps;
        this.temperature = temperature;
        this.mode = mode;
        this.start = start;
        this.intensity = intensity;
        this.end = end;
    }

    public RingDailyEntity(int steps,int mode, int intensity, long start, long end) {
        this.steps = steps;
        this.mode = mode;
        this.start = start;
        this.intensity = intensity;
        this.end = end;
    }

    @Override
    public String toString() {
        // Leaves out _id and isUpload, so two logged records can look the same while being
        // different rows.
        return "RingDailyEntity{" +
                "avgHr=" + avgHr +
                ", swVersion='" + swVersion + '\'' +
                ", maxHr=" + maxHr +
                ", minHr=" + minHr +
                ", steps=" + steps +
                ", temperature='" + temperature + '\'' +
                ", mode=" + mode +
                ", start=" + start +
                ", intensity=" + intensity +
                ", userId='" + userId + '\'' +
                ", end=" + end +
                ", version=" + version +
                ", platform='" + platform + '\'' +
                ", objectId='" + objectId + '\'' +
                '}';
    }
}
