/*
 * Shows the latest daily ring records from DBManager. A loading state holds until the query emits,
 * which then gives an empty state, an error state, or the date, the summed steps, the derived
 * calories and a bar chart of steps per record. The subscription starts in initViews2 and delivers
 * on the main thread, where showDaily fills the views. It is disposed in onDestroyView so that
 * results stop arriving once the view is gone.
 */
package com.mitetro.bhealth.ui.report.view

import android.content.Context
import android.os.Bundle
import android.widget.TextView
import com.github.mikephil.charting.charts.BarChart
import com.github.mikephil.charting.data.BarData
import com.github.mikephil.charting.data.BarDataSet
import com.github.mikephil.charting.data.BarEntry
import com.mitetro.bhealth.R
import com.mitetro.bhealth.base.BaseFragment
import com.mitetro.bhealth.bean.server.RingDailyEntity
import com.mitetro.bhealth.db.DBManager
import com.mitetro.bhealth.ring.utils.chart.ChartUtils
import com.mitetro.bhealth.utils.DateUtils
import com.mitetro.bhealth.utils.IntentUtils
import com.mitetro.bhealth.utils.StrategyUtil
import com.mitetro.bhealth.widgets.MsgLayout
import com.mitetro.bhealth.widgets.TitleBar
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import java.util.Locale

/**
 * Steps and calories of the latest day the ring recorded, with the steps of each daily record.
 */
class FragmentDailyReportDetail : BaseFragment() {
    private var disposable: Disposable? = null

    override fun getLayoutId() = R.layout.fragment_daily_report_detail

    override fun hasMsgLayout() = true

    override fun initViews2(savedInstanceState: Bundle?) {
        requireView().findViewById<TitleBar>(R.id.titleBar).setOnTitleBarListener(object : TitleBar.OnTitleBarListener {
            override fun onLeftIvClick() {
                finishActivity()
            }
        })
        showMsgState(MsgLayout.MsgState.STATE_LOADING)
        // observeOn moves the result to the main thread because showDaily touches views; any error
        // becomes the error state.
        disposable = DBManager.getInstance().latestRingDailyData
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ showDaily(it) }, { showMsgState(MsgLayout.MsgState.STATE_ERROR) })
    }

    private fun showDaily(list: List<RingDailyEntity>) {
        if (list.isEmpty()) {
            showMsgState(MsgLayout.MsgState.STATE_EMPTY)
            return
        }
        showMsgState(MsgLayout.MsgState.STATE_CONTENT)
        // Steps from every record are summed, so the calorie figure covers the whole list and not
        // only the first record.
        val total = list.sumOf { it.steps }
        // The first record is the newest and supplies the date; its end value is multiplied by
        // 1000 before formatting.
        requireView().findViewById<TextView>(R.id.tv_daily_date).text = DateUtils.friendlyDate(list[0].end * 1000)
        requireView().findViewById<TextView>(R.id.tv_steps).text = total.toString()
        requireView().findViewById<TextView>(R.id.tv_calorie_value).text =
            String.format(Locale.ENGLISH, "%.1f kcal", StrategyUtil.calculateCalorie(total))
        val chart = requireView().findViewById<BarChart>(R.id.chart_steps)
        ChartUtils.initBarChart(chart)
        // The records come newest first; the chart runs oldest to newest.
        val entries = list.reversed().mapIndexed { i, daily -> BarEntry(i.toFloat(), daily.steps.toFloat()) }
        chart.data = BarData(BarDataSet(entries, ""))
    }

    override fun onDestroyView() {
        disposable?.dispose()
        super.onDestroyView()
    }

    companion object {
        fun start(context: Context) {
            IntentUtils.startFragment(context, FragmentDailyReportDetail::class.java)
        }
    }
}
