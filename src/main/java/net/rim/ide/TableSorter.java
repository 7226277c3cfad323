package net.rim.ide;

import java.awt.event.InputEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Comparator;
import java.util.Vector;

import javax.swing.JTable;
import javax.swing.event.TableModelEvent;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

/**
 * This class can sort the model of a table. It is a TableMap so that it can wrap a TableModel.
 */
public class TableSorter extends TableMap
{
    /**
     * The IDE this sorter belongs to
     */
    IDE _ide;

    /**
     * View row i shows model row _viewIndexes[i]; the array length must equal the model's row
     * count.
     */
    int[] _viewIndexes;

    /**
     * Columns are compared in order, and the first nonzero result decides.
     */
    Vector sortingColumns = new Vector();

    boolean ascending = true;

    Comparator _comparator;

    /**
     * TableSorter constructor
     */
    public TableSorter(TableModel model, IDE ide)
    {
        _ide = ide;
        setModel(model);
    }

    /**
     * Set the model that backs up the table
     */
    public void setModel(TableModel model)
    {
        super.setModel(model);
        reallocateIndexes();
    }

    /**
     * Compare two rows on a specific column
     */
    public int compareRowsByColumn(int row1, int row2, int column)
    {
        Class type = model.getColumnClass(column);
        TableModel data = model;

        Object value1 = data.getValueAt(row1, column);
        Object value2 = data.getValueAt(row2, column);

        // Every column uses the one shared comparator, whatever its column class.
        Comparator comparator = getComparator();
        return comparator.compare(value1, value2);
    }

    /**
     * Set the comparison function. MyDefaultComparator is used by default.
     */
    public void setComparator(Comparator c)
    {
        _comparator = c;
    }

    /**
     * Get the comparison function. MyDefaultComparator is used by default.
     */
    public Comparator getComparator()
    {
        if (_comparator == null)
        {
            // Created on first use and kept until setComparator replaces it.
            _comparator = new MyDefaultComparator();
        }
        return _comparator;
    }

    /**
     * My comparison class.
     */
    class MyDefaultComparator implements Comparator
    {
        /**
         * MyDefaultComparator constructor
         */
        public MyDefaultComparator()
        {
        }

        /**
         * Compare two objects
         */
        public int compare(Object o1, Object o2)
        {

            // If both values are null return 0
            if (o1 == null)
            {
                // Null sorts before any non-null value, and two nulls are equal.
                if (o2 == null)
                    return 0;
                else
                    return -1;
            }
            else if (o2 == null)
            {
                return 1;
            }

            String text1;
            String text2;

            try
            {
                // Strings are compared as they are and other values by their toString, so the
                // order is lexical: "10" sorts before "9".
                text1 = (String)o1;
            }
            catch (ClassCastException e)
            {
                text1 = o1.toString();
            }

            try
            {
                text2 = (String)o2;
            }
            catch (ClassCastException e)
            {
                text2 = o2.toString();
            }

            // The result is reduced to -1, 0 or 1.
            int result = text1.compareTo(text2);
            if (result < 0)
            {
                return -1;
            }
            else if (result > 0)
            {
                return 1;
            }
            return 0;

        }

        /**
         * Comparators are only equal to themselves
         */
        public boolean equals(Object o)
        {
            return this == o;
        }
    }

    int compares;

    /**
     * Compare two rows on the sorting columns
     */
    public int compare(int row1, int row2)
    {
        // Counts the comparisons made since the last sort.
        compares++;
        for (int level = 0; level < sortingColumns.size(); level++)
        {
            Integer column = (Integer)sortingColumns.elementAt(level);
            int result = compareRowsByColumn(row1, row2, column.intValue());
            if (result != 0)
            {
                // Descending order negates only a nonzero result, so tied rows keep their relative
                // order.
                return ascending ? result : -result;
            }
        }
        return 0;
    }

    /**
     * Set up the table index mapper
     */
    public void reallocateIndexes()
    {
        int rowCount = model.getRowCount();

        // Set up a new array of indexes with the right number of elements
        // for the new data model
        if (_viewIndexes == null || rowCount != _viewIndexes.length)
        {
            _viewIndexes = new int[rowCount];

            // Initialise with the identity mapping.
            for (int row = 0; row < rowCount; row++)
            {
                _viewIndexes[row] = row;
            }
        }
    }

    /**
     * Let the table model know that something changed
     */
    public void tableChanged(TableModelEvent e)
    {
        super.tableChanged(e);
        reallocateIndexes();
    }

    /**
     * A method to help track down cases where the sorter isn't notified that the table model has changed.
     */
    public void checkModel()
    {
        if (_viewIndexes.length != model.getRowCount())
        {
            // Only logs the mismatch; the indexes are not corrected here.
            System.err.println("Sorter not informed of a change in model."
                               + " _viewIndexes:" + _viewIndexes.length + ", model:" + model.getRowCount());
        }
    }

    /**
     * Sort the model
     */
    public void sort(Object sender)
    {
        checkModel();

        compares = 0;

        // Sort from a copy of the indexes into the indexes themselves
        shuttlesort(_viewIndexes.clone(), _viewIndexes, 0, _viewIndexes.length);
    }

    /**
     * Use a O(N^2) algorithm to sort N objects
     */
    public void n2sort()
    {
        for (int i = 0; i < getRowCount(); i++)
        {
            for (int j = i + 1; j < getRowCount(); j++)
            {
                if (compare(_viewIndexes[i], _viewIndexes[j]) == -1)
                {
                    swap(i, j);
                }
            }
        }
    }

    // A stable merge sort. It requires twice the space of an in-place
    // algorithm and makes NlogN assigments shuttling the values between
    // the two arrays.
    public void shuttlesort(int[] from, int[] to, int low, int high)
    {
        // Ranges are half-open, [low, high).
        if (high - low < 2)
        {
            return;
        }
        int middle = (low + high) / 2;
        // The halves are sorted with the arrays swapped, so each level's merged result ends up in
        // to.
        shuttlesort(to, from, low, middle);
        shuttlesort(to, from, middle, high);

        int p = low;
        int q = middle;

        /*
         * This is an optional short-cut; at each recursive call, check to see if the elements in this subset are
         * already ordered. If so, no further comparisons are needed; the sub-array can just be copied. The array must
         * be copied rather than assigned otherwise sister calls in the recursion might get out of sync. When the number
         * of elements is three they are partitioned so that the first set, [low, mid), has one element and and the
         * second, [mid, high), has two. We skip the optimisation when the number of elements is three or less as the
         * first compare in the normal merge will produce the same sequence of steps.
         */
        if (high - low >= 4 && compare(from[middle - 1], from[middle]) <= 0)
        {
            for (int i = low; i < high; i++)
            {
                to[i] = from[i];
            }
            return;
        }

        // A normal merge.

        for (int i = low; i < high; i++)
        {
            // On ties the left run is taken first, which keeps the sort stable.
            if (q >= high || (p < middle && compare(from[p], from[q]) <= 0))
            {
                to[i] = from[p++];
            }
            else
            {
                to[i] = from[q++];
            }
        }
    }

    public void swap(int i, int j)
    {
        int tmp = _viewIndexes[i];
        _viewIndexes[i] = _viewIndexes[j];
        _viewIndexes[j] = tmp;
    }

    // The mapping only affects the contents of the data rows.
    // Pass all non-data requests through to the data model.
    public Object getValueAt(int aRow, int aColumn)
    {
        checkModel();
        return model.getValueAt(_viewIndexes[aRow], aColumn);
    }

    /**
     * Switches Table View row to Model row
     */
    int convertViewToModelRow(int viewRow)
    {
        checkModel();

        // View rows out of range come back unchanged, so -1 stays -1.
        if (viewRow < 0 || viewRow > _viewIndexes.length - 1)
            return viewRow;
        else
            return _viewIndexes[viewRow];
    }

    /**
     * Switches Model row to Table View row
     */
    int convertModelToViewRow(int modelRow)
    {
        // A linear search that returns -1 when the model row is not in the mapping.
        for (int i = 0; i < _viewIndexes.length; i++)
            if (_viewIndexes[i] == modelRow)
                return i;
        return -1;
    }

    int sortedRows()
    {
        return _viewIndexes.length;
    }

    /**
     * Add rows to the _viewIndexer.
     */
    boolean addNewEntriesToIndex(int totalEntries)
    {
        int iLength = _viewIndexes.length;

        // New model rows are appended in model order at the end of the view. A length of 3 grown
        // to 5 appends 3 and 4. Returns false when the total does not grow.
        int diff = totalEntries - iLength;
        if (diff > 0)
        {
            int[] tmp = new int[totalEntries];
            copyArrayInto(tmp, _viewIndexes);

            for (int i = iLength; i < totalEntries; i++)
            {
                tmp[i] = i;
            }

            _viewIndexes = tmp;

            return true;
        }

        return false;
    }

    /**
     * Will take a row from the model and remove from the array. Then it will lower all rows above the removed row so
     * the indexer is still ordered.
     */
    void removeEntryFromIndex(int modelRemoved)
    {
        if (modelRemoved < 0 || modelRemoved >= _viewIndexes.length)
            return;

        int removeFromArray = convertModelToViewRow(modelRemoved);

        int rowCount = _viewIndexes.length - 1;
        int tmp[] = new int[rowCount];
        int count = 0;

        for (int i = 0; i < _viewIndexes.length; i++)
        {
            int modelRow = _viewIndexes[i];

            // Model rows above the removed one shift down by one: [2,0,3,1] minus model row 1
            // becomes [1,0,2].
            if (modelRow == modelRemoved)
                continue;
            if (modelRow < modelRemoved)
            {
                tmp[count] = modelRow;
                count++;
            }
            else
            {
                tmp[count] = modelRow - 1;
                count++;
            }
        }

        _viewIndexes = tmp;
    }

    /**
     * The section below is just for testing!
     */

    void printArray(int[] out)
    {
        int contentVal = 0;
        System.out.println("--- Array ---");
        for (int i = 0; i < out.length; i++)
        {
            System.out.println(i + " - " + out[i]);
            contentVal = contentVal + out[i];
        }

        System.out.println("--- Verifying array ---");
        contentVal = contentVal * 2;
        // Passes when the entries sum to n(n-1)/2, as they do when each of 0..n-1 appears once;
        // for n=4 both sides are 12. A matching sum does not prove the entries are a permutation.
        int testVal = (int)Math.pow(out.length, 2);
        testVal = testVal - out.length;
        if (contentVal == testVal)
        {
            System.out.println("--- PASSED! ---");
        }

        System.out.println("content: " + contentVal + " , val:" + testVal);
    }

    /**
     * Print the _viewIndexes along with the current column 0 value for the table
     */
    void printArrayDetails(int[] out)
    {
        System.out.println("ArrayDetails (showing view values): ");
        for (int i = 0; i < out.length; i++)
        {
            System.out.println(i + " - " + model.getValueAt(_viewIndexes[i], 0));
        }
    }

    /**
     * Transfer values to a bigger array
     */
    void copyArrayInto(int larger[], int smaller[])
    {
        if (larger.length < smaller.length)
            return;

        for (int i = 0; i < _viewIndexes.length; i++)
            larger[i] = smaller[i];
    }

    public void setValueAt(Object aValue, int aRow, int aColumn)
    {
        checkModel();
        model.setValueAt(aValue, _viewIndexes[aRow], aColumn);
    }

    public void sortByColumn(int column)
    {
        sortByColumn(column, true);
    }

    public void sortByColumn(int column, boolean ascending)
    {
        // Replaces any earlier sort columns with this single column.
        this.ascending = ascending;
        sortingColumns.removeAllElements();
        sortingColumns.addElement(new Integer(column));
        sort(this);
        // Calls the inherited tableChanged directly, so this class's reallocateIndexes does not
        // run before listeners are notified.
        super.tableChanged(new TableModelEvent(this));
    }

    // Add a mouse listener to the Table to trigger a table sort
    // when a column heading is clicked in the JTable.

    public void addMouseListenerToHeaderInTable(final TableContents tc)
    {
        final TableSorter sorter = this;
        final JTable tableView = tc.getTable();
        // Column selection is turned off for the table.
        tableView.setColumnSelectionAllowed(false);
        MouseAdapter listMouseListener = new MouseAdapter()
        {
            public void mouseClicked(MouseEvent e)
            {
                TableColumnModel columnModel = tableView.getColumnModel();
                int viewColumn = columnModel.getColumnIndexAtX(e.getX());
                int column = tableView.convertColumnIndexToModel(viewColumn);
                // A click outside any column maps to -1 and is ignored. A single click sorts
                // through the TableContents.
                if (e.getClickCount() == 1 && column != -1)
                {
                    int shiftPressed = e.getModifiers() & InputEvent.SHIFT_MASK;
                    boolean ascending = (shiftPressed == 0);
                    tc.sortTable(column);
                }
            }
        };
        JTableHeader th = tableView.getTableHeader();
        th.addMouseListener(listMouseListener);
    }
}
