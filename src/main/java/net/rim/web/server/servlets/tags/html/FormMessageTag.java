package net.rim.web.server.servlets.tags.html;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.TagSupport;

import net.rim.web.server.servlets.WebForm;

/** 
 A tag that retrieves a simple message (as a String)
 from the Form bean and prints it inline.
 If no message is found, nothing is printed.
 */
public class FormMessageTag extends TagSupport {
    /** 
     * Name of the message to be found.
     */
    private String name = null;

    /**
     * Form data for the parent form.
     */
    private WebForm formData = null;

    /** 
     * Look up the form data of the enclosing form tag.
     */
    public int doStartTag() throws JspException {
        // The form tag may be any number of levels above, not only the direct parent. Its form
        // data is cached here for doEndTag to read.
        FormTag formTag = (FormTag)findAncestorWithClass(this, 
                                                         FormTag.class);
        if (formTag == null) {
            throw new JspException("form message tag must be nested in a " +
                                   "form tag");
        }
        formData = formTag.getFormData();
        return SKIP_BODY;
    }
    
    /** 
     * Print the named message, if there is one.
     */
    public int doEndTag() throws JspException {
        try {
            // doStartTag must run first, since formData is set there. A message that is not a
            // String fails the cast.
            String s = formData.getMessage(name);
            if (s != null) {
                JspWriter out = pageContext.getOut();
                out.print(s);
            }
        } catch (Exception e) {
          // Lookup, cast and write failures all reach the page as one JspException.
          throw new JspException(e);
        }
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
     * Set the property's name attribute.
     * @param name property name
     */
    public void setName(String name) {
        this.name = name;
    }
    
    /**
     * Get the name attribute of this tag.
     * @return name property
     */
    public String getName() {
        return name;
    }

}
