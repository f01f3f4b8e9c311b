/*
 * Checks the helpers the screens use for input checks and time text: phone and password rules,
 * display length and abbreviation in InputValidator, relative times and the future check in
 * DateUtils3, and pattern conversion in DateUtils2. The expected values are built from the current
 * clock with stamp, midnight and ago. The assertions therefore hold whenever the tests run, not
 * only at fixed instants.
 */
package com.brivavik.cloudoor.data;

import com.brivavik.cloudoor.AppTestSupport;
import com.brivavik.cloudoor.CloudoorTestRunner;
import com.brivavik.cloudoor.util.CalendarTime;
import com.brivavik.cloudoor.util.DateUtils2;
import com.brivavik.cloudoor.util.DateUtils3;
import com.brivavik.cloudoor.util.InputValidator;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The rules the screens check input and show times by: InputValidator (register, login, reset,
 * lend key), DateUtils3 / CalendarTime (topic and comment times, coupon expiry) and DateUtils2
 * (event, bill and key dates).
 */
@RunWith(CloudoorTestRunner.class)
public class RulesTest {

    @Rule
    public final AppTestSupport app = new AppTestSupport();

    /**
     * Renders a calendar in the yyyy-MM-dd HH:mm:ss form handed to DateUtils3; milliseconds are
     * dropped.
     */
    static String stamp(Calendar calendar) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(calendar.getTime());
    }

    /** Midnight, days before today. */
    static Calendar midnight(int daysAgo) {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        // Clearing to midnight first and then stepping back whole days keeps each stamp at 0:00 of
        // its day, which the CALENDAR_FORMAT cases depend on.
        c.add(Calendar.DATE, -daysAgo);
        return c;
    }

    /**
     * A negative amount moves forward in time: ago(HOUR_OF_DAY, -2) is two hours ahead, used for
     * the future check.
     */
    static Calendar ago(int field, int amount) {
        Calendar c = Calendar.getInstance();
        c.add(field, -amount);
        return c;
    }

    @Test
    public void mobilesAndPasswordsAreCheckedAsTheFormsNeed() {
        // A valid phone here is 11 digits starting with 1. A leading 2, ten or twelve digits, or a
        // letter each fail.
        assertTrue(InputValidator.isValidPhone("13800000001"));
        assertFalse(InputValidator.isValidPhone("23800000001"));
        assertFalse(InputValidator.isValidPhone("1380000000"));
        assertFalse(InputValidator.isValidPhone("138000000012"));
        assertFalse(InputValidator.isValidPhone("1380000000a"));
        // Passwords must be 6 to 20 characters: 5 and 21 fail, 6 and 20 pass, and null gives false
        // instead of throwing.
        assertFalse(InputValidator.isValidPassword("abc12"));
        assertTrue(InputValidator.isValidPassword("abc123"));
        assertTrue(InputValidator.isValidPassword("abcdefghij0123456789"));
        assertFalse(InputValidator.isValidPassword("abcdefghij0123456789x"));
        assertFalse(InputValidator.isValidPassword(null));
        // Two Latin letters plus two Chinese characters give 4, so every character counts as one.
        assertEquals(4, InputValidator.getDisplayLength("ab云门"));
        // abbreviate keeps the first n characters and adds an ellipsis only when the text is
        // longer than n.
        assertEquals("abc\u2026", InputValidator.abbreviate("abcdef", 3));
        assertEquals("abc", InputValidator.abbreviate("abc", 3));
    }

    @Test
    public void postTimesAreShownRelativeToNow() {
        // As TopicAdapter shows a topic's time (17) and CommentAdapter a comment's (18).
        assertEquals("5分钟前", DateUtils3.formatRelative(stamp(ago(Calendar.MINUTE, 5)), CalendarTime.ELAPSED_FORMAT));
        assertEquals("3小时前", DateUtils3.formatRelative(stamp(ago(Calendar.HOUR_OF_DAY, 3)), CalendarTime.ELAPSED_FORMAT));
        // Thirty hours back reads as 1天前, so elapsed days are whole days rounded down.
        assertEquals("1天前", DateUtils3.formatRelative(stamp(ago(Calendar.HOUR_OF_DAY, 30)), CalendarTime.ELAPSED_FORMAT));

        // CALENDAR_FORMAT shows today as a clock time, one and two days back as 昨天 and 前天, and
        // older days as month and day.
        assertEquals("0:00", DateUtils3.formatRelative(stamp(midnight(0)), CalendarTime.CALENDAR_FORMAT));
        assertEquals("昨天", DateUtils3.formatRelative(stamp(midnight(1)), CalendarTime.CALENDAR_FORMAT));
        assertEquals("前天", DateUtils3.formatRelative(stamp(midnight(2)), CalendarTime.CALENDAR_FORMAT));
        Calendar older = midnight(5);
        assertEquals((older.get(Calendar.MONTH) + 1) + "月" + older.get(Calendar.DATE) + "日",
                DateUtils3.formatRelative(stamp(older), CalendarTime.CALENDAR_FORMAT));

        // As the coupon lists tell an expired advert.
        assertTrue(DateUtils3.isFuture(stamp(ago(Calendar.HOUR_OF_DAY, -2))));
        // isFuture is true only for a later instant; two hours ago and an unparsable string both
        // give false.
        assertFalse(DateUtils3.isFuture(stamp(ago(Calendar.HOUR_OF_DAY, 2))));
        assertFalse(DateUtils3.isFuture("not a date"));
        // formatDate(0) is the epoch day as seen in the default time zone, so the expectation is
        // formatted the same way.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date(0L)), DateUtils3.formatDate(0L));
    }

    @Test
    public void datesAreReformattedForTheScreensWithChineseHalfDayNames() {
        // The AM/PM Chinese pattern turns 14:05 into 下午2:05, a half-day marker followed by an
        // unpadded 12-hour hour.
        assertEquals("12月15日 下午2:05", DateUtils2.reformatDate("2026-12-15 14:05:00",
                DateUtils2.FORMAT_DATETIME, DateUtils2.FORMAT_MONTH_DAY_TIME_AMPM_CN));
        assertEquals("2026年01月02日", DateUtils2.reformatDate("2026-01-02 09:00:00",
                DateUtils2.FORMAT_DATETIME, DateUtils2.FORMAT_DATE_CN));
        // Unparsable input gives null from reformatDate but 0 from parseToMillis.
        assertNull(DateUtils2.reformatDate("yesterday", DateUtils2.FORMAT_DATETIME, DateUtils2.FORMAT_DATE_CN));
        assertEquals(0, DateUtils2.parseToMillis("yesterday", DateUtils2.FORMAT_DATETIME));

        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DATE, 1);
        // getDateOffset and getToday both use the zero-padded MM月dd日 pattern.
        assertEquals(new SimpleDateFormat("MM月dd日").format(tomorrow.getTime()), DateUtils2.getDateOffset(1));
        assertEquals(new SimpleDateFormat("MM月dd日").format(new Date()), DateUtils2.getToday());
        // Round trip: the slash form is parsed to millis and formatted back in FORMAT_DATETIME,
        // with the seconds filled in as 00.
        long millis = DateUtils2.parseToMillis("2026/12/15 14:05", DateUtils2.FORMAT_SLASH_DATETIME);
        assertEquals("2026-12-15 14:05:00", DateUtils2.formatTimestamp(millis, DateUtils2.FORMAT_DATETIME));
    }
}
