/*
 * Writes one table row inside an enclosing PropertyInputGroupTag, taking its alternating row class
 * from that group. With no value set, the name spans both columns and is centred; otherwise the
 * name and value fill the heading and data cells.
 */
package net.rim.web.server.servlets.tags.admin;

import java.io.IOException;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.TagSupport;

public class RowSpacerTag extends TagSupport {
    private String rowTitle = null;
    private String name = null;
    private String value = null;

    public void setName(String value) {
        this.name = value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public int doStartTag() throws JspException {
        PropertyInputGroupTag parent = (PropertyInputGroupTag)getParent();

        if (parent == null) {
            throw new JspException();
        }

        JspWriter out = pageContext.getOut();

        try {
            out.write("<tr class=\"" + parent.getRowColor() + "\">");

            if (value == null) {
                out.write("<td align=\"center\" colspan=\"2\">" + name + "</td>");
            } else {
                out.write("<td class=\"rowHeading\">" + name + "</td>" + "<td class=\"dataValue\">" + value + "</td>");
            }

            out.write("</tr>");
        } catch(IOException ex) {
            throw new JspException(ex.getMessage());
        }

        return TagSupport.SKIP_BODY;
    }

    public int doEndTag() {
        // Clearing both fields keeps a reused handler from carrying an old value into a later use
        // that sets only name, which would wrongly switch to the two-cell layout.
        name = null;
        value = null;
        return EVAL_PAGE;
    }
}
