/*
 * Serves ring use help pages, each a FragmentV8RingUseHelpItem given its position under the pos
 * argument.
 */
package com.mitetro.bhealth.adapter

import android.os.Bundle

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

import com.mitetro.bhealth.ui.help.FragmentV8RingUseHelpItem

class V8RingUseAdapter(fm: FragmentManager,var addDevice: Boolean) : FragmentPagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
    override fun getCount(): Int {
        // Two pages when addDevice is true, five otherwise; unlike the charge adapter, the flag is
        // never put into the fragment arguments.
        return if(addDevice) 2 else 5
    }

    override fun getItem(position: Int): Fragment {
        val fragment = FragmentV8RingUseHelpItem()
        val bundle = Bundle()
        bundle.putInt("pos", position)
        fragment.arguments = bundle
        return fragment
    }

}
