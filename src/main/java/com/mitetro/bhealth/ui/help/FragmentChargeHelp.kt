/*
 * Shows the ring charging help. With a type argument of 1, or with no type key, it inflates a
 * paged layout whose pages come from V8RingChargeAdapter and are linked to a page indicator; any
 * other type inflates a plain layout that initViews2 does not touch. The add_device argument is
 * passed to the adapter and also sets the title and whether the next button is visible. That
 * button starts FragmentSearchRing, sets the activity result to RESULT_OK and closes the page.
 */
package com.mitetro.bhealth.ui.help

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.widget.Button

import androidx.viewpager.widget.ViewPager

import com.mitetro.bhealth.R
import com.mitetro.bhealth.adapter.V8RingChargeAdapter
import com.mitetro.bhealth.base.BaseFragment
import com.mitetro.bhealth.ring.utils.StatusBarUtil
import com.mitetro.bhealth.ui.device.view.FragmentSearchRing
import com.mitetro.bhealth.utils.IntentUtils
import com.mitetro.bhealth.utils.Utils
import com.mitetro.bhealth.utils.getColorCompat
import com.mitetro.bhealth.widgets.TitleBar
import com.mitetro.bhealth.widgets.indicator.PageIndicator

class FragmentChargeHelp : BaseFragment() {
    override fun getLayoutId(): Int {
        // Arguments are required: without them this throws NullPointerException, and a missing
        // type key defaults to 1, the paged layout.
        if (arguments == null) throw NullPointerException()
        val type = requireArguments().getInt("type", 1)
        return if (type == 1) R.layout.fragment_charge_v3_help else R.layout.fragment_charge_help
    }

    override fun initViews2(savedInstanceState: Bundle?) {
        StatusBarUtil.setColor(activity, getColorCompat(R.color.color_E6F1F5),0)
        Utils.lightModel(requireActivity())
        // Calls getLayoutId() again to learn which layout was inflated, so it relies on the
        // arguments still holding the same type.
        if (getLayoutId() == R.layout.fragment_charge_v3_help) {
            val  addDevice=if (arguments!=null) {
                requireArguments().getBoolean("add_device", false)
            }
            else false
            val adapter = V8RingChargeAdapter(childFragmentManager,addDevice)
            requireView().findViewById<ViewPager>(R.id.viewpager).adapter = adapter
            requireView().findViewById<PageIndicator>(R.id.indicator).setViewPager(requireView().findViewById(R.id.viewpager))
            if(arguments==null) return
            if (requireArguments().getBoolean("add_device", false)) {
                requireView().findViewById<TitleBar>(R.id.titleBar).centerTitle = getString(R.string.add_ring_charge_help_title)
                requireView().findViewById<Button>(R.id.btn_next).visibility = View.VISIBLE
            } else {
                requireView().findViewById<TitleBar>(R.id.titleBar).centerTitle = getString(R.string.ring_charge_help_title)
                requireView().findViewById<Button>(R.id.btn_next).visibility = View.INVISIBLE
            }
        }
    }

    override fun setListener() {
        view?.findViewById<TitleBar>(com.circul.ring.R.id.titleBar)?.setOnTitleBarListener(object : TitleBar.OnTitleBarListener {
            override fun onLeftIvClick() {
                finishActivity()
            }
        })
        // The ?. call skips this when the layout has no btn_next; FragmentSearchRing is started
        // with request code 1, and the result is set before the activity is finished.
        requireView().findViewById<Button>(R.id.btn_next)?.setOnClickListener {
            IntentUtils.startFragmentForResult(this, FragmentSearchRing::class.java, 1)
            activity?.setResult(Activity.RESULT_OK)
            finishActivity()
        }
    }
}
