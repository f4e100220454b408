/*
 * Builds HTML markup directly onto a Writer: links, Bootstrap-class buttons and form controls,
 * images, and inline script. Attributes set with setAttribute (and addStyle, which edits the same
 * pending lists) wait until the next tag writes them through writeAttributes. A nesting counter
 * makes scriptOpen emit "<script>" only at the outermost level and scriptClose emit "</script>"
 * only on return to zero. While inside a script, writeAttributes and option emit JavaScript
 * statements on a variable e instead of markup. captureNextTagAsFunction makes the next tagOpen
 * build its element with document.createElement inside a function, and the matching tagClose
 * returns that element and ends the script.
 */
package web;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.Writer;
import java.util.Calendar;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.UUID;

@SuppressWarnings("javadoc")
public class HTMLWriter extends WriterBase<HTMLWriter> {

	public int m_num_lists = 0;
	/**
	 * Depth of open scriptOpen calls; 0 means plain HTML output, above 0 switches writeAttributes
	 * and option to script form, and above 1 makes javascript and the array writers add newlines.
	 */
	private int m_script;
	/**
	 * Tag-stack size recorded just after the captured tag was pushed, or -1 when no captured tag
	 * is open; tagClose compares it with the current size to find that tag's close.
	 */
	private int m_tag_stack_size = -1;
	/**
	 * Names passed to javascriptFunction, so a second call with the same name writes nothing.
	 */
	private Set<String> m_functions = new HashSet<String>();
	private String m_images_dir;
	/**
	 * Written before every function name, so a prefix of "app." turns name into
	 * app.name=function(...).
	 */
	private String m_function_prefix;
	/**
	 * Set by captureNextTagAsFunction and cleared by the very next tagOpen, so only one tag is
	 * captured per call.
	 */
	private boolean m_first_tag;
	/**
	 * Last number handed out by newID; it starts at 0, so the first id is 1.
	 */
	private int m_id_count;

	/**
	 * The empty first entry gives the hour select a blank choice when timeInput has no time; the
	 * rest cover a 12-hour clock.
	 */
	private static String[] s_hours = { "", "1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11", "12" };
	private static String[] s_meridian = { "AM", "PM" };
	/**
	 * Five-minute steps, so a minute such as 07 matches no entry and no minute option gets
	 * selected.
	 */
	private static String[] s_minutes = { "", "00", "05", "10", "15", "20", "25", "30", "35", "40", "45", "50", "55" };

	//-----------------------------------------------------------------------------------

	public HTMLWriter(Writer writer) {
		super(writer);
	}

	//-----------------------------------------------------------------------------------

	public HTMLWriter a(String text, String href) throws IOException {
		// With a null href the anchor is written with no href attribute.
		if (href != null)
			setAttribute("href", href);
		return tag("a", text);
	}

	public HTMLWriter a(String text, String href, String target) throws IOException {
		setAttribute("href", href);
		if (target != null)
			setAttribute("target", target);
		return tag("a", text);
	}

	public HTMLWriter aButton(String text) throws IOException {
		// The default button classes are applied only when the caller has not already queued a
		// class, so a caller's class wins.
		if (!attributeIsSet("class"))
			setAttribute("class", "btn btn-default btn-xs");
		return a(text, "#");
	}

	public HTMLWriter aButtonOnClick(String text, String on_click) throws IOException {
		setOnClick(on_click);
		return aButton(text);
	}

	public int accordionGroupOpen(String text) throws IOException {
		// The outer panel div's mark is returned; it and the inner panel-body div are both left
		// open for the caller to close. The heading text is written unescaped.
		setAttribute("class", "panel panel-default");
		int mark = tagOpen("div");
		m_writer.write("<div class=\"panel-heading\" style=\"cursor:pointer;\"><h4 class=\"panel-title\">");
		m_writer.write(text);
		m_writer.write("</h4></div>");
		setAttribute("class", "panel-body");
		tagOpen("div");
		return mark;
	}

	/**
	 * <p>
	 * Appends a style to the style attribute, adding one if necessary.
	 * </p>
	 * 
	 * @param style
	 */
	public void addStyle(String style) {
		// A second call joins styles with ';', so "color:red" followed by "margin:0" becomes
		// "color:red;margin:0". Only the pending attributes of the next tag are affected.
		int index = m_attribute_names.indexOf("style");
		if (index == -1) {
			m_attribute_names.add("style");
			m_attribute_values.add(style);
		} else
			m_attribute_values.set(index, m_attribute_values.get(index) + ";" + style);
	}

	public void aOnClick(String text, String on_click) throws IOException {
		// The href of "#" plus setOnClick's trailing "return false;" keep the browser from
		// following the link.
		setOnClick(on_click);
		a(text, "#");
	}

	public int aOnClickOpen(String on_click) throws IOException {
		setOnClick(on_click);
		return aOpen("#");
	}

	public int aOpen(String href) throws IOException {
		setAttribute("href", href);
		return tagOpen("a");
	}

	public int aShowHideOpen(String show_text, String hide_text, String tag) throws IOException {
		// The script toggles the element directly after the anchor. With hide_text, a click on a
		// hidden sibling shows it and sets the link text to hide_text, and a second click restores
		// show_text and hides it again. Without hide_text, the click shows the sibling and hides
		// the link itself, so it works once. The texts go inside single-quoted script strings.
		StringBuilder on_click = new StringBuilder();
		if (hide_text != null) {
			on_click.append("if(this.nextSibling.style.display=='none'){this.firstChild.nodeValue='");
			on_click.append(hide_text);
			on_click.append("';");
		}
		on_click.append("this.nextSibling.style.display='';");
		if (hide_text != null) {
			on_click.append("}else{this.firstChild.nodeValue='");
			on_click.append(show_text);
			on_click.append("';");
			on_click.append("this.nextSibling.style.display='none';");
			on_click.append("}");
		} else
			on_click.append("this.style.display='none'");
		aOnClick(show_text, on_click.toString());
		// This is set only after aOnClick has consumed the anchor's attributes, so display:none
		// lands on the opened tag and the section starts hidden.
		setAttribute("style", "display:none");
		return tagOpen(tag);
	}

	public HTMLWriter br() throws IOException {
		m_writer.write("<br />");
		return this;
	}

	public void button(String text) throws IOException {
		setAttribute("class", "btn btn-default btn-xs");
		tag("button", text);
	}

	public void buttonIcon(String icon) throws IOException {
		setAttribute("class", "btn btn-default btn-xs");
		tagOpen("button");
		icon(icon);
		tagClose();
	}

	public void buttonIconOnClick(String icon, String on_click) throws IOException {
		setOnClick(on_click);
		buttonIcon(icon);
	}

	public void buttonOnClick(String text, String on_click) throws IOException {
		setOnClick(on_click);
		button(text);
	}

	public int buttonShowHideOpen(String show_text, String hide_text, String tag) throws IOException {
		// This has the same toggle as aShowHideOpen, but it uses the page's $ helper methods
		// (getNext, getStyle, set, setStyle) and always swaps between the two texts.
		aButtonOnClick(
						show_text,
						"if($(this).getNext().getStyle('display')=='none'){this.set('text','"
										+ hide_text
										+ "');"
										+ "this.getNext().setStyle('display','');"
										+ "}else{"
										+ "this.set('text','"
										+ show_text
										+ "');"
										+ "this.getNext().setStyle('display','none');"
										+ "}");
		setAttribute("style", "display:none");
		return tagOpen(tag);
	}

	/**
	 * Opens, or nests into, a script and starts prefix+name=function(){. The next tagOpen fills
	 * the body with createElement code, and its matching tagClose writes "return e}". The name is
	 * not recorded in m_functions.
	 */
	public void captureNextTagAsFunction(String name) throws IOException {
		scriptOpen();
		if (m_function_prefix != null)
			m_writer.write(m_function_prefix);
		m_writer.write(name);
		m_writer.write("=function(){");
		m_first_tag = true;
	}

	public HTMLWriter checkbox(String name, String label, boolean checked, boolean inline) throws IOException {
		// A non-inline checkbox is wrapped in a zero-margin div; an inline one relies on the
		// label's checkbox-inline class instead.
		if (!inline)
			m_writer.write("<div class=\"checkbox\" style=\"margin:0;min-height:0;padding-top:0;\">");
		
		if (label != null) {
			m_writer.write("<label");
			if (inline)
				m_writer.write(" class=\"checkbox-inline\" style=\"padding:0;\"");
			m_writer.write(">");
		}

		setAttribute("type", "checkbox");
		// The id, name and value "yes" are set only when a name is given, so a nameless checkbox
		// is not submitted with the form.
		if (name != null) {
			setAttribute("id", name);
			setAttribute("name", name);
			setAttribute("value", "yes");
		}
		// A null value marks a boolean attribute; in script mode writeAttributes turns it into
		// 'yes'.
		if (checked)
			setAttribute("checked", null);
		tag("input");
		
		if (label != null) {
			m_writer.write(' ');
			m_writer.write(label);
			m_writer.write("</label>");
		}

		if (!inline)
			m_writer.write("</div>");
		
		return this;
	}

	public void checkboxGroupButtons(String checkbox_class) throws IOException {
		// Each link calls the page function cb_set_all on the enclosing form and the given class,
		// with false for clearing and true for setting.
		setOnClick("cb_set_all($(this).ancestor('FORM'),'" + checkbox_class + "',false)");
		aButton("clear all");
		nbsp();
		setOnClick("cb_set_all($(this).ancestor('FORM'),'" + checkbox_class + "',true)");
		aButton("set all");
	}

	public String componentOpen(String url, String crumb) throws IOException {
		// A random UUID gives each component a distinct id without the caller choosing one.
		return componentOpen(UUID.randomUUID().toString(), url, crumb);
	}

	public String componentOpen(String id, String url, String crumb) throws IOException {
		// The prefix is part of the returned id, so "42" yields "c_42". The div is left open.
		id = "c_" + id;
		setAttribute("id", id);
		tagOpen("div");
		if (url != null) {
			scriptOpen();
			m_writer.write("$('");
			m_writer.write(id);
			m_writer.write("').pushUrl('");
			m_writer.write(escapeJavascriptString(url));
			m_writer.write("','");
			// A null crumb is passed to pushUrl as an empty string ''.
			if (crumb != null)
				m_writer.write(escapeJavascriptString(crumb));
			m_writer.write("');");
			scriptClose();
		}
		return id;
	}

	public void dateInput(String name, String value) throws IOException {
		m_writer.write("<div class=\"input-group date-field\" style=\"display:inline-table\">");
		// A size of "11" sets both size and maxlength to 11.
		textInput(name, "11", value);
		setAttribute("style", "margin-left:2px");
		// The span's click handler creates a DatePicker on first use and keeps it on the span. It
		// passes the previous sibling as the field, so the text input must sit immediately before
		// the span.
		m_writer.write(
			"<span class=\"input-group-addon\" " +
			"onclick=\"if(!this.dp)this.dp=new DatePicker(this,this.previousSibling);this.dp.show();return false;\" " +
			"style=\"cursor:pointer;width:inherit;\">");
		icon("calendar");
		m_writer.write("</span></div>");
	}

	public static String escapeJavascriptString(String s) {
		if (s == null)
			return null;
		StringBuilder sb = new StringBuilder(s);
		// A backslash goes before each ' and \. After the insert, i++ lands on the original
		// character and the loop's i++ moves past it, so nothing is escaped twice. For example,
		// it's becomes it\'s. A null input returns null.
		for (int i = 0; i < sb.length(); i++) {
			char c = sb.charAt(i);
			if ((c == '\'') || (c == '\\')) {
				sb.insert(i, '\\');
				i++;
			}
		}
		return sb.toString();
	}

	public void expander(String text, String name) throws IOException {
		m_writer.write("<a href=\"#\" onclick=\"expand_collapse(this,'");
		m_writer.write(name);
		m_writer.write("',");
		// The images directory goes to expand_collapse as a quoted string, or as the literal null
		// when none is set.
		if (m_images_dir != null) {
			m_writer.write('\'');
			m_writer.write(m_images_dir);
			m_writer.write('\'');
		} else
			m_writer.write("null");
		m_writer.write(");return false;\">");
		m_writer.write("<img src=\"");
		// Unlike img, no '/' is added here, so the directory must already end with one.
		if (m_images_dir != null)
			m_writer.write(m_images_dir);
		m_writer.write("expand.gif");
		m_writer.write("\" border=\"0\" /> ");
		m_writer.write(text);
		m_writer.write("</a>");
	}

	public void fileContents(String path) {
		// Each line is written raw and followed by "<br />". A missing file or any read error is
		// rethrown as a RuntimeException, so the method declares no checked exception. FileReader
		// decodes with the platform default charset.
		try (BufferedReader br = new BufferedReader(new FileReader(path))) {
			String line;
			while ((line = br.readLine()) != null) {
				m_writer.write(line);
				br();
			}
		} 
		catch (FileNotFoundException e) {
			throw new RuntimeException(e);
		} 
		catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	public void fileInput(String name) throws IOException {
		setAttribute("type", "file");
		setAttribute("name", name);
		setAttribute("class", "form-control");
		setAttribute("style", "font-size:inherit;height:inherit;");
		tag("input");
	}

	public int formOpen(String method, String action) throws IOException {
		setAttribute("method", method);
		if (action != null)
			setAttribute("action", action);
		return tagOpen("form");
	}

	public void hiddenInput(String name, String value) throws IOException {
		m_writer.write("<input type=\"hidden\" name=\"");
		m_writer.write(name);
		m_writer.write('"');
		if (value != null) {
			m_writer.write(" value=\"");
			// The value is escaped. The other pending attributes are written after name and value.
			m_writer.write(escape(value));
			m_writer.write('"');
		}
		writeAttributes();
		m_writer.write(" />");
	}

	public HTMLWriter hr() throws IOException {
		tag("hr");
		return this;
	}

	public void h1(String text) throws IOException {
		tag("h1", text);
	}

	public void h2(String text) throws IOException {
		tag("h2", text);
	}

	public void h3(String text) throws IOException {
		tag("h3", text);
	}

	public void h4(String text) throws IOException {
		tag("h4", text);
	}

	public void h5(String text) throws IOException {
		tag("h5", text);
	}

	public HTMLWriter icon(String icon) throws IOException {
		// Writes an empty span whose Bootstrap glyphicon class shows the named icon.
		setAttribute("class", "glyphicon glyphicon-" + icon);
		setAttribute("style", "padding-bottom:2px");
		tagOpen("span");
		tagClose();
		return this;
	}

	public HTMLWriter img(String src) throws IOException {
		return img(src, m_images_dir);
	}

	public HTMLWriter img(String src, String images_dir) throws IOException {
		m_writer.write("<img src=\"");
		if (images_dir != null) {
			m_writer.write(images_dir);
			// A slash is added only when the directory lacks one, so "images" with "a.png" gives
			// "images/a.png", and "images/" stays as it is.
			if (images_dir.charAt(images_dir.length() - 1) != '/')
				m_writer.write('/');
		}
		m_writer.write(src);
		m_writer.write("\" border=\"0\"");
		writeAttributes();
		m_writer.write(" />");
		return this;
	}

	public void imgHover(String src, String src_over) throws IOException {
		imgHover(src, src_over, m_images_dir);
	}

	public void imgHover(String src, String src_over, String images_dir) throws IOException {
		m_writer.write("<img src=\"");
		// The directory is concatenated directly, as in expander. The mouseover and mouseout
		// handlers swap the image source between src_over and src.
		if (images_dir != null)
			m_writer.write(images_dir);
		m_writer.write(src);
		m_writer.write("\" border=\"0\"");

		if (src_over != null) {
			m_writer.write(" onmouseover=\"this.src='");
			if (images_dir != null)
				m_writer.write(images_dir);
			m_writer.write(src_over);
			m_writer.write("'\" onmouseout=\"this.src='");
			if (images_dir != null)
				m_writer.write(images_dir);
			m_writer.write(src);
			m_writer.write("'\"");
		}

		writeAttributes();
		m_writer.write(" />");
	}

	public void javascript(String code) throws IOException {
		scriptOpen();
		m_writer.write(code);
		// The newline is added only inside an enclosing script, so snippets that share one script
		// block stay on separate lines.
		if (m_script > 1)
			m_writer.write('\n');
		scriptClose();
	}

	public HTMLWriter javascriptArray(int[] array) throws IOException {
		m_writer.write('[');
		for (int i = 0; i < array.length; i++) {
			if (i > 0)
				m_writer.write(',');
			m_writer.write(Integer.toString(array[i]));
		}
		m_writer.write(']');
		return this;
	}

	public HTMLWriter javascriptArray(Object[] array) throws IOException {
		m_writer.write('[');
		for (int i = 0; i < array.length; i++) {
			if (i > 0)
				m_writer.write(',');
			// Nested arrays recurse. Any other element is cast to String, so a non-String element
			// throws ClassCastException and a null element throws NullPointerException at
			// getClass.
			if (array[i].getClass().isArray())
				javascriptArray((Object[]) array[i]);
			else
				javascriptString((String) array[i]);
		}
		if (m_script > 1)
			m_writer.write('\n');
		m_writer.write(']');
		return this;
	}

	public HTMLWriter javascriptArray(Collection<String> values) throws IOException {
		m_writer.write('[');
		for (Iterator<String> iterator = values.iterator(); iterator.hasNext();) {
			javascriptString(iterator.next());
			// A comma is written only when another element follows, so no trailing comma appears.
			if (iterator.hasNext())
				m_writer.write(',');
		}
		m_writer.write(']');
		if (m_script > 1)
			m_writer.write('\n');
		return this;
	}

	/**
	 * <p>
	 * Writes a javascript function in the form: <code>name=function(args){body}</code>
	 * </p>
	 * 
	 * @param name
	 *            Function name.
	 * @param args
	 *            Function args.
	 * @param body
	 *            Function body.
	 * @return <code>true</code> if the function was written. If a function by this name has already been written then
	 *         false is returned. If an override is necessary call <code>haveWrittenFunction()</code> and then use the
	 *         <code>captureNextTagAsFunction()</code> call instead of <code>javascriptFunction()</code>
	 * @throws IOException
	 */
	public boolean javascriptFunction(String name, String args, String body) throws IOException {
		// The check runs before scriptOpen, so a repeated name writes nothing at all, not even an
		// empty script tag.
		if (m_functions.contains(name))
			return false;
		scriptOpen();
		if (m_function_prefix != null)
			m_writer.write(m_function_prefix);
		m_writer.write(name);
		m_writer.write("=function(");
		if (args != null)
			m_writer.write(args);
		m_writer.write("){");
		m_writer.write(body);
		m_writer.write("}\n");
		scriptClose();
		// The name is recorded only after the function was fully written.
		m_functions.add(name);
		return true;
	}

	public void javascriptString(String s) throws IOException {
		m_writer.write('\'');
		m_writer.write(escapeJavascriptString(s));
		m_writer.write('\'');
	}

	public boolean haveWrittenFunction(String name) {
		return m_functions.contains(name);
	}

	public HTMLWriter nbsp() throws IOException {
		m_writer.write("&nbsp;");
		return this;
	}

	public int newID() {
		// Pre-increment, so ids run 1, 2, 3… for each writer instance.
		return ++m_id_count;
	}

	public void option(String text, String value, boolean selected) throws IOException {
		// In script mode this expects a variable e holding the select element, such as one created
		// by a captured tag. It appends an Option and marks the last option selected when asked.
		if (m_script > 0) {
			m_writer.write("e.options[e.options.length]=new Option('");
			m_writer.write(escapeJavascriptString(text));
			m_writer.write('\'');
			if (value != null) {
				m_writer.write(",'");
				m_writer.write(escapeJavascriptString(value));
				m_writer.write('\'');
			}
			m_writer.write(")\n");
			if (selected)
				m_writer.write("e.options[e.options.length-1].selected=true\n");
		} else {
			m_writer.write("<option");
			if (selected)
				m_writer.write(" selected=\"selected\"");
			if (value != null) {
				m_writer.write(" value=\"");
				m_writer.write(escape(value));
				m_writer.write('"');
			}
			writeAttributes();
			m_writer.write('>');
			// Empty or null text becomes a single space, so the option element is not empty.
			if (text == null || text.length() == 0)
				m_writer.write(' ');
			else
				m_writer.write(text);
			m_writer.write("</option>");
		}
	}

	public void passwordInput(String name) throws IOException {
		setAttribute("type", "password");
		setAttribute("name", name);
		setAttribute("class", "form-control");
		setAttribute("style", "width:inherit;");
		setAttribute("autocomplete", "off");
		tag("input");
	}

	public void radioButton(String name, String label, String value, boolean selected, String on_click) throws IOException {
		m_writer.write("<div class=\"radio\">");
		m_writer.write("<label>");
		setAttribute("type", "radio");
		setAttribute("name", name);
		if (value != null)
			setAttribute("value", value);
		// The checked attribute is queued with a null value, like other boolean attributes.
		if (selected)
			setAttribute("checked", null);
		if (on_click != null)
			setOnClick(on_click);
		tag("input");
		m_writer.write(' ');
		m_writer.write(label);
		m_writer.write(" </label>");
		m_writer.write("</div>");
	}

	public void radioButtonInline(String name, String label, String value, boolean selected, String on_click) throws IOException {
		m_writer.write("<label class=\"radio-inline\">");
		setAttribute("type", "radio");
		setAttribute("name", name);
		if (value != null)
			setAttribute("value", value);
		if (selected)
			setAttribute("checked", null);
		if (on_click != null)
			setOnClick(on_click);
		tag("input");
		m_writer.write(label);
		m_writer.write("</label>");
	}

	public void radioButtons(String name, String[] labels, String[] values, String selected_value, String[] on_click)
			throws IOException {
		for (int i = 0; i < labels.length; i++) {
			m_writer.write("<label class=\"radio-inline\">");
			setAttribute("type", "radio");
			setAttribute("name", name);
			if (values != null)
				setAttribute("value", values[i]);
			// && binds tighter than ||. With a null selected_value the first button is checked;
			// otherwise the button whose value equals it is checked. For example, values {"a","b"}
			// with "b" checks the second. With null values and a non-null selection, none is
			// checked. values and on_click, when given, need at least labels.length entries.
			if (i == 0 && selected_value == null || (values != null && values[i].equals(selected_value)))
				setAttribute("checked", null);
			if (on_click != null && on_click[i] != null)
				setOnClick(on_click[i]);
			tag("input");
			m_writer.write(labels[i]);
			m_writer.write("</label>");
		}
	}

	public HTMLWriter scriptClose() throws IOException {
		// Closing with no open script does nothing, so the depth never goes negative.
		if (m_script > 0) {
			m_script--;
			if (m_script == 0)
				m_writer.write("</script>\n");
		}
		return this;
	}

	public HTMLWriter scriptOpen() throws IOException {
		if (m_script == 0)
			m_writer.write("<script>");
		m_script++;
		return this;
	}

	public void select(String name, String[] options, String selected_option) throws IOException {
		if (name != null)
			setAttribute("name", name);
		setAttribute("class", "form-control");
		setAttribute("style", "display:inline;font-size:inherit;height:inherit;width:inherit;");
		tagOpen("select");
		for (String option : options) {
			// "selected" is queued just before that option's tagOpen, so it lands only on the
			// matching option. Option text is written as given.
			if (selected_option != null && option.equals(selected_option))
				setAttribute("selected", null);
			tagOpen("option");
			m_writer.write(option);
			tagClose();
		}
		tagClose();
	}

	public void select(String name, Collection<String> options, String selected_option)
			throws IOException {
		if (name != null)
			setAttribute("name", name);
		setAttribute("class", "form-control");
		setAttribute("style", "display:inline;font-size:inherit;height:inherit;width:inherit;");
		tagOpen("select");
		for (String option : options) {
			if (selected_option != null && option.equals(selected_option))
				setAttribute("selected", null);
			tagOpen("option");
			m_writer.write(option);
			tagClose();
		}
		tagClose();
	}

	public void setFunctionPrefix(String function_prefix) {
		m_function_prefix = function_prefix;
	}

	public void setImagesDir(String images_dir) {
		m_images_dir = images_dir;
	}

	public HTMLWriter setOnClick(String on_click) {
		if (on_click != null)
			setAttribute("onclick", on_click + (on_click.charAt(on_click.length() - 1) == ';' ? "" : ";") + "return false;");
		return this;
	}

	public void slider(String name, String before, String after, String value) throws IOException {
		// The layout table with the before and after cells is written only when before is
		// non-null; otherwise after is ignored.
		if (before != null) {
			write("<table style=\"margin:0 auto;\"><tr>");
			setAttribute("style", "padding-right:5px");
			tag("td", before);
			write("<td>");
		}

		// The ids contain a space ("name slider_input", "name slider", "name knob"), and the
		// script looks up the same strings.
		setAttribute("id", name + " slider_input");
		hiddenInput(name, value);

		setAttribute("id", name + " slider");
		setAttribute("class", "slider");
		tagOpen("div");

		setAttribute("id", name + " knob");
		setAttribute("class", "knob");
		tagOpen("div");
		tagClose();

		tagClose();

		scriptOpen();
		// The slider covers 0–1000 in 1000 steps, starts at value when one is given, and copies
		// each step into the hidden input on change.
		write("new Slider($('").write(name).write(" slider'),$('").write(name).write(" knob'),{wheel:true,range:[0,1000],steps:1000");
		if (value != null && value.length() > 0)
			write(",initialStep:").write(value);
		write("}).addEvent('change',function(step){$('").write(name).write(" slider_input').value=step});");
		scriptClose();

		if (before != null) {
			write("</td>");
			setAttribute("style", "padding-left:5px");
			tag("td", after);
			write("</tr><tr><td></td><td><div style=\"width:100%;position:relative\">&nbsp;");
			// Tick labels 0–9 are placed at -12 + 38.4*i px, truncated, giving -12, 26, 64 … 333
			// for 9. Label 10 is fixed at 372px.
			double x = -12;
			double step = 38.4;
			for (int i = 0; i < 10; i++) {
				write("<div style=\"position:absolute;top:0;width:40px;text-align:center;left:");
				write((int) x).write("px\">").write(i).write("</div>");
				x += step;
			}
			write("<div style=\"position:absolute;top:0;width:40px;text-align:center;left:372px\">10</div>");
			write("</div></td></tr></table>");
		}
	}

	public void submit(String name, String value) throws IOException {
		// Name and value are escaped, and the other pending attributes follow them.
		m_writer.write("<input class=\"btn btn-default btn-xs\" type=\"submit\"");
		if (name != null) {
			m_writer.write(" name=\"");
			m_writer.write(escape(name));
			m_writer.write("\"");
		}
		if (value != null) {
			m_writer.write(" value=\"");
			m_writer.write(escape(value));
			m_writer.write("\"");
		}
		writeAttributes();
		m_writer.write(" />");
	}

	@Override
	public void tagClose() throws IOException {
		// When the stack size equals the recorded size, this close belongs to the captured tag. It
		// ends the function with "return e}", leaves the script level, and clears the mark.
		// Otherwise it writes the normal closing markup.
		if (m_tag_stack_size == m_tag_stack.size()) {
			m_writer.write("return e}\n");
			scriptClose();
			m_tag_stack.pop();
			m_tag_stack_size = -1;
		} else {
			m_writer.write("</");
			m_writer.write(m_tag_stack.pop());
			m_writer.write('>');
		}
	}

	@Override
	public int tagOpen(String tag) throws IOException {
		// The mark is the stack size before the push, so it identifies the depth this tag opened
		// at.
		int mark = m_tag_stack.size();
		if (m_first_tag) {
			// captured tag is built by script inside the function opened by captureNextTagAsFunction()
			m_writer.write("var e=document.createElement('");
			m_writer.write(tag);
			m_writer.write("')\n");
			writeAttributes();
			m_tag_stack.push(tag);
			// Recorded after the push, so only the close of this same tag matches in tagClose.
			m_tag_stack_size = m_tag_stack.size();
			m_first_tag = false;
		} else {
			m_writer.write('<');
			m_writer.write(tag);
			writeAttributes();
			m_writer.write('>');
			m_tag_stack.push(tag);
		}
		return mark;
	}

	public void textAreaExpanding(String name, String style, String value) throws IOException {
		textAreaExpanding(name, style, value, true);
	}

	public void textAreaExpanding(String name, String style, String value, boolean form_control) throws IOException {
		write("<div class=\"expandingArea\" id=\"");
		// A random id lets the later makeExpandingArea call find this wrapper. The pre/span pair
		// is placed ahead of the textarea inside it.
		String id = UUID.randomUUID().toString();
		write(id);
		if (style != null)
			write("\" style=\"").write(style);
		write("\"><pre><span></span><br /></pre>");
		if (form_control)
			setAttribute("class", "form-control");
		textAreaOpen(name, null, null);
		// The value is escaped before the textarea is closed.
		if (value != null)
			write(escape(value));
		tagClose();
		write("</div>");
		javascript("makeExpandingArea($('" + id + "'));");
	}

	public void textAreaOpen(String name, String rows, String cols) throws IOException {
		if (name != null) {
			setAttribute("name", name);
			setAttribute("id", name);
		}
		if (rows != null)
			setAttribute("rows", rows);
		if (cols != null)
			setAttribute("cols", cols);
		setAttribute("style", "font-size:inherit");
		// The textarea is left open; the caller writes the content and calls tagClose.
		tagOpen("textarea");
	}

	public void textInput(String name, String size, String value) throws IOException {
		setAttribute("type", "text");
		if (name != null)
			setAttribute("name", name);
		if (size != null) {
			setAttribute("size", size);
			setAttribute("maxlength", size);
		}
		if (value != null)
			setAttribute("value", value);
		setAttribute("class", "form-control");
		setAttribute("style", "display:inline;font-size:inherit;width:inherit;");
		tag("input");
	}

	public void timeInput(String name, Calendar time) throws IOException {
		// The hidden field named name receives the combined time. The three selects get ids name1,
		// name2 and name3.
		hiddenInput(name, null);
		m_writer.write("<div style=\"vertical-align:middle;width:auto;\">");
		setAttribute("id", name + "1");
		if (time != null) {
			// Calendar.HOUR runs 0–11, so 0 (midnight or noon) is shown as 12.
			int hour = time.get(Calendar.HOUR);
			if (hour == 0)
				hour = 12;
			select(null, s_hours, Integer.toString(hour));
		} else
			select(null, s_hours, null);
		m_writer.write(':');
		setAttribute("id", name + "2");
		if (time != null) {
			int minutes = time.get(Calendar.MINUTE);
			// Minutes are zero-padded to match the list, so 5 becomes "05".
			select(null, s_minutes, minutes < 10 ? "0" + minutes : Integer.toString(minutes));
		} else
			select(null, s_minutes, null);
		m_writer.write(' ');
		setAttribute("id", name + "3");
		select(null, s_meridian, time == null ? null : (time.get(Calendar.AM_PM) == Calendar.PM ? "PM" : "AM"));

		m_writer.write("</div>");

		// Attaches a validate function to the hour select. When an hour is chosen, it writes, for
		// example, "9:05 PM" into the hidden field. It always returns true.
		javascript(
						"$('" + name + "1').validate=function(){" +
										"var h=this.options[this.selectedIndex].text;" +
										"if(h.length>0) {" +
										"var m=$('" + name + "2');" +
										"var ap=$('" + name + "3');" +
										"this.form." + name + ".value=h+':'+m.options[m.selectedIndex].text+' '+ap.options[ap.selectedIndex].text;" +
										"}" +
										"return true;}");
	}

	public void write(Exception e) throws IOException {
		// String.valueOf prints "null" for an exception without a message. The stack trace follows
		// a line break.
		m_writer.write(String.valueOf(e.getMessage()));
		br();
		e.printStackTrace(new PrintWriter(m_writer));
	}

	@Override
	protected void writeAttributes() throws IOException {
		// No pending lists means there is nothing to write.
		if (m_attribute_names == null)
			return;

		// In script mode each pending attribute becomes a property assignment on e, for example
		// e.class='panel'. A null value becomes 'yes', and the lists are cleared so they do not
		// carry over to the next tag. Outside a script, WriterBase writes them as markup.
		if (m_script != 0) {
			int n = m_attribute_names.size();
			for (int i = 0; i < n; i++) {
				m_writer.write("e.");
				m_writer.write(m_attribute_names.get(i));
				m_writer.write("='");
				String value = m_attribute_values.get(i);
				m_writer.write(value == null ? "yes" : escapeJavascriptString(value));
				m_writer.write("'\n");
			}
			m_attribute_names.clear();
			m_attribute_values.clear();
		} else
			super.writeAttributes();
	}
}
