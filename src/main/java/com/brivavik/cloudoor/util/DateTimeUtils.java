package com.brivavik.cloudoor.util;

/**
 * Date checks on the server's time texts.
 */
public class DateTimeUtils {

    private DateTimeUtils() {
    }

    /**
     * Whether the time (as the server writes it, see DateUtils3) is now or later.
     */
    public static boolean isFuture(String date) {
        return DateUtils3.isFuture(date);
    }
}
