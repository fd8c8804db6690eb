/*
 * Shows the help menu and sends each row tap to a guide screen, the intro video, or a ring
 * self-check. The "isMainPage" argument set by newInstance decides whether the back icon is hidden
 * or the status bar is tinted. The use and charge rows read the bound ring's serial from
 * DeviceManage to pick between two guide screens. The check-use row first reads BleManage's
 * connection state and battery status.
 */
package com.mitetro.bhealth.ui.help

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import com.mitetro.bhealth.R
import com.mitetro.bhealth.base.BaseFragment
import com.mitetro.bhealth.ring.utils.BleManage
import com.mitetro.bhealth.ring.utils.StatusBarUtil
import com.mitetro.bhealth.ui.help.checkuse.FragmentCheckUse
import com.mitetro.bhealth.ui.splash.view.IntroPlayActivity
import com.mitetro.bhealth.utils.DeviceManage
import com.mitetro.bhealth.utils.IntentUtils
import com.mitetro.bhealth.utils.Log
import com.mitetro.bhealth.utils.Utils
import com.mitetro.bhealth.utils.getColorCompat
import com.mitetro.bhealth.widgets.TitleBar
import io.mega.megablelib.enums.MegaBleBattery
import kotlinx.android.synthetic.main.fragment_help.*
import java.util.Locale

class FragmentHelp : BaseFragment() {


    /**
     * With isMainPage true, only the back icon is hidden, and the early return skips the status
     * bar tint and light mode. With false or no arguments, the status bar gets the light
     * background colour instead.
     */
    override fun initViews2(savedInstanceState: Bundle?) {
        arguments?.run {
            if (getBoolean("isMainPage",false)){
                Log.d(TAG, "open from main")
                titleBar.leftIv.visibility = View.INVISIBLE
                return
            }
        }

        StatusBarUtil.setColor(activity, getColorCompat(R.color.color_E6F1F5), 0)
        Utils.lightModel(requireActivity())
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_help
    }

    companion object {
        /**
         * Stores the flag under the same "isMainPage" key that initViews2 reads. A fragment built
         * without this factory has null arguments and is set up as a standalone screen.
         */
        fun newInstance(isMainPage: Boolean) =
            FragmentHelp().apply {
                arguments = Bundle().apply { putBoolean("isMainPage",isMainPage) }
            }
    }

    /**
     * The title bar back icon finishes the host activity rather than popping only this fragment.
     */
    override fun setListener() {
        titleBar.setOnTitleBarListener(object :TitleBar.OnTitleBarListener{
            override fun onLeftIvClick() {
                finishActivity()
            }
        })
        rl_help.setOnClickListener {
            IntentUtils.startFragment(requireContext(),FragmentAttention::class.java)
        }




        rl_megaring_v3_use.setOnClickListener {

            // A bound ring whose serial has none of these prefixes gets its own guide;
            // no ring or a matching serial falls back to the combined charge/wear guide
            if (DeviceManage.get().ringEntity?.run {
                    // sn!! is reached only after isEmpty returned false, so sn is non-null there.
                    // For example, sn "c11e8ab" uppercases to "C11E8AB" and matches a prefix, so
                    // none() is false and the combined guide opens with type 0. A null ringEntity
                    // makes the run block yield null, which is not true, so it also takes the else
                    // branch.
                    TextUtils.isEmpty(sn) || listOf(
                        "C11E7",
                        "C11E8",
                        "C11E9"
                    ).none {
                        sn!!.uppercase(Locale.getDefault()).startsWith(it)
                    }

                } == true) {
                IntentUtils.startFragmentForResult(
                    this@FragmentHelp,
                    FragmentRingUseHelp::class.java, 1,
                    Bundle().apply {
                        putInt("type", 1)
                    }
                )
            } else {
                IntentUtils.startFragment(
                    requireContext(),
                    FragmentChargeAndWearHelp::class.java,
                    Bundle().apply {
                        putInt("type", 0)
                    })
            }

        }
        rl_megaring_v3_charge.setOnClickListener {

            // Uses the same serial test as the use row. Here the matching branch opens the charge
            // guide, and the fallback passes type 1 to the combined guide, where the use row
            // passes 0.
            if (DeviceManage.get().ringEntity?.run {
                    TextUtils.isEmpty(sn) || listOf(
                        "C11E7",
                        "C11E8",
                        "C11E9"
                    ).none {
                        sn!!.uppercase(Locale.getDefault()).startsWith(it)
                    }

                } == true) {
                IntentUtils.startFragmentForResult(
                    this@FragmentHelp,
                    FragmentChargeHelp::class.java, 1,
                    Bundle().apply {
                        putInt("type", 1)
                    }
                )
            } else {
                IntentUtils.startFragment(
                    requireContext(),
                    FragmentChargeAndWearHelp::class.java,
                    Bundle().apply {
                        putInt("type", 1)
                    })
            }
        }
        rl_set_periodic_monitoring.setOnClickListener {
            IntentUtils.startFragmentForResult(this@FragmentHelp,FragmentSetPeriodicMonitoringHelp::class.java,1)
        }
        rl_set_spo2_alert.setOnClickListener {
            IntentUtils.startFragmentForResult(this@FragmentHelp,FragmentSetSpo2AlertHelp::class.java,1)
        }
        rl_check_use.setOnClickListener {
            // Relies on the ordering of STATE: any state ordered below IDLE counts as not
            // connected, so a toast is shown and nothing opens.
            if (BleManage.getInstance().state < BleManage.STATE.IDLE){
                showToast(R.string.disconnect)
                return@setOnClickListener
            }

            val batteryStatus = BleManage.getInstance().batteryStatus
            // batteryStatus is an int, so it is compared with enum ordinals. While the ring is
            // charging, full or on low power, the tap returns silently, so the check only starts
            // at a normal battery level.
            if (batteryStatus == MegaBleBattery.charging.ordinal
                    || batteryStatus == MegaBleBattery.full.ordinal){
                return@setOnClickListener
            }
            if (batteryStatus == MegaBleBattery.lowPower.ordinal) {
                return@setOnClickListener
            }

            IntentUtils.startFragment(
                requireContext(),
                FragmentCheckUse::class.java,
                Bundle().apply {
                    // Sends type -1, unlike the 0 and 1 values the guide rows pass.
                    this.putInt("type", -1)
                })
        }
        rl_introduction_video.setOnClickListener {
            // Opens the video with the "help" flag set to true, for IntroPlayActivity to read.
            IntentUtils.startActivity(
                requireActivity(),
                IntroPlayActivity::class.java,
                Bundle().apply { putBoolean("help",true)   })
        }

        rl_glossary.setOnClickListener {
            IntentUtils.startFragment(requireContext(),FragmentGlossary::class.java, null)
        }

        rl_bp_monitor.setOnClickListener {
            IntentUtils.startFragment(requireContext(),FragmentBpMonitorHelp::class.java, null)
        }
    }
}
