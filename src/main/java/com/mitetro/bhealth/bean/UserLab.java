/*
 * Gives the rest of the app one place to read the signed-in user's profile, which is stored
 * through DBManager. A single UserLab is created lazily by get(). Each getter calls getLocalUser,
 * so it reads the stored record anew and falls back to "", 0, 'N' or false when nothing is stored.
 * updateLocalUserEntity writes a record, and clear removes it, after which the getters return
 * those fallbacks.
 */
package com.mitetro.bhealth.bean;

import android.text.TextUtils;
import android.util.Log;

import com.mitetro.bhealth.db.DBManager;
import com.mitetro.bhealth.db.LocalUserEntity;
import com.mitetro.bhealth.utils.EncryptionUtil;

/**
 * 用户相关数据
 */
public class UserLab {
    public static final String TAG = "UserLab";

    public static UserLab mUserLab;

    /**
     * The second null check inside the lock stops two threads that both saw null outside it from
     * each creating an instance.
     */
    public static UserLab get() {
        if (mUserLab == null) {
            synchronized (UserLab.class) {
                if (mUserLab == null) {
                    mUserLab = new UserLab();
                }
            }
        }
        return mUserLab;
    }

//========================= 共用方法 =========================

    /**
     * 清空需要释放的数据
     */
    public void clear() {
        // Deletes the stored user through DBManager; this object holds no user state of its own,
        // so nothing else needs resetting.
        DBManager.getInstance().deleteUser();
    }

    /**
     * Maps both a missing user and a null or empty account to "". Getters without the isEmpty
     * check, such as getEmailAddress, return the field as stored, which can be null.
     */
    public String getBodimetricsAccount() {
        LocalUserEntity userEntity = getLocalUser();
        if (userEntity != null && !TextUtils.isEmpty(userEntity.bodimetricsAccount)) {
            return userEntity.bodimetricsAccount;
        }
        return "";
    }

    public float getDBP() {
        LocalUserEntity userEntity = getLocalUser();
        if (userEntity == null) {
            return 0;
        }
        return userEntity.DBP;
    }

    public String getEmailAddress() {
        LocalUserEntity userEntity = getLocalUser();
        if (userEntity == null) {
            return "";
        }
        return userEntity.email;
    }

    public int getFirmwareGroup() {
        LocalUserEntity userEntity = getLocalUser();
        if (userEntity == null) {
            return 0;
        }
        return userEntity.firmwareGroup;
    }

    /**
     * Not cached: every call goes to DBManager, so a value read here reflects the latest stored
     * record.
     */
    public LocalUserEntity getLocalUser() {
        return DBManager.getInstance().getUserEntity();
    }

    public String getMedicalID() {
        LocalUserEntity userEntity = getLocalUser();
        if (userEntity != null && !TextUtils.isEmpty(userEntity.identifier)) {
            return userEntity.identifier;
        }
        return "";
    }

    public String getPassword() {
        LocalUserEntity userEntity = getLocalUser();
        if (userEntity == null) {
            return "";
        }
        // The stored value is passed through EncryptionUtil.base64Decode on each read, so callers
        // receive the decoded form, not the stored one.
        return EncryptionUtil.base64Decode(userEntity.password);
    }

    public String getPatientId() {
        LocalUserEntity userEntity = getLocalUser();
        if (userEntity == null) {
            return "";
        }
        return userEntity.patientId;
    }

    public String getPatientName() {
        LocalUserEntity userEntity = getLocalUser();
        if (userEntity == null) {
            return "";
        }
        // Joins whichever name parts are non-empty: first "Ann" and last "Lee" give "Ann Lee",
        // first "Ann" with an empty last name gives "Ann", and both empty give "".
        if (!TextUtils.isEmpty(userEntity.firstName) && !TextUtils.isEmpty(userEntity.lastName)) {
            return userEntity.firstName + " " + userEntity.lastName;
        }
        if (!TextUtils.isEmpty(userEntity.firstName) && TextUtils.isEmpty(userEntity.lastName)) {
            return userEntity.firstName;
        }
        if (TextUtils.isEmpty(userEntity.firstName) && !TextUtils.isEmpty(userEntity.lastName)) {
            return userEntity.lastName;
        }
        return "";
    }

    public float getSBP() {
        LocalUserEntity userEntity = getLocalUser();
        if (userEntity == null) {
            return 0;
        }
        return userEntity.SBP;
    }

    public String getSessionToken() {
        LocalUserEntity userEntity = getLocalUser();
        if (userEntity == null) {
            return "";
        }
        return userEntity.sessionToken;
    }

    public int getUnitType() {
        LocalUserEntity userEntity = getLocalUser();
        if (userEntity == null) {
            return 0;
        }
        return userEntity.unitType;
    }

    public String getUserId() {
        LocalUserEntity userEntity = getLocalUser();
        if (userEntity == null) {
            return "";
        }
        return userEntity.userId;
    }

    public String getUserInstitutionsId() {
        LocalUserEntity userEntity = getLocalUser();
        if (userEntity != null && !TextUtils.isEmpty(userEntity.institutionsId)) {
            return userEntity.institutionsId;
        }
        return "";
    }

    public String getUserName() {
        LocalUserEntity userEntity = getLocalUser();
        if (userEntity != null && !TextUtils.isEmpty(userEntity.userName)) {
            return userEntity.userName;
        }
        return "";
    }

    public int getWearTestState() {
        LocalUserEntity userEntity = getLocalUser();
        if (userEntity == null) {
            return 0;
        }
        return userEntity.wearTestState;
    }

    public char hasHBP() {
        LocalUserEntity userEntity = getLocalUser();
        if (userEntity == null) {
            return 'N';
        }
        // Returns a char flag, 'Y' or 'N', rather than a boolean.
        return userEntity.hasHBP ? 'Y' : 'N';
    }

    /**
     * 判断用户是否通过佩戴式测试
     *
     * @return 是否通过
     */
    public boolean isPassed() {
        LocalUserEntity userEntity = getLocalUser();
        if (userEntity == null) {
            return false;
        }
        // wearTestState is a bit set: bit value 2 marks passed and bit value 1 marks skipped. A
        // state of 3 makes both isPassed and isSkiped true, while 2 makes only isPassed true.
        return (userEntity.wearTestState & 2) == 2;
    }

    /**
     * 判断用户是否跳过佩戴式测试
     *
     * @return 是否跳过
     */
    public boolean isSkiped() {
        LocalUserEntity userEntity = getLocalUser();
        if (userEntity == null) {
            return false;
        }
        return (userEntity.wearTestState & 1) == 1;
    }

    /**
     * 是否测试用户
     *
     * @return 是否测试用户
     */
    public boolean isTester() {
        LocalUserEntity userEntity = getLocalUser();
        if (userEntity == null) {
            return false;
        }
        int type = getLocalUser().firmwareGroup;
        // Only firmware groups 2 and 3 count as test users; getFirmwareGroup returns the raw group
        // number.
        return type == 2 || type == 3;
    }

    public boolean isUserInfoWhole() {
        LocalUserEntity userEntity = getLocalUser();
        // Has no null check, so a stored user is required here. Because && binds tighter than ||,
        // a non-empty avatar alone returns true; without one, all six profile fields must be
        // non-empty.
        return !TextUtils.isEmpty(userEntity.name) && !TextUtils.isEmpty(userEntity.weight)
                && !TextUtils.isEmpty(userEntity.height) && !TextUtils.isEmpty(userEntity.gender)
                && !TextUtils.isEmpty(userEntity.birthday) && !TextUtils.isEmpty(userEntity.headPortrait)
                || !TextUtils.isEmpty(userEntity.avatar);
    }

    public void updateLocalUserEntity(LocalUserEntity userEntity) {
        LocalUserEntity user = getLocalUser();
        // Three paths: with no stored user, the entity is inserted; a stored user with the same
        // userId is updated in place; otherwise rows with the incoming userId are deleted before
        // the insert.
        if (user == null) {
            long res = DBManager.getInstance().addUser(userEntity);
            Log.i(TAG, "add user res:" + res);
        } else if (user.userId.equals(userEntity.userId)) {
            boolean update = DBManager.getInstance().updateUser(userEntity);
            Log.i(TAG, "update user res:" + update);
        } else {
            DBManager.getInstance().deleteUserById(userEntity.userId);
            long res = DBManager.getInstance().addUser(userEntity);
            Log.i(TAG, "add user res:" + res);
        }
    }
}
