/*
 * Prints one named message taken from the form data of the nearest enclosing FormTag. doStartTag
 * must run first: it finds that ancestor, keeps its WebForm in formData and skips the tag body.
 * doEndTag then reads the message named by the name attribute from that form and writes it to the
 * page. The FormTag class is resolved by name once and kept in a static field shared by all
 * instances.
 */
package net.rim.web.server.servlets.tags.html;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

import net.rim.web.server.servlets.WebForm;

/**
 * Outputs a single message from the form data of the enclosing form tag.
 */
public class FormMessageTag extends TagSupport
{
    //============================================================================
    // private data
    //============================================================================
    private String messageName = null;
    private WebForm formData = null;

    /**
     * Null until the first doStartTag resolves it; every later call on any instance reuses the
     * same Class object.
     */
    private static Class formTagClass = null; // FormTag.class

    //============================================================================
    // constructors
    //============================================================================
    public FormMessageTag()
            throws JspException
    {
        super();
    }

    //============================================================================
    // JspTag methods
    //============================================================================
    public int doStartTag()
            throws JspException
    {
        Class type;

        if (formTagClass == null)
        {
            formTagClass = loadClass("net.rim.web.server.servlets.tags.html.FormTag");
        }
        type = formTagClass;
        // findAncestorWithClass walks up the whole parent chain, so the form tag may sit several
        // levels above this one.
        FormTag tag = (FormTag) findAncestorWithClass(this, type);

        if (tag == null)
        {
            throw new JspException("form message tag must be nested in a form tag");
        }
        formData = tag.getFormData();

        // The body is never evaluated; output comes only from the form data.
        return SKIP_BODY;
    }

    public int doEndTag()
            throws JspException
    {
        try
        {
            // formData is set only by doStartTag; if it is still null here, the failure is wrapped
            // below like any other exception.
            String message = formData.getMessage(messageName);

            // A name with no message prints nothing rather than the text null.
            if (message != null)
            {
                pageContext.getOut().print(message);
            }
        }
        catch (Exception e)
        {
            throw new JspException(e);
        }

        return 0;
    }

    public void release()
    {
        messageName = null;
        formData = null;
    }

    //============================================================================
    // message tag methods
    //============================================================================
    public void setName(String name)
    {
        messageName = name;
    }

    public String getName()
    {
        return messageName;
    }

    //============================================================================
    // private methods
    //============================================================================

    // Loads a class by name, turning a missing class into an unchecked error
    static Class loadClass(String className)
    {
        try
        {
            return Class.forName(className);
        }
        catch (ClassNotFoundException ex)
        {
            // Turns the checked lookup failure into an Error so callers need no throws clause,
            // keeping the original message.
            throw new NoClassDefFoundError(ex.getMessage());
        }
    }
}
