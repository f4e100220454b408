/*
 * Streams a tab-separated text file as a download. The constructor sets an octet-stream content
 * type and names the attachment from the given filename plus the current yyyyMMdd date and .txt;
 * td and tr then write cells and row ends to the request's writer.
 */
package web;

import java.io.IOException;
import java.util.Calendar;

public class Download {
    int m_num_columns;
    HTMLWriter m_writer;
    
    public Download(String filename, Request request) {
        m_writer = request.writer;
        request.response.setContentType("application/octet-stream;");
        Calendar c = Calendar.getInstance();
        StringBuilder date = new StringBuilder();
        date.append(c.get(Calendar.YEAR));
        // Calendar months count from zero, hence the +1. Single digits get a leading zero, so
        // month 3 becomes 03.
        int month = c.get(Calendar.MONTH) + 1;
        if (month < 10) {
            date.append('0');
        }
        date.append(month);
        int day = c.get(Calendar.DAY_OF_MONTH);
        if (day < 10) {
            date.append('0');
        }
        date.append(day);
        request.response.setHeader("Content-disposition","attachment; filename=\"" + filename + date.toString() + ".txt\"");   
    }
    
    public Download td(String string) throws IOException {
        if (m_num_columns > 0) {
            m_writer.write("\t");
        }
        ++m_num_columns;
        if (string != null) {
            m_writer.write(string);
        }
        return this;
    }
    
    /**
     * Call this after each row's cells. A row with no cells writes no newline, and the last row
     * also needs tr to get its newline.
     */
    public Download tr() throws IOException {
        if (m_num_columns > 0) {
            m_writer.write("\n");
        }
        m_num_columns = 0;
        return this;
    }
}
