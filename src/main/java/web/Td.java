package web;

/**
 * A td cell whose setters return Td, so calls chain.
 */
public class Td
extends TagBase<Td>
{
	public Td(HTMLWriter writer)
	{
		super("td", writer);
	}
	
	public Td colspan(int v)
	{
		return addAttribute("colspan", v);
	}
	
	public Td verticalAlign(String v)
	{
		return addStyle("vertical-align", v);
	}
	
	public Td width(String v)
	{
		return addStyle("width", v);
	}
}
