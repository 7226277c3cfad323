/*
 * Adds one named entry to the parameter map of the enclosing InsertTemplateTag. The entry holds
 * either the tag's buffered body text as direct content or, when contentURL is given, that URL as
 * a path to include. The map must already be in request scope, so the tag only works inside an
 * insert.
 */
package net.rim.web.server.servlets.tags;

import java.io.IOException;
import java.util.Map;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.BodyContent;
import javax.servlet.jsp.tagext.BodyTagSupport;

public class PutTemplateTag extends BodyTagSupport{
  private String name;
  private String contentURL = null;

  public PutTemplateTag(){
    super();
  }

  public void setContentURL(String url){
    this.contentURL = url;
  }

  public String getContentURL(){
    return this.contentURL;
  }

  public void setName(String name){
    this.name = name;
  }

  public String getName(){
    return this.name;
  }

  public int doStartTag() throws JspException{
    // Buffer the body so it can be stored as direct content
    return EVAL_BODY_BUFFERED;
  }

  // store the body or the content URL as a template parameter under the tag's name
  public int doEndTag() throws JspException{
    BodyContent body = getBodyContent();
    PageParameter parameter = new PageParameter();
    // A tag with an empty body may have no BodyContent, which gives empty direct content.
    if(this.contentURL == null){
      parameter.setContent(body != null ? body.getString() : "");
      parameter.setIsDirect(true);
    } else{
      parameter.setContent(this.contentURL);
      parameter.setIsDirect(false);
    }
    Map map = (Map)pageContext.getAttribute(InsertTemplateTag.TEMPLATE_PARAMS_ATTRIBUTE, PageContext.REQUEST_SCOPE);
    // A JspException with no message is thrown when there is no enclosing map or the name is
    // already present. Names copied in from an outer insert count as present.
    if(map != null && !map.containsKey(this.name))
      map.put(this.name, parameter);
    else
      throw new JspException();
    try{
      // Discards the captured text now that it is stored in the parameter.
      if(body != null)
        body.clear();
    } catch(IOException exc){
      throw new JspException(exc.getMessage(), exc);
    }
    // Resets both attributes so a reused handler starts without an earlier URL or name.
    this.contentURL = null;
    this.name = null;
    return SKIP_BODY;
  }
}
