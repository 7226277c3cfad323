package net.rim.web.server.servlets.tags.html;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

import net.rim.web.server.servlets.WebForm;

/**
 * InputTag corresponds to an html form input.
 */
public class InputTag extends TagSupport {

    // The name of the input field
    public String name = null;

    // The form that this input field is in
    private WebForm formData = null;

    public InputTag() throws JspException {
    }

    /**
     * Binds to the enclosing FormTag's bean. An input outside a form fails before any value can be
     * read.
     */
    public int doStartTag() throws JspException {
        FormTag formTag = (FormTag) findAncestorWithClass(this, FormTag.class);
        if (formTag == null) {
            throw new JspException("input tag must be nested in a form tag");
        } else {
            formData = formTag.getFormData();
        }
        return SKIP_BODY;
    }

    // Release any acquired resources.
    public void release() {
        name = null;
        formData = null;
    }

    /**
     * Gets the value in the WebForm that corresponds to this input tag
     * 
     * @return The value of the input field
     */
    public String getInputValue() {
        // Valid only after doStartTag has set formData. Values are looked up by this tag's name.
        return formData.getAttributeValue(getName());
    }

    /**
     * Array form of the same lookup by name.
     */
    public String[] getInputValues() {
        return formData.getAttributeValues(getName());
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return this.name;
    }

}
