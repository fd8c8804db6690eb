/*
 * Supplies a view pager with two pages, each a FragmentCheckUseStep0 built for its own position.
 */
package com.mitetro.bhealth.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

import com.mitetro.bhealth.ui.help.checkuse.FragmentCheckUseStep0

class CheckUseAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm) {
    override fun getItem(position: Int): Fragment {
        return FragmentCheckUseStep0.newInstance(position)
    }

    override fun getCount(): Int {
        // Positions handed to getItem are therefore 0 and 1.
        return 2
    }

}
