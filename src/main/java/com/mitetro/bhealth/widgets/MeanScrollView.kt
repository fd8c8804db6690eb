/*
 * A ScrollView whose height never exceeds three quarters of the display height, whatever height
 * its parent offers.
 */
package com.mitetro.bhealth.widgets

import android.content.Context
import android.util.AttributeSet
import android.util.DisplayMetrics
import android.view.View
import android.widget.ScrollView

class MeanScrollView : ScrollView {

    constructor(context: Context) : this(context, null, 0)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    )

    // Limits the height to three quarters of the screen height
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val dm: DisplayMetrics = resources.displayMetrics
        // Prints the computed cap to standard output on every measure pass.
        println("-------------" + (dm.heightPixels * 0.75f).toInt() + "-----------------")
        // The parent's heightMeasureSpec is discarded, and AT_MOST lets shorter content stay
        // shorter; on a 2000-pixel-tall display the cap is 1500.
        super.onMeasure(
            widthMeasureSpec,
            View.MeasureSpec.makeMeasureSpec(
                (dm.heightPixels * 0.75f).toInt(),
                View.MeasureSpec.AT_MOST
            )
        )
    }
}
