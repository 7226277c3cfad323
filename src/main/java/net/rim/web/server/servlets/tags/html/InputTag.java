package net.rim.web.server.servlets.tags.html;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

import net.rim.web.server.servlets.WebForm;

/** 
 A super tag for all input tags so they can retrieve the formData
 from the nearest enclosing form tag.
 */
public class InputTag extends TagSupport {
    /**
     * Name of this attribute.
     */
    protected String name;

    /**
     * Form data for this field.
     */
    private WebForm formData;

    /**
     * Constructor sets default values.
     */
    public InputTag() {
        this.name = null;
        this.formData = null;
    } 

    /** 
     * Set up the form data info
     */
    public int doStartTag() throws JspException {
        // The nearest form tag at any depth supplies the data. doStartTag must run before
        // getInputValue or getInputValues, which read the cached form data.
        FormTag formTag = (FormTag)findAncestorWithClass(this, 
                                                         FormTag.class);
        if (formTag == null) {
            throw new JspException("input tag must be nested in a form tag");
        }
        formData = formTag.getFormData();
        return SKIP_BODY;
    } 

    /** 
     * Release state.
     */
    public void release() {
        name = null;
        formData = null;
    }

    /**
     * Return the first value of the named attribute
     */
    public String getInputValue() {
        // The key comes from getName rather than the field, so a subclass that overrides getName
        // changes which attribute is read.
        return formData.getAttributeValue(this.getName());
    }

    /** 
     * Return all values of the named attribute
     */
    public String[] getInputValues() {
        return formData.getAttributeValues(this.getName());
    }

    /**
     * Set the name attribute.
     */
    public void setName(String name) {
        this.name = name;
    }
    
    /** 
     * Get the name attribute.
     * @return the name attribute.
     */
    public String getName() {
        return name;
    }

}
