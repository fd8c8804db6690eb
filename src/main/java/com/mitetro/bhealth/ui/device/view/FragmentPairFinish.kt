/*
 * Styles the status bar light and, on btn_next, hands off to FragmentIntro and then finishes.
 */
package com.mitetro.bhealth.ui.device.view

import android.os.Bundle
import android.widget.Button
import com.mitetro.bhealth.R
import com.mitetro.bhealth.base.BaseFragment
import com.mitetro.bhealth.ring.utils.StatusBarUtil
import com.mitetro.bhealth.utils.getColorCompat
import com.mitetro.bhealth.utils.Utils

/**
 * Last pairing screen. Its only action, btn_next, opens the ring's intro and finishes.
 */
class FragmentPairFinish : BaseFragment() {

    override fun getLayoutId(): Int {
        return R.layout.fragment_pair_finish
    }

    override fun initViews2(savedInstanceState: Bundle?) {
        StatusBarUtil.setColor(activity, getColorCompat(R.color.color_E6F1F5), 0)
        Utils.lightModel(requireActivity())
    }

    override fun setListener() {
        requireView().findViewById<Button>(R.id.btn_next)
            .setOnClickListener {
                // start runs before finishActivity because launchForResult asserts that this
                // fragment's activity is non-null.
                FragmentIntro.start(this)
                this@FragmentPairFinish.finishActivity()
            }
    }
}
