/*
 * Dialog button handler that calls BleManage's disConnect when clicked, ignoring both the dialog
 * and the button index.
 */
package com.mitetro.bhealth.ui.main.view

import android.content.DialogInterface

import com.mitetro.bhealth.ring.utils.BleManage

import org.jetbrains.annotations.Nullable

internal object DisconnectClickListener : DialogInterface.OnClickListener {
    override fun onClick(@Nullable di: DialogInterface?, i: Int) {
        BleManage.getInstance().disConnect()
    }
}
