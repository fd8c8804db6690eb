/*
 * Chart value formatter that turns codes 1 to 4 into single letters and shows any other value as
 * float text.
 */
package com.mitetro.bhealth.ui.report.view

import com.github.mikephil.charting.formatter.ValueFormatter

class SleepStageValueFormatter : ValueFormatter() {
    override fun getFormattedValue(value: Float): String {
        // toInt truncates, so 2.7 yields "L".
        return when (value.toInt()) {
            1 -> {
                "D"
            }
            2 -> {
                "L"
            }
            3 -> {
                "R"
            }
            4 -> {
                "W"
            }
            else -> value.toString()
        }
    }
}
