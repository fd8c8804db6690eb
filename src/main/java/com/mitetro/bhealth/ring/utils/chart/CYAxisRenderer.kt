package com.mitetro.bhealth.ring.utils.chart

import android.graphics.Canvas
import android.graphics.DashPathEffect
import com.github.mikephil.charting.components.YAxis
import com.github.mikephil.charting.renderer.YAxisRenderer
import com.github.mikephil.charting.utils.Transformer
import com.github.mikephil.charting.utils.ViewPortHandler

/**
 * Left-axis renderer of the sleep-stage chart: the horizontal grid lines (one per stage band
 * boundary, 0..4) are drawn dashed, except the base line at the axis minimum, which stays solid.
 */
class CYAxisRenderer(
    viewPortHandler: ViewPortHandler, yAxis: YAxis, trans: Transformer
) : YAxisRenderer(viewPortHandler, yAxis, trans) {

    private val dash = DashPathEffect(floatArrayOf(10f, 5f), 0f)

    override fun renderGridLines(c: Canvas) {
        if (!mYAxis.isEnabled || !mYAxis.isDrawGridLinesEnabled) return
        applyGridStyle()
        val pts = labelPixels()
        var i = 1
        while (i < pts.size) {
            mGridPaint.pathEffect = if (i == 1) null else dash
            c.drawLine(mViewPortHandler.contentLeft(), pts[i], mViewPortHandler.contentRight(), pts[i], mGridPaint)
            i += 2
        }
    }
}
