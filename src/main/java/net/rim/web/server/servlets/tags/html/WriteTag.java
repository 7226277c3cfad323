package net.rim.web.server.servlets.tags.html;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.TagSupport;

import net.rim.web.utilities.HTMLString;

import org.apache.commons.beanutils.BeanUtils;

/** 
 A tag that prints a bean property.
 */
public class WriteTag extends TagSupport {
    /**
     * Name of the bean whose property will be output.
     */
    private String bean;

    /** 
     * Name of bean property.
     */
    private String property;
  
    /** 
     * filter setting: true is html filtering; false is no filtering.
     */
    private String filter;

    /**
     *   constructor.
     */
    public WriteTag() {
        super();
        bean = null;
        property = null;
        // Filtering is on by default. Only the exact string "true" enables it, so "TRUE" or "yes"
        // print the value unfiltered.
        filter = "true";
    } 
  
    /**
     * doEndTag method prints the bean itself, or the named property of
     * the bean if a property is set.  If the bean is not found, nothing
     * is printed.
     */
    public int doEndTag() throws JspException {
        try {
            JspWriter out = pageContext.getOut();

            // Look up the bean by name.
            String output = null;
            // The bean is searched in page, request, session and application scope. A missing bean
            // prints nothing and raises no error.
            Object bean = pageContext.findAttribute(this.bean);
            if (bean != null) {
                // Without a property, the bean's toString is printed. With one, BeanUtils reads
                // that property by name.
                if (property == null) {
                    // No property...get the value directly.
                    output = bean.toString();
                }
                else {
                    // Get the property's value.
                    output = BeanUtils.getProperty(bean, property);
                }
            }

            if (output != null) {
                // Filter the value if necessary.
                if ("true".equals(filter)) {
                    // Filtering runs only on non-null output, after the value is read.
                    output = HTMLString.getHTMLSafeString(output);
                }
                out.print(output);
            }

            return SKIP_BODY;
        }
        catch (Exception e) {
            // An unknown property, a property read failure and a write error all surface as
            // JspException.
            throw new JspException(e);
        }
    }
    
    /** 
     * Reset state.
     */
    public void release() {
        // The default filter is restored to "true", matching the constructor.
        bean = null;
        property = null;
        filter = "true";
    }
    
    /** 
     * Set the bean with the name of the bean for this tag
     * @param bean the name of the bean whose property will be printed.
     */
    public void setBean(String bean) {
        this.bean = bean;
    }
    
    /**
     * Get the bean.
     * @return the name of the bean.
     */
    public String getBean() {
        return this.bean;
    }
           
    /** 
     * Set the property name.
     * @param property property name
     */
    public void setProperty(String property) {
        this.property = property;
    }
    
    /**
     * Get the property name.
     * @return property name
     */
    public String getProperty() {
        return this.property;
    }

    /** 
     * Set the filter setting.
     * If true (default), then the returned bean property
     * will be filtered for HTML-unsafe characters.
     * @param filter
     */
    public void setFilter(String filter) {
        this.filter = filter;
    }
  
    /**
     * Get the filter setting.
     * @return filter filter setting
     */
    public String getFilter() {
        return this.filter;
    }
}
