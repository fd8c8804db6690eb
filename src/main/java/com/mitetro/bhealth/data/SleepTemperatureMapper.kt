/*
 * Folds all input objects into one SleepTemperature, parsing each as a ring daily record and
 * passing it to addTemperature. An empty input returns a SleepTemperature with nothing added.
 */
package com.mitetro.bhealth.data

import cn.leancloud.AVObject
import com.mitetro.bhealth.bean.SleepTemperature
import com.mitetro.bhealth.utils.ParseObjectUtils
import io.reactivex.functions.Function

object SleepTemperatureMapper : Function<List<AVObject>, SleepTemperature> {
    override fun apply(it: List<AVObject>): SleepTemperature {
        val sleepTemperature = SleepTemperature()
        it.forEach { sleepTemperature.addTemperature(ParseObjectUtils.parseRingDaily(it)) }
        return sleepTemperature
    }
}
