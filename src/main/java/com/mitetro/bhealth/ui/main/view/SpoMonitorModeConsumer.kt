/*
 * On each emitted Long, whose value is ignored, saves mode 1 as the last mode and then calls
 * BleManage's enableV2ModeSpoMonitor.
 */
package com.mitetro.bhealth.ui.main.view

import com.mitetro.bhealth.ring.utils.BleManage
import com.mitetro.bhealth.utils.sp.InAppUtils

import io.reactivex.functions.Consumer

internal object SpoMonitorModeConsumer : Consumer<Long> {
    override fun accept(l: Long) {
        InAppUtils.get().saveLastMode(1)
        BleManage.getInstance().enableV2ModeSpoMonitor()
    }
}
