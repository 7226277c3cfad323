/*
 * Records a property's value history and a pending edit, and registers itself on the property when
 * constructed. The history starts with the property's value at construction, reset or commit;
 * addValue appends later values, and isModified compares the first and last entries.
 */
package net.rim.ippp.admin;

import net.rim.shared.service.admin.MDSProperty;

import java.util.LinkedList;

public class ValueTracker
{

    public ValueTracker(MDSProperty property)
    {
        changed = false;
        this.property = null;
        pendingValue = null;
        history = new LinkedList();
        history.addLast(property.getValue());
        property.setTracker(this);
        this.property = property;
    }

    public void addValue(String newValue)
    {
        history.addLast(newValue);
        // Recording a value clears the changed flag; setPendingValue sets it again.
        changed = false;
    }

    public void setPendingValue(String pendingValue)
    {
        changed = true;
        this.pendingValue = pendingValue;
    }

    public boolean isChanged()
    {
        return changed;
    }

    public String getPendingValue()
    {
        return pendingValue;
    }

    /**
     * Applies the first recorded value to the property and clears changed only if that value is
     * rejected. It then restarts the history from the property's current value.
     */
    public void commit()
    {
        try
        {
            property.setValue((String)history.getFirst());
        }
        catch(InvalidValueException ex)
        {
            changed = false;
        }
        history.clear();
        history.add(property.getValue());
    }

    public void reset()
    {
        history.clear();
        changed = false;
        pendingValue = null;
        history.addLast(property.getValue());
    }

    /**
     * Null-aware: null to "x" and "a" to null count as modified, while null to null does not.
     */
    public boolean isModified()
    {
        String first = (String)history.getFirst();
        String last = (String)history.getLast();
        if(first == null)
            return last != null;
        return last != null ? !last.equals(first) : true;
    }

    public String getFirstValue()
    {
        return (String)history.getFirst();
    }

    private boolean changed;
    private MDSProperty property;
    private String pendingValue;
    private LinkedList history;
}
