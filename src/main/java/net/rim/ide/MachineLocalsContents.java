/*
 * Shows the paused debug target's local slots as a two-column table of slot number and hex value,
 * and lets the user edit a value. updateContents reads every slot from the debug API into _values,
 * then calls the inherited table refresh, which reads rows back through getRowCount and
 * getValueAt. setValueAt writes an edited value back through the API and asks the IDE to update.
 * clear empties the table.
 */
package net.rim.ide;

import java.awt.Container;

class MachineLocalsContents extends TableContents
                         
{
    /**
     * Snapshot of the locals, indexed by slot number; null means the table has no rows.
     */
    int[] _values;

    private static final int    COL_LOCAL            = 0;
    private static final int    COL_VALUE            = 1;
    private static final int    NUM_COLUMNS          = 2;

    public void finalize() throws Throwable
    {
        super.finalize();
    }

    public MachineLocalsContents(Container frame, IDE ide)
    {
        super(frame, ide, true);

    }

    int getColumnCount()
    {
        return NUM_COLUMNS;
    }

    int getRowCount()
    {
        return _values == null ? 0 : _values.length;
    }

    String getColumnName(int col)
    {
        switch (col)
        {
        case COL_LOCAL:
            return _ide.getResource("MachineLocalsLocal");
        case COL_VALUE:
            return _ide.getResource("MachineLocalsValue");
        default:
            return "";
        }
    }

    Object getValueAt(int row, int col)
    {
        switch (col)
        {
        case COL_LOCAL:
            // The row index is itself the slot number, so row 3 shows "3".
            return Integer.toString(row);
        case COL_VALUE:
            return Util.hex(_values[row]);
        default:
            return "";
        }
    }

    boolean isCellEditable(int row, int col)
    {
        // Only the value column is editable, and only for rows that exist in the current snapshot.
        return row < getRowCount() && col == COL_VALUE;
    }

    void setValueAt(Object value, int row, int col)
    {
        try
        {
            _ide.getDebugger().mustBePaused();
            // Text that is not valid hex throws NumberFormatException before anything is written.
            // After a successful write, _ide.update() makes views re-read, so this table shows the
            // new value.
            _ide.getDebugAPI().setLocal(row, Util.parseHex(value.toString()));
            _ide.update();
        }
        catch (IDEError e)
        {
            _ide.error(e);
        }
        catch (NumberFormatException e)
        {
            _ide.error("ErrorNotHexInt");
        }
    }

    void clear() throws IDEError
    {
        _values = null;
        super.updateContents();
    }

    void updateContents() throws IDEError
    {
        // When the target is not paused, _values is left as it was, so the last snapshot stays on
        // screen.
        if (!_ide.getDebugAPI().isPaused())
            return;
        int num = _ide.getDebugAPI().getNumLocals();
        _values = new int[num];
        for (int i = 0; i < num; i++)
            _values[i] = _ide.getDebugAPI().getLocal(i);
        super.updateContents();
    }
}
