/*
 * Runs report and temperature queries through the repositories' Rx streams and publishes each
 * outcome as a Kotlin Result on a LiveData: success carries the emitted value and failure carries
 * the error. A caller invokes a load or delete method and observes the matching field. The three
 * detail loaders all post to loadReportDetailRes, so an observer cannot tell which loader produced
 * a value, and the value posted last is the one that stays. postValue is used because it may be
 * called from any thread, whichever one the streams deliver on.
 */
package com.mitetro.bhealth.ui.report.viewmodel

import android.annotation.SuppressLint
import android.text.TextUtils

import androidx.lifecycle.MutableLiveData

import com.mitetro.bhealth.base.BaseViewModel
import com.mitetro.bhealth.bean.SleepTemperature
import com.mitetro.bhealth.bean.server.RingSportEntity
import com.mitetro.bhealth.data.DataRepository
import com.mitetro.bhealth.data.LocalRepository
import com.mitetro.bhealth.data.RemoteRepository
import com.mitetro.bhealth.utils.Log

class ReportViewModel : BaseViewModel() {
    /**
     * The list inside a success may itself be null, so observers must handle a successful result
     * with no list.
     */
    val loadReportsRes = MutableLiveData<Result<List<RingSportEntity>?>>()

    val loadReportDetailRes = MutableLiveData<Result<RingSportEntity>>()

    val loadTemperaturesRes = MutableLiveData<Result<SleepTemperature>>()

    val deleteReportRes = MutableLiveData<Result<Boolean>>()

    /**
     * Posts the Boolean emitted by the local delete, or the first error from either step.
     */
    @SuppressLint("CheckResult")
    fun deleteReport(_id: Int, objectId: String) {
        // An empty objectId skips the remote call entirely and deletes only the local row found by
        // _id.
        if (TextUtils.isEmpty(objectId)) {
            LocalRepository.instance.deleteReport(_id)
                .subscribe ({b -> deleteReportRes.postValue(Result.success(b)) }
                    ,{e-> deleteReportRes.postValue(Result.failure(e))})
        } else {
            // The local delete runs only after the remote delete emits; if the remote call errors,
            // flatMap never reaches the local step and the row stays on the device while the error
            // is posted.
            RemoteRepository.instance.deleteReport(objectId)
                .flatMap {
                    LocalRepository.instance.deleteReport(_id)
                }.subscribe ({b -> deleteReportRes.postValue(Result.success(b)) }
                    ,{e-> deleteReportRes.postValue(Result.failure(e))})
        }
    }

    @SuppressLint("CheckResult")
    fun loadReportBpReportById(_id: Int) {
        // The catch covers exceptions thrown synchronously while the stream is built or
        // subscribed, which would otherwise bypass the error callback and never reach observers.
        try {
            DataRepository.instance.loadReportBpReportById(_id).subscribe({
                loadReportDetailRes.postValue(Result.success(it))
            },{e-> loadReportDetailRes.postValue(Result.failure(e))})
        } catch (e: Exception) {
            loadReportDetailRes.postValue(Result.failure(e))
        }
    }

    @SuppressLint("CheckResult")
    fun loadReportById(_id: Int) {
        try {
            DataRepository.instance.loadReportById(_id).subscribe({
                loadReportDetailRes.postValue(Result.success(it))
            },{e-> loadReportDetailRes.postValue(Result.failure(e))})
        } catch (e: Exception) {
            loadReportDetailRes.postValue(Result.failure(e))
        }
    }

    @SuppressLint("CheckResult")
    fun loadReportByObjectId(objectId: String) {
        try {
            DataRepository.instance.loadReportByObjectId(objectId).subscribe({
                loadReportDetailRes.postValue(Result.success(it))
            },{e-> loadReportDetailRes.postValue(Result.failure(e))})
        } catch (e: Exception) {
            loadReportDetailRes.postValue(Result.failure(e))
        }
    }

    @SuppressLint("CheckResult")
    fun loadReports(endAt: Long) {
        val startTime = System.currentTimeMillis()
        DataRepository.instance.loadReports(endAt).subscribe({
            // Integer division truncates to whole seconds, so a 1500 ms load logs as 1s and
            // anything under a second logs as 0s.
            Log.i(TAG,"load list cost:${(System.currentTimeMillis()-startTime)/1000}s")
            loadReportsRes.postValue(Result.success(it))
        },{e-> loadReportsRes.postValue(Result.failure(e))})
    }

    @SuppressLint("CheckResult")
    fun loadTemperature(start: Long, end: Long, dataSynced: Boolean) {
        DataRepository.instance
            .loadTemperaturesByTime(start, end, dataSynced)
            .subscribe(
                {
                    loadTemperaturesRes.postValue(Result.success(it))
                },{e->loadTemperaturesRes.postValue(Result.failure(e))}
                )
    }
}
