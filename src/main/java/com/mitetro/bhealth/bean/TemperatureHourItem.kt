/*
 * Pairs one hour's readings with their running total to give an hourly mean to one decimal.
 */
package com.mitetro.bhealth.bean

import com.mitetro.bhealth.bean.server.RingDailyEntity

/**
 *  计算温度每小时的平均值
 *
 * @property entities MutableList<RingDailyEntity> 当小时的温度list
 * @property countTemp Float 总温度
 */
class TemperatureHourItem(var index: Int,var timestamp: Int,var entities: MutableList<RingDailyEntity>,var countTemp : Float ) {
    constructor(index: Int,timestamp: Int) : this(index,timestamp,ArrayList(),0f)



    fun hourAvgTemp(): Float {
        if(entities.size == 0)return 0f

        // Divides by entities.size, so countTemp must equal the sum over entities; 730 over 2
        // gives 365.0.
        return (kotlin.math.round((countTemp/entities.size) *10 )).toFloat() /10

    }

}
