/*
 * Runs the email login screen. It prefills saved credentials, checks the typed email and password
 * locally, and then asks AccountViewModel to log in. The shared name and password fields are
 * written by the text watcher and the validator, and then read by attemptLogin. The inputs and
 * button are disabled while a request is pending and enabled again only on failure. setListener
 * observes viewModel, so it needs initViews to have run first.
 */
package com.mitetro.bhealth.ui.account.view

import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.Selection
import android.text.Spannable
import android.text.TextUtils
import android.text.TextWatcher
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.CompoundButton
import android.widget.TextView

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

import com.mitetro.bhealth.R
import com.mitetro.bhealth.api.LCStatusCode
import com.mitetro.bhealth.base.BaseActivity
import com.mitetro.bhealth.bean.UserLab
import com.mitetro.bhealth.common.ControlKeyboardHelper
import com.mitetro.bhealth.ring.utils.StatusBarUtil
import com.mitetro.bhealth.ui.account.viewmodel.AccountViewModel
import com.mitetro.bhealth.ui.login.ForgetPwdFragment
import com.mitetro.bhealth.ui.login.RegisterFragment
import com.mitetro.bhealth.ui.main.view.MainActivity
import com.mitetro.bhealth.utils.InputUtils
import com.mitetro.bhealth.utils.IntentUtils
import com.mitetro.bhealth.utils.KeyboardUtils
import com.mitetro.bhealth.utils.Log
import com.mitetro.bhealth.utils.Utils
import com.mitetro.bhealth.utils.getColorCompat
import com.mitetro.bhealth.utils.showToast
import com.mitetro.bhealth.utils.sp.InAppUtils
import com.mitetro.bhealth.widgets.edittext.DeleteEditText

import kotlinx.android.synthetic.main.activity_login.*

import java.util.Locale
import java.util.regex.Pattern

/**
 * desz:登录
 */
class LoginActivity : BaseActivity() {

    /**
     * Assigned in initViews. Any read before that throws UninitializedPropertyAccessException.
     */
    lateinit var viewModel: AccountViewModel

    override fun getLayoutId(): Int {
        return R.layout.activity_login
    }

    override fun initViews(savedInstanceState: Bundle?) {
        StatusBarUtil.setColor(this, Color.WHITE, 0)
        Utils.lightModel(this)

        // Prefills the email from UserLab, so a returning user usually only has to confirm it.
        login_name_et.setText(UserLab.get().emailAddress)

        viewModel = ViewModelProvider(this).get(AccountViewModel::class.java)

        // A stored password is copied in only when it is non-empty, so an empty one never
        // overwrites the field.
        if (!TextUtils.isEmpty(InAppUtils.get().password)) {
            login_pwd_et.setText(InAppUtils.get().password)
        }

        // An "error" extra from the launching intent is shown once in a dialog whose button only
        // closes it.
        if (intent != null && !TextUtils.isEmpty(intent.getStringExtra("error"))) {
            showMessageDialog("", intent.getStringExtra("error"), "OK") { dialog, which ->
            }
        }
    }

    override fun setListener() {
        login_name_et.addTextChangedListener(mTextWatcher)
        login_pwd_et.addTextChangedListener(mTextWatcher)
        login_pwd_et.setOnEditorActionListener(mOnEditorActionListener)
        login_pwd_watch_cb.setOnCheckedChangeListener(mOnCheckedChangeListener)
        login_name_et.onFocusChangeListener = View.OnFocusChangeListener { v, hasFocus -> controlLineViewColor(hasFocus, login_name_line) }
        login_pwd_et.onFocusChangeListener = View.OnFocusChangeListener { v, hasFocus -> controlLineViewColor(hasFocus, login_pwd_line) }

        ControlKeyboardHelper(this, login_content_ll).controlKeyboardLayout(login_bt)
        login_bt.setOnClickListener {
            attemptLogin()
        }

        login_forget_password_tv.setOnClickListener {
            IntentUtils.startFragment(this@LoginActivity, ForgetPwdFragment::class.java)
        }

        login_register_tv.setOnClickListener {
            IntentUtils.startFragment(this@LoginActivity, RegisterFragment::class.java)
        }

        // On success the user gets a toast and MainActivity opens. The widgets stay disabled
        // because nothing re-enables them on this path.
        viewModel.loginRes.observe(this, Observer { result ->
            dismissProgressDialog()
            if (result.isSuccess) {
                showToast(this, getString(R.string.login_success))
                IntentUtils.startActivityF(this, MainActivity::class.java)
            }else{
                val throwable = result.exceptionOrNull()
                if (throwable == null) {
                    throw NullPointerException()
                } else {
                    handleLoginError(throwable)
                }
            }
        })
    }

    /**
     * 登录名
     */
    private var name: String = ""
    /**
     * 密码
     */
    private var password: String = ""
    /**
     * 登录错误
     */
    private fun handleLoginError(response: Throwable) {
        // Re-enables the inputs and button disabled by attemptLogin, so the user can correct the
        // input and try again.
        dismissProgressDialog()
        controlWidgetsState(true)
        // LCStatusCode turns the exception into the dialog's message text.
        showMessageDialog("", LCStatusCode.parseException(response), getString(R.string.ok), null)
    }

    /**
     * Toggles both fields and the button together, so they always share one enabled state.
     */
    private fun controlWidgetsState(state: Boolean) {
        login_name_et.isEnabled = state
        login_pwd_et.isEnabled = state
        login_bt.isEnabled = state
    }

    /**
     * 请求登录
     */
    private fun attemptLogin() {
        // Hides the keyboard on every attempt, including ones that fail validation.
        KeyboardUtils.hideKeyboard(login_bt)

        //使用邮箱
        if (!isInputValidWithEmail()) {
            return
        }
        // By this point the validator has refreshed name from the field, already lowercased.
        Log.d(TAG, String.format(Locale.ENGLISH, "request Login name:%s", name))
        // Disabling happens only after validation passes, so a rejected input leaves the form
        // editable.
        controlWidgetsState(false)
        name = name.toLowerCase(Locale.getDefault())
        showProgressDialog(resources.getString(R.string.login_ing))
        // The request is sent without waiting here. Its result arrives through the loginRes
        // observer.
        viewModel!!.loginWithEmail(name, password)
    }

    private fun controlLineViewColor(hasFocus: Boolean, lineView: View?) {
        // A focused field's underline uses color_56A3BD, and an unfocused one uses color_DBDBDB.
        if (hasFocus) {
            lineView?.setBackgroundColor(getColorCompat(this, R.color.color_56A3BD))
        } else {
            lineView?.setBackgroundColor(getColorCompat(this, R.color.color_DBDBDB))
        }
    }

    private fun isInputValidWithEmail(): Boolean {
        // The fields are read again here rather than trusting the watcher's copies. The name is
        // lowercased with the root locale before the email check.
        name = login_name_et.text.toString().lowercase(Locale.ROOT)
        password = login_pwd_et.text.toString()
        Log.d(TAG, String.format(Locale.ENGLISH, "isInputValid Login mName:%s", name))
        // Checks run in order and stop at the first failure: empty fields, email format, length,
        // then allowed characters. The password is not trimmed, so leading or trailing spaces
        // count toward its length.
        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(password)) {
            showMessageDialog(getString(R.string.account_or_password_not_allow_null), "Ok", null)
            return false
        }

        if (!InputUtils.isEmailValid(name)) {
            showMessageDialog(resources.getString(R.string.email_invalid), "Ok", null)
            return false
        }


        // The length must be 8 to 20 inclusive. "abcdefg" has 7 characters and is rejected, while
        // "abcdefg1" has 8 and passes this check.
        if (password.length < 8 || password.length > 20) {
            showMessageDialog(resources.getString(R.string.password_include), "Ok", null)
            // Only the password failures move focus to the password field. Email failures leave
            // focus where it was.
            login_pwd_et.requestFocus()
            return false
        }

        // matches() requires the whole password to use ASCII letters, digits and the listed
        // symbols. "Pass word1" fails because of the space, and "Pässword1" fails because of "ä".
        val p = Pattern.compile("[a-zA-Z0-9~!@#\$%^&*_\\-+=`|\\\\(){}\\[\\]:;\"'<>,.?/]+")
        val m = p.matcher(password)
        if (!m.matches()) {
            showMessageDialog(resources.getString(R.string.password_include), "Ok", null)
            login_pwd_et.requestFocus()
            return false
        }
        return true
    }

    private val mTextWatcher: TextWatcher = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
        // Any change in either field refreshes both copies.
        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            name = login_name_et.text.toString()
            password = login_pwd_et.text.toString()
        }

        override fun afterTextChanged(s: Editable) {}
    }

    private val mOnEditorActionListener = TextView.OnEditorActionListener { v, actionId, event ->
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            attemptLogin()
            return@OnEditorActionListener true
        }
        false
    }
    private val mOnCheckedChangeListener = CompoundButton.OnCheckedChangeListener { buttonView, isChecked ->

        if (isChecked) {
            // When checked, the password is shown in plain text. When unchecked, it is masked
            // again.
            login_pwd_et.transformationMethod = HideReturnsTransformationMethod.getInstance()
        } else {
            login_pwd_et.transformationMethod = PasswordTransformationMethod.getInstance()
        }
        login_pwd_et.postInvalidate()
        val text = login_pwd_et.text
        val spanText: Spannable? = text

        // After the transformation changes, the cursor is placed at the end of the text, but only
        // when that text is Spannable.
        if (spanText is Spannable) {
            // 移动光标到最后
            Selection.setSelection(spanText, spanText.length)
        }
    }
}
