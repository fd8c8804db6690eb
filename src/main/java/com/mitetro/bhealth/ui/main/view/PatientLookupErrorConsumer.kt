/*
 * Error path of the patient query: logs the message under the fragment's TAG and passes the
 * throwable to the emitter as an error.
 */
package com.mitetro.bhealth.ui.main.view

import com.mitetro.bhealth.utils.Log

import io.reactivex.ObservableEmitter
import io.reactivex.functions.Consumer

class PatientLookupErrorConsumer(private val subscriber: PatientSearchSubscribe, private val emitter: ObservableEmitter<Boolean>) : Consumer<Throwable> {
    override fun accept(throwable: Throwable) {
        Log.e(subscriber.mapper.fragment.TAG, "search patient info error:${throwable.message}")
        emitter.onError(throwable)
    }
}
