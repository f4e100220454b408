/*
 * Writes a collapsible navbar: open emits the nav wrapper, an optional container, the header with
 * its toggle button and brand, then the collapse div, and starts the first list. Later ulOpen and
 * formOpen calls each close the current list or form before they start the next. close ends the
 * last one and writes the closing tags in reverse order. Call the setters before open, because
 * open reads them.
 */
package web;

import java.io.IOException;

public class NavBar extends Nav<NavBar>
   {
   private String m_brand;
   private String m_brand_href;
   private boolean m_fixed_top;
   private boolean m_inverse;
   private boolean m_static_top;
   private boolean m_use_container;

   public NavBar(HTMLWriter writer) { super(writer); }
   public void close() throws IOException
      {
      super.close();
      m_writer.write("</div>");
      if (m_use_container) m_writer.write("</div>");
      m_writer.write("</nav>");
      }
   /**
    * Fixed top wins when both fixed and static top are set. The toggle's script switches display
    * between block and none on the header's next sibling, the collapse div.
    */
   public NavBar open() throws IOException
      {
      m_writer.write("<nav class=\"navbar navbar-").write(m_inverse?"inverse":"default");
      if (m_fixed_top) m_writer.write(" navbar-fixed-top");
      else if (m_static_top) m_writer.write(" navbar-static-top");
      m_writer.write("\" role=\"navigation\">");
      if (m_use_container) m_writer.write("<div class=\"container\">");
      m_writer.write
         (
         "<div class=\"navbar-header\">"+
         "<button type=\"button\" class=\"navbar-toggle\" "+
         "onclick=\"var d=$(this).getParent().getNext();"+
         "d.setStyle('display',d.getStyle('display')==='block'?'none':'block')\">"+
         "<span class=\"icon-bar\"></span>"+
         "<span class=\"icon-bar\"></span>"+
         "<span class=\"icon-bar\"></span>"+
         "</button>");
      if (m_brand!=null)
         m_writer.write("<a class=\"navbar-brand\" href=\"").write(m_brand_href).
         write("\">").write(m_brand).write("</a>");
      m_writer.write
         (
         "</div><div class=\"collapse navbar-collapse\" style=\"max-height:none\">"
         );
      return ulOpen(false);
      }
   /**
    * Ends the current list and opens a form floated right or left. After this, m_mark holds the
    * form's mark instead of a list's.
    */
   public NavBar formOpen(boolean right) throws IOException
      {
      super.close();
      m_writer.setAttribute("class","navbar-form navbar-"+(right?"right":"left"));
      m_mark=m_writer.tagOpen("form");
      return this;
      }
   public NavBar setBrand(String brand,String href) { m_brand=brand; m_brand_href=href; return this; }
   public NavBar setFixedTop(boolean fixed_top) { m_fixed_top=fixed_top; return this; }
   public NavBar setInverse(boolean inverse) { m_inverse=inverse; return this; }
   public NavBar setStaticTop(boolean static_top) { m_static_top=static_top; return this; }
   public NavBar setUseContainer(boolean use_container) { m_use_container=use_container; return this; }
   public NavBar ulOpen(boolean right) throws IOException
      {
      super.close();
      addClass("nav navbar-nav");
      if (right) addClass("navbar-right");
      return super.open();
      }
   }
