/*
 * Checks the string builders, Option and the AdminTask annotation by comparing what they produce
 * with fixed strings. Each test builds its objects fresh, so the tests share no state.
 */
package web;

import static org.junit.Assert.*;

import java.io.File;
import java.lang.reflect.Proxy;

import javax.servlet.http.HttpServletRequest;

import org.junit.Test;

public class BuildersTest {

	@Test
	public void urlBuilding() {
		String plain = "abc";
		// assertSame rather than assertEquals: a string with nothing to encode must come back as
		// the very same object.
		assertSame(plain, URLStringBuilder.encode(plain));
		assertEquals("a%23%25%26%27%3D%3Fb", URLStringBuilder.encode("a#%&'=?b"));
		assertEquals("/p?x=1&q=a%26b", new URLStringBuilder("/p").append('?').append("x=1").set("q", "a&b").toString());
		URLStringBuilder url = new URLStringBuilder("/p").set("n", 7);
		// Calling toString twice and comparing catches a toString that changes the builder it
		// reads.
		assertEquals(url.toString(), url.toString());
		assertEquals("/p?n=7", url.toString());
		assertEquals("http://example.com/p", new URLStringBuilder("example.com/p").ensureProtocol(null).toString());
		// a path takes the scheme and host of the request
		HttpServletRequest https = (HttpServletRequest) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { HttpServletRequest.class },
				(proxy, method, args) -> new StringBuffer("https://h.example:8443/a/b"));
		// The proxy answers every method with one StringBuffer, so the expected result shows
		// ensureProtocol taking scheme, host and port from the request URL and dropping its path
		// /a/b.
		assertEquals("https://h.example:8443/p", new URLStringBuilder("/p").ensureProtocol(https).toString());
		assertEquals("a%3Db", new Option("A", "a=b").getValue());
		assertNull(new Option("A", null).getValue());
	}

	@Test
	public void pathAndListBuilding() {
		char sep = File.separatorChar;
		assertEquals("data" + sep + "x" + sep + "3", new FilePathStringBuilder("data").append("x").append(3).toString());
		// A base that already ends in "/" gets no separator added, so the result is "data/x" on
		// any platform.
		assertEquals("data/x", new FilePathStringBuilder("data/").append("x").toString());
		assertEquals("x", new FilePathStringBuilder(null).append("x").toString());
		DelimetedStringBuilder list = new DelimetedStringBuilder(", ").append("a").append(null).append("b");
		assertEquals("a, b", list.toString());
		// The null entry adds neither text nor delimiter, so the length is 4, that of "a, b".
		assertEquals(4, list.length());
	}

	@AdminTask({ "reindex", "all" })
	public void task() {
	}

	@AdminTask
	public void plainTask() {
	}

	@Test
	public void adminTaskIsReadAtRunTime() throws Exception {
		// getAnnotation can only see AdminTask if it is kept at run time, so this line fails
		// unless the annotation has runtime retention.
		assertArrayEquals(new String[] { "reindex", "all" }, getClass().getMethod("task").getAnnotation(AdminTask.class).value());
		// A bare @AdminTask must give an empty array, not null.
		assertEquals(0, getClass().getMethod("plainTask").getAnnotation(AdminTask.class).value().length);
		assertNull(getClass().getMethod("urlBuilding").getAnnotation(AdminTask.class));
	}
}
