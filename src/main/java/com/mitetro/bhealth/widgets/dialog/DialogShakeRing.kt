/*
 * Centered dialog shown while binding a ring, showing the serial number passed under the argument
 * key "sn" and a matching ring picture. It should be built through newInstance, because
 * onViewCreated reads the arguments with !!. The back key is consumed, so the close button is the
 * only way out of the dialog, and it also disconnects BLE through BleManage. Both show and dismiss
 * go ahead even after the host's state has been saved.
 */
package com.mitetro.bhealth.widgets.dialog

import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager

import com.mitetro.bhealth.R
import com.mitetro.bhealth.ring.utils.BleManage
import com.mitetro.bhealth.utils.DeviceManage
import com.mitetro.bhealth.utils.ViewHelper

import java.lang.reflect.Field

import kotlinx.android.synthetic.main.view_bind_ring_tip.*

class DialogShakeRing:DialogFragment() {

    // Dismissal is skipped when the fragment is not added to a manager, and it allows state loss.
    override fun dismiss() {
        if (isAdded)
            dismissAllowingStateLoss()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.BaseDialogFragment)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.view_bind_ring_tip, container, false)
    }
    override fun onStart() {
        super.onStart()
        dialog?.window?.setGravity(Gravity.CENTER)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        Log.i("DialogShakeRing", "onViewCreated: "+arguments!!.getString("sn",""))
        ViewHelper.setCornerRadius(fl,150)
        // Returning true consumes the back key; other keys return false and are handled as usual.
        dialog!!.setOnKeyListener { _, keyCode, _ -> keyCode == KeyEvent.KEYCODE_BACK }
        iv_close.setOnClickListener {
            BleManage.getInstance().disConnect()
            dismiss()
        }
        val sn = arguments!!.getString("sn","")
        // An empty serial number or one starting with "null" hides the SN text and shows the
        // default ring picture.
        if(TextUtils.isEmpty(sn)||sn.startsWith("null")){
            tv_sn.visibility = View.INVISIBLE
            iv_ring.setImageResource(
                R.drawable.ic_shake_zg18
            )
        }else{
            tv_sn.text = String.format("SN:%s",sn)
            tv_sn.visibility = View.VISIBLE
            // DeviceManage picks the picture resource from the serial number.
            iv_ring.setImageResource(DeviceManage.get().generateRingPic(arguments!!.getString("sn","")))
        }


    }
    // Uses the fixed tag "DialogShakeRing".
    fun show(fm:FragmentManager){
        show(fm,"DialogShakeRing")
    }

// Reflection sets the private mDismissed and mShownByMe flags of DialogFragment to false before
// the fragment is added; if that fails, the error is only printed and the add still happens.
override fun show(manager:FragmentManager, tag:String?) {
    try {
        var c:Class<*> = Class.forName("androidx.fragment.app.DialogFragment")
        var filed: Field = c.getDeclaredField("mDismissed")
        filed.setAccessible(true);
        filed.set(this, false);

        filed = c.getDeclaredField("mShownByMe")
        filed.setAccessible(true);
        filed.set(this, false);
    } catch (e: Exception) {
        e.printStackTrace();
    }

    val ft= manager.beginTransaction()
    ft.add(this,tag)
    ft.commitAllowingStateLoss()
}

    companion object {
        /**
         * The serial number is kept in the arguments bundle, so it is still there when the
         * fragment is recreated.
         */
        fun newInstance(sn:String):DialogShakeRing {
            val dialog = DialogShakeRing()
            Log.i("TAG", "newInstance: " + sn)
            val args = Bundle()
            args.putString("sn",sn)
            dialog.arguments = args
            return dialog
        }
    }
}
