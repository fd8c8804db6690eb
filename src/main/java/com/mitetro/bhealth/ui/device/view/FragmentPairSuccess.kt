/*
 * Pairing-success screen. It shows the serial passed as the "sn" argument and picks the ring image
 * by Utils.isZg28. btn_next then opens FragmentChargeAndWearHelp and calls finishActivity.
 */
package com.mitetro.bhealth.ui.device.view

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.mitetro.bhealth.R
import com.mitetro.bhealth.base.BaseFragment
import com.mitetro.bhealth.ring.utils.StatusBarUtil
import com.mitetro.bhealth.ui.help.FragmentChargeAndWearHelp
import com.mitetro.bhealth.utils.IntentUtils
import com.mitetro.bhealth.utils.Utils
import com.mitetro.bhealth.utils.getColorCompat

class FragmentPairSuccess : BaseFragment() {

    override fun getLayoutId(): Int {
        return R.layout.fragment_pair_success
    }

    override fun initViews2(savedInstanceState: Bundle?) {
        StatusBarUtil.setColor(activity, getColorCompat(R.color.color_E6F1F5), 0)
        Utils.lightModel(requireActivity())
        arguments?.let {
            // A missing sn defaults to "", and an empty one leaves tv_sn, tv_tip and iv_ring as
            // the layout defines them.
            val sn = it.getString("sn", "")
            if (!TextUtils.isEmpty(sn)) {
                requireView().findViewById<TextView>(R.id.tv_sn)
                    .setText(String.format("SN:%s", sn))
                if (Utils.isZg28(sn)) {
                    requireView().findViewById<ImageView>(R.id.iv_ring)
                        .setImageResource(R.drawable.ic_zg28_paired)
                } else {
                    // tv_tip is made visible only on this branch; the Zg28 branch leaves it as
                    // inflated.
                    requireView().findViewById<TextView>(R.id.tv_tip).visibility = View.VISIBLE
                    requireView().findViewById<ImageView>(R.id.iv_ring)
                        .setImageResource(R.drawable.ic_zg18_paired)
                }
            }
        }
    }

    override fun setListener() {
        requireView().findViewById<Button>(R.id.btn_next)
            .setOnClickListener {
                // type 0 and add_device true are the only arguments passed to the help screen;
                // this screen's own arguments, sn included, are not forwarded.
                IntentUtils.startFragment(requireContext(), FragmentChargeAndWearHelp::class.java, Bundle().apply { 
                    putInt("type", 0)
                    putBoolean("add_device", true)
                })
                this@FragmentPairSuccess.finishActivity()
            }
    }
}
