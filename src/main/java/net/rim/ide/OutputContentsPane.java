package net.rim.ide;

import java.awt.CardLayout;
import java.awt.Container;
import java.awt.FontMetrics;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.text.BadLocationException;

/**
 * OutputContentsPane is an extension of EditorContents
 * encapsulating common methods of the read-only output windows
 * (build, debug and find-in-files)
 */
class OutputContentsPane extends EditorContents {
    // ~ Finalization
    // ============================================
    public void finalize() throws Throwable {
        // Together with the count(1) in the constructor, this tracks live instances.
        _objectCounter.count(-1);
        super.finalize();
    }

    // ~ Constructor
    // =============================================
    public OutputContentsPane(OutputContents outputContents, OutputMessages outputMessages, Container frame, IDE ide) {
        super(new JTextArea(), frame, ide);
        _objectCounter.count(1);
        _outputContents = outputContents;
        _outputMessages = outputMessages;

        _scroll = new JScrollPane(_editor);
        _scroll.setVisible(true);
        // The only card is the scroll pane, so it always shows.
        _panel.setLayout(new CardLayout());
        _panel.add(_scroll, "Centre");
        _editor.setText("");
        _editor.setEditable(false);
        
        // workaround for swing's caret problems
        workaroundSwingsCaretProblems();
    }
    // ~ Public Methods
    // ==================================================
    boolean hasFocus() {
        // true if the output window is active
        return _ide.getWindowManager().getActiveWindow() == _outputContents;
    }
    void moveToLeft() {
    }
    /**
     * @return the popup menu, without displaying it
     */
    JPopupMenu popupMenu() throws IDEError {
        // get the menus
        Hashtable popupMap = new Hashtable();

        // clear
        popupMap.put("PopupOutputClear", new WindowContents.PopupAction() {
            void doit() throws IDEError {
                _outputMessages.clearOutput();
            }
        });

        return _ide.getMenu().createPopup("Output", popupMap);
    }
    void doubleClick() throws IDEError {
        doubleClick(getCurrentLine());
    }

    void doubleClick(int row) throws IDEError {
        // try showing active output, if available
        _outputMessages.showActiveOutput(row);
    }
    JPopupMenu makePopup(final Point p) throws IDEError {
        return popupMenu();
    }

    void showPopup(Point p) throws IDEError {
        // create the menu, but don't show it
        JPopupMenu popup = popupMenu();

        // and show it
        _ide.getWindowManager().showPopup(popup, this, _editor, p.x, p.y);
    }
    void updateContents() {
        updatePane();
    }
    /**
     * Returns true only if the messages changed since the last poll. getAndReset clears the flag,
     * so each change is rendered once.
     */
    boolean updatePane() {
        // if no changes, don't bother with it
        if (!_outputMessages.getAndResetOutputUpdated()) {
            return false;
        }

        forceUpdate();
        return true;
    }
    /**
     * Appends only the messages beyond _lastSize. If the message list shrank, it rebuilds from the
     * start.
     */
    void forceUpdate() {
        // font metrics, fetched only when a caret line needs fixing up
        FontMetrics fm = null;
        try {
            super.updateContents();
        } catch (IDEError e) {
        }

        // add all new lines
        Vector output = _outputMessages.getOutput();
        int size = output.size();

        // Fewer messages than already shown means the output was cleared, so the text is rebuilt
        // from the start.
        if (size < _lastSize) {
            // must have been cleared
            _lastSize = 0;
            _editor.setText("");
        }

        // append any new stuff
        if (size > _lastSize) {
            for (int i = _lastSize; i < size; i++) {
                String line = output.elementAt(i).toString();
                int len = line.length() - 1;
                // A caret line is all blanks followed by "^" and points at a column of the
                // previous line. Here the blanks are re-measured in the editor's font. For
                // example, if the first 4 characters are 28 px and a blank is 4 px, the loop stops
                // at 7 blanks (28 is not < 28). The first line has no previous line, so it is never
                // adjusted.
                if (line.endsWith("^") && line.startsWith(Util.blanks(len)) && i > 0) {
                    // this is a caret line: see if we can fix it up
                    if (fm == null) {
                        fm = _editor.getFontMetrics(_editor.getFont());
                    }
                    String prevString = output.elementAt(i - 1).toString();

                    // Clamps len so the substring stays within the previous line.
                    if (len > prevString.length()) {
                        len = prevString.length();
                    }

                    // see how much space it takes
                    int width = SwingUtilities.computeStringWidth(fm, prevString.substring(0, len));

                    // Figure out how many blanks we should have
                    int numBlanks = 0;
                    while (SwingUtilities.computeStringWidth(fm, Util.blanks(numBlanks)) < width) {
                        numBlanks++;
                    }

                    // produce the fixed caret line
                    line = Util.blanks(numBlanks) + "^";
                }

                // Add the (possibly fixed up) line
                _editor.append(line + "\n");
            }
        }

        // if the caret was at the end, follow the new output
        if (getCurrentLine() >= _lastSize - 1) {
            // _lastSize still holds the old count here. The view follows new output only if the
            // caret was on the last line shown before this update.
            try {
                // Because every line ends in "\n", the last line is empty, and the caret goes to
                // its start.
                int offset = _editor.getLineStartOffset(_editor.getLineCount() - 1);
                _editor.setCaretPosition(offset);

                // make sure this line is visible
                Rectangle r = _editor.modelToView(offset);
                _editor.scrollRectToVisible(r);

                // remember where the caret would go
                moveToLine(size - 1);
            } catch (Throwable t) {
                // eat it
            }
        }

        // save how many lines there are
        _lastSize = size;
        // Redraw errors are reported rather than thrown, so a failed redraw does not interrupt
        // polling.
        try {
            redraw();
        } catch (IDEError e) {
            _ide.error(e);
        }
        
        // workaround for swing's caret problems
        workaroundSwingsCaretProblems();
    }
    /**
     * Moves to the line and selects the whole of it. Returns false if the index is out of range or
     * the move fails.
     */
    boolean showLine(int index) {
        // move to that line
        try {
            moveToLine(index);

            // also select it
            _editor.setCaretPosition(_editor.getLineStartOffset(index));
            _editor.moveCaretPosition(_editor.getLineEndOffset(index));
            
            // workaround for swing's caret problems
            SwingUtilities.invokeLater(new Runnable() {
                // Deferred so it runs after Swing has processed the new selection.
                public void run() {
                    workaroundSwingsCaretProblems();
                }
            });
        } catch (IDEError idee) {
            return false;
        } catch (BadLocationException x) {
            return false;
        }
        return true;
    }
    // ~ Private Fields
    // ==============================================
    /**
     * The parent window
     */
    private OutputContents _outputContents;

    /**
     * The output messages for this pane
     */
    private OutputMessages _outputMessages;

    /**
     * The scroll pane in which we live
     */
    private JScrollPane _scroll;

    /**
     * The count of lines we've seen
     */
    private int _lastSize = 0;
    
    /**
     * An objectCounter for this class.
     */
    private static ObjectCounter _objectCounter = new ObjectCounter("OutputContentsPane");
}
