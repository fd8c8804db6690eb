/*
 * Prints values only for Temperature entries marked showLabel, placing the text above a bar at or
 * over 0 and below a bar under 0; the bars themselves are drawn by the base renderer.
 */
package com.mitetro.bhealth.ring.utils.chart

import android.graphics.Canvas
import com.github.mikephil.charting.animation.ChartAnimator
import com.github.mikephil.charting.components.YAxis
import com.github.mikephil.charting.interfaces.dataprovider.BarDataProvider
import com.github.mikephil.charting.renderer.BarChartRenderer
import com.github.mikephil.charting.utils.Utils
import com.github.mikephil.charting.utils.ViewPortHandler

/**
 * Bars of the temperature report: drawn as usual, but only [Temperature] entries with showLabel get
 * their value printed, above a bar that rises from 0 and below one that drops.
 */
class TemperatureBarChartRenderer(
    chart: BarDataProvider, animator: ChartAnimator, viewPortHandler: ViewPortHandler
) : BarChartRenderer(chart, animator, viewPortHandler) {

    override fun drawValues(c: Canvas) {
        val data = mChart.barData ?: return
        val trans = mChart.getTransformer(YAxis.AxisDependency.LEFT)
        val offset = Utils.convertDpToPixel(4.5f)
        for (set in data.dataSets) {
            if (!set.isDrawValuesEnabled) continue
            applyValueTextStyle(set)
            for (i in 0 until set.entryCount) {
                // Entries of any other type are skipped, so they never get a printed value.
                val e = set.getEntryForIndex(i) as? Temperature ?: continue
                if (!e.showLabel) continue
                val pt = floatArrayOf(e.x, e.y)
                trans.pointValuesToPixel(pt)
                // Text sits on its baseline, so under a negative bar its size is added as well:
                // with 30 px text, a bar ending at pixel 200 puts the baseline at 230 plus 4.5 dp.
                val y = if (e.y >= 0f) pt[1] - offset else pt[1] + offset + mValuePaint.textSize
                drawValue(c, set.valueFormatter.getFormattedValue(e.y), pt[0], y, set.valueTextColor)
            }
        }
    }
}
