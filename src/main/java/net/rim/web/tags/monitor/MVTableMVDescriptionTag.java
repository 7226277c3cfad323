package net.rim.web.tags.monitor;

import java.io.IOException;

import javax.servlet.jsp.JspTagException;
import javax.servlet.jsp.tagext.Tag;
import javax.servlet.jsp.tagext.TagSupport;

import net.rim.application.logging.ApplicationLogger;

/**
 * The MVTableMVDescriptionTag is a JSP tag. This tag gets the monitor variable
 * description based on the monitor variable's ID. This tag is a child of the
 * MVTableTagAbstract.
 */

public class MVTableMVDescriptionTag extends TagSupport
{

    //ID of the monitor variable
    private String monitorVariableId;

    /** Default Constructor. */
    public MVTableMVDescriptionTag()
    {
        // Do nothing
    }

    /** @see javax.servlet.jsp.tagext.Tag#doStartTag() */
    public int doStartTag() throws JspTagException
    {
        final Tag parent = getParent();
        // Only a direct MVTableTagAbstract parent can resolve the description, so any other
        // nesting fails the page with a JspTagException.
        if (parent == null || !(parent instanceof MVTableTagAbstract))
        {
            throw new JspTagException(MVTableMVDescriptionTag.class + " " + ApplicationLogger.getResource("MONITOR_JSPTAGS_IMPROPER_NESTING")
                    + " " + MVTableTagAbstract.class);
        }

        // Looked up by the id set through setId; the parent decides what an unknown id yields.
        final String content = ((MVTableTagAbstract) parent).getMonitorVariableDescription(monitorVariableId);

        try
        {
            // A write failure is dropped, so the tag still returns SKIP_BODY and the page carries
            // on.
            pageContext.getOut().write(content);
        }
        catch (final IOException e)
        {
        }

        return SKIP_BODY;
    }

    /**
     * Sets monitor variable identification.
     * 
     * @param id Monitor variable identification.
     */
    public void setId(final String id)
    {
        this.monitorVariableId = id;
    }

}
