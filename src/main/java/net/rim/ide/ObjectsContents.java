package net.rim.ide;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.InputVerifier;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;

import net.rim.tools.compiler.debug.DebugClassType;
import net.rim.tools.compiler.debug.DebugField;
import net.rim.tools.compiler.debug.DebugLocal;
import net.rim.tools.compiler.debug.DebugMethod;
import net.rim.tools.compiler.debug.DebugType;

/**
 * Displays the objects that have been allocated on the heap of an executing
 * application.
 *
 * The following options exist:
 *
 * <br>
 * &nbsp; The back button goes to the previous history entry. The forward
 * button goes to the next history entry. &nbsp; The baseline button captures
 * the current objects. &nbsp; The compare-to-baseline selection compares the
 * current objects to the baseline and shows only the changes. &nbsp; The type
 * filter string filters the list to objects whose type has the given substring.
 * &nbsp; The GC button runs the garbage collector. &nbsp; The size label shows
 * the total size of the listed objects. &nbsp; The options button specifies
 * whether group members should be shown.
 */
class ObjectsContents extends VarContents implements VMConst, TimedEditListener {
    /**
     * Every per-object array, including the baseline, is allocated at this fixed capacity.
     * _numObjects or _numBaseline gives the used prefix.
     */
    private static final int MaxObjectCount = 250000;

    /**
     * These four arrays run in parallel. Index i in each describes the same entry, and index i in
     * _status holds OC_ flags.
     */
    private int[] _objects = new int[MaxObjectCount];
    private int[] _status = new int[MaxObjectCount];
    private DebugType[] _types = new DebugType[MaxObjectCount];
    private int[] _pid = new int[MaxObjectCount];

    private int[] _codeRef;

    private int _numObjects = 0;
    private int[] _baseline;
    private int[] _baselinePid;
    private DebugType[] _baselineType;
    private int _numBaseline;

    /**
     * 0 means no target. Together with the recursive flag and _referencesFrom, this selects which
     * refs the loader asks the debugger for.
     */
    private int _referencesTo;
    private boolean _referencesToRecursive;
    private int _referencesFrom;

    private static final int COL_REF = 0;
    private static final int COL_TYPE = 1;
    private static final int COL_STATUS = 2;
    private static final int NUM_COLUMNS = 4;

    private static final int NONE = 0;
    private static final int OC_ADD = 1;
    private static final int OC_DELETE = 2;
    /**
     * Selects the diff state of an entry: none, OC_ADD or OC_DELETE.
     */
    private static final int OC_DIFF_MASK = OC_ADD | OC_DELETE;
    private static final int OC_GROUPED = 4;
    private static final int OC_PERSISTENT = 8;

    private static final int OC_REF_BY_STATIC = 0x10;
    private static final int OC_REF_BY_FRAME = 0x20;
    private static final int OC_IS_FRAME = 0x40;
    private static final int OC_IS_STATIC = 0x80;

    private static final int OC_IS_RAM = 0x100;
    private static final int OC_IS_PLAINTEXT = 0x200;
    private static final int OC_LOCATION = OC_IS_RAM | OC_IS_PLAINTEXT | OC_GROUPED | OC_PERSISTENT;

    private static final int OC_REF_IS_ARRAY_PIECE = 0x400;

    private Vector _history = new Vector();
    /**
     * -1 only while the history is empty. Otherwise it indexes the entry being shown.
     */
    private int _historyIndex = -1;

    private JLabel _statusLabel;
    private JLabel _sizeLabel;
    private TimedEditField _typeFilter;
    private JLabel _processFilterLabel;
    private TimedEditField _processFilter;
    private JLabel _locationFilterLabel;
    private int _lastLocationIndex;
    private FilterComboBox _locationFilter;
    private JLabel _addedLabel;
    private JLabel _deletedLabel;
    private JButton _startButton;
    private JButton _backButton;
    private JButton _forwardButton;
    private JButton _endButton;
    /**
     * <code>_baselineFilter</code> controls what objects are shown:
     *   0 - all objects
     *   1 - only the differences to the baseline
     */
    private FilterComboBox _baselineFilter;

    private int _lastBaselineIndex;
    private boolean _settingFilterIndex;

    /** 
     * JComboBox subclass that flags when the index is set programmatically, so that
     * listeners can ignore the change.
     */
    static class FilterComboBox extends JComboBox {
        private final ObjectsContents objects;

        FilterComboBox(ObjectsContents objects, Object[] o) {
            super(o);
            this.objects = objects;
        }

        /**
         * JComboBox fires an ActionEvent on setSelectedIndex. The flag makes both filter listeners
         * return early, so programmatic changes neither add history entries nor redraw.
         */
        public void setFilterIndex(int index) {
            objects._settingFilterIndex = true;
            setSelectedIndex(index);
            objects._settingFilterIndex = false;
        }
    }

    /** 
     * Stores the various parameters that make up each history entry, plus the selected location in the table.
     */
    static class History {
        private int _referencesTo;
        private boolean _referencesToRecursive;
        private int _referencesFrom;
        private String _processFilterText;
        private String _typeFilterText;
        private int _locationFilterIndex;
        private int _baselineFilterIndex;
        private int _row;
        private int _column;

        History(int referencesTo, boolean referencesToRecursive, int referencesFrom, String processFilterText,
                String typeFilterText, int locationFilterIndex, int baselineFilterIndex) {
            _referencesTo = referencesTo;
            _referencesToRecursive = referencesToRecursive;
            _referencesFrom = referencesFrom;
            _processFilterText = processFilterText;
            _typeFilterText = typeFilterText;
            _locationFilterIndex = locationFilterIndex;
            _baselineFilterIndex = baselineFilterIndex;
        }

        String getProcessFilterText() {
            return _processFilterText;
        }

        String getTypeFilterText() {
            return _typeFilterText;
        }

        int getBaselineFilterIndex() {
            return _baselineFilterIndex;
        }

        int getLocationFilterIndex() {
            return _locationFilterIndex;
        }

        int getReferencesTo() {
            return _referencesTo;
        }

        boolean getReferencesToRecursive() {
            return _referencesToRecursive;
        }

        int getReferencesFrom() {
            return _referencesFrom;
        }

        int getRow() {
            return _row;
        }

        int getColumn() {
            return _column;
        }

        void setRow(int row) {
            _row = row;
        }

        void setColumn(int col) {
            _column = col;
        }
    }

    /** 
     * Override to indicate when expensive operations are allowed. The Objects
     * window does not allow them.
     *
     * @return   false, to indicate that expensive operations are not allowed.
     * @see WindowContents#allowExpensiveOperations
     */
    protected boolean allowExpensiveOperations() {
        return false;
    }

    /**
     * Override to be notified when the type or process filter values have been set.
     *
     * @see TimedEditListener#timedEditFired
     */
    public void timedEditFired() {
        try {
            _ide.getDebugger().mustBePaused();

            // If anything has changed since the current history entry was added, add a new history entry.
            if (_history.size() > 0) {
                // A new entry is added only when the text differs from the current entry. Text
                // written programmatically by showHistory or addToHistory matches the entry, so no
                // duplicate is created.
                History h = (History)_history.elementAt(_historyIndex);

                // Did one of the process or type filter values change? If so, add a new history entry.
                if (!_processFilter.getText().equals(h.getProcessFilterText()) || !_typeFilter.getText().equals(h.getTypeFilterText())) {
                    updateHistory();
                }
            } else {
                // With no history yet, a filter change only redraws and does not start a history.
                redraw();
            }
        } catch (IDEError e) {
            _ide.error(e);
        }
    }

    /**
     * Override of finalize that only calls the superclass implementation.
     */
    public void finalize() throws Throwable {
        super.finalize();
    }

    /** 
     * Constructs the ObjectsContents window inside the given <code>Container</code>
     * and associates it with the <code>IDE</code>.
     *
     * @param frame  The <code>Container</code> in which the <code>ObjectsContents</code> resides.
     * @param ide    The <code>IDE</code> to which the <code>ObjectsContents</code> window is associated.
     * @see IDE
     * @see VarContents#VarContents
     */
    public ObjectsContents(Container frame, IDE ide) {
        super(frame, ide);

        JPanel oldPanel = replacePanel();
        _panel.setLayout(new BorderLayout());

        _backButton = _ide.makeButton("Back");
        _backButton.setToolTipText(_ide.getResource("ObjectsBackTip"));
        _backButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                try {
                    _ide.getDebugger().mustBePaused();
                    back();
                } catch (IDEError ie) {
                    _ide.error(ie);
                }
            }
        });

        _startButton = _ide.makeButton("Start");
        _startButton.setToolTipText(_ide.getResource("ObjectsStartTip"));
        _startButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                try {
                    _ide.getDebugger().mustBePaused();
                    start();
                } catch (IDEError ie) {
                    _ide.error(ie);
                }
            }
        });

        _forwardButton = _ide.makeButton("Forward");
        _forwardButton.setToolTipText(_ide.getResource("ObjectsForwardTip"));
        _forwardButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                try {
                    _ide.getDebugger().mustBePaused();
                    forward();
                } catch (IDEError ie) {
                    _ide.error(ie);
                }
            }
        });
        _forwardButton.setEnabled(false);

        _endButton = _ide.makeButton("End");
        _endButton.setToolTipText(_ide.getResource("ObjectsEndTip"));
        _endButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                try {
                    _ide.getDebugger().mustBePaused();
                    end();
                } catch (IDEError ie) {
                    _ide.error(ie);
                }
            }
        });
        _endButton.setEnabled(false);

        JButton baselineButton = _ide.makeButton("Baseline");
        _ide.registerComponentEnabledWhenPaused(this, baselineButton);
        baselineButton.setToolTipText(_ide.getResource("ObjectsBaselineTip"));
        baselineButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                try {
                    _ide.getDebugger().mustBePaused();
                    setBaseline();
                } catch (IDEError ie) {
                    _ide.error(ie);
                }
            }
        });

        _baselineFilter = new FilterComboBox(this,
                                             new Object[]
                                             {
                                                 _ide.getResource("ObjectsShowAll"),
                                                 _ide.getResource("ObjectsCompare")
                                             });

        _ide.registerComponentEnabledWhenPaused(this, _baselineFilter);
        _lastBaselineIndex = _baselineFilter.getSelectedIndex();
        _baselineFilter.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                if (_settingFilterIndex) {
                    // Prevent adding a new history entry.
                    return;
                }
                try {
                    _ide.getDebugger().mustBePaused();
                    // If anything has changed since the current history entry was added, add a new history entry.
                    if (_history.size() > 0) {
                        History h = (History)_history.elementAt(_historyIndex);

                        // Did the filter actually change?
                        if (_baselineFilter.getSelectedIndex() != h.getBaselineFilterIndex()) {
                            // Remembered only after the change has been accepted. The error path
                            // returns to this value.
                            _lastBaselineIndex = _baselineFilter.getSelectedIndex();
                            updateHistory();
                        }
                    } else {
                        redraw();
                    }
                } catch (IDEError idee) {
                    // Go back to the previous index (before the user selected anything) to prevent adding another history entry.
                    _baselineFilter.setFilterIndex(_lastBaselineIndex);
                    _ide.error(idee);
                }
            }
        });

        JButton refreshButton = _ide.makeButton("Refresh");
        _ide.registerComponentEnabledWhenPaused(this, refreshButton);
        refreshButton.setToolTipText(_ide.getResource("ObjectsRefreshTip"));
        refreshButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                try {
                    _ide.getDebugger().mustBePaused();
                    // The first refresh creates the initial history entry. addToHistory already
                    // refreshes, so refresh runs again here.
                    if (_history.size() == 0) {
                        updateHistory();
                    }
                    refresh();
                } catch (IDEError ie) {
                    _ide.error(ie);
                }
            }
        });

        JButton gcButton = _ide.makeButton("GC");
        _ide.registerComponentEnabledWhenPaused(this, gcButton);
        gcButton.setToolTipText(_ide.getResource("ObjectsGCTip"));
        gcButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                try {
                    _ide.getDebugger().mustBePaused();
                    gc();
                } catch (IDEError ie) {
                    _ide.error(ie);
                }
            }
        });

        JButton optionsButton = _ide.makeButton("Options");
        optionsButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                try {
                    options();
                } catch (IDEError ie) {
                    _ide.error(ie);
                }
            }
        });

        JButton csvButton = createSaveCSVButton();
        _ide.registerComponentEnabledWhenPaused(this, csvButton);

        _statusLabel = new JLabel();
        _statusLabel.setText(Util.subst(_ide.getResource("ObjectsTypeLabel"), "0"));

        _sizeLabel = new JLabel();
        _sizeLabel.setText(Util.subst(_ide.getResource("ObjectsTotalSize"), "0"));

        // The type and process filters notify timedEditFired after a 1000 ms timed edit, not on
        // every keystroke.
        _typeFilter = new TimedEditField(_ide, this, 1000);
        _ide.registerComponentEnabledWhenPaused(this, _typeFilter);

        _processFilterLabel = new JLabel(" " + _ide.getResource("ObjectsProcessLabel") + " ");

        _locationFilter = new FilterComboBox(this,
                                             new Object[]
                                             {
                                                 _ide.getResource("ObjectsLocationAll"),
                                                 _ide.getResource("ObjectsLocationGrouped"),
                                                 _ide.getResource("ObjectsLocationPersistent"),
                                                 _ide.getResource("ObjectsLocationRAM"),
                                                 _ide.getResource("ObjectsLocationTransient"),
                                                 _ide.getResource("ObjectsLocationPlaintext")
                                             });

        _ide.registerComponentEnabledWhenPaused(this, _locationFilter);
        _lastLocationIndex = _locationFilter.getSelectedIndex();
        _locationFilter.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                if (_settingFilterIndex) {
                    // Prevent adding a new history entry.
                    return;
                }
                try {
                    _ide.getDebugger().mustBePaused();
                    // If anything has changed since the current history entry was added, add a new history entry.
                    if (_history.size() > 0) {
                        History h = (History)_history.elementAt(_historyIndex);

                        // Did the location filter index change?
                        if (_locationFilter.getSelectedIndex() != h.getLocationFilterIndex()) {
                            _lastLocationIndex = _locationFilter.getSelectedIndex();
                            updateHistory();
                        }
                    }

                    // Unlike the baseline listener, this one always redraws, even when there is no
                    // history.
                    redraw();
                } catch (IDEError idee) {
                    // Go back to the previous index (before the user selected anything) to prevent adding another history entry.
                    _locationFilter.setFilterIndex(_lastLocationIndex);
                    _ide.error(idee);
                }
            }
        });

        _locationFilterLabel = new JLabel(" " + _ide.getResource("ObjectsLocationLabel") + " ");

        _processFilter = new TimedEditField(_ide, this, 1000);

        _processFilter.setInputVerifier(new InputVerifier() {
            // Always returns true, so focus is never held in the field. Invalid numbers are
            // cleared and the user is told, and empty text means no process filter.
            public boolean verify(JComponent input) {
                JTextField tf = (JTextField)input;

                try {
                    String text = tf.getText().trim();

                    if (text.length() == 0) {
                        return true;
                    }

                    Integer.parseInt(text);
                } catch (Throwable t) {
                    tf.setText("");
                    _ide.infoDialog(_ide.getResource("ObjectsProcessInvalidEntry"));
                }
                return true;
            }
        });

        _ide.registerComponentEnabledWhenPaused(this, _processFilter);

        _addedLabel = new JLabel();
        _deletedLabel = new JLabel();

        JToolBar buttons = new JToolBar();
        buttons.setFloatable(false);
        buttons.add(_startButton);
        buttons.add(_backButton);
        buttons.add(_forwardButton);
        buttons.add(_endButton);
        buttons.addSeparator();
        buttons.add(baselineButton);
        buttons.add(_baselineFilter);
        buttons.addSeparator();
        buttons.add(refreshButton);
        buttons.addSeparator();
        buttons.add(gcButton);
        buttons.add(optionsButton);
        buttons.add(csvButton);
        buttons.addSeparator();
        buttons.add(_addedLabel);
        buttons.addSeparator();
        buttons.add(_deletedLabel);

        JToolBar edits = new JToolBar();
        edits.setFloatable(false);
        edits.add(_statusLabel);
        edits.add(_typeFilter);
        edits.add(_processFilterLabel);
        edits.add(_processFilter);
        edits.add(_locationFilterLabel);
        edits.add(_locationFilter);
        edits.add(_sizeLabel);

        JPanel anotherPanel = new JPanel();
        anotherPanel.setLayout(new BorderLayout());
        anotherPanel.add(edits, BorderLayout.NORTH);
        anotherPanel.add(oldPanel, BorderLayout.CENTER);

        _panel.add(buttons, BorderLayout.NORTH);
        _panel.add(anotherPanel, BorderLayout.CENTER);

        _startButton.setEnabled(false);
        _backButton.setEnabled(false);
        _forwardButton.setEnabled(false);
        _endButton.setEnabled(false);
    }

    /**
     * Returns number of columns. 
     *
     * @return The number of columns in the <code>Table</code>, which is 4.
     * @see VarContents#getColumnCount
     */
    int getColumnCount() {
        return NUM_COLUMNS;
    }

    /** 
     * Performs cleanup and releases resources. If the IDE is not in the debugger,
     * the objects, the baseline and the history are released. The filter timers
     * are stopped.
     *
     * @see WindowContents#closing
     */
    void closing() {
        // Objects, baseline and history are released only when the IDE is not in the debugger.
        // Otherwise they are kept. The filter timers are always stopped.
        if (!_ide.inDebugger()) {
            _objects = null;
            _status = null;
            _types = null;
            _pid = null;
            _numObjects = 0;

            _baseline = null;
            _baselinePid = null;
            _baselineType = null;
            _numBaseline = 0;

            _history = null;
        }

        _typeFilter.stop();
        _processFilter.stop();

        super.closing();
    }

    /**
     * Displays an entry in the history. The UI must be redrawn, with
     * the filter settings and references matching the history entry.
     *
     * @exception IDEError for all errors
     *
     * @see #_history
     * @see ObjectsContents.History
     * @see #refresh
     */
    void showHistory() throws IDEError {
        // Restores the entry's targets and filters without adding history, then reloads and
        // reselects the saved cell.
        History h = (History)_history.elementAt(_historyIndex);

        _referencesTo = h.getReferencesTo();
        _referencesToRecursive = h.getReferencesToRecursive();
        _referencesFrom = h.getReferencesFrom();

        _processFilter.setText(h.getProcessFilterText());
        _typeFilter.setText(h.getTypeFilterText());
        _locationFilter.setFilterIndex(h.getLocationFilterIndex());
        _baselineFilter.setFilterIndex(h.getBaselineFilterIndex());
        refresh();
        moveLater(h.getRow(), h.getColumn());
    }

    /**
     * Creates a new history entry using the current set of filters and
     * references. Entries after the current index are lost.
     */
    void updateHistory() throws IDEError {
        addToHistory(_referencesTo, _referencesToRecursive, _referencesFrom, _processFilter.getText(),
                     _typeFilter.getText(), _locationFilter.getSelectedIndex(),
                     _baselineFilter.getSelectedIndex());
    }

    private boolean _inAddToHistory = false;

    /**
     * Adds an entry to the objects history.
     * Entries after the current index are lost.
     *
     * @param referencesTo            The value of the <code>_referencesTo</code> variable.
     * @param referencesToRecursive   Whether we're recursively searching for references to an object.
     * @param referencesFrom          The value of the <code>_referencesFrom</code> variable.
     * @param processFilter           The process filter text.
     * @param typeFilter              The type filter text.
     * @param locationFilter          The location filter index.
     * @param baselineFilter          The baseline filter index.
     * @exception IDEError for all errors
     */
    void addToHistory(int referencesTo, boolean referencesToRecursive, int referencesFrom, String processFilter,
                      String typeFilter, int locationFilter, int baselineFilter) throws IDEError {
        // Setting the filter texts and indices below can fire the listeners, which call back into
        // updateHistory. This flag turns those nested calls into no-ops, and redraw also returns
        // while it is set.
        if (_inAddToHistory) {
            return;
        }

        _inAddToHistory = true;

        int row = _table.getSelectedRow();
        int col = _table.getSelectedColumn();

        _referencesTo = referencesTo;
        _referencesToRecursive = referencesToRecursive;
        _referencesFrom = referencesFrom;

        _processFilter.setText(processFilter);
        _typeFilter.setText(typeFilter);
        // The baseline combo is not set here. Callers that reset it call setFilterIndex before
        // this method, so the recorded index and the combo agree.
        _locationFilter.setFilterIndex(locationFilter);

        // Entries after the current one are dropped before appending. Example: with 5 entries at
        // index 2, the index becomes 3, entries 3 and 4 are removed, and the new entry is added at
        // 3.
        _historyIndex++;

        while (_historyIndex < _history.size()) {
            _history.remove(_historyIndex);
        }

        // After truncation, the last entry is the one being left. It stores the current selection
        // so that going back can restore it through moveLater.
        if (_history.size() > 0) {
            History h = (History)_history.elementAt(_history.size() - 1);

            h.setRow(row);
            h.setColumn(col);
        }

        _history.addElement(new History(referencesTo, referencesToRecursive, referencesFrom, processFilter, typeFilter,
                                        locationFilter, baselineFilter));

        _forwardButton.setEnabled(false);
        _endButton.setEnabled(false);
        // Back and Start are enabled only when entries exist before the new one.
        _startButton.setEnabled(_historyIndex != 0);
        _backButton.setEnabled(_historyIndex != 0);

        // The flag is cleared before refresh, because redraw does nothing while it is set.
        _inAddToHistory = false;

        refresh();
    }

    /**
     * Goes back in the objects history.
     *
     * @exception IDEError for all errors
     */
    void back() throws IDEError {
        // Out of range: buttons are brought back in line and an error tone plays instead of
        // moving.
        if (_historyIndex <= 0) {
            _backButton.setEnabled(false);
            _startButton.setEnabled(false);
            Util.errorTone();
            return;
        }

        _historyIndex--;

        if (_historyIndex == 0) {
            _backButton.setEnabled(false);
            _startButton.setEnabled(false);
        }

        _forwardButton.setEnabled(true);
        _endButton.setEnabled(true);

        showHistory();
    }

    /**
     * Goes to the start of the objects history.
     *
     * @exception IDEError for all errors
     */
    void start() throws IDEError {
        if (_historyIndex <= 0) {
            _backButton.setEnabled(false);
            _startButton.setEnabled(false);
            Util.errorTone();
            return;
        }

        _historyIndex = 0;

        _backButton.setEnabled(false);
        _startButton.setEnabled(false);

        _forwardButton.setEnabled(true);
        _endButton.setEnabled(true);

        showHistory();
    }

    /**
     * Goes forward in the objects history.
     *
     * @exception IDEError for all errors
     */
    void forward() throws IDEError {
        // Already at the last entry: forward and end are disabled and an error tone plays.
        if (_historyIndex + 1 >= _history.size()) {
            _forwardButton.setEnabled(false);
            _endButton.setEnabled(false);
            Util.errorTone();
            return;
        }

        _historyIndex++;

        if (_historyIndex + 1 >= _history.size()) {
            _forwardButton.setEnabled(false);
            _endButton.setEnabled(false);
        }

        _backButton.setEnabled(true);
        _startButton.setEnabled(true);

        showHistory();
    }

    /**
     * Goes to the end of the objects history.
     *
     * @exception IDEError for all errors
     */
    void end() throws IDEError {
        if (_historyIndex + 1 >= _history.size()) {
            _forwardButton.setEnabled(false);
            _endButton.setEnabled(false);
            Util.errorTone();
            return;
        }

        _historyIndex = _history.size() - 1;

        _forwardButton.setEnabled(false);
        _endButton.setEnabled(false);
        _backButton.setEnabled(true);
        _startButton.setEnabled(true);

        showHistory();
    }

    /**
     * Holds the reference information of a table row.
     */
    static class ReferenceInfo {
        int ref;
        int codeRef;
        int iStat;

        ReferenceInfo(int pRef, int pCodeRef, int pStat) {
            ref = pRef;
            iStat = pStat;
            codeRef = pCodeRef;
        }
    }

    /**
     * Returns a reference from the given row. The row may correspond to a top-level
     * object or the value of a field or array element.
     *
     * @param row The row of the desired reference.
     * @exception IDEError for all errors
     */
    ReferenceInfo getReferenceAt(int row) throws IDEError {
        int codeRef = -1;
        int iStat = 0;
        int ref = 0;

        if (row != -1) {
            VarContents.Line root = getRoot(row);
            VarContents.Line line = getLine(row);

            if (root == line) {
                int index = root.index;
                if (index >= 0 && index < _numObjects) {
                    iStat = _status[index];
                    ref = _objects[index];

                    // For frame and static rows, _objects holds a code-reference id. That id is
                    // kept in codeRef, and the ref of the object it points to is resolved through
                    // the debugger.
                    if ((iStat & (OC_IS_FRAME | OC_IS_STATIC)) != 0) {
                        codeRef = ref;
                        ref = _ide.getDebugAPI().getCodeReferenceRef(_referencesTo, _referencesToRecursive, ref);
                    }
                }
            } else if (line.refValue > 0) {
                ref = line.refValue;
            }
        }

        return new ReferenceInfo(ref, codeRef, iStat);
    }

    /** 
     * Returns the popup menu for the given cell. The debugger must be paused.
     *
     * @param row The selected row.
     * @param col The selected column.
     * @exception IDEError for all errors
     * @see VarContents#popupMenu
     */
    JPopupMenu popupMenu(int row, int col) throws IDEError {
        _ide.getDebugger().mustBePaused();

        JPopupMenu popup = super.popupMenu(row, col);
        if (popup == null) {
            return null;
        }

        // Define the base mappings for the popup menu. We remove the extraneous menu items.
        Hashtable popupMap = new Hashtable();
        popupMap.put("PopupObjectsShowCodeOrStatic", new WindowContents.PopupAction() {
            void doit() throws IDEError {
                showCodeOrStatic();
            }
        });
        popupMap.put("PopupObjectsShowReferencesTo", new WindowContents.PopupAction() {
            void doit() throws IDEError {
                showReferencesTo(false);
            }
        });
        popupMap.put("PopupObjectsShowReferencesToRecursive", new WindowContents.PopupAction() {
            void doit() throws IDEError {
                showReferencesTo(true);
            }
        });
        popupMap.put("PopupObjectsShowReferencesFrom", new WindowContents.PopupAction() {
            void doit() throws IDEError {
                showReferencesFrom();
            }
        });
        popupMap.put("PopupObjectsShowReferencePath", new WindowContents.PopupAction() {
            void doit() throws IDEError {
                showReferencePath();
            }
        });

        popup.addSeparator();
        // A separator is appended, then the first three inherited items are removed, before the
        // Objects items are added.
        popup.remove(0);
        popup.remove(0);
        popup.remove(0);

        // Define the menu parameters.
        Hashtable menuParms = new Hashtable();

        ReferenceInfo refInfo = getReferenceAt(row);

        // Ref 0 yields an empty parameter for the reference items.
        String refString = (refInfo.ref == 0) ? "" : Util.hexRef(refInfo.ref);

        // The code-or-static item is worded for a frame or a static reference. Any other row gets
        // an empty parameter.
        if ((refInfo.iStat & OC_IS_FRAME) != 0) {
            menuParms.put("PopupObjectsShowCodeOrStatic", _ide.getResource("PopupObjectsShowReferenceCode"));
        } else if ((refInfo.iStat & OC_IS_STATIC) != 0) {
            menuParms.put("PopupObjectsShowCodeOrStatic", _ide.getResource("PopupObjectsShowReferenceStatic"));
        } else {
            menuParms.put("PopupObjectsShowCodeOrStatic", "");
        }

        menuParms.put("PopupObjectsShowReferencesTo", refString);
        menuParms.put("PopupObjectsShowReferencesToRecursive", refString);
        menuParms.put("PopupObjectsShowReferencesFrom", refString);

        String fromTo = "";

        // The path item only gets text when a references-to target is set, because findPath needs
        // that target.
        if (_referencesTo != 0) {
            fromTo = Util.subst(_ide.getResource("PopupObjectsShowReferencePathFromTo"), refString,
                                Util.hexRef(_referencesTo));
        }

        menuParms.put("PopupObjectsShowReferencePath", fromTo);

        // Add the menu items.
        return _ide.getMenu().addPopupItems(popup, "Objects", popupMap, menuParms);
    }

    /** 
     * Sets the baseline list of objects to be compared against.
     *
     * @exception IDEError for all errors
     */
    void setBaseline() throws IDEError {
        DebugAPI debugAPI = _ide.getDebugAPI();

        // The baseline is a snapshot of whatever _objects holds after this refresh.
        _baselineFilter.setFilterIndex(0);
        refresh();

        // Baseline arrays use the same fixed capacity. Pids and types are captured now so that
        // deleted entries can still show them later.
        _baseline = new int[MaxObjectCount];
        _baselinePid = new int[MaxObjectCount];
        _baselineType = new DebugType[MaxObjectCount];

        _numBaseline = _numObjects;
        System.arraycopy(_objects, 0, _baseline, 0, _numObjects);

        for (int i = 0; i < _numBaseline; i++) {
            _baselinePid[i] = debugAPI.getRefAllocPid(_baseline[i]);
            _baselineType[i] = debugAPI.getObjectType(_baseline[i]);
        }

        // Switches back to the all-objects view and records it as a new history entry.
        showAll();
    }

    /**
     * Sets an object for the difference between baseline and
     * current
     */
    void setDifference(int i, int status, int pid, int obj, DebugType type) {
        DebugAPI debugAPI = _ide.getDebugAPI();

        _status[i] = status;
        _objects[i] = obj;
        _types[i] = type;

        // A pid of 0 means "look it up". If the lookup throws IDEError, the entry keeps pid 0 and
        // no error is reported.
        if (pid == 0) {
            try {
                pid = debugAPI.getRefAllocPid(obj);
            } catch (IDEError e) {
            }
        }

        _pid[i] = pid;
    }

    /**
     * Compares the current objects to the baseline and replaces them with the differences.
     *
     * @exception IDEError for all errors
     */
    void compareToBaseline() throws IDEError {
        // The current entries are copied out first because the merge rewrites _objects, _status
        // and _types from index 0 while it is still reading the old values.
        int[] newBaseline = new int[_numObjects];
        int[] newStatus = new int[_numObjects];
        DebugType[] newTypes = new DebugType[_numObjects];
        int numNewBaseline = _numObjects;

        System.arraycopy(_objects, 0, newBaseline, 0, _numObjects);
        System.arraycopy(_status, 0, newStatus, 0, _numObjects);
        System.arraycopy(_types, 0, newTypes, 0, _numObjects);

        _numObjects = 0;

        int xBaseline = 0;
        int xNewBaseline = 0;
        // Two-pointer merge of the baseline and the current list. It relies on both lists being
        // sorted in ascending ref order. Refs found in both are dropped. Refs only in the current
        // list become OC_ADD and keep their load status bits. Refs only in the baseline become
        // OC_DELETE. Example: baseline 10,20,30 and current 20,25 produce 10 deleted, 25 added, 30
        // deleted, in that order.
        for (;;) {
            if (xBaseline >= _numBaseline) {
                for (; xNewBaseline < numNewBaseline; ++xNewBaseline) {
                    // A pid of 0 makes setDifference query the allocating process of the live ref.
                    setDifference(_numObjects++, OC_ADD | newStatus[xNewBaseline], 0, newBaseline[xNewBaseline],
                                  newTypes[xNewBaseline]);
                }
                break;
            }
            if (xNewBaseline >= numNewBaseline) {
                for (; xBaseline < _numBaseline; ++xBaseline) {
                    // Deleted entries take the pid and type recorded when the baseline was
                    // captured, not values read from the ref now.
                    setDifference(_numObjects++, OC_DELETE, _baselinePid[xBaseline], _baseline[xBaseline],
                                  _baselineType[xBaseline]);
                }
                break;
            }

            if (_baseline[xBaseline] == newBaseline[xNewBaseline]) {
                ++xBaseline;
                ++xNewBaseline;
            } else if (_baseline[xBaseline] > newBaseline[xNewBaseline]) {
                setDifference(_numObjects++, OC_ADD | newStatus[xNewBaseline], 0, newBaseline[xNewBaseline],
                              newTypes[xNewBaseline]);
                ++xNewBaseline;
            } else if (_baseline[xBaseline] < newBaseline[xNewBaseline]) {
                setDifference(_numObjects++, OC_DELETE, _baselinePid[xBaseline], _baseline[xBaseline],
                              _baselineType[xBaseline]);
                ++xBaseline;
            }
        }
    }

    /**
     * Returns the index of the object at the selected row, or -1 if no row
     * is selected.
     */
    int selectedIndex() {
        int index = _table.getSelectedRow();
        // No selection returns -1. Otherwise the row is mapped to the index of its top-level
        // object.
        if (index == -1) {
            return -1;
        }
        return getRootIndex(index);
    }

    /** 
     * Garbage collects now.
     *
     * @exception IDEError for all errors
     * @see IDE#menuDebugGC
     */
    void gc() throws IDEError {
        // The object list is reloaded after collection, so collected objects disappear from the
        // view.
        _ide.menuDebugGC();
        refresh();
    }

    /** 
     * Presents a dialog with the options for Objects window.
     *
     * @exception IDEError for all errors
     * @see WindowContents
     */
    void options() throws IDEError {
        JCheckBox check = new JCheckBox(_ide.getResource("ObjectOptionsShowGroup"), getShowGroupMembers());

        // A cancelled dialog leaves the group-members setting unchanged.
        if (!_ide.optionsDialog("ObjectsOptions", check, _ide.getResource("TitleObjectOptions"))) {
            return;
        }

        setShowGroupMembers(check.isSelected());
    }

    /**
     * Shows all objects (even after comparison).
     *
     * @exception IDEError for all errors
     */
    void showAll() throws IDEError {
        // Reset before addToHistory so the new entry records baseline index 0.
        _baselineFilter.setFilterIndex(0);
        addToHistory(0, false, 0, "", "", 0, 0);
    }

    /**
     * Returns true if this reference is a code reference
     *
     * @param index
     *
     * @see #_status
     */
    boolean isCodeRef(int index) {
        return (_status[index] & (OC_IS_FRAME | OC_IS_STATIC)) != 0;
    }

    /**
     * Finds the reference path between the selected object and the object
     * whose references are shown, and adds it to the watches window.
     */
    void showReferencePath() throws IDEError {
        ReferenceInfo refInfo = getReferenceAt(_table.getSelectedRow());
        if (refInfo.ref == 0) {
            return;
        }

        int[] path = _ide.getDebugAPI().findPath(refInfo.ref, _referencesTo);
        // A found path is added to the watches between start and end marker expressions. No path
        // raises ErrorNoPathFound.
        if (path != null) {
            _ide.getDebugger().addWatchExpression(_ide.getResource("ObjectsReferencePathStart"));
            for (int i = 0; i < path.length; i++) {
                _ide.getDebugger().addWatchExpression(Util.hexRef(path[i]));
            }
            _ide.getDebugger().addWatchExpression(_ide.getResource("ObjectsReferencePathEnd"));
        } else {
            _ide.throwError("ErrorNoPathFound");
        }
    }

    /**
     * Shows the objects that the selected object refers to.
     */
    void showReferencesFrom() throws IDEError {
        ReferenceInfo refInfo = getReferenceAt(_table.getSelectedRow());
        if (refInfo.ref == 0) {
            return;
        }

        // Starts a references-from view with every other filter reset, recorded as a new history
        // entry.
        _baselineFilter.setFilterIndex(0);
        addToHistory(0, false, refInfo.ref, "", "", 0, 0);
    }

    /** 
     * Returns the static field corresponding to the given static ref.
     *
     * @param ref The static ref
     * @exception IDEError for all errors
     */
    DebugField getStaticField(int ref) throws IDEError {
        DebugAPI api = _ide.getDebugAPI();
        // A static field is identified by its module id and static offset. All classes are scanned
        // linearly, and null means no field matched.
        int staticOffset = api.getCodeReferenceOffset(_referencesTo, _referencesToRecursive, ref);
        int module = api.getCodeReferenceModule(_referencesTo, _referencesToRecursive, ref);

        Vector classes = api.getClasses();

        for (int classIndex = 0; classIndex < classes.size(); classIndex++) {
            DebugClassType ct = (DebugClassType)classes.elementAt(classIndex);

            if (ct.getModuleId() != module) {
                continue;
            }

            for (int staticIndex = 0; staticIndex < ct.getNumStatics(); staticIndex++) {
                DebugField f = ct.getStatic(staticIndex);

                if (f.getOffset() == staticOffset) {
                    return f;
                }
            }
        }

        // Not found.
        return null;
    }

    /**
     * Shows the objects that have a reference to the selected object.
     *
     * @param recursive If true, also show those objects that indirectly refer to the selected object.
     */
    void showReferencesTo(boolean recursive) throws IDEError {
        ReferenceInfo refInfo = getReferenceAt(_table.getSelectedRow());
        if (refInfo.ref == 0) {
            return;
        }

        _ide.getDebugAPI();

        // Starts a references-to view with every other filter reset, recorded as a new history
        // entry.
        _baselineFilter.setFilterIndex(0);
        addToHistory(refInfo.ref, recursive, 0, "", "", 0, 0);
    }

    /**
     * Displays the thread and frame of the given frame reference, or
     * a watch of the given static reference.
     */
    void showCodeOrStatic() throws IDEError {
        ReferenceInfo refInfo = getReferenceAt(_table.getSelectedRow());
        if (refInfo.ref == 0) {
            return;
        }

        DebugAPI api = _ide.getDebugAPI();

        // A frame reference switches the debugger to that thread and frame. A static reference
        // adds a watch on the field instead.
        if ((refInfo.iStat & OC_IS_FRAME) != 0) {
            api.setThread(api.getCodeReferenceThread(_referencesTo, _referencesToRecursive,
                                                     refInfo.codeRef));
            api.setFrame(api.getCodeReferenceOffset(_referencesTo, _referencesToRecursive, refInfo.codeRef));
            _ide.update();
        } else if ((refInfo.iStat & OC_IS_STATIC) != 0) {
            DebugField f = getStaticField(refInfo.codeRef);
            if (f != null) {
                api.setThread(api.getCodeReferenceThread(_referencesTo, _referencesToRecursive,
                                                         refInfo.codeRef));
                _ide.getDebugger().addWatchExpression(f.getFullName());
                _ide.update();
            } else {
                _ide.throwError("ErrorCantFindStatic");
            }
        }
    }

    /**
     * Shows the references to the selected object.
     *
     * @param line The line that was double-clicked.
     */
    void doubleClick(int line) throws IDEError {
        showReferencesTo(false);
    }

    /**
     * Concatenates two elements of a reference's status.
     *
     * @param str       An initial part of the status.
     * @param addition  The addition to the status.
     * @return          The combination of two elements of a reference's status.
     */
    String addStatus(String str, String addition) {
        // A null start means this is the first status element, so no comma is added.
        if (str == null) {
            return addition;
        }

        return (str + ", " + addition);
    }

    /**
     * Gets the list of objects and redraw them.
     *
     * @exception IDEError for all errors
     */
    void refresh() throws IDEError {
        setHilightRef(_referencesTo);
        updateObjects();
        redraw();
    }

    /**
     * Processes a click on a folder icon. The item was either collapsed or
     * expanded; the window is then redrawn.
     *
     * @param line Line clicked.
     * @exception IDEError for all errors
     * @see VarContents#iconClick
     */
    void iconClick(int line) throws IDEError {
        super.iconClick(line);
        redraw();
    }

    /**
     * Collapses the item at the given line.
     *
     * @param line The line.
     * @return A boolean to indicate whether the collapse was successful.
     * @exception IDEError for all errors
     * @see VarContents#collapseItem
     */
    boolean collapseItem(int line) throws IDEError {
        if (!super.collapseItem(line)) {
            return false;
        }
        redraw();
        return true;
    }

    /**
     * Expands the item at the given line.
     *
     * @param line The line.
     * @return A boolean to indicate whether the expand was successful.
     * @exception IDEError for all errors
     * @see VarContents#expandItem
     */
    boolean expandItem(int line) throws IDEError {
        if (!super.expandItem(line)) {
            return false;
        }
        redraw();
        return true;
    }

    /**
     * Queries the current heap for all objects.
     *
     * @exception IDEError for all errors
     */
    void updateObjects() throws IDEError {
        DebugAPI api = _ide.getDebugAPI();

        // Loading needs a paused debugger. Otherwise the old object list stays as it is.
        if (!api.isPaused()) {
            return;
        }

        new Progress(_ide, _ide.getResource("TitleObjectsLoadObjects"), new UpdateTask(), true).run();
    }

    boolean getShowGroupMembers() {
        return _ide.getProperties().getBoolProperty("ObjectWindowShowGroupMembers");
    }

    void setShowGroupMembers(boolean show) {
        _ide.getProperties().putBoolProperty("ObjectWindowShowGroupMembers", show);
    }

    /**
     * Resets the data structures.
     */
    private void cleanUp() {
        Arrays.fill(_objects, 0);
        Arrays.fill(_status, 0);
        Arrays.fill(_pid, 0);
        Arrays.fill(_types, null);
        _numObjects = 0;

        _referencesTo = 0;
        _referencesFrom = 0;
        _referencesToRecursive = false;
        // Stopping discards the whole history, and all navigation buttons are disabled.
        _history.clear();
        _historyIndex = -1;
        _endButton.setEnabled(false);
        _forwardButton.setEnabled(false);
        _backButton.setEnabled(false);
        _startButton.setEnabled(false);
        _statusLabel.setText(Util.subst(_ide.getResource("ObjectsTypeLabel"), "0"));
        // Cleared here so that a stopped load does not block later loads and redraws.
        _isRedrawing = false;
    }

    /**
     * Resets the window when updating is cancelled and throws
     * an error to cause the update operation to fail
     *
     * @exception  IDEError with the message of the ErrorObjectUpdateStopped resource
     */
    private void stopped() throws IDEError {
        // Clears all state, including history and the redraw flag. An empty table update is queued
        // on the event thread, and IDESilentError is thrown to abort the running task.
        cleanUp();
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                _numObjects = 0;
                try {
                    startUpdate();
                    endUpdate();
                } catch (IDEError e) {
                    Util.logError(e);
                }
            }
        });

        throw new IDESilentError(_ide.getResource("ErrorObjectUpdateStopped"));
    }

    /**
     * ProgressRunnable to load the objects
     */
    class UpdateTask implements ProgressRunnable {
        boolean _stop;

        /** 
         * Just sets the _stop flag.
         */
        public void stop() {
            _stop = true;
        }

        public void run(Progress progress) throws IDEError {
            boolean showGroupMembers = getShowGroupMembers();
            DebugAPI api = _ide.getDebugAPI();

            if (!api.isPaused()) {
                return;
            }

            // _isRedrawing is static, so loading and redrawing in any Objects window exclude each
            // other. The flag is cleared at the end of the task, or by cleanUp when a stop is
            // handled.
            if (_isRedrawing) return;
            _isRedrawing = true;
            try {
            _numObjects = 0;

            int numLoadedObjects = 0;
            int recursiveIndex;
            int bulkLoadedIndex;
            int referencesTo;
            int numActualObjects;
            int ref;

            int[] bulkLoadedObjects = api.bulkObjectLoad(_referencesTo, _referencesFrom, _referencesToRecursive);
            int total = -1;

            if (bulkLoadedObjects != null) {
                // Load the code references as well.
                api.bulkObjectLoadCodeReferences(_referencesTo, _referencesToRecursive);

                total = bulkLoadedObjects.length;

                int index = 0;

                // Progress is reported before each batch. bulkObjectLoadBatch returns the next
                // start index, or -1 once every ref is loaded.
                do {
                    progress.setProgress(index, total);
                } while ((index = api.bulkObjectLoadBatch(bulkLoadedObjects, index)) != -1 && !_stop);

                // bulkObjectLoadDone is called even after a stop request, before stopped() aborts.
                api.bulkObjectLoadDone();

                if (_stop) {
                    stopped();
                    progress.done();
                    return;
                }
            } else {
                // The total is not computed in the recursive case.
                if (!_referencesToRecursive) {
                    // A total of -1 leaves the progress total unknown. The recursive search cannot
                    // count its results in advance.
                    total = api.numValidRefs(_referencesTo, _referencesFrom);
                }
            }

            int ref2;

            referencesTo = _referencesTo;
            ref = 0;
            recursiveIndex = 0;
            bulkLoadedIndex = 0;

            do {
                if (_stop) {
                    stopped();
                    progress.done();
                    return;
                }
                progress.setProgress(numLoadedObjects, total);
                try {
                    // In the bulk load case the references have already been loaded.
                    if (bulkLoadedObjects != null) {
                        try {
                            // Reading past the end of the bulk array is caught and turned into ref
                            // 0, which ends the loop the same way a 0 entry would.
                            ref = bulkLoadedObjects[bulkLoadedIndex++];
                        } catch (ArrayIndexOutOfBoundsException aioobe) {
                            ref = 0;
                        }
                    } else {
                        ref = api.nextValidRef(ref, referencesTo, _referencesFrom);
                        if (_referencesToRecursive) {
                            if (ref == 0) {
                                // Recursive references-to search runs breadth-first. When
                                // nextValidRef returns 0 for the current target, the next
                                // collected object becomes the target, and the scan restarts from
                                // ref 0. Loading ends once every collected object has been used as
                                // a target.
                                if (recursiveIndex >= _numObjects) {
                                    break;
                                } else {
                                    referencesTo = _objects[recursiveIndex++];
                                    // In a do-while(true), continue goes back to the top, so the
                                    // stop check and the progress update still run for each new
                                    // target.
                                    continue;
                                }
                            } else {
                                // Skip duplicates, otherwise the search may never end.
                                boolean add = true;

                                for (int i = 0; i < _numObjects; i++) {
                                    if (ref == _objects[i]) {
                                        add = false;
                                        break;
                                    }
                                }

                                if (!add) {
                                    continue;
                                }
                            }
                        }
                    }

                    if (ref == 0) {
                        break;
                    }
                } catch (IDEError e) {
                    e.printStackTrace();
                    break;
                }

                ++numLoadedObjects;

                int info = api.getRefInfo(ref);
                int status = NONE;
                // Maps the getRefInfo bits onto this window's own OC_ status flags, which redraw
                // and the location filter read.
                if ((info & 0x2) != 0) {
                    status |= OC_GROUPED;
                }
                if ((info & 0x10) != 0) {
                    status |= OC_PERSISTENT;
                }
                if ((info & 0x20) != 0) {
                    status |= OC_IS_RAM;
                }
                if ((info & 0x400) != 0) {
                    status |= OC_IS_PLAINTEXT;
                }
                if ((info & 0x4) != 0) {
                    status |= OC_REF_BY_STATIC;
                }
                if ((info & 0x8) != 0) {
                    status |= OC_REF_BY_FRAME;
                }
                if ((info & 0x40) != 0) {
                    status |= OC_REF_IS_ARRAY_PIECE;
                }

                DebugType type = api.getObjectType(ref);
                int pid = api.getRefAllocPid(ref);

                _status[_numObjects] = status;
                _objects[_numObjects] = ref;
                _pid[_numObjects] = pid;
                _types[_numObjects] = type;
                _numObjects++;

                // A grouped object is listed, but its group members are added only when the
                // group-members option is on.
                if ((info & 0x2) != 0 && !showGroupMembers) {
                    continue;
                }

                // Add the other members of the group.
                if (bulkLoadedObjects == null && showGroupMembers && (info & 0x2) != 0) {
                    ref2 = ref;
                    while ((ref2 = api.nextRefInGroup(ref2)) != 0) {
                        _objects[_numObjects] = ref2;
                        _status[_numObjects] = status;
                        _pid[_numObjects] = pid;
                        _types[_numObjects] = api.getObjectType(ref2);
                        _numObjects++;
                    }
                }
            } while (true);

            ref2 = 0;
            referencesTo = _referencesTo;

            recursiveIndex = 0;
            // The code-reference pass uses only the heap objects found by the first pass as
            // recursive targets, never the code references it is adding.
            numActualObjects = _numObjects;

            do {
                if (_stop) {
                    stopped();
                    progress.done();
                    return;
                }
                progress.setProgress(numLoadedObjects, total);
                try {
                    ref2 = api.nextCodeReference(ref2, referencesTo, _referencesToRecursive);
                    // With a bulk load, no recursion happens here. One pass over nextCodeReference
                    // is done and ends at the first 0.
                    if (_referencesToRecursive && bulkLoadedObjects == null) {
                        if (ref2 == 0) {
                            if (recursiveIndex >= numActualObjects) {
                                break;
                            } else {
                                referencesTo = _objects[recursiveIndex++];
                                continue;
                            }
                        }
                    } else {
                        if (ref2 == 0) {
                            break;
                        }
                    }
                } catch (IDEError e) {
                    e.printStackTrace();
                    break;
                }
                if (ref2 == 0) {
                    break;
                }

                int info = api.getCodeReferenceInfo(_referencesTo, _referencesToRecursive, ref2);

                // Code-reference entries carry only OC_IS_FRAME or OC_IS_STATIC. _pid is not
                // written for them, so readers must check isCodeRef first, as redraw does.
                _status[_numObjects] = ((info & 0x8) != 0) ? OC_IS_FRAME : OC_IS_STATIC;
                _objects[_numObjects] = ref2;
                _numObjects++;
                ++numLoadedObjects;
            } while (true);

            // The baseline comparison runs after both passes, so code references also take part in
            // the diff.
            if (_baselineFilter.getSelectedIndex() == 1) {
                compareToBaseline();
            }

            } finally {
                _isRedrawing = false;
            }
        }
    }

    /**
     * Fills the table with the objects in the current poll, according to the search options.
     *
     * @exception IDEError for all errors
     */
    void redraw() throws IDEError {
        if (!_ide.getDebugAPI().isPaused()) {
            return;
        }

        // addToHistory refreshes once on its own after restoring the filters. Intermediate redraws
        // are skipped.
        if (_inAddToHistory) {
            return;
        }

        new Progress(_ide, _ide.getResource("TitleObjectsProcessObjects"), new RedrawTask(), true).run();
    }

    static boolean _isRedrawing = false;

    /**
     * ProgressRunnable that fills the table.
     */
    class RedrawTask implements ProgressRunnable {
        boolean _stop;

        public void stop() {
            _stop = true;
        }

        /* 
         * Fills the table with the objects that match the filters.
         * @param progress The progress bar
         */
        public void run(Progress progress) throws IDEError {
            DebugAPI debugAPI = _ide.getDebugAPI();

            if (!debugAPI.isPaused()) {
                return;
            }

            // Also skips while a load or another redraw is in progress, because both use the
            // static _isRedrawing flag.
            if (_noPaint || _isRedrawing) {
                return;
            }

            _isRedrawing = true;
            try {

            String unknown = _ide.getResource("ObjectsUnknown");
            String resAdd = _ide.getResource("ObjectsAdd");
            String resDelete = _ide.getResource("ObjectsDelete");
            String resObjectsReferencedByLocal = _ide.getResource("ObjectsReferencedByLocal");
            String resObjectsReferencedByStatic = _ide.getResource("ObjectsReferencedByStatic");
            String resObjectsGrouped = _ide.getResource("ObjectsGrouped");
            String resObjectsPersistent = _ide.getResource("ObjectsPersistent");
            String resObjectsRAM = _ide.getResource("ObjectsRAM");
            String resObjectsArrayPiece = _ide.getResource("ObjectsArrayPiece");
            String fname;
            String fullName;
            String refToString;
            String resObjectsOutOfScopeLocalOrTemp = _ide.getResource("ObjectsOutOfScopeLocalOrTemp");
            String resObjectsLocalReference = _ide.getResource("ObjectsLocalReference");
            String resObjectsStaticReference = _ide.getResource("ObjectsStaticReference");
            String variableName;
            String resObjectsDeleted = _ide.getResource("ObjectsDeleted");
            String resObjectsAdded = _ide.getResource("ObjectsAdded");
            String resObjectsTypeLabel = _ide.getResource("ObjectsTypeLabel");
            String resObjectsSizeLabel = _ide.getResource("ObjectsTotalSize");
            String resObjectsReferencesFrom = _ide.getResource("ObjectsReferencesFrom");
            String resObjectsReferencesTo = _ide.getResource("ObjectsReferencesTo");
            int iStat;
            startUpdate();

            String typeFilter = _typeFilter.getText();
            if (typeFilter.length() == 0) {
                typeFilter = null;
            }
            int processFilter;
            try {
                // Empty or non-numeric process text parses to -1, which turns the process filter
                // off.
                processFilter = Integer.parseInt(_processFilter.getText().trim());
            } catch (Throwable t) {
                processFilter = -1;
            }

            int added = 0;
            int deleted = 0;
            int total = 0;
            int totalSize = 0;

            int locationAnd;
            int locationEqu;
            switch (_locationFilter.getSelectedIndex()) {
                case 1:
                    locationAnd = OC_GROUPED;
                    locationEqu = OC_GROUPED;
                    break;
                case 2:
                    locationAnd = OC_PERSISTENT;
                    locationEqu = OC_PERSISTENT;
                    break;
                case 3:
                    locationAnd = OC_IS_RAM;
                    locationEqu = OC_IS_RAM;
                    break;
                case 4:
                    locationAnd = (OC_IS_RAM | OC_PERSISTENT);
                    locationEqu = NONE;
                    break;
                case 5:
                    locationAnd = OC_IS_PLAINTEXT;
                    locationEqu = OC_IS_PLAINTEXT;
                    break;
                default:
                    locationAnd = NONE;
                    locationEqu = NONE;
            }

            for (int i = 0; i < _numObjects; ++i) {
                if (_stop) {
                    stopped();
                    progress.done();
                    return;
                }
                progress.setProgress(i, _numObjects);

                int ref = _objects[i];
                iStat = _status[i];

                // Location filter: an object is kept when its status masked with locationAnd
                // equals locationEqu. Index 0 keeps everything (0 & 0 == 0). Index 4 keeps only
                // objects with neither OC_IS_RAM nor OC_PERSISTENT. For example, status 0x100
                // masked with 0x108 gives 0x100, which is not 0, so that object is skipped.
                if ((iStat & locationAnd) != locationEqu) {
                    continue;
                }

                // Code references have no process, so they are filtered as pid 0. A process filter
                // other than empty or 0 hides them.
                int pidNum = 0;
                if (!isCodeRef(i)) {
                    pidNum = _pid[i];
                }

                if (processFilter != -1 && pidNum != processFilter) {
                    continue;
                }

                DebugType type = _types[i];
                if (typeFilter != null) {
                    // A case-sensitive substring match on the type name. Entries with no type are
                    // hidden whenever a type filter is set.
                    if (type == null || type.toString().indexOf(typeFilter) == -1) {
                        continue;
                    }
                }

                ++total;
                // Counts and sizes cover only the rows that passed every filter, and deleted
                // entries are included.
                totalSize += debugAPI.getObjectSize(ref);

                String status;
                // compareToBaseline sets at most one of OC_ADD and OC_DELETE. Without either flag
                // the entry carries no diff text.
                switch (iStat & OC_DIFF_MASK) {
                    case OC_ADD:
                        status = resAdd;
                        ++added;
                        break;
                    case OC_DELETE:
                        status = resDelete;
                        ++deleted;
                        break;
                    default:
                        status = null;
                }
                if ((iStat & OC_REF_BY_FRAME) != 0) {
                    status = addStatus(status, resObjectsReferencedByLocal);
                }
                if ((iStat & OC_REF_BY_STATIC) != 0) {
                    status = addStatus(status, resObjectsReferencedByStatic);
                }
                if ((iStat & OC_GROUPED) != 0) {
                    status = addStatus(status, resObjectsGrouped);
                }
                if ((iStat & OC_PERSISTENT) != 0) {
                    status = addStatus(status, resObjectsPersistent);
                }
                if ((iStat & OC_IS_RAM) != 0) {
                    status = addStatus(status, resObjectsRAM);
                }
                if ((iStat & OC_REF_IS_ARRAY_PIECE) != 0) {
                    status = addStatus(status, resObjectsArrayPiece);
                }

                if ((iStat & OC_IS_FRAME) != 0) {
                    DebugAddress where = debugAPI.getCodeReferenceWhere(_referencesTo, _referencesToRecursive, ref);
                    DebugMethod method = debugAPI.getDebugMethod(where);
                    int local = debugAPI.getCodeReferenceLocal(_referencesTo, _referencesToRecursive, ref);

                    fname = unknown;
                    variableName = resObjectsOutOfScopeLocalOrTemp;

                    if (method != null) {
                        fname = method.getFullName();
                        Vector v = debugAPI.getLocalInfo(method, where.getIP());

                        for (int j = 0; j < v.size(); j++) {
                            DebugLocal dl = (DebugLocal)v.elementAt(j);

                            // The last local whose number matches wins. If none matches, the
                            // out-of-scope text stays.
                            if (dl.getLocalNum() == local) {
                                variableName = dl.getName();
                            }
                        }
                    }

                    // Code-reference rows display the ref of the object being referred to, not the
                    // code-reference id held in _objects.
                    refToString = Util.hexRef(debugAPI.getCodeReferenceRef(_referencesTo, _referencesToRecursive, ref));
                    fullName = Util.subst(resObjectsLocalReference, refToString, variableName, fname);
                    addLine(5, false, i, 0, 0, 0, null, 0, fullName, refToString, null, "");
                    continue;
                } else if ((iStat & OC_IS_STATIC) != 0) {
                    DebugField f = getStaticField(ref);
                    fname = unknown;
                    if (f != null) {
                        fname = f.getFullName();
                    }
                    refToString = Util.hexRef(debugAPI.getCodeReferenceRef(_referencesTo, _referencesToRecursive, ref));
                    fullName = Util.subst(resObjectsStaticReference, refToString, fname);
                    addLine(5, false, i, 0, 0, 0, null, 0, fullName, refToString, null, "");
                    continue;
                }
                // The process name always leads the status text. Any flags follow after a colon.
                if (status == null) {
                    status = "";
                } else {
                    status = ": " + status;
                }
                status = debugAPI.getProcessName(pidNum) + status;
                fullName = status;

                // Deleted objects get a plain row with no value attached. Live objects get an
                // expandable row backed by a DebugValue.
                if ((iStat & OC_DELETE) == 0) {
                    addLine(3, true, i, 0, 0, _objects[i], null, 0, fullName, Util.hexRef(ref), type,
                            new DebugValue(_ide, type, ref));
                } else {
                    addLine(5, false, i, 0, 0, 0, null, 0, fullName, Util.hexRef(ref), type, "");
                }
            }
            String numObjStr = "" + total;
            String numObjSize = "" + totalSize;
            // The label reflects the current mode: references-to takes precedence over
            // references-from, otherwise it shows the plain count.
            if (_referencesTo != 0) {
                _statusLabel.setText("  " +
                                     Util.subst(resObjectsReferencesTo, numObjStr, Util.hexRef(_referencesTo)));
            } else if (_referencesFrom != 0) {
                _statusLabel.setText("  " +
                                     Util.subst(resObjectsReferencesFrom, numObjStr, Util.hexRef(_referencesFrom)));
            } else {
                _statusLabel.setText(Util.subst(resObjectsTypeLabel, numObjStr));
            }

            _sizeLabel.setText(Util.subst(resObjectsSizeLabel, numObjSize));

            if (added == 0) {
                _addedLabel.setVisible(false);
            } else {
                _addedLabel.setVisible(true);
                _addedLabel.setText(Util.subst(resObjectsAdded, Integer.toString(added)));
            }

            if (deleted == 0) {
                _deletedLabel.setVisible(false);
            } else {
                _deletedLabel.setVisible(true);
                _deletedLabel.setText(Util.subst(resObjectsDeleted, Integer.toString(deleted)));
            }

            endUpdate();
            } finally {
                _isRedrawing = false;
            }
        }
    }
}
