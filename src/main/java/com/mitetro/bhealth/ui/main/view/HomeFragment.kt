/*
 * Drives a health ring's home screen: the latest sleep, sport and daily-step summaries loaded
 * through MainViewModel, plus the ring's connection, battery, live pulse and SpO2 readings, and
 * the buttons that switch its mode. Ring news arrives as EventBus RingMsgEvent posts, and
 * onMsgEvent routes each one to updateState, initBatteryState, updateMode or uploadData. Those
 * methods all redraw the same views from the BleManage and DeviceManage singletons. uploadData
 * sends stored records one per RxJava chain and recurses, sharing isUploading, uploadCount and
 * uploadIndex with onNetConnEvent and onDestroyView. The registrations made in initViews2 must be
 * undone in onDestroyView, and sub-screens report back through onActivityResult codes 1 to 4.
 */
package com.mitetro.bhealth.ui.main.view

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.Paint
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.text.TextUtils
import android.util.Base64
import android.view.Gravity
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import cn.leancloud.AVObject
import com.mitetro.bhealth.R
import com.mitetro.bhealth.api.LCStatusCode
import com.mitetro.bhealth.app.GlobalContext
import com.mitetro.bhealth.base.BaseActivity
import com.mitetro.bhealth.base.BaseFragment
import com.mitetro.bhealth.bean.MsgType
import com.mitetro.bhealth.bean.UserLab
import com.mitetro.bhealth.bean.constants.Constants
import com.mitetro.bhealth.bean.event.MsgEvent
import com.mitetro.bhealth.bean.event.NetConnEvent
import com.mitetro.bhealth.bean.event.RefreshDeviceInfoEvent
import com.mitetro.bhealth.bean.server.FirmwareEntity
import com.mitetro.bhealth.bean.server.RingDailyEntity
import com.mitetro.bhealth.bean.server.RingSportEntity
import com.mitetro.bhealth.db.DBManager
import com.mitetro.bhealth.ring.bean.event.RingMsgEvent
import com.mitetro.bhealth.ring.utils.BleManage
import com.mitetro.bhealth.ring.utils.DataManager
import com.mitetro.bhealth.ring.utils.RxUtils
import com.mitetro.bhealth.ring.utils.Spo2AlertUtils
import com.mitetro.bhealth.ring.widgets.AnimTextView
import com.mitetro.bhealth.ring.widgets.dialogs.FragmentChargeInfo
import com.mitetro.bhealth.ring.widgets.dialogs.UpdateDialog
import com.mitetro.bhealth.ui.device.view.FragmentBoundDeviceDetail
import com.mitetro.bhealth.ui.device.view.FragmentSearchRing
import com.mitetro.bhealth.ui.help.FragmentChargeAndWearHelp
import com.mitetro.bhealth.ui.help.FragmentRingUseHelp
import com.mitetro.bhealth.ui.main.viewmodel.MainViewModel
import com.mitetro.bhealth.ui.me.UserInfoFragment
import com.mitetro.bhealth.ui.monitor.FragmentBpStepOne
import com.mitetro.bhealth.ui.monitor.MonitoringActivity
import com.mitetro.bhealth.ui.monitor.SportActivity
import com.mitetro.bhealth.ui.monitor.TemperatureActivity
import com.mitetro.bhealth.ui.report.view.FragmentDailyReportDetail
import com.mitetro.bhealth.ui.report.view.FragmentDaytimeReportDetail
import com.mitetro.bhealth.ui.report.view.FragmentSleepReportDetail
import com.mitetro.bhealth.ui.report.view.FragmentWorkoutReportDetail
import com.mitetro.bhealth.utils.ActivitiesManager
import com.mitetro.bhealth.utils.DateUtils
import com.mitetro.bhealth.utils.DeviceManage
import com.mitetro.bhealth.utils.IntentUtils
import com.mitetro.bhealth.utils.Log
import com.mitetro.bhealth.utils.StrategyUtil
import com.mitetro.bhealth.utils.StringUtils
import com.mitetro.bhealth.utils.TimeUtils
import com.mitetro.bhealth.utils.sp.InAppUtils
import com.mitetro.bhealth.widgets.MsgLayout
import com.mitetro.bhealth.widgets.dialog.DialogShakeRing
import com.mitetro.bhealth.widgets.imagview.GlideCircleImageView
import io.mega.megablelib.enums.MegaBleBattery
import io.reactivex.Observable
import io.reactivex.ObservableOnSubscribe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import java.util.Date
import java.util.Locale
import java.util.Timer
import java.util.TimerTask
import java.util.concurrent.TimeUnit
import kotlinx.android.synthetic.main.fragment_home.*
import kotlinx.android.synthetic.main.fragment_home.view.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Listens to the BleManage upload callbacks (onStartUpload, onComplete, onError). Each one wraps
 * its view work in runOnUiThread and does nothing once the fragment is no longer added to an
 * activity.
 */
class HomeFragment : BaseFragment(), BleManage.OnUploadDataListener {

    /**
     * Created in initViews2. setListener observes its LiveData and the BLE_TOKEN_RECEIVED branch
     * calls it, so both need initViews2 to have run first; reading an unset lateinit throws.
     */
    private lateinit var viewModel: MainViewModel
    /**
     * Latest daily records shown by fillReportData. The LiveData observers replace them only when
     * a non-empty list arrives, so an empty result keeps the previous values on screen.
     */
    private val ringDailyEntities = ArrayList<RingDailyEntity>()
    /**
     * Latest sleep report. Both null and an _id of -1 mean "no report", in fillReportData and in
     * the sleep card click alike.
     */
    private var sleepData: RingSportEntity? = null
    /**
     * Latest sport report, where null or an _id of -1 again means there is no report.
     */
    private var sportData: RingSportEntity? = null
    /**
     * Sport records whose steps are added to the daily steps. Like ringDailyEntities, it is
     * replaced only by a non-empty list.
     */
    private var stepsList = mutableListOf<RingSportEntity>()
    /**
     * Firmware update dialog. showRingDialog discards and rebuilds it whenever one is already
     * shown, and both a disconnect and onDestroyView dismiss it.
     */
    private var mUpdateDialog : UpdateDialog? = null
    /**
     * Charge info sheet, created on first use by showChargeInfo and reused after that.
     */
    private var fragmentChargeInfo: FragmentChargeInfo? = null
    /**
     * Shake prompt shown on KNOCK_DEVICE. dismissShakeView sets it back to null, so the next
     * prompt is built for whichever ring is stored at that moment.
     */
    private var dialogShakeRing: DialogShakeRing? = null
    /**
     * True from the first record of an upload pass until uploadData finds nothing left.
     * onNetConnEvent does not start a background pass while it is set, and onDestroyView clears
     * it.
     */
    private var isUploading = false
    /**
     * Set from the stopTemp extra of a request 3 result. While it is true, a successful operation
     * 220 report does not reopen TemperatureActivity; the temperature button clears it.
     */
    private var finishTemp = false
    /**
     * Holds the current mode-switch chain started by the mode buttons. Each new switch, operation
     * 213 and onDestroyView dispose it first.
     */
    private var disposable: Disposable? = null
    /**
     * The most recent per-record upload chain, disposed in onDestroyView.
     */
    private var uploadDisposable: Disposable? = null
    private var show = false
    /**
     * Number of pending records counted when a pass starts. A value of 0 means no pass is running,
     * which is how uploadData tells a first record from a later one.
     */
    private var uploadCount: Long = 0
    /**
     * Upload attempts made in the current pass. It is incremented before each record is sent, so
     * during a pass it runs from 1 to uploadCount.
     */
    private var uploadIndex = 0


    /**
     * Switches from the empty or add-device layouts to the connected-ring layout, shows the ring
     * picture and the action buttons, and hides the connecting spinner and text. Only after that
     * does it turn live data on. It runs after a successful bind (request 1), and from
     * onHiddenChanged when the ring is IDLE but the buttons are still hidden.
     */
    private fun bindRingSuccess() {
        if (con_no_data_and_device.visibility == View.VISIBLE) {
            ll_home_content.visibility = View.VISIBLE
            con_no_data_and_device.visibility = View.GONE
        }
        if (ll_add_device.visibility == View.VISIBLE) {
            ll_content.visibility = View.VISIBLE
            ll_add_device.visibility = View.GONE
        }
        // The picture depends on the ring's sn, so it is set only when a ring entity exists; the
        // layouts above are switched either way.
        if (DeviceManage.get().ringEntity != null) {
            iv_ring_pic.setImageResource(DeviceManage.get().generateHomeRingPic(DeviceManage.get().ringEntity.sn))
        }

        ll_btn.visibility = View.VISIBLE
        checkShowTemperatureBtn()
        progressBar.visibility = View.GONE
        tv_connect_state.visibility = View.GONE
        BleManage.getInstance().toggleLive(true)
    }

    /**
     * Grades the desaturation index into one of three labels: below 10 gives odi_0, 10 up to but
     * not including 30 gives odi_1, and 30 or more gives odi_3. For example, 12.5 falls in the
     * middle band. Only NaN fails every comparison and reaches the empty string.
     */
    private fun calculateOdi(data: Float): String {
        return if (data < 10) {
            getString(R.string.odi_0)
        } else if (data >= 10 && data < 30) {
            getString(R.string.odi_1)
        } else if (data >= 30) {
            getString(R.string.odi_3)
        } else {
            ""
        }
    }

    /**
     * Grades the lowest SpO2 into four labels: 90 or more gives odi_0, 85 to under 90 gives odi_1,
     * 80 to under 85 gives odi_2, and under 80 gives odi_3. For example, 86.0 gives odi_1. As with
     * calculateOdi, only NaN reaches the empty string.
     */
    private fun calculateSpo(spo: Float): String {
        return if (spo >= 90) {
            getString(R.string.odi_0)
        } else if (spo >= 85 && spo < 90) {
            getString(R.string.odi_1)
        } else if (spo >= 80 && spo < 85) {
            getString(R.string.odi_2)
        } else if (spo < 80) {
            getString(R.string.odi_3)
        } else {
            ""
        }
    }

    /**
     * 检查显示体温按钮
     */

    private fun checkShowTemperatureBtn() {
        // card_bp is visible only when a ring is stored and its hwVersion starts with "8.0":
        // "8.0.2" shows it, while "7.1" or an empty value hides it. Callers that reveal ll_btn
        // call this right after, so the card keeps this rule instead of simply following the
        // button row.
        if (DeviceManage.get().ringEntity != null) {
            if (!TextUtils.isEmpty(DeviceManage.get().ringEntity.hwVersion) &&
                DeviceManage.get().ringEntity.hwVersion.startsWith("8.0")
            ) {
                //显示检测体温按钮
                card_bp.visibility = View.VISIBLE
            } else {
                //隐藏体温按钮
                card_bp.visibility = View.GONE
            }
        } else {
            //隐藏体温按钮
            card_bp.visibility = View.GONE
        }

    }

    /**
     * Offers at most one firmware dialog per call. It does so only when the ring's V2 mode is
     * known and is neither 1 nor 2, and the BLE state's numeric state is at least IDLE's. Each
     * update branch also needs isReadyToDFU, posts the dialog to the UI thread and returns, so the
     * sensor check at the end runs only when no update was offered.
     */
    private fun checkVersions() {
        Log.i(TAG, "checkVersions " + BleManage.getInstance().state.toString() + " " + BleManage.getInstance().megaV2Mode)
        if (BleManage.getInstance().megaV2Mode != null
            && BleManage.getInstance().megaV2Mode.mode != 1
            && BleManage.getInstance().megaV2Mode.mode != 2
            && BleManage.getInstance().state.state >= BleManage.STATE.IDLE.state
        ) {
            // When the firmware version starts with "5.0" and compareVersion returns 0 against
            // "5.0.11618", the application firmware is offered before the bootloader. For every
            // other version, including an empty one, the bootloader is checked first.
            if (!TextUtils.isEmpty(DeviceManage.get().fwVersion)
                && DeviceManage.get().fwVersion.startsWith("5.0")
                && StringUtils.compareVersion(DeviceManage.get().fwVersion, "5.0.11618", ".") == 0
            ) {
                if (DeviceManage.get().swIsNeedUpdate() && BleManage.getInstance().isReadyToDFU) {
                    Log.i(TAG, "onMsgEvent: need upgrade firmware")
                    activity?.runOnUiThread {
                        showRingDialog(DeviceManage.get().firmwareRingEntity)
                    }
                    return
                }

                if (DeviceManage.get().blNeedUpdate() && BleManage.getInstance().isReadyToDFU) {
                    Log.i(TAG, "onMsgEvent: need upgrade BootLoader")
                    activity?.runOnUiThread {
                        showRingDialog(DeviceManage.get().firmwareBlEntity)
                    }
                    return
                }
            } else {
                if (DeviceManage.get().blNeedUpdate() && BleManage.getInstance().isReadyToDFU) {
                    Log.i(TAG, "onMsgEvent: need upgrade BootLoader")
                    activity?.runOnUiThread {
                        showRingDialog(DeviceManage.get().firmwareBlEntity)
                    }
                    return
                }

                if (DeviceManage.get().swIsNeedUpdate() && BleManage.getInstance().isReadyToDFU) {
                    Log.i(TAG, "onMsgEvent: need upgrade firmware")
                    activity?.runOnUiThread {
                        showRingDialog(DeviceManage.get().firmwareRingEntity)
                    }
                    return
                }
            }


            // Reached only when no update dialog was offered. The sensor warning also needs no
            // message dialog to be open and show to be true.
            if (!BleManage.getInstance().isI2CAndAccOK) {//I2C Or Acc error
                if (!isMessageDialogShowing && show) {
                    activity?.runOnUiThread {
                        showMessageDialog(getString(R.string.error_i2c_acc_tip), getString(R.string.ok), null)
                    }
                }
            }
        }
    }

    /**
     * Dismisses the shake prompt if there is one and always drops the reference, so showShakeView
     * builds a new instance next time.
     */
    private fun dismissShakeView() {
        if (null != dialogShakeRing) {
            dialogShakeRing!!.dismiss()
        }
        dialogShakeRing = null
    }
    /**
     * Redraws the whole summary area from ringDailyEntities, stepsList, sleepData, sportData and
     * the stored ring, then leaves the loading state. It is called after each home data load or
     * refresh, at the end of a background upload pass, and on a type 1 RefreshDeviceInfoEvent. It
     * reaches views through view!!, so it must run while the fragment's view exists.
     */
    @SuppressLint("SetTextI18n")
    private fun fillReportData(){
        // 设置ring 显示
        if (DeviceManage.get().ringEntity!=null
            && !TextUtils.isEmpty(DeviceManage.get().ringEntity.mac)
        && DeviceManage.get().ringEntity.isActive){
            // A ring counts as bound only when it has a non-empty mac and isActive. In that case
            // the ring panel is shown and a connection is started: Bluetooth is opened first if it
            // is off; otherwise a scan starts only from DISCONNECTED, so a connecting or connected
            // ring is left alone.
            view!!.findViewById<ImageView>(R.id.iv_ring_pic).setImageResource(DeviceManage.get().generateHomeRingPic(DeviceManage.get().ringEntity.sn))

            // add ring connected layer
            view!!.findViewById<LinearLayout>(R.id.ll_content).visibility=View.VISIBLE
            view!!.findViewById<FrameLayout>(R.id.ll_add_device).visibility=View.GONE
            //连接设备
            if (!BleManage.getInstance().bleIsOpen()) {
                BleManage.getInstance().openBle(this)
            } else if (BleManage.getInstance().state == BleManage.STATE.DISCONNECTED){
                scanLeDevices()
            }
        }else{
            // add ring banner
            view!!.findViewById<LinearLayout>(R.id.ll_content).visibility=View.GONE
            view!!.findViewById<FrameLayout>(R.id.ll_add_device).visibility=View.VISIBLE
        }


        // add ring daily banner
        if (ringDailyEntities.size == 0
            && (sleepData == null || sleepData!!._id == -1)
            && (sportData == null || sportData!!._id == -1))  {
            // No daily, sleep or sport data at all. Without a ring, the combined
            // no-data-and-no-device layout replaces the home content. With a ring, the home
            // content stays but shows only the no-report banner, hiding the sleep and sport/daily
            // cards.
            if (DeviceManage.get().ringEntity == null) {
                view!!.findViewById<ConstraintLayout>(R.id.con_no_data_and_device).visibility = View.VISIBLE
                view!!.findViewById<LinearLayout>(R.id.ll_home_content).visibility = View.GONE
                view!!.findViewById<FrameLayout>(R.id.ll_add_device).visibility = View.VISIBLE

                // no ring and no data
                view!!.findViewById<CardView>(R.id.card_sleep).visibility=View.GONE
                //add top banner
                view!!.findViewById<ImageView>(R.id.iv_noreport_banner).visibility = View.VISIBLE
                view!!.findViewById<LinearLayout>(R.id.ll_sport_and_daily).visibility = View.GONE
            }else{
                view!!.findViewById<ConstraintLayout>(R.id.con_no_data_and_device).visibility = View.GONE
                view!!.findViewById<LinearLayout>(R.id.ll_home_content).visibility = View.VISIBLE
                view!!.findViewById<ImageView>(R.id.iv_noreport_banner).visibility = View.VISIBLE
                view!!.findViewById<FrameLayout>(R.id.ll_add_device).visibility = View.GONE
                view!!.findViewById<CardView>(R.id.card_sleep).visibility = View.GONE
                view!!.findViewById<LinearLayout>(R.id.ll_sport_and_daily).visibility = View.GONE
            }
        }else {
            // Some data exists, so the report cards are shown and the no-report banner is hidden.
            // Whether the add-device banner or the ring panel appears depends on whether a ring is
            // stored.
            if (DeviceManage.get().ringEntity == null) {
                view!!.findViewById<FrameLayout>(R.id.ll_add_device).visibility = View.VISIBLE
                view!!.findViewById<CardView>(R.id.card_sleep).visibility = View.VISIBLE
                view!!.findViewById<ImageView>(R.id.iv_noreport_banner).visibility = View.GONE
                view!!.findViewById<LinearLayout>(R.id.ll_sport_and_daily).visibility = View.VISIBLE
                view!!.findViewById<LinearLayout>(R.id.ll_content).visibility=View.GONE
            } else {
                view!!.findViewById<FrameLayout>(R.id.ll_add_device).visibility = View.GONE
                view!!.findViewById<CardView>(R.id.card_sleep).visibility = View.VISIBLE
                view!!.findViewById<ImageView>(R.id.iv_noreport_banner).visibility = View.GONE
                view!!.findViewById<LinearLayout>(R.id.ll_sport_and_daily).visibility = View.VISIBLE
                view!!.findViewById<LinearLayout>(R.id.ll_content).visibility=View.VISIBLE
            }
        }
        var todaySteps:Int?=null
        var todayCalorie:Float?=null
        // Defaults to now in seconds; it is multiplied by 1000 below because friendlyDate is given
        // milliseconds.
        var todayTimeStamp = System.currentTimeMillis()/1000

        // Steps from both lists are summed. For example, daily records of 3000 and 1200 steps plus
        // a sport record of 800 give 5000.
        var stepsCount = 0

        //日常步数
        ringDailyEntities.forEach {
            stepsCount += it.steps
        }
        stepsList.forEach {
            stepsCount += it.steps
        }
        // The date label uses the end of the first daily record, or the endAt of the first sport
        // record when there are no daily records. Which record comes first depends on the order
        // the view model delivers.
        if (ringDailyEntities.size > 0){
            todayTimeStamp = ringDailyEntities[0].end
        }else if (stepsList.size > 0){
            todayTimeStamp = stepsList[0].endAt
        }
        // No records in either list shows dashes and the word for today.
        if (ringDailyEntities.size <= 0 && stepsList.size <= 0){
            Log.i(TAG, "apply: 无日常数据")
            view!!.findViewById<TextView>(R.id.tv_daily_date).text = resources.getString(R.string.today)
            view!!.findViewById<TextView>(R.id.tv_steps).text = "—"
            view!!.findViewById<TextView>(R.id.tv_calorie_value).text = "—"

        }else{
            Log.i(TAG, "apply: steps-->${stepsCount}")
            // A positive total shows the steps, the calories from StrategyUtil to one decimal, and
            // the record's date. A zero total, for example from records that all carry 0 steps,
            // looks the same as having no records. Locale.ENGLISH keeps a dot as the decimal mark.
            if (stepsCount > 0){
                todaySteps = stepsCount
                view!!.findViewById<TextView>(R.id.tv_steps).text = todaySteps.toString()
                todayCalorie = StrategyUtil.calculateCalorie(todaySteps)
                view!!.findViewById<TextView>(R.id.tv_calorie_value).text = String.format(Locale.ENGLISH,"%.1f",todayCalorie)
                view!!.findViewById<TextView>(R.id.tv_daily_date).text = DateUtils.friendlyDate(todayTimeStamp * 1000)
            }else{
                view!!.findViewById<TextView>(R.id.tv_daily_date).text = resources.getString(R.string.today)
                view!!.findViewById<TextView>(R.id.tv_steps).text = "—"
                view!!.findViewById<TextView>(R.id.tv_calorie_value).text = "—"
            }
        }
        // spo odi

        if (sleepData == null || sleepData?._id == -1) {
            // No sleep report: the values are cleared and the index and SpO2 labels are shown
            // without a grade.
            Log.i(TAG, "apply: 无睡眠数据>")
            view!!.findViewById<TextView>(R.id.tv_down_index_value).text = "—"
            view!!.findViewById<TextView>(R.id.tv_down_spo_value).text = "—"
            view!!.findViewById<TextView>(R.id.tv_sleep_duration).text = ""
            view!!.findViewById<TextView>(R.id.tv_down_index).text = resources.getText(R.string.down_index_home)
            view!!.findViewById<TextView>(R.id.tv_down_spo).text = resources.getText(R.string.spo_home)
            view!!.findViewById<TextView>(R.id.tv_sleep_date).text = ""
        }else{
            Log.i(TAG, "apply: 最新睡眠--->${sleepData?.objectId}")
            // The index and the lowest SpO2 are shown to one decimal, and each label gets the
            // grade from calculateOdi or calculateSpo appended. For example, a minO2 of 86.0
            // prints "86.0%" next to the odi_1 label.
            view!!.findViewById<TextView>(R.id.tv_down_index_value).text = String.format(Locale.ENGLISH,"%.1f",sleepData!!.downIndex)
            // startAt is stored in seconds and is converted to milliseconds for Date.
            view!!.findViewById<TextView>(R.id.tv_sleep_date).text = String.format(Locale.ENGLISH,"%s", (DateUtils.getMD(Date(sleepData!!.startAt*1000))))
            view!!.findViewById<TextView>(R.id.tv_sleep_duration).text = String.format(Locale.ENGLISH,getString(R.string.duration_format), TimeUtils.formatDuration(sleepData!!.duration))
            view!!.findViewById<TextView>(R.id.tv_down_spo_value).text = String.format(Locale.ENGLISH,"%.1f%%",sleepData!!.minO2)
            view!!.findViewById<TextView>(R.id.tv_down_index).text = "${resources.getText(R.string.down_index_home).toString()} ${calculateOdi(sleepData!!.downIndex)}"
            view!!.findViewById<TextView>(R.id.tv_down_spo).text = "${resources.getText(R.string.spo_home).toString()} ${calculateSpo(sleepData!!.minO2)}"
        }

         // sport
         if (sportData != null && sportData?._id != -1) {
             // Sport card: maximum and average pulse, duration and start date.
             Log.i(TAG, "apply: 最新运动--->${sportData?.objectId}")
             view!!.findViewById<TextView>(R.id.tv_max_hr).text = sportData!!.maxPr.toString()
             view!!.findViewById<TextView>(R.id.tv_avage_hr).text = String.format(Locale.ENGLISH, getString(R.string.avge_formate), sportData!!.avgPr)
             view!!.findViewById<TextView>(R.id.tv_sport_duration).text = String.format(Locale.ENGLISH,getString(R.string.duration_format),TimeUtils.formatDuration(sportData!!.duration))
             view!!.findViewById<TextView>(R.id.tv_sport_date).text = DateUtils.getMD(Date(sportData!!.startAt*1000))
             // Both branches end in the content state, so any completed fill clears the loading or
             // error layout.
             showMsgState(MsgLayout.MsgState.STATE_CONTENT)
         }else{
             Log.i(TAG, "apply: 无运动数据>")
             view!!.findViewById<TextView>(R.id.tv_max_hr).text = "—"
             view!!.findViewById<TextView>(R.id.tv_avage_hr).text = getString(R.string.no_sport_report)
             view!!.findViewById<TextView>(R.id.tv_sport_duration).text = ""
             showMsgState(MsgLayout.MsgState.STATE_CONTENT)
         }
    }

    /**
     * Picks the battery icon and related views from BleManage.batteryStatus. The order of the
     * checks matters: charging and full come before low power, so a charging ring shows the
     * charging icon even when its state is LOW_POWER. A status that matches none of the cases,
     * with a state other than LOW_POWER, leaves every view unchanged.
     */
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
            // The LOW_POWER connection state alone also selects this case. Here fl_info becomes
            // visible (tapping it opens the charge info sheet) and the live values are cleared.
            BleManage.getInstance().state == BleManage.STATE.LOW_POWER || BleManage.getInstance().batteryStatus == MegaBleBattery.lowPower.ordinal -> {
                //低电量
                requireView().findViewById<ImageView>(R.id.iv_battery).setImageResource(R.drawable.ic_battery_low)
                requireView().findViewById<FrameLayout>(R.id.fl_info).visibility = View.VISIBLE
                requireView().findViewById<LinearLayout>(R.id.ll_battery).visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.tv_live_statues).visibility = View.INVISIBLE
                requireView().findViewById<AnimTextView>(R.id.tv_live_hr).text = "- -"
                requireView().findViewById<AnimTextView>(R.id.tv_live_spo).text = "- -"
            }
            BleManage.getInstance().batteryStatus == MegaBleBattery.normal.ordinal -> {
                //正常电量
                requireView().findViewById<FrameLayout>(R.id.fl_info).visibility = View.GONE
                //有电量值
                val batteryValue = BleManage.getInstance().batteryValue
                // A normal battery picks its icon by level: above 75 shows ready, 51 to 75 three
                // bars, 26 to 50 two bars, and anything lower one bar. For example, 60 shows three
                // bars, while 20 shows one bar and also clears the live values.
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
                        requireView().findViewById<ImageView>(R.id.iv_battery).setImageResource(R.drawable.ic_battery_one)
                        requireView().findViewById<AnimTextView>(R.id.tv_live_hr).text = "- -"
                        requireView().findViewById<AnimTextView>(R.id.tv_live_spo).text = "- -"
                    }
                }
                requireView().findViewById<LinearLayout>(R.id.ll_battery).visibility = View.VISIBLE
            }
        }
    }

    /**
     * Starts a BLE scan, first asking for the Bluetooth permissions on Android 12 and later.
     * Whether to ask is decided by BLUETOOTH_CONNECT alone. Both permissions are requested with
     * code 1, and onRequestPermissionsResult calls this method again when the result includes
     * BLUETOOTH_CONNECT and every permission was granted.
     */
    private fun scanLeDevices() {
        Log.i(TAG, "scan le device")
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            val permission =
                arrayOf(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN)
            if (ContextCompat.checkSelfPermission(
                    requireContext(),
                    Manifest.permission.BLUETOOTH_CONNECT
                ) != PackageManager.PERMISSION_GRANTED
            ) {
                requestPermissions(permission, 1)
            } else {
                BleManage.getInstance().scanLeDevices()
            }
        } else {
            BleManage.getInstance().scanLeDevices()
        }
    }


    /**
     * Reuses one sheet and shows it through the parent fragment manager, unlike the other dialogs
     * here, which use childFragmentManager. fragmentManager!! throws when the fragment is not
     * attached.
     */
    private fun showChargeInfo() {
        if (fragmentChargeInfo == null) fragmentChargeInfo = FragmentChargeInfo()
        fragmentChargeInfo!!.show(fragmentManager!!, "FragmentChargeInfo")
    }


    /**
     * Shows the firmware update dialog for the given entity after hiding any message dialog. An
     * existing dialog, found through the field or the UpdateDialog tag, is dismissed and dropped,
     * so a fresh instance is built with newInstance. A stored instance is reused only when it is
     * not added; its arguments are replaced under the "entity" key before it is shown.
     */
    private fun showRingDialog(entity: FirmwareEntity) {
        hiddenMessageDialog()
        if ((mUpdateDialog?.isAdded == true) || (childFragmentManager.findFragmentByTag("UpdateDialog") != null)) {
            mUpdateDialog?.dismiss()
            mUpdateDialog = null
        }
        if (mUpdateDialog == null)
            mUpdateDialog = UpdateDialog.newInstance(entity)
        else {
            val bundle = Bundle()
            bundle.putParcelable("entity", entity)
            mUpdateDialog!!.arguments = bundle
        }
        // Stops a dialog that is already attached from being shown again.
        if (mUpdateDialog?.isAdded == true) return
        if (!mUpdateDialog!!.isAdded) mUpdateDialog!!.show(childFragmentManager, "UpdateDialog")
    }

    /**
     * Shows the shake prompt at most once: the tag lookup catches a prompt already held by
     * childFragmentManager, and the isAdded check catches the stored one. The prompt is built with
     * the stored ring's sn, so a ring entity must exist when this runs.
     */
    private fun showShakeView() {
        if (childFragmentManager.findFragmentByTag("DialogShakeRing") != null) return
        if (dialogShakeRing == null) {
            dialogShakeRing = DialogShakeRing.newInstance(DeviceManage.get().ringEntity.sn)
        }
        if (dialogShakeRing!!.isAdded) return
        dialogShakeRing!!.show(childFragmentManager)
    }

    /**
     * Adjusts the screen to the ring's V2 mode. Nothing happens while the mode is unknown (null)
     * or has any value other than 0 to 3.
     */
    private fun updateMode() {
        when (BleManage.getInstance().megaV2Mode?.mode) {
            // Modes 0 and 3: with low power, or while a sync is already running, only the state is
            // redrawn. Otherwise a sync is queued and the method returns before the buttons are
            // shown, leaving the progress views as they were.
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
                // Mode 1: when GlobalContext.user_present is true and the screen cannot take over
                // (it is hidden, the app is in the background, or the battery is not normal), only
                // the buttons are shown. Otherwise MonitoringActivity is started with request 3;
                // for example, user_present true plus visible, foreground and a normal battery
                // leads to the start. The isExist check avoids opening a second copy.
                if (GlobalContext.user_present && !(this.visible && (activity as MainActivity?)!!.isAppOnForeground && BleManage.getInstance().batteryStatus == MegaBleBattery.normal.ordinal)) {
                    requireView().findViewById<LinearLayout>(R.id.ll_btn).visibility = View.VISIBLE
                    checkShowTemperatureBtn()
                    requireView().findViewById<TextView>(R.id.tv_connect_state).visibility = View.GONE
                    requireView().findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
                    return
                }
                val activity = ActivitiesManager.get().isExist(MonitoringActivity::class.java)
                if (activity) return
                MonitoringActivity.start(this,3)
            }
            2 -> {
                // Mode 2 follows the same rule for SportActivity, but without the foreground
                // check.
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

    override fun getLayoutId() = R.layout.fragment_home

	/**
	 * Each time the screen resumes, the SpO2 alert helper is re-registered with this activity and
	 * child manager and given the user's alert threshold and interval. The user header is then
	 * refreshed and updateMode runs, which can open the monitoring or sport screen for a ring
	 * already in that mode.
	 */
	override fun onResume() {
		super.onResume()
		Log.i(TAG,"onResume()");
		Spo2AlertUtils.getInstance().imageView = null
		Spo2AlertUtils.getInstance().register(activity, childFragmentManager)
		Spo2AlertUtils.getInstance().updateSpo2AlertSetting(UserLab.get().getLocalUser().spo2AlertLow, UserLab.get().getLocalUser().spo2AlertInterval)
		updateUser()
		updateMode()
	}

    /**
     * Redraws the connection area from BleManage.state after closing any progress dialog.
     * DISCONNECTED shows the reconnect link and stops the live views; CONNECTING and CONNECTED
     * show the spinner. Any state whose numeric state is at least IDLE's shows the buttons and
     * battery, and a state matching none of these leaves the views untouched. Views are read
     * through requireView(), which throws once the view is gone.
     */
    private fun updateState() {
        dismissProgressDialog()
        Log.i(TAG, "updateState: " + BleManage.getInstance().state)
        if (BleManage.getInstance().state == BleManage.STATE.DISCONNECTED) {
            requireView().tv_connect_fail.visibility = View.VISIBLE
            requireView().tv_reconnect.visibility = View.VISIBLE
            requireView().ll_live_data.visibility = View.GONE
            requireView().ll_btn.visibility = View.GONE
            requireView().card_bp.visibility = View.GONE
            requireView().tv_connect_state.visibility = View.GONE
            requireView().progressBar.visibility = View.GONE
            requireView().tv_live_hr.text = "- -"
            requireView().tv_live_spo.text = "- -"
            requireView().tv_live_hr.stop()
            requireView().tv_live_spo.stop()
            // The text is preset for the next connect attempt while it stays hidden.
            requireView().tv_connect_state.text = resources.getText(R.string.home_connecting)
            requireView().ll_battery.visibility = View.INVISIBLE
            requireView().tv_live_statues.visibility = View.INVISIBLE
        } else if (BleManage.getInstance().state == BleManage.STATE.CONNECTING) {
            requireView().tv_connect_fail.visibility = View.GONE
            requireView().tv_reconnect.visibility = View.GONE
            requireView().ll_live_data.visibility = View.VISIBLE
            requireView().ll_btn.visibility = View.GONE
            requireView().card_bp.visibility = View.GONE
            requireView().progressBar.visibility = View.VISIBLE
            requireView().tv_connect_state.visibility = View.VISIBLE
            requireView().tv_live_statues.visibility = View.INVISIBLE
            requireView().ll_battery.visibility = View.INVISIBLE
        } else if (BleManage.getInstance().state == BleManage.STATE.CONNECTED) {
            requireView().tv_connect_fail.visibility = View.GONE
            requireView().tv_reconnect.visibility = View.GONE
            requireView().ll_live_data.visibility = View.VISIBLE
            requireView().ll_btn.visibility = View.GONE
            requireView().card_bp.visibility = View.GONE
            requireView().progressBar.visibility = View.VISIBLE
            requireView().tv_connect_state.visibility = View.VISIBLE
        } else if (BleManage.getInstance().state.state >= BleManage.STATE.IDLE.state) {
            requireView().tv_connect_fail.visibility = View.GONE
            requireView().tv_reconnect.visibility = View.GONE
            requireView().ll_live_data.visibility = View.VISIBLE
            requireView().ll_btn.visibility = View.VISIBLE
            checkShowTemperatureBtn()
            requireView().progressBar.visibility = View.GONE
            requireView().tv_connect_state.visibility =View.VISIBLE
            requireView().ll_battery.visibility = View.VISIBLE
            initBatteryState()
        }
    }

    /**
     * Shows or hides the pending-upload banner using the database's count of records not yet
     * uploaded. With pending records, for example 3, the banner reads upload_report_tip filled
     * with 3, followed by an underlined, clickable suffix that starts a foreground upload. On a
     * visible foreground call the buttons are also swapped for the progress text. A count of 0
     * hides the banner.
     */
    private fun updateUploadTip(isBackground: Boolean) {
        val size = DBManager.getInstance().notUploadedDataCount
        Log.i(TAG, "updateData size:" + size)
        if (size > 0) {
            if (visible && !isBackground) {
                requireView().ll_btn.visibility = View.GONE
                requireView().card_bp.visibility = View.GONE
                requireView().progressBar.visibility = View.VISIBLE
                requireView().tv_connect_state.text = (getString(R.string.ready_upload))
                requireView().tv_connect_state.visibility =View.VISIBLE
            }
            requireView().tv_upload_report_tip.text =
                String.format(getString(R.string.upload_report_tip), size)
            requireView().tv_upload_report_tip_append.setText(R.string.upload_report_tip_append)
            requireView().tv_upload_report_tip_append.setClickable(true)
            requireView().tv_upload_report_tip_append.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG)
            requireView().ll_upload_tip.visibility = View.VISIBLE
        } else {
            requireView().ll_upload_tip.visibility = View.GONE
        }
    }

    /**
     * 更新用户信息
     */
    private fun updateUser() {
        // Fills the avatar and greeting from the local user; nothing changes when there is none.
        // An avatar URL takes precedence over the stored headPortrait.
        val user = UserLab.get().localUser
        if (user != null) {
            val byte = user.headPortrait
            if (!TextUtils.isEmpty(user.avatar)) {
                requireView().findViewById<GlideCircleImageView>(R.id.iv_avatar).displayHeaderImage(context, user.avatar, R.drawable.icon_photo)
            } else if (!TextUtils.isEmpty(byte)) {
                // headPortrait is read as a data URI: the Base64 text after the 11-character
                // "jpg;base64," marker is decoded. For "data:image/jpg;base64,XXXX", idx points at
                // the marker and idx + 11 starts at "XXXX". Without the marker, the avatar is left
                // as it is.
                val idx = byte.indexOf("jpg;base64,", 0)
                if (idx != -1) {
                    val base64 = byte.substring(idx + 11)
                    val bytes = Base64.decode(base64, Base64.DEFAULT)
                    requireView().findViewById<GlideCircleImageView>(R.id.iv_avatar).setImageBitmap(BitmapFactory.decodeByteArray(bytes, 0, bytes.size))
                }
            }
            // A name equal to the phone number or email address (ignoring case) shows a plain
            // "Hi". Otherwise name, then userName, is shown, and when both are empty the previous
            // text stays.
            if(!TextUtils.isEmpty(user.mobilePhoneNumber)&&user.mobilePhoneNumber.equals(user.name,true)){
                requireView().tv_username.setText("Hi")
            }
            else if(!TextUtils.isEmpty(UserLab.get().emailAddress)&&UserLab.get().emailAddress.equals(user.name,true)){
                requireView().tv_username.setText("Hi")
            }
            else if (!user.name.isNullOrEmpty()) {
                requireView().tv_username.setText(user.name)
            } else {
                if (!user.userName.isNullOrEmpty()) {
                    requireView().tv_username.setText(user.userName)
                }
            }
        }
    }

    /**
     * Uploads the stored ring records one at a time, calling itself again after each
     * record until none is left, and keeps the upload progress views up to date.
     */
    @SuppressLint("CheckResult")
    private fun uploadData(isBackground: Boolean) {
        // Each call takes one pending record from the database; null means nothing is left.
        val ringSportEntity = DBManager.getInstance().singleNotUploadedData
        if (ringSportEntity == null) {
            // If isUploading is set, a pass has just sent its last record, so the count is reset
            // and DataManager checks for unsynchronized data. Otherwise there was nothing to send;
            // for ring version 0 with a charging, full or low-power battery, the method returns
            // before touching the tip or live data.
            if (isUploading) {
                isUploading = false
                Log.i(TAG, "upload data success, count:$uploadCount")
                uploadCount = 0
                DataManager.getInstance().checkNotSynchronizedData()
            } else {
                Log.i(TAG, "no data to upload")
                DataManager.getInstance().checkNotSynchronizedData()
                isUploading = false
                if (DeviceManage.get().getRingVersion() == 0) {
                    if (BleManage.getInstance().getBatteryStatus() == MegaBleBattery.charging.ordinal) {
                        return
                    }
                    if (BleManage.getInstance().getBatteryStatus() == MegaBleBattery.full.ordinal) {
                        return
                    }
                    if (BleManage.getInstance().getBatteryStatus() == MegaBleBattery.lowPower.ordinal) {
                        return
                    }
                }
            }
            // The tip shows whatever is still pending, and live data is turned back on only for a
            // foreground run.
            updateUploadTip(isBackground)
            if (!isBackground) BleManage.getInstance().toggleLive(true)
            return
        }
        isUploading = true
        // First record of a pass: uploadCount becomes the pending total including this record, for
        // example 3. On a visible foreground run the buttons make way for the progress text.
        if (uploadCount == 0L) {
            Log.i(TAG, "start upload data")
            uploadCount = DBManager.getInstance().notUploadedDataCount
            if (visible && !isBackground) {
                view!!.findViewById<LinearLayout>(R.id.ll_btn).visibility = View.GONE
                view!!.findViewById<CardView>(R.id.card_bp).visibility = View.GONE
                view!!.findViewById<ProgressBar>(R.id.progressBar).visibility = View.VISIBLE
                view!!.findViewById<TextView>(R.id.tv_connect_state).text = getString(R.string.ready_upload)
                view!!.findViewById<TextView>(R.id.tv_connect_state).visibility = View.VISIBLE
            }
        } else {
            // Caps a pass at uploadCount attempts. Only the success path calls dataUploaded, so a
            // record that failed, or one stored during the pass, can still be returned here. Once
            // uploadIndex reaches the count the pass stops, the counters reset, and that record
            // waits for the next pass.
            if (uploadIndex >= uploadCount) {
                uploadIndex = 0
                uploadCount = 0
                updateUploadTip(isBackground)
                view!!.findViewById<TextView>(R.id.tv_connect_state).visibility = View.GONE
                view!!.findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
                view!!.findViewById<LinearLayout>(R.id.ll_btn).visibility = View.VISIBLE
                checkShowTemperatureBtn()
                return
            }
        }
        // Counted before sending, so the tip shows 1 of 3 for the first record of three.
        uploadIndex++
        Log.i(
            TAG,
            String.format(getString(R.string.uploading_report_tip), uploadIndex, uploadCount)
        )
        view!!.findViewById<TextView>(R.id.tv_upload_report_tip).text =
            String.format(getString(R.string.uploading_report_tip), uploadIndex, uploadCount)
        // The suffix is cleared and made unclickable while uploading, so it cannot start a second
        // chain that would share these counters.
        view!!.findViewById<TextView>(R.id.tv_upload_report_tip_append).text = ""
        view!!.findViewById<TextView>(R.id.tv_upload_report_tip_append).isClickable = false
        view!!.findViewById<TextView>(R.id.tv_upload_report_tip_append).paint.flags = 0
        view!!.findViewById<LinearLayout>(R.id.ll_upload_tip).visibility = View.VISIBLE
        // The source emits true when the record has no patientId. UploadDataPatientMapper receives
        // that flag before RingDataUploadMapper runs for the record, and both outcomes are handled
        // on the main thread.
        uploadDisposable = Observable.create(ObservableOnSubscribe<Boolean> { e ->
            if (TextUtils.isEmpty(ringSportEntity.patientId)) {
                Log.i(
                    TAG,
                    "data patientId is empty, need search patient info"
                )
                e.onNext(true)
            } else {
                Log.i(TAG, "data patientId is not empty:" + ringSportEntity.patientId)
                e.onNext(false)
            }
        })
            .flatMap(UploadDataPatientMapper(this, ringSportEntity))
            .flatMap(RingDataUploadMapper(ringSportEntity))
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(Consumer<AVObject> {
                // Marks the record as uploaded in the database, so the next call fetches a
                // different one.
                val dataUploaded = DBManager.getInstance().dataUploaded(ringSportEntity)
                Log.d(
                    TAG,
                    "onSuccess: upload success _id=" + ringSportEntity._id + " update res=" + dataUploaded + ", startAt:" + ringSportEntity.startAt
                )
                // After the last planned record, a foreground run closes the progress dialog,
                // shows a toast and posts ACTION_REFRESH_REPORT, which onRefreshReport turns into
                // updateHomeData. It then redraws the state for ring version 0 or V2 mode 4, or
                // otherwise turns live data back on. A background run only redraws the report
                // area.
                if (uploadIndex.toLong() == uploadCount) {
                    if (!isBackground) {
                        dismissProgressDialog()
                        if (visible) showToast(R.string.upload_success)
                        EventBus.getDefault().post(MsgEvent(MsgType.ACTION_REFRESH_REPORT))
                        Log.d(TAG, "no Upload data")
                        val ringVersion = DeviceManage.get().getRingVersion()
                        if (ringVersion == 0) {
                            updateState()
                        }
                        if (BleManage.getInstance().getMegaV2Mode() != null) {
                            if (BleManage.getInstance().getMegaV2Mode().mode == 4) {
                                updateState()
                            } else {
                                BleManage.getInstance().toggleLive(true)
                            }
                        } else {
                            BleManage.getInstance().toggleLive(true)
                        }
                    } else {
                        fillReportData()
                    }
                    Log.i(
                        TAG,
                        "onSuccess:update upload tip"
                    )
                }
                // Recurses for the next record. That call ends the pass either by finding nothing
                // left or by hitting the uploadIndex cap.
                uploadData(isBackground)
            }, Consumer<Throwable> { throwable ->
                Log.d(
                    TAG,
                    "onError: upload fail:$throwable _id=${ringSportEntity._id}"
                )
                // The failure path mirrors the success path for the last planned record, but shows
                // a failure toast and, for V2 mode 4, also puts the buttons back.
                if (uploadIndex.toLong() == uploadCount) {
                    if (!isBackground) {
                        dismissProgressDialog()
                        if (visible) showToast(R.string.upload_failed)
                        if (DeviceManage.get().getRingVersion() == 0) {
                            updateState()
                        }
                        if (BleManage.getInstance().getMegaV2Mode() != null) {
                            if (BleManage.getInstance().getMegaV2Mode().mode == 4) {
                                updateState()
                                view!!.findViewById<TextView>(R.id.tv_connect_state).visibility = View.GONE
                                view!!.findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
                                view!!.findViewById<LinearLayout>(R.id.ll_btn).visibility = View.VISIBLE
                                checkShowTemperatureBtn()
                            } else {
                                BleManage.getInstance().toggleLive(true)
                            }
                        } else {
                            BleManage.getInstance().toggleLive(true)
                        }
                    } else {
                        fillReportData()
                    }
                    Log.i(
                        TAG,
                        "onError:update upload tip"
                    )
                }
                // A failed record does not stop the pass; the next record is tried.
                uploadData(isBackground)
            })
    }

    /**
     * Registers with EventBus and BleManage, shows the loading state and requests home data.
     * onDestroyView undoes both registrations. EventBus rejects a second registration of the same
     * subscriber, so this must not run twice without onDestroyView in between.
     */
    override fun initViews2(savedInstanceState: Bundle?) {
        Log.i(TAG, "init")
        viewModel = ViewModelProvider(this).get(MainViewModel::class.java)
        EventBus.getDefault().register(this)
        BleManage.getInstance().register(this)
        showMsgState(MsgLayout.MsgState.STATE_LOADING)
        viewModel.loadHomeData()
    }

    /**
     * Handles the results of the screens this fragment starts: 1 for binding a ring, 2 for turning
     * Bluetooth on, 3 for the monitoring, sport and temperature screens, and 4 for the Bluetooth
     * settings. It registers with BleManage first because the add-device click unregisters before
     * launching the binding flow.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        BleManage.getInstance().register(this)
        Log.i(TAG, "onActivityResult: $requestCode $resultCode")
        when (requestCode) {
            1 -> {
                if (resultCode == Activity.RESULT_OK) {
                    // The bind counts only if a ring entity was stored; otherwise nothing is
                    // redrawn.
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
                        // Timer's own thread, so the scan is posted to the main thread.
                        Timer().schedule(object : TimerTask(){
                            override fun run() {
                                activity?.runOnUiThread { if (isAdded) scanLeDevices() }
                            }
                        }, 2000)
                    }
                } else {
                    // When the user declines, a message offers the Bluetooth settings, opened with
                    // request 4; that result scans if Bluetooth is then on.
                    showMessageDialog(getString(R.string.ble_not_open), getString(R.string.ok),
                        DialogInterface.OnClickListener { _, _ ->
                            val intent = Intent(Settings.ACTION_BLUETOOTH_SETTINGS)
                            startActivityForResult(intent, 4)
                            hiddenMessageDialog()
                        })

                    Log.i(TAG, "onActivityResult:open ble failed")
                    updateState()
                }
            }
            3 -> {
                // Another screen can hold the BleManage upload listener, so it is taken back here
                // before anything else.
                BleManage.getInstance().setOnUploadDataListener(this)
                if (data != null) {
                    // A stopTemp result records finishTemp and returns, so no report is opened and
                    // a later temperature report does not reopen TemperatureActivity.
                    finishTemp = data.getBooleanExtra("stopTemp", false);
                    android.util.Log.i(TAG, finishTemp.toString())
                    if (finishTemp)
                        return
                }
                if (resultCode == Activity.RESULT_OK) {
                    updateUploadTip(false)
                    // A report id with type 2 opens the workout report, 1 or 0 opens the sleep
                    // report, and MODE_DAYTIME opens the daytime report. The main tab is then
                    // selected by the same type, or 0 when it is missing.
                    val objectId = data!!.getStringExtra("objectId")
                    val type = data.getIntExtra("type", -1)
                    if (!TextUtils.isEmpty(objectId) && type != -1) {
                        if (type == 2) {
                            FragmentWorkoutReportDetail.start(this, objectId)
                        } else if (type == 1 || type == 0) {
                            FragmentSleepReportDetail.start(this, objectId, true)
                        } else if (type == Constants.MODE_DAYTIME) {
                            FragmentDaytimeReportDetail.start(this, objectId, true)
                        }
                    }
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

    /**
     * Called when BleManage finishes an upload; the arguments are not used. On the UI thread it
     * restores the buttons, shows a success toast, posts ACTION_REFRESH_REPORT, and resumes live
     * data only with a normal battery.
     */
    override fun onComplete(objectId: String, type: Int, duration: Int, startAt: Long, endAt: Long) {
        if (isAdded && activity != null) {
            activity!!.runOnUiThread(object : Runnable{
                override fun run() {
                    dismissProgressDialog()
                    showToast(getString(R.string.upload_success))
                    EventBus.getDefault().post(MsgEvent(MsgType.ACTION_REFRESH_REPORT))
                    requireView().findViewById<LinearLayout>(R.id.ll_btn).visibility = View.VISIBLE
                    checkShowTemperatureBtn()
                    requireView().findViewById<TextView>(R.id.tv_connect_state).visibility = View.GONE
                    requireView().findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
                    if (BleManage.getInstance().batteryStatus == MegaBleBattery.normal.ordinal){
                        BleManage.getInstance().toggleLive(true)
                    }
                }
            })

        }
    }


    /**
     * Tears down what setup created: both Rx chains are disposed and the upload counters reset so
     * a new view starts a fresh pass. The EventBus and BleManage registrations from initViews2 are
     * removed, and open dialogs are closed before the base class destroys the view.
     */
    override fun onDestroyView(){

        RxUtils.disposable(disposable)
        RxUtils.disposable(uploadDisposable)
        isUploading = false
        uploadCount = 0
        uploadIndex = 0
        EventBus.getDefault().unregister(this)
        BleManage.getInstance().unregister(this)
        mUpdateDialog?.dismiss()
        fragmentChargeInfo?.let { if (fragmentChargeInfo!!.isAdded) fragmentChargeInfo!!.dismiss() }
        Spo2AlertUtils.getInstance().resetSpo2AlertState()
        dismissShakeView()
        super.onDestroyView()
    }

    /**
     * Upload failure reported by BleManage. The buttons and a failure toast appear only while the
     * screen is visible, but live data resumes with a normal battery either way; time is not used.
     */
    override fun onError(error: Throwable, time: Long){
        if (isAdded && activity != null) {
            activity!!.runOnUiThread(object : Runnable{
                override fun run() {
                    dismissProgressDialog()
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
     * Runs on both hide and show. Without a ring, or with an empty objectId, the add-device banner
     * is shown and nothing else happens. When shown, an IDLE ring with hidden buttons is treated
     * as freshly bound. Mode 1 opens MonitoringActivity when the app is in the foreground with a
     * normal battery, mode 2 opens SportActivity with a normal battery, and otherwise those modes
     * just redraw the state.
     */
    override fun onHiddenChanged(hidden: Boolean) {

        val ringEntity = DeviceManage.get().ringEntity
        if (ringEntity == null ||  TextUtils.isEmpty(ringEntity.objectId)) {
            requireView().findViewById<LinearLayout>(R.id.ll_content).visibility = View.GONE
            requireView().findViewById<FrameLayout>(R.id.ll_add_device).visibility = View.VISIBLE
            return
        }


        val megaV2Mode = BleManage.getInstance().megaV2Mode

        if (!hidden && BleManage.getInstance().state == BleManage.STATE.IDLE && requireView().findViewById<LinearLayout>(R.id.ll_btn).visibility != View.VISIBLE){
            bindRingSuccess()
            return
        }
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

    /**
     * Main-thread dispatcher for BleManage actions. Each branch redraws from the singletons'
     * current values rather than from the event, and most use view!!, which is why onDestroyView
     * unregisters before the view goes away.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMsgEvent(event: RingMsgEvent) {
        when (event.action) {
            // Action 2 redraws the state and shows the buttons, then turns live SpO2 on for a
            // version 1 ring in mode 3 with a normal battery.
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
            BleManage.BLE_DEVICE_CONNECTED -> {
                Log.i(TAG,"BLE_DEVICE_CONNECTED")
                updateState()
            }
            // On disconnect, every ring-related dialog (firmware, shake, message) is closed.
            BleManage.BLE_DEVICE_DISCONNECTED -> {
                Log.i(TAG,"BLE_DEVICE_DISCONNECTED")
                if (mUpdateDialog?.isAdded==true){
                    mUpdateDialog?.dismiss()
                }
                dismissShakeView()
                hiddenMessageDialog()
                updateState()
            }
            BleManage.BLE_DEVICE_ERROR -> {
                showToast(getString(R.string.ring_connect_failed))
                updateState()
            }
            // The shake prompt is shown only while this fragment is registered with BleManage and
            // no new ring is being bound. The add-device click drops that registration while its
            // flow runs.
            BleManage.KNOCK_DEVICE -> {
                if (BleManage.getInstance().isRegistered(this) && !BleManage.getInstance().isBindNewRing) {
                    showShakeView()
                }
            }
            BleManage.BLE_DEVICE_INFO_RECEIVED -> {
                updateState()
            }
            BleManage.BLE_DEVICE_BATTERY_CHARGED -> {
                initBatteryState()
            }
            BleManage.BLE_DEVICE_SYNC_DATA_PROGRESS -> {
                // data sync progress
                Log.i(TAG, "onMsgEvent: ${BleManage.getInstance().state}")
                // Progress is shown only while this fragment holds the upload listener. The
                // progress views are revealed once, and every event updates the percentage text.
                if (BleManage.getInstance().onUploadDataListener is HomeFragment) {
                    if (view!!.findViewById<TextView>(R.id.tv_connect_state).visibility != View.VISIBLE) {
                        view!!.findViewById<LinearLayout>(R.id.ll_btn).visibility = View.GONE
                        view!!.findViewById<CardView>(R.id.card_bp).visibility = View.GONE
                        view!!.findViewById<ProgressBar>(R.id.progressBar).visibility = View.VISIBLE
                        view!!.findViewById<TextView>(R.id.tv_connect_state).visibility = View.VISIBLE
                    }
                    view!!.findViewById<TextView>(R.id.tv_connect_state).text = String.format(Locale.ENGLISH, getString(R.string.syncing_progress), BleManage.getInstance().syncingDataProgress)
                }
            }
            BleManage.BLE_DEVICE_OPERATION_STATUS -> {
                // result of an operation sent to the ring
                Log.i(TAG, "operate:${Integer.toHexString(BleManage.getInstance().operationType)}, isVisible:$isVisible, operate status:${BleManage.getInstance().operationStatus}")
                // For each status below, the operation type decides the reaction. The log prints
                // the type in hex, while the checks compare decimal values.
                val operationStatus = BleManage.getInstance().operationStatus
                val operationTypeHex = Integer.toHexString(BleManage.getInstance().operationType)
                when (operationStatus) {
                    0x00 -> {
                        // Operation 215 puts the buttons back. Operation 208 resets the SpO2 alert
                        // state and opens MonitoringActivity when visible and in the foreground.
                        // Operation 235 switches the progress text to syncing while this fragment
                        // is syncing.
                        if (BleManage.getInstance().operationType == 215) {
                            view!!.findViewById<LinearLayout>(R.id.ll_btn).visibility = View.VISIBLE
                            checkShowTemperatureBtn()
                            view!!.findViewById<TextView>(R.id.tv_connect_state).visibility = View.GONE
                            view!!.findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
                        } else if (BleManage.getInstance().operationType == 208) {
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
                            // Operation 237: a version 1 ring is asked for its V2 mode. Other
                            // rings with a normal battery open MonitoringActivity in mode 1, or
                            // queue a sync in mode 3 while visible.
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
                            // Operation 213 disposes any pending mode-switch chain before opening
                            // SportActivity, so its delayed mode check does not run.
                            dismissProgressDialog()
                            RxUtils.disposable(disposable)
                            SportActivity.start(this, 3)
                        } else if (BleManage.getInstance().operationType == 220) {
                            // finishTemp suppresses reopening after a stopTemp result; returning
                            // here ends the handler.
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
                        // The low-battery toast appears only for operation types 208 and 213.
                        if (type == 208 || type == 213) {
                            showToast(getString(R.string.start_monitor_lowpower))
                        }
                        view!!.findViewById<LinearLayout>(R.id.ll_btn).visibility = View.VISIBLE
                        checkShowTemperatureBtn()
                        view!!.findViewById<TextView>(R.id.tv_connect_state).visibility = View.GONE
                        view!!.findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
                    }
                    0xA5 -> {
                        // Ignored while a new ring is being bound. Otherwise the link is dropped
                        // and BleManage's message for the status is shown.
                        if (BleManage.getInstance().isBindNewRing) return
                        BleManage.getInstance().disConnect()
                        showMessageDialog(BleManage.getInstance().handleBleError(BleManage.getInstance().operationStatus), getString(R.string.ok), null)
                    }
                    0xA7 -> {
                        Log.i(TAG,"isShow:$isVisible")
                        // Handled only while the screen is visible with no message dialog open;
                        // otherwise the status is ignored and the ring stays connected.
                        if (isVisible && !isMessageDialogShowing()) {
                            showMessageDialog(getString(R.string.battery_error), getString(R.string.ok), null)
                            dismissProgressDialog()
                            updateState()
                            view!!.findViewById<LinearLayout>(R.id.ll_btn).visibility = View.VISIBLE
                            checkShowTemperatureBtn()
                            view!!.findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
                            view!!.findViewById<TextView>(R.id.tv_connect_state).visibility = View.GONE
                            BleManage.getInstance().disConnect()
                        }
                    }
                    else -> {
                        // Every other status except 0x02 drops the link and shows BleManage's
                        // message for it, unless a new ring is being bound.
                        if (!BleManage.getInstance().isBindNewRing && operationStatus != 0x02) {
                            dismissProgressDialog()
                            BleManage.getInstance().disConnect()
                            showMessageDialog(BleManage.getInstance().handleBleError(BleManage.getInstance().operationStatus), getString(R.string.ok), null)

                            Log.d(TAG, String.format(Locale.ENGLISH, "发送指令类型:%s, 返回码:%d", operationTypeHex, BleManage.getInstance().operationStatus))
                        }
                    }
                }
            }
            BleManage.BLE_DEVICE_BINDING_TIMEOUT -> {
                if (BleManage.getInstance().isBindNewRing) return
                dismissProgressDialog()
                dismissShakeView()
                // The state is forced to DISCONNECTED before updateState, so the reconnect layout
                // is drawn.
                BleManage.getInstance().setState(BleManage.STATE.DISCONNECTED)
                hiddenMessageDialog()
                updateState()
            }
            BleManage.BLE_DEVICE_ENSURE_BIND -> {
                if (BleManage.getInstance().isRegistered(this) && !BleManage.getInstance().isBindNewRing) {
                    // The prompt asks, in Chinese, whether to force-bind a ring that is already
                    // bound to someone else.
                    showCancelMessageDialog("该戒指已经被其他人绑定，您确定要强制绑定吗?", "确定", "取消", ReconnectClickListener, CancelClickListener)
                }
            }
            BleManage.BLE_TOKEN_RECEIVED -> {
                // Sends the ring's new token to the server. The updateTokenRes observer then
                // closes the progress dialog and either stores the token on the ring entity or
                // disconnects.
                if (BleManage.getInstance().isRegistered(this) && DeviceManage.get().ringEntity != null && !BleManage.getInstance().isBindNewRing) {
                    dismissShakeView()
                    showProgressDialog(getString(R.string.binding_now))
                    viewModel.updateDeviceToken(DeviceManage.get().ringEntity.objectId, BleManage.getInstance().token)
                }
            }
            BleManage.BLE_V2_LIVE_SPO_DATA -> {
                // live SpO2 monitor data
                val liveSpoMonitor = BleManage.getInstance().liveSpoMonitor
                // Live data arriving means a connected ring, so the ring panel and buttons are
                // forced visible and the spinner is hidden.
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
                    // A reading whose spo equals 37 is handled as status 2, so it is drawn in the
                    // red, stopped style below.
                    if (liveSpoMonitor.spo == 37) {
                        liveSpoMonitor.status = 2
                    }
                    // Status 0 shows the values animated in the normal colours. Status 1 shows
                    // dashes but keeps animating in those colours, and any other status shows red,
                    // stopped dashes. The status label always reads keep_tranquillization.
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
            BleManage.BLE_V2_MODE -> {
                updateMode()
            }
            BleManage.BLE_DEVICE_IDLE -> {
                dismissShakeView()
                initBatteryState()
                // An IDLE ring starts a foreground upload pass and is asked for its V2 mode.
                uploadData(false)
                BleManage.getInstance().getV2Mode()
            }
            BleManage.BLE_DEVICE_BATTERY_CHANG_TO_CHARGING -> {
                // Charging stops the live display and queues a sync.
                view!!.findViewById<AnimTextView>(R.id.tv_live_hr).stop()
                view!!.findViewById<AnimTextView>(R.id.tv_live_spo).stop()
                view!!.findViewById<TextView>(R.id.tv_live_statues).visibility = View.INVISIBLE
                view!!.findViewById<AnimTextView>(R.id.tv_live_hr).text = "- -"
                view!!.findViewById<AnimTextView>(R.id.tv_live_spo).text = "- -"
                updateState()
                BleManage.getInstance().queueSyncData()
            }
            BleManage.BLE_DEVICE_BATTERY_CHANG_TO_NORMAL -> {
                updateState()
                // A version 1 ring back on a normal battery gets live SpO2 again and shows the
                // syncing progress.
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
            BleManage.BLE_V1_LIVE_DATA -> {
                val megaBleLive = BleManage.getInstance().megaBleLive
                // V1 live data always animates. Values appear only for status 0; statuses 1 and 2
                // show dashes, and any other status leaves the previous text.
                if (megaBleLive != null) {
                    view!!.findViewById<AnimTextView>(R.id.tv_live_hr).play()
                    view!!.findViewById<AnimTextView>(R.id.tv_live_spo).play()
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
            BleManage.BLE_HEARTBEAT_RECEIVED -> {
                initBatteryState()
            }
            BleManage.BLE_CONNECTING -> {
                updateState()
            }
            BleManage.BLE_DFU_START -> {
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
            BleManage.OPEN_AUTO_SUCCESS -> {
                // Opens MonitoringActivity for mode 1 with a normal battery while the app is in
                // the foreground.
                if (BleManage.getInstance().megaV2Mode.mode == 1
                        && BleManage.getInstance().batteryStatus == MegaBleBattery.normal.ordinal
                        && (activity as MainActivity?)!!.isAppOnForeground()) {
                    MonitoringActivity.start(this, 3)
                }
            }
            BleManage.IS_LU_MI_RING -> {
                // Ignored while a new ring is being bound. Otherwise the link is dropped and the
                // customized-ring tip is shown with an empty click handler.
                if(BleManage.getInstance().isBindNewRing) return
                BleManage.getInstance().disConnect()
                showCancelMessageDialog(getString(R.string.customized_ring_tip),getString(R.string.ok),false) { _, _ ->
                }
            }
            BleManage.DFU_START_TIMEOUT -> {
                // The timeout is passed to the firmware dialog only while that dialog is attached.
                if (mUpdateDialog?.isAdded == true) {
                    mUpdateDialog!!.updateError()
                }
            }
        }
    }

	@Subscribe(threadMode = ThreadMode.MAIN)
	fun onNetConnEvent(event: NetConnEvent) {
		// Upload only when a ring mode is known and it is neither mode 1 nor mode 2
		if (event.msgType == MsgType.ACTION_CHECK_DATA
				&& BleManage.getInstance().megaV2Mode != null
				&&( BleManage.getInstance().megaV2Mode.mode!=2&& BleManage.getInstance().megaV2Mode.mode!=1))
			// isUploading keeps a second pass from starting while one is running, since both would
			// share uploadCount and uploadIndex. isAdded keeps the upload away from a detached
			// fragment.
			if (isAdded && !isUploading) {
				uploadData(true)
			}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	fun onRefreshInfo(event: RefreshDeviceInfoEvent) {
		// Ignored while a new ring is being bound. Type 1 redraws the summary area; other types do
		// nothing.
		if (BleManage.getInstance().isBindNewRing) return
		when (event.type) {
			1 -> fillReportData()
		}
	}

	/**
	 * Has no threadMode, so EventBus delivers it on the posting thread, unlike the other handlers
	 * here.
	 */
	@Subscribe
	fun onRefreshReport(msgEvent: MsgEvent) {
		when (msgEvent.msgType) {
			MsgType.ACTION_REFRESH_REPORT -> {
				// Reloads the summaries; the result arrives through the updateHomeDataRes
				// observer.
				viewModel.updateHomeData()
			}
			128 -> {
				// Codes 128, 129 and 130 run SpoMonitorModeConsumer, DaytimeModeConsumer or
				// SportModeConsumer after a 30 ms RxJava timer, and only with a normal battery.
				if (BleManage.getInstance().batteryStatus != MegaBleBattery.normal.ordinal) return
				Observable.timer(30, TimeUnit.MILLISECONDS).subscribe(SpoMonitorModeConsumer)
			}
			129 -> {
				if (BleManage.getInstance().batteryStatus != MegaBleBattery.normal.ordinal) return
				Observable.timer(30, TimeUnit.MILLISECONDS).subscribe(DaytimeModeConsumer)
			}
			130 -> {
				if (BleManage.getInstance().batteryStatus != MegaBleBattery.normal.ordinal) return
				Observable.timer(30, TimeUnit.MILLISECONDS).subscribe(SportModeConsumer)
			}
			MsgType.ACTION_CHECK_FIRMWARE -> {
				checkVersions()
			}
			MsgType.ACTION_UPDATE_DAILY -> {
				// Recomputes the step total from the latest daily records plus stepsList. For
				// example, 3000 and 1200 plus a sport record of 800 show 5000 steps. The records
				// are not stored into ringDailyEntities, and a total of 0 leaves the card as it
				// was.
				DBManager.getInstance().getLatestRingDailyData()
						.subscribe(object : Consumer<List<RingDailyEntity>>{
							override fun accept(list: List<RingDailyEntity>) {
								if (activity!=null && !activity!!.isFinishing){
									if (list.isNotEmpty()){
										// Total steps: sport records plus the latest daily records
										var total = 0
										if (stepsList.isNotEmpty()){
											for (i in stepsList) {
												total+=i.steps
											}
										}
										for (i in list) {
											total+=i.steps
										}
										if (total>0){
											requireView().findViewById<TextView>(R.id.tv_steps).text = total.toString()
											val calaorie = StrategyUtil.calculateCalorie(total)
											requireView().findViewById<TextView>(R.id.tv_calorie_value).text = String.format(Locale.ENGLISH, "%.1f", calaorie)
											// end is in seconds and is multiplied by 1000 for
											// friendlyDate.
											requireView().findViewById<TextView>(R.id.tv_daily_date).text = DateUtils.friendlyDate(list[0]!!.end * 1000)
										}
									}
								}
							}
						})
			}
		}
	}

	/**
	 * Two request paths use code 1: the Bluetooth scan permissions from scanLeDevices and the
	 * location permission from the add-device click. requestCode is not checked; the presence of
	 * BLUETOOTH_CONNECT tells them apart, either resuming the scan or opening the ring search for
	 * bind result 1.
	 */
	override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults)
		// Any denied permission cancels the search; an empty grantResults leaves agree false.
		var agree: Boolean = grantResults.isNotEmpty()
		for (res in grantResults) {
			Log.d(TAG, "grant res:" + res)
			if (res != PackageManager.PERMISSION_GRANTED) {
				agree = false
				break;
			}
		}
		if (agree){
			if (permissions.contains(Manifest.permission.BLUETOOTH_CONNECT)) {
				scanLeDevices()
			} else {
				IntentUtils.startFragmentForResult(this, FragmentSearchRing::class.java, 1)
			}
		}
	}

	/**
	 * Sets the progress text to sync_success on the UI thread when BleManage starts an upload.
	 */
	override fun onStartUpload() {
		if (isAdded && activity != null)
			activity!!.runOnUiThread(object : Runnable {
				override fun run() {
					requireView().findViewById<TextView>(R.id.tv_connect_state)
							.setText(getString(R.string.sync_success))
				}
			})
	}

    override fun hasMsgLayout(): Boolean {
        return true
    }
    /**
     * Takes the BleManage upload listener, wires every click and observes the view model's three
     * results. It reads viewModel, so initViews2 must have run first.
     */
    override fun setListener() {
        BleManage.getInstance().setOnUploadDataListener(this)

        requireView().findViewById<RelativeLayout>(R.id.rl_to_user_info).setOnClickListener {
            activity ?: return@setOnClickListener
            UserInfoFragment.launch(activity as BaseActivity, "BHealthBridge")
        }
        requireView().findViewById<LinearLayout>(R.id.ll_btn_start_daytime).setOnClickListener {
            Log.i(TAG, "click start daytime")
            // All the mode buttons check in the same order: sensor fault, then charging or full,
            // then low power, then ring version. Only a version 1 ring can switch modes.
            if (!BleManage.getInstance().isI2CAndAccOK) {
                showMessageDialog(getString(R.string.error_i2c_acc_tip), getString(R.string.ok), null)
            } else if (BleManage.getInstance().batteryStatus == MegaBleBattery.charging.ordinal || BleManage.getInstance().batteryStatus == MegaBleBattery.full.ordinal) {
                showToast(getString(R.string.start_monitor_charging))
            } else if (BleManage.getInstance().batteryStatus == MegaBleBattery.lowPower.ordinal) {
                showToast(getString(R.string.start_monitor_lowpower))
            } else if (DeviceManage.get().ringVersion == 1) { //1代环，支持切换模式
                // Saves MODE_DAYTIME as the last mode before switching, and resets it to -1 when
                // the ring is not in mode 1 two seconds later.
                InAppUtils.get().saveLastMode(Constants.MODE_DAYTIME)
                RxUtils.disposable(disposable)
                // The create body runs on subscribe, showing the progress dialog and sending the
                // command. After a 2 second delay, the ring's reported mode is compared with the
                // expected one.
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
                // Sport switches with enableV2ModeSport and expects mode 2; no last mode is saved.
                disposable = Observable.create(ObservableOnSubscribe<Boolean> { e ->
                    showProgressDialog(R.string.chage_mode)
                    BleManage.getInstance().enableV2ModeSport()
                    e.onNext(true)
                }).delay(2, TimeUnit.SECONDS).subscribe({ aBoolean ->
                    dismissProgressDialog()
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
                // Sleep saves last mode 1 and switches with the same monitor command as the
                // daytime button.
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
            // Needs fine location first. Once it is granted, the fragment unregisters from
            // BleManage so its handlers stay out of the binding flow. The charge-and-wear help
            // then opens for result 1, and onActivityResult registers the fragment again.
            if (ContextCompat.checkSelfPermission(context!!, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(arrayOf(Manifest.permission.ACCESS_FINE_LOCATION), 1)
            } else {
                BleManage.getInstance().unregister(this)
                val b = Bundle()
                b.putInt("type", 1)
                b.putBoolean("add_device", true)
                IntentUtils.startFragmentForResult(this, FragmentChargeAndWearHelp::class.java, 1, b)
            }
        }
        requireView().findViewById<TextView>(R.id.tv_reconnect).setOnClickListener {
            if (BleManage.getInstance().bleIsOpen()) {
                // Setting CONNECTING first makes updateState draw the spinner before the scan
                // starts. With Bluetooth off, the open request is made instead.
                BleManage.getInstance().state = BleManage.STATE.CONNECTING
                updateState()
                scanLeDevices()
            } else {
                BleManage.getInstance().openBle(this@HomeFragment)
            }
        }
        msgLayout.setOnMsgLayoutListener(object : MsgLayout.OnMsgLayoutListener {
            override fun onErrorViewClick() {
                // Retrying after an error shows loading and repeats the initial load.
                showMsgState(MsgLayout.MsgState.STATE_LOADING)
                viewModel.loadHomeData()
            }
        })
        requireView().findViewById<CardView>(R.id.card_sleep).setOnClickListener {
            // The sleep and sport cards open a report only when one exists.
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
            // Request -1 has no branch in onActivityResult, so its result is ignored.
            IntentUtils.startFragmentForResult(this, FragmentBoundDeviceDetail::class.java, -1)
        }
        requireView().findViewById<FrameLayout>(R.id.fl_info).setOnClickListener {
            showChargeInfo()
        }
        requireView().findViewById<TextView>(R.id.tv_live_statues).setOnClickListener {
            // Opens the usage help only when the label shows off_hand_tip, with type 1 for a
            // version 1 ring and 0 otherwise.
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
            // Starts a foreground upload; the suffix is made unclickable for the duration of the
            // pass.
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
                // Clears finishTemp so that a successful operation 220 report opens
                // TemperatureActivity again.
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

        // On success, the result's device entity, if any, becomes the stored ring and its versions
        // are checked. Sleep and sport are replaced even by null, the lists only when non-empty,
        // and then the summary is redrawn. Inside run the result is the nearest receiver, so a
        // bare stepsList means the result's list and this@HomeFragment names the field. A failure
        // shows the error layout, whose click retries.
        viewModel.loadHomeDataRes.observe(this, {
            if (it.isSuccess) {
                it.getOrNull()!!.run {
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
        // The refresh result is handled like the initial load, but without the device entity.
        // Failures are ignored and the screen keeps its current data.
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
        // Closes the binding progress dialog. With a stored ring, success copies the token into
        // its random field and failure disconnects.
        viewModel.updateTokenRes.observe(this, {
            dismissProgressDialog()
            if (DeviceManage.get().ringEntity != null) {
                if (it.isSuccess) {
                    Log.i(TAG, "update token success")
                    DeviceManage.get().ringEntity.random = BleManage.getInstance().token
                } else {
                    Log.e(TAG, LCStatusCode.parseException(it.exceptionOrNull()))
                    BleManage.getInstance().disConnect()
                }
            }
        })
        requireView().findViewById<Button>(R.id.btn_add).setOnClickListener {
            // Reuses the add-device click logic.
            requireView().findViewById<FrameLayout>(R.id.ll_add_device).performClick()
        }
    }

    companion object
    {
        @JvmStatic
        fun newInstance(): HomeFragment {
            // Arguments are empty, and nothing in this class reads them.
            val args = Bundle()
            val fragment = HomeFragment()
            fragment.arguments = args
            return fragment
        }
        // The same value as the literal request code 1 that scanLeDevices passes.
        const val REQUEST_BLUETOOTH_PERMISSIONS: Int = 1
    }
}
