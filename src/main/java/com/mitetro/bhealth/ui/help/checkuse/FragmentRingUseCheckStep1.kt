/*
 * Runs the first step of a ring wear check: an intro video loops while the user presses start,
 * then live SpO data events from the ring are sampled until three usable samples are kept or
 * twenty events pass. The samples are then judged, either opening step two and finishing this
 * screen or showing the error panel for a retry. EventBus registration in initViews2 is paired
 * with unregistration in onDestroyView, and a ring disconnect ends the check and leaves the
 * screen. The type value comes from arguments or saved state and is passed to the close dialog and
 * step two.
 */
package com.mitetro.bhealth.ui.help.checkuse

import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.KeyEvent
import android.view.View

import androidx.fragment.app.Fragment

import com.mitetro.bhealth.R
import com.mitetro.bhealth.base.BaseFragment
import com.mitetro.bhealth.bean.UserLab
import com.mitetro.bhealth.ring.bean.event.RingMsgEvent
import com.mitetro.bhealth.ring.utils.BleManage
import com.mitetro.bhealth.ring.utils.StatusBarUtil
import com.mitetro.bhealth.ui.activity.StackActivity
import com.mitetro.bhealth.utils.Utils

import io.mega.megablelib.model.bean.MegaV2LiveSpoMonitor

import kotlinx.android.synthetic.main.fragment_ring_use_check_step1.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class FragmentRingUseCheckStep1 : BaseFragment() {
    /**
     * Defaults to 1 when neither arguments nor saved state supply it; onSaveInstanceState keeps it
     * across recreation.
     */
    private var type = 1
    companion object {
        fun start(fragment: Fragment?, type: Int) {
            val bundle = Bundle()
            bundle.putInt("type", type)
            // The fragment must be non-null; type reaches the new screen under the bundle key that
            // initViews2 reads.
            StackActivity.launch(fragment!!, FragmentRingUseCheckStep1::class.java, bundle)
        }
    }
    private var checkUseClose: FragmentCheckUseClose? = null
    override fun initViews2(bundle: Bundle?) {
        EventBus.getDefault().register(this)
        StatusBarUtil.setColor(activity, -0x1, 0)
        Utils.lightModel(requireActivity())
        // Arguments take precedence over the saved-state bundle.
        if (arguments != null) {
            type = requireArguments().getInt("type")
        } else if (bundle != null) {
            type = bundle.getInt("type")
        }

        // onDestroyView, the event handler and the close buttons dereference this without a null
        // check, so it must exist before any of them run.
        checkUseClose = FragmentCheckUseClose(type)
        // placeholder listener, does nothing
        checkUseClose!!.setOnClickListener(View.OnClickListener {
        })
        val uri = "android.resource://" + activity!!.packageName + "/" + R.raw.check_use_intro0
        video_view.setVideoURI(Uri.parse(uri))
        // Playback starts only once the player is prepared, and looping restarts the intro each
        // time it ends.
        video_view.setOnPreparedListener { mp ->  //循环播放
            mp.isLooping = true;
            mp.start()
        }
    }

    override fun onDestroyView() {
        EventBus.getDefault().unregister(this)
        if (video_view.isPlaying) {
            video_view.stopPlayback()
            video_view.suspend()
        }
        if (checkUseClose!!.isAdded) checkUseClose!!.dismiss()
        hiddenMessageDialog()
        super.onDestroyView()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMsgEvent(msg: RingMsgEvent) {
        when (msg.action) {
            // device disconnected
            BleManage.BLE_DEVICE_DISCONNECTED -> {
                Log.i(TAG, "BLE_DEVICE_DISCONNECTED")
                if (checkUseClose!!.isAdded) checkUseClose!!.dismiss()
                // When the screen is not visible no dialog is shown and the activity closes at
                // once.
                if (visible) {
                    showMessageDialog(
                        getString(R.string.disconnect_tip), getString(R.string.to_homepage))
                    {_,_->
                        finishActivity()
                    }
                } else {
                    finishActivity()
                }
                // The check ends with the link: no sample is taken and no result is judged.
                checking = false
                checkCount = 0
                cacheData.clear()
            }
            // new live data from the ring
            BleManage.BLE_V2_LIVE_SPO_DATA -> {
                val liveSpoMonitor = BleManage.getInstance().liveSpoMonitor
                // Each event counts toward the limit of 20 even when its sample is not kept. The
                // branch returns before any evaluation, so judging happens on the next event after
                // a limit is reached.
                if (checking && cacheData.size < 3 && checkCount < 20) {
                    checkCount++
                    if (liveSpoMonitor.x == 0 && liveSpoMonitor.y == 0 && liveSpoMonitor.z == 0) cacheData.clear()
                    if (liveSpoMonitor.status != 2) {
                        cacheData.add(liveSpoMonitor)
                    }
                    return
                }
                // For example, three kept samples by the third event trigger evaluation on the
                // fourth. Twenty events with status 2 leave the cache empty, and the twenty-first
                // event evaluates an empty list.
                if (cacheData.size == 3 || checkCount >= 20) {
                    checking = false
                    checkCount = 0
                    checkCacheData()
                }
            }
            else -> {
            }
        }
    }

    private val cacheData = mutableListOf<MegaV2LiveSpoMonitor>()

    //判断数组内是否有值为0
    private fun checkCacheData() {
        //判断是否都有值
        var hasData = false
        // hasData ends true only if the list is non-empty and every sample has a non-zero z; an
        // empty list or any zero z shows the error panel.
        for (liveSpoMonitor in cacheData) {
            if (liveSpoMonitor.z == 0) {
                hasData = false
                break
            }
            hasData = true
        }
        // Cleared before branching so that a retry starts with no samples.
        cacheData.clear()
        if (!hasData) {
            step_content.visibility = View.GONE
            step_error.visibility = View.VISIBLE
        } else {
            FragmentRingUseCheckStep2.start(this, type, false)
            finishActivity()
        }
        // Restores the button in both branches.
        btn_start_check.setText(R.string.check_use_tip15)
        btn_start_check.isEnabled = true
    }

    /**
     * Set by the start button; cleared when a check is judged or the ring disconnects.
     */
    private var checking = false
    override fun getLayoutId(): Int {
        return R.layout.fragment_ring_use_check_step1
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        return false
    }

    override fun onSaveInstanceState(outState: Bundle) {
        outState.putInt("type", type)
        super.onSaveInstanceState(outState)
    }

    override fun setListener() {
        btn_start_check.setOnClickListener {
            // Starting again from the error panel swaps back to the step content.
            if (step_error.visibility == View.VISIBLE) {
                step_error.visibility = View.GONE
                step_content.visibility = View.VISIBLE
            }
            btn_start_check.isEnabled = false
            btn_start_check.setText(R.string.check_use_tip23)
            checking = true
        }
        error_tv_close.setOnClickListener {
            // When isSkiped is set and type is not -1, the close dialog's listener runs directly
            // without showing the dialog. Otherwise the dialog is shown, and the isAdded check
            // keeps it from being shown twice.
            if (UserLab.get().isSkiped && type != -1) {
                checkUseClose?.listener!!.onClick(it)
            }else{
                if (!checkUseClose!!.isAdded) checkUseClose!!.show(childFragmentManager)
            }
        }
        tv_close.setOnClickListener {
            if (UserLab.get().isSkiped && type != -1) {
                checkUseClose!!.listener!!.onClick(it)
            }else{
                if (!checkUseClose!!.isAdded) checkUseClose!!.show(childFragmentManager, "FragmentCheckUseClose")
            }
        }
    }

    /**
     * Counts the live events seen during the current check; it is reset on evaluation and on
     * disconnect.
     */
    private var checkCount = 0
}
