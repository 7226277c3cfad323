/*
 * Forwards every cell, size and column query to the wrapped TableModel, and re-fires that model's
 * change events as its own so that views attached to this model follow the wrapped one.
 */
package net.rim.ide;

import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableModel;

/**
 * A table model that passes everything on to the model it wraps; subclasses (TableSorter) change
 * some of the answers.
 */
public class TableMap extends AbstractTableModel implements TableModelListener
{
    protected TableModel model;

    public TableModel getModel()
    {
        return model;
    }

    public void setModel(TableModel model)
    {
        this.model = model;
        // Registering as a listener is what makes tableChanged relay the wrapped model's events.
        model.addTableModelListener(this);
    }

    public Object getValueAt(int row, int col)
    {
        return model.getValueAt(row, col);
    }

    public void setValueAt(Object value, int row, int col)
    {
        model.setValueAt(value, row, col);
    }

    public int getRowCount()
    {
        // Rows and columns report 0 while no model is set, so a view can be built before setModel.
        // The other methods use model directly and need setModel first.
        return model == null ? 0 : model.getRowCount();
    }

    public int getColumnCount()
    {
        return model == null ? 0 : model.getColumnCount();
    }

    public String getColumnName(int col)
    {
        return model.getColumnName(col);
    }

    public Class getColumnClass(int col)
    {
        return model.getColumnClass(col);
    }

    public boolean isCellEditable(int row, int col)
    {
        return model.isCellEditable(row, col);
    }

    /**
     * Changes of the wrapped model are passed on to this model's listeners.
     */
    public void tableChanged(TableModelEvent e)
    {
        // The event is passed on as is, so its source stays the wrapped model rather than this
        // one.
        fireTableChanged(e);
    }
}
