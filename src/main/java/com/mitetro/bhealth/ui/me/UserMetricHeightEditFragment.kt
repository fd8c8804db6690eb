/*
 * Lets the user pick a height in whole centimetres from a vertical wheel and submit it. initViews2
 * reads the current height from StrategyUtil and fills the wheel with 250 labels from "1cm" to
 * "250cm", with the matching one selected. It then places two divider lines once the layout is
 * measured. The right title-bar action turns the selected index back into a height and passes it
 * to commitUserInfo, and the left one goes back without saving.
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

class UserMetricHeightEditFragment : BUserEditFragment() {

    /**
     * Wheel index to preselect, one less than the height in cm; initViews2 overwrites it before
     * the wheel is built.
     */
    var mDefaultHeight: Int = 174

    companion object {
        fun launchForResult(fragment: BaseFragment?, requestCode: Int) {
            StackActivity.launchForResult(fragment!!, UserMetricHeightEditFragment::class.java, null, requestCode)

        }
    }

    private fun attemptCommitUserHeight() {
        // Index 0 is "1cm", so the value is index + 1: index 173 gives "174", which is stored on
        // entity as "174cm" and sent under the "height" key.
        mResult = "" + ((requireView().findViewById<WheelVerticalView>(R.id.wv_height).currentItem + 1).toString())

        entity!!.height = (mResult + "cm")
        commitUserInfo(hashMapOf("height" to entity!!.height))
    }

    private fun initHeight() {
        val metricHeight = arrayOfNulls<String>(250)
        for (i in 1..250) {metricHeight[i - 1] = i.toString() + "cm" }
        val wv_height = requireView().findViewById<WheelVerticalView>(R.id.wv_height)
        initWheelView(wv_height, metricHeight, mDefaultHeight)
    }

    private fun initWheelView(wheelView: WheelVerticalView, limit: Array<String?>, currentItem: Int) {
        val adapter = ArrayWheelAdapter<String>(mContext.application, limit)
        adapter.setTextSize(18)
        adapter.setTextColor(Color.BLACK)
        wheelView.setVisibleItems(5)
        wheelView.setViewAdapter(adapter)
        wheelView.setCurrentItem(currentItem)
    }

    override fun initViews2(savedInstanceState: Bundle?) {
        // A stored height of 174 maps to index 173, the "174cm" label.
        mDefaultHeight = StrategyUtil.getUserHeight() - 1
        initHeight()
        val layout = requireView().findViewById<LinearLayout>(R.id.ll_background)
        layout.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                // Runs once because the listener removes itself. It puts up_line at 2/5 and
                // down_line at 3/5 of the measured height, framing the middle of the five visible
                // rows; a 500px background puts them at 200 and 300.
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
                attemptCommitUserHeight()
            }

            override fun onLeftIvClick() {
                backStack()
            }

        })
    }


    override fun getLayoutId(): Int {
        return R.layout.fragment_user_metric_height_edit
    }
}
