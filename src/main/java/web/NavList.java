/*
 * Writes a stacked vertical nav list with zero margin, opened by the first item. m_first stays
 * true until something is written, so only a heading that comes first loses its top margin. The
 * overrides of a and aOnClick clear it, and so does itemsSorted, because it calls aOnClick.
 */
package web;

import java.io.IOException;

public class NavList extends Nav<NavList>
   {
   private boolean m_first=true;

   public NavList(HTMLWriter writer) { super(writer); }
   public NavList a(A anchor) throws IOException
      { m_first=false; return super.a(anchor); }
   public NavList a(String text,String href) throws IOException
      { m_first=false; return super.a(text,href); }
   public NavList aOnClick(String text,String on_click) throws IOException
      { m_first=false; return super.aOnClick(text,on_click); }
   public void heading(String section_head) throws IOException
      {
      if (m_mark==-1) open();
      m_writer.write("<li><h4");
      if (m_first) m_writer.write(" style=\"margin-top:0;\"");
      m_writer.write('>').write(section_head).write("</h4></li>");
      m_first=false;
      }
   /**
    * The hover pair comes from src: home gives home.gif and home_over.gif.
    */
   public void imgLink(String src,String href) throws IOException
      {
      if (m_mark==-1) open();
      m_writer.write("<li>");
      m_writer.aOpen(href);
      m_writer.imgHover(src+".gif",src+"_over.gif");
      m_writer.tagClose();
      m_writer.write("</li>");
      m_first=false;
      }
   public void item(String text) throws IOException
      {
      if (m_mark==-1) open();
      m_writer.write("<li>");
      m_writer.write(text);
      m_writer.write("</li>");
      m_first=false;
      }
   public NavList open() throws IOException
      {
      addClass("nav");
      addClass("nav-stacked");
      addStyle("margin","0");
      return super.open();
      }
   }
