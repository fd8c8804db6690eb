/*
 * Sets up the shared account screen for sign-up by email. It turns the phone field into an email
 * field, shows the disclaimer and gates the commit button on its checkbox. doCommit lowercases the
 * address and registers it with pwd. resendEmail checks the address and asks viewModel for a fresh
 * verification mail. Two observers, for registerRes and verifyRes, close the progress dialog and
 * report the result.
 */
package com.mitetro.bhealth.ui.login

import android.os.Bundle
import android.text.InputType
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.constraintlayout.widget.ConstraintLayout
import com.mitetro.bhealth.R
import com.mitetro.bhealth.ui.login.base.BAccountFragment
import com.mitetro.bhealth.utils.InputUtils
import com.mitetro.bhealth.utils.Log
import com.mitetro.bhealth.utils.ToastUtils
import com.mitetro.bhealth.widgets.edittext.DeleteEditText
import java.util.Locale

class RegisterFragment : BAccountFragment() {
    override fun initViews2(savedInstanceState: Bundle?) {
        // Runs the base setup first, so the email hint, input type and filter changes below
        // override it.
        super.initViews2(savedInstanceState)
        requireView().findViewById<DeleteEditText>(R.id.phone_et)
            .setHint(R.string.please_input_email)
        requireView().findViewById<DeleteEditText>(R.id.phone_et)
            .inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
        requireView().findViewById<DeleteEditText>(R.id.phone_et).filters = arrayOf()

        requireView().findViewById<ConstraintLayout>(R.id.ll_disclaimer).visibility = View.VISIBLE
        // Commit is only enabled once the disclaimer is accepted
        requireView().findViewById<Button>(R.id.commit_bt).isEnabled =
            requireView().findViewById<AppCompatCheckBox>(R.id.cb_agree).isChecked
        if (requireView().findViewById<AppCompatCheckBox>(R.id.cb_agree).isChecked) {
            requireView().findViewById<Button>(R.id.commit_bt)
                .setBackgroundResource(R.drawable.ic_gradient_bg)
        } else {
            requireView().findViewById<Button>(R.id.commit_bt)
                .setBackgroundResource(R.drawable.drawable_btn_disable)
        }
    }

    override fun doCommit() {
        Log.d(TAG, "doRequest")
        hideSoftKeyboard()

        showProgressDialog(resources.getString(R.string.registering))
        phone = phone.lowercase(Locale.getDefault())
        viewModel.registerWithEmail(phone,pwd)
    }

    /**
     * Does its own checks instead of going through the commit path, and sends phone as it stands;
     * it is only lowercased if doCommit ran first.
     */
    override fun resendEmail() {
        if (TextUtils.isEmpty(phone)) {
            ToastUtils.showToast(R.string.please_input_email)
            requireView().findViewById<DeleteEditText>(R.id.phone_et).requestFocus()
            return
        } else if (!InputUtils.isEmailValid(phone)) {
            ToastUtils.showToast(R.string.email_invalid)
            requireView().findViewById<DeleteEditText>(R.id.phone_et).requestFocus()
            return
        }
        showProgressDialog(resources.getString(R.string.sending_email))
        viewModel.requestEmailVerifyInBackground(phone)
    }

    override fun setListener() {
        super.setListener()
        // On success, shows the sent dialog and reveals the "not received" and "to login" links;
        // on failure, only the error is shown and the links stay as they were.
        viewModel.registerRes.observe(viewLifecycleOwner) {
            dismissProgressDialog()
            if (it.isSuccess) {
                ToastUtils.showAlertDialog(requireContext(), getString(R.string.email_send_success))
                //show email not recive TIP
                requireView().findViewById<TextView>(R.id.tv_email_not_received).visibility =
                    View.VISIBLE
                requireView().findViewById<TextView>(R.id.tv_to_login).visibility = View.VISIBLE

            } else {
                // A failed Result always carries an exception, so the !! is safe.
                val error = it.exceptionOrNull()!!
                Log.e(TAG, "register error:$error")
                showError(error)
            }
        }
        // A verification result only shows a dialog or the error and leaves the visibility of the
        // links unchanged.
        viewModel.verifyRes.observe(viewLifecycleOwner) {
            dismissProgressDialog()
            if (it.isSuccess) {
                ToastUtils.showAlertDialog(requireContext(), getString(R.string.email_send_success))
            } else {
                val error = it.exceptionOrNull()!!
                Log.e(TAG, "verify email error:$error")
                showError(error)
            }
        }
    }
}
