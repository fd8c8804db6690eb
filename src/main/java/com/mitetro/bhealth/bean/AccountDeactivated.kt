/*
 * Holds one account deactivation record, with every field defaulting to empty text or zero, and a
 * toString that prints all five fields.
 */
package com.mitetro.bhealth.bean

class AccountDeactivated{

    var objectId: String = ""

    var userId: String = ""

    var patientId: String = ""


    var account: String = ""

    var status: Int = 0

    override fun toString(): String {
        return "AccountDeactivated(objectId='$objectId', userId='$userId', patientId='$patientId', account='$account', status=$status)"
    }


}
