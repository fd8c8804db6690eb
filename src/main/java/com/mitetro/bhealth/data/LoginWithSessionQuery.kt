/*
 * Starts session login by parsing the AVUser into the shared reference for
 * LoginWithSessionPatient. It then queries Patients for the single row whose "user" pointer
 * matches this user's objectId.
 */
package com.mitetro.bhealth.data

import cn.leancloud.AVObject
import cn.leancloud.AVQuery
import cn.leancloud.AVUser
import com.mitetro.bhealth.utils.ParseObjectUtils
import io.reactivex.Observable
import io.reactivex.functions.Function
import kotlin.jvm.internal.Ref

class LoginWithSessionQuery(val userRef: Ref.ObjectRef<Any?>) : Function<AVUser, Observable<List<AVObject>>> {
    override fun apply(avUser: AVUser): Observable<List<AVObject>> {
        userRef.element = ParseObjectUtils.parseUser(avUser)
        val query = AVQuery<AVObject>("Patients")
        query.clearCachedResult()
        query.whereEqualTo("user", AVObject.createWithoutData("_User", avUser.objectId))
        query.limit = 1
        return query.findInBackground()
    }
}
