/*
 * Feeds a line chart with samples at a fixed pace. Callers push arrays into a queue, and a
 * runnable on the main looper takes up to 10 queued samples every 40 ms, gives them increasing x
 * values and slides the x range so the latest 400 stay visible. bindView must come first, because
 * until then no handler exists and nothing is drawn. One shared instance keeps the queue, the data
 * set and the sample counter between screens.
 */
package com.mitetro.bhealth.ring.utils.chart

import android.graphics.Color
import android.os.Handler
import android.os.Looper
import com.github.mikephil.charting.charts.LineChart
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.data.LineDataSet
import java.lang.ref.WeakReference
import java.util.ArrayDeque

/**
 * Live ECG trace of the blood-pressure test. Samples handed to [addDataToList] are queued and moved
 * onto the bound chart [SAMPLES_PER_TICK] at a time every [TICK_MS] ms on the main thread (250
 * samples/s), so the trace scrolls; the chart shows the latest [WINDOW] samples on the ECG grid.
 */
class EcgChatManager private constructor() {
    /**
     * Weak, so the shared instance does not keep a closed screen's chart alive, and step stops
     * once the chart is gone.
     */
    private var chartRef: WeakReference<LineChart>? = null
    private var handler: Handler? = null
    private val pending = ArrayDeque<Float>()
    private var dataSet = newDataSet()
    private var sampleIndex = 0
    /**
     * Set while a tick is posted, so repeated addDataToList calls keep a single chain of ticks
     * running.
     */
    private var running = false
    private val tick = Runnable { step() }

    fun bindView(chart: LineChart) {
        // Cancels ticks aimed at a previously bound chart before this one takes over.
        stopChartWork()
        chartRef = WeakReference(chart)
        handler = Handler(Looper.getMainLooper())
        chart.apply {
            setTouchEnabled(false)
            setScaleEnabled(false)
            isDoubleTapToZoomEnabled = false
            isHighlightPerTapEnabled = false
            isHighlightPerDragEnabled = false
            description.isEnabled = false
            legend.isEnabled = false
            axisRight.isEnabled = false
            setViewPortOffsets(0f, 0f, 0f, 0f)
            renderer = EcgChartRenderer(this, animator, viewPortHandler)
            axisLeft.apply {
                setDrawLabels(false)
                setDrawAxisLine(false)
                setDrawGridLines(false)
                axisMinimum = -2f
                axisMaximum = 2f
            }
            xAxis.apply {
                setDrawLabels(false)
                setDrawAxisLine(false)
                setDrawGridLines(false)
            }
        }
        resetData()
    }

    fun addDataToList(data: FloatArray) {
        data.forEach { pending.add(it) }
        // The oldest samples are dropped beyond 2000 queued, which is eight seconds at 250 per
        // second, so a stalled display leaves the queue bounded.
        while (pending.size > MAX_PENDING) pending.poll()
        if (!running && handler != null) {
            running = true
            handler?.post(tick)
        }
    }

    /** Empties the queue and the trace. */
    fun resetData() {
        pending.clear()
        sampleIndex = 0
        dataSet = newDataSet()
        val chart = chartRef?.get() ?: return
        chart.xAxis.axisMinimum = 0f
        chart.xAxis.axisMaximum = WINDOW.toFloat()
        chart.data = LineData(dataSet)
    }

    /** Stops scrolling and drops queued samples; the trace drawn so far stays. */
    fun stopChartWork() {
        handler?.removeCallbacks(tick)
        running = false
        pending.clear()
    }

    private fun step() {
        val chart = chartRef?.get()
        // An empty queue ends the chain, and the next addDataToList starts it again.
        if (chart == null || pending.isEmpty()) {
            running = false
            return
        }
        repeat(minOf(SAMPLES_PER_TICK, pending.size)) {
            dataSet.addEntry(Entry((sampleIndex++).toFloat(), pending.poll()!!))
            if (dataSet.entryCount > WINDOW) dataSet.removeFirst()
        }
        // Before 400 samples the range stays 0..400 and the trace grows from the left; at
        // sampleIndex 650 it is 250..650.
        chart.xAxis.axisMinimum = maxOf(0, sampleIndex - WINDOW).toFloat()
        chart.xAxis.axisMaximum = maxOf(WINDOW, sampleIndex).toFloat()
        chart.notifyDataSetChanged()
        chart.invalidate()
        handler?.postDelayed(tick, TICK_MS)
    }

    private fun newDataSet() = LineDataSet(ArrayList(), "").apply {
        color = Color.parseColor("#5AA3BD")
        lineWidth = 1f
        setDrawCircles(false)
        setDrawValues(false)
    }

    companion object {
        private const val WINDOW = 400
        private const val TICK_MS = 40L
        private const val SAMPLES_PER_TICK = 10
        private const val MAX_PENDING = 2000

        private val INSTANCE by lazy { EcgChatManager() }

        @JvmStatic
        fun getInstance(): EcgChatManager = INSTANCE
    }
}
