package com.mitetro.bhealth.ring.utils.chart

import android.graphics.Color
import android.graphics.DashPathEffect
import com.github.mikephil.charting.charts.BarChart
import com.github.mikephil.charting.charts.BarLineChartBase
import com.github.mikephil.charting.charts.LineChart
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.components.YAxis
import kotlin.math.ceil
import kotlin.math.max

/**
 * Shared look of the report charts. They are static pictures: no touch, legend or description, and
 * only the left y axis (callers switch the right one back on where they want a frame line).
 */
object ChartUtils {
    private val TEXT_COLOR = Color.parseColor("#999999")
    private val LINE_COLOR = Color.parseColor("#EAEAEA")

    @JvmStatic
    fun initLineChart(chart: LineChart) = initChart(chart)

    @JvmStatic
    fun initBarChart(chart: BarChart) = initChart(chart)

    private fun initChart(chart: BarLineChartBase<*>) {
        chart.description.isEnabled = false
        chart.legend.isEnabled = false
        chart.setTouchEnabled(false)
        chart.setScaleEnabled(false)
        chart.isDoubleTapToZoomEnabled = false
        chart.isHighlightPerTapEnabled = false
        chart.isHighlightPerDragEnabled = false
        chart.setNoDataTextColor(TEXT_COLOR)
        chart.axisRight.isEnabled = false
        chart.axisLeft.apply {
            textColor = TEXT_COLOR
            axisLineColor = LINE_COLOR
            gridColor = LINE_COLOR
            setDrawAxisLine(false)
            setLabelCount(5, true)
        }
    }

    /**
     * Time x axis of the report charts: the times are shown by the screens' own text views under the
     * chart, so the axis draws no labels, only its line and 5 dashed grid lines (start, three
     * quarter marks, end).
     */
    @JvmStatic
    fun newInitXAxis(xAxis: XAxis) {
        xAxis.position = XAxis.XAxisPosition.BOTTOM
        xAxis.setDrawLabels(false)
        xAxis.setDrawAxisLine(true)
        xAxis.axisLineColor = LINE_COLOR
        xAxis.setDrawGridLines(true)
        xAxis.gridColor = LINE_COLOR
        xAxis.gridDashedLine = DashPathEffect(floatArrayOf(10f, 5f), 0f)
        xAxis.setLabelCount(5, true)
    }

    /** Plain x axis: bottom line only, no labels and no grid lines. */
    @JvmStatic
    fun initXAxis(xAxis: XAxis) {
        xAxis.position = XAxis.XAxisPosition.BOTTOM
        xAxis.setDrawLabels(false)
        xAxis.setDrawGridLines(false)
        xAxis.setDrawAxisLine(true)
        xAxis.axisLineColor = LINE_COLOR
    }

    /**
     * Pulse-rate y range around [minValue]..[maxValue] with 10 bpm of room on each side, floored at 0 and
     * stretched to a multiple of 20 so the 5 labels fall on whole numbers. For example max 120 and
     * min 60 give 50..130 (labels 50, 70, 90, 110, 130).
     */
    @JvmStatic
    fun setNewMaxMinY(yAxis: YAxis?, maxValue: Int, minValue: Int) {
        yAxis ?: return
        val bottom = max(0, (minValue - 10) / 10 * 10)
        val top = (maxValue + 19) / 10 * 10
        val span = max(1, ceil((top - bottom) / 20.0).toInt()) * 20
        yAxis.axisMinimum = bottom.toFloat()
        yAxis.axisMaximum = (bottom + span).toFloat()
        yAxis.setLabelCount(5, true)
    }
}
