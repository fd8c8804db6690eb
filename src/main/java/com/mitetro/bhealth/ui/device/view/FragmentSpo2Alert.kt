/*
 * Edits the user's SpO2 alert settings: an on/off switch, a low threshold in percent and a repeat
 * interval. initViews2 copies the locally cached user into the fields, labels and switch. Two
 * picker dialogs, each created once and then reused, update the fields and mark the screen as
 * changed. The title bar's right button sends all three values through
 * AccountViewModel.updateUserInfo. On success, the resUpdateUserInfo observer writes them back to
 * the cached user, saves it through UserLab and posts an EventBus event. setListener reads
 * viewModel, so initViews2 must have assigned it first.
 */
package com.mitetro.bhealth.ui.device.view

import android.content.DialogInterface
import android.os.Bundle
import android.view.View
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.mitetro.bhealth.R
import com.mitetro.bhealth.api.LCStatusCode
import com.mitetro.bhealth.base.BaseFragment
import com.mitetro.bhealth.bean.MsgType
import com.mitetro.bhealth.bean.UserLab
import com.mitetro.bhealth.bean.event.MsgEvent
import com.mitetro.bhealth.db.LocalUserEntity
import com.mitetro.bhealth.ring.utils.StatusBarUtil
import com.mitetro.bhealth.ring.widgets.dialogs.ChooseSpo2AlertDialog
import com.mitetro.bhealth.ring.widgets.dialogs.ChooseSpo2AlertIntervalDialog
import com.mitetro.bhealth.ring.widgets.dialogs.OnChooseListener
import com.mitetro.bhealth.ui.account.viewmodel.AccountViewModel
import com.mitetro.bhealth.utils.DateUtils
import com.mitetro.bhealth.utils.Log
import com.mitetro.bhealth.utils.Utils
import com.mitetro.bhealth.utils.getColorCompat
import com.mitetro.bhealth.widgets.TitleBar
import kotlinx.android.synthetic.main.fragment_spo2_alert.*
import org.greenrobot.eventbus.EventBus

class FragmentSpo2Alert : BaseFragment() {
    /**
     * Threshold in percent, shown with a trailing % sign; stays 0 if there is no cached user.
     */
    private var spo2AlertLow = 0
    // stored in seconds; the interval dialog works in minutes
    private var spo2AlertInterval = 0
    private lateinit var viewModel: AccountViewModel
    /**
     * Set only when a picker confirms a value that differs from the current field. Switch toggles
     * are not tracked here, so the back button compares the switch against the cached user on its
     * own.
     */
    private var isChanged = false
    /**
     * Set by the back button's save choice so that the observer closes the screen after a
     * successful save; a failed save clears it.
     */
    private var finishAfterSave = false
    /**
     * Snapshot of the cached user. When it is null, the save button skips its nothing-changed
     * check and always sends.
     */
    private var userInfoModel: LocalUserEntity? = null
    private var chooseSpo2AlertDialog: ChooseSpo2AlertDialog? = null
    private var chooseSpo2AlertIntervalDialog: ChooseSpo2AlertIntervalDialog? = null

    override fun getLayoutId(): Int {
        return R.layout.fragment_spo2_alert
    }

    /**
     * Dismisses only a dialog that exists and is showing. It runs before each re-show and when the
     * view is destroyed.
     */
    private fun dismissChooseSpo2AlertDialog() {
        if (chooseSpo2AlertDialog != null) {
            if (chooseSpo2AlertDialog!!.isShowing) chooseSpo2AlertDialog!!.dismiss()
        }
    }
    private fun dismissChooseIntervalDialog(){
        if (chooseSpo2AlertIntervalDialog != null){
            if(chooseSpo2AlertIntervalDialog!!.isShowing) chooseSpo2AlertIntervalDialog!!.dismiss()
        }
    }

    override fun initViews2(savedInstanceState: Bundle?) {
        StatusBarUtil.setColor(
            activity,
            getColorCompat(R.color.color_E6F1F5),
            0
        )
        Utils.lightModel(requireActivity())

        userInfoModel = UserLab.get().localUser

        viewModel = ViewModelProvider(this).get(AccountViewModel::class.java)

        // Without a cached user, both fields keep 0 and the switch keeps its layout state.
        userInfoModel?.let {
            spo2AlertLow = it.spo2AlertLow
            spo2AlertInterval = it.spo2AlertInterval

            sw_spo2_alert.isChecked = it.spo2AlertOn
        }

        tv_spo2_alert.text = String.format(
            "%d%%",
            spo2AlertLow
        )

        // The interval is held in seconds and shown in whole minutes using integer division, so
        // 300 shows 5 and 90 shows 1. The Chinese format has a single %d, so the extra minutes
        // string is ignored.
        if (DateUtils.isChinese()) {
            tv_spo2_alert_interval.text = String.format(
                "%d分钟",
                spo2AlertInterval / 60,
                resources.getString(R.string.minutes)
            )
        } else {
            tv_spo2_alert_interval.text = String.format(
                "%d %s",
                spo2AlertInterval / 60,
                resources.getString(R.string.minutes)
            )
        }

        // Visibility follows the cached user's flag rather than the switch. INVISIBLE hides the
        // rows but keeps their space in the layout.
        if (!UserLab.get().localUser.spo2AlertOn) {
            ll_spo_set.visibility = View.INVISIBLE
            view_divide.visibility = View.INVISIBLE
            ll_spo_set_interval.visibility = View.INVISIBLE
        } else {
            ll_spo_set.visibility = View.VISIBLE
            view_divide.visibility = View.VISIBLE
            ll_spo_set_interval.visibility = View.VISIBLE
        }
    }

    private fun showChooseAlertDialog(
        initValue: Int
    ) {
        // The dialog and its listener are built on first use only; later calls reuse the same
        // instance.
        if (chooseSpo2AlertDialog == null) {
            chooseSpo2AlertDialog =
                ChooseSpo2AlertDialog(context!!, object : OnChooseListener {
                    override fun onCancel() {
                        Log.i(TAG, "onCancel: ")
                    }

                    override fun onConfirm(date: Int, minute: Int) {
                        Log.i(TAG, "onConfirm: $date")
                        // Confirming the value already set leaves isChanged untouched.
                        if (spo2AlertLow != date) {
                            spo2AlertLow = date
                            isChanged = true
                        }

                        tv_spo2_alert.text = String.format(
                            "%d%%",
                            spo2AlertLow
                        )
                    }
                })
        }
        // Closes a copy that is already showing, so the reused instance is not shown twice.
        dismissChooseSpo2AlertDialog()
        chooseSpo2AlertDialog!!.showWithValue(initValue)
    }

    override fun onDestroyView() {
        dismissChooseSpo2AlertDialog()
        dismissChooseIntervalDialog()
        super.onDestroyView()
    }

    override fun setListener() {
        titleBar.setOnTitleBarListener(object : TitleBar.OnTitleBarListener{
            override fun onLeftIvClick() {
                // Nothing to save, so leave at once. Otherwise "save" runs the same path as the
                // title bar's right button and leaves the screen once the save succeeds.
                if (!isChanged && sw_spo2_alert.isChecked == UserLab.get().localUser.spo2AlertOn) {
                    finishActivity()
                    return
                }
                showCancelMessageDialog(getString(R.string.spo2_alert_confirm),
                    getString(R.string.save),
                    getString(R.string.cancel),
                    DialogInterface.OnClickListener { dialog, which ->
                        finishAfterSave = true
                        onRightTvClick()
                    },
                    DialogInterface.OnClickListener { dialog, which ->
                        finishActivity()
                    })
            }

            override fun onRightTvClick() {
                userInfoModel?.let {
                    // Compares all three values with the cached user and returns before any
                    // progress dialog or request when nothing differs.
                    if (sw_spo2_alert.isChecked == it.spo2AlertOn && spo2AlertLow == it.spo2AlertLow && spo2AlertInterval == it.spo2AlertInterval) {
                        return
                    }
                }

                Log.i(
                    TAG,
                    "checked:" + sw_spo2_alert.isChecked + " spo2AlertLow:" + spo2AlertLow + " spo2AlertInterval:" + spo2AlertInterval
                )

                // The observer dismisses this on both success and failure.
                showProgressDialog(getString(R.string.saving))

                // All three values go in one map keyed by field name, with the interval in
                // seconds.
                viewModel.updateUserInfo(
                    UserLab.get().getPatientId(), hashMapOf(
                        Pair("spo2AlertOn", sw_spo2_alert.isChecked),
                        Pair("spo2AlertLow", spo2AlertLow),
                        Pair("spo2AlertInterval", spo2AlertInterval)
                    )
                )
            }

        })
        // The switch changes only row visibility; its state is read when saving.
        sw_spo2_alert.setOnCheckedChangeListener { button, isChecked ->
            if (!isChecked) {
                ll_spo_set.visibility = View.INVISIBLE
                view_divide.visibility = View.INVISIBLE
                ll_spo_set_interval.visibility = View.INVISIBLE
            } else {
                ll_spo_set.visibility = View.VISIBLE
                view_divide.visibility = View.VISIBLE
                ll_spo_set_interval.visibility = View.VISIBLE
            }
        }
        rl_spo_set.setOnClickListener {
            showChooseAlertDialog(spo2AlertLow)
        }

        rl_spo_set_interval.setOnClickListener {
            // Converts seconds to minutes for the picker, e.g. 600 becomes 10.
            showChooseIntervalDialog(spo2AlertInterval/60)
        }

        // Bound to the view's lifecycle, so results stop arriving once the view is destroyed.
        viewModel.resUpdateUserInfo.observe(viewLifecycleOwner, Observer { result ->
            dismissProgressDialog()

            if (result.isSuccess) {
                showToast(R.string.save_successful)
                isChanged = false
                // finishActivity does not return from this callback, so the cached-user update
                // below still runs.
                if (finishAfterSave) finishActivity()
                // The cached user changes only after the server accepts the update, so a failed
                // save leaves the stored settings as they were.
                userInfoModel!!.spo2AlertOn = sw_spo2_alert.isChecked
                userInfoModel!!.spo2AlertLow = spo2AlertLow
                userInfoModel!!.spo2AlertInterval = spo2AlertInterval

                UserLab.get().updateLocalUserEntity(userInfoModel!!)

                // Broadcasts the change on the default EventBus once the local copy is saved.
                EventBus.getDefault().post(
                    MsgEvent(
                        MsgType.ACTION_SPO2_ALERT_MODIFIED
                    )
                )
            } else {
                Log.e(
                    TAG,
                    LCStatusCode.parseException(result.exceptionOrNull()!!)
                )
                showToast(R.string.save_failed)
                // Cleared so that a later save from the right button keeps the screen open.
                finishAfterSave = false
            }
        })
    }

    /**
     * Takes minutes and stores seconds: confirming 15 sets spo2AlertInterval to 900.
     */
    private fun showChooseIntervalDialog(value :Int) {
        if(chooseSpo2AlertIntervalDialog == null){
            chooseSpo2AlertIntervalDialog = ChooseSpo2AlertIntervalDialog(context!!,object : OnChooseListener{
                override fun onCancel() {
                    Log.i(TAG,"onCancel: ")
                }

                override fun onConfirm(date: Int, minute: Int) {
                    Log.i(TAG,"onConfirm: $date")
                    // The comparison is done in seconds, so confirming the interval already set
                    // does not mark the screen as changed.
                    if(spo2AlertInterval != date * 60){
                        spo2AlertInterval = date * 60
                        isChanged = true
                    }
                    if (DateUtils.isChinese()) {
                        tv_spo2_alert_interval.text = String.format(
                            "%d分钟",
                            spo2AlertInterval / 60,
                            resources.getString(R.string.minutes)
                        )
                    } else {
                        tv_spo2_alert_interval.text = String.format(
                            "%d %s",
                            spo2AlertInterval / 60,
                            resources.getString(R.string.minutes)
                        )
                    }
                }
            })
        }
        dismissChooseIntervalDialog()
        chooseSpo2AlertIntervalDialog!!.showWithValue(value)
    }
}
