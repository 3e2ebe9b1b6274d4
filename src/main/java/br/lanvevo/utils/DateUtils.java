/*
 * Formats and parses dates with SimpleDateFormat patterns, returning null rather than failing on
 * null, empty or unparsable input. It also tests whether an instant falls today or yesterday by
 * comparing calendar year and day of year in the default time zone.
 */
package br.lanvevo.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Date formatting with SimpleDateFormat patterns.
 */
public class DateUtils {

    /**
     * Null for a null date.
     */
    public static String toString(Date date, String pattern) {
        return toString(date, pattern, Locale.getDefault());
    }

    public static String toString(Date date, String pattern, Locale locale) {
        if (date == null) {
            return null;
        }
        // A new formatter per call, since SimpleDateFormat instances are not thread-safe.
        return new SimpleDateFormat(pattern, locale).format(date);
    }

    /**
     * Null for an empty or unparsable string.
     */
    public static Date toDate(String s, String pattern) {
        if (StringUtils.isEmpty(s)) {
            return null;
        }
        try {
            // Parsing starts at the beginning of the string and may stop before its end, so
            // trailing text after a match is ignored.
            return new SimpleDateFormat(pattern, Locale.getDefault()).parse(s);
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * The current date and time as "dd/MM/yyyy HH:mm:ss".
     */
    public static String getDate() {
        return toString(new Date(), "dd/MM/yyyy HH:mm:ss");
    }

    public static boolean isToday(long millis) {
        return isSameDay(millis, Calendar.getInstance());
    }

    public static boolean isYesterday(long millis) {
        Calendar yesterday = Calendar.getInstance();
        // Subtracting through DAY_OF_YEAR rolls across years, so on January 1 this is December 31
        // of the previous year.
        yesterday.add(Calendar.DAY_OF_YEAR, -1);
        return isSameDay(millis, yesterday);
    }

    private static boolean isSameDay(long millis, Calendar day) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(millis);
        // Both fields must match, so day 100 of two different years is not the same day.
        return c.get(Calendar.YEAR) == day.get(Calendar.YEAR) && c.get(Calendar.DAY_OF_YEAR) == day.get(Calendar.DAY_OF_YEAR);
    }
}
