/*
 * Builds a file path, putting the platform separator between parts unless the buffer is empty or
 * already ends in '/' or '\'.
 */
package web;

import java.io.File;

public class FilePathStringBuilder {
    private StringBuilder m_string_builder = new StringBuilder();
   
    public FilePathStringBuilder(String base_dir) {
        if (base_dir != null) m_string_builder.append(base_dir);
    }
    
    /**
     * For example, base "data" followed by append("x") gives data/x on Unix, and base "data/" also
     * gives data/x. With a null base, the first part gets no separator in front.
     */
    public FilePathStringBuilder append(String s) {
        if (m_string_builder.length() > 0) {
            char c = m_string_builder.charAt(m_string_builder.length()-1);
            if (c != '/' && c != '\\') {
                m_string_builder.append(File.separatorChar);
            }
        }
        m_string_builder.append(s);
        return this;
    }
    
    public FilePathStringBuilder append(int i) {
        if (m_string_builder.length() > 0) {
            char c = m_string_builder.charAt(m_string_builder.length()-1);
            if (c != '/' && c != '\\') {
                m_string_builder.append(File.separatorChar);
            }
        }
        m_string_builder.append(i);
        return this;
    }

    @Override public String toString() {
        return m_string_builder.toString();
    }
}
