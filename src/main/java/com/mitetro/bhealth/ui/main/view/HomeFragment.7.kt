package com.mitetro.bhealth.ui.main.view

import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.cardview.widget.CardView

import com.mitetro.bhealth.R
import com.mitetro.bhealth.base.BaseFragment
import com.mitetro.bhealth.ring.bean.event.RingMsgEvent
import com.mitetro.bhealth.ring.utils.BleManage
import com.mitetro.bhealth.ring.utils.RxUtils
import com.mitetro.bhealth.ring.utils.Spo2AlertUtils
import com.mitetro.bhealth.ring.widgets.AnimTextView
import com.mitetro.bhealth.ring.widgets.dialogs.UpdateDialog
import com.mitetro.bhealth.ui.main.viewmodel.MainViewModel
import com.mitetro.bhealth.ui.monitor.MonitoringActivity
import com.mitetro.bhealth.ui.monitor.SportActivity
import com.mitetro.bhealth.ui.monitor.TemperatureActivity
import com.mitetro.bhealth.utils.DeviceManage
import com.mitetro.bhealth.utils.Log

import io.mega.megablelib.enums.MegaBleBattery
import io.reactivex.disposables.Disposable
import java.util.Locale
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Home screen that reacts to ring events posted through EventBus. It is also the upload listener
 * that BleManage checks before drawing sync progress.
 */
class HomeFragment : BaseFragment(),BleManage.OnUploadDataListener  {
    lateinit var viewModel: MainViewModel
    /**
     * Disposed when operation 213 reports status 0x00, just before SportActivity starts.
     */
    var disposable: Disposable? = null
    private var mUpdateDialog: UpdateDialog? = null
    /**
     * When true, a 0x00 result for operation 220 no longer opens TemperatureActivity.
     */
    private var finishTemp = false

    companion object {

        /**
         * Creates a new instance of this fragment.
         */
        @JvmStatic
        fun newInstance() =
                HomeFragment().apply {
                    // An empty Bundle, so that arguments is never null.
                    arguments = Bundle().apply {

                    }
                }
    }

    /**
     * Delivered on the main thread because every branch touches views. Every branch uses `view!!`,
     * so an event that arrives before the view exists or after it is destroyed throws.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMsgEvent(event: RingMsgEvent) {
        // Actions not listed here are ignored.
        when (event.action) {
            2 -> {
                updateState()
                view!!.findViewById<LinearLayout>(R.id.ll_btn).visibility = View.VISIBLE
                checkShowTemperatureBtn()
                view!!.findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
                view!!.findViewById<TextView>(R.id.tv_connect_state).visibility = View.GONE
                // with normal battery in mode 3 on ring version 1, turn on live SpO2
                if (BleManage.getInstance().batteryStatus != MegaBleBattery.lowPower.ordinal
                        && BleManage.getInstance().megaV2Mode.mode == 3
                        && DeviceManage.get().ringVersion == 1
                        && BleManage.getInstance().batteryStatus == MegaBleBattery.normal.ordinal) {
                    BleManage.getInstance().enableV2ModeLiveSpo()
                }
            }
            RingMsgEvent.BLE_DEVICE_CONNECTED -> {
                Log.i(TAG,"BLE_DEVICE_CONNECTED")
                updateState()
            }
            RingMsgEvent.BLE_DEVICE_DISCONNECTED -> {
                Log.i(TAG,"BLE_DEVICE_DISCONNECTED")
                // The update dialog is dismissed only while it is added.
                if (mUpdateDialog?.isAdded==true){
                    mUpdateDialog?.dismiss()
                }
                dismissShakeView()
                hiddenMessageDialog()
                updateState()
            }
            7 -> {
                showToast(getString(R.string.ring_connect_failed))
                updateState()
            }
            8 -> {
                // The shake view shows only when this fragment is registered with BleManage and no
                // new ring is being bound.
                if (BleManage.getInstance().isRegistered(this) && !BleManage.getInstance().isBindNewRing) {
                    showShakeView()
                }
            }
            10 -> {
                updateState()
            }
            11 -> {
                initBatteryState()
            }
            12 -> {
                // data sync progress
                Log.i(TAG, "onMsgEvent: ${BleManage.getInstance().state}")
                // Progress is drawn only while this fragment is the registered upload listener.
                // Otherwise the event only logs.
                if (BleManage.getInstance().onUploadDataListener is HomeFragment) {
                    // The visibility swap runs only when the status line is not already showing,
                    // so later progress events just update the text.
                    if (view!!.findViewById<TextView>(R.id.tv_connect_state).visibility != View.VISIBLE) {
                        view!!.findViewById<LinearLayout>(R.id.ll_btn).visibility = View.GONE
                        view!!.findViewById<CardView>(R.id.card_bp).visibility = View.GONE
                        view!!.findViewById<ProgressBar>(R.id.progressBar).visibility = View.VISIBLE
                        view!!.findViewById<TextView>(R.id.tv_connect_state).visibility = View.VISIBLE
                    }
                    // Locale.ENGLISH keeps the digits ASCII. For example, a progress of 42 is
                    // formatted into syncing_progress as 42 on every locale.
                    view!!.findViewById<TextView>(R.id.tv_connect_state).text = String.format(Locale.ENGLISH, getString(R.string.syncing_progress), BleManage.getInstance().syncingDataProgress)
                }
            }
            15 -> {
                // result of an operation sent to the ring
                Log.i(TAG, "operate:${Integer.toHexString(BleManage.getInstance().operationType)}, isVisible:$isVisible, operate status:${BleManage.getInstance().operationStatus}")
                // Read once for the status switch and for the fallback log below.
                val operationStatus = BleManage.getInstance().operationStatus
                val operationTypeHex = Integer.toHexString(BleManage.getInstance().operationType)
                // Status 0x00 dispatches on operationType. Other statuses are handled the same way
                // for every operation type.
                when (operationStatus) {
                    0x00 -> {
                        if (BleManage.getInstance().operationType == 215) {
                            view!!.findViewById<LinearLayout>(R.id.ll_btn).visibility = View.VISIBLE
                            checkShowTemperatureBtn()
                            view!!.findViewById<TextView>(R.id.tv_connect_state).visibility = View.GONE
                            view!!.findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
                        } else if (BleManage.getInstance().operationType == 208) {
                            // The activity cast and `!!` assume the host is a MainActivity and the
                            // fragment is attached. Otherwise this throws. Monitoring opens only
                            // when visible and in the foreground.
                            if (isVisible && (activity as MainActivity?)!!.isAppOnForeground()) {
                                dismissProgressDialog()
                                Spo2AlertUtils.getInstance().resetState()
                                MonitoringActivity.start(this, 3)
                            }
                        } else if (BleManage.getInstance().operationType == 235) {
                            if (BleManage.getInstance().onUploadDataListener is HomeFragment
                                    && BleManage.getInstance().state == BleManage.STATE.SYNC_DATA) {
                                view!!.findViewById<TextView>(R.id.tv_connect_state).text = getString(R.string.syncing_data)
                            }
                        } else if (BleManage.getInstance().operationType == 237) {
                            // Ring version 1 only re-reads the V2 mode here. Other versions act
                            // only on normal battery: mode 1 opens monitoring when visible and in
                            // the foreground, and mode 3 queues a data sync when visible.
                            if (DeviceManage.get().ringVersion == 1) {
                                BleManage.getInstance().getV2Mode()
                            } else if (BleManage.getInstance().batteryStatus == MegaBleBattery.normal.ordinal) {
                                if (isVisible && (activity as MainActivity?)!!.isAppOnForeground()
                                        && BleManage.getInstance().megaV2Mode != null
                                        && BleManage.getInstance().megaV2Mode.mode == 1) {
                                    MonitoringActivity.start(this, 3)
                                } else if (BleManage.getInstance().batteryStatus != MegaBleBattery.lowPower.ordinal
                                        && BleManage.getInstance().megaV2Mode != null
                                        && BleManage.getInstance().megaV2Mode.mode == 3
                                        && isVisible) {
                                    BleManage.getInstance().queueSyncData()
                                }
                            }
                        } else if (BleManage.getInstance().operationType == 213) {
                            dismissProgressDialog()
                            // The pending subscription is disposed before SportActivity opens.
                            RxUtils.disposable(disposable)
                            SportActivity.start(this, 3)
                        } else if (BleManage.getInstance().operationType == 220) {
                            // This return leaves onMsgEvent entirely, so TemperatureActivity is
                            // not started once finishTemp is set.
                            if (finishTemp) return
                            TemperatureActivity.start(this, 3)
                        }
                    }
                    0xA1 -> {
                        // low battery
                        dismissProgressDialog()
                        initBatteryState()
                        view!!.findViewById<LinearLayout>(R.id.ll_battery).visibility = View.VISIBLE
                        val type = BleManage.getInstance().operationType
                        // Only types 208 and 213 get the low-power toast. All types get the
                        // battery row and the buttons back.
                        if (type == 208 || type == 213) {
                            showToast(getString(R.string.start_monitor_lowpower))
                        }
                        view!!.findViewById<LinearLayout>(R.id.ll_btn).visibility = View.VISIBLE
                        checkShowTemperatureBtn()
                        view!!.findViewById<TextView>(R.id.tv_connect_state).visibility = View.GONE
                        view!!.findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
                    }
                    0xA5 -> {
                        // During a new ring bind this status is ignored. Otherwise the app
                        // disconnects before showing the mapped error.
                        if (BleManage.getInstance().isBindNewRing) return
                        BleManage.getInstance().disConnect()
                        showMessageDialog(BleManage.getInstance().handleBleError(BleManage.getInstance().operationStatus), getString(R.string.ok), null)
                    }
                    0xA7 -> {
                        Log.i(TAG,"isShow:$isVisible")
                        // Runs only while visible and with no message dialog open, so a repeated
                        // event cannot stack dialogs. When hidden, the event is dropped and the
                        // views and connection stay as they are.
                        if (isVisible && !isMessageDialogShowing()) {
                            showMessageDialog(getString(R.string.battery_error), getString(R.string.ok), null)
                            dismissProgressDialog()
                            updateState()
                            view!!.findViewById<LinearLayout>(R.id.ll_btn).visibility = View.VISIBLE
                            checkShowTemperatureBtn()
                            view!!.findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
                            view!!.findViewById<TextView>(R.id.tv_connect_state).visibility = View.GONE
                            // The disconnect comes after the buttons and status line are restored.
                            BleManage.getInstance().disConnect()
                        }
                    }
                    else -> {
                        // Status 0x02 is ignored, and so is any status while a new ring is being
                        // bound. Every other status disconnects and shows the message that
                        // handleBleError maps from the code.
                        if (!BleManage.getInstance().isBindNewRing && operationStatus != 0x02) {
                            dismissProgressDialog()
                            BleManage.getInstance().disConnect()
                            showMessageDialog(BleManage.getInstance().handleBleError(BleManage.getInstance().operationStatus), getString(R.string.ok), null)

                            // Logs the operation type in hex and the status code in decimal.
                            // Locale.ENGLISH keeps the digits ASCII on any device locale.
                            Log.d(TAG, String.format(Locale.ENGLISH, "发送指令类型:%s, 返回码:%d", operationTypeHex, BleManage.getInstance().operationStatus))
                        }
                    }
                }
            }
            18 -> {
                // This return leaves onMsgEvent entirely, so nothing is dismissed while a new ring
                // is being bound.
                if (BleManage.getInstance().isBindNewRing) return
                dismissProgressDialog()
                dismissShakeView()
                // The state is forced to DISCONNECTED before updateState runs, so the redraw sees
                // the new state.
                BleManage.getInstance().setState(BleManage.STATE.DISCONNECTED)
                hiddenMessageDialog()
                updateState()
            }
            19 -> {
                // The force-bind dialog shows only when this fragment is registered with BleManage
                // and no new ring is being bound.
                if (BleManage.getInstance().isRegistered(this) && !BleManage.getInstance().isBindNewRing) {
                    showCancelMessageDialog("该戒指已经被其他人绑定，您确定要强制绑定吗?", "确定", "取消", {}, {})
                }
            }
            21 -> {
                // ringEntity must be non-null because its objectId is read. The binding progress
                // dialog stays up until the token update finishes elsewhere.
                if (BleManage.getInstance().isRegistered(this) && DeviceManage.get().ringEntity != null && !BleManage.getInstance().isBindNewRing) {
                    dismissShakeView()
                    showProgressDialog(getString(R.string.binding_now))
                    viewModel.updateDeviceToken(DeviceManage.get().ringEntity.objectId, BleManage.getInstance().token)
                }
            }
            22 -> {
                // live SpO2 monitor data
                val liveSpoMonitor = BleManage.getInstance().liveSpoMonitor
                // Live data first swaps the add-device panel for the content, restores the buttons
                // and hides the progress bar. Each step is skipped when already in place.
                if (view!!.findViewById<LinearLayout>(R.id.ll_content).visibility != View.VISIBLE) {
                    view!!.findViewById<LinearLayout>(R.id.ll_content).visibility = View.VISIBLE
                    view!!.findViewById<FrameLayout>(R.id.ll_add_device).visibility = View.GONE
                }
                if (view!!.findViewById<LinearLayout>(R.id.ll_btn).visibility != View.VISIBLE) {
                    view!!.findViewById<LinearLayout>(R.id.ll_btn).visibility = View.VISIBLE
                    view!!.findViewById<TextView>(R.id.tv_connect_state).visibility = View.GONE
                }
                if (view!!.findViewById<ProgressBar>(R.id.progressBar).visibility == View.VISIBLE) {
                    view!!.findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
                }
                if (liveSpoMonitor != null) {
                    // A reading whose spo equals 37 is treated as status 2, so it takes the red,
                    // stopped branch below instead of showing the number.
                    if (liveSpoMonitor.spo == 37) {
                        liveSpoMonitor.status = 2
                    }
                    // Status 0 animates and shows pr and spo. Status 1 keeps the animation but
                    // shows dashes. Any other status stops the animation, shows dashes and turns
                    // both readouts red. All three show the keep_tranquillization hint.
                    if (liveSpoMonitor.status == 0) {
                        view!!.findViewById<AnimTextView>(R.id.tv_live_hr).play()
                        view!!.findViewById<AnimTextView>(R.id.tv_live_spo).play()
                        view!!.findViewById<AnimTextView>(R.id.tv_live_hr).setTextColor(Color.parseColor("#1dab24"))
                        view!!.findViewById<AnimTextView>(R.id.tv_live_spo).setTextColor(Color.parseColor("#0e85ff"))
                        view!!.findViewById<AnimTextView>(R.id.tv_live_hr).text = "${liveSpoMonitor.pr}"
                        view!!.findViewById<AnimTextView>(R.id.tv_live_spo).text = "${liveSpoMonitor.spo}"
                        view!!.findViewById<TextView>(R.id.tv_live_statues).visibility = View.VISIBLE
                        view!!.findViewById<TextView>(R.id.tv_live_statues).setText(R.string.keep_tranquillization)
                    } else {
                        view!!.findViewById<AnimTextView>(R.id.tv_live_hr).text = "- -"
                        view!!.findViewById<AnimTextView>(R.id.tv_live_spo).text = "- -"
                        if (liveSpoMonitor.status == 1) {
                            view!!.findViewById<AnimTextView>(R.id.tv_live_hr).play()
                            view!!.findViewById<AnimTextView>(R.id.tv_live_spo).play()
                            view!!.findViewById<AnimTextView>(R.id.tv_live_hr).setTextColor(Color.parseColor("#1dab24"))
                            view!!.findViewById<AnimTextView>(R.id.tv_live_spo).setTextColor(Color.parseColor("#0e85ff"))
                            view!!.findViewById<TextView>(R.id.tv_live_statues).visibility = View.VISIBLE
                            view!!.findViewById<TextView>(R.id.tv_live_statues).setText(R.string.keep_tranquillization)
                        } else {
                            view!!.findViewById<AnimTextView>(R.id.tv_live_hr).stop()
                            view!!.findViewById<AnimTextView>(R.id.tv_live_spo).stop()
                            view!!.findViewById<AnimTextView>(R.id.tv_live_hr).setTextColor(Color.RED)
                            view!!.findViewById<AnimTextView>(R.id.tv_live_spo).setTextColor(Color.RED)
                            view!!.findViewById<TextView>(R.id.tv_live_statues).visibility = View.VISIBLE
                            view!!.findViewById<TextView>(R.id.tv_live_statues).setText(R.string.keep_tranquillization)
                        }
                    }
                }
            }
            23 -> {
                updateMode()
            }
            25 -> {
                dismissShakeView()
                initBatteryState()
                uploadData(false)
                BleManage.getInstance().getV2Mode()
            }
            26 -> {
                view!!.findViewById<AnimTextView>(R.id.tv_live_hr).stop()
                view!!.findViewById<AnimTextView>(R.id.tv_live_spo).stop()
                view!!.findViewById<TextView>(R.id.tv_live_statues).visibility = View.INVISIBLE
                view!!.findViewById<AnimTextView>(R.id.tv_live_hr).text = "- -"
                view!!.findViewById<AnimTextView>(R.id.tv_live_spo).text = "- -"
                // The live readouts are cleared before a data sync is queued.
                updateState()
                BleManage.getInstance().queueSyncData()
            }
            27 -> {
                updateState()
                // Only ring version 1 re-enables live SpO2 and switches to the syncing display.
                // Other versions just refresh the state.
                if (DeviceManage.get().ringVersion == 1) {
                    BleManage.getInstance().enableV2ModeLiveSpo()
                    if (view!!.findViewById<TextView>(R.id.tv_connect_state).visibility != View.VISIBLE) {
                        view!!.findViewById<LinearLayout>(R.id.ll_btn).visibility = View.GONE
                        view!!.findViewById<CardView>(R.id.card_bp).visibility = View.GONE
                        view!!.findViewById<ProgressBar>(R.id.progressBar).visibility = View.VISIBLE
                        view!!.findViewById<TextView>(R.id.tv_connect_state).visibility = View.VISIBLE
                    }
                    view!!.findViewById<TextView>(R.id.tv_connect_state).text = getString(R.string.syncing_data)
                }
            }
            28 -> {
                val megaBleLive = BleManage.getInstance().megaBleLive
                if (megaBleLive != null) {
                    view!!.findViewById<AnimTextView>(R.id.tv_live_hr).play()
                    view!!.findViewById<AnimTextView>(R.id.tv_live_spo).play()
                    // A status other than 0, 1 or 2 leaves the previous text in place while the
                    // animation plays.
                    if (megaBleLive.status == 0) {
                        view!!.findViewById<AnimTextView>(R.id.tv_live_hr).text = "${megaBleLive.hr}"
                        view!!.findViewById<AnimTextView>(R.id.tv_live_spo).text = "${megaBleLive.spo}"
                    } else if (megaBleLive.status == 2) {
                        view!!.findViewById<AnimTextView>(R.id.tv_live_hr).text = "- -"
                        view!!.findViewById<AnimTextView>(R.id.tv_live_spo).text = "- -"
                    } else if (megaBleLive.status == 1) {
                        view!!.findViewById<AnimTextView>(R.id.tv_live_hr).text = "- -"
                        view!!.findViewById<AnimTextView>(R.id.tv_live_spo).text = "- -"
                    }
                }
            }
            29 -> {
                initBatteryState()
            }
            30 -> {
                updateState()
            }
            32 -> {
                // connecting
                view!!.findViewById<TextView>(R.id.tv_connect_fail).visibility = View.GONE
                view!!.findViewById<TextView>(R.id.tv_reconnect).visibility = View.GONE
                view!!.findViewById<LinearLayout>(R.id.ll_live_data).visibility = View.VISIBLE
                view!!.findViewById<LinearLayout>(R.id.ll_btn).visibility = View.GONE
                view!!.findViewById<CardView>(R.id.card_bp).visibility = View.GONE
                view!!.findViewById<ProgressBar>(R.id.progressBar).visibility = View.VISIBLE
                view!!.findViewById<TextView>(R.id.tv_connect_state).visibility = View.VISIBLE
                view!!.findViewById<LinearLayout>(R.id.ll_battery).visibility = View.INVISIBLE
                view!!.findViewById<TextView>(R.id.tv_connect_state).text = resources.getText(R.string.home_connecting)
            }
            34 -> {
                // Monitoring opens only in V2 mode 1 with normal battery while the app is in the
                // foreground.
                if (BleManage.getInstance().megaV2Mode.mode == 1
                        && BleManage.getInstance().batteryStatus == MegaBleBattery.normal.ordinal
                        && (activity as MainActivity?)!!.isAppOnForeground()) {
                    MonitoringActivity.start(this, 3)
                }
            }
            35 -> {
                // This return leaves onMsgEvent entirely while a new ring is being bound.
                // Otherwise the app disconnects first and then shows the customized-ring tip.
                if(BleManage.getInstance().isBindNewRing) return
                BleManage.getInstance().disConnect()
                showCancelMessageDialog(getString(R.string.customized_ring_tip),getString(R.string.ok),false) {
                }
            }
            38 -> {
                // The error is reported to the update dialog only while it is added.
                if (mUpdateDialog?.isAdded == true) {
                    mUpdateDialog!!.updateError()
                }
            }
        }
    }

    }
