/*
 * Gives Select each choice's shown text and value; when the value is null, Select matches the
 * selection, and sets a radio button's value, by the text.
 */
package web;

public interface SelectOption {

	public String getText();

	public String getValue();

}//end interface
