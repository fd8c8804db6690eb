/*
 * Builds LeanCloud rows and queries with AVObject and AVQuery and returns each call as an RxJava
 * Observable. The current patient id, user id and firmware group are read from UserLab.get() when
 * a method is called, not when the result arrives. The two firmware checks share firmwareQuery and
 * differ only in fileType, and updateIdentifier runs a count query before handing off to
 * updatePatientInfo.
 */
package com.mitetro.bhealth.api

import cn.leancloud.AVFile
import cn.leancloud.AVObject
import cn.leancloud.AVQuery
import com.mitetro.bhealth.bean.UserLab
import com.mitetro.bhealth.bean.server.RingDailyEntity
import com.mitetro.bhealth.db.DBManager
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers

/**
 * LeanCloud calls made straight from the ring, firmware, feedback and profile code.
 */
object LcService {

    /** Saves the daily records as RingDaily rows in one batch, then marks them uploaded locally. */
    @JvmStatic
    fun batchUploadDailyData(list: List<RingDailyEntity>): Observable<List<RingDailyEntity>> {
        // One AVObject per entity, built in list order, so objects[i] is the server copy of
        // list[i]; the index pairing after the save depends on that.
        val objects = list.map {
            val avObject = AVObject("RingDaily")
            avObject.put("avgHr", it.avgHr)
            avObject.put("swVersion", it.swVersion)
            avObject.put("maxHr", it.maxHr)
            avObject.put("minHr", it.minHr)
            avObject.put("steps", it.steps)
            avObject.put("mode", it.mode)
            avObject.put("start", it.start)
            avObject.put("intensity", it.intensity)
            avObject.put("userId", it.userId)
            avObject.put("end", it.end)
            avObject.put("version", it.version)
            avObject.put("temperature", it.temperature)
            avObject.put("platform", it.platform)
            avObject
        }
        // The local marking in map runs only after the whole batch save succeeds; if the save
        // fails, the error passes through and no entity is marked.
        return AVObject.saveAllInBackground(objects).subscribeOn(Schedulers.io()).map {
            list.forEachIndexed { i, entity ->
                entity.objectId = objects[i].objectId
                entity.isUpload = true
                entity.update()
            }
            list
        }
    }

    /** The newest bootloader (fileType 2) for the ring that differs from btVersion. */
    @JvmStatic
    fun checkBlVersion(deviceType: String, btVersion: String): Observable<List<AVObject>> =
        firmwareQuery(deviceType, 2, btVersion)

    /** The newest application firmware (fileType 1) for the ring that differs from swVersion. */
    @JvmStatic
    fun checkSwVersion(deviceType: String, swVersion: String): Observable<List<AVObject>> =
        firmwareQuery(deviceType, 1, swVersion)

    private fun firmwareQuery(deviceType: String, fileType: Int, version: String): Observable<List<AVObject>> {
        val query = AVQuery<AVObject>("Firmware")
        query.whereEqualTo("deviceType", deviceType)
        query.whereEqualTo("suitableGroups", UserLab.get().firmwareGroup)
        query.whereEqualTo("fileType", fileType)
        // Keeps only versions that begin with the same first character as the given one: for
        // "2.1.0" the pattern is ^2.*, which matches "2.3.0" but not "3.0.0". An empty version
        // string makes substring throw before any query runs.
        query.whereMatches("version", String.format("^%s.*", version.substring(0, 1)))
        query.whereNotEqualTo("version", version)
        query.orderByDescending("createdAt")
        // Newest-first ordering with a limit of 1 leaves at most the latest match in the list, and
        // an empty list when none fits.
        query.limit = 1
        return query.findInBackground().map { it }
    }

    @JvmStatic
    fun feedback(category: Int, content: String, pics: List<AVFile>, email: String): Observable<AVObject> {
        val avObject = AVObject("Feedback")
        avObject.put("category", category)
        avObject.put("content", content)
        avObject.put("email", email)
        avObject.put("pics", pics)
        avObject.put("userId", UserLab.get().userId)
        // The patient is stored as a pointer built from the id alone, with no fetch of the
        // Patients row.
        avObject.put("patient", AVObject.createWithoutData("Patients", UserLab.get().patientId))
        return avObject.saveInBackground().map { it }
    }

    @JvmStatic
    fun findPatientByUserId(userId: String): Observable<List<AVObject>> {
        val query = AVQuery<AVObject>("Patients")
        query.whereEqualTo("user", AVObject.createWithoutData("_User", userId))
        query.limit = 1
        return query.findInBackground().map { it }
    }

    /** Sets the patient's ID; fails with "id exist" when another patient already has it. */
    @JvmStatic
    fun updateIdentifier(id: String): Observable<AVObject> {
        val query = AVQuery<AVObject>("Patients")
        query.whereEqualTo("identifier", id)
        // The current patient's own row is left out of the count, so keeping the identifier it
        // already holds does not count as taken.
        query.whereNotEqualTo("objectId", UserLab.get().patientId)
        return query.countInBackground().flatMap {
            // A count above zero ends the chain with the error and no write; a count of 0
            // continues into updatePatientInfo, whose saved object becomes the result.
            if (it > 0) Observable.error(IllegalStateException("id exist")) else updatePatientInfo("identifier", id)
        }
    }

    @JvmStatic
    fun updatePatientInfo(key: String, value: Any): Observable<AVObject> {
        // A pointer to the current patient that carries only the one key before it is saved.
        val patient = AVObject.createWithoutData("Patients", UserLab.get().patientId)
        patient.put(key, value)
        return patient.saveInBackground().map { it }
    }
}
