package net.rim.web.server.servlets.tags.html;

import java.io.IOException;
import java.util.HashMap;

import javax.servlet.ServletRequest;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.BodyContent;
import javax.servlet.jsp.tagext.BodyTagSupport;

import net.rim.web.server.servlets.WebForm;

/** 
 A root tag that holds its body's output until the end
 to generate an HTML form element.
 <P>
 Its attributes correspond to the matching properties of the
 HTML form element.
 This tag prints the form name as a hidden input within each HTML form.
 */
public class FormTag extends BodyTagSupport {
    /**
     * Name of the form.
     */
    private String name;

    /**
     * Optional values of the action and method properties.
     */
    private String action;
    private String method;

    /**
     * Optional value of the enctype property
     */
    private String enctype;

    /**
     * Optional handlers for onreset and onsubmit properties.
     */
    private String onreset;
    private String onsubmit;

    /**
     * Optional values of style specification.
     */
    private String style;
    private String styleClass;
    private String styleId;

    /**
     * Optional value of target specification.
     */
    private String target;

    /**
     * Form data
     */
    private WebForm formData;

    /** 
     * Set up default attribute values.
     */
    public FormTag() {
        name = null;
        action = null;
        method = null;
        enctype = null;
        onreset = null;
        onsubmit = null;
        style = null;
        styleClass = null;
        styleId = null;
        target = null;
        formData = null;
    }

    /**
     * Override doEndTag() method to output the HTML form.
     */
    public int doEndTag() throws JspException
    {
        try {
            // getPreviousOut is the writer around this tag's buffered body, so the opening tag,
            // body and closing tag go to one stream in that order.
            BodyContent bodyContent = getBodyContent();
            JspWriter out = (bodyContent != null) ? getPreviousOut() : pageContext.getOut();
            out.print("<form name=\"" + name + "\" ");
            // Each optional attribute is written only when set. Each is followed by a space so the
            // next one stays separate.
            if (action != null)
                out.print("action=\"" + action + "\" ");
            if (method != null)
                out.print("method=\"" + method + "\" ");
            if (enctype != null)
                out.print("enctype=\"" + enctype + "\" ");
            if (onreset != null)
                out.print("onreset=\"" + onreset + "\" ");
            if (onsubmit != null)
                out.print("onsubmit=\"" + onsubmit + "\" ");
            if (style != null)
                out.print("style=\"" + style + "\" ");
            if (styleClass != null)
                out.print("class=\"" + styleClass + "\" ");
            if (styleId != null)
                out.print("id=\"" + styleId + "\" ");
            // target is written last and has no trailing space, so an attribute added after it
            // must start with its own space.
            if (target != null)
                out.print("target=\"" + target + "\"");
            out.print(">");

            // Every form carries its name in a hidden field named submittedForm, so a submitted
            // request includes the form name with the other fields.
            out.print("<input type=\"hidden\" name=\"submittedForm" +
                      "\" value=\"" + name + "\"></input>");

            // Write the content of the body
            // The body is copied between the hidden field and the closing tag, so every nested
            // input lands inside the form element.
            if (bodyContent != null) {
                bodyContent.writeOut(out);
                bodyContent.clearBody();
            }

            out.print("</form>");
        }
        catch (IOException e) {
            throw new JspException(e);
        }

        // Attributes and the cached form data are reset after each use. A reused handler then
        // starts the next form with defaults and does a fresh getFormData lookup.
        release();
        return EVAL_PAGE;
    }

    /** 
     * Release resources on way out.
     */
    public void release() 
    {
        name = null;
        action = null;
        method = null;
        enctype = null;
        onreset = null;
        onsubmit = null;
        style = null;
        styleClass = null;
        styleId = null;
        target = null;
        formData = null;
    }

    /**
     * Look up and/or populate form data attributes and POST parameters.
     * @return WebForm the form bean
     */  
    public WebForm getFormData() {
        // The bean is found or built once per use and then cached, so every nested input and
        // message tag shares the same instance.
        if (formData == null) {
            ServletRequest request = pageContext.getRequest();
            // The request must be an HTTP request, or the cast fails. getSession() creates a
            // session when none exists, so rendering a form always leaves one.
            HttpSession session = ((HttpServletRequest)request).getSession();

            // Get the map of forms from the session
            HashMap h = (HashMap)session.getAttribute("mdsForms");

            // If map is available, then this form might have been saved 
            // from an earlier request.  If so, there should be a bean
            // in the map to be retrieved.
            if (h != null)
                formData = (WebForm)h.get(name);
        
            // If null then create a new bean populated from the request.
            if (formData == null) {
                // A bean saved in the session under this form's name takes priority. A new bean is
                // built from the current request's parameters only when none is saved.
                formData = new WebForm(name);
                formData.populate((HttpServletRequest)request);
            }
        }
        return formData;
    }
    
    /**
     * Set the name attribute for this form
     * @param name Form name
     */
    public void setName(String name) {
        this.name = name;
    }
    
    /**
     * Get the name attribute for this field
     * @return name Form name
     */
    public String getName() {
        return this.name;
    }
    
    /**
     * Set the action attribute for this form.
     * @param url Initial value of the action attribute.
     */
    public void setAction(String url) {
        this.action = url;
    }
    
    /**
     * Get the action attribute.
     * @return the initial value of the action attribute.
     */
    public String getAction() {
        return this.action;
    }
    
    /**
     * Set the method attribute for this form.
     * @param method Initial value of the method attribute.
     */
    public void setMethod(String method) {
        this.method = method;
    }
    
    /**
     * Get the method attribute.
     * @return the initial value of the method attribute.
     */
    public String getMethod() {
        return this.method;
    }
    
    /**
     * Set the enctype attribute for this form.
     * @param type Initial value of the enctype attribute.
     */
    public void setEnctype(String type) {
        this.enctype = type;
    }
    
    /**
     * Get the enctype attribute.
     * @return the initial value of the enctype attribute.
     */
    public String getEnctype() {
        return this.enctype;
    }
    
    /**
     * Set the onsubmit attribute for this form.
     * @param value Initial value of the onsubmit attribute.
     */
    public void setOnsubmit(String value) {
        this.onsubmit = value;
    }
    
    /**
     * Get the onsubmit attribute.
     * @return the initial value of the onsubmit attribute.
     */
    public String getOnsubmit() {
        return this.onsubmit;
    }

    /** 
     * Set the onreset attribute for this form.
     * @param value Initial value of the onreset attribute.
     */
    public void setOnreset(String value) {
        this.onreset = value;
    }
    
    /**
     * Get the onreset attribute.
     * @return the initial value of the onreset attribute.
     */
    public String getOnreset() {
        return this.onreset;
    }

    /**
     * Set the style attribute.
     */
    public void setStyle(String style) {
        this.style = style;
    }

    /**
     * Get the style attribute.
     * @return the style attribute
     */
    public String getStyle() {
        return this.style;
    }

    /**
     * Set the class attribute.
     */
    public void setStyleClass(String styleClass) {
        this.styleClass = styleClass;
    }

    /**
     * Get the class attribute.
     * @return the style class attribute
     */
    public String getStyleClass() {
        return this.styleClass;
    }

    /**
     * Set the id attribute.
     */
    public void setStyleId(String styleId) {
        this.styleId = styleId;
    }

    /**
     * Get the id attribute.
     * @return the style id attribute
     */
    public String getStyleId() {
        return this.styleId;
    }

    /**
     * Set the target attribute.
     */
    public void setTarget(String target) {
        this.target = target;
    }

    /**
     * Get the target attribute.
     * @return the target attribute
     */
    public String getTarget() {
        return this.target;
    }
}
