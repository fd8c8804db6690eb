/*
 * Keeps small app and login settings in SharedPreferences through one lazily created shared
 * instance from get(). Each method opens the preference file from GlobalContext's context on every
 * call, so the object itself caches nothing. All keys live in the "login" file except the
 * first-launch flag, which lives in the "version" file. Writes use apply(), so later reads see the
 * new value at once while the disk write finishes in the background. reportInstitutions combines
 * the stored institutions id with the current local user from UserLab.
 */
package com.mitetro.bhealth.utils.sp;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.mitetro.bhealth.app.GlobalContext;
import com.mitetro.bhealth.bean.UserLab;
import com.mitetro.bhealth.db.LocalUserEntity;

import java.nio.charset.Charset;

public class InAppUtils {
    public static final String FIRST_IN = "firstIn";
    public static final String PWD = "pwd";
    public static final String LOGIN = "login";
    public static final String VERSION = "version";
    public static final String AUTO_LOGIN = "autoLogin";
    public static final String MOBILE_PHONE_NUMBER = "mobilePhoneNumber";
    public static final String MEGARING_INSTITUTIONS_ID = "megaring_institutions_id";
    public static final String MODE = "mode";
    /**
     * Holds the shared instance, which get() creates the first time it is called.
     */
    public static InAppUtils mInAppUtils;
    public static final String CAHCE_TIME = "cache_time";
    public static final String IGNORED = "ignored";

    /**
     * Stores the flag under IGNORED; isIgnored reads it back and reports false until this has been
     * called.
     */
    public void ignored(boolean flag) {
        SharedPreferences shared = GlobalContext.getContext().getSharedPreferences(LOGIN, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = shared.edit();
        editor.putBoolean(IGNORED, flag);
        editor.apply();
    }

    public boolean isIgnored() {
        SharedPreferences shared = GlobalContext.getContext().getSharedPreferences(LOGIN, Context.MODE_PRIVATE);

        return shared.getBoolean(IGNORED, false);
    }

    /**
     * The saved id is cleared by clearMegaringIntitutions and also by removeAutoLogin.
     */
    public void saveMegaringIntitutionsId(String id) {
        SharedPreferences shared = GlobalContext.getContext().getSharedPreferences(LOGIN, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = shared.edit();
        editor.putString(MEGARING_INSTITUTIONS_ID, id);
        editor.apply();
    }

    public void clearMegaringIntitutions() {
        SharedPreferences shared = GlobalContext.getContext().getSharedPreferences(LOGIN, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = shared.edit();
        editor.remove(MEGARING_INSTITUTIONS_ID);
        editor.apply();
    }

    /**
     * Returns null when the key is absent; no setter for this key appears in this class.
     */
    public String getMobilePhoneNumber() {
        SharedPreferences shared = GlobalContext.getContext().getSharedPreferences(LOGIN, Context.MODE_PRIVATE);
        return shared.getString(MOBILE_PHONE_NUMBER, null);
    }

    /**
     * Lazily creates the shared instance. The second null check inside the lock stops two threads
     * that both saw null from each creating one.
     */
    public static InAppUtils get() {
        if (mInAppUtils == null) {
            synchronized (InAppUtils.class) {
                if (mInAppUtils == null) {
                    mInAppUtils = new InAppUtils();
                }
            }
        }
        return mInAppUtils;
    }

    /**
     * Returns 0 when no time has been saved or after removeCacheTime.
     */
    public long getCacheTime() {
        SharedPreferences shared = GlobalContext.getContext().getSharedPreferences(LOGIN, Context.MODE_PRIVATE);
        return shared.getLong(CAHCE_TIME, 0);
    }

    public void saveCacheTime(long time) {
        SharedPreferences shared = GlobalContext.getContext().getSharedPreferences(LOGIN, Context.MODE_PRIVATE);
        shared.edit().putLong(CAHCE_TIME, time).apply();
    }

    public void removeCacheTime() {
        SharedPreferences shared = GlobalContext.getContext().getSharedPreferences(LOGIN, Context.MODE_PRIVATE);
        shared.edit().remove(CAHCE_TIME).apply();
    }

    /**
     * Reads and consumes the first-launch flag. The first call ever returns true and writes false,
     * so every later call returns false, even a second call in the same session.
     */
    public boolean isFirstInApp() {
        SharedPreferences shared = GlobalContext.getContext().getSharedPreferences(VERSION, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = shared.edit();
        boolean isFirst = shared.getBoolean(FIRST_IN, true);
        if (isFirst) {
            editor.putBoolean(FIRST_IN, false);
            editor.apply();
            return true;
        }
        return false;
    }

    public boolean isAutoLogin() {
        SharedPreferences shared = GlobalContext.getContext().getSharedPreferences(LOGIN, Context.MODE_PRIVATE);
        return shared.getBoolean(AUTO_LOGIN, false);
    }

    public void setAutoLogin() {
        SharedPreferences shared = GlobalContext.getContext().getSharedPreferences(LOGIN, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = shared.edit();
        editor.putBoolean(AUTO_LOGIN, true);
        editor.apply();
    }

    /**
     * Drops both the auto-login flag and the saved institutions id, so isAutoLogin then returns
     * false and getMegaringIntitutionsId returns null. The saved password is left in place.
     */
    public void removeAutoLogin() {
        SharedPreferences shared = GlobalContext.getContext().getSharedPreferences(LOGIN, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = shared.edit();
        editor.remove(AUTO_LOGIN);
        editor.remove(MEGARING_INSTITUTIONS_ID);
        editor.apply();
    }

    /**
     * pwd must be non-null, since getBytes is called on it. The value is stored as Base64 of its
     * bytes in the platform default charset, and getPassword reverses that with the same charset.
     */
    public void savePassword(String pwd) {
        SharedPreferences shared = GlobalContext.getContext().getSharedPreferences(LOGIN, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = shared.edit();
        String savePwd = Base64.encodeToString(pwd.getBytes(Charset.defaultCharset()), Base64.DEFAULT);
        editor.putString(PWD, savePwd);
        editor.apply();
    }

    public String getPassword() {
        SharedPreferences shared = GlobalContext.getContext().getSharedPreferences(LOGIN, Context.MODE_PRIVATE);

        String password = shared.getString(PWD, "");
        // An absent key yields the empty default, which is returned as is rather than decoded.
        if (!TextUtils.isEmpty(password)) {
            return new String(Base64.decode(password, Base64.DEFAULT), Charset.defaultCharset());
        } else {
            return password;
        }
    }

    public String getMegaringIntitutionsId() {
        SharedPreferences shared = GlobalContext.getContext().getSharedPreferences(LOGIN, Context.MODE_PRIVATE);
        return shared.getString(MEGARING_INSTITUTIONS_ID, null);
    }

    /**
     * Picks the institutions id to report: the local user's id when a user exists and has a
     * non-empty one, otherwise the stored id if non-empty, otherwise the empty string. For
     * example, with no local user and a stored id "7" it returns "7".
     */
    public String reportInstitutions () {
        String momentInstitutionsId = "";
        LocalUserEntity userEntity = UserLab.get().getLocalUser();
        if (userEntity != null && !TextUtils.isEmpty(userEntity.institutionsId)) {
            momentInstitutionsId = userEntity.institutionsId;
        } else if (!TextUtils.isEmpty(InAppUtils.get().getMegaringIntitutionsId())){
            momentInstitutionsId = InAppUtils.get().getMegaringIntitutionsId();
        }
        return momentInstitutionsId;
    }

    /**
     * Defaults to 1 when no mode has been saved.
     */
    public int getLastMode() {
        SharedPreferences shared = GlobalContext.getContext().getSharedPreferences(LOGIN, Context.MODE_PRIVATE);
        return shared.getInt(MODE, 1);
    }

    public void saveLastMode(int lastMode) {
        SharedPreferences shared = GlobalContext.getContext().getSharedPreferences(LOGIN, Context.MODE_PRIVATE);
        shared.edit().putInt(MODE, lastMode).apply();
        Log.i("TAG", "update local mode state:" + lastMode);
    }
}
