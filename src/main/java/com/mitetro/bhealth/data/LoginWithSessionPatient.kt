/*
 * Final step of session login, wrapped in a new Observable. The first Patients result is copied
 * onto the LocalUserEntity stored by LoginWithSessionQuery, the login time is stamped, the entity
 * is saved locally and true is emitted. No match emits an error instead.
 */
package com.mitetro.bhealth.data

import cn.leancloud.AVObject
import com.mitetro.bhealth.db.DBManager
import com.mitetro.bhealth.db.LocalUserEntity
import com.mitetro.bhealth.utils.ParseObjectUtils
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.functions.Function
import kotlin.jvm.internal.Ref

class LoginWithSessionPatient(val userRef: Ref.ObjectRef<Any?>) : Function<List<AVObject>, Observable<Boolean>> {
    override fun apply(b: List<AVObject>): Observable<Boolean> {
        return Observable.create { e: ObservableEmitter<Boolean> ->
            if (b != null && b.isNotEmpty()) {
                val patient = ParseObjectUtils.parsePatient(b[0])
                (userRef.element as LocalUserEntity).copyPatient(patient)
                (userRef.element as LocalUserEntity).loginTime = System.currentTimeMillis()
                // Unlike the email flow, saveUser's return value is not used; true is emitted once
                // the call returns.
                DBManager.getInstance().saveUser((userRef.element as LocalUserEntity))
                e.onNext(true)
            } else {
                e.onError(NullPointerException("can't find patient"))
            }
        }

    }
}
