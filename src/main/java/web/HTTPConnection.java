package web;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.xml.sax.ContentHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLReaderFactory;

public class HTTPConnection {
    private HttpURLConnection m_connection;
    private String m_cookie;
    private String m_response;
    private String m_url;
    
    public HTTPConnection(String url) {
        m_url = url;
    }
    
    private void connect() throws IOException {
        // The connection is built only on the first call, so a cookie set after the first request
        // is never sent.
        if (m_connection == null) {
            if (!m_url.startsWith("http://") && !m_url.startsWith("https://")) {
                m_url = "http://" + m_url;
            }
            URL url = new URL(m_url);
            m_connection = (HttpURLConnection)url.openConnection();
            if (m_cookie != null) {
                m_connection.setRequestProperty("Cookie", m_cookie);
            }
            m_connection.setUseCaches(false);
        }
    }
    
    public BufferedReader getReader() throws IOException {
        connect();
        return new BufferedReader(new InputStreamReader(m_connection.getInputStream()));
    }
    
    public String getString() throws IOException {
        connect();
        return readResponse();
    }
    
    /**
     * Finds the first "<tag" at or after start, skips to its '>', and returns the text up to the
     * next '<'. For example, "<p class=x>Hi</p>" with tag p gives Hi, and a missing tag gives
     * null.
     */
    public String getTagContents(int start, String tag) {
        int index = m_response.indexOf("<" + tag, start);
        if (index == -1) {
            return null;
        }
        index = m_response.indexOf('>', index + tag.length() + 1);
        return m_response.substring(index + 1, m_response.indexOf('<', index + 1));
    }
    
    public void parseXML(ContentHandler handler) throws IOException, SAXException {
        connect();
        XMLReader xml_reader = XMLReaderFactory.createXMLReader();
        // don't resolve external entities from the remote document
        xml_reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
        xml_reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        xml_reader.setContentHandler(handler);
        xml_reader.parse(new InputSource(m_connection.getInputStream()));
    }
    
    private void post(String query_string) throws IOException {
        connect();
        m_connection.setAllowUserInteraction(true);
        m_connection.setUseCaches(false);
        m_connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        // setDoOutput must come before getOutputStream, or the request cannot carry a body.
        m_connection.setDoOutput(true);
        // writeBytes keeps only the low byte of each char, so the query must already be
        // URL-encoded ASCII.
        DataOutputStream dos = new DataOutputStream(m_connection.getOutputStream());
        dos.writeBytes(query_string);
        dos.flush();
        dos.close();
    }
    
    public BufferedReader postReader(String query_string) throws IOException {
        post(query_string);
        return new BufferedReader(new InputStreamReader(m_connection.getInputStream()));
    }
    
    public String postString(String query_string) throws IOException {
        post(query_string);
        return readResponse();
    }
    
    private String readResponse() throws IOException {
        StringBuilder s = new StringBuilder();
        BufferedReader br = new BufferedReader(new InputStreamReader(m_connection.getInputStream()));
        // readLine drops line terminators and the lines are joined without them, so "a\nb" is
        // stored as ab.
        String l = br.readLine();
        while (l != null) {
            s.append(l);
            l = br.readLine();
        }
        br.close();
        m_response = s.toString();
        return m_response;
    }
    
    public HTTPConnection setCookie(String cookie) {
        m_cookie = cookie;
        return this;
    }
}
