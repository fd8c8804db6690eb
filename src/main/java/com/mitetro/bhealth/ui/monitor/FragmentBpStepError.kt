/*
 * Shows the screen for a failed blood pressure step and starts the raw data upload through
 * LogToServer as soon as its views are set up. The back arrow closes the host activity, Next moves
 * on to step three, and Help opens the monitor help on top of this screen.
 */
package com.mitetro.bhealth.ui.monitor

import android.os.Bundle
import com.mitetro.bhealth.R
import com.mitetro.bhealth.base.BaseFragment
import com.mitetro.bhealth.common.LogToServer
import com.mitetro.bhealth.ring.utils.StatusBarUtil
import com.mitetro.bhealth.ui.help.FragmentBpMonitorHelp
import com.mitetro.bhealth.utils.IntentUtils
import com.mitetro.bhealth.utils.Utils
import com.mitetro.bhealth.utils.getColorCompat
import com.mitetro.bhealth.widgets.TitleBar
import kotlinx.android.synthetic.main.fragment_bp_step_error.*

class FragmentBpStepError : BaseFragment() {
    override fun getLayoutId(): Int = R.layout.fragment_bp_step_error

    override fun initViews2(savedInstanceState: Bundle?) {
        StatusBarUtil.setColor(activity, getColorCompat(R.color.color_E6F1F5), 0)
        Utils.lightModel(requireActivity())
        LogToServer.get().startUploadRawdata()
    }

    override fun setListener() {

        titleBar.setOnTitleBarListener(object : TitleBar.OnTitleBarListener {
            override fun onLeftIvClick() {
                finishActivity()
            }
        })
        btn_next.setOnClickListener {
            // Step three is launched while this fragment is still attached, and then the host
            // activity is finished, so going back does not return to this screen.
            FragmentBpStepThree.launch(this)
            finishActivity()
        }
        btn_help.setOnClickListener {
            // Help is opened without finishing, so this screen stays underneath it.
            IntentUtils.startFragment(requireContext(), FragmentBpMonitorHelp::class.java, null)
        }
    }
}
