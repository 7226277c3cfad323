/*
 * Base class for the table tags: keeps the declared variables in a list, finds a description by id
 * with a linear scan, and replaces the list on release.
 */
package net.rim.web.tags.monitor;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.jsp.tagext.BodyTagSupport;

/**
 * Base of the monitor variable table tags: holds the monitor variables declared in the table's
 * body and describes them by id.
 */
public abstract class MVTableTagAbstract extends BodyTagSupport
{
    /** The declared monitor variables, in declaration order. */
    protected List monitorVariables = new ArrayList();

    /**
     * Returns the description of the monitor variable with the given id, or an empty string when no
     * variable of the table has that id.
     */
    public String getMonitorVariableDescription(final String id)
    {
        // Scans in declaration order, so with duplicate ids the first one declared wins; a null id
        // argument matches nothing, because equals(null) is false.
        for (int i = 0; i < monitorVariables.size(); i++)
        {
            final MVTableAddMVTag variable = (MVTableAddMVTag) monitorVariables.get(i);
            if (variable.getId() != null && variable.getId().equals(id))
            {
                return variable.getDescription();
            }
        }
        return "";
    }

    public void release()
    {
        super.release();
        monitorVariables = new ArrayList();
    }
}
