package web;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Create and write select objects such as radio buttons that can <br/>
 * be used to select choices, drop-down lists, etc.<br/>
 */
public class Select {

	/**
	 * SELECT writes a select element of options, RADIO writes inline radio buttons with no
	 * enclosing tag, and AUTO_COMPLETE writes a hidden input, a text input and a script.
	 */
	public enum Type {SELECT, RADIO, AUTO_COMPLETE}

	private boolean m_allow_no_selection;
	private String m_cookie;
	private List<SelectOption> m_first_options;
	private boolean m_ignore_values;
	private boolean m_is_required;
	protected String m_name;
	protected String m_on_change;
	protected int m_option_index;
	protected Iterable<? extends SelectOption> m_options;
	private SelectOption m_selected_option;
	private String m_select_func_name;
	private Type m_type = Type.SELECT;

	public Select(String name) {
		m_name = name;
	}//end Select(1)

	public Select(String name, Iterable<? extends SelectOption> options) {
		m_name = name;
		m_options = options;
	}//end Select(2)

	public Select(String name, String[] options) {
		m_name = name;
		setOptions(options, false);
	}//end Select(2)

	/**
	 * Creates the options from the given texts and, if 'option_values' is not null, the matching values.<br/>
	 */
	public Select(String name, String[] options, String[] option_values) {
		// When option_values is given it must be at least as long as options; extra values are
		// unused.
		m_name = name;
		ArrayList<SelectOption> list = new ArrayList<SelectOption>(options.length);
		if (option_values == null) {
			for (String option : options)
				list.add(new Option(option));
		} else {
			for (int i = 0; i < options.length; i++)
				list.add(new Option(options[i], option_values[i]));
		}//end if
		m_options = list;
	}//end Select(3)

	public Select addFirstOption(String text, String value) {
		// Ignored only when both are null; empty strings are kept, unlike in setSelectedOption.
		if (text != null || value != null) {
			if (m_first_options == null)
				m_first_options = new ArrayList<SelectOption>();
			m_first_options.add(new Option(text, value));
		}//end if
		return this;
	}//end addFirstOption

	/**
	 * Only SELECT opens an enclosing tag, so only it has one to close.
	 */
	public void close(HTMLWriter writer) throws IOException {
		if (m_type == Type.SELECT)
			writer.tagClose();
	}//end close

	public Iterator<? extends SelectOption> iterator() {
		return m_options.iterator();
	}//end iterator

	public Select open(HTMLWriter writer) throws IOException {
		if (m_name != null) {
			// The name doubles as the id, so scripts can find the element with $('name').
			writer.setAttribute("name", m_name);
			writer.setAttribute("id", m_name);
		}//end if
		if (m_type == Type.SELECT) {
			if (m_cookie != null || m_on_change != null) {
				StringBuilder on_change = new StringBuilder();
				if (m_cookie != null) {
					// Stores the selected option's text in the cookie before the caller's handler
					// runs; write reads it back as the selected text.
					on_change.append("cookie_set('");
					on_change.append(m_cookie);
					on_change.append("',this.options[this.selectedIndex].text,true);");
				}//end if
				if (m_on_change != null)
					on_change.append(m_on_change);
				writer.setAttribute("onchange", on_change.toString());
			}//end if
			writer.setAttribute("class","form-control");
			writer.setAttribute("style","display:inline;font-size:inherit;height:inherit;width:inherit;");
			writer.tagOpen("select");
		}//end if
		return this;
	}//end open

	 /**
	  * When true, a blank option is written as the first option.<br/>
	 */
	public Select setAllowNoSelection(boolean allow_no_selection) {
		m_allow_no_selection = allow_no_selection;
		return this;
	}//end setAllowNoSelection

	public Select setCookie(String cookie) {
		m_cookie = cookie;
		return this;
	}//end setCookie

	public Select setIgnoreValues(boolean ignore_values) {
		m_ignore_values = ignore_values;
		return this;
	}//end setIgnoreValues

	/**
	 * When true, the select is written even if it has no options.<br/>
	 * Default is false.<br/>
	 */
	public Select setIsRequired(boolean is_required) {
		m_is_required = is_required;
		return this;
	}//end setIsRequired

	public Select setOnChange(String on_change) {
		m_on_change = on_change;
		return this;
	}//end setOnChange

	public Select setOptions(List<String> options) {
		ArrayList<SelectOption> list = new ArrayList<SelectOption>();
		for (String option : options)
			list.add(new Option(option));
		m_options = list;
		return this;
	}//end setOptions(1)

	/**
	 * @param options The texts of the options<br/>
	 * @param use_index_as_value If true, each option's value is its index in 'options'.<br/>
	 */
	public Select setOptions(String[] options, boolean use_index_as_value) {
		ArrayList<SelectOption> list = new ArrayList<SelectOption>(options.length);
		for (int i = 0; i < options.length; i++)
			if (use_index_as_value)
				list.add(new Option(options[i], Integer.toString(i)));
			else
				list.add(new Option(options[i]));
		m_options = list;
		return this;
	}//end setOptions(2)

	/**
	 * Determines which option is selected.<br/>
	 * Ignored if both text and value are null or empty.<br/>
	 */
	public Select setSelectedOption(String text, String value) {
		if ((text != null && text.length() > 0) || (value != null && value.length() > 0))
			m_selected_option = new Option(text, value);
		return this;
	}//end setSelectedOption

	/**
	 * Name of a javascript function written for the selected option,<br/>
	 * which sets the select's selectedIndex to that option.<br/>
	 */
	public Select setSelectFuncName(String select_func_name) {
		m_select_func_name = select_func_name;
		return this;
	}//end setSelectFuncName

	public Select setType(Type type) {
		m_type = type;
		return this;
	}//end setType

	public void write(Request request) throws IOException {
		if (m_type == Type.AUTO_COMPLETE) {
			writeAutoComplete(request.writer);
			return;
		}//end if
		// The cookie is used only when no option was selected explicitly. A select's onchange stores
		// the option's text in it, a radio's onclick its value.
		if ((m_selected_option == null && m_cookie != null)) {
			String cookie = request.getCookieValue(m_cookie);
			setSelectedOption(cookie,m_type == Type.RADIO ? cookie : null);
		}//end if
		// Nothing is written unless there are options, a selected option or setIsRequired(true).
		if (m_options != null || m_selected_option != null || m_is_required) {
			HTMLWriter writer = request.writer;
			// Reset so the selectedIndex written for each call counts from 0.
			m_option_index = 0;
			open(writer);
			boolean option_in_select = false;
			if (m_allow_no_selection)
				option_in_select = writeOption(new Option("",""),writer);
			if (m_first_options != null)
				for (SelectOption option : m_first_options)
					option_in_select |= writeOption(option,writer);
			if (m_options != null)
				for (SelectOption option : m_options) {
					option_in_select |= writeOption(option,writer);
					if (m_type == Type.RADIO)
						writer.nbsp();
				}//end for
			// Make sure the selected option is present even if it isn't among the options:
			if (!option_in_select && m_selected_option != null)
				writeOption(m_selected_option,writer);
			close(writer);
		}//end if
	}//end write

	private void writeAutoComplete(HTMLWriter writer) throws IOException {
		writer.hiddenInput(m_name, null);
		writer.setAttribute("id", m_name);
		writer.textInput(null, null, null);
		writer.scriptOpen();
		writer.write("new Auto($('" + m_name + "'),{texts:['");
		Iterator<? extends SelectOption> i = m_options.iterator();
		boolean first = true;
		while (i.hasNext()) {
			if (first)
				first = false;
			else
				writer.write("','");
			// Each text is escaped for a single-quoted javascript string.
			writer.write(HTMLWriter.escapeJavascriptString(i.next().getText()));
		}//end while
		writer.write("'],limit:true})");
		writer.scriptClose();
	}//end writeAutoComplete

	/**
	 * Returns whether this option was written as selected. Text is matched first, then the value,
	 * with an option that has no value comparing its text.
	 */
	private boolean writeOption(SelectOption option, HTMLWriter writer) throws IOException {
		if (option.getText() == null && option.getValue() == null)
			return false;//nothing written
		boolean option_selected = false;
		if (m_selected_option != null) {
			if (option.getText() != null)
				option_selected = option.getText().equals(m_selected_option.getText());
			if (!option_selected)
				option_selected = (option.getValue() == null ? option.getText() : option.getValue()).equals(
						m_selected_option.getValue());
		} else if (m_cookie != null) {
			// With a cookie but no selection, the first option written becomes the selection, and
			// later options are compared against it.
			m_selected_option = option;
			option_selected = true;
		}//end if
		if (m_type == Type.SELECT) {
			writer.option(option.getText(),m_ignore_values ? null : option.getValue(),option_selected);
			if (option_selected && m_select_func_name != null) {
				writer.javascriptFunction(m_select_func_name, null,
						"$('" + m_name + "').selectedIndex=" + m_option_index);
			}//end if
			m_option_index++;
		} else {
			//Determine if any event handlers are needed
			if (m_cookie != null || m_on_change != null) {
				StringBuilder on_change = new StringBuilder();
				if (m_cookie != null) {
					on_change.append("cookie_set('");
					on_change.append(m_cookie);
					on_change.append("',this.value,true);");
				}//end if
				if (m_on_change != null)
					on_change.append(m_on_change);
				writer.setAttribute("onclick", on_change.toString());
			}//end if
			// A radio button's value falls back to its text; with m_ignore_values it has none.
			writer.radioButtonInline(m_name,option.getText(), m_ignore_values ? null : (option.getValue() == null ? option.getText() : option.getValue()),option_selected,null);
		}//end if
		return option_selected;
	}//end writeOption

}//end class
