/*
 * Combines server calls (RemoteRepository) with on-device storage (LocalRepository and DBManager)
 * behind one singleton. Most methods simply forward to the server side. Report and home-screen
 * loading compare the current time with the cache time saved in InAppUtils. Once that gap exceeds
 * two hours, they pull new reports from the server, write them to the database and then read back
 * from local storage. Uploads copy the server-assigned objectId onto the entity and save it on an
 * io thread. Home data is filled step by step in one HomeData object shared across a flatMap
 * chain, and daily entries covered by a sport session are dropped at the end.
 */
package com.mitetro.bhealth.data

import android.text.TextUtils

import cn.leancloud.AVFile
import cn.leancloud.AVObject
import cn.leancloud.types.AVNull

import com.mitetro.bhealth.bean.AccountDeactivated
import com.mitetro.bhealth.bean.HomeData
import com.mitetro.bhealth.bean.SleepTemperature
import com.mitetro.bhealth.bean.server.BoundDeviceEntity
import com.mitetro.bhealth.bean.server.RingDailyEntity
import com.mitetro.bhealth.bean.server.RingSportEntity
import com.mitetro.bhealth.db.DBManager
import com.mitetro.bhealth.db.GlobalDataInstance
import com.mitetro.bhealth.utils.Log
import com.mitetro.bhealth.utils.sp.InAppUtils

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.io.FileNotFoundException

class DataRepository {
    companion object {
        /**
         * Created on first access; Kotlin's default lazy mode synchronizes, so concurrent first
         * calls still get one instance.
         */
        val instance by lazy { DataRepository() }
    }

    /**
     * Two hours in milliseconds: 2 * 60 * 60 * 1000 = 7,200,000, compared against differences of
     * System.currentTimeMillis values.
     */
    private val pullDataFromServerInterval = 2 * 60 * 60 * 1000L

    fun checkAccountDeactivated(userId: String?): Observable<List<AccountDeactivated>> {
        return RemoteRepository.instance.checkAccountDeactivated(userId)
    }

    /**
     * 登陆
     */
    fun loginWithEmail(email: String, password: String): Observable<Boolean> {
        return RemoteRepository.instance.loginWithEmail(email, password)
    }

    fun loginWithSession(sessionToken: String?): Observable<Boolean> {
        return RemoteRepository.instance.loginWithSession(sessionToken)
    }

    /**
     * 注册
     */
    fun registerWithEmail(email: String, password: String): Observable<out AVObject> {
        return RemoteRepository.instance.registerWithEmail(email, password)
    }

    fun requestToDeactivateAccount(
        userId: String?,
        patientId: String?,
        account: String?
    ): Observable<out AVObject> {
        return RemoteRepository.instance.requestToDeactivateAccount(
            userId, patientId, account
        )
    }

    fun requestEmailVerifyInBackground(email: String): Observable<AVNull> {
        return RemoteRepository.instance.requestEmailVerifyInBackground(email)
    }

    fun requestPasswordResetInBackground(email: String): Observable<AVNull> {
        return RemoteRepository.instance.requestPasswordResetInBackground(email)
    }

    fun bindDevice(entity: BoundDeviceEntity): Observable<out AVObject> {
        return RemoteRepository.instance.bindDevice(entity)
    }

    fun unbindDevice(objectId: String): Observable<out AVNull> {
        return RemoteRepository.instance.unbindDevice(objectId)
    }

    /**
     * The map runs on an io thread because entity.save() writes to the database, and results go
     * back to the main thread for the subscriber.
     */
    fun uploadBpData(entity: RingSportEntity): Observable<RingSportEntity> {
        return RemoteRepository.instance.uploadBpData(entity)
            .observeOn(Schedulers.io())
            .map {
                // The server's objectId is kept so later lookups by objectId and binary downloads
                // can find this record.
                entity.objectId = it.objectId
                entity.isUploaded = true
                entity.save()
                entity
            }
            .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * Same flow as uploadBpData, only the remote call differs.
     */
    fun uploadTemperatureData(entity: RingSportEntity): Observable<RingSportEntity> {
        return RemoteRepository.instance.uploadTemperatureData(entity)
            .observeOn(Schedulers.io())
            .map {
                entity.objectId = it.objectId
                entity.isUploaded = true
                entity.save()
                entity
            }
            .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * Example: if the cache time is three hours old, 10,800,000 > 7,200,000, so reports from the
     * cache time onward are fetched. Otherwise only local rows are returned.
     */
    fun loadReports(endAt: Long): Observable<List<RingSportEntity>> {
        val currentTime = System.currentTimeMillis()
        return if (currentTime - InAppUtils.get().cacheTime > pullDataFromServerInterval) {
            // The start bound is the saved millisecond cache time divided by 1000, so it is in
            // seconds.
            RemoteRepository.instance.loadReports(InAppUtils.get().cacheTime / 1000, endAt)
                .flatMap {
                    // The cache time moves forward before the rows are written, so a later call
                    // within two hours reads locally even if this insert fails.
                    InAppUtils.get().saveCacheTime(System.currentTimeMillis())
                    Log.i(
                        "DataRepository",
                        "add data to db:" + Thread.currentThread().name
                    )
                    DBManager.getInstance().addRingSportDataList(it)
                }
                .flatMap {
                    // The server response is not returned directly. The result always comes from
                    // the database, so it includes both older and newly added rows.
                    LocalRepository.instance.loadReports()
                }
        } else {
            LocalRepository.instance.loadReports()
        }
    }

    fun loadReportByObjectId(objectId: String): Observable<RingSportEntity> {
        // A missing report throws here, when the method is called, not as an error inside the
        // returned Observable.
        val entity =
            LocalRepository.instance.loadReportByObjectId(objectId) ?: throw NullPointerException(
                "can't find report."
            )
        // The binary payload is downloaded only when it is absent locally and the record has both
        // a server objectId and a data URL. Otherwise the local entity is used as is.
        return if (entity.data == null && !TextUtils.isEmpty(entity.objectId) && !TextUtils.isEmpty(
                entity.dataUrl
            )
        ) {
            RemoteRepository.instance.loadBinDataByObjectId(entity.objectId)
                .map {
                    // The downloaded bytes are saved before parsing, so the next call takes the
                    // local branch.
                    entity.data = it
                    entity.save()
                    entity.parseNative()
                    entity
                }

        } else {
            // Parsing runs on the caller's thread before the Observable exists.
            entity.parseNative()
            Observable.just(entity)
        }
    }

    /**
     * Looks up by local row id instead of objectId, and otherwise mirrors loadReportByObjectId
     * except for where the local parse runs.
     */
    fun loadReportById(_id: Int): Observable<RingSportEntity> {
        val entity =
            LocalRepository.instance.loadReportById(_id) ?: throw NullPointerException(
                "can't find report."
            )
        return if (entity.data == null && !TextUtils.isEmpty(entity.objectId) && !TextUtils.isEmpty(
                entity.dataUrl
            )
        ) {
            RemoteRepository.instance.loadBinDataByObjectId(entity.objectId)
                .map {
                    entity.data = it
                    entity.save()
                    entity.parseNative()
                    entity
                }

        } else {
            // Parsing is deferred to an io thread and runs only when subscribed, and the entity is
            // then emitted once.
            Observable.create<RingSportEntity> {
                entity.parseNative()
                it.onNext(entity)
            }.subscribeOn(Schedulers.io())
        }
    }

    /**
     * Same lookup and download rule as loadReportById, but parseNative is never called, so callers
     * receive the raw stored data.
     */
    fun loadReportBpReportById(_id: Int): Observable<RingSportEntity> {
        val entity =
            LocalRepository.instance.loadReportById(_id) ?: throw NullPointerException(
                "can't find report."
            )
        return if (entity.data == null && !TextUtils.isEmpty(entity.objectId) && !TextUtils.isEmpty(
                entity.dataUrl
            )
        ) {
            RemoteRepository.instance.loadBinDataByObjectId(entity.objectId)
                .map {
                    entity.data = it
                    entity.save()
                    entity
                }

        } else {
            Observable.just(entity)
        }
    }

    fun loadHomeData(): Observable<HomeData> {
        val currentTime = System.currentTimeMillis()
        // One HomeData is created per call and filled by each later stage, so the stages must run
        // in this order.
        val homeData = HomeData()
        return if (currentTime - InAppUtils.get().cacheTime > pullDataFromServerInterval) {
            // Both branches fetch the bound device from the server. Only the first list entry is
            // used, and an empty list resets the global device to null.
            RemoteRepository.instance.loadBoundDevice()
                .flatMap {
                    if (it.isNotEmpty()) {
                        //初始化绑定的设备
                        GlobalDataInstance.instance.initData(it[0])
                        homeData.deviceEntity = it[0]
                    } else {
                        GlobalDataInstance.instance.initData(null)
                    }
                    // Both bounds are in seconds, like the reports' endAt: the saved cache time
                    // and currentTime are in milliseconds, so each is divided by 1000.
                    RemoteRepository.instance.loadReports(
                        InAppUtils.get().cacheTime / 1000,
                        currentTime / 1000
                    )
                }
                .observeOn(Schedulers.io())
                .flatMap {
                    // Runs on an io thread because of the observeOn before it. The cache time is
                    // saved before the reports are inserted.
                    InAppUtils.get().saveCacheTime(System.currentTimeMillis())
                    DBManager.getInstance().addRingSportDataList(it)
                }
                .flatMap {
                    // The server's daily response is not used by the next stage, which reads daily
                    // data from the database instead.
                    RemoteRepository.instance.loadDailyData(currentTime / 1000)
                }
                .observeOn(Schedulers.io())
                .flatMap {
                    //turn repo, wait for sync all reports
                    LocalRepository.instance.loadDailyData()
                }
                .flatMap {
                    // Sleep and sport data are loaded only after the daily list is in place.
                    homeData.dailyList.addAll(it)
                    LocalRepository.instance.loadLatestSleepData()
                }
                .flatMap {
                    homeData.sleepData = it
                    LocalRepository.instance.loadLatestSportData()
                }
                .flatMap {
                    homeData.sportData = it
                    if (homeData.dailyList.isNotEmpty()) {
                        // Steps are queried for the day of the first daily entry's start. With no
                        // daily entries, an empty list keeps the chain going to the final map.
                        LocalRepository.instance.loadStepsByDate(homeData.dailyList[0].start)
                    } else {
                        Observable.just(ArrayList<RingSportEntity>())
                    }
                }
                .map {
                    // Daily entries lying wholly inside any step/sport session are removed so the
                    // same activity is not shown twice. They are collected first and removed
                    // afterward, because removing while iterating with forEach would fail.
                    homeData.stepsList.addAll(it)
                    if (homeData.dailyList.isNotEmpty()) {
                        //综合运动，需要去除上面的数据
                        val needRemoveList = ArrayList<RingDailyEntity>()
                        homeData.dailyList.forEach { item ->
                            if (isInSport(item, homeData.stepsList)) {
                                needRemoveList.add(item)
                            }
                        }

                        if (needRemoveList.isNotEmpty()) {
                            homeData.dailyList.removeAll(needRemoveList)
                        }
                    }

                    homeData
                }
        } else {
            // Within the two-hour window, no reports or daily data are fetched from the server.
            // Only the device lookup still goes over the network.
            RemoteRepository.instance.loadBoundDevice()
                .flatMap {
                    if (it.isNotEmpty()) {
                        //初始化绑定的设备
                        GlobalDataInstance.instance.initData(it[0])
                        homeData.deviceEntity = it[0]
                    } else {
                        GlobalDataInstance.instance.initData(null)
                    }
                    LocalRepository.instance.loadDailyData()
                }
                .flatMap {
                    homeData.dailyList.addAll(it)
                    LocalRepository.instance.loadLatestSleepData()
                }
                .flatMap {
                    homeData.sleepData = it
                    LocalRepository.instance.loadLatestSportData()
                }
                .flatMap {
                    homeData.sportData = it
                    if (homeData.dailyList.isNotEmpty()) {
                        LocalRepository.instance.loadStepsByDate(homeData.dailyList[0].start)
                    } else {
                        Observable.just(ArrayList<RingSportEntity>())
                    }
                }
                .map {
                    homeData.stepsList.addAll(it)
                    if (homeData.dailyList.isNotEmpty()) {
                        //综合运动，需要去除上面的数据
                        val needRemoveList = ArrayList<RingDailyEntity>()
                        homeData.dailyList.forEach { item ->
                            if (isInSport(item, homeData.stepsList)) {
                                needRemoveList.add(item)
                            }
                        }

                        if (needRemoveList.isNotEmpty()) {
                            homeData.dailyList.removeAll(needRemoveList)
                        }
                    }

                    homeData
                }
        }
    }

    /**
     * Bounds are inclusive on both sides. Example: an item from 100 to 200 inside a session from
     * 50 to 200 returns true, while an item from 40 to 120 returns false because it starts before
     * the session. An empty list returns false.
     */
    private fun isInSport(item: RingDailyEntity, list: List<RingSportEntity>): Boolean {
        list.forEach {
            if (item.start >= it.startAt && item.end <= it.endAt) {
                return true
            }
        }

        return false
    }

    /**
     * Rebuilds HomeData purely from local storage, with no device lookup, no cache-time check and
     * no server sync. deviceEntity stays unset.
     */
    fun updateHomeData(): Observable<HomeData> {
        val homeData = HomeData()
        return LocalRepository.instance.loadDailyData()
            .flatMap {
                homeData.dailyList.addAll(it)
                LocalRepository.instance.loadLatestSleepData()
            }
            .flatMap {
                homeData.sleepData = it
                LocalRepository.instance.loadLatestSportData()
            }
            .flatMap {
                homeData.sportData = it
                if (homeData.dailyList.isNotEmpty()) {
                    LocalRepository.instance.loadStepsByDate(homeData.dailyList[0].start)
                } else {
                    Observable.just(ArrayList<RingSportEntity>())
                }
            }
            .map {
                homeData.stepsList.addAll(it)
                if (homeData.dailyList.isNotEmpty()) {
                    //综合运动，需要去除上面的数据
                    val needRemoveList = ArrayList<RingDailyEntity>()
                    homeData.dailyList.forEach { item ->
                        if (isInSport(item, homeData.stepsList)) {
                            needRemoveList.add(item)
                        }
                    }

                    if (needRemoveList.isNotEmpty()) {
                        homeData.dailyList.removeAll(needRemoveList)
                    }
                }
                homeData
            }
    }

    /**
     * The token is sent under the "random" key through the same device-update call as
     * updateDeviceInfo.
     */
    fun updateDeviceToken(objectId: String, token: String): Observable<out AVObject> {
        val params = HashMap<String, Any>()
        params["random"] = token
        return RemoteRepository.instance.updateDeviceInfo(objectId, params)
    }

    fun updateUserInfo(patientId: String, params: Map<String, Any?>): Observable<out AVObject> {
        return RemoteRepository.instance.updateUserInfo(patientId, params)
    }

    /**
     * The declared exception is for Java callers. This method only forwards the path to the upload
     * call.
     */
    @Throws(FileNotFoundException::class)
    fun updateAvatar(patientId: String, path: String): Observable<AVFile> {
        return RemoteRepository.instance.uploadFile(patientId, path)
    }

    fun updateDeviceInfo(objectId: String, params: HashMap<String, Any>): Observable<out AVObject> {
        return RemoteRepository.instance.updateDeviceInfo(objectId, params)
    }

    fun signInToBodimetrics(
        patientId: String,
        email: String,
        password: String,
        identifier: String
    ): Observable<out AVObject> {
        // The sign-in result itself is discarded. After it succeeds, the email and identifier are
        // written to the user record, and the password is not stored.
        return RemoteRepository.instance.signInToBodimetrics(email, password)
            .flatMap {
                val params = HashMap<String, Any>()
                params["bodimetricsAccount"] = email
                params["identifier"] = identifier
                updateUserInfo(patientId, params)
            }
    }

    fun registerToBodimetrics(
        patientId: String,
        email: String,
        password: String,
        firstname: String,
        lastname: String,
        identifier: String
    ): Observable<out AVObject> {
        // After registration succeeds, only the identifier is written to the user record, unlike
        // sign-in, which also stores the email.
        return RemoteRepository.instance.registerToBodimetrics(
            email,
            password,
            firstname,
            lastname
        )
            .flatMap {
                val params = HashMap<String, Any>()
                params["identifier"] = identifier
                updateUserInfo(patientId, params)
            }
    }

    fun loadTemperaturesByTime(start: Long, end: Long, dataSynced: Boolean): Observable<SleepTemperature> {
        // The caller decides the source: synced data is read from the database, and otherwise the
        // server is queried for the same time range.
        return if (dataSynced) {
            LocalRepository.instance.loadSleepTemperatureByTime(start, end)
        } else {
            RemoteRepository.instance.loadSleepTemperatureByTime(start, end)
        }
    }
}
