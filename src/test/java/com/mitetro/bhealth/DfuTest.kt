/*
 * Tests the ring firmware update from the server offer to the new version being recorded. Setup
 * signs a user in and binds a SimulatedRing that reports build 11500, with a matching BoundDevice
 * row on the server. publish() adds a Firmware row and its zip, home() starts the main screen and
 * waits until the firmware lookup and the ring sync have both happened, and update() takes the
 * offered UpdateDialog and runs the DfuService it starts. The tests then check the dialog's
 * progress and texts, the ring's build, and the swVersion written back after the ring reconnects.
 * The TestScheduler clock drives the app's computation-scheduler timers only after update()
 * installs it, and ringOff removes it again.
 */
package com.mitetro.bhealth

import android.Manifest
import android.os.Looper
import com.mitetro.bhealth.bean.UserLab
import com.mitetro.bhealth.bean.event.MsgEvent
import com.mitetro.bhealth.ring.dfu.DfuService
import com.mitetro.bhealth.ring.widgets.dialogs.UpdateDialog
import com.mitetro.bhealth.stub.Accounts
import com.mitetro.bhealth.stub.AppHost
import com.mitetro.bhealth.stub.DfuTarget
import com.mitetro.bhealth.stub.LeanCloudServer
import com.mitetro.bhealth.stub.SimulatedRing
import com.mitetro.bhealth.stub.StandIns
import com.mitetro.bhealth.ui.main.view.HomeFragment
import com.mitetro.bhealth.ui.main.view.MainActivity
import com.mitetro.bhealth.utils.DeviceManage
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.TestScheduler
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.time.Duration
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class DfuTest {
    private val app = RuntimeEnvironment.getApplication()
    private val lc get() = StandIns.leanCloud()
    /**
     * Nothing advances on this scheduler by itself: time moves only when the test calls
     * advanceTimeBy.
     */
    private val clock = TestScheduler()
    private lateinit var ring: SimulatedRing

    @Before
    fun signedInWithItsBoundRingNearBy() {
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT,
            Manifest.permission.ACCESS_FINE_LOCATION)
        ring = SimulatedRing.install()
        val patientId = Accounts.signedIn()
        // The ring is bound with the same token string that is saved as the BoundDevice row's
        // "random" field below.
        ring.bindTo(UserLab.get().userId, "1,2,3,4,5,6")
        lc.save("BoundDevice", mapOf("sn" to "C11E72108000123", "mac" to ring.mac, "random" to "1,2,3,4,5,6", "active" to true,
            "deviceType" to ring.name, "swVersion" to "5.0.11500", "btVersion" to "1.1", "hwVersion" to "2.1",
            "idPatient" to LeanCloudServer.pointer("Patients", patientId)))
    }

    @After
    fun ringOff() {
        // RxJavaPlugins handlers are global for the JVM, so without this reset later tests would
        // keep the TestScheduler and their computation timers would only fire when it is advanced
        // by hand.
        RxJavaPlugins.setComputationSchedulerHandler(null)
        SimulatedRing.uninstall()
    }

    /** Firmware on the server for the ring: a Firmware row and its zip. */
    private fun publish(build: Int, damaged: Boolean = false) {
        // publish(11700) gives version "5.0.11700" and file MRingV2_5.0.11700.zip; damaged makes
        // DfuTarget build an image the update must reject.
        lc.save("Firmware", mapOf("deviceType" to ring.name, "fileType" to 1, "version" to "5.0.$build", "suitableGroups" to listOf(0),
            "description" to "Steadier SpO2 readings", "file" to lc.addFile("MRingV2_5.0.$build.zip", DfuTarget.firmware(0x50, build, damaged))))
    }

    class Synced {
        var done = false

        @Subscribe
        fun on(event: MsgEvent) {
            // Only events of type 131 count; home() waits on this flag after the ring has
            // connected.
            if (event.msgType == 131) done = true
        }
    }

    /** The home screen after login: it asks the server for firmware, connects the ring and syncs it. */
    private fun home(): HomeFragment {
        // Registered before MainActivity launches, so the event cannot be posted before anyone
        // listens for it.
        val synced = Synced().also { EventBus.getDefault().register(it) }
        val main = AppHost.launch(MainActivity::class.java, null)
        // The firmware lookup is done once DeviceManage holds a firmware entity, whether or not it
        // is newer.
        AppHost.until { DeviceManage.get().firmwareRingEntity != null }
        // Runs four seconds of delayed main-looper work, which the connection and sync steps wait
        // for.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4))
        AppHost.until { synced.done }
        // single() throws unless the main screen holds exactly one fragment.
        return main.supportFragmentManager.fragments.single() as HomeFragment
    }

    /** Waits while the ring's clock runs on, as a firmware update takes its time. */
    private fun during(done: () -> Boolean) = AppHost.until {
        // Each poll moves the main looper on by 200 ms, so delayed posts such as progress steps
        // and timeouts run while the test waits.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
        done()
    }

    /** Offers the update, downloads it and runs the DFU service the dialog starts, as the system would. */
    private fun update(home: HomeFragment): UpdateDialog {
        AppHost.until { home.childFragmentManager.findFragmentByTag("UpdateDialog") != null }
        val dialog = home.childFragmentManager.findFragmentByTag("UpdateDialog") as UpdateDialog
        // The text is fixed to "5.0.11700", so update() fits only tests that published build
        // 11700.
        assertEquals(app.getString(R.string.ring_new_version, "5.0.11700"), dialog.tv_version.text.toString())
        // peek leaves the intent in the queue; nextStartedService on the next line removes it.
        during { shadowOf(app).peekNextStartedService() != null }
        val service = shadowOf(app).nextStartedService
        assertEquals(DfuService::class.java.name, service.component!!.className)
        // Installed after the download and before the service runs, so the reconnect timer
        // scheduled after the update is driven by clock.
        RxJavaPlugins.setComputationSchedulerHandler { clock } // the app's reconnect timer, from here on
        // Robolectric records the started service but does not run it, so the test creates it and
        // delivers the start command itself.
        Robolectric.buildService(DfuService::class.java, service).create().startCommand(0, 1)
        return dialog
    }

    @Test
    fun newerFirmwareIsOfferedDownloadedAndUpdatedOnTheRing() {
        publish(11700)
        val dialog = update(home())
        during { !dialog.isAdded }
        assertEquals(100, dialog.mNumberProgressBar.progress)
        assertEquals(app.getString(R.string.ring_upgrade_success), dialog.tv_tips.text.toString())
        assertEquals(null, ShadowToast.getTextOfLatestToast())
        // Compares version and build together: the ring must now run image 0x50 at build 11700.
        assertEquals(0x50 to 11700, ring.fwVersion to ring.fwBuild)

        // Five seconds on the test clock fire the reconnect timer scheduled after the update.
        clock.advanceTimeBy(5, TimeUnit.SECONDS) // the app reconnects the restarted ring
        // The reconnected ring reports its new version and the app must write it back to the
        // server row.
        during { lc.objects("BoundDevice").single()["swVersion"] == "5.0.11700" }
        assertEquals("5.0.11700", DeviceManage.get().ringEntity.swVersion)
    }

    @Test
    fun ringOnTheNewestFirmwareIsNotOffered() {
        // 11400 is older than the ring's 11500, so no update may be offered.
        publish(11400)
        val home = home()
        // The lookup still ran and found the older build; only the offer is left out.
        assertEquals("5.0.11400", DeviceManage.get().firmwareRingEntity.version)
        AppHost.idle()
        assertFalse(AppHost.fragments(home.requireActivity()).contains("UpdateDialog"))
    }

    @Test
    fun damagedImageFailsTheUpdateWithAMessage() {
        publish(11700, damaged = true)
        val dialog = update(home())
        during { !dialog.isAdded }
        assertEquals(app.getString(R.string.ring_upgrade_failed), ShadowToast.getTextOfLatestToast())
        // The failed update leaves the ring on its original build.
        assertEquals(11500, ring.fwBuild)
    }
}
