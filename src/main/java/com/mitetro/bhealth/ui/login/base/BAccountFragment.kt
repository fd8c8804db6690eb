/*
 * Base fragment for screens that take an email and a password, leaving the final submit to a
 * subclass through doCommit. In onCreate it tints the status bar and creates the view model.
 * setListener then wires the views. A shared text watcher keeps phone and pwd in step with the two
 * fields. The send key and the commit button both run attemptCommit, which validates and then
 * calls doCommit. The agreement checkbox switches the commit button on and off, two links open
 * bundled HTML pages in WebViewActivity, and showError turns a failure into an alert dialog.
 */
package com.mitetro.bhealth.ui.login.base

import android.content.Context
import android.os.Build
import android.os.Bundle
import android.text.Editable
import android.text.Selection
import android.text.Spannable
import android.text.TextUtils
import android.text.TextWatcher
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.CompoundButton
import android.widget.TextView

import androidx.annotation.CallSuper
import androidx.lifecycle.ViewModelProvider

import cn.leancloud.AVException

import com.mitetro.bhealth.R
import com.mitetro.bhealth.base.BaseActivity
import com.mitetro.bhealth.base.BaseFragment
import com.mitetro.bhealth.ring.utils.StatusBarUtil
import com.mitetro.bhealth.ui.account.viewmodel.AccountViewModel
import com.mitetro.bhealth.ui.web.WebViewActivity
import com.mitetro.bhealth.utils.InputUtils
import com.mitetro.bhealth.utils.Log
import com.mitetro.bhealth.utils.ParseObjectUtils
import com.mitetro.bhealth.utils.ToastUtils
import com.mitetro.bhealth.utils.Utils
import com.mitetro.bhealth.utils.getColorCompat
import com.mitetro.bhealth.widgets.TitleBar

import kotlinx.android.synthetic.main.fragment_baccount.*

import java.util.Locale
import java.util.regex.Matcher
import java.util.regex.Pattern

/**
 * Subclasses must implement doCommit. They may override isInputValidWithEmail for other rules and
 * resendEmail to handle the email-not-received link.
 */
abstract class BAccountFragment : BaseFragment() {

    /**
     * Assigned in onCreate, so reading it earlier throws UninitializedPropertyAccessException.
     */
    lateinit var viewModel: AccountViewModel
    /**
     * Holds the lowercased, trimmed text of phone_et, which isInputValidWithEmail checks as an
     * email address.
     */
    var phone: String = ""
    var pwd: String = ""
    override fun getLayoutId(): Int = R.layout.fragment_baccount

    val mTextWatcher = object : TextWatcher {
        override fun afterTextChanged(s: Editable) {}
        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            phone = phone_et.text.toString().toLowerCase().trim { it <= ' ' };
            pwd = pass_et.text.toString().trim { it <= ' ' };
        }
    }

    /**
     * Focus callbacks can arrive after the fragment is detached, when getColorCompat would have no
     * context to use, so that case returns early.
     */
    private fun controlLineViewColor(focus: Boolean, view: View?) {
        if (!isAdded || view == null) return
        if (focus) {
            view.setBackgroundColor(getColorCompat(R.color.titleBar_bg))
        } else {
            view.setBackgroundColor(getColorCompat(R.color.color_DBDBDB))
        }
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        StatusBarUtil.setColor(activity, getColorCompat(R.color.color_E6F1F5),0)

        Utils.lightModel(requireActivity())

        // ViewModelProvider(this) scopes the view model to this fragment, so it survives
        // configuration changes but is not shared with the host activity.
        viewModel = ViewModelProvider(this).get(AccountViewModel::class.java)

    }

    /**
     * Overrides must call super, or the text watchers never run and phone and pwd stay empty, so
     * validation always fails.
     */
    @CallSuper
    override fun setListener() {
        phone_et.addTextChangedListener(mTextWatcher)
        pass_et.addTextChangedListener(mTextWatcher)
        titleBar.setOnTitleBarListener(object : TitleBar.OnTitleBarListener {
            override fun onLeftIvClick() {
                finishActivity()
            }

        })
        // Only the send action submits, and returning true consumes it. Any other editor action
        // returns false and keeps its default handling.
        pass_et.setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    attemptCommit()
                    return true
                }
                return false
            }
        })
        watch_cb.setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
            override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
                if (isChecked) { // 如果选中，显示密码
                    pass_et.transformationMethod = HideReturnsTransformationMethod.getInstance()
                } else { // 否则隐藏密码
                    pass_et.transformationMethod = PasswordTransformationMethod.getInstance()
                }

                // 密码位数显示
                pass_et.postInvalidate()
                // Changing the transformation method can move the cursor. An EditText holds an
                // Editable, which is a Spannable, so this puts the cursor back at the end of the
                // password.
                val text = pass_et.text
                if (text is Spannable) {
                    val spanText = text as Spannable
                    Selection.setSelection(spanText, text.length)
                }
            }
        })
        phone_et.onFocusChangeListener = object : View.OnFocusChangeListener {
            override fun onFocusChange(v: View?, hasFocus: Boolean) {
                controlLineViewColor(hasFocus, phone_line)
            }
        }
        pass_et.onFocusChangeListener = object : View.OnFocusChangeListener {
            override fun onFocusChange(v: View?, hasFocus: Boolean) {
                controlLineViewColor(hasFocus, pwd_line)
            }
        }
        // The commit button is enabled only while cb_agree is checked. Its state before the first
        // toggle comes from the layout.
        cb_agree.setOnCheckedChangeListener {buttonView, isChecked ->
            if (isChecked){
                commit_bt.setBackgroundResource(R.drawable.ic_gradient_bg)
                commit_bt.isEnabled = true
            }else{
                commit_bt.setBackgroundResource(R.drawable.drawable_btn_disable)
                commit_bt.isEnabled = false
            }
        }
        commit_bt.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                Log.d(TAG, "click commit")
                attemptCommit()
            }
        })
        disclaimerTv.setOnClickListener {

            // Requires the host to be a BaseActivity; a null or different activity makes the cast
            // or the !! throw.
            WebViewActivity.launch((activity as BaseActivity?)!!,
                "file:///android_asset/circul_ua.html", "disclaimer")

        }
        privacyPolicyTv.setOnClickListener {
            var language: String
            // Only API levels above N read locales[0]; API N itself and lower use the older single
            // locale field.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N) {
                language = resources.configuration.locales[0].language
            } else {
                language = resources.configuration.locale.language
            }

            // Only the two-letter language code is compared, so a device set to de-AT opens the
            // German page. A language with no matching branch, such as ja, falls back to English.
            var url = when {
                Locale("de").getLanguage().equals(language) -> {
                    "file:///android_asset/privacy_policy_de.htm"
                }
                Locale("es").getLanguage().equals(language) -> {
                    "file:///android_asset/privacy_policy_es.htm"
                }
                Locale("fr").getLanguage().equals(language) -> {
                    "file:///android_asset/privacy_policy_fr.htm"
                }
                Locale("it").getLanguage().equals(language) -> {
                    "file:///android_asset/privacy_policy_it.htm"
                }
                Locale("pt").getLanguage().equals(language) -> {
                    "file:///android_asset/privacy_policy_pt.htm"
                }
                else ->  {
                    "file:///android_asset/privacy_policy_en.htm"
                }

            }

            WebViewActivity.launch((activity as BaseActivity?)!!, url, "privacy_policy")

        }
        tv_to_login.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                finishActivity()
            }
        })
        tv_email_not_received.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                resendEmail()
            }
        })

    }

    /**
     * Any validation failure has already shown a toast, so this returns without calling doCommit.
     */
    fun attemptCommit() {
        if (!isInputValidWithEmail()) return

        doCommit()
    }

    abstract fun doCommit()

    /**
     * Does nothing when no view has focus, since there is no window token to hide the keyboard
     * from.
     */
    fun hideSoftKeyboard() {
        val view = activity!!.currentFocus
        view?.let {
            val imm = activity!!.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(view.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
        }
    }

    /**
     * The checks run in this order, and the first one that fails shows its toast and returns
     * false: empty email, empty password, email format, length of 8 to 20, then allowed
     * characters. Password failures move focus to watch_cb, not to the password field.
     */
    open fun isInputValidWithEmail(): Boolean {
        if (TextUtils.isEmpty(phone)){
            ToastUtils.showToast(R.string.please_input_email)
            phone_et.requestFocus()
            return false
        }
        if (TextUtils.isEmpty(pwd)){
            ToastUtils.showToast(R.string.please_input_password)
            watch_cb.requestFocus()
            return false
        }
        if (!InputUtils.isEmailValid(phone)) {
            ToastUtils.showToast(R.string.email_invalid)
            phone_et.requestFocus()
            return false
        }
        if (!(pwd.length >= 8 && pwd.length <= 20)){
            ToastUtils.showToast(R.string.password_include)
            watch_cb.requestFocus()
            return false
        }else{
            // matches() needs the whole password to fit the class of ASCII letters, digits and the
            // listed symbols. "abc12345" passes, while "abc 1234" fails because of its inner
            // space, which the trim in the watcher leaves in place.
            val pattern: Pattern =
                Pattern.compile("[a-zA-Z0-9~!@#\$%^&*_\\-+=`|\\\\(){}\\[\\]:;\"\'<>,.?/]+")
            val matcher: Matcher = pattern.matcher(pwd)
            if (!matcher.matches()){
                ToastUtils.showToast(R.string.password_include)
                watch_cb.requestFocus()
                return false
            }
        }
        return true
    }

    /**
     * Default is a no-op, so tv_email_not_received does nothing unless a subclass overrides this.
     */
    open fun resendEmail() {

    }

    /**
     * An AVException with code 1 shows the email_to_many message. Any other error, including null,
     * is turned into text by ParseObjectUtils.parseException and shown in an alert dialog.
     */
    fun showError(e: Throwable?) {
        val error = if (e is AVException && e.code == 1) {
            getString(R.string.email_to_many)
        } else {
            ParseObjectUtils.parseException(e)
        }
        ToastUtils.showAlertDialog(requireContext(), error)
    }
}
