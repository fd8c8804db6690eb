/*
 * Shows one sleep report in detail: summary numbers, pulse (PR) and SpO2 line charts, a
 * sleep-stage bar chart and an overnight temperature chart, plus saving or sharing a screenshot of
 * the report. On start it reads either an object id or a numeric id and asks ReportViewModel to
 * load the report, picking the load call by whether _id is still -1. The report observer fills the
 * text views and builds the chart data, then asks the view model for temperatures over the
 * report's startAt..endAt span; a second observer draws those. startAt and endAt are kept in
 * fields because the temperature observer and the screenshot file name both need them after the
 * report callback has run. initCharts must run before data arrives, because the observers use the
 * lateinit axis fields it assigns.
 */
package com.mitetro.bhealth.ui.report.view

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.github.mikephil.charting.components.LimitLine
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.components.YAxis
import com.github.mikephil.charting.data.BarData
import com.github.mikephil.charting.data.BarDataSet
import com.github.mikephil.charting.data.BarEntry
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.data.LineDataSet
import com.github.mikephil.charting.formatter.ValueFormatter
import com.mitetro.bhealth.R
import com.mitetro.bhealth.base.BaseFragment
import com.mitetro.bhealth.bean.UserLab
import com.mitetro.bhealth.ring.utils.FileUtils
import com.mitetro.bhealth.ring.utils.StatusBarUtil
import com.mitetro.bhealth.ring.utils.chart.CBarChartRenderer
import com.mitetro.bhealth.ring.utils.chart.CYAxisRenderer
import com.mitetro.bhealth.ring.utils.chart.ChartUtils
import com.mitetro.bhealth.ring.utils.chart.HmAxisValueFormatter
import com.mitetro.bhealth.ring.utils.chart.NotDrawNaNDataRenderer
import com.mitetro.bhealth.ui.activity.StackActivity
import com.mitetro.bhealth.ui.report.viewmodel.ReportViewModel
import com.mitetro.bhealth.utils.DateUtils
import com.mitetro.bhealth.utils.DecimalFormatUtil
import com.mitetro.bhealth.utils.Log
import com.mitetro.bhealth.utils.ScreenShotsUtils
import com.mitetro.bhealth.utils.StrategyUtil
import com.mitetro.bhealth.utils.TimeUtils
import com.mitetro.bhealth.utils.Utils
import com.mitetro.bhealth.utils.getColorCompat
import com.mitetro.bhealth.widgets.MsgLayout
import com.mitetro.bhealth.widgets.TitleBar
import com.mitetro.bhealth.widgets.dialog.BaseBottomDialog
import com.mitetro.bhealth.widgets.dialog.DialogShareTo
import com.mitetro.bhealth.widgets.dialog.FragmentWordMean
import kotlinx.android.synthetic.main.fragment_sleep_report_detail.*
import java.io.File
import java.text.DecimalFormat
import java.util.ArrayList
import java.util.Date
import java.util.Locale

class FragmentSleepReportDetail : BaseFragment(), ScreenShotsUtils.OnSaveListener {

    companion object {
        /**
         * Opens the detail by server object id; dataSynced is passed on to the temperature load
         * once the report arrives.
         */
        fun start(fragmentBasic: androidx.fragment.app.Fragment, objectId: String?, dataSynced: Boolean) {
            val bundle = Bundle()
            bundle.putString("objectId", objectId)
            bundle.putBoolean("dataSynced", dataSynced)
            StackActivity.launch(fragmentBasic, FragmentSleepReportDetail::class.java, bundle)
        }

        /**
         * Opens the detail by numeric id; since objectId stays empty, a real id must not be -1, or
         * the object-id load is chosen.
         */
        fun start(fragment: androidx.fragment.app.Fragment, _id: Int) {
            val bundle = Bundle()
            bundle.putInt("_id", _id)
            StackActivity.launch(fragment, FragmentSleepReportDetail::class.java, bundle)
        }
    }

    /**
     * Identifies the report when _id is -1; restored from saved state or from the arguments in
     * initViews2.
     */
    private var objectId: String = ""
    private var dataSynced: Boolean = false
    /**
     * Report span in epoch seconds (multiplied by 1000 wherever a date is formatted); -1 until the
     * report has loaded.
     */
    private var endAt: Long = -1L
    private var startAt: Long = -1L
    /**
     * -1 means "load by objectId"; any other value selects loadReportById.
     */
    private var _id: Int = -1
    /**
     * Set from the share dialog's choice; onStartSave, onSuccess and onFailed branch on it, and on
     * success only 0 and 3 do anything.
     */
    private var type: Int = -1 // 0: save, 3: share
    /**
     * Created fresh each time SpO2 data arrives; its limit of 88 splits the SpO2 line into blue
     * and red parts.
     */
    private lateinit var limitLine: LimitLine
    private lateinit var yAxisChartSpo2: YAxis
    private lateinit var xAxisChartSpo2: XAxis
    private lateinit var yAxisChartTemp: YAxis
    private lateinit var xAxisChartTemp: XAxis
    private lateinit var xAxisChartPr: XAxis
    private lateinit var yAxisChartPr: YAxis

    private var dialogShareTo: DialogShareTo? = null
    private var fragmentWordMean: FragmentWordMean? = null

    private lateinit var viewModel: ReportViewModel

    /**
     * One-decimal pattern used only by the temperature axis label formatter.
     */
    private val format = DecimalFormat("0.0")

    /**
     * Dismisses with state loss allowed, so it can also be called from onDestroyView after state
     * is saved without throwing.
     */
    private fun dismissShareToDialog() {
        val fragment = dialogShareTo
        if (fragment != null && fragment.isAdded) {
            fragment.dismissAllowingStateLoss()
        }
    }

    /**
     * Configures the four charts once; the axis fields assigned here are read later by both
     * observers.
     */
    private fun initCharts() {
        ChartUtils.initLineChart(chart_spo2)
        chart_spo2.setNoDataText(getString(R.string.no_spo2_data))
        yAxisChartSpo2 = chart_spo2.axisLeft
        yAxisChartSpo2.run {
            // With 6 labels forced across 75..100, the SpO2 ticks fall every 5 percent: 75, 80,
            // 85, 90, 95, 100.
            setLabelCount(6, true)
            axisMinimum = 75f
            axisMaximum = 100f
            setDrawLimitLinesBehindData(true)
            textSize = 12f
            textColor = Color.parseColor("#999999")
            setLabelCount(6, true)
            setDrawAxisLine(false)
            setDrawGridLines(true)
            gridColor = Color.parseColor("#EAEAEA")
            gridLineWidth = 1f
        }
        xAxisChartSpo2 = chart_spo2.xAxis
        ChartUtils.newInitXAxis(xAxisChartSpo2)

        //pr
        ChartUtils.initLineChart(chart_pr)
        chart_pr.setNoDataText(getString(R.string.no_pr_data))
        yAxisChartPr = chart_pr.axisLeft
        xAxisChartPr = chart_pr.xAxis
        ChartUtils.newInitXAxis(xAxisChartPr)

        //stage
        ChartUtils.initBarChart(stage_barchat)
        stage_barchat.setNoDataText(getString(R.string.no_state_data))
        val yAxis = stage_barchat.axisLeft
        // The stage chart's y range 0..4 with 5 forced labels gives one grid line per integer, and
        // the formatter returns "" so no numbers show; the custom CYAxisRenderer draws that axis.
        yAxis.run {
            setDrawLabels(true)
            axisMinimum = 0f
            axisMaximum = 4f
            gridLineWidth = 1f
            gridColor = axisLineColor
            setLabelCount(5, true)
            valueFormatter = object : ValueFormatter() {
                override fun getFormattedValue(value: Float): String {
                    return ""
                }
            }
        }

        val viewPortHandler = stage_barchat.viewPortHandler
        val trans = stage_barchat.getTransformer(YAxis.AxisDependency.LEFT)
        val rendererLeftYAxis = CYAxisRenderer(viewPortHandler, yAxis, trans)
        stage_barchat.setRendererLeftYAxis(rendererLeftYAxis)

        val xAxis = stage_barchat.xAxis
        xAxis.run {
            // Stage x values are sample indices starting at 0; the maximum is set per report in
            // the observer.
            axisMinimum = 0f
            setDrawGridLines(false)
            setDrawLabels(false)
            position = XAxis.XAxisPosition.BOTTOM
        }

        stage_barchat.renderer =
                CBarChartRenderer(stage_barchat, stage_barchat.animator, stage_barchat.viewPortHandler)

        //temperature
        ChartUtils.initLineChart(chart_temperature)
        // The right axis is turned on only to draw a line that closes the temperature chart's
        // frame, with no labels or grid.
        chart_temperature.axisRight.run {
            isEnabled = true
        }
        chart_temperature.axisRight.setDrawLabels(false)
        chart_temperature.axisRight.setDrawGridLines(false)
        chart_temperature.axisRight.axisLineWidth = 1f
        chart_temperature.axisRight.axisLineColor = Color.parseColor("#EAEAEA")
        chart_temperature.setNoDataText(getString(R.string.temperature_no_data))
        yAxisChartTemp = chart_temperature.axisLeft
        // This 0..40 range is only the starting state; the temperature observer narrows it around
        // the average once readings load.
        yAxisChartTemp.run {
            axisMinimum = 0f
            axisMaximum = 40f
            setLabelCount(7, true)
            setDrawLimitLinesBehindData(true)
            textSize = 12f
            textColor = Color.parseColor("#999999")
            axisLineWidth = 1f
            setDrawGridLines(true)
            gridColor = Color.parseColor("#EAEAEA")
            gridLineWidth = 1F
        }

        // Data stays in Celsius, and only the labels change: when UserLab's unitType is 0 each
        // tick is converted to Fahrenheit and suffixed ℉, otherwise ℃.
        yAxisChartTemp.valueFormatter = object : ValueFormatter() {
            override fun getFormattedValue(value: Float): String {
                val userLab = UserLab.get()
                val isFahrenheit = userLab.unitType == 0
                val v = if (isFahrenheit) StrategyUtil.centigradeToFahrenheit(value) else value
                var unit: String = if (isFahrenheit) "℉" else "℃"
                val s = format.format(v)
                println("------>$value $s")
                return when {
                    // Math.rint rounds to the nearest integer (ties to even), so any value from
                    // -0.5 to 0.5 is shown as "0.0" plus unit, e.g. 0.4 gives "0.0℃" rather than
                    // "0.4℃".
                    Math.rint(v.toDouble()).toFloat() == 0f -> {
                        // a value that rounds to zero is shown as "0.0"
                        "0.0$unit"
                    }
                    // For all other values both branches return the one-decimal text, e.g. 36.55
                    // becomes "36.6℃" with the default rounding.
                    v > 0 -> {
                        "$s$unit"
                    }
                    else -> {
                        "$s$unit"
                    }
                }
            }
        }

        yAxisChartTemp.textSize = 10f

        xAxisChartTemp = chart_temperature.xAxis
        ChartUtils.newInitXAxis(xAxisChartTemp)

        // Temperature entries for zero readings are stored as NaN by the observer, and this custom
        // renderer is the one that receives them.
        chart_temperature.renderer =
                NotDrawNaNDataRenderer(chart_temperature, chart_temperature.animator,chart_temperature.viewPortHandler)
    }

    /**
     * Saved state wins over arguments, so after recreation the fragment reloads the same report;
     * initCharts runs before the load is started.
     */
    override fun initViews2(savedInstanceState: Bundle?) {
        StatusBarUtil.setColor(activity, getColorCompat(R.color.color_E6F1F5), 0)
        Utils.lightModel(requireActivity())
        viewModel = ViewModelProvider(this).get(ReportViewModel::class.java)

        savedInstanceState?.getString("objectId", "")?.apply {
            objectId = this
        }
        savedInstanceState?.getInt("_id", -1)?.apply {
            _id = this
        }
        savedInstanceState?.getBoolean("dataSynced", false)?.apply {
            dataSynced = this
        }

        if (savedInstanceState == null) {
            requireArguments().getString("objectId", "")?.apply {
                objectId = this
            }
            requireArguments().getInt("_id", -1)?.apply {
                _id = this
            }
            requireArguments().getBoolean("dataSynced", false)?.apply {
                dataSynced = this
            }
        }
        initCharts()

        // Shows the loading state until the report observer switches to content or error.
        showMsgState(MsgLayout.MsgState.STATE_LOADING)
        if (_id == -1) {
            viewModel.loadReportByObjectId(objectId)
        } else {
            viewModel.loadReportById(_id)
        }
    }

    /**
     * Persists the three identifiers under the same keys initViews2 reads, so a recreated fragment
     * chooses the same load path.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString("objectId", objectId)
        outState.putInt("_id", _id)
        outState.putBoolean("dataSynced", dataSynced)
    }

    /**
     * Both dialogs are child fragments; they are dismissed before the view goes away, allowing
     * state loss.
     */
    override fun onDestroyView() {
        dismissShareToDialog()
        fragmentWordMean?.dismissAllowingStateLoss()
        super.onDestroyView()
    }

    override fun setListener() {
        titleBar.onTitleBarListener = object : TitleBar.OnTitleBarListener {
            override fun onLeftIvClick() {
                finishActivity()
            }

            override fun onRightIvClick() {
                showShareToDialog()
            }
        }

        // Each info row opens the glossary dialog with its own type code; codes 0 to 5 and 7 are
        // used here and 6 is not.
        ll_info_spo2.setOnClickListener {
            showFragmentWordMean(0)
        }

        rl_info_odi.setOnClickListener {
            showFragmentWordMean(1)
        }
        ll_info_pr.setOnClickListener {
            showFragmentWordMean(2)
        }
        ll_spo_area.setOnClickListener {
            showFragmentWordMean(3)
        }
        ll_sleep_duration.setOnClickListener {
            showFragmentWordMean(4)
        }
        ll_sleep_area.setOnClickListener {
            showFragmentWordMean(5)
        }
        ll_temperature_info.setOnClickListener {
            showFragmentWordMean(7)
        }

        msgLayout.setOnMsgLayoutListener(object : MsgLayout.OnMsgLayoutListener {
            // Retry repeats the same id-or-objectId choice that initViews2 makes.
            override fun onErrorViewClick() {
                showMsgState(MsgLayout.MsgState.STATE_LOADING)
                if (_id == -1) {
                    viewModel.loadReportByObjectId(objectId)
                } else {
                    viewModel.loadReportById(_id)
                }
            }

            override fun onEmptyViewClick() {
            }

            override fun onLoadingViewClick() {
            }

        })

        // Runs for each report result; if the load succeeds but yields a null bean nothing is
        // updated, and the screen stays in the loading state.
        viewModel.loadReportDetailRes.observe(this, Observer { ret ->
            if (ret.isSuccess) {
                val bean = ret.getOrNull()
                if (bean != null) {
                    // Temperatures are requested first with the same span, and startAt/endAt are
                    // stored so the temperature observer can label its x axis.
                    viewModel.loadTemperature(bean.startAt, bean.endAt,dataSynced)
                    startAt = bean.startAt
                    endAt = bean.endAt

                    tv_date.text = DateUtils.formatYMD(bean.startAt * 1000)
                    tv_pr_ave.text = DecimalFormatUtil.formate("0", bean.avgPr)
                    tv_spo_avg.text = "%.1f%%".format(Locale.ENGLISH, bean.avgO2)
                    tv_spo_down_index.text = "%.1f".format(Locale.ENGLISH, bean.downIndex)
                    // Seconds below each SpO2 threshold are shown as minutes with two decimals,
                    // e.g. 90 seconds gives "1.50".
                    tv_spo2Less95Time.text = "%.2f".format(Locale.ENGLISH, bean.secondsUnder95 / 60F)
                    tv_spo2Less90Time.text = "%.2f".format(Locale.ENGLISH, bean.secondsUnder90 / 60F)
                    tv_spo2Less85Time.text = "%.2f".format(Locale.ENGLISH, bean.secondsUnder85 / 60F)
                    tv_spo2Less80Time.text = "%.2f".format(Locale.ENGLISH, bean.secondsUnder80 / 60F)
                    // Shares are fractions of the night, turned into percent with two decimals,
                    // e.g. 0.1234 gives "12.34".
                    tv_spo2Less95TimePercent.text = "%.2f".format(Locale.ENGLISH, bean.shareUnder95 * 100F)
                    tv_spo2Less90TimePercent.text = "%.2f".format(Locale.ENGLISH, bean.shareUnder90 * 100F)
                    tv_spo2Less85TimePercent.text = "%.2f".format(Locale.ENGLISH, bean.shareUnder85 * 100F)
                    tv_spo2Less80TimePercent.text = "%.2f".format(Locale.ENGLISH, bean.shareUnder80 * 100F)


                    tv_sleep_start.text = DateUtils.getHs(Date(bean.startAt * 1000))
                    tv_stage_sleep_start.text = DateUtils.getHs(Date(bean.startAt * 1000))

                    // The result is read by index: 0 is the chart start label, 1 to 4 are inner
                    // tick labels and 5 is the sleep end label.
                    val separateTime = DateUtils.separateTime(bean.startAt, bean.endAt)

                    tv_sleep_end.text = separateTime[5]

                    tv_spo_start.text = separateTime[0]
                    tv_spo_end.text = DateUtils.getHs(Date(bean.endAt * 1000))
                    // An empty inner label hides the tick text on both the SpO2 and PR charts;
                    // INVISIBLE keeps its space so the other labels stay in place.
                    if (!TextUtils.isEmpty(separateTime[1])) {
                        tv_spo_time1.text = separateTime[1]
                        tv_spo_time1.visibility = View.VISIBLE

                        tv_pr_time1.text = separateTime[1]
                        tv_pr_time1.visibility = View.VISIBLE
                    } else {
                        tv_spo_time1.visibility = View.INVISIBLE
                        tv_pr_time1.visibility = View.INVISIBLE
                    }
                    if (!TextUtils.isEmpty(separateTime[2])) {
                        tv_spo_time2.text = separateTime[2]
                        tv_spo_time2.visibility = View.VISIBLE

                        tv_pr_time2.text = separateTime[2]
                        tv_pr_time2.visibility = View.VISIBLE
                    } else {
                        tv_spo_time2.visibility = View.INVISIBLE
                        tv_pr_time2.visibility = View.INVISIBLE
                    }
                    if (!TextUtils.isEmpty(separateTime[3])) {
                        tv_spo_time3.text = separateTime[3]
                        tv_spo_time3.visibility = View.VISIBLE

                        tv_pr_time3.text = separateTime[3]
                        tv_pr_time3.visibility = View.VISIBLE
                    } else {
                        tv_spo_time3.visibility = View.INVISIBLE
                        tv_pr_time3.visibility = View.INVISIBLE
                    }
                    if (!TextUtils.isEmpty(separateTime[4])) {
                        tv_spo_time4.text = separateTime[4]
                        tv_spo_time4.visibility = View.VISIBLE

                        tv_pr_time4.text = separateTime[4]
                        tv_pr_time4.visibility = View.VISIBLE
                    } else {
                        tv_spo_time4.visibility = View.INVISIBLE
                        tv_pr_time4.visibility = View.INVISIBLE
                    }

                    tv_stage_start.text = TimeUtils.formatDate2HM(bean.startAt * 1000)
                    tv_stage_end.text = TimeUtils.formatDate2HM(bean.endAt * 1000)
                    tv_sleep_duration.text = TimeUtils.formatSec2HMChinese(bean.duration)

                    //spo2
                    if (chart_spo2.lineData != null) {
                        chart_spo2.lineData.clearValues()
                    }

                    if (chart_pr.lineData != null) {
                        chart_pr.lineData.clearValues()
                    }

                    //pr
                    if (bean.prArr != null && bean.prArr!!.isNotEmpty()) {
                        val res = bean.prArr!!
                        // Keeps at most about 2000 points: every = ceil(size / 2000), e.g. 5000
                        // samples give every = 3 and indices 0, 3, 6... are kept, about 1667
                        // points; for 2000 or fewer samples every is 1.
                        val every = Math.ceil(res.size / 2000.0).toInt()
                        val map = mutableMapOf<Int, ArrayList<Entry>>()
                        var lastIndex = -1
                        for (index in res.indices) {
                            // The every == 0 case can only come from an empty array, which the
                            // enclosing check already rules out.
                            if (every == 0 || index % every == 0) {
                                // A zero reading is a gap: it sets lastIndex to -1 so the next
                                // nonzero reading starts a new segment keyed by its own index.
                                if (res[index].toInt() != 0) {
                                    val pr = run {
                                        // Readings are clamped into the report's minPr..maxPr
                                        // range, e.g. with min 50 and max 110 a raw 130 is drawn
                                        // as 110.
                                        if (res[index].toInt() > bean.maxPr) {
                                            bean.maxPr
                                        } else if (res[index].toInt() < bean.minPr) {
                                            bean.minPr
                                        } else {
                                            res[index].toInt()
                                        }
                                    }

                                    // Consecutive kept readings append to the segment started at
                                    // lastIndex. Example with every 1: [70, 72, 0, 75] gives
                                    // segments {0: (0,70),(1,72)} and {3: (3,75)}.
                                    if (map.containsKey(lastIndex)) {
                                        val list = map[lastIndex]
                                        list!!.add(Entry(index.toFloat(), pr.toFloat()))
                                    } else {
                                        val arrayList = ArrayList<Entry>()

                                        arrayList.add(Entry(index.toFloat(), pr.toFloat()))
                                        map[index] = arrayList
                                        lastIndex = index
                                    }
                                } else {
                                    lastIndex = -1
                                }
                            }
                        }

                        if (map.isNotEmpty()) {
                            ChartUtils.setNewMaxMinY(yAxisChartPr, bean.maxPr, bean.minPr)
                            val data = LineData()
                            // Each segment becomes its own LineDataSet, so the line is not drawn
                            // across zero gaps.
                            map.values.forEach {
                                if (it.size > 0) {
                                    val set = LineDataSet(it, "")
                                    set.color = Color.parseColor("#1dab24")
                                    set.setDrawCircles(false)
                                    set.setDrawValues(false)
                                    data.addDataSet(set)
                                }
                            }
                            when {
                                // Reports shorter than 30 minutes (1800 seconds) get only the two
                                // end labels on the x axis, longer ones get five.
                                bean.duration < 30 * 60 -> {
                                    xAxisChartPr.setLabelCount(2, true)
                                }
                                else -> {
                                    xAxisChartPr.setLabelCount(5, true)
                                }
                            }
                            xAxisChartPr.axisMinimum = 0F
                            // The axis spans endAt − startAt, labelled by HmAxisValueFormatter
                            // relative to startAt, while entries use the sample index as x.
                            xAxisChartPr.axisMaximum = (bean.endAt - bean.startAt).toFloat()
                            xAxisChartPr.valueFormatter = HmAxisValueFormatter(bean.startAt)
                            chart_pr.data = data
                        } else {
                            chart_pr.clear()
                        }

                        tv_pr_max.text = DecimalFormatUtil.formate("0", bean.maxPr)
                        tv_pr_min.text = DecimalFormatUtil.formate("0", bean.minPr)
                    } else {
                        titleBar.rightIv.visibility = View.INVISIBLE
                        tv_pr_max.text = "- -"
                        tv_pr_ave.text = "- -"
                        tv_pr_min.text = "- -"
                        chart_pr.clear()
                    }

                    //spo2
                    if (bean.o2Arr != null && bean.o2Arr!!.isNotEmpty()) {
                        // Earlier limit lines are removed first so a reload does not add a second
                        // 88 line.
                        yAxisChartSpo2.removeAllLimitLines()
                        limitLine = LimitLine(88f)
                        limitLine.lineWidth = 1f
                        limitLine.label = ""
                        limitLine.enableDashedLine(10f, 5f, 0f)
                        limitLine.lineColor = Color.parseColor("#ffc2c2")
                        yAxisChartSpo2.addLimitLine(limitLine)
                        val res = bean.o2Arr!!
                        val every = Math.ceil(res.size / 2000.0).toInt()
                        val red = mutableMapOf<Int, ArrayList<Entry>>()
                        val aqua = mutableMapOf<Int, ArrayList<Entry>>()

                        var lastRedIndex = -1
                        var lastAquaIndex = -1

                        for (index in res.indices) {
                            // Same downsampling stride as the PR chart: ceil(size / 2000).
                            if (every == 0 || index % every == 0) {
                                var value = res[index]

                                // Nonzero readings below the report minimum are raised to it; zero
                                // is left as is so it still counts as a gap.
                                if (value < bean.minO2 && value != 0f) {
                                    value = bean.minO2.toFloat()
                                }
                                // Readings of 37 or less, zero included, are gaps: the else branch
                                // below resets both segment keys so neither colour joins across
                                // them.
                                if (value > 37) {
                                    // Strictly above 88 the point goes to the blue map, and
                                    // exactly 88 counts as red. Coming from red, the red segment
                                    // is closed at (index − 0.5, 88) and the new blue one starts
                                    // from that point, e.g. 86 at 11 then 90 at 12 gives red
                                    // …→(11.5, 88) and blue (11.5, 88)→(12, 90).
                                    if (value > limitLine.limit) {
                                        if (lastRedIndex != -1) {
                                            // When the line switches from blue to red, the blue
                                            // segment gets a closing point at index − 0.5 on the
                                            // 88 limit, and the new red one starts at index − 0.5
                                            // on it. So both colours reach the limit line at the
                                            // switch. Example: 90 at index 10, then 86 at index
                                            // 11, gives blue (10, 90)→(10.5, 88) and red (10.5,
                                            // 88)→(11, 86).
                                            red[lastRedIndex]!!.add(Entry(index - 0.5f, limitLine.limit))
                                        }
                                        if (aqua.containsKey(lastAquaIndex)) {
                                            aqua[lastAquaIndex]!!.add(Entry(index.toFloat(), value))
                                        } else {
                                            val arrayList = ArrayList<Entry>()
                                            if (lastRedIndex != -1) {
                                                arrayList.add(Entry(index - 0.5f, limitLine.limit))
                                            }

                                            arrayList.add(Entry(index.toFloat(), value))
                                            aqua[index] = arrayList
                                            lastAquaIndex = index
                                        }

                                        // Clearing lastRedIndex makes the next red reading start a
                                        // new red segment instead of joining the old one across
                                        // the blue stretch.
                                        lastRedIndex = -1
                                    } else {
                                        // The mirror case: coming from blue, the blue segment gets
                                        // a closing point on the limit and the new red segment
                                        // starts from it.
                                        if (lastAquaIndex != -1) {
                                            aqua[lastAquaIndex]!!.add(Entry(index - 0.5f, limitLine.limit))
                                        }
                                        if (red.containsKey(lastRedIndex)) {
                                            red[lastRedIndex]!!.add(Entry(index.toFloat(), value))
                                        } else {
                                            val arrayList = ArrayList<Entry>()

                                            if (lastAquaIndex != -1) {
                                                arrayList.add(Entry(index - 0.5f, limitLine.limit))
                                            }

                                            arrayList.add(Entry(index.toFloat(), value))
                                            red[index] = arrayList
                                            lastRedIndex = index
                                        }
                                        // Clearing lastAquaIndex makes the next reading above 88
                                        // start a new blue segment.
                                        lastAquaIndex = -1
                                    }
                                } else {
                                    lastAquaIndex = -1
                                    lastRedIndex = -1
                                }
                            }
                        }
                        // Clears the chart when every kept reading was 37 or below.
                        if (aqua.isEmpty() && red.isEmpty()) {
                            chart_spo2.clear()
                        } else {
                            val data = LineData()
                            // Blue sets are added before red ones, so red segments are drawn on
                            // top where both touch the limit.
                            aqua.values.forEach {
                                if (it.size > 0) {
                                    val set = LineDataSet(it, "")
                                    set.color = Color.parseColor("#0E85FF")
                                    set.setDrawCircles(false)
                                    set.setDrawValues(false)
                                    data.addDataSet(set)
                                }
                            }
                            red.values.forEach {
                                if (it.size > 0) {
                                    val set = LineDataSet(it, "")
                                    set.color = Color.parseColor("#ff6A6A")
                                    set.setDrawCircles(false)
                                    set.setDrawValues(false)
                                    data.addDataSet(set)
                                }
                            }
                            when {
                                // Same label rule and x range as the PR chart, so the two charts'
                                // time axes line up.
                                bean.duration < 30 * 60 -> {
                                    xAxisChartSpo2.setLabelCount(2, true)
                                }
                                else -> {
                                    xAxisChartSpo2.setLabelCount(5, true)
                                }
                            }
                            xAxisChartSpo2.axisMinimum = 0F
                            xAxisChartSpo2.axisMaximum = (bean.endAt - bean.startAt).toFloat()
                            xAxisChartSpo2.valueFormatter = HmAxisValueFormatter(bean.startAt)
                            chart_spo2.data = data
                        }
                        tv_spo_min.text = "%.1f%%".format(Locale.ENGLISH, bean.minO2)
                    } else {
                        tv_spo_down_index.text = "- -"
                        tv_spo_avg.text = "- -%"
                        tv_spo_min.text = "- -%"
                        chart_spo2.clear()
                    }

                    //stage
                    if (bean.stageArr != null && bean.stageArr!!.isNotEmpty()) {
                        val arr = bean.stageArr!!
                        val every = Math.ceil(arr.size / 2000.0).toInt()
                        // The stage x range is counted in minutes, rounded up, e.g. 27020 seconds
                        // gives ceil(450.33) = 451.
                        stage_barchat.xAxis.axisMaximum = Math.ceil((bean.endAt - bean.startAt) / 60.0).toFloat()
                        val values = mutableListOf<BarEntry>()
                        var light = 0
                        var deep = 0
                        var rem = 0
                        var soberness = 0
                        var isNaNTime = true
                        var naNMin = 0
                        var spoPercent = 0
                        var odoPercent = 0
                        var prPercent = 0
                        var bor = 0
                        // Stages are only counted and drawn when duration is at least 10742 (the
                        // same unit as the 30 * 60 checks); shorter reports show the no-stage tip
                        // instead.
                        if (bean.duration >= 10742) {
                            for (index in arr.indices) {
                                when {
                                    // naNMin counts every sample (not just kept ones) coded 0 or 6
                                    // until the first 3 or 4 appears; code 2 does not end the
                                    // count. Example: [0, 0, 2, 6, 3, 0] gives 3.
                                    arr[index] == 0 || arr[index] == 6 -> if (isNaNTime) {
                                        naNMin++
                                    }
                                    arr[index] == 3 || arr[index] == 4 -> {
                                        isNaNTime = false
                                    }
                                }
                                // Only kept samples are counted and plotted; each gets a stacked
                                // bar with exactly one part set to 1, so the stack slot (and
                                // colour) marks the stage. Codes other than 0, 2, 3 and 4 add no
                                // bar.
                                if (every == 0 || index % every == 0) {
                                    when {
                                        arr[index] == 0 -> {
                                            soberness++
                                            values.add(
                                                    BarEntry(
                                                            index.toFloat(),
                                                            floatArrayOf(0f, 0f, 0f, 1f)
                                                    )
                                            )
                                        }
                                        arr[index] == 2 -> {
                                            light++
                                            values.add(
                                                    BarEntry(
                                                            index.toFloat(),
                                                            floatArrayOf(0f, 0f, 1f, 0f)
                                                    )
                                            )
                                        }
                                        arr[index] == 3 -> {
                                            deep++
                                            values.add(
                                                    BarEntry(
                                                            index.toFloat(),
                                                            floatArrayOf(0f, 1f, 0f, 0f)
                                                    )
                                            )
                                        }
                                        arr[index] == 4 -> {
                                            rem++
                                            values.add(
                                                    BarEntry(
                                                            index.toFloat(),
                                                            floatArrayOf(1f, 0f, 0f, 0f)
                                                    )
                                            )
                                        }
                                    }
                                }
                            }
                            // An all-zero total uses 1 as the denominator, so the shares come out
                            // 0 instead of 0/0 = NaN.
                            val pStateDenominator =
                                when (val total = soberness + light + deep + rem) {
                                    0 -> 1f
                                    else -> total.toFloat()
                                }

                            // spoPercent, odoPercent and prPercent are the rounded awake, light
                            // and deep shares; bor takes whatever makes the four sum to 100.
                            // Example: 30, 200, 80, 90 of 400 gives 8, 50, 20 and bor 22.
                            spoPercent = Math.round(1f * soberness / pStateDenominator * 100)
                            odoPercent = Math.round(1f * light / pStateDenominator * 100)
                            prPercent = Math.round(1f * deep / pStateDenominator * 100)
                            bor = 100 - spoPercent - odoPercent - prPercent
                            // Rounding can overshoot: counts 1, 1, 6, 0 of 8 round to 13, 13, 75,
                            // leaving -1, which is raised to 0.
                            if (bor < 0) {
                                bor = 0
                            }

                            stage_barchat.visibility = View.VISIBLE
                            tv_no_state_tip.visibility = View.INVISIBLE
                            tv_sleep_cost.text = getString(R.string.sleep_cost_unit).format(naNMin)
                        } else {
                            stage_barchat.visibility = View.INVISIBLE
                            state_detail.visibility = View.GONE
                            tv_no_state_tip.visibility = View.VISIBLE
                            tv_sleep_cost.text = "-- min"
                        }
                        // Messages and bar percents are set even on the short-report path, where
                        // all counts are still 0 and state_detail has just been hidden.
                        state_detail.setmMessages(
                                arrayOf(
                                        "%s (%d%%)".format(
                                                Locale.ENGLISH,
                                                TimeUtils.formatMin2HMChinese(soberness),
                                                spoPercent
                                        ),
                                        "%s (%d%%)".format(
                                                Locale.ENGLISH,
                                                TimeUtils.formatMin2HMChinese(light),
                                                odoPercent
                                        ),
                                        "%s (%d%%)".format(
                                                Locale.ENGLISH,
                                                TimeUtils.formatMin2HMChinese(deep),
                                                prPercent
                                        ),
                                        "%s (%d%%)".format(
                                                Locale.ENGLISH,
                                                TimeUtils.formatMin2HMChinese(rem),
                                                bor
                                        )
                                )
                        )
                        state_detail.setBarPercents(
                                intArrayOf(
                                        spoPercent,
                                        odoPercent,
                                        prPercent,
                                        bor
                                )
                        )
                        if (values.size > 0) {

                            val set = BarDataSet(values, "")
                            // Colours follow the stack slots in order: slot 0 (code 4), slot 1
                            // (code 3), slot 2 (code 2), slot 3 (code 0).
                            set.setColors(
                                    Color.parseColor("#8415FA"), Color.parseColor("#2276FC"), Color.parseColor("#57D2A7"), Color.parseColor("#F9BE70")
                            )


                            val barData = BarData()
                            barData.setDrawValues(false)
                            barData.addDataSet(set)
                            // Entries sit one x unit apart, so a bar width above 1 leaves no gaps
                            // between neighbouring bars.
                            barData.barWidth = 1.1f

                            stage_barchat.data = barData

                        } else {
                            tv_sleep_cost.text = "-- min"
                            stage_barchat.clear()
                        }
                    } else {
                        state_detail.visibility = View.GONE
                        tv_sleep_cost.text = "-- min"
                        stage_barchat.clear()
                    }


                    // These sections are shown after every successful load, whichever data arrays
                    // were present.
                    ll_sleep_area.visibility = View.VISIBLE
                    ll_sleep_stage_title.visibility = View.VISIBLE
                    divider.visibility = View.VISIBLE
                    tv_sleep_duration_title.text = getString(R.string.sleep_duration_mean_title)
                    ll_cost.visibility = View.VISIBLE

                    showMsgState(MsgLayout.MsgState.STATE_CONTENT)
                }
            } else {
                // Any failure switches to the error view, whose retry handler repeats the load.
                Log.e(TAG, "load report error:${ret.exceptionOrNull()}")
                showMsgState(MsgLayout.MsgState.STATE_ERROR)
            }
        })

        // Shows the temperature block only when the load succeeded and returned at least one
        // entity; otherwise the whole block is hidden.
        viewModel.loadTemperaturesRes.observe(this, Observer { ret ->
            if (ret.isSuccess && ret.getOrNull()!!.entities != null && ret.getOrNull()!!.entities!!.isNotEmpty()) {
                val data = ret.getOrNull()!!
                val values = mutableListOf<Entry>()
                tv_temperature_start.text = DateUtils.formatTimestampToEnHm(startAt * 1000)
                tv_temperature_end.text = DateUtils.formatTimestampToEnHm(endAt * 1000)
                // Temperatures arrive in tenths of a degree Celsius, so 365 becomes 36.5.
                val validAvg = data.avgTemp() / 10f
                var maxTemperature = data.maxTemp / 10f
                var minTemperature = data.minTemp / 10f

                // The y range is centred on the average, with the larger of the two deviations
                // plus 1 on each side. Example: avg 36.5, max 37.2, min 35.9 gives a deviation of
                // 0.7 and an axis of 34.8..38.2.
                val max = Math.max(Math.abs(maxTemperature - validAvg), Math.abs(validAvg - minTemperature))
                // A zero max or min leaves that bound at its previous value (0 or 40 from
                // initCharts on first load).
                if (maxTemperature != 0f) {
                    yAxisChartTemp.axisMaximum = validAvg + max + 1
                }
                if (minTemperature != 0f) {
                    yAxisChartTemp.axisMinimum = validAvg - max - 1
                }

                for (index in data.entities!!.indices) {
                    println("temperature--->${data.entities!![index].start}   ${data.entities!![index].temperature} $validAvg ${data.entities!![index].temperature / 10f - validAvg}")
                    // A zero reading becomes NaN rather than the value 0, so it is never placed at
                    // 0 degrees; x is the entity's index.
                    if (data.entities!![index].temperature == 0){
                        values.add(Entry(index.toFloat(), Float.NaN))

                    }else {
                        values.add(Entry(index.toFloat(), data.entities!![index].temperature / 10f))
                    }
                }
                val temperatureDataSet = LineDataSet(values, "")
                temperatureDataSet.setColors(
                        listOf(
                                Color.parseColor("#0E85FF"),
                                Color.parseColor("#0E85FF")
                        )
                )

                // Marks the average on the y axis; like the data, it is in Celsius, and only the
                // axis labels are converted.
                val temperatureAverageLine = LimitLine(validAvg).apply {
                    this.lineWidth = 1f
                    this.lineColor = Color.parseColor("#EE5253")
                    this.enableDashedLine(10f, 5f, 0f)
                }
                yAxisChartTemp.addLimitLine(temperatureAverageLine)

                temperatureDataSet.setDrawCircles(false)
                temperatureDataSet.setDrawValues(false)
                val lineData = LineData(temperatureDataSet)
                chart_temperature.data = lineData
                ll_temperature.visibility = View.VISIBLE

            } else {
                ll_temperature.visibility = View.GONE
            }
        })
    }

    /**
     * Called by ScreenShotsUtils when capture starts; type 0 shows the saving message, any other
     * type the sharing one.
     */
    override fun onStartSave() {
        if (type == 0) {
            showProgressDialog(getString(R.string.save_pic))
        } else {
            showProgressDialog(getString(R.string.sharing))
        }
    }

    /**
     * Results are posted to the UI thread because they touch dialogs and toasts; if the activity
     * is gone nothing runs. A share needs a non-null path.
     */
    override fun onSuccess(path: String?) {
        activity?.runOnUiThread {
            dismissProgressDialog()
            when (type) {
                0 -> {
                    showToast(R.string.save_successful)
                }
                3 -> {
                    share(path!!)
                }
            }
        }

    }

    /**
     * Dismisses the progress dialog and picks the failure message from the same type field.
     */
    override fun onFailed(throwable: Throwable?) {
        activity?.runOnUiThread {
            dismissProgressDialog()
            showToast(if (type == 0) R.string.save_failed else R.string.share_fail)
        }
    }

    /**
     * Tells BaseFragment this layout has a MsgLayout, which showMsgState switches between loading,
     * content and error.
     */
    override fun hasMsgLayout(): Boolean {
        return true
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_sleep_report_detail
    }

    /**
     * Shares only an existing file, through the URI from FileUtils; an empty or missing path shows
     * the share-failed toast instead.
     */
    private fun share(path: String) {
        if (!TextUtils.isEmpty(path) && File(path).exists()) {
            val uri = FileUtils.getUri(context, path)
            val shareIntent = Intent()
            shareIntent.action = Intent.ACTION_SEND
            shareIntent.putExtra(Intent.EXTRA_STREAM, uri) //设置分享内容
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) { //适配Android N系统
                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            }
            shareIntent.type = "message/rfc822"
            startActivity(Intent.createChooser(shareIntent, getString(R.string.share)))
        } else {
            showToast(R.string.share_fail)
        }
    }

    /**
     * Reuses one dialog instance; a tap while it is already shown is ignored, otherwise its
     * arguments are replaced with the new type before showing. The parameter type hides the field
     * of the same name.
     */
    private fun showFragmentWordMean(type: Int) {
        if (fragmentWordMean == null) {
            fragmentWordMean = FragmentWordMean()
        }
        if (fragmentWordMean!!.isAdded) {
            return
        }
        fragmentWordMean!!.arguments = Bundle().apply {
            putInt("type", type)
        }
        fragmentWordMean!!.show(childFragmentManager)
    }

    /**
     * Creates the dialog lazily and dismisses any shown copy first, so show is not called on a
     * fragment that is still added.
     */
    fun showShareToDialog() {
        if (dialogShareTo == null) {
            dialogShareTo = DialogShareTo()
        }
        dismissShareToDialog()
        dialogShareTo?.onSelectListener =
                BaseBottomDialog.OnMenuItemClickListener<Int> {
                    // Stores the choice in the field so the save callbacks and
                    // onRequestPermissionsResult know whether it was save (0) or share.
                    type = it
                    // Only saving (type 0) asks for storage write permission first; sharing or an
                    // already granted permission captures the ll_sleep area of scrollView at once,
                    // named by the end date.
                    if (type == 0 && ContextCompat.checkSelfPermission(
                                    requireContext(),
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                            ) != PackageManager.PERMISSION_GRANTED
                    ) {
                        requestPermissions(arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), 2)
                    } else {
                        ScreenShotsUtils.getInstance(context)
                                .saveReport(
                                        type == 0,
                                        context,
                                        scrollView,
                                        R.id.ll_sleep,
                                        DateUtils.formatYMD(endAt * 1000),
                                        this
                                )
                    }
                }
        dialogShareTo?.show(childFragmentManager)
    }

    /**
     * Any request code is accepted; if the first permission was granted the capture is repeated
     * with the stored type, and a denial does nothing.
     */
    override fun onRequestPermissionsResult(
            requestCode: Int,
            permissions: Array<out String>,
            grantResults: IntArray
    ) {
        Log.d(TAG, "onRequestPermissionsResult() ${grantResults.contentToString()}")
        if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            ScreenShotsUtils.getInstance(context)
                    .saveReport(type == 0, context, scrollView, R.id.ll_sleep, DateUtils.formatYMD(endAt * 1000), this)
        }
    }
}
