/*
 * Writes the start of an HTML page. The constructor emits the doctype, opens html and head, and
 * writes the title; the other methods add links, scripts and styles inside head. close() ends
 * head, opens body and defines a JavaScript context variable, so the head methods belong between
 * construction and close().
 */
package web;

import java.io.IOException;

public class Head {
    private final String m_context;
    private boolean m_first_js = true;
    private final HTMLWriter m_writer;
    
    public Head(Request request, String title) {
        m_context = request.m_context;
        m_writer = request.writer;
        // The IOException is rethrown unchecked because the constructor declares no checked
        // exceptions.
        try {
            m_writer.write("<!DOCTYPE html>");
            m_writer.tagOpen("html");
            m_writer.write("<head><meta contentType=\"text/html;charset=UTF-8\">");
            m_writer.tag("title",title);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }
    
    public void close() throws IOException {
        m_writer.write("<meta http-equiv=\"cache-control\" content=\"no-cache\" /></head>");
        m_writer.tagOpen("body");
        m_writer.javascript("var context='" + m_context + "'");
    }
    
    public Head favIcon() throws IOException {
        m_writer.write("<link rel=\"shortcut icon\" href=\"");
        m_writer.write(m_context);
        m_writer.write("/favicon.ico\" type=\"image/x-icon\" />");
        return this;
    }
    
    public Head javascript(String code) throws IOException {
        m_writer.scriptOpen();
        m_writer.write(code);
        m_writer.scriptClose();
        return this;    
    }
    
    public Head javascriptInclude(String javascript_include) throws IOException {
        // The MooTools script is written only once, ahead of the first include.
        if (m_first_js) {
            m_first_js = false;
            m_writer.write("<script src=\"https://ajax.googleapis.com/ajax/libs/mootools/1.5.1/mootools-yui-compressed.js\"></script>");
        }
        m_writer.write("<script src=\"");
        m_writer.write(m_context);
        // A leading '/' keeps the path as given after the context; otherwise /js/ is added in
        // front. With context /app, "menu" gives /app/js/menu.js and "/lib/x" gives /app/lib/x.js,
        // while an empty name throws from charAt(0).
        if (javascript_include.charAt(0) != '/') {
            m_writer.write("/js/");
        }
        m_writer.write(javascript_include);
        m_writer.write(".js\"></script>");
        return this;
    }
    
    public Head style(String style) throws IOException {
        m_writer.tag("style", style);
        return this;
    }
    
    public Head styleSheet(String style_sheet) throws IOException {
        m_writer.write("<link rel=\"stylesheet\" href=\"");
        m_writer.write(m_context);
        // Follows the same path rule as javascriptInclude, using /css/ and .css.
        if (style_sheet.charAt(0) != '/') {
            m_writer.write("/css/");
        }
        m_writer.write(style_sheet);
        m_writer.write(".css\" type=\"text/css\" />");
        return this;
    }
}
