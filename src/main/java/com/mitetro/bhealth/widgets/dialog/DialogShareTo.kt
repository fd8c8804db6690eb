/*
 * Bottom-sheet share menu with cancel, download and email options. Each option dismisses the
 * dialog first and then reports an integer code to onSelectListener, 0 for download and 3 for
 * email. No callback happens when no listener is set.
 */
package com.mitetro.bhealth.widgets.dialog

import android.graphics.Color
import android.os.Bundle
import android.view.animation.AnimationUtils

import com.mitetro.bhealth.R
import com.mitetro.bhealth.utils.ViewHelper

import kotlinx.android.synthetic.main.view_share_to.*

class DialogShareTo:BaseBottomDialog() {
    override fun initData(savedInstanceState: Bundle?) {
        ViewHelper.setTopCornerRadius(ll,10)
        ViewHelper.setCornerRadius(tv_cancel,27,Color.WHITE)
    }

    override fun onStop() {
        // On stop, the slide-out animation from R.anim.out_from_bottom is attached to the root
        // view, which must exist because of the !!.
        this.view!!.animation= AnimationUtils.loadAnimation(activity,R.anim.out_from_bottom)
        super.onStop()
    }

    override fun setListener() {
        tv_cancel.setOnClickListener {
            dismiss();
        }
        fl_download.setOnClickListener {
            // The listener is called after dismiss, so it runs while the dialog is already
            // closing.
            dismiss();
            if(onSelectListener!=null)
                onSelectListener!!.onMenuItemClick(0);
        }
        fl_to_email.setOnClickListener {
            dismiss();
            if(onSelectListener!=null)
                onSelectListener!!.onMenuItemClick(3);
        }
    }
    // @JvmField exposes this as a public field, alongside setOnSelectListener.
    @JvmField
    var onSelectListener:BaseBottomDialog.OnMenuItemClickListener<Int>?=null

    fun setOnSelectListener(listener: BaseBottomDialog.OnMenuItemClickListener<Int>?) {
        onSelectListener = listener
    }
    override fun getLayoutId(): Int {
        return R.layout.view_share_to
    }
}
