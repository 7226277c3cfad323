/*
 * Writes one row into the table of the enclosing property input group, using the group's
 * alternating row class. With no value the row is a single centred cell spanning both columns;
 * otherwise it is a heading cell and a value cell.
 */
package net.rim.web.server.servlets.tags.admin;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.TagSupport;

public class RowSpacerTag extends TagSupport
{
  private String defaultName = null;
  private String name = null;
  private String value = null;

  public RowSpacerTag()
  {
    super();
  }

  public void setName(String n)
  {
    this.name = n;
  }

  public void setValue(String v)
  {
    this.value = v;
  }

  public int doStartTag() throws JspException
  {
    PropertyInputGroupTag g = (PropertyInputGroupTag)this.getParent();
    // The direct parent must be a property input group.
    if(g == null) throw new JspException();

    JspWriter out = this.pageContext.getOut();

    try
    {
      out.write("<tr class=\"" + g.getRowColor() + "\">");

      if(this.value == null)
      {
        out.write("<td align=\"center\" colspan=\"2\">" + name + "</td>");
      }
      else
      {
        out.write("<td class=\"rowHeading\">" + this.name + "</td><td class=\"dataValue\">" +
                  this.value + "</td>");
      }

      out.write("</tr>");

      return SKIP_BODY;
    }
    catch (java.io.IOException ex)
    {
      throw new JspException(ex.getMessage());
    }
  }

  public int doEndTag()
  {
    // Cleared so a reused instance does not carry over the previous row's text.
    this.name = null;
    this.value = null;
    return EVAL_PAGE;
  }
}
