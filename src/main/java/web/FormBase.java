/*
 * Emits a horizontal POST form inside a layout table. open() writes the outer table, the border
 * divs, the form element, an optional head and tabs, and then a rows table. rowOpen and rowClose
 * add label/value rows, and close() writes the bottom buttons and unwinds everything in reverse. T
 * is the subclass type, cast from this so that setters chain.
 */
package web;

import java.io.IOException;
import java.util.UUID;

public class FormBase<T> {
    /**
     * Where writeButtons runs: BOTTOM puts the buttons in a last row written by close(), HEAD puts
     * them in the head table, and NONE writes them nowhere.
     */
    public enum Location { BOTTOM, HEAD, NONE };
    private String m_action;
    protected Location m_buttons_location = Location.BOTTOM;
    protected boolean m_center;
    private String m_first_tab;
    private String m_head_text;
    protected boolean m_multipart;
    private String m_name;
    private String m_on_click;
    private String m_on_complete;
    private String m_on_submit;
    /**
     * Mark from tagOpen("tr") for the row now open, or -1 when no row is open.
     */
    private int m_row_mark = -1;
    protected boolean m_show_head = true;
    protected boolean m_show_labels = true;
    protected String m_submit_text = "save";
    protected Tabs m_tabs;
    protected HTMLWriter m_writer;
    
    public FormBase(String name, String action, HTMLWriter writer) {
        m_action = action;
        m_name = name;
        m_writer = writer;
    }
    
    /**
     * The steps mirror open() in reverse: rows table, tabs, padding div, inner div, form, border
     * divs with the first cell, and outer table. Raw strings here close raw strings written in
     * open(), so reordering either method breaks the nesting.
     */
    public void close() throws IOException {
        // Any unfinished row is closed first, so the buttons row is not nested inside it.
        if (m_row_mark != -1) {
            rowClose();
        }
        if (m_buttons_location == Location.BOTTOM) {
            m_writer.write("<tr><td align=\"center\" colspan=\"2\">");
            writeButtons();
            m_writer.write("</td></tr>");
        }
        m_writer.tagClose();
        if (m_tabs != null) {
            m_tabs.close();
        }
        m_writer.write("</div>");
        m_writer.tagClose();
        m_writer.write("</form>");
        m_writer.write("</div></div></td></tr>");
        m_writer.tagClose();
    }

    protected void formOpen() throws IOException {
        m_writer.write("<form");    
        if (m_name != null) {
            m_writer.write(" name=\"").write(m_name).write("\" id=\"").write(m_name).write('"');
        }
        m_writer.write(" class=\"form-horizontal\" method=\"post\"");
        if (m_multipart) {
            m_writer.write(" enctype=\"multipart/form-data\"");            
        }
        if (m_action != null) {
            m_writer.write(" action=\"").write(m_action).write('"');
        }
        m_writer.write('>');
        m_writer.hiddenInput("db_submit_id", null);
    }

    /**
     * Must run before open(). first_tab becomes both the start tab and the panel that open()
     * opens.
     */
    protected void newTabs(String id, String first_tab) {
        m_tabs = new Tabs(id, m_writer).setShowBottomLine(false).setUseCookie(false);
        m_tabs.setStartTab(first_tab);
        m_first_tab = first_tab;
    }
    
    @SuppressWarnings("unchecked")
    public T open() throws IOException {
        m_writer.setAttribute("class", "form");
        if (m_center) {
            m_writer.setAttribute("style", "margin:0 auto;");
        }
        m_writer.tagOpen("table");
        m_writer.write("<tr><td><div class=\"form_border_outer\"><div class=\"form_border_inner\">");
        formOpen();
        m_writer.setAttribute("style", "margin:0 auto;");
        m_writer.tagOpen("div");
        // With setShowHead(false) and Location.HEAD, no buttons are written anywhere.
        if (m_show_head) writeHead();
        m_writer.write("<div style=\"padding:10px;\">");
        if (m_tabs != null) m_tabs.open().panel(m_first_tab);
        m_writer.setAttribute("class", "table form_rows");
        m_writer.setAttribute("style", "margin:0;");
        m_writer.tagOpen("table");
        return (T)this;
    }
    
    @SuppressWarnings("unchecked")
    public T rowClose() throws IOException {
        m_writer.tagsCloseTo(m_row_mark);
        m_row_mark = -1;
        return (T)this;
    }
    
    /**
     * Opening a row closes any open one, so callers need not call rowClose between rows. A label
     * "first_name" gives the row id first_name_row and the shown text "first name"; a null label
     * gives neither.
     */
    @SuppressWarnings("unchecked")
    public T rowOpen(String label) throws IOException {
        if (m_row_mark != -1) {
            rowClose();
        }
        if (label != null) m_writer.setAttribute("id", label + "_row");
        m_row_mark = m_writer.tagOpen("tr"); 
        if (m_show_labels) {
            m_writer.setAttribute("class", "form_label");
            m_writer.tagOpen("td");
            if (label != null) m_writer.write(label.replace('_', ' '));
            // Raw text ends the label cell and starts the value cell, so whatever the caller
            // writes next goes into the value cell.
            m_writer.write("</td><td>");
        }
        else {
            m_writer.tagOpen("td");
        }
        return (T)this;
    }
    
    @SuppressWarnings("unchecked")
    public T setCenter(boolean center) {
        m_center = center;
        return (T)this;
    }
    
    @SuppressWarnings("unchecked")
    public T setHeadText(String head_text) {
        m_head_text = head_text;
        return (T)this;
    }
    
    @SuppressWarnings("unchecked")
    public T setMultipart(boolean multipart) {
        m_multipart = multipart;
        return (T)this;
    }

    @SuppressWarnings("unchecked")
    public T setOnClick(String on_click) {
        m_on_click = on_click;
        return (T)this;
    }

    @SuppressWarnings("unchecked")
    public T setOnComplete(String on_complete) {
        m_on_complete = on_complete;
        return (T)this;
    }
    
    @SuppressWarnings("unchecked")
    public T setOnSubmit(String on_submit) {
        m_on_submit = on_submit;
        return (T)this;
    }

    @SuppressWarnings("unchecked")
    public T setShowHead(boolean show_head) {
        m_show_head = show_head;
        return (T)this;
    }
    
    @SuppressWarnings("unchecked")
    public T setShowLabels(boolean show_labels) {
        m_show_labels = show_labels;
        return (T)this;
    }    
    
    @SuppressWarnings("unchecked")
    public T setSubmitText(String submit_text) {
        m_submit_text = submit_text;
        return (T)this;
    }

    @SuppressWarnings("unchecked")
    public T setButtonsLocation(Location buttons_location) {
        m_buttons_location = buttons_location;
        return (T)this;
    }

    /**
     * Needs newTabs to have run, because m_tabs is used without a check. It closes any open row
     * and the current rows table, switches to the named panel, and opens a new rows table, which
     * close() or the next call later ends.
     */
    protected void tabsPanel(String label) throws IOException {
        if (m_row_mark != -1) {
            rowClose();
        }
        m_writer.tagClose();
        m_tabs.panel(label);
        m_writer.setAttribute("class", "table form_rows");
        m_writer.setAttribute("style", "margin:0;");
        m_writer.tagOpen("table");        
    }
    
    /**
     * Protected so that a subclass can override it; by default it writes only the submit button.
     */
    protected void writeButtons() throws IOException {
        writeSubmit();
    }
    
    protected void writeHead() throws IOException {
        // The head table appears only when there is head text or the buttons are placed in the
        // head.
        if (m_head_text != null || m_buttons_location == Location.HEAD) {
            m_writer.write("<table class=\"form_head\" style=\"min-width:500px;width:100%;\"><tr><td>").write(m_head_text).write("<td style=\"text-align:right;\">");
            if (m_buttons_location == Location.HEAD) {
                writeButtons();
            }
            m_writer.write("</td></tr></table>");
        }
    }
    
    /**
     * setOnClick replaces the whole handler, and then on_submit and on_complete are ignored.
     * Otherwise on_submit "check();" with on_complete "reload()" gives
     * check();submit_form(this,{validate:true,onComplete:function(t){reload()}}).
     */
    public void writeSubmit() throws IOException {
        StringBuilder on_click = new StringBuilder();
        if (m_on_click != null) {
            on_click.append(m_on_click);
        }
        else {
            if (m_on_submit != null) {
                on_click.append(m_on_submit);
            }
            on_click.append("submit_form(this,{validate:true");
            if (m_on_complete != null) {
                on_click.append(",onComplete:function(t){");
                on_click.append(m_on_complete);
                on_click.append('}');
            }
            on_click.append("})");
        }
        // A new random id is made on each call, and the name is always save.
        m_writer.setAttribute("id", UUID.randomUUID().toString());
        m_writer.setAttribute("name", "save");
        m_writer.aButtonOnClick(m_submit_text, on_click.toString());
    }
}
