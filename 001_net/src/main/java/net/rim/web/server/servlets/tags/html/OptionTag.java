package net.rim.web.server.servlets.tags.html;

import java.io.IOException;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.TagSupport;

import org.apache.commons.beanutils.BeanUtils;

/**
 * OptionTag corresponds to a html option tag
 */
public class OptionTag extends TagSupport {

    // The value for this option
    private String value = null;

    private String valueBean = null;

    private String valueProperty = null;

    private String style = null;

    private String styleClass = null;

    private String styleId = null;

    public OptionTag() throws JspException {
    }

    /**
     * Prints the beginning of the option tag and determines whether this
     * option should be selected based on the value of the input
     */
    public int doStartTag() throws JspException {
        // The enclosing select supplies the submitted values that decide whether this option is
        // marked selected.
        SelectTag selectTag = (SelectTag) findAncestorWithClass(this, SelectTag.class);
        if (selectTag == null) {
            throw new JspException("option tag must be nested in a select tag");
        }

        JspWriter out = pageContext.getOut();

        try {
            out.print("<option ");
            // Set the value from an application bean
            setValueFromBean();
            // Set the value based on a raw attribute
            if (value != null) {
                // By this point value already reflects the bean lookup, which overrides any raw
                // value attribute.
                out.print("value=\"" + value + "\" ");
            }

            // See if this value matches what the select tag has been set to
            String[] inputValues = selectTag.getInputValues();
            // An option without a value is never marked selected. One matching submitted value is
            // enough, so the loop stops at the first match.
            if (inputValues != null && value != null) {
                for (int i = 0; i < inputValues.length; i++) {
                    if (value.equals(inputValues[i])) {
                        out.print("selected ");
                        break;
                    }
                }
            }
            if (style != null) {
                out.print("style=\"" + style + "\" ");
            }
            if (styleId != null) {
                out.print("id=\"" + styleId + "\" ");
            }
            if (styleClass != null) {
                out.print("class=\"" + styleClass + "\" ");
            }
            out.print(">");
        } catch (IOException e) {
            throw new JspException(e);
        }

        // The body is written directly to the page, between the opening and closing option tags.
        return EVAL_BODY_INCLUDE;
    }

    /**
     * Set the value on this option tag to be that of an application
     * bean. This actually writes over any value set based on a raw attribute.
     */
    private void setValueFromBean() {
        // Runs only when valueBean is set. A bean not found in any scope, or a property read that
        // throws, leaves the raw value unchanged. Without valueProperty the bean's toString is
        // used.
        if (valueBean != null) {
            Object bean = pageContext.findAttribute(valueBean);
            if (bean != null) {
                if (valueProperty != null) {
                    try {
                        value = BeanUtils.getProperty(bean, valueProperty);
                    } catch (Exception e) {
                        // ignore this exception
                    }
                } else {
                    value = bean.toString();
                }
            }
        }
    }

    public int doEndTag() throws JspException {
        try {
            pageContext.getOut().print("</option>");
        } catch (IOException e) {
            throw new JspException(e);
        }
        return EVAL_PAGE;
    }

    /**
     * Release any acquired resources.
     */
    public void release() {
        super.release();
        value = null;
        valueBean = null;
        valueProperty = null;
        style = null;
        styleId = null;
        styleClass = null;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getValue() {
        return this.value;
    }

    public void setValueBean(String valueBean) {
        this.valueBean = valueBean;
    }

    public String getValueBean() {
        return this.valueBean;
    }

    public void setValueProperty(String valueProperty) {
        this.valueProperty = valueProperty;
    }

    public String getValueProperty() {
        return this.valueProperty;
    }

    public void setStyle(String style) {
        this.style = style;
    }

    public String getStyle() {
        return this.style;
    }

    public void setStyleId(String styleId) {
        this.styleId = styleId;
    }

    public String getStyleId() {
        return this.styleId;
    }

    public void setStyleClass(String styleClass) {
        this.styleClass = styleClass;
    }

    public String getStyleClass() {
        return this.styleClass;
    }

}
