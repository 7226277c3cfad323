/*
 * Fills one named slot inside a template included by InsertTemplateTag. It reads the parameter map
 * that tag publishes in request scope. A direct parameter has its stored text written to the page.
 * Any other parameter is treated as a path and included. With no matching parameter, the default
 * path is included if one was given, and otherwise nothing is output.
 */
package net.rim.web.server.servlets.tags;

import java.util.Map;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.BodyTagSupport;

public class GetTemplateTag extends BodyTagSupport{
  // member variables to hold the tag's state
  private String name = null;
  private String defaultContent = null;

  public GetTemplateTag(){
    super();
  }

  public void setName(String name){
    this.name = name;
  }

  public String getName(){
    return this.name;
  }

  public void setDefault(String defaultContent){
    this.defaultContent = defaultContent;
  }

  public String getDefaultContent(){
    return this.defaultContent;
  }

  public int doStartTag() throws JspException{
    Map map = (Map)pageContext.getAttribute(InsertTemplateTag.TEMPLATE_PARAMS_ATTRIBUTE, PageContext.REQUEST_SCOPE);
    PageParameter parameter = null;
    // The map is absent when this tag is not used within an insert, so only the default applies.
    if(map != null)
      parameter = (PageParameter)map.get(this.name);
    try{
      if(parameter != null){
        if(parameter.isDirect())
          pageContext.getOut().write(parameter.getContent());
        else
          pageContext.include(parameter.getContent());
      } else if (this.defaultContent != null){
        pageContext.include(this.defaultContent);
      }
    }
    catch(Exception exc){
      // Include or write failures keep only their message.
      throw new JspException(exc.getMessage());
    }
    return SKIP_BODY;
  }

  /**
   * Resets name and default after each use, so a reused handler cannot fall back to an earlier
   * default.
   */
  public int doEndTag() throws JspException{
    this.defaultContent = null;
    this.name = null;
    return SKIP_BODY;
  }

  public void release(){
    this.name = null;
    this.defaultContent = null;
    return;
  }

}
