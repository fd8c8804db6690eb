// Part of the stand-in for the ring maker's parser library (libmegaparse): builds the records a ring
// sends, in the formats MegaParser reads (its top comment describes each byte).
//
// Note: the simulated ring and the tests build every record here from plain sample arrays.
// spoPr/sport/hrv give the payload of a big-data transfer (monitor 0xEF or HRV 0xFB; megablelib puts
// its own prefix in front when the transfer completes); daily gives a daily (0xF1) payload, which
// MegaParse.parseDailyEntry reads; bpPackets gives the 0x60 raw-data packets of an ECG blood-pressure
// test, sent one per notification on the log-data characteristic, ten packets a second; bpSignals makes
// ECG and PPG waves whose pulse transit time is pttMs (PTT_REF_MS reads as the user's calibration
// pressure, shorter reads higher). Temperature needs no record: the live temperature's temp field is
// the finger temperature in hundredths of a degree C.
package io.mega.megableparse;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public final class RingRecords {
    public static final int KIND_SPO_PR = 1, KIND_PR = 2, KIND_HRV = 10;
    public static final int BP_HZ = 100, BP_PER_PACKET = 10, BP_PACKET_LEN = 6 + 4 * BP_PER_PACKET;
    public static final int PTT_REF_MS = 250;

    private RingRecords() {
    }

    /**
     * SpO2 + pulse monitoring (sleep or daytime): one sample per intervalSec seconds from start (epoch
     * seconds). spo2 in hundredths of a percent and pr in bpm, 0 for no reading; motion 0..127 (null:
     * all 0); off true where the ring was off the finger (null: never).
     */
    public static byte[] spoPr(int start, int intervalSec, int[] spo2, int[] pr, int[] motion, boolean[] off) {
        return monitor(KIND_SPO_PR, start, intervalSec, spo2, pr, motion, off);
    }

    /** Workout: pulse only, otherwise as spoPr. */
    public static byte[] sport(int start, int intervalSec, int[] pr, int[] motion, boolean[] off) {
        return monitor(KIND_PR, start, intervalSec, null, pr, motion, off);
    }

    private static byte[] monitor(int kind, int start, int interval, int[] spo2, int[] pr, int[] motion, boolean[] off) {
        ByteBuffer b = header(kind, start, interval, pr.length, 4 * pr.length);
        for (int i = 0; i < pr.length; i++) {
            int m = motion == null ? 0 : Math.min(motion[i], 127);
            b.putShort((short) (spo2 == null ? 0 : spo2[i])).put((byte) pr[i])
                    .put((byte) (m | (off != null && off[i] ? 0x80 : 0)));
        }
        return b.array();
    }

    /** HRV: segment i starts at starts[i] (epoch seconds) and holds the RR intervals rr[i] (ms). */
    public static byte[] hrv(int start, int[] starts, int[][] rr) {
        int size = 0;
        for (int[] seg : rr) size += 6 + 2 * seg.length;
        ByteBuffer b = header(KIND_HRV, start, 0, rr.length, size);
        for (int i = 0; i < rr.length; i++) {
            b.putInt(starts[i]).putShort((short) rr[i].length);
            for (int v : rr[i]) b.putShort((short) v);
        }
        return b.array();
    }

    private static ByteBuffer header(int kind, int start, int interval, int count, int bodySize) {
        return ByteBuffer.allocate(12 + bodySize).order(ByteOrder.LITTLE_ENDIAN)
                .put((byte) kind).put((byte) 1).putInt(start).put((byte) interval).put((byte) 0).putInt(count);
    }

    /**
     * Daily entries (type 1), one per intervalMin minutes, the last ending when the phone receives them:
     * the temp (tenths of a degree C, 365 for 36.5) and the one-byte steps, afeMode and intensity of each entry.
     */
    public static byte[] daily(int model, int intervalMin, int[] steps, int[] temp, int[] afeMode, int[] intensity) {
        ByteBuffer b = ByteBuffer.allocate(8 + 5 * steps.length).order(ByteOrder.LITTLE_ENDIAN)
                .putInt(model).put((byte) 1).put((byte) intervalMin);
        b.order(ByteOrder.BIG_ENDIAN).putShort((short) steps.length);
        for (int i = 0; i < steps.length; i++) {
            b.putShort((short) temp[i]).put((byte) steps[i]).put((byte) afeMode[i]).put((byte) intensity[i]);
        }
        return b.array();
    }

    /** Splits ECG (microvolts) and PPG samples at BP_HZ into 0x60 packets; a short tail is dropped. */
    public static byte[][] bpPackets(short[] ecg, short[] ppg) {
        byte[][] out = new byte[ecg.length / BP_PER_PACKET][];
        for (int p = 0; p < out.length; p++) {
            int first = p * BP_PER_PACKET;
            ByteBuffer b = ByteBuffer.allocate(BP_PACKET_LEN).put((byte) 0x60).put((byte) 0).putInt(first)
                    .order(ByteOrder.LITTLE_ENDIAN);
            for (int k = first; k < first + BP_PER_PACKET; k++) b.putShort(ecg[k]).putShort(ppg[k]);
            out[p] = b.array();
        }
        return out;
    }

    /** seconds of ECG (microvolts) and PPG at BP_HZ for a steady pulse of bpm, PPG upstroke pttMs after each R wave. */
    public static short[][] bpSignals(int seconds, int bpm, int pttMs) {
        int n = seconds * BP_HZ;
        short[][] out = new short[2][n];
        double rr = 60.0 / bpm, ptt = pttMs / 1000.0;
        for (int i = 0; i < n; i++) {
            double t = i / (double) BP_HZ, ecg = 0, ppg = 0;
            for (int k = (int) (t / rr) - 2; k <= (int) (t / rr) + 1; k++) {
                double r = (k + 0.5) * rr, u = t - r, v = t - r - ptt;
                ecg += 1000 * bump(u, 0.015) + 120 * bump(u + 0.16, 0.025) + 250 * bump(u - 0.25, 0.04);
                if (k >= 0) ppg += 1000 * 0.5 * (1 + Math.tanh(v / 0.03)) * Math.exp(-Math.max(0, v - 0.1) / 0.4);
            }
            out[0][i] = (short) Math.round(ecg);
            out[1][i] = (short) Math.round(ppg);
        }
        return out;
    }

    private static double bump(double x, double w) {
        return Math.exp(-x * x / (2 * w * w));
    }
}
