/*
 * Records a moment as a Calendar plus snapshot fields, and classifies how a later or earlier
 * CalendarTime relates to it. updateElapsed uses the Calendar for the millisecond difference but
 * uses the snapshot fields for time-of-day checks, so setters that change one side do not update
 * the other.
 */
package com.brivavik.cloudoor.util;

import java.util.Calendar;

public class CalendarTime {
	public static final int UNIT_MINUTE = 2;

	public static final int UNIT_HOUR = 3;

	public static final int UNIT_DAY = 4;

	public static final int SAME_DAY_LATER = 7;

	public static final int SAME_DAY_EARLIER = 8;

	public static final int NEXT_DAY_LATER = 9;

	public static final int MORE_THAN_TWO_DAYS = 16;

	public static final int ELAPSED_FORMAT = 17;

	public static final int CALENDAR_FORMAT = 18;

	/**
	 * updateElapsed stores a UNIT_ constant or a day-relation constant here, never a FORMAT value.
	 */
	private int type;

	private int elapsed;

	private int year;

	/**
	 * Zero-based, as Calendar.MONTH gives it: January is 0.
	 */
	private int month;

	private int day;

	private int hour;

	private int minute;

	private int second;

	private Calendar calendar;

	/**
	 * Leaves calendar null, so a calendar must be set before this object takes part in
	 * updateElapsed.
	 */
	public CalendarTime(int type) {
		this.type = type;
	}

	public CalendarTime(Calendar calendar) {
		this.calendar = calendar;
		this.year = calendar.get(Calendar.YEAR);
		this.month = calendar.get(Calendar.MONTH);
		this.day = calendar.get(Calendar.DATE);
		this.hour = calendar.get(Calendar.HOUR_OF_DAY);
		this.minute = calendar.get(Calendar.MINUTE);
		this.second = calendar.get(Calendar.SECOND);
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getElapsed() {
		return elapsed;
	}

	public void setElapsed(int elapsed) {
		this.elapsed = elapsed;
	}

	public int getYear() {
		return year;
	}

	public void setYear(int year) {
		this.year = year;
	}

	public int getMonth() {
		return month;
	}

	public void setMonth(int month) {
		this.month = month;
	}

	public int getDay() {
		return day;
	}

	public void setDay(int day) {
		this.day = day;
	}

	public int getHour() {
		return hour;
	}

	public void setHour(int hour) {
		this.hour = hour;
	}

	public int getMinute() {
		return minute;
	}

	public void setMinute(int minute) {
		this.minute = minute;
	}

	public int getSecond() {
		return second;
	}

	public void setSecond(int second) {
		this.second = second;
	}

	public Calendar getCalendar() {
		return calendar;
	}

	public void setCalendar(Calendar calendar) {
		this.calendar = calendar;
	}

	/**
	 * The difference is the argument minus this time, truncated to whole minutes, hours and days.
	 * In ELAPSED_FORMAT, 90 minutes gives UNIT_HOUR with elapsed 1, and 1500 minutes gives
	 * UNIT_DAY with elapsed 1. A negative difference gives UNIT_MINUTE with a negative count. Any
	 * other format value changes nothing.
	 */
	public void updateElapsed(CalendarTime calendarTime, int format) {
		long elapsedMinutes = (calendarTime.getCalendar().getTimeInMillis() - calendar.getTimeInMillis()) / (60 * 1000);
		long elapsedHours = elapsedMinutes / 60;
		long elapsedDays = elapsedHours / 24;
		switch (format) {
		case ELAPSED_FORMAT:
			if (elapsedMinutes < 60) {
				this.setType(UNIT_MINUTE);
				this.elapsed = (int) elapsedMinutes;
			} else if (elapsedHours < 24) {
				this.setType(UNIT_HOUR);
				this.elapsed = (int) (elapsedHours);
			} else {
				this.setType(UNIT_DAY);
				this.elapsed = (int) (elapsedDays);
			}
			break;
		case CALENDAR_FORMAT:
			// Zero or negative whole days are decided by comparing times of day.
			if (elapsedDays <= 0) {
				// Compares seconds since midnight taken from the snapshot fields, e.g. 08:30:00 is
				// 30600.
				if (calendarTime.getHour() * 3600 + calendarTime.getMinute() * 60 + calendarTime.getSecond() >= hour * 3600 + minute * 60 + second) {
					this.setType(SAME_DAY_LATER);
				} else {
					this.setType(SAME_DAY_EARLIER);
				}
			} else if (elapsedDays == 1) {
				// Only hours are compared here: 25 hours after 09:00 ends at 10:00, and 10 >= 9
				// gives SAME_DAY_EARLIER.
				if (calendarTime.getHour() >= hour) {
					this.setType(SAME_DAY_EARLIER);
				} else {
					this.setType(NEXT_DAY_LATER);
				}
			} else if (elapsedDays == 2 && calendarTime.getHour() >= hour) {
				this.setType(NEXT_DAY_LATER);
			} else {
				this.setType(MORE_THAN_TWO_DAYS);
			}
			break;
		default:
			break;
		}
	}
}
