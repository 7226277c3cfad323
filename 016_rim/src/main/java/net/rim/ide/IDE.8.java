package net.rim.ide;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.util.Date;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.SwingUtilities;

import net.rim.sdk.StringToLong;
import net.rim.tools.compiler.debug.DebugKey;

class IDE
implements VMConst
{
    // IDE and the windows manager.

    Bookmarks          _bookmarks = new Bookmarks(this);
    JavaBrowser        _browser;
    WindowManager      _windowManager = new WindowManager(this);
    private String     _homePath;
    private boolean    _isSecondInstance;

    private Object     _rcsWaiterSynch = new Object();
    private int        _rcsWaiterCount = 0;
    private boolean    _exitOnDebugDone;
    private boolean    _dumpCoverage;

    private Vector     _eventLog = new Vector();
    private boolean    _inRIMMode;
    private boolean    _supressNetLogs;
    private Hashtable  _excludeBrowsePackages;
    private Hashtable  _excludeBrowseClasses;
    private Hashtable  _excludeBrowseMembers;

    private Vector     _keys              = new Vector();

    static Vector      _objectCounters    = new Vector();

    private IDEProperties  _properties;


    static final class ProcessHandler
    {
        Process   _process;

        public ProcessHandler( Process p )
        {
            _process = p;
            process();
        }

        private void process()
        {
            // Reads and discards the child's output so the child cannot block on a full pipe;
            // polls once a second while nothing is available.
            Thread read = new Thread(new Runnable() {

                public void run()
                {
                    InputStream in = _process.getInputStream();
                    if (in == null)
                        return;
                    byte[] block = new byte[2048];
                    try {
                        while (true) {
                            while (in.available() > 0) {
                                int len = in.read(block, 0, block.length);
                                if (len <= 0)
                                    return;
                            }
                            Util.sleep(1000);
                        }
                    } catch (Throwable t) { }
                }
            });


            Thread monitor = new Thread(new Runnable() {
                public void run()
                {
                    // exitValue throws IllegalThreadStateException while the process runs, so this
                    // yields and retries until exit. Any other failure also ends the watch, and
                    // the reference is then cleared.
                    while (true) {
                        try {
                            _process.exitValue();
                            break;
                        } catch (IllegalThreadStateException x) {
                            Util.threadYield();
                        } catch (Throwable t) {
                            break;
                        }

                    }
                    _process = null;
                }
            });

            read.start();
            monitor.start();
        }
    }




    //-----------------------------------------------------------------
    //
    //  Listeners
    //
    //-----------------------------------------------------------------

    class LogButtonClick implements ActionListener
    {
        private String  _name;

        LogButtonClick( String name )
        {
            _name = name;
        }

        public void actionPerformed( ActionEvent e )
        {
            logEvent("Button click: " + _name);
        }
    }

    //-----------------------------------------------------------------
    //
    //  New file template and loading options
    //
    //-----------------------------------------------------------------

    /** Set how new java files are populated with data */
    void setNewJavaFileTemplate( String template )
    {
        getProperties().putStringProperty("NewJavaFileTemplate", template);
    }

    /** Fetch user's defined template to be used when creating new java files */
    String getNewJavaFileTemplate()
    {
        String name = "NewJavaFileTemplate";
        String template = getProperties().getStringProperty(name);
        // A missing or empty template is replaced by a default using $package and $class and
        // stored back, so later reads find it.
        if ((template == null) || (template.length() == 0)) {
            template =
                "package $package;\n\n" +
                "class $class\n" +
                "{\n" +
                "}";
            getProperties().putStringProperty(name, template);
        }
        return template;
    }

    boolean getAutoLoadEnabled()
    {
        // Second instances of the IDE don't auto-load.

        if (_isSecondInstance)
            return false;

        // Always autoload if we're in the middle of a batch run.

        if (inBatchMode())
            return true;

        // Otherwise return whether the user allows auto-loading.

        return !getProperties().getBoolProperty("AutoLoadDisabled");
    }


    boolean getModalClassLoad()
    {
        return getProperties().getBoolProperty("ModalClassLoad", true);
    }

    boolean getLoadDebugInfoOnStartup()
    {
        return getProperties().getBoolProperty("LoadDebugInfoOnStartup", true);
    }

    /** Reports whether a component is enabled. */

    private interface ComponentEnabler
    {
        boolean isEnabled();
    }

    //-----------------------------------------------------------------
    //
    //  Get the bookmark pane
    //
    //-----------------------------------------------------------------

    Bookmarks getBookmarks()
    {
        return _bookmarks;
    }

    JavaBrowser getBrowser()
    {
        return _browser;
    }

    //-----------------------------------------------------------------
    //
    //  Various notifications
    //
    //-----------------------------------------------------------------

    void notifyBookmarksChanged()
    {
        // The Bookmarks pane is refreshed only if it is open; a window manager failure is reported
        // through error rather than thrown.
        WindowContents bookmarks = _windowManager.findContents("Bookmarks");
        if (bookmarks != null)
            bookmarks.update();
        try {
            _windowManager.updateBookmarks();
        } catch (IDEError idee) {
            error(idee);
        }
    }

    /** Returns the bookmark drop-down as a JComboBox. */
    JComboBox getBookmarkDropDown()
    {
        return _bookmarks.getComboBox();
    }

    /** Returns the simulator drop-down as a JComboBox. */
    JComboBox getSimulatorDropDown()
    {
        return SimulatorOptions.getSimulatorComboBox();
    }

    void notifyBookmarkSelected( Bookmark mark )
    {
        _bookmarks.notifyBookmarkSelected(mark);
    }

    void notifyBookmarkSelected( SourceLine src )
    {
        _bookmarks.notifyBookmarkSelected(src);
    }

    //-----------------------------------------------------------------
    //
    //  Code-cov related things
    //
    //-----------------------------------------------------------------

    void programRanForAWhile()
    {
        getDebugAPI().programRanForAWhile();
    }


    //-----------------------------------------------------------------
    //
    //  Callbacks from the debugee
    //
    //-----------------------------------------------------------------

    void debugeeStarted()
    {
        if (_dumpCoverage) {
            // Queued on the event thread: dumps coverage to standard output, kills the debugee,
            // and exits with 0 even if the dump or kill fails.
            SwingUtilities.invokeLater(new Runnable() {
                public void run()
                {
                    try {
                        getDebugAPI().dumpCoverageData(System.out);
                        getDebugAPI().killDebugee();
                    } catch (IDEError idee) {}
                    System.exit(0);
                }
            });
        }
    }

    void doneDebugging()
    {
        if (_exitOnDebugDone)
            menuFileExit();
    }

    //-----------------------------------------------------------------
    //
    //  Memory checking
    //
    //-----------------------------------------------------------------

    void printMemoryDiags( PrintStream out )
    {
        final long  mb = 1024 * 1024;
        Runtime     rt = Runtime.getRuntime();

        // Sorted, then listed under the same lock registerObjectCounter takes.
        Util.stringSort(_objectCounters);
        synchronized (_objectCounters) {
            for (int i = 0; i < _objectCounters.size(); ++i)
                out.println(((ObjectCounter)_objectCounters.elementAt(i)).getMemoryDiags());
        }

        _browser.printMemoryDiags(out);

        out.println("MaxMemory: " + rt.maxMemory() / mb + "Mb");
        out.println("FreeMemory: " + rt.freeMemory() / mb + "Mb");
        out.println("TotalMemory: " + rt.totalMemory() / mb + "Mb");
    }

    //-----------------------------------------------------------------
    //
    //  Error diagnosis
    //
    //-----------------------------------------------------------------

    private long calcHash( String s )
    {
        // Splits on whitespace, colons and parentheses, then drops one-character tokens and
        // integer tokens, so traces that differ only in line numbers hash alike. For example, "at
        // a.B.c(B.java:120)" keeps "at", "a.B.c" and "B.java" and drops "120".
        StringTokenizer t = new StringTokenizer(s, " \t\r\n:()");
        StringBuffer    sb = new StringBuffer();

        while (t.hasMoreTokens()) {
            String tok = t.nextToken();
            if (tok.length() == 1)
                continue;
            try {
                Integer.parseInt(tok);
            } catch (NumberFormatException nfe) {
                sb.append(tok);
            }
        }

        return StringToLong.hash(sb.toString());
    }

    static void registerObjectCounter( ObjectCounter counter )
    {
        synchronized (_objectCounters) {
            _objectCounters.add(counter);
        }
    }

    boolean swingError( String error )
    {
        // Substring match: a trace containing any entry counts as a Swing error.
        for (int i = swingErrors.length - 1; i >= 0; --i) {
            if (error.indexOf(swingErrors[i]) != -1)
                return true;
        }
        return false;
    }

    /** Writes a report about the throwable; returns the path of the report page
      * when fatal, null for known Swing errors. */
    String diagnoseError( boolean fatal, String type, Throwable e )
    {
        File     netLog = null;
        String   netDir = null;
        String   file = null;
        JDialog  dlg = null;

        // Free some memory first so the report can be built.

        if (e instanceof OutOfMemoryError) {
            // Runs at top priority while emergency memory is released and collected, so the report
            // built next has room. The finally restores the caller's priority even if freeing
            // fails.
            int prio = Thread.currentThread().getPriority();
            try {
                Thread.currentThread().setPriority(Thread.MAX_PRIORITY);
                freeEmergencyMemory();
                System.gc();
            } finally {
                Thread.currentThread().setPriority(prio);
            }
        }

        // Any Throwable while building or writing the report is swallowed. Because file is
        // assigned before the debug page is written, a failure while writing it still returns that
        // path.
        try {
            ByteArrayOutputStream  bo = new ByteArrayOutputStream();
            PrintStream            bout = new PrintStream(bo);

            bout.println(type);
            bout.println();

            try {
                // The shared log directory is used only in RIM mode with net logs not suppressed.
                // If it cannot be found, the report carries a request to report the error and
                // nothing is copied.
                if (_inRIMMode && !_supressNetLogs) {
                    netDir = "\\\\crashlogs.example\\share\\IDECrashLogs";
                    if (!new File(netDir).exists()) {
                        bout.println("Please report this error!");
                        netDir = null;
                    }
                }
            } catch (Throwable th) {}

            if (e instanceof OutOfMemoryError) {
                long totalMemory = Runtime.getRuntime().totalMemory();
                int  meg = 1024 * 1024;
                // Rounds the total heap up to whole megabytes and suggests 32 more. For example, a
                // heap of 200.5 MB gives 201, so the hint reads -Xmx233M.
                totalMemory = (totalMemory + meg - 1) / meg;
                bout.println("Out of memory: Try using -Xmx" + (totalMemory + 32) + "M");
                bout.println();
            }

            e.printStackTrace(bout);
            String traceBack = bo.toString();
            // A known Swing error returns null before the wait dialog appears or any file is
            // written.
            if (swingError(traceBack))
                return null;

            // The wait dialog covers the main frame and is disposed in the finally, whatever
            // fails.
            dlg = new JDialog();
            dlg.setTitle("Exception being reported. Please wait");
            dlg.setBounds(getFrame().getBounds());
            dlg.show();

            try {
                bout.println();
                printMemoryDiags(bout);
            } catch (Throwable th) {}

            bout.println();
            bout.println("time");
            bout.println("    " + new Date(System.currentTimeMillis()).toString());
            bout.println();

            // Each optional section is wrapped on its own, so a failure such as no open source
            // window drops only that section.
            try {
                SourceContents source = _windowManager.getTopMostSource();
                bout.println("Active source: " + source.getSource().getFile());
                bout.println("Active line: " + source.getCurrentLine());
                bout.println("Active column: " + source.getCurrentColumn());
            } catch (Throwable th) {}

            bout.println();
            bout.println("Java version");
            bout.println("    " + System.getProperty("java.version").toString());
            bout.println();

            bout.println("p4 info");
            String simPath = Util.replaceEnvVars(getSimulatorPath()) + "\\..\\ide";
            simPath = Util.getCanonicalFile(new File(simPath)).getPath();
            Vector p4logs = new Vector();
            runCommandGetOutput("p4.exe info", p4logs);
            runCommandGetOutput("p4.exe have " + simPath + "\\net\\rim\\ide\\...", p4logs);
            for (int i = 0; i < p4logs.size(); ++i)
                bout.println("    " + p4logs.elementAt(i).toString());
            bout.println();

            bout.println("Event log");
            for (int i = 0; i < _eventLog.size(); ++i)
                bout.println("    " + _eventLog.elementAt(i).toString());
            bout.println();

            _properties.store(bout, "Settings file");

            // Copy the report to the shared log directory, keyed by the trace's hash.

            if (netDir != null) {
                // The trace hash names the shared log file, so repeats of one failure collide on
                // the same name.
                long hash = calcHash(traceBack);
                netLog = new File(netDir + "\\" + Long.toHexString(hash) + ".log");
                // A repeat of a known hash goes into the Duplicates subdirectory as hash-i.log,
                // using the first free i. Once i passes 100 the report is not copied, so each hash
                // keeps at most 101 duplicates.
                if (netLog.exists()) {
                    netDir = netDir + File.separator + "Duplicates";
                    int i = 0;
                    while (true) {
                        netLog = new File(netDir + File.separator + Long.toHexString(hash) + "-" + i + ".log");
                        if (!netLog.exists()) {
                            if (i > 100)
                                netLog = null;
                            break;
                        }
                        i++;
                    }
                }
                if (netLog != null) {
                    PrintStream nout = new PrintStream(new FileOutputStream(netLog));
                    bo.writeTo(nout);
                    nout.close();
                }
            }

            bo.writeTo(System.out);
            System.out.println();

            // Only fatal errors get the HTML page in the home directory; every reported error is
            // echoed to standard output above.
            if (fatal) {
                file = _homePath + File.separator + "debug.html";
                PrintStream fout = new PrintStream(new FileOutputStream(file));
                fout.println("<html><head>");
                fout.println("</head>");
                fout.println("<pre>");
                fout.println();
                bo.writeTo(fout);
                fout.println("</pre>");
                fout.println("</html>");
                fout.close();
            }

            bout.close();
        } catch (Throwable x) {
        } finally {
            if (dlg != null)
                dlg.dispose();
        }
        return file;
    }

    void logEvent( Object event )
    {
        final int MAX_EVENTS = 300;
        if (event == null) event = "null";
        _eventLog.addElement(event.toString());
        // Keeps only the latest 300 entries, dropping the oldest first; a null event is logged as
        // "null".
        while (_eventLog.size() > MAX_EVENTS)
            _eventLog.removeElementAt(0);
    }

    // Kind of a flakey way to do this, but better than nothing.

    boolean excludeBrowsePackage( String packageName )
    {
        return (_excludeBrowsePackages.get(packageName) != null);
    }

    boolean excludeBrowseClass( String packageName, String className )
    {
        // The lookup key is the package and class names joined with no separator.
        return (_excludeBrowseClasses.get(packageName + className) != null);
    }

    /**
     * An excluded package or class excludes all its members. Otherwise the key is package plus
     * class, then "." and the field name when given, then the overload text when given.
     */
    boolean excludeBrowseMember( String packageName, String className, String fieldName, String overload )
    {
        if (excludeBrowsePackage(packageName))
            return true;
        if (excludeBrowseClass(packageName, className))
            return true;
        StringBuffer fullName = new StringBuffer();
        fullName.append(packageName);
        fullName.append(className);
        if (fieldName != null) {
            fullName.append('.');
            fullName.append(fieldName);
        }
        if (overload != null)
            fullName.append(overload);
        if (_excludeBrowseMembers.get(fullName.toString()) != null)
            return true;
        return false;
    }

    String keyOptionName( int key )
    {
        return "AllowBrowsingForKey" + Util.rawHex(key, 8);
    }

    boolean getAllowKey( int key )
    {
        // Keys 0 and -1 are always allowed.

        if (key == 0)
            return true;

        if (key == -1)
            return true;

        String  keyStr = keyOptionName(key);

        // In RIM mode a key with no stored setting is allowed; otherwise the stored boolean
        // decides.
        if (_inRIMMode && !_properties.propertyExists(keyStr))
            return true;
        else
            return getProperties().getBoolProperty(keyStr);
    }

    void setAllowKey( int key, boolean allow )
    {
        getProperties().putBoolProperty(keyOptionName(key), allow);
    }

    void addKey( Object key )
    {
        // indexOf compares with equals, so an equal key is added only once.
        if (_keys.indexOf(key) == -1)
            _keys.addElement(key);
    }

    Vector getKeys()
    {
        return _keys;
    }

    /** Helper to convert key IDs to string */
    String keyName( int keyId )
    {
        // Searches the most recently added key first; an unknown id yields the UnknownKey
        // resource. Every element must be a DebugKey for the cast to hold.
        for (int i = _keys.size() - 1; i >= 0; --i) {
            DebugKey key = (DebugKey) _keys.elementAt(i);
            if (key.getId() == keyId)
                return key.getName();
        }
        return getResource("UnknownKey");
    }

    static final String[]   swingErrors;

    //-----------------------------------------------------------------
    //
    //
    //-----------------------------------------------------------------

    private class SplashScreenListener extends WindowAdapter
    {
        public void windowActivated( WindowEvent e )
        {
            // When the splash screen activates, focus passes to any open modal dialog so it stays
            // reachable.
            Component c = _windowManager.findModalDialog();
            if (c == null)
                return;
            c.requestFocus();
        }
    }

    private class RunCommandTask implements ProgressRunnable
    {
        Object  _synch = new Object();
        private String   _cmd;
        private int      _rc;
        private Process  _runningProcess;

        RunCommandTask( String cmd )
        {
            _cmd = cmd;
            // Stays -1 until the command has been waited on.
            _rc = -1;
        }

        /**
         * Destroys under _synch, the lock run holds while storing the process, so stop sees either
         * nothing to stop or the started process. Clearing the reference makes a second stop do
         * nothing.
         */
        public void stop()
        {
            synchronized (_synch) {
                if (_runningProcess == null)
                    return;
            _runningProcess.destroy();
            _runningProcess = null;
            }
        }

        public void run( Progress progress )
        throws IDEError
        {
            synchronized (_synch) {
                _runningProcess = runExternalCommand(_cmd, true, false);
            }
            _rc = waitForExternalCommand(_runningProcess);
            progress.done();
        }

        public int getReturnCode()
        {
            return _rc;
        }
    }

    private class StreamReader extends Thread
    {
        InputStream   _in;
        boolean       _done;
        Vector        _output;

        StreamReader( InputStream in, Vector output )
        {
            _in = in;
            _done = false;
            _output = output;
        }

        public void run()
        {
            // Holds the monitor for the whole read, so waitFor, being synchronized, either sees
            // _done or waits for the notify. Lines go to _output when one was given, else to the
            // build messages.
            synchronized (this) {
                BufferedReader  rdr = new BufferedReader(new InputStreamReader(_in));
                try {
                    while (true) {
                        String  line = rdr.readLine();
                        if (line == null)
                            break;
                        if (_output != null)
                            _output.addElement(line);
                        else
                            getBuildMessages().addLine(line);
                    }
                } catch (Throwable t) {}
                _done = true;
                notify();
            }
        }

        synchronized void waitFor()
        {
            if (_done)
                return;
            try {
                // An interrupt returns early even if reading has not finished.
                wait();
            } catch (InterruptedException x) {
                // Ignore
            }
        }
    }

    /** A class to handle the loading progress. */
    class LoadingTask
    implements  ProgressRunnable
    {

        public void stop()
        {
        }



        public void run( Progress progress )
        throws IDEError
        {
            // Starting at -1 makes the first pass adopt the current pending count as the peak.
            int maxPending = -1;
            // Progress is measured against the highest pending count seen, so the bar never moves
            // back when more work is queued. For example, a peak of 40 with 10 pending shows 30 of
            // 40. Polls every half second.
            while (_browser.isLoadingOrHavePendingUIUpdates()) {
                int pending = _browser.pendingCount();
                if (pending > maxPending)
                    maxPending = pending;
                progress.setProgress(maxPending - pending, maxPending);
                Util.sleep(500);
            }
        }
    }

    /** Runable to display information*/
    class InfoLater implements Runnable
    {
        Object  _msg;

        InfoLater( Object msg )
        {
            _msg = msg;
        }

        public void run()
        {
            // Focus is pushed before the dialog and popped after it, even if display throws.
            _windowManager.pushFocus();
            try {
                displayInfo(_msg.toString(), null);
            } finally {
                _windowManager.popFocus();
            }
        }
    }

    class ErrorLater implements Runnable
    {
        Object  _msg;

        ErrorLater( Object msg )
        {
            _msg = msg;
        }

        public void run()
        {
            _windowManager.pushFocus();
            try {
                errorDialog(_msg);
            } finally {
                _windowManager.popFocus();
            }
        }
    }

    //-----------------------------------------------------------------
    //
    //
    //-----------------------------------------------------------------

    static class RCSWaiter extends Thread implements Runnable
    {
        String              _cmd;
        File                _f;
        boolean             _isCheckout;
        boolean             _wasReadWrite;
        Process             _process;
        final IDE ide;

        RCSWaiter(
            IDE ide,
            String cmd,
            Process process,
            File f,
            boolean isCheckout,
            boolean wasReadWrite )
        {
            this.ide = ide;
            _cmd = cmd;
            _process = process;
            _f = f;
            _isCheckout = isCheckout;
        }

        public void run()
        {
            // The count is kept under _rcsWaiterSynch so only the first of overlapping waiters
            // pushes focus and only the last pops it. Concurrent commands therefore produce one
            // push/pop pair, queued on the event thread in that order.
            synchronized (ide._rcsWaiterSynch) {
                if (ide._rcsWaiterCount == 0) {
                    SwingUtilities.invokeLater(new Runnable() {
                        public void run()
                        {
                            ide._windowManager.pushFocus();
                        }
                    });
                }
                ++ide._rcsWaiterCount;
            }

            int rc = ide.waitForExternalCommand(_process);

            synchronized (ide._rcsWaiterSynch) {
                --ide._rcsWaiterCount;
                if (ide._rcsWaiterCount == 0) {
                    SwingUtilities.invokeLater(new Runnable() {
                        public void run()
                        {
                            ide._windowManager.popFocus();
                        }
                    });
                }
            }

            // A checkout that exits with 0 but leaves the file unwritable is also reported as a
            // failure.
            if ((rc != 0) || (_isCheckout && !_f.canWrite()))
                SwingUtilities.invokeLater(new Runnable() {
                    public void run()
                    {
                        ide._windowManager.pushFocus();
                        try {
                            String action;

                            if (_isCheckout)
                                action = "check out";
                            else
                                action = "check in";
                            ide.displayInfo("Unable to " + action + " " + _f + "\n(Command: " + _cmd + ")", null);
                        } finally {
                            ide._windowManager.popFocus();
                        }
                    }
                });

            else
                // Let the open files pick up the state the command left on disk.
                ide.checkForStaleFiles();
        }
    }
}
