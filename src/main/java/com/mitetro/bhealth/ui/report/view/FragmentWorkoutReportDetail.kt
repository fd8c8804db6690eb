/*
 * Shows one workout report: it loads the report by numeric id or by object id and fills a
 * heart-rate line chart, time labels, heart-rate stats and a steps/calories card. initViews2 reads
 * the ids from saved state or arguments, sets up the chart axes and gradient, shows the loading
 * state and starts the load. The observer in setListener renders each result and uses viewModel,
 * xAxis and gradientDrawable, so these must be initialised before a result arrives. When the
 * report has no steps, getDailyData sums daily records between startAt and endAt instead. The
 * share dialog stores the chosen action in type, which the save callbacks read to pick their
 * messages and whether to share.
 */
package com.mitetro.bhealth.ui.report.view

import android.Manifest
import android.annotation.SuppressLint
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.github.mikephil.charting.charts.LineChart
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.components.YAxis
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.data.LineDataSet
import com.mitetro.bhealth.R
import com.mitetro.bhealth.base.BaseFragment
import com.mitetro.bhealth.db.DBManager
import com.mitetro.bhealth.ring.utils.FileUtils
import com.mitetro.bhealth.ring.utils.StatusBarUtil
import com.mitetro.bhealth.ring.utils.chart.ChartUtils
import com.mitetro.bhealth.ring.utils.chart.HmAxisValueFormatter
import com.mitetro.bhealth.ui.activity.StackActivity
import com.mitetro.bhealth.ui.report.viewmodel.ReportViewModel
import com.mitetro.bhealth.utils.DateUtils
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
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import java.io.File
import java.util.Locale
import kotlin.math.ceil

/**
 * Implements ScreenShotsUtils.OnSaveListener so the screenshot helper can report the start,
 * failure and success of a save or share back to this fragment.
 */
class FragmentWorkoutReportDetail : BaseFragment(), ScreenShotsUtils.OnSaveListener {
    /**
     * Empty unless the fragment was opened with an object id; it is only used for loading when _id
     * is still -1.
     */
    private var objectId = ""
    /**
     * -1 means "no numeric id", and every load call then falls back to objectId.
     */
    private var _id = -1
    private lateinit var viewModel: ReportViewModel
    private var yAxis: YAxis? = null
    private var xAxis: XAxis? = null
    private var gradientDrawable: GradientDrawable? = null
    /**
     * startAt and endAt come from the loaded report; getDailyData uses them as its query window,
     * and endAt also supplies the screenshot's date label.
     */
    private var startAt = 0L
    private var endAt = 0L
    private var dialogShareTo: DialogShareTo? = null
    /**
     * The menu choice from the share dialog, -1 until one is made; 0 means save and 3 means share
     * in the callbacks below.
     */
    private var type = -1

    companion object {
        /**
         * Each start overload puts only one key into the arguments, so the other id falls back to
         * its default ("" or -1) in initViews2.
         */
        fun start(fragment: Fragment, objectId: String?) {
            val args = Bundle()
            args.putString("objectId", objectId)
            StackActivity.launch(fragment, FragmentWorkoutReportDetail::class.java, args)
        }

        fun start(fragment: Fragment, _id: Int) {
            val args = Bundle()
            args.putInt("_id", _id)
            StackActivity.launch(fragment, FragmentWorkoutReportDetail::class.java, args)
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_report_workout_detail
    }

    /**
     * dismissAllowingStateLoss lets this run from onDestroyView even after the instance state has
     * been saved.
     */
    private fun dismissShareItemDialog() {
        if (dialogShareTo != null && dialogShareTo!!.isAdded) {
            dialogShareTo!!.dismissAllowingStateLoss()
        }
    }

    override fun setListener() {
        requireView().findViewById<TitleBar>(R.id.titleBar)
            .setOnTitleBarListener(object : TitleBar.OnTitleBarListener {
                override fun onLeftIvClick() {
                    finishActivity()
                }

                override fun onRightIvClick() {
                    showShareItemDialog()
                }

            })
        // The error view acts as a retry button and repeats the same id-or-objectId choice that
        // initViews2 made.
        getMsgLayout().setOnMsgLayoutListener(object : MsgLayout.OnMsgLayoutListener {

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

        // Both info rows open the same explanation dialog and pass a different numeric code
        // through its "type" argument.
        requireView().findViewById<LinearLayout>(R.id.ll_info_pr).setOnClickListener {
            showFragmentWordMean(6)
        }
        requireView().findViewById<LinearLayout>(R.id.ll_calories).setOnClickListener {
            showFragmentWordMean(8)
        }
        // A failed result logs and shows the error state. A successful result with a null entity
        // changes nothing, so the loading state stays on screen.
        viewModel.loadReportDetailRes.observe(this, { result ->
            if (result.isSuccess) {
                val reportDetailEntity = result.getOrNull()
                if (reportDetailEntity != null) {
                    endAt = reportDetailEntity.endAt
                    startAt = reportDetailEntity.startAt
                    // startAt is multiplied by 1000 before formatting here and elsewhere, so
                    // report times are handled as seconds.
                    requireView().findViewById<TextView>(R.id.tv_date).text =
                        DateUtils.formatYMD(reportDetailEntity.startAt * 1000)
                    val prArr = reportDetailEntity.prArr
                    // Maps a segment's first sample index to its points. Insertion order is kept,
                    // so the segments are drawn from left to right.
                    val allData = LinkedHashMap<Int, ArrayList<Entry>?>()
                    if (prArr != null && prArr.isNotEmpty()) {
                        // Sample at most about 2000 points; a zero value breaks the line into a new segment
                        val dataCount = ceil((prArr.size / 2000.0)).toInt()
                        var index = 0
                        prArr.forEachIndexed { i, hr ->
                            val nHr = if (hr > reportDetailEntity.maxPr) reportDetailEntity.maxPr
                            else if (hr < reportDetailEntity.minPr && hr.toInt() != 0) reportDetailEntity!!.minPr
                            else hr.toInt()
                            if (dataCount == 0 || i % dataCount == 0) {
                                if (nHr != 0) {
                                    // index holds the key of the open segment. The first nonzero
                                    // sample after a gap finds no such key and starts a new list
                                    // keyed by its own index. For [70, 72, 0, 0, 80] with step 1,
                                    // this gives key 0 → (0,70),(1,72) and key 4 → (4,80).
                                    if (allData.containsKey(index)) {
                                        val values = allData[index]
                                        values?.add(Entry(i.toFloat(), nHr.toFloat()))
                                    } else {
                                        index = i
                                        val values = ArrayList<Entry>()
                                        values.add(Entry(index.toFloat(), nHr.toFloat()))
                                        allData[index] = values
                                    }
                                } else {
                                    // -1 is never a key, so the next nonzero sample is forced to
                                    // open a new segment, which leaves a visible break in the
                                    // line.
                                    index = -1
                                }
                            }
                        }
                    }
                    // Each segment becomes its own LineDataSet, so the chart doesn't draw a line
                    // across the zero gaps. Every segment shares the semi-transparent stroke and
                    // the gradient fill.
                    if (allData.isNotEmpty()) {
                        val allLineData = LineData()
                        for (key in allData.keys) {
                            val values = allData[key]
                            if (values != null) {
                                if (values.isNotEmpty()) {
                                    val lineDataSets = LineDataSet(values, "")
                                    lineDataSets.color = Color.parseColor("#4DFF4F32")
                                    lineDataSets.setDrawValues(false)
                                    lineDataSets.setDrawCircles(false)
                                    lineDataSets.setDrawFilled(true)
                                    lineDataSets.fillDrawable = gradientDrawable
                                    allLineData.addDataSet(lineDataSets)
                                }
                            }
                        }
                        requireView().findViewById<LineChart>(R.id.line_chart).data = allLineData
                    } else {
                        // With no plottable heart rate, the share icon is hidden, the stats show
                        // placeholders and the chart is cleared so its no-data text appears.
                        requireView().findViewById<TitleBar>(R.id.titleBar).rightIv.visibility =
                            View.INVISIBLE
                        requireView().findViewById<TextView>(R.id.tv_sport_pr_max).text = "- -"
                        requireView().findViewById<TextView>(R.id.tv_sport_pr_ave).text = "- -"
                        requireView().findViewById<TextView>(R.id.tv_sport_pr_min).text = "- -"
                        requireView().findViewById<LineChart>(R.id.line_chart).clear()

                    }
                    ChartUtils.setNewMaxMinY(yAxis, reportDetailEntity.maxPr, reportDetailEntity.minPr)
                    // Entry x values are sample indices starting at 0, while the axis runs from 0
                    // to endAt minus startAt.
                    xAxis!!.axisMaximum = (reportDetailEntity.endAt - reportDetailEntity.startAt).toFloat()
                    xAxis!!.valueFormatter = HmAxisValueFormatter(reportDetailEntity.startAt)
                    requireView().findViewById<TextView>(R.id.tv_duration).text =
                        TimeUtils.formatSec2HMChinese(reportDetailEntity.duration)
                    // Index 0 is the start label and index 5 the end label. Indices 1 to 4 are
                    // optional middle labels.
                    val startTimeAndEndTimes =
                        DateUtils.separateTime(reportDetailEntity.startAt, reportDetailEntity.endAt)
                    requireView().findViewById<TextView>(R.id.tv_sport_start).text =
                        startTimeAndEndTimes[0]
                    requireView().findViewById<TextView>(R.id.tv_sport_end).text =
                        startTimeAndEndTimes[5]
                    if (TextUtils.isEmpty(
                            startTimeAndEndTimes[1]
                        )
                    ) {
                        // INVISIBLE rather than GONE, so an empty label still takes up its space
                        // and the remaining labels stay in place.
                        requireView().findViewById<TextView>(R.id.tv_sport_time1).visibility =
                            View.INVISIBLE
                    } else {
                        requireView().findViewById<TextView>(R.id.tv_sport_time1).text =
                            startTimeAndEndTimes[1]
                        requireView().findViewById<TextView>(R.id.tv_sport_time1).visibility =
                            View.VISIBLE
                    }
                    if (TextUtils.isEmpty(
                            startTimeAndEndTimes[2]
                        )
                    ) {
                        requireView().findViewById<TextView>(R.id.tv_sport_time2).visibility =
                            View.INVISIBLE
                    } else {
                        requireView().findViewById<TextView>(R.id.tv_sport_time2).text =
                            startTimeAndEndTimes[2]
                        requireView().findViewById<TextView>(R.id.tv_sport_time2).visibility =
                            View.VISIBLE
                    }
                    if (TextUtils.isEmpty(
                            startTimeAndEndTimes[3]
                        )
                    ) {
                        requireView().findViewById<TextView>(R.id.tv_sport_time3).visibility =
                            View.INVISIBLE
                    } else {
                        requireView().findViewById<TextView>(R.id.tv_sport_time3).text =
                            startTimeAndEndTimes[3]
                        requireView().findViewById<TextView>(R.id.tv_sport_time3).visibility =
                            View.VISIBLE
                    }
                    if (TextUtils.isEmpty(
                            startTimeAndEndTimes[4]
                        )
                    ) {
                        requireView().findViewById<TextView>(R.id.tv_sport_time4).visibility =
                            View.INVISIBLE
                    } else {
                        requireView().findViewById<TextView>(R.id.tv_sport_time4).text =
                            startTimeAndEndTimes[4]
                        requireView().findViewById<TextView>(R.id.tv_sport_time4).visibility =
                            View.VISIBLE
                    }
                    // Real stats are written only when there was chart data, which matches the
                    // placeholders set in the else branch above.
                    if (allData.isNotEmpty()) {
                        requireView().findViewById<TextView>(R.id.tv_sport_pr_max).text =
                            reportDetailEntity.maxPr.toString() + ""
                        requireView().findViewById<TextView>(R.id.tv_sport_pr_min).text =
                            reportDetailEntity.minPr.toString() + ""
                        requireView().findViewById<TextView>(R.id.tv_sport_pr_ave).text =
                            reportDetailEntity.avgPr.toString() + ""
                    }
                    // A report without its own steps hides the card for now, and getDailyData may
                    // show it again from daily records.
                    if (reportDetailEntity.steps <= 0) {
                        requireView().findViewById<LinearLayout>(R.id.card_view).visibility =
                            View.GONE
                        getDailyData()
                    } else {
                        requireView().findViewById<TextView>(R.id.tv_daily_steps).text =
                            String.format(Locale.ENGLISH, "%d", reportDetailEntity.steps)
                        // Stored calories of exactly 0 are replaced by an estimate from the step
                        // count.
                        val calories: Float = if (reportDetailEntity.calories == 0f) {
                            StrategyUtil.calculateCalorie(reportDetailEntity.steps)
                        } else {
                            reportDetailEntity.calories
                        }
                        requireView().findViewById<TextView>(R.id.tv_daily_calorie).text =
                            String.format(Locale.ENGLISH, "%.1f", calories)
                        requireView().findViewById<LinearLayout>(R.id.card_view).visibility =
                            View.VISIBLE
                    }
                    showMsgState(MsgLayout.MsgState.STATE_CONTENT)
                }
            } else {
                Log.i(TAG, "get report error:" + result.exceptionOrNull())
                showMsgState(MsgLayout.MsgState.STATE_ERROR)
            }
        })
    }

    @SuppressLint("CheckResult")
    private fun getDailyData() {
        // Reset before summing, so a repeated load doesn't add to the previous total.
        stepCount = 0
        // -1 is treated as "no end time", which leaves no window to query, so the card stays
        // hidden.
        if (endAt == -1L) {
            requireView().findViewById<LinearLayout>(R.id.card_view).visibility = View.GONE
            return
        }
        // The subscription is kept so onDestroyView can dispose it. Its callbacks call
        // requireView(), which throws once the view is gone.
        dailyDataDisposable = DBManager.getInstance().getRingDailyDataByStartEnd(startAt, endAt)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ ringDailyDataList ->
                for (ringDailyData in ringDailyDataList) {
                    stepCount += ringDailyData.steps
                }
                // Zero steps over the window, or an empty list, keeps the card hidden. Otherwise
                // steps and calories are shown, with calories always estimated from steps.
                if (stepCount <= 0) {
                    requireView().findViewById<LinearLayout>(R.id.card_view).visibility = View.GONE
                } else {
                    requireView().findViewById<TextView>(R.id.tv_daily_steps).text =
                        String.format(Locale.ENGLISH, "%d", stepCount)
                    requireView().findViewById<TextView>(R.id.tv_daily_calorie).text =
                        String.format(
                            Locale.ENGLISH, "%.1f", StrategyUtil.calculateCalorie(stepCount)
                        )
                    requireView().findViewById<LinearLayout>(R.id.card_view).visibility =
                        View.VISIBLE
                }
            }, { throwable ->
                Log.i(TAG, "get daily data error:$throwable")
                requireView().findViewById<LinearLayout>(R.id.card_view).visibility = View.GONE
            })
    }

    var stepCount = 0
    private var dailyDataDisposable: Disposable? = null

    override fun initViews2(bundle: Bundle?) {
        StatusBarUtil.setColor(
            activity, getColorCompat(R.color.color_E6F1F5), 0
        )
        Utils.lightModel(requireActivity())
        viewModel = ViewModelProvider(this).get(ReportViewModel::class.java)
        // A saved-state bundle takes precedence over the launch arguments and carries the same two
        // keys written in onSaveInstanceState.
        if (bundle != null) {
            //有数据缓存的情况下重建的恢复
            objectId = bundle.getString("objectId", "")
            _id = bundle.getInt("_id", -1)
        } else {
            objectId = requireArguments().getString("objectId", "")
            _id = requireArguments().getInt("_id", -1)

        }
        // Fill for every heart-rate segment: it fades from the line's red at the top to white at
        // the bottom.
        gradientDrawable = GradientDrawable(
            GradientDrawable.Orientation.TOP_BOTTOM,
            intArrayOf(Color.parseColor("#FF4F32"), Color.WHITE)
        )
        ChartUtils.initLineChart(requireView().findViewById<LineChart>(R.id.line_chart))
        requireView().findViewById<LineChart>(R.id.line_chart)
            .setNoDataText(getString(R.string.no_hr_data))
        ChartUtils.newInitXAxis(requireView().findViewById<LineChart>(R.id.line_chart).xAxis)
        yAxis = requireView().findViewById<LineChart>(R.id.line_chart).axisLeft
        xAxis = requireView().findViewById<LineChart>(R.id.line_chart).xAxis
        // The axis minimum is fixed at 0 here. The maximum is set only when a report arrives,
        // because it depends on the report's duration.
        ChartUtils.initXAxis(xAxis!!)
        xAxis!!.axisMinimum = 0f
        showMsgState(MsgLayout.MsgState.STATE_LOADING)
        if (_id == -1) {
            viewModel.loadReportByObjectId(objectId)
        } else {
            viewModel.loadReportById(_id)
        }
    }

    /**
     * Dismisses both dialogs and stops the daily-data query before the view is torn down, since
     * their callbacks would otherwise touch a view that no longer exists.
     */
    override fun onDestroyView() {
        dismissShareItemDialog()
        fragmentWordMean?.dismissAllowingStateLoss()
        dailyDataDisposable?.dispose()
        super.onDestroyView()
    }

    override fun hasMsgLayout(): Boolean {
        return true
    }

    /**
     * Only type 0 counts as saving; every other choice shows the sharing progress message.
     */
    override fun onStartSave() {
        if (type == 0) {
            showProgressDialog(getString(R.string.save_pic))
        } else {
            showProgressDialog(getString(R.string.sharing))
        }
    }

    override fun onFailed(throwable: Throwable?) {
        // The callback runs its dialog and toast calls through runOnUiThread. Nothing happens if
        // the fragment is no longer attached to an activity.
        activity?.runOnUiThread {
            dismissProgressDialog()
            if (type == 0) {
                showToast(R.string.save_failed)
            } else {
                showToast(R.string.share_fail)
            }
        }
    }

    override fun onSuccess(b: String?) {
        activity?.runOnUiThread {
            dismissProgressDialog()
            // Only type 3 goes on to share, using the file path from the callback. Type 0 ends
            // with a toast, and any other type only closes the progress dialog.
            when (type) {
                0 -> {
                    showToast(R.string.save_successful)
                }
                3 -> {
                    share(b!!)
                }
                else -> {
                }
            }
        }
    }

    private fun share(path: String?) {
        // The file must exist on disk before it is shared. A null, empty or missing path shows the
        // share-failed toast instead.
        if (!TextUtils.isEmpty(path) && File(path!!).exists()) {
            val uri = FileUtils.getUri(context, path)
            val intent = Intent()
            intent.action = Intent.ACTION_SEND
            intent.putExtra(Intent.EXTRA_STREAM, uri)
            // From API 24 the stream is passed as a content URI from FileUtils.getUri, and this
            // flag lets the receiving app read it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            }
            intent.type = "message/rfc822"
            startActivity(Intent.createChooser(intent, getString(R.string.share)))
        } else {
            showToast(R.string.share_fail)
        }
    }

    /**
     * Only the two ids are saved. The report itself is loaded again after recreation.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        //恢复的时候可以缓存数据
        outState.putString("objectId", objectId)
        outState.putInt("_id", _id)
    }

    private var fragmentWordMean: FragmentWordMean? = null
    /**
     * One dialog instance is reused. If it is already added, the call returns early and the new
     * type is ignored.
     */
    private fun showFragmentWordMean(type: Int) {
        if (fragmentWordMean == null) {
            fragmentWordMean = FragmentWordMean()
        }
        if (fragmentWordMean!!.isAdded) {
            return
        }
        val args = Bundle()
        args.putInt("type", type)
        fragmentWordMean!!.arguments = args
        fragmentWordMean!!.show(childFragmentManager)
    }

    /**
     * The listener is set again on each open, and any copy already showing is dismissed before
     * show is called.
     */
    fun showShareItemDialog() {
        if (dialogShareTo == null) {
            dialogShareTo = DialogShareTo()
        }
        dismissShareItemDialog()
        dialogShareTo?.setOnSelectListener(object : BaseBottomDialog.OnMenuItemClickListener<Int> {
            override fun onMenuItemClick(t: Int) {
                type = t
                // Saving to storage needs WRITE_EXTERNAL_STORAGE first. If it isn't granted, the
                // save is deferred to onRequestPermissionsResult, with request code 2.
                if (type == 0 && ContextCompat.checkSelfPermission(
                        requireContext(),
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                    )
                    != PackageManager.PERMISSION_GRANTED
                ) {
                    requestPermissions(
                        arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                        2
                    )
                } else {
                    // The first argument is true only for saving. The date of endAt is passed
                    // along with the scroll view and a layout id, and this fragment receives the
                    // save callbacks.
                    ScreenShotsUtils.getInstance(context).saveReport(
                        type == 0,
                        context,
                        requireView().findViewById<NestedScrollView>(R.id.scrollView),
                        com.circul.ring.R.id.ll_sport_and_daily,
                        DateUtils.formatYMD(endAt * 1000),
                        this@FragmentWorkoutReportDetail
                    )
                }
            }

        })
        dialogShareTo?.show(childFragmentManager)
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        Log.d(TAG, "onRequestPermissionsResult() " + grantResults.contentToString())
        // A grant repeats the same saveReport call with the stored type. A denial or an empty
        // result does nothing.
        if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            ScreenShotsUtils.getInstance(context).saveReport(
                type == 0,
                context,
                requireView().findViewById<NestedScrollView>(R.id.scrollView),
                com.circul.ring.R.id.ll_sport_and_daily,
                DateUtils.formatYMD(endAt * 1000),
                this@FragmentWorkoutReportDetail
            )
        }
    }
}
