/*
 * Wraps two account deactivation requests for the UI. Each method calls the repository, logs the
 * outcome and posts it as a Result on its own LiveData. Because each flow has its own field, one
 * flow's result never overwrites the other's.
 */
package com.mitetro.bhealth.ui.account.viewmodel

import android.annotation.SuppressLint
import android.util.Log
import androidx.lifecycle.MutableLiveData
import com.mitetro.bhealth.base.BaseViewModel
import com.mitetro.bhealth.bean.AccountDeactivated
import com.mitetro.bhealth.data.DataRepository

class UserViewModel : BaseViewModel() {

    var saveResult = MutableLiveData<Result<Boolean>>()
    var saveAvatarResult = MutableLiveData<Result<String>>()

    /**
     * On success this holds the list returned by the repository unchanged, and an empty list still
     * counts as success.
     */
    var checkAccountDeactivatedResult =
        MutableLiveData<Result<List<AccountDeactivated>>>()

    var requestAccountDeactivatedResult = MutableLiveData<Result<Boolean>>()

    @SuppressLint("CheckResult")
    fun checkAccountDeactivated(userId: String) {
        DataRepository.instance
            .checkAccountDeactivated(userId)
            .subscribe(
                {
                    Log.d(TAG, "check account deactivated success.")
                    checkAccountDeactivatedResult.postValue(Result.success(it))
                },
                {
                    // The throwable's text is appended to the message, so the error detail appears
                    // in the log line itself.
                    Log.e(TAG, "check account deactivated error.$it")
                    checkAccountDeactivatedResult.postValue(Result.failure(it))
                }
            )
    }

    /**
     * Only completion matters here: whatever the request emits is ignored, and success is posted
     * as true.
     */
    @SuppressLint("CheckResult")
    fun requestToDeactivateAccount(userId: String, patientId: String, account: String) {
        DataRepository.instance
            .requestToDeactivateAccount(userId, patientId, account)
            .subscribe(
                {
                    Log.d(TAG, "request to account deactivated success.")
                    requestAccountDeactivatedResult.postValue(Result.success(true))
                },
                {
                    Log.e(TAG, "request to account deactivated error.$it")
                    requestAccountDeactivatedResult.postValue(Result.failure(it))
                }
            )
    }
}
