package com.mitetro.bhealth.widgets.dialog

import android.view.View
import android.widget.TextView

import com.mitetro.bhealth.R

/**
 * Fragments are recreated through the empty constructor, leaving onClickListener null afterwards.
 * Such a copy closes itself: the recreated activity shows a new dialog with its listener.
 */
class PermissionRequestDialog() : BaseDialog() {

    var onClickListener: View.OnClickListener? = null

    constructor(listener: View.OnClickListener) : this() {
        onClickListener = listener
    }

    override fun setListener() {
        if (onClickListener == null) dismiss()
        requireView().findViewById<TextView>(R.id.tv_next).setOnClickListener(onClickListener)
    }

    override fun getLayoutId(): Int {
        return R.layout.view_permissions_request
    }
}
