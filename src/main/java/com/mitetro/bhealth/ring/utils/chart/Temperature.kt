package com.mitetro.bhealth.ring.utils.chart

import com.github.mikephil.charting.data.BarEntry

/**
 * One hour's bar on the temperature chart: x is the hour slot, y the deviation from the day's
 * average; [showLabel] marks the bar whose value is printed (the first highest and lowest hour).
 */
class Temperature @JvmOverloads constructor(x: Int, y: Float, val showLabel: Boolean = false) :
    BarEntry(x.toFloat(), y)
