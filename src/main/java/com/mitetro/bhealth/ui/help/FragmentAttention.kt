/*
 * Help screen hosted inside StackActivity that shows the fragment_attention layout. start opens
 * it, initViews2 tints the status bar and sets light mode, and the title bar's left icon closes
 * the host activity.
 */
package com.mitetro.bhealth.ui.help

import android.app.Activity
import android.os.Bundle

import com.mitetro.bhealth.R
import com.mitetro.bhealth.base.BaseActivity
import com.mitetro.bhealth.base.BaseFragment
import com.mitetro.bhealth.ring.utils.StatusBarUtil
import com.mitetro.bhealth.ui.activity.StackActivity
import com.mitetro.bhealth.utils.Utils
import com.mitetro.bhealth.utils.getColorCompat
import com.mitetro.bhealth.widgets.TitleBar

class FragmentAttention : BaseFragment() {

    companion object {
        /**
         * A null activity throws NullPointerException at the !!, and an activity that is not a
         * BaseActivity throws ClassCastException.
         */
        fun start(activity: Activity?) {
            StackActivity.launch(
                (activity as BaseActivity?)!!,
                FragmentAttention::class.java, null
            )
        }
    }


    override fun getLayoutId(): Int {
        return R.layout.fragment_attention
    }

    override fun initViews2(bundle: Bundle?) {
        StatusBarUtil.setColor(activity, getColorCompat(R.color.color_E6F1F5), 0)
        Utils.lightModel(requireActivity())
    }

    override fun setListener() {
        // The null-checked calls skip the listener if the view or title bar is missing. The id
        // comes from com.circul.ring.R, not this app's R.
        view?.findViewById<TitleBar>(com.circul.ring.R.id.titleBar)?.setOnTitleBarListener(object : TitleBar.OnTitleBarListener {

            override fun onLeftIvClick() {
                finishActivity()
            }
        })
    }
}
