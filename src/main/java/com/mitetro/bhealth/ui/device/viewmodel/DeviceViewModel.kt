/*
 * Sends device bind, unbind and update requests through the shared DataRepository and reports each
 * outcome on its own LiveData as a Kotlin Result, holding either the value or the thrown error.
 * Screens observe the three fields rather than the calls. postValue hands results to the main
 * thread, so the callbacks may run on any thread.
 */
package com.mitetro.bhealth.ui.device.viewmodel

import android.annotation.SuppressLint

import androidx.lifecycle.MutableLiveData

import cn.leancloud.AVObject

import com.mitetro.bhealth.base.BaseViewModel
import com.mitetro.bhealth.bean.server.BoundDeviceEntity
import com.mitetro.bhealth.data.DataRepository
import com.mitetro.bhealth.utils.DeviceManage

class DeviceViewModel : BaseViewModel() {

    /**
     * Holds the server object returned by a bind, or the error that failed it.
     */
    val resBindDevice = MutableLiveData<Result<AVObject>>()
    val resUnbindDevice = MutableLiveData<Result<Boolean>>()
    val resUpdateDevice = MutableLiveData<Result<Boolean>>()

    @SuppressLint("CheckResult")
    fun bindDevice(entity: BoundDeviceEntity) {
        DataRepository.instance
            .bindDevice(entity)
            .subscribe({
                // A successful bind also asks DeviceManage to check versions before the bound
                // object is posted.
                DeviceManage.get().checkVersions()
                resBindDevice.postValue(Result.success(it))
            }, {
                resBindDevice.postValue(Result.failure(it))
            })
    }

    @SuppressLint("CheckResult")
    fun unbindDevice(objectId: String) {
        DataRepository.instance
            .unbindDevice(objectId)
            .subscribe({
                // On success this posts a fixed true, so the value the repository emits is not
                // passed on; updateDeviceInfo does the same.
                resUnbindDevice.postValue(Result.success(true))
            }, {
                resUnbindDevice.postValue(Result.failure(it))
            })
    }

    @SuppressLint("CheckResult")
    fun updateDeviceInfo(objectId: String, params: HashMap<String, Any>) {
        DataRepository.instance
            .updateDeviceInfo(objectId, params)
            .subscribe({
                resUpdateDevice.postValue(Result.success(true))
            }, {
                resUpdateDevice.postValue(Result.failure(it))
            })
    }

}
