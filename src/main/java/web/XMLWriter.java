/*
 * Binds WriterBase's type parameter to itself, so its chaining methods, which return T, hand back
 * an XMLWriter.
 */
package web;

import java.io.Writer;

public class XMLWriter extends WriterBase<XMLWriter> {

  public XMLWriter(Writer writer) {
    super(writer);
  }

}
