/*
 * Builds the four pages of a ring charge help pager, giving each FragmentV8RingChargeHelpItem its
 * position and the addDevice flag through its arguments bundle.
 */
package com.mitetro.bhealth.adapter

import android.os.Bundle

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

import com.mitetro.bhealth.ui.help.FragmentV8RingChargeHelpItem

/**
 * BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT keeps off-screen pages below the resumed state.
 */
class V8RingChargeAdapter(fm: FragmentManager, var addDevice: Boolean) : FragmentPagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
    override fun getItem(position: Int): Fragment {
        val fragment = FragmentV8RingChargeHelpItem()
        val bundle = Bundle()
        bundle.putInt("pos", position)
        bundle.putBoolean("add_device",addDevice)
        fragment.arguments = bundle
        return fragment
    }

    override fun getCount(): Int {
        return 4
    }

}
