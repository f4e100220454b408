/*
 * Renders a toggle-button dropdown. open() writes a wrapping div and a caret link with a script
 * keyed by fresh random ids, then sets the list's id and classes and calls the parent open.
 * close() closes the parent and then the div. The setters take effect only if they are called
 * before open().
 */
package web;

import java.io.IOException;
import java.util.UUID;

public class Dropdown extends Nav<Dropdown> {
    private String m_button_class;
    private String m_button_text = null;
    private String m_div_class = "dropdown";
    private String m_div_style;
    private boolean m_dropdown_menu_right;
    
    public Dropdown(String button_text, String button_class, HTMLWriter writer) {
        super(writer);
        m_button_text = button_text;
        m_button_class = button_class;
    }

    @Override
    public void close() throws IOException {
        // The wrapping div is written by open(), which runs only on the first item.
        boolean opened = m_mark != -1;
        super.close();
        if (opened) {
            m_writer.tagClose();
        }
    }
    
    @Override
    public Dropdown open() throws IOException {
        if (m_div_class != null) {
            m_writer.setAttribute("class", m_div_class);
        }
        if (m_div_style != null) {
            m_writer.setAttribute("style", m_div_style);
        }
        m_writer.tagOpen("div");
        m_writer.setAttribute("class", (m_button_class != null) ? "btn btn-default " + m_button_class : "btn btn-default");
        StringBuilder sb = new StringBuilder();
        if (m_button_text != null) {
            sb.append(m_button_text);
            sb.append(' ');
        }
        else {
            // Without button text, the link gets a zero-width joiner entity before the caret.
            sb.append("&zwj;");
        }
        sb.append("<span class=\"caret\"></span>");
        // Each call makes two new random ids, so several dropdowns on one page don't share
        // handlers.
        String a_id = UUID.randomUUID().toString();
        String ul_id = UUID.randomUUID().toString();
        m_writer.setAttribute("id", a_id);
        m_writer.a(sb.toString(), "#");
        // A click toggles the menu between block and none, stores the menu in Element.p and stops
        // the event. A mouseup stops the event only when Element.p is this menu.
        m_writer.javascript("$('" + a_id + "').addEvent('mouseup',function(e){if(Element.p===$('" + ul_id + "'))e.stop();});$('" + a_id + "').addEvent('click',function(e){var ul=$('" + ul_id + "');ul.setStyles({display:ul.getStyle('display')==='block'?'none':'block',textAlign:'left'});Element.p=ul;e.stop();});");
        setId(ul_id);
        addClass("dropdown-menu");
        if (m_dropdown_menu_right) {
            addClass("dropdown-menu-right");
        }
        return super.open();
    }
    
    public Dropdown setDivClass(String div_class) {
        m_div_class = div_class;
        return this;
    }

    public Dropdown setDivStyle(String div_style) {
        m_div_style = div_style;
        return this;
    }
    
    public Dropdown setDropdownMenuRight(boolean dropdown_menu_right) {
        m_dropdown_menu_right = dropdown_menu_right;
        return this;
    }
}
