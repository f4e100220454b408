/*
 * Joins strings with a delimiter and skips nulls. The delimiter is added only when the buffer
 * already holds text.
 */
package web;

public class DelimetedStringBuilder {
    private String m_delimeter;
    private StringBuilder m_sb = new StringBuilder();
    
    public DelimetedStringBuilder(String delimeter) {
        m_delimeter = delimeter;
    }
    
    public DelimetedStringBuilder append(String s) {
        if (s != null) {
            // The check is on buffer length, not on a count of appends, so append("") followed by
            // append("b") with "," gives just "b".
            if (m_sb.length() > 0) {
                m_sb.append(m_delimeter);
            }
            m_sb.append(s);
        }
        return this;
    }
    
    public int length() {
        return m_sb.length();
    }
    
    @Override public String toString() {
        return m_sb.toString();
    }
}
