/*
 * Renders a tabbed block as nested divs, followed by a script that builds the tabs on the client.
 * Callers call open, then panel once per tab, then close. Both panel and close end the previous
 * pane div. The titles gathered by panel are passed to the script's Tabs object, along with any
 * options that differ from their defaults.
 */
package web;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class Tabs
{
	private String m_id;
	
	private List<String> m_labels;

	/**
	 * Counts the panels opened so far. While it is zero there is no pane div to end, so panel and
	 * close skip the closing tag.
	 */
	private int m_num_panels;
	
	private boolean m_show_bottom_line = true;

	private boolean m_show_close;
	
	private String m_start_tab;
	
	private boolean m_start_with_last;
	
	private boolean m_use_cookie = true;

	private HTMLWriter m_writer;
	

	public Tabs(String id, HTMLWriter writer)
	{
		m_labels = new ArrayList<String>();
		// The stored ID is the given one plus a suffix, so "main" becomes "main tabs".
		m_id     = id + " tabs";
		m_writer = writer;
	}
	
	public void close() throws IOException
	{
		if (m_num_panels > 0)
		{
			m_writer.write("</div>\n");
		}
		
		// Ends the tab-content div and then the outer div, both written by open.
		m_writer.write("</div></div>");

		m_writer.scriptOpen();
		m_writer.write("new Tabs($('").write(m_id)
			.write("'),");
		m_writer.javascriptArray(m_labels);

		// The options are joined with commas, and the object is written only when at least one
		// option is set. For example, setShowClose(true) with setUseCookie(false) gives
		// ",{show_close:true,use_cookie:false}".
		StringBuilder sb = new StringBuilder();
		
		if (m_show_close) 
		{
			sb.append("show_close:true");
		}
			
		if (m_start_tab != null)
		{
			if (sb.length() > 0) sb.append(',');
			sb.append("start_tab:'")
				.append(HTMLWriter.escapeJavascriptString(m_start_tab))
				.append('\'');
		}
		
		if (m_start_with_last)
		{
			if (sb.length() > 0) sb.append(',');
			sb.append("last_active:true");
		}
		
		if (!m_use_cookie)
		{
			if (sb.length() > 0) sb.append(',');
			sb.append("use_cookie:false");
		}
		
		if (sb.length() > 0)
		{
			m_writer.write(",{").write(sb.toString()).write('}');
		}
		m_writer.write(")");

		m_writer.scriptClose();
	}
		
	/**
	 * Returns the ID of the tabs element. This is applied to a div element that surrounds the tabs.
	 * @return the ID
	 */
	public String getID()
	{
		return m_id;
	}
	
	public Tabs open() throws IOException
	{
		m_writer.write("<div id=\"").write(m_id).write("\" class=\"nav nav-tabs\"");
		
		// This flag is read here, so setShowBottomLine has an effect only when called before open.
		if (!m_show_bottom_line)
		{
			m_writer.write(" style=\"border-bottom:none\"");
		}
		
		m_writer.write("><div class=\"tab-content\">");
		
		return this;
	}
	
	public void panel(String title) throws IOException
	{
		if (m_num_panels > 0)
		{
			m_writer.write("</div>\n");
		}

		m_labels.add(title);
		
		m_writer.write("<div class=\"tab-pane\">");
		m_num_panels++;
	}

	public Tabs setShowBottomLine(boolean show_bottom_line)
	{
		m_show_bottom_line = show_bottom_line;
		return this;
	}

	public Tabs setShowClose(boolean show_close)
	{
		m_show_close = show_close;
		return this;
	}

	public Tabs setStartWithLast(boolean start_with_last)
	{
		m_start_with_last = start_with_last;
		return this;
	}

	public Tabs setStartTab(String start_tab)
	{
		m_start_tab = start_tab;
		return this;
	}

	public Tabs setUseCookie(boolean use_cookie)
	{
		m_use_cookie = use_cookie;
		return this;
	}
}
