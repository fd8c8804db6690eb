package com.mitetro.bhealth

import android.Manifest
import android.app.Activity
import android.app.ActivityManager
import android.app.NotificationManager
import android.content.Context
import android.os.Looper
import android.os.SystemClock
import android.os.Vibrator
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.github.mikephil.charting.charts.Chart
import com.github.mikephil.charting.charts.LineChart
import com.mitetro.bhealth.base.BaseActivity
import com.mitetro.bhealth.bean.UserLab
import com.mitetro.bhealth.bean.server.RingSportEntity
import com.mitetro.bhealth.bean.server.RingSportEntity_Table
import com.mitetro.bhealth.db.DBManager
import com.mitetro.bhealth.ring.utils.BleManage
import com.mitetro.bhealth.ring.utils.VibratorUtils
import com.mitetro.bhealth.stub.Accounts
import com.mitetro.bhealth.stub.AppHost
import com.mitetro.bhealth.stub.LeanCloudServer
import com.mitetro.bhealth.stub.SimulatedRing
import com.mitetro.bhealth.stub.StandIns
import com.mitetro.bhealth.ui.activity.StackActivity
import com.mitetro.bhealth.ui.help.FragmentBpMonitorHelp
import com.mitetro.bhealth.ui.main.view.MainActivity
import com.mitetro.bhealth.ui.monitor.FragmentBpStepError
import com.mitetro.bhealth.ui.monitor.FragmentBpStepThree
import com.mitetro.bhealth.ui.monitor.FragmentBpStepTwo
import com.mitetro.bhealth.ui.monitor.MonitoringActivity
import com.mitetro.bhealth.ui.monitor.SportActivity
import com.mitetro.bhealth.ui.monitor.TemperatureActivity
import com.mitetro.bhealth.ui.report.view.FragmentDaytimeReportDetail
import com.mitetro.bhealth.ui.report.view.FragmentSleepReportDetail
import com.mitetro.bhealth.ui.report.view.FragmentWorkoutReportDetail
import com.mitetro.bhealth.utils.DateUtils
import com.mitetro.bhealth.utils.DeviceManage
import com.mitetro.bhealth.utils.sp.InAppUtils
import com.raizlabs.android.dbflow.sql.language.SQLite
import io.mega.megableparse.RingRecords
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import java.time.Duration
import kotlin.math.ln

@RunWith(RobolectricTestRunner::class)
class MeasureTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * lc and ble are getters, so every use fetches the instance current at that moment instead of
     * one captured when the test object is built.
     */
    private val lc get() = StandIns.leanCloud()
    private val ble get() = BleManage.getInstance()
    private lateinit var ring: SimulatedRing
    private lateinit var patientId: String

    @Before
    fun signedInWithTheRingOnAFinger() {
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT,
            Manifest.permission.ACCESS_FINE_LOCATION)
        // Gives every media source a 3000 ms duration and no preparation delay, so the players the
        // app creates for alert sounds can prepare and play under Robolectric.
        ShadowMediaPlayer.setMediaInfoProvider { _: DataSource -> ShadowMediaPlayer.MediaInfo(3000, 0) } // the phone plays sounds
        ring = SimulatedRing.install()
        patientId = Accounts.signedIn()
    }

    @After
    fun ringOff() = SimulatedRing.uninstall()

    /**
     * Advances the main looper's clock by whole seconds and runs every task due by then; this is
     * how ring readings, holds and countdowns are made to pass.
     */
    private fun idleFor(seconds: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))

    private fun text(activity: Activity, id: Int) = activity.findViewById<TextView>(id).text.toString()

    private fun click(activity: Activity, id: Int) = activity.findViewById<View>(id).performClick()

    /** The main screen with the bound ring connected, as an earlier pairing left it. */
    private fun home(hw: String = "2.1"): MainActivity {
        // The ring is bound to the signed-in user's id with TOKEN, the same token stored in the
        // BoundDevice row.
        ring.bindTo(UserLab.get().userId, TOKEN)
        // hw lets the blood-pressure tests present hardware 8.0; with the default 2.1 the
        // blood-pressure card is hidden, as the temperature test checks.
        lc.save("BoundDevice", mapOf("sn" to SN, "mac" to ring.mac, "random" to TOKEN, "active" to true,
            "deviceType" to ring.name, "swVersion" to "5.0.11500", "btVersion" to "1.1", "hwVersion" to hw,
            "idPatient" to LeanCloudServer.pointer("Patients", patientId)))
        val main = AppHost.launch(MainActivity::class.java, null)
        // Order matters: wait for the bound device to load, give four seconds of looper time, wait
        // until BleManage is IDLE, then allow one more second before the first click.
        AppHost.until { DeviceManage.get().ringEntity != null }
        idleFor(4)
        AppHost.until { ble.state == BleManage.STATE.IDLE }
        idleFor(1)
        return main
    }

    private fun started(from: Activity): Activity {
        // Waits until some activity has been started, then returns it as AppHost.follow builds it;
        // the !! throws if follow gives null.
        AppHost.until { shadowOf(from).peekNextStartedActivity() != null }
        return AppHost.follow(from)!!
    }

    /** The screen closed: its result goes back to the main screen, as the system returns it. */
    private fun closed(screen: Activity, main: Activity) {
        AppHost.until { screen.isFinishing }
        // Delivers the closed screen's result code and data to the main screen through the intent
        // the screen was started with.
        shadowOf(main).receiveResult(screen.intent, shadowOf(screen).resultCode, shadowOf(screen).resultIntent)
        AppHost.idle()
    }

    /** Holds the stop button until its ring fills. */
    private fun longPress(activity: Activity) {
        // A single ACTION_DOWN at the button's local point (1, 1) with no ACTION_UP; two seconds
        // of looper time then let the hold complete.
        val t = SystemClock.uptimeMillis()
        activity.findViewById<View>(R.id.stopBtn).dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1f, 1f, 0))
        idleFor(2)
    }

    /**
     * Throws if no message dialog is shown; the cast needs a BaseActivity.
     */
    private fun message(activity: Activity) = (activity as BaseActivity).messageDialog!!

    private fun report(main: Activity, fragment: Class<*>): Activity {
        val report = started(main)
        // The report is a StackActivity whose fragment is named by the FRAGMENT_NAME extra.
        assertEquals(fragment.name, report.intent.getStringExtra(StackActivity.FRAGMENT_NAME))
        return report
    }

    /** the report draws its chart from the session's record, kept with its row */
    private fun charted(report: Activity, id: Int) = AppHost.until { (report.findViewById<Chart<*>>(id).data?.entryCount ?: 0) > 0 }

    /**
     * All local RingSportEntity rows of the signed-in user, read straight from the DBFlow
     * database.
     */
    private fun stored() = SQLite.select().from(RingSportEntity::class.java).where(RingSportEntity_Table.userId.eq(UserLab.get().userId)).queryList()

    /** A measurement by a button of the home screen, stopped by a long press once seconds passed; its report opens. */
    private fun session(button: Int, mode: Int, seconds: Long, short: Int?, live: Int, report: Class<*>): Pair<Activity, Map<String, Any>> {
        // Every session starts from a fresh home screen with the ring connected; the click gets a
        // second of looper time before the started screen is looked up.
        val main = home()
        click(main, button)
        idleFor(1)
        val screen = started(main)
        // The ring must already be in the expected mode when the screen opens.
        assertEquals(mode, ring.mode)
        idleFor(2)
        // After two seconds, the live value on screen equals the ring's current pulse rate.
        assertEquals(ring.pr.toString(), text(screen, live))
        idleFor(seconds)
        longPress(screen)
        // short names the string of the prompt the stop is expected to raise, and confirming it
        // still ends the session; null means no prompt is expected, as for the 150 s daytime run.
        if (short != null) {
            assertEquals(app.getString(short), message(screen).findViewById<TextView>(android.R.id.message)!!.text.toString())
            message(screen).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        }
        closed(screen, main)
        // Back on the main screen, the report list must be the fragment shown.
        assertEquals("FragmentReportList", AppHost.fragments(main)[0])
        // single() requires exactly one uploaded row, so a second upload fails here.
        val row = lc.objects("RingSport").single()
        // The opened report must point to that same row by its objectId; the caller gets both the
        // report and the row.
        return report(main, report).also { assertEquals(row["objectId"], it.intent.getStringExtra("objectId")) } to row
    }

    @Test
    fun sleepShowsLiveValuesStopsOnALongPressAndEndsInAStoredUploadedReport() {
        // Sleep is stopped after 1400 seconds, which still raises the sleep_short prompt, and that
        // prompt is confirmed.
        val (report, row) = session(R.id.ll_btn_start_sleep, SimulatedRing.MODE_MONITOR, 1400, R.string.sleep_short, R.id.tv_pr_value, FragmentSleepReportDetail::class.java)
        // Once stopped, the ring is back in live mode and keeps no MONITOR records.
        assertEquals(SimulatedRing.MODE_LIVE, ring.mode)
        assertEquals(0, ring.stored(SimulatedRing.MONITOR))
        assertEquals(1, (row["dataType"] as Number).toInt())
        assertEquals(64, (row["avgPr"] as Number).toInt())
        assertEquals(97.0, (row["avgO2"] as Number).toDouble(), 0.01)
        assertEquals(patientId, (row["userInfoPointer"] as Map<*, *>)["objectId"])
        assertNotNull(row["data"])
        // There is one local row, marked uploaded and carrying the server's objectId; its duration
        // is 1400 s, give or take 5 s.
        val local = stored().single()
        assertTrue(local.isUploaded)
        assertEquals(row["objectId"], local.objectId)
        assertEquals(1400.0, local.duration.toDouble(), 5.0)
        // The report's date is the session start, stored in seconds and multiplied by 1000 to give
        // milliseconds for formatYMD.
        AppHost.until { text(report, R.id.tv_date) == DateUtils.formatYMD(local.startAt * 1000) }
        // the record is kept with its row, so the report shows what it computes from the session
        AppHost.until { text(report, R.id.tv_spo_min) != "- -%" }
        // Both figures appear with one decimal and a percent sign, for example 97.0 as 97.0%.
        assertEquals(listOf("%.1f%%".format(row["avgO2"]), "%.1f%%".format(row["minO2"])),
            listOf(text(report, R.id.tv_spo_avg), text(report, R.id.tv_spo_min)))
    }

    @Test
    fun lowSpo2DuringSleepAlertsWithVibrationSoundAndNotificationUntilIgnored() {
        // Alerts on, a 90% threshold and a 600 s interval are saved to the local user before
        // home() launches the app.
        DBManager.getInstance().saveUser(UserLab.get().localUser.also { it.spo2AlertOn = true; it.spo2AlertLow = 90; it.spo2AlertInterval = 600 })
        val main = home()
        click(main, R.id.ll_btn_start_sleep)
        idleFor(1)
        val monitor = started(main)
        // 85 is below the 90 threshold.
        ring.spo = 85
        idleFor(5)
        // While the app's process counts as foreground, no alert dialog is expected even after
        // five seconds at 85%.
        assertFalse(AppHost.fragments(monitor).contains("DialogFragmentSpo2Alert"))
        val am = app.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        // Reporting the app's process at background importance is what the test expects to let the
        // alert appear within two seconds.
        shadowOf(am).setProcesses(listOf(ActivityManager.RunningAppProcessInfo().apply {
            processName = app.packageName; importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND
        }))
        idleFor(2)
        assertTrue(AppHost.fragments(monitor).contains("DialogFragmentSpo2Alert"))
        val alert = AppHost.shownDialog(monitor)!!
        // The reading is shown with a leading space.
        assertEquals(" 85%", alert.findViewById<TextView>(R.id.tv_spo2).text.toString())
        assertTrue(shadowOf(app.getSystemService(Vibrator::class.java)).isVibrating)
        assertTrue(VibratorUtils.getInstance().mediaplayer.isPlaying)
        // Exactly one notification, on a channel named after the package.
        val note = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications.single()
        assertEquals("com.mitetro.bhealth", note.channelId)

        // Cancel marks the alert as ignored, stops the vibration and switches the alert icon to
        // its off drawable; ten more seconds at 85% bring no new dialog.
        alert.findViewById<View>(R.id.tv_cancel).performClick()
        AppHost.idle()
        assertTrue(InAppUtils.get().isIgnored)
        assertFalse(shadowOf(app.getSystemService(Vibrator::class.java)).isVibrating)
        assertEquals(R.drawable.ic_spo2_no_alert, shadowOf(monitor.findViewById<ImageView>(R.id.iv_spo2_alert).drawable).createdFromResId)
        idleFor(10)
        assertFalse(AppHost.fragments(monitor).contains("DialogFragmentSpo2Alert"))
    }

    @Test
    fun daytimeMonitoringEndsInADaytimeReport() {
        // 150 s of daytime monitoring raises no prompt; the server row and the local entity both
        // carry dataType 6.
        val (report, row) = session(R.id.ll_btn_start_daytime, SimulatedRing.MODE_MONITOR, 150, null, R.id.tv_pr_value, FragmentDaytimeReportDetail::class.java)
        charted(report, R.id.chart_pr)
        assertEquals(6, (row["dataType"] as Number).toInt())
        assertEquals(6, stored().single().dataType)
    }

    @Test
    fun workoutShowsLivePulseAndEndsInAWorkoutReport() {
        // Set before the session, so both the live pulse check and the stored average read 120.
        ring.pr = 120
        // A workout puts the ring in sport mode and shows the pulse in tv_hr_value; at 300 s it
        // still asks to confirm a short session.
        val (report, row) = session(R.id.ll_btn_start_sport, SimulatedRing.MODE_SPORT, 300, R.string.sport_short, R.id.tv_hr_value, FragmentWorkoutReportDetail::class.java)
        charted(report, R.id.line_chart)
        assertEquals(2, (row["dataType"] as Number).toInt())
        assertEquals(120, (row["avgPr"] as Number).toInt())
    }

    /** Blood pressure from the home screen's card: step one, step two when not yet calibrated, step three measures. */
    private fun bpMeasurement(seconds: Int, pttMs: Int): Activity {
        // The simulated ring presents hardware 0x80, while its BoundDevice row says 8.0.
        ring.hwVersion = 0x80
        // The signals last the given number of seconds at a pulse of 70 with the given pttMs; the
        // ring replays them as packets once in ECG mode.
        val signals = RingRecords.bpSignals(seconds, 70, pttMs)
        ring.bpPackets = RingRecords.bpPackets(signals[0], signals[1])
        val main = home("8.0")
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.card_bp).visibility) // offered on rings with hardware 8.0
        click(main, R.id.card_bp)
        val one = started(main)
        click(one, R.id.tv_next)
        val two = started(one)
        assertTrue(AppHost.fragments(two).contains(FragmentBpStepTwo::class.java.simpleName))
        click(two, R.id.tv_show_mean)
        AppHost.idle()
        assertTrue(AppHost.fragments(two).contains("FragmentBloodPressureMean"))
        // Calibrating with 120/80 and no hypertension saves these values to the patient, as the
        // calling test then checks.
        two.findViewById<EditText>(R.id.et_caliSBP).setText("120")
        two.findViewById<EditText>(R.id.et_caliDBP).setText("80")
        click(two, R.id.tv_hypertension_no)
        click(two, R.id.tv_next)
        val three = started(two)
        assertTrue(AppHost.fragments(three).contains(FragmentBpStepThree::class.java.simpleName))
        assertEquals(SimulatedRing.MODE_ECG, ring.mode)
        return three
    }

    @Test
    fun bloodPressureAfterCalibrationIsComputedFromTheRingsEcgStoredAndUploaded() {
        // 40 s of signals at pttMs 230.
        val three = bpMeasurement(40, 230)
        val patient = lc.objects("Patients").single()
        assertEquals(120.0, (patient["SBP"] as Number).toDouble(), 0.01)
        assertEquals(false, patient["hasHBP"])
        // After twelve seconds the live data and ECG chart are showing; eight more seconds finish
        // the measurement.
        idleFor(12)
        assertEquals(View.VISIBLE, three.findViewById<View>(R.id.ll_live_data).visibility)
        assertTrue(three.findViewById<LineChart>(R.id.chart_view).data.entryCount > 0) // the live ECG
        idleFor(8)
        val rise = 2 / 0.017 * ln(250.0 / 230) // the pulse arrives 20 ms sooner than at the calibration pressure
        // With these numbers rise is 117.65 × ln(1.087) ≈ 9.81, so SBP is about 129.8 and DBP,
        // scaled by 80/120, about 86.5, each within 0.3.
        assertEquals(120 + rise, text(three, R.id.tv_sbp_value).toDouble(), 0.3)
        assertEquals(80 + rise * 80 / 120, text(three, R.id.tv_dbp_value).toDouble(), 0.3)
        assertEquals("70", text(three, R.id.tv_res_pr_value))
        // When finished, the ring is back in live mode, and the local row has dataType 5 and the
        // SBP shown on screen.
        assertEquals(SimulatedRing.MODE_LIVE, ring.mode)
        val local = stored().single()
        assertEquals(5, local.dataType)
        assertEquals(text(three, R.id.tv_sbp_value).toDouble(), local.SBP.toDouble(), 0.05)
        // The upload is asynchronous, so the test waits for the server row; the row carries the
        // calibration it used as bpConfig.
        AppHost.until { lc.objects("RingSport").isNotEmpty() }
        val row = lc.objects("RingSport").single()
        assertEquals(local.SBP.toDouble(), (row["SBP"] as Number).toDouble(), 0.01)
        assertEquals(mapOf("SBP" to 120.0, "DBP" to 80.0), (row["bpConfig"] as Map<*, *>).mapValues { (it.value as Number).toDouble() })
        assertNotNull(row["data"])

        click(three, R.id.tv_res_doubt) // doubts about the result: calibrate again
        AppHost.idle()
        // The recalibration choice in the dialog leads back to step two.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_recalibration).performClick()
        assertTrue(AppHost.fragments(started(three)).contains(FragmentBpStepTwo::class.java.simpleName))
    }

    @Test
    fun bloodPressureWithoutAUsableEcgShowsTheErrorStep() {
        val three = bpMeasurement(70, 0) // no pulse wave follows the ECG
        // After 65 seconds with no usable measurement the error step has opened, and nothing was
        // stored locally or on the server.
        idleFor(65)
        val error = started(three)
        assertTrue(AppHost.fragments(error).contains(FragmentBpStepError::class.java.simpleName))
        assertTrue(stored().isEmpty())
        assertTrue(lc.objects("RingSport").isEmpty())
        click(error, R.id.btn_help)
        assertEquals(FragmentBpMonitorHelp::class.java.name, started(error).intent.getStringExtra(StackActivity.FRAGMENT_NAME))
        click(error, R.id.btn_next) // try again
        assertTrue(AppHost.fragments(started(error)).contains(FragmentBpStepThree::class.java.simpleName))
    }

    @Test
    fun temperatureCountsDownCollectsThirtySamplesAndStoresTheResult() {
        // The ring reports 3640 for every sample; the asserts expect this to be shown as 36.4℃ and
        // stored as 364.
        ring.temperature = 3640
        val main = home()
        assertEquals(View.GONE, main.findViewById<View>(R.id.card_bp).visibility) // no blood pressure on this ring
        click(main, R.id.con_temperature)
        idleFor(1)
        val temp = started(main) as TemperatureActivity
        assertTrue(ring.temperatureOn)
        // A five-second ready countdown comes first, then a countdown of 30.
        assertEquals(app.getString(R.string.monitor_temperature_ready_start, 5), text(temp, R.id.tv_status))
        idleFor(5)
        assertEquals(app.getString(R.string.monitor_temperature_countdown, "30"), text(temp, R.id.tv_countdown))
        // The countdown's first word is the number of readings left.
        fun left() = text(temp, R.id.tv_countdown).substringBefore(' ').toInt()
        idleFor(2)
        // Read after two seconds of counting, so the value is taken mid-count; ten seconds later,
        // exactly ten fewer remain.
        val before = left()
        idleFor(10)
        assertEquals(before - 10, left()) // a second a reading
        // By then 5 + 2 + 10 + 25 = 42 s have passed, more than the 5 s of readiness plus 30
        // readings.
        idleFor(25)
        assertEquals("36.4℃", text(temp, R.id.tv_temperature))
        val local = stored().single()
        assertEquals(7, local.dataType)
        assertEquals(364, local.temp)
        assertTrue(local.startAt in 1 until local.endAt) // when the ring began measuring
        AppHost.until { lc.objects("RingSport").isNotEmpty() }
        val row = lc.objects("RingSport").single()
        assertEquals(364, (row["temp"] as Number).toInt())
        // All 30 samples are kept in tempArr at the ring's raw value.
        assertEquals(30, (row["tempArr"] as List<*>).count { (it as Number).toInt() == 3640 })
        // Unlike the other sessions, closing this screen starts nothing further from the main
        // screen.
        click(temp, R.id.tv_cancel) // done
        closed(temp, main)
        assertNull(shadowOf(main).peekNextStartedActivity())
    }

    companion object {
        /**
         * SN and TOKEN match the values MainTest stores for its bound ring.
         */
        const val SN = "C11E72108000123"
        const val TOKEN = "1,2,3,4,5,6"
    }
}
