/*
 * Shows live readings from a Bluetooth ring on the home screen, along with its connection state,
 * and offers the user a way to upload data stored on the device. It is notified through the
 * BleManage upload-data listener callbacks. Connection changes and incoming data all end in
 * updateState, which reads the BleManage singleton state and sets which views are shown. The
 * visible flag is set by both the resume/pause and the support-visible/invisible callbacks, and it
 * stops UI work while the screen is hidden. backConnected records a connection that happened while
 * the screen was hidden, so that onSupportVisible can react to it later.
 */
package com.mitetro.bhealth.ui.main.view

import android.graphics.BitmapFactory
import android.graphics.Paint
import android.text.TextUtils
import android.util.Base64
import android.view.Gravity
import android.view.View
import com.blankj.utilcode.util.ToastUtils
import com.google.gson.Gson
import com.mitetro.bhealth.BApplication
import com.mitetro.bhealth.R
import com.mitetro.bhealth.base.BaseFragment
import com.mitetro.bhealth.bean.LiMeasureData
import com.mitetro.bhealth.bean.UserLab
import com.mitetro.bhealth.db.DBManager
import com.mitetro.bhealth.ring.utils.BleManage
import com.mitetro.bhealth.ring.utils.CmdUtli
import com.mitetro.bhealth.utils.Log
import com.mitetro.bhealth.widgets.imagview.GlideCircleImageView
import kotlinx.android.synthetic.main.frag_home.view.*

class HomeFragment : BaseFragment(), BleManage.OnUploadDataListener {

    // True only between a resume or support-visible callback and the next pause or
    // support-invisible callback; live-data and toast handling check it first.
    private var visible = false;

    override fun getLayoutId() = R.layout.frag_home

    override fun onResume() {
        super.onResume()
        visible = true
    }

    override fun onPause() {
        super.onPause()
        visible = false
    }


    override fun onBluetoothOpen() {

    }

    override fun initListener() {

    }


    override fun onConnectTimeOut() {

    }

    override fun onDisconnect() {
        if (visible) {
            // Cancelling before showing means a pending toast is replaced rather than queued
            // behind this one.
            ToastUtils.cancel()
            ToastUtils.setGravity(Gravity.CENTER, 0, 0)
            ToastUtils.showShort(getString(R.string.device_disconnect))
        }
        Log.i(TAG, "onDisconnect have state：" + BleManage.getInstance().state)
        updateState()
    }

    override fun onConnected() {
        Log.i(TAG, "onConnected have state：" + BleManage.getInstance().state)
        if (visible) {
            ToastUtils.cancel()
            ToastUtils.setGravity(Gravity.CENTER, 0, 0)
            ToastUtils.showShort(getString(R.string.device_connect))
        } else {
            // A connection made while hidden is remembered here, and onSupportVisible consumes it
            // when the screen returns.
            backConnected = true
        }
        updateState()

    }

    // Maps the current BleManage state to view visibility; requireView throws if the fragment has
    // no view, so this must only run while a view exists.
    private fun updateState() {
        dismissProgressDialog()
        Log.i(TAG, "updateState: " + BleManage.getInstance().state)
        // The three exact-match checks run before the numeric comparison below, so those states
        // always take their own branch even if their number is at least IDLE's; a state that
        // matches none of the four branches leaves the views unchanged.
        if (BleManage.getInstance().state == BleManage.STATE.DISCONNECTED) {
            requireView().tv_connect_fail.visibility = View.VISIBLE
            requireView().tv_reconnect.visibility = View.VISIBLE
            requireView().ll_live_data.visibility = View.GONE
            requireView().ll_btn.visibility = View.GONE
            requireView().card_bp.visibility = View.GONE
            requireView().tv_connect_state.visibility = View.GONE
            requireView().progressBar.visibility = View.GONE
            // Clears the live readings and stops their running animations so old values don't stay
            // on screen after a disconnect.
            requireView().tv_live_hr.text = "- -"
            requireView().tv_live_spo.text = "- -"
            requireView().tv_live_hr.stop()
            requireView().tv_live_spo.stop()
            requireView().tv_connect_state.text = resources.getText(R.string.home_connecting)
            requireView().ll_battery.visibility = View.INVISIBLE
            requireView().tv_live_statues.visibility = View.INVISIBLE
        } else if (BleManage.getInstance().state == BleManage.STATE.CONNECTING) {
            requireView().tv_connect_fail.visibility = View.GONE
            requireView().tv_reconnect.visibility = View.GONE
            requireView().ll_live_data.visibility = View.VISIBLE
            requireView().ll_btn.visibility = View.GONE
            requireView().card_bp.visibility = View.GONE
            requireView().progressBar.visibility = View.VISIBLE
            requireView().tv_connect_state.visibility = View.VISIBLE
            requireView().tv_live_statues.visibility = View.INVISIBLE
            requireView().ll_battery.visibility = View.INVISIBLE
        } else if (BleManage.getInstance().state == BleManage.STATE.CONNECTED) {
            requireView().tv_connect_fail.visibility = View.GONE
            requireView().tv_reconnect.visibility = View.GONE
            requireView().ll_live_data.visibility = View.VISIBLE
            requireView().ll_btn.visibility = View.GONE
            requireView().card_bp.visibility = View.GONE
            requireView().progressBar.visibility = View.VISIBLE
            requireView().tv_connect_state.visibility = View.VISIBLE
        } else if (BleManage.getInstance().state.state >= BleManage.STATE.IDLE.state) {
            requireView().tv_connect_fail.visibility = View.GONE
            requireView().tv_reconnect.visibility = View.GONE
            requireView().ll_live_data.visibility = View.VISIBLE
            requireView().ll_btn.visibility = View.VISIBLE
            checkShowTemperatureBtn()
            requireView().progressBar.visibility = View.GONE
            requireView().tv_connect_state.visibility =View.VISIBLE
            requireView().ll_battery.visibility = View.VISIBLE
            initBatteryState()
        }
    }

    override fun onSupportVisible() {
        super.onSupportVisible()
        visible = true
        if (backConnected) {
            backConnected = false
            // The flag is cleared even when the state is not IDLE, so a later return to the screen
            // will not show the wait toast again.
            if (BleManage.getInstance().state == BleManage.STATE.IDLE) {
                updateState()
                ToastUtils.cancel()
                ToastUtils.setGravity(Gravity.CENTER, 0, 0)
                ToastUtils.showShort(getString(R.string.please_wait_for_data))
            }
        }
    }

    override fun onSupportInvisible() {
        super.onSupportInvisible()
        visible = false
    }

    override fun onDataReceived(
        hr: Int,
        spo: Int,
        pi: Float,
        sleepState: Int,
        type: Int,
        sportState: Int,
        batter: Int
    ) {
        // Every packet received while visible also refreshes the connection layout before the
        // values are drawn.
        if (visible) {
            updateState()
            // A heart rate of 0 or 65535 is shown as dashes; any other value animates up from 0 to
            // the reading.
            if (hr == 0 || hr == 65535) {
                requireView().tv_live_hr.text = "--"
            } else {
                requireView().tv_live_hr.startFormat(0F, hr.toFloat(), 1000, "")
            }
            Log.i(
                TAG,
                "onDataReceived: " + Gson().toJson(
                    LiMeasureData(
                        hr,
                        spo,
                        pi,
                        sleepState,
                        type,
                        sportState,
                        batter
                    )
                )
            );
            // The SpO2 value is shown as dashes if spo is 0 or 101, or if pi is 0 or 31.0;
            // otherwise it animates with a percent suffix.
            if (spo == 0 || spo == 101 || pi == 0F || pi == 31.0f) {
                requireView().tv_live_spo.text = "--"
            } else {
                requireView().tv_live_spo.startFormat(
                    0F,
                    spo.toFloat(),
                    1000,
                    "%"
                )
            }
        }
    }

    override fun onTempDataReceived(temp: Float) {
        if (visible) {
            // The two leading spaces are part of the displayed text.
            requireView().tv_live_temp.text = "  ${formatTemp(temp)}"
        }
    }

    override fun onDataUploaded() {
        // Passing false allows the upload-progress layout to be shown when records are still
        // waiting to be uploaded.
        updateUploadTip(false)
    }

    override fun onBinded() {

    }

    override fun onUnbinded() {

    }

    override fun onBigData(bytes: ByteArray?, pkgIndex: Int, pkgCount: Int) {

    }

    override fun onDownloadProgress(cmd: Byte, position: Int, total: Int) {

    }

    override fun onStartUpgrade() {

    }

    override fun onUpgradeProgress(cmd: Byte, position: Int, total: Int) {

    }

    override fun onUpgradeSuccess() {

    }

    override fun onUpgradeFailed() {

    }


    override fun onDestroy() {
        super.onDestroy()
    }

    // Reads the unit choice from shared preferences, defaulting to Celsius, and scales the raw
    // value by 0.1; for example 365 gives "36.5" in Celsius and 365×0.1×9/5+32 = "97.7" in
    // Fahrenheit. In the Celsius branch a value of zero or less is not scaled. The output uses the
    // default locale's number format.
    private fun formatTemp(temp: Float): String? {
        var temp = temp
        var isCel = true
        val sharedPreferences = BApplication.getInstance().sharedPreferences
        isCel = sharedPreferences.getBoolean(CmdUtli.Companion.TEMPURATURE, true)

        if (isCel) {
            if (temp > 0) {
                temp = temp * .1f
            }
        } else {
            temp = (temp * .1f * 9f / 5f + 32f)
        }

        val parm = String.format("%.1f", temp)
        return "$parm"
    }

    private fun updateUploadTip(isBackground: Boolean) {
        // The count of rows not yet uploaded decides whether the tip is shown; with zero rows the
        // tip is hidden.
        val size = DBManager.getInstance().notUploadedDataCount
        Log.i(TAG, "updateData size:" + size)
        if (size > 0) {
            // The layout switches to the upload-progress view only when the screen is visible and
            // the call is not a background one; the tip text below is updated in either case.
            if (visible && !isBackground) {
                requireView().ll_btn.visibility = View.GONE
                requireView().card_bp.visibility = View.GONE
                requireView().progressBar.visibility = View.VISIBLE
                requireView().tv_connect_state.text = (getString(R.string.ready_upload))
                requireView().tv_connect_state.visibility =View.VISIBLE
            }
            requireView().tv_upload_report_tip.text =
                String.format(getString(R.string.upload_report_tip), size)
            requireView().tv_upload_report_tip_append.setText(R.string.upload_report_tip_append)
            requireView().tv_upload_report_tip_append.setClickable(true)
            // This replaces the paint's flags with the underline flag alone instead of adding it
            // to the existing flags.
            requireView().tv_upload_report_tip_append.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG)
            requireView().ll_upload_tip.visibility = View.VISIBLE
        } else {
            requireView().ll_upload_tip.visibility = View.GONE
        }
    }


    // Set only in onConnected while hidden, and cleared in onSupportVisible.
    private var backConnected = false

    /**
     * 更新用户信息
     */
    private fun updateUser() {
        // The avatar URL takes priority; the base64 head portrait is used only when the URL is
        // empty.
        val user = UserLab.get().localUser
        if (user != null) {
            val byte = user.headPortrait
            if (!TextUtils.isEmpty(user.avatar)) {
                requireView().findViewById<GlideCircleImageView>(R.id.iv_avatar).displayHeaderImage(context, user.avatar, R.drawable.icon_photo)
            } else if (!TextUtils.isEmpty(byte)) {
                val idx = byte.indexOf("jpg;base64,", 0)
                if (idx != -1) {
                    // Skips the 11-character "jpg;base64," marker; if the marker is absent, no
                    // image is set.
                    val base64 = byte.substring(idx + 11)
                    val bytes = Base64.decode(base64, Base64.DEFAULT)
                    requireView().findViewById<GlideCircleImageView>(R.id.iv_avatar).setImageBitmap(BitmapFactory.decodeByteArray(bytes, 0, bytes.size))
                }
            }
            // When the display name equals the phone number or the email address (ignoring case),
            // a plain "Hi" is shown instead of exposing that value. Otherwise name is used, then
            // userName, and if both are empty the current text is left as it is.
            if(!TextUtils.isEmpty(user.mobilePhoneNumber)&&user.mobilePhoneNumber.equals(user.name,true)){
                requireView().tv_username.setText("Hi")
            }
            else if(!TextUtils.isEmpty(UserLab.get().emailAddress)&&UserLab.get().emailAddress.equals(user.name,true)){
                requireView().tv_username.setText("Hi")
            }
            else if (!user.name.isNullOrEmpty()) {
                requireView().tv_username.setText(user.name)
            } else {
                if (!user.userName.isNullOrEmpty()) {
                    requireView().tv_username.setText(user.userName)
                }
            }
        }
    }

}
