/*
 * On each emitted Long, whose value is ignored, saves Constants.MODE_DAYTIME as the last mode and
 * then calls BleManage's enableV2ModeSpoMonitor.
 */
package com.mitetro.bhealth.ui.main.view

import com.mitetro.bhealth.bean.constants.Constants
import com.mitetro.bhealth.ring.utils.BleManage
import com.mitetro.bhealth.utils.sp.InAppUtils

import io.reactivex.functions.Consumer

internal object DaytimeModeConsumer : Consumer<Long> {
    override fun accept(l: Long) {
        InAppUtils.get().saveLastMode(Constants.MODE_DAYTIME)
        BleManage.getInstance().enableV2ModeSpoMonitor()
    }

}
