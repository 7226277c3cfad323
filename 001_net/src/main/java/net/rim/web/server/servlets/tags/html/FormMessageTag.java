package net.rim.web.server.servlets.tags.html;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

import net.rim.web.server.servlets.WebForm;

/**
 * FormMessageTag utilizes a WebForm bean to store and output application specified 
 * messages on an html form.
 */
public class FormMessageTag extends TagSupport {

    // The name of the message
    private String name = null;
    
    // The form
    private WebForm formData = null;

    public FormMessageTag() throws JspException {
    }

    /**
     * Caches the enclosing form's WebForm so doEndTag can look up the message. A message tag
     * outside any FormTag fails here.
     */
    public int doStartTag() throws JspException {
        FormTag formTag = (FormTag) findAncestorWithClass(this, FormTag.class);
        if (formTag == null) {
            throw new JspException("form message tag must be nested in a form tag");
        } else {
            formData = formTag.getFormData();
        }
        return SKIP_BODY;
    }

    public int doEndTag() throws JspException {
        try {
            // A name with no message writes nothing. Any failure, including one from getMessage,
            // is rethrown as a JspException.
            String message = formData.getMessage(name);
            if (message != null) {
                pageContext.getOut().print(message);
            }
        } catch (Exception e) {
            throw new JspException(e);
        }
        return 0;
    }

    /**
     * Release any acquired resources.
     */
    public void release() {
        name = null;
        formData = null;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return this.name;
    }

}
