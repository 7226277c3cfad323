package net.rim.ide;

import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.SwingUtilities;
import javax.swing.Timer;

/**
 * OutputContents stores the assorted text areas
 * for the output window
 */
class OutputContents extends TabbedContents {
    // ~ Finalization
    // ============================================
    public void finalize() throws Throwable {
        super.finalize();
    }

    // ~ Constructor
    // ==============================================
    /**
     * @param frame the parent frame
     * @param ide the single instance of IDE
     */
    public OutputContents(Container frame, IDE ide) {
        super(frame, ide);
        // create the panes
        addTab("OutputBuild", _panes[PANE_BUILD] = new OutputContentsPane(this, ide.getBuildMessages(), frame, ide));
        addTab("OutputDebug", _panes[PANE_DEBUG] = new OutputContentsPane(this, ide.getDebugMessages(), frame, ide));
        addTab("OutputFindInFiles1", _panes[PANE_FIND_IN_FILES_1] = new OutputContentsPane(this, ide.getOutputMessages(PANE_FIND_IN_FILES_1), frame, ide));
        addTab("OutputFindInFiles2", _panes[PANE_FIND_IN_FILES_2] = new OutputContentsPane(this, ide.getOutputMessages(PANE_FIND_IN_FILES_2), frame, ide));
        addTab("OutputFindInFiles3", _panes[PANE_FIND_IN_FILES_3] = new OutputContentsPane(this, ide.getOutputMessages(PANE_FIND_IN_FILES_3), frame, ide));

        // and update them for the first time
        for (int i = 0; i < _panes.length; i++) {
            // Fills every pane once so existing output appears before the first timer tick.
            _panes[i].forceUpdate();
        }

        // start a timer to update the panes
        _timerListener = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // The Swing Timer already fires on the event thread. invokeLater further delays
                // the update until the events already queued have run.
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        updatePanes();
                    }
                });
            }
        };
        // Polls every 200 ms. Coalescing drops queued ticks when an update lags.
        _updateTimer = new Timer(200, _timerListener);
        _updateTimer.setRepeats(true);
        _updateTimer.setCoalesce(true);
        _updateTimer.start();
    }

    void updatePanes() {
        // update each tab's contents
        for (int i = 0; i < _panes.length; i++) {
            // Cheap when nothing changed, because updatePane returns early.
            _panes[i].updatePane();
        }
    }

    void closing() {
        // stop the timer
        _updateTimer.removeActionListener(_timerListener);
        _updateTimer.stop();
        super.closing();
    }

    // ~ Public Methods
    // ====================================================
    /**
     * @return the build editor pane
     */
    public OutputContentsPane getBuild() {
        return _panes[PANE_BUILD];
    }

    /**
     * @return the debug editor pane
     */
    public OutputContentsPane getDebug() {
        return _panes[PANE_DEBUG];
    }
    /**
     * @return the output editor pane by index
     */
    public OutputContentsPane getOutput(int index) {
        // Valid indices are 0 through NUM_PANES - 1.
        return _panes[index];
    }
    
    public int getOutputIndex() {
        int pane = getSelectedIndex();

        // for safety, use the build pane if none is selected
        if (pane < 0) {
            // getSelectedIndex is negative when no tab is selected.
            pane = PANE_BUILD;
        }
        return pane;
    }
    
    public void setOutputIndex(int index) {
        // Indices at or above NUM_PANES are ignored.
        if (index >= NUM_PANES)
            return;
        setSelectedContents(_panes[index]);
    }
    
    void tabSelected(int index) {
        setOutputIndex(index);
    }
    // ~ Private Fields
    // ===============================================
    /**
     * Indices of the individual output panes
     */
    public static final int PANE_BUILD = 0;
    public static final int PANE_DEBUG = 1;
    private static final int PANE_FIND_IN_FILES_1 = 2;
    private static final int PANE_FIND_IN_FILES_2 = 3;
    private static final int PANE_FIND_IN_FILES_3 = 4;
    
    public static final int NUM_PANES = 5;
    
    public static final int PANE_FIND_IN_FILES_FIRST = PANE_FIND_IN_FILES_1;
    public static final int PANE_FIND_IN_FILES_LAST = PANE_FIND_IN_FILES_3;
    /**
     * 4 - 2 + 1 = 3 find-in-files panes.
     */
    public static final int NUM_FIND_IN_FILES_PANES = PANE_FIND_IN_FILES_LAST - PANE_FIND_IN_FILES_FIRST + 1;

    /**
     * The individual output panes
     */
    private OutputContentsPane[] _panes = new OutputContentsPane[NUM_PANES];

    /**
     * Timer for updating the text areas
     */
    private Timer _updateTimer;

    /**
     * The listener controlling our timer
     */
    private ActionListener _timerListener;
}
