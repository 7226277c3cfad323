/*
 * Wraps its body in an HTML table headed by the group name, and the body is included directly in
 * the page output. Nested input and spacer tags call back into the group: addProperty records a
 * property in the session list that the enclosing form tag created, and getRowColor hands out
 * alternating row classes. evenRow is reset at the end, so each group starts its rows the same
 * way.
 */
package net.rim.web.server.servlets.tags.admin;

import java.io.IOException;
import java.util.List;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.BodyTagSupport;

import net.rim.ippp.admin.MdsProperty;

public class PropertyInputGroupTag extends BodyTagSupport {
    private boolean evenRow = false;
    private String name = null;

    public void setName(String value) {
        name = value;
    }

    public String getName() {
        return name;
    }

    /**
     * The list is the one PropertyInputFormTag.doStartTag puts in session scope. If no form tag
     * has set it, the property is dropped without error.
     */
    public void addProperty(MdsProperty property) {
        List changedProperties = (List)pageContext.getAttribute(PropertyInputFormTag.ACTIVE_FORM_ATTRIBUTE, PageContext.SESSION_SCOPE);
        if (changedProperties != null)
            changedProperties.add(property);
    }

    public int doStartTag() throws JspException {
        JspWriter out = pageContext.getOut();

        try {
            out.write("<table border=\"0\" cellspacing=\"1\" cellpadding=\"2\">");
            out.write("<tr><td colspan=\"2\" bgcolor=\"#202152\" align=\"center\"><b>" + name + "</b></td></tr>");
            out.write("<tr bgcolor=\"#0a1e35\"><td colspan=\"2\">&nbsp;</td>");
        } catch(IOException ex) {
            throw new JspException(ex.getMessage());
        }

        return EVAL_BODY_INCLUDE;
    }

    public int doEndTag() throws JspException {
        JspWriter out = pageContext.getOut();

        try {
            out.write("</table>");
            evenRow = false; // Reset to false for every group.
        } catch(IOException ex) {
            throw new JspException(ex.getMessage());
        }

        return SKIP_BODY;
    }

    /**
     * The flag flips before it is read, so after a reset the calls return "evenRow", "oddRow",
     * "evenRow", and so on.
     */
    public String getRowColor() {
        evenRow = !evenRow;
        return (evenRow) ? "evenRow" : "oddRow";
    }
}
