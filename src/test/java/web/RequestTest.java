/*
 * Exercises the web package through the helpers inherited from Container. Each test assigns s_page
 * a lambda that builds a response from the Request r, then fetches a path through get, open and
 * body or through HTTPConnection, and compares the text, headers or status. Because s_page is
 * shared static state, an assignment governs the requests made after it, so a test can reassign it
 * between fetches to check a second page. Cookies from one response are carried to the next
 * request by hand through cookies().
 */
package web;

import static org.junit.Assert.*;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.Calendar;

import javax.net.ssl.SSLException;

import org.junit.Test;
import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

public class RequestTest extends Container {
	/**
	 * Target for getEnum: e=LARGE maps to LARGE, while the lowercase "small" in errorPaths yields
	 * null.
	 */
	enum Size { SMALL, LARGE }

	/** "name=value" pairs of the response's Set-Cookie headers, joined for a Cookie header. */
	private static String cookies(HttpURLConnection connection) {
		// Keeps only the text before the first ';' of each header, dropping attributes such as
		// Path: headers "a=1; Path=/" and "b=2" give "a=1; b=2". The response must carry at least
		// one Set-Cookie header.
		StringBuilder s = new StringBuilder();
		for (String cookie : connection.getHeaderFields().get("Set-Cookie"))
			s.append(s.length() > 0 ? "; " : "").append(cookie.split(";")[0]);
		return s.toString();
	}

	@Test
	public void selects() throws Exception {
		s_page = r -> {
			// setAllowNoSelection puts a blank option ahead of the "any" option from
			// addFirstOption. Value "2" is selected, so pick sets selectedIndex 3 (blank 0, any 1,
			// a 2, b 3).
			new Select("s", new String[] { "a", "b" }, new String[] { "1", "2" }).addFirstOption("any", "0").setAllowNoSelection(true).setSelectedOption(null, "2").setSelectFuncName("pick").write(r);
			// The selection is read from the cookie the request sends as my_c, so y is selected.
			// Without that cookie, x is selected instead.
			new Select("c", new String[] { "x", "y" }).setCookie("my c").write(r);
			// With setIgnoreValues the radios carry no value attribute, so the selection is
			// matched by the text "q".
			new Select("r", new String[] { "p", "q" }).setType(Select.Type.RADIO).setIgnoreValues(true).setSelectedOption("q", null).write(r);
			// The apostrophe in "it's" is escaped as \' inside the script's texts array.
			new Select("auto", new String[] { "it's", "b" }).setType(Select.Type.AUTO_COMPLETE).write(r);
			// A Select with no options writes nothing: the expected page ends with the
			// autocomplete script.
			new Select("none").write(r);
		};
		String style = " class=\"form-control\" style=\"display:inline;font-size:inherit;height:inherit;width:inherit;\">";
		assertEquals("<select name=\"s\" id=\"s\"" + style + "<option value=\"\"> </option><option value=\"0\">any</option><option value=\"1\">a</option>"
				+ "<option selected=\"selected\" value=\"2\">b</option><script>pick=function(){$('s').selectedIndex=3}</script></select>"
				+ "<select name=\"c\" id=\"c\" onchange=\"cookie_set('my c',this.options[this.selectedIndex].text,true);\"" + style + "<option>x</option><option selected=\"selected\">y</option></select>"
				+ "<label class=\"radio-inline\"><input name=\"r\" id=\"r\" type=\"radio\" name=\"r\" />p</label>&nbsp;<label class=\"radio-inline\"><input type=\"radio\" name=\"r\" checked=\"\" />q</label>&nbsp;"
				+ "<input type=\"hidden\" name=\"auto\" /><input id=\"auto\" type=\"text\" class=\"form-control\" style=\"display:inline;font-size:inherit;width:inherit;\" />"
				+ "<script>new Auto($('auto'),{texts:['it\\'s','b'],limit:true})</script>", new HTTPConnection(s_url + "/").setCookie("my_c=y").getString());
		// without the cookie the first option is taken
		assertTrue(get("/").contains("<option selected=\"selected\">x</option><option>y</option>"));

		// a radio's cookie holds the value its onclick stored
		s_page = r -> new Select("travel", new String[] { "Walk", "Cycle", "Drive" }, new String[] { "w", "c", "d" }).setType(Select.Type.RADIO).setCookie("travel").write(r);
		// The cookie holds the value c, not the label. The radio with value c is checked, and the
		// label text "c" never appears.
		String radios = new HTTPConnection(s_url + "/").setCookie("travel=c").getString();
		assertTrue(radios, radios.contains("value=\"c\" checked=\"\" />Cycle</label>&nbsp;<label") && !radios.contains(">c</label>"));
	}

	@Test
	public void pageHead() throws Exception {
		s_page = r -> {
			Head head = new Head(r, "Title");
			// Relative names resolve under the context /app with js/ or css/ and a suffix added:
			// menu becomes /app/js/menu.js. Names starting with '/' go straight after the context:
			// /lib/x becomes /app/lib/x.js.
			head.favIcon().javascriptInclude("menu").javascriptInclude("/lib/x").styleSheet("site").styleSheet("/s/y").style("p{}");
			// Closing the head opens the body and writes the context script before any body text.
			head.close();
			r.writer.write("body");
			r.close();
		};
		assertEquals("<!DOCTYPE html><html><head><meta contentType=\"text/html;charset=UTF-8\"><title>Title</title><link rel=\"shortcut icon\" href=\"/app/favicon.ico\" type=\"image/x-icon\" />"
				+ "<script src=\"https://ajax.googleapis.com/ajax/libs/mootools/1.5.1/mootools-yui-compressed.js\"></script><script src=\"/app/js/menu.js\"></script><script src=\"/app/lib/x.js\"></script>"
				+ "<link rel=\"stylesheet\" href=\"/app/css/site.css\" type=\"text/css\" /><link rel=\"stylesheet\" href=\"/app/s/y.css\" type=\"text/css\" /><style>p{}</style>"
				+ "<meta http-equiv=\"cache-control\" content=\"no-cache\" /></head><body><script>var context='/app'</script>body</body></html>", get("/"));
	}

	@Test
	public void downloads() throws Exception {
		// td(null) writes an empty cell and tr ends a row with a newline. So a, empty, c gives
		// "a\t\tc\n", and the second tr, with no cells, adds no blank line.
		s_page = r -> new Download("report", r).td("a").td(null).td("c").tr().tr().td("d").tr();
		HttpURLConnection connection = open("/", null);
		assertEquals("a\t\tc\nd\n", body(connection));
		Calendar c = Calendar.getInstance();
		// The file name ends with today's date as four-digit year, two-digit month and two-digit
		// day.
		assertEquals(String.format("attachment; filename=\"report%1$tY%1$tm%1$td.txt\"", c), connection.getHeaderField("Content-disposition"));
		assertTrue(connection.getContentType().startsWith("application/octet-stream"));
	}

	@Test
	public void requestParameters() throws Exception {
		s_page = r -> {
			// i=x='7' yields 7: the text after '=' is taken and the single quotes are stripped.
			// f=bad falls back to 1.5, and the absent "missing" falls back to 3.
			r.writer.write(r.getInt("i", 0)).write(' ').write(r.getInt("missing", 3)).write(' ').write(r.getDouble("d", 0)).write(' ').write(r.getFloat("f", 1.5f)).write(' ');
			// s takes good-bye by the same '=' rule. The empty "blank" takes its default "def".
			// getParameter trims " t " to "t".
			r.writer.write(r.getString("s", null)).write(' ').write(r.getString("blank", "def")).write(' ').write(r.getParameter("t")).write(' ');
			// getEnum on s gives null because good-bye is not a Size. getParameterValues collects
			// v0 to v2 and skips the absent v1, giving [a, c].
			r.writer.write(r.getEnum("e", Size.class)).write(' ').write(String.valueOf(r.getEnum("s", Size.class))).write(' ').write(r.getParameterValues("v", 3)).write(' ');
			r.setParameter("n", "1");
			r.deleteParameter("d");
			// The array names parameters to leave out. Every other parameter is listed, d was
			// deleted and n was added, so only n=1 remains.
			r.writer.write(r.getQueryString(new String[] { "i", "f", "s", "blank", "t", "e", "v0", "v2" })).write(' ').write(r.getParameter("d") == null);
		};
		assertEquals("7 3 2.5 1.5 good-bye def t LARGE null [a, c] n=1 true", get("/?i=x%3D'7'&d=2.5&f=bad&s=goodbye%3D'good-bye'&blank=&t=+t+&e=LARGE&v0=a&v2=c"));
	}
	@Test
	public void fileUploads() throws Exception {
		// For a file field, getParameter returns the file name and getFileItem its contents. The
		// UTF-8 body decodes "name" to Zoë.
		s_page = r -> r.writer.write(r.isMultipart()).write(' ').write(r.getParameter("title")).write(' ').write(r.getParameter("pic")).write(' ')
				.write(r.getFileItem("pic").getString()).write(' ').write(r.isFileParameter("pic")).write(' ').write(r.isFileParameter("title")).write(' ')
				.write(r.isFileParameter("none")).write(' ').write(r.getParameter("name").equals("Zo\u00eb"));
		HttpURLConnection connection = open("/", null);
		connection.setDoOutput(true);
		// The boundary here must match the --XyZ separators in the body. The final separator
		// --XyZ-- ends the body.
		connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=XyZ");
		OutputStream out = connection.getOutputStream();
		out.write(("--XyZ\r\nContent-Disposition: form-data; name=\"title\"\r\n\r\nHi\r\n"
				+ "--XyZ\r\nContent-Disposition: form-data; name=\"name\"\r\n\r\nZo\u00eb\r\n"
				+ "--XyZ\r\nContent-Disposition: form-data; name=\"pic\"; filename=\"a.txt\"\r\nContent-Type: text/plain\r\n\r\nhello\r\n--XyZ--\r\n").getBytes("UTF-8"));
		out.close();
		assertEquals("true Hi a.txt hello true false false true", body(connection));
		s_page = r -> {
			// On a plain GET, isMultipart is false and there is no file item.
			r.writer.write(r.isMultipart()).write(' ').write(r.getFileItem("pic") == null).write(' ').write(r.isFileParameter("pic")).write(' ');
			// A parameter added by setParameter is a plain value, never a file item.
			r.setParameter("t", "x");
			r.writer.write(r.getFileItem("t") == null).write(' ').write(r.isFileParameter("t"));
		};
		assertEquals("false true false true false", get("/"));
	}

	@Test
	public void cookiesSessionAndRoles() throws Exception {
		s_page = r -> {
			r.setCookie("my name", "v1", false);
			// getState(Table.class, "sort") reads the attribute stored under "Table:sort", so the
			// class name and ':' prefix the key.
			r.setSessionAttribute("Table:sort", "up");
			r.setSessionAttribute("Table:page", 2);
			r.setSessionFlag("flag", true);
			r.writer.write(r.getState(Table.class, "sort")).write(' ').write(r.testSessionFlag("flag")).write(' ').write(r.testSessionFlag("other")).write(' ').write(r.userHasRole("admin"));
		};
		// The connection is kept so its Set-Cookie headers can carry the cookie and session to the
		// second request.
		HttpURLConnection connection = open("/", null);
		assertEquals("up true false false", body(connection));
		s_page = r -> {
			r.writer.write(r.getCookieValue("my name")).write(' ').write(String.valueOf(r.getCookieValue("none"))).write(' ').write(r.getSessionAttribute("Table:page")).write(' ');
			// Removes every attribute whose key starts with "Table:", so sort reads back null.
			// Before this, page still gave 2.
			r.removeSessionAttributes("Table:");
			r.removeSessionAttribute("flag");
			r.writer.write(String.valueOf(r.getState(Table.class, "sort"))).write(' ').write(r.testSessionFlag("flag"));
			// With null, debug adds nothing: the expected text ends after "false".
			r.debug(null);
		};
		assertEquals("v1 null 2 null false", body(open("/", cookies(connection))));
	}

	@Test
	public void requestPaths() throws Exception {
		// Segments come back decoded ("b c"); -1 counts from the end; index 2 is past the end and
		// gives null. getURL keeps the context and encoding, and ensureProtocol adds scheme and
		// host.
		s_page = r -> r.writer.write(r.getPathSegment(0)).write('|').write(r.getPathSegment(1)).write('|').write(r.getPathSegment(-1)).write('|').write(String.valueOf(r.getPathSegment(2))).write('|')
				.write(r.getURL()).write('|').write(r.getURL().ensureProtocol(r.request)).write('|').write(r.getContext()).write('|').write(r.getBaseFilePath());
		assertEquals("a|b c|b c|null|/app/a/b%20c?x=1|" + s_url + "/a/b%20c?x=1|/app|" + s_base.getPath(), get("/a/b%20c?x=1"));
	}

	@Test
	public void browserTime() throws Exception {
		s_page = r -> r.writer.write(r.getDiffHours()).write(' ').write(Util.diffHours(r.newCalendar(), Calendar.getInstance())).write(' ').write(r.getSessionAttribute("hours_adjust"));
		Calendar browser = Calendar.getInstance();
		browser.add(Calendar.HOUR_OF_DAY, 3);
		// Calendar.MONTH is zero-based and is sent as is. The browser clock runs 3 hours ahead, so
		// the difference is 3, and it is stored in the session as hours_adjust.
		String datehours = browser.get(Calendar.YEAR) + "-" + browser.get(Calendar.MONTH) + "-" + browser.get(Calendar.DAY_OF_MONTH) + "-" + browser.get(Calendar.HOUR_OF_DAY);
		assertEquals("3 3 3", body(open("/", "datehours=" + datehours)));
		s_page = r -> r.writer.write(r.getDiffHours()).write(' ').write(String.valueOf(r.getSessionAttribute("hours_adjust")));
		// This request carries neither the datehours cookie nor the earlier session, so there is
		// no adjustment.
		assertEquals("0 null", get("/"));
	}

	@Test
	public void httpClient() throws Exception {
		s_page = r -> {
			// POST requests echo their form values and cookie; every other method gets the XML
			// list.
			if (r.request.getMethod().equals("POST")) {
				r.writer.write(r.getString("name", null)).write(',').write(r.getInt("n", 0)).write(',').write(r.getCookieValue("c"));
				return;
			}
			XMLWriter xml = new XMLWriter(r.response.getWriter());
			xml.writeXMLFirstLine().setAttribute("n", "1").tagOpen("list");
			// Tag text is written as given, so "a &amp; b" is not escaped a second time.
			xml.tag("item", "a &amp; b").tag("item", "c");
			xml.tagClose();
		};
		HTTPConnection connection = new HTTPConnection(s_url + "/x");
		String xml = connection.getString();
		assertEquals("<?xml version=\"1.0\" encoding=\"utf-8\"?><list n=\"1\"><item>a &amp; b</item><item>c</item></list>", xml);
		// The search starts at the given index. From the first "</item>" the next item holds c.
		assertEquals("c", connection.getTagContents(xml.indexOf("</item>"), "item"));
		assertNull(connection.getTagContents(0, "none"));
		try {
			// The https URL is used as given, so TLS meets the plain HTTP server.
			new HTTPConnection(s_url.replace("http:", "https:")).getString();
			fail("no TLS");
		} catch (SSLException e) {
			// the https URL was taken as it is, so TLS met a plain HTTP server
		}
		BufferedReader reader = new HTTPConnection(s_url.substring(7) + "/x").getReader();
		assertEquals("<?xml version=\"1.0\" encoding=\"utf-8\"?>", reader.readLine());
		reader.close();

		final StringBuilder seen = new StringBuilder();
		new HTTPConnection(s_url + "/x").parseXML(new DefaultHandler() {
			@Override
			public void startElement(String uri, String local_name, String name, Attributes attributes) {
				// Only list has attributes, giving [list1]. The SAX parser decodes &amp; to &.
				seen.append('[').append(name).append(attributes.getLength() > 0 ? attributes.getValue("n") : "").append(']');
			}

			@Override
			public void characters(char[] ch, int start, int length) {
				seen.append(ch, start, length);
			}
		});
		assertEquals("[list1][item]a & b[item]c", seen.toString());

		// The form body is decoded, so "+" becomes a space, and the set cookie reaches the POST
		// branch.
		assertEquals("a b,2,v", new HTTPConnection(s_url + "/x").setCookie("c=v").postString("name=a+b&n=2"));
		// No cookie is sent, so nothing follows the last comma.
		reader = new HTTPConnection(s_url + "/x").postReader("name=z");
		assertEquals("z,0,", reader.readLine());
		reader.close();
	}

	@Test
	public void errorPaths() throws Exception {
		s_page = r -> r.writer.write("parsed");
		HttpURLConnection connection = open("/", null);
		connection.setDoOutput(true);
		connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=XyZ");
		OutputStream out = connection.getOutputStream();
		// The body stops without a closing boundary, so parsing fails and the server answers with
		// status 500.
		out.write("--XyZ\r\nContent-Disposition: form-data; name=\"title\"\r\n\r\nno end".getBytes("UTF-8"));
		out.close();
		assertEquals(500, connection.getResponseCode());

		s_page = r -> r.debug(new IllegalStateException("bad"));
		try {
			new HTTPConnection(s_url + "/").getString();
			fail("no error status");
		} catch (IOException e) {
			// HTTPConnection turns the error status into an IOException whose message contains the
			// code.
			assertTrue(e.getMessage(), e.getMessage().contains("500"));
		}
		s_page = r -> {
			// debug writes a report headed by the exception's null message and its class, then
			// rethrows wrapped with e as the cause.
			IllegalStateException e = new IllegalStateException();
			try {
				r.debug(e);
			} catch (RuntimeException thrown) {
				r.writer.write(String.valueOf(thrown.getCause() == e));
			}
		};
		String report = get("/");
		assertTrue(report, report.startsWith("null<br />java.lang.IllegalStateException") && report.endsWith("true"));

		s_page = r -> r.writer.write(r.getInt("n", -1)).write(' ').write(r.getDouble("n", -2)).write(' ').write(String.valueOf(r.getEnum("e", Size.class)));
		// An empty n gives the numeric defaults.
		assertEquals("-1 -2.0 null", get("/?n=&e=small"));
		// nothing after '=', or only its quote
		s_page = r -> r.writer.write(r.getInt("a", -1)).write(' ').write(r.getDouble("b", -2)).write(' ').write(r.getFloat("a", -3)).write(' ').write(r.getString("s", "d")).write('|');
		// a ends at '=' and b holds only a quote, so the numbers take their defaults. s=abc= gives
		// an empty string rather than "d", unlike the empty "blank" above.
		assertEquals("-1 -2.0 -3.0 |", get("/?a=x%3D&b=x%3D'&s=abc%3D"));
	}
}
