package com.mitetro.bhealth.ui.main.view

import android.Manifest
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.content.ContextCompat

import com.mitetro.bhealth.R
import com.mitetro.bhealth.app.GlobalContext
import com.mitetro.bhealth.base.BaseFragment
import com.mitetro.bhealth.bean.server.FirmwareEntity
import com.mitetro.bhealth.ring.utils.BleManage
import com.mitetro.bhealth.ring.widgets.AnimTextView
import com.mitetro.bhealth.ring.widgets.dialogs.FragmentChargeInfo
import com.mitetro.bhealth.ring.widgets.dialogs.UpdateDialog
import com.mitetro.bhealth.ui.monitor.MonitoringActivity
import com.mitetro.bhealth.ui.monitor.SportActivity
import com.mitetro.bhealth.utils.ActivitiesManager
import com.mitetro.bhealth.utils.DeviceManage
import com.mitetro.bhealth.utils.Log
import com.mitetro.bhealth.widgets.dialog.DialogShakeRing

import io.mega.megablelib.enums.MegaBleBattery

class HomeFragment : BaseFragment()
    , BleManage.OnUploadDataListener {

    private var mUpdateDialog: UpdateDialog? = null
    private var fragmentChargeInfo: FragmentChargeInfo? = null
    private var dialogShakeRing: DialogShakeRing? = null

    private fun initBatteryState() {
        when {
            BleManage.getInstance().batteryStatus == MegaBleBattery.charging.ordinal -> {
                //充电中
                requireView().findViewById<ImageView>(R.id.iv_battery).setImageResource(R.drawable.ic_battery_charging)
                requireView().findViewById<FrameLayout>(R.id.fl_info).visibility = View.GONE
                requireView().findViewById<LinearLayout>(R.id.ll_battery).visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.tv_live_statues).visibility = View.INVISIBLE
            }
            BleManage.getInstance().batteryStatus == MegaBleBattery.full.ordinal -> {
                //充满
                requireView().findViewById<ImageView>(R.id.iv_battery).setImageResource(R.drawable.ic_battery_charge_full)
                requireView().findViewById<FrameLayout>(R.id.fl_info).visibility = View.GONE
                requireView().findViewById<LinearLayout>(R.id.ll_battery).visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.tv_live_statues).visibility = View.INVISIBLE
            }
            // Charging and full are checked first, so those icons win over low power; a LOW_POWER
            // connection state shows the low-power view even if the reported status differs.
            BleManage.getInstance().state == BleManage.STATE.LOW_POWER || BleManage.getInstance().batteryStatus == MegaBleBattery.lowPower.ordinal -> {
                //低电量
                requireView().findViewById<ImageView>(R.id.iv_battery).setImageResource(R.drawable.ic_battery_low)
                requireView().findViewById<FrameLayout>(R.id.fl_info).visibility = View.VISIBLE
                requireView().findViewById<LinearLayout>(R.id.ll_battery).visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.tv_live_statues).visibility = View.INVISIBLE
                requireView().findViewById<AnimTextView>(R.id.tv_live_hr).text = "- -"
                requireView().findViewById<AnimTextView>(R.id.tv_live_spo).text = "- -"
            }
            // Any other status matches no branch and leaves the views as they were.
            BleManage.getInstance().batteryStatus == MegaBleBattery.normal.ordinal -> {
                //正常电量
                requireView().findViewById<FrameLayout>(R.id.fl_info).visibility = View.GONE
                //有电量值
                val batteryValue = BleManage.getInstance().batteryValue
                // Icon steps by value: 76 or more shows ready, 75 shows three bars, 50 shows two,
                // and 25 or less (including zero or negative) shows one.
                when {
                    batteryValue > 75 -> {
                        requireView().findViewById<ImageView>(R.id.iv_battery).setImageResource(R.drawable.ic_battery_ready)
                    }
                    batteryValue in 51..75 -> {
                        requireView().findViewById<ImageView>(R.id.iv_battery).setImageResource(R.drawable.ic_battery_three)
                    }
                    batteryValue in 26..50 -> {
                        requireView().findViewById<ImageView>(R.id.iv_battery).setImageResource(R.drawable.ic_battery_two)
                    }
                    else -> {
                        // At the lowest step the live heart-rate and SpO2 readings are blanked as
                        // well.
                        requireView().findViewById<ImageView>(R.id.iv_battery).setImageResource(R.drawable.ic_battery_one)
                        requireView().findViewById<AnimTextView>(R.id.tv_live_hr).text = "- -"
                        requireView().findViewById<AnimTextView>(R.id.tv_live_spo).text = "- -"
                    }
                }
                requireView().findViewById<LinearLayout>(R.id.ll_battery).visibility = View.VISIBLE
            }
        }
    }

    private fun scanLeDevices() {
        Log.i(TAG, "scan le device")
        // From Android 12, Bluetooth needs runtime permission; only CONNECT is checked, but
        // CONNECT and SCAN are requested together.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            val permission =
                arrayOf(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN)
            if (ContextCompat.checkSelfPermission(
                    requireContext(),
                    Manifest.permission.BLUETOOTH_CONNECT
                ) != PackageManager.PERMISSION_GRANTED
            ) {
                // When permission is missing this only asks for it with request code 1; no scan
                // starts here.
                requestPermissions(permission, 1)
            } else {
                BleManage.getInstance().scanLeDevices()
            }
        } else {
            BleManage.getInstance().scanLeDevices()
        }
    }


    private fun showChargeInfo() {
        if (fragmentChargeInfo == null) fragmentChargeInfo = FragmentChargeInfo()
        fragmentChargeInfo!!.show(fragmentManager!!, "FragmentChargeInfo")
    }


    private fun showRingDialog(entity: FirmwareEntity) {
        hiddenMessageDialog()
        // A dialog that is already added or still registered under the tag is dismissed and
        // dropped, so the new firmware entity is always shown in a fresh instance.
        if ((mUpdateDialog?.isAdded == true) || (childFragmentManager.findFragmentByTag("UpdateDialog") != null)) {
            mUpdateDialog?.dismiss()
            mUpdateDialog = null
        }
        if (mUpdateDialog == null)
            mUpdateDialog = UpdateDialog.newInstance(entity)
        else {
            // Arguments are replaced only on an instance that is not added.
            val bundle = Bundle()
            bundle.putParcelable("entity", entity)
            mUpdateDialog!!.arguments = bundle
        }
        if (mUpdateDialog?.isAdded == true) return
        if (!mUpdateDialog!!.isAdded) mUpdateDialog!!.show(childFragmentManager, "UpdateDialog")
    }

    private fun showShakeView() {
        // The tag check stops a second dialog when the fragment manager already holds one.
        if (childFragmentManager.findFragmentByTag("DialogShakeRing") != null) return
        if (dialogShakeRing == null) {
            // Created once with the ring's serial number and then reused, so a later serial change
            // does not reach it.
            dialogShakeRing = DialogShakeRing.newInstance(DeviceManage.get().ringEntity.sn)
        }
        if (dialogShakeRing!!.isAdded) return
        dialogShakeRing!!.show(childFragmentManager)
    }

    private fun updateMode() {
        // A null mode matches no branch and nothing changes.
        when (BleManage.getInstance().megaV2Mode?.mode) {
            0, 3 -> {
                if (BleManage.getInstance().batteryStatus == MegaBleBattery.lowPower.ordinal) {
                    updateState()
                } else if ((BleManage.getInstance().state != BleManage.STATE.SYNC_DATA) && (BleManage.getInstance().state != BleManage.STATE.SYNC_DAILY_DATA)) {
                    BleManage.getInstance().queueSyncData()
                    return
                } else {
                    updateState()
                }
                requireView().findViewById<LinearLayout>(R.id.ll_btn).visibility = View.VISIBLE
                checkShowTemperatureBtn()
                requireView().findViewById<TextView>(R.id.tv_connect_state).visibility = View.GONE
                requireView().findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
            }
            1 -> {
                // With the user present, monitoring starts only if this fragment is visible, the
                // app is in the foreground and the battery is normal; otherwise the buttons are
                // shown.
                if (GlobalContext.user_present && !(this.visible && (activity as MainActivity?)!!.isAppOnForeground && BleManage.getInstance().batteryStatus == MegaBleBattery.normal.ordinal)) {
                    requireView().findViewById<LinearLayout>(R.id.ll_btn).visibility = View.VISIBLE
                    checkShowTemperatureBtn()
                    requireView().findViewById<TextView>(R.id.tv_connect_state).visibility = View.GONE
                    requireView().findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
                    return
                }
                val activity = ActivitiesManager.get().isExist(MonitoringActivity::class.java)
                // Skips the start when a MonitoringActivity already exists, so repeated mode
                // updates do not stack screens.
                if (activity) return
                MonitoringActivity.start(this,3)
            }
            2 -> {
                // Same rule as mode 1 but without the foreground check.
                if (GlobalContext.user_present && !(this.visible && BleManage.getInstance().batteryStatus == MegaBleBattery.normal.ordinal)) {
                    requireView().findViewById<LinearLayout>(R.id.ll_btn).visibility = View.VISIBLE
                    checkShowTemperatureBtn()
                    requireView().findViewById<TextView>(R.id.tv_connect_state).visibility = View.GONE
                    requireView().findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
                    return
                }
                val activity = ActivitiesManager.get().isExist(SportActivity::class.java)
                if (activity) return
                SportActivity.start(this,3)
            }
        }
    }
}
