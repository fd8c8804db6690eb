/*
 * Entry screen that checks the location permission and then routes the user. If the permission is
 * missing, it first shows an explanation dialog whose button triggers the system request. Once the
 * permission is already granted or the request returns, startApp either begins a session login or
 * opens the intro or login screen. The session login reports back through loginRes, which
 * setListener observes to open MainActivity or return to LoginActivity with an error message.
 */
package com.mitetro.bhealth.ui.splash.view

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.View

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

import com.tencent.bugly.crashreport.CrashReport
import com.mitetro.bhealth.R
import com.mitetro.bhealth.api.LCStatusCode
import com.mitetro.bhealth.app.GlobalContext
import com.mitetro.bhealth.base.BaseActivity
import com.mitetro.bhealth.bean.UserLab
import com.mitetro.bhealth.bean.constants.AppConfig
import com.mitetro.bhealth.db.DBManager
import com.mitetro.bhealth.ui.account.view.LoginActivity
import com.mitetro.bhealth.ui.account.viewmodel.AccountViewModel
import com.mitetro.bhealth.ui.main.view.MainActivity
import com.mitetro.bhealth.utils.IntentUtils
import com.mitetro.bhealth.utils.Log
import com.mitetro.bhealth.utils.sp.InAppUtils
import com.mitetro.bhealth.widgets.dialog.PermissionRequestDialog

class SplashActivity : BaseActivity() {
    private val permissions = arrayOf(
        Manifest.permission.ACCESS_FINE_LOCATION
    )

    /**
     * Holds only the entries from permissions that are not yet granted; it is filled once in
     * initViews and is what the dialog button requests.
     */
    private val requestPermissions = mutableListOf<String>()
    private var requestDialog: PermissionRequestDialog? = null
    override fun getLayoutId(): Int {
        return 0
    }

    private lateinit var viewModel: AccountViewModel

    override fun initViews(savedInstanceState: Bundle?) {
        // Created before the early return below, so setListener can still use the lateinit field
        // even when this instance finishes at once; setListener throws if it runs before this
        // line.
        viewModel = ViewModelProvider(this).get(AccountViewModel::class.java)

        // Launched again on top of an existing task: just close
        if ((intent.flags and Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            finish()
            return
        }
        Log.i(TAG,"channel:${GlobalContext.channel}")
        requestDialog = PermissionRequestDialog(View.OnClickListener {
            requestDialog?.dismiss()
            // Request code 1 must match the check in onRequestPermissionsResult, or the result is
            // ignored and startApp never runs.
            ActivityCompat.requestPermissions(this, requestPermissions.toTypedArray(), 1)
        })
        for (item in permissions) {
            if (ContextCompat.checkSelfPermission(this, item) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions.add(item)
            }
        }
        // With nothing missing, routing happens immediately and the dialog is never shown.
        if (requestPermissions.size == 0) {
            startApp()
        } else {
            this.requestDialog?.show(supportFragmentManager)
        }

    }

    override fun onDestroy() {
        // The dialog is dismissed only when it is attached; allowing state loss avoids an
        // exception if state was already saved during teardown.
        if (requestDialog != null && requestDialog!!.isAdded) {
            requestDialog?.dismissAllowingStateLoss()
        }
        super.onDestroy()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == 1) {
            for (item in grantResults) {
                Log.d(TAG, "request permission res:$item")
            }
            // Routing continues whatever the user answered; the grant codes are only logged.
            startApp()
        }
    }

    private fun startApp() {
        Log.d(TAG, String.format("MODEL is %s, SDK_INT is %s, app version is %s", Build.MODEL, Build.VERSION.SDK_INT, AppConfig.getAppVersionName(this)))
        // With auto-login on, this method opens no screen itself; navigation waits for the
        // loginRes observer in setListener.
        if (DBManager.getInstance().isAutoLogin){
            // The crash reporter is tagged only when a user id is present, so blank ids are not
            // recorded.
            if (!TextUtils.isEmpty(UserLab.get().userId)) {
                CrashReport.setUserId(UserLab.get().userId)
            }
            viewModel.loginWithSession(UserLab.get().sessionToken)
        } else if (InAppUtils.get().isFirstInApp){
            IntentUtils.startActivityF(this, IntroPlayActivity::class.java)
            return
        }else{
            IntentUtils.startActivityF(this, LoginActivity::class.java)
            return
        }
    }

    override fun setListener() {
        // Observes for the activity's lifetime, so each posted login result triggers exactly one
        // navigation.
        viewModel.loginRes.observe(this, Observer<Result<Boolean>> {
            if (it.isSuccess) {
                IntentUtils.startActivityF(this, MainActivity::class.java)
            } else {
                // The parsed error goes only to the log; the user sees the fixed auto_login_failed
                // string, passed under the "error" key.
                val errMessage = LCStatusCode.parseException(it.exceptionOrNull())
                val errMsg = String.format("http ErrorMessage:%s", errMessage)
                Log.d(TAG, errMsg)
                val bundle = Bundle()
                bundle.putString("error", getString(R.string.auto_login_failed))
                IntentUtils.startActivityF(this, LoginActivity::class.java,bundle)
            }
        })
    }
}
