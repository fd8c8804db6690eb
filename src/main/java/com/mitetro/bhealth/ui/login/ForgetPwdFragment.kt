/*
 * Turns the shared account screen into a password reset by email. initViews2 relabels the title
 * and button, turns the phone field into an email field, hides the password row and fills in any
 * saved address. doCommit lowercases the address and asks viewModel for a reset. The resetRes
 * observer closes the progress dialog, shows a success dialog or the error, and reveals the "email
 * not received" and "to login" links in both cases.
 */
package com.mitetro.bhealth.ui.login

import android.os.Bundle
import android.text.InputType
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import com.mitetro.bhealth.R
import com.mitetro.bhealth.bean.UserLab
import com.mitetro.bhealth.ui.login.base.BAccountFragment
import com.mitetro.bhealth.utils.InputUtils
import com.mitetro.bhealth.utils.Log
import com.mitetro.bhealth.utils.ToastUtils
import com.mitetro.bhealth.widgets.TitleBar
import com.mitetro.bhealth.widgets.edittext.DeleteEditText
import java.util.Locale

class ForgetPwdFragment : BAccountFragment() {
    override fun initViews2(savedInstanceState: Bundle?) {
        requireView().findViewById<TitleBar>(R.id.titleBar)
            .setCenterTitle(getString(R.string.reset_pwd))

        requireView().findViewById<Button>(R.id.commit_bt)
            .text = getString(R.string.finish_modify)

        requireView().findViewById<DeleteEditText>(R.id.phone_et)
            .setHint(R.string.please_input_email)
        requireView().findViewById<DeleteEditText>(R.id.phone_et)
            .inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS

        // Clears any InputFilter the field carries, so the filters do not cut or reject the
        // characters of the address.
        requireView().findViewById<DeleteEditText>(R.id.phone_et).filters = arrayOf()
        requireView().findViewById<LinearLayout>(R.id.ll_pwd).visibility = View.GONE
        requireView().findViewById<View>(R.id.pwd_line).visibility = View.GONE

        // Prefill the saved email address, if any
        if (!TextUtils.isEmpty(UserLab.get().getEmailAddress())) {
            requireView().findViewById<DeleteEditText>(R.id.phone_et)
                .setText(UserLab.get().getEmailAddress())
            // The !! holds because the isEmpty check has just rejected null, and this keeps phone
            // equal to the text shown in the field.
            phone = UserLab.get().getEmailAddress()!!
        }

    }

    override fun doCommit() {
        requestResetPwdWithEmail()
    }

    /**
     * Checks emptiness first, so an empty value gets the "please input" toast rather than
     * "invalid"; each failure also moves focus back to the field.
     */
    override fun isInputValidWithEmail(): Boolean {
        if (TextUtils.isEmpty(phone)) {
            ToastUtils.showToast(R.string.please_input_email)
            requireView().findViewById<DeleteEditText>(R.id.phone_et).requestFocus()
            return false
        } else if (!InputUtils.isEmailValid(phone)) {
            ToastUtils.showToast(R.string.email_invalid)
            requireView().findViewById<DeleteEditText>(R.id.phone_et).requestFocus()
            return false
        }
        return true
    }

    private fun requestResetPwdWithEmail(){
        Log.d(TAG, "requestResetPwd")
        showProgressDialog(resources.getString(R.string.sending_email))

        phone = phone.lowercase(Locale.getDefault())
        viewModel.requestPasswordReset(phone)
    }

    /**
     * A resend goes through the same commit path as the first request.
     */
    override fun resendEmail() {
        attemptCommit()
    }

    override fun setListener() {
        super.setListener()
        // The observer is tied to viewLifecycleOwner, so it is dropped with the view and the
        // requireView calls inside run only while a view exists.
        viewModel.resetRes.observe(viewLifecycleOwner) {
            dismissProgressDialog()
            if (it.isSuccess) {
                ToastUtils.showAlertDialog(requireContext(), getString(R.string.email_send_success))

                requireView().findViewById<TextView>(R.id.tv_email_not_received).visibility =
                    View.VISIBLE
                requireView().findViewById<TextView>(R.id.tv_to_login).visibility = View.VISIBLE
            } else {
                // A failed Result always holds an exception, so the !! cannot throw here.
                val error = it.exceptionOrNull()!!
                requireView().findViewById<TextView>(R.id.tv_email_not_received).visibility =
                    View.VISIBLE
                requireView().findViewById<TextView>(R.id.tv_to_login).visibility = View.VISIBLE
                Log.e(TAG, "reset email error:$error")
                showError(error)
            }
        }
    }
}
