/*
 * Checks HTMLWriter's output against exact strings or required fragments, each test on a fresh
 * StringWriter. It covers element and link helpers, form inputs, script output, and the mode that
 * writes the next tag as a JavaScript function.
 */
package web;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileWriter;
import java.io.StringWriter;
import java.util.Calendar;

import org.junit.Test;

public class HTMLWriterTest {
	private StringWriter m_out = new StringWriter();
	private HTMLWriter m_w = new HTMLWriter(m_out);

	@Test
	public void htmlElements() throws Exception {
		// Relative image names get this prefix; img with its own folder uses that folder with "/"
		// added instead.
		m_w.setImagesDir("/app/images/");
		m_w.a("Home", "/");
		// The attribute goes only on the next tag opened: the link from aOpen gets class x and
		// later tags do not.
		m_w.setAttribute("class", "x");
		m_w.aOpen("/p");
		m_w.write("P").tagClose();
		m_w.aOnClick("Go", "go();");
		m_w.aButton("B");
		m_w.buttonIconOnClick("ok", "save()");
		m_w.h1("T");
		m_w.br().hr().nbsp().img("x.png").img("y.png", "/i");
		m_w.imgHover("a.gif", "b.gif");
		m_w.expander("More", "m");
		// The quotes in the url and title sit inside JavaScript strings, so they come out as \'.
		m_w.componentOpen("c1", "/u?a='b'", "it's");
		m_w.tagClose();
		m_w.addStyle("color:red");
		// Both pending styles are joined with ";" onto the next tag, with no trailing ";".
		m_w.addStyle("margin:0");
		m_w.tag("p", "s");
		assertEquals("<a href=\"/\">Home</a><a class=\"x\" href=\"/p\">P</a><a onclick=\"go();return false;\" href=\"#\">Go</a>"
				+ "<a class=\"btn btn-default btn-xs\" href=\"#\">B</a>"
				+ "<button onclick=\"save();return false;\" class=\"btn btn-default btn-xs\"><span class=\"glyphicon glyphicon-ok\" style=\"padding-bottom:2px\"></span></button>"
				+ "<h1>T</h1><br /><hr />&nbsp;<img src=\"/app/images/x.png\" border=\"0\" /><img src=\"/i/y.png\" border=\"0\" />"
				+ "<img src=\"/app/images/a.gif\" border=\"0\" onmouseover=\"this.src='/app/images/b.gif'\" onmouseout=\"this.src='/app/images/a.gif'\" />"
				+ "<a href=\"#\" onclick=\"expand_collapse(this,'m','/app/images/');return false;\"><img src=\"/app/images/expand.gif\" border=\"0\" /> More</a>"
				+ "<div id=\"c_c1\"><script>$('c_c1').pushUrl('/u?a=\\'b\\'','it\\'s');</script>\n</div>"
				+ "<p style=\"color:red;margin:0\">s</p>", m_out.toString());

		File file = File.createTempFile("lines", ".txt");
		file.deleteOnExit();
		FileWriter fw = new FileWriter(file);
		fw.write("one\ntwo\n");
		fw.close();
		// Clearing the buffer makes the startsWith check below see only the file and exception
		// output.
		m_out.getBuffer().setLength(0);
		// Each line of the file is written followed by <br />; the exception then gives its
		// message and its trace, line by line, in the same form.
		m_w.fileContents(file.getPath());
		m_w.write(new Exception("boom"));
		assertTrue(m_out.toString(), m_out.toString().startsWith("one<br />two<br />boom<br />java.lang.Exception: boom"));
	}

	@Test
	public void formInputs() throws Exception {
		m_w.formOpen("post", "/f");
		// The quote in the value is escaped as &quot;, and the size also sets maxlength.
		m_w.textInput("n", "5", "v\"q");
		m_w.passwordInput("p");
		m_w.hiddenInput("h", "a<b");
		m_w.fileInput("f");
		m_w.checkbox("c", "Label", true, false);
		m_w.checkboxGroupButtons("cls");
		m_w.radioButton("r", "One", "1", true, "x()");
		// The value "b" selects the second button; labels and values are matched by position.
		m_w.radioButtons("rr", new String[] { "A", "B" }, new String[] { "a", "b" }, "b", null);
		m_w.radioButtonInline("ri", "L", null, false, null);
		m_w.select("s", new String[] { "a", "b" }, "b");
		// The & in the value is escaped, and a selected option here writes selected="selected".
		m_w.option("T", "v&", true);
		m_w.dateInput("d", "1/2/2026");
		Calendar time = Calendar.getInstance();
		// Noon and 5 minutes on the 12-hour clock, so the selects show 12, 05 and PM; minutes are
		// zero-padded.
		time.set(2026, 0, 1, 12, 5);
		m_w.timeInput("t", time);
		m_w.textAreaOpen("ta", "3", "40");
		m_w.write("x").tagClose();
		m_w.textAreaExpanding("te", null, "a<b");
		// The value 5 goes into the hidden input and the slider's initialStep.
		m_w.slider("sl", null, null, "5");
		m_w.submit("go", "Go");
		// This tagClose ends the form, the last tag still open.
		m_w.tagClose();
		m_w.close();
		String html = m_out.toString();
		for (String part : new String[] { "<form method=\"post\" action=\"/f\">",
				"<input type=\"text\" name=\"n\" size=\"5\" maxlength=\"5\" value=\"v&quot;q\" class=\"form-control\"",
				"<input type=\"password\" name=\"p\" class=\"form-control\" style=\"width:inherit;\" autocomplete=\"off\" />",
				"<input type=\"hidden\" name=\"h\" value=\"a&lt;b\" />", "<input type=\"file\" name=\"f\"",
				"<label><input type=\"checkbox\" id=\"c\" name=\"c\" value=\"yes\" checked=\"\" /> Label</label>",
				"onclick=\"cb_set_all($(this).ancestor('FORM'),'cls',true);return false;\" class=\"btn btn-default btn-xs\" href=\"#\">set all</a>",
				"<input type=\"radio\" name=\"r\" value=\"1\" checked=\"\" onclick=\"x();return false;\" /> One </label>",
				"<input type=\"radio\" name=\"rr\" value=\"a\" />A</label><label class=\"radio-inline\"><input type=\"radio\" name=\"rr\" value=\"b\" checked=\"\" />B",
				"<label class=\"radio-inline\"><input type=\"radio\" name=\"ri\" />L</label>",
				"<option>a</option><option selected=\"\">b</option></select>", "<option selected=\"selected\" value=\"v&amp;\">T</option>",
				"<input type=\"text\" name=\"d\" size=\"11\" maxlength=\"11\" value=\"1/2/2026\"", "glyphicon-calendar",
				"<input type=\"hidden\" name=\"t\" />", "<option selected=\"\">12</option>", "<option selected=\"\">05</option>", "<option selected=\"\">PM</option>",
				"this.form.t.value=h+':'", "<textarea name=\"ta\" id=\"ta\" rows=\"3\" cols=\"40\" style=\"font-size:inherit\">x</textarea>",
				"<textarea class=\"form-control\" name=\"te\" id=\"te\" style=\"font-size:inherit\">a&lt;b</textarea></div><script>makeExpandingArea(",
				"<input type=\"hidden\" name=\"sl\" value=\"5\" id=\"sl slider_input\" /><div id=\"sl slider\" class=\"slider\"><div id=\"sl knob\" class=\"knob\"></div></div>",
				"initialStep:5", "<input class=\"btn btn-default btn-xs\" type=\"submit\" name=\"go\" value=\"Go\" /></form>" })
			assertTrue(part, html.contains(part));
	}

	@Test
	public void scriptsInAPage() throws Exception {
		// Nested scriptOpen and scriptClose calls write one script element: only the outer close
		// ends it.
		m_w.scriptOpen();
		m_w.scriptOpen().write("x").scriptClose();
		m_w.scriptClose();
		m_w.javascript("a()");
		// A function name already written makes javascriptFunction return false and write nothing.
		assertTrue(m_w.javascriptFunction("f", "x", "return x"));
		assertFalse(m_w.javascriptFunction("f", "y", "z"));
		// The prefix goes before every function name written after this.
		m_w.setFunctionPrefix("ns.");
		m_w.javascriptFunction("g", null, "1");
		m_w.scriptOpen();
		// Strings are single-quoted and escaped, nested arrays and Lists are written recursively,
		// and nothing separates one call's output from the next.
		m_w.javascriptArray(new int[] { 1, 2 }).javascriptArray(new Object[] { "a'b", new Object[] { "c" } }).javascriptArray(java.util.Arrays.asList("x", "y"));
		m_w.javascriptString("it's");
		m_w.scriptClose();
		// The link toggles the next sibling, which starts hidden, and swaps its own text between
		// show and hide.
		m_w.aShowHideOpen("show", "hide", "div");
		m_w.write("body").tagClose();
		m_w.buttonShowHideOpen("more", "less", "div");
		m_w.tagClose();
		assertEquals("<script>x</script>\n<script>a()</script>\n<script>f=function(x){return x}\n</script>\n<script>ns.g=function(){1}\n</script>\n"
				+ "<script>[1,2]['a\\'b',['c']]['x','y']'it\\'s'</script>\n"
				+ "<a onclick=\"if(this.nextSibling.style.display=='none'){this.firstChild.nodeValue='hide';this.nextSibling.style.display='';}else{this.firstChild.nodeValue='show';this.nextSibling.style.display='none';};return false;\" href=\"#\">show</a><div style=\"display:none\">body</div>"
				+ "<a onclick=\"if($(this).getNext().getStyle('display')=='none'){this.set('text','less');this.getNext().setStyle('display','');}else{this.set('text','more');this.getNext().setStyle('display','none');};return false;\" class=\"btn btn-default btn-xs\" href=\"#\">more</a><div style=\"display:none\"></div>",
				m_out.toString());
		// Backslash is doubled and the quote gets a backslash.
		assertEquals("a\\'b\\\\c", HTMLWriter.escapeJavascriptString("a'b\\c"));
	}

	@Test
	public void scriptModeBuildsTheCapturedTagAsAFunction() throws Exception {
		// The next tag is written as a JavaScript function that builds the element: attributes
		// become property assignments, a null value becomes 'yes', options become new Option
		// calls, and the tag's close ends the function and its script, so later tags are plain
		// HTML again.
		m_w.captureNextTagAsFunction("make");
		m_w.setAttribute("className", "c'd");
		m_w.setAttribute("disabled", null);
		m_w.tagOpen("div");
		m_w.option("O'k", "v", true);
		m_w.tagClose();
		m_w.tag("p", "after");
		m_w.close();
		assertEquals("<script>make=function(){var e=document.createElement('div')\ne.className='c\\'d'\ne.disabled='yes'\n"
				+ "e.options[e.options.length]=new Option('O\\'k','v')\ne.options[e.options.length-1].selected=true\n"
				+ "return e}\n</script>\n<p>after</p>", m_out.toString());
	}
}
