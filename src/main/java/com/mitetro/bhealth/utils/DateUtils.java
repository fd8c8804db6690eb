/*
 * Converts between epoch timestamps, Calendar fields and display strings for dates, times, days
 * and months. Several formatters choose a Chinese or English pattern through isChinese, which
 * reads the locale from GlobalContext's resources, so the global context must exist before they
 * run. Units differ from method to method: separateTime and getDayEnd take and return seconds,
 * getMonthStartEnd takes milliseconds and returns seconds, and getDailyDayStartEnd,
 * getNextDayStart, getTemperatureStartEnd and weekOfDays work in milliseconds. The calendar
 * methods use the device's default time zone through Calendar.getInstance.
 */
package com.mitetro.bhealth.utils;

import android.content.res.Resources;

import com.mitetro.bhealth.R;
import com.mitetro.bhealth.app.GlobalContext;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class DateUtils {
  /**
   * Reads a date written in the Chinese year-month-day form and rewrites it as abbreviated month,
   * day and year; input that does not match that form gives an empty string.
   */
  public static String formatEnglishYMD(String date) {
    SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日");
    Date myDate = null;
    try {
      myDate = sdf.parse(date);
      return new SimpleDateFormat("MMM d, yyyy").format(myDate);
    } catch (ParseException e) {
      e.printStackTrace();
      return "";
    }
  }

  /**
   * A Chinese locale gets zero-padded month-day digits; other locales get an abbreviated month
   * name and the day.
   */
  public static String formatMD(long date) {
    return (isChinese() ? (new java.text.SimpleDateFormat("MM-dd"))
        : (new java.text.SimpleDateFormat("MMM d"))).format(new Date(date));
  }

  public static String formatTimestampToEnHm(long timestamp) {
    String time = (new java.text.SimpleDateFormat("HH:mm")).format(new Date(timestamp));
    return time;
  }

  /**
   * Uses the same locale switch as formatMD and adds the year.
   */
  public static String formatYMD(long date) {
    return (isChinese() ? (new java.text.SimpleDateFormat("yyyy年M月d号"))
        : (new java.text.SimpleDateFormat("MMM d, yyyy"))).format(new Date(date));
  }

  public static String formatYMDHHmmss(long date) {
    return new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(date));
  }

  /**
   * Both arguments are milliseconds and the result is seconds. An end at or before the start
   * counts as the next day, so a start at hour 23 and an end at hour 1 of the same day give 7200,
   * and equal values give 86400.
   */
  public static int calculateDuration(long star, long end) {
    if (end <= star) {
      end += 86400000;
    }
    return (int) ((end - star) / 1000);
  }

  /**
   * Formats the current offset with the "Z" pattern and returns its digits as a signed int, so
   * +0800 yields 800 and -0400 yields -400; the value is hours and minutes packed as HHmm, not a
   * count of minutes.
   */
  public static int getTimeZone() {
    SimpleDateFormat format = new SimpleDateFormat("Z");
    String time = format.format(new Date()).trim();
    if (time.startsWith("-")) {
      // -0400形式
      return Integer.parseInt(time.substring(1)) * (-1);
    }
    return Integer.parseInt(time.substring(1));
  }

  /**
   * Takes start and end in seconds and returns six HH:mm labels: the start, four points at fifths
   * of the span, and the end. Spans under 600 seconds leave the four middle labels empty; start 0
   * and end 3000 give points at 600, 1200, 1800 and 2400 seconds.
   */
  public static String[] separateTime(long start, long end) {
    String[] strTime = new String[6];
    strTime[0] = getHs(new Date(start * 1000));
    long v = end - start;
    if (v < 10 * 60) {
      strTime[1] = "";
      strTime[2] = "";
      strTime[3] = "";
      strTime[4] = "";
    } else {
      strTime[1] = getHs(new Date((long) ((start + 1.0 * v / 5) * 1000)));
      strTime[2] = getHs(new Date((long) ((start + 2.0 * v / 5) * 1000)));
      strTime[3] = getHs(new Date((long) ((start + 3.0 * v / 5) * 1000)));
      strTime[4] = getHs(new Date((long) ((start + 4.0 * v / 5) * 1000)));
    }
    strTime[5] = getHs(new Date(end * 1000));
    return strTime;
  }

  /**
   * 基于系统 Calendar.getInstance() 切换指定时间戳， 返回{年，月，日}
   * 
   * @param milis
   *          毫秒时间戳
   * @return
   */
  public static int[] getYMD(long milis) {
    Calendar calendar = Calendar.getInstance();
    // Calendar.MONTH counts from zero, so the +1 makes January return 1.
    calendar.setTimeInMillis(milis);
    return new int[] { calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1,
        calendar.get(Calendar.DAY_OF_MONTH) };
  }

  /**
   * Takes seconds and returns seconds for 23:59:59 on the same local day; milliseconds are not
   * reset, but the division by 1000 drops them.
   */
  public static long getDayEnd(long dayStart) {
    Calendar calendar = Calendar.getInstance();
    calendar.setTimeInMillis(dayStart * 1000l);
    calendar.set(Calendar.HOUR_OF_DAY, 23);
    calendar.set(Calendar.MINUTE, 59);
    calendar.set(Calendar.SECOND, 59);
    return calendar.getTimeInMillis() / 1000;
  }

  public static boolean isSameDay(Date one, Date two) {
    if (one == null || two == null) {
      return false;
    }
    Calendar cal1 = Calendar.getInstance();
    cal1.setTime(one);
    Calendar cal2 = Calendar.getInstance();
    cal2.setTime(two);
    return isSameDay(cal1, cal2);
  }

  /**
   * Two calendars match only when era, year and day-of-year are all equal; a null on either side
   * gives false.
   */
  public static boolean isSameDay(Calendar cal1, Calendar cal2) {
    return cal1 == null || cal2 == null ? false
        : (cal1.get(Calendar.ERA) == cal2.get(Calendar.ERA)
            && cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR)
            && cal1.get(Calendar.DAY_OF_YEAR) == cal2.get(Calendar.DAY_OF_YEAR));
  }

  /**
   * 获取当前汉字
   * 
   * @return 当前时间段-汉字
   */
  public static String getAM_PM_Str() {
    Calendar rightNow = Calendar.getInstance();
    int value;
    value = rightNow.get(Calendar.HOUR_OF_DAY);
    // Hours 0–5 give early morning, 6–11 morning, exactly 12 noon, 13–17 afternoon and 18–23
    // evening, so HOUR_OF_DAY always lands in one branch.
    if (value >= 0 && value < 6) {
      return "凌晨";
    } else if (value >= 6 && value < 12) {
      return "上午";
    } else if (value == 12) {
      return "中午";
    } else if (value > 12 && value < 18) {
      return "下午";
    } else if (value >= 18) {
      return "晚上";
    }
    return "";
  }

  /**
   * 获取用户本地语言
   * 
   * @return 用户本地语言
   */
  public static Locale getLocale() {
    Resources resources = GlobalContext.getContext().getResources();
    Locale locale = null;
    android.content.res.Configuration config = resources.getConfiguration();
    locale = config.locale;
    return locale;
  }

  public static String getMD(Date date) {
    DateFormat dateFormat = null;
    dateFormat = new SimpleDateFormat("MMM d", Locale.ENGLISH);
    return dateFormat.format(date);
  }

  public static String getMD(long date) {
    return new SimpleDateFormat("MM/dd").format(new Date(date));
  }

  /**
   * Takes milliseconds and returns seconds for the month's first instant and for 23:59:59 of its
   * last day. Milliseconds are not reset, but the division by 1000 drops them.
   */
  static public long[] getMonthStartEnd(long dayStart) {
    long[] times = new long[2];
    Calendar calendar = Calendar.getInstance();
    calendar.setTimeInMillis(dayStart);
    calendar.set(Calendar.DAY_OF_MONTH, 1);
    calendar.set(Calendar.HOUR_OF_DAY, 0);
    calendar.set(Calendar.MINUTE, 0);
    calendar.set(Calendar.SECOND, 0);
    times[0] = calendar.getTimeInMillis() / 1000;

    // The calendar is already on day 1 of the month, so getActualMaximum gives that month's length
    // and 28-, 30- and 31-day months all end correctly.
    calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DATE));
    calendar.set(Calendar.HOUR_OF_DAY, 23);
    calendar.set(Calendar.MINUTE, 59);
    calendar.set(Calendar.SECOND, 59);
    times[1] = calendar.getTimeInMillis() / 1000;
    return times;
  }

  /**
   * Takes and returns milliseconds: local midnight and one millisecond before the next day, that
   * is start plus 86,399,999.
   */
  static public long[] getDailyDayStartEnd(long dayStartMli) {
    long[] times = new long[2];
    Calendar calendar = Calendar.getInstance();
    calendar.setTimeInMillis(dayStartMli);
    calendar.set(Calendar.HOUR_OF_DAY, 0);
    calendar.set(Calendar.MINUTE, 0);
    calendar.set(Calendar.SECOND, 0);
    calendar.set(Calendar.MILLISECOND, 0);
    long dayStartMils = calendar.getTimeInMillis();
    times[0] = dayStartMils;
    times[1] = dayStartMils + 1000 * 60 * 60 * 24 - 1;
    return times;
  }

  static public long getNextDayStart(long dayStartMli) {
    Calendar calendar = Calendar.getInstance();
    calendar.setTimeInMillis(dayStartMli);
    calendar.set(Calendar.HOUR_OF_DAY, 0);
    calendar.set(Calendar.MINUTE, 0);
    calendar.set(Calendar.SECOND, 0);
    calendar.set(Calendar.MILLISECOND, 0);
    // Setting DAY_OF_MONTH one past the current value relies on the lenient calendar rolling over,
    // so day 31 of a 31-day month becomes day 1 of the next month.
    calendar.set(Calendar.DAY_OF_MONTH, calendar.get(Calendar.DAY_OF_MONTH) + 1);
    android.util.Log.i("TAG", "next day start:" + calendar.getTimeInMillis());
    return calendar.getTimeInMillis();
  }

  /**
   * Returns a 24-hour window in milliseconds from four hours before local midnight to four hours
   * before the next midnight; midnight M gives M − 14,400,000 and M + 72,000,000.
   */
  static public long[] getTemperatureStartEnd(long dayStartMli) {
    long[] times = new long[2];
    Calendar calendar = Calendar.getInstance();
    calendar.setTimeInMillis(dayStartMli);
    calendar.set(Calendar.HOUR_OF_DAY, 0);
    calendar.set(Calendar.MINUTE, 0);
    calendar.set(Calendar.SECOND, 0);
    calendar.set(Calendar.MILLISECOND, 0);
    long dayStartMils = calendar.getTimeInMillis();
    times[0] = dayStartMils - 4 * 60 * 60 * 1000;
    times[1] = times[0] + 1000 * 60 * 60 * 24;
    return times;
  }

  public static List<String> generateMonthArray() {
    Calendar calendar = Calendar.getInstance(Locale.ENGLISH);
    // Day 1 is set before the loop so that setting a month with fewer days cannot overflow a day
    // such as 31 into the following month. The names come from SimpleDateFormat's default locale,
    // not from the calendar's English locale.
    calendar.set(Calendar.DAY_OF_MONTH, 1);

    List<String> months = new ArrayList<String>();
    SimpleDateFormat sdf = new SimpleDateFormat("MMM");
    for (int i = 0; i < 12; i++) {
      calendar.set(Calendar.MONTH, i);
      months.add(sdf.format(calendar.getTime()));
    }
    return months;
  }

  /**
   * startTime is hour and minute split on a colon, and duration is in seconds. The duration is
   * added to today's clock time and the result wraps past midnight, so "23:30" plus 3600 gives
   * "00:30"; text without a colon throws.
   */
  public static String getAutoTestEnd(String startTime, int duration) {
    String[] startTimes = startTime.split(":");
    Calendar calendar = Calendar.getInstance();
    calendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(startTimes[0]));
    calendar.set(Calendar.MINUTE, Integer.parseInt(startTimes[1]));
    calendar.set(Calendar.SECOND, 0);
    calendar.set(Calendar.MILLISECOND, 0);
    calendar.add(Calendar.SECOND, duration);
    return String.format("%02d:%02d", calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE));
  }

  /**
   * Returns today's date at the given hour and minute, in milliseconds, with seconds and
   * milliseconds zeroed.
   */
  public static long parseHourMinute(String t1) {
    Calendar calendar = Calendar.getInstance();
    String[] ts = t1.split(":");
    calendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(ts[0]));
    calendar.set(Calendar.MINUTE, Integer.parseInt(ts[1]));
    calendar.set(Calendar.SECOND, 0);
    calendar.set(Calendar.MILLISECOND, 0);
    return calendar.getTimeInMillis();
  }

  public static boolean isSameDay(long s1, long s2) {
    // 0 and -1 are taken as missing timestamps and never match. Otherwise the local-day windows
    // from getDailyDayStartEnd are compared.
    if (s1 == 0 || s1 == -1 || s2 == 0 || s2 == -1) {
      return false;
    }
    long[] d1 = getDailyDayStartEnd(s1);
    long[] d2 = getDailyDayStartEnd(s2);
    return d1[0] == d2[0] && d1[1] == d2[1];
  }

  public static boolean isChinese() {
    // Compares the configured language code with "zh", so every Chinese region counts.
    String language = GlobalContext.getContext().getResources().getConfiguration().locale.getLanguage();
    if (new Locale("zh").getLanguage().equals(language)) {
      return true;
    }
    return false;
  }

  public static boolean isGermany() {
    String language = GlobalContext.getContext().getResources().getConfiguration().locale.getLanguage();
    if (new Locale("de").getLanguage().equals(language)) {
      return true;
    }
    return false;
  }

  /**
   * Compares against the current clock. Same year, month and day gives the today string, and one
   * day earlier in the same month gives yesterday. Every other case falls back to getMD's English
   * month-day, including the previous day when it lies in the previous month.
   */
  public static String friendlyDate(long toTime) {
    Calendar today = Calendar.getInstance();
    int nowDay = today.get(Calendar.DAY_OF_MONTH);
    int nowYear = today.get(Calendar.YEAR);
    int nowMonth = today.get(Calendar.MONTH);
    today.setTimeInMillis(toTime);
    int tarDay = today.get(Calendar.DAY_OF_MONTH);
    int tarYear = today.get(Calendar.YEAR);
    int tarMonth = today.get(Calendar.MONTH);
    if (nowMonth == tarMonth && nowYear == tarYear) {

      if (nowDay == tarDay) {
        return GlobalContext.getContext().getResources().getString(R.string.today);
      } else if (nowDay - tarDay == 1) {
        return GlobalContext.getContext().getResources().getString(R.string.yesterday);
      }
    }
    return DateUtils.getMD(today.getTime());
  }

  /**
   * Parses with the caller's pattern; on failure it returns the current time, so a parse failure
   * cannot be told apart from now.
   */
  public static Date parseStringDate(String format, String date) {
    SimpleDateFormat dateFormater = new SimpleDateFormat(format);
    try {
      return new Date(dateFormater.parse(date).getTime());
    } catch (ParseException e) {
      e.printStackTrace();
    }
    return new Date();
  }

  /**
   * Expects a 12-digit yyMMddHHmmss string and, like parseStringDate, returns the current time on
   * failure.
   */
  public static Date getYyMMddHHmmss(String date) {
    SimpleDateFormat dateFormater = new SimpleDateFormat("yyMMddHHmmss");
    try {
      return dateFormater.parse(date);
    } catch (ParseException e) {
      e.printStackTrace();
    }
    return new Date();
  }

  /**
   * Expects a 12-digit yyMMddHHmmss string and compares it with noon of the same day. Times before
   * noon move back 12 hours and are returned in the same form, so 08:30 becomes 20:30 of the
   * previous day. Noon or later, and text that fails to parse, come back unchanged.
   */
  public static String parseDate(String date) {
    SimpleDateFormat dateFormater = new SimpleDateFormat("yyyyMMddHHmmss");
    String otherDate = date.substring(0, 6) + "120000";
    try {
      long clickDate = dateFormater.parse("20" + date).getTime();
      long lastDate = dateFormater.parse("20" + otherDate).getTime();
      // Both times fall on the same day, so the difference stays within ±43,200,000 ms and fits in
      // an int.
      int distance = (int) (clickDate - lastDate);
      if (distance < 0) {
        clickDate = clickDate - 12 * 60 * 60 * 1000;
        otherDate = dateFormater.format(new Date(clickDate));
        return otherDate.substring(2);
      }
    } catch (ParseException e) {
      e.printStackTrace();
    }
    return date;
  }

  public static String parseTimestampToString(long timestampMils) {
    String time = (new SimpleDateFormat("HH:mm")).format(new Date(timestampMils));
    return time;
  }

  public static String getHs(Date date) {
    String str = null;
    DateFormat format = new SimpleDateFormat("HH:mm");
    str = format.format(date);
    return str;
  }

  /**
   * 获取年月
   * 
   * @param date
   * @return
   */
  public static String getEnglishYM(Date date) {
    String str = null;
    DateFormat format = new SimpleDateFormat("MMM yyyy", Locale.ENGLISH);
    str = format.format(date);
    return str;
  }

  /**
   * Returns seven millisecond stamps, Monday to Sunday, for the week that contains millis. Monday
   * is the first day of the week, so Sunday closes it. Monday to Saturday sit at 00:00:00.000 and
   * Sunday at 23:59:59.000, which makes ls[6] the inclusive end of the week.
   */
  public static long[] weekOfDays(long millis) {
    long[] ls = new long[7];
    Calendar calendar = Calendar.getInstance();
    calendar.setFirstDayOfWeek(Calendar.MONDAY);
    calendar.setTime(new Date(millis));
    for (int i = 0; i < 7; i++) {
      int day;
      switch (i) {
      case 0:
        day = Calendar.MONDAY;
        break;
      case 1:
        day = Calendar.TUESDAY;
        break;
      case 2:
        day = Calendar.WEDNESDAY;
        break;
      case 3:
        day = Calendar.THURSDAY;
        break;
      case 4:
        day = Calendar.FRIDAY;
        break;
      case 5:
        day = Calendar.SATURDAY;
        break;
      case 6:
        day = Calendar.SUNDAY;
        break;
      default:
        day = Calendar.MONDAY;
      }

      // The same calendar is reused on each pass, so the time fields are reset each time before
      // DAY_OF_WEEK moves it to the next day.
      if (day != Calendar.SUNDAY) {
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
      } else {
        calendar.set(Calendar.HOUR_OF_DAY, 23);
        calendar.set(Calendar.MINUTE, 59);
        calendar.set(Calendar.SECOND, 59);
        calendar.set(Calendar.MILLISECOND, 0);
      }

      calendar.set(Calendar.DAY_OF_WEEK, day);

      Date date = calendar.getTime();
      ls[i] = date.getTime();
    }
    return ls;
  }

}
