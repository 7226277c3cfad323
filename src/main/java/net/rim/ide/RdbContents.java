/*
 * Shows a ResourceDB as a sortable table of four columns with no icons, and routes loading, saving
 * and closing to that database. updateContents takes a fresh Vector of lines from the database and
 * asks TableContents to redraw; the table hooks then read only from that Vector. With no database
 * set, loading and saving do nothing and the table is empty.
 */
package net.rim.ide;

import java.awt.Container;
import java.util.Vector;

import javax.swing.SwingUtilities;

/**
 * The window of a resource database: one row per resource (key, value, bundle and locale). It
 * loads the resources of the current project's bundles into the database and saves it.
 */
class RdbContents extends TableContents
{
    /**
     * Column indexes used by getColumnName and getValueAt; getColumnCount must stay equal to their
     * number.
     */
    private static final int COL_KEY = 0;
    private static final int COL_VALUE = 1;
    private static final int COL_BUNDLE = 2;
    private static final int COL_LOCALE = 3;

    private ResourceDB _rdb;
    /**
     * Snapshot of the database's lines taken by updateContents; it may hold entries that are not
     * RdbLine objects.
     */
    private Vector _lines = new Vector();
    private boolean _loading;

    RdbContents(Container frame, IDE ide)
    {
        // No icon column; sortable through TableSorter.
        super(frame, ide, false, true);
    }

    void setResourceDB(ResourceDB rdb)
    {
        _rdb = rdb;
        setTitle("TitleRdb", rdb == null ? "" : rdb.getFileName());
        updateContents();
    }

    boolean isLoading()
    {
        return _loading;
    }

    /**
     * Loads the resources of the current project into the database. In batch mode the load runs
     * later on the Swing thread; isLoading() stays true until it is done.
     */
    void loadResourceDB(boolean showProgress)
    {
        if (_rdb == null)
            return;
        _loading = true;
        _rdb.loadResourceDB();
        // The flag is cleared and waiting threads woken on the Swing thread, after events already
        // queued; a caller can wait on this object until isLoading() is false.
        SwingUtilities.invokeLater(new Runnable()
            {
                public void run()
                {
                    synchronized (RdbContents.this)
                    {
                        _loading = false;
                        RdbContents.this.notifyAll();
                    }
                    updateContents();
                }
            });
    }

    void saveResourceDB(boolean showProgress)
    {
        if (_rdb == null)
            return;
        try
        {
            _rdb.saveResourceDB();
        }
        catch (IDEError e)
        {
            // Save failures are reported through the IDE instead of thrown.
            _ide.error(e);
        }
    }

    void updateContents()
    {
        _lines = _rdb == null ? new Vector() : _rdb.getLines();
        try
        {
            super.updateContents();
        }
        catch (IDEError e)
        {
            _ide.error(e);
        }
    }

    boolean prepareForClosing(boolean multiSave)
    {
        // Without a database the window can always close; otherwise the database decides, possibly
        // by asking the user to save.
        return _rdb == null || _rdb.promptForSave(multiSave);
    }

    int getRowCount()
    {
        return _lines == null ? 0 : _lines.size();
    }

    int getColumnCount()
    {
        return 4;
    }

    String getColumnName(int col)
    {
        switch (col)
        {
        case COL_KEY:
            return _ide.getResource("RdbKey");
        case COL_VALUE:
            return _ide.getResource("RdbValue");
        case COL_BUNDLE:
            return _ide.getResource("RdbBundle");
        default:
            return _ide.getResource("RdbLocale");
        }
    }

    Object getValueAt(int row, int col)
    {
        Object o = _lines.elementAt(row);
        // An entry that is not an RdbLine shows its own object in the key column and blanks
        // elsewhere.
        if (!(o instanceof RdbLine))
            return col == COL_KEY ? o : "";
        RdbLine line = (RdbLine) o;
        switch (col)
        {
        case COL_KEY:
            return line.getKey();
        case COL_VALUE:
            return line.getValue();
        case COL_BUNDLE:
            return line.getBundleString();
        default:
            return line.getLocaleString();
        }
    }
}
