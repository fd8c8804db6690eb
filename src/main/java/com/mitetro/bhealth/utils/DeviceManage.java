/*
 * Holds the currently bound ring and the newest firmware offered for it, in one process-wide
 * instance reached through get. setRingEntity must run before checkVersions, which reads the
 * ring's device type and its bt and sw versions, queries LcService, and stores the first result of
 * each query. swIsNeedUpdate and blNeedUpdate compare those stored entries with the ring's own
 * versions. The serial-number helpers map serial prefixes to a ring generation and to drawable
 * resources.
 */
package com.mitetro.bhealth.utils;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import androidx.lifecycle.MutableLiveData;

import com.mitetro.bhealth.R;
import com.mitetro.bhealth.api.LcService;
import com.mitetro.bhealth.bean.server.BoundDeviceEntity;
import com.mitetro.bhealth.bean.server.FirmwareEntity;

import io.reactivex.schedulers.Schedulers;

public class DeviceManage {

  public static final String TAG = "DeviceManage";

  /**
   * Values returned by getRingVersion.
   */
  public static final int RING_VERSION_V1 = 0;
  public static final int RING_VERSION_V2 = 1;
  public static final int UNKNOWN_VERSION = -1;

  public MutableLiveData<BoundDeviceEntity> device = new MutableLiveData<>();
  public MutableLiveData<Throwable> loadDeviceThrowable = new MutableLiveData<>();

  /**
   * Newest firmware from the last checkVersions run; null when none was offered, the check failed,
   * or clearFirmwares ran.
   */
  public FirmwareEntity mFirmwareRingEntity;
  public FirmwareEntity mFirmwareBlEntity;


  public BoundDeviceEntity mRingEntity;
  /**
   * Volatile, so the double-checked lock in get hands other threads a fully built instance.
   */
  public static volatile DeviceManage instance = null;

  public static DeviceManage get() {
    if (instance == null) {
      synchronized (DeviceManage.class) {
        if (instance == null) {
          instance = new DeviceManage();
        }
      }
    }
    return instance;
  }

  public void setRingEntity(BoundDeviceEntity ringEntity) {
    this.mRingEntity = ringEntity;
  }

  public BoundDeviceEntity getRingEntity() {
    return mRingEntity;
  }

  public void clearFirmwares() {
    mFirmwareBlEntity = null;
    mFirmwareRingEntity = null;
  }

  @SuppressLint("CheckResult")
  public void checkVersions() {
    // Clearing first makes both need-update checks return false until this run stores new results.
    clearFirmwares();

    // The chain runs asynchronously, so the firmware fields may still be null right after this
    // method returns. The sw query starts only after the bl result is handled. An error at any
    // step ends the chain and is only logged.
    LcService.checkBlVersion(mRingEntity.getDeviceType(), mRingEntity.getBtVersion())
        .observeOn(Schedulers.io())
        .map(firmwareEntities -> {
          if (!firmwareEntities.isEmpty()) {
            // Only the first entry of the returned list is kept.
            mFirmwareBlEntity = ParseObjectUtils.parseFirmware(firmwareEntities.get(0));
            Log.i(TAG, "check blVersion success." + mFirmwareBlEntity.toString());
          } else {
            Log.i(TAG, "no new blVersion");
          }
          return true;
        })
        .flatMap(flag -> LcService.checkSwVersion(mRingEntity.getDeviceType(), mRingEntity.getSwVersion()))
        .observeOn(Schedulers.io())
        .map(firmwareEntities -> {
          if (!firmwareEntities.isEmpty()) {
            mFirmwareRingEntity = ParseObjectUtils.parseFirmware(firmwareEntities.get(0));
            Log.i(TAG, "check swVersion success." + mFirmwareRingEntity.toString());
          } else {
            Log.i(TAG, "no new swVersion");
          }
          return true;
        })
        .subscribe(flag -> Log.i(TAG, "check version done"), throwable -> {
          Log.e(TAG, "check version error." + throwable.getMessage());
        });
  }

  public FirmwareEntity getFirmwareRingEntity() {
    return mFirmwareRingEntity;
  }

  public FirmwareEntity getFirmwareBlEntity() {
    return mFirmwareBlEntity;
  }

  /**
   * @return 戒指固件版本
   */
  public String getFWVersion() {
    if (mRingEntity != null) {
      return mRingEntity.getSwVersion();
    }

    return "";
  }

  /**
   * @return 根据序列号判断的戒指版本
   */
  public int getRingVersion() {
    // The serial is upper-cased, so lower-case input matches. P11B maps to V1 and the listed
    // P11C–P11H, E11D, C11E and C11H prefixes map to V2. Every other serial, including other P11
    // or C11 prefixes, gives UNKNOWN_VERSION.
    if (mRingEntity == null || TextUtils.isEmpty(mRingEntity.getSn())) {
      return UNKNOWN_VERSION;
    }
    String sn = mRingEntity.getSn().toUpperCase();
    if (sn.startsWith("P11") || sn.startsWith("E11D") || sn.startsWith("C11")) {
      if (sn.startsWith("P11B")) {
        return RING_VERSION_V1;
      }
      if (sn.startsWith("P11C") || sn.startsWith("P11D") || sn.startsWith("E11D")
          || sn.startsWith("C11E") || sn.startsWith("P11E") || sn.startsWith("P11F")
          || sn.startsWith("C11H") || sn.startsWith("P11G") || sn.startsWith("P11H")) {
        return RING_VERSION_V2;
      }
    }
    return UNKNOWN_VERSION;
  }

  public boolean isNewV2Ring(String sn) {
    // True only for a subset of getRingVersion's V2 prefixes; P11C, P11D and E11D are left out.
    return !TextUtils.isEmpty(sn)
        && (sn.toUpperCase().startsWith("C11E")
            || sn.toUpperCase().startsWith("P11E")
            || sn.toUpperCase().startsWith("P11F") 
            || sn.toUpperCase().startsWith("C11H") 
            || sn.toUpperCase().startsWith("P11G")
            || sn.toUpperCase().startsWith("P11H"));
  }

  public int generateRingPic(String sn) {
    if (TextUtils.isEmpty(sn)) {
      return R.drawable.ic_shake_zg18;
    }
    // Branch order matters: C11E7 to C11E9 are tested before the wider C11E check, or they would
    // get the zg18 image. Every serial outside the zg28 group, including an empty one, gets
    // ic_shake_zg18.
    if (sn.toUpperCase().startsWith("E11D") || sn.toUpperCase().equalsIgnoreCase("P11D51901000105") ||
        sn.toUpperCase().equalsIgnoreCase("P11D51901000106")) {
      return R.drawable.ic_shake_zg18;
    } else if (sn.toUpperCase().startsWith("C11E7") || sn.toUpperCase().startsWith("C11E8") || sn.toUpperCase().startsWith("C11E9") || 
        sn.toUpperCase().startsWith("C11H") || sn.toUpperCase().startsWith("P11G")|| sn.toUpperCase().startsWith("P11H")) {
      return R.drawable.ic_shake_zg28;
    } else if(sn.toUpperCase().startsWith("C11E")|| sn.toUpperCase().startsWith("P11E")||
        sn.toUpperCase().startsWith("P11F")){
      return R.drawable.ic_shake_zg18;
    }
    
    return R.drawable.ic_shake_zg18;
  }
  public int generateDetailRingPic(String sn) {
    if (TextUtils.isEmpty(sn)) {
      return R.drawable.ic_home_zg18;
    }
    // Uses the same prefix order as generateRingPic for the detail image. E11D and the two listed
    // P11D serials get ic_ring_device_info.
    if (sn.toUpperCase().startsWith("E11D") || sn.toUpperCase().equalsIgnoreCase("P11D51901000105") ||
        sn.toUpperCase().equalsIgnoreCase("P11D51901000106")) {
      return R.drawable.ic_ring_device_info;
    } else if (sn.toUpperCase().startsWith("C11E7") || sn.toUpperCase().startsWith("C11E8") || sn.toUpperCase().startsWith("C11E9") 
        || sn.toUpperCase().startsWith("C11H") || sn.toUpperCase().startsWith("P11G")|| sn.toUpperCase().startsWith("P11H")) {
      return R.drawable.ic_home_zg28;
    } else if(sn.toUpperCase().startsWith("C11E")|| sn.toUpperCase().startsWith("P11E")||
        sn.toUpperCase().startsWith("P11F")){
      return R.drawable.ic_home_zg18;
    }

    return R.drawable.ic_home_zg18;
  }
  
  public int generateHomeRingPic(String sn) {
    if (TextUtils.isEmpty(sn)) {
      return R.drawable.ic_home_zg18;
    }
    // An empty serial gives ic_home_zg18, but a serial that matches no branch gives
    // ic_new_ring_normal.
    if (sn.toUpperCase().startsWith("E11D") || sn.toUpperCase().equalsIgnoreCase("P11D51901000105") ||
        sn.toUpperCase().equalsIgnoreCase("P11D51901000106")) {
      return R.drawable.ic_new_ring;
    } else if (sn.toUpperCase().startsWith("C11E7") || sn.toUpperCase().startsWith("C11E8") || sn.toUpperCase().startsWith("C11E9") 
        || sn.toUpperCase().startsWith("C11H") || sn.toUpperCase().startsWith("P11G")|| sn.toUpperCase().startsWith("P11H")) {
      return R.drawable.ic_home_zg28;
    } else if(sn.toUpperCase().startsWith("C11E")|| sn.toUpperCase().startsWith("P11E")||
        sn.toUpperCase().startsWith("P11F")){
      return R.drawable.ic_home_zg18;
    }

    return R.drawable.ic_new_ring_normal;
  }


  public boolean swIsNeedUpdate() {
    boolean isNeedUpdate = false;
    // True only when all four values are present and StringUtils.compareVersion returns 0 for the
    // ring's sw version and the offered one. It is therefore false until checkVersions has stored
    // a result.
    if (mFirmwareRingEntity != null
        && mRingEntity != null
        && !TextUtils.isEmpty(mFirmwareRingEntity.getVersion())
        && !TextUtils.isEmpty(mRingEntity.getSwVersion())) {
      Log.d(TAG, "swIsNeedUpdate: "+mRingEntity.getSwVersion()+" ------------"+mFirmwareRingEntity.getVersion());
      if (StringUtils.compareVersion(mRingEntity.getSwVersion(), mFirmwareRingEntity.getVersion(), ".") == 0) {
        isNeedUpdate = true;

      }
    }
    return isNeedUpdate;
  }

  public boolean blNeedUpdate() {
    boolean isNeedUpdate = false;
    // Same rule as swIsNeedUpdate, applied to the ring's bt version and the stored bl firmware.
    if (mFirmwareBlEntity != null
        && mRingEntity != null
        && !TextUtils.isEmpty(mFirmwareBlEntity.getVersion())
        && !TextUtils.isEmpty(mRingEntity.getBtVersion())) {

      Log.d(TAG, "blNeedUpdate: "+mRingEntity.getBtVersion()+" ------------"+mFirmwareBlEntity.getVersion());
      if (StringUtils.compareVersion(mRingEntity.getBtVersion(), mFirmwareBlEntity.getVersion(), ".") == 0) {
        isNeedUpdate = true;

      }
    }

    return isNeedUpdate;
  }

}
