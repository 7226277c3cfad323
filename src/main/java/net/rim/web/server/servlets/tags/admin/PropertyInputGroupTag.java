package net.rim.web.server.servlets.tags.admin;

import java.util.List;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.BodyTagSupport;

import net.rim.shared.service.admin.ConfigItem;

/**
 * A tag to create groups of properties. These groups are sections in a <code>PropertyInputForm</code>.
 */
public class PropertyInputGroupTag extends BodyTagSupport
{
  /**
   * Row parity for getRowColor. doEndTag resets it, so every group starts its rows the same way.
   */
  private boolean evenRow = false;
  private String  name;

  public PropertyInputGroupTag()
  {
    super();
    name = null;
  }

  /** @param name the name of this group */
  public void setName(String name)
  {
    this.name = name;
  }

  /** @return the name of this group */
  public String getName()
  {
    return name;
  }

  /**
   * Adds a property to the active form. This is called by the nested <code>propertyinput</code>
   * tags of this property input group.
   * @param item the property to add
   */
  public void addProperty(ConfigItem item)
  {
    // The list is the one the enclosing form put in the session at its start. If there is no list,
    // the item is dropped without error.
    java.util.List l = (List)this.pageContext.getAttribute(PropertyInputFormTag.ACTIVE_INPUT_FORM_KEY,
                                                           PageContext.SESSION_SCOPE);
    if(l != null) l.add(item);
  }

  /**
   * The body is included, not buffered, so nested rows write straight into this table.
   */
  public int doStartTag() throws JspException
  {
    JspWriter out = this.pageContext.getOut();

    try
    {
      // Output table header
      out.write("<table border=\"0\" cellspacing=\"1\" cellpadding=\"2\">" +
                "<tr><td colspan=\"2\" bgcolor=\"#202152\" align=\"center\"><b>" +
                name + "</b></td></tr>");

      out.write("<tr bgcolor=\"#0a1e35\"><td colspan=\"2\">&nbsp;</td>");

      return EVAL_BODY_INCLUDE;
    }
    catch (java.io.IOException ex)
    {
      throw new JspException(ex.getMessage());
    }
  }

  public int doEndTag() throws JspException
  {
    JspWriter out = this.pageContext.getOut();

    try
    {
      // Output table footer
      out.write("</table>");

      this.evenRow = false;
      return SKIP_BODY;
    }
    catch (java.io.IOException ex)
    {
      throw new JspException(ex.getMessage());
    }
  }


  /**
   * Returns the row color for generated table rows.
   * @return A CSS class.
   */
  public String getRowColor()
  {
    // Toggles before it returns, so the first call after a reset gives "evenRow" and calls then
    // alternate. Every row writer calls this once, spacer rows included.
    this.evenRow = !this.evenRow;
    return this.evenRow ? "evenRow" : "oddRow";
  }
}
