package net.rim.web.server.servlets.tags;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

import org.apache.commons.beanutils.BeanUtils;

public class EqualTag extends TagSupport {
    private String bean = null;
    private String property = null;
    private String value = null;

    public EqualTag() {
    }

    /**
     * Evaluate the condition specified by the tag attributes, and return EVAL_BODY_INCLUDE to
     * include the tag body into the current component if the condition is evaluated to true, or
     * return SKIP_BODY if it is evaluated to false.
     *
     * @return EVAL_BODY_INCLUDE if bean.property matches value, SKIP_BODY otherwise
     */
    public int doStartTag() throws JspException {
        try {
            String propertyValue = null;

            // Searches the page, request, session and application scopes in that order.
            Object actualBean = pageContext.findAttribute(bean);
            if ( actualBean != null ) {
                // Without a property, the bean's own toString is compared.
                if ( property == null )
                    propertyValue = actualBean.toString();
                else
                    propertyValue = BeanUtils.getProperty(actualBean, property);
            }

            // A missing bean, a null property or a null value always skips the body. The
            // comparison is case-sensitive.
            if ( (propertyValue != null) && propertyValue.equals(value) ) {
                return EVAL_BODY_INCLUDE;
            }

            return SKIP_BODY;
        } catch ( Exception e ) {
            // Wraps any failure, including an unreadable property, with the cause kept.
            throw new JspException(e);
        }
    }

    /**
     * Release any acquired resources.
     */
    public void release() {
        bean = null;
        property = null;
        value = null;
    }

    public void setBean(String newBean) {
        bean = newBean;
    }

    public String getBean() {
        return bean;
    }

    public void setProperty(String newProperty) {
        property = newProperty;
    }

    public String getProperty() {
        return property;
    }

    public void setValue(String newValue) {
        value = newValue;
    }

    public String getValue() {
        return value;
    }
}
