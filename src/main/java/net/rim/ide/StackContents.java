/*
 * Shows the paused debugger's stack as a one-column table of hex values: updateContents copies
 * each slot from the debug API into _values, the table reads from that array, and edits are parsed
 * and written back to the same slot.
 */
package net.rim.ide;

import java.awt.Container;

/**
 * A table that shows the values on the stack and allows them to be modified
 */
class StackContents extends TableContents
{
    /**
     * The current values of the stack
     */
    int[] _values;

    private static final int COL_VALUE = 0;
    private static final int NUM_COLUMNS = 1;

    public void finalize() throws Throwable
    {
        super.finalize();
    }

    /**
     * Constructor
     */
    public StackContents(Container frame, IDE ide)
    {
        super(frame, ide, true);
    }

    int getColumnCount()
    {
        return NUM_COLUMNS;
    }

    int getRowCount()
    {
        // Null _values, before the first update or after clear, gives an empty table.
        return _values == null ? 0 : _values.length;
    }

    String getColumnName(int col)
    {
        return _ide.getResource("StackValue");
    }

    Object getValueAt(int row, int col)
    {
        return Util.hex(_values[row]);
    }

    boolean isCellEditable(int row, int col)
    {
        return row < getRowCount() && col == COL_VALUE;
    }

    void setValueAt(Object value, int row, int col)
    {
        try
        {
            _ide.getDebugger().mustBePaused();
            // The row index is used directly as the stack slot; text that is not hex throws
            // NumberFormatException and is reported as ErrorNotHexInt.
            _ide.getDebugAPI().setStack(row, Util.parseHex(value.toString()));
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

    /**
     * See WindowContents#updateContents
     */
    void updateContents() throws IDEError
    {
        // While running, the previous snapshot stays displayed unchanged.
        if (!_ide.getDebugAPI().isPaused())
            return;

        int num = _ide.getDebugAPI().getNumStack();
        // A negative count is clamped so the array allocation cannot throw
        // NegativeArraySizeException.
        if (num < 0)
            num = 0;

        _values = new int[num];
        for (int i = 0; i < num; i++)
            _values[i] = _ide.getDebugAPI().getStack(i);

        super.updateContents();
    }
}
