/*
 * A button tag with class btn. write adds btn-default, opens the tag, writes an optional glyphicon
 * span and the text, then closes the tag.
 */
package web;

import java.io.IOException;

public class Button extends TagBase<Button> {
    private String m_icon;
    
    public Button(HTMLWriter writer) {
        super("button", writer);
        addClass("btn");
    }
    
    public Button setIcon(String icon) {
        m_icon = icon;
        return this;
    }
    
    @Override
    public void write(String text) throws IOException {
        addClass("btn-default");
        super.open();
        if (m_icon != null) {
            m_writer.write("<span class=\"glyphicon glyphicon-").write(m_icon).write("\"></span> ");
        }
        m_writer.write(text);
        super.close();
    }
}
