/*
 * Collects calibration SBP and DBP plus a yes/no hypertension answer, then saves them. Clicks
 * change the shared userEntity loaded in initViews2. Next checks the inputs and sends them through
 * AccountViewModel.updateUserInfo. The observer on resUpdateUserInfo writes the local user and
 * moves to step three only when the save succeeds. A text watcher enables Next only when both
 * fields hold text, and ring disconnect events are handled as in step one.
 */
package com.mitetro.bhealth.ui.monitor

import android.content.DialogInterface
import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.mitetro.bhealth.R
import com.mitetro.bhealth.api.LCStatusCode
import com.mitetro.bhealth.base.BaseFragment
import com.mitetro.bhealth.bean.UserLab
import com.mitetro.bhealth.db.LocalUserEntity
import com.mitetro.bhealth.ring.bean.event.RingMsgEvent
import com.mitetro.bhealth.ring.utils.BleManage
import com.mitetro.bhealth.ring.utils.StatusBarUtil
import com.mitetro.bhealth.ring.widgets.dialogs.FragmentBloodPressureMean
import com.mitetro.bhealth.ui.account.viewmodel.AccountViewModel
import com.mitetro.bhealth.ui.activity.StackActivity
import com.mitetro.bhealth.utils.Log
import com.mitetro.bhealth.utils.Utils
import kotlinx.android.synthetic.main.fragment_bp_step_two.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class FragmentBpStepTwo : BaseFragment() {

    companion object {
        fun launch(fragment: Fragment) {
            StackActivity.launch(fragment, FragmentBpStepTwo::class.java, null)
        }
    }

    /**
     * The dialog is created on first tap and then reused; onDestroyView dismisses it.
     */
    var fragmentBloodPressureMean: FragmentBloodPressureMean? = null

    override fun getLayoutId(): Int = R.layout.fragment_bp_step_two
    /**
     * viewModel and userEntity are set in initViews2, and setListener reads viewModel directly, so
     * it depends on initViews2 having run first.
     */
    lateinit var viewModel: AccountViewModel
    lateinit var userEntity: LocalUserEntity


    override fun initViews2(savedInstanceState: Bundle?) {
        EventBus.getDefault().register(this)
        StatusBarUtil.setColor(requireActivity(), Color.WHITE, 0)
        Utils.lightModel(requireActivity())

        // This entity receives the hasHBP, SBP and DBP edits before any save succeeds. It is also
        // the object handed to updateLocalUserEntity on success.
        userEntity = UserLab.get().getLocalUser()

        // The view model is scoped to this fragment, so its result LiveData belongs to this
        // screen.
        viewModel = ViewModelProvider(this).get(AccountViewModel::class.java)
    }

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

    override fun onDestroyView() {
        super.onDestroyView()
        // The means dialog is closed together with the view, because it was shown on
        // childFragmentManager.
        fragmentBloodPressureMean?.dismiss()
    }

    override fun setListener() {
        tv_show_mean.setOnClickListener {
            if (fragmentBloodPressureMean == null)
                fragmentBloodPressureMean = FragmentBloodPressureMean()
            // The isAdded check stops a quick second tap from showing the same dialog instance
            // again while it is already added.
            if (fragmentBloodPressureMean!!.isAdded == false) {
                fragmentBloodPressureMean!!.show(childFragmentManager, "FragmentBloodPressureMean")
            }
        }
        tv_hypertension_yes.setOnClickListener {
            // The answer is only held in memory here and is sent with the next successful save.
            userEntity.hasHBP = true
            tv_hypertension_yes.setBackgroundResource(R.drawable.ic_bp_input_select_bg)
            tv_hypertension_no.setBackgroundResource(R.drawable.ic_bp_input_bg)
        }
        tv_hypertension_no.setOnClickListener {
            userEntity.hasHBP = false
            tv_hypertension_yes.setBackgroundResource(R.drawable.ic_bp_input_bg)
            tv_hypertension_no.setBackgroundResource(R.drawable.ic_bp_input_select_bg)
        }
        tv_next.setOnClickListener {
            Log.d(
                TAG,
                "SDB:${et_caliSBP.text.toString()} DBP:${et_caliDBP.text.toString()}"
            )
            // Empty fields end the click with no message, which also covers taps made before the
            // watcher has disabled the button.
            if (et_caliSBP.text.toString().isEmpty() || et_caliDBP.text.toString().isEmpty()) {
                return@setOnClickListener
            }
            var dbp:Float = 0.0f
            var sbp:Float = 0.0f
            // If either field fails to parse, for example "12.5.1", both values are reset to 0.
            // The range check below then rejects the input.
            try {
                sbp = et_caliSBP.text.toString().toFloat()
                dbp = et_caliDBP.text.toString().toFloat()
            } catch (e: NumberFormatException) {
                dbp = 0.0f
                sbp = 0.0f
                e.printStackTrace()
            }
            // SBP must lie in (0, 300] and DBP in (0, 140], and out-of-range input is dropped
            // without feedback. For example, SBP 120 with DBP 150 stops here.
            if (sbp > 300 || sbp <= 0 || dbp > 140 || dbp <= 0) {
                return@setOnClickListener
            }
            // The values are put on userEntity before the request. After a failed save they stay
            // in memory, but updateLocalUserEntity is not called.
            userEntity.SBP = sbp
            userEntity.DBP = dbp
            // The observer below closes this dialog on success and on failure alike.
            showProgressDialog(R.string.saving)
            viewModel.updateUserInfo(
                userEntity.patientId,
                hashMapOf(
                    "DBP" to userEntity.DBP,
                    "SBP" to userEntity.SBP,
                    "hasHBP" to userEntity.hasHBP,
                )
            )
        }
        et_caliSBP.addTextChangedListener(textWatcher)
        et_caliDBP.addTextChangedListener(textWatcher)

        // The observer is tied to viewLifecycleOwner, so it stops when the view is destroyed. On
        // failure the exception is parsed for the log and the user stays on this screen.
        viewModel.resUpdateUserInfo.observe(viewLifecycleOwner, Observer {
            dismissProgressDialog()
            if (it.isSuccess) {
                // The local user is replaced only after the server reports success.
                UserLab.get().updateLocalUserEntity(userEntity)
                FragmentBpStepThree.launch(this)
                finishActivity()
            } else {
                Log.e(TAG, "updateInfoError:${LCStatusCode.parseException(it.exceptionOrNull())}")
                showToast(R.string.save_failed)
            }
        })
    }

    /**
     * One watcher is shared by both fields, so every edit in either field rechecks the Next
     * button.
     */
    val textWatcher = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            // The check reads both fields on each change, whichever field triggered it, so
            // clearing either one disables Next.
            if (et_caliSBP.text.isNotEmpty() && et_caliDBP.text.isNotEmpty()) {
                tv_next.setBackgroundResource(R.drawable.drawable_temperature_restart_bg)
                tv_next.isEnabled = true
            } else {
                tv_next.setBackgroundResource(R.drawable.drawable_btn_unable_bg_10dp)
                tv_next.isEnabled = false
            }
        }

        override fun afterTextChanged(s: Editable?) {

        }
    }
}
