/*
 * Renders an HTML form element around its buffered body and hands nested input and message tags a
 * shared WebForm bean. Nested tags call getFormData while the body is processed; the first call
 * looks the bean up in a session map keyed by the form name, or builds one from the request, and
 * caches it. doEndTag then writes the opening tag with only the attributes that were set, a hidden
 * field holding the form name, the buffered body and the closing tag. After that it resets every
 * field through release.
 */
package net.rim.web.server.servlets.tags.html;

import java.io.IOException;
import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.BodyContent;
import javax.servlet.jsp.tagext.BodyTagSupport;

import net.rim.web.server.servlets.WebForm;

/**
 * FormTag corresponds to raw html form attributes.
 */
public class FormTag extends BodyTagSupport {

    private String name = null;

    private String action = null;

    private String method = null;

    private String enctype = null;

    private String onreset = null;

    private String onsubmit = null;

    private String style = null;

    private String styleClass = null;

    private String styleId = null;

    private String target = null;

    /**
     * Cached bean for the current use of the tag. getFormData fills it on first call and release
     * clears it, so each form occurrence looks it up again.
     */
    private WebForm formData = null;

    /**
     * Writes the form element with the specified attributes around the
     * buffered body content, then releases the tag state.
     */
    public int doEndTag() throws JspException {
        try {
            // When the body was buffered, output goes to the writer enclosing that buffer. When
            // there is no body, getBodyContent returns null and the page writer is used instead.
            BodyContent bodyContent = getBodyContent();
            JspWriter out = (bodyContent != null) ? getPreviousOut() : pageContext.getOut();
            // The name attribute is always written. Each optional attribute below is written only
            // when it is non-null, is followed by a space, and has its value inserted as given.
            out.print("<form name=\"" + name + "\" ");
            if (action != null) {
                out.print("action=\"" + action + "\" ");
            }
            if (method != null) {
                out.print("method=\"" + method + "\" ");                
            }
            if (enctype != null) {
                out.print("enctype=\"" + enctype + "\" ");                
            }
            if (onreset != null) {
                out.print("onreset=\"" + onreset + "\" ");                                
            }
            if (onsubmit != null) {
                out.print("onsubmit=\"" + onsubmit + "\" ");                                
            }
            if (style != null) {
                out.print("style=\"" + style + "\" ");                                
            }
            if (styleClass != null) {
                out.print("class=\"" + styleClass + "\" ");                                
            }
            if (styleId != null) {
                out.print("id=\"" + styleId + "\" ");                                
            }
            if (target != null) {
                // target is the last attribute before the closing bracket, so it carries no
                // trailing space.
                out.print("target=\"" + target + "\"");                                
            }
            out.print(">");
            // Add a hidden field that indicates which form was submitted
            out.print("<input type=\"hidden\" name=\"submittedForm\" value=\"" + name + "\"></input>");
            if (bodyContent != null) {
                // writeOut copies the evaluated body after the hidden field. clearBody then
                // empties the buffer so a reused instance does not emit the same content again.
                bodyContent.writeOut(out);
                bodyContent.clearBody();
            }
            out.print("</form>");
        } catch (IOException e) {
            throw new JspException(e);
        }
        // This runs only after a successful write; an IOException leaves the fields set. Resetting
        // here means a pooled instance never carries attributes into its next use.
        release();
        return EVAL_PAGE;
    }

    /**
     * Release any acquired resources.
     */
    public void release() {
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
     * Retrieves any previously stored form bean or creates a new one.
     */
    public WebForm getFormData() {
        // The lookup happens at most once per use, so every nested tag in the same form receives
        // the same WebForm instance.
        if (formData == null) {

            // getSession creates a session if none exists. The mdsForms attribute, if present,
            // maps form names to stored WebForm beans.
            HttpServletRequest request = (HttpServletRequest) pageContext.getRequest();

            // See if we have a previously stored form bean
            HashMap map = (HashMap) request.getSession().getAttribute("mdsForms");
            // An absent map, or a map with no entry for this name, leaves formData null and falls
            // through to building a fresh bean.
            if (map != null) {
                formData = (WebForm) map.get(name);
            }

            if (formData == null) {
                // We don't have a previously stored form bean, so create
                // one and populate with the values from the request
                formData = new WebForm(name);
                formData.populate(request);
            }
        }
        // The name must already be set when this is first called, because it is both the
        // session-map key and the name given to a new WebForm.
        return this.formData;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return this.name;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getAction() {
        return this.action;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public String getMethod() {
        return this.method;
    }

    public void setEnctype(String enctype) {
        this.enctype = enctype;
    }

    public String getEnctype() {
        return this.enctype;
    }

    public void setOnsubmit(String onsubmit) {
        this.onsubmit = onsubmit;
    }

    public String getOnsubmit() {
        return this.onsubmit;
    }

    public void setOnreset(String onreset) {
        this.onreset = onreset;
    }

    public String getOnreset() {
        return this.onreset;
    }

    public void setStyle(String style) {
        this.style = style;
    }

    public String getStyle() {
        return this.style;
    }

    public void setStyleClass(String styleClass) {
        this.styleClass = styleClass;
    }

    public String getStyleClass() {
        return this.styleClass;
    }

    public void setStyleId(String styleId) {
        this.styleId = styleId;
    }

    public String getStyleId() {
        return this.styleId;
    }

    public void setTarget(String target) {
        this.target = target;
    }

    public String getTarget() {
        return this.target;
    }

}
