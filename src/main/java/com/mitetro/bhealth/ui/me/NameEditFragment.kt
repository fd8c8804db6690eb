/*
 * Lets the user edit a first and last name and save both together. initViews2 fills the two text
 * fields from entity, and the title bar's right action runs attemptCommitUserName. That method
 * skips the save when nothing changed and trims both fields. It rejects a blank result with a
 * toast, otherwise it writes the names to entity and sends them to commitUserInfo in one map. The
 * firstName and lastName fields hold the baseline that the skip check compares against.
 */
package com.mitetro.bhealth.ui.me

import android.os.Bundle
import android.text.TextUtils
import android.widget.EditText

import com.mitetro.bhealth.R
import com.mitetro.bhealth.base.BaseActivity
import com.mitetro.bhealth.ui.activity.StackActivity
import com.mitetro.bhealth.utils.Log
import com.mitetro.bhealth.widgets.TitleBar

open class NameEditFragment : BUserEditFragment() {

    companion object {
        /**
         * Opens this screen in a StackActivity with no arguments; activity must not be null or the
         * !! throws.
         */
        @JvmStatic
        fun launch(activity: BaseActivity?) {
            StackActivity.launch(activity!!, NameEditFragment::class.java, null)
        }
    }

    /**
     * Baseline names: set from entity by initUser, and replaced by the trimmed input on every save
     * attempt that gets past the skip check, before the blank check runs.
     */
    var firstName : String = ""
    var lastName : String = ""

    private fun attemptCommitUserName() {
        // Skips the save only when both stored names are set and each field still matches exactly,
        // letter case included. Fields are compared before
        // trimming.
        if (!TextUtils.isEmpty(firstName) && firstName.equals(requireView().findViewById<EditText>(R.id.first_name_et).text.toString(),false)&&
            !TextUtils.isEmpty(lastName) && lastName.equals(requireView().findViewById<EditText>(R.id.last_name_et).text.toString(),false)) {
            Log.i(TAG, "need not save first name and last name")
            return
        }

        // trim leading and trailing whitespace of the first name
        val firstNameEntity: CharSequence=requireView().findViewById<EditText>(R.id.first_name_et).text.toString()
        // Same rule as String.trim: any char at or below ' ' counts as blank. st moves right until
        // it meets a non-blank char, then the flag switches the scan to the end and len moves
        // left. For "  Ann " st stops at 2 and len falls from 5 to 4, giving "Ann". An empty or
        // all-blank field yields an empty string.
        var len = firstNameEntity.length - 1
        var st = 0
        var first = false
        while (st <= len) {
            val index = if (first) len else st
            val sp=(firstNameEntity[index] <= ' ')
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

        firstName = firstNameEntity.subSequence(st, len + 1).toString()

        // trim leading and trailing whitespace of the last name
        val lastNameEntity: CharSequence=requireView().findViewById<EditText>(R.id.last_name_et).text.toString()
        // Reuses len and st to scan the last name the same way.
        len = lastNameEntity.length - 1
        st = 0
        var last = false
        while (st <= len) {
            val index = if (last) len else st
            val sp=(lastNameEntity[index] <= ' ')
            if (!last){
                if (!sp){
                    last = true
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

        lastName = lastNameEntity.subSequence(st, len + 1).toString()


        // A name that is blank after trimming blocks the save. entity is left unchanged, but the
        // baseline fields already hold the trimmed input.
        if (TextUtils.isEmpty(firstName) || TextUtils.isEmpty(lastName)) {
            showToast(R.string.name_can_not_null)
            return
        }

        // entity must be non-null here; both keys are sent even when only one name changed.
        entity!!.firstName = firstName
        entity!!.lastName = lastName
        commitUserInfo(hashMapOf("firstName" to entity!!.firstName,"lastName" to entity!!.lastName))
    }

    private fun initUser() {
        // Both stored names must be non-empty to prefill. Otherwise the fields keep their layout
        // text and the baselines stay empty, so the skip check in attemptCommitUserName cannot
        // pass and every tap saves.
        if (entity != null && !TextUtils.isEmpty(entity!!.firstName)  && !TextUtils.isEmpty(entity!!.lastName)) {
            firstName = entity?.firstName!!
            lastName = entity?.lastName!!
            if (!TextUtils.isEmpty(firstName)) {
                requireView().findViewById<EditText>(R.id.first_name_et).setText(firstName)
                requireView().findViewById<EditText>(R.id.first_name_et).setSelection(firstName.length)
            }
            if (!TextUtils.isEmpty(lastName)) {
                requireView().findViewById<EditText>(R.id.last_name_et).setText(lastName)
                requireView().findViewById<EditText>(R.id.last_name_et).setSelection(lastName.length)
            }
        }
    }

    override fun initViews2(savedInstanceState: Bundle?) {
        initUser()
    }

    override fun setListener() {
        requireView().findViewById<TitleBar>(R.id.titleBar).setOnTitleBarListener(object:TitleBar.OnTitleBarListener{
            override fun onRightTvClick() {
                attemptCommitUserName()
            }

            override fun onLeftIvClick() {
                backStack()
            }

        })
    }


    override fun getLayoutId(): Int {
        return R.layout.fragment_name_edit
    }

}
