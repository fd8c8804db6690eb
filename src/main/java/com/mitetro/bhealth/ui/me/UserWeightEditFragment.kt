/*
 * Lets the user pick a weight on a wheel whose entries depend on UserLab's unitType: 0 shows
 * pounds 0 to 662, anything else kilograms 0 to 300. Because each list starts at 0 and steps by 1,
 * the selected index equals the displayed number. On commit that number is converted to whole
 * kilograms when in pounds. It is then stored on entity with a "kg" suffix and sent through
 * commitUserInfo. initData builds the wheel and must run before a commit reads it.
 */
package com.mitetro.bhealth.ui.me

import android.os.Bundle
import com.mitetro.bhealth.R
import com.mitetro.bhealth.base.BaseFragment
import com.mitetro.bhealth.bean.UserLab
import com.mitetro.bhealth.ui.activity.StackActivity
import com.mitetro.bhealth.utils.StrategyUtil
import com.mitetro.bhealth.widgets.TitleBar
import com.mitetro.bhealth.widgets.wheelview.ArrayWheelAdapter
import com.mitetro.bhealth.widgets.wheelview.LoopView

class UserWeightEditFragment : BUserEditFragment() {

    /**
     * Assigned in initData; reading it earlier throws.
     */
    lateinit var adapter:ArrayWheelAdapter<String>

    private fun attemptCommitUserWeight() {
        val userLab = UserLab.get()
        var userWeight: Int
        // Example: index 150 in pounds gives round(150 / 2.2046225) = 68, so 68 kg is sent. The
        // top entry 662 gives 300, matching the kilogram list's maximum.
        if (userLab.unitType == 0) {
            userWeight = Math.round(view!!.findViewById<LoopView>(R.id.wv_wei)!!.getCurrentItem() / 2.2046225f)
        } else {
            userWeight = view!!.findViewById<LoopView>(R.id.wv_wei)!!.getCurrentItem()
        }
        // mResult holds the bare number, e.g. "68", while entity gets "68kg".
        mResult = "" + userWeight.toString()
        entity!!.weight = mResult + "kg"
        val parameterMap = hashMapOf("weight" to entity!!.weight)
        commitUserInfo(parameterMap)
    }

    private fun initData() {
        val options1Items = ArrayList<String>()
        val userLab = UserLab.get()
        if (userLab.unitType == 0) {
            // 663 entries, from 0 to 662 inclusive.
            for (i in 0..662) {
                options1Items.add("$i lbs")
            }
            adapter = ArrayWheelAdapter(options1Items)
            view!!.findViewById<LoopView>(R.id.wv_wei)!!.setAdapter(adapter)
            // The stored value is used directly as the wheel position, which is also the displayed
            // pound value.
            view!!.findViewById<LoopView>(R.id.wv_wei)!!.setCurrentItem(StrategyUtil.getUserWeightlp())
        } else {
            // 301 entries, from 0 to 300 inclusive.
            for (i in 0..300) {
                options1Items.add(i.toString() + "kg")
            }
            adapter = ArrayWheelAdapter<String>(options1Items)
            view!!.findViewById<LoopView>(R.id.wv_wei)!!.setAdapter(adapter)
            view!!.findViewById<LoopView>(R.id.wv_wei)!!.setCurrentItem(StrategyUtil.getUserWeight())
        }
    }

    override fun initViews2(savedInstanceState: Bundle?) {
        initData()
    }

    override fun setListener() {
        view!!.findViewById<TitleBar>(R.id.titleBar).setOnTitleBarListener(object : TitleBar.OnTitleBarListener {
            override fun onLeftIvClick() {
                backStack()
            }

            override fun onRightTvClick() {
                attemptCommitUserWeight()
            }
        })
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_user_weight_edit
    }

    companion object {

        /**
         * Sends an empty Bundle and forwards requestCode so the calling fragment can receive the
         * result.
         */
        fun launchForResult(baseFragment: BaseFragment?, requestCode: Int) {
            val data = Bundle()
            StackActivity.launchForResult(baseFragment!!, UserWeightEditFragment::class.java, data, requestCode)
        }
    }


}
