/*
 * Confirmation dialog for closing the wear check, with an optional check box that records the
 * user's choice. The host sets listener before showing it; OK may update wearTestState on the
 * server and in the local database, then calls listener and dismisses, while cancel only
 * dismisses. type survives recreation through the saved instance state, and -1 hides the check box
 * row.
 */
package com.mitetro.bhealth.ui.help.checkuse

import android.os.Bundle
import android.view.View
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.TextView
import com.mitetro.bhealth.R
import com.mitetro.bhealth.api.LcService
import com.mitetro.bhealth.bean.UserLab
import com.mitetro.bhealth.db.DBManager
import com.mitetro.bhealth.utils.Log
import com.mitetro.bhealth.widgets.dialog.BaseDialog

class FragmentCheckUseClose constructor(var type: Int = 0) : BaseDialog() {
    override fun getLayoutId() = R.layout.view_checkuse_close

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt("type", type)
    }

    override fun initData(savedInstanceState: Bundle?) {
        Log.i("TAG", "onViewCreated")
        // On recreation the saved type replaces the constructor default, so the -1 layout choice
        // is kept.
        if (savedInstanceState != null) {
            type = savedInstanceState.getInt("type", type)
        }
        if (type == -1) {
            requireView().findViewById<LinearLayout>(R.id.ll).visibility = View.GONE
        }
    }

    var listener: View.OnClickListener? = null

    fun setOnClickListener(listener: View.OnClickListener?) {
        this.listener = listener
    }

    override fun setListener() {
        requireView().findViewById<TextView>(R.id.tv_ok)
                .setOnClickListener { v: View? ->
                    wearTestState = UserLab.get().wearTestState
                    if (requireView().findViewById<CheckBox>(R.id.check_box).isChecked) {
                        // A stored 2 becomes 3 and any other value becomes 1; for example, 0 gives
                        // 1.
                        wearTestState = if (wearTestState == 2) 3 else 1
                        // The upload runs asynchronously: the local user row is updated only on
                        // success, an error is only logged, and the dialog does not wait for
                        // either outcome.
                        LcService.updatePatientInfo("wearTestState", wearTestState)
                                .subscribe({ avObject ->
                                    Log.i("FragmentCheckUseClose", "update wearTestState success")
                                    val entity = UserLab.get().localUser
                                    entity.wearTestState = wearTestState
                                    DBManager.getInstance()
                                            .updateUser(entity)
                                }, { throwable ->
                                    Log.i("FragmentCheckUseClose", "update wearTestState error$throwable")
                                })
                    }
                    // With a null listener, OK only dismisses.
                    listener?.onClick(v)
                    dismiss()
                }
        requireView().findViewById<TextView>(R.id.tv_cancel)
                .setOnClickListener {
                    dismiss()
                }
        // Tapping anywhere on the row toggles the check box.
        requireView().findViewById<LinearLayout>(R.id.ll).setOnClickListener {
            requireView().findViewById<CheckBox>(R.id.check_box).isChecked =
                    !requireView().findViewById<CheckBox>(R.id.check_box).isChecked
        }
    }

    private var wearTestState = 0
}
