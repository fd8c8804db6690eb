/*
 * Ignores the deleted object and always reports success as true.
 */
package com.mitetro.bhealth.data

import cn.leancloud.AVObject
import io.reactivex.functions.Function

object DeleteReportMapper : Function<AVObject, Boolean> {
    override fun apply(t: AVObject): Boolean = true
}
