/*
 * Runs a live sport session from a BLE ring, showing heart rate, elapsed time, a battery icon and
 * a scrolling heart-rate chart. All device state is read from the BleManage singleton, and the
 * screen reacts to RingMsgEvent broadcasts delivered on the main thread through EventBus. EventBus
 * is registered in initViews and unregistered in destroy. A long press on stopBtn switches the
 * ring to daily mode, and later operation-status or heartbeat events queue a data sync. The upload
 * listener callbacks (onComplete/onError) then restore live mode, set the result Intent and finish
 * the screen.
 */
package com.mitetro.bhealth.ui.monitor

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.animation.LinearInterpolator

import androidx.fragment.app.Fragment

import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.components.YAxis
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.data.LineDataSet
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet
import com.mitetro.bhealth.R
import com.mitetro.bhealth.base.BaseActivity
import com.mitetro.bhealth.bean.MsgType
import com.mitetro.bhealth.bean.event.MsgEvent
import com.mitetro.bhealth.common.LogToServer
import com.mitetro.bhealth.ring.bean.event.RingMsgEvent
import com.mitetro.bhealth.ring.utils.BleManage
import com.mitetro.bhealth.ring.utils.StatusBarUtil
import com.mitetro.bhealth.ring.widgets.CircleAnimButton
import com.mitetro.bhealth.utils.DeviceManage
import com.mitetro.bhealth.utils.Log
import com.mitetro.bhealth.utils.TimeUtils
import com.mitetro.bhealth.utils.Utils
import com.mitetro.bhealth.utils.getColorCompat

import io.mega.megablelib.enums.MegaBleBattery

import kotlinx.android.synthetic.main.activity_sport.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class SportActivity : BaseActivity(),BleManage.OnUploadDataListener {

    companion object {
        /**
         * The caller gets RESULT_OK with extra "type" 2 plus the record fields after a successful
         * upload, RESULT_OK with "type" 1 after a failed upload, or RESULT_CANCELED when the
         * session is abandoned.
         */
        fun start(fragment: Fragment, requestCode: Int) {
            fragment.startActivityForResult(Intent(fragment.context, SportActivity::class.java),requestCode)
        }
    }

    /**
     * Elapsed session seconds from the latest live sport sample; onAction compares it against 600
     * to decide whether to ask before stopping.
     */
    private var duration = 0

    private lateinit var mXAxis: XAxis
    private lateinit var mYAxisLeft: YAxis
    private lateinit var mYAxisRight: YAxis
    /**
     * A single data set is reused for the whole session; it is attached to mData only once a
     * sample with status 0 arrives.
     */
    private var mSet0: LineDataSet? = null
    private var mData: LineData? = null


    /**
     * Disables legend, highlighting, zoom and the X axis, and fixes the left Y axis to 50..190
     * with exactly 5 labels, so the labels sit 35 apart: 50, 85, 120, 155, 190.
     */
    private fun initChart() {

        line_chart.setNoDataText(getString(R.string.no_chat_data))
        line_chart.setNoDataTextColor(Color.parseColor("#1dab24"))

        val l = line_chart.legend
        l.isEnabled = false

        line_chart.isHighlightPerDragEnabled = false
        line_chart.isHighlightPerTapEnabled = false
        line_chart.isDoubleTapToZoomEnabled = false
        line_chart.setScaleEnabled(false)

        mXAxis = line_chart.xAxis
        mXAxis.isEnabled = false
        mXAxis.setLabelCount(50, false)

        mYAxisRight = line_chart.axisRight
        mYAxisRight.setDrawLabels(false)
        mYAxisRight.setDrawGridLines(false)
        mYAxisRight.axisLineColor = Color.parseColor("#DBDBDB")
        mYAxisRight.axisLineWidth = 0.5f

        mYAxisLeft = line_chart.axisLeft
        mYAxisLeft.axisMaximum = 190f
        mYAxisLeft.axisMinimum = 50f

        mYAxisLeft.setLabelCount(5, true)
        mYAxisLeft.textColor = Color.parseColor("#999999")
        mYAxisLeft.gridColor = Color.parseColor("#DBDBDB")
        mYAxisLeft.axisLineWidth = 0.5f
        mYAxisLeft.gridLineWidth = 0.5f
        mYAxisLeft.textSize = 12f
        mYAxisLeft.axisLineColor = Color.parseColor("#DBDBDB")

        line_chart.description.isEnabled = false
        // The set starts empty and is not attached to any LineData yet; onMsgEvent attaches it on
        // the first valid heart-rate sample.
        mSet0 = LineDataSet(ArrayList<Entry>(), "")
        mSet0!!.setDrawCircles(false)
        mSet0!!.setDrawValues(false)
        mSet0!!.lineWidth = 1.0f
        mSet0!!.color = Color.parseColor("#DC5C40")
        line_chart.animateX(300)
    }

    private var mAlphaAnimation: AlphaAnimation? = null

    /**
     * The alpha runs from 1.0 to 1.0, so nothing fades; the animation only acts as a 2-second
     * timer whose end hides the tv_stop hint. The instance is reused, a running one is cancelled
     * first, and the listener is replaced on every call.
     */
    private fun playAnim() {
        if (mAlphaAnimation == null) {
            mAlphaAnimation = AlphaAnimation(1.0f, 1.0f)
            mAlphaAnimation!!.duration = 2000
            mAlphaAnimation!!.interpolator = LinearInterpolator()
        }

        if (mAlphaAnimation!!.hasStarted() && !mAlphaAnimation!!.hasEnded()) {
            mAlphaAnimation!!.cancel()
        }

        mAlphaAnimation!!.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation) {

            }

            override fun onAnimationEnd(animation: Animation) {
                // The end callback can fire after the screen has started finishing, so views are
                // touched only while it is alive.
                if (!isDestroy() && !isFinishing) {
                    tv_stop.visibility = View.GONE
                }
            }

            override fun onAnimationRepeat(animation: Animation) {

            }
        })

        tv_stop.animation = mAlphaAnimation
        mAlphaAnimation!!.start()
    }

    private fun stopAnim() {
        if (mAlphaAnimation != null && !mAlphaAnimation!!.hasEnded()) {
            mAlphaAnimation!!.cancel()
        }
    }

    /**
     * Finishes at once when the ring is disconnected, before any views or EventBus registration
     * are set up. Live mode is toggled on only when the battery reports normal, but the battery
     * icon is refreshed on both branches.
     */
    override fun initViews(savedInstanceState: Bundle?) {
        Log.i(TAG, "state:${BleManage.getInstance().state}")

        if (BleManage.getInstance().state == BleManage.STATE.DISCONNECTED) {
            finish()
            return
        }

        StatusBarUtil.setColor(this, getColorCompat(this, R.color.color_E6F1F5), 0)
        Utils.lightModel(this)
        EventBus.getDefault().register(this)

        // The flag is written by onSaveInstanceState, so any recreated instance returns
        // RESULT_CANCELED instead of resuming a session it no longer tracks.
        if (savedInstanceState != null && savedInstanceState.getBoolean("need_reconnect")) {
            setResult(Activity.RESULT_CANCELED)
            finish()
        } else {
            if (BleManage.getInstance().batteryStatus == MegaBleBattery.normal.ordinal) {
                BleManage.getInstance().toggleLive(true)
            }
            initChart()
        }
        updateBatteryState()
    }

    private var mExitTime: Long = 0

    override fun getLayoutId(): Int {
        return R.layout.activity_sport
    }

    /**
     * Back needs two presses within 2 seconds. For example, a first press at t=0 shows the toast,
     * a press at t=1500 ms posts ACTION_EXIT, and a press at t=2500 ms only shows the toast again
     * and restarts the window.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (System.currentTimeMillis() - mExitTime > 2000) {
                showToastLong(resources.getString(R.string.again_hold_down_exit))
                mExitTime = System.currentTimeMillis()
            } else {
                EventBus.getDefault().post(MsgEvent(MsgType.ACTION_EXIT))
            }
            return false
        }
        return false
    }





    /**
     * Dispatches every ring event by action; events that arrive after finishing or destruction are
     * dropped.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMsgEvent(event: RingMsgEvent) {
        if (isFinishing || isDestroy()) {
            return
        }
        when (event.action) {
            BleManage.BLE_DEVICE_DISCONNECTED -> {//设备掉线
                showMessageDialog(getString(R.string.disconnect_tip), getString(R.string.to_homepage),
                        DialogInterface.OnClickListener { _, _ ->
                            setResult(Activity.RESULT_CANCELED)
                            finish()
                        })
            }
            BleManage.BLE_DEVICE_BATTERY_CHARGED -> {//设备电池通知
                if (BleManage.getInstance().batteryStatus == MegaBleBattery.lowPower.ordinal) {
                    showMessageDialog(getString(R.string.device_lowper),
                            getString(R.string.to_homepage),
                            DialogInterface.OnClickListener { dialog, which ->
                                setResult(Activity.RESULT_CANCELED)
                                finish()
                            })
                }
            }
            // The displayed progress is scaled to 90 percent of the reported value, so 50 shows as
            // 45 and 100 as 90. Updates are ignored while the manager is in SYNC_DAILY_DATA.
            BleManage.BLE_DEVICE_SYNC_DATA_PROGRESS -> {//同步进度
                if (BleManage.getInstance().state == BleManage.STATE.SYNC_DAILY_DATA) {
                    return
                }
                val progress = (BleManage.getInstance().syncingDataProgress * 0.9).toInt()
                stopBtn.setText(String.format(getString(R.string.snyc_progress), progress), progress)
            }
            BleManage.BLE_DEVICE_OPERATION_STATUS -> {//设备操作返回码通知
                if (BleManage.getInstance().state == BleManage.STATE.SYNC_DAILY_DATA) {
                    return
                }
                // A code of 0 means success. Codes 2 and 161 are ignored, 167 shows a dialog that
                // cancels the screen, and any other code shows the text from handleBleError and
                // logs the command type in hex.
                val errCode = BleManage.getInstance().operationStatus
                val cmdType = Integer.toHexString(BleManage.getInstance().operationType)
                if (errCode != 0) {
                    if (errCode != 2 && errCode != 161) {
                        if (errCode == 167) {
                            showMessageDialog(getString(R.string.battery_error), getString(R.string.ok),
                                    DialogInterface.OnClickListener { _, _ ->
                                        setResult(Activity.RESULT_CANCELED)
                                        finish()
                                    })
                        } else {
                            dismissProgressDialog()
                            showMessageDialog(BleManage.getInstance().handleBleError(BleManage.getInstance().operationStatus), getString(R.string.ok), null)
                            Log.d(TAG, String.format("发送指令类型:%s, 返回码:%d", cmdType, BleManage.getInstance().operationStatus))
                        }
                    }
                } else {
                    // After a successful 0xd6 operation, raw data is turned off first (ring
                    // version 1 only) and then a sync is queued. After a successful 0xeb
                    // operation, the stop button is locked and the heart-rate display is cleared.
                    if (BleManage.getInstance().operationType == 0xd6) {
                        if (DeviceManage.get().ringVersion == 1) {
                            if (BleManage.getInstance().isOpenRawData) {
                                BleManage.getInstance().disableRawdata()
                            }
                        }
                        BleManage.getInstance().queueSyncData()
                    } else if (BleManage.getInstance().operationType == 0xeb) {
                        tv_sync_data_tip1.setText(R.string.sync_data_tip0)
                        stopBtn.isEnabled = false
                        tv_hr_value.text = "- -"
                        tv_hr_value.stop()
                    }
                }

            }
            // A literal action value of 2 cancels the screen only when the last operation was 0xeb
            // and the manager has returned to IDLE.
            2 -> {
                if (BleManage.getInstance().state == BleManage.STATE.SYNC_DAILY_DATA) {
                    return
                }
                if (BleManage.getInstance().operationType == 0xeb) {
                    if (BleManage.getInstance().state == BleManage.STATE.IDLE) {
                        setResult(Activity.RESULT_CANCELED)
                        finish()
                    }
                }

            }
            // A battery error ends the session through a dialog. Otherwise, a mode of 3 while the
            // manager is IDLE turns off raw data if it is open and queues a sync.
            BleManage.BLE_HEARTBEAT_RECEIVED -> { // 手环工作模式
                if (BleManage.getInstance().batteryStatus == BleManage.BATTERY_ERROR) {
                    showMessageDialog(getString(R.string.battery_error), getString(R.string.ok),
                            DialogInterface.OnClickListener { _, _ ->
                                setResult(Activity.RESULT_CANCELED)
                                finish()
                            })
                } else {
                    val mode = BleManage.getInstance().megaV2Mode
                    if (mode.mode == 3) {
                        if (BleManage.getInstance().state == BleManage.STATE.IDLE) {
                            if (BleManage.getInstance().isOpenRawData) {
                                BleManage.getInstance().disableRawdata()
                            }
                            android.util.Log.i(TAG, "start sync data")
                            BleManage.getInstance().queueSyncData()
                        }
                    }
                }

            }
            BleManage.BLE_V2_SPORT_DATA -> { // 手环实时数据
                // Nothing is updated when no live sample is stored.
                val sport = BleManage.getInstance().megaV2LiveSport ?: return

                updateBatteryState()
                duration = sport.duration
                val mode = BleManage.getInstance().megaV2Mode
                mode.duration = duration

                tv_duration.text = TimeUtils.formatSec2HMS(sport.duration)
                // The start time is derived only before the first chart point exists. For example,
                // a duration of 90 s read at 10:30:00 gives 10:28:30, shown in hours and minutes.
                if (mData == null || mData!!.entryCount == 0) {
                    val currTs = System.currentTimeMillis()
                    tv_sleep_time.text = TimeUtils.formatDate2HM(currTs - (sport.duration * 1000).toLong())
                }

                // A pulse rate of 0 is forced to status 2, which shows "- -" in gray and stops the
                // value animation. Status 0 shows the number, and status 1 shows "- -" but keeps
                // it animated in red.
                if (sport.pr == 0) {
                    sport.status = 2
                }
                if (sport.status == 0) {
                    tv_hr_value.play()
                    tv_hr_value.setTextColor(Color.parseColor("#DC5C40"))
                    tv_hr_value.text = sport.pr.toString()
                } else {
                    tv_hr_value.text = "- -"
                    if (sport.status == 1) {
                        tv_hr_value.play()
                        tv_hr_value.setTextColor(Color.parseColor("#DC5C40"))
                    } else {
                        tv_hr_value.stop()
                        tv_hr_value.setTextColor(Color.GRAY)
                    }
                }

                // Keeps at most 50 points by dropping the oldest one, and slides the X window once
                // it is full. For example, a first sample at 100 s gives an axis of 100..149, and
                // the sample at 150 s (150 - 100 = 50) moves it to 101..150.
                if (line_chart.lineData != null && line_chart.lineData.dataSetCount > 0) {
                    if (mData!!.entryCount >= 50) {
                        (mData!!.getDataSets()[0] as ILineDataSet).removeFirst()
                    }
                    if (sport.duration.toFloat() - mXAxis.axisMinimum >= 50) {
                        mXAxis.axisMinimum = (sport.duration - 49).toFloat()
                        mXAxis.axisMaximum = sport.duration.toFloat()
                    }
                    if (sport.status == 0) {
                        mData!!.addEntry(Entry(sport.duration.toFloat(), sport.pr.toFloat()), 0)
                    } else {
                        // Any non-zero status wipes the line. clearValues also drops the data set
                        // from mData, so the next sample takes the else branch and rebuilds the
                        // axis window from its own duration.
                        mSet0!!.clear()
                        mData!!.clearValues()
                    }
                    line_chart.lineData.notifyDataChanged()
                    line_chart.notifyDataSetChanged()
                    line_chart.invalidate()
                } else {
                    // A new LineData is built for the first sample and after every wipe. It holds
                    // mSet0 only when the sample's status is 0; otherwise the chart stays empty
                    // and the next sample comes back here.
                    mData = LineData()
                    if (sport.status == 0) {
                        mSet0!!.addEntry(Entry(sport.duration.toFloat(), sport.pr.toFloat()))
                        mData!!.addDataSet(mSet0)
                        mXAxis.axisMinimum = sport.duration.toFloat()
                        mXAxis.axisMaximum = (sport.duration + 49).toFloat()
                    } else {
                        mSet0!!.clear()
                        mData!!.clearValues()
                    }
                    line_chart.data = mData
                    line_chart.invalidate()
                }
            }
            BleManage.BLE_DEVICE_IDLE -> {
                hiddenMessageDialog()
            }
        }


    }

    /**
     * Checks run in priority order: charging, full, low (by state or battery status), then normal
     * by percentage. For example, 80 shows ready, 60 shows three bars, 40 two and 20 one. Any
     * other status leaves the icon unchanged.
     */
    private fun updateBatteryState() {
        if (BleManage.getInstance().batteryStatus == MegaBleBattery.charging.ordinal) {
            iv_battery.setImageResource(R.drawable.ic_battery_charging)
        } else if (BleManage.getInstance().batteryStatus == MegaBleBattery.full.ordinal) {
            iv_battery.setImageResource(R.drawable.ic_battery_charge_full)
        } else if (BleManage.getInstance().state == BleManage.STATE.LOW_POWER ||
                BleManage.getInstance().batteryStatus == MegaBleBattery.lowPower.ordinal) {
            iv_battery.setImageResource(R.drawable.ic_battery_low)
        } else if (BleManage.getInstance().batteryStatus == MegaBleBattery.normal.ordinal) {
            val battery = BleManage.getInstance().batteryValue
            if (battery > 75) {
                iv_battery.setImageResource(R.drawable.ic_battery_ready)
            } else if (battery in 51..75) {
                iv_battery.setImageResource(R.drawable.ic_battery_three)
            } else if (battery in 26..50) {
                iv_battery.setImageResource(R.drawable.ic_battery_two)
            } else {
                iv_battery.setImageResource(R.drawable.ic_battery_one)
            }
        }
    }

    /**
     * On every return to the foreground, a mode of 3 turns off raw data and queues a sync. Unlike
     * the heartbeat path, this does not check for the IDLE state.
     */
    override fun onResume() {
        super.onResume()
        if (BleManage.getInstance().megaV2Mode != null) {
            val mode = BleManage.getInstance().megaV2Mode
            if (mode.mode == 3) {
                if (BleManage.getInstance().isOpenRawData) {
                    BleManage.getInstance().disableRawdata()
                }
                BleManage.getInstance().queueSyncData()
            }
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Read back in initViews to cancel a recreated screen.
        outState.putBoolean("need_reconnect", true)
    }

    override fun onDestroy() {
        Log.d(TAG, "onDestroy()")
        super.onDestroy()
    }

    /**
     * Undoes what initViews and setListener registered, so neither EventBus nor BleManage keeps
     * calling into this finished screen.
     */
    override fun destroy() {
        Log.d(TAG, "destroy()")
        hiddenMessageDialog()
        stopAnim()
        EventBus.getDefault().unregister(this)
        BleManage.getInstance().setOnUploadDataListener(null)
        super.destroy()
    }

    /**
     * Registers this screen as the upload listener and wires the stop button. Starting the press
     * shows the long-press hint, finishing it stops the session, and cancelling hides the hint
     * again.
     */
    override fun setListener() {
        BleManage.getInstance().setOnUploadDataListener(this)
        stopBtn.setOnRealActionListener(object : CircleAnimButton.OnRealActionListener {
            override fun onCancelAnimStart() {
                if (isDestroy() || isFinishing()) return
                stopBtn.setText(resources.getString(R.string.stop), 0)
                tv_stop.setText(R.string.long_press_stop)
                tv_stop.visibility = View.VISIBLE
                playAnim()
            }

            override fun onAction() {
                Log.i(TAG, "onAction: click to stop sport")
                if (isDestroy() || isFinishing()) return
                // Sessions under 600 s ask for confirmation first: 599 s prompts, while 600 s
                // switches to daily mode directly. Cancelling the prompt hides the hint and resets
                // the button.
                if (duration < 10 * 60) {
                    showCancelMessageDialog("", getString(R.string.sport_short), getString(R.string.ok), getString(R.string.cancel),
                            DialogInterface.OnClickListener { dialog, which ->
                                BleManage.getInstance().enableV2ModeDaily()
                            },
                            DialogInterface.OnClickListener { dialog, which ->
                                tv_stop.visibility = View.GONE
                                stopBtn.reset()
                            })
                } else {
                    BleManage.getInstance().enableV2ModeDaily()
                }
            }

            override fun onCancel() {
                if (isDestroy() || isFinishing()) return
                tv_stop.visibility = View.GONE
                stopAnim()
            }
        })
    }

    override fun onStartUpload() {
        if (!isDestroy() && isFinishing) return
    }

    /**
     * Reports the uploaded record back to the caller with type 2. Before finishing, it posts a
     * report refresh, puts the ring back into live mode for its version and starts the raw-data
     * upload. The toast goes through runOnUiThread because the callback's thread is not fixed
     * here.
     */
    override fun onComplete(objectId: String, type: Int, duration: Int, startAt: Long, endAt: Long) {
        Log.i(TAG, "objectId:${objectId} type:${type} duration:${duration} startAt:${startAt} endAt:${endAt}")
        if (isDestroy() || isFinishing) return
        runOnUiThread {
            showToastLong(getString(R.string.upload_success))
        }
        EventBus.getDefault().post(MsgEvent(MsgType.ACTION_REFRESH_REPORT))
        if (DeviceManage.get().ringVersion == 1) {
            BleManage.getInstance().enableV2ModeLiveSpo()
        } else {
            BleManage.getInstance().toggleLive(true)
        }

        LogToServer.get().startUploadRawdata()
        val data = Intent()
        data.putExtra("objectId", objectId)
        data.putExtra("duration", duration)
        data.putExtra("startAt", startAt)
        data.putExtra("endAt", endAt)
        // This type value is 2, not the type parameter, so the caller can tell success (2) from
        // failure (1).
        data.putExtra("type", 2)
        setResult(Activity.RESULT_OK, data)
        finish()
    }

    /**
     * Restores live mode and starts the raw-data upload just like onComplete. It still returns
     * RESULT_OK, but only with type 1 and no record fields.
     */
    override fun onError(error: Throwable, time: Long) {
        if (isDestroy() || isFinishing) return
        runOnUiThread {
            showToastLong(getString(R.string.upload_failed))
        }
        if (DeviceManage.get().ringVersion == 1) {
            BleManage.getInstance().enableV2ModeLiveSpo()
        } else {
            BleManage.getInstance().toggleLive(true)
        }

        LogToServer.get().startUploadRawdata()
        val data = Intent()
        data.putExtra("type", 1)
        setResult(Activity.RESULT_OK, data)
        finish()
    }
}
