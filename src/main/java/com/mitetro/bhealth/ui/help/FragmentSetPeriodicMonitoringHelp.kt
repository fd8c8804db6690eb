/*
 * Shows a fixed page explaining periodic monitoring. initViews2 tints the status bar and switches
 * to light mode, and setListener makes the title bar's back icon finish the activity.
 */
package com.mitetro.bhealth.ui.help

import android.os.Bundle
import com.mitetro.bhealth.R
import com.mitetro.bhealth.base.BaseFragment
import com.mitetro.bhealth.ring.utils.StatusBarUtil
import com.mitetro.bhealth.utils.Utils
import com.mitetro.bhealth.utils.getColorCompat
import com.mitetro.bhealth.widgets.TitleBar

/**
 * 设置周期监测说明页面
 */
class FragmentSetPeriodicMonitoringHelp : BaseFragment() {
    override fun getLayoutId(): Int {
        return R.layout.fragment_set_peroidic_monitoring
    }

    override fun initViews2(savedInstanceState: Bundle?) {
        //设置状态栏颜色
        StatusBarUtil.setColor(activity, getColorCompat(R.color.color_E6F1F5), 0)
        Utils.lightModel(requireActivity())

    }

    override fun setListener() {
        // When the view or its titleBar is missing, no back handler is attached and nothing fails.
        view?.findViewById<TitleBar>(com.circul.ring.R.id.titleBar)?.setOnTitleBarListener(object : TitleBar.OnTitleBarListener {
            override fun onLeftIvClick() {
                finishActivity()
            }
        })
    }
}
