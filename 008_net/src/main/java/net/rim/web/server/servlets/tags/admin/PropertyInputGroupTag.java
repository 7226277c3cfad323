/*
 * Wraps its body in an HTML table headed by the group name. doStartTag writes the table opening, a
 * title row and a spacer row, then includes the body, and doEndTag closes the table. Content
 * nested in the body can call getRowColor to alternate row styles and addProperty to append an
 * MDSProperty to the session's "active-input-form" list.
 */
package net.rim.web.server.servlets.tags.admin;

import java.io.IOException;
import java.util.List;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.BodyTagSupport;

import net.rim.ippp.admin.MDSProperty;

/**
 * Group tag for property inputs
 */
public class PropertyInputGroupTag extends BodyTagSupport {
    
    /**
     * Parity of the last row style handed out by getRowColor. doEndTag resets it to false so every
     * group starts on the same style.
     */
    private boolean rowEven = false;
    
    private String name = null;
    
    public PropertyInputGroupTag() {
        super();
    }
    
    /**
     * Sets the name of the property input group
     * @param name The name of this group
     */
    public void setName(String name) {
        this.name = name;
    }
    
    /**
     * Returns the name of this property input group
     * @return The name of this group
     */
    public String getName() {
        return this.name;
    }
    
    /**
     * Adds a property to the active input form held in the session
     * @param property The property to add
     */
    public void addProperty(MDSProperty property) {
        // When no active input form list is in the session scope, the property is silently
        // dropped.
        List inputForm = (List) pageContext.getAttribute("active-input-form", PageContext.SESSION_SCOPE);
        if (inputForm != null) {
            inputForm.add(property);
        }
    }
    
    public int doStartTag() throws JspException {
        
        JspWriter out = pageContext.getOut();
        
        try {
            out.write("<table border=\"0\" cellspacing=\"1\" cellpadding=\"2\"><tr><td colspan=\"2\" bgcolor=\"#202152\" align=\"center\"><b>"
                + name + "</b></td></tr>");
            out.write("<tr bgcolor=\"#0a1e35\"><td colspan=\"2\">&nbsp;</td>");
        } catch (IOException e) {
            throw new JspException(e.getMessage());
        }
        
        // EVAL_BODY_INCLUDE sends the body straight to the output, between the heading rows and
        // the closing table tag that doEndTag writes.
        return EVAL_BODY_INCLUDE;
    }
    
    public int doEndTag() throws JspException {
        
        JspWriter out = pageContext.getOut();
        
        try {
            out.write("</table>");
            rowEven = false;
        } catch (IOException e) {
            throw new JspException(e.getMessage());
        }
        
        return SKIP_BODY;
    }
    
    public String getRowColor() {
        // The flag flips before it is read, so the first call after a reset returns "evenRow", the
        // next "oddRow", and so on.
        rowEven = !rowEven;
        return rowEven ? "evenRow" : "oddRow";
    }
}
