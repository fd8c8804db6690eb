/*
 * A bottom-sheet dialog that lets the user pick one of two unit systems and reports the choice as
 * a string. initData reads UserLab's unitType to preselect a row. The row click handlers move the
 * check mark and update unit, and Save hands unit to the listener before closing. "0" always goes
 * with the imperial row and "1" with the metric row.
 */
package com.mitetro.bhealth.widgets.dialog

import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView

import com.mitetro.bhealth.R
import com.mitetro.bhealth.bean.UserLab
import com.mitetro.bhealth.utils.ViewHelper

class DialogUnitPicker :
    BaseBottomDialog() {

    /**
     * Holds the pending choice, "0" or "1". It changes on each row tap but reaches the listener
     * only when Save is pressed.
     */
    var unit = "0"

    override fun initData(savedInstanceState: Bundle?) {
        ViewHelper.setTopCornerRadius(view!!.findViewById<LinearLayout>(R.id.ll), 10)
        ViewHelper.setCornerRadius(view!!.findViewById<TextView>(R.id.tv_cancel), 27, -1)
        // Only unitType 0 maps to imperial, so any other value, not just 1, preselects metric and
        // "1".
        if (UserLab.get().unitType == 0) {
            unit = "0"
            view!!.findViewById<AppCompatImageView>(R.id.iv_imperial).visibility = View.VISIBLE
            view!!.findViewById<AppCompatImageView>(R.id.iv_metric).visibility = View.INVISIBLE
        } else {
            view!!.findViewById<AppCompatImageView>(R.id.iv_imperial).visibility = View.INVISIBLE
            view!!.findViewById<AppCompatImageView>(R.id.iv_metric).visibility = View.VISIBLE
            unit = "1"
        }
    }

    override fun setListener() {
        view!!.findViewById<TextView>(R.id.tv_cancel).setOnClickListener { dismiss() }
        // With no listener set, Save just closes and the choice is dropped; Cancel never reports
        // anything.
        view!!.findViewById<TextView>(R.id.tv_save).setOnClickListener {
            listener?.onMenuItemClick(unit)
            dismiss()
        }
        view!!.findViewById<FrameLayout>(R.id.ll_imperial).setOnClickListener {
            view!!.findViewById<AppCompatImageView>(R.id.iv_imperial).visibility = View.VISIBLE
            view!!.findViewById<AppCompatImageView>(R.id.iv_metric).visibility = View.INVISIBLE
            unit = "0"
        }
        view!!.findViewById<FrameLayout>(R.id.ll_metric).setOnClickListener {
            view!!.findViewById<AppCompatImageView>(R.id.iv_imperial).visibility = View.INVISIBLE
            view!!.findViewById<AppCompatImageView>(R.id.iv_metric).visibility = View.VISIBLE
            unit = "1"
        }
    }

    /**
     * Set through setListener(OnMenuItemClickListener), an overload separate from the no-argument
     * setListener() that wires the clicks.
     */
    private var listener: OnMenuItemClickListener<String>? = null

    override fun getLayoutId(): Int {
        return R.layout.view_unit_edit
    }

    fun setListener(onMenuItemClickListener: OnMenuItemClickListener<String>?) {
        listener = onMenuItemClickListener
    }

}
