package net.rim.web.tags.monitor;

import javax.servlet.jsp.JspTagException;
import javax.servlet.jsp.tagext.Tag;
import javax.servlet.jsp.tagext.TagSupport;

import net.rim.application.logging.ApplicationLogger;

/**
 * The MVTableAddMVTag class implements a JSP tag. This tag will add a monitor
 * variable to the list of monitor values it is responsible for displaying. This
 * class will pass along the variable to MVTableInitTag. The MVTableAddMVTag is
 * a child of the MVTableInitTag.
 */

public class MVTableAddMVTag extends TagSupport
{

    protected String name;
    protected String id;
    protected String operation = null;
    protected String description;

    public int index;

    /** Default Constructor. */
    public MVTableAddMVTag()
    {
        // Do nothing
    }

    /** @see javax.servlet.jsp.tagext.Tag#doStartTag() */
    public int doStartTag() throws JspTagException
    {
        final Tag parent = getParent();

        // Must sit directly inside MVTableInitTag, because the defaults below and the registration
        // both come from that parent tag.
        if (parent == null || !(parent instanceof MVTableInitTag))
        {
            throw new JspTagException(MVTableAddMVTag.class + " " + ApplicationLogger.getResource("MONITOR_JSPTAGS_IMPROPER_NESTING") + " "
                    + MVTableInitTag.class);
        }

        // Defaults resolve in this order: id falls back to name, then operation to the parent's,
        // so the description can use the resolved operation.
        final MVTableAddMVTag entry = new MVTableAddMVTag();
        entry.setName(name);
        entry.setId(id);
        entry.setOperation(operation);
        entry.setDescription(description);

        if (entry.id == null)
        {
            entry.id = name;
        }

        if (entry.operation == null)
        {
            entry.operation = ((MVTableInitTag) parent).getOperation();
        }

        if (entry.description == null)
        {
            // With operation "avg" and name "load" the default description is "avg load"; a null
            // part prints as "null".
            entry.description = entry.operation + " " + name;
        }

        ((MVTableInitTag) parent).addMonitorVarable(entry);

        // The tag has no body to evaluate; its work ends once the parent holds it.
        return SKIP_BODY;
    }

    /**
     * Gets name of the monitor variable.
     * 
     * @return Name of the monitor variable
     */
    public String getName()
    {
        return name;
    }

    /**
     * Gets ID of the monitor variable.
     * 
     * @return ID of the monitor variable
     */
    public String getId()
    {
        return id;
    }

    /**
     * Gets operation for the monitor variable.
     * 
     * @return Operation of the monitor variable
     */
    public String getOperation()
    {
        return operation;
    }

    /**
     * Gets description of the monitor variable.
     * 
     * @return Description of the monitor variable
     */
    public String getDescription()
    {
        return description;
    }

    /**
     * Sets name of the monitor variable.
     * 
     * @param name Name of the monitor variable
     */
    public void setName(final String name)
    {
        this.name = name;
    }

    /**
     * Sets id of the monitor variable.
     * 
     * @param id Id of the monitor variable
     */
    public void setId(final String id)
    {
        this.id = id;
    }

    /**
     * Sets operation associated with monitor variable.
     * 
     * @param operation Operation associated with monitor variable.
     */
    public void setOperation(final String operation)
    {
        this.operation = operation;
    }

    /**
     * Sets description of monitor variable.
     * 
     * @param description Description of monitor variable.
     */
    public void setDescription(final String description)
    {
        this.description = description;
    }

}
