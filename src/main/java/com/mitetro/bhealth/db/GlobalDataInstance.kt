/*
 * Keeps one lazily created shared holder for the current local user, bound device and firmware
 * list.
 */
package com.mitetro.bhealth.db

import com.mitetro.bhealth.bean.server.BoundDeviceEntity
import com.mitetro.bhealth.bean.server.FirmwareEntity

class GlobalDataInstance {

    companion object {
        val instance: GlobalDataInstance by lazy { GlobalDataInstance() }
    }

    var user: LocalUserEntity? = null //当前本地用户
    var device: BoundDeviceEntity? = null // 当前绑定设备信息

    var firmwares: List<FirmwareEntity> = listOf()

    fun initData(device: BoundDeviceEntity?) {
        // Overwrites user with DBManager's current userEntity and device with the argument, even
        // when either is null.
        user = DBManager.getInstance().userEntity

        this.device = device
    }
}
