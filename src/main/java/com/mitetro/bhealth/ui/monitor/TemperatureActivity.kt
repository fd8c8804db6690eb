/*
 * Runs one ring-based body temperature measurement and shows its progress and result. The
 * main-thread handler counts down from prepareCount once per second and then starts the parser and
 * sets calculating. While calculating, each live-temperature event on the EventBus goes to
 * MegaParse.parseDataTemp with the elapsed duration since the first counted reading. A
 * falling-down status aborts the run and offers a restart. Reaching 29 shows the result, saves
 * entity, posts a report refresh and uploads it. onDestroy turns temperature streaming off,
 * switches the ring back to live SpO2 mode and drops pending handler messages.
 */
package com.mitetro.bhealth.ui.monitor

import android.annotation.SuppressLint
import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View

import androidx.fragment.app.Fragment

import com.mitetro.bhealth.R
import com.mitetro.bhealth.base.BaseActivity
import com.mitetro.bhealth.bean.MsgType
import com.mitetro.bhealth.bean.UserLab
import com.mitetro.bhealth.bean.event.MsgEvent
import com.mitetro.bhealth.bean.server.RingSportEntity
import com.mitetro.bhealth.data.DataRepository
import com.mitetro.bhealth.ring.bean.event.RingMsgEvent
import com.mitetro.bhealth.ring.utils.BleManage
import com.mitetro.bhealth.ring.utils.StatusBarUtil
import com.mitetro.bhealth.utils.DateUtils
import com.mitetro.bhealth.utils.DeviceManage
import com.mitetro.bhealth.utils.Log
import com.mitetro.bhealth.utils.StrategyUtil
import com.mitetro.bhealth.utils.Utils

import io.mega.megablelib.MegaParse
import io.mega.megablelib.model.bean.MegaLiveTemperature
import io.mega.megableparse.ParsedTemperatureBean

import java.text.DecimalFormat
import java.util.Locale

import kotlinx.android.synthetic.main.activity_monitor_temperature.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class TemperatureActivity : BaseActivity() {

    private var megaTemperatureBean: MegaLiveTemperature? = null
    private var parsedTemperatureBean: ParsedTemperatureBean? = null
    private var entity: RingSportEntity? = null
    private var tempArr: IntArray? = null
    /**
     * Start of the wearing period in epoch seconds, taken from the first live reading; -1 means it
     * has not been computed yet for this run.
     */
    private var startAt = -1L

    // 测量开始时的持续时长
    private var startDuration = -1

    // 测量准备倒计时
    private var prepareCount = 5

    /**
     * 是否正处于测量体温的状态
     */
    private var calculating = false

    /**
     * Time of the last back press, used to require a second press within 2000 ms.
     */
    private var mExitTime: Long = 0
    /**
     * Two-digit pattern for the remaining countdown, so 9 renders as "09"; assigned in initViews.
     */
    private lateinit var format: DecimalFormat

    companion object {

        /**
         * The caller receives RESULT_OK with stopTemp=true from tv_cancel, or RESULT_CANCELED
         * after a disconnect.
         */
        fun start(fragment: Fragment, requestCode: Int) {
            fragment.startActivityForResult(Intent(fragment.requireContext(), TemperatureActivity::class.java), requestCode)
        }
    }

    /**
     * Builds the record that is filled and saved when a measurement completes; the device fields
     * are copied only when a ring entity is known.
     */
    private fun createTemperatureData() {
        entity = RingSportEntity()
        entity?.apply {
            dataType = 7
            syncTobodimetrics = true
            algVer = 12272
            isUploaded = false
            userId = UserLab.get().userId
            patientId = UserLab.get().patientId
            if (DeviceManage.get().ringEntity != null) {
                mac = DeviceManage.get().ringEntity.mac
                sn = DeviceManage.get().ringEntity.sn
                swVer = DeviceManage.get().ringEntity.swVersion
                val objectId = DeviceManage.get().ringEntity.institutions
                // The user's own institution id wins; the ring's institution objectId is used only
                // when the user has none.
                if (!TextUtils.isEmpty(UserLab.get().userInstitutionsId)) {
                    institutions = UserLab.get().userInstitutionsId
                } else if (objectId != null && !TextUtils.isEmpty(objectId.objectId)) {
                    institutions = objectId.objectId
                }
            }
        }
    }

    /**
     * Called when the preparation countdown reaches zero; it resets the per-second sample buffer
     * before any reading is stored.
     */
    private fun initTemperature() {
        Log.i(TAG, "start calculate temperature...")
        tv_status.visibility = View.GONE
        tv_restart.visibility = View.GONE
        tv_countdown.text = String.format(getString(R.string.monitor_temperature_countdown), "30")
        tv_countdown.visibility = View.VISIBLE
        tv_tranquillization.visibility = View.VISIBLE
        val tempArray = IntArray(60)
        for (i in 0..59) {
            tempArray[i] = 0
        }
        tempArr = tempArray
        // 初始化体温算法
        MegaParse.initTempProc()
        calculating = true
    }

    /**
     * Shows the waiting state with the current prepareCount before the handler's first tick.
     */
    private fun prepareToStartTemperature() {
        ll_done.visibility = View.GONE
        tv_restart.visibility = View.INVISIBLE
        tv_tranquillization.visibility = View.GONE
        tv_status.text = String.format(getString(R.string.monitor_temperature_ready_start), prepareCount)
        ll_test.visibility = View.VISIBLE
    }


    /**
     * The returned subscription is not kept, so the upload only logs its outcome and is not
     * cancelled with the activity.
     */
    @SuppressLint("CheckResult")
    private fun uploadTemperatureData() {
        DataRepository.instance.uploadTemperatureData(entity!!).subscribe({
            Log.d(TAG, "upload temp data success.$it")
        }, {
            Log.e(TAG, "upload temp data error.$it")
        })
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleRingMsgEvent(msgEvent: RingMsgEvent) {
        // Events can still arrive between finish() and onDestroy unregistering, so they are
        // ignored then.
        if (isFinishing) return
        when (msgEvent.action) {
            BleManage.BLE_LIVE_TEMPERATURE -> {
                megaTemperatureBean = BleManage.getInstance().megaLiveTemperature
                if (megaTemperatureBean == null) return
                // Example: if now is 1,000,000 s and duration is 120, startAt becomes 999,880.
                // This runs even before calculating starts.
                if (startAt == -1L) {
                    startAt = System.currentTimeMillis() / 1000 - megaTemperatureBean!!.duration
                    tv_start_time.text = DateUtils.formatTimestampToEnHm(startAt * 1000)
                }
                if (!calculating) return
                // The first reading after calculating starts fixes the baseline, so later offsets
                // count from zero.
                if (startDuration == -1) {
                    startDuration = megaTemperatureBean!!.duration
                }
                // Offset since the baseline; with startDuration 300 and duration 305 it is 5,
                // which selects the tempArr slot and the parser step.
                val hour = megaTemperatureBean!!.duration - startDuration
                parsedTemperatureBean = MegaParse.parseDataTemp(megaTemperatureBean!!.temp, hour)
                Log.i(TAG, "temperature parse res:$parsedTemperatureBean")
                // A falling-down status ends the run without saving; startDuration is cleared so a
                // restart takes a new baseline.
                if (parsedTemperatureBean!!.status == ParsedTemperatureBean.STATUS_FALLING_DOWN) {
                    calculating = false
                    startDuration = -1
                    prepareCount = 5
                    tv_tranquillization.visibility = View.GONE
                    tv_countdown.visibility = View.GONE
                    tv_status.text = getString(R.string.monitor_temperature_off)
                    tv_status.visibility = View.VISIBLE
                    tv_restart.visibility = View.VISIBLE
                    return
                }
                // Keeps the raw reading at its offset; the array is attached to entity on
                // completion.
                tempArr!![hour] = megaTemperatureBean!!.temp
                // Offsets 0 through 29 make thirty steps, so the run completes at 29.
                if (hour >= 29) {
                    calculating = false
                    prepareCount = 5
                    tv_restart.visibility = View.INVISIBLE
                    tv_tranquillization.visibility = View.GONE
                    ll_test.visibility = View.GONE
                    ll_done.visibility = View.VISIBLE
                    // Parsed temp is in tenths of a degree, so 365 shows "36.5℃". Locale.ENGLISH
                    // keeps the dot as the decimal separator.
                    tv_temperature.text = String.format(Locale.ENGLISH, "%.1f℃", parsedTemperatureBean!!.temp * 1f / 10)
                    tv_temperature_fahrenheit.text = String.format(Locale.ENGLISH, "%.1f℉", StrategyUtil.centigradeToFahrenheit(parsedTemperatureBean!!.temp * 1f / 10))
                    tv_cancel.text = getText(R.string.monitor_temperature_done)
                    entity?.let {
                        it.temp = parsedTemperatureBean!!.temp
                        it.tempArr = tempArr
                        it.startAt = startAt
                        it.endAt = System.currentTimeMillis() / 1000
                    }
                    // The record is saved locally before the refresh event and the upload, so the
                    // report can read it even if the upload fails.
                    entity?.save()
                    EventBus.getDefault().post(MsgEvent(MsgType.ACTION_REFRESH_REPORT))
                    uploadTemperatureData()
                } else {
                    // Remaining steps: at offset 5 the label shows "24".
                    tv_countdown.text = String.format(getString(R.string.monitor_temperature_countdown), format.format(30 - 1 - hour))
                }
            }

            // Any disconnect stops the flow; confirming the dialog returns RESULT_CANCELED.
            BleManage.BLE_DEVICE_DISCONNECTED -> {
                showMessageDialog(getString(R.string.disconnect_tip), getString(R.string.to_homepage), DialogInterface.OnClickListener { dialog, which ->
                    setResult(Activity.RESULT_CANCELED)
                    finish()
                })
            }
        }
    }

    /**
     * Message 1 is a self-rescheduling tick. From the initial 5 it shows 4, 3, 2, 1 a second apart
     * and calls initTemperature on reaching 0.
     */
    private val handler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                1 -> {
                    prepareCount -= 1
                    if (prepareCount == 0) {
                        initTemperature()
                    } else {
                        tv_status.text = String.format(getString(R.string.monitor_temperature_ready_start), prepareCount)
                        msg.target.sendEmptyMessageDelayed(1, 1000)
                    }
                }
            }
        }
    }

    override fun initViews(savedInstanceState: Bundle?) {
        StatusBarUtil.setColor(this, -0x1, 0)
        Utils.lightModel(this)
        // Registered before the countdown starts so that live readings already set startAt and
        // tv_start_time during preparation.
        EventBus.getDefault().register(this)
        createTemperatureData()
        format = DecimalFormat("00")

        // 准备测量体温
        prepareToStartTemperature()
        // The first tick comes one second after the initial text, so the displayed count matches
        // the seconds left.
        handler.sendEmptyMessageDelayed(1, 1000)
    }

    override fun onDestroy() {
        Log.i(TAG, "onDestroy()")
        // Stops temperature streaming and returns the ring to live SpO2 mode whenever the screen
        // closes.
        BleManage.getInstance().enableTemp(false)
        BleManage.getInstance().enableV2ModeLiveSpo()
        handler.removeCallbacksAndMessages(null)
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // A first press or a slow second press shows a toast and restarts the window; a second
            // press within 2000 ms posts ACTION_EXIT.
            if (System.currentTimeMillis() - mExitTime > 2000) {
                showToastLong(resources.getString(R.string.again_hold_down_exit))
                mExitTime = System.currentTimeMillis()
            } else {
                EventBus.getDefault().post(MsgEvent(MsgType.ACTION_EXIT))
            }
        }
        return false
    }

    override fun setListener() {
        // Ends the screen at any stage and tells the caller that temperature measurement should
        // stop.
        tv_cancel.setOnClickListener {
            val intent = Intent()
            intent.putExtra("stopTemp", true)
            setResult(Activity.RESULT_OK, intent)
            finish()
        }
        tv_restart.setOnClickListener {
            // Clearing startAt makes the next live reading recompute the start time shown in
            // tv_start_time.
            startAt = -1
            // 处理消息时先减一，为 1 时立即开始测量
            prepareCount = 1
            handler.sendEmptyMessage(1)
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_monitor_temperature
    }
}
