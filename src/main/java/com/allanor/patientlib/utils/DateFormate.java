/*
 * Converts date strings between fixed patterns with SimpleDateFormat, and formats today, tomorrow
 * and yesterday. Each method builds new formatters on every call, so no formatter state is shared
 * between threads. The Parse methods and VisitDate pass ParseException on to the caller, while
 * AppStartDate and AppStartTime catch it and return an empty string. Output formatters use the
 * device's default locale and time zone. Only the parsers for the pattern with day and month names
 * are pinned to Locale.ENGLISH.
 */
package com.allanor.patientlib.utils;

import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public  class DateFormate {

    /**
     * The input needs English day and month names and a numeric offset for Z. The instant is
     * converted into the device time zone before the yyyy-MM-dd output, so near midnight the
     * printed day can differ from the day in the input.
     */
    public static String ParseDate(String value) throws ParseException {
        SimpleDateFormat inFormat = new SimpleDateFormat("E MMM dd HH:mm:ss Z yyyy", Locale.ENGLISH);
        SimpleDateFormat outFormat = new SimpleDateFormat("yyyy-MM-dd");
        Date date = null;
        date = inFormat.parse(value);
        return outFormat.format(date);
    }
    public static String ParseDate_MM(String value) throws ParseException {
        SimpleDateFormat inFormat = new SimpleDateFormat("E MMM dd HH:mm:ss Z yyyy", Locale.ENGLISH);
        SimpleDateFormat outFormat = new SimpleDateFormat("MM-dd-yyyy");
        Date date = null;
        date = inFormat.parse(value);
        return outFormat.format(date);
    }
    public static String ParseDate_DT(String value) throws ParseException {
        SimpleDateFormat inFormat = new SimpleDateFormat("E MMM dd HH:mm:ss Z yyyy", Locale.ENGLISH);
        SimpleDateFormat outFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        Date date = null;
        date = inFormat.parse(value);
        return outFormat.format(date);
    }

    /**
     * The output has a literal T between the date and the time, and its seconds are always 00
     * because the input pattern carries none.
     */
    public static String ParseDate_MMDDYYYYHHMM(String value) throws ParseException {
        SimpleDateFormat inFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        SimpleDateFormat outFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        Date date = null;
        date = inFormat.parse(value);
        return outFormat.format(date);
    }
    /**
     * Takes the same input as ParseDate but keeps the time, with a literal T and no zone suffix.
     */
    public static String VisitDate(String value) throws ParseException {
        SimpleDateFormat inFormat = new SimpleDateFormat("E MMM dd HH:mm:ss Z yyyy", Locale.ENGLISH);
        SimpleDateFormat outFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        Date date = null;
        date = inFormat.parse(value);
        return outFormat.format(date);
    }
    public static String ParseDate_MMDDYYYY(String value) throws ParseException {
        SimpleDateFormat inFormat = new SimpleDateFormat("yyyy-MM-dd");
        SimpleDateFormat outFormat = new SimpleDateFormat("MM-dd-yyyy");
        Date date = null;
        date = inFormat.parse(value);
        return outFormat.format(date);
    }

    /**
     * The input is month/day/year separated by slashes, which is what GetTomorrowDate,
     * GetYesterdayDate and AppStartDate produce, so their output can be passed back in here.
     */
    public static String ParseDate_v(String value) throws ParseException {
        SimpleDateFormat inFormat = new SimpleDateFormat("MM/dd/yyyy");
        SimpleDateFormat outFormat = new SimpleDateFormat("yyyy-MM-dd");
        Date date = null;
        date = inFormat.parse(value);
        return outFormat.format(date);
    }

    public static String GetTomorrowDate() {
        String day ="";
        try {
            Calendar c = Calendar.getInstance();
            // Adding to DAY_OF_YEAR rolls over the end of a month or year, because Calendar.add
            // adjusts the larger fields too.
            c.add(Calendar.DAY_OF_YEAR, 1);
            Date currentTime = c.getTime();
            SimpleDateFormat df = new SimpleDateFormat("MM/dd/yyyy");
            day = df.format(currentTime);
            Log.i("System out", "Tomorrow:" + day);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return day;
    }

    public static String GetYesterdayDate() {
        String day ="";
        try {
            Calendar c = Calendar.getInstance();
            // Under add, DATE behaves like DAY_OF_YEAR and steps one day back across the start of
            // a month or year.
            c.add(Calendar.DATE, -1);
            Date currentTime = c.getTime();
            SimpleDateFormat df = new SimpleDateFormat("MM/dd/yyyy");
            day = df.format(currentTime);
            Log.i("System out", "Yesterday:" + day);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return day;
    }
    /**
     * format can be any SimpleDateFormat pattern. An invalid pattern throws
     * IllegalArgumentException, which is caught here and yields an empty string.
     */
    public static String GetCurrentDate(String format) {
        String day ="";
        try {
            Date currentTime = Calendar.getInstance().getTime();
            SimpleDateFormat df = new SimpleDateFormat(format);
            day = df.format(currentTime);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return day;
    }

    public static String AppStartDate(String value)  {
        String date_string ="";
        try {
            SimpleDateFormat inFormat = new SimpleDateFormat("yyyy-MM-dd");
            SimpleDateFormat outFormat = new SimpleDateFormat("MM/dd/yyyy");
            Date date = null;
            date = inFormat.parse(value);
            date_string = outFormat.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date_string;
    }
    public static String AppStartTime(String value)  {
        String date_string ="";
        try {
            // Converts 24-hour HH:mm:ss to 12-hour time with an AM/PM marker. For example,
            // 14:05:00 becomes 02:05 PM in an English locale.
            SimpleDateFormat inFormat = new SimpleDateFormat("HH:mm:ss");
            SimpleDateFormat outFormat = new SimpleDateFormat("hh:mm a");
            Date date = null;
            date = inFormat.parse(value);
            date_string = outFormat.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date_string;
    }
}
