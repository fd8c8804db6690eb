package com.mitetro.bhealth.ui.main.view

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import com.mitetro.bhealth.R
import com.mitetro.bhealth.base.BaseFragment
import com.mitetro.bhealth.bean.server.RingDailyEntity
import com.mitetro.bhealth.bean.server.RingSportEntity
import com.mitetro.bhealth.ring.utils.BleManage
import com.mitetro.bhealth.ring.widgets.dialogs.FragmentChargeInfo
import com.mitetro.bhealth.ring.widgets.dialogs.UpdateDialog
import com.mitetro.bhealth.ui.main.viewmodel.MainViewModel
import com.mitetro.bhealth.utils.DeviceManage
import com.mitetro.bhealth.utils.Log
import com.mitetro.bhealth.utils.StringUtils
import com.mitetro.bhealth.widgets.dialog.DialogShakeRing
import io.reactivex.disposables.Disposable
import kotlinx.android.synthetic.main.fragment_home.*

class HomeFragment : BaseFragment(), BleManage.OnUploadDataListener {

    private lateinit var viewModel: MainViewModel
    private val ringDailyEntities = ArrayList<RingDailyEntity>()
    private var sleepData: RingSportEntity? = null
    private var sportData: RingSportEntity? = null
    private var stepsList: List<RingSportEntity> = ArrayList()
    private var mUpdateDialog : UpdateDialog? = null
    private var fragmentChargeInfo: FragmentChargeInfo? = null
    private var dialogShakeRing: DialogShakeRing? = null
    private var isUploading = false
    private var finishTemp = false
    private var disposable: Disposable? = null
    private var show = false
    private var uploadCount: Long = 0
    private var uploadIndex = 0


    private fun bindRingSuccess() {
        // Swaps the placeholders only if they are still showing, so repeated calls leave the
        // content views as they are.
        if (con_no_data_and_device.visibility == View.VISIBLE) {
            ll_home_content.visibility = View.VISIBLE
            con_no_data_and_device.visibility = View.GONE
        }
        if (ll_add_device.visibility == View.VISIBLE) {
            ll_content.visibility = View.VISIBLE
            ll_add_device.visibility = View.GONE
        }
        if (DeviceManage.get().ringEntity != null) {
            iv_ring_pic.setImageResource(DeviceManage.get().generateHomeRingPic(DeviceManage.get().ringEntity.sn))
        }

        ll_btn.visibility = View.VISIBLE
        checkShowTemperatureBtn()
        progressBar.visibility = View.GONE
        tv_connect_state.visibility = View.GONE
        BleManage.getInstance().toggleLive(true)
    }

    // Bands: under 10 gives odi_0, 10 up to 30 gives odi_1, 30 or more gives odi_3. For example,
    // 25 gives odi_1. odi_2 is never used here, and NaN fails every test and yields "".
    private fun calculateOdi(data: Float): String {
        return if (data < 10) {
            getString(R.string.odi_0)
        } else if (data >= 10 && data < 30) {
            getString(R.string.odi_1)
        } else if (data >= 30) {
            getString(R.string.odi_3)
        } else {
            ""
        }
    }

    // Bands: 90 or more gives odi_0, 85 up to 90 gives odi_1, 80 up to 85 gives odi_2, under 80
    // gives odi_3. For example, 87 gives odi_1. NaN yields "".
    private fun calculateSpo(spo: Float): String {
        return if (spo >= 90) {
            getString(R.string.odi_0)
        } else if (spo >= 85 && spo < 90) {
            getString(R.string.odi_1)
        } else if (spo >= 80 && spo < 85) {
            getString(R.string.odi_2)
        } else if (spo < 80) {
            getString(R.string.odi_3)
        } else {
            ""
        }
    }

    /**
     * 检查显示体温按钮
     */

    private fun checkShowTemperatureBtn() {
        if (DeviceManage.get().ringEntity != null) {
            // The temperature card appears only for hardware versions starting with "8.0". An
            // empty version or no bound ring hides it.
            if (!TextUtils.isEmpty(DeviceManage.get().ringEntity.hwVersion) &&
                DeviceManage.get().ringEntity.hwVersion.startsWith("8.0")
            ) {
                //显示检测体温按钮
                card_bp.visibility = View.VISIBLE
            } else {
                //隐藏体温按钮
                card_bp.visibility = View.GONE
            }
        } else {
            //隐藏体温按钮
            card_bp.visibility = View.GONE
        }

    }

    private fun checkVersions() {
        Log.i(TAG, "checkVersions " + BleManage.getInstance().state.toString() + " " + BleManage.getInstance().megaV2Mode)
        // Runs only when the mode is known, is neither 1 nor 2, and the link state is IDLE or
        // later. Each branch below returns after offering one dialog, so a call shows at most one
        // update prompt.
        if (BleManage.getInstance().megaV2Mode != null
            && BleManage.getInstance().megaV2Mode.mode != 1
            && BleManage.getInstance().megaV2Mode.mode != 2
            && BleManage.getInstance().state.state >= BleManage.STATE.IDLE.state
        ) {
            // Only firmware exactly equal to 5.0.11618 checks firmware before the bootloader.
            // Every other version checks the bootloader first.
            if (!TextUtils.isEmpty(DeviceManage.get().fwVersion)
                && DeviceManage.get().fwVersion.startsWith("5.0")
                && StringUtils.compareVersion(DeviceManage.get().fwVersion, "5.0.11618", ".") == 0
            ) {
                if (DeviceManage.get().swIsNeedUpdate() && BleManage.getInstance().isReadyToDFU) {
                    Log.i(TAG, "onMsgEvent: need upgrade firmware")
                    // If the fragment is detached, activity is null and no dialog appears, but the
                    // method still returns.
                    activity?.runOnUiThread {
                        showRingDialog(DeviceManage.get().firmwareRingEntity)
                    }
                    return
                }

                if (DeviceManage.get().blNeedUpdate() && BleManage.getInstance().isReadyToDFU) {
                    Log.i(TAG, "onMsgEvent: need upgrade BootLoader")
                    activity?.runOnUiThread {
                        showRingDialog(DeviceManage.get().firmwareBlEntity)
                    }
                    return
                }
            } else {
                if (DeviceManage.get().blNeedUpdate() && BleManage.getInstance().isReadyToDFU) {
                    Log.i(TAG, "onMsgEvent: need upgrade BootLoader")
                    activity?.runOnUiThread {
                        showRingDialog(DeviceManage.get().firmwareBlEntity)
                    }
                    return
                }

                if (DeviceManage.get().swIsNeedUpdate() && BleManage.getInstance().isReadyToDFU) {
                    Log.i(TAG, "onMsgEvent: need upgrade firmware")
                    activity?.runOnUiThread {
                        showRingDialog(DeviceManage.get().firmwareRingEntity)
                    }
                    return
                }
            }


            // Reached only when no update dialog was offered. The error is shown only while show
            // is set and no message dialog is already open.
            if (!BleManage.getInstance().isI2CAndAccOK) {//I2C Or Acc error
                if (!isMessageDialogShowing && show) {
                    activity?.runOnUiThread {
                        showMessageDialog(getString(R.string.error_i2c_acc_tip), getString(R.string.ok), null)
                    }
                }
            }
        }
    }

    private fun dismissShakeView() {
        if (null != dialogShakeRing) {
            dialogShakeRing!!.dismiss()
        }
        // Cleared even when already null, so repeated calls do nothing further.
        dialogShakeRing = null
    }

    companion object
    {
        @JvmStatic
        fun newInstance(): HomeFragment {
            // An empty Bundle keeps arguments non-null.
            val args = Bundle()
            val fragment = HomeFragment()
            fragment.arguments = args
            return fragment
        }
        const val REQUEST_BLUETOOTH_PERMISSIONS: Int = 1
    }
}
