package com.mitetro.bhealth.ui.main.view

import android.annotation.SuppressLint
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.lifecycle.ViewModelProvider

import cn.leancloud.AVObject

import com.mitetro.bhealth.R
import com.mitetro.bhealth.base.BaseFragment
import com.mitetro.bhealth.bean.event.MsgEvent
import com.mitetro.bhealth.db.DBManager
import com.mitetro.bhealth.ring.utils.BleManage
import com.mitetro.bhealth.ring.utils.DataManager
import com.mitetro.bhealth.ui.main.viewmodel.MainViewModel
import com.mitetro.bhealth.utils.DeviceManage
import com.mitetro.bhealth.utils.Log
import com.mitetro.bhealth.widgets.MsgLayout

import io.mega.megablelib.enums.MegaBleBattery
import io.reactivex.Observable
import io.reactivex.ObservableOnSubscribe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer

import org.greenrobot.eventbus.EventBus

class HomeFragment : BaseFragment(), BleManage.OnUploadDataListener {

    private lateinit var viewModel: MainViewModel

    /**
     * Set while a run of record uploads is in progress; cleared when the query finds no record
     * left.
     */
    private var isUploading = false
    /**
     * Number of records to upload in the current run, read once at its start; 0 means no run has
     * started.
     */
    private var uploadCount = 0L
    /**
     * 1-based position of the record being uploaded in the current run.
     */
    private var uploadIndex = 0

    /**
     * Uploads the stored ring records one at a time, calling itself again after each
     * record until none is left, and keeps the upload progress views up to date.
     */
    @SuppressLint("CheckResult")
    private fun uploadData(isBackground: Boolean) {
        // Only a successful upload marks a record as uploaded, so a failed record is still pending
        // after its attempt.
        val ringSportEntity = DBManager.getInstance().singleNotUploadedData
        if (ringSportEntity == null) {
            if (isUploading) {
                isUploading = false
                Log.i(TAG, "upload data success, count:$uploadCount")
                uploadCount = 0
                DataManager.getInstance().checkNotSynchronizedData()
            } else {
                Log.i(TAG, "no data to upload")
                DataManager.getInstance().checkNotSynchronizedData()
                isUploading = false
                // For ring version 0 with the battery charging, full or low, this returns before
                // the tip update and before live mode is turned back on.
                if (DeviceManage.get().getRingVersion() == 0) {
                    if (BleManage.getInstance().getBatteryStatus() == MegaBleBattery.charging.ordinal) {
                        return
                    }
                    if (BleManage.getInstance().getBatteryStatus() == MegaBleBattery.full.ordinal) {
                        return
                    }
                    if (BleManage.getInstance().getBatteryStatus() == MegaBleBattery.lowPower.ordinal) {
                        return
                    }
                }
            }
            updateUploadTip(isBackground)
            if (!isBackground) BleManage.getInstance().toggleLive(true)
            return
        }
        isUploading = true
        // A zero count marks the first record of a run. The pending total is read here so later
        // records do not change it.
        if (uploadCount == 0L) {
            Log.i(TAG, "start upload data")
            uploadCount = DBManager.getInstance().notUploadedDataCount
            if (visible && !isBackground) {
                view!!.findViewById<LinearLayout>(R.id.ll_btn).visibility = View.GONE
                view!!.findViewById<CardView>(R.id.card_bp).visibility = View.GONE
                view!!.findViewById<ProgressBar>(R.id.progressBar).visibility = View.VISIBLE
                view!!.findViewById<TextView>(R.id.tv_connect_state).text = getString(R.string.ready_upload)
                view!!.findViewById<TextView>(R.id.tv_connect_state).visibility = View.VISIBLE
            }
        } else {
            // Failed records stay pending, so this bound, not an empty query, ends a run that had
            // failures. It also resets the counters and restores the buttons.
            if (uploadIndex >= uploadCount) {
                uploadIndex = 0
                uploadCount = 0
                updateUploadTip(isBackground)
                view!!.findViewById<TextView>(R.id.tv_connect_state).visibility = View.GONE
                view!!.findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
                view!!.findViewById<LinearLayout>(R.id.ll_btn).visibility = View.VISIBLE
                checkShowTemperatureBtn()
                return
            }
        }
        // With a count of 5, the tip reads 1/5 through 5/5.
        uploadIndex++
        Log.i(
            TAG,
            String.format(getString(R.string.uploading_report_tip), uploadIndex, uploadCount)
        )
        view!!.findViewById<TextView>(R.id.tv_upload_report_tip).text =
            String.format(getString(R.string.uploading_report_tip), uploadIndex, uploadCount)
        // Clears any earlier append text and its click and paint flags before the progress tip is
        // shown.
        view!!.findViewById<TextView>(R.id.tv_upload_report_tip_append).text = ""
        view!!.findViewById<TextView>(R.id.tv_upload_report_tip_append).isClickable = false
        view!!.findViewById<TextView>(R.id.tv_upload_report_tip_append).paint.flags = 0
        view!!.findViewById<LinearLayout>(R.id.ll_upload_tip).visibility = View.VISIBLE
        // Emits true when the record has no patientId, so the next step must look up the patient
        // first.
        Observable.create(ObservableOnSubscribe<Boolean> { e ->
            if (TextUtils.isEmpty(ringSportEntity.patientId)) {
                Log.i(
                    TAG,
                    "data patientId is empty, need search patient info"
                )
                e.onNext(true)
            } else {
                Log.i(TAG, "data patientId is not empty:" + ringSportEntity.patientId)
                e.onNext(false)
            }
        })
            .flatMap(UploadDataStep2(this, ringSportEntity))
            .flatMap(UploadDataStep3(ringSportEntity))
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(Consumer<AVObject> {
                // Marks this record uploaded so the next query returns a different one.
                val dataUploaded = DBManager.getInstance().dataUploaded(ringSportEntity)
                Log.d(
                    TAG,
                    "onSuccess: upload success _id=" + ringSportEntity._id + " update res=" + dataUploaded + ", startAt:" + ringSportEntity.startAt
                )
                // Only the last record of the run triggers the final dialog, toast and
                // device-state handling.
                if (uploadIndex.toLong() == uploadCount) {
                    if (!isBackground) {
                        dismissProgressDialog()
                        if (visible) showToast(R.string.upload_success)
                        EventBus.getDefault().post(MsgEvent(116))
                        Log.d(TAG, "no Upload data")
                        val ringVersion = DeviceManage.get().getRingVersion()
                        if (ringVersion == 0) {
                            updateState()
                        }
                        if (BleManage.getInstance().getMegaV2Mode() != null) {
                            // With mode 4 the state is refreshed instead of turning live mode back
                            // on.
                            if (BleManage.getInstance().getMegaV2Mode().mode == 4) {
                                updateState()
                            } else {
                                BleManage.getInstance().toggleLive(true)
                            }
                        } else {
                            BleManage.getInstance().toggleLive(true)
                        }
                    } else {
                        fillReportData()
                    }
                    Log.i(
                        TAG,
                        "onSuccess:update upload tip"
                    )
                }
                // Moves on to the next record. The next call ends the run through the empty-query
                // or index branch.
                uploadData(isBackground)
            }, Consumer<Throwable> { throwable ->
                Log.d(
                    TAG,
                    "onError: upload fail:$throwable _id=${ringSportEntity._id}"
                )
                if (uploadIndex.toLong() == uploadCount) {
                    if (!isBackground) {
                        dismissProgressDialog()
                        if (visible) showToast(R.string.upload_failed)
                        if (DeviceManage.get().getRingVersion() == 0) {
                            updateState()
                        }
                        if (BleManage.getInstance().getMegaV2Mode() != null) {
                            if (BleManage.getInstance().getMegaV2Mode().mode == 4) {
                                updateState()
                                view!!.findViewById<TextView>(R.id.tv_connect_state).visibility = View.GONE
                                view!!.findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
                                view!!.findViewById<LinearLayout>(R.id.ll_btn).visibility = View.VISIBLE
                                checkShowTemperatureBtn()
                            } else {
                                BleManage.getInstance().toggleLive(true)
                            }
                        } else {
                            BleManage.getInstance().toggleLive(true)
                        }
                    } else {
                        fillReportData()
                    }
                    Log.i(
                        TAG,
                        "onError:update upload tip"
                    )
                }
                // A failure does not stop the run: the remaining records are still attempted.
                uploadData(isBackground)
            })
    }

    override fun initData(savedInstanceState: Bundle?) {
        Log.i(TAG, "init")
        // The view model must exist before loadHomeData is called below.
        viewModel = ViewModelProvider(this).get(MainViewModel::class.java)
        EventBus.getDefault().register(this)
        // Registers this fragment for upload callbacks from BleManage.
        BleManage.getInstance().register(this)
        showMsgState(MsgLayout.MsgState.STATE_LOADING)
        viewModel.loadHomeData()
    }
}
