/*
 * Maps the Boolean from the patient step to the remote upload of the entity given at construction.
 * The value is not checked, so false also leads to an upload.
 */
package com.mitetro.bhealth.ui.main.view

import cn.leancloud.AVObject

import com.mitetro.bhealth.bean.server.RingSportEntity
import com.mitetro.bhealth.data.RemoteRepository

import io.reactivex.Observable
import io.reactivex.functions.Function

class RingDataUploadMapper(private val entity: RingSportEntity) : Function<Boolean, Observable<out AVObject>> {
    override fun apply(ready: Boolean): Observable<out AVObject> {
        return RemoteRepository.instance.uploadRingData(entity)
    }
}
