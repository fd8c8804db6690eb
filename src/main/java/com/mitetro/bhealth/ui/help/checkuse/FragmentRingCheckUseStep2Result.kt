/*
 * Shows the result screen after a ring wear check, picking a success or an error layout from the
 * "success" argument. On success it relabels the main button as OK and sends a new wearTestState
 * to the server. It writes that state to the local user row only after the server call succeeds. A
 * FragmentCheckUseClose dialog, built from the check type in initViews2, is shared by the main
 * button, the close text and the BLE disconnect handler. The fragment registers on EventBus in
 * initViews2 and unregisters in onDestroyView.
 */
package com.mitetro.bhealth.ui.help.checkuse

import android.content.DialogInterface
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager

import cn.leancloud.AVObject

import com.mitetro.bhealth.R
import com.mitetro.bhealth.adapter.CheckUseStep1Adapter
import com.mitetro.bhealth.api.LcService
import com.mitetro.bhealth.base.BaseFragment
import com.mitetro.bhealth.bean.UserLab
import com.mitetro.bhealth.bean.event.MsgEvent
import com.mitetro.bhealth.db.DBManager
import com.mitetro.bhealth.ring.bean.event.RingMsgEvent
import com.mitetro.bhealth.ring.utils.BleManage
import com.mitetro.bhealth.ring.utils.StatusBarUtil
import com.mitetro.bhealth.ui.activity.StackActivity
import com.mitetro.bhealth.utils.Utils
import com.mitetro.bhealth.widgets.indicator.PageIndicator

import io.reactivex.functions.Consumer

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class FragmentRingCheckUseStep2Result : BaseFragment() {

    override fun getLayoutId() = R.layout.fragment_check_use_step2_result

    companion object {

        /**
         * Packs type and success into a Bundle and opens this class through StackActivity; a null
         * fragment throws at the !! before anything launches.
         */
        fun start(fragment: Fragment?, type: Int, success: Boolean) {
            val bundle = Bundle()
            bundle.putInt("type", type)
            bundle.putBoolean("success", success)
            StackActivity.launch(fragment!!, FragmentRingCheckUseStep2Result::class.java, bundle)
        }

    }


    // 检测使用类型  0 首戴检测   1 日常检测  2 补充检测
    private var type = 1
    private lateinit var adapter: CheckUseStep1Adapter
    /**
     * Nullable but created in initViews2; every later !! use assumes initViews2 has already run.
     */
    private var checkUseClose: FragmentCheckUseClose? = null

    override fun initViews2(savedInstanceState: Bundle?) {
        Log.i(TAG, "initViews()")
        StatusBarUtil.setColor(activity, Color.WHITE, 0)
        Utils.lightModel(requireActivity())
        EventBus.getDefault().register(this)
        // Arguments win over saved state; if neither is present, type keeps its default of 1.
        if (arguments != null) {
            type = arguments!!.getInt("type")
        } else if (savedInstanceState != null) {
            type = savedInstanceState.getInt("type")
        }
        checkUseClose = FragmentCheckUseClose(type)

        adapter = CheckUseStep1Adapter(childFragmentManager)
        requireView().findViewById<ViewPager>(R.id.viewpager).adapter = adapter
        requireView().findViewById<PageIndicator>(R.id.indicator).setViewPager(requireView().findViewById<ViewPager>(R.id.viewpager))

        // Sent as a delayed message rather than called directly, so the page change runs on the
        // main looper after this method returns.
        handler.sendEmptyMessageDelayed(1, 50)

        if (arguments != null && arguments!!.getBoolean("success")) {
            requireView().findViewById<LinearLayout>(R.id.step_error).visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.step_success).visibility = View.VISIBLE

            requireView().findViewById<TextView>(R.id.tv_success).visibility = View.VISIBLE
            requireView().findViewById<Button>(R.id.btn_start_check).setText(R.string.ok)
            val userLab = UserLab.get()
            // Example: a current state of 2 sends 3, while 0, 1 or any other value sends 2.
            val b = if (userLab.wearTestState == 2) {
                3
            } else {
                2
            }
            // The error consumer only logs, so on failure the local user keeps its old
            // wearTestState.
            LcService.updatePatientInfo("wearTestState", b)
                    .subscribe(object : Consumer<AVObject> {
                        override fun accept(obj: AVObject) {
                            Log.i(TAG, "update wearTestState success")
                            val userLab = UserLab.get()
                            val localUser = userLab.localUser
                            localUser.wearTestState = b
                            DBManager.getInstance().updateUser(localUser)
                        }
                    }, object : Consumer<Throwable> {
                        override fun accept(throwable: Throwable) {
                            Log.i(TAG, "update wearTestState error$throwable")
                        }
                    })
        } else {
            requireView().findViewById<Button>(R.id.btn_start_check).setText(R.string.check_use_tip15)
        }
    }


    // Message 1 moves the pager to its second page
    private val handler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                1 -> requireView().findViewById<ViewPager>(R.id.viewpager).setCurrentItem(1)
            }
        }
    }

    override fun onDestroyView() {
        Log.i(TAG, "onDestroyView()")
        EventBus.getDefault().unregister(this)
        // Dismisses only while the dialog is attached, since it may never have been shown.
        if (checkUseClose!!.isAdded) {
            checkUseClose!!.dismiss()
        }
        super.onDestroyView()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMsgEvent(event: RingMsgEvent) {
        // 6: BLE device disconnected
        if (event.action == BleManage.BLE_DEVICE_DISCONNECTED) {
            Log.i(TAG, "BLE_DEVICE_DISCONNECTED")
            if (checkUseClose!!.isAdded) {
                checkUseClose!!.dismiss()
            }
            // visible comes from BaseFragment: when true, a dialog offers the way home and its
            // button finishes the activity; otherwise the activity finishes at once.
            if (visible) {

                showMessageDialog(getString(R.string.disconnect_tip), getString(R.string.to_homepage), DialogInterface.OnClickListener { _, which -> finishActivity() })
            } else {
                finishActivity()
            }
        }
    }


    override fun onSaveInstanceState(outState: Bundle) {
        outState.putInt("type", type)
        super.onSaveInstanceState(outState)
    }

    override fun setListener() {
        requireView().findViewById<Button>(R.id.btn_start_check).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // The button's mode is read from its current label. A label equal to R.string.ok
                // means initViews2 took the success branch, so the close dialog's listener runs.
                // Any other label starts FragmentRingUseCheckStep2 with success set to true.
                // finishActivity follows in both cases.
                if (getString(R.string.ok) == requireView().findViewById<Button>(R.id.btn_start_check).text.toString()) {
                    checkUseClose!!.listener!!.onClick(v)
                } else {
                    FragmentRingUseCheckStep2.start(this@FragmentRingCheckUseStep2Result, type, true)
                }
                finishActivity()
            }
        })

        // Maps the check type to an event: 0 posts 128, 1 posts 129 and 2 posts 130. Any other
        // type posts nothing but still finishes.
        checkUseClose!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (type == 0) {
                    EventBus.getDefault().post(MsgEvent(128))
                } else if (type == 1) {
                    EventBus.getDefault().post(MsgEvent(129))
                } else if (type == 2) {
                    EventBus.getDefault().post(MsgEvent(130))
                }
                finishActivity()
            }

        })
        requireView().findViewById<TextView>(R.id.tv_close).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {

                val userLab = UserLab.get()
                // When the user has skipped and type is not -1, closing acts as if the close
                // dialog were confirmed. Otherwise the dialog is shown, and the isAdded check
                // keeps it from being shown twice.
                if (userLab.isSkiped && type != -1) {
                    checkUseClose!!.listener!!.onClick(v)
                } else {
                    if (!checkUseClose!!.isAdded) {
                        checkUseClose!!.show(childFragmentManager)
                    }
                }
            }
        })

    }

}
