/*
 * Backs a two-page view pager of FragmentRingCheckUseStep2ErrorItem pages and logs each page's
 * creation and teardown under one tag.
 */
package com.mitetro.bhealth.adapter

import android.util.Log
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

import com.mitetro.bhealth.ui.help.checkuse.FragmentRingCheckUseStep2ErrorItem

class CheckUseStep1Adapter(fm: FragmentManager) : FragmentPagerAdapter(fm) {

    companion object {
        const val TAG = "CheckUseStep1Adapter"
    }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        super.destroyItem(container, position, obj)
        // Logging runs after the base class has already let go of this page's fragment.
        Log.i(TAG, "destroyItem() position is $position")
    }

    override fun getItem(position: Int): Fragment {
        // Goes through the app's own Log wrapper, while destroyItem calls android.util.Log
        // directly.
        com.mitetro.bhealth.utils.Log.i(TAG, "getItem position is $position")
        return FragmentRingCheckUseStep2ErrorItem.newInstance(position)
    }

    override fun getCount(): Int {
        return 2
    }
}
