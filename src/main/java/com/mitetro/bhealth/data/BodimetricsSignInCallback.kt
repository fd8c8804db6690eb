/*
 * Turns an OkHttp sign-in reply into a single RxJava result. True is emitted when the call
 * succeeds and the parsed body reports success. Otherwise the emitter receives an error carrying
 * the server message, the HTTP code or the IOException.
 */
package com.mitetro.bhealth.data

import com.mitetro.bhealth.utils.ParseObjectUtils
import io.reactivex.ObservableEmitter
import java.io.IOException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response

class BodimetricsSignInCallback(private val emitter: ObservableEmitter<Boolean>)
    : Callback {
    override fun onFailure(call: Call, e: IOException) {
        e.printStackTrace()
        emitter.onError(e)
    }

    override fun onResponse(call: Call, response: Response) {
        try {
            if (response.isSuccessful) {
                val body = response.body!!
                val bodimetricsResponse = ParseObjectUtils.parseBodimetricsResponse(body.string())
                if (bodimetricsResponse.isSuccess) {
                    emitter.onNext(true)
                } else {
                    emitter.onError(RuntimeException(bodimetricsResponse.error))
                }
            } else emitter.onError(RuntimeException("response error:${response.code}"))

        } catch (e: IOException) {
            e.printStackTrace()
            emitter.onError(e)
        } finally {
            // Runs on every path, including after a failed body read, so the response is released
            // whatever the outcome.
            response.close()
        }
    }

}
