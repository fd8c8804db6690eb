/*
 * Maps each AVObject from a RingDaily query to a RingDailyEntity via ParseObjectUtils, keeping
 * input order. An empty input yields an empty list for the next step.
 */
package com.mitetro.bhealth.data

import cn.leancloud.AVObject
import com.mitetro.bhealth.bean.server.RingDailyEntity
import com.mitetro.bhealth.utils.ParseObjectUtils
import io.reactivex.functions.Function

object DailyRingEntityMapper : Function<List<AVObject>, ArrayList<RingDailyEntity>> {
    override fun apply(it: List<AVObject>): ArrayList<RingDailyEntity> {
        val ringDailyList = ArrayList<RingDailyEntity>()
        it.forEach { avObject -> ringDailyList.add(ParseObjectUtils.parseRingDaily(avObject)) }
        return ringDailyList
    }
}
