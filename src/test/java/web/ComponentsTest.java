/*
 * Renders the component classes into one HTMLWriter over a StringWriter and compares the page with
 * exact strings or required fragments. Each test chains setters, opens, writes and closes, then
 * calls page(), which closes the writer and masks generated ids. The expected strings record how
 * each component chooses its markup, such as where rows close, how tables pad short rows and how
 * form buttons and tabs are placed.
 */
package web;

import static org.junit.Assert.*;

import java.io.IOException;
import java.io.StringWriter;

import org.junit.Test;

public class ComponentsTest {
	private StringWriter m_out = new StringWriter();
	private HTMLWriter m_w = new HTMLWriter(m_out);

	/** The page written, with random ids replaced by "ID". */
	private String page() throws IOException {
		// The writer is closed before the buffer is read; in navigation the buffer is cleared
		// after this and writing goes on through the same writer.
		m_w.close();
		// The pattern is the 8-4-4-4-12 lowercase hex form of a UUID, so every generated element
		// id becomes "ID" and pages compare exactly.
		return m_out.toString().replaceAll("[0-9a-f]{8}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{12}", "ID");
	}

	@Test
	public void fluentTags() throws Exception {
		// The expected output shows classes joined by a space, styles in the order added each
		// ending in ";", 0 left bare and 12 given "px".
		new Tag("p", m_w).setId("i").addClass("a").addClass("bc").addStyle("color", "red").addStyle("margin", 0).addStyle("width", 12).setTextAlign("left").setOnClick("f()").setText("t").write();
		new A("Home", m_w).href("/").write();
		// The icon name becomes a glyphicon span written before the button text.
		new Button(m_w).setIcon("ok").write("Save");
		new Td(m_w).colspan(2).verticalAlign("top").width("50%").write("c");
		assertEquals("<p id=\"i\" class=\"a bc\" style=\"color:red;margin:0;width:12px;text-align:left;\" onclick=\"f()\">t</p><a href=\"/\">Home</a>"
				+ "<button class=\"btn btn-default\"><span class=\"glyphicon glyphicon-ok\"></span> Save</button>"
				+ "<td colspan=\"2\" style=\"vertical-align:top;width:50%;\">c</td>", page());
	}

	@Test
	public void tables() throws Exception {
		// border(1) is expected to give "border:solid black 1px" and borderSpacing to add
		// border-collapse:separate; the label Td's width style is copied onto each label cell.
		Table table = new Table(m_w).border(1).borderSpacing(2).setLabelTd(new Td(m_w).width("30%")).setRowClass("r");
		// rowOpen writes the label cell and opens the value cell; the next rowOpen or close ends
		// the row, which is why "Age" gets an empty value cell.
		table.rowOpen("Name");
		m_w.write("Ann");
		table.rowOpen("Age");
		table.close();
		// a spanning cell that opens the row and the table
		new Table(m_w).td(2).close();
		assertEquals("<table style=\"border:solid black 1px;border-spacing:2px;border-collapse:separate;\">"
				+ "<tr class=\"r\"><td style=\"width:30%;\">Name</td><td>Ann</td></tr><tr class=\"r\"><td style=\"width:30%;\">Age</td><td></td></tr></table>"
				+ "<table><tr><td colspan=\"2\"></td></tr></table>", page());
	}

	@Test
	public void tableRowsArePaddedAndTheHeadTurnsIntoTheBody() throws Exception {
		// With three columns, any row left short is filled with &nbsp; cells when it ends; the
		// header row is also padded.
		Table table = new Table(m_w).setNumColumns(3).cellPadding(4).setAlternatingRowClasses("odd", "even");
		// th cells go into thead; the first tr() closes thead and opens tbody, and only body rows
		// take the alternating classes, starting with "odd".
		table.th("A").th("B");
		// An int argument is a column span, not cell text: td(2) gives an empty cell with colspan
		// 2, which fills the row so no padding is added.
		table.tr().td("1").td(2);
		table.tr().td("x");
		table.close();
		assertEquals("<table><thead><tr><th style=\"padding:4px;\">A</th><th style=\"padding:4px;\">B</th><td>&nbsp;</td></tr></thead><tbody>"
				+ "<tr class=\"odd\"><td style=\"padding:4px;\">1</td><td colspan=\"2\" style=\"padding:4px;\"></td></tr>"
				+ "<tr class=\"even\"><td style=\"padding:4px;\">x</td><td>&nbsp;</td><td>&nbsp;</td></tr></tbody></table>", page());
	}

	@Test
	public void forms() throws Exception {
		// The expected form shows setCenter giving margin:0 auto, multipart giving the enctype, a
		// hidden db_submit_id input, and the submit link's onclick built as the onSubmit script,
		// then submit_form with onComplete wrapped in function(t).
		Form form = new Form("f", "/save", m_w).setHeadText("Head").setOnSubmit("check();").setOnComplete("done()").setMultipart(true).setCenter(true);
		form.open();
		// The row id is the name plus "_row", and the label shows the name with "_" turned into a
		// space.
		form.rowOpen("first_name");
		m_w.write("X");
		form.close();
		assertEquals("<table class=\"form\" style=\"margin:0 auto;\"><tr><td><div class=\"form_border_outer\"><div class=\"form_border_inner\">"
				+ "<form name=\"f\" id=\"f\" class=\"form-horizontal\" method=\"post\" enctype=\"multipart/form-data\" action=\"/save\"><input type=\"hidden\" name=\"db_submit_id\" />"
				+ "<div style=\"margin:0 auto;\"><table class=\"form_head\" style=\"min-width:500px;width:100%;\"><tr><td>Head<td style=\"text-align:right;\"></td></tr></table>"
				+ "<div style=\"padding:10px;\"><table class=\"table form_rows\" style=\"margin:0;\"><tr id=\"first_name_row\"><td class=\"form_label\">first name</td><td>X</td></tr>"
				+ "<tr><td align=\"center\" colspan=\"2\"><a id=\"ID\" name=\"save\" onclick=\"check();submit_form(this,{validate:true,onComplete:function(t){done()}});return false;\" class=\"btn btn-default btn-xs\" href=\"#\">save</a></td></tr>"
				+ "</table></div></div></form></div></div></td></tr></table>", page());
	}

	/**
	 * Reaches newTabs and tabsPanel from inside a FormBase subclass; the constructor makes tabs
	 * "f" with a first tab "One", so rows written before the first tab() call land in that tab.
	 */
	static class TabbedForm extends FormBase<TabbedForm> {
		TabbedForm(HTMLWriter writer) {
			super(null, null, writer);
			newTabs("f", "One");
		}

		void tab(String label) throws IOException {
			tabsPanel(label);
		}
	}

	@Test
	public void formButtonsGoAtTheHeadOrNowhere() throws Exception {
		// With buttons at HEAD, the submit link goes into the head's right cell and is left out of
		// the rows; setOnClick replaces the submit_form call, and with labels off each row has
		// only the value cell.
		Form form = new Form(null, null, m_w).setButtonsLocation(FormBase.Location.HEAD).setShowLabels(false).setSubmitText("go").setOnClick("x()");
		form.open();
		form.rowOpen("a");
		form.close();
		// NONE writes no button row at all, leaving the rows table empty; open returns the form,
		// so the chain can close it.
		new Form(null, null, m_w).setButtonsLocation(FormBase.Location.NONE).open().close();
		String html = page();
		assertTrue(html, html.contains("<tr><td><td style=\"text-align:right;\"><a id=\"ID\" name=\"save\" onclick=\"x();return false;\" class=\"btn btn-default btn-xs\" href=\"#\">go</a></td></tr></table>"
				+ "<div style=\"padding:10px;\"><table class=\"table form_rows\" style=\"margin:0;\"><tr id=\"a_row\"><td></td></tr></table>"));
		assertTrue(html, html.endsWith("<div style=\"margin:0 auto;\"><div style=\"padding:10px;\"><table class=\"table form_rows\" style=\"margin:0;\"></table></div></div></form></div></div></td></tr></table>"));
	}

	@Test
	public void formTabsThroughASubclass() throws Exception {
		// setShowHead(false) leaves out the head table, so the rows div follows the centring div
		// directly.
		TabbedForm form = new TabbedForm(m_w).setButtonsLocation(FormBase.Location.NONE).setShowHead(false);
		form.open();
		form.rowOpen("a");
		form.tab("Two");
		form.rowOpen("b");
		form.close();
		// Each tab's rows get their own rows table inside a tab-pane, and the script lists the tab
		// labels with the first as start tab and the cookie off.
		assertTrue(page().contains("<div style=\"padding:10px;\"><div id=\"f tabs\" class=\"nav nav-tabs\" style=\"border-bottom:none\"><div class=\"tab-content\">"
				+ "<div class=\"tab-pane\"><table class=\"table form_rows\" style=\"margin:0;\"><tr id=\"a_row\"><td class=\"form_label\">a</td><td></td></tr></table></div>\n"
				+ "<div class=\"tab-pane\"><table class=\"table form_rows\" style=\"margin:0;\"><tr id=\"b_row\"><td class=\"form_label\">b</td><td></td></tr></table></div>\n"
				+ "</div></div><script>new Tabs($('f tabs'),['One','Two'],{start_tab:'One',use_cookie:false})</script>\n</div></div></form>"));
	}

	@Test
	public void inlineForms() throws Exception {
		// Each formGroup call closes the group still open and opens a new one; label writes its
		// text between groups, and writeSubmit closes the open group before the link.
		InlineForm form = new InlineForm("/s", m_w);
		form.formGroup();
		m_w.write("g1");
		form.label("to").formGroup();
		m_w.write("g2");
		form.formGroup();
		m_w.write("g3");
		form.writeSubmit("Find");
		form.formGroup();
		// close ends the last, empty group and then the form; items are separated by single
		// spaces.
		form.close();
		assertEquals("<form action=\"/s\" class=\"form-inline\"> <div class=\"form-group\">g1</div> to <div class=\"form-group\">g2</div> <div class=\"form-group\">g3</div> "
				+ "<a id=\"ID\" name=\"save\" onclick=\"submit_form(this,{validate:true});return false;\" class=\"btn btn-default btn-xs\" href=\"#\">Find</a> <div class=\"form-group\"></div></form>", page());
	}

	@Test
	public void tabs() throws Exception {
		// The start tab name holds a quote, so in the script it appears as B\' inside single
		// quotes.
		Tabs tabs = new Tabs("t", m_w).setShowClose(true).setStartTab("B'").setStartWithLast(true);
		tabs.open().panel("A");
		m_w.write("a");
		tabs.panel("B'");
		tabs.close();
		// With no panels and no options set, the script gets only an empty label list and no
		// options object.
		new Tabs("u", m_w).open().close();
		assertEquals("<div id=\"t tabs\" class=\"nav nav-tabs\"><div class=\"tab-content\"><div class=\"tab-pane\">a</div>\n<div class=\"tab-pane\"></div>\n</div></div>"
				+ "<script>new Tabs($('t tabs'),['A','B\\''],{show_close:true,start_tab:'B\\'',last_active:true})</script>\n"
				+ "<div id=\"u tabs\" class=\"nav nav-tabs\"><div class=\"tab-content\"></div></div><script>new Tabs($('u tabs'),[])</script>\n", page());
	}

	@Test
	public void accordion() throws Exception {
		Accordion accordion = new Accordion(m_w);
		accordion.open();
		accordion.heading("One");
		accordion.a("a", "/a");
		accordion.aOnClick("b", "b()");
		accordion.heading("Two");
		accordion.a("c", "/c");
		// Called after both headings, this makes the script accordion_init(1), the zero-based
		// index of "Two"; links within one group are separated by <br />.
		accordion.setActiveGroup("Two");
		accordion.close();
		assertEquals("<div class=\"panel-group\" style=\"margin:0;\">"
				+ "<div class=\"panel panel-default\"><div class=\"panel-heading\" style=\"cursor:pointer;\"><h4 class=\"panel-title\">One</h4></div><div class=\"panel-body\"><a href=\"/a\">a</a><br /><a onclick=\"b();return false;\" href=\"#\">b</a></div></div>"
				+ "<div class=\"panel panel-default\"><div class=\"panel-heading\" style=\"cursor:pointer;\"><h4 class=\"panel-title\">Two</h4></div><div class=\"panel-body\"><a href=\"/c\">c</a></div></div>"
				+ "<script>accordion_init(1)</script>\n</div>", page());
	}

	@Test
	public void navigation() throws Exception {
		NavList list = new NavList(m_w);
		// Only the first heading gets margin-top:0, as the expected output shows for H and H2.
		list.heading("H");
		list.a("Home", "/");
		list.item("i");
		// With no images dir set, "home" becomes the bare file names home.gif and home_over.gif.
		list.imgLink("home", "/h");
		list.heading("H2");
		list.close();
		assertEquals("<ul class=\"nav nav-stacked\" style=\"margin:0;\"><li><h4 style=\"margin-top:0;\">H</h4></li><li><a href=\"/\">Home</a></li><li>i</li>"
				+ "<li><a href=\"/h\"><img src=\"home.gif\" border=\"0\" onmouseover=\"this.src='home_over.gif'\" onmouseout=\"this.src='home.gif'\" /></a></li><li><h4>H2</h4></li></ul>", page());

		// Clearing the buffer lets the next page() see only the nav bar.
		m_out.getBuffer().setLength(0);
		NavBar bar = new NavBar(m_w).setBrand("Br", "/").setInverse(true).setFixedTop(true).setUseContainer(true);
		// formOpen closes the open list and starts a navbar-left form; ulOpen(true) then closes
		// that form and opens a right-hand list, as the expected end of the page shows.
		bar.open().a("L", "/l").formOpen(false);
		m_w.write("F");
		bar.ulOpen(true).a("R", "/r");
		bar.close();
		String html = page();
		assertTrue(html, html.startsWith("<nav class=\"navbar navbar-inverse navbar-fixed-top\" role=\"navigation\"><div class=\"container\"><div class=\"navbar-header\">"));
		assertTrue(html, html.endsWith("<a class=\"navbar-brand\" href=\"/\">Br</a></div><div class=\"collapse navbar-collapse\" style=\"max-height:none\">"
				+ "<ul class=\"nav navbar-nav\"><li><a href=\"/l\">L</a></li></ul><form class=\"navbar-form navbar-left\">F</form>"
				+ "<ul class=\"nav navbar-nav nav navbar-nav navbar-right\"><li><a href=\"/r\">R</a></li></ul></div></div></nav>"));
	}

	@Test
	public void navItemsActiveSortedAndInDropdowns() throws Exception {
		// The active mark goes on the top-level "Home" only; the dropdown link with the same label
		// stays plain, while the padding goes on every item's li, inside the dropdown as well.
		NavList nav = new NavList(m_w).setActiveItem("Home").setVerticalPadding(5);
		nav.a(new A("Home", m_w).href("/"));
		nav.divider();
		nav.dropdownOpen("More");
		nav.aOnClick("Home", "x()");
		nav.dropdownClose();
		// Each pair is label then onclick script; the items come out sorted by label, "a" before
		// "z".
		nav.itemsSorted(new String[][] { { "z", "z()" }, { "a", "a()" } });
		nav.close();
		assertEquals("<ul class=\"nav nav-stacked\" style=\"margin:0;\"><li class=\"active\" style=\"padding:5px 0;\"><a href=\"/\">Home</a></li><li class=\"divider\"></li>"
				+ "<li class=\"dropdown\"><a class=\"dropdown-toggle\" href=\"#\" onclick=\"$(this).getParent().getElement('ul').dropdown();return false;\">More <b class=\"caret\"></b></a>"
				+ "<ul class=\"dropdown-menu\"><li style=\"padding:5px 0;\"><a onclick=\"x();return false;\" href=\"#\">Home</a></li></ul></li>"
				+ "<li style=\"padding:5px 0;\"><a onclick=\"a();return false;\" href=\"#\">a</a></li><li style=\"padding:5px 0;\"><a onclick=\"z();return false;\" href=\"#\">z</a></li></ul>", page());
	}

	@Test
	public void dropdownsCloseTheirDiv() throws Exception {
		// one with no items writes nothing and closes nothing
		m_w.setAttribute("class", "toolbar");
		// The class attribute set before this applies to this div.
		m_w.tagOpen("div");
		// A dropdown with no items writes nothing, so the tagClose after it closes the toolbar div
		// and the page starts with an empty toolbar.
		new Dropdown("Empty", null, m_w).close();
		m_w.tagClose();
		// A null label is expected to give &zwj; as the button text, and a null class to leave
		// only "btn btn-default".
		Dropdown plain = new Dropdown(null, null, m_w);
		plain.a("x", "/x");
		plain.close();
		// setDropdownMenuRight adds dropdown-menu-right to the list, and setDivStyle styles the
		// outer dropdown div.
		new Dropdown("Pick", "btn-sm", m_w).setDropdownMenuRight(true).setDivStyle("float:right").a("y", "/y").close();
		String html = page();
		assertTrue(html, html.startsWith("<div class=\"toolbar\"></div><div class=\"dropdown\"><a class=\"btn btn-default\" id=\"ID\" href=\"#\">&zwj;<span class=\"caret\"></span></a><script>$('ID').addEvent('mouseup'"));
		assertTrue(html, html.contains("<ul id=\"ID\" class=\"dropdown-menu\"><li><a href=\"/x\">x</a></li></ul></div><div class=\"dropdown\" style=\"float:right\">"
				+ "<a class=\"btn btn-default btn-sm\" id=\"ID\" href=\"#\">Pick <span class=\"caret\"></span></a>"));
		assertTrue(html, html.endsWith("<ul id=\"ID\" class=\"dropdown-menu dropdown-menu-right\"><li><a href=\"/y\">y</a></li></ul></div>"));
	}
}
