/*
 * Renders one page of the V8 charging guide from its arguments. "add_device" swaps in the add-ring
 * subtitle, and "pos" picks the tip text and picture for steps 0 to 3. The page has no listeners,
 * so what it shows depends only on the bundle it is given.
 */
package com.mitetro.bhealth.ui.help

import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import com.mitetro.bhealth.R
import com.mitetro.bhealth.base.BaseFragment

/**
 * V8充电指引
 */
class FragmentV8RingChargeHelpItem : BaseFragment() {

    override fun getLayoutId(): Int {
        return R.layout.fragment_v8_charge_help_item
    }

    override fun initViews2(savedInstanceState: Bundle?) {
        // Without arguments the page keeps its layout's default title, text and image.
        val arguments:Bundle = this.arguments?:return

        // Only the title changes in add-device mode. The step content below is chosen the same way
        // in both modes.
        if (arguments.getBoolean("add_device",
                        false)) {
            requireView().findViewById<TextView>(R.id.tv_title).text = getString(R.string.add_ring_charge_help_sub_title)
        }

        // A missing "pos" counts as 0. Any value outside 0 to 3 leaves the layout content
        // unchanged. Example: pos 2 shows how_to_charge_tip3 with how_to_charge_2, since the tips
        // are numbered one higher than the images.
        when (arguments.getInt("pos",0)){
            0 ->{
                requireView().findViewById<TextView>(R.id.tv_charge_content).text = getString(R.string.how_to_charge_tip1)
                requireView().findViewById<ImageView>(R.id.iv_charge).setImageResource(R.drawable.how_to_charge_0)
            }
            1 ->{
                requireView().findViewById<TextView>(R.id.tv_charge_content).text = getString(R.string.how_to_charge_tip2)
                requireView().findViewById<ImageView>(R.id.iv_charge).setImageResource(R.drawable.how_to_charge_1)
            }
            2 -> {
                requireView().findViewById<TextView>(R.id.tv_charge_content).text = getString(R.string.how_to_charge_tip3)
                requireView().findViewById<ImageView>(R.id.iv_charge).setImageResource(R.drawable.how_to_charge_2)
            }
            3 ->{
                requireView().findViewById<TextView>(R.id.tv_charge_content).text = getString(R.string.how_to_charge_tip4)
                requireView().findViewById<ImageView>(R.id.iv_charge).setImageResource(R.drawable.how_to_charge_3)
            }

        }
    }
}
