/*
 * Starts activities, with an option to finish the caller, and opens fragments by launching
 * StackActivity. The fragment's class name is passed under the extra "fragmentName", and any
 * bundle is copied into the extras.
 */
package com.mitetro.bhealth.utils

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle

import androidx.fragment.app.Fragment

import com.mitetro.bhealth.ui.activity.StackActivity

object IntentUtils {

    fun startActivity(context: Context, clz: Class<out Activity>) {
        context.startActivity(Intent(context, clz))
    }

    /**
     * Finishes the calling activity right after starting the new one, so it leaves the back stack.
     */
    fun startActivityF(activity: Activity, clz: Class<out Activity>, bundle: Bundle?=null){
        startActivity(activity,clz,bundle)
        activity.finish()
    }

    fun startFragment(context: Context, clz: Class<out Fragment>,bundle: Bundle?=null) {
        // The bundle is added to the extras and also passed as the options argument of
        // startActivity.
        context.startActivity(Intent(context, StackActivity::class.java).also {
            it.putExtra("fragmentName",clz.name)
            if (bundle!=null){
                it.putExtras(bundle)
            }
            println("--->${context is Fragment}")
        },bundle)
    }

    fun startFragmentForResult(fragment: Fragment, clz: Class<out Fragment>, requestCode:Int,bundle: Bundle?=null) {

        // The result comes back to this fragment's onActivityResult with requestCode; the bundle
        // is used both as extras and as options.
        fragment.startActivityForResult(Intent(fragment.requireContext(), StackActivity::class.java).also {
            it.putExtra("fragmentName",clz.name)
            if (bundle!=null){
                it.putExtras(bundle)
            }
        },requestCode,bundle)
    }

    fun startActivity(activity: Activity, clz: Class<out Activity>,bundle: Bundle?=null) {
        val intent = Intent(activity, clz)
        if (bundle!=null){
            intent.putExtras(bundle)
        }
        activity.startActivity(intent)
    }
}
