/*
 * Shows user messages either as one tracked alert dialog or as a long toast. The dialog is kept in
 * alertDialog so other code can check whether it is showing and dismiss it later. Each call to
 * showAlertDialog overwrites that reference without dismissing the earlier dialog. The two
 * showToast overloads take either a string or a string resource id and build the toast from the
 * app-wide context. On API levels above O_MR1 they restyle the toast view, reading the platform's
 * internal message text id through reflection, and then anchor the toast near the bottom of the
 * screen.
 */
package com.mitetro.bhealth.utils

import android.os.Build
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import com.mitetro.bhealth.R
import com.mitetro.bhealth.app.GlobalContext
import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.view.View
import java.lang.reflect.Field

object ToastUtils {
    @JvmField
    var alertDialog: AlertDialog? = null
    /**
     * Dismisses the dialog only if it is currently on screen, but always clears the reference, so
     * isDialogShowing returns false afterwards.
     */
    fun dismissAlertDialog() {
        if (alertDialog != null && alertDialog!!.isShowing) {
            alertDialog!!.dismiss()
        }
        alertDialog = null
    }

    /**
     * Returns false both when no dialog was ever shown and after the reference has been cleared.
     */
    fun isDialogShowing(): Boolean {
        return if (alertDialog == null) {
            false
        } else alertDialog!!.isShowing
    }

    /**
     * Shows the dialog with an empty title and a single OK button; the null listener means the
     * button just closes the dialog. The button is styled after show() because getButton only
     * returns buttons once the dialog has been created.
     */
    fun showAlertDialog(context: Context, msg: String) {
        alertDialog = AlertDialog.Builder(context)
            .setTitle("").setMessage(msg)
            .setPositiveButton(R.string.ok, null)
            .show()
        val clone = alertDialog
        clone?.run {
            // Turns off all caps so the label keeps the casing of the string resource; the next
            // statement tints it with the app colour.
            getButton(AlertDialog.BUTTON_POSITIVE).apply {
                isAllCaps = false
            }
            alertDialog!!.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(
                ContextCompat.getColor(
                    context,
                    R.color.color_0e85ff
                )
            )
        }


    }

    /**
     * The text colour and background are changed only when reflection and the toast view allow it;
     * otherwise the default toast look is kept.
     */
    fun showToast(msg: String) {
        val toast = Toast.makeText(GlobalContext.getContext(), msg, Toast.LENGTH_LONG)
        // This branch runs on API 28 and later, that is, every level above O_MR1 (27).
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.O_MR1) {
            var field: Field? = null
            var idt = -1    //设置文字色为白色
            try {    //通过反射获取系统的内部ID
                // getInt(null) works because the R.id field is static. On any failure idt stays
                // -1, so the text colour step is skipped but the background is still applied.
                field = Class.forName("com.android.internal.R\$id").getField("message")
                field.isAccessible = true
                idt = field.getInt(null)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            // The null check skips all styling when the toast has no view to change.
            val view = toast.view
            if (view != null) {
                if (idt != -1) {
                    val textView = view.findViewById<View>(idt) as TextView
                    textView.setTextColor(Color.WHITE)
                }
                //设置背景
                view.setBackgroundResource(R.drawable.toast_frame)
                // These padding values are raw pixels, not dp.
                view.setPadding(30, 30, 30, 30)
            }
        }
        toast.setText(msg)
        // The toast is centred horizontally, with its bottom edge 80 px above the bottom of the
        // screen.
        toast.setGravity(Gravity.BOTTOM, 0, 80)
        toast.show()
    }

    /**
     * Follows the same path as the string overload, but the message is a string resource id
     * resolved through the global context.
     */
    fun showToast(msg: Int) {
        val toast = Toast.makeText(GlobalContext.getContext(),msg, Toast.LENGTH_LONG)
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.O_MR1) {
            var field: Field? = null
            var idt = -1    //设置文字色为白色
            try {    //通过反射获取系统的内部ID
                field = Class.forName("com.android.internal.R\$id").getField("message")
                field.isAccessible = true
                idt = field.getInt(null)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            val view = toast.view
            if (view != null) {
                if (idt != -1) {
                    val textView = view.findViewById<View>(idt) as TextView
                    textView.setTextColor(Color.WHITE)
                }
                //设置背景
                view.setBackgroundResource(R.drawable.toast_frame)
                view.setPadding(30, 30, 30, 30)
            }
        }
        toast.setText(msg)
        toast.setGravity(Gravity.BOTTOM, 0, 80)
        toast.show()
    }
}
