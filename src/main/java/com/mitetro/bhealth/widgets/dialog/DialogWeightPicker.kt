/*
 * A bottom-sheet dialog that shows a wheel of whole pound values and returns the chosen weight in
 * kilograms as a string. initUserWeight, run from initData, fills the adapter and preselects a
 * row. Save turns the wheel position back into kilograms for the listener.
 */
package com.mitetro.bhealth.widgets.dialog

import android.os.Bundle
import android.widget.LinearLayout
import android.widget.TextView

import com.mitetro.bhealth.R
import com.mitetro.bhealth.utils.StrategyUtil
import com.mitetro.bhealth.utils.ViewHelper
import com.mitetro.bhealth.widgets.wheelview.ArrayWheelAdapter
import com.mitetro.bhealth.widgets.wheelview.LoopView

class DialogWeightPicker :
    BaseBottomDialog() {

    private fun initUserWeight() {
        val personUnit = listOf<String>(
            "lbs"
        )
        val mValues = mutableListOf<String>()
        // Builds 663 labels, "0 lbs" through "662 lbs", so a wheel index equals its pound value
        // and the label text never needs parsing.
        for (index in 0..662) {
            mValues.add("$index ${personUnit[0]}")
        }
        adapter = ArrayWheelAdapter(mValues)
        view!!.findViewById<LoopView>(R.id.wv_weight).adapter = adapter
        view!!.findViewById<LoopView>(R.id.wv_weight).currentItem = StrategyUtil.getUserWeightlp()
    }

    lateinit var adapter: ArrayWheelAdapter<String>

    override fun initData(savedInstanceState: Bundle?) {
        ViewHelper.setTopCornerRadius(view!!.findViewById<LinearLayout>(R.id.ll), 10)
        ViewHelper.setCornerRadius(view!!.findViewById<TextView>(R.id.tv_cancel), 27, -1)
        initUserWeight()
    }

    override fun setListener() {
        view!!.findViewById<TextView>(R.id.tv_cancel).setOnClickListener { dismiss() }
        view!!.findViewById<TextView>(R.id.tv_save).setOnClickListener {
            // Divides pounds by 2.2046225 lbs per kg. For example, index 150 gives about 68.0389,
            // sent with six decimals and a "kg" suffix.
            val weight =
                view!!.findViewById<LoopView>(R.id.wv_weight).currentItem / 2.2046225f
            listener?.onMenuItemClick(String.format("%.6fkg", weight))
            dismiss()
        }
    }

    private var listener: OnMenuItemClickListener<String>? = null

    override fun getLayoutId(): Int {
        return R.layout.view_weight_edit
    }

    fun setListener(onMenuItemClickListener: OnMenuItemClickListener<String>?) {
        listener = onMenuItemClickListener
    }

}
