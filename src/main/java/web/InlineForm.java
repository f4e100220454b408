/*
 * Writes an inline form through the shared HTMLWriter and keeps the marks that tagOpen returns for
 * the form and for the current form-group div, so that tagsCloseTo can unwind to either one. The
 * form opens on the first formGroup; label, writeSubmit and a new formGroup close an open group
 * first, and close unwinds to the form's mark.
 */
package web;

import java.io.IOException;
import java.util.UUID;

public class InlineForm
   {
   private String m_action;
   /**
    * -1 means no group is open; label and writeSubmit reset it after closing one.
    */
   private int m_form_group_mark=-1;
   private int m_form_mark=-1;
   private HTMLWriter m_writer;

   public InlineForm(String action,HTMLWriter writer)
      {
      m_action=action;
      m_writer=writer;
      }

   public InlineForm close() throws IOException { m_writer.tagsCloseTo(m_form_mark); return this; }

   public InlineForm formGroup() throws IOException
      {
      if (m_form_mark==-1) open();
      else if (m_form_group_mark!=-1) m_writer.tagsCloseTo(m_form_group_mark);
      m_writer.space();
      m_writer.setAttribute("class","form-group");
      m_form_group_mark=m_writer.tagOpen("div");
      return this;
      }

   public InlineForm label(String text) throws IOException
      {
      if (m_form_group_mark!=-1)
         {
         m_writer.tagsCloseTo(m_form_group_mark);
         m_form_group_mark=-1;
         m_writer.space();
         }
      m_writer.write(text);
      return this;
      }

   public InlineForm open() throws IOException
      {
      if (m_action!=null) m_writer.setAttribute("action",m_action);
      m_writer.setAttribute("class","form-inline");
      m_form_mark=m_writer.tagOpen("form");
      return this;
      }

   /**
    * Each call gives the button a fresh random UUID id and the name save.
    */
   public void writeSubmit(String text) throws IOException
      {
      if (m_form_group_mark!=-1)
         {
         m_writer.tagsCloseTo(m_form_group_mark);
         m_form_group_mark=-1;
         m_writer.space();
         }
      m_writer.setAttribute("id",UUID.randomUUID().toString());
      m_writer.setAttribute("name","save");
      m_writer.aButtonOnClick(text,"submit_form(this,{validate:true})");
      }
   }
