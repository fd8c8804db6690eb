/*
 * Shows the latest day of temperature readings as 24 hourly bars, each bar being that hour's
 * average minus the day's average. initViews2 styles the chart through initChart and builds the
 * one BarDataSet and BarData that every load reuses. It then calls loadReport, which reads the
 * latest readings from DBManager, groups them into hours in the shared SparseArray, works out
 * maximum, minimum and average, and refills the data set before refreshing the chart on the main
 * thread. A daily-update EventBus message starts a reload unless one is already running. onDestroy
 * disposes the pending load and unregisters from EventBus.
 */
package com.mitetro.bhealth.ui.report.view

import android.graphics.Color
import android.graphics.DashPathEffect
import android.graphics.Typeface
import android.os.Bundle
import android.util.SparseArray
import androidx.fragment.app.Fragment
import com.github.mikephil.charting.charts.BarChart
import com.github.mikephil.charting.components.LimitLine
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.components.YAxis
import com.github.mikephil.charting.data.BarData
import com.github.mikephil.charting.data.BarDataSet
import com.github.mikephil.charting.data.BarEntry
import com.github.mikephil.charting.formatter.ValueFormatter
import com.mitetro.bhealth.R
import com.mitetro.bhealth.base.BaseFragment
import com.mitetro.bhealth.bean.MsgType
import com.mitetro.bhealth.bean.TemperatureHourItem
import com.mitetro.bhealth.bean.UserLab
import com.mitetro.bhealth.bean.event.MsgEvent
import com.mitetro.bhealth.db.DBManager
import com.mitetro.bhealth.ring.utils.StatusBarUtil
import com.mitetro.bhealth.ring.utils.chart.Temperature
import com.mitetro.bhealth.ring.utils.chart.TemperatureBarChartRenderer
import com.mitetro.bhealth.ui.activity.StackActivity
import com.mitetro.bhealth.utils.DateUtils
import com.mitetro.bhealth.utils.Log
import com.mitetro.bhealth.utils.StrategyUtil
import com.mitetro.bhealth.utils.Utils
import com.mitetro.bhealth.widgets.MsgLayout
import com.mitetro.bhealth.widgets.TitleBar
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.text.DecimalFormat
import kotlin.math.ceil

class FragmentTemperatureReport : BaseFragment() {
    /**
     * Backing list of barDataSet; barDataSet.clear() empties this same list and addEntry refills
     * it on each load.
     */
    private val entries = ArrayList<BarEntry>()

    /**
     * Statistics over hourly averages, reset on every load; 0 means not yet set, which the minTemp
     * update relies on.
     */
    private var maxTemp = 0F
    private var minTemp = 0F
    private var avgTemp = 0F

    private var normalColor = 0//正常
    private var highestColor = 0//最高
    private var lowestColor = 0//最低

    /**
     * These make sure that only the first bar equal to the maximum, or to the minimum, is passed
     * true as the third Temperature argument.
     */
    private var hasShowMaxTemp = false
    private var hasShowMinTemp = false

    /**
     * Hour buckets keyed by hour index within the day window, rebuilt on each mapping pass.
     */
    private var data = SparseArray<TemperatureHourItem>()
    private lateinit var barData : BarData
    private lateinit var barDataSet: BarDataSet
    private lateinit var renderer: TemperatureBarChartRenderer
    private lateinit var yAxis: YAxis
    private lateinit var xAxis: XAxis

    /**
     * One decimal place for every label, e.g. 1.26 becomes "1.3".
     */
    private val format = DecimalFormat("0.0")

    lateinit var disposable: Disposable
    /**
     * Window start and end in milliseconds; both are divided by 1000 to compare with the reading
     * times, which are in seconds.
     */
    private lateinit var day : LongArray

    /**
     * Set for the length of a load so handleMsgEvent does not start a second one.
     */
    private var isLoading : Boolean = false

    override fun getLayoutId(): Int {
        return R.layout.fragment_temperature_report_detail
    }

    override fun hasMsgLayout(): Boolean {
        return true
    }

    companion object {
        fun start(fragment: Fragment, objectId: String?,endAt:Long) {
            val bundle = Bundle()
            bundle.putString("objectId", objectId)
            bundle.putLong("endAt", endAt)
            StackActivity.launch(
                fragment,
                FragmentTemperatureReport::class.java,
                bundle
            )
        }
    }

    /**
     * Order matters here: initChart assigns yAxis, which addLimitLine uses below, and the chart
     * must hold barData before loadReport casts chart.data.
     */
    override fun initViews2(savedInstanceState: Bundle?) {
        StatusBarUtil.setColor(activity,Color.WHITE,0)
        Utils.lightModel(requireActivity())
        showMsgState(MsgLayout.MsgState.STATE_LOADING)
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        initChart()

        barDataSet = BarDataSet(entries, "")
        barDataSet.valueFormatter = object : ValueFormatter() {
            override fun getFormattedValue(value: Float): String {

                // The unit branch runs on each label draw, e.g. in the Celsius branch 0.5 shows
                // "+0.5℃", -0.3 shows "-0.3℃" and 0 shows "0.0℃" with no plus sign.
                return if (UserLab.get().unitType == 0 && !DateUtils.isGermany()) {
                    if (value > 0) {
                        "+" + format.format(
                            StrategyUtil.centigradeToFahrenheit(value) - 32
                        ) + "℉"
                    } else format.format(StrategyUtil.centigradeToFahrenheit(value) - 32) + "℉"
                } else {
                    if (value > 0) "+" + format.format(value) + "℃" else format.format(
                        value
                    ) + "℃"
                }
            }
        }
        barDataSet.valueTextSize = 10f
        barDataSet.valueTextColor = Color.parseColor("#333333")
        barDataSet.valueTypeface = Typeface.DEFAULT_BOLD

        normalColor = Color.parseColor("#58D85E")
        highestColor = Color.parseColor("#FFDC4E")
        lowestColor = Color.parseColor("#569EFF")


        // Because bars are deviations from the average, the limit line at 0 marks the day's
        // average.
        val limitAvg = LimitLine(0f)
        limitAvg.lineWidth = 1f
        limitAvg.lineColor = Color.parseColor("#EE5253")
        limitAvg.enableDashedLine(10f, 5f, 0f)

        yAxis.addLimitLine(limitAvg)

        barData = BarData(barDataSet)
        // Each bar takes 0.8 of one hour's x unit, which leaves a 0.2 gap between neighbouring
        // bars.
        barData.barWidth = 0.8f
        view!!.findViewById<BarChart>(R.id.chart_temperature).data = barData
        loadReport(true)
    }

    /**
     * init is true only for the first load; it decides whether the message layout switches state,
     * so later refreshes keep the current state.
     */
    private fun loadReport(init: Boolean) {
        isLoading = true
        val chart = view!!.findViewById<BarChart>(R.id.chart_temperature)
        val colors = ArrayList<Int>()
        hasShowMaxTemp = false
        hasShowMinTemp = false
        maxTemp = 0F
        minTemp = 0F
        avgTemp = 0F

        (chart.data as BarData).clearValues()
        barDataSet.clear()
        barData.clearValues()
        disposable = DBManager.getInstance().latestTemperature
            .map {
                //每次使用的 data 需要清空之前的数据
                data.clear()
                if (it.isNotEmpty()) {
                    // The window is derived from the end time of the first reading in the list,
                    // converted from seconds to milliseconds.
                    day = DateUtils.getTemperatureStartEnd(it[0].end * 1000)
                }

                for (item in it) {
                    // Only readings that lie wholly inside the window are kept; a reading that
                    // crosses either edge is dropped.
                    if (item.start >= day[0] / 1000 && item.end <= day[1] / 1000) {
                        // Whole hours from the window start to the reading's end, e.g. an end
                        // 11,400 s after the start gives index 3.
                        val index = ((item.end - day[0] / 1000) / 60 / 60).toInt()
                        // The first reading of an hour creates its bucket, starting at the window
                        // start plus index × 3600 seconds.
                        if (data.indexOfKey(index) == -1) {
                            data.put(
                                index,
                                TemperatureHourItem(
                                    index,
                                    (day[0] / 1000).toInt() + index * 60 * 60
                                )
                            )
                        }
                        // The stored temperature (tenths of a degree) is divided by 10 as a Float
                        // before it is added to the hour's total, so 365 counts as 36.5.
                        data[index].countTemp= data[index].countTemp+item.temperature.div(10f)
                        data[index].entities.add(item)

                    }
                }

                var countTemp = 0F
                for (i in 0 until data.size()) {
                    // Buckets whose total is 0 are left out of the statistics and get no bar.
                    if (data[data.keyAt(i)].countTemp != 0F) {
                        val hourAvgTemp = data[data.keyAt(i)].hourAvgTemp()
                        Log.i(TAG, "hour temp:$hourAvgTemp index:${data.keyAt(i)}")
                        maxTemp = Math.max(maxTemp, hourAvgTemp)
                        minTemp = if (minTemp == 0F) hourAvgTemp else Math.min(minTemp, hourAvgTemp)
                        countTemp += hourAvgTemp
                    }
                }

                // The sum of hourly averages is divided by the bucket count, e.g. hours of 36.2
                // and 36.6 give 36.4, which draws bars at -0.2 and +0.2.
                if (countTemp > 0) avgTemp = countTemp / data.size()
                Log.i(TAG, "countTemp:$countTemp avgTemp:$avgTemp maxTemp:$maxTemp minTemp:$minTemp")

                // When every hour has the same value, both flags are set in advance, so no bar
                // gets true.
                if (maxTemp == avgTemp && avgTemp == minTemp) {
                    hasShowMaxTemp = true
                    hasShowMinTemp = true
                }

                for (i in 0 until data.size()) {
                    if (data[data.keyAt(i)].countTemp != 0F) {
                        val hourAvgTemp = data[data.keyAt(i)].hourAvgTemp()
                        val barAvgTemp = hourAvgTemp - avgTemp
                        // The maximum is checked before the minimum, so a bar that matches both
                        // takes the highest colour.
                        when {
                            hourAvgTemp == maxTemp -> {
                                barDataSet.addEntry(
                                    Temperature(
                                        data[data.keyAt(i)].index,
                                        barAvgTemp,
                                        !hasShowMaxTemp
                                    )
                                )
                                if (!hasShowMaxTemp) hasShowMaxTemp = true
                                colors.add(highestColor)
                            }
                            hourAvgTemp == minTemp -> {
                                barDataSet.addEntry(
                                    Temperature(
                                        data[data.keyAt(i)].index,
                                        barAvgTemp,
                                        !hasShowMinTemp
                                    )
                                )
                                if (!hasShowMinTemp) hasShowMinTemp = true
                                colors.add(lowestColor)
                            }
                            else -> {
                                barDataSet.addEntry(
                                    Temperature(
                                        data[data.keyAt(i)].index,
                                        barAvgTemp
                                    )
                                )
                                colors.add(normalColor)
                            }
                        }
                    }

                }

                // widen the y axis symmetrically when the deviation exceeds the default range.
                // Bars are in Celsius whatever the unit (only the labels convert), so one bound
                // serves both units.
                val abMaxValue = Math.max(Math.abs(maxTemp - avgTemp), Math.abs(minTemp - avgTemp))
                // For example, a deviation of 6.3 gives a range of -7 to 7, while 5.0 keeps the
                // default range of -5.4 to 5.4.
                if (abMaxValue > 5.4f) {
                    yAxis.axisMaximum = ceil(abMaxValue.toDouble()).toFloat()
                    yAxis.axisMinimum = 0f - ceil(abMaxValue.toDouble()).toFloat()
                }

                // One colour is added per entry, in the order of addEntry, so colour i belongs to
                // bar i.
                barDataSet.setColors(colors)
                (view!!.findViewById<BarChart>(R.id.chart_temperature).data).addDataSet(barDataSet)
                it
            }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                isLoading = false

                // If the host activity is finishing, the result is dropped without touching the
                // views.
                if (activity != null && activity!!.isFinishing) return@subscribe

                // With no readings, the chart refresh is skipped and the content state is shown
                // over the emptied chart.
                if (it.isEmpty()) {
                    showMsgState(MsgLayout.MsgState.STATE_CONTENT)
                    return@subscribe
                }

                (view!!.findViewById<BarChart>(R.id.chart_temperature).data).notifyDataChanged()
                view!!.findViewById<BarChart>(R.id.chart_temperature).notifyDataSetChanged()
                if (init) showMsgState(MsgLayout.MsgState.STATE_CONTENT)
            }, { e ->
              isLoading = false

                // Only the first load shows the error state; a failed refresh is just logged.
                if (init) showMsgState(MsgLayout.MsgState.STATE_ERROR)
                Log.e(TAG, e.toString())
            })
    }

    /**
     * Reads the chart from the inflated view, so it must run after the layout exists. The custom
     * renderer draws the Temperature entries.
     */
    private fun initChart() {
        val chart = view!!.findViewById<BarChart>(R.id.chart_temperature)
        renderer = TemperatureBarChartRenderer(
            chart,
            chart.animator,
            chart.viewPortHandler
        )

        // Taps, drags and zoom are all turned off, so the 24-hour view stays fixed.
        chart.isHighlightPerTapEnabled=false
        chart.isHighlightPerDragEnabled=false
        chart.isDoubleTapToZoomEnabled=false
        chart.isScaleYEnabled=false
        chart.isScaleXEnabled=false
        chart.renderer = renderer

        //description
        chart.description.isEnabled = false
        //legend
        chart.legend.isEnabled = false
        //set Axis
        chart.axisRight.setDrawGridLines(false)
        chart.axisRight.setDrawLabels(false)
        chart.axisRight.axisLineWidth = 1f
        chart.axisRight.axisLineColor = Color.parseColor("#999999")
        //no data
        chart.setNoDataText(getString(R.string.temperature_no_data))
        chart.setNoDataTextColor(Color.RED)

        //axis
        yAxis = chart.axisLeft
        xAxis = chart.xAxis

        //******** left axis
        //轴标签颜色
        yAxis.textColor = Color.parseColor("#666666")
        //轴宽度
        yAxis.axisLineWidth = 1f
        //轴颜色
        yAxis.axisLineColor = Color.parseColor("#999999")

        //网格线颜色
        yAxis.gridColor = Color.parseColor("#C7C7C7")

        // With 7 forced labels the step is 1.8, so ticks fall at -5.4, -3.6, -1.8, 0, 1.8, 3.6 and
        // 5.4.
        yAxis.axisMinimum = -5.4f
        yAxis.axisMaximum = 5.4f

        //标签数量，最少2个，表示最大、最小，此时force等同于true
        //在3及大于3的情况下，标签数量根据force判断
        yAxis.setLabelCount(7, true)
        yAxis.valueFormatter = object : ValueFormatter() {
            override fun getFormattedValue(value: Float): String {
                // Uses the same unit rule as the bar labels.
                val realValue = if (UserLab.get().unitType == 0 && !DateUtils.isGermany()) {
                    StrategyUtil.centigradeToFahrenheit(value) - 32F
                } else value
                val formatValue: String
                if (value > 0) {
                    formatValue = "+" + format.format(realValue)
                } else if (format.format(realValue) == "-0.0" || format.format(realValue) == "+0.0") {
                    formatValue = "0.0"
                } else formatValue = format.format(realValue)
                return formatValue
            }
        }

        //******** x axis
        xAxis.position = XAxis.XAxisPosition.BOTTOM
        //标签数量，最少2个，表示最大、最小，此时force等同于true
        //在3及大于3的情况下，标签数量根据force判断
        xAxis.setLabelCount(5, true)
        xAxis.textColor = Color.parseColor("#999999")
        // The range -0.5 to 23.5 with 5 forced labels gives a step of 6, so labels fall exactly on
        // the five values matched below. Every other value returns an empty string, and the labels
        // treat the window as running from 20:00 to 20:00.
        xAxis.valueFormatter = object : ValueFormatter() {
            override fun getFormattedValue(value: Float): String {
                var time = ""
                when (value) {
                    (-0.5f) -> time = "20:00"
                    5.5f -> time = "02:00"
                    11.5f -> time = "08:00"
                    17.5f -> time = "14:00"
                    23.5f -> time = "20:00"
                }
                return time
            }
        }

        //网格线
        xAxis.setDrawGridLines(true)
        xAxis.gridLineWidth = 1f
        xAxis.axisLineWidth = 1f

        //设置起始偏移
        xAxis.axisMinimum = -0.5f
        xAxis.axisMaximum = 23.5f

        //网格虚线线条颜色
        xAxis.gridColor = Color.parseColor("#999999")
        //网格虚线
        xAxis.gridDashedLine = DashPathEffect(floatArrayOf(10f, 5f), 0f)

    }

    override fun setListener() {
        view!!.findViewById<TitleBar>(R.id.titleBar).setOnTitleBarListener(object : TitleBar.OnTitleBarListener {
            override fun onLeftIvClick() {
                finishActivity()
            }
        })
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleMsgEvent(event: MsgEvent) {
        when (event.msgType) {
            MsgType.ACTION_UPDATE_DAILY -> {
                // Skipping while a load runs stops two subscriptions from filling the same data
                // set.
                if(isLoading) return
                // This window is replaced inside loadReport whenever readings come back.
                day = DateUtils.getTemperatureStartEnd(System.currentTimeMillis())
                loadReport(false)
            }
            else -> {
            }
        }
    }


    override fun onDestroy() {
        // disposable is lateinit and is only set once loadReport has run, hence the check.
        if (::disposable.isInitialized) {
            disposable.dispose()
        }
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
        super.onDestroy()
    }

}
