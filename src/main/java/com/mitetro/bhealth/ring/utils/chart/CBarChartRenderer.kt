package com.mitetro.bhealth.ring.utils.chart

import android.graphics.Canvas
import com.github.mikephil.charting.animation.ChartAnimator
import com.github.mikephil.charting.interfaces.dataprovider.BarDataProvider
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet
import com.github.mikephil.charting.renderer.BarChartRenderer
import com.github.mikephil.charting.utils.ViewPortHandler

/**
 * Sleep-stage bars. Each entry is a stack with one non-zero slot naming the stage; instead of piling
 * the slots from 0, slot k is drawn in its own band from y = k to k + value in the k-th colour, so the
 * bars form a stepped stage chart (slot 0 at the bottom, slot 3 at the top of the 0..4 axis).
 */
class CBarChartRenderer(
    chart: BarDataProvider, animator: ChartAnimator, viewPortHandler: ViewPortHandler
) : BarChartRenderer(chart, animator, viewPortHandler) {

    override fun drawDataSet(c: Canvas, dataSet: IBarDataSet, index: Int) {
        for (j in 0 until dataSet.entryCount) {
            val e = dataSet.getEntryForIndex(j)
            val vals = e.yVals
            if (vals == null) {
                drawBar(c, e.x, 0f, e.y, dataSet.getColor(j))
                continue
            }
            vals.forEachIndexed { k, v -> if (v != 0f) drawBar(c, e.x, k.toFloat(), k + v, dataSet.getColor(k)) }
        }
    }
}
