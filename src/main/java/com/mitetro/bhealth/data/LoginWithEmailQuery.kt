/*
 * First step of email login: stores the parsed AVUser in the shared reference that
 * LoginWithEmailPatient later reads. It then queries for at most one Patients row whose "user"
 * pointer is that user.
 */
package com.mitetro.bhealth.data

import cn.leancloud.AVObject
import cn.leancloud.AVQuery
import cn.leancloud.AVUser
import com.mitetro.bhealth.db.LocalUserEntity
import com.mitetro.bhealth.utils.ParseObjectUtils
import io.reactivex.Observable
import io.reactivex.functions.Function
import kotlin.jvm.internal.Ref

class LoginWithEmailQuery(val userRef: Ref.ObjectRef<Any?>) : Function<AVUser, Observable<List<AVObject>>> {
    override fun apply(user: AVUser): Observable<List<AVObject>> {
        userRef.element = ParseObjectUtils.parseUser(user)
        val patientQuery = AVQuery<AVObject>("Patients")
        patientQuery.clearCachedResult()
        // A null parse result ends the chain with an error here, before the cast below.
        if (userRef.element == null) throw NullPointerException()

        patientQuery.whereEqualTo("user", AVObject.createWithoutData("_User", (userRef.element as LocalUserEntity).userId))
        patientQuery.limit = 1
        return patientQuery.findInBackground()
    }
}
