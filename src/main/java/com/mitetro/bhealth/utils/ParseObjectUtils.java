/*
 * Converts LeanCloud AVObjects and AVUsers into the app's local entities: daily ring records,
 * sport sessions, users, patients, bound devices, firmware with its file, and account deactivation
 * rows. It also parses one raw JSON reply into a BodimetricsResponse and maps exceptions to a
 * localized message. Most parsers copy a field only when the object has that key and otherwise
 * leave the new entity's default. parseRingDaily and parseRingSport read most of their numeric
 * fields without that check. Pointers and files are reduced to an objectId or a URL.
 */
package com.mitetro.bhealth.utils;

import android.text.TextUtils;

import cn.leancloud.AVException;
import cn.leancloud.AVFile;
import cn.leancloud.AVObject;
import cn.leancloud.AVUser;

import com.mitetro.bhealth.api.LCStatusCode;
import com.mitetro.bhealth.app.GlobalContext;
import com.mitetro.bhealth.bean.AccountDeactivated;
import com.mitetro.bhealth.bean.response.BodimetricsResponse;
import com.mitetro.bhealth.bean.server.BoundDeviceEntity;
import com.mitetro.bhealth.bean.server.ClassEntity;
import com.mitetro.bhealth.bean.server.FileEntity;
import com.mitetro.bhealth.bean.server.FirmwareEntity;
import com.mitetro.bhealth.bean.server.RingDailyEntity;
import com.mitetro.bhealth.bean.server.RingSportEntity;
import com.mitetro.bhealth.db.LocalUserEntity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ParseObjectUtils {

    public final static String TAG = "ParseObjectUtils";

    /**
     * Builds one entity per object in the same order, sizing the list from data up front, so data
     * must not be null.
     */
    public static List<RingDailyEntity> parseDailyList(List<AVObject> data) {
        List<RingDailyEntity> list = new ArrayList<>(data.size());
        for (AVObject object : data) {
            list.add(ParseObjectUtils.parseRingDaily(object));
        }
        return list;
    }

    /**
     * Every field except platform is read without a has check. isUpload is set to true on each
     * result, marking the record as one that already exists as a server object.
     */
    public static RingDailyEntity parseRingDaily(AVObject dailyObject) {
        RingDailyEntity dailyEntity = new RingDailyEntity();
        dailyEntity.setObjectId(dailyObject.getObjectId());
        dailyEntity.setAvgHr(dailyObject.getInt("avgHr"));
        dailyEntity.setSwVersion(dailyObject.getString("swVersion"));
        dailyEntity.setMaxHr(dailyObject.getInt("maxHr"));
        dailyEntity.setMinHr(dailyObject.getInt("minHr"));
        dailyEntity.setSteps(dailyObject.getInt("steps"));
        dailyEntity.setMode(dailyObject.getInt("mode"));
        dailyEntity.setStart(dailyObject.getLong("start"));
        dailyEntity.setIntensity(dailyObject.getInt("intensity"));
        dailyEntity.setUserId(dailyObject.getString("userId"));
        dailyEntity.setEnd(dailyObject.getLong("end"));
        dailyEntity.setVersion(dailyObject.getInt("version"));
        dailyEntity.temperature = dailyObject.getInt("temperature");
        dailyEntity.isUpload = true;
        if (dailyObject.has("platform")) {
            dailyEntity.setPlatform(dailyObject.getString("platform"));
        }
        return dailyEntity;
    }

    /**
     * success is taken from the top level, while message and error come only from the first
     * element of data, so later elements are ignored. When success is false and no error text came
     * back, the message is copied into error so that callers can read a single field. For example,
     * {"success":false,"data":[{"message":"Bad token"}]} ends with success false and error "Bad
     * token".
     */
    public static BodimetricsResponse parseBodimetricsResponse(String json) {
        BodimetricsResponse bodimetricsResponse = new BodimetricsResponse();
        Log.i(TAG, "parse bodimetricsResponse:" + json);
        try {
            JSONObject o = new JSONObject(json);
            if (o.has("success")) {
                bodimetricsResponse.setSuccess(o.getBoolean("success"));
            }
            if (o.has("data")) {
                JSONArray data = o.getJSONArray("data");
                if (data.length() > 0) {
                    JSONObject d = data.getJSONObject(0);
                    if (d.has("message")) {
                        bodimetricsResponse.setMessage(d.getString("message"));
                    }
                    if (d.has("error")) {
                        bodimetricsResponse.setError(d.getString("error"));
                    }
                    if (!bodimetricsResponse.isSuccess() && TextUtils.isEmpty(bodimetricsResponse.getError())) {
                        bodimetricsResponse.setError(bodimetricsResponse.getMessage());
                    }
                }
            }
        } catch (Throwable e) {
            // When the text is not valid JSON, a plain substring check still marks the reply as
            // successful if it contains the saved-observation phrase or a literal "success":true
            // pair. Otherwise success keeps the new entity's starting value.
            Log.e("TAG", "pasre bodimetricsResponse error:" + json);
            if (json.contains("Observation Saved Successfully") || json.contains("\"success\":true")) {
                bodimetricsResponse.setSuccess(true);
            }
        }
        return bodimetricsResponse;
    }

    /**
     * objectId, session token, username, email and phone are always copied. WXOpenId and authData
     * are copied only when the user object has them.
     */
    public static LocalUserEntity parseUser(AVUser user) {
        LocalUserEntity localUser = new LocalUserEntity();
        localUser.userId = user.getObjectId();
        localUser.sessionToken = user.getSessionToken();
        if (user.has("WXOpenId")) {
            localUser.wxOpenId = user.getString("WXOpenId");
        }
        if (user.has("authData")) {
            localUser.authData = user.getString("authData");
        }
        localUser.userName = user.getUsername();
        localUser.email = user.getEmail();
        localUser.mobilePhoneNumber = user.getMobilePhoneNumber();
        return localUser;
    }

    /**
     * Builds a separate LocalUserEntity whose patientId is the patient's own objectId, while
     * userId comes from the user pointer. Keys must match the server column names exactly, so the
     * column HeadPortiat feeds headPortrait.
     */
    public static LocalUserEntity parsePatient(AVObject patient) {
        LocalUserEntity localUser = new LocalUserEntity();
        localUser.patientId = patient.getObjectId();
        if (patient.has("name")) {
            localUser.name = patient.getString("name");
        }
        if (patient.has("birthday")) {
            localUser.birthday = patient.getString("birthday");
        }
        if (patient.has("weight")) {
            localUser.weight = patient.getString("weight");
        }
        if (patient.has("height")) {
            localUser.height = patient.getString("height");
        }
        if (patient.has("gender")) {
            localUser.gender = patient.getString("gender");
        }
        if (patient.has("HeadPortiat")) {
            localUser.headPortrait = patient.getString("HeadPortiat");
        }
        // Only the objectId of the pointed Institutions object is kept, not the object itself.
        if (patient.has("Institutions")) {
            localUser.institutionsId = patient.getAVObject("Institutions").getObjectId();
        }
        // The avatar column holds an AVFile, and only its URL string is stored.
        if (patient.has("avatar")) {
            localUser.avatar = patient.getAVFile("avatar").getUrl();
        }
        if (patient.has("bodimetricsAccount")) {
            localUser.bodimetricsAccount = patient.getString("bodimetricsAccount");
        }
        if (patient.has("bodimetricsId")) {
            localUser.bodimetricsId = patient.getString("bodimetricsId");
        }
        if (patient.has("firmwareGroup")) {
            localUser.firmwareGroup = patient.getInt("firmwareGroup");
        }
        if (patient.has("firstName")) {
            localUser.firstName = patient.getString("firstName");
        }
        if (patient.has("lastName")) {
            localUser.lastName = patient.getString("lastName");
        }
        if (patient.has("identifier")) {
            localUser.identifier = patient.getString("identifier");
        }
        if (patient.has("spo2AlertInterval")) {
            localUser.spo2AlertInterval = patient.getInt("spo2AlertInterval");
        }
        if (patient.has("spo2AlertLow")) {
            localUser.spo2AlertLow = patient.getInt("spo2AlertLow");
        }
        if (patient.has("spo2AlertOn")) {
            localUser.spo2AlertOn = patient.getBoolean("spo2AlertOn");
        }
        if (patient.has("unionid")) {
            localUser.unionId = patient.getString("unionid");
        }
        if (patient.has("unitType")) {
            localUser.unitType = patient.getInt("unitType");
        }
        if (patient.has("user")) {
            localUser.userId = patient.getAVObject("user").getObjectId();
        }
        if (patient.has("wearTestState")) {
            localUser.wearTestState = patient.getInt("wearTestState");
        }

        // Blood pressure values and the hasHBP flag follow the same rule as the fields above: each
        // is copied only when its key is present.
        if (patient.has("SBP")) {
            localUser.SBP = patient.getInt("SBP");
        }
        if (patient.has("DBP")) {
            localUser.DBP = patient.getInt("DBP");
        }
        if (patient.has("hasHBP")) {
            localUser.hasHBP = patient.getBoolean("hasHBP");
        }
        return localUser;
    }

    /**
     * Both isUploaded and syncTobodimetrics are set to true on every result. The core timing,
     * pulse, oxygen and sleep fields are read without has checks. Double columns are narrowed to
     * float, so an avgO2 of 96.7 is stored as 96.7f.
     */
    public static RingSportEntity parseRingSport(AVObject sport) {
        RingSportEntity ringSportEntity = new RingSportEntity();
        ringSportEntity.isUploaded = true;
        ringSportEntity.syncTobodimetrics = true;
        ringSportEntity.objectId = sport.getObjectId();
        ringSportEntity.duration = sport.getInt("duration");
        ringSportEntity.avgPr = sport.getInt("avgPr");
        // The server column stopType feeds dataStopType, so the names differ between server and
        // entity.
        ringSportEntity.dataStopType = sport.getInt("stopType");
        ringSportEntity.dataType = sport.getInt("dataType");
        if(sport.has("userId")){
            ringSportEntity.userId = sport.getString("userId");
        }
        // patientId stays unset when the pointer key is absent or its object is null. userId is a
        // separate plain string column.
        if(sport.has("userInfoPointer")){
            AVObject avObject = sport.getAVObject("userInfoPointer");
            if(avObject != null){
                ringSportEntity.patientId = avObject.getObjectId();
            }
        }
        ringSportEntity.startAt = sport.getLong("startAt");
        ringSportEntity.avgO2 = (float) sport.getDouble("avgO2");
        ringSportEntity.maxPr = sport.getInt("maxPr");
        ringSportEntity.minPr = sport.getInt("minPr");
        ringSportEntity.minO2 = (float) sport.getDouble("minO2");
        ringSportEntity.maxDownDuration = sport.getInt("maxDownDuration");
        ringSportEntity.downTimes = sport.getInt("downTimes");
        ringSportEntity.downIndex = (float) sport.getDouble("downIndex");
        ringSportEntity.shareUnder95 = (float) sport.getDouble("shareUnder95");
        ringSportEntity.shareUnder90 = (float) sport.getDouble("shareUnder90");
        ringSportEntity.shareUnder85 = (float) sport.getDouble("shareUnder85");
        ringSportEntity.shareUnder80 = (float) sport.getDouble("shareUnder80");
        ringSportEntity.shareUnder70 = (float) sport.getDouble("shareUnder70");
        ringSportEntity.shareUnder60 = (float) sport.getDouble("shareUnder60");
        ringSportEntity.secondsUnder95 = sport.getInt("secondsUnder95");
        ringSportEntity.secondsUnder90 = sport.getInt("secondsUnder90");
        ringSportEntity.secondsUnder85 = sport.getInt("secondsUnder85");
        ringSportEntity.secondsUnder80 = sport.getInt("secondsUnder80");
        ringSportEntity.secondsUnder70 = sport.getInt("secondsUnder70");
        ringSportEntity.secondsUnder60 = sport.getInt("secondsUnder60");
        ringSportEntity.handOnDuration = sport.getInt("handOnDuration");
        ringSportEntity.wakeMinutes = sport.getInt("wakeMinutes");
        ringSportEntity.remMinutes = sport.getInt("remMinutes");
        ringSportEntity.lightMinutes = sport.getInt("lightMinutes");
        ringSportEntity.deepMinutes = sport.getInt("deepMinutes");
        ringSportEntity.endAt = sport.getLong("endAt");
        if (sport.has("algVer")) {
            ringSportEntity.algVer = sport.getInt("algVer");
        }

        // remoteDevice is a nested fastjson object. mac, swVer and sn are each copied only when
        // that key exists inside it.
        if (sport.has("remoteDevice")) {
            com.alibaba.fastjson.JSONObject sportObject = sport.getJSONObject("remoteDevice");
            if (sportObject.containsKey("mac")) {
                ringSportEntity.mac = sportObject.getString("mac");
            }
            if (sportObject.containsKey("swVer")) {
                ringSportEntity.swVer = sportObject.getString("swVer");
            }
            if (sportObject.containsKey("sn")) {
                ringSportEntity.sn = sportObject.getString("sn");
            }
        }
        if(sport.has("steps")){
            ringSportEntity.steps = sport.getInt("steps");
        }
        if(sport.has("calories")){
            ringSportEntity.calories = (float) sport.getDouble("calories");
        }
        if(sport.has("temp")){
            ringSportEntity.temp = sport.getInt("temp");
        }
        // dataUrl is set only when the data column holds an actual file, so sessions without raw
        // data keep the default.
        if(sport.has("data") && sport.getAVFile("data") != null){
            ringSportEntity.dataUrl = sport.getAVFile("data").getUrl();
        }

        if (sport.has("SBP")) {
            ringSportEntity.SBP = (float) sport.getDouble("SBP");
        }
        if (sport.has("DBP")) {
            ringSportEntity.DBP = (float) sport.getDouble("DBP");
        }
        // The nested bpConfig values go to configSBP and configDBP, kept apart from the top-level
        // SBP and DBP read just above.
        if(sport.has("bpConfig")){
            com.alibaba.fastjson.JSONObject object = sport.getJSONObject("bpConfig");
            if(object.containsKey("SBP")){
                ringSportEntity.configSBP = object.getFloat("SBP");
            }
            if(object.containsKey("DBP")){
                ringSportEntity.configDBP = object.getFloat("DBP");
            }
        }
        ringSportEntity.SDNN = (float) sport.getDouble("SDNN");

        return ringSportEntity;
    }

    /**
     * objectId is always copied and every other column only when present. The Institutions pointer
     * is wrapped in a ClassEntity built from just its objectId.
     */
    public static BoundDeviceEntity parseBoundDeviceEntity(AVObject avDevice) {
        BoundDeviceEntity deviceEntity = new BoundDeviceEntity();
        deviceEntity.setObjectId(avDevice.getObjectId());
        if (avDevice.has("mac")) {
            deviceEntity.setMac(avDevice.getString("mac"));
        }
        if (avDevice.has("sn")) {
            deviceEntity.setSn(avDevice.getString("sn"));
        }
        if (avDevice.has("btVersion")) {
            deviceEntity.setBtVersion(avDevice.getString("btVersion"));
        }
        if (avDevice.has("hwVersion")) {
            deviceEntity.setHwVersion(avDevice.getString("hwVersion"));
        }
        if (avDevice.has("deviceType")) {
            deviceEntity.setDeviceType(avDevice.getString("deviceType"));
        }
        if (avDevice.has("swVersion")) {
            deviceEntity.setSwVersion(avDevice.getString("swVersion"));
        }
        if (avDevice.has("active")) {
            deviceEntity.setActive(avDevice.getBoolean("active"));
        }
        if (avDevice.has("connectStatus")) {
            deviceEntity.setConnectStatus(avDevice.getInt("connectStatus"));
        }
        if (avDevice.has("monitor")) {
            deviceEntity.setMonitor(avDevice.getInt("monitor"));
        }
        if (avDevice.has("random")) {
            deviceEntity.setRandom(avDevice.getString("random"));
        }
        if (avDevice.has("powerStatus")) {
            deviceEntity.setPowerStatus(avDevice.getInt("powerStatus"));
        }
        if (avDevice.has("battery")) {
            deviceEntity.setBattery(avDevice.getInt("battery"));
        }
        if (avDevice.has("mPlusSn")) {
            deviceEntity.setPlusSn(avDevice.getString("mPlusSn"));
        }
        if (avDevice.has("invalid")) {
            deviceEntity.setInvalid(avDevice.getBoolean("invalid"));
        }
        if (avDevice.has("autoMonitorOn")) {
            deviceEntity.setAutoMonitorOn(avDevice.getBoolean("autoMonitorOn"));
        }
        if (avDevice.has("autoMonitorDuration")) {
            deviceEntity.setAutoMonitorDuration(avDevice.getInt("autoMonitorDuration"));
        }
        if (avDevice.has("autoMonitorTime")) {
            deviceEntity.setAutoMonitorTime(avDevice.getString("autoMonitorTime"));
        }
        if (avDevice.has("autoMonitorRepeat")) {
            deviceEntity.setAutoMonitorRepeat(avDevice.getBoolean("autoMonitorRepeat"));
        }
        if (avDevice.has("Institutions")) {
            deviceEntity.setInstitutions(new ClassEntity(avDevice.getAVObject("Institutions").getObjectId()));
        }
        return deviceEntity;
    }

    /**
     * The file goes through parseAVFile, so a present key that holds no AVFile leaves the entity's
     * file null.
     */
    public static FirmwareEntity parseFirmware(AVObject firmware) {
        FirmwareEntity entity = new FirmwareEntity();
        entity.setObjectId(firmware.getObjectId());
        if (firmware.has("description")) {
            entity.setDescription(firmware.getString("description"));
        }
        if (firmware.has("fileType")) {
            entity.setFileType(firmware.getInt("fileType"));
        }
        if (firmware.has("version")) {
            entity.setVersion(firmware.getString("version"));
        }
        if (firmware.has("deviceType")) {
            entity.setDeviceType(firmware.getString("deviceType"));
        }
        if (firmware.has("file")) {
            entity.setFile(parseAVFile(firmware,"file"));
        }
        return entity;
    }

    /**
     * filed names the column to read. The result is null when that column has no file, and only
     * its URL and name are kept.
     */
    public static FileEntity parseAVFile(AVObject object,String filed) {
        AVFile file = object.getAVFile(filed);
        if (file == null) {
            return null;
        }
        FileEntity entity = new FileEntity();
        entity.setUrl(file.getUrl());
        entity.setName(file.getName());
        return entity;
    }

    /**
     * objectId is always set. userId, patientId, account and status are each copied only when
     * present.
     */
    public static AccountDeactivated parseAccountDeactivated(AVObject accountDeactivated) {
        AccountDeactivated entity = new AccountDeactivated();
        entity.setObjectId(accountDeactivated.getObjectId());
        if (accountDeactivated.has("userId")) {
            entity.setUserId(accountDeactivated.getString("userId"));
        }
        if (accountDeactivated.has("patientId")) {
            entity.setPatientId(accountDeactivated.getString("patientId"));
        }
        if (accountDeactivated.has("account")) {
            entity.setAccount(accountDeactivated.getString("account"));
        }
        if (accountDeactivated.has("status")) {
            entity.setStatus(accountDeactivated.getInt("status"));
        }
        return entity;
    }

    /**
     * Returns "Unknown error" unless the throwable is an AVException. For an AVException, its code
     * and message are logged, LCStatusCode turns the code into a string resource id, and the text
     * comes from GlobalContext. Any exception during that lookup is logged and the default text is
     * kept.
     */
    public static String parseException(Throwable throwable){
        String message = "Unknown error";
        try {
            if (throwable instanceof AVException){
                Log.e(TAG, "code:" + ((AVException) throwable).getCode());
                Log.e(TAG, "error:" + throwable.getMessage());
                int stringId = LCStatusCode.getCodeMessage(((AVException) throwable).getCode());
                message = GlobalContext.getContext().getString(stringId);
            }
        }catch (Exception e){
            Log.e(TAG, "error:" + e.getMessage());
        }
        return message;
    }
}
