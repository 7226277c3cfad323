package net.rim.web.server.servlets.tags.admin;

import java.util.ArrayList;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.BodyContent;
import javax.servlet.jsp.tagext.BodyTagSupport;

import net.rim.shared.service.admin.MDSConfiguration;

/**
 * A form generator for the <code>propertyinputform</code> tag.  It can be used
 * without any attributes, in which case it relies on its nested tags (usually
 * <code>propertyinputgroup</code> tags) to render property forms.
 */
public class PropertyInputFormTag extends BodyTagSupport
{
  /** A key with which to reference the active form. */
  public final static String ACTIVE_INPUT_FORM_KEY = "active-input-form";

  private String name = null;
  private MDSConfiguration mdsConfiguration = null;


  public PropertyInputFormTag()
  {
    super();
  }

  /**
   * Sets the name of this form.  This has no effect on the look of the property group tags
   * contained in the form.
   * @param name The name of this form.
   */
  public void setName(String name)
  {
    this.name = name;
  }

  /**
   * gets the name of this form.
   * @return The name of this form.
   */
  public String getName()
  {
    return name;
  }

  /** @return the MDSConfiguration of this form. */
  public MDSConfiguration getMDSConfiguration()
  {
    return mdsConfiguration;
  }

  /** @param mdsConfiguration the MDSConfiguration of this form. */
  public void setMDSConfiguration(MDSConfiguration mdsConfiguration)
  {
    this.mdsConfiguration = mdsConfiguration;
  }

  /**
   * Uses the session "configModel" when no configuration was set. Each start replaces the session
   * list, so it holds only the items of this form. The body is buffered and written out in
   * doEndTag.
   */
  public int doStartTag()
  {
    JspWriter out = this.pageContext.getOut();

    // Get the form's MDS configuration if one was not provided
    if(mdsConfiguration == null)
    {
      mdsConfiguration = (MDSConfiguration)this.pageContext.getAttribute("configModel",
                                                                         PageContext.SESSION_SCOPE);
    }

    // Create a new List to hold the active input form items.  Nested property inputs add their properties to this List.
    this.pageContext.setAttribute(ACTIVE_INPUT_FORM_KEY,
                                  new ArrayList(),
                                  PageContext.SESSION_SCOPE);


    return EVAL_BODY_BUFFERED;
  }


  /**
   * Clearing the configuration makes the next use of this instance read the session again, rather
   * than reuse the last model.
   */
  public int doEndTag() throws JspException
  {
    JspWriter out = this.pageContext.getOut();
    BodyContent body = this.getBodyContent();

    try
    {
      // Output body content
      body.writeOut(out);

      // A null configuration here is what triggers the session lookup in the next doStartTag.
      mdsConfiguration = null;
      this.name = null;
      return EVAL_PAGE;
    }
    catch (java.io.IOException ex)
    {
      throw new JspException(ex.getMessage());
    }
  }
}
