package net.rim.web.server.servlets.tags.html;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.TagSupport;

import net.rim.web.utilities.HTMLString;

import org.apache.commons.beanutils.BeanUtils;

/**
 * WriteTag retrieves a bean and optionally a property from that bean and
 * prints it out by default with all CHARS html encoded.
 */
public class WriteTag extends TagSupport {

    // The name of the bean
    private String bean = null;

    private String property = null;

    /**
     * Any value other than the exact string "true" turns HTML encoding off.
     */
    private String filter = "true";

    public WriteTag() throws JspException {
    }

    /**
     * Retrieve the specified bean and possible property and stream the
     * value to the JSP out. The value may be optionally filtered to encode
     * CHARS. (The filter is by default true.)
     */
    public int doEndTag() throws JspException {
        try {
            JspWriter out = pageContext.getOut();
            String value = null;
            // findAttribute searches the page, request, session and application scopes in that
            // order. A missing bean prints nothing.
            Object beanObj = pageContext.findAttribute(bean);
            if (beanObj != null) {
                // We found the bean. Get the property if specified.
                if (property == null) {
                    value = beanObj.toString();
                } else {
                    // BeanUtils returns the property as a string. Lookup errors surface as a
                    // JspException.
                    value = BeanUtils.getProperty(beanObj, property);
                }
            }
            if (value != null) {
                // We got the value. Check the filter
                if ("true".equals(filter)) {
                    value = HTMLString.getHTMLSafeString((value));
                }
                out.print(value);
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
        bean = null;
        property = null;
        // Restores the default filter so encoding is on again for the next use of the handler.
        filter = "true";
    }

    public void setBean(String bean) {
        this.bean = bean;
    }

    public String getBean() {
        return this.bean;
    }

    public void setProperty(String property) {
        this.property = property;
    }

    public String getProperty() {
        return this.property;
    }

    public void setFilter(String filter) {
        this.filter = filter;
    }

    public String getFilter() {
        return this.filter;
    }

}
