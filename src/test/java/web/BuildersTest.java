package web;

import static org.junit.Assert.*;

import java.io.File;

import org.junit.Test;

public class BuildersTest {

	@Test
	public void urlBuilding() {
		String plain = "abc";
		assertSame(plain, URLStringBuilder.encode(plain));
		assertEquals("a%23%25%26%27%3D%3Fb", URLStringBuilder.encode("a#%&'=?b"));
		assertEquals("/p?x=1&q=a%26b", new URLStringBuilder("/p").append('?').append("x=1").set("q", "a&b").toString());
		assertEquals("/p?n=7", new URLStringBuilder("/p").set("n", 7).toString());
		assertEquals("http://example.com/p", new URLStringBuilder("example.com/p").ensureProtocol(null).toString());
		assertEquals("a%3Db", new Option("A", "a=b").getValue());
		assertNull(new Option("A", null).getValue());
	}

	@Test
	public void pathAndListBuilding() {
		char sep = File.separatorChar;
		assertEquals("data" + sep + "x" + sep + "3", new FilePathStringBuilder("data").append("x").append(3).toString());
		assertEquals("data/x", new FilePathStringBuilder("data/").append("x").toString());
		assertEquals("x", new FilePathStringBuilder(null).append("x").toString());
		DelimetedStringBuilder list = new DelimetedStringBuilder(", ").append("a").append(null).append("b");
		assertEquals("a, b", list.toString());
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
		assertArrayEquals(new String[] { "reindex", "all" }, getClass().getMethod("task").getAnnotation(AdminTask.class).value());
		assertEquals(0, getClass().getMethod("plainTask").getAnnotation(AdminTask.class).value().length);
		assertNull(getClass().getMethod("urlBuilding").getAnnotation(AdminTask.class));
	}
}
