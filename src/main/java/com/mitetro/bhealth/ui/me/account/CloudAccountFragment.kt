/*
 * Lets the stored local user link to a cloud account or unlink from it. initViews2 reads the user
 * entity from DBManager and shows one of two states. If bodimetricsAccount is empty it shows an
 * editable sign-in form; otherwise the fields are read-only and a sign-out button is shown.
 * Sign-in and sign-out both change the in-memory entity, start a request on AccountViewModel and
 * show a progress dialog. The matching LiveData observer closes that dialog and saves the entity
 * through UserLab only when the request succeeds. setListener relies on userEntity, viewModel and
 * dialogCreateAccount having been assigned in initViews2.
 */
package com.mitetro.bhealth.ui.me.account

import android.content.DialogInterface
import android.os.Bundle
import android.text.Editable
import android.text.Selection
import android.text.Spannable
import android.text.TextUtils
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

import com.mitetro.bhealth.R
import com.mitetro.bhealth.base.BaseFragment
import com.mitetro.bhealth.bean.UserLab
import com.mitetro.bhealth.db.DBManager
import com.mitetro.bhealth.db.LocalUserEntity
import com.mitetro.bhealth.ring.utils.StatusBarUtil
import com.mitetro.bhealth.ring.widgets.dialogs.DialogCreateAccount
import com.mitetro.bhealth.ui.account.viewmodel.AccountViewModel
import com.mitetro.bhealth.utils.getColorCompat
import com.mitetro.bhealth.utils.KeyboardUtils
import com.mitetro.bhealth.utils.Log
import com.mitetro.bhealth.utils.Utils
import com.mitetro.bhealth.widgets.TitleBar

import java.util.regex.Pattern

class CloudAccountFragment: BaseFragment() {
    /**
     * Loaded once in initViews2 and changed by the click handlers before any request ends; it is
     * written back through UserLab only in the success branches of the two observers.
     */
    private var userEntity: LocalUserEntity? = null
    private lateinit var viewModel: AccountViewModel
    /**
     * Created in initViews2, shown by the register link and dismissed in onDestroyView.
     */
    private var dialogCreateAccount: DialogCreateAccount? = null


    /**
     * Sets the status bar colour, then builds either the sign-in state or the signed-in state from
     * the stored account value.
     */
    override fun initViews2(savedInstanceState: Bundle?) {
        StatusBarUtil.setColor(
            activity,
            getColorCompat(R.color.color_E6F1F5),
            0
        )
        Utils.lightModel(requireActivity())
        userEntity = DBManager.getInstance().userEntity
        dialogCreateAccount = DialogCreateAccount()
        viewModel = ViewModelProvider(this).get(AccountViewModel::class.java)
        // TextUtils.isEmpty is true for both null and "", so either one counts as not linked.
        if (TextUtils.isEmpty(userEntity!!.bodimetricsAccount)) {
            requireView().findViewById<Button>(R.id.btn_sign_out).visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.ll_password).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.tv_register).visibility = View.VISIBLE
            requireView().findViewById<Button>(R.id.btn_sign_in).visibility = View.VISIBLE
        } else {

            requireView().findViewById<EditText>(R.id.cloud_account_et).setText(userEntity!!.bodimetricsAccount)
            requireView().findViewById<EditText>(R.id.cloud_account_et).isEnabled = false
            // A null identifier leaves the medical ID field as it is, but the next line disables
            // it in both cases.
            userEntity!!.identifier?.let {
                requireView().findViewById<EditText>(R.id.et_medicalId).setText(it)
            }
            requireView().findViewById<EditText>(R.id.et_medicalId).isEnabled = false
            // INVISIBLE hides the password row but keeps its layout space, while GONE on the
            // sign-in button removes its space.
            requireView().findViewById<LinearLayout>(R.id.ll_password).visibility = View.INVISIBLE
            requireView().findViewById<TextView>(R.id.tv_register).visibility = View.INVISIBLE
            requireView().findViewById<Button>(R.id.btn_sign_in).visibility = View.GONE
            requireView().findViewById<Button>(R.id.btn_sign_out).visibility = View.VISIBLE

        }
    }

    /**
     * Closes every dialog this fragment may have open before the view is torn down.
     */
    override fun onDestroyView() {
        dismissProgressDialog()
        hiddenMessageDialog()
        dialogCreateAccount?.dismissDialog()
        super.onDestroyView()
    }


    override fun getLayoutId(): Int {
        return R.layout.fragment_cloud_account
    }

    override fun setListener() {
        requireView().findViewById<TitleBar>(R.id.titleBar).setOnTitleBarListener(object : TitleBar.OnTitleBarListener{
            override fun onLeftIvClick() {
                finishActivity()
            }
        })
        requireView().findViewById<TextView>(R.id.tv_register).setOnClickListener {

            dialogCreateAccount!!.showDialog(fragmentManager)
        }
        requireView().findViewById<Button>(R.id.btn_sign_in).setOnClickListener {
            Log.i(TAG, "click sign in")
            val account = requireView().findViewById<EditText>(R.id.cloud_account_et).text.toString()

            val pwd = requireView().findViewById<EditText>(R.id.cloud_password_et).text.toString()
            val medicalId = requireView().findViewById<EditText>(R.id.et_medicalId).text.toString()
            // The checks run in order: medical ID, account, empty password, length, then
            // characters. Only the first failure is shown as a toast, and the handler returns
            // without sending anything.
            if (TextUtils.isEmpty(medicalId)) {
                showToast("MedicalId is empty")
                return@setOnClickListener
            }
            if (TextUtils.isEmpty(account)) {
                showToast(getString(R.string.please_input_email))
                return@setOnClickListener
            }
            if (TextUtils.isEmpty(pwd)) {
                showToast(getString(R.string.please_input_password))
                return@setOnClickListener
            }
            // For example, "abc1234" (7 characters) stops here, while "abc12345" goes on to the
            // character check.
            if (pwd.length < 8) {
                showToast(resources.getString(R.string.password_include))
                return@setOnClickListener
            }
            // matches() tests the whole string against letters, digits and . _ - ! @ # $ %, so
            // "abc 12345" (space) or "abcdefg&" fails with the same message as the length check.
            val pattern = Pattern.compile("[a-zA-Z0-9._\\-!@#\$%]+")
            val matcher = pattern.matcher(pwd)
            if (!matcher.matches()) {
                showToast(resources.getString(R.string.password_include))
                return@setOnClickListener
            }

            KeyboardUtils.hideKeyboard(requireView().findViewById<LinearLayout>(R.id.ll))
            showProgressDialog(
                resources.getString(
                    R.string.loading,
                )
            )
            // The account and ID are set before the result is known. On failure, the observer
            // resets only bodimetricsAccount, so the identifier value stays in memory.
            userEntity!!.bodimetricsAccount = account
            userEntity!!.identifier = medicalId
            // The outcome arrives later through registerBodimetrics, which the observer below
            // handles.
            viewModel.signInToBodimetrics(userEntity!!.patientId, account, pwd, medicalId)
        }
        requireView().findViewById<Button>(R.id.btn_sign_out).setOnClickListener {
            Log.i(TAG, "click sign out")
            showCancelMessageDialog(
                getString(R.string.cloud_account_signout),
                getString(R.string.ok),
                true,
                DialogInterface.OnClickListener { dialog, which ->
                    userEntity!!.bodimetricsAccount = ""
                    showProgressDialog(
                        resources.getString(
                            R.string.loading,
                        )
                    )
                    viewModel.updateUserInfo(
                        userEntity!!.patientId,
                        hashMapOf("bodimetricsAccount" to "")
                    )
                })

        }
        // Switches the password field between plain and masked text according to the checkbox.
        requireView().findViewById<CheckBox>(R.id.login_pwd_watch_cb)
            .setOnCheckedChangeListener { buttonView, isChecked ->
                if (isChecked) {
                    //显示密码
                    requireView().findViewById<EditText>(R.id.cloud_password_et).transformationMethod =
                        HideReturnsTransformationMethod.getInstance()
                } else {
                    //隐藏密码
                    requireView().findViewById<EditText>(R.id.cloud_password_et).transformationMethod =
                        PasswordTransformationMethod.getInstance()
                }
                val text: Editable? = requireView().findViewById<EditText>(R.id.cloud_password_et).text
                // After the transformation method changes, the cursor is placed at the end of the
                // current text.
                if (text is Spannable) {
                    Selection.setSelection(
                        text,
                        text.length
                    ) //光标移到末尾
                }
            }

        // Handles the sign-in result. Success locks the form, saves the entity, clears the typed
        // password and closes the activity. Failure shows an error dialog.
        viewModel.registerBodimetrics.observe(viewLifecycleOwner, Observer {
            dismissProgressDialog()
            if (it.isSuccess) {
                requireView().findViewById<EditText>(R.id.cloud_account_et).isEnabled = false
                UserLab.get().updateLocalUserEntity(userEntity)
                requireView().findViewById<LinearLayout>(R.id.ll_password).visibility = View.INVISIBLE
                requireView().findViewById<EditText>(R.id.cloud_password_et).setText("")
                requireView().findViewById<TextView>(R.id.tv_register).visibility = View.INVISIBLE
                requireView().findViewById<Button>(R.id.btn_sign_in).visibility = View.GONE
                requireView().findViewById<Button>(R.id.btn_sign_out).visibility = View.VISIBLE
                finishActivity()
            } else {
                Log.e(TAG, "Sign in failed --->$it")
                userEntity!!.bodimetricsAccount = ""
                // A RuntimeException with a non-empty message shows that message. Any other
                // exception, or an empty message, shows the generic sign-in-failed string.
                val msg = if (it.exceptionOrNull() is RuntimeException && !TextUtils.isEmpty(
                        it.exceptionOrNull()!!.message
                    )
                ) it.exceptionOrNull()!!.message!! else getString(R.string.cloud_sign_in_failed)
                showMessageDialog(msg, getString(R.string.ok), null)
            }
        })

        // Handles the sign-out result. On success it saves the entity and returns the screen to
        // the empty sign-in form, the same state initViews2 builds for an unlinked user, with both
        // text fields cleared and enabled.
        viewModel.resUpdateUserInfo.observe(viewLifecycleOwner, Observer {
            dismissProgressDialog()
            if (it.isSuccess) {
                // 同步数据成功 , 登出Bodimetrics 成功
                UserLab.get().updateLocalUserEntity(userEntity)
                requireView().findViewById<Button>(R.id.btn_sign_out).visibility = View.GONE
                requireView().findViewById<EditText>(R.id.cloud_account_et).setText("")
                requireView().findViewById<EditText>(R.id.cloud_account_et).isEnabled = true
                requireView().findViewById<EditText>(R.id.et_medicalId).setText("")
                requireView().findViewById<EditText>(R.id.et_medicalId).isEnabled = true
                requireView().findViewById<LinearLayout>(R.id.ll_password).visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.tv_register).visibility = View.VISIBLE
                requireView().findViewById<Button>(R.id.btn_sign_in).visibility = View.VISIBLE
                Log.i(TAG, "sync patient info success")
            } else {
                Log.e(TAG, "sync patient info error:$it")
                showMessageDialog(
                    getString(R.string.cloud_sign_out_failed),
                    getString(R.string.ok),
                    null
                )
            }
        })
    }
}
