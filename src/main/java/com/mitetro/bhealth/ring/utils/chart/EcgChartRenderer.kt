/*
 * Extends the chart library's line renderer so that each drawData pass first paints an ECG-style
 * grid inside the viewport's content area, then draws the normal data lines. The grid divides the
 * content into 40 rows and 100 columns and draws only the inner lines. All grid lines share one
 * Paint, whose stroke width is switched before each line so that every fifth line is thicker.
 */
package com.mitetro.bhealth.ring.utils.chart

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint

import com.github.mikephil.charting.animation.ChartAnimator
import com.github.mikephil.charting.interfaces.dataprovider.LineDataProvider
import com.github.mikephil.charting.renderer.LineChartRenderer
import com.github.mikephil.charting.utils.Utils
import com.github.mikephil.charting.utils.ViewPortHandler

class EcgChartRenderer(
    chart: LineDataProvider, animator: ChartAnimator, viewPortHandler: ViewPortHandler
)
    : LineChartRenderer(chart, animator, viewPortHandler) {
    /**
     * Shared by every grid line; its stroke width is rewritten before each drawLine, so the width
     * set here is only the starting value.
     */
    val testPaint = Paint().apply {
        color = Color.parseColor("#B4EBFF")
        strokeWidth = Utils.convertDpToPixel(0.5f) // 网格线宽度
    }

     override fun drawData(c: Canvas?){
         // 先绘制背景网格
         calculateGridLines(c)
        // Runs after the grid so the data lines are painted over it.
        super.drawData(c)
    }

    private fun calculateGridLines(c: Canvas?) {
        var rowLineCount = 1
        var columnLineCount = 1

        val rows = 40
        val cols = 100

        val contentHeight = mViewPortHandler.contentHeight() // 图表内容区域的高度
        val contentWidth = mViewPortHandler.contentWidth() // 图表内容区域的宽度

        c?.save()

        // Draws the 39 inner rows, not the edges; every fifth is 1.5dp thick. With contentHeight
        // 400, rows are 10px apart, so row 5 sits 50px below contentTop.
        while (rowLineCount < rows) {
            if (rowLineCount > 0 && rowLineCount % 5 == 0) {
                testPaint.strokeWidth = Utils.convertDpToPixel(1.5f)
            } else {
                testPaint.strokeWidth = Utils.convertDpToPixel(0.5f)
            }
            // With a null canvas the loop still runs but draws nothing.
            c?.drawLine(
                mViewPortHandler.contentLeft(), mViewPortHandler.contentTop() + rowLineCount * contentHeight / rows, mViewPortHandler.contentRight(),
                mViewPortHandler.contentTop() + rowLineCount * contentHeight / rows, testPaint
            )
            rowLineCount++
        }

        // Same scheme over the 99 inner columns: with contentWidth 1000, columns are 10px apart,
        // and column 10 is thick at contentLeft + 100.
        while (columnLineCount < cols) {
            if (columnLineCount > 0 && columnLineCount % 5 == 0) {
                testPaint.strokeWidth = Utils.convertDpToPixel(1.5f)
            } else {
                testPaint.strokeWidth = Utils.convertDpToPixel(0.5f)
            }
            c?.drawLine(
                mViewPortHandler.contentLeft() + columnLineCount * contentWidth / cols, mViewPortHandler.contentTop(),
                mViewPortHandler.contentLeft() + columnLineCount * contentWidth / cols, mViewPortHandler.contentBottom(),
                testPaint
            )
            columnLineCount++
        }

        c?.restore()
    }
}
