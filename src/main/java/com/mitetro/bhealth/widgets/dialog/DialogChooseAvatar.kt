/*
 * Bottom sheet offering two avatar sources. Tapping one passes its code to listener and closes the
 * sheet, while cancel just closes it.
 */
package com.mitetro.bhealth.widgets.dialog

import android.graphics.Color
import android.os.Bundle
import android.widget.TextView
import com.mitetro.bhealth.R
import com.mitetro.bhealth.utils.ViewHelper

class DialogChooseAvatar : BaseBottomDialog() {
    @JvmField
    var listener: OnMenuItemClickListener<Int>? = null
    override fun initData(savedInstanceState: Bundle?) {
        // Rounds the container's top corners and the cancel button, with a white background for
        // the button.
        ViewHelper.setTopCornerRadius(requireView().findViewById(R.id.ll), 10)
        ViewHelper.setCornerRadius(requireView().findViewById(R.id.tv_cancel), 27, Color.WHITE)
    }

    override fun setListener() {
        requireView().findViewById<TextView>(R.id.tv_take_pic).setOnClickListener {
            // 0 stands for tv_take_pic and 1 for tv_album. With a null listener, the tap only
            // closes the dialog.
            listener?.onMenuItemClick(0)
            dismiss()
        }
        requireView().findViewById<TextView>(R.id.tv_album).setOnClickListener {
            listener?.onMenuItemClick(1)
            dismiss()
        }
        requireView().findViewById<TextView>(R.id.tv_cancel).setOnClickListener {
            dismiss()
        }
    }

    fun setListener(listener: OnMenuItemClickListener<Int>) {
        // Same effect as assigning the public listener field.
        this.listener = listener
    }

    override fun getLayoutId() = R.layout.view_choose_avatar
}
