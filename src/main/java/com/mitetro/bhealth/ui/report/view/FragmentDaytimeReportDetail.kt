/*
 * Shows one daytime report. The report is loaded through ReportViewModel, either by local id or by
 * object id, and is then shown as text summaries plus pulse-rate, SpO2 and temperature line
 * charts. initViews2 restores the ids and styles the charts, and setListener wires the clicks and
 * the two LiveData observers. The report observer stores startAt and endAt and calls
 * loadTemperature, and the temperature observer draws the third chart from that result. Missing
 * readings split the samples into separate data sets, so gaps draw as breaks. The page can be
 * saved or shared as an image through ScreenShotsUtils, whose callbacks act on the share type
 * picked in the dialog.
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
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.github.mikephil.charting.components.LimitLine
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.components.YAxis
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.data.LineDataSet
import com.github.mikephil.charting.formatter.ValueFormatter
import com.mitetro.bhealth.R
import com.mitetro.bhealth.base.BaseFragment
import com.mitetro.bhealth.bean.UserLab
import com.mitetro.bhealth.ring.utils.FileUtils
import com.mitetro.bhealth.ring.utils.StatusBarUtil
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
import com.mitetro.bhealth.utils.Utils
import com.mitetro.bhealth.utils.getColorCompat
import com.mitetro.bhealth.widgets.MsgLayout
import com.mitetro.bhealth.widgets.TitleBar
import com.mitetro.bhealth.widgets.dialog.BaseBottomDialog
import com.mitetro.bhealth.widgets.dialog.DialogShareTo
import com.mitetro.bhealth.widgets.dialog.FragmentWordMean
import kotlinx.android.synthetic.main.fragment_daytime_report_detail.*
import java.io.File
import java.text.DecimalFormat
import java.util.ArrayList
import java.util.Arrays
import java.util.Date
import java.util.Locale
import kotlin.math.abs

/**
 * As ScreenShotsUtils.OnSaveListener it receives start, success and failure of an image save.
 * Success and failure are posted to the host activity's UI thread and are dropped when the
 * fragment has no activity.
 */
class FragmentDaytimeReportDetail : BaseFragment(), ScreenShotsUtils.OnSaveListener {
    /**
     * Remote key of the report, used for loading only when _id is -1.
     */
    private var objectId = ""
    /**
     * -1 means no local id was given, which selects loading by objectId. Example: start(fragment,
     * 12) stores 12 here, while start(fragment, objectId) never puts _id, so getInt falls back to
     * -1.
     */
    private var _id = -1
    /**
     * Passed unchanged to loadTemperature and kept in saved state so it survives recreation.
     */
    private var dataSynced = false
    private lateinit var yAxisChartSpo2: YAxis
    private lateinit var yAxisChartPr: YAxis
    private lateinit var xAxisChartSpo2: XAxis
    private lateinit var xAxisChartPr: XAxis
    /**
     * SpO2 limit line at 88, rebuilt on each report load. Its limit value splits samples into the
     * above-limit and at-or-below-limit data sets.
     */
    private lateinit var limitLine: LimitLine
    private lateinit var viewModel: ReportViewModel

    private var fragmentWordMean: FragmentWordMean? = null

    /**
     * Last item picked in the share dialog: 0 saves the image and 3 shares it. It stays set until
     * the next pick, so onStartSave, onSuccess, onFailed and the permission result all read that
     * last choice.
     */
    private var type = -1
    private var dialogShareTo: DialogShareTo? = null
    /**
     * Report bounds in seconds, multiplied by 1000 wherever a Date or millisecond formatter needs
     * them. The report observer sets them, and the temperature observer and the save path read
     * them.
     */
    private var startAt = 0L
    private var endAt = 0L

    private lateinit var yAxisChartTemp: YAxis
    private lateinit var xAxisChartTemp: XAxis

    /**
     * One-decimal pattern used by the temperature axis labels.
     */
    private val format = DecimalFormat("0.0")

    /**
     * Saved state takes precedence over the arguments, so a recreated fragment reloads the same
     * report. initCharts runs before loading because the axis fields it assigns are lateinit and
     * the observers write to them.
     */
    override fun initViews2(savedInstanceState: Bundle?) {
        StatusBarUtil.setColor(activity, getColorCompat(R.color.color_E6F1F5), 0)
        Utils.lightModel(requireActivity())
        viewModel = ViewModelProvider(this).get(ReportViewModel::class.java)
        if (savedInstanceState != null) {
            objectId = savedInstanceState.getString("objectId", "")
            _id = savedInstanceState.getInt("_id", _id)
            dataSynced = savedInstanceState.getBoolean("dataSynced", dataSynced)

        } else {
            objectId = requireArguments().getString("objectId", "")
            _id = requireArguments().getInt("_id", -1)
            dataSynced = requireArguments().getBoolean("dataSynced", dataSynced)
        }
        initCharts()
        showMsgState(MsgLayout.MsgState.STATE_LOADING)
        // Only one key is used: a valid _id wins, otherwise objectId. The error view's retry
        // repeats the same choice.
        if (_id == -1) {
            viewModel.loadReportByObjectId(objectId)
        } else {
            viewModel.loadReportById(_id)
        }
    }

    override fun onDestroyView() {
        // Both dialogs are closed before the view hierarchy goes away, so neither stays on screen
        // after the view is destroyed.
        dismissShareToDialog()
        fragmentWordMean?.dismiss()
        super.onDestroyView()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString("objectId", objectId)
        outState.putInt("_id", _id)
        outState.putBoolean("dataSynced", dataSynced)
    }

    /**
     * Shared styling comes from ChartUtils, then each chart gets its own axis settings. The SpO2
     * left axis is fixed at 75 to 100 with 6 forced labels, giving steps of 5 (75, 80, … 100). The
     * pulse axis range is set later by ChartUtils.setNewMaxMinY. The temperature axis starts at 0
     * to 40 and is narrowed when temperatures arrive.
     */
    private fun initCharts() {
        ChartUtils.initLineChart(chart_spo2)
        chart_spo2.setNoDataText(getString(R.string.no_spo2_data))
        chart_spo2.axisLeft.let {
            yAxisChartSpo2 = it
            yAxisChartSpo2.setLabelCount(6, true)
            yAxisChartSpo2.axisMinimum = 75f
            yAxisChartSpo2.axisMaximum = 100.0f
            // Limit lines draw behind the data, so the dashed line at 88 does not cover the SpO2
            // curve.
            yAxisChartSpo2.setDrawLimitLinesBehindData(true)
            yAxisChartSpo2.textSize = 12f
            yAxisChartSpo2.textColor = Color.parseColor("#999999")
            yAxisChartSpo2.setDrawAxisLine(false)
            yAxisChartSpo2.setDrawGridLines(true)
            yAxisChartSpo2.gridColor = Color.parseColor("#EAEAEA")
            yAxisChartSpo2.gridLineWidth = 1f
        }
        chart_spo2.xAxis.let {
            xAxisChartSpo2 = it
            ChartUtils.newInitXAxis(xAxisChartSpo2)
        }

        ChartUtils.initLineChart(chart_pr)
        chart_pr.setNoDataText(getString(R.string.no_pr_data))
        chart_pr.axisLeft.let {
            yAxisChartPr = it
        }
        chart_pr.xAxis.let {
            xAxisChartPr = it
            ChartUtils.newInitXAxis(xAxisChartPr)
        }

        ChartUtils.initLineChart(chart_temperature)
        // The right axis of the temperature chart is enabled only to draw a thin frame line; its
        // labels and grid are turned off.
        chart_temperature.axisRight.let {
            it.isEnabled = true
            chart_temperature.axisRight.setDrawLabels(false)
            chart_temperature.axisRight.setDrawGridLines(false)
            chart_temperature.axisRight.axisLineWidth = 1f
            chart_temperature.axisRight.axisLineColor = Color.parseColor("#EAEAEA")

        }
        chart_temperature.setNoDataText(getString(R.string.temperature_no_data))
        yAxisChartTemp = chart_temperature.axisLeft.apply {

            axisMinimum = 0f
            axisMaximum = 40f
            setLabelCount(7, true)
            setDrawLimitLinesBehindData(true)
            textSize = 12f
            textColor = Color.parseColor("#999999")
            axisLineWidth = 1f
            setDrawGridLines(true)
            gridColor = Color.parseColor("#EAEAEA")
            gridLineWidth = 1f
            // Axis values come in as Celsius and are converted for display according to the user's
            // unit type, then formatted with one decimal place.
            valueFormatter = (object : ValueFormatter() {


                override fun getFormattedValue(value: Float): String {
                    // unit type 0 shows Fahrenheit, anything else Celsius
                    val unit: String
                    val tempVal = if (UserLab.get().unitType == 0) {
                        unit = "\u2109"
                        StrategyUtil.centigradeToFahrenheit(value)
                    } else {
                        unit = "\u2103"
                        value
                    }
                    val str = format.format(tempVal)
                    val content = "------>$value $str"
                    println(content)
                    // Anything that rounds to zero prints as a plain 0.0 with the unit. For
                    // example, a converted value of -0.3 prints 0.0 instead of -0.3.
                    return if (Math.rint(tempVal.toDouble()).toFloat() == 0.0f) {
                        "0.0" + unit
                    } else {
                        if (tempVal > 0.0f) {
                            str.plus(unit)
                        } else {
                            str.plus(unit)
                        }
                    }

                }
            })
            // This later assignment overrides the 12f set above, so temperature axis labels draw
            // at size 10.
            textSize = 10f
        }

        chart_temperature.xAxis.let {
            xAxisChartTemp = it
            ChartUtils.newInitXAxis(it)
        }

        // A custom renderer is installed for this chart. It receives the NaN entries that the
        // temperature observer uses for zero readings.
        chart_temperature.renderer = NotDrawNaNDataRenderer(
            chart_temperature,
            chart_temperature.animator,
            chart_temperature.viewPortHandler
        )

    }

    /**
     * Dismisses only when the dialog is currently added. With no dialog, or one not showing, the
     * call does nothing.
     */
    private fun dismissShareToDialog() {
        if (dialogShareTo?.isAdded == true) {
            dialogShareTo?.dismiss()
        }
    }

    /**
     * Progress text depends on the saved type: 0 shows the saving message and any other value
     * shows the sharing message.
     */
    override fun onStartSave() {
        if (type == 0) {
            showProgressDialog(getString(R.string.save_pic))
        } else {
            showProgressDialog(getString(R.string.sharing))
        }
    }

    /**
     * Dialogs and toasts are touched only on the host activity's UI thread. Type 0 shows a toast;
     * type 3 treats data as the image path, which must then be non-null; any other type only
     * closes the progress dialog.
     */
    override fun onSuccess(data: String?) {

        val hostActivity = activity;
        if (hostActivity != null) {

            hostActivity.runOnUiThread {
                dismissProgressDialog()

                when (type) {
                    0 -> showToast(R.string.save_successful)
                    3 -> {
                        share(data!!)
                    }
                }

            }

        }
    }

    /**
     * The failure message follows type: 0 reports a failed save and any other value a failed
     * share.
     */
    override fun onFailed(exception: Throwable?) {
        val hostActivity = activity;
        if (hostActivity != null) {
            hostActivity.runOnUiThread {
                dismissProgressDialog()
                showToast(if (type == 0) R.string.save_failed else R.string.share_fail)
            }
        }
    }

    /**
     * An empty path or a missing file is rejected before any intent is built. The file is exposed
     * through FileUtils.getUri and sent with ACTION_SEND via a chooser. From API 24 on, the
     * read-URI grant flag is added so the receiving app can open the uri.
     */
    private fun share(imagePath: String) {

        if (TextUtils.isEmpty(imagePath) || !File(imagePath).exists()) {
            showToast(R.string.share_fail)
            return
        }

        val uri = FileUtils.getUri(context, imagePath)
        val intent = Intent()
        intent.action = Intent.ACTION_SEND
        intent.putExtra(Intent.EXTRA_STREAM, uri)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)

        }
        intent.type = "message/rfc822"
        startActivity(Intent.createChooser(intent, getString(R.string.share)))
    }

    /**
     * The dialog is created once and reused; any showing instance is dismissed first, and the
     * listener is attached again each time. A save (type 0) without storage permission requests it
     * with code 2 and returns, and onRequestPermissionsResult repeats the save. Otherwise
     * saveReport captures the scroll view's ll_daytime content, using the end date formatted as
     * year-month-day.
     */
    fun showSharetoDialog() {
        if (dialogShareTo == null) {
            dialogShareTo = DialogShareTo()
        }
        dismissShareToDialog()
        dialogShareTo?.setOnSelectListener(object : BaseBottomDialog.OnMenuItemClickListener<Int> {
            override fun onMenuItemClick(item: Int) {
                type = item
                if (type == 0 && ContextCompat.checkSelfPermission(
                        requireContext(),
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                    ) != PackageManager.PERMISSION_GRANTED
                ) {
                    requestPermissions(arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), 2)
                    return
                }


                ScreenShotsUtils.getInstance(
                    context
                ).saveReport(
                    type == 0,
                    context,
                    requireView().findViewById<NestedScrollView>(R.id.scrollView),
                    R.id.ll_daytime,
                    DateUtils.formatYMD(endAt * 1000),
                    this@FragmentDaytimeReportDetail
                )
            }

        })
        dialogShareTo?.show(childFragmentManager)
    }

    /**
     * A single FragmentWordMean is kept, and a second tap while it is added is ignored. The type
     * argument it receives is 0 from the SpO2 block, 2 from pulse rate and 7 from temperature.
     */
    private fun showFragmentWordMean(fragmentType: Int) {
        if (fragmentWordMean == null) {
            fragmentWordMean = FragmentWordMean()
        }

        if (fragmentWordMean!!.isAdded) {
            return
        }
        fragmentWordMean?.let {
            val bundle = Bundle()
            bundle.putInt("type", fragmentType)
            it.arguments = bundle
        }
        fragmentWordMean?.show(childFragmentManager)
    }

    /**
     * Wires title-bar, info-block and message-layout clicks and registers both observers. The
     * temperature observer reads startAt and endAt, which only the report observer sets, and the
     * report observer is also what calls loadTemperature.
     */
    override fun setListener() {
        titleBar.setOnTitleBarListener(object : TitleBar.OnTitleBarListener {
            override fun onLeftIvClick() {
                finishActivity()
            }

            override fun onRightIvClick() {
                showSharetoDialog()
            }
        })
        ll_info_spo2.setOnClickListener {
            showFragmentWordMean(0)
        }
        ll_info_pr.setOnClickListener {
            showFragmentWordMean(2)
        }
        ll_temperature.setOnClickListener {
            showFragmentWordMean(7)
        }
        msgLayout.setOnMsgLayoutListener(object : MsgLayout.OnMsgLayoutListener {
            override fun onLoadingViewClick() {

            }

            // Retry puts the page back into loading and reloads with the same _id-or-objectId
            // choice as initViews2.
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

        })
        // On success with a report, this fills the text fields, rebuilds both charts from scratch
        // and shows the content. On failure it logs and shows the error state. A successful result
        // carrying null data changes nothing, so the loading state stays.
        viewModel.loadReportDetailRes.observe(this, {
            if (it.isSuccess) {

                it.getOrNull()?.let { data ->

                    viewModel.loadTemperature(data.startAt, data.endAt, dataSynced)
                    endAt = data.endAt
                    startAt = data.startAt
                    // Start and end are formatted as hour and minute, and the start date is added,
                    // into the report_detail_time pattern.
                    tv_time.text = String.format(
                        Locale.ENGLISH,
                        resources.getString(R.string.report_detail_time),
                        DateUtils.getHs(Date(startAt * 1000)), DateUtils.getHs(Date(endAt * 1000)),
                        DateUtils.formatYMD(startAt * 1000)
                    )


                    tv_pr_ave.text = DecimalFormatUtil.formate("0", data.avgPr)
                    tv_spo_avg.text = String.format(Locale.ENGLISH, "%.1f%%", data.avgO2)
                    tv_spo_seconds_less_90.text = String.format(Locale.ENGLISH, "%ds", data.secondsUnder90)
                    // Labels at indices 0 to 5 of separateTime are used: 0 is the start, 5 the
                    // end, and 1 to 4 are intermediate ticks shared by the SpO2 and pulse axes. An
                    // empty tick is set INVISIBLE rather than GONE, so the other labels keep their
                    // positions.
                    val times = DateUtils.separateTime(data.startAt, data.endAt)
                    tv_sleep_end.text = times[5]
                    tv_spo_start.text = times[0]
                    tv_sleep_start.text = times[0]
                    tv_spo_end.text = DateUtils.getHs(Date(data.endAt * 1000))
                    if (TextUtils.isEmpty(times[1])) {
                        tv_spo_time1.visibility = View.INVISIBLE
                        tv_pr_time1.visibility = View.INVISIBLE
                    } else {
                        tv_spo_time1.text = times[1]
                        tv_spo_time1.visibility = View.VISIBLE
                        tv_pr_time1.text = times[1]
                        tv_pr_time1.visibility = View.VISIBLE
                    }
                    if (TextUtils.isEmpty(times[2])) {
                        tv_spo_time2.visibility = View.INVISIBLE
                        tv_pr_time2.visibility = View.INVISIBLE
                    } else {
                        tv_spo_time2.text = times[2]
                        tv_spo_time2.visibility = View.VISIBLE
                        tv_pr_time2.text = times[2]
                        tv_pr_time2.visibility = View.VISIBLE
                    }
                    if (TextUtils.isEmpty(times[3])) {
                        tv_spo_time3.visibility = View.INVISIBLE
                        tv_pr_time3.visibility = View.INVISIBLE

                    } else {
                        tv_spo_time3.text = times[3]
                        tv_spo_time3.visibility = View.VISIBLE
                        tv_pr_time3.text = times[3]
                        tv_pr_time3.visibility = View.VISIBLE
                    }
                    if (TextUtils.isEmpty(times[4])) {
                        tv_spo_time4.visibility = View.INVISIBLE
                        tv_pr_time4.visibility = View.INVISIBLE
                    } else {
                        tv_spo_time4.text = times[4]
                        tv_spo_time4.visibility = View.VISIBLE
                        tv_pr_time4.text = times[4]
                        tv_pr_time4.visibility = View.VISIBLE
                    }

                    // Old values are cleared first so a reload does not leave previous data sets
                    // drawn.
                    chart_spo2.let { lineChart ->
                        if (lineChart.lineData != null) {
                            chart_spo2.lineData.clearValues()
                        }
                    }
                    chart_pr.let { lineChart ->
                        if (lineChart.lineData != null) {
                            chart_pr.lineData.clearValues()
                        }
                    }

                    // Pulse samples are thinned to about 2000 points: pid = ceil(size / 2000), and
                    // only indices divisible by pid are kept. For 4500 samples pid is 3, keeping
                    // 0, 3, 6 and so on. Each entry keeps its original index as its x value.
                    val prPoints = data.prArr
                    if (prPoints != null && prPoints.isNotEmpty()) {
                        val pid = Math.ceil(prPoints.size / 2000.0).toInt()
                        val prDataRangeLists = mutableMapOf<Int, MutableList<Entry>>()

                        var lastIndex = -1

                        // Consecutive kept non-zero samples form one run, keyed by the index that
                        // started it. lastIndex holds that key, and a zero resets it to -1, so the
                        // next non-zero sample opens a new run. Example with pid 1 and [70, 72, 0,
                        // 75]: key 0 gets (0,70) and (1,72), key 3 gets (3,75), and they are drawn
                        // as two separate lines.
                        prPoints.forEachIndexed { index, fl ->
                            if (pid != 0 && index % pid != 0) {
                                return@forEachIndexed
                            }

                            if (prPoints[index].toInt() != 0) {
                                // clamp the pulse rate into [minPr, maxPr]
                                var pr = prPoints[index].toInt()
                                // Example: with maxPr 120, a sample of 150 is drawn at 120, so no
                                // point leaves the axis range set below.
                                if (pr > data.maxPr) {
                                    pr = data.maxPr
                                } else if (pr < data.minPr) {
                                    pr = data.minPr
                                }
                                val item = Entry(index.toFloat(), pr.toFloat())

                                if (prDataRangeLists.containsKey(lastIndex)) {
                                    prDataRangeLists[lastIndex]!!.add(item)
                                } else {
                                    val list: MutableList<Entry> = mutableListOf()
                                    list.add(item)

                                    prDataRangeLists[index] = list
                                    lastIndex = index
                                }
                            } else {
                                lastIndex = -1
                            }
                        }
                        if (prDataRangeLists.isNotEmpty()) {
                            // The axis range comes from the report's maxPr and minPr, the same
                            // bounds the samples were clamped to.
                            ChartUtils.setNewMaxMinY(yAxisChartPr, data.maxPr, data.minPr)

                            val dataSets = LineData()
                            // Each run becomes its own green data set with no circles or value
                            // labels, so runs are not joined across zero readings.
                            prDataRangeLists.keys.forEach { i ->
                                if (prDataRangeLists[i] != null) {
                                    if (prDataRangeLists[i]!!.size > 0) {
                                        val dataSet = LineDataSet(prDataRangeLists[i], "")
                                        dataSet.color = Color.parseColor("#1dab24")
                                        dataSet.setDrawCircles(false)
                                        dataSet.setDrawValues(false)
                                        dataSets.addDataSet(dataSet)
                                    }
                                }
                            }
                            // Reports shorter than 1800 get 2 forced x labels and longer ones get
                            // 5. The x range runs from 0 to endAt - startAt, and
                            // HmAxisValueFormatter is given startAt.
                            if (data.duration < 1800) {
                                xAxisChartPr.setLabelCount(2, true)
                            } else {
                                xAxisChartPr.setLabelCount(5, true)
                            }
                            xAxisChartPr.axisMinimum = 0f
                            xAxisChartPr.axisMaximum = (data.endAt - data.startAt).toFloat()
                            xAxisChartPr.valueFormatter = (HmAxisValueFormatter(data.startAt))
                            chart_pr.data = dataSets

                        } else {
                            chart_pr.clear()
                        }
                        tv_pr_max.text = DecimalFormatUtil.formate("0", data.maxPr)
                        tv_pr_min.text = DecimalFormatUtil.formate("0", data.minPr)
                    } else {
                        // With no pulse samples, the title bar's right icon is hidden and the
                        // pulse summaries show dashes. Only this branch changes that icon.
                        titleBar.rightIv!!.visibility = View.INVISIBLE
                        tv_pr_max.text = "- -"
                        tv_pr_ave.text = "- -"
                        tv_pr_min.text = "- -"
                        chart_pr.clear()
                    }
                    // Existing limit lines are removed first so repeated loads do not stack them.
                    val spo2Points = data.o2Arr
                    if (spo2Points != null && spo2Points.isNotEmpty()) {
                        yAxisChartSpo2.removeAllLimitLines()
                        // Add a limit line
                        limitLine = LimitLine(88f).apply {
                            lineWidth = 1f
                            label = ""
                            enableDashedLine(10f, 5f, 0f)
                            lineColor = Color.parseColor("#ffc2c2")
                        }

                        yAxisChartSpo2.addLimitLine(limitLine)
                        // Same thinning as for pulse: pid = ceil(size / 2000), and only indices
                        // divisible by pid are kept.
                        val pid = Math.ceil(spo2Points.size / 2000.0).toInt()
                        val spDataRangeLists = mutableMapOf<Int, MutableList<Entry>>()
                        val spDataRangeLists2 = mutableMapOf<Int, MutableList<Entry>>()

                        // lastIndex keys the current run above the limit (blue map) and
                        // lastOutRangeIndex the current run at or below it (red map). At most one
                        // of them is not -1 at any time.
                        var lastIndex = -1
                        var lastOutRangeIndex = -1

                        spo2Points.forEachIndexed { index, fl ->
                            if (pid != 0 && index % pid != 0) {
                                return@forEachIndexed
                            }
                            var spo2 = spo2Points[index]
                            // Non-zero readings below the report's minO2 are raised to it; a zero
                            // reading stays zero.
                            if (spo2 < data.minO2 && spo2 != 0.0f) {
                                spo2 = data.minO2
                            }

                            // Readings of 37 or less, zero included, reset both keys, which ends
                            // both runs and leaves a gap.
                            if (spo2 > 37) {
                                // When a sample crosses the limit, a point at the limit value is
                                // appended to the run being left and prepended to the run being
                                // started, so the two colors meet on the line. Example with pid 1,
                                // limit 88, values 95 then 85: blue key 0 gets (0,95) and then
                                // (1.5,88), and red key 1 gets (0.5,88) and then (1,85).
                                if (spo2 > limitLine.limit) {
                                    if (lastOutRangeIndex != -1) {
                                        spDataRangeLists2[lastOutRangeIndex]!!.add(
                                            Entry(
                                                index + 0.5f,
                                                limitLine.limit
                                            )
                                        )
                                    }

                                    val item = Entry(index.toFloat(), spo2)
                                    if (spDataRangeLists.containsKey(lastIndex)) {
                                        spDataRangeLists[lastIndex]!!.add(item)

                                    } else {
                                        val list: MutableList<Entry> = mutableListOf()
                                        if (lastOutRangeIndex != -1) {
                                            list.add(Entry(index - 0.5f, limitLine.limit))
                                        }
                                        list.add(item)
                                        spDataRangeLists[index] = list
                                        lastIndex = index
                                    }
                                    lastOutRangeIndex = -1
                                } else {
                                    // Mirror of the branch above with the two maps swapped: an
                                    // open blue run gets the crossing point, and the red run
                                    // continues or starts.
                                    if (lastIndex != -1) {
                                        spDataRangeLists[lastIndex]!!.add(
                                            Entry(
                                                index + 0.5f,
                                                limitLine.limit
                                            )
                                        )
                                    }

                                    val item = Entry(index.toFloat(), spo2)
                                    if (spDataRangeLists2.containsKey(lastOutRangeIndex)) {
                                        spDataRangeLists2[lastOutRangeIndex]!!.add(item)
                                    } else {
                                        val list: MutableList<Entry> = mutableListOf()

                                        if (lastIndex != -1) {
                                            list.add(Entry(index - 0.5f, limitLine.limit))
                                        }
                                        list.add(item)
                                        spDataRangeLists2[index] = list
                                        lastOutRangeIndex = index
                                    }
                                    lastIndex = -1

                                }

                            } else {
                                lastIndex = -1
                                lastOutRangeIndex = -1
                            }
                        }
                        // Both maps go into one LineData: blue data sets for runs above the limit
                        // and red ones for runs at or below it.
                        if (spDataRangeLists.isNotEmpty() || spDataRangeLists2.isNotEmpty()) {
                            val dataSets = LineData()

                            spDataRangeLists.keys.forEach { i ->
                                if (spDataRangeLists[i] != null) {
                                    if (spDataRangeLists[i]!!.size > 0) {
                                        val dataSet = LineDataSet(spDataRangeLists[i], "")
                                        dataSet.color = Color.parseColor("#0E85FF")
                                        dataSet.setDrawCircles(false)
                                        dataSet.setDrawValues(false)
                                        dataSets.addDataSet(dataSet)
                                    }
                                }
                            }
                            spDataRangeLists2.keys.forEach { i ->
                                if (spDataRangeLists2[i] != null) {
                                    if (spDataRangeLists2[i]!!.size > 0) {
                                        val dataSet = LineDataSet(spDataRangeLists2[i], "")
                                        dataSet.color = Color.parseColor("#ff6A6A")
                                        dataSet.setDrawCircles(false)
                                        dataSet.setDrawValues(false)
                                        dataSets.addDataSet(dataSet)
                                    }
                                }
                            }
                            // The x axis gets the same label count, range and formatter as the
                            // pulse chart, so both charts line up.
                            if (data.duration < 1800) {
                                xAxisChartSpo2.setLabelCount(2, true)
                            } else {
                                xAxisChartSpo2.setLabelCount(5, true)
                            }
                            xAxisChartSpo2.axisMinimum = 0f
                            xAxisChartSpo2.axisMaximum = (data.endAt - data.startAt).toFloat()
                            xAxisChartSpo2.valueFormatter = (HmAxisValueFormatter(data.startAt))
                            chart_spo2.data = dataSets

                        } else {
                            chart_spo2.clear()
                        }
                        // The minimum text shows the report's minO2, not a value taken from the
                        // drawn points.
                        tv_spo_min.text = java.lang.String.format(Locale.ENGLISH, "%.1f%%", data.minO2)

                    } else {
                        // With no SpO2 samples, every SpO2 summary shows dashes, overwriting the
                        // seconds-under-90 and average values set earlier.
                        tv_spo_seconds_less_90.text = "- -s"
                        tv_spo_avg.text = "- -%"
                        tv_spo_min.text = "- -%"
                        chart_spo2.clear()
                    }
                    // Content is shown after both charts are built, whether or not either had
                    // data.
                    showMsgState(MsgLayout.MsgState.STATE_CONTENT)
                }
            } else {
                Log.e(TAG, "load report error:${it.exceptionOrNull()}")
                showMsgState(MsgLayout.MsgState.STATE_ERROR)
            }

        })

        // Temperatures are drawn only when the result succeeds with a non-empty list. Every other
        // path, failure included, falls through to hiding the whole temperature block.
        viewModel.loadTemperaturesRes.observe(this, {
            if (it.isSuccess) {
                val sleepTemperature = it.getOrNull()!!
                if (sleepTemperature.entities != null && sleepTemperature.entities!!.isNotEmpty()) {
                    val entries = ArrayList<Entry>()
                    val temperatures = sleepTemperature.entities
                    tv_temperature_start.text = DateUtils.formatTimestampToEnHm(startAt * 1000)
                    tv_temperature_end.text = DateUtils.formatTimestampToEnHm(endAt * 1000)
                    // Temperatures arrive in tenths of a degree, so 365 becomes 36.5.
                    val avg = sleepTemperature.avgTemp() / 10f
                    val maxTemp = sleepTemperature.maxTemp / 10f
                    val minTemp = sleepTemperature.minTemp / 10f
                    val lineZhZhou = Math.max(abs(maxTemp - avg), abs(avg - minTemp))
                    // The range is centred on the average with half-width lineZhZhou, the larger
                    // distance to max or min, plus 1. Example: avg 36.5, max 37.2, min 36.0 gives
                    // lineZhZhou 0.7 and a range of 35.8 to 38.2. A zero max or min leaves that
                    // end of the axis as set in initCharts.
                    if (maxTemp != 0.0f)
                        yAxisChartTemp.axisMaximum = avg + lineZhZhou + 1
                    if (minTemp != 0.0f)
                        yAxisChartTemp.axisMinimum = avg - lineZhZhou - 1
                    for (i in temperatures!!.indices) {
                        val mss = "temperature--->" + temperatures[i].start + "   " + temperatures[i].temperature + " " + avg + " " + (temperatures[i].temperature / 10f - avg)
                        println(mss)
                        // A zero reading becomes NaN at its own index, so later points keep x
                        // equal to their list index.
                        if (temperatures[i].temperature == 0) {
                            entries.add(Entry(i.toFloat(), Float.NaN))
                        } else {
                            entries.add(Entry(i.toFloat(), temperatures[i].temperature / 10f))
                        }
                    }
                    val lineDataSet = LineDataSet(entries, "")
                    lineDataSet.colors = mutableListOf(
                        Color.parseColor("#0E85FF"),
                        Color.parseColor("#0E85FF")
                    )
                    // A dashed red line marks the average temperature.
                    val limitLine = LimitLine(avg)
                    limitLine.lineWidth = 1f
                    limitLine.lineColor = Color.parseColor("#EE5253")
                    limitLine.enableDashedLine(10f, 5f, 0f)
                    yAxisChartTemp.addLimitLine(limitLine)
                    lineDataSet.setDrawCircles(false)
                    lineDataSet.setDrawValues(false)
                    chart_temperature.data = LineData(lineDataSet)
                    ll_temperature.visibility = View.VISIBLE
                    return@observe
                }
            }
            ll_temperature.visibility = View.GONE
        })
    }

    fun isCustomStatusBar() = true

    override fun hasMsgLayout() = true

    override fun getLayoutId() = R.layout.fragment_daytime_report_detail

    /**
     * Both launchers host this fragment in StackActivity. The objectId form never sets _id, so
     * initViews2 reads -1; the _id form leaves objectId empty and dataSynced false.
     */
    companion object {
        //objectId 或者 id必须传一个
        fun start(fragment: Fragment, objectId: String?, dataSynced: Boolean = false) {
            val bundle = Bundle()
            bundle.putString("objectId", objectId)
            bundle.putBoolean("dataSynced", dataSynced)

            StackActivity.launch(fragment, FragmentDaytimeReportDetail::class.java, bundle)
        }

        fun start(fragment: Fragment, _id: Int) {
            val bundle = Bundle()
            bundle.putInt("_id", _id)
            StackActivity.launch(fragment, FragmentDaytimeReportDetail::class.java, bundle)
        }

    }

    /**
     * Repeats the save that showSharetoDialog deferred when the first result is granted; a denial
     * does nothing. type still holds the dialog pick, so type == 0 is passed as true on this path.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        Log.d(TAG, "onRequestPermissionsResult() ${Arrays.toString(grantResults)}")
        if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            ScreenShotsUtils.getInstance(
                context
            ).saveReport(
                type == 0,
                context,
                requireView().findViewById<NestedScrollView>(R.id.scrollView),
                R.id.ll_daytime,
                DateUtils.formatYMD(endAt * 1000),
                this
            )

        }
    }

}
