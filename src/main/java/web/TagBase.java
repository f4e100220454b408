/*
 * Buffers an element's id, attributes, classes, style and onclick, and writes them as the opening
 * tag in open. Open then registers the tag with the writer so that close can end it. T is the
 * subclass type, so each setter returns that subclass for chaining. Setters only matter before
 * open, because open writes out the buffered values.
 */
package web;

import java.io.IOException;

public class TagBase<T>
{
	protected StringBuilder m_attributes;

	protected StringBuilder m_class;

	protected String m_id;

	/**
	 * Holds the position returned by the writer's pushTag in open. It is -1 until open runs, and
	 * close does nothing while it is -1.
	 */
	protected int m_mark = -1;

	protected String m_on_click;

	protected StringBuilder m_style;

	protected String m_tag;

	protected String m_text;

	protected HTMLWriter m_writer;


	public TagBase(String tag, HTMLWriter writer)
	{
		m_tag = tag;
		m_writer = writer;
	}
	
	protected T addAttribute(String name, String value)
	{
		if (m_attributes == null) m_attributes = new StringBuilder();
		// Each attribute is stored with a leading space, so open can write the buffer directly
		// after the id. For example, colspan and 2 give ' colspan="2"'.
		m_attributes.append(' ')
			.append(name)
			.append("=\"").append(value).append('"');
		return (T)this;
	}

	protected T addAttribute(String name, int value)
	{
		if (m_attributes == null) m_attributes = new StringBuilder();
		m_attributes.append(' ')
			.append(name)
			.append("=\"").append(value).append('"');
		return (T)this;
	}

	public T addClass(String class_name)
	{
		if (m_class == null)
		{
			m_class = new StringBuilder();
		}
		else if (m_class.length() > 0)
		{
			m_class.append(' ');
		}
		m_class.append(class_name);
		return (T)this;
	}

	public T addStyle(String style)
	{
		if (m_style == null)
		{
			m_style = new StringBuilder();
		}
		else if (m_style.charAt(m_style.length() - 1) != ';')
		{
			m_style.append(';');
		}
		m_style.append(style);
		return (T)this;
	}

	public T addStyle(String name, String value)
	{
		if (m_style == null) m_style = new StringBuilder();
		m_style.append(name).append(':').append(value).append(';');
		return (T)this;
	}
	
	public T addStyle(String name, int value)
	{
		if (m_style == null) m_style = new StringBuilder();
		m_style.append(name).append(':').append(value);
		// Zero is written without a unit: ("width", 0) gives "width:0;", while ("width", 5) gives
		// "width:5px;".
		if (value != 0) m_style.append("px");
		m_style.append(';');
		return (T)this;
	}
	
	public void close() throws IOException
	{
		if (m_mark != -1)
		{
			// Asks the writer to close tags back to the position recorded by open.
			m_writer.tagsCloseTo(m_mark);
		}
	}
	
	public String getText()
	{
		return m_text;
	}
	
	public T open() throws IOException
	{
		m_writer.write('<').write(m_tag);
		if (m_id != null) m_writer.write(" id=\"").write(m_id).write('\"');
		if (m_attributes != null) m_writer.write(m_attributes.toString());
		if (m_class != null) m_writer.write(" class=\"").write(m_class.toString()).write('"');
		if (m_style != null) m_writer.write(" style=\"").write(m_style.toString()).write('"');
		if (m_on_click != null) m_writer.write(" onclick=\"").write(m_on_click).write('"');
		m_writer.write('>');
		m_mark = m_writer.pushTag(m_tag);
		return (T)this;
	}
	
	public T setId(String id)
	{
		m_id = id;
		return (T)this;
	}

	public T setOnClick(String on_click)
	{
		m_on_click = on_click;
		return (T)this;
	}
	
	public T setText(String text)
	{
		m_text = text;
		return (T)this;
	}

	/**
	 * Sets the text alignment. Alignments can be "left", "right", "center" and "justify".
	 */
	public T setTextAlign(String text_align)
	{
		return addStyle("text-align", text_align);
	}

	public void write() throws IOException
	{
		open();

		if (m_text != null)
		{
			m_writer.write(m_text);
		}

		close();
	}

	public void write(String text) throws IOException
	{
		open();
		m_writer.write(text);
		close();
	}
}
