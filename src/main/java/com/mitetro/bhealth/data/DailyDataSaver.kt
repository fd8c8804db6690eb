/*
 * Persists RingDailyEntity records through DBManager and passes on the Observable it returns. This
 * lets it act as a flatMap step after DailyRingEntityMapper.
 */
package com.mitetro.bhealth.data

import com.mitetro.bhealth.bean.server.RingDailyEntity
import com.mitetro.bhealth.db.DBManager
import io.reactivex.Observable
import io.reactivex.functions.Function

object DailyDataSaver : Function<ArrayList<RingDailyEntity>, Observable<List<RingDailyEntity>>> {
    override fun apply(it: ArrayList<RingDailyEntity>): Observable<List<RingDailyEntity>> {
        return DBManager.getInstance().addDailyDataList(it)
    }
}
