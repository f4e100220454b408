/*
 * A tag builder for any element name, using TagBase's chained setters.
 */
package web;

public class Tag
extends TagBase<Tag>
{
	public Tag(String tag, HTMLWriter writer)
	{
		super(tag, writer);
	}
}
