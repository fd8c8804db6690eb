// Stand-in for the ring maker's native parser library (libmegaparse): the JNI shim
// stubs/native/megaparse.c hands each native method of io.mega.megablelib.MegaParse to the method
// of the same name here. RingRecords builds these records.
//
// Records (multi-byte values little-endian unless said otherwise):
// - Monitor and HRV records reach the parser as megablelib hands them over: its prefix (4 header
//   bytes, a body length L at byte 4, L bytes) and then the ring's payload from byte 5 + L.
//   Payload header (12 bytes): kind u8 (1 SpO2+pulse, 2 pulse only, 10 HRV), version u8 (1),
//   start u32 (epoch seconds), interval u8 (seconds per sample), 0, count u32.
//   Kinds 1 and 2: count samples of 4 bytes: SpO2 u16 (hundredths of a percent, 0 none), pulse u8
//   (bpm, 0 none), status u8 (bit 7 off the finger, bits 0..6 motion 0..127).
//   Kind 10: count segments: start u32 (epoch seconds), n u16, n RR intervals u16 (ms).
// - Daily payload (read by MegaParse.parseDailyEntry): model u32, type u8 (1), interval u8 (minutes),
//   count u16 big-endian, then per entry temp u16 big-endian (tenths of a degree C), steps u8, afeMode u8,
//   intensity u8.
// - Blood pressure: the 0x60 raw-data packets as received, one after another, 46 bytes each: 0x60, 0,
//   index of its first sample u32 big-endian, then 10 samples at 100 Hz of ECG i16 (microvolts) and
//   PPG i16.
// - Temperature: one reading at a time, the finger temperature in hundredths of a degree C.
// The int arguments besides the temperature reading are not used (the app passes the data length, 0s, the time).
package io.mega.megableparse;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class MegaParser {
    private static final int[] LEVELS = {100, 95, 90, 85, 80, 75, 70, 65, 60};
    private static final double GAMMA = 0.017; // arterial stiffness, 1/mmHg: dP = 2/GAMMA * ln(PTT0/PTT)
    private static final List<Double> temps = new ArrayList<>();

    private MegaParser() {
    }

    /** A monitor record spread over seconds: index s is start + s. */
    private static final class Series {
        int start, secs;
        int[] spo, pr, motion; // 0 where nothing was read or the ring was off
        int[] handOff; // off-finger periods: start, end seconds from start
    }

    private static int payload(byte[] d) {
        return d.length < 5 ? -1 : 5 + (d[4] & 0xff);
    }

    private static int u16(byte[] d, int i) {
        return (d[i] & 0xff) | (d[i + 1] & 0xff) << 8;
    }

    private static int u32(byte[] d, int i) {
        return u16(d, i) | u16(d, i + 2) << 16;
    }

    private static Series series(byte[] d) {
        int len = d.length, p = payload(d);
        if (p < 0 || p + 12 > len || (d[p] != RingRecords.KIND_SPO_PR && d[p] != RingRecords.KIND_PR)) return null;
        int interval = Math.max(1, d[p + 6] & 0xff), n = Math.min(u32(d, p + 8), (len - p - 12) / 4);
        Series s = new Series();
        s.start = u32(d, p + 2);
        s.secs = n * interval;
        s.spo = new int[s.secs];
        s.pr = new int[s.secs];
        s.motion = new int[s.secs];
        List<Integer> hand = new ArrayList<>();
        for (int i = 0; i < n; i++) {
            int q = p + 12 + 4 * i, status = d[q + 3] & 0xff;
            boolean off = (status & 0x80) != 0;
            if (off != (hand.size() % 2 == 1)) hand.add(i * interval);
            for (int k = i * interval; k < (i + 1) * interval; k++) {
                s.motion[k] = status & 0x7f;
                s.spo[k] = off ? 0 : u16(d, q);
                s.pr[k] = off ? 0 : d[q + 2] & 0xff;
            }
        }
        if (hand.size() % 2 == 1) hand.add(s.secs);
        s.handOff = new int[hand.size()];
        for (int i = 0; i < hand.size(); i++) s.handOff[i] = hand.get(i);
        return s;
    }

    /** {sum, count, min, max} of the non-zero values */
    private static long[] stats(int[] v) {
        long[] r = {0, 0, Long.MAX_VALUE, 0};
        for (int x : v) {
            if (x <= 0) continue;
            r[0] += x;
            r[1]++;
            r[2] = Math.min(r[2], x);
            r[3] = Math.max(r[3], x);
        }
        if (r[1] == 0) r[2] = 0;
        return r;
    }

    private static short[] shorts(int[] v) {
        short[] r = new short[v.length];
        for (int i = 0; i < v.length; i++) r[i] = (short) v[i];
        return r;
    }

    public static ParsedPrBean parseHrRange(byte[] data, int unused, int start, int end) {
        Series s = series(data);
        return s == null ? null : pulse(s);
    }

    private static ParsedPrBean pulse(Series s) {
        ParsedPrBean b = new ParsedPrBean();
        b.timeStart = s.start;
        b.duration = s.secs;
        b.binStopSec = s.start + s.secs;
        b.handOnTotalTime = s.secs;
        for (int i = 0; i < s.handOff.length; i += 2) b.handOnTotalTime -= s.handOff[i + 1] - s.handOff[i];
        long[] pr = stats(s.pr);
        b.prAvg = pr[1] == 0 ? 0 : Math.round((float) pr[0] / pr[1]);
        b.prMin = (int) pr[2];
        b.prMax = (int) pr[3];
        b.prArr = shorts(s.pr);
        b.handOffArr = s.handOff;
        return b;
    }

    public static ParsedSpoPrBean parseSpoHr(byte[] data, int unused) {
        Series s = series(data);
        if (s == null) return null;
        ParsedSpoPrBean b = new ParsedSpoPrBean();
        ParsedPrBean pr = pulse(s);
        b.timeStart = s.start;
        b.duration = s.secs;
        b.binStopSec = pr.binStopSec;
        b.prAvg = pr.prAvg;
        b.prMin = pr.prMin;
        b.prMax = pr.prMax;
        b.prArr = pr.prArr;
        b.handOffArr = s.handOff;
        b.spoArr = s.spo;
        long[] spo = stats(s.spo);
        int measured = (int) spo[1];
        b.spo2Avg = measured == 0 ? 0 : spo[0] / 100f / measured;
        b.spo2Min = spo[2] / 100f;
        for (int level : LEVELS) {
            int t = 0;
            for (int v : s.spo) if (v > 0 && v < level * 100) t++;
            set(b, "spo2Less" + level + "Time", t);
            set(b, "spo2Less" + level + "TimePercent", share(t, measured) / 100f); // a fraction: the sleep report shows it times 100
        }
        b.statusArr = stages(s);
        for (byte st : b.statusArr) {
            if (st == 0) b.wakeMinutes++;
            else if (st == 2) b.lightSleepMinutes++;
            else if (st == 3) b.deepSleepMinutes++;
            else if (st == 4) b.REMMinutes++;
        }
        // ODI3 / ODI4: counted by nadir below each level and by length in 10 s steps
        for (int drop = 3; drop <= 4; drop++) {
            List<int[]> ev = desaturations(s.spo, drop);
            String x = drop == 3 ? "" : "4", odi = "ODI" + drop;
            int longest = 0;
            for (int[] e : ev) longest = Math.max(longest, e[0]);
            set(b, "downTimes" + x, ev.size());
            set(b, "maxDownDuration" + x, longest);
            set(b, "downIndex" + x, s.secs == 0 ? 0 : ev.size() * 3600f / s.secs);
            set(b, "downIndexW" + x, measured == 0 ? 0 : ev.size() * 3600f / measured);
            for (int level : LEVELS) {
                int c = 0;
                for (int[] e : ev) if (e[1] < level * 100) c++;
                set(b, odi + "Less" + level + "Cnt", c);
                set(b, odi + "Less" + level + "Percent", share(c, ev.size()));
            }
            for (int t = 10; t <= 70; t += 10) {
                int c = 0;
                for (int[] e : ev) if (e[0] < t && e[0] >= t - 10 || t == 70 && e[0] >= 60) c++;
                String name = t == 70 ? "Longer60s" : "Less" + t + "s";
                set(b, odi + name + "Cnt", c);
                set(b, odi + name + "Percent", share(c, ev.size()));
            }
        }
        return b;
    }

    private static float share(int part, int whole) {
        return whole == 0 ? 0 : part * 100f / whole;
    }

    private static void set(Object bean, String field, float v) {
        try {
            java.lang.reflect.Field f = bean.getClass().getField(field);
            if (f.getType() == int.class) f.setInt(bean, Math.round(v));
            else f.setFloat(bean, v);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Desaturations by at least drop percent below the mean of the 120 s before (at least 60 s of
     * readings): {seconds, nadir in hundredths} each; an event ends when SpO2 is back above that line.
     */
    private static List<int[]> desaturations(int[] spo, int drop) {
        List<int[]> ev = new ArrayList<>();
        long sum = 0;
        int cnt = 0, begin = -1, line = 0, nadir = 0;
        for (int i = 0; i <= spo.length; i++) {
            int v = i < spo.length ? spo[i] : 0;
            if (begin >= 0 && (v <= 0 || v > line)) {
                ev.add(new int[]{i - begin, nadir});
                begin = -1;
            } else if (begin >= 0) {
                nadir = Math.min(nadir, v);
            } else if (v > 0 && cnt >= 60 && v <= sum / cnt - drop * 100) {
                begin = i;
                line = (int) (sum / cnt) - drop * 100;
                nadir = v;
            }
            if (v > 0) {
                sum += v;
                cnt++;
            }
            if (i >= 120 && i - 120 < spo.length && spo[i - 120] > 0) {
                sum -= spo[i - 120];
                cnt--;
            }
        }
        return ev;
    }

    /**
     * Sleep stage per minute: 6 fewer than 30 s of pulse, 0 awake (motion 10 or more, or pulse 15 %
     * above the resting pulse), 3 deep (5 % or more below it), 4 REM (5 % or more above it), else 2 light.
     * The resting pulse is the median of the still minutes' pulse.
     */
    private static byte[] stages(Series s) {
        int minutes = (s.secs + 59) / 60;
        double[] pr = new double[minutes], motion = new double[minutes];
        List<Double> still = new ArrayList<>();
        for (int m = 0; m < minutes; m++) {
            int n = 0;
            for (int k = m * 60; k < Math.min(s.secs, m * 60 + 60); k++) {
                if (s.pr[k] == 0) continue;
                pr[m] += s.pr[k];
                motion[m] += s.motion[k];
                n++;
            }
            if (n < 30) {
                pr[m] = 0;
                continue;
            }
            pr[m] /= n;
            motion[m] /= n;
            if (motion[m] < 10) still.add(pr[m]);
        }
        Double[] sorted = still.toArray(new Double[0]);
        Arrays.sort(sorted);
        double rest = sorted.length == 0 ? 0 : sorted[sorted.length / 2];
        byte[] st = new byte[minutes];
        for (int m = 0; m < minutes; m++) {
            if (pr[m] == 0) st[m] = 6;
            else if (motion[m] >= 10 || pr[m] >= rest * 1.15) st[m] = 0;
            else if (pr[m] <= rest * 0.95) st[m] = 3;
            else if (pr[m] >= rest * 1.05) st[m] = 4;
            else st[m] = 2;
        }
        return st;
    }

    public static ParsedHRVBean parseHRV(byte[] data, int unused) {
        int p = payload(data), len = data.length;
        if (p < 0 || p + 12 > len || data[p] != RingRecords.KIND_HRV) return null;
        ParsedHRVBean b = new ParsedHRVBean();
        b.timeStart = u32(data, p + 2);
        int segs = u32(data, p + 8), q = p + 12;
        List<int[]> beats = new ArrayList<>(); // {rr ms, ms after timeStart, segment}
        List<Integer> ends = new ArrayList<>(), tacho = new ArrayList<>();
        for (int g = 0; g < segs && q + 6 <= len; g++) {
            long from = (u32(data, q) - (long) b.timeStart) * 1000, t = 0; // ms from timeStart, from segment start
            int n = u16(data, q + 4), sec = 0;
            q += 6;
            for (int i = 0; i < n && q + 2 <= len; i++, q += 2) {
                int rr = u16(data, q);
                t += rr;
                boolean nn = rr >= 300 && rr <= 2000;
                if (nn) beats.add(new int[]{rr, (int) (from + t), g});
                for (; sec * 1000L <= t; sec++) if (nn) tacho.add(rr); // the RR interval at each second
            }
            ends.add(b.timeStart + (int) ((from + t) / 1000));
        }
        b.timeCnt = ends.size();
        b.timeT = new int[b.timeCnt];
        for (int i = 0; i < b.timeCnt; i++) b.timeT[i] = ends.get(i);
        b.duration = b.timeCnt == 0 ? 0 : b.timeT[b.timeCnt - 1] - b.timeStart;
        b.cnt = beats.size();
        b.HRcnt = tacho.size();
        b.HRVect = new int[b.HRcnt];
        for (int i = 0; i < b.HRcnt; i++) b.HRVect[i] = tacho.get(i);
        spectrum(b);
        b.histVect = new int[200];
        if (b.cnt < 2) return b;
        double[] rr = new double[b.cnt];
        int diffs = 0, minAt = 0, maxAt = 0;
        double sq = 0;
        b.minBpm = Integer.MAX_VALUE;
        for (int i = 0; i < b.cnt; i++) {
            int[] beat = beats.get(i);
            rr[i] = beat[0];
            b.histVect[Math.min(199, beat[0] / 10)]++;
            if (beat[0] > b.maxRR) {
                b.maxRR = beat[0];
                b.maxRRTimeStamp = beat[1] / 1000;
            }
            if (60000.0 / beat[0] > 100) b.fastBpmCnt++;
            if (60000.0 / beat[0] < 60) b.slowBpmCnt++;
            if (i > 0 && beats.get(i - 1)[2] == beat[2]) {
                double d = beat[0] - rr[i - 1];
                sq += d * d;
                diffs++;
                if (Math.abs(d) > 50) b.NN50++;
            }
            if (i % 10 == 9) { // mean pulse of each 10 beats
                int bpm = (int) Math.round(60000 / mean(rr, i - 9, i + 1));
                if (bpm < b.minBpm) { b.minBpm = bpm; minAt = beats.get(i - 9)[1] / 1000; }
                if (bpm > b.maxBpm) { b.maxBpm = bpm; maxAt = beats.get(i - 9)[1] / 1000; }
            }
        }
        if (b.minBpm == Integer.MAX_VALUE) b.minBpm = 0;
        b.minBpmTimeStamp = minAt;
        b.maxBpmTimeStamp = maxAt;
        double m = mean(rr, 0, b.cnt);
        b.meanBpm = (float) (60000 / m);
        b.SDNN = (float) sd(rr);
        b.RMSSD = diffs == 0 ? 0 : (float) Math.sqrt(sq / diffs);
        b.pNN50 = share(b.NN50, diffs);
        b.fastBpmRate = share(b.fastBpmCnt, b.cnt);
        b.slowBpmRate = share(b.slowBpmCnt, b.cnt);
        int hist = 0;
        for (int h : b.histVect) hist = Math.max(hist, h);
        b.triangleIdx = (float) b.cnt / hist;
        // SDANN: spread of the 5-minute means
        List<Double> means = new ArrayList<>();
        for (int i = 0, j; i < b.cnt; i = j) {
            for (j = i; j < b.cnt && beats.get(j)[1] / 300000 == beats.get(i)[1] / 300000; ) j++;
            means.add(mean(rr, i, j));
        }
        double[] mv = new double[means.size()];
        for (int i = 0; i < mv.length; i++) mv[i] = means.get(i);
        b.SDANN = (float) sd(mv);
        return b;
    }

    private static double mean(double[] v, int from, int to) {
        double s = 0;
        for (int i = from; i < to; i++) s += v[i];
        return s / (to - from);
    }

    private static double sd(double[] v) {
        if (v.length < 2) return 0;
        double m = mean(v, 0, v.length), s = 0;
        for (double x : v) s += (x - m) * (x - m);
        return Math.sqrt(s / (v.length - 1));
    }

    /**
     * Periodogram of the 1 Hz RR series (ms^2/Hz), averaged over 400 s windows: 200 bins of 0.0025 Hz;
     * band powers VLF 0.0033-0.04, LF 0.04-0.15, HF 0.15-0.4 Hz (ms^2).
     */
    private static void spectrum(ParsedHRVBean b) {
        int w = 400;
        b.freqVCnt = 200;
        b.freqVect = new float[200];
        double[] x = new double[b.HRcnt];
        for (int i = 0; i < x.length; i++) x[i] = b.HRVect[i];
        double m = x.length == 0 ? 0 : mean(x, 0, x.length);
        int windows = 0;
        for (int from = 0; from < x.length; from += w, windows++) {
            int n = Math.min(w, x.length - from);
            for (int k = 0; k < 200; k++) {
                double re = 0, im = 0;
                for (int i = 0; i < n; i++) {
                    double a = 2 * Math.PI * k * i / w;
                    re += (x[from + i] - m) * Math.cos(a);
                    im -= (x[from + i] - m) * Math.sin(a);
                }
                b.freqVect[k] += (float) (2 * (re * re + im * im) / n);
            }
        }
        for (int k = 0; k < 200; k++) {
            if (windows > 0) b.freqVect[k] /= windows;
            double f = k / (double) w, p = b.freqVect[k] / (double) w;
            if (f >= 0.0033 && f < 0.04) b.VLFP += p;
            else if (f >= 0.04 && f < 0.15) b.LFP += p;
            else if (f >= 0.15 && f < 0.4) b.HFP += p;
        }
    }

    /**
     * ECG blood pressure: R waves from the ECG, the steepest PPG upstroke 80..480 ms after each; the
     * median pulse transit time against RingRecords.PTT_REF_MS moves the user's reference pressures
     * (sbp, dbp) by 2/GAMMA * ln(PTT_REF / PTT). flag 1 once 15 s with at least 10 such beats came in.
     */
    public static ParsedBPBean parseBPressureData(byte[] data, int unused, int time, double sbp, double dbp) {
        int size = RingRecords.BP_PACKET_LEN, per = RingRecords.BP_PER_PACKET, n = 0, len = data.length;
        int[] ecg = new int[len / size * per], ppg = new int[ecg.length];
        for (int i = 0; i + size <= len; ) {
            if (data[i] != 0x60) { i++; continue; }
            for (int k = 0; k < per; k++, n++) {
                ecg[n] = (short) u16(data, i + 6 + 4 * k);
                ppg[n] = (short) u16(data, i + 8 + 4 * k);
            }
            i += size;
        }
        ParsedBPBean b = new ParsedBPBean();
        b.dataNum = n;
        b.chEcg = new float[n];
        long max = 0, sum = 0;
        for (int i = 0; i < n; i++) {
            b.chEcg[i] = ecg[i] / 1000f;
            sum += ecg[i];
        }
        long avg = n == 0 ? 0 : sum / n;
        for (int i = 0; i < n; i++) max = Math.max(max, ecg[i] - avg);
        List<Integer> peaks = new ArrayList<>();
        for (int i = 1; i + 1 < n; i++) {
            if (ecg[i] - avg < max / 2 || ecg[i] < ecg[i - 1] || ecg[i] <= ecg[i + 1]) continue;
            int last = peaks.isEmpty() ? -100 : peaks.get(peaks.size() - 1);
            if (i - last >= 30) peaks.add(i);
            else if (ecg[i] > ecg[last]) peaks.set(peaks.size() - 1, i);
        }
        double hz = RingRecords.BP_HZ;
        List<Double> ptts = new ArrayList<>(), rrs = new ArrayList<>();
        for (int j = 0; j < peaks.size(); j++) {
            int r = peaks.get(j), best = -1;
            if (j > 0) rrs.add((r - peaks.get(j - 1)) / hz);
            if (r + 49 >= n) continue;
            for (int i = r + 8; i < r + 48; i++) if (best < 0 || slope(ppg, i) > slope(ppg, best)) best = i;
            double at = best + 0.5 + vertex(slope(ppg, best - 1), slope(ppg, best), slope(ppg, best + 1));
            double ptt = (at - r - vertex(ecg[r - 1], ecg[r], ecg[r + 1])) / hz * 1000;
            if (slope(ppg, best) > 0 && ptt >= 80 && ptt <= 480) ptts.add(ptt);
        }
        if (ptts.isEmpty() || rrs.isEmpty()) return b;
        b.pr = (int) Math.round(60 / median(rrs));
        double dp = 2 / GAMMA * Math.log(RingRecords.PTT_REF_MS / median(ptts));
        b.SBP = sbp + dp;
        b.DBP = dbp + (sbp == 0 ? dp : dp * dbp / sbp);
        b.flag = n >= 15 * hz && ptts.size() >= 10 ? 1 : 0;
        return b;
    }

    private static int slope(int[] v, int i) {
        return v[i + 1] - v[i];
    }

    /** offset of a parabola's vertex through (-1, a), (0, b), (1, c) */
    private static double vertex(double a, double b, double c) {
        double d = a - 2 * b + c;
        return d == 0 ? 0 : 0.5 * (a - c) / d;
    }

    private static double median(List<Double> v) {
        Double[] s = v.toArray(new Double[0]);
        Arrays.sort(s);
        return s[s.length / 2];
    }

    public static void initTempProc() {
        temps.clear();
    }

    /**
     * Finger temperature t (hundredths of a degree C), read once a second: the temperature it settles
     * at, extrapolated from the rise so far (Aitken's delta-squared over the 3-reading means), in
     * tenths of a degree; STATUS_FALLING_DOWN once a reading drops 1 degree below the highest so far.
     */
    public static ParsedTemperatureBean parseDataTemp(int t, int sec) {
        ParsedTemperatureBean b = new ParsedTemperatureBean();
        double c = t / 100.0, top = c;
        for (double v : temps) top = Math.max(top, v);
        temps.add(c);
        if (c < top - 1) b.status = ParsedTemperatureBean.STATUS_FALLING_DOWN;
        int m = temps.size() - 2; // 3-reading means: m of them
        double est = c;
        if (m >= 5) {
            int k = (m - 1) / 2;
            double x = mean3(m - 1 - 2 * k), y = mean3(m - 1 - k), z = mean3(m - 1);
            double d1 = y - x, d2 = z - y;
            est = z;
            if (d1 > 0.01 && d2 >= 0 && d2 < d1) est = Math.min(z + 2, z + d2 * d2 / (d1 - d2));
        }
        b.temp = (int) Math.round(est * 10);
        return b;
    }

    private static double mean3(int i) {
        return (temps.get(i) + temps.get(i + 1) + temps.get(i + 2)) / 3;
    }
}
