/*
 * Converts "yyyy-MM-dd HH:mm:ss" strings to epoch milliseconds and turns them into Chinese display
 * text. formatRelative parses the string and has relativeDayInfo compare it with the current
 * moment. It then picks a phrase from the type code CalendarTime reports for the given range.
 * formatDate renders milliseconds as a plain date, and all of the work uses the device's default
 * time zone and locale.
 */
package com.brivavik.cloudoor.util;

import android.annotation.SuppressLint;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

@SuppressLint("DefaultLocale")
public class DateUtils3 {

    /**
     * Unparseable input is printed and yields 0, so a bad string acts as the epoch start in every
     * caller, e.g. isFuture then returns false.
     */
    public static long parseTimestamp(String date) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date dateTime = null;
        try {
            dateTime = sdf.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return dateTime == null ? 0 : dateTime.getTime();
    }

    public static boolean isFuture(String date) {
        long milisDiff = parseTimestamp(date) - System.currentTimeMillis();
        // A difference of exactly zero still counts as future.
        return milisDiff >= 0 ? true : false;
    }

    public static String formatRelative(String source, int range) {
        String res = null;
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(parseTimestamp(source));
        CalendarTime time = relativeDayInfo(parseTimestamp(source), range);
        // Only ranges 17 and 18 produce text; any other range, or a type code not listed under the
        // chosen range, leaves res null for the caller.
        switch (range) {
            case 17:
                switch (time.getType()) {
                    case 2:
                        res = String.format("%d分钟前", time.getElapsed());
                        break;
                    case 3:
                        res = String.format("%d小时前", time.getElapsed());
                        break;
                    case 4:
                        // Any elapsed count other than 1 is shown as two days ago, whatever its
                        // actual value.
                        if (time.getElapsed() == 1) {
                            res = "1天前";
                        } else {
                            res = "2天前";
                        }
                        break;
                    default:
                        break;
                }
                break;
            case 18:
                switch (time.getType()) {
                    case 7:
                        StringBuilder sb1 = new StringBuilder();
                        // Hour is unpadded and minute padded to two digits, e.g. hour 9 and minute
                        // 5 give "9:05".
                        sb1.append(time.getHour()).append(":").append(String.format("%02d", time.getMinute()));
                        res = sb1.toString();
                        break;
                    case 8:
                        res = "昨天";
                        break;
                    case 9:
                        res = "前天";
                        break;
                    case 16:
                        StringBuilder sb2 = new StringBuilder();
                        // Month is shifted by one for display while day is used as is, e.g. month
                        // 2 and day 7 give "3月7日".
                        sb2.append(time.getMonth() + 1).append("月").append(time.getDay()).append("日");
                        res = sb2.toString();
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
        return res;
    }

    /**
     * Builds one CalendarTime for now and one for source, then lets updateElapsed set the source's
     * type and elapsed fields relative to now for the given range.
     */
    private static CalendarTime relativeDayInfo(long source, int range) {
        Calendar cal = Calendar.getInstance();
        CalendarTime sourceTime = new CalendarTime(cal);

        cal = Calendar.getInstance();
        cal.setTimeInMillis(source);
        CalendarTime targetTime = new CalendarTime(cal);

        targetTime.updateElapsed(sourceTime, range);
        return targetTime;
    }

    /**
     * Calendar.MONTH is zero-based, hence the +1; in a UTC zone, source 0 gives "1970-01-01".
     */
    public static String formatDate(long source) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(source);
        return String.format("%04d-%02d-%02d", cal.get(Calendar.YEAR),
                cal.get(Calendar.MONTH) + 1, cal.get(Calendar.DATE));
    }
}
