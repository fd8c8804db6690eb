/*
 * Uses the first input object's "start" time to pick a day, then queries the current user's
 * versioned RingDaily rows within that day. The rows are parsed by DailyRingEntityMapper and
 * stored through DailyDataSaver, which emits the saved list.
 */
package com.mitetro.bhealth.data

import cn.leancloud.AVObject
import cn.leancloud.AVQuery
import com.mitetro.bhealth.bean.UserLab
import com.mitetro.bhealth.bean.server.RingDailyEntity
import com.mitetro.bhealth.utils.DateUtils
import io.reactivex.Observable
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers

object DailyDataLoader : Function<List<AVObject>, Observable<List<RingDailyEntity>>> {
    override fun apply(it: List<AVObject>): Observable<List<RingDailyEntity>> {
        // Without a first object there is no reference time, so an empty list is emitted and no
        // query is made.
        if (it.isEmpty()) {
            return Observable.just(ArrayList())
        }

        val ringDailyQuery = AVQuery<AVObject>("RingDaily")
        // "start" is stored in seconds. Multiplying by 1000 gives milliseconds for DateUtils, and
        // the day bounds are divided back to seconds below.
        val ringDailyLastStartTime = it[0].getLong("start") * 1000
        val startendDate = DateUtils.getDailyDayStartEnd(ringDailyLastStartTime)
        ringDailyQuery.clearCachedResult()
        val user = UserLab.get()
        ringDailyQuery.whereEqualTo("userId", user.userId)
        ringDailyQuery.whereExists("version")
        ringDailyQuery.whereGreaterThanOrEqualTo("start", (startendDate[0] / 1000))
        ringDailyQuery.whereLessThanOrEqualTo("start", (startendDate[1] / 1000))
        ringDailyQuery.orderByDescending("start")
        ringDailyQuery.limit = 500
        return ringDailyQuery.findInBackground().observeOn(Schedulers.io()).map(DailyRingEntityMapper).flatMap(DailyDataSaver)

    }
}
