/*
 * Runs the intro screen of the wear check: a two-page ViewPager with a page indicator is
 * auto-flipped by a main-thread Handler until a start button appears. initViews2 reads the type
 * argument, builds the FragmentCheckUseClose dialog with a listener that posts a type-specific
 * MsgEvent and finishes the activity, wires the pager and schedules the first flip. The EventBus
 * registration and the pending handler messages created there are both released in onDestroyView.
 */
package com.mitetro.bhealth.ui.help.checkuse

import android.content.DialogInterface
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.mitetro.bhealth.R
import com.mitetro.bhealth.adapter.CheckUseAdapter
import com.mitetro.bhealth.base.BaseFragment
import com.mitetro.bhealth.bean.UserLab
import com.mitetro.bhealth.bean.event.MsgEvent
import com.mitetro.bhealth.ring.bean.event.RingMsgEvent
import com.mitetro.bhealth.ring.utils.BleManage
import com.mitetro.bhealth.ring.utils.StatusBarUtil
import com.mitetro.bhealth.utils.Utils
import com.mitetro.bhealth.widgets.indicator.PageIndicator
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class FragmentCheckUse : BaseFragment() {

    /**
     * Read from the "type" argument; 0, 1 and 2 pick the MsgEvent posted on close, and -1 makes
     * the close button always go through the dialog.
     */
    var type = 0

    var checkUseClose: FragmentCheckUseClose? = null
    private lateinit var adapter: CheckUseAdapter
    /**
     * Counts flips to page 1 and is never reset, so the auto-play runs only once per fragment
     * instance.
     */
    private var playCount = 0
    // Flips between the two intro pages; after the second round the start button is shown
    private val handler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                1 -> {
                    requireView().findViewById<ViewPager>(R.id.viewpager).setCurrentItem(1, true)
                    sendEmptyMessageDelayed(2, (10 * 400).toLong())
                    playCount++
                    if (playCount == 2) {
                        // Timeline from initViews2: page 1 at 5000 ms, page 0 at 9000 ms, page 1
                        // again at 14000 ms; on that second flip the message 2 just queued is
                        // removed here, so the pager stays on page 1 while the button appears.
                        this.removeCallbacksAndMessages(null)
                        requireView().findViewById<Button>(R.id.btn_start_check).visibility = View.VISIBLE
                    }
                }
                2 -> {
                    requireView().findViewById<ViewPager>(R.id.viewpager).setCurrentItem(0, true)
                    sendEmptyMessageDelayed(1, (10 * 500).toLong())
                }
            }
        }
    }

    override fun getLayoutId() = R.layout.fragment_ring_use_check


    override fun initViews2(bundle: Bundle?) {
        StatusBarUtil.setColor(activity, Color.WHITE, 0)
        Utils.lightModel(requireActivity())
        EventBus.getDefault().register(this)
        arguments?.let {
            type = it.getInt("type", type)
        }
        checkUseClose = FragmentCheckUseClose(type)
        // A type other than 0, 1 or 2 posts no event but still finishes the activity.
        checkUseClose?.setOnClickListener {
            when (type) {
                0 -> EventBus.getDefault().post(MsgEvent(128))
                1 -> EventBus.getDefault().post(MsgEvent(129))
                2 -> EventBus.getDefault().post(MsgEvent(130))
            }
            finishActivity()
        }
        adapter = CheckUseAdapter(childFragmentManager)
        requireView().findViewById<ViewPager>(R.id.viewpager).adapter = adapter
        requireView().findViewById<PageIndicator>(R.id.indicator).setViewPager(requireView().findViewById(R.id.viewpager))
        handler.sendEmptyMessageDelayed(1, (10 * 500).toLong())
    }

    override fun onDestroyView() {
        if (checkUseClose!!.isAdded) {
            checkUseClose!!.dismiss()
        }
        EventBus.getDefault().unregister(this)
        // A flip still queued would call requireView after the view is gone, so the queue is
        // cleared here.
        handler.removeCallbacksAndMessages(null)
        super.onDestroyView()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMsgEvent(event: RingMsgEvent) {
        if (event.action == BleManage.BLE_DEVICE_DISCONNECTED) {
            Log.i(TAG, "BLE_DEVICE_DISCONNECTED")
            // The close dialog is dropped first; if the fragment is visible the user must confirm
            // a message dialog before the activity finishes, otherwise it finishes at once.
            if (checkUseClose!!.isAdded) {
                checkUseClose!!.dismiss()
            }
            if (visible) {
                showMessageDialog(getString(R.string.disconnect_tip), getString(R.string.to_homepage),
                        DialogInterface.OnClickListener { _, _ ->
                            finishActivity()
                        })
            } else finishActivity()
        }
    }

    override fun setListener() {
        requireView().findViewById<Button>(R.id.btn_start_check)
                .setOnClickListener {
                    FragmentRingUseCheckStep1.Companion.start(this@FragmentCheckUse, type)
                    finishActivity()
                }
        requireView().findViewById<TextView>(R.id.tv_close)
                .setOnClickListener {
                    // A user who has skipped before (with type not -1) gets the close listener run
                    // directly, with no dialog; otherwise the dialog is shown only if not already
                    // added, so repeated taps do not stack it.
                    if (UserLab.get().isSkiped && type != -1) {
                        checkUseClose!!.listener?.onClick(it)
                    } else if (!checkUseClose!!.isAdded) {
                        checkUseClose!!.show(this.childFragmentManager)
                    }
                }
    }

    /**
     * Reports every key as unhandled.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        return false
    }
}
