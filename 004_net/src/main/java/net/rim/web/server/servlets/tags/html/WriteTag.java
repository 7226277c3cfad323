package net.rim.web.server.servlets.tags.html;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.TagSupport;

import net.rim.web.utilities.HTMLString;

import org.apache.commons.beanutils.BeanUtils;

/**
 * WriteTag writes the value of a bean, or of one of its properties, to the
 * page, optionally filtering it for HTML.
 */
public class WriteTag extends TagSupport {

	/**
	 * The name of the attribute holding the bean from which our property value
	 * will be retrieved.
	 */
	private String bean = null;

	/**
	 * The default filter state. True indicates the value is to be filtered,
	 * meaning that any HTML or XML characters that are illegal are converted to
	 * the legal equivalent.
	 */
	private String filter = Boolean.TRUE.toString();

	/**
	 * The property name for which the value is to be retrieved. If not
	 * specified, the 'toString()' method of the indicated bean itself is used.
	 */
	private String property = null;

	/**
	 *Create a new WriteTag.
	 */
	public WriteTag() throws JspException {
		super();
	}

	/**
	 * Evaluate the bean or its property and write it out to the page by calling
	 * JspWriter.print() with the result.
	 */
	public int doEndTag() throws JspException {
		String value = null;
		try {
			JspWriter out = pageContext.getOut();
			// findAttribute searches the page, request, session and application scopes in that
			// order. If no bean is found, nothing is written.
			Object bean = pageContext.findAttribute(this.bean);

			// find the property value
			if (bean != null) {
				if (property == null) {
					value = bean.toString();
				} else {
					// BeanUtils returns the property value converted to a String. A null result
					// writes nothing.
					value = BeanUtils.getProperty(bean, property);
				}
			}

			if (value != null) {
				// Only the exact lowercase "true" turns filtering on. "TRUE", "yes" or null all
				// write the value unfiltered.
				if ("true".equals(filter)) {
					value = HTMLString.getHTMLSafeString(value);
				}

				out.print(value);
			}

		} catch (Exception e) {
			// Any failure, including an unknown property name reported by BeanUtils, becomes a
			// JspException.
			throw new JspException(e);
		}

		// anything other than SKIP_PAGE lets the page continue
		return 0;
	}

	/**
	 * Release all resources.
	 */
	public void release() {
		bean = null;
		property = null;
		// The filter is reset to the default "true" so a reused handler does not keep an earlier
		// "false".
		filter = Boolean.TRUE.toString();
	}

	/**
	 * Set the 'bean' to be displayed.
	 * 
	 * @param bean
	 *            The bean to be displayed.
	 */
	public void setBean(String bean) {
		this.bean = bean;
	}

	/**
	 * Return the 'bean' to be displayed.
	 * 
	 * @return a String representing the 'bean' to be displayed.
	 */
	public String getBean() {
		return (this.bean);
	}

	/**
	 * Set the property whose value is to be written.
	 * 
	 * @param property
	 *            Property whose value is to be written.
	 */
	public void setProperty(String property) {
		this.property = property;
	}

	/**
	 * Get the property whose value is to be written.
	 * 
	 * @return a String representing the property whose value is to be written.
	 */
	public String getProperty() {
		return (this.property);
	}

	/**
	 * Set the filter that indicates whether or not property value is to be
	 * filtered, set to "true" or "false".
	 * 
	 * @param filter
	 *            The String containing the "filter" requirement.
	 */
	public void setFilter(String filter) {
		this.filter = filter;
	}

	/**
	 * Return filter that indicates whether or not the property value is to be
	 * filtered, set to "true" or "false".
	 * 
	 * @return a String containing the "filter" requirement.
	 */
	public String getFilter() {
		return this.filter;
	}
}
