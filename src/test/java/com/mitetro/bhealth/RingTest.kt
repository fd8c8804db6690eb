/*
 * Drives the app's ring features under Robolectric against a SimulatedRing and the LeanCloud
 * server object from StandIns. Before every test, Bluetooth and location permissions are granted,
 * the ring is installed and a user is signed in; after every test the ring is removed. Helpers
 * open fragments inside StackActivity, follow the activities they start, and seed a BoundDevice
 * row plus the ring's own binding so a test can start from an already paired ring. Tests act
 * through clicks, ring events, RxJava's computation clock or network broadcasts. They then check
 * server rows, the ring, BleManage's state and screen text, waiting through AppHost.until, which
 * pumps the main looper.
 */
package com.mitetro.bhealth

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.net.wifi.WifiManager
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.mitetro.bhealth.base.BaseActivity
import com.mitetro.bhealth.bean.UserLab
import com.mitetro.bhealth.bean.server.BoundDeviceEntity
import com.mitetro.bhealth.bean.server.RingSportEntity
import com.mitetro.bhealth.db.DBManager
import com.mitetro.bhealth.ring.bean.event.RingMsgEvent
import com.mitetro.bhealth.ring.utils.BleManage
import com.mitetro.bhealth.ring.widgets.dialogs.ChooseSpo2AlertDialog
import com.mitetro.bhealth.stub.Accounts
import com.mitetro.bhealth.stub.AppHost
import com.mitetro.bhealth.stub.LeanCloudServer
import com.mitetro.bhealth.stub.SimulatedRing
import com.mitetro.bhealth.stub.StandIns
import com.mitetro.bhealth.ui.activity.StackActivity
import com.mitetro.bhealth.ui.device.view.FragmentPairFinish
import com.mitetro.bhealth.ui.device.view.FragmentPairSuccess
import com.mitetro.bhealth.ui.device.view.FragmentSearchRing
import com.mitetro.bhealth.ui.help.FragmentChargeAndWearHelp
import com.mitetro.bhealth.ui.main.view.HomeFragment
import com.mitetro.bhealth.utils.DeviceManage
import com.mitetro.bhealth.widgets.TitleBar
import io.mega.megableparse.RingRecords
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.TestScheduler
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowNetworkInfo
import java.time.Duration
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class RingTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * A getter rather than a stored value, so every access asks StandIns again instead of keeping
     * the object obtained when the test instance was built.
     */
    private val lc get() = StandIns.leanCloud()
    /**
     * Also a getter, so each read calls BleManage.getInstance() afresh.
     */
    private val ble get() = BleManage.getInstance()
    /**
     * Set in signedInWithARingNearBy before any test body runs, as are userId and patientId.
     */
    private lateinit var ring: SimulatedRing
    private lateinit var userId: String
    private lateinit var patientId: String

    @Before
    fun signedInWithARingNearBy() {
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT,
            Manifest.permission.ACCESS_FINE_LOCATION)
        ring = SimulatedRing.install()
        patientId = Accounts.signedIn()
        userId = UserLab.get().userId
    }

    @After
    fun ringOff() = SimulatedRing.uninstall()

    /**
     * Moves the main looper's clock forward by this many seconds and runs every delayed task
     * falling due in that window; used for scan delays and timeouts.
     */
    private fun idleFor(seconds: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))

    /**
     * The fragment is chosen by class name under FRAGMENT_NAME, and args is merged into the same
     * intent's extras, so keys such as "type" travel alongside the name.
     */
    private fun screen(fragment: Class<*>, args: Bundle = Bundle()): Activity =
        AppHost.launch(StackActivity::class.java, Intent(app, StackActivity::class.java)
            .putExtra(StackActivity.FRAGMENT_NAME, fragment.name).putExtras(args))

    /**
     * Waits, within AppHost.until's 15 s limit, for from to request an activity, then launches it;
     * the !! fails the test if follow returns null because the intent had no component.
     */
    private fun next(from: Activity): Activity {
        AppHost.until { shadowOf(from).peekNextStartedActivity() != null }
        return AppHost.follow(from)!!
    }

    private fun click(activity: Activity, id: Int) = activity.findViewById<View>(id).performClick()

    private fun text(activity: Activity, id: Int) = activity.findViewById<TextView>(id).text.toString()

    /**
     * Only a dialog still showing counts, so a dismissed dialog left in messageDialog yields null
     * and until { message(page) != null } keeps waiting; the cast assumes a BaseActivity.
     */
    private fun message(activity: Activity): AlertDialog? = (activity as BaseActivity).messageDialog?.takeIf { it.isShowing }

    /**
     * Throws NullPointerException unless a message dialog is showing and holds the standard
     * android.R.id.message view.
     */
    private fun messageText(activity: Activity) = message(activity)!!.findViewById<TextView>(android.R.id.message)!!.text.toString()

    /**
     * A pointer column comes back as a map; its objectId is what the tests compare with the id the
     * pointer was built from, such as patientId.
     */
    private fun pointerId(row: Map<String, Any>, key: String) = (row[key] as Map<*, *>)["objectId"]

    /**
     * single() throws unless exactly one BoundDevice row exists, so every caller also proves that
     * no duplicate binding was saved.
     */
    private fun boundDevice() = lc.objects("BoundDevice").single()

    /** The ring as an earlier pairing left it, on the ring and on the server. */
    private fun boundRing(): BoundDeviceEntity {
        // The ring's own side of the binding is set first, with TOKEN, so it agrees with the
        // server row saved next.
        ring.bindTo(userId, TOKEN)
        // The versions saved here are the values the detail-screen test reads back, and idPatient
        // points at the signed-in patient.
        val id = lc.save("BoundDevice", mapOf("sn" to SN, "mac" to ring.mac, "random" to TOKEN, "active" to true,
            "deviceType" to ring.name, "swVersion" to "5.0.11500", "btVersion" to "1.1", "hwVersion" to "2.1",
            "idPatient" to LeanCloudServer.pointer("Patients", patientId)))
        // Mirrors the saved row for tests that put the ring straight into DeviceManage without
        // opening the home screen.
        return BoundDeviceEntity().also {
            it.objectId = id; it.sn = SN; it.mac = ring.mac; it.random = TOKEN; it.deviceType = ring.name; it.isActive = true
        }
    }

    /** The home screen (on its own, not yet in the main shell): it loads the bound ring and keeps the link to it. */
    private fun home(): Activity {
        // Waits in this order: the bound ring loaded into DeviceManage, then four seconds of
        // looper time for the scan, then BleManage back to IDLE, which is the state every caller's
        // assertions start from.
        boundRing()
        val home = screen(HomeFragment::class.java)
        AppHost.until { DeviceManage.get().ringEntity != null }
        idleFor(4)
        AppHost.until { ble.state == BleManage.STATE.IDLE }
        return home
    }

    private fun detail(home: Activity): Activity {
        // Tapping the ring picture is expected to start the ring detail activity, which next()
        // then launches.
        click(home, R.id.iv_ring_pic)
        return next(home)
    }

    /** The search screen of the add-ring flow, scanning until it connects to the strongest ring. */
    private fun search(): Activity {
        // The scan starts as soon as the page opens, so callers set ring.inRange, batteryStatus or
        // customized before calling this.
        val page = screen(FragmentSearchRing::class.java)
        idleFor(10)
        return page
    }

    @Test
    fun addRingSearchesKnocksBindsAndSavesTheBinding() {
        val institution = lc.save("Institutions", mapOf("name" to "Clinic"))
        lc.save("MegaRing", mapOf("sn" to SN, "Institutions" to LeanCloudServer.pointer("Institutions", institution)))
        var page = screen(FragmentChargeAndWearHelp::class.java, Bundle().apply { putInt("type", 1); putBoolean("add_device", true) })
        // Each Next tap starts a new activity, and four of them are expected to reach the search
        // fragment.
        repeat(4) { click(page, R.id.btn_next); page = next(page) }
        assertTrue(AppHost.fragments(page).contains(FragmentSearchRing::class.java.simpleName))

        idleFor(10)
        AppHost.until { AppHost.fragments(page).contains("DialogShakeRing") }
        // The knock is expected to be accepted here because the shake dialog is showing; the
        // takeover test shows a knock refused before that point.
        assertTrue(ring.knock())
        page = next(page)
        assertTrue(AppHost.fragments(page).contains(FragmentPairSuccess::class.java.simpleName))
        assertEquals("SN:$SN", text(page, R.id.tv_sn))

        val row = boundDevice()
        assertEquals(SN, row["sn"])
        assertEquals(ring.mac, row["mac"])
        // Compared with whatever token the ring holds after binding, not with TOKEN, since this
        // test never calls boundRing().
        assertEquals(ring.token(), row["random"])
        assertEquals("5.0.11500", row["swVersion"])
        assertEquals(patientId, pointerId(row, "idPatient"))
        assertEquals(institution, pointerId(row, "Institutions"))
        assertEquals(userId, ring.boundUser)
        assertEquals(BleManage.STATE.IDLE, ble.state)

        click(page, R.id.btn_next)
        page = next(page)
        // After the pair-success screen, one Next tap and then two more are expected to reach the
        // finish fragment.
        repeat(2) { click(page, R.id.btn_next); page = next(page) }
        assertTrue(AppHost.fragments(page).contains(FragmentPairFinish::class.java.simpleName))
    }

    @Test
    fun homeConnectsTheBoundRingReconnectsAndSavesARefreshedToken() {
        val home = home()
        assertEquals(TOKEN, ring.token())
        val clock = TestScheduler()
        // The reconnect delay is driven by RxJava's computation scheduler, so a TestScheduler lets
        // advanceTimeBy fire it at once. The finally block puts the default handler back so later
        // tests get real schedulers.
        RxJavaPlugins.setComputationSchedulerHandler { clock }
        try {
            ring.dropLink()
            AppHost.idle()
            assertEquals(BleManage.STATE.DISCONNECTED, ble.state)
            // Five seconds on the test clock is expected to trigger the reconnect attempt.
            clock.advanceTimeBy(5, TimeUnit.SECONDS)
            AppHost.until { ble.state == BleManage.STATE.IDLE }

            ring.forget()
            ring.dropLink()
            AppHost.idle()
            clock.advanceTimeBy(5, TimeUnit.SECONDS)
            AppHost.until { AppHost.fragments(home).contains("DialogShakeRing") }
            assertTrue(ring.knock())
            // Waits for the server row to catch up with the ring's new token before checking
            // DeviceManage's copy.
            AppHost.until { boundDevice()["random"] == ring.token() }
            assertEquals(ring.token(), DeviceManage.get().ringEntity.random)
        } finally {
            RxJavaPlugins.setComputationSchedulerHandler(null)
        }
    }

    @Test
    fun ringAwayDuringAReconnectAttemptIsReconnectedOnceBackWithoutATap() {
        home()
        val clock = TestScheduler()
        RxJavaPlugins.setComputationSchedulerHandler { clock }
        try {
            ring.inRange = false
            ring.dropLink()
            AppHost.idle()
            clock.advanceTimeBy(5, TimeUnit.SECONDS)
            AppHost.idle()
            assertEquals(BleManage.STATE.CONNECTING, ble.state)
            idleFor(30) // the attempt times out
            assertEquals(BleManage.STATE.DISCONNECTED, ble.state)
            ring.inRange = true
            // Fifteen seconds on the test clock is expected to cover the next retry after the
            // failed attempt.
            clock.advanceTimeBy(15, TimeUnit.SECONDS)
            AppHost.until { ble.state == BleManage.STATE.IDLE }
        } finally {
            RxJavaPlugins.setComputationSchedulerHandler(null)
        }
    }

    @Test
    fun ringDetailShowsTheConnectedRingThenItsCharging() {
        val detail = detail(home())
        assertEquals(app.getString(R.string.ring_status, app.getString(R.string.connected)), text(detail, R.id.tv_statues))
        assertEquals(SN, text(detail, R.id.tv_sn))
        assertEquals(ring.mac, text(detail, R.id.tv_mac))
        assertEquals("5.0.11500", text(detail, R.id.tv_sw_version))
        assertEquals("1.1", text(detail, R.id.tv_bt))
        assertEquals(app.getString(R.string.size_small), text(detail, R.id.tv_size))

        // 85 is the battery level; only the CHARGING status is asserted.
        ring.battery(85, SimulatedRing.CHARGING)
        AppHost.idle()
        assertEquals(app.getString(R.string.ring_status, app.getString(R.string.battery_charging)), text(detail, R.id.tv_statues))
    }

    @Test
    fun unbindDeletesTheBindingAndLetsTheRingGo() {
        val home = home()
        val detail = detail(home)
        click(detail, R.id.btn_unbound)
        message(detail)!!.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        AppHost.until { detail.isFinishing }
        assertTrue(lc.objects("BoundDevice").isEmpty())
        assertNull(DeviceManage.get().ringEntity)
        assertFalse(ring.isConnected())
        assertEquals(View.VISIBLE, home.findViewById<View>(R.id.ll_add_device).visibility)
    }

    @Test
    fun periodicMonitoringIsSavedThenSetOnTheRing() {
        val detail = detail(home())
        click(detail, R.id.rl_set_auto)
        val auto = next(detail)
        click(auto, R.id.sw_auto)
        auto.findViewById<TitleBar>(R.id.titleBar).rightTv.performClick()
        AppHost.until { ring.period[0] == 1 }
        assertEquals(8 * 3600, ring.period[2])
        assertTrue(ring.period[3] in 0..24 * 3600)
        val row = boundDevice()
        assertEquals(true, row["autoMonitorOn"])
        assertEquals("22:00", row["autoMonitorTime"])
        // Numbers read from a server row are compared through Number.toInt(), since the shown code
        // does not fix their boxed type.
        assertEquals(8 * 3600, (row["autoMonitorDuration"] as Number).toInt())
        assertTrue(DeviceManage.get().ringEntity.isAutoMonitorOn)
    }

    /**
     * Records the action code of every RingMsgEvent posted on the EventBus it is registered with,
     * so a test can check which ring messages were sent.
     */
    class Events {
        val seen = mutableListOf<Int>()

        /**
         * With EventBus's default thread mode the event is delivered on the posting thread, so
         * after AppHost.idle() the list already holds events posted on the main looper.
         */
        @Subscribe
        fun on(event: RingMsgEvent) {
            seen += event.action
        }
    }

    @Test
    fun ringAsksToStartItsPeriodMonitorAndTheConfirmStartsIt() {
        DeviceManage.get().ringEntity = boundRing()
        ble.scanLeDevices() // as the home screen does for a bound ring
        idleFor(4)
        AppHost.until { ble.state == BleManage.STATE.IDLE }
        // Registered only once the connection has settled, so events sent while connecting are not
        // recorded.
        val events = Events().also { EventBus.getDefault().register(it) }
        ring.periodReady()
        AppHost.idle()
        assertTrue(BleManage.REQUEST_OPEN_AUTO_TEST in events.seen)

        ble.ensureV2PeriodMonitor() // the main screen's confirm button
        AppHost.idle()
        assertEquals(SimulatedRing.MODE_MONITOR, ring.mode)
        assertEquals(1, ble.megaV2Mode.mode)
        assertTrue(BleManage.OPEN_AUTO_SUCCESS in events.seen)
    }

    @Test
    fun spo2AlertSettingIsSavedToTheProfile() {
        DBManager.getInstance().saveUser(UserLab.get().localUser.also { it.spo2AlertLow = 90; it.spo2AlertInterval = 600 })
        val detail = detail(home())
        click(detail, R.id.ll_spo_alert)
        val alert = next(detail)
        click(alert, R.id.sw_spo2_alert)
        click(alert, R.id.rl_spo_set)
        val choose = ShadowDialog.getLatestDialog() as ChooseSpo2AlertDialog
        // Item 42 of the first wheel is asserted to read back as "92%" on the alert screen.
        choose.mLoopView0.setCurrentItem(42)
        choose.findViewById<View>(R.id.tv_confirm)!!.performClick()
        assertEquals("92%", text(alert, R.id.tv_spo2_alert))
        alert.findViewById<TitleBar>(R.id.titleBar).rightTv.performClick()
        // Saving is asynchronous, so the local user's alert flag turning on is the sign the save
        // finished; the Patients row is read only after that.
        AppHost.until { UserLab.get().localUser.spo2AlertOn }
        val row = lc.objects("Patients").single()
        assertEquals(true, row["spo2AlertOn"])
        assertEquals(92, (row["spo2AlertLow"] as Number).toInt())
        assertEquals(600, (row["spo2AlertInterval"] as Number).toInt())
        assertEquals(92, UserLab.get().localUser.spo2AlertLow)
    }

    @Test
    fun homeShowsLiveHeartRateAndSpo2FromTheRing() {
        val home = home()
        idleFor(1)
        fun live() = text(home, R.id.tv_live_hr) to text(home, R.id.tv_live_spo)
        assertEquals(SimulatedRing.MODE_LIVE, ring.mode)
        // 64 and 97 are the ring's readings before the test changes pr and spo.
        assertEquals("64" to "97", live())
        ring.pr = 71
        ring.spo = 93
        idleFor(1)
        assertEquals("71" to "93", live())
        ring.worn = false
        idleFor(1)
        assertEquals("- -" to "- -", live())
    }

    @Test
    fun chargingRingSyncsDailyHrvAndSleepRecordsWhichAreUploaded() {
        // Seconds since the epoch, which is the unit the start times passed to the HRV and monitor
        // records are built from.
        val now = (System.currentTimeMillis() / 1000).toInt()
        // Twelve samples of each kind; steps run from 100 upward, so every uploaded daily row must
        // have at least 100 steps and a temperature value of 365.
        ring.store(SimulatedRing.DAILY, 0, RingRecords.daily(1, 5, IntArray(12) { 100 + it }, IntArray(12) { 365 }, IntArray(12), IntArray(12) { 1 }))
        ring.store(SimulatedRing.HRV, 10, RingRecords.hrv(now - 7200, intArrayOf(now - 7200), arrayOf(IntArray(300) { 800 + it % 40 })))
        // 1500 samples, each with a pr value of 60, which is the avgPr expected on the type 1
        // report.
        ring.store(SimulatedRing.MONITOR, 1, RingRecords.spoPr(now - 5 * 3600, 10, IntArray(1500) { 9600 }, IntArray(1500) { 60 }, null, null))
        home() // the home screen syncs a ring it finds in daily mode
        AppHost.until { lc.objects("RingSport").size == 2 && lc.objects("RingDaily").isNotEmpty() }
        val reports = lc.objects("RingSport").associateBy { (it["dataType"] as Number).toInt() }
        assertEquals(setOf(1, 10), reports.keys)
        assertEquals(patientId, pointerId(reports.getValue(1), "userInfoPointer"))
        assertEquals(60, (reports.getValue(1)["avgPr"] as Number).toInt())
        assertTrue(lc.objects("RingDaily").all { it["userId"] == userId && (it["steps"] as Number).toInt() >= 100
            && (it["temperature"] as Number).toInt() == 365 })
        // A total of zero records left on the ring shows that all three stores were cleared after
        // syncing.
        assertEquals(0, ring.stored(SimulatedRing.DAILY) + ring.stored(SimulatedRing.HRV) + ring.stored(SimulatedRing.MONITOR))
        AppHost.until { DBManager.getInstance().singleNotUploadedData == null }
    }

    @Test
    fun pendingRecordIsUploadedWhenTheNetworkComesBack() {
        home()
        DBManager.getInstance().addLocalDataData(RingSportEntity().also {
            it.userId = userId; it.patientId = patientId; it.dataType = 1; it.duration = 3600
            it.startAt = System.currentTimeMillis() / 1000 - 3600; it.endAt = it.startAt + 3600; it.data = byteArrayOf(1, 2, 3)
            it.mac = ring.mac; it.sn = SN; it.swVer = "5.0.11500"
        })
        AppHost.idle()
        assertTrue(lc.objects("RingSport").isEmpty())
        // Disconnected is sent before connected so the app sees the network go away and come back,
        // one idle after each.
        for (state in listOf(NetworkInfo.State.DISCONNECTED, NetworkInfo.State.CONNECTED)) {
            // The NetworkInfo built by ShadowNetworkInfo travels in the CONNECTIVITY_ACTION
            // broadcast under WifiManager.EXTRA_NETWORK_INFO.
            val info = ShadowNetworkInfo.newInstance(null, ConnectivityManager.TYPE_WIFI, 0, true, state)
            app.sendBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO, info))
            AppHost.idle()
        }
        AppHost.until { DBManager.getInstance().singleNotUploadedData == null }
        assertEquals(userId, lc.objects("RingSport").single()["userId"])
    }

    @Test
    fun ringBoundToSomeoneElseIsTakenOverOnlyAfterConfirmAndKnock() {
        ring.bindTo("0123456789abcdef01234567", "9,9,9,9,9,9")
        val page = search()
        AppHost.until { message(page) != null }
        assertTrue(messageText(page).contains(ring.mac))
        assertFalse(ring.knock())
        message(page)!!.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        AppHost.until { AppHost.fragments(page).contains("DialogShakeRing") }
        assertTrue(ring.knock())
        AppHost.until { lc.objects("BoundDevice").size == 1 }
        assertEquals(userId, ring.boundUser)
        assertEquals(ring.token(), boundDevice()["random"])
    }

    @Test
    fun bindTimesOutWhenNoRingAnswers() {
        ring.inRange = false
        val page = search()
        idleFor(50)
        assertEquals(app.getString(R.string.bind_timeout), messageText(page))
        assertEquals(BleManage.STATE.DISCONNECTED, ble.state)
        assertTrue(lc.objects("BoundDevice").isEmpty())
    }

    @Test
    fun ringOnLowBatteryRefusesToBindAndACustomizedRingIsNotOffered() {
        ring.batteryStatus = SimulatedRing.LOW_POWER
        val page = search()
        AppHost.until { message(page) != null }
        assertEquals(String.format(app.getString(R.string.ring_lowpower), ring.mac), messageText(page))
        assertNull(ring.boundUser)
        assertFalse(ring.isConnected())

        ring.customized = true
        message(page)!!.getButton(AlertDialog.BUTTON_POSITIVE).performClick() // search again
        idleFor(10)
        assertEquals(app.getString(R.string.customized_ring_tip), messageText(page))
        assertFalse(ring.isConnected())
    }

    companion object {
        /**
         * SN and TOKEN are shared by boundRing() and the assertions; TOKEN is the ring's token
         * until a test rebinds it.
         */
        const val SN = "C11E72108000123"
        const val TOKEN = "1,2,3,4,5,6"
    }
}
