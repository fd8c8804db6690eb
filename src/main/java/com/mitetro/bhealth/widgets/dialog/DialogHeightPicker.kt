/*
 * Bottom-sheet dialog for picking a height in feet and inches on two wheels and reporting it in
 * centimetres. initData turns the stored user height, read through StrategyUtil in inches, into
 * starting positions, then initUserHeight fills both wheels and selects them. On save the two
 * positions are turned back into total inches and then centimetres, and the result goes to the
 * listener as a string.
 */
package com.mitetro.bhealth.widgets.dialog

import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils

import com.mitetro.bhealth.R
import com.mitetro.bhealth.bean.UserLab
import com.mitetro.bhealth.utils.StrategyUtil
import com.mitetro.bhealth.utils.ViewHelper
import com.mitetro.bhealth.widgets.wheelview.ArrayWheelAdapter

import java.util.ArrayList

import kotlinx.android.synthetic.main.view_height_edit.*

class DialogHeightPicker:BaseBottomDialog() {
    @JvmField
    var listener: OnMenuItemClickListener<String>?=null

    fun setListener(listener: OnMenuItemClickListener<String>?) {
        this.listener = listener
    }
    // These are wheel positions that equal the values, because both lists start at 0; they give 5
    // ft 5 in when no height is stored.
    var mDefaultFt = 5
    var mDefaultIn = 5
    override fun initData(savedInstanceState: Bundle?) {
        ViewHelper.setTopCornerRadius(ll,10)
        ViewHelper.setCornerRadius(tv_cancel,27, Color.WHITE)
        if(UserLab.get().localUser!=null&&!TextUtils.isEmpty(UserLab.get().localUser.height)){
            // For example, 70.4 in rounds to 70, giving 70/12 = 5 ft and 70%12 = 10 in.
            val totalIn = Math.round(StrategyUtil.getUserHeightLn().toFloat())
            mDefaultFt = totalIn/12
            mDefaultIn = totalIn%12
        }
        initUserHeight()
    }
    lateinit var ftAdapter:ArrayWheelAdapter<String>
    lateinit var lnAdapter:ArrayWheelAdapter<String>
    private fun initUserHeight() {
        val listFt = ArrayList<String>()
        // Nine entries, 0 to 8 ft, so index i means i feet.
        for (i in 0..8){
            listFt.add(i.toString()+" ft");
        }
        ftAdapter = ArrayWheelAdapter(listFt)
        wv_ft.adapter =ftAdapter
        wv_ft.currentItem = mDefaultFt
        val listLn = ArrayList<String>()
        // Twelve entries, 0 to 11 in, so index i means i inches.
        for (i in 0..11){
            listLn.add(i.toString()+" in");
        }
        lnAdapter = ArrayWheelAdapter(listLn)
        wv_in.adapter = lnAdapter
        wv_in.currentItem = mDefaultIn
    }

    override fun setListener() {
        tv_cancel.setOnClickListener {
            dismiss();
        }
        tv_save.setOnClickListener {
            if(listener!=null){
                // ft holds total inches, for example 5 ft 10 in gives 70, and 70/0.3937008 ≈
                // 177.8, formatted as "177.800000cm" with the default locale's decimal separator.
                val ft = wv_ft.currentItem *12 +wv_in.currentItem
                val value = String.format("%.6fcm", ft/0.3937008f)
                listener!!.onMenuItemClick(value)
            }
            dismiss();
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.view_height_edit
    }

}
