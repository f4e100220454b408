/*
 * A link tag whose text is set at construction; href adds the target attribute.
 */
package web;

public class A extends TagBase<A> {
    public A(String text, HTMLWriter writer) {
        super("a", writer);
        setText(text);
    }
    
    public A href(String href) {
        addAttribute("href", href);
        return this;
    }
}
