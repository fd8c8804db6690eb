/*
 * Completes an email login. The first Patients result is copied onto the LocalUserEntity held in
 * the shared reference, which also gets the Base64-encoded password and the current login time.
 * The entity is then saved locally, and the save's result is returned.
 */
package com.mitetro.bhealth.data

import cn.leancloud.AVObject
import com.mitetro.bhealth.db.DBManager
import com.mitetro.bhealth.db.LocalUserEntity
import com.mitetro.bhealth.utils.EncryptionUtil
import com.mitetro.bhealth.utils.ParseObjectUtils
import io.reactivex.functions.Function
import kotlin.jvm.internal.Ref

class LoginWithEmailPatient(val userRef: Ref.ObjectRef<Any?>, val password: String) : Function<List<AVObject>, Boolean> {
    override fun apply(it: List<AVObject>): Boolean {
        // An empty result fails the stream, so saveUser is never reached.
        if (it.isEmpty()) throw NullPointerException("can't find patient")
        val patient = ParseObjectUtils.parsePatient(it[0])
        (userRef.element as LocalUserEntity).copyPatient(patient)
        (userRef.element as LocalUserEntity).password = EncryptionUtil.base64Encode(password)
        (userRef.element as LocalUserEntity).loginTime = System.currentTimeMillis()
        return DBManager.getInstance().saveUser(userRef.element as LocalUserEntity)

    }
}
