/*
 * Opens a welcome screen that, through BaseActivity's layout and setup hooks, styles the status
 * bar and starts the login screen when the start image is tapped.
 */
package com.mitetro.bhealth.ui.splash.view

import android.graphics.Color
import android.os.Bundle

import com.mitetro.bhealth.R
import com.mitetro.bhealth.base.BaseActivity
import com.mitetro.bhealth.ring.utils.StatusBarUtil
import com.mitetro.bhealth.ui.account.view.LoginActivity
import com.mitetro.bhealth.utils.IntentUtils
import com.mitetro.bhealth.utils.Utils
import kotlinx.android.synthetic.main.activity_welcome.*

class WelcomeActivity : BaseActivity(){


    override fun getLayoutId(): Int {
        return R.layout.activity_welcome
    }

    override fun initViews(savedInstanceState: Bundle?) {

        // Passes white with a 0 alpha argument to StatusBarUtil.setColor, then applies
        // Utils.lightModel to this activity.
        StatusBarUtil.setColor(this, Color.WHITE, 0)
        Utils.lightModel(this)

    }

    override fun setListener() {
        iv_start.setOnClickListener { IntentUtils.startActivityF(this, LoginActivity::class.java) }

    }


}
