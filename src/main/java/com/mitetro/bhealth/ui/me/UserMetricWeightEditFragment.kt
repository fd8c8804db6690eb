/*
 * Lets the user pick a body weight in whole kilograms from a vertical wheel and submit it.
 * initViews2 takes the current weight from StrategyUtil and loads 300 labels from "1kg" to "300kg"
 * into the wheel, with the matching one selected. After the first layout pass it moves two divider
 * lines to frame the centre row. The right title-bar action turns the selected index back into
 * kilograms for commitUserInfo, and the left one returns through backStack without saving.
 */
package com.mitetro.bhealth.ui.me

import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.view.ViewTreeObserver
import android.widget.LinearLayout

import com.mitetro.bhealth.R
import com.mitetro.bhealth.base.BaseFragment
import com.mitetro.bhealth.ui.activity.StackActivity
import com.mitetro.bhealth.utils.StrategyUtil
import com.mitetro.bhealth.widgets.TitleBar
import com.mitetro.bhealth.widgets.wheeladap.WheelVerticalView
import com.mitetro.bhealth.widgets.wheeladap.adapters.ArrayWheelAdapter

class UserMetricWeightEditFragment : BUserEditFragment() {
    /**
     * Wheel index to preselect, one below the weight in kg; it is replaced in initViews2 before
     * the wheel reads it.
     */
    var mDefaultWeight: Int = 69
    companion object {
        fun launchForResult(fragment: BaseFragment?, requestCode: Int) {
            StackActivity.launchForResult(fragment!!, UserMetricWeightEditFragment::class.java, null, requestCode)
        }
    }

    private fun attemptCommitUserWeight() {
        // Index 0 is "1kg", so index 68 yields "69", which is saved on entity as "69kg" and sent
        // under the "weight" key.
        mResult = "" + (requireView().findViewById<WheelVerticalView>(R.id.wv_weight).currentItem + 1).toString()

        entity!!.weight = (mResult + "kg")
        commitUserInfo(hashMapOf("weight" to entity!!.weight))
    }

    private fun initWeight() {
        val metricWeight = arrayOfNulls<String>(300)
        for (i in 1..300) {
            metricWeight[i - 1] = i.toString() + "kg"
        }

        initWheelView(requireView().findViewById<WheelVerticalView>(R.id.wv_weight), metricWeight, mDefaultWeight)
    }

    private fun initWheelView(wheelView: WheelVerticalView?, limit: Array<String?>, currentItem: Int) {
        val adapter = ArrayWheelAdapter<String>(mContext.application, limit)
        adapter.setTextSize(18)
        adapter.setTextColor(Color.BLACK)
        // wheelView must be non-null; with five rows shown, the selected item sits in the middle
        // one.
        wheelView!!.setVisibleItems(5)
        wheelView.setViewAdapter(adapter)
        wheelView.setCurrentItem(currentItem)
    }

    override fun initViews2(savedInstanceState: Bundle?) {
        mDefaultWeight = StrategyUtil.getUserWeight() - 1
        initWeight()
        val layout = requireView().findViewById<LinearLayout>(R.id.ll_background)
        layout.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                // Detached on the first callback so the lines are placed once. A 600px measured
                // height puts them at 240 and 360, the edges of the third of five rows.
                requireView().findViewById<LinearLayout>(R.id.ll_background).viewTreeObserver.removeGlobalOnLayoutListener(this)
                val height = requireView().findViewById<LinearLayout>(R.id.ll_background).measuredHeight
                requireView().findViewById<View>(R.id.up_line).translationY = (height * 2 / 5).toFloat()
                requireView().findViewById<View>(R.id.down_line).translationY = (height * 3 / 5).toFloat()
            }
        })
    }

    override fun setListener() {
        requireView().findViewById<TitleBar>(R.id.titleBar).setOnTitleBarListener(object:TitleBar.OnTitleBarListener{
            override fun onRightTvClick() {
                attemptCommitUserWeight()
            }

            override fun onLeftIvClick() {
                backStack()
            }

        })
    }


    override fun getLayoutId(): Int {
        return R.layout.fragment_user_metric_weight_edit
    }
}
