package com.mitetro.bhealth.widgets.dialog

import android.view.View
import android.widget.TextView

import com.mitetro.bhealth.R

/**
 * Fragments are recreated through the empty constructor, leaving onClickListener null afterwards.
 */
class PermissionRequestDialog() : BaseDialog() {

    var onClickListener: View.OnClickListener? = null

    constructor(listener: View.OnClickListener) : this() {
        onClickListener = listener
    }

    override fun setListener() {
        requireView().findViewById<TextView>(R.id.tv_next).setOnClickListener(onClickListener)
    }

    override fun getLayoutId(): Int {
        return R.layout.view_permissions_request
    }
}
