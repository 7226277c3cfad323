/*
 * A window whose content is a single JTable, driven by overridable hook methods instead of a model
 * of its own. MyTableModel forwards the JTable's questions to those hooks. When the table is
 * sortable, a TableSorter sits between that model and the JTable, so the JTable's rows are view
 * rows, and convertViewToModelRow maps them back before a hook sees them. Mouse, key and selection
 * events from the table are routed to the click, popup and selection hooks; navigation and copying
 * work on the selected view row, and the table can be written out as CSV.
 */
package net.rim.ide;

import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Comparator;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableModel;

//
// The TableContents class consists of a JTable and the logic needed to fill
// it. Subclasses supply the contents by overriding:
//
// getRowCount(), getColumnCount(), getColumnName(int col) and
// getValueAt(int row, int col).
//
// A subclass may also override getImage (the icon of a row, shown in the
// first column), isCellEditable/setValueAt, iconClick, doubleClick,
// expandItem/collapseItem, deleteItem, popupMenu, getBackground,
// getForeground, getToolTip and canDropAt. A sortable table sorts through
// a TableSorter when a column heading is clicked.
//
abstract class TableContents extends WindowContents
{
    /**
     * Always wraps this object; the JTable reads it directly or through _sorter.
     */
    protected MyTableModel _model;
    protected JTable _table;
    protected JScrollPane _scroll;
    /**
     * Null unless the table was created sortable; every sorter call checks for that.
     */
    protected TableSorter _sorter;
    /**
     * When true, column 0 shows getImage's icon, and releases on its left square go to iconClick.
     */
    boolean _hasIcon;
    private boolean _sortable;

    /**
     * The table model handed to the JTable: it asks the contents, and turns failures into an
     * empty table rather than exceptions.
     */
    static class MyTableModel extends AbstractTableModel
    {
        private final TableContents owner;

        MyTableModel(TableContents owner)
        {
            this.owner = owner;
        }

        public int getRowCount()
        {
            // Any Throwable from a subclass, including runtime errors, is logged and answered with
            // 0 so the JTable can still paint.
            try
            {
                return owner.getRowCount();
            }
            catch (Throwable e)
            {
                Util.logError(e);
                return 0;
            }
        }

        public int getColumnCount()
        {
            try
            {
                return owner.getColumnCount();
            }
            catch (Throwable e)
            {
                Util.logError(e);
                return 0;
            }
        }

        public String getColumnName(int col)
        {
            return owner.getColumnName(col);
        }

        public Object getValueAt(int row, int col)
        {
            try
            {
                // A failing cell shows as empty (null).
                return owner.getValueAt(row, col);
            }
            catch (Throwable e)
            {
                Util.logError(e);
                return null;
            }
        }

        public boolean isCellEditable(int row, int col)
        {
            return owner.isCellEditable(row, col);
        }

        public void setValueAt(Object value, int row, int col)
        {
            owner.setValueAt(value, row, col);
        }
    }

    /**
     * Renders the cells in the colours and with the icons and tool tips the contents give.
     */
    class MyCellRenderer extends DefaultTableCellRenderer
    {
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
                                                       int row, int col)
        {
            Component c = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, col);
            // The JTable passes a view row; the hooks are asked with the model row.
            int modelRow = convertViewToModelRow(row);
            // Colours are set only for unselected cells, so the selection highlight stays; a null
            // colour falls back to the table's own.
            if (!isSelected)
            {
                Color bg = TableContents.this.getBackground(modelRow, col);
                Color fg = TableContents.this.getForeground(modelRow, col);
                c.setBackground(bg != null ? bg : table.getBackground());
                c.setForeground(fg != null ? fg : table.getForeground());
            }
            if (c instanceof JLabel)
            {
                JLabel l = (JLabel) c;
                // The same label is returned for every cell, so the icon is cleared unless this is
                // column 0 of an icon table and the row still exists in the contents.
                l.setIcon(_hasIcon && col == 0 && modelRow < getRowCount() ? getImage(modelRow) : null);
                l.setToolTipText(getToolTip(modelRow, col));
            }
            return c;
        }
    }

    /**
     * The JTable, with the IDE's keys and the contents' tool tips.
     */
    class MyTable extends JTable
    {
        MyTable(TableModel model)
        {
            super(model);
        }

        protected void processKeyEvent(KeyEvent e)
        {
            // Shared window keys are handled first; JTable only sees keys left unconsumed.
            commonKeyEvent(e);
            if (!e.isConsumed())
                super.processKeyEvent(e);
        }
    }

    TableContents(Container frame, IDE ide)
    {
        // Defaults: icon column on, not sortable.
        this(frame, ide, true);
    }

    TableContents(Container frame, IDE ide, boolean hasIcon)
    {
        this(frame, ide, hasIcon, false);
    }

    TableContents(Container frame, IDE ide, boolean hasIcon, boolean sortable)
    {
        super(frame, ide);
        _hasIcon = hasIcon;
        _sortable = sortable;
        _model = new MyTableModel(this);
        if (sortable)
        {
            // A sortable table shows the sorter, which reads _model, and the sorter listens on the
            // column headings for sort clicks.
            _sorter = new TableSorter(_model, ide);
            _table = new MyTable(_sorter);
            _sorter.addMouseListenerToHeaderInTable(this);
        }
        else
            _table = new MyTable(_model);
        _table.setDefaultRenderer(Object.class, new MyCellRenderer());
        // Only one row can be selected at a time, which getSelectedRow and the row hooks assume.
        _table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        _table.getSelectionModel().addListSelectionListener(new ListSelectionListener()
            {
                public void valueChanged(ListSelectionEvent e)
                {
                    try
                    {
                        selectionChanged();
                    }
                    catch (IDEError ie)
                    {
                        // Errors from the selection hook are reported, not thrown into Swing.
                        _ide.error(ie);
                    }
                }
            });
        initDND(_table);
        _scroll = new JScrollPane(_table);
        _panel.setLayout(new CardLayout());
        _panel.add(_scroll, "Centre");
        // Kept in the inherited _mouseListener as well as attached to the table.
        _mouseListener = new MyMouseListener();
        _table.addMouseListener(_mouseListener);
    }

    // Hooks for the subclasses //////////////////////////////////////////////

    int getRowCount()
    {
        // The defaults describe an empty table with one column; a subclass overrides what it
        // shows.
        return 0;
    }

    int getColumnCount()
    {
        return 1;
    }

    String getColumnName(int col)
    {
        return "";
    }

    Object getValueAt(int row, int col)
    {
        return null;
    }

    boolean isCellEditable(int row, int col)
    {
        return false;
    }

    void setValueAt(Object value, int row, int col)
    {
    }

    ImageIcon getImage(int row)
    {
        return null;
    }

    Color getBackground(int row, int col)
    {
        return null;
    }

    Color getForeground(int row, int col)
    {
        return null;
    }

    String getToolTip(int row, int col)
    {
        return null;
    }

    void iconClick(int row) throws IDEError
    {
    }

    void doubleClick(int row) throws IDEError
    {
    }

    void singleClick(int row) throws IDEError
    {
    }

    /**
     * Returns true when the row was expanded.
     */
    boolean expandItem(int row) throws IDEError
    {
        return false;
    }

    boolean collapseItem(int row) throws IDEError
    {
        return false;
    }

    void deleteItem(int row) throws IDEError
    {
    }

    void selectionChanged() throws IDEError
    {
    }

    JPopupMenu popupMenu(int row, int col) throws IDEError
    {
        return null;
    }

    boolean canDropAt(int row, int col)
    {
        // Drops are allowed anywhere unless a subclass says otherwise.
        return true;
    }

    boolean isSortable()
    {
        return _sortable;
    }

    // The table ///////////////////////////////////////////////////////////

    JTable getTable()
    {
        return _table;
    }

    JScrollPane getScrollPane()
    {
        return _scroll;
    }

    void setFont(Font f)
    {
        // A null font is ignored.
        if (f == null)
            return;
        super.setFont(f);
        if (_table != null)
        {
            _table.setFont(f);
            // Row height follows the font but never drops below 16 pixels: a font 13 pixels high
            // still gets 16-pixel rows.
            _table.setRowHeight(Math.max(_table.getFontMetrics(f).getHeight(), 16));
        }
    }

    void grabFocus()
    {
        _ide.getWindowManager().moveFocusTo(this, _table);
    }

    /**
     * The model row shown in a view row of a sorted table.
     */
    int convertViewToModelRow(int row)
    {
        // Without a sorter, view and model rows are the same.
        return _sorter == null ? row : _sorter.convertViewToModelRow(row);
    }

    int sortedRows()
    {
        // Without a sorter every row counts.
        return _sorter == null ? getRowCount() : _sorter.sortedRows();
    }

    /**
     * Sorts the rows on a column (a sortable table only).
     */
    void sortTable(int col)
    {
        // A table built without sorting ignores the call.
        if (_sorter == null)
            return;
        _sorter.reallocateIndexes();
        _sorter.sortByColumn(col);
    }

    void setTableCellComparator(Comparator c)
    {
        if (_sorter != null)
            _sorter.setComparator(c);
    }

    /**
     * Grows the sorter's row mapping to rows without sorting again; false when it did not grow.
     */
    boolean resizeSortableTableButDoNotSort(int rows)
    {
        // Also false when there is no sorter.
        return _sorter != null && _sorter.addNewEntriesToIndex(rows);
    }

    void removeRowButDoNotSort(int modelRow)
    {
        if (_sorter != null)
            _sorter.removeEntryFromIndex(modelRow);
    }

    /**
     * The selected (model) row, or -1.
     */
    int getSelectedRow()
    {
        int row = _table.getSelectedRow();
        // The view row is checked against the contents' row count before conversion, so a
        // selection left over after the rows shrank gives -1.
        if (row < 0 || row >= getRowCount())
            return -1;
        return convertViewToModelRow(row);
    }

    int getSelectedColumn()
    {
        return _table.getSelectedColumn();
    }

    /**
     * Selects a cell and scrolls it into view.
     */
    boolean moveTo(int row, int col)
    {
        // row is a view row, checked against the JTable's current row count.
        if (row < 0 || row >= _table.getRowCount())
            return false;
        _table.setRowSelectionInterval(row, row);
        // A column of -1 or out of range leaves the column selection as it is, and the scroll then
        // uses column 0. Example: moveTo(3, -1) selects row 3 and scrolls cell (3, 0) into view.
        if (col >= 0 && col < _table.getColumnCount())
        {
            _table.setColumnSelectionInterval(col, col);
            _table.getColumnModel().getSelectionModel().setLeadSelectionIndex(col);
        }
        _table.scrollRectToVisible(_table.getCellRect(row, Math.max(col, 0), true));
        return true;
    }

    /**
     * Moves to the cell once the pending updates of the table are done.
     */
    void moveLater(final int row, final int col)
    {
        // invokeLater runs the move after events already queued, such as the table's reaction to a
        // data change.
        SwingUtilities.invokeLater(new Runnable()
            {
                public void run()
                {
                    moveTo(row, col);
                }
            });
    }

    void moveLater(int row)
    {
        moveLater(row, 0);
    }

    void updateContents() throws IDEError
    {
        // The selected view row and column are read before the data change event, because a full
        // data change clears the JTable's selection.
        int row = _table.getSelectedRow();
        int col = _table.getSelectedColumn();
        if (_sorter != null)
            _sorter.reallocateIndexes();
        _model.fireTableDataChanged();
        // The same view position is selected again if it still exists; a row past the new end
        // leaves nothing selected.
        if (row >= 0 && row < _table.getRowCount())
            moveTo(row, col);
    }

    /**
     * Rebuilds the columns as well as the rows.
     */
    void updateStructure()
    {
        if (_sorter != null)
            _sorter.reallocateIndexes();
        // A structure change makes the JTable rebuild its columns from getColumnCount and
        // getColumnName.
        _model.fireTableStructureChanged();
    }

    boolean deleteItem() throws IDEError
    {
        // getSelectedRow gives -1 when nothing is selected, and that -1 reaches the hook; the
        // table is refreshed and true returned either way.
        deleteItem(getSelectedRow());
        updateContents();
        return true;
    }

    void doubleClick() throws IDEError
    {
        doubleClick(getSelectedRow());
    }

    boolean expandItem() throws IDEError
    {
        return expandItem(getSelectedRow());
    }

    boolean collapseItem() throws IDEError
    {
        return collapseItem(getSelectedRow());
    }

    // Saving //////////////////////////////////////////////////////////////

    private static String csv(Object o)
    {
        // Null becomes an empty field.
        String s = o == null ? "" : o.toString();
        // Text with a comma, quote or newline is quoted, with inner quotes doubled: He said "hi",
        // becomes "He said ""hi""," and other text is written as it is.
        if (s.indexOf(',') == -1 && s.indexOf('"') == -1 && s.indexOf('\n') == -1)
            return s;
        return "\"" + Util.replace(s, "\"", "\"\"") + "\"";
    }

    /**
     * Writes the table, headings first, as comma separated values.
     */
    void saveContents(File f) throws IDEError
    {
        try
        {
            PrintWriter out = new PrintWriter(new FileWriter(f));
            // Headings come from the contents, and the value rows from the JTable's model, so a
            // sortable table is read through its sorter.
            int cols = getColumnCount();
            for (int c = 0; c < cols; c++)
                out.print((c > 0 ? "," : "") + csv(getColumnName(c)));
            out.println();
            int rows = _table.getRowCount();
            for (int r = 0; r < rows; r++)
            {
                for (int c = 0; c < cols; c++)
                    out.print((c > 0 ? "," : "") + csv(_table.getModel().getValueAt(r, c)));
                out.println();
            }
            out.close();
        }
        catch (IOException e)
        {
            // An IOException becomes ErrorWritingFile with the file's path.
            _ide.throwError("ErrorWritingFile", f.getPath());
        }
    }

    /**
     * Asks for a file and saves the table in it.
     */
    void saveContents() throws IDEError
    {
        File f = _ide.getFileChooser().chooseFile("*.csv", _ide.getResource("TitleSaveCSV"), "saveCSV", null, 2);
        // A cancelled choice (null file) writes nothing.
        if (f != null)
            saveContents(f);
    }

    JButton createSaveCSVButton()
    {
        JButton button = _ide.makeButton("SaveCSV");
        button.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    try
                    {
                        saveContents();
                    }
                    catch (IDEError ie)
                    {
                        // Errors are reported here because a button action cannot throw IDEError.
                        _ide.error(ie);
                    }
                }
            });
        return button;
    }

    // Navigation and clipboard ////////////////////////////////////////////

    String getString(int direction)
    {
        // Uses the selected view row and joins its shown values with tabs; with no selection the
        // result is an empty string.
        int row = _table.getSelectedRow();
        if (row < 0)
            return "";
        StringBuffer b = new StringBuffer();
        for (int c = 0; c < _table.getColumnCount(); c++)
        {
            if (c > 0)
                b.append('\t');
            Object o = _table.getValueAt(row, c);
            b.append(o == null ? "" : o.toString());
        }
        return b.toString();
    }

    boolean getEOL(int direction)
    {
        return true;
    }

    boolean top(int direction)
    {
        int rows = _table.getRowCount();
        if (rows == 0)
            return false;
        // A positive direction goes to the first row, otherwise the last; the column selection is
        // left as it is.
        return moveTo(direction > 0 ? 0 : rows - 1, -1);
    }

    boolean move(int direction)
    {
        // Steps from the selected row: with nothing selected (-1) a step of 1 selects row 0, and a
        // step past either end returns false without moving.
        return moveTo(_table.getSelectedRow() + direction, _table.getSelectedColumn());
    }

    void hilite(int direction, int index, int length)
    {
        int row = _table.getSelectedRow();
        // Only scrolls the selected row into view; no text inside it is highlighted.
        if (row >= 0)
            _table.scrollRectToVisible(_table.getCellRect(row, 0, true));
    }

    int savePosition()
    {
        // The position is a view row, or -1 when nothing is selected, which restorePosition then
        // ignores because moveTo rejects it.
        return _table.getSelectedRow();
    }

    void restorePosition(int pos)
    {
        moveTo(pos, -1);
    }

    boolean canCopy()
    {
        return _table.getSelectedRow() >= 0;
    }

    void copy() throws IDEError
    {
        _ide.toClipboard(getString(1));
    }

    String getDragItem()
    {
        int row = _table.getSelectedRow();
        if (row < 0)
            return null;
        return getString(1);
    }

    boolean canDropAt(Point p)
    {
        // Outside the rows and columns, rowAtPoint and columnAtPoint give -1, which is passed on
        // to the hook.
        return canDropAt(_table.rowAtPoint(p), _table.columnAtPoint(p));
    }

    boolean enterEditMode()
    {
        int row = _table.getSelectedRow();
        int col = _table.getSelectedColumn();
        if (row < 0 || col < 0)
            return false;
        // editCellAt succeeds only for cells the model reports editable, so isCellEditable
        // decides.
        return _table.editCellAt(row, col);
    }

    JPopupMenu makePopup() throws IDEError
    {
        int row = getSelectedRow();
        if (row == -1)
            return null;
        // The column is clamped to 0 when none is selected.
        return popupMenu(row, Math.max(_table.getSelectedColumn(), 0));
    }

    void showPopup() throws IDEError
    {
        int row = _table.getSelectedRow();
        if (row == -1)
            return;
        JPopupMenu popup = popupMenu(convertViewToModelRow(row), Math.max(_table.getSelectedColumn(), 0));
        // Shown under the selected row's first cell, since there is no mouse position to use.
        Rectangle r = _table.getCellRect(row, 0, true);
        _ide.getWindowManager().showPopup(popup, this, _table, r.x, r.y + r.height);
    }

    /**
     * Selects on press; the icon column, double clicks and the popup are handled on release.
     */
    class MyMouseListener extends MouseAdapter
    {
        public void mousePressed(MouseEvent e)
        {
            // Any press makes this window the active one.
            _ide.getWindowManager().activateWindow(TableContents.this);
            int row = _table.rowAtPoint(e.getPoint());
            int col = _table.columnAtPoint(e.getPoint());
            // A right press first moves the selection to the clicked cell, so the popup built on
            // release acts on it; the JTable selects on left presses itself.
            if (row >= 0 && (e.getModifiers() & InputEvent.BUTTON3_MASK) != 0)
                moveTo(row, col);
        }

        public void mouseReleased(MouseEvent e)
        {
            try
            {
                Point p = e.getPoint();
                int viewRow = _table.rowAtPoint(p);
                int col = _table.columnAtPoint(p);
                int modifiers = e.getModifiers();
                // The popup is built for the selected model row, which is -1 when nothing is
                // selected, and shown at the mouse.
                if ((modifiers & InputEvent.BUTTON3_MASK) != 0)
                {
                    JPopupMenu popup = popupMenu(getSelectedRow(), Math.max(col, 0));
                    _ide.getWindowManager().showPopup(popup, TableContents.this, _table, e.getX(), e.getY());
                }
                else if ((modifiers & InputEvent.BUTTON1_MASK) != 0 && viewRow >= 0)
                {
                    int row = convertViewToModelRow(viewRow);
                    Rectangle r = _table.getCellRect(viewRow, 0, true);
                    // The icon area is a square at the left of column 0, as wide as the row is
                    // high: with 16-pixel rows, a release whose x is below the cell's x plus 16 is
                    // an icon click. Otherwise two or more clicks call doubleClick and one click
                    // calls singleClick, so the first click of a double click has already called
                    // singleClick.
                    if (_hasIcon && col == 0 && p.x < r.x + r.height)
                        iconClick(row);
                    else if (e.getClickCount() >= 2)
                        doubleClick(row);
                    else
                        singleClick(row);
                }
            }
            catch (IDEError x)
            {
                // Errors from the hooks are reported instead of thrown out of the listener.
                _ide.error(x);
            }
        }
    }
}
