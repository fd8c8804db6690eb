/*
 * Bottom-sheet dialog for choosing between the gender codes "M" and "F", shown by two indicator
 * images of which one is visible at a time. initData takes the code from the stored local user
 * when there is one, then initUserGender matches the indicators to it. The male and female taps
 * change the code and run the same sync. Save passes the current code to the registered listener
 * and dismisses, while cancel only dismisses.
 */
package com.mitetro.bhealth.widgets.dialog

import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.view.View

import com.mitetro.bhealth.R
import com.mitetro.bhealth.bean.UserLab
import com.mitetro.bhealth.utils.ViewHelper

import kotlinx.android.synthetic.main.view_gender_edit.*

class DialogGenderPicker : BaseBottomDialog() {
    var gender: String = ""
    private var listener: OnMenuItemClickListener<String>? = null
    private fun initUserGender() {
        // An empty code defaults to "M", so saving without a tap returns "M".
        if(TextUtils.isEmpty(gender)){
            iv_female.visibility = View.INVISIBLE
            iv_male.visibility = View.VISIBLE
            gender = "M"
        }else{
            // The check ignores case, so "f" shows the female indicator; any other non-empty
            // value, such as "X", shows male but stays "X" in gender until a tap.
            if(gender.equals("F",true)){
                iv_male.visibility = View.INVISIBLE
                iv_female.visibility = View.VISIBLE
            }else{
                iv_male.visibility = View.VISIBLE
                iv_female.visibility = View.INVISIBLE
            }
        }
    }
    override fun initData(savedInstanceState: Bundle?) {
        ViewHelper.setTopCornerRadius(ll,10)
        ViewHelper.setCornerRadius(tv_cancel,27,Color.WHITE)
        // A stored user gender replaces any value the caller put in gender, and the caller's value
        // is kept only when there is no user or the stored gender is empty.
        if(UserLab.get().localUser!=null&&!TextUtils.isEmpty(UserLab.get().localUser.gender)) this.gender =UserLab.get().localUser.gender
        initUserGender();
    }

    override fun setListener() {
        tv_cancel.setOnClickListener {
            dismiss();
        }
        tv_save.setOnClickListener {
            listener?.onMenuItemClick(gender)
            dismiss()
        }
        fl_male.setOnClickListener {
            gender = "M"
            initUserGender()
        }
        fl_female.setOnClickListener {
            gender = "F"
            initUserGender()
        }
    }

    // This overload stores the callback that save uses; the no-argument setListener wires the
    // clicks.
    fun setListener(listener: OnMenuItemClickListener<String>) {
        this.listener = listener
    }

    override fun getLayoutId(): Int {
        return R.layout.view_gender_edit
    }
}
