/*
 * Does nothing when clicked, so the dialog button it is attached to performs no action of its own.
 */
package com.mitetro.bhealth.ui.main.view

import android.content.DialogInterface

import org.jetbrains.annotations.Nullable

internal object CancelClickListener : DialogInterface.OnClickListener {
    override fun onClick(@Nullable di: DialogInterface?, i: Int) {

    }
}
