/*
 * Collects daily ring readings, keeping the max, min, sum and count of nonzero temperatures so
 * avgTemp can return a mean to one decimal.
 */
package com.mitetro.bhealth.bean

import com.mitetro.bhealth.bean.server.RingDailyEntity
import kotlin.math.max
import kotlin.math.min

class SleepTemperature(
        var maxTemp: Int,
        var minTemp: Int,
        var countTemp: Float,
        var entities: MutableList<RingDailyEntity>
) {
    var countSize: Int = 0

    fun addTemperature(entity: RingDailyEntity) {
        entities.add(entity)
        val temperature = entity.temperature
        // Zero readings stay in entities but are left out of every statistic.
        if (temperature == 0) {
            return
        }
        countSize++
        maxTemp = max(maxTemp, temperature)
        // A minTemp of 0 means no reading yet, so the first nonzero value becomes the minimum.
        minTemp = if (minTemp == 0) entity.temperature else min(minTemp, entity.temperature)
        countTemp += entity.temperature
    }


    constructor() : this(0, 0, 0f, ArrayList())

    fun avgTemp(): Float {
        if (countSize == 0) {
            return 0f
        }

        // A sum of 1103 over 3 readings gives 367.67, which rounds to 367.7.
        return (kotlin.math.round((countTemp / countSize) * 10)).toFloat() / 10
    }
}
