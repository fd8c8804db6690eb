/*
 * Builds the account ("me") screen, which shows the user header, the unit setting, the cloud
 * account status, the bound ring's status and links to help, legal pages and account actions.
 * onResume calls updateUser and initRingData to fill the views from UserLab and DeviceManage, and
 * EventBus ring events rerun initRingData or animate the cloud icon. The unit picker edits the
 * shared userEntity and sends the change through AccountViewModel. The observer registered in
 * setListener stores that same entity locally on success and redraws the header. setListener reads
 * viewModel, so it depends on initViews2 having already assigned it.
 */
package com.mitetro.bhealth.ui.main.view

import android.graphics.BitmapFactory
import android.graphics.drawable.AnimationDrawable
import android.os.Bundle
import android.text.TextUtils
import android.util.Base64
import android.view.View
import androidx.lifecycle.ViewModelProvider
import com.mitetro.bhealth.R
import com.mitetro.bhealth.base.BaseActivity
import com.mitetro.bhealth.base.BaseFragment
import com.mitetro.bhealth.bean.UserLab
import com.mitetro.bhealth.bean.event.RefreshDeviceInfoEvent
import com.mitetro.bhealth.db.LocalUserEntity
import com.mitetro.bhealth.ring.bean.event.RingMsgEvent
import com.mitetro.bhealth.ring.utils.BleManage
import com.mitetro.bhealth.ui.account.view.FragmentDeactivate
import com.mitetro.bhealth.ui.account.viewmodel.AccountViewModel
import com.mitetro.bhealth.ui.device.view.FragmentBoundDeviceDetail
import com.mitetro.bhealth.ui.help.FragmentFeedback
import com.mitetro.bhealth.ui.help.FragmentHelp
import com.mitetro.bhealth.ui.me.UserInfoFragment
import com.mitetro.bhealth.ui.me.account.CloudAccountFragment
import com.mitetro.bhealth.ui.web.WebViewActivity
import com.mitetro.bhealth.utils.DeviceManage
import com.mitetro.bhealth.utils.IntentUtils
import com.mitetro.bhealth.utils.Log
import com.mitetro.bhealth.widgets.dialog.BaseBottomDialog
import com.mitetro.bhealth.widgets.dialog.DialogUnitPicker
import io.mega.megablelib.enums.MegaBleBattery
import java.util.Locale
import kotlinx.android.synthetic.main.fragment_me.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class MeFragment : BaseFragment() {

    /**
     * Assigned on each updateUser call. The unit picker callback changes unitType on this object,
     * and the update observer stores this same object, so both rely on updateUser having run
     * first.
     */
    lateinit var userEntity: LocalUserEntity

    override fun getLayoutId(): Int {
        return R.layout.fragment_me
    }

    override fun initViews2(savedInstanceState: Bundle?) {
        // Registers the two @Subscribe handlers below; onDestroy unregisters them.
        EventBus.getDefault().register(this)
        BleManage.getInstance().register(this)
        // The version label is a fixed literal and is not read from the package info.
        version_tv.text = String.format("V%s", "1.0.163")
        // Must be assigned before setListener observes resUpdateUserInfo, or the lateinit access
        // throws.
        viewModel = ViewModelProvider(this).get(AccountViewModel::class.java)
    }


    lateinit var viewModel: AccountViewModel

    override fun onDestroy() {
        // Safe call because the synthetic view reference can be null once the view is gone.
        // Stopping the animation first keeps a running cloud-sync animation from continuing.
        val drawable = iv_cloud_status?.drawable
        if (drawable is AnimationDrawable)
            drawable.stop()
        dismissUnitPicker()
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        // A fragment switched with show/hide transactions gets no onResume when it reappears, so
        // the ring status is refreshed here instead.
        if (!hidden)
            initRingData()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMsgEvent(event: RingMsgEvent) {
        // Events can arrive while the fragment is off its activity, when the synthetic views
        // cannot be reached.
        if (isDetachedFromActivity) return
        when (event.action) {
            // Every connection and battery change redraws the ring row from BleManage's current
            // state rather than from the event's data.
            BleManage.BLE_DEVICE_DISCONNECTED, BleManage.BLE_DEVICE_INFO_RECEIVED,
                BleManage.BLE_DEVICE_BATTERY_CHARGED,
                BleManage.BLE_DEVICE_BATTERY_CHANG_TO_CHARGING,
                BleManage.BLE_DEVICE_BATTERY_CHANG_TO_NORMAL -> {
                initRingData()
            }
            // cloud sync started
            BleManage.SYNCING_TO_CLOUD_START -> {
                // The animated drawable has to be set before it can be started; the cast check
                // covers a resource that is not an animation list.
                iv_cloud_status.setImageResource(R.drawable.anim_sync_cloud)
                val drawable = iv_cloud_status.drawable
                if (drawable is AnimationDrawable) drawable.start()

            }
            // cloud sync finished
            BleManage.SYNCING_TO_CLOUD_FINISH -> {
                val drawable = iv_cloud_status.drawable
                if (drawable is AnimationDrawable)
                    drawable.stop()
                // updateUser replaces the stopped animation with the synced or unsynced icon,
                // depending on whether bodimetricsAccount is set.
                updateUser()
            }
        }

    }

    override fun onResume() {
        super.onResume()
        Log.i(TAG, "onResume()")
        updateUser()
        initRingData()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun refreshDeviceInfo(event: RefreshDeviceInfoEvent) {
        if (isDetachedFromActivity)
            return
        // Only type 1 is handled. Unlike initRingData, it checks only that the ring entity is
        // non-null and does not touch ll_add_device.
        when (event.type) {
            1 -> {
                val device = DeviceManage.get().ringEntity
                if (device != null) {
                    ll_ring.visibility = View.VISIBLE
                    view_divide_ring.visibility = View.VISIBLE
                } else {
                    ll_ring.visibility = View.GONE
                    view_divide_ring.visibility = View.GONE
                }
            }
        }
    }

    private fun initRingData() {
        val device = DeviceManage.get().ringEntity
        // A ring counts as bound only when the entity exists and has a non-empty objectId;
        // otherwise the add-device row is shown instead.
        if (device == null || TextUtils.isEmpty(device.objectId)) {
            ll_ring.visibility = View.GONE
            view_divide_ring.visibility = View.GONE
            ll_add_device.visibility = View.VISIBLE
        } else {
            ll_ring.visibility = View.VISIBLE
            view_divide_ring.visibility = View.VISIBLE
            ll_add_device.visibility = View.GONE
            val bleManage = BleManage.getInstance()
            // Charging takes precedence over connection state. The stored battery status is an int
            // compared against the enum's ordinal.
            if (bleManage.batteryStatus == MegaBleBattery.charging.ordinal) {
                tv_statues.text = resources.getString(R.string.battery_charging)
            } else {
                // Any state whose number is at or above CONNECTED's counts as connected, so this
                // relies on the STATE numbers being ordered.
                if (bleManage.state.state >= BleManage.STATE.CONNECTED.state) {
                    tv_statues.text = resources.getString(R.string.connected)
                } else {
                    tv_statues.text = resources.getString(R.string.disconnect)
                }
            }

        }
    }

    override fun setListener() {


        head_ll.setOnClickListener {
            UserInfoFragment.launch(activity as BaseActivity, "BHealthBridge")
        }

        new_version_con.setOnClickListener {//显示最新版本
            showToast(getString(R.string.lastest_tip))
        }
        ll_ring.setOnClickListener {
            IntentUtils.startFragmentForResult(this, FragmentBoundDeviceDetail::class.java, 1)
        }
        help_ll.setOnClickListener {
            IntentUtils.startFragmentForResult(this, FragmentHelp::class.java, 1)
        }
        unit_con.setOnClickListener {
            showUnitPicker()

        }
        cloud_account_ll.setOnClickListener {
            IntentUtils.startFragment(requireContext(), CloudAccountFragment::class.java)
        }
        con_deactivate.setOnClickListener {
            FragmentDeactivate.launch(this)
        }

        feedback_ll.setOnClickListener {
            FragmentFeedback.start(this)
        }
        con_user_agreement.setOnClickListener {
            WebViewActivity.launch(requireActivity(), "file:///android_asset/circul_ua.html", "disclaimer")
        }

        con_privacy_policy.setOnClickListener {
            // Only the language code is compared, so "de_AT" picks the German page. Any language
            // not listed here falls back to English.
            val language = resources.configuration.locale.language
            var privacyPolicy: String? = null
            when (language) {
                Locale("de").language -> {
                    privacyPolicy = "file:///android_asset/privacy_policy_de.htm"
                }
                Locale("es").language -> {
                    privacyPolicy = "file:///android_asset/privacy_policy_es.htm"
                }
                Locale("fr").language -> {
                    privacyPolicy = "file:///android_asset/privacy_policy_fr.htm"
                }
                Locale("it").language -> {
                    privacyPolicy = "file:///android_asset/privacy_policy_it.htm"
                }
                Locale("pt").language -> {
                    privacyPolicy = "file:///android_asset/privacy_policy_pt.htm"
                }
                else -> {
                    privacyPolicy = "file:///android_asset/privacy_policy_en.htm"
                }
            }
            WebViewActivity.launch(
                    activity = requireActivity(),
                    url = privacyPolicy,
                    type = "privacy_policy"
            )
        }
        // Bound to viewLifecycleOwner so the observer stops with the view. The progress dialog
        // opened by the picker callback is dismissed whatever the outcome, and the local store is
        // written only on success.
        viewModel.resUpdateUserInfo.observe(viewLifecycleOwner, { result ->
            dismissProgressDialog()
            if (result.isSuccess) {
                showToast(R.string.save_successful)
                UserLab.get().updateLocalUserEntity(userEntity)
                updateUser()
            } else {
                showToast(R.string.save_failed)
                Log.e(TAG, "update user unitType error:${result.exceptionOrNull()}")
            }
        })
    }

    private fun updateUser() {
        // Reloads from UserLab each time, replacing the object that the picker callback edits.
        userEntity = UserLab.get().getLocalUser()
        val headBase4 = userEntity.headPortrait
        // A remote avatar wins. Otherwise the part of headPortrait after "jpg;base64," is decoded,
        // so "data:image/jpg;base64,ABC" decodes "ABC". Without that marker, the image is left as
        // it was.
        if (!TextUtils.isEmpty(userEntity.avatar)) {
            head_iv.displayHeaderImage(context, userEntity.avatar, R.drawable.icon_photo)
        } else {
            if (!TextUtils.isEmpty(headBase4)) {
                val index = headBase4.indexOf("jpg;base64,")
                if (index != -1) {
                    val headBase5 = headBase4.substring(index + "jpg;base64,".length)
                    val bytes = Base64.decode(headBase5, Base64.DEFAULT)
                    val bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
                    head_iv.setImageBitmap(bitmap)
                }
            }
        }
        // 0 shows imperial, and any other value shows metric.
        if (userEntity.unitType == 0) {
            unit_tv.setText(R.string.imperial)
        } else {
            unit_tv.setText(R.string.metric)
        }

        if (!TextUtils.isEmpty(userEntity.bodimetricsAccount)) {
            iv_cloud_status.setImageResource(R.drawable.ic_cloud_synced)
            tv_cloud_account.text = userEntity.bodimetricsAccount
            tv_cloud_account.visibility = View.VISIBLE
        } else {
            iv_cloud_status.setImageResource(R.drawable.ic_cloud_unsynced)
            tv_cloud_account.visibility = View.GONE
        }
        val emailAddress = UserLab.get().getEmailAddress()
        // When the name equals the stored email, ignoring case, "Hi" is shown instead of the
        // email. Otherwise the name is used, then userName. If both are empty, the previous text
        // stays.
        if (!TextUtils.isEmpty(emailAddress) && emailAddress.equals(userEntity.name, true)) {
            name_tv.text = "Hi"
        } else if (!TextUtils.isEmpty(userEntity.name)) {
            name_tv.text = userEntity.name.toString()
        } else if(!TextUtils.isEmpty(userEntity.userName)){
            name_tv.text = userEntity.userName.toString()
        }
    }

    /**
     * Kept so that one instance is reused across clicks and can be dismissed in onDestroy.
     */
    var unitPicker: DialogUnitPicker? = null

    private fun dismissUnitPicker() {
        (unitPicker)?.apply {
            // Dismisses only while the dialog is attached to a fragment manager, so a picker that
            // was never shown or is already closed is left alone.
            if (this.isAdded)
                dismiss()
        }
    }

    private fun showUnitPicker() {
        // Reuses the existing instance and dismisses it first, so that the same dialog is not
        // shown a second time while it is still added.
        unitPicker = (unitPicker ?: DialogUnitPicker())
        dismissUnitPicker()
        unitPicker?.setListener(object : BaseBottomDialog.OnMenuItemClickListener<String> {
            override fun onMenuItemClick(info: String) {
                Log.i(TAG, "info:$info")
                showProgressDialog(getString(R.string.saving))
                // toInt throws if the picker returns text that is not an integer. The entity is
                // changed before the server confirms.
                userEntity.unitType = info.toInt()
                // Sends only the unitType field for this patientId. The result arrives in the
                // resUpdateUserInfo observer.
                viewModel.updateUserInfo(userEntity.patientId, hashMapOf("unitType" to userEntity.unitType))

            }
        })

        this.unitPicker?.show(childFragmentManager)
    }


    companion object {
        /**
         * Plain factory with no arguments; all state is loaded later in the lifecycle callbacks.
         */
        fun newInstance() = MeFragment()
    }

}
