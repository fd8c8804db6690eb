/*
 * Shows one blood-pressure report. It takes the report id from saved state or the launch
 * arguments, asks ReportViewModel to load that report, and fills the date, start/end time, SBP,
 * DBP and pulse views once the LiveData result arrives. The report's raw bytes go through
 * MegaParse.parseBPressureData, and up to 400 of the resulting ECG samples are drawn on a line
 * chart. Saving and sharing start from DialogShareTo. The chosen option is kept in `type` and read
 * again later by the permission callback and by the ScreenShotsUtils callbacks onStartSave,
 * onSuccess and onFailed.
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
import com.mitetro.bhealth.ring.utils.FileUtils
import com.mitetro.bhealth.ring.utils.StatusBarUtil
import com.mitetro.bhealth.ring.utils.chart.EcgChartRenderer
import com.mitetro.bhealth.ui.activity.StackActivity
import com.mitetro.bhealth.ui.report.viewmodel.ReportViewModel
import com.mitetro.bhealth.utils.DateUtils
import com.mitetro.bhealth.utils.Log
import com.mitetro.bhealth.utils.ScreenShotsUtils
import com.mitetro.bhealth.utils.Utils
import com.mitetro.bhealth.utils.getColorCompat
import com.mitetro.bhealth.widgets.MsgLayout
import com.mitetro.bhealth.widgets.TitleBar
import com.mitetro.bhealth.widgets.dialog.BaseBottomDialog
import com.mitetro.bhealth.widgets.dialog.DialogShareTo
import com.mitetro.bhealth.widgets.dialog.FragmentWordMean
import io.mega.megablelib.MegaParse
import io.mega.megableparse.ParsedBPBean
import java.io.File
import java.util.Arrays
import java.util.Locale

class FragmentBpReportDetail : BaseFragment(), ScreenShotsUtils.OnSaveListener {

    lateinit var viewModel: ReportViewModel
    lateinit var yAxis: YAxis
    lateinit var xAxis: XAxis
    /**
     * Stays -1 when neither the saved state nor the arguments hold "_id"; onSaveInstanceState
     * writes it back so a recreated fragment reloads the same report.
     */
    private var _id: Int = -1
    /**
     * Report end time in seconds, multiplied by 1000 wherever DateUtils formats it; the formatted
     * day also becomes the name passed to saveReport.
     */
    private var endAt: Long = -1
    private var dialogShareTo: DialogShareTo? = null
    /**
     * Last option picked in the share dialog; 0 saves the picture, 3 shares the saved file, and
     * the asynchronous save callbacks branch on it.
     */
    private var type :Int = -1
    private var fragmentWordMean: FragmentWordMean? = null
    lateinit var res :ParsedBPBean

    override fun getLayoutId(): Int {
        return R.layout.fragment_bp_report_detail
    }

    override fun hasMsgLayout(): Boolean {
        return true
    }

    private fun dismissShareToDialog() {
        // Only dismisses when the dialog is currently attached to a fragment manager.
        if (dialogShareTo != null && dialogShareTo!!.isAdded) {
            dialogShareTo!!.dismissAllowingStateLoss()
        }
    }

    /**
     * Turns off zoom, highlighting, legend and description, and sets all viewport offsets to zero
     * so the trace fills the whole view. The y range is fixed to -2..2, so samples outside it fall
     * off the drawn area.
     */
    private fun initChart() {
        val leftOffset = 0f
        val rightOffset = 0f
        val topOffset = 0f
        val bottomOffset = 0f

        val lineChart = requireView().findViewById<LineChart>(R.id.chart)
        lineChart.apply {
            //scale
            setScaleEnabled(false)
            setPinchZoom(false)
            isDoubleTapToZoomEnabled = false
            isHighlightPerTapEnabled = false
            isHighlightPerDragEnabled = false

            axisRight.isEnabled = false

            description.isEnabled = false
            legend.isEnabled = false
            setViewPortOffsets(leftOffset, topOffset, rightOffset, bottomOffset)
            renderer = EcgChartRenderer(this, animator, viewPortHandler)

            yAxis = axisLeft.apply {
                setDrawAxisLine(false)
                setDrawLabels(false)
                gridColor = Color.parseColor("#B4EBFF")
                setDrawGridLines(false)
                axisMaximum = 2f
                axisMinimum = -2f
            }

            // The qualifier is needed because inside apply a bare xAxis is the chart's own
            // property; this stores it in the fragment's field.
            this@FragmentBpReportDetail.xAxis = xAxis.apply {
                position = XAxis.XAxisPosition.BOTH_SIDED
                setDrawLabels(false)
                setDrawAxisLine(false)
                gridColor = Color.parseColor("#B4EBFF")
                setDrawGridLines(false)
            }
        }
    }

    private fun share(path: String) {
        // An empty path or a file that no longer exists falls through to the share_fail toast.
        if (!TextUtils.isEmpty(path)) {
            val file = File(path)
            if (file.exists()) {
                val uri = FileUtils.getUri(context, path)
                val share = Intent()
                share.action = Intent.ACTION_SEND
                share.putExtra(Intent.EXTRA_STREAM, uri)
                // From Android N a content URI must be granted explicitly, or the receiving app
                // cannot read the file.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                }
                share.type = "message/rfc822"
                startActivity(Intent.createChooser(share, getString(R.string.share)))
                return
            }
        }
        showToast(R.string.share_fail)
    }

    override fun initViews2(savedInstanceState: Bundle?) {
        StatusBarUtil.setColor(activity, getColorCompat(R.color.color_E6F1F5), 0)
        Utils.lightModel(requireActivity())
        viewModel = ViewModelProvider(this).get(ReportViewModel::class.java)
        // Saved state wins over the arguments, so a fragment recreated by the system shows the
        // report it had before.
        _id = if (savedInstanceState!=null) {
            savedInstanceState.getInt("_id",-1)
        }else {
            requireArguments().getInt("_id",-1)
        }
        initChart()
        viewModel.loadReportBpReportById(_id)
        // The loading state stays until the observer in setListener switches to content or error.
        showMsgState(MsgLayout.MsgState.STATE_LOADING)
    }

    private fun showFragmentWordMean(type: Int) {
        // One dialog instance is reused; the isAdded check stops a second tap from showing it
        // twice. The type argument picks the explanation: 9 for the pressure values, 10 for the
        // ECG.
        if (fragmentWordMean==null) {
            fragmentWordMean = FragmentWordMean()
        }
        if (fragmentWordMean!!.isAdded) {
            return
        }
        val bundle = Bundle()
        bundle.putInt("type", type)
        fragmentWordMean!!.arguments = bundle
        fragmentWordMean!!.show(childFragmentManager)
    }

    override fun setListener() {
        requireView().findViewById<TitleBar>(R.id.titleBar).setOnTitleBarListener(object :TitleBar.OnTitleBarListener{
            override fun onLeftIvClick() {
                finishActivity()
            }

            override fun onRightIvClick() {
                showShareToDialog()
            }

        })
        requireView().findViewById<LinearLayout>(R.id.ll_bp_value).setOnClickListener {
            showFragmentWordMean(9)
        }
        requireView().findViewById<LinearLayout>(R.id.ll_ecg).setOnClickListener {
            showFragmentWordMean(10)
        }
        viewModel.loadReportDetailRes.observe(viewLifecycleOwner){
            // Content is shown first on every result; the failure branch then replaces it with the
            // error state. A success holding null returns here, leaving the views with their
            // layout defaults.
            showMsgState(MsgLayout.MsgState.STATE_CONTENT)

            if(it.isSuccess){
                val res = it.getOrNull() ?: return@observe
                endAt = res.endAt
                requireView().findViewById<TextView>(R.id.tv_date).text = DateUtils.formatYMDHHmmss(endAt*1000)
                // The end time becomes an integer for the parser, e.g. "14:05" becomes "1405" and
                // then 1405.
                val timeStr = DateUtils.formatTimestampToEnHm(endAt * 1000)
                val timeStr1 = timeStr.replace(":","")
                val timeStr2 = timeStr1.trim()
                val timeStr3 = timeStr2.toInt()
                // A startAt of 0 means no start time, and tv_start keeps its layout text.
                if(res.startAt!=0L){
                   requireView().findViewById<TextView>(R.id.tv_start).text = DateUtils.formatTimestampToEnHm(res.startAt*1000)
                }
                requireView().findViewById<TextView>(R.id.tv_end).text = DateUtils.formatTimestampToEnHm(res.endAt*1000)
                requireView().findViewById<TextView>(R.id.tv_sbp_value).text = String.format(Locale.getDefault(),"%.1f",res.SBP)
                requireView().findViewById<TextView>(R.id.tv_dbp_value).text = String.format(Locale.getDefault(),"%.1f",res.DBP)
                requireView().findViewById<TextView>(R.id.tv_pr_value).text = res.avgPr.toString()
                val data = res.data
                if (data != null && data.isNotEmpty()) {
                    // The configured SBP and DBP are widened to Double for the parser; only the
                    // chEcg channel of the result is used below.
                    val bean = MegaParse.parseBPressureData(data, data.size, timeStr3, res.configSBP.toDouble(), res.configDBP.toDouble())
                    val ats = bean.chEcg
                    var max = 0f
                    var min = 0f
                    val entries: MutableList<Entry> = ArrayList()
                    val lineDataSet = LineDataSet(entries, "")

                    //设置数据1  参数1：数据源 参数2：图例名称
                    lineDataSet.color = Color.parseColor("#5AA3BD")
                    lineDataSet.lineWidth = 1f //设置线宽
                    lineDataSet.setDrawCircles(false)
                    lineDataSet.setDrawValues(false)
                    // plot the last 400 ECG samples, or all of them when there are fewer
                    for (i in maxOf(ats.size - 400, 0) until ats.size) {
                        // The first plotted sample seeds both max and min, so the starting 0
                        // values do not skew the range.
                        if (i == maxOf(ats.size - 400, 0)) {
                            max = bean.chEcg[i]
                            min = max
                        } else {
                            max = Math.max(bean.chEcg[i], max)
                            min = Math.min(bean.chEcg[i], min)
                        }
                        lineDataSet.addEntry(Entry(i.toFloat(), bean.chEcg[i]))
                    }
                    val line = LineData(lineDataSet)
                    requireView().findViewById<LineChart>(R.id.chart).data = line
                }
            }else{
                Log.e(TAG,"load report error:${it.exceptionOrNull()}")
                showMsgState(MsgLayout.MsgState.STATE_ERROR)
            }
        }

    }


    fun showShareToDialog(){
        if (dialogShareTo == null) {
            dialogShareTo = DialogShareTo()
        }
        // Dismissing first keeps a visible dialog from being shown a second time by the show call
        // below.
        dismissShareToDialog()
        dialogShareTo?.run {
            setOnSelectListener(object : BaseBottomDialog.OnMenuItemClickListener<Int> {
                override fun onMenuItemClick(t: Int) {
                    type = t!!
                    // Only saving needs write-storage permission. When it is missing the request
                    // is made with code 2 and the save is resumed from onRequestPermissionsResult.
                    if(type==0 && ContextCompat.checkSelfPermission(this@FragmentBpReportDetail.requireContext(),Manifest.permission.WRITE_EXTERNAL_STORAGE)!=PackageManager.PERMISSION_GRANTED){
                        //申请权限
                        this@FragmentBpReportDetail.requestPermissions(arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),2)
                        return
                    }
                    // The first argument is true when saving and false when sharing; R.id.ll_bp
                    // inside the scroll view is the region captured into the image, named by the
                    // report's day.
                    ScreenShotsUtils.getInstance(this@FragmentBpReportDetail.context).saveReport(
                        type == 0,
                        this@FragmentBpReportDetail.context,
                        this@FragmentBpReportDetail.requireView().findViewById<NestedScrollView>(R.id.scrollView),
                        R.id.ll_bp,
                        DateUtils.formatYMD(endAt * 1000),
                        this@FragmentBpReportDetail
                    )
                }
            })
            show(this@FragmentBpReportDetail.childFragmentManager)
        }
    }

    /**
     * Repeats the save that showShareToDialog deferred, using the stored `type`. A denial or empty
     * result does nothing and shows no message.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        Log.d(TAG,"onRequestPermissionsResult() ${Arrays.toString(grantResults)}")
        if(grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED){
            ScreenShotsUtils.getInstance(context).saveReport(
                type == 0,
                context,
                requireView().findViewById<NestedScrollView>(R.id.scrollView),
                R.id.ll_bp,
                DateUtils.formatYMD(endAt * 1000),
                this
            )
        }
    }


    override fun onSaveInstanceState(outState: Bundle) {
        outState.putInt("_id", _id)
        super.onSaveInstanceState(outState)
    }

    override fun onDestroyView() {
        dismissShareToDialog()
        fragmentWordMean?.dismiss()
        super.onDestroyView()
    }

    override fun onStartSave() {
        // The progress text depends on `type`: save_pic for saving, sharing for any other option.
        if (type == 0) {
            showProgressDialog(getString(R.string.save_pic))
        } else {
            showProgressDialog(getString(R.string.sharing))
        }
    }

    /**
     * Work is posted to the UI thread so the dialog and toast calls run there. Type 0 only
     * confirms the save, type 3 hands the file to share, and any other type just closes the
     * progress dialog.
     */
    override fun onSuccess(filePath: String?) {
        activity?.runOnUiThread {
            dismissProgressDialog()
            when (type) {
                0 -> {
                    showToast(R.string.save_successful)
                }
                3 -> share(filePath!!)
            }
        }
    }

    override fun onFailed(e: Throwable?) {
        activity?.runOnUiThread {
            dismissProgressDialog()
            // The failure toast follows the same split as onStartSave: save_failed for type 0,
            // share_fail otherwise.
            showToast(if (type == 0) R.string.save_failed else R.string.share_fail)
        }
    }

    companion object {
        /**
         * Puts the id under "_id", the key initViews2 reads, and opens this fragment inside
         * StackActivity.
         */
        fun start(fragment: Fragment, _id: Int) {
            val bundle = Bundle()
            bundle.putInt("_id", _id)
            StackActivity.launch(fragment, FragmentBpReportDetail::class.java, bundle)
        }
    }

}
