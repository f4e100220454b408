/*
 * Holds an option's display text and a value URL-encoded on construction; a null value or the
 * one-argument constructor leaves the value null.
 */
package web;

public class Option implements SelectOption
   {
   private String m_text;
   private String m_value;

   public Option(String text) { m_text=text; }
   public Option(String text,String value)
      {
      m_text=text;
      if (value!=null)
         m_value=URLStringBuilder.encode(value);
      }
   public String getText() { return m_text; }
   public String getValue() { return m_value; }
   }
