/*
 * On each emitted Long, whose value is ignored, calls BleManage's enableV2ModeSport without saving
 * any mode.
 */
package com.mitetro.bhealth.ui.main.view

import com.mitetro.bhealth.ring.utils.BleManage

import io.reactivex.functions.Consumer

internal object SportModeConsumer : Consumer<Long> {
    override fun accept(l: Long) {
        BleManage.getInstance().enableV2ModeSport()
    }
}
