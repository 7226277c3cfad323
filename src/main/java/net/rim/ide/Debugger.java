/*
 * Runs a debugging session from the IDE side. It picks a transport from the CommunicationType
 * property, builds a DebugAPI over it, may start a simulator process, and then issues run and step
 * commands through DebugAPI, each with a DebugNotifier callback. The notifier subclasses chain
 * their programStopped and programRanForAWhile behaviour. A stop queues doUpdate on the Swing
 * event thread, which either continues the target again without user action or refreshes the
 * windows, status bar and title. The calls share _debugAPI, _transport and the _debugee process.
 * reset(String) must have built _debugAPI before startDebugger or any command runs, and
 * connectionBroken tears the session down and builds a fresh DebugAPI.
 */
package net.rim.ide;

import java.io.File;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.SwingUtilities;

import net.rim.tools.compiler.debug.DebugClassType;
import net.rim.tools.compiler.debug.DebugMethod;
import net.rim.tools.compiler.debug.DebugModule;

/**
 * Root class for debugging.
 */
class Debugger implements VMConst {

    /**
     * Built by reset(String) from the communication type and handed to the DebugAPI; debugBreakNow
     * interrupts the target through it directly.
     */
    private Transport _transport; // Current transport

    /**
     * Set by startDebugger to a UsualNotifier and passed to go, continue and the source-level
     * steps, so a stop after a long run raises the simulator and refreshes the title.
     */
    private DebugNotifier _notifier; // Procedure to call on debugging

    // events.

    private DebugNotifier _byteCodeNotifier; // Procedure to call on

    // debugging events
    // (bytecode).

    private DebugNotifier _noFocusFlipNotifier; // Procedure to call on

    // debugging events
    // (no focus flip).

    private Process _debugee; // Local simulator

    /**
     * Replaced on each reset(String) call, after the previous instance is finished with fini; it
     * stays null until the first such call.
     */
    private DebugAPI _debugAPI; // API to debugger backend

    private IDE _ide; // IDE root

    /**
     * Kept only when the configured controller command exists as a file; while it is null,
     * showSimulator raises the simulator with the focus flipper instead.
     */
    private String _fledgeController;

    /**
     * Set only when focusFlipper.exe exists in the IDE home directory; flipper runs it with a
     * window title as its single argument.
     */
    private String _focusFlipper;

    /**
     * Window title handed to the focus flipper when the simulator cannot be raised through the
     * controller.
     */
    private String _targetTitle;

    /**
     * While true, getSimulatorLaunch reports false, so no simulator process is started;
     * launchSimulator clears it before deciding.
     */
    private boolean _attachToExisting = false;

    /**
     * Indexed [covered][current][brk]. covered is 0, 1 or 2 as returned by isCoveredIndex, current
     * is 0 or 1, and brk is 0 for no break, 1 for a disabled break and 2 for an enabled one; init
     * fills all 18 slots.
     */
    private ImageIcon[][][] _executionIcons = new ImageIcon[3][2][3];

    private ImageIcon _imageError;

    private ImageIcon _imageErrorBrk;

    private ImageIcon _imageBrk;

    private ImageIcon _imageDisabledBrk;

    /**
     * Set by connectCancelled and cleared only by the no-argument reset, not by reset(String).
     */
    private boolean _connectCancelled;

    /**
     * Shared by every instance: the constructor adds one and finalize subtracts one, so the
     * counter tracks Debugger objects not yet finalized.
     */
    private static ObjectCounter _objectCounter = new ObjectCounter(
            "Debugger");

    public void finalize() throws Throwable {
        _objectCounter.count(-1);
        super.finalize();
    }

    Debugger(IDE ide) {
        _ide = ide;
        _objectCounter.count(1);
    }

    /**
     * Resolves the optional helper executables and loads every icon; getExecutionIcon reads the
     * table filled here, so this must run before any icon is requested.
     */
    void init(String targetTitle) {
        _targetTitle = targetTitle;
        File f = new File(_ide.getHomePath() + File.separator + "focusFlipper.exe");
        if (f.exists()) _focusFlipper = f.getPath();
        f = new File(_ide.getFledgeControllerCommand());
        if (f.exists()) _fledgeController = f.getPath();
        _imageError = _ide.createImageIcon("error.gif"); //$NON-NLS-1$
        _imageErrorBrk = _ide.createImageIcon("errorbrk.gif"); //$NON-NLS-1$
        _imageBrk = _ide.createImageIcon("brk.gif"); //$NON-NLS-1$
        _imageDisabledBrk = _ide.createImageIcon("disbrk.gif"); //$NON-NLS-1$

        // executionIcons[covered][current][brk]
        _executionIcons[0][0][0] = _ide.createImageIcon("unone.gif"); //$NON-NLS-1$
        _executionIcons[0][0][1] = _ide.createImageIcon("udisbrk.gif"); //$NON-NLS-1$
        _executionIcons[0][0][2] = _ide.createImageIcon("ubrk.gif"); //$NON-NLS-1$
        _executionIcons[0][1][0] = _ide.createImageIcon("uip.gif"); //$NON-NLS-1$
        _executionIcons[0][1][1] = _ide.createImageIcon("udisbrkip.gif"); //$NON-NLS-1$
        _executionIcons[0][1][2] = _ide.createImageIcon("ubrkip.gif"); //$NON-NLS-1$

        _executionIcons[1][0][0] = _ide.createImageIcon("cnone.gif"); //$NON-NLS-1$
        _executionIcons[1][0][1] = _ide.createImageIcon("cdisbrk.gif"); //$NON-NLS-1$
        _executionIcons[1][0][2] = _ide.createImageIcon("cbrk.gif"); //$NON-NLS-1$
        _executionIcons[1][1][0] = _ide.createImageIcon("cip.gif"); //$NON-NLS-1$
        _executionIcons[1][1][1] = _ide.createImageIcon("cdisbrkip.gif"); //$NON-NLS-1$
        _executionIcons[1][1][2] = _ide.createImageIcon("cbrkip.gif"); //$NON-NLS-1$

        // Row 2 is picked when no coverage applies; it reuses the plain break icons, so lines look
        // as they would with coverage off.
        _executionIcons[2][0][0] = _ide.getNoIcon();
        _executionIcons[2][0][1] = _imageDisabledBrk;
        _executionIcons[2][0][2] = _imageBrk;
        _executionIcons[2][1][0] = _ide.createImageIcon("ip.gif"); //$NON-NLS-1$
        _executionIcons[2][1][1] = _ide.createImageIcon("disbrkip.gif"); //$NON-NLS-1$
        _executionIcons[2][1][2] = _ide.createImageIcon("brkip.gif"); //$NON-NLS-1$

    }

    /**
     * Kills a simulator that this debugger started. A WaitForDebugeeThread that is still waiting
     * on it then returns from waitFor and schedules connectionBroken.
     */
    void fini() {
        if (_debugee != null) {
            _debugee.destroy();
            _debugee = null;
        }
    }

    void setAttachToExisting(boolean on) {
        _attachToExisting = on;
    }

    DebugAPI getDebugAPI() {
        return _debugAPI;
    }

    /**
     * Starts the flipper and blocks until it exits; any failure, including a missing executable,
     * is swallowed.
     */
    private void flipper(String arg) {
        try {
            Process p = Runtime.getRuntime().exec(_focusFlipper + " "
                                                          + arg);
            p.waitFor();
        } catch (Throwable e) {
        }
    }

    /**
     * Raising through the controller needs both a session name from the DebugAPI and a controller
     * path; an IDEError from either step also falls back to the flipper.
     */
    private void showSimulator() {
        try {
            String sessionName = _debugAPI.getSimulatorSessionName();

            // Raise the simulator through the controller when we have
            // a session name and a controller, otherwise flip focus
            // by window title.
            if (sessionName != null && _fledgeController != null) {
                // Example: session "Sim 1" gives the command <controller> /session="Sim 1"
                // /execute=RaiseWindow, with the name quoted so spaces survive.
                String cmd = _fledgeController + " /session=" + "\""
                + sessionName + "\"" + " /execute=RaiseWindow";
                _ide.runCommand(cmd);
            } else {
                flipper(_targetTitle);
            }
        } catch (IDEError idee) {
            flipper(_targetTitle);
        }
    }

    /**
     * Passes the IDE's own frame title to the flipper to bring the IDE window forward.
     */
    void jumpToFront() {
        flipper(_ide.getTitleFrame());
    }

    /**
     * Drops the resolved code locations of every source file the IDE knows, so they are resolved
     * again against newly loaded modules.
     */
    void clearSourceBreaksFromFiles() {
        Enumeration e = _ide.getSourceFiles();
        while (e.hasMoreElements()) {
            FileSource source = (FileSource) e.nextElement();
            source.unResolveLocations();
        }
    }

    boolean getConnectCancelled() {
        return _connectCancelled;
    }

    void connectCancelled() {
        _connectCancelled = true;
    }

    /**
     * Clears the cancel flag first, then rebuilds the transport and DebugAPI from the stored
     * CommunicationType property.
     */
    void reset() {

        _connectCancelled = false;
        reset(_ide.getProperties().getStringProperty("CommunicationType")); //$NON-NLS-1$
    }

    /**
     * Only serial types are probed. For example, "COM1" becomes "com1" and goes to
     * TransportSerial.canOpen, while socket and USB types report true without any check.
     */
    boolean enableAttach(String commType) {
        commType = commType.toLowerCase();
        if (commType.startsWith("com")) {
            return TransportSerial.canOpen(commType);
        }
        return true;
    }

    /**
     * Matching is on the lowercased type: "com3" gives a serial transport, "usb..." a USB one, and
     * anything else, including an empty string, a socket transport.
     */
    void reset(String commType) {

        // The old DebugAPI is finished before the new transport is made; TransportUSB is then
        // given that finished instance, because the new DebugAPI is only built afterwards.
        if (_debugAPI != null) _debugAPI.fini();
        commType = commType.toLowerCase();
        if (commType.startsWith("com")) {
            _transport = new TransportSerial(commType);
        } else {
            if (commType.startsWith("usb") || commType.startsWith("USB")) {
                _transport = new TransportUSB(commType, _debugAPI);
            } else {
                _transport = new TransportSocket();
            }
        }

        // Breakpoints are restored into each new DebugAPI as soon as it exists, so they carry over
        // across resets and reconnects.
        _debugAPI = new DebugAPI(_ide, _transport);
        _debugAPI.restoreBreakpoints();
    }

    // Waits for the simulator process started via runtime.exec() to
    // exit, then tears down the debugging session.
    static class WaitForDebugeeThread extends Thread {

        final Debugger debugger;

        private WaitForDebugeeThread(Debugger debugger) {
            this.debugger = debugger;
        }

        /**
         * Blocks on the process. Once it exits, _debugee is cleared and connectionBroken is handed
         * to the Swing thread because it updates windows; errors at either stage, including
         * interruption, are dropped.
         */
        public void run() {


            try {
                debugger._debugee.waitFor();
                debugger._debugee = null;
                SwingUtilities.invokeLater(new Runnable() {

                    public void run() {
                        try {
                            debugger.connectionBroken();
                        } catch (Throwable th) {

                        }
                    }
                });
            } catch (Throwable e) {

            }
        }

    }

    /**
     * Records that the program ran for a while. On the next stop it reports this to the IDE once
     * and clears the flag, so a stop without such a run reports nothing.
     */
    private class BaseNotifier
    implements DebugNotifier {

        boolean _programRanForAWhile = false;

        public void programStopped() {
            if (_programRanForAWhile) _ide.programRanForAWhile();
            _programRanForAWhile = false;
        }

        public void programRanForAWhile() {
            _programRanForAWhile = true;
        }
    }

    /**
     * Wakes a thread waiting on this notifier's monitor. Callers hold the monitor while issuing
     * the step, so the notify cannot arrive before wait releases the lock.
     */
    private class InitialNotifier
    extends BaseNotifier
    implements DebugNotifier {

        public void programStopped() {
            super.programStopped();
            synchronized (this) {
                notify();
            }
        }
    }

    /**
     * On each stop it queues doUpdate(true) without raising the simulator window; doUpdate uses it
     * for its own automatic continues.
     */
    private class NoFocusFlipNotifier
    extends BaseNotifier
    implements DebugNotifier {

        public void programStopped() {
            super.programStopped();
            updateAfterProgramExecution();
        }
    }

    /**
     * When the program has run for a while, it also raises the simulator and queues a title update
     * before setting the base flag.
     */
    private class UsualNotifier
    extends NoFocusFlipNotifier
    implements DebugNotifier {

        public void programRanForAWhile() {
            showSimulator();
            updateTitle(); // show running state in title
            super.programRanForAWhile();
        }
    }

    /**
     * After the usual stop handling, it activates the ByteCode window on the Swing thread so
     * bytecode stepping keeps that view in front.
     */
    private class ByteCodeNotifier
    extends UsualNotifier
    implements DebugNotifier {

        public void programStopped() {
            super.programStopped();
            SwingUtilities.invokeLater(new Runnable() {

                public void run() {
                    _ide.getWindowManager().activateWindow(
                            _ide.getWindowManager().findContents(
                            "ByteCode"));
                }
            });
        }
    }

    /**
     * Starts the simulator if one is configured and then begins debugging. The attach flag is
     * cleared first, so getSimCommand follows only the properties.
     */
    void launchSimulator()
    throws IDEError {

        // An already running simulator means a session exists, so even startDebugger is skipped.
        if (_debugee != null) {
            return;
        }
        _attachToExisting = false;
        String simCommand = getSimCommand();
        if (simCommand != null) {
            // The erase options run before the process starts, so the simulator comes up with a
            // wiped file system or NV store.
            if (_ide.getProperties().getBoolProperty("EraseFileSystem")) {
                _ide.menuFileEraseFilesystem();
            }
            if (_ide.getProperties().getBoolProperty("EraseNvStore")) {
                _ide.menuFileEraseNvStore();
            }

            // The process runs with the simulator path as its working directory and inherits the
            // environment, because the null environment argument passes none of its own.
            File path = new File(_ide.getSimulatorPath());
            try {
                // Start simulator process
                _debugee = Runtime.getRuntime().exec(simCommand, null,
                        path);
                // When the simulator exits, end the debugging session
                new WaitForDebugeeThread(this).start();
            } catch (Throwable e) {
                throw new IDEError(e);
            }
        }
        // Reached even when no command was produced, so the debugger still connects to a target
        // that is already running.
        startDebugger();
    }

    /**
     * Order matters here: the DebugAPI is initialised, real source files are registered and
     * modules loaded before any run command, and the notifiers exist before the first stop can
     * reach doUpdate.
     */
    void startDebugger()
    throws IDEError {

        _ide.getWindowManager().startDebugging();
        _ide.getDebugMessages().clearOutput();
        _ide.setOutputIndex(1);

        // Make sure debugger is initialized properly.
        _debugAPI.init();

        // Load source files.
        Enumeration e = _ide.getSourceFiles();
        while (e.hasMoreElements()) {
            FileSource source = (FileSource) e.nextElement();
            // Entries that are not real files are skipped because addSourceFile is handed a File
            // built from the path.
            if (source.getIsRealFile() == false) {
                continue;
            }
            _ide.addSourceFile(new File(source.getFilePath()));
        }

        _debugAPI.loadModules();

        // Allocate notifiers
        _notifier = new UsualNotifier();
        _byteCodeNotifier = new ByteCodeNotifier();
        _noFocusFlipNotifier = new NoFocusFlipNotifier();

        DebugNotifier initialNotifier = new InitialNotifier();
        // The monitor is taken before stepIntoByteCode so that InitialNotifier's notify, which
        // needs the same monitor, can only run once wait has released it; this thread blocks until
        // the first stop.
        synchronized (initialNotifier) {
            // break on startup if requested
            if (_ide.wantBreakOnStartup()) {
                _debugAPI.stepIntoByteCode(initialNotifier);
                try {
                    initialNotifier.wait();
                    update();
                } catch (InterruptedException ie) {
                    Util.logError(ie);
                }
            } else {
                // Without break-on-startup the target runs under the no-focus-flip notifier, so
                // this first run does not raise the simulator.
                _debugAPI.go(_noFocusFlipNotifier);
            }
            // Called on both paths while the notifier's monitor is still held.
            _ide.debugeeStarted();
        }
    }

    /**
     * Open files are saved first so a build or launch uses what is in the editors. With a
     * workspace, the workspace is saved and then built and launched, and a running build is
     * reported through throwError. Without one, the simulator is launched directly.
     */
    private void runApplication(boolean all)
    throws IDEError {
        // Always save current files so that we use the correct data.
        _ide.saveOpenFiles();
        WorkspaceFilesContents wrk = _ide
        .findWorkspaceFilesContents();

        // If there is a workspace, build and launch the workspace. Otherwise,
        // launch the simulator directly.
        if (wrk != null) {
            if (wrk.isBuilding()) {
                _ide.throwError("ErrorBuildInProgress"); //$NON-NLS-1$
            }
            wrk.save(false);
            wrk.buildAndLaunch(all);
        } else {
            launchSimulator();
        }

    }

    /*
     * Returns true if we will start the simulator for debugging.
     */
    boolean getSimulatorLaunch() {

        // Attaching overrides everything. Otherwise launching needs the SimulatorLaunch property
        // and a communication type not starting with "com"; this prefix test is case-sensitive,
        // unlike reset(String).
        if (_attachToExisting) return false;

        else return _ide.getProperties().getBoolProperty("SimulatorLaunch")
        && !_ide.getProperties().getStringProperty("CommunicationType").startsWith("com");
    }

    /***************************************************************************
     * Return simulator start command, Null if not checked or no command.
     * 
     * @return Simulator command.
     **************************************************************************/
    private String getSimCommand() {
        if (!getSimulatorLaunch()) {
            return null;
        }

        String cmd = _ide.getProperties().getStringProperty("SimulatorCommand");
        // An empty SimulatorCommand property counts as no command; otherwise environment variable
        // references in it are expanded before use.
        if (cmd.length() == 0) {
            return null;
        }
        return Util.replaceEnvVars(cmd);
    }

    /**
     * IDEError from building or launching is shown through the IDE and does not propagate to the
     * caller.
     */
    void go(boolean all)
    throws IDEError {
        try {
            runApplication(all);
        } catch (IDEError e) {
            _ide.error(e);
        }
    }

    /***************************************************************************
     * Return string describing where we are stopped.
     * 
     * @param where
     *            Current code location.
     * @return String describing where program is.
     **************************************************************************/
    private String getWhereString(DebugAddress where) {
        // Builds "Class.method [source text]", for example "Worker.run [count++;]". It returns an
        // empty string when the method or its class cannot be resolved, and leaves out the
        // bracketed part when the source cannot be loaded.
        DebugMethod method;
        method = _debugAPI.getDebugMethod(where);
        if (method == null) {
            return ""; //$NON-NLS-1$
        }

        DebugClassType cls;
        cls = _debugAPI.resolveClassType(method.getClassType());
        if (cls == null) {
            return ""; //$NON-NLS-1$
        }

        FileSource fileSource = null;
        try {
            fileSource = _debugAPI.getSourceLines(cls);
        } catch (IDEError e) {
        }

        // getLine is one-based, so 1 is subtracted to get the index for fileSource.getLine; the
        // source text is appended only for a resulting index above 0.
        int line = _debugAPI.getLine(method, where.getIP()) - 1;

        String rc = cls.getShortName() + "."
        + method.getDisplayName();

        if (fileSource != null) {
            if (line > 0) {
                rc += " [" + fileSource.getLine(line).getLine().trim() + "]";
            }
        }

        return rc;
    }

    /**
     * The DebugAPI status picks a resource prefix, which in most cases is also written to the
     * status bar. The title then becomes prefix, " - ", the current file name if any, " - ", and
     * the frame title. For example, status 133 with file "A.java" and frame "IDE" gives
     * "<TitlePrefixBreak> - A.java - IDE".
     */
    void doUpdateTitle(boolean programRan) {
        String title = ""; //$NON-NLS-1$

        switch (_debugAPI.getStatus()) {
        case 131:
            // Status 131 picks the caught or uncaught exception prefix and appends the object name
            // reported by the DebugAPI.
            boolean caught = _debugAPI.getExceptionCaught();
            String name = _debugAPI.getObjectName();
            if (caught) {
                title = _ide.getResource("TitlePrefixException") + " - " //$NON-NLS-1$
                + name;
            } else {
                title = _ide.getResource("TitlePrefixUncaughtException") //$NON-NLS-1$
                + " - " + name; //$NON-NLS-1$
            }
            _ide.getWindowManager().setStatus(title);
            break;
        case 132:
            title = _ide.getResource("TitlePrefixRunning"); //$NON-NLS-1$
            _ide.getWindowManager().setStatus(title);
            break;
        case 133:
            title = _ide.getResource("TitlePrefixBreak"); //$NON-NLS-1$
            _ide.getWindowManager().setStatus(title);
            break;
        case 134:
            title = _ide.getResource("TitlePrefixStep"); //$NON-NLS-1$
            _ide.getWindowManager().setStatus(title);
            break;
        case 135:
            name = _debugAPI.getObjectName();
            title = _ide.getResource("TitlePrefixNew") + " - " + name; //$NON-NLS-1$ //$NON-NLS-2$
            _ide.getWindowManager().setStatus(title);
            break;
        // Status 136 titles the window with the workspace name, plus its build configuration in
        // parentheses when the workspace is open, and leaves the status bar as it is.
        case 136:
            WorkspaceFilesContents wrk = _ide
            .findWorkspaceFilesContents();
            if (wrk == null) {
                title = _ide.getResource("TitlePrefixNoWorkspace"); //$NON-NLS-1$
            } else {
                title = wrk.getName();
                if (wrk.isOpen()) {
                    title += " (" + _ide.getBuildConfig(title) //$NON-NLS-1$
                    + ")"; //$NON-NLS-1$
                }
            }
            break;
        case 137:
            title = _ide.getResource("TitlePrefixModuleLoad"); //$NON-NLS-1$
            _ide.getWindowManager().setStatus(title);
            break;
        case 138:
            title = _ide.getResource("TitlePrefixInterrupt"); //$NON-NLS-1$
            _ide.getWindowManager().setStatus(title);
            break;
        case 139:
            title = _ide.getResource("TitlePrefixInterlacedSync"); //$NON-NLS-1$
            _ide.getWindowManager().setStatus(title);
            // Without a real run, only the status changes, so refreshes from update() do not print
            // the report again.
            if (!programRan) {
                break;
            }
            try {
                OutputMessages outputMessages = _ide
                .getDebugMessages();
                DebugAPI.InterlacedSyncInfo info = _debugAPI
                .getInterlacedSyncInfo();
                // Both objects are formatted as hex references and evaluated as expressions to get
                // their type names for the report.
                String x1, t1, x2, t2;
                x1 = Util.hexRef(info.o1);
                DebugExpression de1 = new DebugExpression(_ide,
                        x1, null);
                t1 = de1.getType().toString();
                x2 = Util.hexRef(info.o2);
                DebugExpression de2 = new DebugExpression(_ide,
                        x2, null);
                t2 = de2.getType().toString();
                outputMessages.addLine(_ide
                        .getResource("InterlacedSyncObjectHeading"));
                outputMessages.addObjectReference(info.o1, Util.subst(
                        _ide.getResource("InterlacedSyncObject"), "A",
                        x1, t1));
                outputMessages.addObjectReference(info.o2, Util.subst(
                        _ide.getResource("InterlacedSyncObject"), "B",
                        x2, t2));
                outputMessages.addLine(" ");
                // This thread's locations are listed as a2 against object B and a1 against A; the
                // other thread's follow as a4 against A and a3 against B.
                outputMessages.addLine(_ide
                        .getResource("InterlacedSyncThisThread"));
                outputMessages.addAddressReference(info.a2, Util.subst(
                        _ide.getResource("InterlacedSyncOn"), "B",
                        getWhereString(info.a2)));
                outputMessages.addAddressReference(info.a1, Util.subst(
                        _ide.getResource("InterlacedSyncOn"), "A",
                        getWhereString(info.a1)));
                outputMessages.addLine(" ");
                outputMessages.addLine(_ide
                        .getResource("InterlacedSyncOtherThread"));
                outputMessages.addAddressReference(info.a4, Util.subst(
                        _ide.getResource("InterlacedSyncOn"), "A",
                        getWhereString(info.a4)));
                outputMessages.addAddressReference(info.a3, Util.subst(
                        _ide.getResource("InterlacedSyncOn"), "B",
                        getWhereString(info.a3)));
            } catch (IDEError e) {
                _ide.error(e);
            }
            break;
        // Status 140 shares the interlaced-sync prefix but prints a different report: o1 is shown
        // as waited on, o2 as held, and a1 as the location.
        case 140:
            title = _ide.getResource("TitlePrefixInterlacedSync"); //$NON-NLS-1$
            _ide.getWindowManager().setStatus(title);
            if (!programRan) {
                break;
            }
            try {
                DebugAPI.InterlacedSyncInfo info = _debugAPI
                .getInterlacedSyncInfo();
                OutputMessages outputMessages = _ide
                .getDebugMessages();
                String x1, t1, x2, t2;
                x1 = Util.hexRef(info.o1);
                DebugExpression de1 = new DebugExpression(_ide,
                        x1, null);
                t1 = de1.getType().toString();
                x2 = Util.hexRef(info.o2);
                DebugExpression de2 = new DebugExpression(_ide,
                        x2, null);
                t2 = de2.getType().toString();
                outputMessages.addLine(_ide
                        .getResource("DangerousWaitHeading"));
                outputMessages.addObjectReference(info.o1, Util.subst(
                        _ide.getResource("DangerousWaitOn"), x1, t1));
                outputMessages.addObjectReference(info.o2, Util.subst(
                        _ide.getResource("DangerousWaitHolding"), x2,
                        t2));
                outputMessages.addAddressReference(info.a1, Util.subst(
                        _ide.getResource("DangerousWaitAt"),
                        getWhereString(info.a1)));
            } catch (IDEError e) {
                _ide.error(e);
            }
            break;
        case 142:
            title = _ide.getResource("TitlePrefixBeforeGC"); //$NON-NLS-1$
            _ide.getWindowManager().setStatus(title);
            break;
        case 143:
            title = _ide.getResource("TitlePrefixAfterGC"); //$NON-NLS-1$
            _ide.getWindowManager().setStatus(title);
            break;
        default:
            break;
        }
        // The separator is added for every status, so an unlisted status gives a title that starts
        // with " - ".
        title += " - "; //$NON-NLS-1$
        if (_ide.getCurrentFileName() == null
                || _ide.getCurrentFileName().length() == 0) {
            title += _ide.getTitleFrame();
        } else {
            title += _ide.getCurrentFileName() + " - " //$NON-NLS-1$
            + _ide.getTitleFrame();
        }
        _ide.getWindowManager().setTitle(title);
        _ide.getMenu().update();
    }

    /**
     * Raises a silent error while the target runs; it uses the same ErrorNotPaused message as
     * mustBePaused, though the two check different DebugAPI states.
     */
    void mustNotBeRunning()
    throws IDEError {

        if (_debugAPI.isRunning()) {
            throw new IDESilentError(_ide
                    .getResource("ErrorNotPaused")); //$NON-NLS-1$
        }
    }

    void mustBePaused()
    throws IDEError {

        if (!_debugAPI.isPaused()) {
            throw new IDESilentError(_ide
                    .getResource("ErrorNotPaused")); //$NON-NLS-1$
        }
    }

    /**
     * Unlike the two checks above, this reports through throwError with ErrorNotRunning.
     */
    void mustBeRunning()
    throws IDEError {

        if (!_debugAPI.isRunning()) {
            _ide.throwError("ErrorNotRunning"); //$NON-NLS-1$
        }
    }

    /***************************************************************************
     * Update display with specified code location.
     * 
     * @param address
     *            code location to display.
     **************************************************************************/
    SourceContents showCodeAt(DebugAddress address)
    throws IDEError {

        // Returns null when the DebugAPI rejects the location; otherwise it refreshes the display
        // and brings the updated source window, if any, to the front.
        if (!_debugAPI.setDisplayLocation(address)) {
            return null;
        }
        SourceContents window = _ide.getWindowManager()
        .updateDisplayLocation();
        if (window != null) {
            _ide.getWindowManager().activateWindow(window);
        }
        return window;
    }

    /***************************************************************************
     * Extract locations from active window.
     * 
     * @return all locations from active window.
     **************************************************************************/
    private DebugAddress[] getLocationsFromCursor()
    throws IDEError {

        // A source window may map the cursor line to several addresses. A bytecode window gives at
        // most one, and any other window gives null.
        _ide.getWindowManager().needActive();
        if (_ide.getWindowManager().getActiveContents() instanceof SourceContents) {

            return ((SourceContents) _ide.getWindowManager()
                    .getActiveContents()).getLocationsFromCursor();
        }
        if (_ide.getWindowManager().getActiveContents() instanceof ByteCodeContents) {
            DebugAddress where = ((ByteCodeContents) _ide
                    .getWindowManager().getActiveContents())
                    .getWhereFromCursor();
            if (where == null) {
                return null;
            }
            return new DebugAddress[] { where };
        }
        return null;
    }

    /***************************************************************************
     * Extract location from active window.
     * 
     * @return location of code under cursor.
     **************************************************************************/
    DebugAddress getWhereFromActiveWindow()
    throws IDEError {

        // For a source window the location comes from its FileSource, which can be null; for a
        // bytecode window it comes from the window itself, and other windows give null.
        _ide.getWindowManager().needActive();
        if (_ide.getWindowManager().getActiveContents() instanceof SourceContents) {
            FileSource source = ((SourceContents) _ide
                    .getWindowManager().getActiveContents())
                    .getSource();
            if (source == null) {
                return null;
            }
            return source.getWhere();
        }
        if (_ide.getWindowManager().getActiveContents() instanceof ByteCodeContents) {
            return ((ByteCodeContents) _ide.getWindowManager()
                    .getActiveContents()).getWhere();
        }
        return null;
    }

    /**
     * Steps one bytecode and blocks the calling thread until the InitialNotifier reports the stop,
     * using the same lock-before-step order as startDebugger.
     */
    void stepOneInstruction()
    throws IDEError {
        DebugNotifier initialNotifier = new InitialNotifier();
        synchronized (initialNotifier) {
            _debugAPI.stepIntoByteCode(initialNotifier);
            try {
                initialNotifier.wait();
            } catch (InterruptedException ie) {
                Util.logError(ie);
            }
        }
    }

    void debugSetNext()
    throws IDEError {
        // Security and pause are checked first, then the view is moved to frame 0 and refreshed,
        // so the cursor is read against the innermost frame.
        _debugAPI.notSecure();
        mustBePaused();
        _debugAPI.setFrame(0);
        update();

        DebugAddress[] where = getLocationsFromCursor();

        // The user is asked before the cursor addresses are checked; declining leaves the program
        // counter untouched.
        if (!_ide.askYesNoDialog(_ide
                .getResource("QuestionSetNext"), "AnswerSetNextYes")) {
            return;
        }

        if (where == null || where.length == 0) {
            _ide.throwError("ErrorNoCodeAtCursor"); //$NON-NLS-1$
        }
        if (where.length > 1) {
            _ide.throwError("ErrorMultipleCodeAtCursor"); //$NON-NLS-1$
        }

        // If paused at the beginning of a method then we need pass over
        // the method setup code.
        if (_debugAPI.currOpcodeIsEnter()) {
            stepOneInstruction();
        }

        // The program counter is moved first and the display follows it, then an update is queued
        // to redraw.
        _debugAPI.setWhere(where[0]);
        _debugAPI.setDisplayLocation(where[0]);
        update();

    }

    void debugBreakNow()
    throws IDEError {
        mustBeRunning();

        // The resulting stop arrives through whichever notifier the running command was given.
        _transport.interrupt();

    }

    void debugGo()
    throws IDEError {

        // The IP proxy is started before either path, so it is running whether a new session
        // begins or a paused one resumes.
        _ide.launchIPProxy();
        // Two cases are covered here
        // if not in debugger automatically save files and
        // start debugging
        // if in the debugger continue debugging.
        if (!_ide.inDebugger()) {
            go(false);
        } else {
            mustBePaused();
            _debugAPI.go(_notifier);
        }

    }

    /**
     * Asks for confirmation only when this debugger started the simulator process; declining
     * returns false and leaves the session running, otherwise the session is stopped and true is
     * returned.
     */
    boolean stopSimulator()
    throws IDEError {

        // stop existing simulator
        if (_debugee != null) {
            if (!_ide.askYesNoDialog(_ide
                    .getResource("QuestionLoseFilesystem"),
                    "AnswerLoseFileSystemYes")) {
                return false;
            }
        }
        // stop it.
        debugStop();
        return true;
    }

    /**
     * Kills any simulator process that was started, then tears down the session whether or not a
     * process existed.
     */
    private void debugStop()
    throws IDEError {
        if (_debugee != null) {
            _debugee.destroy();
            _debugee = null;
        }
        connectionBroken();
    }

    void debugContinue()
    throws IDEError {
        mustBePaused();
        _debugAPI.continUe(_notifier);
    }

    void debugOver()
    throws IDEError {
        mustBePaused();

        // The step granularity follows the active window: a bytecode window steps bytecodes under
        // the bytecode notifier, any other window steps source lines.
        if (_ide.getWindowManager().getActiveContents() instanceof ByteCodeContents) {
            _debugAPI.stepOverByteCode(_byteCodeNotifier);
        } else {
            _debugAPI.stepOverSource(_notifier);
        }
    }

    void debugInto()
    throws IDEError {
        mustBePaused();

        if (_ide.getWindowManager().getActiveContents() instanceof ByteCodeContents) {
            _debugAPI.stepIntoByteCode(_byteCodeNotifier);
        } else {
            _debugAPI.stepIntoSource(_notifier);
        }
    }

    void debugOut()
    throws IDEError {
        mustBePaused();

        if (_ide.getWindowManager().getActiveContents() instanceof ByteCodeContents) {
            _debugAPI.stepOutByteCode(_byteCodeNotifier);
        } else {
            _debugAPI.stepOutSource(_notifier);
        }
    }

    void debugUp()
    throws IDEError {

        mustBePaused();
        // Frame index plus one; the bounds are left to the DebugAPI, and update redraws for the
        // new frame.
        _debugAPI.setFrame(_debugAPI.getFrame() + 1);
        update();
    }

    void debugDown()
    throws IDEError {

        mustBePaused();
        _debugAPI.setFrame(_debugAPI.getFrame() - 1);
        update();

    }

    void debugHome()
    throws IDEError {

        mustBePaused();
        _debugAPI.setFrame(0);
        update();
    }

    /**
     * Places a temporary break at every address under the cursor, since one source line can map to
     * several, and then resumes through debugGo.
     */
    void debugRunToCursor()
    throws IDEError {

        mustBePaused();

        // Get any locations under the cursor.
        DebugAddress[] where = getLocationsFromCursor();

        if (where == null || where.length == 0) {
            _ide.throwError("ErrorNoCodeAtCursor"); //$NON-NLS-1$
        }

        for (int i = 0; i < where.length; i++) {
            _debugAPI.setTempBreak(where[i]);
        }

        debugGo();
    }

    /**
     * Needs a pause so the collection runs while the target is stopped; the memory view is
     * refreshed afterwards.
     */
    void debugGC()
    throws IDEError {

        mustBePaused();
        _debugAPI.GC();
        _ide.getWindowManager().updateMemory();

    }

    /***************************************************************************
     * Add an eval window with expression to watch
     * 
     * @param expr
     *            String - the expression to watch
     **************************************************************************/
    void addWatchExpression(String expr)
    throws IDEError {
        // Opens or reuses the Locals window, which is cast to LocalsContents, then adds the
        // expression and re-evaluates it straight away, which is why a pause is required.
        mustBePaused();
        LocalsContents eval = (LocalsContents) _ide
        .getWindowManager().openWindow("Locals"); //$NON-NLS-1$
        eval.addExpression(expr);
        eval.update();
    }

    /**
     * Passing true toggles the break itself. Source windows need no pause, but bytecode windows
     * do, and other windows report ErrorNoCodeAtCursor.
     */
    void debugBreakAtCursor()
    throws IDEError {
        _ide.getWindowManager().needActive();

        if (_ide.getWindowManager().getActiveContents() instanceof SourceContents) {
            ((SourceContents) _ide.getWindowManager()
                    .getActiveContents())
                    .toggleBreakAtCursor(true);
        } else {
            if (_ide.getWindowManager().getActiveContents() instanceof ByteCodeContents) {
                mustBePaused();
                ((ByteCodeContents) _ide.getWindowManager()
                        .getActiveContents())
                        .toggleBreakAtCursor(true);
            } else {
                _ide.throwError("ErrorNoCodeAtCursor"); //$NON-NLS-1$
            }
        }
    }

    /**
     * Only source windows carry source breaks; every other window gives null.
     */
    SourceBreak getBreakAtCursor()
    throws IDEError {

        _ide.getWindowManager().needActive();

        if (_ide.getWindowManager().getActiveContents() instanceof SourceContents) {
            return ((SourceContents) _ide.getWindowManager()
                    .getActiveContents()).getBreakAtCursor();
        }
        return null;

    }

    /***************************************************************************
     * Toggle the enable on a breakpoint.
     **************************************************************************/
    void debugBreakEnableAtCursor()
    throws IDEError {

        // Passing false toggles only the enabled state of the break under the cursor, with the
        // same window rules as debugBreakAtCursor.
        _ide.getWindowManager().needActive();

        if (_ide.getWindowManager().getActiveContents() instanceof SourceContents) {
            ((SourceContents) _ide.getWindowManager()
                    .getActiveContents())
                    .toggleBreakAtCursor(false);
        } else {
            if (_ide.getWindowManager().getActiveContents() instanceof ByteCodeContents) {
                mustBePaused();
                ((ByteCodeContents) _ide.getWindowManager()
                        .getActiveContents())
                        .toggleBreakAtCursor(false);
            } else {
                _ide.throwError("ErrorNoCodeAtCursor"); //$NON-NLS-1$
            }
        }
    }

    /***************************************************************************
     * Clear all breakpoints.
     **************************************************************************/
    void debugBreakDeleteAll()
    throws IDEError {

        // Each bulk breakpoint change is followed by updateBreaks so the breakpoint views reflect
        // it.
        getDebugAPI().breakDeleteAll();
        _ide.getWindowManager().updateBreaks();
    }

    /***************************************************************************
     * Enable all breakpoints.
     **************************************************************************/
    void debugBreakEnableAll()
    throws IDEError {

        getDebugAPI().breakEnableAll(true);
        _ide.getWindowManager().updateBreaks();
    }

    /***************************************************************************
     * Disable all breakpoints.
     **************************************************************************/
    void debugBreakDisableAll()
    throws IDEError {

        getDebugAPI().breakEnableAll(false);
        _ide.getWindowManager().updateBreaks();
    }

    /***************************************************************************
     * Determine if we should continue after a breakpoint.
     * 
     * @return true if we should continue.
     **************************************************************************/
    private boolean continueFromBreak() {

        // Returns true only if breaks were hit at the current location and each of them was passed
        // over. For example, with two breaks, one whose condition is false and one whose hit count
        // is not yet reached, it returns true; if any break fires or its condition fails to
        // evaluate, it returns false.
        DebugAddress where = _debugAPI.getWhere();

        if (where == null) {
            return false;
        }

        Vector breaks = _debugAPI.getHitBreaks(where);
        boolean doContinue = true;

        if (breaks.size() == 0) {
            return false;
        }

        Enumeration enumeration = breaks.elements();
        while (enumeration.hasMoreElements()) {
            Break brk = (Break) enumeration.nextElement();

            // Evaluate condition if it's there.
            String condition = brk.getCondition();
            if (condition != null) {
                try {
                    DebugExpression x = new DebugExpression(_ide,
                            condition, null);
                    DebugValue v = x.getValue();
                    // A false condition skips the break before hit() is called, so only hits where
                    // the condition holds advance the count.
                    if (!v.getBool()) {
                        continue;
                    }
                } catch (IDEError e) {
                    _ide.errorDialog(_ide
                            .getResource("ErrorInBreakCondition")
                            + e.toString());
                    // A condition that fails to evaluate is reported and forces a stop, and the
                    // loop moves on to the other breaks.
                    doContinue = false;
                    continue;
                }
            }

            // Check for count.
            if (!brk.hit()) {
                continue;
            }

            // If we get here then we are actually hitting this breakpoint.
            doContinue = false;
        }

        return doContinue;
    }

    /***************************************************************************
     * Perform updates on debugging events.
     **************************************************************************/
    private void doUpdate(boolean programRan)
    throws IDEError {

        // Decides whether a stop is shown to the user or the target is continued at once under the
        // no-focus-flip notifier; every continue path returns before any window is refreshed.
        int status = _debugAPI.getStatus();

        switch (status) {
        // Status 137 loads newly arrived modules, and the target keeps running unless the
        // module-load menu option is checked.
        case 137:
            try {
                _debugAPI.loadModules();
            } catch (IDEError e) {
                _ide.error(e);
            }
            if (!_ide
                    .getChecked("MenuDebugBreakExtraSettingsOnModuleLoad")) {
                _debugAPI.continUe(_noFocusFlipNotifier);
                return;
            }
            break;
        // Statuses 151 to 156 are always continued without any display update.
        case 151:
        case 152:
        case 153:
        case 154:
        case 155:
        case 156:
            _debugAPI.continUe(_noFocusFlipNotifier);
            return;
        default:
            break;
        }

        // Break conditions and counts are checked only after a real run; update() passes false, so
        // a manual refresh never advances hit counts.
        if (programRan && status == 133
                && continueFromBreak()) {
            _debugAPI.continUe(_noFocusFlipNotifier);
            return;
        }
        if (_debugAPI.wasInterruptToPerformHook()) {
            _debugAPI.continUe(_noFocusFlipNotifier);
            return;
        }

        // Only stops that are kept reach here: the windows, title and source scroll position are
        // refreshed, and status 142 also shows a dialog that the user can turn off.
        _ide.getWindowManager().update(programRan);
        doUpdateTitle(programRan);

        _ide.getWindowManager().scrollSourceWindowsToCurrentLine();
        if (status == 142) {
            _ide.infoDialog(_ide
                    .getResource("InfoBreakBeforeGC"), "DontTellBreakBeforeGC");
        }
    }

    /**
     * Queues a display refresh on the Swing thread without treating it as a program stop, so
     * breaks are not re-evaluated.
     */
    void update() {
        SwingUtilities.invokeLater(new Runnable() {

            public void run() {
                try {
                    doUpdate(false);
                } catch (IDEError e) {
                    _ide.error(e);
                }
            }
        });

    }

    /**
     * Queues the stop handling on the Swing thread, marked as a real run so break conditions and
     * reports apply.
     */
    private void updateAfterProgramExecution() {
        SwingUtilities.invokeLater(new Runnable() {

            public void run() {
                try {
                    doUpdate(true);
                } catch (IDEError e) {
                    _ide.error(e);
                }
            }
        });

    }

    /**
     * Queues a title refresh treated as after a run, which for statuses 139 and 140 also prints
     * their reports.
     */
    void updateTitle() {
        SwingUtilities.invokeLater(new Runnable() {

            public void run() {
                doUpdateTitle(true);
            }
        });
    }

    /**
     * Looks up the icon from coverage, current position and break state. For example, a covered
     * address that is the current position and holds an enabled break gives 1 for coverage, 1 for
     * current and a break index of 1 raised to 2, which selects cbrkip.gif.
     */
    ImageIcon getExecutionIcon(DebugAddress where, boolean current) {
        int coveredIndex = isCoveredIndex(where);
        int breakIndex = _debugAPI.isCodeBreakAt(where)
        ? 1
                : 0;

        // enabled breaks use the next icon
        if (breakIndex != 0 && _debugAPI.getBreak(where).getEnabled()) {
            breakIndex++;
        }

        int currentIndex = current ? 1 : 0;

        return _executionIcons[coveredIndex][currentIndex][breakIndex];
    }

    /***************************************************************************
     * Calculate an icon for a line of source.
     **************************************************************************/
    ImageIcon getExecutionIcon(SourceLine line) {
        // If we have some location then use it, otherwise we
        // need to show a line with a break on it.
        DebugAddress where = line.getLocation(0);

        if (where != null) {
            boolean current = where.equals(_debugAPI.getWhere());

            if (((line.getIndex() + 1) == _debugAPI.getLine())
                    && (line.getMethod().getFullName().equals(_debugAPI.getMethod()
                            .getFullName()))) {
                current = true;
            }
            return getExecutionIcon(where, current);
        }

        // There is no executable code for the line.

        // If there is a error return error/error break
        if (_ide.getBuildMessages().isErrorAt(line)) {
            if (line.hasSourceBreak()) {
                return _imageErrorBrk;
            }
            return _imageError;
        }

        // If there are no breaks return no image.
        if (!line.hasSourceBreak()) {
            return _ide.getNoIcon();
        }

        // If we have a break then return it.
        SourceBreak brk = _debugAPI.getBreak(line);
        return brk.getEnabled() ? _imageBrk : _imageDisabledBrk;
    }

    /***************************************************************************
     * Calculate the execution icon for bytecode.
     **************************************************************************/
    ImageIcon getExecutionIcon(DebugAddress where) {

        // A null address gets the blank icon; otherwise the current flag is true when the address
        // equals the DebugAPI's current location.
        if (where == null) {
            return _ide.getNoIcon();
        }

        return getExecutionIcon(where, where.equals(_debugAPI
                .getWhere()));
    }

    /***************************************************************************
     * Respond on detection of broken debugger connection.
     **************************************************************************/
    void connectionBroken() {
        // Order of teardown: stop the proxy, clear the status bar, rebuild the transport and
        // DebugAPI, reset the title, then clear windows, check for stale files and leave debugging
        // mode. A garbage collection is requested at the end.
        _ide.shutdownIPProxy();
        _ide.getWindowManager().setStatus(""); //$NON-NLS-1$
        reset();
        doUpdateTitle(false);
        _ide.getWindowManager().clearWindows();
        _ide.checkForStaleFiles();
        _ide.getWindowManager().stopDebugging();
        _ide.doneDebugging();
        System.gc();
    }

    /***************************************************************************
     * Called when the host side detects a break in communications from the
     * simulator side.
     * 
     * @param e
     *            Throwable describing the communication issue.
     **************************************************************************/
    void comError(Throwable e)
    throws IDEError {
        // Teardown is deferred to the Swing thread while the caller receives an
        // IDECommunicationError straight away.
        SwingUtilities.invokeLater(new Runnable() {

            public void run() {
                connectionBroken();
            }
        });
        throw new IDECommunicationError(e);
    }

    /***************************************************************************
     * Return index based on coverage (execution icon)
     **************************************************************************/
    int isCoveredIndex(DebugAddress where) {

        // Returns 2, the no-coverage row, when there is no DebugAPI, no coverage data, no address,
        // or the module lookup fails or finds nothing; otherwise it returns 1 for covered and 0
        // for not covered.
        DebugAPI api = getDebugAPI();

        if (api == null) {
            return 2;
        }

        CoverageData coverage = api.getCoverageData();
        if (coverage == null) {
            return 2;
        }

        if (where == null) {
            return 2;
        }

        DebugModule module;
        try {
            module = api.getDebugModule(where.getModule());
        } catch (IDEError x) {
            return 2;
        }

        if (module == null) {
            return 2;
        }

        return coverage.isCovered(module, where.getIP())
        ? 1
                : 0;
    }
}
