/*
 * Hosts the app's main screen: a four-tab bottom bar whose pages are swapped in place, plus
 * handlers that react to ring connection events. initViews registers with EventBus and the BLE
 * receiver, builds the page list, then selects a tab; selectTab shows the chosen fragment, hides
 * the rest, and swaps the tab icons in one transaction. The selected tab is kept in companion
 * state, is saved as an enum ordinal, and is restored from that ordinal. EventBus subscribers
 * switch ring modes when the app moves between foreground and background, answer auto-test
 * requests, and handle the exit message.
 */
package com.mitetro.bhealth.ui.main.view

import android.content.DialogInterface
import android.os.Bundle
import android.view.KeyEvent
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.fragment.app.Fragment

import com.mitetro.bhealth.R
import com.mitetro.bhealth.app.GlobalContext
import com.mitetro.bhealth.base.BaseActivity
import com.mitetro.bhealth.bean.MsgType
import com.mitetro.bhealth.bean.event.MsgEvent
import com.mitetro.bhealth.common.LogToServer
import com.mitetro.bhealth.ring.bean.event.ActiveEvent
import com.mitetro.bhealth.ring.bean.event.RingMsgEvent
import com.mitetro.bhealth.ring.utils.BleManage
import com.mitetro.bhealth.ring.utils.StatusBarUtil
import com.mitetro.bhealth.ui.help.FragmentHelp
import com.mitetro.bhealth.ui.report.view.FragmentReportList
import com.mitetro.bhealth.utils.ActivitiesManager
import com.mitetro.bhealth.utils.DeviceManage
import com.mitetro.bhealth.utils.FragmentNavigator
import com.mitetro.bhealth.utils.Log
import com.mitetro.bhealth.utils.Utils
import com.mitetro.bhealth.utils.getColorCompat

import io.mega.megablelib.enums.MegaBleBattery

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class MainActivity : BaseActivity() {

    companion object {
        const val CURRENT_POSITION = "currentPosition"
        /**
         * Companion state lives beyond any one activity instance, so a recreated activity sees the
         * old value until initViews clears it; null means no tab is shown yet.
         */
        var mCurrentTab: MsgType.TabMain? = MsgType.TabMain.MainFragment
    }

    private var mFragmentNavigator: FragmentNavigator? = null

    /**
     * time of the last back key press
     */
    private var mExitTime: Long = 0L

    /**
     * Groups one tab's enum value, fragment, icon pair and bar views, so selectTab can switch each
     * icon between defaultResId and selectedResId.
     */
    class Page {
        var tab: MsgType.TabMain? = null
        var fragment: Fragment? = null
        var defaultResId: Int = 0
        var selectedResId: Int = 0
        var iv: ImageView? = null
        var tv: TextView? = null
    }

    private lateinit var mPages: MutableList<Page>
    override fun getLayoutId(): Int {
        return R.layout.activity_main
    }

    /**
     * on key down
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // Example: with mExitTime 0, a press at 10000 ms gives a gap over 2000, so a toast shows
        // and 10000 is stored; a press at 11500 gives a 1500 gap and exits. Returning true
        // consumes the key, so the default back handling does not run.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            //press back twice within 2 seconds to exit
            if (System.currentTimeMillis() - mExitTime > 2000) {
                showToastLong(resources.getString(R.string.again_hold_down_exit))
                mExitTime = System.currentTimeMillis()
            } else {
                exitApp()
            }
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    /**
     * Unregisters listeners and tears down the BLE manager before ActivitiesManager closes the
     * app's activities.
     */
    private fun exitApp() {
        Log.d(TAG, "click exit app")
        GlobalContext.unregisterLockScreenBroadcastReceiver()
        EventBus.getDefault().unregister(this)
        BleManage.getInstance().destroy()
        mFragmentNavigator = null
        ActivitiesManager.get().exit()
    }


    private fun initTab() {
        // List order matters: selectTab(type, timestamps) reaches the report page through index 1.
        mPages = ArrayList()

        var tab = Page()
        tab.tab = MsgType.TabMain.MainFragment
        tab.fragment = HomeFragment.newInstance()
        tab.defaultResId = R.drawable.icon_home
        tab.selectedResId = R.drawable.icon_home_p
        tab.iv = findViewById<ImageView>(R.id.tab_main_iv)
        tab.tv = findViewById<TextView>(R.id.tab_main_tv)
        mPages.add(tab)

        tab = Page()
        tab.tab = MsgType.TabMain.ReportFragment
        tab.fragment = FragmentReportList.newInstance()
        tab.defaultResId = R.drawable.icon_enquirie
        tab.selectedResId = R.drawable.icon_enquirie_p
        tab.iv = findViewById<ImageView>(R.id.tab_report_iv)
        tab.tv = findViewById<TextView>(R.id.tab_report_tv)
        mPages.add(tab)

        tab = Page()
        tab.tab = MsgType.TabMain.MeFragment
        tab.fragment = MeFragment.newInstance()
        tab.defaultResId = R.drawable.icon_personal
        tab.selectedResId = R.drawable.icon_personal_p
        tab.iv = findViewById<ImageView>(R.id.tab_me_iv)
        tab.tv = findViewById<TextView>(R.id.tab_me_tv)
        mPages.add(tab)

        tab = Page()
        tab.tab = MsgType.TabMain.HelpFragment
        tab.fragment = FragmentHelp.newInstance(true)
        tab.defaultResId = R.drawable.icon_help
        tab.selectedResId = R.drawable.icon_help_p
        tab.iv = findViewById<ImageView>(R.id.tab_help_iv)
        tab.tv = findViewById<TextView>(R.id.tab_help_tv)
        mPages.add(tab)
    }

    /**
     * init the activity
     */
    override fun initViews(savedInstanceState: Bundle?) {
        Log.d(TAG, "initViews")
        StatusBarUtil.setColor(this, getColorCompat(this, R.color.color_E6F1F5), 0)
        Utils.lightModel(this)
        EventBus.getDefault().register(this)
        BleManage.getInstance().registerBleReceiver()
        // On a fresh start this is null and MainFragment is opened. On a restore, the saved tab is
        // reopened; mCurrentTab is cleared first so the guard in selectTab lets it through.
        val restoredTab = if (savedInstanceState == null) {
            null
        } else {
            // The saved ordinal indexes values(), so reordering the TabMain enum would restore the
            // wrong tab.
            MsgType.TabMain.values()[savedInstanceState.getInt(CURRENT_POSITION)]
        }

        // Needed because the companion still holds the previous instance's tab, which would make
        // selectTab return early and leave no fragment shown.
        mCurrentTab = null
        mFragmentNavigator = FragmentNavigator(supportFragmentManager)
        initTab()
        selectTab(restoredTab ?: MsgType.TabMain.MainFragment)
    }

    /**
     * Runs on a background thread. A true event switches the ring into a live mode and a false
     * event switches it back, both gated on app visibility, a state at or above IDLE, and the mode
     * reported by the ring.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    fun onActiveEvent(event: ActiveEvent) {
        if (BleManage.getInstance().megaV2Mode != null) {
            Log.i(TAG, "onActiveEvent()--->${event.active} mode:${BleManage.getInstance().megaV2Mode.toString()}")
        }
        // During a firmware update no mode commands are sent.
        if (BleManage.getInstance().isDfu) {
            return
        }
        if (event.active) {
            // Live modes start only in the foreground, with a mode already known, a state value at
            // least IDLE's, and a normal battery status; otherwise the reason is logged.
            if (isAppOnForeground() && BleManage.getInstance().megaV2Mode != null && BleManage.getInstance().state.state >= BleManage.STATE.IDLE.state && BleManage.getInstance().batteryStatus == MegaBleBattery.normal.ordinal) {
                Log.i(TAG, BleManage.getInstance().megaV2Mode.toString())
                if (BleManage.getInstance().megaV2Mode!!.mode == 3 && DeviceManage.get().ringVersion == 1) {
                    // Live SpO2 is not started while either data sync is running.
                    if (BleManage.getInstance().state != BleManage.STATE.SYNC_DATA && BleManage.getInstance().state != BleManage.STATE.SYNC_DAILY_DATA) {
                        BleManage.getInstance().enableV2ModeLiveSpo()
                    }
                } else if (BleManage.getInstance().megaV2Mode!!.mode == 1) {
                    Log.i(TAG, "need open live")
                    BleManage.getInstance().toggleLive(true)

                }
            } else {
                Log.i(TAG, "onStrat->isAppOnForeground:${isAppOnForeground()} state:${BleManage.getInstance().state.toString()} batteryState:${BleManage.getInstance().batteryStatus}")
            }
        } else {
            // Only in the background with mode 4: version 1 rings switch to daily mode, and
            // version 0 rings have monitoring turned off.
            if (!isAppOnForeground() && BleManage.getInstance().state.state >= BleManage.STATE.IDLE.state && BleManage.getInstance().megaV2Mode != null && BleManage.getInstance().megaV2Mode!!.mode == 4) {
                if (DeviceManage.get().ringVersion == 1) {
                    BleManage.getInstance().enableV2ModeDaily()
                } else if (DeviceManage.get().ringVersion == 0) {
                    BleManage.getInstance().toggleMonitor(false)
                }
            }
        }
    }

    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        BleManage.getInstance().unregisterBleReceiver()
        super.onDestroy()
    }

    override fun onStop() {
        super.onStop()
        Log.i(TAG, "onStop() " + isAppOnForeground())
        // Logs are uploaded only when the whole app has left the foreground, not when another of
        // its own screens covers this one.
        if (!isAppOnForeground()) {
            LogToServer.get().startUploadLogs()
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: MsgEvent) {
        if (event.msgType == MsgType.ACTION_EXIT) {
            exitApp()
        }
    }


    private var bundle: Bundle? = null
    /**
     * Opens the report tab, then gives its fragment a type and timestamps as arguments. If the
     * report tab is already current, the tab switch is skipped, but the arguments are still
     * replaced.
     */
    fun selectTab(type: Int, timestamps: Long) {
        selectTab(MsgType.TabMain.ReportFragment)
        //数据跳转
        bundle = Bundle()
        bundle!!.putInt("type", type)
        bundle!!.putLong("timestamps", timestamps)
        mPages[1].fragment!!.arguments = bundle
    }

    /**
     * Main-thread handler for ring requests; only REQUEST_OPEN_AUTO_TEST is acted on.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMsgEvent(event: RingMsgEvent) {
        when (event.action) {
            BleManage.REQUEST_OPEN_AUTO_TEST -> {
                Log.d(TAG, "request auto test")
                if (isAppOnForeground()) {
                    // The isConfirmAutoTest flag keeps repeated requests from stacking dialogs,
                    // and either button clears it again.
                    if (!BleManage.getInstance().isConfirmAutoTest) {
                        BleManage.getInstance().isConfirmAutoTest = true
                        showCancelMessageDialog(getString(R.string.auto_monitor_tip), getString(R.string.auto_monitor_confirm), getString(R.string.cancel), DialogInterface.OnClickListener { _, _ ->
                            BleManage.getInstance().ensureV2PeriodMonitor()
                            BleManage.getInstance().isConfirmAutoTest = false
                        }, DialogInterface.OnClickListener { _, _ ->
                            BleManage.getInstance().cancelV2PeriodMonitor()
                            BleManage.getInstance().isConfirmAutoTest = false
                        })
                    }
                } else {
                    // With no user to ask in the background, periodic monitoring is confirmed
                    // without a dialog.
                    BleManage.getInstance().isConfirmAutoTest = false
                    BleManage.getInstance().ensureV2PeriodMonitor()
                }

            }
        }

    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // mCurrentTab is set by the selectTab call in initViews, so it is expected to be non-null
        // by the time state is saved.
        outState.putInt(CURRENT_POSITION, mCurrentTab!!.ordinal)
    }

    /**
     * set the listeners on activity
     */
    override fun setListener() {
        // Each bar row maps to one tab; tapping the tab already shown does nothing because of the
        // guard in selectTab.
        findViewById<LinearLayout>(R.id.tab_main_ll)!!.setOnClickListener { selectTab(MsgType.TabMain.MainFragment) }
        findViewById<LinearLayout>(R.id.tab_report_ll)!!.setOnClickListener { selectTab(MsgType.TabMain.ReportFragment) }
        findViewById<LinearLayout>(R.id.tab_me_ll)!!.setOnClickListener { selectTab(MsgType.TabMain.MeFragment) }
        findViewById<LinearLayout>(R.id.tab_help_ll)!!.setOnClickListener { selectTab(MsgType.TabMain.HelpFragment) }
    }

    /**
     * 展示Tab
     */
    private fun selectTab(tab: MsgType.TabMain) {
        // Skips the transaction when the requested tab is already shown.
        if (mCurrentTab != null && mCurrentTab!! == tab) return

        // All show and hide calls share one transaction, so the screen switches in a single step;
        // the enum name serves as the fragment tag.
        mFragmentNavigator!!.beginTransaction()
        for (page in mPages) {
            if (page.tab == tab) {
                mFragmentNavigator!!.showFragment(page.tab!!.name, page.fragment, R.id.frag_container)
                page.iv!!.setImageResource(page.selectedResId)
            } else {
                mFragmentNavigator!!.hideFragment(page.tab!!.name)
                page.iv!!.setImageResource(page.defaultResId)
            }
        }

        mCurrentTab = tab
        // Allows a switch after state has been saved without throwing, but a restore may then not
        // reflect that switch.
        mFragmentNavigator!!.commitAllowingStateLoss()
    }
}
