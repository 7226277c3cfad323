package net.rim.web.server.servlets.tags.html;

import java.io.IOException;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.TagSupport;

import org.apache.commons.beanutils.BeanUtils;
import org.apache.commons.lang.StringEscapeUtils;

/** 
 A tag that prints an option
 */
public class OptionTag extends TagSupport {
    /**
     * Initial value of the option.
     */
    private String value;

    /** 
     * Initial valueBean of the value attribute (a bean).
     */
    private String valueBean;
    
    /**
     * Initial valueProperty of the value attribute (a bean property).
     */
    private String valueProperty;
  
    /** 
     * Specified style, styleId and class info.
     */
    private String style;
    private String styleClass;
    private String styleId;
    
    /**
     * Constructor sets default values for attributes.
     */
    public OptionTag() {
        super();
        this.value = null;
        this.valueBean = null;
        this.valueProperty = null;
        this.style = null;
        this.styleClass = null;
        this.styleId = null;
    }
    
    /**
     * Override doStartTag() method.
     */
    public int doStartTag() throws JspException {
        // Selection state comes from the nearest enclosing select tag at any depth. Without one
        // the tag fails before writing anything.
        SelectTag selectTag = 
            (SelectTag)findAncestorWithClass(this, 
                                             SelectTag.class);
        if (selectTag == null) {
            throw new JspException("option tag must be nested in a select tag");
        }

        JspWriter out = pageContext.getOut();
        try {
            out.print("<option ");

            /* Output the value attribute */
            setValueFromBean();
            // A value taken from the named bean replaces the value attribute. When valueBean is
            // unset, the bean is not found, or its property lookup fails, the attribute value
            // stays.
            if (value != null) {
                out.print("value=\"" + StringEscapeUtils.escapeHtml(value) + "\" ");
            }

            /* See if this option matches one in the select tag's input */
            String[] values = selectTag.getInputValues();
            // Matching is exact and case-sensitive, and only the first match prints selected. When
            // there are no input values, or this option has no value, nothing is marked.
            if (values != null && values.length > 0) {
                for (int i = 0; i < values.length; i++) {
                    if (value != null && value.equals(values[i])) {
                        out.print("selected ");
                        break;
                    }
                }
            }

            /* Output the style attibutes */
            if (style != null)
                out.print("style=\"" + style + "\" ");
            if (styleId != null) 
                out.print("id=\"" + styleId + "\" ");
            if (styleClass != null) 
                out.print("class=\"" + styleClass + "\" ");
            out.print(">");
        }
        catch (IOException e) {
            throw new JspException(e);
        }
        // EVAL_BODY_INCLUDE writes the option label straight to the page, between the opening tag
        // printed here and the closing tag printed in doEndTag.
        return EVAL_BODY_INCLUDE;
    }
      
    /**
     * Helper method to get the current property from the bean.
     */
    private void setValueFromBean() {
        if (valueBean != null) {
            // findAttribute searches page, request, session and then application scope, and uses
            // the first match.
            Object bean = pageContext.findAttribute(valueBean);
            if (bean != null) {
                if (valueProperty != null) {
                    try {
                        // Any lookup error, such as an unknown property, is swallowed and the
                        // earlier value is kept.
                        value = BeanUtils.getProperty(bean, valueProperty);
                    }
                    catch (Exception e) {
                        // Leave the value unchanged
                    }
                }
                else {
                    // With no valueProperty, the bean's own toString becomes the option value.
                    value = bean.toString ();
                }
            }
        }
    }

    /**
     * Override doEndTag() method to output the end tag.
     */
    public int doEndTag() throws JspException {
        try {
            JspWriter out = pageContext.getOut();
            out.print("</option>");
        }
        catch (IOException e) {
            throw new JspException(e);
        }
        return EVAL_PAGE;
    }
    
    /** 
     * Release any acquired resources.
     */
    public void release() {
        super.release();
        this.value = null;
        this.valueBean = null;
        this.valueProperty = null;
        this.style = null;
        this.styleId = null;
        this.styleClass = null;
    }
    
    /**
     * Set the value attribute for this option
     * @param value Option value
     */
    public void setValue(String value) {
        this.value = value;
    }
    
    /**
     * Get the value attribute for this option
     * @return value Option value
     */
    public String getValue() {
        return this.value;
    }
    
    
    /** 
     * Set the valueBean with the name of the bean whose value is to be output.
     * @param valueBean bean name
     */
    public void setValueBean(String valueBean) {
        this.valueBean = valueBean;
    }
    
    /**
     * Get the valueBean.
     * @return bean name
     */
    public String getValueBean() {
        return this.valueBean;
    }
    
    
    /** 
     * Set the valueProperty name.
     * @param property property name
     */
    public void setValueProperty(String property) {
        this.valueProperty = property;
    }
    
    /**
     * Get the property name.
     * @return property name
     */
    public String getValueProperty() {
        return this.valueProperty;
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
     * Set the id attribute.
     */
    public void setStyleId(String styleId) {
        this.styleId = styleId;
    }
    
    /**
     * Get the id attribute.
     * @return the style Id attribute
     */
    public String getStyleId() {
        return this.styleId;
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
}
