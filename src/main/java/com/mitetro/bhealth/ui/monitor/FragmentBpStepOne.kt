/*
 * Runs the first step of the blood pressure flow. From view setup until onDestroy it listens on
 * EventBus for ring connection events: a disconnect shows a dialog whose button closes the host,
 * and an idle state hides that dialog. Next sends the user to step two when the stored user has no
 * calibration values, and to step three otherwise. In both cases this host is then closed.
 */
package com.mitetro.bhealth.ui.monitor

import android.content.DialogInterface
import android.graphics.Color
import android.os.Bundle
import androidx.fragment.app.Fragment
import com.mitetro.bhealth.R
import com.mitetro.bhealth.base.BaseFragment
import com.mitetro.bhealth.bean.UserLab
import com.mitetro.bhealth.ring.bean.event.RingMsgEvent
import com.mitetro.bhealth.ring.utils.BleManage
import com.mitetro.bhealth.ring.utils.StatusBarUtil
import com.mitetro.bhealth.ui.activity.StackActivity
import com.mitetro.bhealth.utils.Utils
import kotlinx.android.synthetic.main.fragment_bp_step_one.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class FragmentBpStepOne : BaseFragment() {
    companion object {
        /**
         * Opens this fragment inside StackActivity with no arguments.
         */
        fun launch(fragment: Fragment) {
            StackActivity.launch(fragment, FragmentBpStepOne::class.java, null)
        }
    }

    override fun getLayoutId(): Int = R.layout.fragment_bp_step_one

    override fun initViews2(savedInstanceState: Bundle?) {
        StatusBarUtil.setColor(requireActivity(), Color.WHITE, 0)
        Utils.lightModel(requireActivity())
        // The subscription is paired with the unregister in onDestroy. The isRegistered check
        // there covers the case where setup never reached this line.
        EventBus.getDefault().register(this)
    }

    /**
     * The event is delivered on the main thread because the handler shows and hides dialogs.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleRingMsgEvent(event: RingMsgEvent) {
        when (event.action) {
            BleManage.BLE_DEVICE_DISCONNECTED -> {
                showMessageDialog(
                    getString(R.string.disconnect_tip),
                    getString(R.string.to_homepage),
                    DialogInterface.OnClickListener { dialogInterface, i ->  finishActivity()}
                )
            }
            BleManage.BLE_DEVICE_IDLE -> {
                // An idle state removes any disconnect dialog that is still showing.
                hiddenMessageDialog()
            }
        }
    }

    override fun onDestroy() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
        super.onDestroy()
    }

    override fun setListener() {
        tv_next.setOnClickListener {
            val user = UserLab.get().getLocalUser()
            // Step two is chosen only when both values are exactly zero. For example, SBP 120 with
            // DBP 0 still goes to step three.
            if (user.DBP == 0.0f && user.SBP == 0.0f)
                FragmentBpStepTwo.launch(this)
            else
                FragmentBpStepThree.launch(this)
            finishActivity()
        }
        tv_close.setOnClickListener {
            finishActivity()
        }
    }
}
