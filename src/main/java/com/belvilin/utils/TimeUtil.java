package com.belvilin.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Formats the times the server sends as strings of epoch seconds (a value above 10^11 is taken as
 * milliseconds). A value that is not a number gives "" (or false).
 */
public class TimeUtil {

    private static long toMillis(String time) {
        if (time == null) {
            return -1;
        }
        try {
            long value = Long.parseLong(time.trim());
            return value > 100000000000L ? value : value * 1000;
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private static String format(String time, String pattern) {
        long millis = toMillis(time);
        if (millis < 0) {
            return "";
        }
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(millis));
    }

    /**
     * Whether now lies within [start, end].
     */
    public static boolean getCurrentTime(String start, String end) {
        long startMillis = toMillis(start);
        long endMillis = toMillis(end);
        if (startMillis < 0 || endMillis < 0) {
            return false;
        }
        long now = System.currentTimeMillis();
        return now >= startMillis && now <= endMillis;
    }

    /** "yyyy-MM-dd HH:mm" */
    public static String getDateTimeFromSecond(String time) {
        return format(time, "yyyy-MM-dd HH:mm");
    }

    /** "HH:mm" of a chat message. */
    public static String getHhMm(String time) {
        return format(time, "HH:mm");
    }

    /** "HH:mm" */
    public static String getHourAndMinute(String time) {
        return format(time, "HH:mm");
    }

    /** "MM月dd日" */
    public static String getMmDd(String time) {
        return format(time, "MM月dd日");
    }

    /** "MM-dd" */
    public static String getMm_Dd(String time) {
        return format(time, "MM-dd");
    }

    /**
     * A duration in seconds (as a string) as "mm:ss", or "HH:mm:ss" from one hour on.
     */
    public static String getTimeFromSecond(String seconds) {
        try {
            return parseSecondToTime(Long.parseLong(seconds.trim()));
        } catch (RuntimeException e) {
            return "";
        }
    }

    /**
     * A duration in seconds as "mm:ss", or "HH:mm:ss" from one hour on.
     */
    public static String parseSecondToTime(long seconds) {
        if (seconds < 0) {
            seconds = 0;
        }
        long hours = seconds / 3600;
        long minutes = seconds % 3600 / 60;
        long secs = seconds % 60;
        if (hours > 0) {
            return String.format(Locale.US, "%02d:%02d:%02d", hours, minutes, secs);
        }
        return String.format(Locale.US, "%02d:%02d", minutes, secs);
    }
}
