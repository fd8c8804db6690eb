/*
 * Runs the second step of a ring-wear check: the start button, or a reCheck argument, turns
 * sampling on, and live SpO2 events from the BLE layer arrive through EventBus on the main thread.
 * Each event while checking may add a sample to a small cache. Once three samples are cached or
 * twenty events are counted, the next event judges the cache and opens the result screen with the
 * verdict. A disconnect event ends the check and leaves the screen, and the close control either
 * posts a type-specific MsgEvent and finishes or first asks through a FragmentCheckUseClose
 * dialog.
 */
package com.mitetro.bhealth.ui.help.checkuse

import android.graphics.Color
import android.os.Bundle
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.widget.Button
import android.widget.TextView

import androidx.fragment.app.Fragment

import com.mitetro.bhealth.R
import com.mitetro.bhealth.base.BaseFragment
import com.mitetro.bhealth.bean.UserLab
import com.mitetro.bhealth.bean.event.MsgEvent
import com.mitetro.bhealth.ring.bean.event.RingMsgEvent
import com.mitetro.bhealth.ring.utils.BleManage
import com.mitetro.bhealth.ring.utils.StatusBarUtil
import com.mitetro.bhealth.ui.activity.StackActivity
import com.mitetro.bhealth.utils.Utils

import io.mega.megablelib.model.bean.MegaV2LiveSpoMonitor

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class FragmentRingUseCheckStep2 : BaseFragment() {
    private var checkUseClose: FragmentCheckUseClose? = null
    private var type = 0

    /**
     * checking gates sampling; checkCount counts the data events taken while checking, up to 20.
     */
    private var checking = false
    private var checkCount = 0
    /**
     * Holds at most three samples between the start of a check and its verdict.
     */
    protected val cacheData: MutableList<MegaV2LiveSpoMonitor> = ArrayList()

    /**
     * The verdict is true only if the cache is non-empty and no sample has y equal to 0, so an
     * empty cache gives false. Example: y values 5, 7, 0 give false, and 5, 7, 9 give true. The
     * cache is cleared and the controls restored before the verdict goes to the result screen and
     * this screen finishes.
     */
    private fun chechCacheData() {
        var has = false
        for (temp in cacheData) {
            if (temp.y == 0) {
                has = false
                break
            } else {
                has = true
            }
        }
        cacheData.clear()
        requireView().findViewById<TextView>(R.id.tv_previous).visibility = View.VISIBLE
        requireView().findViewById<Button>(R.id.btn_start_check).isEnabled = true
        FragmentRingCheckUseStep2Result.start(this@FragmentRingUseCheckStep2, type, has)
        finishActivity()
    }


    override fun initViews2(savedInstanceState: Bundle?) {
        Log.i(TAG, "initViews()")
        val extras = arguments
        if (extras != null) {
            type = extras.getInt("type")
            // With reCheck the check starts at once, in the same state the start button sets.
            if (extras.getBoolean("reCheck")) {
                requireView().findViewById<TextView>(R.id.tv_previous).visibility = View.INVISIBLE
                requireView().findViewById<Button>(R.id.btn_start_check).isEnabled = false
                requireView().findViewById<Button>(R.id.btn_start_check).setText(R.string.check_use_tip23)
                checking = true
            }
        } else {
            // type comes from saved state only when there are no arguments; otherwise the
            // arguments win.
            if (savedInstanceState != null) {
                type = savedInstanceState.getInt("type")
            }
        }
        StatusBarUtil.setColor(activity, Color.WHITE, 0)
        Utils.lightModel(requireActivity())
        // Paired with the unregister in onDestroyView.
        EventBus.getDefault().register(this)
        // setListener and onDestroyView dereference checkUseClose with !!, so they rely on this
        // having run first.
        checkUseClose = FragmentCheckUseClose(type)
    }

    override fun onDestroyView() {
        EventBus.getDefault().unregister(this)

        if (checkUseClose!!.isAdded) {
            checkUseClose!!.dismiss()
        }
        hiddenMessageDialog()
        super.onDestroyView()
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMsgEvent(event: RingMsgEvent) {
        when (event.action) {
            // device disconnected
            BleManage.BLE_DEVICE_DISCONNECTED -> {
                Log.i(TAG, "BLE_DEVICE_DISCONNECTED")
                if (checkUseClose!!.isAdded) {
                    checkUseClose!!.dismiss()
                }
                if (visible) {
                    showMessageDialog(getString(R.string.disconnect_tip), getString(R.string.to_homepage)) { dialog, which -> finishActivity() }
                } else {
                    finishActivity()
                }
                // The check ends with the link: no sample is taken and no result is judged.
                checking = false
                checkCount = 0
                cacheData.clear()
            }
            // live SpO2 monitor data
            BleManage.BLE_V2_LIVE_SPO_DATA -> {
                val data = BleManage.getInstance().liveSpoMonitor

                // Data is taken only until 3 samples are cached or 20 events are counted. An
                // all-zero reading throws away what was cached so far. Readings with status 2 are
                // counted but not cached, so twenty such events end the check with a short or
                // empty cache.
                if (checking && cacheData.size < 3 && checkCount < 20) {
                    checkCount++
                    if (data.x == 0 && data.y == 0 && data.z == 0) {
                        cacheData.clear()
                    }
                    if (data.status != 2) {
                        cacheData.add(data)
                    }
                } else {
                    // Evaluation runs on the first event after a limit is hit, such as the fourth
                    // event once three samples are cached. The counters reset first, so later
                    // events do nothing until checking is turned on again.
                    if (cacheData.size == 3 || checkCount >= 20) {
                        checking = false
                        checkCount = 0
                        chechCacheData()
                    }
                }
            }
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_ring_use_check_step2
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Only type is saved; the check state is not, so a check in progress is not resumed after
        // recreation.
        outState.putInt("type", type)
        super.onSaveInstanceState(outState)
    }

    override fun setListener() {
        requireView().findViewById<TextView>(R.id.tv_previous).setOnClickListener { v ->
            FragmentRingUseCheckStep1.start(this@FragmentRingUseCheckStep2, type)
            finishActivity()
        }

        requireView().findViewById<Button>(R.id.btn_start_check).setOnClickListener { v ->
            requireView().findViewById<TextView>(R.id.tv_previous).visibility = View.INVISIBLE
            requireView().findViewById<Button>(R.id.btn_start_check).isEnabled = false
            requireView().findViewById<Button>(R.id.btn_start_check).setText(R.string.check_use_tip23)
            checking = true
        }
        // Types 0, 1 and 2 each post their own MsgEvent code; any other type posts nothing but
        // still finishes.
        checkUseClose!!.setOnClickListener(View.OnClickListener {
            if (type == 0) {
                EventBus.getDefault().post(MsgEvent(128))
            } else if (type == 1) {
                EventBus.getDefault().post(MsgEvent(129))
            } else if (type == 2) {
                EventBus.getDefault().post(MsgEvent(130))
            }
            finishActivity()
        })
        requireView().findViewById<TextView>(R.id.tv_close).setOnClickListener { v ->

            if (UserLab.get().isSkiped && type != -1) {
                checkUseClose!!.listener!!.onClick(v)
            } else {
                // The isAdded guard keeps the dialog from being shown twice on repeated taps.
                if (!checkUseClose!!.isAdded) {
                    checkUseClose!!.show(childFragmentManager, "FragmentCheckUseClose")
                }
            }
        }
    }

    companion object {
        /**
         * fragment must be non-null, since the !! throws otherwise; the bundle keys match the ones
         * read in initViews2.
         */
        fun start(fragment: Fragment?, type: Int, reCheck: Boolean) {
            val extras = Bundle()
            extras.putInt("type", type)
            extras.putBoolean("reCheck", reCheck)
            StackActivity.launch(fragment!!, FragmentRingUseCheckStep2::class.java, extras)
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        return false
    }
}
