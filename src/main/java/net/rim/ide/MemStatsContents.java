/*
 * Displays device memory statistics as a fixed six-row, five-column table, with toolbar buttons to
 * refresh, set a baseline and compare against it. The debug API returns one flat int array;
 * getValue maps each table cell into it, and doUpdate turns every stat cell into text before the
 * inherited table refresh. refresh shows the raw values, while compareToBaseline shows the
 * difference from the stored baseline, taking a baseline first if none exists. Every button is
 * registered to be enabled only while the debugger is paused.
 */
package net.rim.ide;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JToolBar;

class MemStatsContents extends TableContents
                       
{                       
    /**
     * Display strings: column 0 holds the localized row names set in the constructor, and the
     * other columns are filled by doUpdate.
     */
    private String  [][] _values;
    /**
     * _rawValues is the flat array currently shown, either raw or a delta; _baselineValues is the
     * snapshot that compare subtracts.
     */
    int      []     _rawValues, _baselineValues;

    private static String[] _columnNames = {"MemStatsName", "MemStatsObjectCount", "MemStatsObjectSize", "MemStatsAllocated", "MemStatsFree"};
    private        String[] _rowNames    = {"MemStatsObjects", "MemStatsRAM", "MemStatsFlash", "MemStatsTransient", "MemStatsPersist", "MemStatsCode"};
    private static final int    COL_NAME             = 0,
                                COL_OBJECTCOUNT      = 1,
                                COL_OBJECTSIZE       = 2,
                                COL_ALLOCATED        = 3,
                                COL_FREE             = 4,
                                NUM_COLUMNS          = 5;

    private static final int    ROW_OBJECTS          = 0,
                                ROW_RAM              = 1,
                                ROW_FLASH            = 2,
                                ROW_TRANSIENT        = 3,
                                ROW_PERSIST          = 4,
                                ROW_CODE             = 5,
                                NUM_ROWS             = 6;

    // Indices for the array of values that the API call returns
    private static final int    INDEX_RAM            = 0,
                                INDEX_TRANSIENT      = 1,
                                INDEX_PERSIST        = 2,
                                INDEX_OBJECTS        = 3,
                                INDEX_CODE           = 4,
                                INDEX_FLASH          = 5,
                                
                                INDEX_NUM_ROWS       = 5;

    /**
     * Field offsets within one record of the flat array. Record r starts at r*INDEX_ROW_SIZE, so
     * RAM free is at 0*4+2=2 and the objects count is at 3*4+3=15.
     */
    private static final int    INDEX_ALLOCATED      = 0,
                                INDEX_OBJECTSIZE     = 1,
                                INDEX_FREE           = 2,
                                INDEX_OBJECTCOUNT    = 3,

                                INDEX_ROW_SIZE       = 4;
    
    public void finalize() throws Throwable
    {
        super.finalize();
    }

    public MemStatsContents(Container frame, IDE ide)
    {
        super(frame, ide, true);
        
        // Now, make a button bar
        JPanel oldPanel = replacePanel();

        _panel.setLayout(new BorderLayout());

        JButton baselineButton = _ide.makeButton("Baseline");
        _ide.registerComponentEnabledWhenPaused(this, baselineButton);
        baselineButton.setToolTipText(_ide.getResource("ObjectsBaselineTip"));
        baselineButton.addActionListener(new ActionListener()
        {   public void actionPerformed(ActionEvent e)
            {   try
                {   setBaseline();
                }
                catch (IDEError ie)
                {   _ide.error(ie);
                }
            }
        });
        
        JButton compareButton = _ide.makeButton("Compare");
        _ide.registerComponentEnabledWhenPaused(this, compareButton);
        compareButton.setToolTipText(_ide.getResource("ObjectsCompareTip"));
        compareButton.addActionListener(new ActionListener()
        {   public void actionPerformed(ActionEvent e)
            {   try
                {   compareToBaseline();
                }
                catch (IDEError ie)
                {   _ide.error(ie);
                }
            }
        });
                
        
        JButton refreshButton = _ide.makeButton("Refresh");
        _ide.registerComponentEnabledWhenPaused(this, refreshButton);
        refreshButton.setToolTipText(_ide.getResource("ObjectsRefreshTip"));
        refreshButton.addActionListener(new ActionListener()
        {   public void actionPerformed(ActionEvent e)
            {   try
                {   refresh();
                }
                catch (IDEError ie)
                {   _ide.error(ie);
                }
            }
        });

        JButton csvButton = createSaveCSVButton();
        _ide.registerComponentEnabledWhenPaused(this, csvButton);

        JToolBar buttons = new JToolBar();
        buttons.setFloatable(false);
        buttons.add(refreshButton);
        buttons.add(baselineButton);
        buttons.add(compareButton);
        buttons.add(csvButton);
        
        // Stat cells start as null, and getValueAt shows them as empty until the first refresh or
        // compare.
        _values = new String[NUM_ROWS][NUM_COLUMNS];
        for (int i = 0; i < NUM_ROWS; i++)
            _values[i][0] = _ide.getResource(_rowNames[i]);

        _panel.add(buttons, BorderLayout.NORTH);
        _panel.add(oldPanel, BorderLayout.CENTER);
    }

    void setBaseline() throws IDEError
    {   _ide.getDebugger().mustBePaused();
        // Only replaces the stored baseline; the display is unchanged until refresh or compare.
        _baselineValues = _ide.getDebugAPI().getMemStats();
    }

    void compareToBaseline() throws IDEError
    {   if (_baselineValues == null)
        {   setBaseline();
        }
        _ide.getDebugger().mustBePaused();
        int[] newValues = _ide.getDebugAPI().getMemStats();
        
        _rawValues = new int[newValues.length];
        // Element-wise difference, for example a baseline of 100 and a current value of 130 show
        // as 30. This reads one baseline entry for every entry in newValues.
        for (int i = 0; i < newValues.length; i++)
        {   _rawValues[i] = newValues[i] - _baselineValues[i];
        }
        doUpdate();
    }

    static int getNumStats()
    {
        // 4 fields per record times 5 gives 20.
        return (INDEX_ROW_SIZE*INDEX_NUM_ROWS);
    }

    int getColumnCount()
    {
        return NUM_COLUMNS;
    }

    int getRowCount()
    {
        return NUM_ROWS;
    }

    String getColumnName(int col)
    {
        // col indexes _columnNames directly, so it must be in the range 0 to 4.
        return _ide.getResource(_columnNames[col]);
    }

    Object getValueAt(int row, int col)
    {
        if (_values == null)
            return "";
        Object obj = _values[row][col];
        if (obj == null)
            return "";
        return obj;
    }

    /**
     * Only repaints; _values keeps its last contents.
     */
    void clear() throws IDEError
    {
        super.updateContents();
    }

    /**
     * Maps a table cell to the flat array: the row selects a record, the column selects a field,
     * and the result is values[record*4 + field]. For the flash row, the free column reads the
     * transient record, and every other column is the sum of three recursive getValue calls.
     */
    int getValue(int[] values, int row, int col)
    {
        int indexRow = 0;
        switch (row)
        {
        case ROW_RAM:
            indexRow = INDEX_RAM;
            break;
        case ROW_OBJECTS:
            indexRow = INDEX_OBJECTS;
            break;
        case ROW_FLASH:
            switch (col)
            {
            case COL_FREE:
                indexRow = INDEX_TRANSIENT;
                break;
            default:
                return getValue(values, INDEX_OBJECTS, col) + getValue(values, INDEX_CODE, col) + getValue(values, INDEX_FLASH, col);
            }
            break;
        case ROW_TRANSIENT:
            indexRow = INDEX_TRANSIENT;
            break;
        case ROW_PERSIST:
            indexRow = INDEX_PERSIST;
            break;
        case ROW_CODE:
            indexRow = INDEX_CODE;
            break;
        }

        int indexColumn = 0;
        switch (col)
        {
        case COL_ALLOCATED:
            indexColumn = INDEX_ALLOCATED;
            break;
        case COL_OBJECTCOUNT:
            indexColumn = INDEX_OBJECTCOUNT;
            break;
        case COL_OBJECTSIZE:
            indexColumn = INDEX_OBJECTSIZE;
            break;
        case COL_FREE:
            indexColumn = INDEX_FREE;
            break;
        }
        // For example, ROW_RAM with COL_FREE reads index 0*4+2=2, and ROW_CODE with COL_ALLOCATED
        // reads 4*4+0=16.
        return values[indexRow*INDEX_ROW_SIZE + indexColumn];
    }

    void refresh() throws IDEError
    {
        _ide.getDebugger().mustBePaused();
        // Raw values replace any delta on screen; the baseline is kept.
        _rawValues = _ide.getDebugAPI().getMemStats();
        doUpdate();
    }

    void doUpdate() throws IDEError
    {
        for (int i = 0; i < NUM_ROWS; i++)
        {
            // Starts at 1 so that column 0 keeps the row name.
            for (int j = 1; j < NUM_COLUMNS; j++)
            {
                // String concatenation formats the int in decimal, so a negative delta shows with
                // a minus sign.
                _values[i][j] = "" + getValue(_rawValues, i, j);
            }
        }
        
        super.updateContents();
    }
}
