/*
 * Formats and parses dates with SimpleDateFormat, using the pattern constants below or patterns
 * passed in by the caller. The offset methods add a number of days to the current Calendar time
 * and format the result; getToday and getDateOffset use the Chinese month-day pattern.
 * reformatDate parses with one pattern and formats with another, and parseToMillis returns epoch
 * milliseconds. On a parse failure both print the stack trace and return null or 0. Each call
 * builds its own SimpleDateFormat with the default locale and time zone.
 */
package com.brivavik.cloudoor.util;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtils2 {

    // Marks parameters that take a date format pattern
    @Retention(RetentionPolicy.SOURCE)
    public @interface DateFormatMarker {}

    public static final String FORMAT_MONTH_DAY_CN = "MM月dd日";
    public static final String FORMAT_MONTH_DAY_TIME_CN = "MM月dd日 HH:mm";
    /**
     * "aa" is the am/pm marker, which reformatDate turns into Chinese words.
     */
    public static final String FORMAT_MONTH_DAY_TIME_AMPM_CN = "MM月dd日 aah:mm";
    public static final String FORMAT_DATE_CN = "yyyy年MM月dd日";
    public static final String FORMAT_SLASH_DATETIME = "yyyy/MM/dd HH:mm";
    public static final String FORMAT_DATETIME = "yyyy-MM-dd HH:mm:ss";

    /**
     * Formats today's date, for example "12月12日".
     *
     * @return Today string
     */
    public static String getToday() {
        return getDateOffset(0);
    }

    public static String getTodayFormatted(@DateFormatMarker String format) {
        return getDateOffsetFormatted(0, format);
    }

    /**
     * @param calulator 0 = today; 1 = tomorrow; -1 = yesterday
     */
    public static String getDateOffset(int calulator) {
        return getDateOffsetFormatted(calulator, FORMAT_MONTH_DAY_CN);
    }

    public static String getDateOffsetFormatted(int calulator, @DateFormatMarker String format) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(format);
        Calendar calendar = Calendar.getInstance();
        // Calendar.add rolls over month and year, so on December 31 an offset of 1 gives "01月01日".
        calendar.add(Calendar.DATE, calulator);
        return simpleDateFormat.format(calendar.getTime());
    }

    public static String formatTimestamp(long timestamp, @DateFormatMarker String format) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(format);
        return simpleDateFormat.format(new Date(timestamp));
    }

    /**
     * @param sourceDate string create from sourceFormat
     * @return string with targetFormat, or null if sourceDate can't be parsed
     */
    public static String reformatDate(String sourceDate, @DateFormatMarker String sourceFormat,
            @DateFormatMarker String targetFormat) {
        SimpleDateFormat parser = new SimpleDateFormat(sourceFormat);
        SimpleDateFormat formatter = new SimpleDateFormat(targetFormat);
        String reformatted = null;
        try {
            reformatted = formatter.format(parser.parse(sourceDate));
            // The AM/PM replacement happens only here, not in formatTimestamp or the offset
            // methods.
            reformatted = reformatted.replace("AM", "上午");
            reformatted = reformatted.replace("PM", "下午");
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return reformatted;
    }

    /**
     * @param sourceDate string create from format
     * @return millis from sourceDate with format, or 0 if it can't be parsed
     */
    public static long parseToMillis(String sourceDate, @DateFormatMarker String format) {
        // Stays 0 when parsing fails.
        long time = 0;
        SimpleDateFormat parser = new SimpleDateFormat(format);
        try {
            time = parser.parse(sourceDate).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return time;
    }

}
