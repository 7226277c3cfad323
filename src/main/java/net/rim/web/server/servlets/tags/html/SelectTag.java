/*
 * JSP tag that writes an opening select element in doStartTag, lets the container include its body
 * of option tags, and writes the closing element in doEndTag. The multiple flag, set from the tag
 * attribute, adds the multiple keyword to the opening element; release and the constructor reset
 * it to false so a reused tag handler does not keep a previous true value.
 */
package net.rim.web.server.servlets.tags.html;

import java.io.IOException;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;

/**
 * A tag that prints a select box named after a form attribute; the option tags in its body mark
 * the attribute's current values as selected.
 */
public class SelectTag extends InputTag {
    private boolean multiple;

    public SelectTag() {
        super();
        this.multiple = false;
    }

    public int doStartTag() throws JspException {
        // Reads the form data of the enclosing form tag for getInputValues.
        super.doStartTag();
        JspWriter out = pageContext.getOut();
        try {
            out.print("<select name=\"" + getName() + "\"" + (multiple ? " multiple" : "") + ">");
        }
        catch (IOException e) {
            throw new JspException(e);
        }
        // EVAL_BODY_INCLUDE makes the container write the body straight to the page between the
        // two elements.
        return EVAL_BODY_INCLUDE;
    }

    public int doEndTag() throws JspException {
        try {
            pageContext.getOut().print("</select>");
        }
        catch (IOException e) {
            throw new JspException(e);
        }
        return EVAL_PAGE;
    }

    public void release() {
        super.release();
        this.multiple = false;
    }

    public void setMultiple(boolean multiple) {
        this.multiple = multiple;
    }
}
