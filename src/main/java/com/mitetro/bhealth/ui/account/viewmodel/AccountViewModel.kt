/*
 * Connects the account screens to the repositories. Each public method starts one repository
 * request and subscribes to it. It then turns the outcome into a Result posted on one of the
 * LiveData fields below. Results go out through postValue, so the callbacks may run on any thread
 * while observers still get them on the main thread. Some fields are written by two methods, so an
 * observer only sees the latest outcome of either one.
 */
package com.mitetro.bhealth.ui.account.viewmodel

import android.annotation.SuppressLint
import androidx.lifecycle.MutableLiveData
import com.mitetro.bhealth.base.BaseViewModel
import com.mitetro.bhealth.data.DataRepository
import com.mitetro.bhealth.data.RemoteRepository
import java.io.FileNotFoundException

class AccountViewModel : BaseViewModel() {

    /**
     * Both email login and session login write here, so an observer cannot tell which of the two
     * produced a given result.
     */
    var loginRes = MutableLiveData<Result<Boolean>>()
    var resetRes = MutableLiveData<Result<Boolean>>()
    var registerRes = MutableLiveData<Result<Boolean>>()
    var verifyRes = MutableLiveData<Result<Boolean>>()
    /**
     * Receives the outcomes of both registerToBodimetrics and signInToBodimetrics.
     */
    var registerBodimetrics = MutableLiveData<Result<Boolean>>()
    var resUpdateUserInfo = MutableLiveData<Result<Boolean>>()
    /**
     * On success this carries the uploaded avatar's URL rather than a flag.
     */
    var resUpdateAvatar = MutableLiveData<Result<String>>()


    /**
     * Every method here drops the handle returned by subscribe, which is why the CheckResult lint
     * warning is suppressed.
     */
    @SuppressLint("CheckResult")
    fun loginWithEmail(email: String, password: String) {

        DataRepository.instance.loginWithEmail(email, password).subscribe({
            loginRes.postValue(Result.success(true))
        }, {
            loginRes.postValue(Result.failure(it))
        })
    }

    /**
     * A null token is handed straight to the repository, and any error that follows reaches
     * loginRes as a failure.
     */
    @SuppressLint("CheckResult")
    fun loginWithSession(sessionToken: String?) {

        DataRepository.instance.loginWithSession(sessionToken).subscribe({
            loginRes.postValue(Result.success(true))
        }, {
            loginRes.postValue(Result.failure(it))
        })
    }


    @SuppressLint("CheckResult")
    fun registerToBodimetrics(
        patientId: String,
        email: String,
        password: String,
        firstname: String,
        lastname: String,
        identifier: String
    ) {
        DataRepository.instance
            .registerToBodimetrics(patientId, email, password, firstname, lastname, identifier)
            .subscribe({
                registerBodimetrics.postValue(Result.success(true))
            }, {
                registerBodimetrics.postValue(Result.failure(it))
            })
    }


    @SuppressLint("CheckResult")
    fun registerWithEmail(email: String, password: String) {

        DataRepository.instance.registerWithEmail(email, password).subscribe({
            registerRes.postValue(Result.success(true))
        }, {
            registerRes.postValue(Result.failure(it))
        })
    }

    @SuppressLint("CheckResult")
    fun requestEmailVerifyInBackground(email: String) {
        DataRepository.instance.requestEmailVerifyInBackground(email).subscribe({
            verifyRes.postValue(Result.success(true))
        }, {
            verifyRes.postValue(Result.failure(it))
        })
    }


    @SuppressLint("CheckResult")
    fun requestPasswordReset(email: String) {
        DataRepository.instance.requestPasswordResetInBackground(email).subscribe({
            resetRes.postValue(Result.success(true))
        }, {
            resetRes.postValue(Result.failure(it))
        })
    }

    @SuppressLint("CheckResult")
    fun signInToBodimetrics(
        patientId: String,
        email: String,
        password: String,
        identifier: String
    ) {
        DataRepository.instance
            .signInToBodimetrics(patientId, email, password, identifier)
            .subscribe({
                registerBodimetrics.postValue(Result.success(true))
            }, {
                registerBodimetrics.postValue(Result.failure(it))
            })
    }


    @SuppressLint("CheckResult")
    @Throws(FileNotFoundException::class)
    fun updateAvatar(patientId: String, path: String) {
        // URL of the uploaded file, posted once the user record is updated
        var avatarUrl = ""
        // Two steps run in order: first the file upload, then the user record update using the
        // upload result. If the upload fails, the second step never runs and only that one failure
        // is posted.
        DataRepository.instance
            .updateAvatar(patientId, path)
            .flatMap {
                // The URL is kept in the outer variable because the second step's own result is
                // not the value that callers want.
                avatarUrl = it.url
                return@flatMap RemoteRepository.instance.updateUserAvatar(patientId, it)
            }
            .subscribe(
                {
                    // This posts the URL captured in the first step, not the value emitted by the
                    // second step.
                    resUpdateAvatar.postValue(Result.success(avatarUrl))
                },
                {
                    resUpdateAvatar.postValue(Result.failure(it))
                }
            )

    }


    @SuppressLint("CheckResult")
    fun updateUserInfo(patientId: String, params: Map<String, Any?>) {
        // The params map is passed on unchanged, so entries with null values reach the repository
        // rather than being filtered out here.
        DataRepository.instance
            .updateUserInfo(patientId, params)
            .subscribe(
                {
                    resUpdateUserInfo.postValue(Result.success(true))
                },
                {
                    resUpdateUserInfo.postValue(Result.failure(it))
                }
            )
    }



}
