package web;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.Writer;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Stack;

/**
 * T is the concrete subclass, so chained calls keep its type. The unchecked (T) casts hold only if
 * a subclass passes itself as T.
 */
public class WriterBase<T> {

  /**
   * Parallel to m_attribute_values: the same index holds one attribute's name and value.
   */
  protected List<String> m_attribute_names = new ArrayList<String>();
  protected List<String> m_attribute_values = new ArrayList<String>();
  protected NumberFormat m_currency_format;
  protected DateFormat m_date_format;
  protected boolean m_indent;
  protected NumberFormat m_percent_format;
  /**
   * Names of open elements, innermost on top. Its size is the indent depth and the value of a
   * mark.
   */
  protected Stack<String> m_tag_stack = new Stack<String>();

  protected Writer m_writer;

  /**
   * Writes tags and text to a Writer, keeping track of open tags so close() can throw an exception if some were not closed. Attributes are stored in Lists so they are not written until the next
   * opening tag.
   */
  public WriterBase(Writer writer) {
    m_writer = writer; // output
  }

  /**
   * Adds to the value of an attribute. If the attribute is not set yet it is added with the given value. Can be used when a value needs to be built up incrementally (common when autogenerating Html).
   */
  @SuppressWarnings("unchecked")
  public T addToAttribute(String name, String value) {
    int n = m_attribute_names.size();
    for (int i = 0; i < n; i++) { // look for attribute
      if (name.equals(m_attribute_names.get(i))) { // found
        // Plain concatenation: the caller supplies any separator, e.g. "a" then " b" gives "a b".
        // Only the first matching name is extended.
        m_attribute_values.set(i, m_attribute_values.get(i) + value); // add to value
        return (T) this;
      }
    }
    m_attribute_names.add(name); // not found, so simply set given value
    m_attribute_values.add(value);
    return (T) this;
  }

  public boolean attributeIsSet(String name) {
    // Sees only attributes still pending for the next tag, not ones already written.
    for (String attribute_name : m_attribute_names) {
      if (name.equals(attribute_name)) {
        return true;
      }
    }
    return false;
  }

  /**
   * Verifies that everything is closed and closes Writer. Throws exception if some tags are not closed.
   */
  public void close() throws IOException {
    // On failure the Writer is left open, and the message names the innermost unclosed tag.
    if (!m_tag_stack.empty()) {
      throw new RuntimeException("tag " + m_tag_stack.peek() + " was not closed");
    }
    m_writer.close();
  }

  /**
   * Returns a String with all occurrences of &amp;, &lt; and &gt; replaced with their entities, so the text can be written inside XML. Returns the given String itself if nothing needs replacing.
   */
  public static String escape(String s) {
    StringBuilder sb = null;
    if (s != null) { // for all strings
      String[] encodings = new String[] { "&amp;", "&lt;", "&gt;" };
      final String CONTROL_CHARACTERS = "&<>";
      int i = 0; // position in s
      int j = 0; // position in sb
      for (int n = s.length(); i < n; i++) {
        int index = CONTROL_CHARACTERS.indexOf(s.charAt(i));
        if (index != -1) {
          // sb is created only at the first special character, so an unchanged string comes back
          // as the same instance and null comes back as null.
          if (sb == null) {
            sb = new StringBuilder(s);
          }
          // encodings must stay in the same order as CONTROL_CHARACTERS, since the match index
          // picks the entity. j is the position in sb, which grows by the extra length of each
          // entity. For "a<b", the '<' at i=1 becomes "&lt;", j moves 1+3+1 to 5, and 'b' sits at
          // 5 in "a&lt;b".
          sb.replace(j, j + 1, encodings[index]);
          j += encodings[index].length() - 1;
        }
        j++;
      }
    }

    return sb == null ? s : sb.toString();
  }

  public void flush() throws IOException {
    m_writer.flush();
  }

  protected void indent() throws IOException {
    // One tab per open element.
    for (int i = 0; i < m_tag_stack.size(); i++) {
      m_writer.write('\t');
    }
  }

  /**
   * Places the element at the end of the Writer's internal tag stack so it joins the chain of "open" elements. This is typically done when an element is open underneath a program branch (such as
   * <code>if ()</code>) so when the branch fails, the problem can be fixed by pruning the extra elements off the chain using tagsCloseTo().
   *
   * @param tag
   *          Open element to push on stack.
   * @return index of the pushed element
   */
  public int pushTag(String tag) {
    m_tag_stack.push(tag);
    // Equals the mark tagOpen would have returned for this element, so tagsCloseTo with it pops
    // this tag and those above.
    return m_tag_stack.size() - 1;
  }

  /**
   * Adds another attribute name and corresponding value to attribute Lists. The attributes will be written soon, inside the next opening tag.
   * <p>
   * Make sure to avoid duplicate attributes if a value needs to be specified incrementally by using addToAttribute().
   */
  @SuppressWarnings("unchecked")
  public T setAttribute(String name, String value) {
    m_attribute_names.add(name);
    m_attribute_values.add(value);
    return (T) this;
  }

  /**
   * Adds another attribute name and corresponding integer value to attribute Lists. The attributes will be written soon, inside the next opening tag.
   * <p>
   * Make sure to avoid duplicate attributes if a value needs to be specified incrementally by using addToAttribute().
   */
  public void setAttribute(String name, int value) {
    m_attribute_names.add(name);
    m_attribute_values.add(Integer.toString(value));
  }

  /** Determines the format of dates written using writeDate(). */
  @SuppressWarnings("unchecked")
  public T setDateFormat(DateFormat date_format) {
    m_date_format = date_format;
    return (T) this;
  }

  /**
   * Makes tag() indent XML for visual impact. Causes corresponding parsers to absorb all whitespace surrounding tags and those predecessor/successors, so only use when it is acceptable to not have
   * spaces around tags.
   */
  @SuppressWarnings("unchecked")
  public T setIndent(boolean indent) {
    // Indenting adds tabs and newlines inside element content, which become part of the text.
    m_indent = indent;
    return (T) this;
  }

  @SuppressWarnings("unchecked")
  public T space() throws IOException {
    m_writer.write(' ');
    return (T) this;
  }

  /**
   * Writes an empty element with minimized closure, including any attributes set beforehand by setAttribute().
   */
  @SuppressWarnings("unchecked")
  public T tag(String tag) throws IOException {
    if (m_indent) {
      indent();
    }
    m_writer.write('<');
    m_writer.write(tag);
    writeAttributes();
    m_writer.write(" />");
    if (m_indent) {
      m_writer.write('\n');
    }
    return (T) this;
  }

  /**
   * Writes an open and close tag around some content string, including any attributes set beforehand by setAttribute(). The contents are not escaped.
   */
  @SuppressWarnings("unchecked")
  public T tag(String tag, String contents) throws IOException {
    tagOpen(tag);
    // Contents are indented at the depth that includes the element just opened.
    if (contents != null) {
      if (m_indent) {
        indent();
      }
      m_writer.write(contents);
    }
    tagClose();
    if (m_indent) {
      m_writer.write('\n');
    }
    return (T) this;
  }

  /** Performs closure of one element. */
  public void tagClose() throws IOException {
    // Pop before indenting so the closing tag lines up with its opening tag. With no open tag,
    // Stack.pop throws EmptyStackException.
    String tag = m_tag_stack.pop();
    if (m_indent) {
      indent();
    }
    m_writer.write("</");
    m_writer.write(tag);
    m_writer.write('>');
    if (m_indent) {
      m_writer.write('\n');
    }
  }

  /**
   * Verifies that the current number of elements left open on stack is more than mark and pops off elements beyond mark. This is mostly useful when conditional tag creation has occurred and the
   * programmer wants to clean up improperly closed tags before continuing. mark was defined by tagOpen or pushTag (an alternative).
   *
   * @param mark
   *          number of elements to keep on stack (0 for all elements)
   * @exception RuntimeException
   *              if there is no element beyond mark
   */
  public void tagsCloseTo(int mark) throws IOException {
    // A mark that leaves nothing to close is treated as an error, so a mark at or above the
    // current depth throws. 0 closes everything.
    if (m_tag_stack.size() <= mark) { // nothing to close
      throw new RuntimeException("unable to close tag");
    }
    while (m_tag_stack.size() > mark) { // pop until mark elements remain
      tagClose();
    }
  }

  /** Closes all tags. */
  public void tagsCloseAll() throws IOException {
    while (!m_tag_stack.empty()) {
      tagClose();
    }
  }

  /**
   * Writes an open tag, including any attributes set beforehand by setAttribute(). Only the part of the tag before the first space is kept for closing.
   * <p>
   * If writing simple tag then tag(String,String) saves time.
   * <p>
   * This method is required when an already open set of elements needs to be closed by tagsCloseTo() at a later time. This is done by creating a mark at an opening tag and using that mark in the tag
   * closure method. This scheme is only necessary if the usual mechanism of closing all elements at the end of processing does not work. Possible reasons for this:
   * <ol>
   * <li>the tags must be closed inside some conditional statement that may not fire</li>
   * <li>the tag is to be printed incrementally so attributes need to be set intertwined</li>
   * </ol>
   *
   * @return element depth (index)
   */
  public int tagOpen(String tag) throws IOException {
    if (m_indent) {
      indent();
    }
    m_writer.write('<');
    m_writer.write(tag);
    writeAttributes();
    m_writer.write('>');
    if (m_indent) {
      m_writer.write('\n');
    }

    // The mark is the depth before the push, so tagsCloseTo(mark) closes this element and
    // everything opened inside it.
    int mark = m_tag_stack.size();
    int index = tag.indexOf(' ');
    // Only the name is kept for the closing tag: "td class=\"x\"" closes as "</td>".
    m_tag_stack.push(index == -1 ? tag : tag.substring(0, index));
    return mark;
  }

  /**
   * Writes a single character. No escaping is done.
   */
  @SuppressWarnings("unchecked")
  public T write(char c) throws IOException {
    m_writer.write(c);
    return (T) this;
  }

  /**
   * Writes String representation of a double. No escaping is done.
   */
  @SuppressWarnings("unchecked")
  public T write(double d) throws IOException {
    m_writer.write(Double.toString(d));
    return (T) this;
  }

  /**
   * Writes String representation of an integer. No escaping is done.
   */
  @SuppressWarnings("unchecked")
  public T write(int i) throws IOException {
    m_writer.write(Integer.toString(i));
    return (T) this;
  }

  /**
   * Writes String representation of a float. No escaping is done.
   */
  @SuppressWarnings("unchecked")
  public T write(float f) throws IOException {
    m_writer.write(Float.toString(f));
    return (T) this;
  }

  /**
   * Writes String representation of an enum. No escaping is done.
   */
  @SuppressWarnings("unchecked")
  public <E extends Enum<E>> T write(Enum<E> e) throws IOException {
    m_writer.write(e.toString());
    return (T) this;
  }
  
  /**
   * Write the contents of a file, optionally escaping the text.
   */
  @SuppressWarnings("unchecked")
  public T write(File file, boolean escape) {
    try (BufferedReader r = new BufferedReader(new FileReader(file))) {
      // Lines are read without their terminators and each is written back with "\n", so the output
      // always ends in a newline.
      String l = r.readLine();
      while (l != null) {
        if (escape) {
          l = escape(l);
        }
        m_writer.write(l);
        m_writer.write("\n");
        l = r.readLine();
      }
    } catch (FileNotFoundException e) {
      // Checked exceptions are rethrown unchecked so the method can stay chainable without a
      // throws clause.
      throw new RuntimeException(e);
    } catch (IOException e) {
      throw new RuntimeException(e);
    }
    return (T) this;
  }

  @SuppressWarnings("unchecked")
  public T write(InputStream is) throws IOException {
    int i = is.read();
    while (i != -1) {
      // Each byte is written as the char with the same value (0 to 255), with no charset decoding.
      // The stream is left open.
      m_writer.write(i);
      i = is.read();
    }
    return (T) this;
  }

  /**
   * Writes String representation of object obtained by calling toString() method on it. No escaping is done (simpler version of this method is faster).
   */
  @SuppressWarnings("unchecked")
  public T write(Object o) throws IOException {
    m_writer.write(o.toString());
    return (T) this;
  }

  /**
   * Writes a string. No escaping is done.
   */
  @SuppressWarnings("unchecked")
  public T write(String s) throws IOException {
    if (s != null) {
      m_writer.write(s);
    }
    return (T) this;
  }

  /**
   * Writes parts of a character array. No escaping is done.
   */
  @SuppressWarnings("unchecked")
  public T write(char[] s, int start, int length) throws IOException {
    if (s != null) {
      for (int i = 0; i < length; i++) {
        // A range past the end of s throws ArrayIndexOutOfBoundsException.
        m_writer.write(s[start + i]);
      }
    }
    return (T) this;
  }

  /**
   * Writes all of the attributes in the Lists.
   */
  protected void writeAttributes() throws IOException {
    if (m_attribute_names != null) {
      int n = m_attribute_names.size();
      for (int i = 0; i < n; i++) {
        m_writer.write(' ');
        m_writer.write(m_attribute_names.get(i));
        m_writer.write("=\"");
        writeEncodedString(m_attribute_values.get(i));
        m_writer.write('\"');
      }
      // Pending attributes are consumed by exactly one tag. Names are written as given and values
      // only get quotes encoded.
      m_attribute_names.clear();
      m_attribute_values.clear();
    }
  }

  /**
   * Outputs a character for some number of times. Useful for printing mathematical and typographic symbols.
   */
  @SuppressWarnings("unchecked")
  public T writeChars(char c, int count) throws IOException {
    for (int i = 0; i < count; i++) {
      m_writer.write(c);
    }
    return (T) this;
  }

  /**
   * Writes a double in currency format.
   */
  @SuppressWarnings("unchecked")
  public T writeCurrency(double d) throws IOException {
    // Created once and cached, so all later currency output uses the same format.
    if (m_currency_format == null) { // not set
      m_currency_format = NumberFormat.getCurrencyInstance(Locale.CANADA); // use Canadian Dollars
    }
    m_writer.write(m_currency_format.format(d));
    return (T) this;
  }

  /**
   * Writes a float in currency format.
   */
  @SuppressWarnings("unchecked")
  public T writeCurrency(float f) throws IOException {
    if (m_currency_format == null) { // not set
      m_currency_format = NumberFormat.getCurrencyInstance(Locale.CANADA); // use Canadian Dollars
    }
    m_writer.write(m_currency_format.format(f));
    return (T) this;
  }

  /**
   * Uses setDateFormat(). If it has not been set then writes date String in M/d/yyyy format. Nothing is written for a null date.
   */
  @SuppressWarnings("unchecked")
  public T writeDate(Date d) throws IOException {
    if (d != null) {
      if (m_date_format == null) {
        // Cached in m_date_format, so this default stays until setDateFormat replaces it.
        m_date_format = new SimpleDateFormat("M/d/yyyy");
      }
      m_writer.write(m_date_format.format(d)); // print in specified format
    }
    return (T) this;
  }

  /**
   * Writes an attribute value, replacing double quotes with &amp;quot;.
   */
  private void writeEncodedString(String s) throws IOException {
    if (s != null) {
      int n = s.length();
      for (int i = 0; i < n; i++) {
        char c = s.charAt(i);
        if (c == '"') {
          m_writer.write("&quot;");
        } else {
          m_writer.write(c);
        }
      }
    }
  }

  /**
   * Writes a double as a percent.
   */
  @SuppressWarnings("unchecked")
  public T writePercent(double d) throws IOException {
    if (m_percent_format == null) {
      // Percent formats multiply by 100: 0.25 is written as "25%" in an English locale, and the
      // int 1 as "100%".
      m_percent_format = NumberFormat.getPercentInstance();
    }
    m_writer.write(m_percent_format.format(d));
    return (T) this;
  }

  /**
   * Writes a float as a percent.
   */
  @SuppressWarnings("unchecked")
  public T writePercent(float f) throws IOException {
    if (m_percent_format == null) {
      m_percent_format = NumberFormat.getPercentInstance();
    }
    m_writer.write(m_percent_format.format(f));
    return (T) this;
  }

  /**
   * Writes an integer as a percent.
   */
  @SuppressWarnings("unchecked")
  public T writePercent(int i) throws IOException {
    if (m_percent_format == null) {
      m_percent_format = NumberFormat.getPercentInstance();
    }
    m_writer.write(m_percent_format.format(i));
    return (T) this;
  }

  /**
   * Writes something like 'just now', '5 minutes', '2 hours', 'yesterday at ...' or 'March 5 at ...', measured from now. The year is added when it differs from the year of now.
   */
  @SuppressWarnings("unchecked")
  public T writeTimeAgo(Timestamp timestamp, Calendar now) throws IOException {
    // A timestamp later than now gives a negative difference and is written as "just now".
    long millis = now.getTimeInMillis() - timestamp.getTime();
    if (millis < 60000L) { // less than a minute
      write("just now");
    } else if (millis < 3600000L) { // less than an hour
      // Integer division truncates: 119999 ms gives 1 minute and 150000 ms gives 2 minutes.
      int minutes = Math.round(millis / 60000L);
      write(minutes);
      m_writer.write(" minute");
      if (minutes != 1) {
        m_writer.write('s');
      }
    } else if (millis < 86400000L) { // less than a day
      int hours = Math.round(millis / 3600000L);
      write(hours);
      m_writer.write(" hour");
      if (hours != 1) {
        m_writer.write('s');
      }
    } else { // more than a day
      // Calendar.getInstance uses the default time zone and locale for the day, month and year
      // shown.
      Calendar c = Calendar.getInstance();
      c.setTimeInMillis(timestamp.getTime());
      if (Util.diffDays(now, c) == 1) { // a single day ago
        m_writer.write("yesterday");
      } else {// more than a single day ago
        m_writer.write(Util.getMonthNameLong(c.get(Calendar.MONTH)));
        space();
        write(c.get(Calendar.DAY_OF_MONTH));
        // The year is added only when it differs from now's year, e.g. "March 5, " followed by the
        // year.
        if (c.get(Calendar.YEAR) != now.get(Calendar.YEAR)) { // year does not match
          m_writer.write(", ");
          write(c.get(Calendar.YEAR));
        }
      }
      m_writer.write(" at ");
      m_writer.write(Util.getTime(c, true));
    }
    return (T) this;
  }

  @SuppressWarnings("unchecked")
  public T writeXMLFirstLine() throws IOException {
    // Declares utf-8, so the Writer passed in must encode in UTF-8 for the document to match.
    m_writer.write("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n");
    return (T) this;
  }

}
