/*
 * Renders one page of the V8 wearing guide, picked by the "pos" argument from 0 to 4. Each page
 * sets a title, a body text and a picture. Pages 0 and 1 share the how_to_wear_tip0 title, and
 * pages 2 to 4 share how_to_wear_tip3. The page has no listeners, so its content depends only on
 * the bundle it receives.
 */
package com.mitetro.bhealth.ui.help

import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import com.mitetro.bhealth.R
import com.mitetro.bhealth.base.BaseFragment

/**
 * V8使用指引
 */
class FragmentV8RingUseHelpItem : BaseFragment() {

    override fun getLayoutId(): Int {
        return R.layout.fragment_v8_use_help_item
    }

    override fun initViews2(savedInstanceState: Bundle?) {
        // Without arguments the page keeps its layout's default title, text and image.
        val arguments = arguments?:return
        // A missing "pos" counts as 0. Any value outside 0 to 4 leaves the layout content
        // unchanged.
        when(arguments.getInt("pos",0)){
            0 ->{
                requireView().findViewById<TextView>(R.id.tv_title).text = getString(R.string.how_to_wear_tip0)
                requireView().findViewById<TextView>(R.id.tv_wear_content).text = getString(R.string.how_to_wear_tip1)
                requireView().findViewById<ImageView>(R.id.iv_wear).setImageResource(R.drawable.how_to_wear_0)
            }
            1 ->{
                requireView().findViewById<TextView>(R.id.tv_title).text = getString(R.string.how_to_wear_tip0)
                requireView().findViewById<TextView>(R.id.tv_wear_content).text = getString(R.string.how_to_wear_tip2)
                requireView().findViewById<ImageView>(R.id.iv_wear).setImageResource(R.drawable.how_to_wear_1)
            }
            2 -> {
                // Image numbers do not follow pos here. Pos 2 shows how_to_wear_3, while pos 3
                // below shows how_to_wear_2.
                requireView().findViewById<TextView>(R.id.tv_title).text = getString(R.string.how_to_wear_tip3)
                requireView().findViewById<TextView>(R.id.tv_wear_content).text = getString(R.string.how_to_wear_tip4)
                requireView().findViewById<ImageView>(R.id.iv_wear).setImageResource(R.drawable.how_to_wear_3)
            }
            3 -> {
                requireView().findViewById<TextView>(R.id.tv_title).text = getString(R.string.how_to_wear_tip3)
                requireView().findViewById<TextView>(R.id.tv_wear_content).text = getString(R.string.how_to_wear_tip5)
                requireView().findViewById<ImageView>(R.id.iv_wear).setImageResource(R.drawable.how_to_wear_2)
            }
            4 -> {
                // Pos 3 and 4 show the same title and text, how_to_wear_tip5, and differ only in
                // the picture: how_to_wear_2 versus how_to_wear_4.
                requireView().findViewById<TextView>(R.id.tv_title).text = getString(R.string.how_to_wear_tip3)
                requireView().findViewById<TextView>(R.id.tv_wear_content).text = getString(R.string.how_to_wear_tip5)
                requireView().findViewById<ImageView>(R.id.iv_wear).setImageResource(R.drawable.how_to_wear_4)
            }
        }
    }
}
