/*
 * Shows a registration form dialog that pre-fills names, email and medical ID from the stored
 * local user, checks the input, and submits it through AccountViewModel. onViewCreated wires the
 * listeners and observes registerBodimetrics. register() validates the fields, shows a progress
 * dialog, re-reads the local user row, writes the medical ID into it and calls the view model. The
 * observer then closes the progress dialog and either saves that row and closes the form, or shows
 * the error in one reused AlertDialog. messageDialog is built in onViewCreated, so showMessage and
 * dismissDialog rely on that having run first.
 */
package com.mitetro.bhealth.ring.widgets.dialogs

import android.app.ProgressDialog
import android.graphics.Color
import android.graphics.Rect
import android.os.Bundle
import android.text.Selection
import android.text.Spannable
import android.text.TextUtils
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.util.DisplayMetrics
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.Window
import android.view.WindowManager
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.ViewModelProvider

import com.mitetro.bhealth.R
import com.mitetro.bhealth.bean.UserLab
import com.mitetro.bhealth.db.DBManager
import com.mitetro.bhealth.db.LocalUserEntity
import com.mitetro.bhealth.ui.account.viewmodel.AccountViewModel
import com.mitetro.bhealth.utils.DensityUtils
import com.mitetro.bhealth.utils.ToastUtils

import java.util.regex.Pattern

class DialogCreateAccount : DialogFragment() {
    private var lp: WindowManager.LayoutParams? = null
    private var dialogWindow: Window? = null
    val TAG="DialogCreateAccount"
    private var messageDialog: AlertDialog?=null
   /**
    * Set only by register() and read by the registerBodimetrics observer. The same-named local val
    * in onViewCreated shadows it and never writes it.
    */
   private var userEntity:LocalUserEntity?=null
    private lateinit var viewModel: AccountViewModel

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.view_dialog_create_account, container, false)
    }

    override fun onStart() {
        super.onStart()
        // The dialog window exists by onStart, so sizing happens here: width becomes 95% of the
        // screen, e.g. 1080 px wide gives 1026 px. Touching outside does not close the form.
        dialogWindow = dialog!!.window
        dialog!!.setCanceledOnTouchOutside(false)
        dialogWindow?.setGravity(Gravity.CENTER)
        lp = dialogWindow?.attributes
        val dm: DisplayMetrics = context!!.resources.displayMetrics
        lp?.width = (dm.widthPixels * 0.95f).toInt()
        dialogWindow?.attributes = lp

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        Log.i(TAG,"onViewCreated")
        viewModel = ViewModelProvider(this).get(AccountViewModel::class.java)
        // One dialog is reused for every validation and server message. Its Ok button has no
        // listener, so pressing it only closes the dialog.
        messageDialog = AlertDialog.Builder(context!!).setTitle("").setPositiveButton("Ok", null).create()


        val db = DBManager.getInstance()
        // Used only for pre-filling. The email comes from UserLab rather than the entity, but it
        // is filled only when a local user row exists.
        val userEntity = db!!.userEntity
        if (userEntity != null) {
            if (!TextUtils.isEmpty(userEntity?.firstName)) {
                view.findViewById<EditText>(R.id.et_first_name).setText(userEntity?.firstName)
            }
            if (!TextUtils.isEmpty(userEntity?.lastName)) {
                view.findViewById<EditText>(R.id.et_last_name).setText(userEntity?.lastName)
            }

            if(!TextUtils.isEmpty(UserLab.get().emailAddress)) {
                view.findViewById<EditText>(R.id.et_email).setText(UserLab.get().emailAddress)
            }
            if (!TextUtils.isEmpty(userEntity?.identifier)) {
                view.findViewById<EditText>(R.id.et_medicalId).setText(userEntity?.identifier)
            }

        }

        view.findViewById<Button>(R.id.btn_register).setOnClickListener {
            register()
        }

        // On every layout pass this compares the visible window frame with the full display
        // height. When something covers the bottom, such as the soft keyboard, diff is positive
        // and the container scrolls up 50 dp; otherwise it scrolls back to 0. The listener is
        // never removed.
        view.findViewById<LinearLayout>(R.id.ll).viewTreeObserver.addOnGlobalLayoutListener(object :
            ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                val rect = Rect()
                requireView().findViewById<LinearLayout>(R.id.ll).getWindowVisibleDisplayFrame(rect)
                val manager = context!!.getSystemService(FragmentActivity.WINDOW_SERVICE) as WindowManager
                val outMetrics = DisplayMetrics()
                manager.defaultDisplay.getMetrics(outMetrics)
                val diff = outMetrics.heightPixels - rect.bottom
                if (diff > 0) {
                    requireView().findViewById<LinearLayout>(R.id.ll)
                    .scrollTo(0, DensityUtils.dp2px(context,50f))
                } else {
                    requireView().findViewById<LinearLayout>(R.id.ll)
                    .scrollTo(0, DensityUtils.dp2px(context,0f))
                }
            }
        })
        view.findViewById<ImageView>(R.id.iv_close).setOnClickListener {
            dismissDialog()
        }
        // The Spannable check below guards the cursor move, so text that is not Spannable just
        // keeps its current selection.
        view.findViewById<CheckBox>(R.id.login_pwd_watch_cb).setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                //显示文本
                requireView().findViewById<EditText>(R.id.et_pwd).transformationMethod = HideReturnsTransformationMethod.getInstance()
            } else {
                //隐藏文本
                requireView().findViewById<EditText>(R.id.et_pwd).transformationMethod = PasswordTransformationMethod.getInstance()
            }
            //切换后将EditText光标置于末尾
            val charSequence: CharSequence? = requireView().findViewById<EditText>(R.id.et_pwd).text

            if (charSequence is Spannable) {
                Selection.setSelection(charSequence, charSequence.length)
            }

        }

        // Each emitted Result closes the progress dialog first, so a failure never leaves the
        // spinner up.
        viewModel.registerBodimetrics.observe(viewLifecycleOwner){
            dismissProgressDialog()
            if(it.isSuccess){
                // The field that register() fills and stamps with the medical ID is saved here.
                UserLab.get().updateLocalUserEntity(this@DialogCreateAccount.userEntity)
                dismissDialog()
                ToastUtils.showToast("Register success")
            }else{
                com.mitetro.bhealth.utils.Log.e(TAG,"Register failed:"+it.toString())
                // The exception's own message is shown only for a RuntimeException (including
                // subclasses such as IllegalStateException) with a non-empty message. Any other
                // failure, or an empty message, shows "Register failed."
                val message = if(it.exceptionOrNull() is RuntimeException && !TextUtils.isEmpty(it.exceptionOrNull()!!.message)){
                    it.exceptionOrNull()!!.message!!
                }else {
                    "Register failed."
                }
                showMessage(message)
            }
        }

    }

    private fun register() {

        // Checks run in a fixed order: names, password length, password characters, medical ID.
        // The first failing one shows its message and returns before any progress dialog appears.
        // The email is read but not checked.
        val first_name = requireView().findViewById<EditText>(R.id.et_first_name).text.toString()
        val last_name = requireView().findViewById<EditText>(R.id.et_last_name).text.toString()
        val email = requireView().findViewById<EditText>(R.id.et_email).text.toString()
        val pwd = requireView().findViewById<EditText>(R.id.et_pwd).text.toString()
        val medicalId = requireView().findViewById<EditText>(R.id.et_medicalId).text.toString()

        if(TextUtils.isEmpty(first_name) || TextUtils.isEmpty(last_name)){
            showMessage("First name or Last name is empty")
            return
        }

        // Both the length rule and the character rule show the same password_include string, so
        // the user cannot tell which one failed.
        if(pwd.length<8){
            val msg = resources.getString(R.string.password_include)
           showMessage(msg)
            return
        }

        // matches() needs the whole password to consist of ASCII letters, digits and . _ - ! @ # $
        // %. For example "abc12345" passes, while "abc 12345" fails because of the space, as does
        // any non-ASCII letter.
        val nameRegex = "[a-zA-Z0-9._\\-!@#\$%]+"
        val reg = Pattern.compile(nameRegex)
        val matcher = reg.matcher(pwd)
        if(!matcher.matches()){
            val msg = resources.getString(R.string.password_include)
            showMessage(msg)
            return
        }

        if(TextUtils.isEmpty(medicalId)){
            showMessage("MedicalId is empty")
            return
        }

        showProgressDialog(getString(R.string.registering))
        // The entity is read again at submit time. Without a local user row the register stops
        // with the generic failure message.
        userEntity = DBManager.getInstance()!!.userEntity
        if (userEntity == null) {
            dismissProgressDialog()
            showMessage("Register failed.")
            return
        }
        // The medical ID is written into the in-memory entity before the request. It is saved
        // through UserLab only if the observer gets a success.
        userEntity!!.identifier = medicalId
        viewModel.registerToBodimetrics(userEntity!!.patientId,email,pwd,first_name,last_name,medicalId)
    }

    private var mProgressDialog: ProgressDialog? = null

    /**
     * Only the text of the existing dialog is replaced, and show() is called only when it is
     * hidden. The button is recoloured after show because AlertDialog creates its buttons when it
     * is first shown.
     */
    private fun showMessage(message:String){
        messageDialog?.setMessage(message)
        if(!messageDialog!!.isShowing){
            messageDialog!!.show()
        }
        messageDialog?.let{
            it.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(Color.parseColor("#2a8cff"))
        }
    }

    /**
     * Does nothing unless the fragment is attached. Otherwise it closes the message dialog and the
     * progress dialog before closing itself, so neither is left over the screen.
     */
    fun dismissDialog(){
        if(isAdded) {
            if(messageDialog!!.isShowing) {
                messageDialog!!.dismiss()
            }
            dismissProgressDialog()
            dismiss()
        }
    }

    fun dismissProgressDialog() {
        if (mProgressDialog != null) {
            if (mProgressDialog!!.isShowing) {
                mProgressDialog!!.dismiss()
            }
        }
    }

    /**
     * Any exception from show, including a null fragmentManager, is printed and swallowed, and the
     * dialog then simply does not appear.
     */
    fun showDialog(fragmentManager: FragmentManager?) {
            try {
                show(fragmentManager!!,"DialogCreateAccount")
            }catch (e: Exception){
                e.printStackTrace()
        }

    }

    /**
     * The progress dialog is created once as non-cancelable and then reused: later calls only swap
     * the message and show it again.
     */
    fun showProgressDialog(msg: String?) {
        if (mProgressDialog == null) {
            mProgressDialog = ProgressDialog.show(context, null, msg, false, false)
        } else {
            mProgressDialog!!.setMessage(msg)
            mProgressDialog!!.show()
        }
        mProgressDialog!!.setCanceledOnTouchOutside(false)
    }
}
