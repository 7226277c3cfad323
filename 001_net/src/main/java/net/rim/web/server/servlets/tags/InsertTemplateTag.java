/*
 * Publishes a parameter map in request scope for the duration of one template insertion. At start
 * it creates a new map seeded with any enclosing insert's parameters and makes it current. The
 * body then runs, and PutTemplateTag entries add to that map. At end the template is included,
 * reading the map through GetTemplateTag. Afterwards the enclosing map is put back, or the
 * attribute is removed, so nesting restores the outer context.
 */
package net.rim.web.server.servlets.tags;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.BodyTagSupport;

public class InsertTemplateTag extends BodyTagSupport{
  private String template = null;
  private HashMap templateParameters;
  private Map outerParameters;
  /**
   * Shared key used by the put and get tags to find the current insert's map.
   */
  public static final String TEMPLATE_PARAMS_ATTRIBUTE = "template-params";

  public InsertTemplateTag(){
    super();
  }

  public void setTemplate(String template){
    this.template = template;
  }

  public String getTemplate(){
    return this.template;
  }

  public Map getTemplateParameters(){
    return this.templateParameters;
  }

  // Setup the template params in the page context
  public int doStartTag() throws JspException{
      this.templateParameters = new HashMap();
      // The outer map is remembered so doEndTag can restore it after the nested template is done.
      this.outerParameters = (Map)pageContext.getAttribute(this.TEMPLATE_PARAMS_ATTRIBUTE, PageContext.REQUEST_SCOPE);
      if(this.outerParameters != null)
        this.templateParameters.putAll(this.outerParameters);
      pageContext.setAttribute(this.TEMPLATE_PARAMS_ATTRIBUTE, this.templateParameters, PageContext.REQUEST_SCOPE);
      // The body runs straight into the page output; its put tags only fill the map.
      return EVAL_BODY_INCLUDE;
  }

  // include the template, then restore the enclosing parameters
  public int doEndTag() throws JspException{
    // Write out the page
    try{
      // The template is included while this insert's map is the current one, so its get tags see
      // these parameters.
      pageContext.include(this.template);
      // If there were enclosing parameters, put them back in the request scope
      if(this.outerParameters != null)
        pageContext.setAttribute(this.TEMPLATE_PARAMS_ATTRIBUTE, this.outerParameters, PageContext.REQUEST_SCOPE);
      else
        pageContext.removeAttribute(this.TEMPLATE_PARAMS_ATTRIBUTE, PageContext.REQUEST_SCOPE);
      return SKIP_BODY;
    }
    catch(Exception exc){
      throw new JspException(exc);
    }
  }

  public void release(){
    this.template = null;
    this.templateParameters = null;
    return;
  }
}
