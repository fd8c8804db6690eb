/*
 * Help screen explaining how to measure blood pressure, using the same status bar colour, light
 * mode and back-arrow close as the attention screen.
 */
package com.mitetro.bhealth.ui.help

import android.os.Bundle

import com.mitetro.bhealth.R
import com.mitetro.bhealth.base.BaseFragment
import com.mitetro.bhealth.ring.utils.StatusBarUtil
import com.mitetro.bhealth.utils.Utils
import com.mitetro.bhealth.utils.getColorCompat
import com.mitetro.bhealth.widgets.TitleBar

class FragmentBpMonitorHelp : BaseFragment() {


    override fun getLayoutId(): Int {
        return R.layout.fragment_help_how_to_measure_bp
    }

    override fun initViews2(bundle: Bundle?) {
        StatusBarUtil.setColor(activity, getColorCompat(R.color.color_E6F1F5), 0)
        Utils.lightModel(requireActivity())
    }

    /**
     * The !! operators throw if the view is not created yet or the layout has no titleBar.
     */
    override fun setListener() {
        (view!!.findViewById(R.id.titleBar) as TitleBar?)!!.setOnTitleBarListener(object :
            TitleBar.OnTitleBarListener {

            override fun onLeftIvClick() {
                finishActivity()
            }
        })
    }
}
