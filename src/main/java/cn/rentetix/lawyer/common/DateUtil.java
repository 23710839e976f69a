/*
 * Formats and parses dates and times through shared SimpleDateFormat instances, and turns a
 * compact date plus time into a day-offset label. formatDate reuses a shared formatter when the
 * pattern text matches one it knows, and builds a new one otherwise. parseDate turns a
 * ParseException into null, and both getRelativeDays and parseDateTime check for that.
 * getRelativeDays joins the compact date and time, parses them with compactDateTimeFormat, and
 * passes the millisecond gap to describeDayOffset.
 */
package cn.rentetix.lawyer.common;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateUtil {
    public static SimpleDateFormat localeDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
    public static final SimpleDateFormat monthDayFormat = new SimpleDateFormat("MM-dd");
    public static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    public static final SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    public static final SimpleDateFormat fileTimestampFormat = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss_S");
    public static final SimpleDateFormat dateTimeMillisFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.S");
    public static final SimpleDateFormat slashDateTimeFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
    public static final SimpleDateFormat monthDayTimeFormat = new SimpleDateFormat("MM-dd HH:mm:ss");
    public static final SimpleDateFormat dateHourMinuteFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
    public static final SimpleDateFormat compactDateTimeFormat = new SimpleDateFormat("yyyyMMddHHmm");
    public static final SimpleDateFormat compactDateFormat = new SimpleDateFormat("yyyyMMdd");

    /**
     * Reads the current time and formats it as yyyyMMdd. formatDate does not match that pattern,
     * so each call builds a fresh formatter.
     */
    public static String getCurrentCompactDate() {
        Date date = Calendar.getInstance(Locale.getDefault()).getTime();
        return formatDate(date, "yyyyMMdd");
    }

    public static String formatCompactDate(Date date) {
        return formatDate(date, "yyyyMMdd");
    }

    public static String getCurrentCompactTime() {
        Date date = Calendar.getInstance(Locale.getDefault()).getTime();
        return formatDate(date, "HHmmss");
    }

    public static String formatCompactTime(Date date) {
        return formatDate(date, "HHmmss");
    }

    /**
     * Expects dateStr as yyyyMMdd and timeStr as HHmmss or HHmm. Any other time length, a null
     * argument or an unparsable date gives an empty string.
     */
    public static String getRelativeDays(String dateStr, String timeStr) {
        if (dateStr != null && timeStr != null) {
            Date currentTime = new Date();
            Date compareTime = null;
            // Seconds are dropped so the joined text fits yyyyMMddHHmm: "143005" becomes "1430".
            if (timeStr.length() == 6) {
                compareTime = parseDate(dateStr + timeStr.substring(0, 4), compactDateTimeFormat);
            } else if (timeStr.length() == 4) {
                compareTime = parseDate(dateStr + timeStr, compactDateTimeFormat);
            } else {
                return "";
            }
            if (compareTime == null) {
                return "";
            }
            long result = compareTime.getTime() - currentTime.getTime();
            return describeDayOffset(result);
        } else {
            return "";
        }
    }

    /**
     * Divides by one day in milliseconds (86400000) and truncates toward zero, so any gap under a
     * full day in either direction gives 今天. Example: 129600000 ms (36 h) gives 1 and yields 1天后,
     * while -90000000 ms gives -1 and yields 1天前.
     */
    public static String describeDayOffset(long milliseconds) {
        long dayCount = milliseconds / 86400000L;
        if (dayCount == 0L) {
            return "今天";
        } else {
            // The count is printed without its sign; the suffix added below carries the direction.
            String days = String.valueOf(Math.abs(dayCount));
            StringBuilder resultBuilder = new StringBuilder();
            resultBuilder.append(days);
            resultBuilder.append("天");
            if (milliseconds > 0L) {
                resultBuilder.append("后");
            } else {
                resultBuilder.append("前");
            }

            return resultBuilder.toString();
        }
    }

    /**
     * A null date gives an empty string, and a null or empty pattern falls back to yyyy-MM-dd
     * HH:mm:ss. Patterns are compared as exact strings, so the same pattern written with different
     * spacing goes to the new-formatter branch.
     */
    public static String formatDate(Date date, String patten) {
        if (date == null) {
            return "";
        } else if (!TextUtils.isEmpty(patten) && patten.length() != 0) {
            if ("yyyy-MM-dd".equals(patten)) {
                return dateFormat.format(date);
            } else if ("MM-dd".equals(patten)) {
                return monthDayFormat.format(date);
            } else if ("yyyy-MM-dd HH:mm:ss".equals(patten)) {
                return dateTimeFormat.format(date);
            } else if ("yyyy-MM-dd HH:mm:ss.S".equals(patten)) {
                return dateTimeMillisFormat.format(date);
            } else if ("yyyy/MM/dd HH:mm:ss".equals(patten)) {
                return slashDateTimeFormat.format(date);
            } else if ("yyyy_MM_dd_HH_mm_ss_S".equals(patten)) {
                return fileTimestampFormat.format(date);
            } else if ("MM-dd HH:mm:ss".equals(patten)) {
                return monthDayTimeFormat.format(date);
            } else if ("yyyy-MM-dd HH:mm".equals(patten)) {
                return dateHourMinuteFormat.format(date);
            } else {
                // Unknown patterns, including the compact yyyyMMdd and HHmmss used above, get a
                // new formatter in the default locale. An invalid pattern makes the constructor
                // throw IllegalArgumentException.
                SimpleDateFormat sdf = new SimpleDateFormat(patten);
                return sdf.format(date);
            }
        } else {
            return dateTimeFormat.format(date);
        }
    }

    /**
     * Returns the current time when yyyymmdd is empty or not 8 characters long, and null when it
     * fails to parse. When hhmmss is not exactly 6 characters it returns midnight of that day.
     * Non-digit time characters make Integer.valueOf throw NumberFormatException.
     */
    public static Date parseDateTime(String yyyymmdd, String hhmmss) {
        Date date;
        if (!TextUtils.isEmpty(yyyymmdd) && yyyymmdd.length() == 8) {
            date = parseDate(yyyymmdd, compactDateFormat);
            if (date != null && !TextUtils.isEmpty(hhmmss) && hhmmss.length() == 6) {
                String hh = hhmmss.substring(0, 2);
                String mm = hhmmss.substring(2, 4);
                String ss = hhmmss.substring(4, 6);
                date.setHours(Integer.valueOf(hh));
                date.setMinutes(Integer.valueOf(mm));
                date.setSeconds(Integer.valueOf(ss));
            }
        } else {
            date = new Date();
        }

        return date;
    }

    /**
     * Prints the ParseException and returns null, so every caller has to check the result for
     * null.
     */
    public static Date parseDate(String dateStr, SimpleDateFormat fmt) {
        try {
            return fmt.parse(dateStr);
        } catch (ParseException pe) {
            pe.printStackTrace();
            return null;
        }
    }
}
