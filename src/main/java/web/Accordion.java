/*
 * Builds a collapsible panel group. Each heading() closes the previous group and opens a new one,
 * and items inside a group are separated by line breaks. close() ends the last group and writes a
 * call to accordion_init with the active group index.
 */
package web;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class Accordion extends TagBase<Accordion> {
    private int m_active_group;
    private int m_group_index;
    private Map<String, Integer> m_group_indexes = new HashMap<String, Integer>();
    /**
     * Mark returned by accordionGroupOpen for the group now open, or -1 before the first heading.
     */
    private int m_heading_mark = -1;
    private int m_num_items;
    
    public Accordion(HTMLWriter writer) {
        super("div", writer);
    }

    public void a(String text, String href) throws IOException {
        itemOpen();
        m_writer.a(text, href);
        itemClose();
    }
    
    public void aOnClick(String text, String on_click) throws IOException {
        itemOpen();
        m_writer.aOnClick(text, on_click);
        itemClose();
    }
    
    @Override
    public void close() throws IOException {
        if (m_heading_mark != -1) {
            m_writer.tagsCloseTo(m_heading_mark);
        }
        m_writer.scriptOpen();
        m_writer.write("accordion_init(");
        // Index 0 and negative values write accordion_init() with no argument.
        if (m_active_group > 0) {
            m_writer.write(m_active_group);           
        }
        m_writer.write(')');
        m_writer.scriptClose();
        m_writer.tagClose();
    }

    public void heading(String heading) throws IOException {
        if (m_heading_mark != -1) {
            m_writer.tagsCloseTo(m_heading_mark);
        }
        m_heading_mark = m_writer.accordionGroupOpen(heading);
        // Indexes count from 0 in call order. A repeated heading maps to its later index.
        m_group_indexes.put(heading, m_group_index++);
        m_num_items = 0;
    }
    
    public void itemClose() {
        ++m_num_items;
    }
    
    /**
     * Every item after the first in a group gets a br before it, and heading() resets the count.
     */
    public void itemOpen() throws IOException {
        if (m_num_items > 0) {
            m_writer.br();
        }
    }
    
    @Override
    public Accordion open() throws IOException {
        addClass("panel-group"); addStyle("margin", 0);
        return super.open();
    }
    
    public Accordion setActiveGroup(int active_group) {
        m_active_group = active_group;
        return this;
    }
    
    /**
     * The heading must already have been added. For an unknown name, get returns null and unboxing
     * it throws NullPointerException.
     */
    public Accordion setActiveGroup(String active_group) {
        m_active_group = m_group_indexes.get(active_group);
        return this;
    }
}
