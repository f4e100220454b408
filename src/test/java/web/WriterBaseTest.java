package web;

import static org.junit.Assert.*;

import java.io.StringWriter;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class WriterBaseTest {
	private static TimeZone s_time_zone;
	private static Locale s_locale;

	@BeforeClass
	public static void pin() {
		s_time_zone = TimeZone.getDefault();
		s_locale = Locale.getDefault();
		TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
		Locale.setDefault(Locale.US);
	}

	@AfterClass
	public static void unpin() {
		TimeZone.setDefault(s_time_zone);
		Locale.setDefault(s_locale);
	}

	private static Timestamp at(int year, int month, int day, int hour, int minute) {
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(year, month, day, hour, minute);
		return new Timestamp(c.getTimeInMillis());
	}

	private static String timeAgo(Timestamp timestamp, Calendar now) throws Exception {
		StringWriter s = new StringWriter();
		new XMLWriter(s).writeTimeAgo(timestamp, now);
		return s.toString();
	}

	@Test
	public void valueFormatting() throws Exception {
		Calendar now = Calendar.getInstance();
		now.setTimeInMillis(at(2026, Calendar.MARCH, 10, 14, 0).getTime());
		long t = now.getTimeInMillis();
		assertEquals("just now", timeAgo(new Timestamp(t - 30000L), now));
		assertEquals("1 minute", timeAgo(new Timestamp(t - 60000L), now));
		assertEquals("5 minutes", timeAgo(new Timestamp(t - 300000L), now));
		assertEquals("2 hours", timeAgo(new Timestamp(t - 7200000L), now));
		assertEquals("yesterday at 12:05 PM", timeAgo(at(2026, Calendar.MARCH, 9, 12, 5), now));
		// 39 hours back but two dates back: not "yesterday"
		assertEquals("March 8 at 11:00 PM", timeAgo(at(2026, Calendar.MARCH, 8, 23, 0), now));
		assertEquals("December 25, 2025 at 9:30 AM", timeAgo(at(2025, Calendar.DECEMBER, 25, 9, 30), now));

		StringWriter s = new StringWriter();
		XMLWriter w = new XMLWriter(s);
		w.writeCurrency(1234.5).space().writePercent(0.25).space().writeDate(at(2026, Calendar.MARCH, 9, 0, 0));
		w.setDateFormat(new java.text.SimpleDateFormat("yyyy-MM-dd")).space().writeDate(at(2026, Calendar.MARCH, 9, 0, 0));
		assertEquals("$1,234.50 25% 3/9/2026 2026-03-09", s.toString());
	}
}
