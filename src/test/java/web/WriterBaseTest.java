/*
 * Checks XMLWriter and WriterBase by writing into a StringWriter and comparing the text. It covers
 * relative times, currency, percent and date formatting, pending attributes, tag marks, escaping
 * and indentation. pin fixes the default time zone to UTC and the locale to US before any test so
 * formatted values do not vary, and unpin restores the saved defaults after the class.
 */
package web;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.StringWriter;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class WriterBaseTest {
	/**
	 * Defaults saved by pin so that unpin can put them back.
	 */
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
		// clear zeroes seconds and milliseconds; month is zero-based, as with Calendar.MARCH.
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
		// Thirty seconds back is under a minute, hence "just now".
		assertEquals("just now", timeAgo(new Timestamp(t - 30000L), now));
		assertEquals("1 minute", timeAgo(new Timestamp(t - 60000L), now));
		assertEquals("5 minutes", timeAgo(new Timestamp(t - 300000L), now));
		assertEquals("2 hours", timeAgo(new Timestamp(t - 7200000L), now));
		// The previous date gives "yesterday" with the time in US format.
		assertEquals("yesterday at 12:05 PM", timeAgo(at(2026, Calendar.MARCH, 9, 12, 5), now));
		// 39 hours back but two dates back: not "yesterday"
		assertEquals("March 8 at 11:00 PM", timeAgo(at(2026, Calendar.MARCH, 8, 23, 0), now));
		// A timestamp from another year adds the year.
		assertEquals("December 25, 2025 at 9:30 AM", timeAgo(at(2025, Calendar.DECEMBER, 25, 9, 30), now));

		StringWriter s = new StringWriter();
		XMLWriter w = new XMLWriter(s);
		// writeDate defaults to the US short form, M/d/yyyy.
		w.writeCurrency(1234.5).space().writePercent(0.25).space().writeDate(at(2026, Calendar.MARCH, 9, 0, 0));
		// The new format applies only to later writes; the earlier date keeps 3/9/2026.
		w.setDateFormat(new java.text.SimpleDateFormat("yyyy-MM-dd")).space().writeDate(at(2026, Calendar.MARCH, 9, 0, 0));
		assertEquals("$1,234.50 25% 3/9/2026 2026-03-09", s.toString());
	}
	enum Size { SMALL }

	@Test
	public void xmlAndTagBookkeeping() throws Exception {
		StringWriter s = new StringWriter();
		XMLWriter w = new XMLWriter(s);
		w.writeXMLFirstLine();
		// Pending attributes follow the tag's own text, and the quote is escaped as &quot;.
		w.setAttribute("id", "a\"b").setAttribute("n", 2);
		int mark = w.tagOpen("list kind=\"x\"");
		w.tag("item", "one").tag("empty");
		// The char range from index 1, length 2, writes "bc".
		w.write('c').write(1).write(1.5).write(2.5f).write(Size.SMALL).write((Object) Boolean.TRUE).write(new char[] { 'a', 'b', 'c' }, 1, 2);
		w.write(new ByteArrayInputStream("in".getBytes()));
		File file = File.createTempFile("text", ".txt");
		file.deleteOnExit();
		FileWriter fw = new FileWriter(file);
		fw.write("<f>");
		fw.close();
		// The file's contents come out escaped, followed by a newline.
		w.write(file, true);
		w.tagsCloseTo(mark);
		w.tagOpen("a");
		// pushTag records b without writing it, so only "</b>" appears when it is closed.
		w.pushTag("b");
		try {
			// close refuses while tags are open and names the innermost one.
			w.close();
			fail("closed with open tags");
		} catch (RuntimeException e) {
			assertEquals("tag b was not closed", e.getMessage());
		}
		w.tagsCloseAll();
		w.close();
		assertEquals("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<list kind=\"x\" id=\"a&quot;b\" n=\"2\"><item>one</item><empty />"
				+ "c11.52.5SMALLtruebcin&lt;f&gt;\n</list><a></b></a>", s.toString());
	}

	@Test
	public void marksCloseDownToTheirTag() throws Exception {
		StringWriter s = new StringWriter();
		XMLWriter w = new XMLWriter(s);
		w.tagOpen("a");
		int mark = w.tagOpen("b");
		// Marks count from 0: a is 0 and b is 1, so c is 2 and d is 3.
		assertEquals(1, mark);
		w.tagOpen("c");
		assertEquals(3, w.pushTag("d"));
		// Closes d, c and b, the tag at the mark included, leaving only a open.
		w.tagsCloseTo(mark);
		try {
			// Only a, at mark 0, is still open, so mark 1 has nothing to close.
			w.tagsCloseTo(1);
			fail("nothing to close");
		} catch (RuntimeException e) {
			assertEquals("unable to close tag", e.getMessage());
		}
		w.tagClose();
		assertEquals("<a><b><c></d></c></b></a>", s.toString());
	}

	@Test
	public void pendingAttributesGoOnTheNextTagOnly() throws Exception {
		StringWriter s = new StringWriter();
		XMLWriter w = new XMLWriter(s);
		w.setAttribute("class", "a");
		// addToAttribute appends to a pending value, or starts one when absent.
		w.addToAttribute("class", " b").addToAttribute("style", "x");
		assertTrue(w.attributeIsSet("style"));
		w.tag("p");
		// Pending attributes are cleared once a tag uses them, so q gets none.
		assertFalse(w.attributeIsSet("class"));
		w.tag("q");
		assertEquals("<p class=\"a b\" style=\"x\" /><q />", s.toString());
	}

	@Test
	public void escapeAndIndent() throws Exception {
		String plain = "plain";
		// Text with nothing to escape comes back as the same instance.
		assertSame(plain, WriterBase.escape(plain));
		assertNull(WriterBase.escape(null));
		assertEquals("a&lt;b&amp;c&gt;", WriterBase.escape("a<b&c>"));
		StringWriter s = new StringWriter();
		// With indent on, each tag starts its own line and children are indented one tab.
		XMLWriter w = new XMLWriter(s).setIndent(true);
		w.tagOpen("a");
		w.tag("c");
		w.tagClose();
		assertEquals("<a>\n\t<c />\n</a>\n", s.toString());
	}
}
