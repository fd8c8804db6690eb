/*
 * Shows one heart-rate-variability report. It reads an integer id, asks ReportViewModel to load
 * that record, and when the result arrives it decodes the raw bytes with MegaParse.parseHRV. From
 * that it fills summary text fields, an interval histogram, a rate sequence, a spectrum and a
 * scatter plot of each value against the next. initChart first fixes axis styles and default
 * ranges, and the observer later overwrites some ranges from the decoded record. The title bar's
 * right icon opens a share dialog whose choice, stored in type, drives a screenshot of the report
 * through ScreenShotsUtils, with a storage permission round trip when saving.
 */
package com.mitetro.bhealth.ui.report.view

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.github.mikephil.charting.charts.BarChart
import com.github.mikephil.charting.charts.LineChart
import com.github.mikephil.charting.charts.ScatterChart
import com.github.mikephil.charting.components.AxisBase
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.components.YAxis
import com.github.mikephil.charting.data.BarData
import com.github.mikephil.charting.data.BarDataSet
import com.github.mikephil.charting.data.BarEntry
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.data.LineDataSet
import com.github.mikephil.charting.data.ScatterData
import com.github.mikephil.charting.data.ScatterDataSet
import com.github.mikephil.charting.formatter.ValueFormatter
import com.mitetro.bhealth.R
import com.mitetro.bhealth.base.BaseFragment
import com.mitetro.bhealth.bean.server.RingSportEntity
import com.mitetro.bhealth.ring.utils.FileUtils
import com.mitetro.bhealth.ring.utils.StatusBarUtil
import com.mitetro.bhealth.ring.utils.chart.ChartUtils
import com.mitetro.bhealth.ring.utils.chart.PointGridLineXAxisRenderer
import com.mitetro.bhealth.ui.activity.StackActivity
import com.mitetro.bhealth.ui.report.viewmodel.ReportViewModel
import com.mitetro.bhealth.utils.DateUtils
import com.mitetro.bhealth.utils.Log
import com.mitetro.bhealth.utils.ScreenShotsUtils
import com.mitetro.bhealth.utils.TimeUtils
import com.mitetro.bhealth.utils.Utils
import com.mitetro.bhealth.utils.getColorCompat
import com.mitetro.bhealth.widgets.MsgLayout
import com.mitetro.bhealth.widgets.TitleBar
import com.mitetro.bhealth.widgets.dialog.BaseBottomDialog
import com.mitetro.bhealth.widgets.dialog.DialogShareTo
import com.mitetro.bhealth.widgets.dialog.FragmentWordMean
import io.mega.megablelib.MegaParse
import java.io.File
import java.util.Date
import kotlin.math.ceil

/**
 * Implements ScreenShotsUtils.OnSaveListener so the screenshot helper reports start, success with
 * a file path, or failure back here; all three callbacks branch on the stored type.
 */
class FragmentHrvReportDetail : BaseFragment(), ScreenShotsUtils.OnSaveListener {
    companion object {
        /**
         * Pushes this fragment through StackActivity with the report id under the "_id" key, the
         * same key that initViews2 and onSaveInstanceState use.
         */
        fun start(fragment: Fragment, _id: Int) {
            val bundle = Bundle()
            bundle.putInt("_id", _id)
            StackActivity.launch(fragment, FragmentHrvReportDetail::class.java, bundle)
        }
    }

    override fun getLayoutId() = R.layout.fragment_hrv_report_detail
    override fun hasMsgLayout() = true

    /**
     * Report id; it stays -1 if neither the saved state nor the arguments carry "_id", and that -1
     * is then passed straight to the load call.
     */
    private var _id = -1
    /**
     * End of the measurement in seconds, copied from the loaded entity; both save paths multiply
     * it by 1000 to build the date string, so before a load it gives the date for -1000 ms.
     */
    private var endAt = -1L

    /**
     * Both dialogs are created lazily, reused across clicks and dismissed in onDestroyView if
     * still added.
     */
    private var dialogShareTo: DialogShareTo? = null
    private var fragmentWordMean: FragmentWordMean? = null

    private lateinit var viewModel: ReportViewModel
    /**
     * Axis handles kept after initChart so the observer can change ranges and label counts without
     * looking the charts up again; being lateinit, they must not be touched before initChart runs.
     */
    private lateinit var xAxisHR: XAxis
    private lateinit var yAxisHR: YAxis

    private lateinit var xAxisSpectrum: XAxis
    private lateinit var yAxisSpectrum: YAxis

    private lateinit var xAxisScatter: XAxis
    private lateinit var yAxisScatter: YAxis

    /**
     * Sets up the screen in this order: status bar, view model, id, charts, then the load request;
     * setListener reads viewModel, so it depends on this method having assigned it.
     */
    override fun initViews2(savedInstanceState: Bundle?) {
        StatusBarUtil.setColor(activity, getColorCompat(R.color.color_E6F1F5), 0)
        Utils.lightModel(requireActivity())

        viewModel = ViewModelProvider(this)[ReportViewModel::class.java]

        // A saved state wins over the arguments, so after recreation the id comes from
        // onSaveInstanceState rather than the launch bundle.
        _id = (savedInstanceState ?: requireArguments()).getInt("_id", -1)

        initChart()

        // The loading state shown next stays until the loadReportDetailRes observer switches to
        // content or error.
        viewModel.loadReportBpReportById(_id)
        showMsgState(MsgLayout.MsgState.STATE_LOADING)
    }

    /**
     * Writes the id back under "_id" so initViews2 can read it from the saved bundle after
     * recreation.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        outState.putInt("_id", _id)
        super.onSaveInstanceState(outState)
    }

    /**
     * Styles the four charts and sets default ranges; the scatter defaults (0 to 1800 on y, 0 to
     * 1600 on x) only survive when the loaded record has no positive value.
     */
    private fun initChart() {
        // ChartUtils applies the shared bar chart setup; the lines after it then hide the right
        // axis and force six evenly spaced left labels starting at 0.
        ChartUtils.initBarChart(requireView().findViewById(R.id.bar_chart_rr))
        requireView().findViewById<BarChart>(R.id.bar_chart_rr).axisRight.isEnabled = false
        requireView().findViewById<BarChart>(R.id.bar_chart_rr).axisLeft.apply {
            axisMinimum = 0f
            setDrawLabels(true)
            textColor = Color.parseColor("#333333")
            setLabelCount(6, true)
            axisLineWidth = 1f
            axisLineColor = Color.parseColor("#999999")
            gridColor = Color.parseColor("#C7C7C7")
            gridLineWidth = 1f
        }
        requireView().findViewById<BarChart>(R.id.bar_chart_rr).xAxis.apply {
            position = XAxis.XAxisPosition.BOTTOM
            axisLineColor = Color.parseColor("#999999")
            gridColor = Color.parseColor("#C7C7C7")
            gridLineWidth = 1f
            axisMinimum = 0f
            // Fixes the x range to 0 to 200 whatever the histogram holds; the formatter below
            // divides by 100, so bin index 150 is labelled "1.5".
            axisMaximum = 200f
            textColor = Color.parseColor("#333333")
            setLabelCount(7, true)
            valueFormatter = object : ValueFormatter() {
                override fun getFormattedValue(value: Float): String {
                    return String.format("%.1f", value / 100)
                }
            }
        }

        ChartUtils.initLineChart(requireView().findViewById(R.id.line_chart_sequence))
        // Unlike the histogram and spectrum charts, this left axis gets no minimum here.
        yAxisHR = requireView().findViewById<LineChart>(R.id.line_chart_sequence).axisLeft.apply {
            axisLineWidth = 1f
            axisLineColor = Color.parseColor("#999999")
            gridColor = Color.parseColor("#C7C7C7")
            gridLineWidth = 1f
            setLabelCount(6, true)
            setDrawGridLines(true)
            textColor = Color.parseColor("#333333")
        }
        xAxisHR = requireView().findViewById<LineChart>(R.id.line_chart_sequence).xAxis.apply {
            position = XAxis.XAxisPosition.BOTTOM
            textColor = Color.parseColor("#333333")
            axisMinimum = 0f
            setLabelCount(7, true)
            gridLineWidth = 1f
            axisLineColor = Color.parseColor("#999999")
            gridColor = Color.parseColor("#C7C7C7")
            setDrawAxisLine(false)
            // Labels divide the x value by 3600, so 5400 shows "1.5"; the maximum is set to HRcnt
            // once data arrives.
            valueFormatter = object : ValueFormatter() {
                override fun getFormattedValue(value: Float): String {
                    return String.format("%.1f", value / (1 * 60 * 60))
                }
            }
        }
        // Replaces the x axis renderer with PointGridLineXAxisRenderer, built from this chart's
        // viewport, x axis and left-axis transformer so it maps values the same way the data does.
        requireView().findViewById<LineChart>(R.id.line_chart_sequence).setXAxisRenderer(
            PointGridLineXAxisRenderer(
                requireView().findViewById<LineChart>(R.id.line_chart_sequence).viewPortHandler,
                requireView().findViewById<LineChart>(R.id.line_chart_sequence).xAxis,
                requireView().findViewById<LineChart>(R.id.line_chart_sequence).getTransformer(
                    YAxis.AxisDependency.LEFT
                )
            )
        )

        ChartUtils.initLineChart(requireView().findViewById(R.id.line_chart_spectrum))
        yAxisSpectrum = requireView().findViewById<LineChart>(R.id.line_chart_spectrum).axisLeft.apply {
            axisMinimum = 0f
            axisLineWidth = 1f
            axisLineColor = Color.parseColor("#999999")
            gridColor = Color.parseColor("#C7C7C7")
            gridLineWidth = 1f
            setLabelCount(6, true)
            setDrawGridLines(true)
            textColor = Color.parseColor("#333333")
        }
        xAxisSpectrum = requireView().findViewById<LineChart>(R.id.line_chart_spectrum).xAxis.apply {
            position = XAxis.XAxisPosition.BOTTOM
            textColor = Color.parseColor("#333333")
            axisMinimum = 0f
            setLabelCount(6, true)
            gridLineWidth = 1f
            axisLineColor = Color.parseColor("#999999")
            gridColor = Color.parseColor("#C7C7C7")
            setDrawAxisLine(false)
            // Overrides getAxisLabel rather than getFormattedValue; the label is 0.1 times value /
            // 40, so index 200 reads "0.5" and index 40 reads "0.1".
            valueFormatter = object : ValueFormatter() {
                override fun getAxisLabel(value: Float, axis: AxisBase?): String {
                    return String.format("%.1f", (0.1 * (value / 40.0f)).toDouble())
                }
            }
        }

        // The scatter chart is set up by hand instead of through ChartUtils: touch, legend and
        // description are off, and an empty chart shows the no_chat_data text.
        requireView().findViewById<ScatterChart>(R.id.scatter_plot_chart).setTouchEnabled(false)
        requireView().findViewById<ScatterChart>(R.id.scatter_plot_chart).legend.isEnabled = false
        requireView().findViewById<ScatterChart>(R.id.scatter_plot_chart).description.isEnabled = false
        requireView().findViewById<ScatterChart>(R.id.scatter_plot_chart).setNoDataText(getString(R.string.no_chat_data))
        requireView().findViewById<ScatterChart>(R.id.scatter_plot_chart).setNoDataTextColor(
            Color.parseColor("#0e85ff"))

        requireView().findViewById<ScatterChart>(R.id.scatter_plot_chart).axisRight.isEnabled = false
        yAxisScatter = requireView().findViewById<ScatterChart>(R.id.scatter_plot_chart).axisLeft.apply {
            setLabelCount(10, true)
            textColor = Color.parseColor("#333333")
            axisMinimum = 0f
            // Default y maximum of 1800 (30 times 60); the observer replaces both scatter maximums
            // when the decoded record has a positive value.
            axisMaximum = 30f * 60f
            axisLineWidth = 1f
            axisLineColor = Color.parseColor("#999999")
            gridLineWidth = 1f
            gridColor = Color.parseColor("#C7C7C7")
        }

        xAxisScatter = requireView().findViewById<ScatterChart>(R.id.scatter_plot_chart).xAxis.apply {
            setLabelCount(5, true)
            position = XAxis.XAxisPosition.BOTTOM
            textColor = Color.parseColor("#333333")
            axisLineWidth = 1f
            axisMinimum = 0f
            axisMaximum = 1600f
            gridLineWidth = 1f
            axisLineColor = Color.parseColor("#999999")
            gridColor = Color.parseColor("#C7C7C7")
        }
    }

    /**
     * Wires the title bar, the report observer and the heart-rate info click; it reads viewModel,
     * which initViews2 assigns.
     */
    override fun setListener() {
        requireView().findViewById<TitleBar>(R.id.titleBar).setOnTitleBarListener(object : TitleBar.OnTitleBarListener {
            override fun onLeftIvClick() {
                finishActivity()
            }

            override fun onRightIvClick() {
                showShareToDialog()
            }
        })

        // The observer is tied to the view lifecycle, so it stops with the view and a later view
        // registers its own.
        viewModel.loadReportDetailRes.observe(viewLifecycleOwner) {
            if (it.isSuccess) {
                // A success holding null returns here without leaving the loading state.
                val entity: RingSportEntity = it.getOrNull() ?: return@observe

                // startAt and endAt are seconds; multiplying by 1000 gives the milliseconds Date
                // expects.
                requireView().findViewById<TextView>(R.id.tv_start_value).text = DateUtils.getHs(Date(entity.startAt * 1000))
                requireView().findViewById<TextView>(R.id.tv_end_value).text = DateUtils.getHs(Date(entity.endAt * 1000))
                endAt = entity.endAt

                // 测量时长
                requireView().findViewById<TextView>(R.id.tv_duration_value).text = TimeUtils.formatSec2HMChinese(entity.duration)

                // Decodes the entity's raw bytes over their full length; every field and chart
                // below reads from this one result, and each event time is its time stamp offset
                // added to timeStart, then multiplied by 1000 before formatting.
                val recordHRV = MegaParse.parseHRV(entity.data, entity.data.size)

                // 脉冲数
                requireView().findViewById<TextView>(R.id.tv_pulse_count_value).text = recordHRV.cnt.toString()

                // 平均心率
                requireView().findViewById<TextView>(R.id.tv_hr_value).text = String.format("%.2f", recordHRV.meanBpm)

                // 最长间期
                requireView().findViewById<TextView>(R.id.tv_max_rr_value).text = recordHRV.maxRR.toString()

                //最长间期时间
                requireView().findViewById<TextView>(R.id.tv_rr_time_value).text =
                    TimeUtils.formatDate2HM((recordHRV.timeStart + recordHRV.maxRRTimeStamp) * 1000L)

                // 最慢心率
                requireView().findViewById<TextView>(R.id.tv_slowest_hr_value).text = recordHRV.minBpm.toString()

                // 最慢心率时间
                requireView().findViewById<TextView>(R.id.tv_slowest_hr_time_value).text =
                    TimeUtils.formatDate2HM((recordHRV.timeStart + recordHRV.minBpmTimeStamp) * 1000L)

                // 最快心率
                requireView().findViewById<TextView>(R.id.tv_fastest_hr_value).text = recordHRV.maxBpm.toString()

                // 最快心率时间
                requireView().findViewById<TextView>(R.id.tv_fastest_hr_time_value).text =
                    TimeUtils.formatDate2HM((recordHRV.timeStart + recordHRV.maxBpmTimeStamp) * 1000L)

                // 快速心率个数
                requireView().findViewById<TextView>(R.id.tv_fastest_count_value).text = recordHRV.fastBpmCnt.toString()

                // 快速心率占比
                requireView().findViewById<TextView>(R.id.tv_fastest_percent_value).text =
                    String.format("%.2f%%", recordHRV.fastBpmRate)

                // 慢速心率个数
                requireView().findViewById<TextView>(R.id.tv_slow_count_value).text = recordHRV.slowBpmCnt.toString()

                // 慢速心率占比
                requireView().findViewById<TextView>(R.id.tv_slowest_percent_value).text =
                    String.format("%.2f%%", recordHRV.slowBpmRate)

                // SDNN
                requireView().findViewById<TextView>(R.id.tv_sdnn_value).text =
                    String.format("%.2f", recordHRV.SDNN)

                // SDANN
                requireView().findViewById<TextView>(R.id.tv_sdann_value).text =
                    String.format("%.2f", recordHRV.SDANN)

                // RMSSD
                requireView().findViewById<TextView>(R.id.tv_rmssd_value).text =
                    String.format("%.2f", recordHRV.RMSSD)

                // NN50
                requireView().findViewById<TextView>(R.id.tv_nn50_value).text =
                    recordHRV.NN50.toString()

                // pNN50
                requireView().findViewById<TextView>(R.id.tv_pnn50_value).text =
                    String.format("%.2f", recordHRV.pNN50)

                // 三角指数
                requireView().findViewById<TextView>(R.id.tv_triangle_idx_value).text =
                    String.format("%.2f", recordHRV.triangleIdx)

                // HFP
                requireView().findViewById<TextView>(R.id.tv_hfp_value).text =
                    String.format("%.2f", recordHRV.HFP)

                // LFP
                requireView().findViewById<TextView>(R.id.tv_lfp_value).text =
                    String.format("%.2f", recordHRV.LFP)

                // VLFP
                requireView().findViewById<TextView>(R.id.tv_vlfp_value).text =
                    String.format("%.2f", recordHRV.VLFP)

                // RR 直方图
                val values = arrayListOf<BarEntry>()
                // One bar is appended per histVect index, so bin i sits at x = i, while initChart
                // shows only indices 0 to 200.
                val barDataSet = BarDataSet(values, "").apply {
                    color = Color.parseColor("#769BFF")
                }
                for (i in recordHRV.histVect.indices) {
                    barDataSet.addEntry(BarEntry(i.toFloat(), recordHRV.histVect[i].toFloat()))
                }
                requireView().findViewById<BarChart>(R.id.bar_chart_rr).data = BarData(barDataSet)
                requireView().findViewById<BarChart>(R.id.bar_chart_rr).invalidate()

                // HR序列
                val hrValues = arrayListOf<Entry>()
                val lineDataSet = LineDataSet(hrValues, "").apply {
                    setDrawCircles(false)
                    color = Color.parseColor("#0273BE")
                }

                // Fewer than 1800 samples drops the x labels from seven to three.
                if (recordHRV.HRcnt < 1800) {
                    xAxisHR.setLabelCount(3, true)
                }
                xAxisHR.axisMaximum = recordHRV.HRcnt.toFloat()
                // Thins the series to about 2000 points at most: 5000 values give a step of 3 and
                // plot indices 0, 3, 6 and so on (1667 points), while 2000 or fewer give a step of
                // 1 and keep every point.
                val HRsec = ceil(recordHRV.HRVect.size / 2000.0).toInt()

                for (i in recordHRV.HRVect.indices) {
                    // The HRsec == 0 test keeps the modulo from dividing by zero, which can only
                    // arise when the vector is empty.
                    if (HRsec == 0 || i % HRsec == 0) {
                        // Plots 60000 divided by each value, so 800 becomes 75 and 1000 becomes
                        // 60.
                        lineDataSet.addEntry(Entry(i.toFloat(), 60 * 1000 / recordHRV.HRVect[i].toFloat()))
                    }
                }
                requireView().findViewById<LineChart>(R.id.line_chart_sequence).data = LineData(lineDataSet)

                // HRV频谱图
                if (recordHRV.freqVCnt > 0) {
                    // A zero count keeps whatever maximum the axis already had.
                    xAxisSpectrum.axisMaximum = recordHRV.freqVCnt.toFloat()
                }
                val linesDataSet: ArrayList<Entry> = arrayListOf()
                val setComp1 = LineDataSet(linesDataSet, "").apply {
                    setDrawCircles(false)
                    color = Color.parseColor("#0072BD")
                }

                // Every spectrum value is plotted at its own index, without the thinning used for
                // the sequence.
                for (i in recordHRV.freqVect.indices) {
                    setComp1.addEntry(Entry(i.toFloat(), recordHRV.freqVect[i].toFloat()))
                }
                requireView().findViewById<LineChart>(R.id.line_chart_spectrum).data = LineData(setComp1)

                //散点图
                val values1 = arrayListOf<Entry>()
                val scatterSet = ScatterDataSet(values1, "").apply {
                    color = Color.parseColor("#5aa3bd")
                    scatterShape = ScatterChart.ScatterShape.CIRCLE
                    scatterShapeSize = 10f
                }
                // Tracks the largest first value among the plotted pairs, used to size both
                // scatter axes.
                var max = 0f
                // Stops one short of the end so HRVect[i + 1] stays in range; an empty or
                // one-element vector gives an empty range and no points.
                for (i in 0 until recordHRV.HRVect.size - 1) {
                    if (HRsec == 0 || i % HRsec == 0) {
                        max = max.coerceAtLeast(recordHRV.HRVect[i].toFloat())
                        // Each point pairs a value (x) with the next one (y), thinned with the
                        // same HRsec step as the sequence chart.
                        scatterSet.addEntry(
                            Entry(
                                recordHRV.HRVect[i].toFloat(),
                                recordHRV.HRVect[i + 1].toFloat()
                            )
                        )
                    }
                }
                if (max > 0) {
                    // Adds headroom above the largest value: with max 900 the y maximum becomes
                    // 900 + 300 = 1200 and the x maximum 900 + 360 = 1260.
                    yAxisScatter.axisMaximum = 1 * max / 3 + max
                    xAxisScatter.axisMaximum = max + 2 * max / 5
                }
                requireView().findViewById<ScatterChart>(R.id.scatter_plot_chart).data = ScatterData(scatterSet)
                // Content is shown only after every text field and chart has been filled.
                showMsgState(MsgLayout.MsgState.STATE_CONTENT)
            } else {
                // A failed result logs the exception and shows the error state; nothing here
                // retries the load.
                Log.e(TAG, "load report error:${it.exceptionOrNull()}")
                showMsgState(MsgLayout.MsgState.STATE_ERROR)
            }
        }

        // Opens the word-meaning sheet with type 6.
        requireView().findViewById<LinearLayout>(R.id.ll_hr).setOnClickListener {
            showFragmentWordMean(6)
        }
    }

    /**
     * Reuses one FragmentWordMean and returns early if that instance is already added or a
     * fragment tagged "FragmentWordMean" is in the child manager.
     */
    private fun showFragmentWordMean(type: Int) {
        if (fragmentWordMean == null) {
            fragmentWordMean = FragmentWordMean()
        }
        if (fragmentWordMean!!.isAdded || childFragmentManager.findFragmentByTag("FragmentWordMean") != null) {
            return
        }
        val bundle = Bundle()
        bundle.putInt("type", type)
        // The arguments are replaced on each call, just before show.
        fragmentWordMean!!.arguments = bundle
        fragmentWordMean!!.show(childFragmentManager)
    }

    /**
     * 显示分享对话框
     */
    fun showShareToDialog() {
        // The dialog is created once; dismissing it first closes an instance that is still added
        // before show is called on it again.
        if (dialogShareTo == null) {
            dialogShareTo = DialogShareTo()
        }
        dismissShareToDialog()

        dialogShareTo?.apply {
            setOnSelectListener(object : BaseBottomDialog.OnMenuItemClickListener<Int> {
                override fun onMenuItemClick(t: Int) {
                    // Stores the choice in the fragment's own type field, because
                    // onRequestPermissionsResult and the save callbacks read it later.
                    this@FragmentHrvReportDetail.type = t
                    if (this@FragmentHrvReportDetail.type == 0) {
                        // Only choice 0 checks the storage permission; any other choice goes
                        // straight to saveReport.
                        if (ContextCompat.checkSelfPermission(
                                this@FragmentHrvReportDetail.requireContext(),
                                Manifest.permission.WRITE_EXTERNAL_STORAGE
                            ) != PackageManager.PERMISSION_GRANTED
                        ) {
                            // Uses request code 2 and stops here; onRequestPermissionsResult
                            // resumes the save with the stored type.
                            this@FragmentHrvReportDetail.requestPermissions(
                                arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                                2
                            )
                            return
                        }
                    }

                    // Passes type == 0 as the first flag, the scroll view and the R.id.ll_hrv id
                    // to capture, a date built from endAt, and this fragment as the listener.
                    ScreenShotsUtils.getInstance(this@FragmentHrvReportDetail.context).saveReport(
                        this@FragmentHrvReportDetail.type == 0,
                        this@FragmentHrvReportDetail.context,
                        this@FragmentHrvReportDetail.requireView().findViewById(R.id.scrollView),
                        R.id.ll_hrv,
                        DateUtils.formatYMD(endAt * 1000),
                        this@FragmentHrvReportDetail
                    )
                }
            })
        }
        dialogShareTo!!.show(childFragmentManager)
    }

    /**
     * Last choice from the share dialog, -1 until one is made; onSuccess treats 0 as save and 3 as
     * share.
     */
    private var type = -1

    /**
     * Called after the request in showShareToDialog; if the first result is granted it repeats the
     * same save call with the stored type, and otherwise nothing is shown.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        Log.d(TAG, "onRequestPermissionsResult() ${grantResults.contentToString()}")
        if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            ScreenShotsUtils.getInstance(context).saveReport(
                type == 0,
                context,
                requireView().findViewById(R.id.scrollView),
                R.id.ll_hrv,
                DateUtils.formatYMD(endAt * 1000),
                this
            )
        }
    }

    /**
     * The progress text follows type: save_pic for 0, sharing for anything else.
     */
    override fun onStartSave() {
        if (type == 0) {
            showProgressDialog(getString(R.string.save_pic))
        } else {
            showProgressDialog(getString(R.string.sharing))
        }
    }

    /**
     * Moves onto the UI thread before closing the progress dialog and toasting, whichever thread
     * the helper calls back on.
     */
    override fun onSuccess(b: String?) {
        activity?.runOnUiThread {
            dismissProgressDialog()
            // Only 0 and 3 act here; any other type just closes the progress dialog.
            when (type) {
                0 -> {
                    showToast(R.string.save_successful)
                }

                3 -> {
                    // b is the saved file path; the !! throws if the helper reports success with
                    // null.
                    share(b!!)
                }
            }
        }
    }

    override fun onFailed(throwable: Throwable?) {
        activity?.runOnUiThread {
            dismissProgressDialog()
            // Picks save_failed for 0 and share_fail for any other type.
            showToast(if (type == 0) R.string.save_failed else R.string.share_fail)
        }
    }

    /**
     * Uses dismissAllowingStateLoss so closing also works after the state has been saved.
     */
    private fun dismissShareToDialog() {
        dialogShareTo?.apply {
            if (isAdded) {
                dismissAllowingStateLoss()
            }
        }
    }

    /**
     * Shares only if the path is non-empty and the file exists; otherwise it shows share_fail.
     */
    private fun share(path: String) {
        if (!TextUtils.isEmpty(path) && File(path).exists()) {
            val uriForFile = FileUtils.getUri(context, path)
            val intent = Intent()
            intent.action = Intent.ACTION_SEND
            intent.putExtra(Intent.EXTRA_STREAM, uriForFile)
            // From Android N on, this flag gives the receiving app read access to the URI.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
            // The send intent uses MIME type message/rfc822, and the chooser lists the apps that
            // accept it.
            intent.type = "message/rfc822"
            startActivity(Intent.createChooser(intent, getString(R.string.share)))
        } else {
            showToast(R.string.share_fail)
        }
    }

    /**
     * Closes both dialogs if still added before the view goes away, so neither outlives this view.
     */
    override fun onDestroyView() {
        fragmentWordMean?.takeIf { it.isAdded }?.dismissAllowingStateLoss()
        dismissShareToDialog()
        super.onDestroyView()
    }
}
