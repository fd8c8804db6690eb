package com.mitetro.bhealth.ring.utils.chart

import android.graphics.Canvas
import com.github.mikephil.charting.animation.ChartAnimator
import com.github.mikephil.charting.data.LineDataSet
import com.github.mikephil.charting.interfaces.dataprovider.LineDataProvider
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet
import com.github.mikephil.charting.renderer.LineChartRenderer
import com.github.mikephil.charting.utils.ViewPortHandler

/**
 * Line renderer for series with missing readings stored as NaN (no temperature): the line stops at a
 * NaN point and starts again at the next reading, so gaps show as gaps.
 */
class NotDrawNaNDataRenderer(
    chart: LineDataProvider, animator: ChartAnimator, viewPortHandler: ViewPortHandler
) : LineChartRenderer(chart, animator, viewPortHandler) {

    override fun drawDataSet(c: Canvas, dataSet: ILineDataSet) {
        if (dataSet !is LineDataSet) return super.drawDataSet(c, dataSet)
        val count = visibleCount(dataSet)
        var start = -1
        for (i in 0..count) {
            if (i == count || dataSet.getEntryForIndex(i).y.isNaN()) {
                if (start >= 0) drawSegment(c, dataSet, toPixels(dataSet, start, i))
                start = -1
            } else if (start < 0) {
                start = i
            }
        }
    }
}
