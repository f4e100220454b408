package web;

import java.io.IOException;

/**
 * Writes an HTML table row by row and cell by cell.<br/>
 */
public class Table extends TagBase<Table> {

	/**
	 * -1 means no padding style is written.
	 */
	private int m_cell_padding = -1;
	private int m_column_num;
	private Td m_label_td;
	/**
	 * Rows with fewer cells than this are padded with empty cells.
	 */
	private int m_num_columns;
	private int m_num_rows;
	private String m_row_class;
	private String m_row_class2;
	/**
	 * Marks are positions returned by the writer's tagOpen; -1 means that tag is not open.
	 */
	private int m_td_mark = -1;
	private int m_thead_mark = -1;
	private int m_tr_mark = -1;

	public Table(HTMLWriter writer) {
		super("table",writer);
	}//end Table

	/**
	 * Adds a solid black border of the given width in pixels to the table's style.<br/>
	 */
	public Table border(int border) {
		addStyle("border","solid black " + border + "px");
		return this;
	}//end border

	/**
	 * Adds border-spacing to the table's style, with separate borders if the spacing is positive.
	 */
	public Table borderSpacing(int border_spacing) {
		addStyle("border-spacing",border_spacing);
		if (border_spacing > 0)
			addStyle("border-collapse","separate");
		return this;
	}//end borderSpacing

	public Table cellPadding(int cell_padding) {
		m_cell_padding = cell_padding;
		return this;
	}//end cellPadding

	/**
	 * Closes any open cell and row, then the table.<br/>
	 * Does nothing if the table is not open.<br/>
	 */
	@Override
	public void close() throws IOException {
		if (m_mark != -1) {
			// Closes the row first, so padding and the switch from thead to tbody happen before
			// the table closes.
			trClose();
			m_writer.tagsCloseTo(m_mark);
			m_mark = -1;
		}//end if
	}//end close

	@Override
	public Table open() throws IOException {
		// Opening again closes any table still open.
		close();
		return super.open();
	}//end open

	/**
	 * Opens a new row with a label cell holding the given label, followed by an open value cell.<br/>
	 */
	public Table rowOpen(String label) throws IOException {
		// setLabelTd must have been called first.
		tr().td(m_label_td);
		m_writer.write(label);
		td();
		return this;
	}//end rowOpen

	public Table setAlternatingRowClasses(String row_class, String row_class2) {
		m_row_class = row_class;
		m_row_class2 = row_class2;
		return this;
	}//end setAlternatingRowClasses

	public Table setLabelTd(Td label_td) {
		m_label_td = label_td;
		return this;
	}//end setLabelTd

	public Table setNumColumns(int num_columns) {
		m_num_columns = num_columns;
		return this;
	}//end setNumColumns

	public Table setRowClass(String row_class) {
		m_row_class = row_class;
		return this;
	}//end setRowClass

	private Table _td(String tag) throws IOException {
		if (m_tr_mark == -1)
			tr();
		else
			tdClose();
		// Add the cellpadding style:
		if (m_cell_padding != -1)
			m_writer.setAttribute("style", "padding:" + m_cell_padding + "px;");
		m_td_mark = m_writer.tagOpen(tag);
		m_column_num++;
		return this;
	}//end _td

	/**
	 * Create a cell.<br/>
	 * If no tr has been created, creates a tr.<br/>
	 * If a cell is already open, we close it first.<br/>
	 */
	public Table td() throws IOException {
		return _td("td");
	}//end td


	/**
	 * Like the previous method, but opens the given Td as the cell.<br/>
	 */
	public Table td(Td td) throws IOException {
		if (m_tr_mark == -1)
			tr();
		else
			tdClose();
		m_td_mark = td.open().m_mark;
		m_column_num++;
		return this;
	}//end td(1)

	/**
	 * Like the first version, but <code>colspan</code> > 1 causes the cell to span the specified number of columns.<br/>
	 */
	public Table td(int colspan) throws IOException {
		// The row is opened first, so the colspan is not taken by the table or tr tag.
		if (m_tr_mark == -1)
			tr();
		m_writer.setAttribute("colspan", colspan);
		_td("td");
		// E.g. td(3) counts three columns, so trClose pads two fewer cells.
		m_column_num += colspan - 1;//_td already counted one column
		return this;
	}//end td(2)

	/**
	* Call with <code>text</code> == null if caller will provide the content<br/>
	* for the cell (e.g. caller will generate some html instead of text).<br/>
	*/
	public Table td(String text) throws IOException {
		_td("td");
		if (text != null)
			m_writer.write(text);
		return this;
	}//end td(string)

	private Table tdClose() throws IOException {
		if (m_td_mark != -1) {
			m_writer.tagsCloseTo(m_td_mark);
			m_td_mark = -1;
		}//end if
		return this;
	}//end tdClose

	public Table th() throws IOException {
		// Starts a thead and its row only when no row is open; otherwise the cell joins the open
		// row.
		if (m_tr_mark == -1) {
			if (m_mark == -1)
				open();
			m_thead_mark = m_writer.tagOpen("thead");
			m_tr_mark = m_writer.tagOpen("tr");
			m_column_num = 0;
		}//end if
		_td("th");
		return this;
	}//end th

	public Table th(String text) throws IOException {
		th();
		m_writer.write(text);
		return this;
	}//end th(string)

	public Table tr() throws IOException {
		if (m_mark == -1) {
			open();
		} else
			trClose();
		// Even row counts use m_row_class, so the first body row after a header gets it.
		if (m_row_class2 != null)
			m_writer.setAttribute("class", m_num_rows % 2 == 0 ? m_row_class : m_row_class2);
		else if (m_row_class != null)
			m_writer.setAttribute("class", m_row_class);
		m_tr_mark = m_writer.tagOpen("tr");
		m_column_num = 0;
		m_num_rows++;
		return this;
	}//end tr

	private Table trClose() throws IOException {
		if (m_tr_mark != -1) {
			tdClose();
			// E.g. 5 columns with 3 cells written adds two "<td>&nbsp;</td>".
			for (int i = m_column_num; i < m_num_columns; i++)
				m_writer.write("<td>&nbsp;</td>");
			m_writer.tagsCloseTo(m_tr_mark);
			m_tr_mark = -1;
			if (m_thead_mark != -1) {
				m_writer.tagsCloseTo(m_thead_mark);
				m_thead_mark = -1;
				// The tbody stays open until close ends the table.
				m_writer.tagOpen("tbody");
				m_num_rows = 0;//row counting restarts in the body
			}//end if
		}//end if
		return this;
	}//end trClose

}//end class
