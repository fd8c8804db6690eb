/*
 * Replaces the x axis's vertical grid lines with columns of round dots spaced evenly from the top
 * to the bottom of the content area.
 */
package com.mitetro.bhealth.ring.utils.chart

import android.graphics.Canvas
import android.graphics.DashPathEffect
import android.graphics.Paint
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.renderer.XAxisRenderer
import com.github.mikephil.charting.utils.Transformer
import com.github.mikephil.charting.utils.Utils
import com.github.mikephil.charting.utils.ViewPortHandler

/** X-axis renderer whose vertical grid lines are drawn as rows of round points instead of solid lines. */
class PointGridLineXAxisRenderer(
    viewPortHandler: ViewPortHandler, xAxis: XAxis, trans: Transformer
) : XAxisRenderer(viewPortHandler, xAxis, trans) {

    override fun renderGridLines(c: Canvas) {
        if (!mXAxis.isEnabled || !mXAxis.isDrawGridLinesEnabled) return
        applyGridStyle()
        val dot = mGridPaint.strokeWidth.coerceAtLeast(1f)
        mGridPaint.strokeCap = Paint.Cap.ROUND
        // A near-zero dash with a round cap paints each dash as a dot as wide as the stroke, and a
        // gap of stroke width plus 3 dp leaves about 3 dp of clear space between dots.
        mGridPaint.pathEffect = DashPathEffect(floatArrayOf(0.01f, dot + Utils.convertDpToPixel(3f)), 0f)
        val pts = labelPixels()
        var i = 0
        while (i < pts.size) {
            c.drawLine(pts[i], mViewPortHandler.contentTop(), pts[i], mViewPortHandler.contentBottom(), mGridPaint)
            i += 2
        }
    }
}
