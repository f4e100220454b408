package web;

import java.text.DateFormatSymbols;
import java.time.LocalDate;
import java.util.Calendar;
import java.util.Locale;

/**
 * Date, time and array helpers used by the writers and Request.
 */
public class Util {

	/**
	 * Calendar days from b's date to a's date (a minus b), counting changes of date rather than
	 * 24-hour spans, so 23:00 yesterday seen at 01:00 today is 1.
	 */
	public static int diffDays(Calendar a, Calendar b) {
		long a_day = LocalDate.of(a.get(Calendar.YEAR), a.get(Calendar.MONTH) + 1, a.get(Calendar.DAY_OF_MONTH)).toEpochDay();
		long b_day = LocalDate.of(b.get(Calendar.YEAR), b.get(Calendar.MONTH) + 1, b.get(Calendar.DAY_OF_MONTH)).toEpochDay();
		return (int)(a_day - b_day);
	}//end diffDays

	/**
	 * Hours of a minus b, rounded to the nearest whole hour so the milliseconds between making
	 * two calendars do not drop an hour.
	 */
	public static int diffHours(Calendar a, Calendar b) {
		return (int)Math.round((a.getTimeInMillis() - b.getTimeInMillis()) / 3600000.0);
	}//end diffHours

	/**
	 * The full English name of a Calendar.MONTH value, e.g. 0 gives "January".
	 */
	public static String getMonthNameLong(int month) {
		return DateFormatSymbols.getInstance(Locale.ENGLISH).getMonths()[month];
	}//end getMonthNameLong

	/**
	 * The time of day as h:mm on the 12-hour clock, e.g. "9:05", followed by " AM" or " PM" when
	 * am_pm is true.
	 */
	public static String getTime(Calendar c, boolean am_pm) {
		int hour = c.get(Calendar.HOUR);
		int minute = c.get(Calendar.MINUTE);
		StringBuilder s = new StringBuilder();
		s.append(hour == 0 ? 12 : hour).append(':');
		if (minute < 10)
			s.append('0');
		s.append(minute);
		if (am_pm)
			s.append(c.get(Calendar.AM_PM) == Calendar.PM ? " PM" : " AM");
		return s.toString();
	}//end getTime

	/**
	 * Index of the first element equal to s, or -1 if there is none.
	 */
	public static int indexOf(String[] array, String s) {
		for (int i = 0; i < array.length; i++)
			if (s.equals(array[i]))
				return i;
		return -1;
	}//end indexOf

}//end class
