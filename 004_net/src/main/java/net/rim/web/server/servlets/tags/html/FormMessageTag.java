package net.rim.web.server.servlets.tags.html;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

import net.rim.web.server.servlets.WebForm;

/**
 * The FormMessage tag is used together with the FormTag to print out the
 * message that the enclosing form holds for a given name. The name given to
 * this tag is used to look up that message.
 */
public class FormMessageTag extends TagSupport {

	private String name = null;

	private WebForm formData = null;

	public FormMessageTag() throws JspException {
		super();
	}

	public int doStartTag() throws JspException {
		// check to see if we're inside a form tag
		FormTag form = (FormTag) FormMessageTag.findAncestorWithClass(this, formTagClass != null ? formTagClass : (formTagClass = loadClass("net.rim.web.server.servlets.tags.html.FormTag")));
		// This tag must be nested inside a FormTag. The form's data is kept for doEndTag to use.
		if (form == null) {
			throw new JspException("form message tag must be nested in a form tag");
		}

		this.formData = form.getFormData();

		// The body is ignored; the message is written in doEndTag.
		return SKIP_BODY;
	}

	public int doEndTag() throws JspException {
		try {
			// A name with no message writes nothing. Any failure is wrapped in a JspException.
			String message = this.formData.getMessage(name);
			if (message != null) {
				this.pageContext.getOut().print(message);
			}
		} catch (Exception e) {
			throw new JspException(e);
		}
		// anything other than SKIP_PAGE lets the page continue
		return 0;
	}

	public void release() {
		this.name = null;
		this.formData = null;
	}

	/**
	 * @param name
	 *            Name of the property bound to this form message tag.
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * @return Name of the property bound to this form message tag.
	 */
	public String getName() {
		return this.name;
	}

	/**
	 * Filled on first use by doStartTag. A repeated load resolves to the same Class.
	 */
	static Class formTagClass;

	/**
	 * A missing class becomes an Error instead of a checked exception, so callers need no catch.
	 */
	static Class loadClass(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
}
