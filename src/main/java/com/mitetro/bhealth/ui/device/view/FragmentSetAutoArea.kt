/*
 * A settings screen for a ring's automatic monitoring window: a start time, an end time, a repeat
 * switch and a master on/off switch. initViews2 loads the ring entity from DeviceManage, and
 * initState_2 fills the labels from it. parseTime then copies those labels into the hour and
 * minute fields, which the two picker dialogs also update. Saving checks the duration and sends
 * the values to the server through DeviceViewModel. Only after the server confirms does the
 * observer update the cached ring entity and send the command over BLE, and EventBus messages from
 * the ring then close the progress dialog.
 */
package com.mitetro.bhealth.ui.device.view

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

import com.mitetro.bhealth.R
import com.mitetro.bhealth.api.LCStatusCode
import com.mitetro.bhealth.base.BaseFragment
import com.mitetro.bhealth.bean.UserLab
import com.mitetro.bhealth.bean.server.BoundDeviceEntity
import com.mitetro.bhealth.ring.bean.event.RingMsgEvent
import com.mitetro.bhealth.ring.utils.BleManage
import com.mitetro.bhealth.ring.utils.StatusBarUtil
import com.mitetro.bhealth.ring.widgets.dialogs.ChooseAreaDialog
import com.mitetro.bhealth.ring.widgets.dialogs.ChooseTimeDialog
import com.mitetro.bhealth.ring.widgets.dialogs.OnChooseListener
import com.mitetro.bhealth.ui.device.viewmodel.DeviceViewModel
import com.mitetro.bhealth.utils.DateUtils
import com.mitetro.bhealth.utils.DecimalFormatUtil
import com.mitetro.bhealth.utils.DeviceManage
import com.mitetro.bhealth.utils.Log
import com.mitetro.bhealth.utils.Utils
import com.mitetro.bhealth.utils.getColorCompat
import com.mitetro.bhealth.widgets.TitleBar
import com.mitetro.bhealth.widgets.switchbutton.SwitchButton

import java.util.Calendar

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class FragmentSetAutoArea : BaseFragment() {
    /**
     * Assigned in initViews2, so any use before that throws, since the property is lateinit.
     */
    private lateinit var mBoundDeviceEntity: BoundDeviceEntity
    /**
     * The four hour and minute fields are filled by parseTime from the labels and by the dialogs'
     * confirm callbacks; they open the dialogs at the current value and feed the save.
     */
    private var start_minute:Int = 0
    private var start_hour:Int = 0
    private var end_minute:Int = 0
    private var end_hour:Int = 0
    /**
     * Scratch array that parseTime reuses for both split results.
     */
    private lateinit var hm:Array<String>
    private var startStr = ""
    private var endStr = ""
    private lateinit var viewModel:DeviceViewModel
    /**
     * Treated as seconds: it is checked against 12 * 3600 and 30 * 60 and stored as
     * autoMonitorDuration, which initState_2 multiplies by 1000.
     */
    private var duration:Int = 0
    /**
     * Each dialog is built on first use and reused afterwards; onDestroy closes whichever is
     * showing.
     */
    private var mChooseTimeDialog:ChooseTimeDialog? = null
    private var mChooseAreaDialog:ChooseAreaDialog? = null

    /**
     * Does nothing when the dialog was never created or is already hidden.
     */
    private fun dismissChooseAreaDialog() {
        mChooseAreaDialog?.run {
            if (isShowing) {
                dismiss()
            }
        }
    }

    private fun dismissChooseTimeDialog() {
        mChooseTimeDialog?.run {
            if (isShowing) {
                dismiss()
            }
        }
    }

    private var defaultStart = ""
    /**
     * The saved start time falls back to 22:00. The end label is start + 8 hours in milliseconds
     * unless a duration was saved; for example, a saved 3600 adds 3,600,000 ms to the start.
     */
    private fun initState_2() {
        defaultStart = if (TextUtils.isEmpty(mBoundDeviceEntity.autoMonitorTime)) {
            "22:00"
        } else {
            mBoundDeviceEntity.autoMonitorTime
        }
        requireView().findViewById<TextView>(R.id.tv_start_time).run {
            text = defaultStart
        }
        val start = DateUtils.parseHourMinute(defaultStart)
        var areaTime = start + 8 * 3600 * 1000
        if (mBoundDeviceEntity.autoMonitorDuration != 0) {
            areaTime = (mBoundDeviceEntity.autoMonitorDuration * 1000) + start

        }
        endStr = DateUtils.parseTimestampToString(areaTime)
        requireView().findViewById<TextView>(R.id.tv_area).run {
            text = endStr
        }
        requireView().findViewById<SwitchButton>(R.id.sw_enable_loop).run {
            isChecked = mBoundDeviceEntity.isAutoMonitorRepeat
        }
        // Re-reads the labels just written so the numeric fields match what is displayed.
        parseTime()
    }

    /**
     * Splits both "HH:mm" labels, using 22:00 and 08:00 when a label is empty; a label without a
     * colon makes hm[1] throw, and non-digit parts make toInt throw.
     */
    private fun parseTime(){
        startStr = requireView().findViewById<TextView>(R.id.tv_start_time).text.toString()
        if (TextUtils.isEmpty(startStr)){
            startStr = "22:00"
        }
        hm = startStr.split(":").toTypedArray()
        start_hour = hm[0].toInt()
        start_minute = hm[1].toInt()

        endStr = requireView().findViewById<TextView>(R.id.tv_area).text.toString()
        if (TextUtils.isEmpty(endStr)){
            endStr = "08:00"
        }
        hm = endStr.split(":").toTypedArray()
        end_hour = hm[0].toInt()
        end_minute = hm[1].toInt()
    }


    /**
     * The confirm callback stores the end time and writes it zero-padded to the end label, and
     * cancel changes nothing. Dismissing first lets a dialog that is already visible reopen at the
     * given time.
     */
    private fun showChooseAreaDialog(hour: Int, minute: Int) {
        if (mChooseAreaDialog == null) {
            mChooseAreaDialog = ChooseAreaDialog(requireContext(), object : OnChooseListener {
                override fun onConfirm(hour: Int, minute: Int) {
                    Log.i(TAG, "onConfim: $hour:$minute")
                    end_hour = hour
                    end_minute = minute
                    requireView().findViewById<TextView>(R.id.tv_area).run {
                        text = "${DecimalFormatUtil.formateNumber00(end_hour)}:${DecimalFormatUtil.formateNumber00(end_minute)}"
                    }
                }

                override fun onCancel() {
                }
            })
        }

        dismissChooseAreaDialog()

        mChooseAreaDialog!!.showWithTime(hour, minute)
    }

    /**
     * Same flow as the end dialog, but confirm writes the start fields and the start label.
     */
    private fun showChooseTimeDialog(hour: Int, minute: Int) {
        if (mChooseTimeDialog == null) {
            mChooseTimeDialog = ChooseTimeDialog(requireContext(), object : OnChooseListener {
                override fun onConfirm(hour: Int, minute: Int) {
                    Log.i(TAG, "onConfim: $hour:$minute")
                    start_hour = hour
                    start_minute = minute
                    requireView().findViewById<TextView>(R.id.tv_start_time).run {
                        text = "${DecimalFormatUtil.formateNumber00(start_hour)}:${DecimalFormatUtil.formateNumber00(start_minute)}"
                    }
                }

                override fun onCancel() {
                }
            })
        }

        dismissChooseTimeDialog()

        mChooseTimeDialog!!.showWithTime(hour, minute)
    }

    /**
     * Must run before setListener, which uses viewModel and would throw on the uninitialized
     * lateinit.
     */
    override fun initViews2(savedInstanceState: Bundle?) {
        StatusBarUtil.setColor(activity, getColorCompat(R.color.color_E6F1F5), 0)
        Utils.lightModel(requireActivity())
        // Paired with the unregister call in onDestroy; without it, onRingMsgEvent never receives
        // anything.
        EventBus.getDefault().register(this)
        viewModel = ViewModelProvider(this).get(DeviceViewModel::class.java)
        mBoundDeviceEntity = DeviceManage.get().ringEntity
        // The sub-settings are shown only when auto monitoring is already on.
        if (mBoundDeviceEntity.isAutoMonitorOn) {
            requireView().findViewById<LinearLayout>(R.id.ll_sub_setting).run {
                visibility = View.VISIBLE
            }
        } else {
            requireView().findViewById<LinearLayout>(R.id.ll_sub_setting).run {
                visibility = View.GONE
            }
        }
        requireView().findViewById<SwitchButton>(R.id.sw_auto).run {
            isChecked = mBoundDeviceEntity.isAutoMonitorOn
        }
        // Called after mBoundDeviceEntity is set, because it reads that entity's fields.
        initState_2()
    }


    override fun getLayoutId(): Int {
        return R.layout.fragment_set_auto_area
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
        dismissChooseAreaDialog()
        dismissChooseTimeDialog()
    }

    /**
     * Delivered on the main thread. For action 15, it reacts only when operationType is 217: it
     * always closes the progress dialog, and a nonzero operationStatus also shows a failure
     * dialog. Action 41 closes the progress dialog and shows a success toast.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onRingMsgEvent(event: RingMsgEvent){
        when(event.action){
            15 -> {
                if(BleManage.getInstance().operationType == 217){
                    dismissProgressDialog()
                    if(BleManage.getInstance().operationStatus != 0){
                        showMessageDialog(getString(R.string.save_failed),getString(R.string.ok),null)
                    }
                }
            }
            41 -> {
                dismissProgressDialog()
                showToast(R.string.save_successful)
            }
        }
    }

    /**
     * Switching auto monitoring on calls initState_2 again, which resets both labels and the
     * repeat switch to the cached entity values and drops unsaved picks; switching it off only
     * hides the sub-settings.
     */
    override fun setListener() {
        requireView().findViewById<SwitchButton>(R.id.sw_auto).setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                requireView().findViewById<LinearLayout>(R.id.ll_sub_setting).run {
                    visibility = View.VISIBLE
                }
                initState_2()
            } else {
                requireView().findViewById<LinearLayout>(R.id.ll_sub_setting).run {
                    visibility = View.GONE
                }
            }
        }
        requireView().findViewById<TitleBar>(R.id.titleBar).setOnTitleBarListener(object : TitleBar.OnTitleBarListener{
            override fun onLeftIvClick() {
                finishActivity()
            }

            // Save flow: sync the fields from the labels, check the duration, then send the update
            // to the server.
            override fun onRightTvClick() {
                parseTime()
                // The hour and minute are unpadded here, so 9:05 becomes "9:5".
                val start = DateUtils.parseHourMinute("$start_hour:$start_minute")
                val end = DateUtils.parseHourMinute("$end_hour:$end_minute")
                duration = DateUtils.calculateDuration(start, end)
                // Windows over 12 hours are rejected. Windows under 30 minutes are also rejected
                // unless firmwareGroup is 2.
                if (duration > 12 * 3600){
                    showMessageDialog(getString(R.string.monitor_tip0),
                            getString(R.string.ok),null)
                    return
                }
                if(UserLab.get().localUser.firmwareGroup != 2 && duration < 30 * 60){
                    showMessageDialog(getString(R.string.monitor_tip1),
                            getString(R.string.ok),null)
                    return
                }
                Log.i(TAG, "自动监测: ${requireView().findViewById<SwitchButton>(R.id.sw_auto).isChecked}")
                Log.i(TAG, "是否重复: ${requireView().findViewById<SwitchButton>(R.id.sw_enable_loop).isChecked}")
                Log.i(TAG, "开始时间: $start_hour:$start_minute")
                Log.i(TAG, "结束时间: $end_hour:$end_minute")
                Log.i(TAG, "监测时长: $duration")
                // The request is sent only while BLE is in the IDLE state; otherwise a failure
                // toast appears and nothing is sent.
                if(BleManage.getInstance().state.state == BleManage.STATE.IDLE.state){
                    showProgressDialog(getString(R.string.saving))
                    // Only the server is updated here; the ring itself is configured in the
                    // resUpdateDevice observer after success.
                    viewModel.updateDeviceInfo(DeviceManage.get().ringEntity.objectId,
                            hashMapOf("autoMonitorOn" to requireView().findViewById<SwitchButton>(R.id.sw_auto).isChecked,
                                    "autoMonitorDuration" to duration,
                                    "autoMonitorTime" to "${DecimalFormatUtil.formateNumber00(start_hour)}:${DecimalFormatUtil.formateNumber00(start_minute)}",
                                    "autoMonitorRepeat" to requireView().findViewById<SwitchButton>(R.id.sw_enable_loop).isChecked)
                    )
                }else{
                    showToast(R.string.save_failed)
                }

            }
        })
        requireView().findViewById<RelativeLayout>(R.id.rl_start_time).setOnClickListener {
            showChooseTimeDialog(start_hour, start_minute)
        }

        requireView().findViewById<RelativeLayout>(R.id.rl_area).setOnClickListener {
            showChooseAreaDialog(end_hour, end_minute)
        }
        // On success, the progress dialog stays open; it is closed later by the ring's EventBus
        // replies.
        viewModel.resUpdateDevice.observe(viewLifecycleOwner, Observer { result ->
            result.onSuccess {
                if(requireView().findViewById<SwitchButton>(R.id.sw_auto).isChecked){
                    val today = Calendar.getInstance();
                    // Seconds since midnight, to the minute. For example, at 23:30 this is 84600;
                    // a 22:00 start gives 79200 - 84600 = -5400, and adding 86400 gives 81000
                    // seconds until tomorrow's start.
                    val currentTime = today[Calendar.HOUR_OF_DAY] * 60 * 60 + today[Calendar.MINUTE] * 60
                    // seconds from now until the next start time
                    var when1 = start_hour * 60 * 60 + start_minute * 60 - currentTime;
                    Log.i(TAG, "onSuccess-----> "+when1)
                    if(when1 < 0){
                        when1 += 24 * 60 * 60
                    }
                    // The cached entity is updated so that initState_2 shows the saved values when
                    // the screen is next set up.
                    DeviceManage.get().ringEntity.run {
                        isAutoMonitorOn = true
                        isAutoMonitorRepeat = requireView().findViewById<SwitchButton>(R.id.sw_enable_loop).isChecked
                        autoMonitorDuration = duration
                        autoMonitorTime = "${DecimalFormatUtil.formateNumber00(start_hour)}:${DecimalFormatUtil.formateNumber00(start_minute)}"
                    }
                    // Arguments are: enable, repeat, duration and the delay in seconds until the
                    // start time.
                    BleManage.getInstance().enableV2PeriodMonitor(true,requireView().findViewById<SwitchButton>(R.id.sw_enable_loop).isChecked,duration, when1)
                }else {
                    // When turned off, the duration and start time are still cached, but repeat is
                    // cleared.
                    DeviceManage.get().ringEntity.run {
                        isAutoMonitorOn = false
                        isAutoMonitorRepeat = false
                        autoMonitorDuration = duration
                        autoMonitorTime = "${DecimalFormatUtil.formateNumber00(start_hour)}:${DecimalFormatUtil.formateNumber00(start_minute)}"
                    }
                    // Sends zeros for repeat, duration and delay.
                    BleManage.getInstance().enableV2PeriodMonitor(false,false,0, 0)
                }
            }.onFailure {
                LCStatusCode.parseException(it)
                dismissProgressDialog()
                showToast(R.string.save_failed)
            }
        })
    }
}
