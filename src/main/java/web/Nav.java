/*
 * Writes a ul-based navigation list item by item; T is the concrete subclass, so each method
 * returns it through an unchecked cast for chaining. Methods that add an item open the list first
 * when m_mark is -1. dropdownOpen and dropdownClose must be paired, and items written between them
 * are never marked active.
 */
package web;

import java.io.IOException;
import java.util.Arrays;
import java.util.Comparator;

public class Nav<T> extends TagBase<T>
   {
   private String m_active_item;
   private boolean m_in_dropdown;
   private int m_vertical_padding;

   /**
    * Orders item pairs by their first element, the displayed text.
    */
   private static Comparator<String[]> s_comparator=new Comparator<String[]>()
      {
      public int compare(String[] first,String[] second)
         {
         return first[0].compareTo(second[0]);
         }
      };

   public Nav(HTMLWriter writer) { super("ul",writer); }

   public T a(A anchor) throws IOException
      {
      Tag li=liOpen(anchor.getText());
      anchor.write();
      li.close();
      return (T)this;
      }

   public T a(String text,String href) throws IOException
      {
      Tag li=liOpen(text);
      m_writer.a(text,href);
      li.close();
      return (T)this;
      }

   public T aOnClick(String text,String on_click) throws IOException
      {
      Tag li=liOpen(text);
      m_writer.aOnClick(text,on_click);
      li.close();
      return (T)this;
      }

   public T divider() throws IOException
      {
      if (m_mark==-1) open();
      m_writer.write("<li class=\"divider\"></li>");
      return (T)this;
      }

   public T dropdownClose() throws IOException
      { m_in_dropdown=false; m_writer.write("</ul></li>"); return (T)this; }

   public T dropdownOpen(String text) throws IOException
      {
      if (m_mark==-1) open();
      m_in_dropdown=true;
      m_writer.write
         (
         "<li class=\"dropdown\">"+
         "<a class=\"dropdown-toggle\" href=\"#\" "+
         "onclick=\"$(this).getParent().getElement('ul').dropdown();return false;\">"
         ).
         write(text).
         write(" <b class=\"caret\"></b></a><ul class=\"dropdown-menu\">");
      return (T)this;
      }

   /**
    * Each item is {text, onclick}; the caller's array is sorted in place before the items are
    * written.
    */
   public T itemsSorted(String[][] items) throws IOException
      {
      Arrays.sort(items,s_comparator);
      for (String[] item : items)
         aOnClick(item[0],item[1]);
      return (T)this;
      }

   /**
    * Opens an li and returns it; the caller fills it and closes it. The li gets class active when
    * text equals the active item outside a dropdown. Padding is vertical only: a value of 5 gives
    * padding 5px 0.
    */
   public Tag liOpen(String text) throws IOException
      {
      if (m_mark==-1) open();

      Tag li=new Tag("li",m_writer);
      if (!m_in_dropdown && (text!=null) && (text.equals(m_active_item)))
         li.addClass("active");
      if (m_vertical_padding!=0)
         li.addStyle("padding",m_vertical_padding+"px 0");
      return li.open();
      }

   public T setActiveItem(String active_item) { m_active_item=active_item; return (T)this; }
   public T setVerticalPadding(int vertical_padding) { m_vertical_padding=vertical_padding; return (T)this; }
   }
