package net.rim.ide;

import java.io.File;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.SwingUtilities;

/**
 * Holds every output line as a String in _output, plus an ordered list of "active" entries that
 * link some of those lines to source, debugger addresses or objects. _output is also the lock for
 * both lists and the updated flag.
 */
class OutputMessages
{
    // These are general output messages, as well as active error messages.  Note that
    // _outputUpdated is the status that tells whether _output needs to be updated.
    // This is used for synchronization, as _output can be updated asynchronously.

    private Vector _output;

    /**
     * Set whenever _output changes, and cleared only through getAndResetOutputUpdated, so a reader
     * can tell whether it must refresh the pane.
     */
    private boolean _outputUpdated;

    // The parent.

    private IDE _ide;

    // A reference to the current active output line.
    //
    private ActiveOutput _currentOutput;

    // Whether or not to dump build output to the output screen.
    //
    private boolean _dumpBuildInfo;

    // Active output lines, i.e. messages with file or object references.  These
    // are basically a deque containing pointers into _output.
    //
    private Vector _activeOutput;
    /**
     * Position within _activeOutput. -1 means "before the first entry", so the next
     * editNextMessage lands on entry 0 and the next editPreviousMessage wraps to the last entry.
     */
    private int _activeOutputIndex;

    /**
     * Base entry: remembers which output pane it lives in and which _output line it points at.
     * Subclasses add the jump to a source or debugger location.
     */
    private class ActiveOutput {
        // These are used to track active output messages.

        private int _paneIndex;
        private int _outputIndex;

        protected ActiveOutput(int paneIndex, int outputIndex)
        {
            _paneIndex = paneIndex;
            _outputIndex = outputIndex;
        }

        // This is called when a new file source is added.  File references need it,
        // everything else doesn't.
        //
        void notifyFileSourceAdded(File f, FileSource source)
        {
        }

        // Move the location of the current output line.  "moveOutput" tells whether
        // the line in the output editor should be moved, also.
        //
        void moveTo(boolean moveOutput) throws IDEError
        {
            // Move the output pane.
            //
            if (moveOutput) {
                // Without an Output window only the side effects in subclasses happen; the pane is
                // not touched.
                OutputContents outputContents =
                    (OutputContents) _ide.getWindowManager().findContents("Output");
                if (outputContents != null) {
                    // The pane requires an index into the output lines.
                    OutputContentsPane pane =
                        (OutputContentsPane) outputContents.getContentsAt(_paneIndex);
                    outputContents.setSelectedContents(pane);
                    pane.showLine(_outputIndex);
                }
            }
        }

        // Retrieve the index to the output line.
        //
        final int getOutputIndex()
        {
            return _outputIndex;
        }
    }

    // An active output line pointing to a location in the source.
    //
    private class SyncLocation extends ActiveOutput {

        private DebugAddress _addr;

        SyncLocation(int paneIndex, DebugAddress addr, int outputIndex)
        {
            super(paneIndex, outputIndex);
            _addr = addr;
        }

        /**
         * The output pane moves first, then the debugger shows the address.
         */
        void moveTo(boolean moveOutput) throws IDEError
        {
            super.moveTo(moveOutput);
            _ide.getDebugger().showCodeAt(_addr);
        }
    }

    // Add a symbol reference to the message queue.  This happens when the
    // debugger returns an address.
    //
    void addAddressReference(DebugAddress addr, String text)
    {
        // outputnum is read before addLine and under the same lock, so it is the index of the line
        // about to be added. Example: 5 lines present gives outputnum 5.
        synchronized (_output) {
            // Output the line.
            int outputnum = _output.size();
            addLine("    " + text);

            OutputContents outputContents =
                (OutputContents) _ide.getWindowManager().findContents("Output");
            // The text line is kept even without an Output window; only the clickable reference is
            // skipped.
            if (outputContents == null)
                return;

            // Create a reference to the source line.
            SyncLocation message = new SyncLocation(1, addr, outputnum);
            // Debugger references always use pane 1, while parsed build errors use pane 0.
            _activeOutput.addElement(message);
        }
    }

    // An active output line pointing to an object.
    //
    private class ObjectLocation extends ActiveOutput {

        private int _obj;

        ObjectLocation(int paneIndex, int obj, int outputIndex)
        {
            super(paneIndex, outputIndex);
            _obj = obj;
        }

        void moveTo(boolean moveOutput) throws IDEError
        {
            super.moveTo(moveOutput);
            _ide.getDebugger().addWatchExpression(Util.hexRef(_obj));
        }
    }

    // Add an object reference to the message queue.  This happens when the
    // debugger returns an object.
    //
    void addObjectReference(int obj, String text)
    {
        synchronized (_output) {
            // Output the line.
            int outputnum = _output.size();
            addLine("    " + text);

            OutputContents outputContents =
                (OutputContents) _ide.getWindowManager().findContents("Output");
            if (outputContents == null)
                return;

            // Create a reference to the line.
            ObjectLocation message = new ObjectLocation(1, obj, outputnum);
            _activeOutput.addElement(message);
        }
    }

    // An active output line that is a link to a FileSource.
    //
    private class FileColumnReference extends ActiveOutput {

        private FileSource _cachedSource;
        private File _file;
        private SourceLine _cachedLine;
        private int _lineNum;
        private int _column;

        /**
         * Only picks up a source that is already open; the file is not loaded here. getLine later
         * loads it on demand.
         */
        FileColumnReference(int paneIndex, File file, int lineNum,
            int column, int outputIndex)
        {
            super(paneIndex, outputIndex);
            _file = file;
            _cachedSource = _ide.findSource(_file);
            _lineNum = lineNum;
            if (_cachedSource != null)
                _cachedLine = _cachedSource.getLine(lineNum);
            _column = column;
        }

        /**
         * Fills the cache only if it is still empty and the file matches, so a source found
         * earlier is never replaced.
         */
        void notifyFileSourceAdded(File f, FileSource source)
        {
            if (_cachedSource == null) {
                if (f.equals(_file)) {
                    _cachedSource = source;
                    getLine();
                }
            }
        }

        /**
         * Adding the file may fail; the IDEError is dropped and null is returned, and moveToColumn
         * then reports the line as gone.
         */
        private FileSource getSource()
        {
            if (_cachedSource != null)
                return _cachedSource;
            try {
                _cachedSource = _ide.addSourceFile(_file);
            } catch (IDEError idee) {
            }
            return _cachedSource;
        }

        /**
         * lineNum is zero-based, as stored by the callers.
         */
        private SourceLine getLine()
        {
            if (_cachedLine != null)
                return _cachedLine;
            getSource();
            if (_cachedSource == null)
                return null;
            _cachedLine = _cachedSource.getLine(_lineNum);
            return _cachedLine;
        }

        void setColumn(int column)
        {
            _column = column;
        }

        /**
         * The line must still belong to its source. It may have been deleted since the message was
         * printed, and then the jump stops with an error before any pane moves.
         */
        SourceContents moveToColumn(boolean moveOutput) throws IDEError
        {
            // Find the file.
            if (getSource() == null || getLine() == null ||
                !getSource().getLines().contains(getLine()))
            {
                _ide.throwError("ErrorErrorLineGone");
            }

            // Move the output code.  (Do all of this stuff last in case
            // anything barfs up above.)
            super.moveTo(moveOutput);

            // Show the source code.
            SourceContents source = _ide.showCodeAt(getLine());
            source.moveToColumn(_column);
            return source;
        }

        void moveTo(boolean moveOutput) throws IDEError
        {
            moveToColumn(moveOutput).redraw();
        }

        /**
         * Returns "" until both source and line are cached, so printing an entry never triggers
         * loading the file.
         */
        public String toString()
        {
            if (_cachedSource == null || _cachedLine == null)
                return "";
            return "( " + getSource().getLines().indexOf(getLine()) + ", " +
                _column + " )" + getLine().toString();
        }
    }

    // An active output line that is a link to a FileSource, which will
    // be hilited when the line is shown.
    //
    private class FileColumnHiliteReference extends FileColumnReference {
        private int _length;

        FileColumnHiliteReference(int paneIndex, File f, int line,
            int column, int length, int outputIndex)
        {
            super(paneIndex, f, line, column, outputIndex);
            _length = length;
        }

        /**
         * Same jump as the base reference, then the highlight.
         */
        void moveTo(boolean moveOutput) throws IDEError
        {
            SourceContents src = super.moveToColumn(moveOutput);

            if (src == null)
                return;

            // Hilite the text.
            //
            try {
                // Highlighting failures are swallowed, so the jump itself still counts as done.
                src.hilite(1, 0, _length);
                src.redraw();
            } catch (Throwable th) {
            }
        }
    }

    // Add a file reference to the message queue.
    //
    void addFileReference(int paneIndex, File file, int line,
        int column, int length, String text)
    {
        synchronized (_output) {
            // Output the line.
            int outputnum = _output.size();
            // The printed line number is one-based; line is passed on zero-based. Example: line 9
            // prints "(10)".
            addLine(file.getPath() + " (" + (line + 1) + "):" + text);

            OutputContents outputContents =
                (OutputContents) _ide.getWindowManager().findContents("Output");
            if (outputContents == null)
                return;

            // Create a reference to the source line.
            FileColumnHiliteReference message =
                new FileColumnHiliteReference(paneIndex, file, line,
                    column, length, outputnum);
            _activeOutput.addElement(message);
        }
    }

    // Clear all the active output messages.
    //
    void clearActiveOutput()
    {
        // Only the references are dropped; the output text stays.
        _activeOutput = new Vector();
        _activeOutputIndex = -1;
        _currentOutput = null;
    }

    // RAPC error messages may point into a temporary "\rapc_....dir\"
    // directory.  This method strips that prefix off.
    // If it can't parse things right, it leaves the filename untouched.
    //
    String stripTmpDir(String fileName)
    {
        // Example: in "C:\rapc_12345678.dir\x!y" the prefix is at 2 and ".dir\" at 16. The
        // difference is 14, so the result is "x:y", taken from index 21.
        int prefixIndex = fileName.indexOf("\\rapc_");
        if (prefixIndex == -1)
            return fileName;

        int dirIndex = fileName.indexOf(".dir\\");
        if (dirIndex == -1)
            return fileName;

        // The text between "\rapc_" and ".dir\" must be exactly 8 characters (14 minus the 6 of
        // "\rapc_"). Any other length leaves the name unchanged.
        if (dirIndex - prefixIndex != 14)
            return fileName;

        // Cut out the temporary directory and turn any '!' back into ':'.
        return fileName.substring(dirIndex + 5).replace('!', ':');
    }

    // Scan the output messages and list the things that look like error messages.
    //
    void parseErrorMessages()
    {
        // Build a vector filled with file/line number references.
        //
        synchronized(_output) {
            OutputContents outputContents =
                (OutputContents) _ide.getWindowManager().findContents("Output");
            if (outputContents == null)
                return;

            // The most recent parsed error, so that a following caret line can set its column.
            FileColumnReference lastError = null;

            for(int outputIndex = 0; outputIndex < _output.size(); ++outputIndex) {

                String line = (String) _output.elementAt(outputIndex);

                // These messages often have a carrat pointing to some place;
                // parse this out because we really want to be here.
                int caret = line.indexOf('^');
                // Only a line whose last character is '^' counts. The caret's index becomes the
                // column: "    ^" gives column 4. The caret line itself then fails to parse and is
                // skipped.
                if (caret + 1 == line.length() && lastError != null) {
                    lastError.setColumn(caret);
                }

                String strLine = (String) _output.elementAt(outputIndex);
                // Delimiters are returned as tokens, so "(", ")", ":" and "," can be matched
                // literally.
                StringTokenizer t = new StringTokenizer(strLine, ",():^", true);


                try {
                    String fileName = t.nextToken();
                    String tok = t.nextToken();

                    // Example: "C:\a.java:3:" splits into "C", ":", "\a.java", so the name is
                    // rebuilt as "C:\a.java".
                    if (fileName.length() == 1 && tok.equals(":")) {
                        // Windows paths show up as: "x" ":" something.
                        // Parse them out as a per-line token.
                        fileName += ":" + t.nextToken();
                        tok = t.nextToken();
                    }

                    fileName = stripTmpDir(fileName);

                    int columnNum = 0;
                    int lineNum;

                    // Form "name(line):Error!...". The token right after the ':' must equal
                    // "Error!" exactly.
                    if (tok.equals("(")) {
                        lineNum = Integer.parseInt(t.nextToken());
                        if (!t.nextToken().equals(")"))
                            continue;
                        if (!t.nextToken().equals(":"))
                            continue;
                        if (!t.nextToken().equals("Error!"))
                            continue;
                    }
                    else if (tok.equals(":")) {
                        // Form "name:line[,column]:". The column defaults to 0 when no ",column"
                        // part is present.
                        lineNum = Integer.parseInt(t.nextToken());
                        tok = t.nextToken();
                        if (tok.equals(",")) {
                            columnNum = Integer.parseInt(t.nextToken());
                            tok = t.nextToken();
                        }

                        if (!tok.equals(":"))
                            continue;
                    }
                    else {
                        continue;
                    }

                    File file = new File(fileName);

                    // It is what we thought it was.  Make it a reference
                    // to a real error.
                    lastError = new FileColumnReference(0, file, lineNum - 1, columnNum,
                        outputIndex);
                    // Parsed numbers are one-based; the reference stores lineNum - 1. References
                    // are appended to any already present.
                    _activeOutput.addElement(lastError);

                } catch (NoSuchElementException nsee) {
                    // Lines that run out of tokens or hold non-numeric numbers are not errors and
                    // are simply skipped.
                    continue;
                } catch (NumberFormatException nfe) {
                    continue;
                }
            }
            // Reset the active output index.
            _activeOutputIndex = -1;
        }
    }

    private ActiveOutput getActiveOutput(int i)
    {
        return (ActiveOutput) _activeOutput.elementAt(i);
    }

    // Send the output at the given line to the status window.
    //
    void printStatus(ActiveOutput output)
    {
        try {
            _ide.getWindowManager().setStatus(_output.elementAt(output.getOutputIndex()).toString());
        } catch (Throwable th) {
        }
    }

    // Move to the next output message in the active queue.
    //
    void editNextMessage() throws IDEError
    {
        // Punt if there are no active messages.
        //
        if (_activeOutput.size() == 0) {
            _ide.throwError("ErrorNoErrors");
        }

        // Increment the current output line index.
        //
        ++_activeOutputIndex;
        // Wraps from the last entry back to the first and tells the user.
        if (_activeOutputIndex >= _activeOutput.size()) {
            _ide.info("InfoErrorWrappedFirst");
            _activeOutputIndex = 0;
        }

        // Punt if the new output hit EOF.
        //
        if (_activeOutputIndex >= _activeOutput.size()) {
            // After the wrap the index is 0, so this is only reached when the list is empty.
            return;
        }

        // Jump.
        //
        ActiveOutput output = getActiveOutput(_activeOutputIndex);
        output.moveTo(true);
        printStatus(output);
        _currentOutput = output;
    }

    // Move to the previous output message in the active queue.
    //
    void editPreviousMessage() throws IDEError
    {
        // Punt if there are no active messages.
        //
        if (_activeOutput.size() == 0) {
            _ide.throwError("ErrorNoErrors");
        }

        // Decrement the current output line index.
        //
        --_activeOutputIndex;
        // Wraps from the first entry to the last and tells the user.
        if (_activeOutputIndex < 0) {
            _activeOutputIndex = _activeOutput.size() - 1;
            _ide.info("InfoErrorWrappedLast");
        }

        // Jump.
        //
        ActiveOutput output = getActiveOutput(_activeOutputIndex);
        output.moveTo(true);
        printStatus(output);
        _currentOutput = output;
    }

    // Move to a particular active output message.  (This is used when
    // the user double clicks on the output screen.)  Look up an error
    // message at a particular row in the output.
    //
    void showActiveOutput(int row) throws IDEError
    {
        // Find the error that precedes this row.
        //
        int closestIndex = -1;
        int errorIndex = -1;
        ActiveOutput closestOutput = null;

        // Picks the entry with the greatest output index not after row, so clicking a continuation
        // line selects the message above it. On equal indexes the earliest entry wins. A row
        // before every entry selects nothing.
        for(int i = 0; i < _activeOutput.size(); ++i) {
            ActiveOutput error = getActiveOutput(i);
            int index = error.getOutputIndex();
            if (index <= row) {
                if (index > closestIndex) {
                    closestOutput = error;
                    closestIndex = index;
                    errorIndex = i;
                }
            }
        }

        if (closestOutput != null) {
            // The output pane is left where the user clicked.
            closestOutput.moveTo(false);
            _currentOutput = closestOutput;
            _activeOutputIndex = errorIndex;
        }
    }

    // Constructor.
    //
    OutputMessages(IDE ide)
    {
        _output = new Vector();
        _activeOutput = new Vector();
        _activeOutputIndex = 0;
        _ide = ide;
    }

    // Notify the active outputs that a file source has been added.
    //
    void notifyFileSourceAdded(File f, FileSource source)
    {
        // Runs under the lock, because the parse and add methods append to _activeOutput under it.
        synchronized(_output) {
            for(int i = 0; i < _activeOutput.size(); ++i) {
                ((ActiveOutput) _activeOutput.elementAt(i)).notifyFileSourceAdded(f, source);
            }
        }
    }

    void setDumpBuildInfo(boolean on)
    {
        _dumpBuildInfo = on;
    }

    // Check to see if there is any active output.
    //
    boolean getHaveActiveOutput()
    {
        return (_activeOutput.size() != 0);
    }

    // Check to see if a particular location is an error line.
    //
    boolean isErrorAt(SourceLine line)
    {
        // Compares SourceLine identity. getLine may load the file to answer.
        return (_currentOutput instanceof FileColumnReference &&
            ((FileColumnReference) _currentOutput).getLine() == line);
    }

    // Delete all the output.
    //
    void clearOutput()
    {
        synchronized(_output) {
            // The pane is refreshed later on the Swing event thread, which may differ from the
            // caller's thread.
            clearActiveOutput();
            _output.clear();
            _outputUpdated = true;

            // Update the output.
            //
            SwingUtilities.invokeLater(new Runnable() {
                public void run()
                { updateOutput(); }});
        }
    }

    // Update output messages in the output screen.
    //
    void updateOutput()
    {
        OutputContents outputContents =
            (OutputContents) _ide.getWindowManager().findContents("Output");
        if (outputContents == null)
            return;

        try {
            outputContents.updateContents();
        } catch (IDEError idee) {
            _ide.error(idee);
        }
    }

    // Write a message from the build to the output pane, but only when
    // build info dumping is turned on.
    //
    void buildInfoLine(String res, Object word1, Object word2)
    {
        if (_dumpBuildInfo)
            addMessage(res, word1, word2);
    }

    // Print a message to the output pane.
    //
    void addMessage(String res, Object word1, Object word2)
    {
        addLine(Util.subst(_ide.getResource(res), word1, word2));
    }

    // Print a message to the output pane.
    //
    void addMessage(String res, Object word1)
    {
        addLine(Util.subst(_ide.getResource(res), word1));
    }

    // Print a message to the output pane.
    //
    void addMessage(String res)
    {
        addLine(_ide.getResource(res));
    }

    // Retrieve all the output.
    //
    Vector getOutput()
    {
        // Returns a copy, so callers can iterate without holding the lock while other threads keep
        // adding lines.
        synchronized(_output) {
            Vector v = new Vector();

            for (int i = 0; i < _output.size(); ++i) {
                v.addElement(_output.elementAt(i));
            }

            return v;
        }
    }

    // Text printed so far that hasn't been terminated by a newline yet.
    //
    private String _lineSoFar = "";

    // Print a string to the output pane.  The string is broken up on end of lines.
    //
    void print(String line)
    {
        // Text after the last '\n' is held back until a later call completes the line. Example:
        // "a\nb" adds "a" and keeps "b".
        _lineSoFar += line;

        while (true) {
            int cr = _lineSoFar.indexOf('\n');
            if (cr == -1)
                return;

            line = _lineSoFar.substring(0, cr);
            _lineSoFar = _lineSoFar.substring(cr + 1);
            addLine(line);
        }
    }

    // Add a line to the output pane.
    //
    void addLine(Object line)
    {
        // Stores toString(), so _output only ever holds Strings, as parseErrorMessages and
        // printStatus assume.
        synchronized(_output) {
            _output.addElement(line.toString());
            _outputUpdated = true;
        }
    }

    // Get and reset the "output updated" status.
    //
    boolean getAndResetOutputUpdated()
    {
        // Reading and clearing under one lock means an update made between the two steps is never
        // lost.
        synchronized(_output) {
            boolean rc = _outputUpdated;
            _outputUpdated = false;
            return rc;
        }
    }

    // Write the output as an HTML page, error lines marked, and show it in the browser.
    //
    void generateErrorMessagesInBrowser()
    {
        try {
            File f = File.createTempFile("BuildErrors", ".html");
            f.deleteOnExit();
            java.io.PrintStream out = new java.io.PrintStream(new java.io.FileOutputStream(f));
            out.println("<html><head><title>" + _ide.getResource("TitleBuildErrors") + "</title></head><body><pre>");
            synchronized (_output) {
                for (int i = 0; i < _output.size(); i++) {
                    String line = _output.elementAt(i).toString();
                    String html = Util.replace(Util.replace(Util.replace(line, "&", "&amp;"), "<", "&lt;"), ">", "&gt;");
                    boolean error = line.toLowerCase().indexOf("error") != -1;
                    out.println(error ? "<b><font color=\"red\">" + html + "</font></b>" : html);
                }
            }
            out.println("</pre></body></html>");
            out.close();
            _ide.HTMLHelp(f.toURI().toString());
        }
        catch (java.io.IOException e) {
            Util.logError(e);
        }
    }
}
