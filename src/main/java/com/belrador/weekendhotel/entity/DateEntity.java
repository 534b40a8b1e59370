/*
 * Holds a day and turns it into a Calendar, or into a year-month-day text without zero padding.
 */
package com.belrador.weekendhotel.entity;

import java.util.Calendar;

/**
 * A day: year as Date.getYear() gives it (the year minus 1900), month 1-based, day of the month.
 */
public class DateEntity {
	public int year;
	public int month;
	public int day;

	public Calendar getDate() {
		Calendar cal = Calendar.getInstance();
		// Clearing first zeroes the time of day.
		cal.clear();
		cal.set(year + 1900, month - 1, day);
		return cal;
	}

	@Override
	public String toString() {
		return (year + 1900) + "-" + month + "-" + day;
	}
}
