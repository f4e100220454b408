package web;

/**
 * The text argument is not written; only the "a" tag name and attributes set through this class
 * are.
 */
public class A extends TagBase<A> {
    public A(String text, HTMLWriter writer) {
        super("a", writer);
    }
    
    /**
     * Fluent setter that returns this so calls can be chained.
     */
    public A href(String href) {
        addAttribute("href", href);
        return this;
    }
}
