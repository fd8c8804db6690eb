/*
 * Shows the user's reports as an expandable list that ReportViewModel fills, and opens a detail
 * screen chosen by report type when a row is tapped. Reports load when the view is created, on
 * pull-to-refresh, when the error view is tapped and on refresh events posted by others. Each load
 * result arrives through loadReportsRes, which replaces the rows and sets the message-layout
 * state. A long press asks before deleting and stores the row in deletePosition. deleteReportRes
 * then removes that row and broadcasts a refresh event, and postingOwnEvent stops this fragment
 * from handling that event itself.
 */
package com.mitetro.bhealth.ui.report.view

import android.content.DialogInterface
import android.os.Bundle
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.mitetro.bhealth.bean.MsgType
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import com.mitetro.bhealth.R
import com.mitetro.bhealth.adapter.ReportAdapter
import com.mitetro.bhealth.base.BaseFragment
import com.mitetro.bhealth.bean.constants.Constants
import com.mitetro.bhealth.bean.event.MsgEvent
import com.mitetro.bhealth.ring.bean.event.RingMsgEvent
import com.mitetro.bhealth.ui.report.viewmodel.ReportViewModel
import com.mitetro.bhealth.utils.Log
import com.mitetro.bhealth.widgets.MsgLayout
import kotlinx.android.synthetic.main.fragment_report_list.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class FragmentReportList : BaseFragment() {

    companion object {
        fun newInstance(): FragmentReportList {
            val fragmentReportMonth = FragmentReportList()
            // The bundle is empty, so the fragment reads no arguments.
            val bundle = Bundle()
            fragmentReportMonth.arguments = bundle
            return fragmentReportMonth
        }
    }

    lateinit var adapter: ReportAdapter;

    override fun hasMsgLayout() = true

    override fun getLayoutId() = R.layout.fragment_report_list

    /**
     * setListener uses adapter and viewModel, so both lateinit fields must be assigned here first.
     * loadReports gets the current time in whole seconds, for example 5,999 ms becomes 5.
     */
    override fun initViews2(savedInstanceState: Bundle?) {
        Log.i(TAG, "initViews()")
        EventBus.getDefault().register(this)
        viewModel = ViewModelProvider(this).get(ReportViewModel::class.java)
        refreshLayout.setEnableLoadMore(false)
        list.layoutManager = LinearLayoutManager(context)
        adapter = ReportAdapter()
        list.adapter = adapter
        showMsgState(MsgLayout.MsgState.STATE_LOADING)
        viewModel.loadReports(System.currentTimeMillis() / 1000)
    }

    /**
     * Unregistering here matches the registration in initViews2, so events stop once the view is
     * gone.
     */
    override fun onDestroyView() {
        hiddenMessageDialog()
        EventBus.getDefault().unregister(this)
        super.onDestroyView()
    }

    @Subscribe
    public fun onMsgEvent(event: MsgEvent) {
        // Only ACTION_REFRESH_REPORT posted from elsewhere triggers a reload. All other MsgEvents
        // are ignored.
        if (event.msgType == MsgType.ACTION_REFRESH_REPORT && !postingOwnEvent) {
            Log.i(TAG, "need refresh")
            // Clearing the rows empties the list at once, and the loadReportsRes observer fills it
            // again.
            adapter.data.clear()
            adapter.notifyDataSetChanged()
            viewModel.loadReports(System.currentTimeMillis() / 1000)
        }
    }

    private lateinit var viewModel: ReportViewModel

    var multiItemEntity: MultiItemEntity? = null

    override fun setListener() {
        // Only header rows react to child clicks, by toggling between expanded and collapsed.
        adapter.setOnItemChildClickListener { adapter, view, i ->
            multiItemEntity = this.adapter.getItem(i) as MultiItemEntity?
            if (multiItemEntity is ReportAdapter.Header) {
                if ((multiItemEntity as ReportAdapter.Header).isExpanded) {
                    this.adapter.collapse(i)
                } else {
                    this.adapter.expand(i)
                }
            }
        }
        adapter.setOnItemClickListener { adapter, view, i ->
            try {
                val item = this.adapter.data.get(i) as MultiItemEntity
                if (item is ReportAdapter.Header) {
                    return@setOnItemClickListener
                }
                if (item is ReportAdapter.Item) {
                    val dataType = item.entity.dataType
                    // dataType 1 opens sleep details, 2 workout, MODE_DAYTIME daytime, MODE_BP
                    // blood pressure and 10 HRV, all by _id. 7 opens the temperature report by
                    // objectId and endAt. Any other value does nothing.
                    if (dataType == 1) {
                        FragmentSleepReportDetail.start(this, item.entity._id)
                    } else if (dataType == 2) {
                        FragmentWorkoutReportDetail.start(this, item.entity._id)
                    } else if (dataType == Constants.MODE_DAYTIME) {
                        FragmentDaytimeReportDetail.start(this, item.entity._id)
                    } else if (dataType == Constants.MODE_BP) {
                        FragmentBpReportDetail.start(this, item.entity._id)
                    } else if (dataType == 10) {
                        FragmentHrvReportDetail.start(this, item.entity._id)
                    } else if (dataType == 7) {
                        FragmentTemperatureReport.start(this, item.entity.objectId, item.entity.endAt)
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        // Returns true on every path, headers and exceptions included, so the long press is always
        // consumed.
        adapter.setOnItemLongClickListener { adapter3, view, b ->
            try {
                val multiItemEntity = this@FragmentReportList.adapter.data.get(b)
                if (multiItemEntity is ReportAdapter.Header) {
                    return@setOnItemLongClickListener true
                }
                // The position is saved only when the user confirms, because the delete result
                // arrives later in the deleteReportRes observer. The objectId is passed only when
                // the report is marked uploaded.
                showCancelMessageDialog(
                    getString(R.string.delete_report),
                    getString(R.string.delete),
                    true,
                    DialogInterface.OnClickListener { di, i ->
                        deletePosition = b
                        showProgressDialog(R.string.deleting)
                        val data = adapter.data.get(b) as ReportAdapter.Item
                        if (data.entity.isUploaded) {
                            viewModel.deleteReport(
                                data.entity._id,
                                data.entity.objectId
                            )
                        } else
                            viewModel.deleteReport(
                                data.entity._id,
                                ""
                            )
                    }
                )
            } catch (e: java.lang.Exception) {
                e.printStackTrace()
            }

            return@setOnItemLongClickListener true
        }
        getMsgLayout().setOnMsgLayoutListener(object : MsgLayout.OnMsgLayoutListener {
            override fun onErrorViewClick() {
                // Tapping the error view shows the loading state again and retries the load.
                showMsgState(MsgLayout.MsgState.STATE_LOADING)
                viewModel.loadReports(System.currentTimeMillis() / 1000)
            }

            override fun onEmptyViewClick() {

            }

            override fun onLoadingViewClick() {
            }

        })
        refreshLayout.setOnRefreshListener(object : OnRefreshListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                // Pull-to-refresh reloads without clearing the rows, and the loadReportsRes
                // observer ends the refresh animation.
                viewModel.loadReports(System.currentTimeMillis() / 1000)
            }
        })
        // Every result ends a pending refresh. On success all rows are replaced and every header
        // is expanded. On failure the old rows stay and the error state is shown.
        viewModel.loadReportsRes.observe(this, Observer {
            if (refreshLayout.isRefreshing)
                refreshLayout.finishRefresh()
            if (it.isSuccess) {
                adapter.data.clear()
                val list = it.getOrNull()!!
                if (list == null || list.isEmpty()) {
                    showMsgState(MsgLayout.MsgState.STATE_EMPTY)
                } else {
                    adapter.addData(list)
                    adapter.expandAll()
                    showMsgState(MsgLayout.MsgState.STATE_CONTENT)
                }
            } else {
                Log.e(TAG, "load report error:$it")
                showMsgState(MsgLayout.MsgState.STATE_ERROR)
            }
        })
        viewModel.deleteReportRes.observe(this, Observer {
            // The progress dialog is closed for success and failure alike.
            dismissProgressDialog()
            if (it.isSuccess) {
                adapter.removeData(deletePosition)
                // The flag is true only during the post. A default @Subscribe method runs on the
                // posting thread inside post, so this fragment's onMsgEvent sees true and skips
                // the reload while other subscribers reload.
                postingOwnEvent = true
                EventBus.getDefault().post(MsgEvent(MsgType.ACTION_REFRESH_REPORT))
                postingOwnEvent = false
                // Deleting the last report switches to the empty state.
                if (adapter.data.isEmpty()) {
                    getMsgLayout().show(MsgLayout.MsgState.STATE_EMPTY)
                }
            } else {
                Log.e(TAG, "delete report error:" + it.exceptionOrNull())
                showToast(R.string.delete_fail)
            }
        })
    }

    /**
     * Stays -1 until the user first confirms a delete.
     */
    var deletePosition = -1

    private var postingOwnEvent = false

}
