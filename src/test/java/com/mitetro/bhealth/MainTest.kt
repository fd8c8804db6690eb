package com.mitetro.bhealth

import android.Manifest
import android.content.DialogInterface
import android.os.Looper
import android.view.KeyEvent
import android.widget.TextView
import com.mitetro.bhealth.stub.Accounts
import com.mitetro.bhealth.stub.AppHost
import com.mitetro.bhealth.stub.LeanCloudServer
import com.mitetro.bhealth.stub.SimulatedRing
import com.mitetro.bhealth.stub.StandIns
import com.mitetro.bhealth.bean.UserLab
import com.mitetro.bhealth.ring.utils.BleManage
import com.mitetro.bhealth.utils.DeviceManage
import com.mitetro.bhealth.ui.monitor.MonitoringActivity
import org.robolectric.RuntimeEnvironment
import java.time.Duration
import com.mitetro.bhealth.ui.activity.StackActivity
import com.mitetro.bhealth.ui.main.view.MainActivity
import com.mitetro.bhealth.ui.report.view.FragmentSleepReportDetail
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class MainTest {
    /**
     * Signing in has to come before launch; the tests then expect HomeFragment as the only
     * fragment shown.
     */
    private fun main(): MainActivity {
        Accounts.signedIn()
        return AppHost.launch(MainActivity::class.java, null)
    }

    @Test
    fun eachTabOpensItsFragment() {
        val main = main()
        assertEquals(listOf("HomeFragment"), AppHost.fragments(main))
        // The loop ends on the home tab, so it also checks that returning to the first tab
        // replaces the fragment again; AppHost.fragments lists the current one at index 0.
        for ((tab, fragment) in listOf(R.id.tab_report_ll to "FragmentReportList", R.id.tab_me_ll to "MeFragment",
            R.id.tab_help_ll to "FragmentHelp", R.id.tab_main_ll to "HomeFragment")) {
            main.findViewById<android.view.View>(tab).performClick()
            AppHost.idle()
            assertEquals(fragment, AppHost.fragments(main)[0])
        }
    }

    @Test
    fun backOnceWarnsAndTwiceExits() {
        val main = main()
        main.onKeyDown(KeyEvent.KEYCODE_BACK, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        assertEquals(main.getString(R.string.again_hold_down_exit), ShadowToast.getTextOfLatestToast())
        assertFalse(main.isFinishing)
        // The second press is expected to give status 0 from AppHost.exitStatusOf and to finish
        // the activity.
        assertEquals(0, AppHost.exitStatusOf { main.onKeyDown(KeyEvent.KEYCODE_BACK, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)) })
        assertTrue(main.isFinishing)
    }

    @Test
    fun homeShowsTheLatestSleepFromTheServerAndOpensIt() {
        val patientId = Accounts.signedIn()
        // The sleep row is tied to the first _User object and, through a Patients pointer, to the
        // signed-in patient.
        val userId = StandIns.leanCloud().objects("_User")[0]["objectId"]
        // Times are in seconds: the session ended an hour ago and lasted 27000 s, so it started
        // 8.5 hours before now.
        val end = System.currentTimeMillis() / 1000 - 3600
        val sleep = StandIns.leanCloud().save("RingSport", mapOf("dataType" to 1, "duration" to 27000, "startAt" to end - 27000,
            "endAt" to end, "userId" to userId, "deleted" to false, "avgPr" to 58, "maxPr" to 75, "minPr" to 49,
            "avgO2" to 96.4, "minO2" to 88.0, "downIndex" to 3.2,
            "userInfoPointer" to LeanCloudServer.pointer("Patients", patientId)))
        // Launched only after the row is saved, so the home screen's load can find it.
        val main = AppHost.launch(MainActivity::class.java, null)
        AppHost.until { main.findViewById<TextView>(R.id.tv_down_index_value).text == "3.2" }
        assertEquals("88.0%", main.findViewById<TextView>(R.id.tv_down_spo_value).text.toString())
        main.findViewById<android.view.View>(R.id.card_sleep).performClick()
        val next = shadowOf(main).nextStartedActivity
        assertEquals(StackActivity::class.java.name, next.component!!.className)
        assertEquals(FragmentSleepReportDetail::class.java.name, next.getStringExtra("fragmentName"))
        // save returned the new row's objectId, and the card passes it on to the detail fragment.
        assertEquals(sleep, next.getStringExtra("objectId"))
    }

    @Test
    fun ringsAutoMonitorPromptIsConfirmedInTheShellAndOpensMonitoring() {
        // Granted before launch so the Bluetooth code finds these permissions already held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_SCAN,
            Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.ACCESS_FINE_LOCATION)
        val ring = SimulatedRing.install()
        try {
            val patientId = Accounts.signedIn()
            // Binding the simulated ring and saving a BoundDevice row with its MAC and the same
            // token make it the user's already paired ring.
            ring.bindTo(UserLab.get().userId, "1,2,3,4,5,6")
            StandIns.leanCloud().save("BoundDevice", mapOf("sn" to "C11E72108000123", "mac" to ring.mac, "random" to "1,2,3,4,5,6",
                "active" to true, "deviceType" to ring.name, "swVersion" to "5.0.11500", "btVersion" to "1.1", "hwVersion" to "2.1",
                "idPatient" to LeanCloudServer.pointer("Patients", patientId)))
            val main = AppHost.launch(MainActivity::class.java, null)
            // Order matters: wait for the device entity to load, advance four seconds of looper
            // time so delayed tasks run, then wait for BleManage to settle at IDLE before the ring
            // reports.
            AppHost.until { DeviceManage.get().ringEntity != null }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4))
            AppHost.until { BleManage.getInstance().state == BleManage.STATE.IDLE }
            // periodReady is what brings up the prompt; its positive button is expected to put the
            // ring in monitor mode and then open MonitoringActivity.
            ring.periodReady()
            AppHost.idle()
            val prompt = main.messageDialog!!
            assertEquals(main.getString(R.string.auto_monitor_tip), prompt.findViewById<TextView>(android.R.id.message)!!.text.toString())
            prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
            AppHost.until { ring.mode == SimulatedRing.MODE_MONITOR }
            AppHost.until { shadowOf(main).peekNextStartedActivity() != null }
            assertEquals(MonitoringActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
        } finally {
            // In finally so the installed ring is removed even when an assertion above fails.
            SimulatedRing.uninstall()
        }
    }
}
