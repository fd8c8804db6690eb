/*
 * Returns the objectId of the "Institutions" pointer on the first result, or an empty string when
 * nothing matched.
 */
package com.mitetro.bhealth.data

import cn.leancloud.AVObject
import io.reactivex.functions.Function

object InstitutionSnMapper : Function<List<AVObject>, String> {
    override fun apply(it: List<AVObject>): String =
            if (it.isNotEmpty()) (it[0].getAVObject<AVObject>("Institutions")).objectId
            else ""
}
