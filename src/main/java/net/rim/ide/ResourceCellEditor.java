/*
 * Provides the in-place text editor for the resource table. Before an existing row can be edited,
 * it asks ResourceContents to check out the file behind the column, then fills the text field with
 * the line's key or value. On commit it turns escape sequences in the typed text back into
 * Unicode. isCellEditable decides whether editing may start: a mouse needs a double click, one
 * attempt is refused after a key that commonKeyEvent marked invalid, and multi-valued lines are
 * refused.
 */
package net.rim.ide;

import java.awt.Component;
import java.awt.event.MouseEvent;
import java.util.EventObject;

import javax.swing.DefaultCellEditor;
import javax.swing.JTable;
import javax.swing.JTextField;

class ResourceCellEditor extends DefaultCellEditor {
    private final ResourceContents contents;
    private final JTextField textField;
     
    /**
     * textField is read for the committed value, while field becomes the editor component;
     * setResourceLineEditor passes the same field as both.
     */
    ResourceCellEditor(ResourceContents contents, JTextField textField, JTextField field) {
        super(field);
        this.contents = contents;
        this.textField = textField;
    }

    public Object getCellEditorValue() {
        String text = textField.getText();
        text = ResourceLine.escapedToUnicode(text);
        return text;
    }

    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int col) {
        if (contents.isEditLine(row)) {
            // The edit line belongs to no file yet, so it needs no checkout.
            return super.getTableCellEditorComponent(table, value, isSelected, contents.convertRow(row), col);
        }
        // For all existing lines, check out the resource and preset the key or value
        boolean editable = false;
        // _checkOutInProgress stops a re-entrant call from starting a second checkout; that nested
        // call leaves editable false and gets no editor.
        if (!contents._checkOutInProgress) {
           contents._checkOutInProgress = true;
           editable = contents.ensureResourceEditable (col);
           contents._checkOutInProgress = false;
        }
        if (!editable) {
            // Returning null gives no editor, so a row whose file can't be checked out stays
            // read-only.
            return null;
        }
        if (col == 0) {
            ResourceLine headerLine = contents._data[contents.convertRow(row)][0];
            value = headerLine.getKey(false);
        }
        else {
            ResourceLine rLine = contents._data[contents.convertRow(row)][1];
            // The key has no line in this file yet, so editing starts from empty text.
            if (rLine == null) {
                value = "";
            }
            else if (rLine.hasSingleValue()) {
                value = rLine.getSingleValue(false); 
            }
            else {
                value = rLine.getMultipleValues(false); 
            }
        }
        return super.getTableCellEditorComponent(table, value, isSelected, contents.convertRow(row), col);
    }
    

    
    public boolean isCellEditable(EventObject eo) {
        if (eo instanceof MouseEvent) {
            MouseEvent me = (MouseEvent)eo;
            // editing by mouse needs a double click
            if (me.getClickCount() < 2) return false;
        }
        
        // commonKeyEvent clears _isValidKey for Escape, Ctrl or Alt combinations and non-arrow
        // action keys; resetting it here refuses only that one edit attempt.
        if (contents._isValidKey == false) {
            contents._isValidKey = true; // single key lockout
            return false;
        }        

        int row = contents.getSelectedRow();
        int col = contents.getTable().getSelectedColumn();
        if (row < 0 || col < 0) {
            return false;
        }

        ResourceLine rLine = contents._data[row][1];
        if (contents.isEditLine(row)) {
            return true;
        }
        // A null line (key missing from this file) may be edited here, but multi-valued lines are
        // edited elsewhere.
        if (rLine != null && (!rLine.hasSingleValue())) { // allow self-edit on single, non-null line.
            return false; // the AlterResourcePanel handles multi-valued lines
        }
        return true;
    }
}
