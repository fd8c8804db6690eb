/*
 * Converts RingSport query results into RingSportEntity objects one by one with ParseObjectUtils.
 * It returns a fresh ArrayList in the same order, which is empty when no rows came back.
 */
package com.mitetro.bhealth.data

import cn.leancloud.AVObject
import com.mitetro.bhealth.bean.server.RingSportEntity
import com.mitetro.bhealth.utils.ParseObjectUtils
import io.reactivex.functions.Function

object RingSportMapper : Function<List<AVObject>, ArrayList<RingSportEntity>> {
    override fun apply(it: List<AVObject>): ArrayList<RingSportEntity> {
        val sportList = ArrayList<RingSportEntity>()
        it.forEach { avObject -> sportList.add(ParseObjectUtils.parseRingSport(avObject)) }
        return sportList
    }
}
