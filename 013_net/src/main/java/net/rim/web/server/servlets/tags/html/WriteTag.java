/*
 * Writes a page-visible object, or one of its properties, as text in doEndTag, HTML-escaping it
 * unless the filter attribute is changed from its default. The object is looked up by the bean
 * attribute. When the property attribute is set, that property is read through BeanUtils, which
 * returns it as a String. A missing object or a null value produces no output, and every failure
 * is rethrown as a JspException.
 */
package net.rim.web.server.servlets.tags.html;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.TagSupport;

import net.rim.web.utilities.HTMLString;

import org.apache.commons.beanutils.BeanUtils;

/**
 * Outputs a scoped bean, or one of its properties, as a string. This tag also optionally
 * sanitizes the value for use in html pages.
 */
public class WriteTag extends TagSupport
{
    //============================================================================
    // private data
    //============================================================================
    private String beanName = null;
    private String propertyName = null;
    /**
     * Only the exact string true enables escaping; any other value, including null, prints the
     * value unchanged.
     */
    private String filter = "true";

    //============================================================================
    // constructors
    //============================================================================
    public WriteTag()
            throws JspException
    {
        super();
    }

    //============================================================================
    // JspTag methods
    //============================================================================
    public int doEndTag()
            throws JspException
    {
        try
        {
            JspWriter out = pageContext.getOut();
            String value = null;
            // findAttribute searches page, request, session and application scope in that order
            // and returns the first match, or null.
            Object bean = pageContext.findAttribute(beanName);

            if (bean != null)
            {
                if (propertyName == null)
                {
                    value = bean.toString();
                }
                else
                {
                    //This may throw an exception if the underlying getter throws.
                    value = BeanUtils.getProperty(bean, propertyName);
                }
            }
            // value stays null when no bean is found, so a missing bean writes nothing.
            if (value != null)
            {
                if ("true".equals(filter))
                {
                    value = HTMLString.getHTMLSafeString(value);
                }
                out.print(value);
            }
        }
        catch (Exception e)
        {
            throw new JspException(e);
        }

        return 0;
    }

    public void release()
    {
        beanName = null;
        propertyName = null;
        // Restores the default so a reused instance escapes its output again.
        filter = "true";
    }

    //============================================================================
    // property tag methods
    //============================================================================
    public void setBean(String bean)
    {
        beanName = bean;
    }

    public String getBean()
    {
        return beanName;
    }

    public void setProperty(String property)
    {
        propertyName = property;
    }

    public String getProperty()
    {
        return propertyName;
    }

    public void setFilter(String filter)
    {
        this.filter = filter;
    }

    public String getFilter()
    {
        return filter;
    }
}
