/*
 * Starts activities with an optional bundle copied into the intent extras. The two-argument
 * overloads pass a null bundle, and the F variants finish the calling activity after starting the
 * new one.
 */
package com.mitetro.bhealth.utils

import android.app.Activity
import android.content.Intent
import android.os.Bundle

object NavigationUtils {

    fun startActivity(activity: Activity, cls: Class<out Activity>){
        startActivity(activity, cls, null)
    }

    fun startActivityF(activity: Activity, cls: Class<out Activity>){
        startActivityF(activity, cls, null)
    }

    fun startActivity(activity: Activity, cls: Class<out Activity>, bundle: Bundle?){
        val intent = Intent(activity, cls)
        if (bundle != null) {
            intent.putExtras(bundle)
        }
        activity.startActivity(intent)
    }

    fun startActivityF(activity: Activity, cls: Class<out Activity>, bundle: Bundle?){
        val intent = Intent(activity, cls)
        if (bundle != null) {
            intent.putExtras(bundle)
        }
        activity.startActivity(intent)
        // Finishing after the start removes the caller from the back stack.
        activity.finish()
    }
}
