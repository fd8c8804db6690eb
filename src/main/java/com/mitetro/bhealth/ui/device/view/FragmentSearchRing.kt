/*
 * Runs the screen that finds and binds a ring. It checks Bluetooth, runtime permissions and, below
 * Android 12, GPS, then starts a BLE scan through the BleManage singleton. It reacts to
 * RingMsgEvent broadcasts by showing a shake dialog, a progress dialog or retry prompts. When the
 * BLE layer reports BLE_DEVICE_IDLE, the ring entity held by DeviceManage goes to the view model
 * for binding. A successful result stores the returned objectId and posts
 * RefreshDeviceInfoEvent(1), which this fragment also receives to open the next screen. initViews2
 * registers with EventBus and BleManage and sets the binding flag, and onDestroyView undoes all
 * three.
 */
package com.mitetro.bhealth.ui.device.view

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.location.LocationManager
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.text.TextUtils
import android.widget.Button
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

import com.mitetro.bhealth.R
import com.mitetro.bhealth.base.BaseFragment
import com.mitetro.bhealth.bean.event.RefreshDeviceInfoEvent
import com.mitetro.bhealth.common.LogToServer
import com.mitetro.bhealth.ring.bean.event.RingMsgEvent
import com.mitetro.bhealth.ring.utils.BleManage
import com.mitetro.bhealth.ring.utils.StatusBarUtil
import com.mitetro.bhealth.ui.device.viewmodel.DeviceViewModel
import com.mitetro.bhealth.utils.DeviceManage
import com.mitetro.bhealth.utils.getColorCompat
import com.mitetro.bhealth.utils.IntentUtils
import com.mitetro.bhealth.utils.Log
import com.mitetro.bhealth.utils.Utils
import com.mitetro.bhealth.widgets.TitleBar
import com.mitetro.bhealth.widgets.dialog.DialogShakeRing

import io.mega.megablelib.enums.MegaBleBattery

import org.greenrobot.eventbus.EventBus

class FragmentSearchRing : BaseFragment() {

    /**
     * Assigned in initViews2; reading it before then throws UninitializedPropertyAccessException,
     * so the observer in setListener and the idle-event handler depend on initViews2 having run.
     */
    lateinit var viewModel: DeviceViewModel
    /**
     * Set in startScan. The request-code-1 branch of onActivityResult dereferences it with !!, so
     * that branch relies on startScan having run earlier in this instance.
     */
    var locationManager: LocationManager? = null

    /**
     * Closes every prompt this screen may be showing, so a new failure dialog is not stacked on a
     * stale progress, shake or message dialog.
     */
    private fun dismissAlerts() {
        dismissProgressDialog()
        dismissShakeView()
        hiddenMessageDialog()
    }

    /**
     * Dismisses the dialog only when it is attached. The field is cleared in every case, so the
     * next showShakeView builds a new instance with the current scan SN.
     */
    private fun dismissShakeView() {
        dialogShakeRing?.let {
            if (it.isAdded) {
                it.dismiss()
            }
        }
        dialogShakeRing = null
    }

    /**
     * Null whenever no shake dialog is in use; it is created lazily in showShakeView and reset in
     * dismissShakeView.
     */
    var dialogShakeRing: DialogShakeRing? = null

    /**
     * Reads the scanned SN and the strongest-signal device from BleManage. When the SN is
     * non-empty and Utils.isZg28 rejects it, the title and tip switch to the old-ring texts before
     * the dialog is shown.
     */
    private fun showShakeView() {
        val sn = BleManage.getInstance().scanSn
        var device = BleManage.getInstance().maxRssiDevice
        Log.i("TAG", device.address)
        if (!TextUtils.isEmpty(sn)) {
            if (!Utils.isZg28(sn)) {
                requireView().findViewById<TitleBar>(R.id.titleBar)
                    .setCenterTitle(getString(R.string.add_old_ring))
                requireView().findViewById<TextView>(R.id.tv_search_tip)
                    .text = getString(R.string.old_search_tip)
            }
        }
        if (dialogShakeRing == null) {
            dialogShakeRing = DialogShakeRing.newInstance(sn)
        }
        dialogShakeRing?.let {
            // Both the instance's isAdded flag and the child manager's tag lookup are checked, so
            // repeated KNOCK_DEVICE events show at most one shake dialog.
            if (!it.isAdded && childFragmentManager.findFragmentByTag("DialogShakeRing") == null) {
                it.show(childFragmentManager)
            }
        }
    }

    @SuppressLint("MissingPermission")
    private fun startScan() {
        // context!! throws if the fragment is not attached when a scan is started.
        locationManager = context!!.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        // When Bluetooth is off, only openBle is called and no scan starts in this call; the scan
        // is expected to start later from onActivityResult.
        if (!BleManage.getInstance().bleIsOpen()) {
            BleManage.getInstance().openBle(this)
        } else {
            // On Android 12 and later the scan needs BLUETOOTH_SCAN and BLUETOOTH_CONNECT. If
            // either is missing, both are requested with code 48, and onRequestPermissionsResult
            // starts the scan. Older releases instead need the GPS provider enabled.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                if (ContextCompat.checkSelfPermission(
                        requireContext(),
                        Manifest.permission.BLUETOOTH_SCAN
                    )
                    != PackageManager.PERMISSION_GRANTED
                    || ContextCompat.checkSelfPermission(
                        requireContext(),
                        Manifest.permission.BLUETOOTH_CONNECT
                    )
                    != PackageManager.PERMISSION_GRANTED
                ) {
                    requestPermissions(
                        arrayOf(
                            Manifest.permission.BLUETOOTH_SCAN,
                            Manifest.permission.BLUETOOTH_CONNECT
                        ), 48
                    )
                } else {
                    BleManage.getInstance().scanLeDevices()
                }
            } else {
                if (!locationManager!!.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                    Log.d(TAG, "gps is not open")
                    // The settings button opens the location settings with request code 1.
                    // onActivityResult then checks GPS again rather than assuming the user turned
                    // it on.
                    showMessageDialog(
                        getString(R.string.open_gps_tip),
                        getString(R.string.setting)
                    ) { dialog, which ->
                        val intent = Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)
                        startActivityForResult(intent, 1)
                    }
                } else {
                    Log.d(TAG, "gps is open")
                    BleManage.getInstance().scanLeDevices()
                }
            }
        }
    }

    /**
     * The title-bar back icon and the cancel button both leave through finishWithCancel. The bind
     * result is observed with the view lifecycle owner, so observation stops when the view is
     * destroyed.
     */
    override fun setListener() {
        requireView().findViewById<TitleBar>(R.id.titleBar)
            .setOnTitleBarListener(object : TitleBar.OnTitleBarListener {
                override fun onLeftIvClick() {
                    finishWithCancel()
                }
            })
        requireView().findViewById<Button>(R.id.btn_cancel).setOnClickListener {
            finishWithCancel()
        }
        viewModel.resBindDevice.observe(viewLifecycleOwner, Observer {
            // On success the objectId is copied onto the shared ring entity before the refresh
            // event is posted, so onRefreshInfo reads an entity that already carries it.
            if (it.isSuccess) {
                val ringEntity = DeviceManage.get().ringEntity
                ringEntity.objectId = it.getOrNull()!!.objectId
                EventBus.getDefault().post(RefreshDeviceInfoEvent(1))
            } else {
                Log.e(TAG, "error:" + it.exceptionOrNull()!!.message)
                // The progress dialog shown after BLE_TOKEN_RECEIVED is closed here on failure; on
                // success it is closed in onRefreshInfo.
                dismissProgressDialog()
                showCancelMessageDialog(
                    getString(R.string.bind_failed), getString(R.string.rebind),
                    getString(R.string.cancel),
                    { dialog: DialogInterface?, which: Int ->
                        if (!BleManage.getInstance().bleIsOpen()) {
                            BleManage.getInstance().openBle(this)
                        } else {
                            BleManage.getInstance().scanLeDevices()
                        }
                    },
                    { dialog: DialogInterface?, which: Int -> finishWithCancel() })
            }
        })
    }

    override fun getLayoutId() = R.layout.fragment_search_ring

    /**
     * EventBus and BleManage registration and binding = true come before startScan, so events
     * raised by the scan already reach this fragment.
     */
    override fun initViews2(savedInstanceState: Bundle?) {
        Log.d(TAG, "searching device...")
        StatusBarUtil.setColor(activity, getColorCompat(R.color.color_E6F1F5), 0)
        Utils.lightModel(requireActivity())
        EventBus.getDefault().register(this)
        BleManage.getInstance().register(this)
        BleManage.getInstance().binding = true
        viewModel = ViewModelProvider(this).get(DeviceViewModel::class.java)
        startScan()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // The scan starts only if request 48 returned results and every permission was granted. An
        // empty result, as from an interrupted request, or any denial leaves the screen idle with
        // no prompt.
        if (requestCode == 48 && grantResults.isNotEmpty()
            && grantResults.all { it == PackageManager.PERMISSION_GRANTED }
        ) {
            BleManage.getInstance().scanLeDevices()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Code 2 is handled as the Bluetooth-enable result. RESULT_OK starts scanning; any other
        // result shows the retry dialog, whose cancel also disconnects before leaving.
        if (requestCode == 2) {
            if (resultCode == Activity.RESULT_OK) {
                Log.i(TAG, "onActivityResult: 开启蓝牙成功")
                BleManage.getInstance().scanLeDevices()
            } else {
                Log.i(TAG, "onActivityResult: 开启蓝牙失败")
                showCancelMessageDialog(
                    getString(R.string.bind_failed), getString(R.string.rebind),
                    getString(R.string.cancel),
                    { dialog: DialogInterface?, which: Int ->
                        if (!BleManage.getInstance().bleIsOpen()) {
                            BleManage.getInstance().openBle(this)
                        } else {
                            BleManage.getInstance().scanLeDevices()
                        }
                    },
                    { dialog: DialogInterface?, which: Int ->
                        BleManage.getInstance().disConnect()
                        finishWithCancel()
                    })
            }
        } else if (requestCode == 1) {
            if (!locationManager!!.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                showMessageDialog(getString(R.string.open_gps_tip), getString(R.string.cancel)
                ) { dialog: DialogInterface?, which: Int ->
                    BleManage.getInstance().disConnect()
                    finishWithCancel()
                }
            } else {
                if (!BleManage.getInstance().bleIsOpen()) {
                    BleManage.getInstance().openBle(this)
                } else {
                    BleManage.getInstance().scanLeDevices()
                }
            }
        }
    }

    /**
     * Undoes initViews2: it clears the binding flag and unregisters from both buses first, so no
     * further events reach the fragment. It then stops the scan and closes the shake dialog before
     * calling super.
     */
    override fun onDestroyView() {
        Log.d(TAG, "onDestroyView() stop searching device.")
        BleManage.getInstance().binding = false
        EventBus.getDefault().unregister(this)
        BleManage.getInstance().unregister(this)
        // Disconnects only when the numeric state value is below IDLE's. A state equal to or above
        // IDLE's value keeps its connection.
        if (BleManage.getInstance().state.state < BleManage.STATE.IDLE.state) {
            BleManage.getInstance().disConnect()
        }
        BleManage.getInstance().stopScanLeDevices()
        dismissShakeView()
        super.onDestroyView()
    }

    /**
     * Only type 1 events are handled, and only when DeviceManage holds a ring entity. An empty or
     * missing bind_new argument opens the pair-success screen with the ring's sn; otherwise the
     * bound-device detail opens. Both paths finish the hosting activity. arguments!! throws if the
     * fragment was created without arguments.
     */
    @org.greenrobot.eventbus.Subscribe(threadMode = org.greenrobot.eventbus.ThreadMode.MAIN)
    fun onRefreshInfo(event: RefreshDeviceInfoEvent) {
        if (event.type == 1) {
            if (DeviceManage.get().ringEntity != null) {
                dismissProgressDialog()
                val bundle = arguments!!
                if (TextUtils.isEmpty(bundle.getString("bind_new"))) {
                    IntentUtils.startFragment(requireContext(), FragmentPairSuccess::class.java, Bundle().apply {
                        putString("sn", DeviceManage.get().ringEntity.sn)
                    })
                    finishActivity()
                } else {
                    IntentUtils.startFragment(requireContext(), FragmentBoundDeviceDetail::class.java)
                    finishActivity()
                }
            }
        }
    }

    @org.greenrobot.eventbus.Subscribe(threadMode = org.greenrobot.eventbus.ThreadMode.MAIN)
    fun onMsgEvent(event: RingMsgEvent) {
        when (event.action) {
            BleManage.BLE_DEVICE_DISCONNECTED, BleManage.BLE_DEVICE_ERROR -> {
                // Disconnect and error events are ignored entirely while batteryStatus equals the
                // lowPower ordinal. When knockNoResponse is set, existing dialogs are cleared but
                // no retry prompt appears.
                if (BleManage.getInstance().batteryStatus == MegaBleBattery.lowPower.ordinal) return
                dismissAlerts()
                if (BleManage.getInstance().knockNoResponse) return
                showCancelMessageDialog(
                    getString(R.string.bind_failed), getString(R.string.rebind),
                    getString(R.string.cancel),
                    { dialog: DialogInterface?, which: Int ->
                        if (!BleManage.getInstance().bleIsOpen()) {
                            BleManage.getInstance().openBle(this)
                        } else {
                            BleManage.getInstance().scanLeDevices()
                        }
                    },
                    { dialog: DialogInterface?, which: Int -> finishWithCancel() })
            }
            // Reaching idle starts the server-side bind. The outcome returns through the
            // resBindDevice observer set up in setListener.
            BleManage.BLE_DEVICE_IDLE -> {
                Log.i(TAG, "start bound device.")
                viewModel.bindDevice(DeviceManage.get().ringEntity)
            }
            // Logs are uploaded before the timeout prompt, so the upload starts whichever button
            // the user picks.
            BleManage.BLE_DEVICE_BINDING_TIMEOUT -> {
                LogToServer.get().startUploadLogs()
                dismissAlerts()
                showCancelMessageDialog(
                    getString(R.string.bind_timeout), getString(R.string.rebind),
                    getString(R.string.cancel), { dialog: DialogInterface?, which: Int ->
                        if (!BleManage.getInstance().bleIsOpen()) {
                            BleManage.getInstance().openBle(this)
                        } else {
                            BleManage.getInstance().scanLeDevices()
                        }
                    }, { dialog: DialogInterface?, which: Int -> finishWithCancel() })
            }
            BleManage.BLE_DEVICE_OPERATION_STATUS -> {
                // Statuses 161 and 167 both stop scanning and disconnect before prompting: 161
                // shows the low-power text formatted with the device MAC, and 167 shows the
                // battery error. Statuses 0 and 2 do nothing. Any other status shows
                // handleBleError's text with an OK button that has no listener.
                if (BleManage.getInstance().operationStatus == 161) {
                    BleManage.getInstance().stopScanLeDevices()
                    BleManage.getInstance().disConnect()
                    showCancelMessageDialog(
                        String.format(
                            getString(R.string.ring_lowpower),
                            BleManage.getInstance().device.mac
                        ), getString(R.string.rebind), getString(R.string.cancel),
                        { dialog: DialogInterface?, which: Int ->
                            if (!BleManage.getInstance().bleIsOpen()) {
                                BleManage.getInstance().openBle(this)
                            } else {
                                BleManage.getInstance().scanLeDevices()
                            }
                        },
                        { dialog: DialogInterface?, which: Int -> finishWithCancel() })
                } else {
                    if (BleManage.getInstance().operationStatus == 0 || BleManage.getInstance()
                            .operationStatus == 2 || BleManage.getInstance().operationStatus == 167
                    ) {
                        if (BleManage.getInstance().operationStatus == 167) {
                            BleManage.getInstance().stopScanLeDevices()
                            BleManage.getInstance().disConnect()
                            showCancelMessageDialog(
                                getString(R.string.battery_error),
                                getString(R.string.rebind), getString(R.string.cancel),
                                { dialog: DialogInterface?, which: Int ->
                                    if (!BleManage.getInstance().bleIsOpen()) {
                                        BleManage.getInstance().openBle(this)
                                    } else {
                                        BleManage.getInstance().scanLeDevices()
                                    }
                                },
                                { dialog: DialogInterface?, which: Int -> finishWithCancel() })
                        }
                    } else {
                        showMessageDialog(
                            BleManage.getInstance()
                                .handleBleError(BleManage.getInstance().operationStatus),
                            getString(R.string.ok), null
                        )
                    }
                }
            }
            // Shows the customized-ring tip with retry and cancel buttons; the scan and connection
            // are left as they are.
            BleManage.IS_LU_MI_RING -> {
                showCancelMessageDialog(
                    getString(R.string.customized_ring_tip),
                    getString(R.string.rebind), getString(R.string.cancel),
                    { dialog: DialogInterface?, which: Int ->
                        if (!BleManage.getInstance().bleIsOpen()) {
                            BleManage.getInstance().openBle(this)
                        } else {
                            BleManage.getInstance().scanLeDevices()
                        }
                    },
                    { dialog: DialogInterface?, which: Int -> finishWithCancel() })
            }
            // Once a token arrives, the shake dialog gives way to a progress dialog that stays
            // until the bind succeeds or fails.
            BleManage.BLE_TOKEN_RECEIVED -> {
                dismissShakeView()
                showProgressDialog(getString(R.string.binding_now))
            }
            BleManage.KNOCK_DEVICE -> {
                // Returns when detached, since showShakeView needs the view and child fragment
                // manager; otherwise showShakeView is posted to the UI thread.
                if (isDetachedFromActivity()) return
                activity!!.runOnUiThread { showShakeView() }
            }
            // Shows the strongest device's address in a confirm dialog. Confirming calls
            // ensureBind on BleManage; cancelling leaves the screen.
            BleManage.BLE_DEVICE_ENSURE_BIND -> showCancelMessageDialog(
                "该(" + BleManage.getInstance().maxRssiDevice.address + ")戒指已经被其他人绑定，您确定要强制绑定吗?", "确定", "取消",
                { dialog:          DialogInterface?, which: Int -> BleManage.getInstance().ensureBind() },
                { dialog: DialogInterface?, which: Int -> finishWithCancel() })
        }
    }

}
