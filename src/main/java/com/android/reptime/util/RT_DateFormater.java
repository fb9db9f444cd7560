package com.android.reptime.util;

import java.text.DateFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Date text as stored in the local database: zero-padded MM/dd/yyyy (the report SQL cuts it by
 * position). The parsers also read the date-time text the main-office server returns.
 */
public class RT_DateFormater {
    private static final String DATE_FORMAT = "MM/dd/yyyy";
    private static final String DATE_TIME_FORMAT = "MM/dd/yyyy HH:mm:ss";
    /** Server text, e.g. "2017-03-01 00:00:00.0" (the fraction is ignored) or "2017-03-01". */
    private static final String[] SERVER_FORMATS = {"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd"};

    /** The date as MM/dd/yyyy, or "" for null. */
    public static String format(Date date) {
        if (date == null) {
            return "";
        }
        return new SimpleDateFormat(DATE_FORMAT, Locale.US).format(date);
    }

    /** The date and time for log lines, e.g. 03/01/2017 14:05:09. */
    public static String formatWithTime(Date date) {
        return new SimpleDateFormat(DATE_TIME_FORMAT, Locale.US).format(date);
    }

    /** Reads what format writes (M/d/yyyy also works), then the server's date-time text. */
    public static Date parse(CharSequence text) throws ParseException {
        return parseFirst(text == null ? null : text.toString(), DATE_FORMAT, SERVER_FORMATS[0], SERVER_FORMATS[1]);
    }

    /** Reads the server's date-time text, then what format writes. */
    public static Date parseDateTime(String text) throws ParseException {
        return parseFirst(text, SERVER_FORMATS[0], SERVER_FORMATS[1], DATE_FORMAT);
    }

    /** Null text (a NULL column from the server) fails like unreadable text. */
    private static Date parseFirst(String text, String... patterns) throws ParseException {
        if (text == null) {
            throw new ParseException("No date text", 0);
        }
        ParseException failure = null;
        for (String pattern : patterns) {
            try {
                return new SimpleDateFormat(pattern, Locale.US).parse(text.trim());
            } catch (ParseException e) {
                failure = e;
            }
        }
        throw failure;
    }

    /** The date at midnight from a day, a 0-based month (as DatePicker gives) and a year. */
    public static Date makeDate(int dayOfMonth, int month0, int year) {
        Calendar cal = Calendar.getInstance();
        cal.clear();
        cal.set(year, month0, dayOfMonth);
        return cal.getTime();
    }

    /** The short month name for 1..12, e.g. 1 gives "Jan"; "" outside that range. */
    public static String monthNumericToText(int month) {
        if (month < 1 || month > 12) {
            return "";
        }
        return new DateFormatSymbols(Locale.US).getShortMonths()[month - 1];
    }
}
