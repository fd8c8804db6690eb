/*
 * Edits calibration blood pressure values and a hypertension flag for the local user. initViews2
 * fills the two inputs from entity, and the title bar's right action validates and parses them,
 * stores them in entity and hands them to commitUserInfo from the base class. The two rows toggle
 * hasHBP and switch the matching check icons. Saving and closing then follow from the base class
 * observer once the update returns.
 */
package com.mitetro.bhealth.ui.me

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout

import com.mitetro.bhealth.R
import com.mitetro.bhealth.base.BaseActivity
import com.mitetro.bhealth.ui.activity.StackActivity
import com.mitetro.bhealth.utils.Log
import com.mitetro.bhealth.widgets.TitleBar

class FragmentBPSetting : BUserEditFragment() {


    companion object {
        /**
         * Opens this fragment inside StackActivity with no arguments.
         */
        fun launch(activity: BaseActivity) {
            StackActivity.launch(activity, FragmentBPSetting::class.java, null)
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_bp_setting
    }




    private fun initUser(){
         // Both values at zero means nothing has been stored yet, so the inputs keep their layout
         // defaults.
         if (entity!!.SBP == 0f&&entity!!.DBP==0f){
             return
         }
        if (entity!!.SBP>0){
            // Float.toString gives decimal text, so SBP 120f shows as 120.0, and setSelection
            // places the cursor after it.
            requireView().findViewById<EditText>(R.id.et_caliSBP).setText(entity!!.SBP.toString())
            requireView().findViewById<EditText>(R.id.et_caliSBP).setSelection(requireView().findViewById<EditText>(R.id.et_caliSBP).text.length)
        }
        if (entity!!.DBP>0){
            requireView().findViewById<EditText>(R.id.et_caliDBP).setText(entity!!.DBP.toString())
            requireView().findViewById<EditText>(R.id.et_caliDBP).setSelection(requireView().findViewById<EditText>(R.id.et_caliDBP).text.length)
        }
    }


    override fun initViews2(bundle: Bundle?) {
        initUser()
    }

    override fun setListener() {
        requireView().findViewById<TitleBar>(R.id.titleBar).setOnTitleBarListener(object : TitleBar.OnTitleBarListener{
            override fun onLeftIvClick() {
                finishActivity()
            }

            override fun onRightTvClick() {
                        Log.d(TAG, "SDB:${requireView().findViewById<EditText>(R.id.et_caliSBP).text.toString()} DBP:${requireView().findViewById<EditText>(R.id.et_caliDBP).text}")
                        // If either input is empty, the action stops silently with no save and no
                        // message.
                        if (TextUtils.isEmpty(requireView().findViewById<EditText>(R.id.et_caliSBP).text.toString())
                            || TextUtils.isEmpty(requireView().findViewById<EditText>(R.id.et_caliDBP).text.toString())
                        ) {
                            return
                        }
                        var DBP = 0f
                        var SBP = 0f
                        // A parse failure leaves that value at 0, which the range check below then
                        // rejects; SBP 120 with DBP typed as 8.0.1 leaves DBP at 0 and returns.
                        try {
                            SBP = requireView().findViewById<EditText>(R.id.et_caliSBP).text.toString().toFloat()
                            DBP = requireView().findViewById<EditText>(R.id.et_caliDBP).text.toString().toFloat()
                        } catch (e: NumberFormatException) {
                            e.printStackTrace()
                        }

                        // Accepted values are SBP above 0 up to 300 and DBP above 0 up to 140; SBP
                        // 310 or DBP 0 returns without committing.
                        if (SBP > 300 || SBP <= 0 || DBP > 140 || DBP <= 0) {
                            return
                        }
                        entity!!.SBP = SBP
                        entity!!.DBP = DBP

                        // Only the two pressure values go into the update request.
                        commitUserInfo(hashMapOf(
                            "DBP" to entity!!.DBP,
                            "SBP" to entity!!.SBP))


            }
        })
        requireView().findViewById<RelativeLayout>(R.id.rl_hypertension_yes).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Sets the flag on the shared entity and swaps which check icon is visible; it is
                // stored only when the title bar action saves.
                entity!!.hasHBP = true
                requireView().findViewById<ImageView>(R.id.iv_hypertension_no).setVisibility(View.INVISIBLE)
                requireView().findViewById<ImageView>(R.id.iv_hypertension_yes).setVisibility(View.VISIBLE)
            }
        })
        requireView().findViewById<RelativeLayout>(R.id.rl_hypertension_no).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                entity!!.hasHBP = false
                requireView().findViewById<ImageView>(R.id.iv_hypertension_yes).setVisibility(View.INVISIBLE)
                requireView().findViewById<ImageView>(R.id.iv_hypertension_no).setVisibility(View.VISIBLE)
            }
        })



    }


}
