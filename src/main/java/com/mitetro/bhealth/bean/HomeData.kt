/*
 * Bundles sleep and sport entities, daily and step lists and a bound device into one holder.
 */
package com.mitetro.bhealth.bean

import com.mitetro.bhealth.bean.server.BoundDeviceEntity
import com.mitetro.bhealth.bean.server.RingDailyEntity
import com.mitetro.bhealth.bean.server.RingSportEntity

class HomeData(
    var sleepData: RingSportEntity?,
    var sportData: RingSportEntity?,
    var dailyList: MutableList<RingDailyEntity> = ArrayList(),
    var stepsList: MutableList<RingSportEntity> = ArrayList(),
    var deviceEntity: BoundDeviceEntity?
) {
    /**
     * Leaves the three nullable fields null and both lists empty.
     */
    constructor() : this(null, null, deviceEntity = null)
}
