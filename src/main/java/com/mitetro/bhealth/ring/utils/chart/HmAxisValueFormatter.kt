package com.mitetro.bhealth.ring.utils.chart

import com.github.mikephil.charting.formatter.ValueFormatter
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * X labels of the report charts, whose x values are seconds since [startAt] (epoch seconds; the axis
 * runs 0..endAt - startAt): shows the local clock time, e.g. startAt 22:30:00 and x 5400 give "00:00".
 */
class HmAxisValueFormatter(private val startAt: Long) : ValueFormatter() {
    private val format = SimpleDateFormat("HH:mm", Locale.getDefault())

    override fun getFormattedValue(value: Float): String =
        format.format(Date((startAt + value.toLong()) * 1000L))
}
