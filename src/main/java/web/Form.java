/*
 * A concrete form type that binds FormBase's chained setters to Form.
 */
package web;

public class Form extends FormBase<Form> {

    public Form(String name, String action, HTMLWriter writer) {
        super(name, action, writer);
    }
}
