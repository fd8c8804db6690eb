/*
 * Turns the incoming searchRequired flag into an Observable backed by PatientSearchSubscribe. That
 * source reads this mapper's fragment TAG and fills its entity.
 */
package com.mitetro.bhealth.ui.main.view

import com.mitetro.bhealth.bean.server.RingSportEntity

import io.reactivex.Observable
import io.reactivex.functions.Function

class UploadDataPatientMapper(val fragment: HomeFragment, val entity: RingSportEntity) : Function<Boolean, Observable<Boolean>> {

    override fun apply(searchRequired: Boolean): Observable<Boolean> {
        return Observable.create(PatientSearchSubscribe(this, searchRequired))
    }
}
