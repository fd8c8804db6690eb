/*
 * Exercises the report list and its detail screens end to end. Reports are saved as RingSport
 * rows, most with a record file, in the StandIns leanCloud store. The list pulls them into the
 * local database, and each detail screen shows texts and charts computed from its record. Helpers
 * build rows from real ring payloads made by RingRecords, open screens through StackActivity,
 * scroll to and tap rows, and pull to refresh. Further tests cover when a pull reaches the server,
 * lists longer than 50, deletion with and without the server, the daily steps screen and sharing a
 * report as a PNG.
 */
package com.mitetro.bhealth

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.github.mikephil.charting.charts.Chart
import com.mitetro.bhealth.adapter.ReportAdapter
import com.mitetro.bhealth.bean.UserLab
import com.mitetro.bhealth.bean.server.RingDailyEntity
import com.mitetro.bhealth.bean.server.RingSportEntity
import com.mitetro.bhealth.data.LocalRepository
import com.mitetro.bhealth.stub.Accounts
import com.mitetro.bhealth.stub.AppHost
import com.mitetro.bhealth.stub.HostMediaStore
import com.mitetro.bhealth.stub.StandIns
import com.mitetro.bhealth.ui.activity.StackActivity
import com.mitetro.bhealth.ui.report.view.FragmentDailyReportDetail
import com.mitetro.bhealth.ui.report.view.FragmentHrvReportDetail
import com.mitetro.bhealth.ui.report.view.FragmentReportList
import com.mitetro.bhealth.utils.sp.InAppUtils
import com.mitetro.bhealth.widgets.TitleBar
import com.mitetro.bhealth.widgets.dialog.FragmentWordMean
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import io.mega.megableparse.RingRecords
import org.junit.Assert.assertArrayEquals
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
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
class ReportsTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * A getter, so each use calls StandIns.leanCloud() again instead of keeping one instance.
     */
    private val lc get() = StandIns.leanCloud()
    private lateinit var userId: String

    @Before
    fun signedIn() {
        Accounts.signedIn()
        userId = UserLab.get().userId
    }

    /** epoch seconds of day 10 at hour:00, monthsAgo months back */
    private fun day(monthsAgo: Int, hour: Int) = Calendar.getInstance().run {
        // Milliseconds are not reset, but the division by 1000 drops them. day(1, 8) is the 10th
        // of last month at 08:00:00 local time.
        add(Calendar.MONTH, -monthsAgo); set(Calendar.DAY_OF_MONTH, 10); set(Calendar.HOUR_OF_DAY, hour)
        set(Calendar.MINUTE, 0); set(Calendar.SECOND, 0); timeInMillis / 1000
    }

    /** a ring transfer as the app stores it: megablelib's prefix, then the ring's payload */
    private fun received(payload: ByteArray) = byteArrayOf(0xEF.toByte(), 1, 1, 0, 0) + payload

    /** a RingSport row as the app uploads it, its record as the data file; returns the objectId */
    private fun onServer(type: Int, endAt: Long, duration: Int, data: ByteArray?, vararg fields: Pair<String, Any>): String =
        lc.save("RingSport", mutableMapOf<String, Any>("userId" to userId, "dataType" to type, "deleted" to false,
            "startAt" to endAt - duration, "endAt" to endAt, "duration" to duration).also {
            // putAll runs after the defaults, so extra fields can override them.
            it.putAll(fields)
            // Rows without a record, such as temperature reports, get no data key at all.
            if (data != null) it["data"] = lc.addFile("data.dat", data)
        })

    /** 3 h of sleep, SpO2 97 % with a 30 s dip to 92 % every 30 min, pulse 60 then 56 */
    private fun sleepOnServer(endAt: Long): String {
        // The dip covers seconds 600-629 of each 1800 s block: 6 dips of 30 s in 3 h, which is 2.0
        // dips per hour and 180 s below 95 %.
        val spo = IntArray(10800) { if (it % 1800 in 600 until 630) 9200 else 9700 }
        val pr = IntArray(10800) { if (it < 5400) 60 else 56 }
        val record = received(RingRecords.spoPr((endAt - 10800).toInt(), 1, spo, pr, null, null))
        // avgPr 58 is the mean of 60 and 56 over equal halves.
        return onServer(1, endAt, 10800, record, "avgPr" to 58, "avgO2" to 96.9, "minO2" to 92.0)
    }

    private fun bpOnServer(endAt: Long, seconds: Int = 20): String {
        // The signals use the reference transit time, so the record parses near the 120/80
        // calibration. The row's own SBP 121 is the value the detail shows.
        val (ecg, ppg) = RingRecords.bpSignals(seconds, 75, RingRecords.PTT_REF_MS)
        return onServer(5, endAt, seconds, RingRecords.bpPackets(ecg, ppg).reduce { a, b -> a + b },
            "SBP" to 121.0, "DBP" to 79.0, "avgPr" to 75, "bpConfig" to mapOf("SBP" to 120.0, "DBP" to 80.0))
    }

    /** the ring's daily records of 08:00-11:00: steps, and the finger temperature 36.5, 36.8, 36.2 by hour */
    private fun dailyRecords(from: Long) = (0 until 36).forEach { i ->
        RingDailyEntity().apply {
            // Records start every 300 s and last 240 s. Steps run 10, 20, … 360 and sum to 6660
            // over the 36 records.
            userId = this@ReportsTest.userId; start = from + i * 300L; end = start + 240; steps = 10 * (i + 1)
            // i / 12 picks one temperature per hour: records 0-11, 12-23 and 24-35.
            temperature = intArrayOf(365, 368, 362)[i / 12]
        }.save()
    }

    private fun open(fragment: Class<*>, intent: Intent = Intent()) =
        AppHost.launch(StackActivity::class.java, intent.putExtra(StackActivity.FRAGMENT_NAME, fragment.name))

    /**
     * Runs the main-looper tasks due within the next 300 ms of virtual time, so layout and short
     * posted delays complete.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))

    private fun list(a: Activity) = a.findViewById<RecyclerView>(R.id.list)
    private fun rows(a: Activity) = (list(a).adapter as ReportAdapter).data

    /**
     * Returns only once the adapter holds rows, that is after the first load has finished.
     */
    private fun openList(): StackActivity = open(FragmentReportList::class.java).also { a -> AppHost.until { rows(a).isNotEmpty() } }

    /** the row on screen, scrolled to as a user would */
    private fun row(a: Activity, i: Int): View {
        // Scrolling and then idling lays the row out. Without that,
        // findViewHolderForAdapterPosition can return null and the !! throws.
        list(a).scrollToPosition(i)
        idle()
        return list(a).findViewHolderForAdapterPosition(i)!!.itemView
    }

    private fun item(a: Activity, i: Int) = (rows(a)[i] as ReportAdapter.Item).entity
    private fun text(a: Activity, id: Int) = a.findViewById<TextView>(id).text.toString()
    /**
     * Returns the chart's data, which stays null until the screen sets it.
     */
    private fun chart(a: Activity, id: Int) = a.findViewById<Chart<*>>(id).data

    /** taps the row and returns the detail screen once its content shows */
    private fun openRow(a: Activity, i: Int, contentId: Int): Activity {
        row(a, i).performClick()
        // The row opens another activity, which AppHost.follow returns.
        val detail = AppHost.follow(a)!!
        AppHost.until { detail.findViewById<View>(contentId).isShown }
        return detail
    }

    private fun fragment(a: Activity) = AppHost.fragments(a).first()

    /** pulls the list down past its header and lets go, then waits for the refresh to end */
    private fun pullToRefresh(a: Activity) {
        val layout = a.findViewById<SmartRefreshLayout>(R.id.refreshLayout)
        // All four events share one timestamp. The first short move starts the drag, and the next
        // carries it 340 px further before the release.
        val t = SystemClock.uptimeMillis()
        for ((action, y) in listOf(MotionEvent.ACTION_DOWN to 10f, MotionEvent.ACTION_MOVE to 60f, MotionEvent.ACTION_MOVE to 400f, MotionEvent.ACTION_UP to 400f)) {
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 100f, y, 0))
        }
        // The refresh runs asynchronously, so the wait ends only when the layout leaves its
        // refreshing state.
        AppHost.until { !layout.isRefreshing }
    }

    @Test
    fun listGroupsReportsByMonthAndOpensEachTypesDetail() {
        // The pulse rises by 1 every 30 s from 90, so second 1199 gives 90 + 39 = 129, the maxPr
        // shown in the detail.
        onServer(2, day(1, 18), 1200, received(RingRecords.sport(day(1, 18).toInt() - 1200, 1, IntArray(1200) { 90 + it / 30 }, null, null)),
            "avgPr" to 110, "minPr" to 90, "maxPr" to 129)
        sleepOnServer(day(1, 8))
        // Temperature rows carry only a temp value and no record.
        onServer(7, day(2, 14), 30, null, "temp" to 365)
        bpOnServer(day(2, 12))
        onServer(6, day(2, 8), 600, received(RingRecords.spoPr(day(2, 8).toInt() - 600, 1, IntArray(600) { 9700 }, IntArray(600) { 70 }, null, null)),
            "avgPr" to 70, "avgO2" to 97.0, "minO2" to 97.0)
        // The daily records appear as no rows of their own, but they feed the finger-temperature
        // report opened from the temperature row.
        dailyRecords(day(1, 8))
        val a = openList()

        // newest first, under a header per month of the report's end
        assertEquals(listOf(null, 2, 1, null, 7, 5, 6), rows(a).map { (it as? ReportAdapter.Item)?.entity?.dataType })
        // Month 1 holds the workout and the sleep report. Month 2 holds the temperature, blood
        // pressure and daytime reports.
        assertEquals(listOf(2, 3), rows(a).filterIsInstance<ReportAdapter.Header>().map { it.count })
        row(a, 0).findViewById<View>(R.id.ll).performClick() // collapse the month
        // Collapsing hides the month's 2 items: 7 - 2 = 5 rows.
        assertEquals(5, rows(a).size)
        assertEquals("2 reports", row(a, 0).findViewById<TextView>(R.id.tv_count).text.toString())
        row(a, 0).findViewById<View>(R.id.ll).performClick()
        assertEquals(7, rows(a).size)

        val workout = openRow(a, 1, R.id.tv_date)
        assertEquals("FragmentWorkoutReportDetail", fragment(workout))
        assertEquals("129", text(workout, R.id.tv_sport_pr_max))
        // One chart point per second of the 1200 s workout.
        assertEquals(1200, chart(workout, R.id.line_chart).entryCount)
        assertEquals("FragmentSleepReportDetail", fragment(openRow(a, 2, R.id.tv_date)))
        // temperature rows open the finger-temperature report: hourly change from the day's average
        val temperature = openRow(a, 4, R.id.chart_temperature)
        assertEquals("FragmentTemperatureReport", fragment(temperature))
        AppHost.until { chart(temperature, R.id.chart_temperature).entryCount == 3 }
        // The hourly values 365, 368 and 362 against their mean 365 give changes of 0, +0.3 and
        // -0.3 degrees.
        assertEquals(0.3f, chart(temperature, R.id.chart_temperature).yMax, 0.01f) // tenths of the day's 36.5
        assertEquals(-0.3f, chart(temperature, R.id.chart_temperature).yMin, 0.01f)
        val bp = openRow(a, 5, R.id.tv_date)
        // The SBP text is the server row's 121.0, not a value parsed from the record.
        assertEquals("121.0", text(bp, R.id.tv_sbp_value))
        // The 20 s recording gives 400 chart entries, while the 3 s recording in its own test
        // shows all of its 300 samples.
        assertEquals(400, chart(bp, R.id.chart).entryCount)
        val daytime = openRow(a, 6, R.id.tv_time)
        assertEquals("FragmentDaytimeReportDetail", fragment(daytime))
        assertEquals("97.0%", text(daytime, R.id.tv_spo_avg))
        // 600 s all at 97 % give both the average and the chart maximum of 97.
        assertEquals(97f, chart(daytime, R.id.chart_spo2).yMax)
    }

    @Test
    fun hrvReportParsesItsRecord() {
        // the list leaves HRV reports out (its local query excludes type 10), so the detail is opened by its start() arguments
        val end = day(1, 16)
        val rr = IntArray(300) { if (it % 2 == 0) 800 else 860 }
        // The same RR series as in the parse test: 300 beats, RMSSD 60 and NN50 299.
        val objectId = onServer(10, end, 300, received(RingRecords.hrv(end.toInt() - 300, intArrayOf(end.toInt() - 300), arrayOf(rr))), "SDNN" to 30.0)
        // Opening the list pulls the server row into the local database, where the wait then finds
        // it by objectId.
        open(FragmentReportList::class.java)
        AppHost.until { LocalRepository.instance.loadReportByObjectId(objectId) != null }
        val id = LocalRepository.instance.loadReportByObjectId(objectId)!!._id
        // The detail screen takes the local _id as an intent extra.
        val hrv = open(FragmentHrvReportDetail::class.java, Intent().putExtra("_id", id))
        AppHost.until { hrv.findViewById<View>(R.id.tv_start_value).isShown }
        assertEquals(listOf("300", "60.00", "299"), listOf(R.id.tv_pulse_count_value, R.id.tv_rmssd_value, R.id.tv_nn50_value).map { text(hrv, it) })
        assertTrue(chart(hrv, R.id.line_chart_sequence).entryCount > 0)
    }

    @Test
    fun sleepReportFetchesItsRecordFromTheServerAndShowsWhatItComputes() {
        sleepOnServer(day(1, 8))
        val a = openList()
        // The row shows 0.0 because the server row carries no ODI.
        assertEquals("0.0", row(a, 1).findViewById<TextView>(R.id.tv_down_index).text.toString())
        // Opening the detail fetches the record file from the server. Of the texts checked next,
        // 96.9 and 92.0 come from the row and the rest from the record. For example, 6 dips in 3 h
        // give 2.0, and 180 s below 95 % show as 3.00 minutes.
        val sleep = openRow(a, 1, R.id.tv_date)
        // the server row has no ODI, pulse range or low-SpO2 times: they come from the record
        assertEquals(listOf("96.9%", "92.0%", "2.0", "60", "56", "3.00", "0.00"),
            listOf(R.id.tv_spo_avg, R.id.tv_spo_min, R.id.tv_spo_down_index, R.id.tv_pr_max, R.id.tv_pr_min,
                R.id.tv_spo2Less95Time, R.id.tv_spo2Less90Time).map { text(sleep, it) })
        assertEquals(92f, chart(sleep, R.id.chart_spo2).yMin)
        // One stage bar per minute of the 180-minute record.
        assertEquals(180, chart(sleep, R.id.stage_barchat).entryCount)
        assertTrue(LocalRepository.instance.loadReportById(item(a, 1)._id)!!.data.isNotEmpty()) // kept for later loads

        sleep.findViewById<View>(R.id.ll_info_spo2).performClick()
        idle()
        assertEquals(app.getString(R.string.spo_mean_title), ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.tv_title).text.toString())
        assertTrue(AppHost.fragments(sleep).contains(FragmentWordMean::class.java.simpleName))
    }

    @Test
    fun listAsksTheServerOnlyWhenItsCacheIsOld() {
        sleepOnServer(day(1, 8))
        val a = openList()
        // Saved on the server after the list already pulled, so the cache time is still fresh.
        bpOnServer(day(2, 12))
        pullToRefresh(a)
        assertEquals(2, rows(a).size) // pulled a moment ago: the new server report waits for the next pull
    }

    @Test
    fun listPullsTheReportsEndedSinceItsLastPullOnceItsCacheIsOld() {
        sleepOnServer(day(1, 8))
        val a = openList()
        val now = System.currentTimeMillis()
        // The last pull is moved back so the next pull goes to the server. The new report ended an
        // hour ago, after that time.
        InAppUtils.get().saveCacheTime(now - 3 * 3600_000L) // the last pull was three hours ago
        val bpId = bpOnServer(now / 1000 - 3600)
        pullToRefresh(a)
        assertTrue(rows(a).any { (it as? ReportAdapter.Item)?.entity?.objectId == bpId })
    }

    @Test
    fun listShowsEveryStoredReportPastItsFirstPageOf50() {
        // A fresh cache time keeps the list away from the server, so only the 51 local rows show.
        InAppUtils.get().saveCacheTime(System.currentTimeMillis()) // pulled a moment ago
        val end = day(1, 8)
        repeat(51) { i ->
            RingSportEntity().apply {
                userId = this@ReportsTest.userId; objectId = "temperature$i"; isUploaded = true
                // Rows lie an hour apart back from day(1, 8). The farthest is 50 hours back, the
                // 8th at 06:00, so all share one month header.
                dataType = 7; temp = 365; endAt = end - i * 3600L; startAt = endAt - 30
            }.save()
        }
        val a = openList()
        // Counts items only; the month header is not included.
        assertEquals(51, rows(a).count { it is ReportAdapter.Item })
    }

    @Test
    fun deleteRemovesTheReportHereAndMarksItDeletedOnTheServer() {
        val sleepId = sleepOnServer(day(1, 8))
        val bpId = bpOnServer(day(2, 12))
        val a = openList()
        // Index 3 is the blood pressure report: header, sleep, header, blood pressure.
        val localId = item(a, 3)._id
        row(a, 3).performLongClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        AppHost.until { rows(a).size == 2 }
        // the month it was alone in goes too
        assertEquals(sleepId, item(a, 1).objectId)
        // The report is gone locally, while on the server its row stays with deleted set to true.
        assertNull(LocalRepository.instance.loadReportById(localId))
        assertEquals(true, lc.objects("RingSport").first { it["objectId"] == bpId }["deleted"])
    }

    @Test
    fun aBloodPressureRecordingShorterThanTheChartShowsAllItsSamples() {
        bpOnServer(day(2, 12), seconds = 3)
        val bp = openRow(openList(), 1, R.id.tv_date)
        AppHost.until { chart(bp, R.id.chart) != null }
        // 3 s yield 300 samples, fewer than the 20 s recording's 400 entries, and all of them
        // show.
        assertEquals(300, chart(bp, R.id.chart).entryCount)
    }

    @Test
    fun deleteTheServerRefusesKeepsTheReport() {
        bpOnServer(day(2, 12))
        val a = openList()
        val localId = item(a, 1)._id
        // Clearing the server store makes the delete request fail.
        lc.reset() // the server no longer has the report
        row(a, 1).performLongClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        AppHost.until { ShadowToast.getTextOfLatestToast() == app.getString(R.string.delete_fail) }
        // The header and the report stay in the list, and the local row is kept.
        assertEquals(2, rows(a).size)
        assertEquals(localId, LocalRepository.instance.loadReportById(localId)!!._id)
    }

    @Test
    fun dailyReportShowsTheLatestDaysSteps() {
        dailyRecords(day(1, 8))
        // as the home screen's daily card starts it
        val a = open(FragmentDailyReportDetail::class.java)
        AppHost.until { a.findViewById<View>(R.id.tv_steps).isShown }
        // 10 × (1 + … + 36) = 6660 steps.
        assertEquals((1..36).sum().times(10).toString(), text(a, R.id.tv_steps))
        // One bar per daily record, 36 in all.
        assertEquals(36, chart(a, R.id.chart_steps).entryCount)
    }

    @Test
    fun shareSavesAPngOfTheReportAndMailsIt() {
        // Saving the image needs the storage permission granted first.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // Installs a media store whose saved files the test can read back.
        val media = HostMediaStore.install()
        bpOnServer(day(2, 12))
        val bp = openRow(openList(), 1, R.id.tv_date)
        // Opens the share dialog from the title bar's right icon and taps the chosen option.
        val share = { choice: Int ->
            bp.findViewById<TitleBar>(R.id.titleBar).rightIv.performClick()
            idle()
            ShadowDialog.getLatestDialog().findViewById<View>(choice).performClick()
        }
        // The first four bytes of the PNG signature, enough to tell that the saved file is a PNG.
        val png = byteArrayOf(0x89.toByte(), 'P'.code.toByte(), 'N'.code.toByte(), 'G'.code.toByte())

        share(R.id.fl_download)
        AppHost.until { ShadowToast.getTextOfLatestToast() == app.getString(R.string.save_successful) }
        val saved = media.files.single()
        // The image is saved in a DCIM directory.
        assertEquals("DCIM", saved.parentFile!!.name)
        assertArrayEquals(png, saved.readBytes().copyOf(4))

        share(R.id.fl_to_email)
        AppHost.until { shadowOf(bp).peekNextStartedActivity() != null }
        // The started activity is a chooser, and the mail intent is its EXTRA_INTENT.
        val mail = shadowOf(bp).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, mail.action)
        val uri = mail.getParcelableExtra<android.net.Uri>(Intent.EXTRA_STREAM)!!
        // The image goes out as a file provider URI, which the content resolver can open.
        assertEquals("com.circul.fileProvider", uri.authority)
        assertArrayEquals(png, app.contentResolver.openInputStream(uri)!!.use { it.readBytes() }.copyOf(4))
    }
}
