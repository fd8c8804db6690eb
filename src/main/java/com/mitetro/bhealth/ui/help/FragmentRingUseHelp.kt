/*
 * Shows the ring usage guide screen and picks its layout from the bound ring's serial number and
 * the "type" argument. When the V8 layout is chosen, initViews2 fills a ViewPager with
 * V8RingUseAdapter pages, links the page indicator to it, and shows btn_next only in add-device
 * mode. setListener registers with EventBus and onDestroyView unregisters. While registered, ring
 * disconnect, low battery, charging and sync-progress events close the activity. The companion
 * start opens the screen inside StackActivity with only "type" set.
 */
package com.mitetro.bhealth.ui.help

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.Button
import com.mitetro.bhealth.R
import com.mitetro.bhealth.adapter.V8RingUseAdapter
import com.mitetro.bhealth.base.BaseActivity
import com.mitetro.bhealth.base.BaseFragment
import com.mitetro.bhealth.ring.bean.event.RingMsgEvent
import com.mitetro.bhealth.ring.utils.BleManage
import com.mitetro.bhealth.ring.utils.StatusBarUtil
import com.mitetro.bhealth.ui.activity.StackActivity
import com.mitetro.bhealth.ui.device.view.FragmentPairFinish
import com.mitetro.bhealth.utils.DeviceManage
import com.mitetro.bhealth.utils.IntentUtils
import com.mitetro.bhealth.utils.Utils
import com.mitetro.bhealth.utils.getColorCompat
import com.mitetro.bhealth.widgets.TitleBar
import com.mitetro.bhealth.widgets.indicator.PageIndicator
import io.mega.megablelib.enums.MegaBleBattery
import java.util.Locale
import kotlinx.android.synthetic.main.fragment_v8_ring_use_help.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 使用戒指引导
 */
class FragmentRingUseHelp : BaseFragment() {

    /**
     * A serial starting with one of the three prefixes gives the V8 layout, and so does having no
     * bound ring. Case does not matter because the serial is upper-cased first. A bound ring with
     * an empty or other serial gets the generic layout. Example: sn "c11e8…" becomes "C11E8…",
     * which gives the V8 layout.
     */
    override fun getLayoutId(): Int {
        // 无绑定戒指时默认使用V8引导页
        val layout = DeviceManage.get().ringEntity?.let {
            when {
                !TextUtils.isEmpty(it.sn) && it.sn!!.uppercase(Locale.getDefault()).startsWith("C11E7") -> R.layout.fragment_v8_ring_use_help
                !TextUtils.isEmpty(it.sn) && it.sn!!.uppercase(Locale.getDefault()).startsWith("C11E8") -> R.layout.fragment_v8_ring_use_help
                !TextUtils.isEmpty(it.sn) && it.sn!!.uppercase(Locale.getDefault()).startsWith("C11E9") -> R.layout.fragment_v8_ring_use_help
                else -> R.layout.fragment_ring_use_help
            }
        } ?: R.layout.fragment_v8_ring_use_help
        // This needs arguments to be set, which start does. A missing "type" counts as 1. Type 0
        // replaces whatever the serial check chose.
        val type:Int = arguments!!.getInt("type", 1)
        if (type == 0){
            return R.layout.fragment_v2_ring_use_help
        }
        return layout
    }

    override fun initViews2(savedInstanceState: Bundle?) {
        //设置状态栏颜色
        StatusBarUtil.setColor(activity, getColorCompat(R.color.color_E6F1F5), 0)

        Utils.lightModel(requireActivity())

        // Only the V8 layout is set up here. The other layouts get no pager, indicator or button
        // handling.
        if (layoutId == R.layout.fragment_v8_ring_use_help) {
            // Treated as false when there are no arguments. The adapter receives this value to
            // build its pages.
            val isAddDevice: Boolean = if (arguments != null) requireArguments().getBoolean("add_device",
                        false) else false
            //V8使用戒指引导
            val charElementAdapter = V8RingUseAdapter(childFragmentManager, isAddDevice)
            viewpager.adapter = charElementAdapter
            indicator.setViewPager(viewpager)
            // With no arguments the title bar and btn_next keep their layout defaults.
            if (arguments == null) return
            if (requireArguments().getBoolean("add_device",
                            false)) {
                titleBar.setCenterTitle(getString(R.string.add_ring_use_help_title))
                // In add-device mode the back icon is hidden, which leaves btn_next as the way
                // forward.
                titleBar.leftIv.visibility = View.INVISIBLE
                btn_next.visibility = View.VISIBLE
            } else {
                btn_next.visibility = View.GONE
            }
        }
    }

    override fun onDestroyView() {
        EventBus.getDefault().unregister(this)
        super.onDestroyView()
    }

    /**
     * Runs on the main thread because every branch may finish the activity.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMsgEvent(event: RingMsgEvent) {
        when (event.action) {
            BleManage.BLE_DEVICE_DISCONNECTED -> {
                finishActivity()
            }
            BleManage.BLE_DEVICE_BATTERY_CHARGED, BleManage.BLE_DEVICE_OPERATION_STATUS -> {
                // The battery status is an Int compared with the MegaBleBattery ordinal, so the
                // enum order must match what BleManage stores.
                if (BleManage.getInstance().batteryStatus == MegaBleBattery.lowPower.ordinal) {
                    finishActivity()
                }
            }
            BleManage.BLE_DEVICE_BATTERY_CHANG_TO_CHARGING -> {
                //电量低不能使用，退出使用向导
                if (BleManage.getInstance().batteryStatus == MegaBleBattery.charging.ordinal || BleManage.getInstance().batteryStatus == MegaBleBattery.lowPower.ordinal) {
                    finishActivity()
                }
            }
            // Any sync progress event closes the guide, whatever the progress value.
            BleManage.BLE_DEVICE_SYNC_DATA_PROGRESS -> {
                finishActivity()
            }
        }
    }

    override fun setListener() {
        // If there is no view or no titleBar, the back icon gets no handler.
        view?.findViewById<TitleBar>(com.circul.ring.R.id.titleBar)?.setOnTitleBarListener(object : TitleBar.OnTitleBarListener {
            override fun onLeftIvClick() {
                finishActivity()
            }
        })
        requireView().findViewById<Button>(R.id.btn_next)?.setOnClickListener {
            // The default here is true, unlike initViews2. So with arguments present but no
            // "add_device" key, tapping moves on to FragmentPairFinish. The activity finishes in
            // every case.
            if (arguments != null && requireArguments().getBoolean("add_device",
                            true)) {
                IntentUtils.startFragment(requireContext(), FragmentPairFinish::class.java)
            }
            finishActivity()
        }
        // This is paired with the unregister in onDestroyView. Registering again without that
        // unregister would make EventBus throw.
        EventBus.getDefault().register(this)
    }

    companion object {
        @JvmStatic
        fun start(activity: BaseActivity?, type:Int) {
            val bundle = Bundle()
            bundle.putInt("type", type)
            StackActivity.launch(activity!!, FragmentRingUseHelp::class.java, bundle)
        }
    }
}
