/*
 * A table cell tag that adds a colspan attribute plus vertical-align and width styles through
 * TagBase's buffers.
 */
package web;

public class Td
extends TagBase<Td>
{
	public Td(HTMLWriter writer)
	{
		super("td", writer);
	}
	
	public Td colspan(int colspan)
	{
		return addAttribute("colspan", colspan);
	}
	
	public Td verticalAlign(String vertical_align)
	{
		return addStyle("vertical-align", vertical_align);
	}
	
	public Td width(String width)
	{
		return addStyle("width", width);
	}
}
