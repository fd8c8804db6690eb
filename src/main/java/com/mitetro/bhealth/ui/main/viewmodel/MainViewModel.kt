/*
 * Runs three repository calls and publishes each outcome as a kotlin Result in its own LiveData,
 * so an observer reads success or the error from one value instead of two callbacks.
 */
package com.mitetro.bhealth.ui.main.viewmodel

import android.annotation.SuppressLint

import androidx.lifecycle.MutableLiveData

import com.mitetro.bhealth.base.BaseViewModel
import com.mitetro.bhealth.bean.HomeData
import com.mitetro.bhealth.data.DataRepository

import kotlin.Result

class MainViewModel : BaseViewModel() {

    /**
     * Each field receives only the outcome of its matching method below; postValue lets the
     * subscribe callbacks deliver from any thread.
     */
    val loadHomeDataRes = MutableLiveData<Result<HomeData>>()
    val updateHomeDataRes = MutableLiveData<Result<HomeData>>()
    val updateTokenRes = MutableLiveData<Result<Boolean>>()

    @SuppressLint("CheckResult")
    fun loadHomeData() {
        DataRepository.instance.loadHomeData()
            .subscribe({
                loadHomeDataRes.postValue(Result.success(it))
            }, {
                loadHomeDataRes.postValue(Result.failure(it))
            })
    }
    /**
     * The token update carries no payload back, so success is posted as true and only a failure
     * holds detail.
     */
    @SuppressLint("CheckResult")
    fun updateDeviceToken(objectId:String,token:String){
        DataRepository.instance.updateDeviceToken(objectId,token)
            .subscribe({
                updateTokenRes.postValue(Result.success(true))
            }, {
                updateTokenRes.postValue(Result.failure(it))
            })
    }


    @SuppressLint("CheckResult")
    fun updateHomeData() {
        DataRepository.instance.updateHomeData()
            .subscribe({
                updateHomeDataRes.postValue(Result.success(it))
            }, {
                updateHomeDataRes.postValue(Result.failure(it))
            })
    }
}
