/*
 * Runs one blood-pressure measurement screen with the ring. startTest resets the views, switches
 * the ring into its ECG/BP mode, builds a fresh RingSportEntity and schedules the handler to show
 * the live layout after 10 s. Ring frames arrive as RingMsgEvent through EventBus on the main
 * thread. Each PARSE_BP_DATA frame re-parses all data collected so far, feeds the chart, and ends
 * the test on a finished result or on timeout. The handler's message 2 then either saves and
 * uploads the record or opens the error screen. The isParsing flag is shared state that gates
 * frame handling between these steps.
 */
package com.mitetro.bhealth.ui.monitor

import android.annotation.SuppressLint
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.github.mikephil.charting.charts.LineChart
import com.mitetro.bhealth.R
import com.mitetro.bhealth.base.BaseFragment
import com.mitetro.bhealth.bean.MsgType
import com.mitetro.bhealth.bean.UserLab
import com.mitetro.bhealth.bean.event.MsgEvent
import com.mitetro.bhealth.bean.server.ClassEntity
import com.mitetro.bhealth.bean.server.RingSportEntity
import com.mitetro.bhealth.common.LogToServer
import com.mitetro.bhealth.data.DataRepository
import com.mitetro.bhealth.db.LocalUserEntity
import com.mitetro.bhealth.ring.bean.event.RingMsgEvent
import com.mitetro.bhealth.ring.utils.BleManage
import com.mitetro.bhealth.ring.utils.DataManager
import com.mitetro.bhealth.ring.utils.StatusBarUtil
import com.mitetro.bhealth.ring.utils.chart.EcgChatManager
import com.mitetro.bhealth.ring.widgets.dialogs.FragmentBloodPressureResDoubt
import com.mitetro.bhealth.ui.activity.StackActivity
import com.mitetro.bhealth.utils.DateUtils
import com.mitetro.bhealth.utils.DeviceManage
import com.mitetro.bhealth.utils.IntentUtils
import com.mitetro.bhealth.utils.Log
import com.mitetro.bhealth.utils.TimeUtils
import io.mega.megablelib.MegaParse
import io.mega.megableparse.ParsedBPBean
import io.reactivex.functions.Consumer
import java.util.Calendar
import java.util.Locale
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Acts as the item listener of the result-doubt dialog, so the dialog's choices come back through
 * onAction.
 */
class FragmentBpStepThree : BaseFragment(),
    FragmentBloodPressureResDoubt.OnItemClickListener {
    /**
     * Assigned in initViews2 before the first test starts; its SBP and DBP are passed to every
     * parse call as the user's reference values.
     */
    private lateinit var userEntity: LocalUserEntity
    /**
     * Latest parse result, replaced on every accepted frame and read by handler message 2 to fill
     * in the results.
     */
    private var parsedBPBean: ParsedBPBean? = null
    /**
     * True from startTest until a finished result, a timeout or onDestroy; while it is false,
     * incoming BP frames are ignored.
     */
    private var isParsing = false
    private var calendar: Calendar? = null
    /**
     * Time of the last back press that showed the exit toast, used for the 2000 ms double-press
     * check.
     */
    private var mExitTime: Long = 0
    /**
     * The record being filled. createBpData creates it, message 1 sets startAt, the finish path
     * sets data and endAt, and message 2 adds the results and saves it.
     */
    private var entity: RingSportEntity? = null

    override fun getLayoutId(): Int {
        return R.layout.fragment_bp_step_three
    }

    override fun setListener() {
        requireView().findViewById<TextView>(R.id.tv_res_doubt)
            ?.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    // The dialog is created once and reused. The isAdded check keeps a second tap
                    // from showing it again while it is already displayed.
                    if (fragmentBloodPressureResDoubt == null) {
                        fragmentBloodPressureResDoubt =
                            FragmentBloodPressureResDoubt()
                        fragmentBloodPressureResDoubt?.setOnItemClickListener(this@FragmentBpStepThree)
                    }
                    if (!fragmentBloodPressureResDoubt!!.isAdded) {
                        fragmentBloodPressureResDoubt?.show(
                            this@FragmentBpStepThree.childFragmentManager,
                            "FragmentBloodPressureResDoubt"
                        )
                    }
                }
            })
        requireView().findViewById<TextView>(R.id.tv_next)
            ?.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    LogToServer.get().startUploadRawdata()
                    finishActivity()
                }
            })
        requireView().findViewById<TextView>(R.id.tv_close)
            ?.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    // The ring mode is switched off and the chart stopped before closing, so the
                    // ring stops streaming ECG/BP frames.
                    BleManage.getInstance().disableV2ModeEcgBp()
                    EcgChatManager.getInstance().stopChartWork()
                    finishActivity()
                }
            })
    }

    /**
     * Runs on the main looper. Message 1 is sent 10 s after startTest and switches from the
     * preparation layout to the live layout. Message 2 is sent when the test ends and shows the
     * result.
     */
    private val handler: Handler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                1 -> {
                    entity?.apply {
                        // Whole seconds since the epoch; for example, 12_345 ms becomes 12.
                        startAt = System.currentTimeMillis() / 1000
                    }
                    requireView().findViewById<TextView>(R.id.tv_start_time)
                        ?.setText(
                            java.lang.String.format(
                                getString(R.string.bp_test_start_time),
                                DateUtils.formatTimestampToEnHm(System.currentTimeMillis())
                            )
                        )
                    requireView().findViewById<TextView>(R.id.tv_start_time)?.setVisibility(View.VISIBLE)
                    requireView().findViewById<LinearLayout>(R.id.ll_prepare)?.setVisibility(View.GONE)
                    requireView().findViewById<TextView>(R.id.tv_finish)?.setVisibility(View.GONE)
                    requireView().findViewById<LinearLayout>(R.id.ll_res)?.setVisibility(View.GONE)
                    requireView().findViewById<LinearLayout>(R.id.ll_live_data)?.setVisibility(View.VISIBLE)
                    requireView().findViewById<LineChart>(R.id.chart_view)?.setVisibility(View.VISIBLE)
                    // Each accepted frame overwrites this reset text with the elapsed duration.
                    requireView().findViewById<TextView>(R.id.tv_duration)?.setText("00:00")
                    requireView().findViewById<TextView>(R.id.tv_duration)?.setVisibility(View.VISIBLE)
                }
                2 -> {
                    requireView().findViewById<LinearLayout>(R.id.ll_live_data)?.setVisibility(View.GONE)
                    requireView().findViewById<TextView>(R.id.tv_duration)?.setVisibility(View.GONE)
                    requireView().findViewById<TextView>(R.id.tv_finish)?.setVisibility(View.VISIBLE)
                    requireView().findViewById<LinearLayout>(R.id.ll_res)?.setVisibility(View.VISIBLE)
                    requireView().findViewById<TextView>(R.id.tv_close)?.setVisibility(View.INVISIBLE)
                    // flag 1 marks a completed measurement. After a timeout, the last parse may
                    // not have reached it, which leads to the error branch.
                    if (parsedBPBean != null && parsedBPBean!!.flag == 1) {
                        requireView().findViewById<TextView>(R.id.tv_sbp_value)?.text =
                            String.format(Locale.getDefault(), "%.1f", parsedBPBean!!.SBP)
                        requireView().findViewById<TextView>(R.id.tv_dbp_value)?.text =
                            String.format(Locale.getDefault(), "%.1f", parsedBPBean!!.DBP)
                        requireView().findViewById<TextView>(R.id.tv_res_pr_value)?.text =
                            parsedBPBean?.pr.toString()
                        entity?.apply {
                            avgPr = parsedBPBean!!.pr
                            SBP = parsedBPBean!!.SBP.toFloat()
                            DBP = parsedBPBean!!.DBP.toFloat()
                            chEcg = parsedBPBean!!.chEcg
                            // The record is saved locally before the refresh event and the upload,
                            // so report screens reloading on ACTION_REFRESH_REPORT can see it.
                            save()
                        }
                        EventBus.getDefault().post(MsgEvent(MsgType.ACTION_REFRESH_REPORT))
                        uploadBpData()
                    } else {
                        requireView().findViewById<TextView>(R.id.tv_sbp_value)?.text = "--"
                        requireView().findViewById<TextView>(R.id.tv_dbp_value)?.text = "--"
                        requireView().findViewById<TextView>(R.id.tv_res_pr_value)?.text = "--"
                        // Without a usable result, this screen is replaced by the error step
                        // rather than showing dashes.
                        IntentUtils.startFragment(requireContext(), FragmentBpStepError::class.java, null)
                        finishActivity()
                    }
                }
            }
        }
    }

    private var fragmentBloodPressureResDoubt: FragmentBloodPressureResDoubt? = null

    /**
     * Choice 0 repeats the test on this screen, and startTest builds a new record. Choice 1
     * returns to step two and closes this screen.
     */
    override fun onAction(which: Int) {
        when (which) {
            0 -> startTest()
            1 -> {
                FragmentBpStepTwo.launch(this)
                finishActivity()
            }
        }
    }

    /**
     * Builds a new record that has not been uploaded, using the current user's ids and configured
     * SBP/DBP. If DeviceManage has no ring entity, mac, sn, swVer and institutions stay unset. For
     * institutions, the user's own institution id takes precedence over the ring entity's class
     * objectId.
     */
    private fun createBpData() {
        entity = RingSportEntity()
        entity?.apply {
            dataType = 5
            isUploaded = false
            syncTobodimetrics = false
            userId = UserLab.get().getUserId()
            patientId = UserLab.get().getPatientId()
            configSBP = UserLab.get().sbp
            configDBP = UserLab.get().dbp
            algVer = 12272
        }
        DeviceManage.get().ringEntity?.apply {
            entity?.mac = mac
            entity?.sn = sn
            entity?.swVer = swVersion
            val classEntity: ClassEntity? = institutions
            if (!TextUtils.isEmpty(UserLab.get().userInstitutionsId)) {
                entity?.institutions = UserLab.get().userInstitutionsId
            } else if (classEntity != null && !TextUtils.isEmpty(classEntity.getObjectId())) {
                entity?.institutions = classEntity.getObjectId()
            }
        }
    }

    /**
     * The order matters: the views go back to the preparation state, the ring mode is enabled, old
     * chart data is cleared, the live-layout switch is scheduled, and only then is parsing allowed
     * and the record created.
     */
    private fun startTest() {
        requireView()?.findViewById<TextView>(R.id.tv_sbp_value)?.text = ""
        requireView()?.findViewById<TextView>(R.id.tv_dbp_value)?.text = ""
        requireView()?.findViewById<TextView>(R.id.tv_pr_value)?.text = ""
        requireView()?.findViewById<TextView>(R.id.tv_duration)?.text = ""
        requireView()?.findViewById<TextView>(R.id.tv_start_time)?.visibility = View.INVISIBLE
        requireView()?.findViewById<TextView>(R.id.tv_finish)?.visibility = View.GONE
        requireView()?.findViewById<LineChart>(R.id.chart_view)?.visibility = View.GONE
        requireView()?.findViewById<LinearLayout>(R.id.ll_res)?.visibility = View.GONE
        requireView()?.findViewById<LinearLayout>(R.id.ll_live_data)?.visibility = View.GONE
        requireView()?.findViewById<TextView>(R.id.tv_duration)?.visibility = View.GONE
        requireView()?.findViewById<LinearLayout>(R.id.ll_prepare)?.visibility = View.VISIBLE
        requireView()?.findViewById<TextView>(R.id.tv_close)?.visibility = View.VISIBLE
        BleManage.getInstance().enableV2ModeEcgBp()
        EcgChatManager.getInstance().resetData()
        handler.sendEmptyMessageDelayed(1, 10 * 1000L)

        isParsing = true

        createBpData()
    }

    /**
     * The subscription is not kept. On success, pending unsynchronized data is checked; on error,
     * the failure is only logged.
     */
    @SuppressLint("CheckResult")
    private fun uploadBpData() {
        DataRepository.instance.uploadBpData(entity!!).subscribe(
            Consumer<RingSportEntity?> { t ->
                DataManager.getInstance().checkNotSynchronizedData()
                Log.d(
                    TAG,
                    "upload bp data success.$t"
                )
            },
            Consumer<Throwable?> { t -> Log.e(TAG, "upload bp data error.$t") }
        )
    }

    /**
     * Registers for EventBus before startTest so ring events reach handleRingMsgEvent, and binds
     * the chart view before startTest clears its data.
     */
    override fun initViews2(savedInstanceState: Bundle?) {
        EventBus.getDefault().register(this)
        StatusBarUtil.setColor(requireActivity(), Color.WHITE, 0)
        StatusBarUtil.setLightMode(requireActivity())
        userEntity = UserLab.get().localUser
        EcgChatManager.getInstance().bindView(requireView().findViewById(R.id.chart_view))
        startTest()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleRingMsgEvent(ringMsgEvent: RingMsgEvent) {
        val action: Int = ringMsgEvent.getAction()
        when (action) {
            BleManage.PARSE_BP_DATA -> if (!isParsing) {
                // Frames that arrive after the test has ended are ignored.
            } else if (BleManage.getInstance().getBpDuration() > 60) {
                Log.d(TAG, "bp test timeout")
                isParsing = false
                BleManage.getInstance().disableV2ModeEcgBp()
                handler.sendEmptyMessage(2)
                EcgChatManager.getInstance().stopChartWork()
            } else {
                requireView().findViewById<TextView>(R.id.tv_duration)
                    ?.setText(TimeUtils.formatDurationToMmSs(BleManage.getInstance().getBpDuration()))
                calendar = Calendar.getInstance()
                val currentTime = calendar!!.getTimeInMillis()
                val h = calendar!!.get(Calendar.HOUR_OF_DAY)
                val m = calendar!!.get(Calendar.MINUTE)
                // The full accumulated buffer is re-parsed on every frame. The time of day is
                // passed as hours times 100 plus minutes, so 14:35 becomes 1435.
                val data = BleManage.getInstance().getTotalBpData()
                parsedBPBean = MegaParse.parseBPressureData(
                    data,
                    data.size,
                    h * 100 + m,
                    userEntity.SBP.toDouble(),
                    userEntity.DBP.toDouble()
                )
                Log.d(TAG, parsedBPBean.toString())
                // The chart gets data only once at least 400 samples exist. It then receives the
                // newest 100; with dataNum 450, indices 350 to 449 are copied.
                if (parsedBPBean != null && parsedBPBean!!.chEcg != null && parsedBPBean!!.dataNum >= 400 && isParsing) {
                    val chEcgArray = FloatArray(100)
                    System.arraycopy(
                        parsedBPBean!!.chEcg,
                        parsedBPBean!!.dataNum - 100,
                        chEcgArray,
                        0,
                        100
                    )
                    // The chart becomes visible only after message 1, so samples from the first 10
                    // s are not drawn.
                    if (requireView().findViewById<LineChart>(R.id.chart_view)
                            ?.visibility == View.VISIBLE
                    ) {
                        EcgChatManager.getInstance().addDataToList(chEcgArray)
                    }
                }
                // On a finished result, the raw data and end time are stored, the ring and chart
                // are stopped, and message 2 fills in and saves the values.
                if (parsedBPBean != null && parsedBPBean!!.flag == 1) {
                    Log.d(TAG, "bp test done")
                    isParsing = false
                    entity?.apply {
                        this.data = data
                    }
                    entity?.apply {
                        endAt = currentTime / 1000
                    }
                    BleManage.getInstance().disableV2ModeEcgBp()
                    EcgChatManager.getInstance().stopChartWork()
                    handler.sendEmptyMessage(2)
                }
            }
            BleManage.BLE_DEVICE_IDLE -> {
                // An idle ring hides any message dialog shown earlier.
                hiddenMessageDialog()
            }
            BleManage.BLE_DEVICE_DISCONNECTED -> {
                // After a disconnect, the dialog's button closes this screen.
                showMessageDialog(
                    getString(R.string.disconnect_tip),
                    getString(R.string.to_homepage)
                ) { dialog, which -> finishActivity() }
            }
        }
    }

    /**
     * Clearing isParsing and the pending handler messages keeps a delayed message 1 or 2 from
     * calling requireView after the view is gone. Unregistering stops further ring events from
     * reaching this fragment.
     */
    override fun onDestroy() {
        isParsing = false
        handler.removeCallbacksAndMessages(null)
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
        fragmentBloodPressureResDoubt?.dismiss()
        // The shared chart manager is stopped and cleared so the next screen that uses it starts
        // empty.
        EcgChatManager.getInstance().stopChartWork()
        EcgChatManager.getInstance().resetData()
        super.onDestroy()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // A first back press only shows a toast. A second one within 2000 ms posts
            // MsgEvent(MsgType.ACTION_EXIT). The method always returns false.
            if (System.currentTimeMillis() - mExitTime > 2000) {
                showToast(resources.getString(R.string.again_hold_down_exit))
                mExitTime = System.currentTimeMillis();
            } else {
                EventBus.getDefault().post(MsgEvent(MsgType.ACTION_EXIT))
            }
        }
        return false
    }

    companion object {
        /**
         * Opens this step inside StackActivity without arguments; the test starts as soon as the
         * view is initialised.
         */
        fun launch(from: Fragment) {
            StackActivity.launch(from, FragmentBpStepThree::class.java, null)
        }
    }
}
