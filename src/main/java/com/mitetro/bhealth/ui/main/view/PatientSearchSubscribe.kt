/*
 * Source for the Observable that UploadDataPatientMapper builds. When a search is required, it
 * queries patients by the entity's userId and lets PatientLookupConsumer or
 * PatientLookupErrorConsumer emit the outcome. Otherwise it emits true at once.
 */
package com.mitetro.bhealth.ui.main.view

import com.mitetro.bhealth.api.LcService
import com.mitetro.bhealth.utils.Log

import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe

class PatientSearchSubscribe(val mapper: UploadDataPatientMapper, private val searchRequired: Boolean) : ObservableOnSubscribe<Boolean> {
    override fun subscribe(emitter: ObservableEmitter<Boolean>) {
        if (searchRequired) {

            Log.i(mapper.fragment.TAG, "start search patient info")

            val query = LcService.findPatientByUserId(mapper.entity.userId)

            query.subscribe(PatientLookupConsumer(this, emitter), PatientLookupErrorConsumer(this, emitter))
        } else {
            emitter.onNext(true)
        }
    }

}
