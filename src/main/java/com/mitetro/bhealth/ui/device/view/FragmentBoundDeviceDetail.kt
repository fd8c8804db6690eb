/*
 * Shows the bound ring's connection, battery, firmware, serial, size, auto-monitor and SpO2 alert
 * settings, and lets the user unbind it. initRingData reads live state from BleManage and the
 * stored ring entity from DeviceManage, then fills the views. It runs when the view is set up,
 * after returning from the auto-monitor or SpO2 alert screens, and on ring BLE events delivered
 * through EventBus. Unbinding goes through DeviceViewModel: a confirmed dialog calls unbindDevice,
 * and the resUnbindDevice observer either clears local ring state and closes the activity or shows
 * the parsed error. The EventBus registration made in initViews2 is undone in onDestroyView.
 */
package com.mitetro.bhealth.ui.device.view

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

import com.mitetro.bhealth.R
import com.mitetro.bhealth.api.LCStatusCode
import com.mitetro.bhealth.base.BaseActivity
import com.mitetro.bhealth.base.BaseFragment
import com.mitetro.bhealth.bean.UserLab
import com.mitetro.bhealth.bean.event.RefreshDeviceInfoEvent
import com.mitetro.bhealth.bean.server.BoundDeviceEntity
import com.mitetro.bhealth.ring.bean.event.RingMsgEvent
import com.mitetro.bhealth.ring.utils.BleManage
import com.mitetro.bhealth.ring.utils.StatusBarUtil
import com.mitetro.bhealth.ui.activity.StackActivity
import com.mitetro.bhealth.ui.device.viewmodel.DeviceViewModel
import com.mitetro.bhealth.utils.DateUtils
import com.mitetro.bhealth.utils.DeviceManage
import com.mitetro.bhealth.utils.getColorCompat
import com.mitetro.bhealth.utils.IntentUtils
import com.mitetro.bhealth.utils.Log
import com.mitetro.bhealth.utils.Utils
import com.mitetro.bhealth.utils.sp.InAppUtils
import com.mitetro.bhealth.widgets.TitleBar

import io.mega.megablelib.enums.MegaBleBattery

import kotlinx.android.synthetic.main.fragment_device_detail.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Opened through the companion start, which hosts it inside StackActivity.
 */
class FragmentBoundDeviceDetail : BaseFragment() {

    /**
     * Assigned in initViews2; setListener observes it, so reading it before that assignment throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var viewModel: DeviceViewModel
    /**
     * Local copy of DeviceManage's ring entity, re-read on every initRingData; unboundDevice
     * dereferences it with !!, so it needs a non-null entity loaded first.
     */
    private var boundDeviceEntity: BoundDeviceEntity? = null

    private fun initRingData() {
        if (BleManage.getInstance().isConnected()) {
            tv_statues.text = String.format(
                getString(R.string.ring_status),
                getString(R.string.connected)
            )
            iv_battery.visibility = View.VISIBLE
        } else {
            tv_statues.text = String.format(
                getString(R.string.ring_status),
                getString(R.string.disconnect)
            )
            // INVISIBLE rather than GONE keeps the battery icon's space in the layout while
            // disconnected.
            iv_battery.visibility = View.INVISIBLE

        }
        // Re-read on each refresh so changes made on other screens show up here.
        boundDeviceEntity = DeviceManage.get().ringEntity

        tv_sw_version.text = boundDeviceEntity?.swVersion
        tv_mac.text = boundDeviceEntity?.mac
        tv_sn.text = boundDeviceEntity?.sn
        tv_bt.text = boundDeviceEntity?.btVersion
        // The status is an int compared against MegaBleBattery ordinals; while charging, the
        // status text set above is replaced by the charging text.
        val batteryStatus = BleManage.getInstance().getBatteryStatus()
        if (batteryStatus == MegaBleBattery.charging.ordinal) {
            iv_battery.setImageResource(R.drawable.ic_battery_charging)
            tv_statues.text = String.format(
                getString(R.string.ring_status),
                getString(R.string.battery_charging)
            )
        } else if (batteryStatus == MegaBleBattery.full.ordinal) {
            iv_battery.setImageResource(R.drawable.ic_battery_charge_full)
        } else if (batteryStatus == MegaBleBattery.lowPower.ordinal) {
            iv_battery.setImageResource(R.drawable.ic_battery_low)
        } else if (batteryStatus == MegaBleBattery.normal.ordinal) {
            val batteryValue = BleManage.getInstance().getBatteryValue()
            // Example: 80 shows the full icon, 75 and 60 show three bars, 50 and 26 show two, 25
            // and anything lower, including 0, show one.
            if (batteryValue > 75) {
                iv_battery.setImageResource(R.drawable.ic_battery_ready)
            } else if (51 <= batteryValue && 75 >= batteryValue) {
                iv_battery.setImageResource(R.drawable.ic_battery_three)
            } else if (26 <= batteryValue && 50 >= batteryValue) {
                iv_battery.setImageResource(R.drawable.ic_battery_two)
            } else {
                iv_battery.setImageResource(R.drawable.ic_battery_one)
            }
        }
        // Connection and battery views are updated even without an entity; everything below needs
        // one.
        if (boundDeviceEntity == null) {
            return
        }
        if (boundDeviceEntity!!.isAutoMonitorOn) {
            // Shows the start time and an end time that DateUtils derives from the start and the
            // duration.
            tv_auto.text =
                boundDeviceEntity?.autoMonitorTime + " - " + DateUtils.getAutoTestEnd(
                    boundDeviceEntity!!.autoMonitorTime,
                    boundDeviceEntity!!.autoMonitorDuration
                )
        } else {
            tv_auto.setText(R.string.not_open)
        }
        // The SpO2 alert comes from the local user, not the ring entity; "%d%%" turns a threshold
        // of 90 into "90%".
        if (UserLab.get().getLocalUser().spo2AlertOn) {
            tv_spo_alert.text =
                String.format("%d%%", UserLab.get().getLocalUser().spo2AlertLow)
        } else {
            tv_spo_alert.setText(R.string.not_open)
        }
        // The ring size is encoded in the fifth character of the serial number
        try {
            if (boundDeviceEntity!!.sn.startsWith("C11E")) {
                // substring(4, 5) takes the fifth character; a serial shorter than five characters
                // throws here and is handled by the catch below.
                when (boundDeviceEntity!!.sn.substring(4, 5)) {
                    "2", "7" -> {
                        tv_size.text = getString(R.string.size_small)
                    }
                    "3", "8" -> {
                        tv_size.text = getString(R.string.size_large)
                    }
                    "4", "9" -> {
                        tv_size.text = getString(R.string.size_xl)
                    }
                }
            } else if (boundDeviceEntity!!.sn.startsWith("P11E")
                || boundDeviceEntity!!.sn.startsWith("P11F")
            ) {
                // For these two prefixes only "1" (small) and "2" (large) set a size.
                if ("2" == boundDeviceEntity!!.sn.substring(4, 5)) {
                    tv_size.text = getString(R.string.size_large)
                } else if ("1" == boundDeviceEntity!!.sn.substring(4, 5)) {
                    tv_size.text = getString(R.string.size_small)
                }
            } else {
                // Any other prefix maps digits 1 to 8 to numeric sizes, e.g. a fifth character of
                // "5" shows "20"; other characters clear the text.
                when (boundDeviceEntity!!.sn.substring(4, 5)) {
                    "1" -> {
                        tv_size.text = "17"
                    }
                    "2" -> {
                        tv_size.text = "18"
                    }
                    "3" -> {
                        tv_size.text = "18.5"
                    }
                    "4" -> {
                        tv_size.text = "19.25"
                    }
                    "5" -> {
                        tv_size.text = "20"
                    }
                    "6" -> {
                        tv_size.text = "20.75"
                    }
                    "7" -> {
                        tv_size.text = "21.5"
                    }
                    "8" -> {
                        tv_size.text = "22.5"
                    }
                    else -> {
                        tv_size.text = ""
                    }
                }
            }
        } catch (e: Exception) {
            // Any failure while reading the serial leaves the size blank instead of crashing the
            // screen.
            tv_size.text = ""
            e.printStackTrace()
        }
        // The ring picture is chosen by DeviceManage from the whole serial.
        iv_ring_info.setImageResource(DeviceManage.get().generateDetailRingPic(boundDeviceEntity!!.sn))
    }

    private fun unboundDevice() {
        // Without an objectId there is no id to send to the unbind request, so it returns before
        // any dialog is shown.
        if (TextUtils.isEmpty(boundDeviceEntity!!.objectId)) {
            Log.i(TAG, "unboundDevice: ring id is empty")
            return
        }
        // The dialog stays up until a failure result dismisses it or the activity finishes on
        // success.
        showProgressDialog(getString(R.string.unbinding))
        viewModel.unbindDevice(boundDeviceEntity!!.objectId)
    }

    override fun initViews2(savedInstanceState: Bundle?) {
        StatusBarUtil.setColor(activity, getColorCompat(R.color.color_E6F1F5), 0)
        Utils.lightModel(requireActivity())
        // Registered before the first refresh so ring events arriving from now on update the
        // views.
        EventBus.getDefault().register(this)
        viewModel = ViewModelProvider(this).get(DeviceViewModel::class.java)
        titleBar.titleTv.text = getString(R.string.mega_ring)
        initRingData()
    }

    /**
     * Both child screens use request code 1 and the result code is ignored; any return simply
     * reloads all values.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        initRingData()
    }

    override fun onDestroyView() {
        // Must match the register in initViews2; the dialog is dismissed so it does not outlive
        // the view.
        EventBus.getDefault().unregister(this)
        dismissProgressDialog()
        super.onDestroyView()
    }

    /**
     * MAIN thread delivery is needed because every branch touches views or shows dialogs.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMsgEvent(msgEvent: RingMsgEvent) {
        when (msgEvent.action) {
            // For action 2 a dialog appears only when BleManage reports BATTERY_ERROR.
            2 -> {
                if (BleManage.getInstance().getBatteryStatus() == BleManage.BATTERY_ERROR) {
                    showMessageDialog(getString(R.string.battery_error), getString(R.string.ok), null)
                }
            }
            // Connection, device-info and battery changes all rerun the full refresh rather than
            // updating single views.
            BleManage.BLE_DEVICE_CONNECTED, BleManage.BLE_DEVICE_DISCONNECTED,
                BleManage.BLE_DEVICE_INFO_RECEIVED, BleManage.BLE_DEVICE_BATTERY_CHARGED,
                BleManage.BLE_DEVICE_BATTERY_CHANG_TO_CHARGING,
                BleManage.BLE_DEVICE_BATTERY_CHANG_TO_NORMAL -> {
                initRingData()
            }
        }
    }

    override fun setListener() {
        titleBar.setOnTitleBarListener(object : TitleBar.OnTitleBarListener {
            override fun onLeftIvClick() {
                finishWithResult(null)
            }
        })
        btn_unbound.setOnClickListener {
            // The unbind request is sent only from the dialog's confirm button.
            showCancelMessageDialog(
                getString(R.string.unbound_tip),
                getString(R.string.ok),
                true,
                DialogInterface.OnClickListener { _, _ ->
                    unboundDevice()
                })
        }
        rl_set_auto.setOnClickListener {
            IntentUtils.startFragmentForResult(this, FragmentSetAutoArea::class.java, 1)
        }
        ll_spo_alert.setOnClickListener {
            IntentUtils.startFragmentForResult(this, FragmentSpo2Alert::class.java, 1)
        }
        // Bound to viewLifecycleOwner, so results stop being delivered once the view is destroyed.
        viewModel.resUnbindDevice.observe(viewLifecycleOwner, Observer {
            if (it.isSuccess) {
                Log.i(TAG, getString(R.string.unbinding_sccess))
                // Local ring data is cleared before disconnecting and posting
                // RefreshDeviceInfoEvent, so code reacting to the event finds no ring entity in
                // DeviceManage.
                InAppUtils.get().clearMegaringIntitutions()
                DeviceManage.get().ringEntity = null
                DeviceManage.get().clearFirmwares()
                BleManage.getInstance().disConnect()
                BleManage.getInstance().stopReconnect()
                EventBus.getDefault().post(RefreshDeviceInfoEvent(1))
                finishActivity()
            } else {
                dismissProgressDialog()
                // A failed result carries an exception; LCStatusCode turns it into a message, and
                // an empty message shows no toast.
                val error = LCStatusCode.parseException(it.exceptionOrNull()!!)
                if (!TextUtils.isEmpty(error)) {
                    showToast(error)
                }
            }
        })

    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_device_detail;
    }

    companion object {


        fun start(activity: Activity) {
            // The cast requires the caller to be a BaseActivity; any other activity causes a
            // ClassCastException.
            StackActivity.launch(activity as BaseActivity, FragmentBoundDeviceDetail::class.java, null)
        }
    }
}
