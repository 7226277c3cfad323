package net.rim.web.server.servlets.tags.admin;

import java.io.IOException;
import java.util.ArrayList;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.BodyContent;
import javax.servlet.jsp.tagext.BodyTagSupport;

import net.rim.shared.service.admin.MDSConfiguration;

/**
 * Input forms are made up of one form with <b>1..n</b> input groups and those
 * are made up of <b>1..m</b> input entries.  This class is the form element, the
 * group equivalent is PropertyInputGroupTag and the entry equivalent is PropertyInputTag.
 */
public class PropertyInputFormTag extends BodyTagSupport {
    private String name = null;
    private MDSConfiguration mdsConfiguration = null;

    // Name of the session attribute that holds the list of MDS Properties being edited in a given form.
    public static final String ACTIVE_FORM_ATTRIBUTE = "active-input-form";

    public void setName(String value) {
        name = value;
    }

    public String getName() {
        return name;
    }

    public MDSConfiguration getMDSConfiguration() {
        return mdsConfiguration;
    }

    public void setMDSConfiguration(MDSConfiguration config) {
        mdsConfiguration = config;
    }

    public int doStartTag() throws JspException {
        JspWriter out = pageContext.getOut();
        if (mdsConfiguration == null) {
            // If no configuration was set on the tag, fall back to the session attribute
            // "configModel". Child PropertyInputTag throws JspException if this is still null.
            mdsConfiguration = (MDSConfiguration)pageContext.getAttribute("configModel", PageContext.SESSION_SCOPE);
        }

        // Each form start replaces the session list with a new empty one, so properties collected
        // by an earlier form render do not carry over. PropertyInputGroupTag.addProperty appends
        // to this list.
        pageContext.setAttribute(ACTIVE_FORM_ATTRIBUTE, new ArrayList(), PageContext.SESSION_SCOPE);

        // The body is buffered here and written out in doEndTag.
        return EVAL_BODY_BUFFERED;
    }

    public int doEndTag() throws JspException {
        JspWriter out = pageContext.getOut();
        BodyContent ret = getBodyContent();
        try {
            ret.writeOut(out);
            // Fields are cleared only after a successful write, so a reused handler does not keep
            // this form's configuration or name.
            mdsConfiguration = null;
            name = null;
        } catch(IOException ex) {
            throw new JspException(ex.getMessage());
        }
        return EVAL_PAGE;
    }
}
