/*
 * Edits the user's identifier and saves it through LcService.updateIdentifier. initViews2 prefills
 * the field from entity, and the title bar's right action runs commitIdentifier. That method trims
 * the input, rejects an empty value with a toast, then shows a progress dialog while the request
 * runs. Success calls saveAndFinish, and failure either shows an id_exist toast or hands the error
 * to showUpdateError. The left action closes through finishActivity.
 */
package com.mitetro.bhealth.ui.me

import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.widget.EditText

import com.mitetro.bhealth.R
import com.mitetro.bhealth.api.LcService
import com.mitetro.bhealth.base.BaseFragment
import com.mitetro.bhealth.ui.activity.StackActivity
import com.mitetro.bhealth.widgets.TitleBar

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer

open class UserIDEditFragment : BUserEditFragment() {
    companion object {

        @JvmStatic
        fun launchForResult(fragment: BaseFragment?, requestCode: Int) {
            StackActivity.launchForResult(fragment!!, UserIDEditFragment::class.java, null, requestCode)
        }
    }
    override fun initViews2(savedInstanceState: Bundle?) {
        // entity must already be set when the views are built, or the !! throws.
        if (!TextUtils.isEmpty(entity!!.identifier)) {
            Log.i(TAG, "identifier:" + entity!!.identifier)
            requireView().findViewById<EditText>(R.id.id_et).setText(entity!!.identifier)
            requireView().findViewById<EditText>(R.id.id_et).setSelection(requireView().findViewById<EditText>(R.id.id_et).text.length)
        }
    }



    fun commitIdentifier() {
        // trim leading and trailing whitespace of the identifier
        val identifierEntity: CharSequence=requireView().findViewById<EditText>(R.id.id_et).text.toString()
        // Trims as String.trim does: chars at or below ' ' are dropped from both ends, so "  ab1 "
        // becomes "ab1" and an all-blank field becomes empty.
        var len = identifierEntity.length - 1
        var st = 0
        var first = false
        while (st <= len) {
            val index = if (first) len else st
            val sp=(identifierEntity[index] <= ' ')
            if (!first){
                if (!sp){
                    first = true
                }else{
                    st++
                }
            }else{
                if (!sp){
                    break
                }else{
                    len--
                }
            }
        }

        mResult = identifierEntity.subSequence(st, len + 1).toString()

        if (TextUtils.isEmpty(mResult)) {
            showToast(R.string.id_can_not_null)
            return
        }
        // entity gets the new identifier before the request, so it keeps that value even if the
        // server rejects it.
        entity!!.identifier = mResult
            showProgressDialog(R.string.saving)
            // Both callbacks run on the main thread, so they can dismiss the dialog and show
            // toasts.
            LcService.updateIdentifier(mResult!!).observeOn(AndroidSchedulers.mainThread()).subscribe(Consumer {
                saveAndFinish()
            }, Consumer {
                Log.i(TAG, it.message ?: it.toString())
                // The error message may be null. An "id exist" error dismisses the progress
                // dialog here. Every other error goes to showUpdateError.
                if (it.message?.contains("id exist") == true) {
                    dismissProgressDialog()
                    showToast(R.string.id_exist)
                } else {
                    showUpdateError(it!!)
                }
            })
    }

    override fun setListener() {
        requireView().findViewById<TitleBar>(R.id.titleBar).setOnTitleBarListener(object : TitleBar.OnTitleBarListener {
            override fun onLeftIvClick() {
                finishActivity()
            }

            override fun onRightTvClick() {
                commitIdentifier()
            }
        })
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_id_edit

    }
}
