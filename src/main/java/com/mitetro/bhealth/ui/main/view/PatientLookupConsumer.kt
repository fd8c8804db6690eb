/*
 * Handles the result of the patient query started by PatientSearchSubscribe and fills the entity
 * held by that subscriber's mapper with a patient id and an institution id. Only the first result
 * is parsed. An empty list, or a parse that returns null, falls back to UserLab's patientId and
 * userId and to the stored megaringIntitutionsId. The entity is then saved through DBManager, and
 * that call's Boolean result is emitted on the given emitter.
 */
package com.mitetro.bhealth.ui.main.view

import android.text.TextUtils

import cn.leancloud.AVObject

import com.mitetro.bhealth.bean.UserLab
import com.mitetro.bhealth.db.DBManager
import com.mitetro.bhealth.db.LocalUserEntity
import com.mitetro.bhealth.utils.Log
import com.mitetro.bhealth.utils.ParseObjectUtils
import com.mitetro.bhealth.utils.sp.InAppUtils

import io.reactivex.ObservableEmitter
import io.reactivex.functions.Consumer

class PatientLookupConsumer(private val subscriber: PatientSearchSubscribe, private val emitter: ObservableEmitter<Boolean>) : Consumer<List<out AVObject>> {
    override fun accept(avObjects: List<out AVObject>) {
        var localPatient: LocalUserEntity? = null
        if (!avObjects.isEmpty()) {
            //find patient
            localPatient = ParseObjectUtils.parsePatient(avObjects[0])
        }


        if (localPatient == null) {

            Log.i(subscriber.mapper.fragment.TAG, "can't find patient info, userId:${subscriber.mapper.entity.userId}")
            // userId is also overwritten, so the entity is saved under UserLab's current user.
            subscriber.mapper.entity.patientId = UserLab.get().patientId
            subscriber.mapper.entity.userId = UserLab.get().userId
        } else {
            subscriber.mapper.entity.patientId = localPatient.patientId
        }

        // A found patient's institution is used only when it is non-empty; otherwise the stored
        // default applies.
        if (localPatient != null && !TextUtils.isEmpty(localPatient.institutionsId)) {
            subscriber.mapper.entity.institutions = localPatient.institutionsId
            Log.i(subscriber.mapper.fragment.TAG, "patient has institutions")
        } else {
            subscriber.mapper.entity.institutions = InAppUtils.get().megaringIntitutionsId
            Log.i(subscriber.mapper.fragment.TAG, "patient no institutions")
        }
        Log.i(subscriber.mapper.fragment.TAG, "data institutions:${subscriber.mapper.entity.institutions}")

        emitter.onNext(DBManager.getInstance().updateLocalDataData(subscriber.mapper.entity))
    }
}
