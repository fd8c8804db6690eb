/*
 * Builds ring records with RingRecords and feeds them to MegaParse's parsing calls inside
 * Robolectric. It then checks the sleep, daily, HRV, blood pressure and temperature results
 * against values worked out by hand. Sleep and HRV records go through received() so they carry the
 * transfer prefix. The daily record instead gets its own four time bytes and header bytes in front
 * of its payload.
 */
package com.mitetro.bhealth

import android.app.Application
import io.mega.megablelib.MegaParse
import io.mega.megableparse.ParsedTemperatureBean
import io.mega.megableparse.RingRecords
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import kotlin.math.exp
import kotlin.math.ln

/** The ring's records through MegaParse's natives (the JNI shim) inside Robolectric's sandbox. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ParseTest {
    /**
     * Record start in epoch seconds. Results that report absolute times, such as binStopSec and
     * timeT, are checked as offsets from it.
     */
    private val start = 1_700_000_000

    /** as megablelib hands a finished transfer over: its prefix (here with an empty body), then the payload */
    private fun received(payload: ByteArray) = byteArrayOf(0xEF.toByte(), 1, 1, 0, 0) + payload

    @Test
    fun sleepRecordGivesSpo2PulseDropsAndStages() {
        // 20 min: SpO2 97 % with a 20 s drop to 89 %, pulse 55 then 65, off the finger for 60 s
        val spo = IntArray(1200) { if (it in 600..619) 8900 else 9700 }
        val pr = IntArray(1200) { if (it < 600) 55 else 65 }
        val off = BooleanArray(1200) { it in 1000..1059 }
        val data = received(RingRecords.spoPr(start, 1, spo, pr, null, off))
        // The length is passed along with the array: the 5 prefix bytes plus the payload.
        val b = MegaParse.parseSpoHr(data, data.size)

        assertEquals(start + 1200, b.binStopSec)
        // The 60 off-finger seconds are left out, so 1140 seconds remain: 20 at 89 and 1120 at 97.
        // The same 1140 is the base of the below-90 percentage.
        assertEquals((1120 * 97 + 20 * 89) / 1140f, b.spo2Avg, 0.01f)
        assertEquals(89f, b.spo2Min, 0.001f)
        assertEquals(listOf(60, 55, 65), listOf(b.prAvg, b.prMin, b.prMax))
        assertEquals(20, b.spo2Less90Time)
        assertEquals(20f / 1140, b.spo2Less90TimePercent, 0.0001f)
        assertEquals(listOf(1, 1, 20, 1), listOf(b.downTimes, b.downTimes4, b.maxDownDuration, b.ODI3Less30sCnt))
        // The off-finger span as second offsets: 1000, and 1060, one past its last second 1059.
        assertArrayEquals(intArrayOf(1000, 1060), b.handOffArr)
        // resting pulse 55: the 65 bpm minutes count as awake, the one mostly off the finger as no data
        assertEquals(listOf(10, 9, 0), listOf(b.lightSleepMinutes, b.wakeMinutes, b.deepSleepMinutes))
        // Minute 17 covers seconds 1020-1079, and 40 of them are off the finger, so it gets status
        // 6. Minute 16 has only 20 such seconds and counts among the 9 wake minutes.
        assertEquals(6, b.statusArr[17].toInt())
    }

    @Test
    fun dailyRecordGivesItsStepsAndTemperatures() {
        val payload = RingRecords.daily(1, 5, intArrayOf(120, 0, 240), intArrayOf(365, 0, 368), intArrayOf(1, 1, 1), intArrayOf(2, 0, 5))
        val time = byteArrayOf(0x00, 0x10, 0x5E, 0x65) // epoch seconds, little-endian
        val result = MegaParse.parseDailyEntry(time + byteArrayOf(0xF1.toByte(), 0, 1, 0, 0) + payload)
        assertEquals(listOf(120, 0, 240), result.dailyBeans.map { it.stepsDiff })
        assertEquals(listOf(365, 0, 368), result.dailyBeans.map { it.temp })
        // The four time bytes read little-endian give 0x655E1000, and the entry at index 2 is
        // checked to carry that time.
        assertEquals(0x655E1000, result.dailyBeans[2].time)
    }

    @Test
    fun hrvRecordGivesTimeDomainMeasures() {
        // RR intervals alternate 800 and 860 ms: the mean is 830, every value lies 30 from it, and
        // every successive difference is 60.
        val rr = IntArray(300) { if (it % 2 == 0) 800 else 860 }
        val data = received(RingRecords.hrv(start, intArrayOf(start), arrayOf(rr)))
        val b = MegaParse.parseHRV(data, data.size)
        assertEquals(300, b.cnt)
        // The population deviation is 30, and the factor sqrt(300/299) turns it into the sample
        // deviation over n - 1. All 299 successive differences exceed 50 ms, which gives NN50 299.
        assertEquals(30 * Math.sqrt(300 / 299.0), b.SDNN.toDouble(), 0.01)
        assertEquals(60f, b.RMSSD, 0.01f)
        assertEquals(299, b.NN50)
        // 150 beats of 800 ms and 150 of 860 ms sum to 249000 ms, so the first time point is 249 s
        // after start.
        assertEquals(start + 249, b.timeT[0])
        assertEquals(200, b.freqVCnt)
    }

    /**
     * Generates ECG and PPG signals at 75 bpm with the given transit time, joins their packets
     * into one array and parses them against the calibration 120/80.
     */
    private fun bp(seconds: Int, pttMs: Int) = RingRecords.bpSignals(seconds, 75, pttMs).let { (ecg, ppg) ->
        val data = RingRecords.bpPackets(ecg, ppg).reduce { a, b -> a + b }
        MegaParse.parseBPressureData(data, data.size, 1405, 120.0, 80.0)
    }

    @Test
    fun bloodPressureFollowsTheTransitTimeFromTheCalibration() {
        val calibrated = bp(20, RingRecords.PTT_REF_MS)
        // 20 s of signal yields flag 1, the 75 bpm pulse and 2000 data points, while a 10 s
        // recording still gives flag 0.
        assertEquals(listOf(1, 75, 2000), listOf(calibrated.flag, calibrated.pr, calibrated.dataNum))
        assertEquals(120.0, calibrated.SBP, 2.0)
        assertEquals(80.0, calibrated.DBP, 2.0)
        assertEquals(120 + 2 / 0.017 * ln(1.25), bp(20, 200).SBP, 2.0) // a faster pulse wave: higher
        assertEquals(0, bp(10, 200).flag) // too short yet
    }

    @Test
    fun temperatureSettlesAndNoticesTheRingComingOff() {
        // Called once before the series. Each parseDataTemp call then passes one reading in
        // hundredths of a degree with its index, and results come back in tenths, e.g. 3500
        // becomes 350.
        MegaParse.initTempProc()
        // At t = 10 the reading is 3500 - 300·e^(-1.25), about 3414. At t = 29 it is still about
        // 3492, yet the last result is expected to be 350.
        val temps = (0..29).map { MegaParse.parseDataTemp(Math.round(3500 - 300 * exp(-it / 8.0)).toInt(), it).temp }
        assertTrue(temps[10] >= 349) // the reading is 34.1 then, settling at 35.0
        assertEquals(350, temps.last())
        // Index 30 follows the 30 settled readings with a drop to 2800, which must report
        // STATUS_FALLING_DOWN.
        assertEquals(ParsedTemperatureBean.STATUS_FALLING_DOWN, MegaParse.parseDataTemp(2800, 30).status)
    }
}
