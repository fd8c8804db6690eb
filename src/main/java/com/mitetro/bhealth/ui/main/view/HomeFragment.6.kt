package com.mitetro.bhealth.ui.main.view

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.provider.Settings
import android.text.TextUtils
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import com.mitetro.bhealth.R
import com.mitetro.bhealth.base.BaseFragment
import com.mitetro.bhealth.bean.constants.Constants
import com.mitetro.bhealth.bean.event.MsgEvent
import com.mitetro.bhealth.ring.utils.BleManage
import com.mitetro.bhealth.ring.utils.RxUtils
import com.mitetro.bhealth.ring.utils.Spo2AlertUtils
import com.mitetro.bhealth.ring.widgets.dialogs.FragmentChargeInfo
import com.mitetro.bhealth.ring.widgets.dialogs.UpdateDialog
import com.mitetro.bhealth.ui.monitor.MonitoringActivity
import com.mitetro.bhealth.ui.monitor.SportActivity
import com.mitetro.bhealth.ui.report.view.FragmentDaytimeReportDetail
import com.mitetro.bhealth.ui.report.view.FragmentSleepReportDetail
import com.mitetro.bhealth.ui.report.view.FragmentWorkoutReportDetail
import com.mitetro.bhealth.utils.DeviceManage
import com.mitetro.bhealth.utils.Log
import io.mega.megablelib.enums.MegaBleBattery
import io.reactivex.disposables.Disposable
import java.util.Timer
import java.util.TimerTask
import org.greenrobot.eventbus.EventBus

/**
 * Home tab fragment. It receives upload results from BleManage through OnUploadDataListener.
 */
class HomeFragment: BaseFragment(), BleManage.OnUploadDataListener {

    private var disposable: Disposable? = null
    private var mUpdateDialog: UpdateDialog? = null
    private var fragmentChargeInfo: FragmentChargeInfo? = null
    private var finishTemp = false

    companion object {
        @JvmStatic
        fun newInstance(): HomeFragment {
            val bundle = Bundle()
            val fragment = HomeFragment()
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Registers with BleManage for every request code before dispatching, because
        // onDestroyView unregisters it.
        BleManage.getInstance().register(this)
        Log.i(TAG, "onActivityResult: $requestCode $resultCode")
        when (requestCode) {
            1 -> {
                if (resultCode == Activity.RESULT_OK) {
                    // Without a bound ring this returns quietly, skipping bindRingSuccess and
                    // checkVersions.
                    val ringEntity = DeviceManage.get().ringEntity ?: return
                    bindRingSuccess()
                    checkVersions()
                    Log.i(TAG, "onActivityResult: bind ring success")
                }
            }
            2 -> {
                if (resultCode == Activity.RESULT_OK) {
                    Log.i(TAG, "onActivityResult: open ble success")
                    val ringEntity = DeviceManage.get().ringEntity
                    if (ringEntity != null) {
                        // Scans 2000 ms after Bluetooth is turned on. TimerTask runs on the
                        // Timer's own thread, so scanLeDevices runs off the main thread.
                        Timer().schedule(object : TimerTask(){
                            override fun run() {
                                scanLeDevices()
                            }
                        }, 2000)
                    }
                } else {
                    showMessageDialog(getString(R.string.ble_not_open), getString(R.string.ok),
                        DialogInterface.OnClickListener { _, _ ->
                            val intent = Intent(Settings.ACTION_BLUETOOTH_SETTINGS)
                            // Request code 4 comes back to the branch below, which rescans only if
                            // Bluetooth is now on.
                            startActivityForResult(intent, 4)
                            hiddenMessageDialog()
                        })

                    Log.i(TAG, "onActivityResult:open ble failed")
                    updateState()
                }
            }
            3 -> {
                // Results for request 3 come from MonitoringActivity and SportActivity, started in
                // onHiddenChanged. Upload callbacks are pointed back at this fragment.
                BleManage.getInstance().setOnUploadDataListener(this)
                if (data != null) {
                    // A true "stopTemp" extra ends handling here, so no report opens and no tab is
                    // selected.
                    finishTemp = data.getBooleanExtra("stopTemp", false);
                    android.util.Log.i(TAG, finishTemp.toString())
                    if (finishTemp)
                        return
                }
                if (resultCode == Activity.RESULT_OK) {
                    updateUploadTip(false)
                    // A RESULT_OK for request 3 must carry data.
                    val objectId = data!!.getStringExtra("objectId")
                    val type = data.getIntExtra("type", -1)
                    // Type 2 opens a workout report, 0 or 1 a sleep report, and
                    // Constants.MODE_DAYTIME a daytime report. A missing type reads as -1 and
                    // opens nothing.
                    if (!TextUtils.isEmpty(objectId) && type != -1) {
                        if (type == 2) {
                            FragmentWorkoutReportDetail.start(this, objectId)
                        } else if (type == 1 || type == 0) {
                            FragmentSleepReportDetail.start(this, objectId, true)
                        } else if (type == Constants.MODE_DAYTIME) {
                            FragmentDaytimeReportDetail.start(this, objectId, true)
                        }
                    }
                    // The tab is still selected when no report opened; here a missing type
                    // defaults to 0.
                    val mainAct: MainActivity? = activity as MainActivity?
                    mainAct!!.selectTab(data.getIntExtra("type", 0), System.currentTimeMillis())
                }
            }
            4 -> {
                if (BleManage.getInstance().bleIsOpen()) {
                    val ringEntity = DeviceManage.get().ringEntity
                    if (ringEntity != null) {
                        scanLeDevices()
                    }
                }
            }

        }
    }

    override fun onComplete(objectId: String, type: Int, duration: Int, startAt: Long, endAt: Long) {
        // Upload callbacks may arrive on any thread. The view work is posted to the UI thread, and
        // only while the fragment is attached.
        if (isAdded && activity != null) {
            activity!!.runOnUiThread(object : Runnable{
                override fun run() {
                    dismissProgressDialog()
                    showToast(getString(R.string.upload_success))
                    EventBus.getDefault().post(MsgEvent(116))
                    requireView().findViewById<LinearLayout>(R.id.ll_btn).visibility = View.VISIBLE
                    checkShowTemperatureBtn()
                    requireView().findViewById<TextView>(R.id.tv_connect_state).visibility = View.GONE
                    requireView().findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
                    // Live mode resumes only when the battery status is normal.
                    if (BleManage.getInstance().batteryStatus == MegaBleBattery.normal.ordinal){
                        BleManage.getInstance().toggleLive(true)
                    }
                }
            })

        }
    }


    override fun onDestroyView(){

        // Subscriptions and listeners are dropped before the dialogs close, so no callback touches
        // a view being torn down. super runs last.
        RxUtils.disposable(disposable)
        EventBus.getDefault().unregister(this)
        BleManage.getInstance().unregister(this)
        mUpdateDialog?.dismiss()
        fragmentChargeInfo?.let { if (fragmentChargeInfo!!.isAdded) fragmentChargeInfo!!.dismiss() }
        Spo2AlertUtils.getInstance().resetSpo2AlertState()
        dismissShakeView()
        super.onDestroyView()
    }

    override fun onError(error: Throwable, time: Long){
        if (isAdded && activity != null) {
            activity!!.runOnUiThread(object : Runnable{
                override fun run() {
                    dismissProgressDialog()
                    // When hidden, the buttons and the failure toast are skipped, but the progress
                    // dialog still closes and live mode can still resume.
                    if (visible) {
                        requireView().findViewById<LinearLayout>(R.id.ll_btn).visibility = View.VISIBLE
                        checkShowTemperatureBtn()
                        requireView().findViewById<TextView>(R.id.tv_connect_state).visibility = View.GONE
                        requireView().findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
                        showToast(getString(R.string.upload_failed))
                    }
                    if (BleManage.getInstance().batteryStatus == MegaBleBattery.normal.ordinal){
                        BleManage.getInstance().toggleLive(true)
                    }
                }
            })

        }
    }

    /**
     * This runs on both hide and show. Without a bound ring, or with an empty objectId, only the
     * add-device panel is shown.
     */
    override fun onHiddenChanged(hidden: Boolean) {

        val ringEntity = DeviceManage.get().ringEntity
        if (ringEntity == null ||  TextUtils.isEmpty(ringEntity.objectId)) {
            requireView().findViewById<LinearLayout>(R.id.ll_content).visibility = View.GONE
            requireView().findViewById<FrameLayout>(R.id.ll_add_device).visibility = View.VISIBLE
            return
        }


        val megaV2Mode = BleManage.getInstance().megaV2Mode

        // Shown while idle and with the buttons not visible, so the bind-success layout is
        // rebuilt.
        if (!hidden && BleManage.getInstance().state == BleManage.STATE.IDLE && requireView().findViewById<LinearLayout>(R.id.ll_btn).visibility != View.VISIBLE){
            bindRingSuccess()
            return
        }
        // Mode 1 reopens monitoring only in the foreground with a normal battery, and mode 2
        // reopens sport only with a normal battery. Otherwise the state view is refreshed.
        if (!hidden && megaV2Mode != null && megaV2Mode.mode == 1){
                val mainActivity = activity as MainActivity?
                if (mainActivity?.isAppOnForeground!! && BleManage.getInstance().batteryStatus == MegaBleBattery.normal.ordinal) {
                    MonitoringActivity.start(
                        this,
                        3
                    )
                } else{
                    updateState()
                }
        } else if(!hidden && megaV2Mode != null && megaV2Mode.mode == 2){
            if (BleManage.getInstance().batteryStatus == MegaBleBattery.normal.ordinal) {
                SportActivity.start(this, 3)
            }else{
                updateState()
            }
        }
    }

}
