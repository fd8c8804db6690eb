/*
 * Maps one row of the local_user table, keyed by patientId. A row holds session and account
 * fields, profile data, SpO2 alert settings, the unit choice and blood-pressure values. DBManager
 * treats the row with the largest loginTime as the current user, and a non-empty sessionToken as
 * logged in. copyPatient refreshes profile and settings from another instance without touching
 * login or session fields.
 */
package com.mitetro.bhealth.db;

import com.raizlabs.android.dbflow.annotation.Column;
import com.raizlabs.android.dbflow.annotation.PrimaryKey;
import com.raizlabs.android.dbflow.annotation.Table;
import com.raizlabs.android.dbflow.structure.BaseModel;

@Table(database = AppDatabase.class,name = "local_user")
public class LocalUserEntity extends BaseModel {

    /**
     * save, update and delete all match on this key, so two instances with the same patientId
     * write to one row.
     */
    @PrimaryKey
    @Column
    public String patientId;

    /**
     * logout sets this to an empty string, which isAutoLogin reads as logged out.
     */
    @Column
    public String sessionToken;
    @Column
    public String mobilePhoneNumber;
    @Column
    public String userName;
    @Column
    public String wxOpenId;
    @Column
    public String authData;


    //基本信息
    @Column
    public String userId;
    /**
     * DBManager.deleteUserById keeps only rows with a given userId; copyPatient leaves this field
     * unchanged.
     */
    @Column
    public String name;
    @Column
    public String birthday;
    @Column
    public String weight;
    @Column
    public String gender;
    @Column
    public String headPortrait;
    @Column
    public String height;
    @Column
    public String unionId;

    /**
     * Copied by copyPatient, unlike institutionsId below.
     */
    @Column
    public int firmwareGroup;

    //权益信息
    @Column
    public String institutionsId;
    @Column
    public boolean spo2AlertOn;
    @Column
    public int spo2AlertLow;
    @Column
    public int spo2AlertHigh;
    @Column
    public int spo2AlertInterval;

    @Column
    public String avatar;

    @Column
    public String identifier;

    @Column
    public String firstName;

    @Column
    public String lastName;

    @Column
    public String bodimetricsId;

    //是否使用英制单位
    @Column
    public int unitType;

    //人体成分的账号信息
    @Column
    public String bodimetricsAccount;

    @Column
    public String email;

    // 是否已做过佩戴测试
    @Column
    public int wearTestState;

    @Column
    public String password;

    //最后一次登录的时间
    @Column
    public long loginTime;

    /**
     * Declares two float columns in one statement; copyPatient copies both.
     */
    @Column
    public float SBP,DBP;

    @Column
    public boolean hasHBP;

    /**
     * Copies patientId along with the profile, alert, unit, wear-test and blood-pressure fields.
     * It leaves sessionToken, mobilePhoneNumber, userName, wxOpenId, authData, userId,
     * institutionsId, email, password and loginTime as they are, so the receiver keeps its own
     * login state. A null argument throws NullPointerException.
     */
    public void copyPatient(LocalUserEntity localUserEntity) {
        // Because patientId is the primary key, a later save of this object writes to the source's
        // row.
        this.patientId = localUserEntity.patientId;

        this.name = localUserEntity.name;
        this.birthday = localUserEntity.birthday;
        this.weight = localUserEntity.weight;
        this.height = localUserEntity.height;
        this.gender = localUserEntity.gender;
        this.headPortrait = localUserEntity.headPortrait;
        this.avatar = localUserEntity.avatar;
        this.bodimetricsAccount =localUserEntity.bodimetricsAccount;
        this.bodimetricsId = localUserEntity.bodimetricsId;
        this.firmwareGroup = localUserEntity.firmwareGroup;

        this.firstName = localUserEntity.firstName;
        this.lastName = localUserEntity.lastName;
        this.identifier = localUserEntity.identifier;

        this.spo2AlertInterval = localUserEntity.spo2AlertInterval;
        this.spo2AlertLow = localUserEntity.spo2AlertLow;
        this.spo2AlertHigh = localUserEntity.spo2AlertHigh;
        this.spo2AlertOn = localUserEntity.spo2AlertOn;
        this.unionId = localUserEntity.unionId;
        this.unitType = localUserEntity.unitType;
        this.wearTestState = localUserEntity.wearTestState;

        this.SBP = localUserEntity.SBP;
        this.DBP = localUserEntity.DBP;
        this.hasHBP = localUserEntity.hasHBP;
    }

    /**
     * Prints every column, including sessionToken and password, in declaration order.
     */
    @Override
    public String toString() {
        return "LocalUserEntity{" +
                "patientId='" + patientId + '\'' +
                ", sessionToken='" + sessionToken + '\'' +
                ", mobilePhoneNumber='" + mobilePhoneNumber + '\'' +
                ", userName='" + userName + '\'' +
                ", wxOpenId='" + wxOpenId + '\'' +
                ", authData='" + authData + '\'' +
                ", userId='" + userId + '\'' +
                ", name='" + name + '\'' +
                ", birthday='" + birthday + '\'' +
                ", weight='" + weight + '\'' +
                ", gender='" + gender + '\'' +
                ", headPortrait='" + headPortrait + '\'' +
                ", height='" + height + '\'' +
                ", unionId='" + unionId + '\'' +
                ", firmwareGroup=" + firmwareGroup +
                ", institutionsId='" + institutionsId + '\'' +
                ", spo2AlertOn=" + spo2AlertOn +
                ", spo2AlertLow=" + spo2AlertLow +
                ", spo2AlertHigh=" + spo2AlertHigh +
                ", spo2AlertInterval=" + spo2AlertInterval +
                ", avatar='" + avatar + '\'' +
                ", identifier='" + identifier + '\'' +
                ", firstName='" + firstName + '\'' +
                ", lastName='" + lastName + '\'' +
                ", bodimetricsId='" + bodimetricsId + '\'' +
                ", unitType=" + unitType +
                ", bodimetricsAccount='" + bodimetricsAccount + '\'' +
                ", email='" + email + '\'' +
                ", wearTestState=" + wearTestState +
                ", password='" + password + '\'' +
                ", loginTime=" + loginTime +
                ", SBP=" + SBP +
                ", DBP=" + DBP +
                ", hasHBP=" + hasHBP +
                '}';
    }
}
