/*
 * Walks the Help screens, the low-battery charge info and the wear check with a ring in range.
 * Setup creates a user, a patient, a bound SimulatedRing and its BoundDevice row on the server,
 * and saves the local user so the app starts signed in. Every screen is a StackActivity that hosts
 * the fragment named in its intent; screen() launches one, opened() follows the activity it
 * starts, and shows() looks for a fragment by its simple name. connectedHome() is needed only
 * where a live ring link matters: it waits for the bound device to load and for BleManage to reach
 * IDLE. dialog() finds whichever dialog is showing, from any fragment manager.
 */
package com.mitetro.bhealth

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.mitetro.bhealth.bean.UserLab
import com.mitetro.bhealth.bean.server.BoundDeviceEntity
import com.mitetro.bhealth.db.DBManager
import com.mitetro.bhealth.db.LocalUserEntity
import com.mitetro.bhealth.ring.utils.BleManage
import com.mitetro.bhealth.ring.widgets.dialogs.FragmentChargeInfo
import com.mitetro.bhealth.stub.AppHost
import com.mitetro.bhealth.stub.LeanCloudServer
import com.mitetro.bhealth.stub.SimulatedRing
import com.mitetro.bhealth.stub.StandIns
import com.mitetro.bhealth.ui.activity.StackActivity
import com.mitetro.bhealth.ui.device.view.FragmentIntro
import com.mitetro.bhealth.ui.device.view.FragmentPairFinish
import com.mitetro.bhealth.ui.help.FragmentAttention
import com.mitetro.bhealth.ui.help.FragmentBpMonitorHelp
import com.mitetro.bhealth.ui.help.FragmentChargeAndWearHelp
import com.mitetro.bhealth.ui.help.FragmentChargeHelp
import com.mitetro.bhealth.ui.help.FragmentGlossary
import com.mitetro.bhealth.ui.help.FragmentHelp
import com.mitetro.bhealth.ui.help.FragmentRingUseHelp
import com.mitetro.bhealth.ui.help.FragmentSetPeriodicMonitoringHelp
import com.mitetro.bhealth.ui.help.FragmentSetSpo2AlertHelp
import com.mitetro.bhealth.ui.main.view.HomeFragment
import com.mitetro.bhealth.ui.me.UserInfoFragment
import com.mitetro.bhealth.ui.splash.view.IntroPlayActivity
import com.mitetro.bhealth.ui.web.WebViewActivity
import com.mitetro.bhealth.utils.DeviceManage
import com.mitetro.bhealth.widgets.TitleBar
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class HelpTest {
    private val app = RuntimeEnvironment.getApplication()
    private val lc get() = StandIns.leanCloud()
    private lateinit var ring: SimulatedRing

    @Before
    fun signedInWithARingNearBy() {
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT,
            Manifest.permission.ACCESS_FINE_LOCATION)
        ring = SimulatedRing.install()
        // The server user, the patient row and the BoundDevice row are linked by the pointers
        // saved here; the local user below carries the same ids.
        val userId = lc.addUser("ann@example.org", "password1")
        val patientId = lc.save("Patients", mapOf("user" to LeanCloudServer.pointer("_User", userId), "name" to "Ann"))
        ring.bindTo(userId, TOKEN)
        lc.save("BoundDevice", mapOf("sn" to SN, "mac" to ring.mac, "random" to TOKEN, "active" to true, "deviceType" to ring.name,
            "swVersion" to "5.0.11500", "btVersion" to "1.1", "hwVersion" to "2.1", "idPatient" to LeanCloudServer.pointer("Patients", patientId)))
        // With a local user and a session token saved, the screens behave as for a signed-in user
        // without going through login.
        DBManager.getInstance().saveUser(LocalUserEntity().also {
            it.userId = userId; it.patientId = patientId; it.sessionToken = "session"; it.email = "ann@example.org"
        })
    }

    /** The home screen, which loads the bound ring and keeps the link to it, reading live data. */
    private fun connectedHome(): Activity {
        // HomeFragment hosted in a StackActivity, not MainActivity, so the home screen is the only
        // fragment launched.
        val home = screen(HomeFragment::class.java)
        AppHost.until { DeviceManage.get().ringEntity != null }
        // Four seconds of main-looper time let the app start connecting before the wait for IDLE.
        idleFor(4)
        AppHost.until { BleManage.getInstance().state == BleManage.STATE.IDLE }
        return home
    }

    /**
     * Any extra in args travels on the same intent as FRAGMENT_NAME, so the hosted fragment reads
     * it as its arguments.
     */
    private fun screen(fragment: Class<*>, args: Bundle = Bundle()): Activity =
        AppHost.launch(StackActivity::class.java, Intent(app, StackActivity::class.java)
            .putExtra(StackActivity.FRAGMENT_NAME, fragment.name).putExtras(args))

    /** The Help tab's fragment as the main screen shows it. */
    private fun helpTab() = screen(FragmentHelp::class.java, Bundle().apply { putBoolean("isMainPage", true) })

    private fun click(activity: Activity, id: Int) = activity.findViewById<View>(id).performClick()

    /**
     * The !! fails the test if the click started no activity.
     */
    private fun opened(from: Activity): Activity = AppHost.follow(from)!!

    private fun shows(activity: Activity, fragment: Class<*>) = AppHost.fragments(activity).contains(fragment.simpleName)

    private fun idleFor(seconds: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))

    /** The dialog on screen, from any fragment manager. */
    private fun dialog(): Dialog? {
        // Idling first lets a dialog posted by the click show up; takeIf turns a dismissed latest
        // dialog into null, which is how assertNull(dialog()) checks that it closed.
        AppHost.idle()
        return ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }
    }

    @Test
    fun lowBatteryInfoOnHomeShowsHowToCharge() {
        val home = connectedHome()
        // Drops the battery to 10 with the LOW_POWER status, so the home info area has a low
        // battery to report.
        ring.battery(10, SimulatedRing.LOW_POWER)
        AppHost.idle()
        click(home, R.id.fl_info)
        val info = dialog()!!
        // The charge info appears as the FragmentChargeInfo dialog fragment on the home activity.
        assertTrue(shows(home, FragmentChargeInfo::class.java))
        info.findViewById<View>(R.id.btn_cancel).performClick()
        assertNull(dialog())
    }

    @Test
    fun pairingEndsWithTheRingsIntroWhichLeadsToHelp() {
        // Sets the bound ring directly, without a connection; only its serial number is given.
        DeviceManage.get().ringEntity = BoundDeviceEntity().also { it.sn = SN }
        val finish = screen(FragmentPairFinish::class.java)
        click(finish, R.id.btn_next)
        // Next closes the pairing screen as it opens the intro.
        assertTrue(finish.isFinishing)
        val intro = opened(finish)
        // The intro must be the FragmentIntro that uses the fragment_v8_intro layout.
        assertEquals(R.layout.fragment_v8_intro, ((intro as StackActivity).fragment as FragmentIntro).layoutId)
        click(intro, R.id.tv_more_help)
        val help = opened(intro)
        assertTrue(shows(help, FragmentHelp::class.java))
        assertEquals(View.VISIBLE, help.findViewById<TitleBar>(R.id.titleBar).leftIv.visibility)
    }

    /** Help > check use with the ring on: intro pages, step 1 (wearing), step 2 (signal), then the result. */
    private fun wearCheck(): Activity {
        connectedHome()
        val help = helpTab()
        click(help, R.id.rl_check_use)
        val intro = opened(help)
        // The start button is hidden at first; fifteen seconds of looper time pass before it is
        // clicked.
        assertEquals(View.INVISIBLE, intro.findViewById<View>(R.id.btn_start_check).visibility)
        idleFor(15)
        click(intro, R.id.btn_start_check)
        val step1 = opened(intro)
        click(step1, R.id.btn_start_check)
        // Each step needs five seconds of readings before the next screen opens.
        idleFor(5)
        val step2 = opened(step1)
        click(step2, R.id.btn_start_check)
        idleFor(5)
        return opened(step2)
    }

    @Test
    fun wearCheckPassesWithAWellWornRingAndStoresIt() {
        val result = wearCheck()
        assertEquals(View.VISIBLE, result.findViewById<View>(R.id.step_success).visibility)
        // The pass is stored locally as wearTestState 2 first and then on the server's Patients
        // row.
        AppHost.until { UserLab.get().localUser.wearTestState == 2 }
        // Going through Number accepts whatever numeric type the store keeps, Int, Long or Double.
        assertEquals(2, (lc.objects("Patients").single()["wearTestState"] as Number).toInt())
        click(result, R.id.btn_start_check)
        assertTrue(result.isFinishing)
    }

    @Test
    fun wearCheckShowsTheErrorsOfABadlyWornRing() {
        // Left at the normal value, the same check passes (the test above).
        ring.accY = 300 // turned on the finger
        val result = wearCheck()
        assertEquals(View.VISIBLE, result.findViewById<View>(R.id.step_error).visibility)
        idleFor(1)
        // After a second the error pager has moved to its second page.
        assertEquals(1, result.findViewById<ViewPager>(R.id.viewpager).currentItem)
        val items = (result as StackActivity).fragment!!.childFragmentManager.fragments
            .map { it.requireView().findViewById<TextView>(R.id.tv_res).text.toString() }
        // Both errors are listed in this order, one per child page, each read from its tv_res
        // text.
        assertEquals(listOf(R.string.check_use_tip17, R.string.check_use_tip14).map { app.getString(it) }, items)
        assertEquals(app.getString(R.string.check_use_tip15), result.findViewById<TextView>(R.id.btn_start_check).text.toString())
        // A failed check stores nothing on the server.
        assertNull(lc.objects("Patients").single()["wearTestState"])
    }

    @Test
    fun hubOpensEachPage() {
        // A ring is set but never connected, which the check-use row relies on below.
        DeviceManage.get().ringEntity = BoundDeviceEntity().also { it.sn = "C11E52108000123" }
        val help = helpTab()
        assertEquals(View.INVISIBLE, help.findViewById<TitleBar>(R.id.titleBar).leftIv.visibility)
        val pages = mapOf(
            R.id.rl_help to FragmentAttention::class.java,
            R.id.rl_megaring_v3_use to FragmentRingUseHelp::class.java,
            R.id.rl_megaring_v3_charge to FragmentChargeHelp::class.java,
            R.id.rl_set_periodic_monitoring to FragmentSetPeriodicMonitoringHelp::class.java,
            R.id.rl_set_spo2_alert to FragmentSetSpo2AlertHelp::class.java,
            R.id.rl_glossary to FragmentGlossary::class.java,
            R.id.rl_bp_monitor to FragmentBpMonitorHelp::class.java)
        for ((row, fragment) in pages) {
            click(help, row)
            val page = opened(help)
            // The fragment's simple name is the assertion message, so a failure names the page
            // that did not open.
            assertTrue(fragment.simpleName, shows(page, fragment))
            if (fragment == FragmentChargeHelp::class.java) {
                // The charge help pager must hold four pages.
                assertEquals(4, page.findViewById<ViewPager>(R.id.viewpager).adapter!!.count)
            }
            // The title bar's back arrow must close each page, so the hub is left alone for the
            // next row.
            page.findViewById<TitleBar>(R.id.titleBar).leftIv.performClick()
            assertTrue(page.isFinishing)
        }
        click(help, R.id.rl_introduction_video)
        assertTrue(opened(help) is IntroPlayActivity)

        // The ring is bound but not connected, so check use only shows the "disconnect" toast and
        // opens nothing.
        click(help, R.id.rl_check_use)
        assertEquals(app.getString(R.string.disconnect), ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(help).nextStartedActivity)

        // With no bound ring the use and charge rows open the general FragmentChargeAndWearHelp
        // instead, telling them apart by the "type" argument, 0 for use and 1 for charge.
        DeviceManage.get().ringEntity = null
        for ((row, type) in listOf(R.id.rl_megaring_v3_use to 0, R.id.rl_megaring_v3_charge to 1)) {
            click(help, row)
            val page = opened(help)
            assertTrue(shows(page, FragmentChargeAndWearHelp::class.java))
            assertEquals(type, (page as StackActivity).fragment!!.requireArguments().getInt("type"))
        }
    }

    @Test
    fun glossaryOpensEachMeaning() {
        val help = helpTab()
        click(help, R.id.rl_glossary)
        val glossary = opened(help)
        // Eleven rows, each opening a dialog with its own title.
        val rows = mapOf(
            R.id.rl_spo2 to R.string.spo_mean_title, R.id.rl_odi to R.string.odi_mean_title, R.id.rl_pr to R.string.pr_mean_title,
            R.id.rl_sleep_range to R.string.spo_area_mean_title, R.id.rl_sleep_time to R.string.sleep_duration_mean_title,
            R.id.rl_sleep_stage to R.string.sleep_area_mean_title, R.id.rl_hr to R.string.hr_mean_title,
            R.id.rl_finger_temperature to R.string.finger_temperature_title, R.id.rl_calorie to R.string.calorie_mean_title,
            R.id.rl_bp to R.string.blood_pressure_mean_title, R.id.rl_ecg to R.string.ecg_mean_title)
        for ((row, title) in rows) {
            click(glossary, row)
            // On a missing dialog the error names the row by its resource entry name.
            val dialog = dialog() ?: error("no meaning for ${app.resources.getResourceEntryName(row)}")
            assertEquals(app.getString(title), dialog.findViewById<TextView>(R.id.tv_title).text.toString())
            dialog.findViewById<View>(R.id.iv_close).performClick()
            assertNull(dialog())
        }
        // The measured-blood-pressure row has no title checked here, only that its dialog opens
        // and closes.
        click(glossary, R.id.rl_bp_measured)
        dialog()!!.findViewById<View>(R.id.iv_close).performClick()
        assertNull(dialog())

        click(glossary, R.id.rl_calorie)
        // The calorie dialog links to the user info screen, started as a StackActivity hosting
        // UserInfoFragment.
        dialog()!!.findViewById<View>(R.id.ll_to_edit_info).performClick()
        AppHost.idle()
        assertEquals(UserInfoFragment::class.java.name, shadowOf(glossary).nextStartedActivity.getStringExtra(StackActivity.FRAGMENT_NAME))
        click(glossary, R.id.rl_ecg)
        // The ECG dialog's link opens a WebViewActivity.
        dialog()!!.findViewById<View>(R.id.tv_link).performClick()
        assertEquals(WebViewActivity::class.java.name, shadowOf(glossary).nextStartedActivity.component!!.className)
    }

    companion object {
        /**
         * Shared by setup and the pairing test: the BoundDevice serial, and the token passed to
         * bindTo and saved as the row's "random".
         */
        const val SN = "C11E72108000123"
        const val TOKEN = "1,2,3,4,5,6"
    }
}
