/*
 * Appends BoundDeviceEntity objects parsed from LeanCloud results onto the list given to the
 * constructor and returns that same list. Entries therefore accumulate across repeated calls on
 * one loader.
 */
package com.mitetro.bhealth.data

import cn.leancloud.AVObject
import com.mitetro.bhealth.bean.server.BoundDeviceEntity
import com.mitetro.bhealth.utils.ParseObjectUtils
import io.reactivex.functions.Function

class BoundDeviceLoader(val devices: ArrayList<BoundDeviceEntity>) : Function<List<AVObject>, ArrayList<BoundDeviceEntity>> {
    override fun apply(it: List<AVObject>): ArrayList<BoundDeviceEntity> {
        for (avObject in it) {
            val boundDevice = ParseObjectUtils.parseBoundDeviceEntity(avObject)
            devices.add(boundDevice)
        }
        return devices

    }
}
