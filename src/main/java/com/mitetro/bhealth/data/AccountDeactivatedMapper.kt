/*
 * Converts LeanCloud AVObjects into AccountDeactivated entities for use as an RxJava map step.
 * Each object is parsed by ParseObjectUtils in input order, and empty input gives an empty list.
 */
package com.mitetro.bhealth.data

import cn.leancloud.AVObject
import com.mitetro.bhealth.bean.AccountDeactivated
import com.mitetro.bhealth.utils.ParseObjectUtils
import io.reactivex.functions.Function

object AccountDeactivatedMapper : Function<List<AVObject>, List<AccountDeactivated>> {
    override fun apply(objectList: List<AVObject>): List<AccountDeactivated> {
        val entityList = ArrayList<AccountDeactivated>()
        for (avObject in objectList) {
            val entity = ParseObjectUtils.parseAccountDeactivated(avObject)
            entityList.add(entity)
        }
        return entityList
    }
}
