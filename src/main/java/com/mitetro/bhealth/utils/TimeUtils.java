/*
 * Turns counts of seconds or minutes into clock-style strings or localized hour and minute
 * phrases, and epoch milliseconds into a wall-clock HH:mm. Each int overload widens its argument
 * to long and calls the long version.
 */
package com.mitetro.bhealth.utils;

import com.mitetro.bhealth.R;
import com.mitetro.bhealth.app.GlobalContext;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeUtils {

    /**
     * Hours are not wrapped at a day: 90061 seconds gives 25 hours, 61 seconds into the next hour,
     * so "25:01:01".
     */
    public static String formatDuration(long duration) {
        long h = duration / 3600;
        long m = duration % 3600 / 60;
        long s = duration % 60;
        return String.format("%02d:%02d:%02d", h, m, s);
    }

    /**
     * Pads each part to at least two digits: 5 becomes "05", while 125 stays "125".
     */
    public static DecimalFormat df = new DecimalFormat("00");

    /**
     * Example: 3725 seconds gives 1 hour, 62 % 60 = 2 minutes and 5 seconds, so "01:02:05".
     */
    public static String formatSec2HMS(long time) {
        try {
            return df.format(time / 3600) + ":" + df.format(time / 60 % 60) + ":" + df.format(time % 60);
        } catch (Exception e) {
            return "00:00:00";
        }
    }

    /**
     * Takes minutes: 45 gives "45" plus the minutes string, and 135 gives "2" hours and "15"
     * minutes, each followed by its localized word.
     */
    public static String formatMin2HMChinese(long time) {
        if (time < 60) {
            return time + " " + GlobalContext.getContext().getString(R.string.minutes);
        } else {
            return time / 60 + " " + GlobalContext.getContext().getString(R.string.hours) + " " + time % 60 + " " + GlobalContext.getContext().getString(R.string.minutes);
        }
    }

    /**
     * Takes seconds and drops the leftover seconds: 3599 gives 59 minutes, and 7260 gives 2 hours
     * 1 minute.
     */
    public static String formatSec2HMChinese(long time) {
        long h = time / 3600;

        if (h == 0) {
            // minutes only
            long m = time / 60 % 60;
            return m + " " + GlobalContext.getContext().getString(R.string.minutes);
        } else {
            // hours and minutes
            long m = time / 60 % 60;
            return h + " " + GlobalContext.getContext().getString(R.string.hours) + " " + m + " " + GlobalContext.getContext().getString(R.string.minutes);
        }
    }

    public static String formatDurationToMmSs(long duration) {
        // Whole hours are dropped, so 3725 seconds gives "02:05".
        long m = duration % 3600 / 60;
        long s = duration % 60;
        return String.format("%02d:%02d", m, s);

    }

    public static String formatDate2HM(long date) {
        // A new formatter is made on each call and uses the device's default time zone and locale.
        SimpleDateFormat formatter = new SimpleDateFormat("HH:mm");
        return formatter.format(new Date(date));

    }

    public static String formatDuration(int time) {
        return formatDuration((long) time);
    }

    public static String formatSec2HMS(int time) {
        return formatSec2HMS((long) time);
    }

    public static String formatMin2HMChinese(int time) {
        return formatMin2HMChinese((long) time);
    }

    public static String formatSec2HMChinese(int time) {
        return formatSec2HMChinese((long) time);
    }

    public static String formatDurationToMmSs(int time) {
        return formatDurationToMmSs((long) time);
    }
}
