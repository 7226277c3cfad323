/*
 * Tracks edits to one MdsProperty. The first history entry is the value seen at construction,
 * commit or reset, and later values are appended after it. A separate pending value and modified
 * flag record an edit in progress, and hasChanged compares the first and last history entries.
 */
package net.rim.ippp.admin;

import java.util.LinkedList;

public class EditTracker {

    private boolean modified = false;
    private MdsProperty option = null;

    private String pendingValue = null;

    private LinkedList history = new LinkedList();

    public EditTracker(MdsProperty option) {
        history.addLast(option.getCurrentValue());
        option.setEditTracker(this);
        this.option = option;
    }

    public void addValue(String newValue) {
        history.addLast(newValue);
        modified = false;
    }

    public void setPendingValue(String value) {
        this.modified = true;
        this.pendingValue = value;
    }

    public boolean isModified() {
        return this.modified;
    }

    public String getPendingValue() {
        return this.pendingValue;
    }

    /**
     * Writes the first history entry back to the option. If the option rejects it, the modified
     * flag is cleared. Either way, history then restarts from the option's current value.
     */
    public void commit() {
        try {
            this.option.setValue((String) this.history.getFirst());
        } catch (MDSPropertyException e) {
            this.modified = false;
        }
        this.history.clear();
        this.history.add(this.option.getCurrentValue());
    }

    public void reset() {
        this.history.clear();
        this.modified = false;
        this.pendingValue = null;
        this.history.addLast(option.getCurrentValue());
    }

    /**
     * Null-aware comparison: null to null is no change, null to a string or a string to null is a
     * change, and otherwise string equality decides. For example, a history of a, b, a reports no
     * change.
     */
    public boolean hasChanged() {
        String orig = (String) this.history.getFirst();
        String newOne = (String) this.history.getLast();
        if (orig == null) {
            if (newOne == null) {
                return false;
            } else {
                return true;
            }
        } else {
            if (newOne != null) {
                return !newOne.equals(orig);
            } else {
                return true;
            }
        }
    }

    public String getOriginalValue() {
        return (String) this.history.getFirst();
    }
}
