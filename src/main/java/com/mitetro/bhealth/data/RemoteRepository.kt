/*
 * Wraps the app's server traffic as RxJava Observables: LeanCloud queries and saves for bound
 * devices, user accounts, patient profiles, firmware releases and ring measurement records, plus
 * OkHttp downloads and form posts to a partner web server. Most queries read the signed-in user's
 * ids, institution and firmware group from UserLab.get(), so they assume a user is already loaded.
 * Multi-step calls chain with flatMap, so each later request starts only after the earlier one
 * emits: the ring's institution lookup comes before the device save, sign-up before the Patients
 * row, and the bootloader query before the app-firmware query. Report loading pages backwards
 * through RingSport by endAt, twenty rows at a time, and collects every page into one list. One
 * shared instance is reached through the companion object.
 */
package com.mitetro.bhealth.data

import android.annotation.SuppressLint
import android.text.TextUtils
import android.util.Log

import cn.leancloud.AVFile
import cn.leancloud.AVObject
import cn.leancloud.AVQuery
import cn.leancloud.AVUser
import cn.leancloud.types.AVNull

import com.mitetro.bhealth.bean.AccountDeactivated
import com.mitetro.bhealth.bean.SleepTemperature
import com.mitetro.bhealth.bean.UserLab
import com.mitetro.bhealth.bean.server.BoundDeviceEntity
import com.mitetro.bhealth.bean.server.FirmwareEntity
import com.mitetro.bhealth.bean.server.RingDailyEntity
import com.mitetro.bhealth.bean.server.RingSportEntity
import com.mitetro.bhealth.db.DBManager
import com.mitetro.bhealth.utils.BHealthConfig
import com.mitetro.bhealth.utils.DateUtils
import com.mitetro.bhealth.utils.ParseObjectUtils
import com.mitetro.bhealth.utils.Utils

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.util.ArrayList
import java.util.Arrays
import java.util.HashMap
import java.util.Locale
import java.util.concurrent.TimeUnit

import kotlin.jvm.internal.Ref
import kotlin.math.roundToInt

import okhttp3.Call
import okhttp3.Callback
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.internal.closeQuietly

import org.json.JSONObject

class RemoteRepository {

    /**
     * Log tag used by both the Android logger and the app's own Log utility in every method below.
     */
    private val TAG = "RemoteRepository"

    /**
     * 根据sn 查询这个戒指属于那个管理员,返回管理员id
     */
    private fun queryInstitutionBySn(sn: String): Observable<String> {
        // Looks up the MegaRing row whose sn matches and reads its Institutions pointer. The
        // Observable emits the pointer's objectId, or an empty string when no row matches or the
        // row has no such pointer, so callers test with TextUtils.isEmpty rather than for null.
        val avQuery = AVQuery<AVObject>("MegaRing")
        avQuery.clearCachedResult()
        avQuery.whereEqualTo("sn", sn)
        avQuery.limit(1)
        return avQuery.findInBackground().map {
            if (it.isNotEmpty()) {
                val pointer = it[0].getAVObject<AVObject>("Institutions")
                pointer?.objectId ?: ""
            } else {
                ""
            }
        }
    }

    /**
     * 绑定设备
     */
    fun bindDevice(entity: BoundDeviceEntity): Observable<out AVObject> {
        // Builds and saves a new BoundDevice row from the entity once the ring's institution
        // lookup has finished; the chain is subscribed on an io thread. Some server keys differ
        // from the entity's names, for example plusSn is stored as mPlusSn and isActive as active,
        // and boundDeviceMapper reads those same keys back.
        val sn = entity.sn
        //先判断戒指是否已经在服务器绑定管理员
        return queryInstitutionBySn(sn)
            .subscribeOn(Schedulers.io())
            .flatMap { meagRing ->
                val avObject = AVObject("BoundDevice")
                avObject.put("hwVersion", entity.hwVersion)
                avObject.put("btVersion", entity.btVersion)
                avObject.put("swVersion", entity.swVersion)
                avObject.put("powerStatus", entity.powerStatus)
                avObject.put("battery", entity.battery)
                avObject.put("active", entity.isActive)
                avObject.put("connectStatus", entity.connectStatus)
                avObject.put("monitor", entity.monitor)
                avObject.put("deviceType", entity.deviceType)
                avObject.put("mPlusSn", entity.plusSn)
                avObject.put("random", entity.random)
                avObject.put("sn", entity.sn)
                avObject.put("mac", entity.mac)
                // The patient pointer comes from the current UserLab patientId, not from the
                // entity, so the device is bound to whoever is signed in at the time of the call.
                avObject.put(
                    "idPatient",
                    AVObject.createWithoutData("Patients", UserLab.get().patientId)
                )

                // When neither the user nor the ring has an institution, no Institutions field is
                // written at all. Example: an empty user institution and a lookup result of "abc"
                // skip this branch, and the next one points the row at Institutions "abc".
                if (!TextUtils.isEmpty(UserLab.get().userInstitutionsId)) {
                    //当前用户有管理员,那么就绑定用户的管理员
                    com.mitetro.bhealth.utils.Log.i(TAG, "user has Institutions:${UserLab.get().userInstitutionsId}")
                    avObject.put(
                        "Institutions",
                        AVObject.createWithoutData(
                            "Institutions",
                            UserLab.get().userInstitutionsId
                        )

                    )
                } else if (!TextUtils.isEmpty(meagRing)) {
                    //当前用户没有管理员,但是戒指有管理员,要用戒指的管理员
                    com.mitetro.bhealth.utils.Log.i(TAG, "device has Institutions:${meagRing}")
                    avObject.put("Institutions", AVObject.createWithoutData("Institutions", meagRing))
                }
                // saveInBackground returns the save as an Observable, so through flatMap the whole
                // chain emits the saved BoundDevice once the server accepts it, or an error if
                // either the lookup or the save fails.
                avObject.saveInBackground()
            }
    }

    /**
     * 邮箱登录
     */
    @SuppressLint("CheckResult")
    fun loginWithEmail(email: String, password: String): Observable<Boolean> {
        // The user parsed from the login is kept in userRef until its Patients row is read; both
        // are saved as one local user.
        val userRef = Ref.ObjectRef<Any?>()
        // Login runs as the LeanCloud email login, then a flatMap into LoginWithEmailQuery, then a
        // map through LoginWithEmailPatient, with both steps holding the same userRef. The chain
        // is subscribed on an io thread, the Boolean from the last step is delivered on the main
        // thread, and a failed login or query arrives as onError.
        return AVUser.loginByEmail(email, password)
            .flatMap(LoginWithEmailQuery(userRef))
            .subscribeOn(Schedulers.io())
            .map(LoginWithEmailPatient(userRef, password))
            .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * 检查审批结果
     */
    fun checkAccountDeactivated(userId: String?): Observable<List<AccountDeactivated>> {
        // Reads at most one AccountDeactivated row for the user, the same class that
        // requestToDeactivateAccount writes with status 0. The mapping through
        // AccountDeactivatedMapper runs on an io thread because of observeOn.
        val accountDeactivated = AVQuery<AVObject>("AccountDeactivated")
        accountDeactivated.clearCachedResult()
        accountDeactivated.whereEqualTo("userId", userId)
        accountDeactivated.limit(1)
        return accountDeactivated.findInBackground().observeOn(Schedulers.io())
            .map(AccountDeactivatedMapper)
    }

    /**
     * 设备绑定状态处理
     */
    private fun boundDeviceMapper(list: ArrayList<BoundDeviceEntity>): Function<MutableList<AVObject>, List<BoundDeviceEntity>> {
        // Fills the list passed in rather than a new one, and converts only the first row, so with
        // loadBoundDevice's limit of 1 the list ends up with zero or one entity. An empty query
        // result returns the list unchanged.
        return Function { it ->
            if (it.isNotEmpty()) {
                val avObject = it[0]
                val entity = BoundDeviceEntity()
                entity.objectId = avObject.objectId
                entity.isActive = avObject.getBoolean("active")
                entity.btVersion = avObject.getString("btVersion")
                entity.swVersion = avObject.getString("swVersion")
                entity.hwVersion = avObject.getString("hwVersion")
                entity.connectStatus = avObject.getInt("connectStatus")
                entity.powerStatus = avObject.getInt("powerStatus")
                entity.battery = avObject.getInt("battery")
                entity.monitor = avObject.getInt("monitor")
                entity.deviceType = avObject.getString("deviceType")
                entity.plusSn = avObject.getString("mPlusSn")
                entity.random = avObject.getString("random")
                entity.sn = avObject.getString("sn")
                entity.mac = avObject.getString("mac")
                list.add(entity)
            }
            list
        }
    }

    /**
     * 下载bin文件
     */
    private val downloadClient = OkHttpClient.Builder()
        .connectTimeout(60, TimeUnit.SECONDS)
        .readTimeout(60, TimeUnit.SECONDS)
        .writeTimeout(60, TimeUnit.SECONDS)
        .build()

    /**
     * Downloads the whole body at url into memory through downloadClient, the client with
     * 60-second timeouts that download also uses. The call is enqueued, so the callbacks, and with
     * them the emissions, run on an OkHttp worker thread rather than the subscriber's thread. A
     * successful response yields one ByteArray and then completion; a network failure or a non-2xx
     * status yields onError.
     */
    private fun readBinFile(url: String): Observable<ByteArray> {
        return Observable.create { emitter ->
            val request = Request.Builder().url(url).get().build()
            downloadClient.newCall(request).enqueue(object : Callback {
                override fun onFailure(call: Call, e: IOException) {
                    Log.e(TAG, "read bin file error:${e.message}")
                    emitter.onError(e)
                }

                override fun onResponse(call: Call, response: Response) {
                    if (response.isSuccessful) {
                        Log.i(TAG, "read bin file start ${Thread.currentThread().name}")
                        val stream = response.body?.byteStream()
                        try {
                            val buf = ByteArray(4096)
                            var len = 0
                            // available() only sizes the initial buffer; ByteArrayOutputStream
                            // grows as bytes are written, so a low estimate does not cut the data
                            // short.
                            val byteArrayOutputStream = ByteArrayOutputStream(stream!!.available())
                            // Copies in 4096-byte chunks until read returns -1; len holds the
                            // count of each read, so a final partial chunk of, say, 1000 bytes
                            // writes only those 1000 bytes.
                            while (stream.read(buf).also { len = it } != -1) {
                                byteArrayOutputStream.write(buf, 0, len)
                                byteArrayOutputStream.flush()
                            }
                            val data = byteArrayOutputStream.toByteArray()
                            Log.i(TAG, "read bin file finish. size:${data.size}")
                            emitter.onNext(data)
                            emitter.onComplete()
                        } catch (e: Exception) {
                            emitter.onError(e)
                        } finally {
                            // Closed in finally so the body stream is released whether the copy
                            // finished or threw.
                            stream?.closeQuietly()
                        }
                    } else {
                        // A non-2xx status becomes an IllegalArgumentException carrying the HTTP
                        // reason phrase.
                        emitter.onError(IllegalArgumentException(response.message))
                        Log.e(TAG, "read bin file error:${response.message}")
                    }
                }

            })
        }
    }

    /**
     * 根据objectId加载数据
     */
    fun loadBinDataByObjectId(objectId: String): Observable<ByteArray> {
        // Fetches the RingSport row by objectId and, if it has a dataUrl, downloads that file
        // through readBinFile. A row with an empty dataUrl emits an empty ByteArray instead of
        // failing. When no row matches, the exception thrown inside flatMap is delivered by RxJava
        // as onError with the message "can't find report.".
        return AVQuery<AVObject>("RingSport")
            .whereEqualTo("objectId", objectId).findInBackground()
            .flatMap {
                if (it.isNotEmpty()) {
                    val avObject = it[0]
                    val entity = ParseObjectUtils.parseRingSport(avObject)
                    if (TextUtils.isEmpty(entity.dataUrl)) {
                        Observable.just(ByteArray(0))
                    } else {
                        return@flatMap readBinFile(entity.dataUrl)
                    }
                } else {
                    throw NullPointerException("can't find report.")
                }
            }
    }

    /**
     * 加载绑定设备
     */
    fun loadBoundDevice(): Observable<List<BoundDeviceEntity>> {
        // Finds the current patient's BoundDevice with active true; rows where that flag is false
        // are not returned here.
        val query = AVQuery<AVObject>("BoundDevice")
        query.whereEqualTo("idPatient", AVObject.createWithoutData("Patients", UserLab.get().patientId))
        query.whereEqualTo("active", true)
        query.limit = 1

        // A fresh list for each call, so results from earlier calls never mix into this one;
        // boundDeviceMapper adds to it.
        val list = ArrayList<BoundDeviceEntity>()
        return query.findInBackground().observeOn(Schedulers.io()).map(boundDeviceMapper(list))
    }

    /**
     * 更新用户头像
     */
    fun updateUserAvatar(objectId: String, avatar: AVFile): Observable<out AVObject> {
        // createWithoutData addresses an existing Patients row by objectId without fetching it
        // first; the save then sets that row's avatar to the given file, such as the AVFile that
        // uploadFile emits.
        val avObject = AVObject.createWithoutData("Patients", objectId)
        avObject.put("avatar", avatar)
        return avObject.saveInBackground()
    }

    /**
     * 更新用户信息
     */
    fun updateUserInfo(objectId: String, params: Map<String, Any?>): Observable<out AVObject> {
        // Every entry of params is written under its key exactly as given, null values included,
        // so callers must use the server's column names.
        val avObject = AVObject.createWithoutData("Patients", objectId)
        for ((k, v) in params) {
            avObject.put(k, v)
        }
        return avObject.saveInBackground()
    }

    /**
     * 反激活自己的账号
     */
    fun requestToDeactivateAccount(
        userId: String?,
        patientId: String?,
        account: String?
    ): Observable<out AVObject> {
        // Each call creates a new request row with status 0, so repeated calls give separate rows;
        // checkAccountDeactivated later reads rows of this class by userId, at most one of them.
        val avObject = AVObject("AccountDeactivated")
        avObject.put("userId", userId)
        avObject.put("patientId", patientId)
        avObject.put("account", account)
        avObject.put("status", 0)
        return avObject.saveInBackground()
    }

    /**
     * 上传图片
     */
    @Throws(FileNotFoundException::class)
    fun uploadFile(patientId: String, path: String): Observable<AVFile> {
        // The uploaded file is named after the patient, so patientId "p1" gives "p1.jpg" whatever
        // the local file is called; withAbsoluteLocalPath is the call the declared
        // FileNotFoundException comes from.
        return AVFile.withAbsoluteLocalPath("$patientId.jpg", path)
            .saveInBackground()
    }

    /**
     * 检查器件的bootloader版本和应用层版本,返回有新版本的固件
     */
    fun checkBootloaderAndSwVersion(
        deviceType: String,
        btVersion: String,
        swVersion: String
    ): Observable<List<FirmwareEntity>> {
        // Builds two Firmware queries that differ only in fileType and in which installed version
        // they compare: fileType 2 against btVersion, fileType 1 against swVersion. Each keeps
        // rows for this deviceType and the user's firmwareGroup whose version starts with the same
        // first character as the installed one but is not equal to it, newest createdAt first, one
        // row.
        val avQueryBl = AVQuery<AVObject>("Firmware")
        avQueryBl.clearCachedResult()
        avQueryBl.whereEqualTo("deviceType", deviceType)
        avQueryBl.whereEqualTo("suitableGroups", UserLab.get().firmwareGroup)
        avQueryBl.whereEqualTo("fileType", 2)
        // Example: btVersion "2.1.0" gives the pattern "^2.*", so "2.3.0" can match while "3.0.0"
        // and "2.1.0" itself cannot. btVersion and swVersion must be non-empty, since substring(0,
        // 1) throws before any query is sent.
        avQueryBl.whereMatches("version", String.format("^%s.*", btVersion.substring(0, 1)))
        avQueryBl.whereNotEqualTo("version", btVersion)
        avQueryBl.orderByDescending("createdAt")
        avQueryBl.limit = 1
        val avQuerySw = AVQuery<AVObject>("Firmware")
        avQuerySw.clearCachedResult()
        avQuerySw.whereEqualTo("deviceType", deviceType)
        avQuerySw.whereEqualTo("suitableGroups", UserLab.get().firmwareGroup)
        avQuerySw.whereEqualTo("fileType", 1)
        avQuerySw.whereMatches("version", String.format("^%s.*", swVersion.substring(0, 1)))
        avQuerySw.whereNotEqualTo("version", swVersion)
        avQuerySw.orderByDescending("createdAt")
        avQuerySw.limit = 1
        // Shared by both steps, so the result holds zero, one or two entries, with the bootloader
        // entry first when both are found.
        val list = ArrayList<FirmwareEntity>()
        return avQueryBl.findInBackground()
            .observeOn(Schedulers.io())
            .flatMap {
                if (it.isEmpty()) {
                    com.mitetro.bhealth.utils.Log.d(TAG, "bootloader is latest")
                } else {
                    val entity = ParseObjectUtils.parseFirmware(it[0])
                    // The server only excludes the equal version; Utils.judgeBlVersion decides
                    // whether the candidate counts as newer, and the entity is added only when it
                    // returns true.
                    if (Utils.judgeBlVersion(btVersion, entity.version)) {
                        list.add(entity)
                        com.mitetro.bhealth.utils.Log.d(TAG, "find new bootloader")
                    } else {
                        com.mitetro.bhealth.utils.Log.d(TAG, "bootloader is latest")
                    }
                }

                // The app-firmware query starts only after the bootloader result has been handled,
                // so the two requests run one after the other and the order of entries in the list
                // stays fixed.
                return@flatMap avQuerySw.findInBackground()
            }
            .observeOn(Schedulers.io())
            .map {
                if (it.isEmpty()) {
                    com.mitetro.bhealth.utils.Log.d(TAG, "swVersion is latest")
                } else {
                    val entity = ParseObjectUtils.parseFirmware(it[0])
                    if (Utils.judgeSwVersion(swVersion, entity.version)) {
                        list.add(entity)
                        com.mitetro.bhealth.utils.Log.d(TAG, "find new swVersion")
                    } else {
                        com.mitetro.bhealth.utils.Log.d(TAG, "swVersion is latest")
                    }
                }

                // Emits the shared list once; an empty list means neither component has an update.
                list
            }
    }

    /**
     * 邮箱注册
     */
    fun registerWithEmail(email: String, password: String): Observable<out AVObject> {
        val user = AVUser()
        // 设置用户名
        user.username = email
        // 设置邮箱
        user.email = email
        // 设置密码
        user.password = password
        // After sign-up succeeds, a Patients row is created with the email as its name and a
        // pointer to the new _User by objectId. The Observable emits that saved Patients row, not
        // the user.
        return user.signUpInBackground()
            .observeOn(Schedulers.io())
            .flatMap {
                    val avObject = AVObject("Patients")
                    avObject.put("name", email)
                    avObject.put("user", AVObject.createWithoutData("_User", it.objectId))
                    val locale = DateUtils.getLocale()
                    com.mitetro.bhealth.utils.Log.i(TAG, "current language:${locale.language} country:${locale.country}")
                    avObject.put(
                        "unitType",
                        if (locale.country == Locale.US.country) 0 else 1
                    )
                    avObject.saveInBackground()
            }

    }

    /**
     * 根据Session登录
     */
    fun loginWithSession(sessionToken: String?): Observable<Boolean> {
        // The session's user and its Patients row are saved again as the local user.
        val userRef = Ref.ObjectRef<Any?>()
        // Restores a user from the stored session token on an io thread, then flatMaps through
        // LoginWithSessionQuery and LoginWithSessionPatient, which share userRef. The later work
        // runs on io threads and the Boolean result is observed on the main thread.
        return AVUser.becomeWithSessionTokenInBackground(sessionToken)
            .subscribeOn(Schedulers.io())
            .flatMap(LoginWithSessionQuery(userRef))
            .observeOn(Schedulers.io())
            .flatMap(LoginWithSessionPatient(userRef))
            .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * 上传血压数据
     */
    fun uploadBpData(entity: RingSportEntity): Observable<out AVObject> {
        // Writes a blood-pressure RingSport row. Device identity goes into one nested remoteDevice
        // map of mac, sn and swVer rather than into top-level fields, the same layout the other
        // upload methods use.
        val avObject = AVObject("RingSport")
        avObject.put("dataType", entity.dataType)
        avObject.put("startAt", entity.startAt)
        avObject.put("endAt", entity.endAt)
        avObject.put("algVer", entity.algVer)
        val remoteDevice = HashMap<String, Any>()
        remoteDevice["mac"] = entity.mac
        remoteDevice["sn"] = entity.sn
        remoteDevice["swVer"] = entity.swVer
        avObject.put("remoteDevice", remoteDevice)
        avObject.put("userId", entity.userId)
        avObject.put("SBP", entity.SBP)
        avObject.put("DBP", entity.DBP)
        avObject.put("avgPr", entity.avgPr)
        // bpConfig is written only when both configured values are non-zero; for example,
        // configSBP 120 with configDBP 0 leaves out the whole map.
        if (entity.configDBP != 0f && entity.configSBP != 0f) {
            val bpConfig = HashMap<String, Any>()
            bpConfig["SBP"] = entity.configSBP
            bpConfig["DBP"] = entity.configDBP
            avObject.put("bpConfig", bpConfig)
        }
        // The raw bytes are attached as an AVFile named data.dat only when present and non-empty;
        // uploadRingData stores the same field as data.txt.
        if (entity.data != null && entity.data.isNotEmpty()){
            val data = AVFile("data.dat", entity.data)
            avObject.put("data", data)
        }

        // The patient and institution pointers are optional; an empty id leaves the field off
        // instead of pointing at an empty objectId.
        if (!TextUtils.isEmpty(entity.patientId)) {
            avObject.put("userInfoPointer", AVObject.createWithoutData("Patients", entity.patientId))
        }
        if (!TextUtils.isEmpty(entity.institutions)) {
            avObject.put("Institutions", AVObject.createWithoutData("Institutions", entity.institutions))
        }
        return avObject.saveInBackground()
    }

    /**
     * 根据时间获取体温
     */
    fun loadSleepTemperatureByTime(start: Long, end: Long): Observable<SleepTemperature> {
        // Reads the current user's RingDaily rows that have a version field and whose start lies
        // in (start, end], that is above start and at most end, in ascending start order; no limit
        // is set here. SleepTemperatureMapper turns the whole list into one SleepTemperature on an
        // io thread.
        val accountDeactivated = AVQuery<AVObject>("RingDaily")
        accountDeactivated.clearCachedResult()
        accountDeactivated.whereEqualTo("userId", UserLab.get().userId)
        accountDeactivated.whereExists("version")
        accountDeactivated.whereGreaterThan("start", start)
        accountDeactivated.whereLessThanOrEqualTo("start", end)
        accountDeactivated.orderByAscending("start")
        return accountDeactivated.findInBackground().observeOn(Schedulers.io())
            .map(SleepTemperatureMapper)
    }

    /**
     * 加载每日动态数据
     */
    fun loadDailyData(start: Long): Observable<List<RingDailyEntity>> {
        // Finds the single most recent RingDaily row before start: start below the argument and
        // above 0, steps above 0, version present, newest first, limit 1. Example: start 1000 with
        // rows at 900 and 800 that both have steps returns only the row at 900.
        val query = AVQuery<AVObject>("RingDaily")
        query.clearCachedResult()
        query.whereEqualTo("userId", UserLab.get().userId)
        query.whereExists("version")
        query.whereLessThan("start", start)
        query.whereGreaterThan("start", 0)
        query.whereGreaterThan("steps", 0)
        query.orderByDescending("start")
        query.limit = 1

        // Each row is parsed by ParseObjectUtils.parseRingDaily; when nothing matches, an empty
        // list is emitted rather than an error.
        return query.findInBackground().observeOn(Schedulers.io()).flatMap {
            val dailyList = ArrayList<RingDailyEntity>()
            for (avObject in it) {
                dailyList.add(ParseObjectUtils.parseRingDaily(avObject))
            }
            Observable.just<List<RingDailyEntity>>(dailyList)
        }
    }


    /**
     * 上传体温数据
     */
    fun uploadTemperatureData(entity: RingSportEntity): Observable<out AVObject> {
        // The temperature upload writes endAt but no startAt or duration, unlike the other
        // RingSport writers; tempArr is added only when the entity has one.
        val avObject = AVObject("RingSport")
        avObject.put("dataType", entity.dataType)
        avObject.put("endAt", entity.endAt)
        avObject.put("algVer", entity.algVer)
        val remoteDevice = HashMap<String, Any>()
        remoteDevice["mac"] = entity.mac
        remoteDevice["sn"] = entity.sn
        remoteDevice["swVer"] = entity.swVer
        avObject.put("remoteDevice", remoteDevice)
        avObject.put("userId", entity.userId)
        avObject.put("temp", entity.temp)
        if (entity.tempArr != null) {
            avObject.put("tempArr", entity.tempArr)
        }
        if (!TextUtils.isEmpty(entity.patientId)) {
            avObject.put("userInfoPointer", AVObject.createWithoutData("Patients", entity.patientId))
        }
        if (!TextUtils.isEmpty(entity.institutions)) {
            avObject.put("Institutions", AVObject.createWithoutData("Institutions", entity.institutions))
        }
        return avObject.saveInBackground()
    }

    /**
     * 上传数据
     */
    fun uploadRingData(entity: RingSportEntity): Observable<out AVObject> {
        // The set of measurement fields depends on dataType; the fields after the when block are
        // written for every type.
        val avObject = AVObject("RingSport")
        when {
            // Branch choice by example: dataType 0, 1 or 6 writes the full oxygen, pulse,
            // sleep-stage and ODI summary; 2 writes the pulse range, steps and calories; 10 writes
            // only SDNN; any other type, such as 5 or 7, matches no branch and gets only the
            // shared fields.
            entity.dataType <= 1 || entity.dataType == 6 -> {
                avObject.put("avgO2", entity.avgO2)
                avObject.put("avgPr", entity.avgPr)
                avObject.put("maxPr", entity.maxPr)
                avObject.put("minPr", entity.minPr)
                avObject.put("minO2", entity.minO2)
                avObject.put("maxDownDuration", entity.maxDownDuration)
                avObject.put("downTimes", entity.downTimes)
                avObject.put("downIndex", entity.downIndex)
                avObject.put("shareUnder100", entity.shareUnder100)
                avObject.put("shareUnder95", entity.shareUnder95)
                avObject.put("shareUnder90", entity.shareUnder90)
                avObject.put("shareUnder85", entity.shareUnder85)
                avObject.put("shareUnder80", entity.shareUnder80)
                avObject.put("shareUnder75", entity.shareUnder75)
                avObject.put("shareUnder70", entity.shareUnder70)
                avObject.put("shareUnder65", entity.shareUnder65)
                avObject.put("shareUnder60", entity.shareUnder60)
                avObject.put("secondsUnder100", entity.secondsUnder100)
                avObject.put("secondsUnder95", entity.secondsUnder95)
                avObject.put("secondsUnder90", entity.secondsUnder90)
                avObject.put("secondsUnder85", entity.secondsUnder85)
                avObject.put("secondsUnder80", entity.secondsUnder80)
                avObject.put("secondsUnder75", entity.secondsUnder75)
                avObject.put("secondsUnder70", entity.secondsUnder70)
                avObject.put("secondsUnder65", entity.secondsUnder65)
                avObject.put("secondsUnder60", entity.secondsUnder60)
                avObject.put("wakeMinutes", entity.wakeMinutes)
                avObject.put("remMinutes", entity.remMinutes)
                avObject.put("lightMinutes", entity.lightMinutes)
                avObject.put("deepMinutes", entity.deepMinutes)
                avObject.put("downIndexW", entity.downIndexW)
                avObject.put("maxDownDuration4", entity.maxDownDuration4)
                avObject.put("downTimes4", entity.downTimes4)
                avObject.put("downIndex4", entity.downIndex4)
                avObject.put("downIndexW4", entity.downIndexW4)

                avObject.put("ODI3Less100Cnt", entity.ODI3Less100Cnt)
                avObject.put("ODI3Less95Cnt", entity.ODI3Less95Cnt)
                avObject.put("ODI3Less90Cnt", entity.ODI3Less90Cnt)
                avObject.put("ODI3Less85Cnt", entity.ODI3Less85Cnt)
                avObject.put("ODI3Less80Cnt", entity.ODI3Less80Cnt)
                avObject.put("ODI3Less75Cnt", entity.ODI3Less75Cnt)
                avObject.put("ODI3Less70Cnt", entity.ODI3Less70Cnt)
                avObject.put("ODI3Less65Cnt", entity.ODI3Less65Cnt)
                avObject.put("ODI3Less60Cnt", entity.ODI3Less60Cnt)

                avObject.put("ODI3Less100Percent", entity.ODI3Less100Percent)
                avObject.put("ODI3Less95Percent", entity.ODI3Less95Percent)
                avObject.put("ODI3Less90Percent", entity.ODI3Less90Percent)
                avObject.put("ODI3Less85Percent", entity.ODI3Less85Percent)
                avObject.put("ODI3Less80Percent", entity.ODI3Less80Percent)
                avObject.put("ODI3Less75Percent", entity.ODI3Less75Percent)
                avObject.put("ODI3Less70Percent", entity.ODI3Less70Percent)
                avObject.put("ODI3Less65Percent", entity.ODI3Less65Percent)
                avObject.put("ODI3Less60Percent", entity.ODI3Less60Percent)

                avObject.put("ODI3Less10sCnt", entity.ODI3Less10sCnt)
                avObject.put("ODI3Less20sCnt", entity.ODI3Less20sCnt)
                avObject.put("ODI3Less30sCnt", entity.ODI3Less30sCnt)
                avObject.put("ODI3Less40sCnt", entity.ODI3Less40sCnt)
                avObject.put("ODI3Less50sCnt", entity.ODI3Less50sCnt)
                avObject.put("ODI3Less60sCnt", entity.ODI3Less60sCnt)
                avObject.put("ODI3Longer60sCnt", entity.ODI3Longer60sCnt)

                avObject.put("ODI3Less10sPercent", entity.ODI3Less10sPercent)
                avObject.put("ODI3Less20sPercent", entity.ODI3Less20sPercent)
                avObject.put("ODI3Less30sPercent", entity.ODI3Less30sPercent)
                avObject.put("ODI3Less40sPercent", entity.ODI3Less40sPercent)
                avObject.put("ODI3Less50sPercent", entity.ODI3Less50sPercent)
                avObject.put("ODI3Less60sPercent", entity.ODI3Less60sPercent)
                avObject.put("ODI3Longer60sPercent", entity.ODI3Longer60sPercent)

                avObject.put("ODI4Less100Cnt", entity.ODI4Less100Cnt)
                avObject.put("ODI4Less95Cnt", entity.ODI4Less95Cnt)
                avObject.put("ODI4Less90Cnt", entity.ODI4Less90Cnt)
                avObject.put("ODI4Less85Cnt", entity.ODI4Less85Cnt)
                avObject.put("ODI4Less80Cnt", entity.ODI4Less80Cnt)
                avObject.put("ODI4Less75Cnt", entity.ODI4Less75Cnt)
                avObject.put("ODI4Less70Cnt", entity.ODI4Less70Cnt)
                avObject.put("ODI4Less65Cnt", entity.ODI4Less65Cnt)
                avObject.put("ODI4Less60Cnt", entity.ODI4Less60Cnt)

                avObject.put("ODI4Less100Percent", entity.ODI4Less100Percent)
                avObject.put("ODI4Less95Percent", entity.ODI4Less95Percent)
                avObject.put("ODI4Less90Percent", entity.ODI4Less90Percent)
                avObject.put("ODI4Less85Percent", entity.ODI4Less85Percent)
                avObject.put("ODI4Less80Percent", entity.ODI4Less80Percent)
                avObject.put("ODI4Less75Percent", entity.ODI4Less75Percent)
                avObject.put("ODI4Less70Percent", entity.ODI4Less70Percent)
                avObject.put("ODI4Less65Percent", entity.ODI4Less65Percent)
                avObject.put("ODI4Less60Percent", entity.ODI4Less60Percent)

                avObject.put("ODI4Less10sCnt", entity.ODI4Less10sCnt)
                avObject.put("ODI4Less20sCnt", entity.ODI4Less20sCnt)
                avObject.put("ODI4Less30sCnt", entity.ODI4Less30sCnt)
                avObject.put("ODI4Less40sCnt", entity.ODI4Less40sCnt)
                avObject.put("ODI4Less50sCnt", entity.ODI4Less50sCnt)
                avObject.put("ODI4Less60sCnt", entity.ODI4Less60sCnt)
                avObject.put("ODI4Longer60sCnt", entity.ODI4Longer60sCnt)

                avObject.put("ODI4Less10sPercent", entity.ODI4Less10sPercent)
                avObject.put("ODI4Less20sPercent", entity.ODI4Less20sPercent)
                avObject.put("ODI4Less30sPercent", entity.ODI4Less30sPercent)
                avObject.put("ODI4Less40sPercent", entity.ODI4Less40sPercent)
                avObject.put("ODI4Less50sPercent", entity.ODI4Less50sPercent)
                avObject.put("ODI4Less60sPercent", entity.ODI4Less60sPercent)
                avObject.put("ODI4Longer60sPercent", entity.ODI4Longer60sPercent)
            }
            entity.dataType == 2 -> {
                avObject.put("avgPr", entity.avgPr)
                avObject.put("maxPr", entity.maxPr)
                avObject.put("minPr", entity.minPr)
                avObject.put("steps", entity.steps)
                avObject.put("calories", entity.calories)
            }
            entity.dataType == 10 -> {
                avObject.put("SDNN", entity.SDNN)
            }
        }
        avObject.put("duration", entity.duration)
        avObject.put("stopType", entity.dataStopType)
        avObject.put("dataType", entity.dataType)
        val remoteDevice = HashMap<String, Any>()
        remoteDevice["mac"] = entity.mac
        remoteDevice["sn"] = entity.sn
        remoteDevice["swVer"] = entity.swVer
        avObject.put("remoteDevice", remoteDevice)
        avObject.put("userId", entity.userId)
        avObject.put("startAt", entity.startAt)
        avObject.put("endAt", entity.endAt)
        avObject.put("algVer", entity.algVer)
        if (!TextUtils.isEmpty(entity.patientId)) {
            avObject.put("userInfoPointer", AVObject.createWithoutData("Patients", entity.patientId))
        }
        // Raw data is attached as data.txt, only when present and non-empty.
        if (entity.data != null && entity.data.isNotEmpty()){
            val data = AVFile("data.txt", entity.data)
            avObject.put("data", data)
        }

        if (!TextUtils.isEmpty(entity.institutions)) {
            avObject.put("Institutions", AVObject.createWithoutData("Institutions", entity.institutions))
        }
        return avObject.saveInBackground()
    }

    /**
     * 【1】查询数据
     */
    private fun loadRingSportByEndAt(endAt: Long, limitTime: Long): Observable<List<RingSportEntity>> {
        // Builds one page of the current user's report list. Six RingSport subqueries share the
        // window of endAt at or after limitTime and below endAt, plus deleted false; each adds its
        // own type rule, and a row is returned when it matches any of them.
        val ringSportData = AVQuery<AVObject>("RingSport")
        ringSportData.clearCachedResult()
        ringSportData.whereLessThan("endAt", endAt)
        ringSportData.whereGreaterThanOrEqualTo("endAt", limitTime)
        ringSportData.whereEqualTo("deleted", false)
        ringSportData.whereEqualTo("userId", UserLab.get().userId)
        ringSportData.whereGreaterThan("avgPr", 0)
        // dataType below 2 also needs avgPr above 0 and duration of at least 1722. Type 2 needs
        // duration of at least 488 and type 6 at least 82, while types 5, 7 and 10 have no avgPr
        // or duration threshold.
        ringSportData.whereLessThan("dataType", 2)
        ringSportData.whereGreaterThanOrEqualTo("duration", 1722)


        val walkData = AVQuery<AVObject>("RingSport")
        walkData.clearCachedResult()
        walkData.whereLessThan("endAt", endAt)
        walkData.whereGreaterThanOrEqualTo("endAt", limitTime)
        walkData.whereEqualTo("deleted", false)
        walkData.whereEqualTo("userId", UserLab.get().userId)
        walkData.whereGreaterThan("avgPr", 0)
        walkData.whereEqualTo("dataType", 2)
        walkData.whereGreaterThanOrEqualTo("duration", 488)

        val type7Data = AVQuery<AVObject>("RingSport")
        type7Data.clearCachedResult()
        type7Data.whereLessThan("endAt", endAt)
        type7Data.whereGreaterThanOrEqualTo("endAt", limitTime)
        type7Data.whereEqualTo("deleted", false)
        type7Data.whereEqualTo("userId", UserLab.get().userId)
        type7Data.whereEqualTo("dataType", 7)


        val type6Data = AVQuery<AVObject>("RingSport")
        type6Data.clearCachedResult()
        type6Data.whereLessThan("endAt", endAt)
        type6Data.whereGreaterThanOrEqualTo("endAt", limitTime)
        type6Data.whereEqualTo("deleted", false)
        type6Data.whereEqualTo("userId", UserLab.get().userId)
        type6Data.whereGreaterThan("avgPr", 0)
        type6Data.whereEqualTo("dataType", 6)
        type6Data.whereGreaterThanOrEqualTo("duration", 82)

        val bpData = AVQuery<AVObject>("RingSport")
        bpData.clearCachedResult()
        bpData.whereLessThan("endAt", endAt)
        bpData.whereGreaterThanOrEqualTo("endAt", limitTime)
        bpData.whereEqualTo("deleted", false)
        bpData.whereEqualTo("userId", UserLab.get().userId)
        bpData.whereEqualTo("dataType", 5)

        val hrvData = AVQuery<AVObject>("RingSport")
        hrvData.clearCachedResult()
        hrvData.whereLessThan("endAt", endAt)
        hrvData.whereGreaterThanOrEqualTo("endAt", limitTime)
        hrvData.whereEqualTo("deleted", false)
        hrvData.whereEqualTo("userId", UserLab.get().userId)
        hrvData.whereEqualTo("dataType", 10)


        // AVQuery.or combines the six subqueries; sorting, key selection and the limit are set on
        // the combined query, not on its parts.
        val or = AVQuery.or(listOf(ringSportData, walkData, type7Data, type6Data, bpData, hrvData))
        or.clearCachedResult()
        or.orderByDescending("endAt")
        // Only these keys come back, so ParseObjectUtils.parseRingSport sees every other field as
        // absent; any new field read from loaded reports has to be added to this list as well.
        or.selectKeys(listOf(
            //以下字段都需要
            "startAt", "endAt", "duration", "dataType",
            "avgO2", "minO2", "maxPr", "minPr", "avgPr", "downIndex", "temp", "data", "userId", "userInfoPointer", "SBP", "DBP", "bpConfig",
            "algVer",
            "steps", "calories", "SDNN"
        ))
        // The page size must match the full-page check of 20 in loopLoadReports; if the two
        // differ, paging either stops early or asks for pages it did not need.
        or.limit = 20
        return or.findInBackground()
            .observeOn(Schedulers.io())
            .map(ringSportListMapper())
    }

    /**
     * 【2】数据处理
     */
    private fun ringSportListMapper(): Function<MutableList<AVObject>, List<RingSportEntity>> {
        // Converts each returned row with ParseObjectUtils.parseRingSport in server order, newest
        // endAt first; an empty result gives an empty list.
        return Function { it ->
            val tempList = mutableListOf<RingSportEntity>()
            if (it.isNotEmpty()) {
                for (avObject in it) {
                    val entity = ParseObjectUtils.parseRingSport(avObject)
                    tempList.add(entity)
                }
            }
            tempList
        }
    }

    /**
     * 【3】数据循环加载
     */
    private fun loopLoadReports(endAt: Long, limitTime: Long, list: ArrayList<RingSportEntity> = ArrayList()): Observable<List<RingSportEntity>> {
        // Each page is appended to the list created for this load, so the list grows across recursive
        // calls. The last (oldest) endAt of a full page becomes the exclusive upper bound of the
        // next query. Example: a page ending at endAt 5000 makes the next query ask for endAt <
        // 5000. That list is emitted once, only when a page comes back short.
        return loadRingSportByEndAt(endAt, limitTime).observeOn(Schedulers.io()).flatMap{
            if (it.isNotEmpty()) {
                list.addAll(it)
            }
            // A page of exactly 20 rows always triggers one more query, even when nothing older is
            // left; that query comes back empty and ends the recursion.
            if (it.isNotEmpty() && it.size >= 20) {
                Log.i(TAG, "加载中..."+it[it.size-1].endAt)
                //需要继续加载
                loopLoadReports(it[it.size-1].endAt, limitTime, list)
            } else {
                Log.i(TAG, "数据加载完成...")
                Observable.just(list)
            }
        }
    }

    /**
     * 本地最新数据的开始时间
     */
    fun loadReports(lastCacheTime: Long, endAt: Long): Observable<List<RingSportEntity>> {
        com.mitetro.bhealth.utils.Log.i(TAG, "load data from server. lastCacheTime:$lastCacheTime")
        // limitTime is two years back in seconds, from the clock in milliseconds minus
        // 63,072,000,000 ms, divided by 1000. Example: a clock reading of 100,000,000,000 ms gives
        // (100,000,000,000 − 63,072,000,000) / 1000 = 36,928,000.
        val limitTime = (System.currentTimeMillis() - 63072000000L) / 1000 //2年
        // A positive lastCacheTime replaces the two-year floor, so only records with endAt at or
        // after the newest cached time are fetched; zero or a negative value falls back to two
        // years.
        return loopLoadReports(endAt,  if (lastCacheTime > 0) lastCacheTime else limitTime)
    }

    /**
     * 合作平台接口请求
     */
    private val okHttpClient = OkHttpClient.Builder().connectTimeout(30, TimeUnit.SECONDS)
        .readTimeout(30, TimeUnit.SECONDS)
        .writeTimeout(30, TimeUnit.SECONDS)
        .build()

    /**
     * Posts one report to the partner server as JSON text in the reportData form field, using the
     * client with 30-second timeouts. The header fields are always sent; the measurement fields
     * follow dataType in the same groups as uploadRingData, plus a blood-pressure group for type
     * 5, and arrays travel as Arrays.toString text such as "[95, 96]". The Observable emits true
     * when the server's parsed reply reports success.
     */
    fun syncDataToBodimetrics(
        bodimetricsAccount: String,
        patientName: String,
        medicalID: String,
        entity: RingSportEntity
    ): Observable<Boolean> {
        // The request is built and enqueued inside create, so each subscription sends a new post,
        // and emissions happen on OkHttp's callback thread.
        return Observable.create { emitter ->
            val jsonObject = JSONObject()
            val remoteDevice = JSONObject()
            remoteDevice.put("mac", entity.mac)
            remoteDevice.put("sn", entity.sn)
            remoteDevice.put("model", "ring")
            remoteDevice.put("swVer", entity.swVer)
            remoteDevice.put("setTimezone", entity.timezone)

            jsonObject.put("userEmail", bodimetricsAccount)
            jsonObject.put("patientName", patientName)
            jsonObject.put("MedicalID", medicalID)
            jsonObject.put("platform", "Android")
            jsonObject.put("remoteDevice", remoteDevice)
            jsonObject.put("startAt", entity.startAt)
            jsonObject.put("stopType", entity.dataStopType)
            jsonObject.put("dataType", entity.dataType)
            jsonObject.put("algVer", entity.algVer)
            // deleted is sent as the string "0", not as a number.
            jsonObject.put("deleted", "0")
            jsonObject.put("errorTips", "")
            when {
                entity.dataType <= 1 || entity.dataType == 6 -> {
                    jsonObject.put("duration", entity.duration)
                    jsonObject.put("endAt", entity.endAt)
                    jsonObject.put("deepMinutes", entity.deepMinutes)
                    jsonObject.put("remMinutes", entity.remMinutes)
                    jsonObject.put("lightMinutes", entity.lightMinutes)
                    jsonObject.put("wakeMinutes", entity.wakeMinutes)
                    jsonObject.put("downIndex", entity.downIndex)
                    jsonObject.put("downTimes", entity.downTimes)
                    jsonObject.put("maxDownDuration", entity.maxDownDuration)
                    jsonObject.put("minO2", entity.minO2)
                    jsonObject.put("avgO2", entity.avgO2)
                    jsonObject.put("maxPr", entity.maxPr)
                    jsonObject.put("minPr", entity.minPr)
                    jsonObject.put("avgPr", entity.avgPr)

                    jsonObject.put("secondsUnder100", entity.secondsUnder100)
                    jsonObject.put("secondsUnder95", entity.secondsUnder95)
                    jsonObject.put("secondsUnder90", entity.secondsUnder90)
                    jsonObject.put("secondsUnder85", entity.secondsUnder85)
                    jsonObject.put("secondsUnder80", entity.secondsUnder80)
                    jsonObject.put("secondsUnder75", entity.secondsUnder75)
                    jsonObject.put("secondsUnder70", entity.secondsUnder70)
                    jsonObject.put("secondsUnder65", entity.secondsUnder65)
                    jsonObject.put("secondsUnder60", entity.secondsUnder60)

                    jsonObject.put("shareUnder100", entity.shareUnder100)
                    jsonObject.put("shareUnder95", entity.shareUnder95)
                    jsonObject.put("shareUnder90", entity.shareUnder90)
                    jsonObject.put("shareUnder85", entity.shareUnder85)
                    jsonObject.put("shareUnder80", entity.shareUnder80)
                    jsonObject.put("shareUnder75", entity.shareUnder75)
                    jsonObject.put("shareUnder70", entity.shareUnder70)
                    jsonObject.put("shareUnder65", entity.shareUnder65)
                    jsonObject.put("shareUnder60", entity.shareUnder60)
                    // Arrays.toString turns a null array into the text "null", so these three keys
                    // are present for every report in this branch.
                    jsonObject.put("o2Arr", Arrays.toString(entity.o2Arr))
                    jsonObject.put("prArr", Arrays.toString(entity.prArr))
                    jsonObject.put("stageArr", Arrays.toString(entity.stageArr))

                    jsonObject.put("downIndexW", entity.downIndexW)
                    jsonObject.put("maxDownDuration4", entity.maxDownDuration4)
                    jsonObject.put("downTimes4", entity.downTimes4)
                    jsonObject.put("downIndex4", entity.downIndex4)
                    jsonObject.put("downIndexW4", entity.downIndexW4)

                    jsonObject.put("ODI3Less100Cnt", entity.ODI3Less100Cnt)
                    jsonObject.put("ODI3Less95Cnt", entity.ODI3Less95Cnt)
                    jsonObject.put("ODI3Less90Cnt", entity.ODI3Less90Cnt)
                    jsonObject.put("ODI3Less85Cnt", entity.ODI3Less85Cnt)
                    jsonObject.put("ODI3Less80Cnt", entity.ODI3Less80Cnt)
                    jsonObject.put("ODI3Less75Cnt", entity.ODI3Less75Cnt)
                    jsonObject.put("ODI3Less70Cnt", entity.ODI3Less70Cnt)
                    jsonObject.put("ODI3Less65Cnt", entity.ODI3Less65Cnt)
                    jsonObject.put("ODI3Less60Cnt", entity.ODI3Less60Cnt)

                    jsonObject.put("ODI3Less100Percent", entity.ODI3Less100Percent)
                    jsonObject.put("ODI3Less95Percent", entity.ODI3Less95Percent)
                    jsonObject.put("ODI3Less90Percent", entity.ODI3Less90Percent)
                    jsonObject.put("ODI3Less85Percent", entity.ODI3Less85Percent)
                    jsonObject.put("ODI3Less80Percent", entity.ODI3Less80Percent)
                    jsonObject.put("ODI3Less75Percent", entity.ODI3Less75Percent)
                    jsonObject.put("ODI3Less70Percent", entity.ODI3Less70Percent)
                    jsonObject.put("ODI3Less65Percent", entity.ODI3Less65Percent)
                    jsonObject.put("ODI3Less60Percent", entity.ODI3Less60Percent)

                    jsonObject.put("ODI3Less10sCnt", entity.ODI3Less10sCnt)
                    jsonObject.put("ODI3Less20sCnt", entity.ODI3Less20sCnt)
                    jsonObject.put("ODI3Less30sCnt", entity.ODI3Less30sCnt)
                    jsonObject.put("ODI3Less40sCnt", entity.ODI3Less40sCnt)
                    jsonObject.put("ODI3Less50sCnt", entity.ODI3Less50sCnt)
                    jsonObject.put("ODI3Less60sCnt", entity.ODI3Less60sCnt)
                    jsonObject.put("ODI3Longer60sCnt", entity.ODI3Longer60sCnt)

                    jsonObject.put("ODI3Less10sPercent", entity.ODI3Less10sPercent)
                    jsonObject.put("ODI3Less20sPercent", entity.ODI3Less20sPercent)
                    jsonObject.put("ODI3Less30sPercent", entity.ODI3Less30sPercent)
                    jsonObject.put("ODI3Less40sPercent", entity.ODI3Less40sPercent)
                    jsonObject.put("ODI3Less50sPercent", entity.ODI3Less50sPercent)
                    jsonObject.put("ODI3Less60sPercent", entity.ODI3Less60sPercent)
                    jsonObject.put("ODI3Longer60sPercent", entity.ODI3Longer60sPercent)

                    jsonObject.put("ODI4Less100Cnt", entity.ODI4Less100Cnt)
                    jsonObject.put("ODI4Less95Cnt", entity.ODI4Less95Cnt)
                    jsonObject.put("ODI4Less90Cnt", entity.ODI4Less90Cnt)
                    jsonObject.put("ODI4Less85Cnt", entity.ODI4Less85Cnt)
                    jsonObject.put("ODI4Less80Cnt", entity.ODI4Less80Cnt)
                    jsonObject.put("ODI4Less75Cnt", entity.ODI4Less75Cnt)
                    jsonObject.put("ODI4Less70Cnt", entity.ODI4Less70Cnt)
                    jsonObject.put("ODI4Less65Cnt", entity.ODI4Less65Cnt)
                    jsonObject.put("ODI4Less60Cnt", entity.ODI4Less60Cnt)

                    jsonObject.put("ODI4Less100Percent", entity.ODI4Less100Percent)
                    jsonObject.put("ODI4Less95Percent", entity.ODI4Less95Percent)
                    jsonObject.put("ODI4Less90Percent", entity.ODI4Less90Percent)
                    jsonObject.put("ODI4Less85Percent", entity.ODI4Less85Percent)
                    jsonObject.put("ODI4Less80Percent", entity.ODI4Less80Percent)
                    jsonObject.put("ODI4Less75Percent", entity.ODI4Less75Percent)
                    jsonObject.put("ODI4Less70Percent", entity.ODI4Less70Percent)
                    jsonObject.put("ODI4Less65Percent", entity.ODI4Less65Percent)
                    jsonObject.put("ODI4Less60Percent", entity.ODI4Less60Percent)

                    jsonObject.put("ODI4Less10sCnt", entity.ODI4Less10sCnt)
                    jsonObject.put("ODI4Less20sCnt", entity.ODI4Less20sCnt)
                    jsonObject.put("ODI4Less30sCnt", entity.ODI4Less30sCnt)
                    jsonObject.put("ODI4Less40sCnt", entity.ODI4Less40sCnt)
                    jsonObject.put("ODI4Less50sCnt", entity.ODI4Less50sCnt)
                    jsonObject.put("ODI4Less60sCnt", entity.ODI4Less60sCnt)
                    jsonObject.put("ODI4Longer60sCnt", entity.ODI4Longer60sCnt)

                    jsonObject.put("ODI4Less10sPercent", entity.ODI4Less10sPercent)
                    jsonObject.put("ODI4Less20sPercent", entity.ODI4Less20sPercent)
                    jsonObject.put("ODI4Less30sPercent", entity.ODI4Less30sPercent)
                    jsonObject.put("ODI4Less40sPercent", entity.ODI4Less40sPercent)
                    jsonObject.put("ODI4Less50sPercent", entity.ODI4Less50sPercent)
                    jsonObject.put("ODI4Less60sPercent", entity.ODI4Less60sPercent)
                    jsonObject.put("ODI4Longer60sPercent", entity.ODI4Longer60sPercent)

                    // tempArr is sent only for dataType 0 and 1, not for 6, and only when the
                    // entity has one.
                    if (entity.dataType <= 1 && entity.tempArr != null) {
                        jsonObject.put("tempArr", Arrays.toString(entity.tempArr))
                    }
                }
                entity.dataType == 2 -> {
                    jsonObject.put("duration", entity.duration)
                    jsonObject.put("endAt", entity.endAt)
                    jsonObject.put("maxPr", entity.maxPr)
                    jsonObject.put("minPr", entity.minPr)
                    jsonObject.put("avgPr", entity.avgPr)
                    jsonObject.put("prArr", Arrays.toString(entity.prArr))
                    jsonObject.put("steps", entity.steps)
                    jsonObject.put("calories", entity.calories)
                }
                entity.dataType == 10 -> {
                    jsonObject.put("duration", entity.duration)
                    jsonObject.put("endAt", entity.endAt)
                    if (entity.data != null) {
                        jsonObject.put("data", Arrays.toString(entity.data))
                    }
                    jsonObject.put("SDNN", entity.SDNN)
                }
                // Blood-pressure reports carry endAt, pulse, both pressures and the ECG channel,
                // but no duration.
                entity.dataType == 5 -> {
                    jsonObject.put("endAt", entity.endAt)
                    jsonObject.put("avgPr", entity.avgPr)
                    jsonObject.put("SBP", entity.SBP)
                    jsonObject.put("DBP", entity.DBP)
                    jsonObject.put("chEcg", Arrays.toString(entity.chEcg))
                }
            }

            // The JSON goes as one form field alongside prod set to "1"; the URL is the configured
            // partner base with auth.php appended.
            val request = Request.Builder().url(BHealthConfig.PARTNER_SERVER_URL + "auth.php")
                .post(FormBody.Builder().add("reportData", jsonObject.toString())
                    .add("prod", "1")
                    .build())
                .build()
            okHttpClient.newCall(request)
                .enqueue(object : Callback {
                    override fun onFailure(call: Call, e: IOException) {
                        emitter.onError(e)
                    }

                    override fun onResponse(call: Call, response: Response) {
                        try {
                            // Success needs both a 2xx status and a parsed body whose isSuccess is
                            // true; a 2xx reply that reports failure becomes a RuntimeException
                            // carrying the server's error text.
                            if (response.isSuccessful) {
                                val body = response.body!!.string()
                                com.mitetro.bhealth.utils.Log.i(TAG, "syncDataToBodimetrics response:$body")
                                val responseData = ParseObjectUtils.parseBodimetricsResponse(body)
                                if (responseData.isSuccess) {
                                    emitter.onNext(true)
                                } else {
                                    emitter.onError(RuntimeException(responseData.error))
                                }
                            } else {
                                // The response is closed here because its body is not read on this
                                // path; the error names the HTTP status code, for example
                                // "response error:500".
                                response.close()
                                emitter.onError(RuntimeException("response error:${response.code}"))
                            }
                        } catch (e: IOException) {
                            emitter.onError(e)
                        }
                    }
                })
        }
    }

    /**
     * 登录到合作平台
     */
    fun signInToBodimetrics(email: String, password: String): Observable<Boolean> {
        // Sends email and password as a form post to user2.php; BodimetricsSignInCallback receives
        // the emitter and decides what is emitted.
        return Observable.create { emitter ->
            val request = Request.Builder().url(BHealthConfig.PARTNER_SERVER_URL + "user2.php")
                .post(FormBody.Builder().add("email", email)
                    .add("password", password)
                    .build())
                .build()
            okHttpClient.newCall(request)
                .enqueue(BodimetricsSignInCallback(emitter))
        }
    }

    /**
     * 注册到合作平台
     */
    fun registerToBodimetrics(
        email: String,
        password: String,
        firstname: String,
        lastname: String
    ): Observable<Boolean> {
        // Uses the same user2.php endpoint as sign-in and adds firstname and lastname to the form;
        // the register callback class receives the emitter and decides the outcome.
        return Observable.create { emitter ->
            val request = Request.Builder().url(BHealthConfig.PARTNER_SERVER_URL + "user2.php")
                .post(FormBody.Builder().add("email", email)
                    .add("password", password)
                    .add("firstname", firstname)
                    .add("lastname", lastname)
                    .build())
                .build()
            okHttpClient.newCall(request)
                .enqueue(BodimetricsRegisterCallback(emitter))
        }
    }

    /**
     * 下载文件
     */
    fun download(url: String, name: String, path: String): Observable<Float> {
        // Saves the file at url to name inside path, creating the directory if it is missing and
        // overwriting any file of the same name. After each chunk it emits the progress as a
        // percentage with two decimals, then completes; observeOn moves all emissions to the main
        // thread.
        return Observable.create<Float> { emitter ->
            val request = Request.Builder().url(url).build()
            downloadClient.newCall(request)
                .enqueue(object : Callback {
                    override fun onFailure(call: Call, e: IOException) {
                        emitter.onError(e)
                    }

                    @Throws(IOException::class)
                    override fun onResponse(call: Call, response: Response) {
                        Log.i(TAG, "start copy ${Thread.currentThread().name}")
                        if (response.isSuccessful) {
                            var fos: FileOutputStream? = null
                            try {
                                val inputStream = response.body?.byteStream()
                                val buf = ByteArray(4096)
                                var len = 0
                                val dir: File = File(path)
                                if (!dir.exists()) {
                                    dir.mkdirs()
                                }
                                val destFile = File(dir, name)
                                fos = FileOutputStream(destFile)
                                // contentLength is the size the server declared, and progress is
                                // measured against it.
                                val sum = response.body!!.contentLength()
                                var count = 0
                                while (inputStream!!.read(buf).also { len = it } != -1) {
                                    fos.write(buf, 0, len)
                                    count += len
                                    fos.flush()
                                    // The percentage is rounded to two decimals: count 1000 of sum
                                    // 3000 gives 1000 / 3000 * 100 * 100 = 3333.3, which rounds to
                                    // 3333, and dividing by 100 gives 33.33.
                                    emitter.onNext((count.toFloat() / sum * 100 * 100).roundToInt() /100f)
                                }
                                emitter.onComplete()
                            } catch (e: Exception) {
                                emitter.onError(e)
                            } finally {
                                // Both the file stream and the response are closed whether the
                                // copy finished or threw.
                                fos?.closeQuietly()
                                response.closeQuietly()
                            }
                        } else {
                            response.closeQuietly()
                            emitter.onError(IllegalArgumentException(response.message))
                        }
                    }
                })
        }.observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * Deletes the BoundDevice row outright, unlike deleteReport, which only flags a record.
     */
    fun unbindDevice(objectId: String): Observable<out AVNull> {
        return AVObject.createWithoutData("BoundDevice", objectId).deleteInBackground()
    }

    /**
     * Same pattern as updateUserInfo but on a BoundDevice row: each entry is written under its own
     * key.
     */
    fun updateDeviceInfo(objectId: String, params: HashMap<String, Any>): Observable<out AVObject> {
        val avObject = AVObject.createWithoutData("BoundDevice", objectId)
        for((k,v) in params){
            avObject.put(k, v)
        }
        return avObject.saveInBackground()
    }

    /**
     * 删除测量记录
     */
    fun deleteReport(objectId: String): Observable<Boolean> {
        // Soft delete: the row stays on the server, but loadRingSportByEndAt filters on deleted
        // false, so it no longer shows up in loaded reports. The saved row is mapped to true.
        val avObject = AVObject.createWithoutData("RingSport", objectId)
        avObject.put("deleted", true)
        return avObject.saveInBackground().map { true }
    }


    /**
     * Passes straight through to LeanCloud's request for a verification email to this address.
     */
    fun requestEmailVerifyInBackground(email: String): Observable<AVNull> {
        return AVUser.requestEmailVerifyInBackground(email)
    }

    /**
     * Passes straight through to LeanCloud's password-reset request for this address.
     */
    fun requestPasswordResetInBackground(email:String):Observable<AVNull>{
        return AVUser.requestPasswordResetInBackground(email)
    }

    companion object {
        /**
         * Created on first access; Kotlin's lazy uses synchronized initialization by default, so
         * concurrent first calls still get the same instance.
         */
        val instance: RemoteRepository by lazy { RemoteRepository() }
    }
}
