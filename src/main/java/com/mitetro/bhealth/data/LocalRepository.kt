/*
 * Reads and deletes ring records kept in the local DBFlow database, mostly scoped to the user id
 * that UserLab holds at query time. Each Observable-returning method wraps its query in
 * Observable.create, so nothing runs until subscription, and then it emits one result. The two
 * lookups by id or objectId run synchronously and return null when no row matches. Entity times
 * are compared in seconds, while the bounds from DateUtils.getDailyDayStartEnd are used in
 * milliseconds and divided by 1000. Callers reach the class through the lazy instance in the
 * companion object.
 */
package com.mitetro.bhealth.data

import com.raizlabs.android.dbflow.sql.language.SQLite
import com.mitetro.bhealth.bean.SleepTemperature
import com.mitetro.bhealth.bean.UserLab
import com.mitetro.bhealth.bean.server.RingDailyEntity
import com.mitetro.bhealth.bean.server.RingDailyEntity_Table
import com.mitetro.bhealth.bean.server.RingSportEntity
import com.mitetro.bhealth.bean.server.RingSportEntity_Table
import com.mitetro.bhealth.utils.DateUtils
import com.mitetro.bhealth.utils.Log

import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers

import java.util.ArrayList

import kotlin.math.ceil

class LocalRepository {

    /**
     * Emits the newest record of the current user with dataType below 2 and duration of at least
     * 14350, ordered by endAt descending. If no row matches, it emits an empty entity with _id -1,
     * so subscribers get a marker value instead of no item. No scheduler is set, so the query runs
     * on the subscribing thread.
     */
    fun loadLatestSleepData(): Observable<RingSportEntity> {
        return Observable.create {
            var model = SQLite.select()
                    .from(RingSportEntity::class.java)
                    .where(RingSportEntity_Table.userId.eq(UserLab.get().userId))
                    .and(RingSportEntity_Table.dataType.lessThan(2))
                    .and(RingSportEntity_Table.duration.greaterThanOrEq(14350))
                    .orderBy(RingSportEntity_Table.endAt, false)
                    .querySingle()
            if (model == null) {
                model = RingSportEntity()
                model._id = -1
            }
            it.onNext(model)
        }
    }

    /**
     * At most 24 * 12 = 288 rows with nonzero steps are read, newest end first. Only the newest
     * row's day is kept, so older rows in the window are discarded.
     */
    fun loadDailyData(): Observable<List<RingDailyEntity>> {
        return Observable.create<List<RingDailyEntity>> {
            var list = SQLite.select()
                    .from(RingDailyEntity::class.java)
                    .where(RingDailyEntity_Table.userId.eq(UserLab.get().userId))
                    .and(RingDailyEntity_Table.steps.greaterThan(0))

                    .orderBy(RingDailyEntity_Table.end, false)
                    .limit(24 * 12)
                    .queryList()
            if (list == null || list.isEmpty()) {
                it.onNext(ArrayList<RingDailyEntity>())
            } else {
                var lastTime = list[0]
                var time = lastTime.end
                // end is in seconds and is multiplied by 1000 for DateUtils; the returned bounds
                // are divided back by 1000 before comparing. For example, end 1000 becomes
                // 1000000.
                var array = DateUtils.getDailyDayStartEnd(time.times(1000))

                var list2 = ArrayList<RingDailyEntity>()

                // keep only the entries that lie within the day of the newest entry
                for (daily in list) {
                    if (daily!!.end <= array[1] / 1000 && daily!!.start >= array[0] / 1000) {
                        list2.add(daily)
                    }
                }

                it.onNext(list2)
            }


        }.observeOn(Schedulers.io())
    }

    /**
     * This works like loadLatestSleepData, but selects dataType exactly 2 with duration of at
     * least 488. It also falls back to an entity with _id -1.
     */
    fun loadLatestSportData(): Observable<RingSportEntity> {
        return Observable.create {
            var model = SQLite.select()
                    .from(RingSportEntity::class.java)
                    .where(RingSportEntity_Table.userId.eq(UserLab.get().userId))
                    .and(RingSportEntity_Table.dataType.eq(2))
                    .and(RingSportEntity_Table.duration.greaterThanOrEq(488))
                    .orderBy(RingSportEntity_Table.endAt, false)
                    .querySingle()
            if (model == null) {
                model = RingSportEntity()
                model._id = -1
            }
            it.onNext(model)
        }
    }

    /**
     * Unlike the list queries, these lookups are not limited to the current user and return null
     * when no row matches.
     */
    fun loadReportById(_id: Int): RingSportEntity? {
        return SQLite.select()
                .from(RingSportEntity::class.java)
                .where(RingSportEntity_Table._id.eq(_id))
                .querySingle()
    }

    fun loadReportByObjectId(objectId: String): RingSportEntity? {
        return SQLite.select()
                .from(RingSportEntity::class.java)
                .where(RingSportEntity_Table.objectId.eq(objectId))
                .querySingle()
    }

    val TAG: String = "LocalRepository"

    /**
     * observeOn is not used here; subscribeOn makes the whole paging loop run on the io scheduler.
     */
    fun loadReports(): Observable<List<RingSportEntity>> {
        Log.i(TAG, "load data from db")
        return Observable.create<List<RingSportEntity>> {

            // The count spans every user and every dataType, while each page filters by user and
            // excludes dataType 10. For that reason, later pages can come back empty.
            var allCount = SQLite.selectCountOf()
                    .from(RingSportEntity::class.java)
                    .longValue()

            var list = ArrayList<RingSportEntity>()
            // reports are read page by page
            var count = 50
            // The float division rounds partial pages up. For example, 120 rows / 50 = 2.4, which
            // gives 3 pages at offsets 0, 50 and 100.
            var pageCount = ceil(allCount / count.toFloat()).toInt()
            for (i in 0 until pageCount) {
                // Only the listed columns are loaded, so any other field of the returned entities
                // keeps its default value.
                val tempList = SQLite.select(RingSportEntity_Table._id, RingSportEntity_Table.objectId
                        , RingSportEntity_Table.endAt
                        , RingSportEntity_Table.startAt
                        , RingSportEntity_Table.dataType
                        , RingSportEntity_Table.duration
                        , RingSportEntity_Table.avgO2, RingSportEntity_Table.minO2
                        , RingSportEntity_Table.maxPr
                        , RingSportEntity_Table.avgPr, RingSportEntity_Table.minPr
                        , RingSportEntity_Table.downIndex, RingSportEntity_Table.temp
                        , RingSportEntity_Table.SBP, RingSportEntity_Table.DBP
                        , RingSportEntity_Table.isUploaded, RingSportEntity_Table.SDNN)
                        .from(RingSportEntity::class.java)
                        .where(RingSportEntity_Table.userId.eq(UserLab.get().userId))
                        .and(RingSportEntity_Table.dataType.notEq(10))
                        .limit(count)
                        .offset(i * count)
                        .orderBy(RingSportEntity_Table.endAt, false)
                        .queryList()
                if (!tempList.isEmpty()) {
                    list.addAll(tempList)
                }
            }
            it.onNext(list)
        }.subscribeOn(Schedulers.io())
    }

    /**
     * Emits false when no row has this _id; otherwise it emits the result of the entity's own
     * delete().
     */
    fun deleteReport(_id: Int): Observable<Boolean> {
        return Observable.create<Boolean> {
            var model = SQLite.select()
                    .from(RingSportEntity::class.java)
                    .where(RingSportEntity_Table._id.eq(_id))
                    .querySingle()
            if (model == null) {
                it.onNext(false)
            } else {
                it.onNext(model.delete())
            }
        }
    }

    /**
     * Rows of the current user whose start falls in [start, end) are read in ascending start
     * order, so addTemperature receives them in time order.
     */
    fun loadSleepTemperatureByTime(start: Long, end: Long): Observable<SleepTemperature> {
        return Observable.create<SleepTemperature> {
            SQLite.select()
                    .from(RingDailyEntity::class.java)
                    .where(RingDailyEntity_Table.userId.eq(UserLab.get().userId))
                    .and(RingDailyEntity_Table.start.greaterThanOrEq(start))
                    .and(RingDailyEntity_Table.start.lessThan(end))
                    .orderBy(RingDailyEntity_Table.start, true)
                    .async()
                    .queryListResultCallback(
                            { transaction, tResult ->
                                var temperature = SleepTemperature()
                                for (bean in tResult) {
                                    temperature.addTemperature(bean)
                                }
                                it.onNext(temperature)

                            }
                    ).error({ transaction, error ->
                        it.onError(error)
                    }).execute()
        }
    }

    /**
     * Unlike loadDailyData, start is passed straight to DateUtils, so it is expected in
     * milliseconds. The day bounds are then divided by 1000 to match startAt and endAt.
     */
    fun loadStepsByDate(start: Long): Observable<List<RingSportEntity>> {

        return Observable.create<List<RingSportEntity>> {
            var array = DateUtils.getDailyDayStartEnd(start)

            // Only steps, startAt and endAt are filled in on the returned entities.
            val datas = SQLite.select(RingSportEntity_Table.steps
                    , RingSportEntity_Table.startAt
                    , RingSportEntity_Table.endAt)
                    .from(RingSportEntity::class.java)
                    .where(RingSportEntity_Table.userId.eq(UserLab.get().userId))
                    .and(RingSportEntity_Table.dataType.eq(2))
                    .and(RingSportEntity_Table.startAt.greaterThanOrEq(array[0] / 1000))
                    .and(RingSportEntity_Table.endAt.lessThanOrEq(array[1] / 1000))
                    .queryList()
            it.onNext(if (datas.isEmpty()) ArrayList<RingSportEntity>() else datas)
        }

    }

    companion object {
        /**
         * by lazy creates the shared repository on first access and, with Kotlin's default
         * synchronized mode, creates only one instance across threads.
         */
        val instance: LocalRepository by lazy { LocalRepository() }
    }
}
