package com.brivavik.cloudoor.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Formats the current time.
 */
public class DateUtils {

    private DateUtils() {
    }

    /**
     * The current local time in the given SimpleDateFormat pattern.
     */
    public static String formatCurrentTime(String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date());
    }
}
