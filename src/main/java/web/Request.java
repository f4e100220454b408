package web;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletContext;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.FileUploadException;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.commons.fileupload.servlet.ServletFileUpload;

/**
 * Wraps one servlet request and its response. Parameters come from the parsed multipart body, or
 * from a copy of the request parameters once one is set or deleted, or straight from the request
 * until then.
 */
public class Request {
	public HttpServletRequest request;
	public HttpServletResponse response;
	public HTMLWriter writer;
	protected String m_context;
	private boolean m_is_multipart;
	private Map<String,Object> m_parameters;
	private String[] m_path_segments;

	/**
	 * Writes through the response's own writer; an IOException from getWriter is passed on.
	 */
	public Request(HttpServletRequest request, HttpServletResponse response) throws IOException {
		this(request, response, response.getWriter());
	}//end Request(2)

	/**
	 * The response and writer may be null, which leaves those fields null and sets no headers; the
	 * request must not be null.
	 */
	public Request(HttpServletRequest request, HttpServletResponse response, Writer writer){
		if (response != null) {
			// Turn off caching:
			response.setHeader("Cache-Control", "no-store");
			response.setHeader("Pragma", "no-cache");
			// A date of 0 is the epoch, so the page counts as already expired.
			response.setDateHeader("Expires", 0L);
		}//end if

		// Parse multipart/form-data:
		if (ServletFileUpload.isMultipartContent(request)) {
			try {
				m_parameters = new HashMap<String,Object>();
				// Form fields and files are stored together under their field names; a later item
				// with the same name replaces an earlier one. From here on m_parameters is
				// non-null, so getParameter reads only these items.
				// Browsers send form fields in the page's charset, UTF-8, with no charset header of
				// their own, so that is the default rather than ISO-8859-1.
				DiskFileItemFactory factory = new DiskFileItemFactory();
				factory.setDefaultCharset("UTF-8");
				List<FileItem> items = new ServletFileUpload(factory).parseRequest(request);
				for (FileItem item : items)
					m_parameters.put(item.getFieldName(), item);
			} catch (FileUploadException e) {
				// Upload failures are rethrown unchecked, so the constructors declare no
				// FileUploadException.
				throw new RuntimeException(e);
			}

			m_is_multipart = true;
		}//end if

		m_context = request.getContextPath();
		this.request = request;
		if (response != null) {
			this.response = response;
			if (writer != null) {
				this.writer = new HTMLWriter(writer);
				// For a context of "/app" this gives "/app/images/".
				this.writer.setImagesDir(m_context+"/images/");
			}//end if
		}//end if
	}//end Request(3)

public void close()throws IOException{
	// Needs a writer; closes every tag still open on it.
	writer.tagsCloseAll();
}//end close

	/**
	 * A null exception does nothing. Otherwise the exception is written to the page and then
	 * always rethrown unchecked, even when writing fails.
	 */
	public void debug(Exception e) {
		if (e != null) {
			// Write the exception to the page before rethrowing it:
			try {
				writer.write(e);
			} catch(IOException io_exception) {
				// ignored
			}
			throw new RuntimeException(e);
		}//end if
	}//end debug(1)

	/**
	* Removes the given parameter.<br/>
	*/
	public void deleteParameter(String name) {
		// The request parameters are copied first, so later reads see the removal.
		if (m_parameters == null)
			readParameters();
		m_parameters.remove(name);
	}//end deleteParameter

	public FilePathStringBuilder getBaseFilePath() {
		ServletContext servlet_context = request.getSession().getServletContext();
		// Give the path excluding '/file' at the end
		String base_dir = servlet_context.getRealPath("file");
		// Drops the five characters "/file", e.g. "/srv/app/file" gives "/srv/app" with no
		// trailing separator.
		return new FilePathStringBuilder(base_dir.substring(0,base_dir.length() - 5));
	}//end getBaseFilePath

	/**
	* Returns the context path of the request.<br/>
	*/
	public String getContext() {
		return m_context;
	}//end getContext

	/**
	* Returns the cookie value for the named cookie, or null if no such cookie exists.<br/>
	* Spaces in the given cookie name are replaced with underscores.<br/>
	*/
	public String getCookieValue(String name) {
		// Uses the same replacement as setCookie, so names with spaces find cookies written there.
		name = name.replace(' ','_');
		Cookie[] cookies = request.getCookies();
		if (cookies != null) {
			for (Cookie cookie : cookies)
				if (name.equals(cookie.getName()))
					return cookie.getValue();
		}//end if cookies
		return null;
	}//end getCookieValue

	/**
	 * Returns the difference in hours between the browser's time (from the "datehours" cookie) and the server's time.<br/>
	 * The result is cached in the session.
	 */
	public int getDiffHours() {
		// Once "hours_adjust" is in the session the cookie is no longer read, so a changed cookie
		// has no effect for the rest of the session.
		Integer hours_adjust = (Integer)getSessionAttribute("hours_adjust");
		String datehours;
		Calendar browser_calendar;
		if (hours_adjust != null)
			return hours_adjust;
		else if ((datehours = getCookieValue("datehours")) != null) {
			browser_calendar = Calendar.getInstance();
			// The cookie holds year-month-day-hour joined by '-'. Calendar.MONTH is zero-based, so
			// the month token must be zero-based too. Minutes and seconds keep the server's
			// current values.
			String[] tokens = datehours.split("-");
			browser_calendar.set(Calendar.YEAR, Integer.parseInt(tokens[0]));
			browser_calendar.set(Calendar.MONTH, Integer.parseInt(tokens[1]));
			browser_calendar.set(Calendar.DAY_OF_MONTH, Integer.parseInt(tokens[2]));
			browser_calendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(tokens[3]));
			int diff_hours = Util.diffHours(browser_calendar, Calendar.getInstance());
			setSessionAttribute("hours_adjust", new Integer(diff_hours));
			return diff_hours;
		} else
			return 0;
	}//end getDiffHours

	/**
	 * Same '=' handling as getInt; a missing, empty or unparsable value gives the default.
	 */
	public double getDouble(String parameter, double default_value) {
		String value = getParameter(parameter);
		if (value != null && value.length() > 0) {
			int equals = value.indexOf('=');
			if (equals != -1) {
				// The last character is dropped whatever it is, e.g. "x='2.5'" becomes "2.5".
				if (value.length() > equals + 2 && value.charAt(equals + 1) == '\'')
					value = value.substring(equals + 2, value.length() - 1);
				else
					value = value.substring(equals + 1);
			}//end if equals
			try {
				return Double.parseDouble(value);
			} catch (NumberFormatException e) {
				;//skip
			}//end try
		}//end if parameter_length
		return default_value;
	}//end getDouble


	/**
	 * Returns null when the parameter is absent or is not the exact, case-sensitive name of a
	 * constant.
	 */
	public <E extends Enum<E>> E getEnum(String parameter, Class<E> enum_class) {
		String value = getParameter(parameter);
		if (value != null) {
			try {
				return Enum.valueOf(enum_class, value);
			} catch (Exception e) {
			}//end try
		}//end if parameter_null
		return null;
	}//end getEnum

	public FileItem getFileItem(String name) {
		// Null when no multipart body was parsed and no parameter was set or deleted.
		if (m_parameters == null)
			return null;
		// A value set as a string is no file item.
		Object value = m_parameters.get(name);
		return value instanceof FileItem ? (FileItem)value : null;
	}//end getFileItem

	/**
	 * Reads the parameter as a float. If the value contains '=', only the part after the first '=' is used,<br/>
	 * without its enclosing single quotes if it starts with one.
	 */
	public float getFloat(String parameter, float default_value) {
		String value = getParameter(parameter);
		if (value != null && value.length() > 0) {
			int equals = value.indexOf('=');
			if (equals != -1) {
				if (value.length() > equals + 2 && value.charAt(equals + 1) == '\'')
					value = value.substring(equals + 2, value.length() - 1);
				else
					value = value.substring(equals + 1);
			}//end if equals
			try {
				return Float.parseFloat(value);
			} catch (NumberFormatException e) {
				;//skip
			}//end try
		}//end if value_length
		return default_value;
	}//end getFloat

	/**
	* Reads the parameter as an int. If the value contains '=', only the part after the first '=' is used,<br/>
	* without its enclosing single quotes if it starts with one.
	*/
	public int getInt(String parameter, int default_value) {
		String value = getParameter(parameter);
		if (value != null && value.length() > 0) {
			int equals = value.indexOf('=');
			if (equals != -1) {
				// Both "x=7" and "x='7'" read as 7.
				if (value.length() > equals + 2 && value.charAt(equals + 1) == '\'')
					value = value.substring(equals + 2, value.length() - 1);
				else
					value = value.substring(equals + 1);
			}//end if equals
			try {
				return Integer.parseInt(value);
			} catch (NumberFormatException e) {
				;//skip
			}//end try
		}//end if value_length
		return default_value;
	}//end getInt

	/**
	 * Returns the named parameter, or null if it is not present.<br/>
	 * For a multipart file item the file name is returned.<br/>
	 * Values read directly from the servlet request are trimmed.<br/>
	 */
	public String getParameter(String name) {
		// Once m_parameters exists it is the only source, and its values are not trimmed.
		if (m_parameters != null) {
			Object value = m_parameters.get(name);
			if (value == null)
				return null;
			else if (value instanceof String)
				return (String)value;
			else {
				FileItem item = (FileItem)value;
				// Form fields give their content; file fields give the uploaded file's name.
				return item.isFormField() ? item.getString() : item.getName();
			}//end if
		}//end if m_parameters_null
		String value = request.getParameter(name);
		return value == null ? null : value.trim();
	}//end getParameter

	/**
	 * Names come from the same source as getParameter; the map's keys have no fixed order.
	 */
	public Enumeration<String> getParameterNames() {
		if (m_parameters == null) {
			return request.getParameterNames();
		} else
			return Collections.enumeration(m_parameters.keySet());
	}//end getParameterNames

	/**
	 * Reads numbered parameters, e.g. name "tag" and num 3 read tag0, tag1 and tag2. Missing ones
	 * are skipped, so the result can be shorter than num.
	 */
	public Collection<String> getParameterValues(String name, int num) {
		ArrayList<String> values = new ArrayList<String>();
		for (int i = 0; i < num; i++) {
			String value = getParameter(name + i);
			if (value != null)
				values.add(value);
		}//end for
		return values;
	}//end getParameterValues

	/**
	 * Returns a URL-decoded segment of the servlet path, or null if there is no such segment.<br/>
	 * If index is < 0, it counts from the end, so that -1 indicates the last segment.<br/>
	 */
	public String getPathSegment(int index) {
		if (m_path_segments == null) {
			// Parsed once and cached. The leading '/' is dropped first, e.g. "/a/b%20c" gives "a"
			// and "b c", and -1 then selects "b c".
			m_path_segments = request.getServletPath().substring(1).split("/");
			for (int i = 0; i < m_path_segments.length; i++) {
				try {
					m_path_segments[i] = URLDecoder.decode(m_path_segments[i],"UTF-8");
				} catch (UnsupportedEncodingException e) {
					throw new RuntimeException(e);
				}//end try
			}//end for
		}//end if m_path_null
		if (index < 0)
			index = m_path_segments.length + index;
		return index >= 0 && index < m_path_segments.length ? m_path_segments[index] : null;
	}//end getPathSegment

	/**
	 * Builds a query string (without a leading '?') from the current parameters.<br/>
	 * If 'without' is not null, the parameter names it contains are left out.<br/>
	 */
	public String getQueryString(String[] without) {
		// Names and values are appended as they are, without URL encoding.
		StringBuilder s = new StringBuilder();
		Enumeration<String> parameter_names = getParameterNames();
		while (parameter_names.hasMoreElements()) {
			String name = parameter_names.nextElement();
			if (without != null && Util.indexOf(without, name) != -1)
				continue;
			if (s.length() > 0)
				s.append('&');
			s.append(name);
			s.append('=');
			s.append(getParameter(name));
		}//end while
		return s.toString();
	}//end getQueryString

	/**
	 * Get an attribute value from the session.
	 */
	public Object getSessionAttribute(String name) {
		return request.getSession().getAttribute(name);
	}//end getSessionAttribute

	/**
	 * The key is the simple class name, ':' and the name, e.g. web.Table and "sort" give
	 * "Table:sort".
	 */
	public Object getState(Class<?> state_class, String name) {
		String class_name = state_class.getName();
		int last_dot = class_name.lastIndexOf('.');
		if (last_dot != -1)
			class_name = class_name.substring(last_dot + 1);
		return getSessionAttribute(class_name + ":" + name);
	}//end getState

	/**
	 * If the value contains '=', only the part after the first '=' is returned,<br/>
	 * without its enclosing single quotes if it starts with one.<br/>
	 * Thus the value "goodbye=&#39;good-bye&#39;" returns just "good-bye".<br/>
	*/
	public String getString(String parameter, String default_value) {
		String value = getParameter(parameter);
		if (value != null && value.length() > 0) {
			int equals = value.indexOf('=');
			if (equals != -1) {
				if (value.length() > equals + 2 && value.charAt(equals + 1) == '\'')
					value = value.substring(equals + 2, value.length() - 1);
				else
					value = value.substring(equals + 1);
			}//end if equals
			// Unlike the number getters, only a null or empty value gives the default.
			return value;
		} else
			return default_value;
	}//end getString

	public URLStringBuilder getURL() {
		// Built from the request itself, so parameters changed with setParameter do not appear.
		URLStringBuilder url_string_buffer = new URLStringBuilder(request.getRequestURI());
		String query_string = request.getQueryString();
		if (query_string != null)
			url_string_buffer.append('?').append(query_string);
		return url_string_buffer;
	}//end getURL

	public boolean isFileParameter(String name) {
		if (m_parameters == null)
			return false;
		FileItem item = getFileItem(name);
		return item != null && !item.isFormField();
	}//end isFileParameter

	public boolean isMultipart() {
		return m_is_multipart;
	}//end isMultipart

	/**
	 * The server's current time shifted by the browser offset.
	 */
	public Calendar newCalendar() {
		Calendar calendar = Calendar.getInstance();
		int diff_hours = getDiffHours();
		if (diff_hours != 0)
			calendar.add(Calendar.HOUR_OF_DAY, diff_hours);
		return calendar;
	}//end newCalendar

	/**
	 * Stores only the first value of each parameter, untrimmed.
	 */
	private void readParameters() {
		m_parameters = new HashMap<String,Object>();
		Enumeration<String> e = request.getParameterNames();
		while (e.hasMoreElements()) {
			String parameter_name = e.nextElement();
			m_parameters.put(parameter_name, request.getParameter(parameter_name));
		}//end while
	}//end readParameters

	/**
	 * Remove the named attribute from the session if it exists.
	 */
	public void removeSessionAttribute(String name) {
		request.getSession().removeAttribute(name);
	}//end removeSessionAttribute

	/**
	 * Remove the attributes from the session whose names start with 'name_starts_with'.
	 */
	public void removeSessionAttributes(String name_starts_with) {
		Enumeration<String> e = request.getSession().getAttributeNames();
		while (e.hasMoreElements()) {
			String name = e.nextElement();
			if (name.startsWith(name_starts_with)) {
				request.getSession().removeAttribute(name);
			}//end if
		}//end while
	}//end removeSessionAttributes

	public void setCookie(String name, String value, boolean keep) {
		// Spaces become underscores, matching getCookieValue. Without keep, a max age of -1 makes
		// a cookie that lasts only until the browser closes.
		Cookie cookie = new Cookie(name.replace(' ','_'),value);
		cookie.setMaxAge(keep ? 1471228928 : -1);
		response.addCookie(cookie);
	}//end setCookie


	public void setParameter(String name, String value) {
		// The request parameters are copied first, so they can still be read; the new value
		// replaces any earlier one, including a file item.
		if (m_parameters == null)
			readParameters();
		m_parameters.put(name, value);
	}//end setParameter

	/**
	 * Set an attribute value into the session.
	 */
	public void setSessionAttribute(String name, Object value) {
		request.getSession().setAttribute(name, value);
	}//end setSessionAttribute


	public void setSessionFlag(String name, boolean value) {
		request.getSession().setAttribute(name, value);
	}//end setSessionFlag


	public boolean testSessionFlag(String name) {
		// An absent or false attribute gives false; a set attribute must be a Boolean.
		Boolean b = (Boolean)request.getSession().getAttribute(name);
		return b == null || b == false ? false : true;
	}//end testSessionFlag

	public boolean userHasRole(String role) {
		return request.isUserInRole(role);
	}//end userHasRole

}//end class
