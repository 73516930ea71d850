/*
 * Converts UTC seconds to the start of their half hour, hour or day, and formats times. Local
 * values always use the zone's offset at the instant concerned. `floorMod` and `floorDiv` keep
 * results right for times before 1970. Each format call builds its own `SimpleDateFormat` in the
 * US locale.
 */
package com.braranex.android.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Time helpers for the guide and its neighbours. All times are UTC seconds; local values are taken
 * in the time zone passed in (usually the set-top box's).
 */
public class TimeUtils {

    private static final long SEC_PER_HALF_HOUR = 30 * 60;
    private static final long SEC_PER_HOUR = 60 * 60;
    private static final long SEC_PER_DAY = 24 * SEC_PER_HOUR;

    public static long nowUtcSec() {
        return System.currentTimeMillis() / 1000;
    }

    /**
     * The guide grid's origin: now, floored to the half hour.
     */
    public static long gridOriginUtcSec() {
        return floorToHalfHour(nowUtcSec());
    }

    public static long floorToHalfHour(long utcSec) {
        // 10:44:59 floors to 10:30:00, and `floorMod` keeps negative times on the earlier boundary
        // too.
        return utcSec - Math.floorMod(utcSec, SEC_PER_HALF_HOUR);
    }

    public static long roundToHalfHour(long utcSec) {
        // Adding 15 minutes before flooring rounds to the nearest half hour: 10:14 gives 10:00 and
        // 10:15 gives 10:30.
        return floorToHalfHour(utcSec + SEC_PER_HALF_HOUR / 2);
    }

    /**
     * Start of the hour holding utcSec, in the given zone.
     */
    public static long hourStart(long utcSec, TimeZone tz) {
        long local = utcSec + offsetSec(utcSec, tz);
        // Works in local time, so zones with half-hour offsets get their own hours: at UTC+5:30,
        // 10:00 UTC is 15:30 local and the result is 09:30 UTC.
        return utcSec - Math.floorMod(local, SEC_PER_HOUR);
    }

    /**
     * Local midnight of the day holding utcSec, in the given zone.
     */
    public static long getDayStart(long utcSec, TimeZone tz) {
        long local = utcSec + offsetSec(utcSec, tz);
        // On a day when clocks move from UTC-5 to UTC-4 during the night, local noon is 16:00 UTC.
        // Flooring with the noon offset gives 04:00 UTC, and the correction below adds one hour
        // for 05:00 UTC, which is local midnight.
        long dayStart = utcSec - Math.floorMod(local, SEC_PER_DAY);
        // The offset at midnight may differ (a daylight saving change during the day).
        return dayStart + offsetSec(utcSec, tz) - offsetSec(dayStart, tz);
    }

    /**
     * Local day number (days since 1970-01-01 in the given zone); equal for times on the same day.
     */
    public static long getDayIndex(long utcSec, TimeZone tz) {
        // `floorDiv` keeps days before 1970 on the earlier day instead of rounding toward zero.
        return Math.floorDiv(utcSec + offsetSec(utcSec, tz), SEC_PER_DAY);
    }

    public static String formatTime(long utcSec, TimeZone tz) {
        return format("h:mm a", utcSec, tz);
    }

    public static String formatTime(long utcSec) {
        return formatTime(utcSec, TimeZone.getDefault());
    }

    public static String formatDate(long utcSec, TimeZone tz) {
        return format("EEE, MMM d", utcSec, tz);
    }

    public static String formatDate(long utcSec) {
        return formatDate(utcSec, TimeZone.getDefault());
    }

    /**
     * Date and time with no characters that need URL encoding; sent as airDateTime.
     */
    public static String formatDateTime(long utcSec, TimeZone tz) {
        return format("yyyyMMddHHmm", utcSec, tz);
    }

    public static String formatUtcSec(long utcSec) {
        return formatUtcSec(utcSec, TimeZone.getTimeZone("UTC"));
    }

    public static String formatUtcSec(long utcSec, TimeZone tz) {
        return format("yyyy-MM-dd HH:mm:ss z", utcSec, tz);
    }

    /**
     * A count of seconds as H:MM:SS.
     */
    public static String formatTimestamp(long sec) {
        String sign = sec < 0 ? "-" : "";
        sec = Math.abs(sec);
        // 3725 gives "1:02:05" and -3725 gives "-1:02:05"; hours are not capped at 24.
        return String.format(Locale.US, "%s%d:%02d:%02d", sign, sec / 3600, (sec / 60) % 60, sec % 60);
    }

    /**
     * The current time in ISO 8601, UTC.
     */
    public static String getCurrentTimestamp() {
        // Passing fractional seconds keeps the milliseconds, which `format` multiplies back.
        return format("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", System.currentTimeMillis() / 1000.0, TimeZone.getTimeZone("UTC"));
    }

    private static long offsetSec(long utcSec, TimeZone tz) {
        // `getOffset` includes any daylight saving in force at that instant; the division drops
        // milliseconds.
        return tz.getOffset(utcSec * 1000) / 1000;
    }

    private static String format(String pattern, double utcSec, TimeZone tz) {
        // A fresh formatter per call because `SimpleDateFormat` is not thread-safe; the US locale
        // keeps AM/PM and day and month names in English.
        SimpleDateFormat dateFormat = new SimpleDateFormat(pattern, Locale.US);
        dateFormat.setTimeZone(tz);
        return dateFormat.format(new Date((long) (utcSec * 1000)));
    }
}
