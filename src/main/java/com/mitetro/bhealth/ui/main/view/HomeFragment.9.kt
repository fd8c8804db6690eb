package com.mitetro.bhealth.ui.main.view

import android.Manifest
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.mitetro.bhealth.R
import com.mitetro.bhealth.api.LCStatusCode
import com.mitetro.bhealth.base.BaseActivity
import com.mitetro.bhealth.base.BaseFragment
import com.mitetro.bhealth.bean.constants.Constants
import com.mitetro.bhealth.bean.server.RingDailyEntity
import com.mitetro.bhealth.bean.server.RingSportEntity
import com.mitetro.bhealth.ring.utils.BleManage
import com.mitetro.bhealth.ring.utils.RxUtils
import com.mitetro.bhealth.ui.device.view.FragmentBoundDeviceDetail
import com.mitetro.bhealth.ui.help.FragmentChargeAndWearHelp
import com.mitetro.bhealth.ui.help.FragmentRingUseHelp
import com.mitetro.bhealth.ui.main.viewmodel.MainViewModel
import com.mitetro.bhealth.ui.me.UserInfoFragment
import com.mitetro.bhealth.ui.monitor.FragmentBpStepOne
import com.mitetro.bhealth.ui.report.view.FragmentDailyReportDetail
import com.mitetro.bhealth.ui.report.view.FragmentSleepReportDetail
import com.mitetro.bhealth.ui.report.view.FragmentWorkoutReportDetail
import com.mitetro.bhealth.utils.DeviceManage
import com.mitetro.bhealth.utils.IntentUtils
import com.mitetro.bhealth.utils.Log
import com.mitetro.bhealth.utils.sp.InAppUtils
import com.mitetro.bhealth.widgets.MsgLayout
import io.mega.megablelib.enums.MegaBleBattery
import io.reactivex.Observable
import io.reactivex.ObservableOnSubscribe
import io.reactivex.disposables.Disposable
import java.util.concurrent.TimeUnit

/**
 * Home screen: wires the ring mode buttons, the report cards, the device and connection controls,
 * and the observers that fill the cards from MainViewModel. It also registers itself as the
 * BleManage upload listener.
 */
class HomeFragment : BaseFragment(), BleManage.OnUploadDataListener {

    override fun getLayoutId() = R.layout.fragment_home

    override fun hasMsgLayout(): Boolean {
        return true
    }

    private var disposable: Disposable? = null
    private lateinit var viewModel: MainViewModel
    private var sportData: RingSportEntity? = null
    private var sleepData: RingSportEntity? = null
    private var finishTemp = false
    private val ringDailyEntities = mutableListOf<RingDailyEntity>()
    private var stepsList = mutableListOf<RingSportEntity>()
    override fun setListener() {
        BleManage.getInstance().setOnUploadDataListener(this)

        requireView().findViewById<RelativeLayout>(R.id.rl_to_user_info).setOnClickListener {
            activity ?: return@setOnClickListener
            UserInfoFragment.launch(activity as BaseActivity, "BHealthBridge")
        }
        requireView().findViewById<LinearLayout>(R.id.ll_btn_start_daytime).setOnClickListener {
            Log.i(TAG, "click start daytime")
            // Checks run in a fixed order: sensor fault first, then charging or full, then low
            // battery. Only then is the ring version checked, so a version 0 ring still shows the
            // battery messages first.
            if (!BleManage.getInstance().isI2CAndAccOK) {
                showMessageDialog(getString(R.string.error_i2c_acc_tip), getString(R.string.ok), null)
            } else if (BleManage.getInstance().batteryStatus == MegaBleBattery.charging.ordinal || BleManage.getInstance().batteryStatus == MegaBleBattery.full.ordinal) {
                showToast(getString(R.string.start_monitor_charging))
            } else if (BleManage.getInstance().batteryStatus == MegaBleBattery.lowPower.ordinal) {
                showToast(getString(R.string.start_monitor_lowpower))
            } else if (DeviceManage.get().ringVersion == 1) { //1代环，支持切换模式
                // The last mode is saved before the switch is attempted. It is reset to -1 below
                // if the ring does not report mode 1.
                InAppUtils.get().saveLastMode(Constants.MODE_DAYTIME)
                // Cancels any pending two-second mode check from an earlier click, so only the
                // latest switch reports a result.
                RxUtils.disposable(disposable)
                // The command is sent on subscribe. The result is judged only after a fixed 2
                // second delay, which gives the ring time to change megaV2Mode. A switch that
                // lands later than that is reported as an error.
                disposable = Observable.create(ObservableOnSubscribe<Boolean> { e ->
                    showProgressDialog(R.string.chage_mode)
                    BleManage.getInstance().enableV2ModeSpoMonitor()
                    e.onNext(true)
                }).delay(2, TimeUnit.SECONDS).subscribe({ aBoolean ->
                    dismissProgressDialog()
                    // Daytime and sleep both call enableV2ModeSpoMonitor, so both expect mode 1.
                    // They differ only in the value saved as the last mode.
                    if (BleManage.getInstance().megaV2Mode.mode != 1) {
                        showToast(R.string.chage_mode_error)
                        InAppUtils.get().saveLastMode(-1)
                    }
                }, { throwable ->
                    dismissProgressDialog()
                })

            } else { //其他版本的环切换模式无效
                showToast(getString(R.string.ring_not_support_sport))
            }
        }
        requireView().findViewById<LinearLayout>(R.id.ll_btn_start_sport).setOnClickListener {
            Log.i(TAG, "click start sport")
            if (!BleManage.getInstance().isI2CAndAccOK) {
                showMessageDialog(getString(R.string.error_i2c_acc_tip), getString(R.string.ok), null)
            } else if (BleManage.getInstance().batteryStatus == MegaBleBattery.charging.ordinal || BleManage.getInstance().batteryStatus == MegaBleBattery.full.ordinal) {
                showToast(getString(R.string.start_monitor_charging))
            } else if (BleManage.getInstance().batteryStatus == MegaBleBattery.lowPower.ordinal) {
                showToast(getString(R.string.start_monitor_lowpower))
            } else if (DeviceManage.get().ringVersion == 1) { //1代环，支持切换模式
                RxUtils.disposable(disposable)
                disposable = Observable.create(ObservableOnSubscribe<Boolean> { e ->
                    showProgressDialog(R.string.chage_mode)
                    BleManage.getInstance().enableV2ModeSport()
                    e.onNext(true)
                }).delay(2, TimeUnit.SECONDS).subscribe({ aBoolean ->
                    dismissProgressDialog()
                    // Sport expects mode 2. Unlike daytime and sleep, it saves no last mode and
                    // resets nothing on failure.
                    if (BleManage.getInstance().megaV2Mode.mode != 2)
                        showToast(R.string.chage_mode_error)
                }, { throwable ->
                    dismissProgressDialog()
                })

            } else { //其他版本的环切换模式无效
                showToast(getString(R.string.ring_not_support_sport))
            }
        }
        requireView().findViewById<LinearLayout>(R.id.ll_btn_start_sleep).setOnClickListener {
            Log.i(TAG, "click start sleep")
            if (!BleManage.getInstance().isI2CAndAccOK) {
                showMessageDialog(getString(R.string.error_i2c_acc_tip), getString(R.string.ok), null)
            } else if (BleManage.getInstance().batteryStatus == MegaBleBattery.charging.ordinal || BleManage.getInstance().batteryStatus == MegaBleBattery.full.ordinal) {
                showToast(getString(R.string.start_monitor_charging))
            } else if (BleManage.getInstance().batteryStatus == MegaBleBattery.lowPower.ordinal) {
                showToast(getString(R.string.start_monitor_lowpower))
            } else if (DeviceManage.get().ringVersion == 1) { //1代环，支持切换模式
                // The sleep button saves the literal 1 as the last mode, while daytime saves
                // Constants.MODE_DAYTIME.
                InAppUtils.get().saveLastMode(1)
                RxUtils.disposable(disposable)
                disposable = Observable.create(ObservableOnSubscribe<Boolean> { e ->
                    showProgressDialog(R.string.chage_mode)
                    BleManage.getInstance().enableV2ModeSpoMonitor()
                    e.onNext(true)
                }).delay(2, TimeUnit.SECONDS).subscribe({ aBoolean ->
                    dismissProgressDialog()
                    if (BleManage.getInstance().megaV2Mode.mode != 1) {
                        showToast(R.string.chage_mode_error)
                        InAppUtils.get().saveLastMode(-1)
                    }
                }, { throwable ->
                    dismissProgressDialog()
                })

            } else { //其他版本的环切换模式无效
                showToast(getString(R.string.ring_not_support_sport))
            }
        }
        requireView().findViewById<FrameLayout>(R.id.ll_add_device).setOnClickListener {
            // Fine location is required before the add-device flow. When it is missing, the
            // permission is only requested (request code 1) and the flow is not started; the user
            // must click again.
            if (ContextCompat.checkSelfPermission(context!!, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(arrayOf(Manifest.permission.ACCESS_FINE_LOCATION), 1)
            } else {
                // Stops this fragment's BLE callbacks while the add-device screens run. The result
                // comes back under request code 1.
                BleManage.getInstance().unregister(this)
                val b = Bundle()
                b.putInt("type", 1)
                b.putBoolean("add_device", true)
                IntentUtils.startFragmentForResult(this, FragmentChargeAndWearHelp::class.java, 1, b)
            }
        }
        requireView().findViewById<TextView>(R.id.tv_reconnect).setOnClickListener {
            if (BleManage.getInstance().bleIsOpen()) {
                // The state is set to CONNECTING before updateState so the UI shows connecting
                // while the scan runs. If Bluetooth is off, only openBle is called and no scan
                // starts.
                BleManage.getInstance().state = BleManage.STATE.CONNECTING
                updateState()
                scanLeDevices()
            } else {
                BleManage.getInstance().openBle(this@HomeFragment)
            }
        }
        msgLayout.setOnMsgLayoutListener(object : MsgLayout.OnMsgLayoutListener {
            override fun onErrorViewClick() {
                showMsgState(MsgLayout.MsgState.STATE_LOADING)
                viewModel.loadHomeData()
            }
        })
        requireView().findViewById<CardView>(R.id.card_sleep).setOnClickListener {
            // An _id of -1 marks an empty report, so the card click does nothing, the same as for
            // null.
            if (sleepData != null && sleepData!!._id != -1)
                FragmentSleepReportDetail.start(this, sleepData!!.objectId, false)
        }
        requireView().findViewById<CardView>(R.id.card_sport).setOnClickListener {
            if (sportData != null && sportData!!._id != -1)
                FragmentWorkoutReportDetail.start(this, sportData!!.objectId)
        }
        requireView().findViewById<CardView>(R.id.card_daily).setOnClickListener {
            FragmentDailyReportDetail.start(it.context)
        }
        requireView().findViewById<ImageView>(R.id.iv_ring_pic).setOnClickListener {
            IntentUtils.startFragmentForResult(this, FragmentBoundDeviceDetail::class.java, -1)
        }
        requireView().findViewById<FrameLayout>(R.id.fl_info).setOnClickListener {
            showChargeInfo()
        }
        requireView().findViewById<TextView>(R.id.tv_live_statues).setOnClickListener {
            // The status text is compared with off_hand_tip, so help opens only while that tip is
            // displayed. The help type is 1 for ring version 1 and 0 otherwise.
            if (resources.getString(R.string.off_hand_tip) == requireView().findViewById<TextView>(R.id.tv_live_statues).text.toString()) {
                if (DeviceManage.get().ringVersion == 1) {
                    IntentUtils.startFragment(requireContext(), FragmentRingUseHelp::class.java, Bundle().apply { putInt("type", 1) })
                } else {
                    IntentUtils.startFragment(requireContext(), FragmentRingUseHelp::class.java, Bundle().apply { putInt("type", 0) })
                }
            }
        }
        requireView().findViewById<ImageView>(R.id.iv_close_tip).setOnClickListener {
            requireView().findViewById<LinearLayout>(R.id.ll_upload_tip).visibility = View.GONE
        }
        requireView().findViewById<TextView>(R.id.tv_upload_report_tip_append).setOnClickListener {
            uploadData(false)
        }

        requireView().findViewById<ConstraintLayout>(R.id.con_temperature).setOnClickListener {
            Log.i(TAG, "click start temperature")
            if (!BleManage.getInstance().isI2CAndAccOK) {
                showMessageDialog(getString(R.string.error_i2c_acc_tip), getString(R.string.ok), null)
            } else if (BleManage.getInstance().batteryStatus == MegaBleBattery.charging.ordinal || BleManage.getInstance().batteryStatus == MegaBleBattery.full.ordinal) {
                showToast(getString(R.string.start_monitor_charging))
            } else if (BleManage.getInstance().batteryStatus == MegaBleBattery.lowPower.ordinal) {
                showToast(getString(R.string.start_monitor_lowpower))
            } else {
                // The finished flag is cleared before a new temperature measurement is started.
                if (finishTemp) {
                    finishTemp = false
                }
                BleManage.getInstance().enableTemp(true)
            }
        }
        requireView().findViewById<CardView>(R.id.card_bp).setOnClickListener {
            Log.i(TAG, "click start bp")
            if (!BleManage.getInstance().isI2CAndAccOK) {
                showMessageDialog(getString(R.string.error_i2c_acc_tip), getString(R.string.ok), null)
            } else if (BleManage.getInstance().batteryStatus == MegaBleBattery.charging.ordinal || BleManage.getInstance().batteryStatus == MegaBleBattery.full.ordinal) {
                showToast(getString(R.string.start_monitor_charging))
            } else if (BleManage.getInstance().batteryStatus == MegaBleBattery.lowPower.ordinal) {
                showToast(getString(R.string.start_monitor_lowpower))
            } else {
                FragmentBpStepOne.launch(this@HomeFragment)
            }
        }

        // sleepData and sportData are always replaced, even with null. The daily and step lists
        // are replaced only when the new list is non-empty; otherwise the previous entries stay
        // shown.
        viewModel.loadHomeDataRes.observe(this, {
            if (it.isSuccess) {
                it.getOrNull()!!.run {
                    // Only the full load updates the stored ring entity and rechecks versions. The
                    // update path below leaves them unchanged.
                    if (deviceEntity != null) {
                        DeviceManage.get().ringEntity = deviceEntity
                        DeviceManage.get().checkVersions()
                    }
                    this@HomeFragment.sleepData = this.sleepData
                    this@HomeFragment.sportData = this.sportData
                    if (dailyList.isNotEmpty()) {
                        ringDailyEntities.clear()
                        ringDailyEntities.addAll(dailyList)
                    }
                    if (stepsList.isNotEmpty()) {
                        this@HomeFragment.stepsList.clear()
                        this@HomeFragment.stepsList.addAll(stepsList)
                    }
                    fillReportData()
                }
            } else {
                Log.i(TAG, "load home data error:" + it.exceptionOrNull())
                showMsgState(MsgLayout.MsgState.STATE_ERROR)
            }
        })
        // A failed update is ignored, so the last shown data stays in place.
        viewModel.updateHomeDataRes.observe(this, {
            if (it.isSuccess) {
                it.getOrNull()!!.run {
                    this@HomeFragment.sleepData = this.sleepData
                    this@HomeFragment.sportData = this.sportData
                    if (dailyList.isNotEmpty()) {
                        ringDailyEntities.clear()
                        ringDailyEntities.addAll(dailyList)
                    }
                    if (stepsList.isNotEmpty()) {
                        this@HomeFragment.stepsList.clear()
                        this@HomeFragment.stepsList.addAll(stepsList)
                    }
                    fillReportData()
                }
            }
        })
        viewModel.updateTokenRes.observe(this, {
            // The progress dialog is dismissed for every result. The token result is applied only
            // when a ring entity is stored.
            dismissProgressDialog()
            if (DeviceManage.get().ringEntity != null) {
                if (it.isSuccess) {
                    Log.i(TAG, "update token success")
                    // On success, the ring's current BLE token is recorded as the entity's random.
                    // On failure, the ring is disconnected.
                    DeviceManage.get().ringEntity.random = BleManage.getInstance().token
                } else {
                    Log.e(TAG, LCStatusCode.parseException(it.exceptionOrNull()))
                    BleManage.getInstance().disConnect()
                }
            }
        })
        requireView().findViewById<Button>(R.id.btn_add).setOnClickListener {
            // Routes through ll_add_device so this button gets the same permission check and flow.
            requireView().findViewById<FrameLayout>(R.id.ll_add_device).performClick()
        }
    }

    companion object {
        /**
         * Always attaches an empty Bundle; no arguments are read from it here.
         */
        @JvmStatic
        fun newInstance() = HomeFragment().apply { arguments = Bundle() }
    }

}
