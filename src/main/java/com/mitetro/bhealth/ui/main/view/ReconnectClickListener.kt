/*
 * Dialog button handler that calls BleManage's ensureBind when clicked, ignoring the button index.
 */
package com.mitetro.bhealth.ui.main.view

import android.content.DialogInterface

import com.mitetro.bhealth.ring.utils.BleManage

internal object ReconnectClickListener : DialogInterface.OnClickListener {
    override fun onClick(di: DialogInterface, i: Int) {
        BleManage.getInstance().ensureBind()
    }
}
