/*
 * Table tag that empties the shared variable list each time it starts, then includes its body so
 * child tags can register through addMonitorVarable. The operation attribute is kept for the
 * children to read.
 */
package net.rim.web.tags.monitor;

/**
 * Opens a monitor variable table: its MVTableAddMVTag children declare the variables, each taking
 * this table's operation unless it names its own.
 */
public class MVTableInitTag extends MVTableTagAbstract
{
    private String operation;

    /** Records a declared variable; its index is its position in the table. */
    public void addMonitorVarable(final MVTableAddMVTag variable)
    {
        // The list size before adding is the new index, so the first variable gets 0 and the
        // second 1.
        variable.index = monitorVariables.size();
        monitorVariables.add(variable);
    }

    public String getOperation()
    {
        return operation;
    }

    public void setOperation(final String operation)
    {
        this.operation = operation;
    }

    public int doStartTag()
    {
        // Each use of the table starts with no variables.
        monitorVariables.clear();
        return EVAL_BODY_INCLUDE;
    }
}
