/*
 * Extension helpers for Activity and Fragment that resolve color resources and show a long toast
 * with custom styling. The Fragment versions forward to the host activity, and the top-level
 * functions with JvmName give Java callers plain static names for the Activity versions.
 */
@file:JvmName("ExtensionsKt")

package com.mitetro.bhealth.utils

import android.app.Activity
import android.graphics.Color
import android.os.Build
import android.view.Gravity
import android.view.View
import android.widget.TextView
import android.widget.Toast

import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

import com.mitetro.bhealth.R

fun Activity.getColorCompat(@ColorRes id: Int) = ContextCompat.getColor(this, id)


fun Activity.showToast(message:String){
    val toast= Toast.makeText(this,message,Toast.LENGTH_LONG)
    // Above API 27, the internal message view id is read by reflection; if that lookup fails, id
    // stays -1 and only the white text color is skipped.
    if (Build.VERSION.SDK_INT>27){
        var id = -1
        try {
            val forName = Class.forName("com.android.internal.R\$id")
            val field = forName.getField("message")
            field.isAccessible = true
            id = field.getInt(null)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // Styling is applied only when the toast has a view; with no view, the plain toast is
        // shown.
        if (toast.view != null) {
            val toastView: View? = toast.view
            if (toastView != null) {
                id.takeIf { it != -1 }?.let {
                    toastView.findViewById<TextView>(it).setTextColor(Color.WHITE)
                }
                toastView.setBackgroundResource(R.drawable.toast_frame)
                toastView.setPadding(30, 30, 30, 30)
            }
        }
    }
    toast.setText(message)
    // Shown at the bottom, 80 pixels up.
    toast.setGravity(Gravity.BOTTOM, 0, 80)
    toast.show()
}


fun Activity.showToast(messageId:Int){
    // Resolves the string resource on this activity, then uses the String version.
    showToast(getString(messageId))
}



fun Fragment.getColorCompat(@ColorRes id: Int) =
    ContextCompat.getColor(requireContext(), id)

fun Fragment.showToast(message:String){
    requireActivity().showToast(message)
}

fun Fragment.showToast(messageId:Int){
    // Resolves the string through the fragment, then shows the toast on its host activity.
    requireActivity().showToast(getString(messageId))
}

@JvmName("getColorCompatOf")
fun getColorCompat(activity: Activity, @ColorRes id: Int) = activity.getColorCompat(id)

@JvmName("showToastOn")
fun showToast(activity: Activity, message: String) = activity.showToast(message)
