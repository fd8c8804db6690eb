/*
 * Shows a glossary screen in which each row opens an explanation dialog as a child fragment. Most
 * rows share one lazily created FragmentWordMean and pass it a different integer under the "type"
 * argument key, while one row opens a FragmentBloodPressureMean instead. Both dialogs are kept in
 * fields, so later taps reuse the same instance rather than building a new one. A dialog is shown
 * only when it is not already added and no fragment with its tag is found, so fast repeated taps
 * do not stack copies. onDestroyView dismisses whichever dialogs were ever created.
 */
package com.mitetro.bhealth.ui.help

import android.os.Bundle
import android.view.View
import com.mitetro.bhealth.R
import com.mitetro.bhealth.base.BaseFragment
import com.mitetro.bhealth.ring.utils.StatusBarUtil
import com.mitetro.bhealth.ring.widgets.dialogs.FragmentBloodPressureMean
import com.mitetro.bhealth.utils.Log
import com.mitetro.bhealth.utils.Utils
import com.mitetro.bhealth.utils.getColorCompat
import com.mitetro.bhealth.widgets.TitleBar
import com.mitetro.bhealth.widgets.dialog.FragmentWordMean
import kotlinx.android.synthetic.main.fragment_glossary.*

public class FragmentGlossary : BaseFragment() {
    // Created on the first tap of any word row and reused after that. Its arguments are replaced
    // before each show.
    private var fragmentWordMean: FragmentWordMean? = null
    private var fragmentBloodPressureMean: FragmentBloodPressureMean? = null
    override fun getLayoutId(): Int {
        return R.layout.fragment_glossary
    }

    // Each row passes its own integer to showFragmentWordMean, and the dialog reads it as "type".
    // rl_bp_measured is the one row that opens the separate blood pressure dialog.
    public override fun setListener() {
        titleBar.setOnTitleBarListener(object : TitleBar.OnTitleBarListener {
            override fun onLeftIvClick() {
                finishActivity()
            }
        })
        rl_bp.setOnClickListener(object : View.OnClickListener {
            public override fun onClick(v: View?) {
                showFragmentWordMean(9)
            }
        })
        rl_ecg.setOnClickListener(object : View.OnClickListener {
            public  override fun onClick(v: View?) {
                showFragmentWordMean(10)
            }
        })
        rl_calorie.setOnClickListener(object : View.OnClickListener {
            public override fun onClick(v: View?) {
                showFragmentWordMean(8)
            }
        })
        rl_finger_temperature.setOnClickListener(object : View.OnClickListener {
            public override fun onClick(v: View?) {
                showFragmentWordMean(7)
            }
        })
        rl_hr.setOnClickListener(object : View.OnClickListener {
            public override fun onClick(v: View?) {
                showFragmentWordMean(6)
            }
        })
        rl_bp_measured.setOnClickListener(object : View.OnClickListener {
            public override fun onClick(v: View?) {
                showFragmentBloodPressureMean()
            }
        })
        rl_odi.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                showFragmentWordMean(1)
            }
        })
        rl_spo2.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                showFragmentWordMean(0)
            }
        })
        rl_pr.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                showFragmentWordMean(2)
            }
        })
        rl_sleep_stage.setOnClickListener(object : View.OnClickListener {
            public override fun onClick(v: View?) {
                showFragmentWordMean(5)
            }
        })
        rl_sleep_time.setOnClickListener(object : View.OnClickListener {
            public override fun onClick(v: View?) {
                showFragmentWordMean(4)
            }
        })
        rl_sleep_range.setOnClickListener(object : View.OnClickListener {
            public override fun onClick(v: View?) {
                showFragmentWordMean(3)
            }
        })
    }

    override fun initViews2(arguments: Bundle?) {
        StatusBarUtil.setColor(
            getActivity(),
            getColorCompat(R.color.color_E6F1F5), 0
        )
        Utils.lightModel(requireActivity())
        Log.d(TAG, "initViews()")
    }

    // Reuses the single FragmentWordMean instance. New arguments are set only when it is neither
    // added nor found by its "FragmentWordMean" tag in the child manager, because a fragment that
    // is already showing keeps its current type. A tap that arrives while it is open does nothing.
    private fun showFragmentWordMean(type: Int) {
        if (fragmentWordMean == null) {
            fragmentWordMean = FragmentWordMean()
        }
        if (!fragmentWordMean!!.isAdded() && childFragmentManager.findFragmentByTag("FragmentWordMean") == null) {
            val bundle: Bundle = Bundle()
            bundle.putInt("type", type)
            fragmentWordMean!!.setArguments(bundle)
            fragmentWordMean!!.show(childFragmentManager)
        }
    }

    // Follows the same lazy creation and double-show guard as showFragmentWordMean, using the
    // "FragmentBloodPressureMean" tag. This dialog receives no arguments.
    private fun showFragmentBloodPressureMean() {
        if (fragmentBloodPressureMean == null) {
            fragmentBloodPressureMean = FragmentBloodPressureMean()
        }
        if (!fragmentBloodPressureMean!!.isAdded() && childFragmentManager.findFragmentByTag("FragmentBloodPressureMean") == null) {
            fragmentBloodPressureMean!!.show(childFragmentManager)
        }
    }

    // Dismisses both dialogs if they were ever created, so none is left attached once this
    // fragment's view is torn down.
    public override fun onDestroyView() {
        if (fragmentWordMean != null) {
            fragmentWordMean!!.dismiss()
        }
        if (fragmentBloodPressureMean != null) {
            fragmentBloodPressureMean!!.dismiss()
        }
        super.onDestroyView()
    }
}
