/*
 * Acts as the central controller of a desktop Java development environment. main builds one static
 * instance, and start reads the class path, the environment and the layered settings files, then
 * parses command-line switches. It then either runs a batch job and exits, or builds the windows,
 * menu and repeating timers for interactive use. Menu actions come as enableMenuX/menuX pairs that
 * mostly hand off to the WindowManager, Debugger, workspace contents, Bookmarks and FindReplace
 * objects held in fields. External programs run through runExternalCommand and
 * waitForExternalCommand, while errors, notices and questions go through errorDialog, displayInfo
 * and the ask methods, which print and exit instead of showing dialogs in batch mode.
 */
package net.rim.ide;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.WeakHashMap;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.UIManager;
import org.apache.oro.text.regex.PatternMatcher;
import org.apache.oro.text.regex.Perl5Matcher;
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.util.TreeSet;
import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTextField;
import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import org.apache.oro.text.regex.MatchResult;
import org.apache.oro.text.regex.Pattern;
import org.apache.oro.text.regex.PatternMatcherInput;
import java.io.FileWriter;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.PrintStream;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.border.BevelBorder;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import java.util.MissingResourceException;
import java.io.ByteArrayOutputStream;
import java.util.Date;
import javax.swing.JDialog;
import net.rim.sdk.StringToLong;
import net.rim.tools.compiler.debug.DebugKey;

/**
 * One instance, stored in TheIDE by main, owns every collaborator below. The fields created inline
 * run before the constructor body, so a collaborator built here with this sees _outputMessages
 * still null.
 */
class IDE implements VMConst {

	static {
		// Runs once when the class is initialized. If the native USB library cannot be linked, the
		// IDE keeps working and start shows a one-time error, unless the MissingUSBLibraryPrompt
		// property is set or the IDE is in batch mode.
		try {
			System.loadLibrary("RIMUsbJni");
		} catch (final UnsatisfiedLinkError e) {
			// Assigning a static field that is declared further down is allowed in a static
			// initializer. The field has no initializer of its own, so this value survives.
			_missingUSBLib = true;
		}
	}
	/**
	 * These collaborators are given this IDE while it is still being built, before the constructor
	 * body has created the output channels.
	 */
	Bookmarks _bookmarks = new Bookmarks(this);
	JavaBrowser _browser;
	/**
	 * Maps macro trigger text to replacement text. start and setEditorMacros replace it from the
	 * EditorMacros property, findMacro scans its keys, and saveSettings writes it back.
	 */
	Hashtable _macros = new Hashtable();
	ChooseFiles _fileChooser = new ChooseFiles(this);
	WindowManager _windowManager = new WindowManager(this);
	ContextSensitiveHelp _contextSensitiveHelp = new ContextSensitiveHelp(this);
	/**
	 * Five output channels, filled in by the constructor. Index 0 is build output and index 1 is
	 * debug output, according to the getters, and clearAllOutput empties only those two.
	 */
	OutputMessages[] _outputMessages;

	Debugger _debugger = new Debugger(this);
	/**
	 * createImageIcon returns null rather than throwing when an image is missing. getSourceIcon
	 * compares against _imageNone by identity, so this exact object marks a line with no icon.
	 */
	private ImageIcon _imageBookmark = createImageIcon("bookmark.gif");
	private ImageIcon _imageNone = createImageIcon("none.gif");
	private ImageIcon _imagePlus = createImageIcon("plus.gif");
	private ImageIcon _imageMinus = createImageIcon("minus.gif");
	private ImageIcon _imageRIMLogo = createImageIcon("rimlogo.gif");

	/**
	 * Loaded FileSource objects, keyed by path string. findSource canonicalizes the file before
	 * looking it up, while notifyFileSourceAdded stores f.getPath() as it is given.
	 */
	private WeakHashtable _sourceFiles = new WeakHashtable();

	/**
	 * Open resource files keyed by path string. notifyResourceRemoved must be given the same path
	 * string that notifyResourceAdded stored.
	 */
	private Hashtable _resourceFiles = new Hashtable();

	private String _titleFrame;
	private Menu _menu;
	private String _homePath;
	private String _currentFilePath;
	private String _launcher;
	private boolean _generate;
	private boolean _generateManifest;
	private boolean _generateDependencies;
	private boolean _resourceBatch;

	/**
	 * Non-null only between createSplashScreen and hideSplashScreen.
	 */
	private JFrame _splashScreen = null;

	/**
	 * Fires every minute; autoSave counts its ticks in _autoSaveCount and saves only once
	 * AutoSaveInterval ticks have passed.
	 */
	private Timer _autoSaveTimer;
	/**
	 * Ticks since the last save that actually ran; it is reset only when a save goes ahead.
	 */
	private int _autoSaveCount;

	/**
	 * One matcher reused by every search call. search reads getMatch right after each successful
	 * contains, because the matcher keeps only the most recent match.
	 */
	private PatternMatcher _searchPatternMatcher = new Perl5Matcher();
	private FindReplace _findReplace;

	/**
	 * The values for -edit, -search/-regexp and -line. A second instance forwards them to the
	 * first one, and hideSplashScreen applies the search and line values.
	 */
	private String _editFilename;
	private String _searchCommand;
	/**
	 * -1 means no line was requested on the command line.
	 */
	private int _lineCommand = -1;
	/**
	 * True when _searchCommand came from -regexp, false when it came from -search.
	 */
	private boolean _searchMeta;

	/**
	 * Class name, relative to net.rim.ide, and method name given by -test; runTestScript uses them
	 * and then ends the process.
	 */
	private String _testFileName;
	private String _testMethod;

	/**
	 * Created by detectMultipleInstance. In a second instance it carries the edit, search and line
	 * commands to the running instance.
	 */
	private InstanceCommunication _instanceCommunication;
	/**
	 * Set through setYesToAll; saveChanges clears it in its finally block, so a yes-to-all answer
	 * lasts for one save pass only.
	 */
	private boolean _yesToAll = false;
	/**
	 * Repeating 1.2 second timer that drives updateOnTimer.
	 */
	private Timer _updateTimer;

	/**
	 * Set from the result of doIPProxyWork, so it means a launch command was started, not that the
	 * process is still alive.
	 */
	private boolean _ipproxyIsRunning = false;
	private static boolean _missingUSBLib;

	/**
	 * True when another instance already owned the communication channel; getAutoLoadEnabled then
	 * turns auto-loading off.
	 */
	private boolean _isSecondInstance;

	/**
	 * Lock for _rcsWaiterCount, shared by the RCSWaiter threads and menuFileExit.
	 */
	private Object _rcsWaiterSynch = new Object();
	/**
	 * Number of background source-control commands still running. The first waiter to start pushes
	 * focus and the last to finish pops it.
	 */
	private int _rcsWaiterCount = 0;

	/**
	 * Class names to break on when thrown or created. Each name is stored as both key and value,
	 * and saveSettings writes the tables back to BreakOnThrow and BreakOnNew.
	 */
	private Hashtable _breakOnThrow = new Hashtable();
	private Hashtable _breakOnNew = new Hashtable();

	/**
	 * One-shot requests from -dump_coverage or -symbol_server. updateOnTimer keeps retrying the
	 * attach on each tick until it succeeds, then clears the flag.
	 */
	private boolean _attachSimulator;
	private boolean _attachDevice;

	/**
	 * When set, doneDebugging calls menuFileExit, so the IDE quits once the debug session ends.
	 */
	private boolean _exitOnDebugDone;
	private boolean _dumpCoverage;

	/**
	 * Set by symbolServerMode and read back through ignoreAllDebugEvents.
	 */
	private boolean _ignoreAllDebugEvents;
	/**
	 * When set by ignoreAllSettings, saveSettings still updates the properties in memory but does
	 * not write the settings file.
	 */
	private boolean _ignoreSettings;

	/**
	 * The most recent user events as strings, capped at 300 by logEvent and printed into every
	 * error report.
	 */
	private Vector _eventLog = new Vector();

	/**
	 * Nesting counter rather than a flag: logError reports nothing while it is non-zero, so every
	 * supressLogError call needs a matching enableLogError.
	 */
	private int _supressLogError;
	/**
	 * Copied from the ExtraSettings property in start. It changes how commands are launched, which
	 * browse keys are allowed, and whether error reports are copied to a shared directory.
	 */
	private boolean _inRIMMode;
	private boolean _supressNetLogs;
	private boolean _supressBrowse;
	private boolean _disallowBuildWhileRunning;

	/**
	 * Browse exclusions read from InternalAPI.rc by loadSettings. Package names are stored with a
	 * trailing dot, and the class and member tables hold full names.
	 */
	private Hashtable _excludeBrowsePackages;
	private Hashtable _excludeBrowseClasses;
	private Hashtable _excludeBrowseMembers;

	/**
	 * The window a drag started from, set by startDrag and cleared by endDrag.
	 */
	private WindowContents _dragSourceContents;

	/**
	 * DebugKey objects collected by addKey without duplicates; keyName searches them by id.
	 */
	private Vector _keys = new Vector();

	/**
	 * Set once in main and used by static helpers such as getDockingWindowsUseFrame and
	 * getDefaultHex.
	 */
	static IDE TheIDE;
	/**
	 * Shared across threads, so registerObjectCounter and printMemoryDiags lock on the vector
	 * itself.
	 */
	static Vector _objectCounters = new Vector();
	/**
	 * Guards checkForStaleFiles against starting a second pass while one is already running on the
	 * event thread.
	 */
	boolean _inCheckForStaleFiles;

	/**
	 * Parallel vectors: the component at index i belongs to the window at the same index in
	 * _componentsToEnableWhenPausedOwner. Both must always grow and shrink together.
	 */
	private Vector _componentsToEnableWhenPaused = new Vector();
	private Vector _componentsToEnableWhenPausedOwner = new Vector();
	/**
	 * The last resource database that compiled successfully in openResourceDB. updateResourceFile
	 * and generateResourceFile refuse to work while it is null.
	 */
	ResourceDB _rdb;
	/**
	 * Build outputs marked for deletion. startBuild resets the list, eraseAll adds to it, deploy
	 * removes every file it copies, and doneBuild deletes what is left.
	 */
	private Vector _filesToErase = new Vector();

	/**
	 * Working directory for external commands. The "cd" pseudo-command sets it and startBuild
	 * clears it; null means the IDE's own working directory.
	 */
	private File _runCommandWorkingDirectory;
	/**
	 * Environment passed to external commands run with useEnv. The "set" pseudo-command edits it,
	 * and startBuild replaces it with a fresh copy of the IDE's environment.
	 */
	private Properties _envVars = new Properties();

	/**
	 * Syntax-highlight colors, loaded lazily by their getters from the user properties with
	 * built-in defaults.
	 */
	private Color _colorPlain;
	private Color _colorBackground;
	private Color _colorError;
	private Color _colorKeyword;
	private Color _colorJavadoc;
	private Color _colorXml;
	private Color _colorNumber;
	private Color _colorLiteral;
	private Color _colorBraceMatch;
	private Color _colorComment;

	private Color _colorResourceEmpty;
	private Color _colorResourceShouldExist;
	private Color _colorResourceNeedsTranslating;
	private Color _colorResourceSelectionLine;

	/**
	 * Settings file names, each resolved against _homePath by the load and save methods.
	 */
	private String _internalAPI = "InternalAPI.rc";
	private String _runtime = "Runtime.rc";
	private String _defaultWindow = "DefaultWindow.rc";
	private String _propertyFile = "Settings.rc";

	/**
	 * User settings, which are read and written. _defaultProperties holds shipped defaults and is
	 * only read here, while _ecmaScriptProperties is a separate set handed out by
	 * getECMAProperties.
	 */
	private IDEProperties _properties;
	private IDEProperties _ecmaScriptProperties;

	private IDEProperties _defaultProperties;
	private String _defaultBuild = "DefaultBuild.rc";
	/**
	 * Message texts loaded by loadResources. It must be loaded before the first getResource call,
	 * which is why start loads it before anything can report an error.
	 */
	private ResourceBundle _resources;

	/**
	 * Remembers resource keys that were missing, so getResource does not raise
	 * MissingResourceException for them again.
	 */
	private WeakHashMap _missingResources = new WeakHashMap();

	/**
	 * Placeholder value stored for each missing resource key; only its presence matters.
	 */
	private static final Object noMatch = new Object();
	/**
	 * Source that received a generated Javadoc block, kept so that finishMacroReplacement can save
	 * it and search inside it.
	 */
	static FileSource _javaDocSource;

	/**
	 * Stack-trace substrings of Swing and AWT failures. diagnoseError drops any throwable whose
	 * trace contains one of them, without reporting it.
	 */
	final static String[] swingErrors = new String[]{"javax.swing.RepaintManager.paintDirtyRegions",
			"javax.swing.plaf.basic.BasicToolBarUI.navigateFocusedComp",
			"java.lang.IllegalStateException: cannot open system clipboard",
			"javax.swing.JTree.getNextMatch",
			"sun.awt.datatransfer.ClipboardTransferable",
			"javax.swing.ToolTipManager.mouseExited",
			"sun.awt.windows.WWindowPeer.displayChanged",};

	/**
	 * One-megabyte reserve that diagnoseError releases on OutOfMemoryError, so the report can
	 * still be built.
	 */
	static private byte[] _emergencyMemory;

	/**
	 * Runs before start, so nothing here may rely on settings or resources.
	 */
	IDE() {
		// Creates all five channels up front, so getOutputMessages never returns null.
		_outputMessages = new OutputMessages[5];
		for (int i = 0; i < _outputMessages.length; i++) {
			_outputMessages[i] = new OutputMessages(this);
		}
		// register the IDE's own look-and-feel delegates
		UIManager.put("IDEXmlViewUI", "net.rim.ide.IDEXmlViewUI");
		// Each delegate is registered twice. The UI class ID maps to a class name, and that name
		// maps to the Class object itself, so UIManager can use this class directly instead of
		// loading it by name.
		UIManager.put("net.rim.ide.IDEXmlViewUI", IDEXmlViewUI.class);
		UIManager.put("IDEJavaViewUI", "net.rim.ide.IDEJavaViewUI");
		UIManager.put("net.rim.ide.IDEJavaViewUI", IDEJavaViewUI.class);
		UIManager.put("DockablePaneUI", "net.rim.ide.DockablePaneUI");
		UIManager.put("net.rim.ide.DockablePaneUI", DockablePaneUI.class);
	}

	/**
	 * Called once from main. It must run before anything that might call freeEmergencyMemory.
	 */
	static void allocEmergencyMemory() {
		_emergencyMemory = new byte[1024 * 1024];
	}

	private static Thread _mainThread;

	/**
	 * The order matters. The main thread is recorded before start so that onSwingThread accepts
	 * it, the memory reserve exists before any error can occur, and the static instance is set
	 * before anything reads TheIDE. Any Throwable that escapes start is handed to Util.fatal.
	 */
	public static void main(String[] args) {
		// Set Crimson as default SAX Parser
		System.setProperty("org.xml.sax.driver",
				"org.apache.crimson.parser.XMLReaderImpl");
		// start runs on this thread, so code that calls mustBeSwingThread during startup is not
		// reported.
		_mainThread = Thread.currentThread();
		allocEmergencyMemory();
		TheIDE = new IDE();
		// Names the class that AWT should pass uncaught event-thread exceptions to.
		System.setProperty("sun.awt.exception.handler",
				"net.rim.ide.AwtExceptionHandler");

		try {
			TheIDE.start(args);
		} catch (Throwable e) {
			Util.fatal(e);
		}
	}

	/**
	 * Runs the whole startup synchronously, then returns the instance that main stored.
	 */
	public static IDE launchIDE(String[] args) {
		main(args);
		return TheIDE;
	}

	/**
	 * Returns true when the instance thread cannot get its socket, which is taken to mean another
	 * instance already owns it. The communication object stays set either way, because a second
	 * instance uses it to send commands.
	 */
	private boolean detectMultipleInstance() {
		_instanceCommunication = new InstanceCommunication(this);
		try {
			_instanceCommunication.startInstanceThread();
			return false;
		} catch (final SocketException e) {
			return true;
		}
	}

	/**
	 * Fills Util's environment table by running "cmd /c set" and splitting each output line at its
	 * first "=". For example, "PATH=a=b" gives the name "PATH" and the value "a=b". Lines without
	 * "=" are skipped, and nothing changes if the command cannot be started.
	 */
	private void initEnvVars() {
		Vector v = new Vector();
		Process p = runExternalCommand("cmd /c set", false, false);
		if (p != null) {
			// Output is collected into v instead of the build messages, because a vector is passed
			// in.
			waitForExternalCommand(p, v);
		} else {
			return;
		}

		for (int i = 0; i < v.size(); i++) {
			String s = (String) v.elementAt(i);
			int eq = s.indexOf("=");
			if (eq != -1) {
				String name = s.substring(0, eq);
				String value = s.substring(eq + 1);
				Util.setEnvVar(name, value);
			}
		}
	}

	/**
	 * Startup in a fixed order: home path, environment, resources, settings, command-line
	 * switches, then either the batch work or the interactive windows and timers. Each later step
	 * relies on state set by earlier ones, for example getResource on loadResources and
	 * inBatchMode on the parsed switches. Any Throwable is passed to Util.fatal.
	 */
	private void start(String[] args) throws IDEError
	{
		try {
			// The home directory is derived from the IDE jar. For a class path
			// "lib/a.jar;bin/IDE.jar" the token "bin/IDE.jar" is chosen, and its canonical parent
			// directory "bin" becomes _homePath. With a single entry, that entry is used as it is.
			_homePath = System.getProperty("java.class.path");
			if (_homePath == null) {
				_homePath = ".";
			} else if (_homePath.indexOf(File.pathSeparator) != -1) {
				// take the home path from the IDE jar on the class path
				StringTokenizer t = new StringTokenizer(_homePath, File.pathSeparator);
				while (t.hasMoreTokens()) {
					String tok = t.nextToken();
					if (tok.indexOf("IDE") != -1 && tok.indexOf(".jar") != -1) {
						_homePath = tok;
						break;
					}
				}
			}

			// Runs before the RIM_RUNTIME check below, so a value already set in the process
			// environment wins.
			initEnvVars();

			File home = new File(_homePath);
			home = Util.getCanonicalFile(home);
			// From here on, _homePath is the directory that holds the jar, not the jar itself.
			_homePath = home.getParent();

			// we need to treat RIM_RUNTIME as a special environment variable.
			String rt = Util.getEnvVar("RIM_RUNTIME");
			// With no RIM_RUNTIME set, it defaults to the lib directory beside the home directory,
			// that is home/../lib.
			if (rt == null) {
				Util.setEnvVar("RIM_RUNTIME", _homePath + File.separator + ".."
						+ File.separator + "lib");
			}
			// the rest technically are not environment variables. They are
			// system properties, but we want to have them in our extended
			// environment
			Properties sp = System.getProperties();
			// Copies every Java system property into Util's environment table, so commands and
			// ${...}-style substitutions can use them; replaceEnvVars later expands these names.
			for (Enumeration e = sp.propertyNames(); e.hasMoreElements();) {
				String key = (String) e.nextElement();
				if (key == null) {
					continue;
				}
				Util.setEnvVar(key, System.getProperty(key));
			}

			// Must come before the property sets and before any error call, because error messages
			// are resource lookups.
			loadResources();

			_properties = new IDEProperties(this);
			_ecmaScriptProperties = new IDEProperties(this);
			_defaultProperties = new IDEProperties(this);

			// Fills the three property sets in the order explained on loadSettings.
			loadSettings();

			// The shipped default simulator command is always copied into the user settings, and
			// it also becomes SimulatorCommand when the user has none.
			String defaultSimCmd = _defaultProperties
					.getStringProperty("DefaultSimulatorCommand");
			_properties.putStringProperty("DefaultSimulatorCommand",
					defaultSimCmd);
			String simCmd = _properties.getStringProperty("SimulatorCommand");
			if (simCmd.length() == 0) {
				_properties.putStringProperty("SimulatorCommand", defaultSimCmd);
			}

			// Read right after settings load so that the command-line handling and all later steps
			// see the final value.
			_inRIMMode = _properties.getBoolProperty("ExtraSettings");

			_windowManager.loadWindowNames();

			// parse the cmd-line args

			String targetTitle = null;
			String versionOverride = null;
			String rapcOptions = null;
			String outDir = null;
			String workspaceName = null;
			String deviceDirectory = null;
			String simulatorDirectory = null;
			// Switches that take a value consume the next argument with i++. If the value is
			// missing, the ArrayIndexOutOfBoundsException below sets _generateDependencies first,
			// so inBatchMode is true and errorDialog prints and exits instead of opening a dialog.
			try {
				for (int i = 0; i < args.length; i++) {
					if (args[i].equals("-target")) {
						i++;
						targetTitle = args[i];
					} else if (args[i].equals("-disallowBuildWhileRunning")) {
						_disallowBuildWhileRunning = true;
					} else if (args[i].equals("-nobrowse")) {
						_supressBrowse = true;
					} else if (args[i].equals("-nolog")) {
						_supressNetLogs = true;
					} else if (args[i].equals("-version")) {
						i++;
						versionOverride = args[i];
					} else if (args[i].equals("-rapcoptions")) {
						i++;
						rapcOptions = args[i];
					} else if (args[i].equals("-outdir")) {
						i++;
						outDir = args[i];
					} else if (args[i].equals("-makefile")) {
						_generate = true;
					} else if (args[i].equals("-dependencies")) {
						_generateDependencies = true;
					} else if (args[i].equals("-manifest")) {
						_generateManifest = true;
					} else if (args[i].equals("-debug_build")) {
						getBuildMessages().setDumpBuildInfo(true);
					} else if (args[i].equals("-debug")) {
						i++;
						DebugLog.add(_homePath, args[i]);
					} else if (args[i].equals("-edit")) {
						i++;
						_editFilename = args[i];
					} else if (args[i].equals("-search")) {
						i++;
						_searchCommand = args[i];
						_searchMeta = false;
					} else if (args[i].equals("-line")) {
						i++;
						_lineCommand = Integer.parseInt(args[i]);
					} else if (args[i].equals("-regexp")) {
						i++;
						_searchCommand = args[i];
						_searchMeta = true;
					} else if (args[i].equals("-resource")) {
						_resourceBatch = true;
						i++;
						workspaceName = args[i];
						break;
					} else if (args[i].equals("-dump_coverage")) {
						_attachSimulator = true;
						ignoreAllSettings();
						disableBrowser();
						_exitOnDebugDone = true;
						_dumpCoverage = true;
					} else if (args[i].equals("-simulator_directory")) {
						i++;
						simulatorDirectory = args[i];
					} else if (args[i].equals("-symbol_server")) {
						i++;
						String what = args[i];
						if (what.equals("simulator")) {
							symbolServerMode();
							_attachSimulator = true;
						} else if (what.equals("device")) {
							symbolServerMode();
							_attachDevice = true;
						} else {
							error("ErrorOnCommandLine");
						}
					} else if (args[i].equals("-test")) {
						i++;
						_testFileName = args[i];
						i++;
						_testMethod = args[i];
					} else if (args[i].equals("-device_directory")) {
						i++;
						deviceDirectory = args[i];
					} else {
						// A bare argument is the workspace name, and a second one forces batch
						// mode before reporting, so the error goes to the console and the process
						// exits.
						if (workspaceName != null) {
							_generateDependencies = true;
							error("ErrorMultipleNamesOnCommandLine");
						}
						workspaceName = args[i];
					}
				}
			} catch (ArrayIndexOutOfBoundsException ae) {
				_generateDependencies = true;
				error("ErrorOnCommandLine");
			}

			// Applied after parsing, because -nobrowse may come before or after other switches.
			if (_supressBrowse) {
				disableBrowser();
			}

			// Directory overrides go into the user properties, where getSimulatorPath and the
			// debugger read them.
			if (deviceDirectory != null) {
				_properties.putStringProperty("DeviceDirectory", deviceDirectory);
			}

			if (simulatorDirectory != null) {
				_properties.putStringProperty("SimulatorDirectory",
						simulatorDirectory);
			}

			// This also handles communication from/with a second instance
			if (!inBatchMode()) {
				// If another instance answers, the -edit, -search and -line requests are forwarded
				// to it and this process exits. Without any of them, this instance keeps running
				// under a title that ends with the current time in milliseconds, so the two
				// windows can be told apart.
				if (detectMultipleInstance()) {
					// -disallowBuildWhileRunning ends with an error exit when another instance is
					// running, and with a normal exit when none is, in either case before any
					// window is created.
					if (_disallowBuildWhileRunning) {
						Util.sayln("An IDE is running. Please close the IDE before rebuilding it.");
						Util.errorExit();
					}
					boolean quit = false;
					if (_editFilename != null) {
						File f = new File(_editFilename);
						try {
							// The canonical path is sent so the receiving instance gets an
							// absolute file name; if canonicalization fails, the path is sent as
							// it was given.
							f = f.getCanonicalFile();
						} catch (final Throwable th) {
							// keep the path as given
						}
						_instanceCommunication.sendEditCommand(f.getPath());
						quit = true;
					}
					if (_searchCommand != null) {
						_instanceCommunication.sendSearchCommand(_searchCommand,
								_searchMeta);
						quit = true;
					}
					if (_lineCommand != -1) {
						_instanceCommunication.sendLineCommand(_lineCommand);
						quit = true;
					}
					if (quit) {
						Util.normalExit();
					}
					_titleFrame = getResource("AltTitleFrame") + " "
							+ System.currentTimeMillis();
					_isSecondInstance = true;
				} else {
					if (_disallowBuildWhileRunning) {
						Util.normalExit();
					}
				}

				// Create and show the splash screen.
				createSplashScreen();
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						displaySplashScreen();
					}
				});
			}

			// A workspace named on the command line replaces the one saved from the last session.
			if (workspaceName != null) {
				_properties.putStringProperty("WorkspaceName", workspaceName);
			}

			// load ECMAScript prefs
			String scripts = _properties.getStringProperty("ECMAScriptDir");
			if (scripts != null && scripts.length() != 0) {
				File scriptDir = new File(scripts);
				if (scriptDir.exists() && scriptDir.isDirectory()) {
					File userPrefs = new File(scripts + File.separator
							+ "user.js");
					if (userPrefs.exists()) {
						readECMAScriptPreferences(userPrefs);
					}
				}
			}

			// Both modes need the window manager, the browser and the workspace contents, because
			// batch generation works through WorkspaceFilesContents.
			_windowManager.init();
			_browser = new JavaBrowser(this);

			WorkspaceContents.init(this);

			// Batch mode never returns from this block: resource batches are handed to
			// ResourceCmdLine, and other runs generate dependencies and then, if requested, the
			// makefile and the manifest, before a normal exit.
			if (inBatchMode()) {
				_windowManager.openWindow("Workspace");
				final WorkspaceFilesContents wrkFiles = WorkspaceContents
						.getFilesContents();

				if (_resourceBatch) {
					new ResourceCmdLine(this, args);
					Util.normalExit();
				}

				// errorDialog in batch mode already exits with an error status, so the errorExit
				// below is a second guard.
				if (workspaceName == null) {
					error("ErrorNoWorkSpace");
					Util.errorExit();
				}
				if (versionOverride != null) {
					wrkFiles.setVersionOverride(versionOverride);
				}
				if (rapcOptions != null) {
					wrkFiles.setRapcOptions(rapcOptions);
				}
				if (outDir != null) {
					wrkFiles.setOutDir(outDir);
				}
				try {
					wrkFiles.generateDependencies();
					if (_generate) {
						wrkFiles.generate();
					}
					if (_generateManifest) {
						wrkFiles.generateManifest();
					}
				} catch (final Throwable t) {
					// In batch mode errorDialog prints the failure and ends the process with an
					// error status.
					errorDialog(t);
				}
				Util.normalExit();
			}

			// for the rest of this code, we assume that we're not in batch mode
			if (!Util.isJDKVersion(1, 4)) {
				String msg = Util.subst(getResource("ErrorPleaseUseJDK"), System
						.getProperty("java.version").toString(), "1.4");
				JOptionPane.showMessageDialog(getFrame(), msg,
						getResource("TitleErrorDialog"),
						JOptionPane.ERROR_MESSAGE);
				Util.normalExit();
			}

			getDebugger().reset();

			if (targetTitle == null) {
				targetTitle = getResource("SimulatorTitle");
			}
			// If -target did not name the debug target's window title, the title comes from the
			// SimulatorTitle resource.
			getDebugger().init(targetTitle);

			// When launcher.exe sits in the home directory, external commands, tones and the
			// associated viewer all go through it; without it, tone and runAssociatedViewer do
			// nothing.
			File f = new File(_homePath + File.separator + "launcher.exe");
			if (f.exists()) {
				_launcher = f.getPath();
			}

			// The menu must exist before setChecked, getChecked and updateOnTimer are used.
			_menu = new Menu(this);
			if (_dumpCoverage) {
				setChecked("MenuDebugBreakOnStartup", true);
			}

			_macros = getProperties().getHashtableProperty("EditorMacros");

			_bookmarks.restoreSettings();
			_windowManager.restoreSettings();

			// Restores the break-on-throw and break-on-new class names that saveSettings stored as
			// vectors.
			_breakOnThrow = getProperties().getHashtableFromVectorProperty(
					"BreakOnThrow");

			_breakOnNew = getProperties().getHashtableFromVectorProperty(
					"BreakOnNew");

			// A Swing timer fires on the event thread. Any Throwable from an update is fatal, so a
			// broken periodic update ends the IDE instead of repeating every 1.2 seconds.
			_updateTimer = new Timer(1200, new ActionListener() { // 1.2s
						public void actionPerformed(ActionEvent e) {
							try {
								// call update every so often
								updateOnTimer();
							} catch (final Throwable th) {
								fatal(th);
							}
						}
					});
			// Coalescing merges ticks that pile up while an update runs slowly.
			_updateTimer.setCoalesce(true);
			_updateTimer.start();

			// If openWindows returns a window, that one is activated; otherwise the window named
			// by the saved ActiveIDEWindow property is.
			String active = _properties
					.getStringProperty("ActiveIDEWindow");
			WindowContents newActive = _windowManager
					.openWindows();
			update();
			jumpToFront();
			if (newActive != null) {
				_windowManager.activateLater(newActive);
			} else {
				_windowManager.activateLater(active);
			}

			// Ticks every 60 seconds and defers autoSave once more onto the event queue, so it
			// runs after the events that are already waiting.
			_autoSaveTimer = new Timer(60 * 1000, new ActionListener() {
						public void actionPerformed(ActionEvent e) {
							SwingUtilities.invokeLater(new Runnable() {
										public void run() {
											autoSave();
										}
									});
						}
					});
			_autoSaveTimer.setRepeats(true);
			_autoSaveTimer.setCoalesce(true);
			_autoSaveTimer.start();

			_findReplace = new FindReplace(this);

			// Queued after displaySplashScreen, so the splash screen is shown before it is hidden.
			SwingUtilities.invokeLater(new Runnable() {
						public void run() {
							hideSplashScreen();
						}
					});
			
			// runTestScript always ends the process, so an interactive start goes no further when
			// -test was given.
			if (_testFileName != null) {
				runTestScript();
			}
			
			_windowManager.scrollSourceWindowsToCurrentLine();

			// Warns once about the missing USB library. The dont-tell option lets the user turn
			// the warning off for good.
			if (_missingUSBLib
					&& !getProperties().getBoolProperty(
							"MissingUSBLibraryPrompt") && !inBatchMode()) {
				errorDontTell("DontTellMissingUSBLibraryPrompt",
						"USBLibraryNotPresentError");
			}

			// Every file ending in ".debug" in the simulator directory is handed to the browser,
			// which is then resumed. The packages view is marked as loading while that happens.
			if (getLoadDebugInfoOnStartup()) {
				File[] list = new File(Util
						.replaceEnvVars(getSimulatorPath())).listFiles();
				if (list != null) {
					for (int i = 0; i < list.length; i++) {
						if (list[i].getName().endsWith(".debug")) {
							_browser.seed(list[i]);
						}
					}

					WorkspaceContents.getPackagesContents().setLoading();
					_browser.resume();
				}
			}
			// Outside _inRIMMode, the suppression count is raised for the rest of the run, so
			// logError never opens a report.
			if (!_inRIMMode) {
				supressLogError();
			}
		} catch (final Throwable th) {
			Util.fatal(th);
		}
	}

	boolean inRIMMode() {
		return _inRIMMode;
	}

// The IDE class contains global functionality that doesn't belong in any of
// the other classes.
//

  static Class class$java$lang$String;

  //
  // Progress task that waits until the JavaBrowser has finished loading
  // and has no pending UI updates left.
  //

  class LoadingTask implements ProgressRunnable {
    /**
     * Polls the browser every 500 ms until it has nothing left to load and no UI updates pending.
     * The highest pending count seen so far is the total. For example, counts of 40 and then 25
     * show progress 15 of 40, and a later rise to 50 resets the total to 50.
     */
    public void run(Progress progress) throws IDEError {
      int maxPending = -1;
      while (_browser.isLoadingOrHavePendingUIUpdates()) {
        int pending = _browser.pendingCount();
        if (pending > maxPending) {
          maxPending = pending;
        }
        progress.setProgress(maxPending - pending, maxPending);
        //
        // Give some time to other threads
        //
        Util.sleep(500);
      }
    }

    /**
     * Nothing can be cancelled here; the dialog simply waits for loading to finish.
     */
    public void stop() {
      // The loading threads can't be stopped.
    }

  }

  /**
   * When the splash frame is activated, any modal dialog the window manager knows about is given
   * focus, so the dialog is not left behind the splash screen.
   */
  private static class SplashScreenListener extends WindowAdapter {
    private final IDE ide;

    private SplashScreenListener(IDE ide) {
      this.ide = ide;
    }

    public void windowActivated(WindowEvent e) {

      Component c = ide._windowManager.findModalDialog();
      if (c == null) {
        return;
      }
      //
      // Bring the dialog to front
      //
      c.requestFocus();
    }
  }

  // ------------------------------------------------------------
  // Testing

  //

  private void runTestScript() {
    // Loads net.rim.ide.<_testFileName> by reflection and builds it through its String
    // constructor, which receives the test method name. The test then runs setUp, runTest and
    // tearDown, and the process exits with status 1 on any Throwable or 0 otherwise.
    try {
      Class contentClass = Class.forName("net.rim.ide." + _testFileName);
      // class$java$lang$String caches String.class in a static field, the way older Java compilers
      // wrote class literals.
      Constructor constructor = contentClass
          .getDeclaredConstructor(new Class[] { (class$java$lang$String == null) ? (class$java$lang$String = String.class)
              : class$java$lang$String });
      Object[] params = new Object[] { _testMethod };
      IDETest test = (IDETest) constructor.newInstance(params);
      if (test == null) {
        return;
      }
      test.setIDE(this);
      test.setUp();
      test.runTest();
      test.tearDown();
    } catch (Throwable oops) {
      System.exit(1);
    }
    System.exit(0);
  }

  // ------------------------------------------------------------
  // ECMAScript

  void readECMAScriptPreferences(File prefs) {
    // Preferences are an ordinary script run through runECMAScript.
    runECMAScript(prefs);
  }

  /**
   * Runs the script with false as its second argument. An IOException is passed on to error.
   */
  void runECMAScript(File script) {
    try {
      ECMAScript ecma = new ECMAScript(this);
      ecma.runECMAScript(script, false);
    } catch (IOException ioe) {
      error(ioe.toString());
    }
  }

  // ------------------------------------------------------------
  // Internal API

  void mustBeSwingThread() {
    // Only logs the misuse with a stack trace and then returns, so the caller goes on even when it
    // is off the Swing thread.
    if (!onSwingThread()) {
      Exception e = new Exception("Internal error: UI call on non-swing thread");
      e.fillInStackTrace();
      logError(e);
    }
  }

  // Redraw all windows later on the Swing thread.
  //

  void redrawAll() {
    // Queued on the event thread so that it can be called from any thread.
    SwingUtilities.invokeLater(new Runnable() {

      public void run() {
        _windowManager.redrawAll();

      }
    });
  }

  void update() {
    getDebugger().update();
  }

  void jumpToFront() {
    getDebugger().jumpToFront();
  }

  // Create the visual elements of the splash screen.
  //

  private void createSplashScreen() {
    // Builds an undecorated frame holding the about pane inside a raised and lowered bevel, and
    // centres it. For a 1280x1024 screen and a 400x300 frame, the location is (440, 362).
    _splashScreen = new JFrame();
    _splashScreen.setUndecorated(true);
    JPanel about = aboutPane();
    JPanel panel = new JPanel();
    panel
        .setBorder(BorderFactory.createCompoundBorder(BorderFactory.createRaisedBevelBorder(),
            BorderFactory.createLoweredBevelBorder()));
    panel.setLayout(new BorderLayout(0, 0));
    panel.add(about);
    _splashScreen.getContentPane().add(panel);

    _splashScreen.pack();

    Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
    _splashScreen.setLocation(screenSize.width / 2 - _splashScreen.getSize().width / 2, screenSize.height / 2
        - _splashScreen.getSize().height / 2);
  }

  /**
   * The listener is added only after show, so activation events from this point on bring any modal
   * dialog forward.
   */
  private void displaySplashScreen() {

    _splashScreen.show();
    _splashScreen.addWindowListener(new SplashScreenListener(this));

  }

  /**
   * The order matters. A modal loading dialog may block first, then the splash screen is hidden
   * and dropped, then the startup search or line move is queued so it runs after the windows are
   * ready. Last, the main window is minimized when attaching for coverage or symbol serving, and
   * restored to its saved state otherwise.
   */
  private void hideSplashScreen() {
    if (_browser.isLoadingOrHavePendingUIUpdates()) {
      loadingClassInfoDialog();
    }

    _splashScreen.setVisible(false);
    _splashScreen = null;

    SwingUtilities.invokeLater(new Runnable() {

      public void run() {
        // Do search etc. here so that it happens sometime in the future.
        //
        if (_searchCommand != null) {
          searchFor(_searchCommand, _searchMeta);
        }
        if (_lineCommand != -1) {
          try {
            moveToLine(_lineCommand);
          } catch (IDEError idee) {
            error(idee);
          }
        }

      }
    });

    // Attach runs need no visible workspace, so the main window starts minimized.
    if (_attachDevice || _attachSimulator) {
      getWindowManager().minimizeMainWindow();
    } else {
      getWindowManager().setExtendedState();
    }

  }

  // Selects the entry in the given workspace view that maps to the specified
  // file and line number. Returns false if no such entry is found.
  //

  boolean showInWorkspace(TreeContents which, FileSource source, int line, boolean show) throws IDEError {

    // Returns false when the browser has no item near the line or cannot build a tree node for it.
    // When show is true, it also opens and activates the workspace and selects a matching node in
    // the given tree.
    BrowseItem item = _browser.getClosestBrowseItem(source, line, false);
    if (item == null) {
      return false;
    }
    JavaBrowser.BrowseNode node = _browser.makeNode(item);
    if (node == null) {
      return false;
    }

    if (show) {
      _windowManager.openWindow("Workspace");
      WorkspaceContents wrk = getWorkspace();

      wrk.setSelectedContents(which);
      which.showSimilarNode(node);

      _windowManager.activateWindow(wrk);
    }

    return true;
  }

  // Selects an entry within the workspace that corresponds to the given
  // identifier.
  //

  boolean showDefinition(String identifier, FileSource source, int offset) throws IDEError {
    // Opens the workspace at the definition; returns whether one was found.
    return showDefinition(identifier, source, offset, true);
  }

  // Same as showDefinition, but only checks if it is possible, doesn't open the workspace.
  //

  boolean canShowDefinition(String identifier, FileSource source, int offset) throws IDEError {
    // Same lookup with show set to false, so menus can test whether it would succeed without
    // changing the view.
    return showDefinition(identifier, source, offset, false);
  }

  // This method does the heavy lifting for showDefinition/canShowDefinition.
  //

  private boolean showDefinition(String identifier, FileSource source, int offset, boolean show) throws IDEError {
    // getWorkspace throws when there is no workspace window.
    return getWorkspace().showDefinition(identifier, source, offset, show);
  }

  // Do we actually do auto completion?
  //

  boolean getAutoCompleteEnabled() {
    // Defaults to true when the property is absent, like getAutoCompleteUseSuper.
    return _properties.getBoolProperty("AutoCompleteEnabled", true);
  }

  void setAutoCompleteEnabled(boolean on) {
    _properties.putBoolProperty("AutoCompleteEnabled", on);
  }

  boolean getAutoCompleteUseSuper() {
    return _properties.getBoolProperty("AutoCompleteUseSuper", true);
  }

  void setAutoCompleteUseSuper(boolean on) {
    _properties.putBoolProperty("AutoCompleteUseSuper", on);
  }

  /**
   * Unlike the two flags above, this one has no explicit default.
   */
  boolean getAutoCompleteUseClass() {
    return _properties.getBoolProperty("AutoCompleteUseClass");
  }

  void setAutoCompleteUseClass(boolean on) {
    _properties.putBoolProperty("AutoCompleteUseClass", on);
  }

  // Workspace access
  //

  boolean isWorkspaceOpen() {
    // False when there is no workspace contents object at all, otherwise whatever the contents
    // report.
    WorkspaceFilesContents wrk = findWorkspaceFilesContents();
    if (wrk == null) {
      return false;
    }
    return wrk.isOpen();
  }

  /**
   * Null when there is no workspace contents.
   */
  FileEnumeration getFileEnumeration(WorkspaceProjectNode node) {
    WorkspaceFilesContents wrk = findWorkspaceFilesContents();
    if (wrk == null) {
      return null;
    }
    return wrk.getFileEnumeration(node);
  }

  /**
   * The throwing form: callers that need a workspace get an IDEError with the ErrorNoWorkspace
   * text instead of null.
   */
  WorkspaceFilesContents getWorkspaceFilesContents() throws IDEError {
    WorkspaceFilesContents wrk = findWorkspaceFilesContents();
    if (wrk == null) {
      throwError("ErrorNoWorkspace");
    }
    return wrk;
  }

  /**
   * Looks the Workspace window up by name and throws when it is not open.
   */
  WorkspaceContents getWorkspace() throws IDEError {
    WorkspaceContents wrk = (WorkspaceContents) _windowManager.findContents("Workspace");
    if (wrk == null) {
      throwError("ErrorNoWorkspace");
    }
    return wrk;
  }

  /**
   * Null when no workspace contents exist.
   */
  Vector getProjects() {
    WorkspaceFilesContents wrk = findWorkspaceFilesContents();
    if (wrk == null) {
      return null;
    }
    return wrk.getProjects();
  }

  /**
   * Empty string when no workspace contents exist.
   */
  String getProjectName(Object project) {
    WorkspaceFilesContents wrk = findWorkspaceFilesContents();
    if (wrk == null) {
      return "";
    }
    return wrk.getProjectName(project);
  }

  /**
   * Runs every minute. It always asks for garbage collection first, then saves only when auto-save
   * is enabled and AutoSaveInterval ticks have passed. With an interval of 5, the fifth tick
   * saves. While a modal dialog is open the count is kept, so the save happens on the first tick
   * after the dialog closes.
   */
  private void autoSave() {
    //
    // Reclaim memory at the same time
    //
    System.gc();

    // Check whether auto save is disabled
    //
    if (_properties.getBoolProperty("AutoSaveDisabled")) {
      return;
    }

    // Make sure that we wait until we've done a complete interval
    //
    if (++_autoSaveCount < _properties.getIntProperty("AutoSaveInterval")) {

      return;
    }

    // Don't do auto save if a modal dialog is open
    //
    if (_windowManager.modalDialogOpen()) {
      return;
    }

    _autoSaveCount = 0;

    try {
      // Files are written before the window and IDE settings, and an error stops the rest of that
      // save.
      saveAll(false);
      _windowManager.saveSettings(false);
      saveSettings();
    } catch (IDEError e) {
      error(e);
    }
  }

  void saveOpenFiles() throws IDEError {
    saveAll(false);
  }

  private void sourceSaveAll() throws IDEError {
    saveAll(true);
  }

  /**
   * Saves every editor window, then every loaded FileSource, then the workspace, passing explicit
   * to each so they can tell a user save from an auto-save.
   */
  private void saveAll(boolean explicit) throws IDEError {
    Enumeration e = _windowManager.getSourceWindows();
    while (e.hasMoreElements()) {
      ((SourceContents) e.nextElement()).save(explicit);
    }
    e = _windowManager.getResourceWindows();
    while (e.hasMoreElements()) {
      ((ResourceEditorContents) e.nextElement()).save(explicit);
    }
    e = _sourceFiles.elements();
    while (e.hasMoreElements()) {
      ((FileSource) e.nextElement()).save(explicit);
    }

    // Also save the workspace
    //
    WorkspaceFilesContents workspace = findWorkspaceFilesContents();
    if (workspace != null) {

      workspace.save(explicit);
    }
  }

  // Return true if a workspace item is selected so that popups can decide
  // whether to appear or not
  //

  private boolean isWorkspaceItemSelected() {
    // Pop-up menus call this, so any failure counts as "nothing selected" instead of an error.
    if (!isWorkspaceOpen()) {
      return false;
    }
    try {
      return getWorkspaceFilesContents().isWorkspaceItemSelected();
    } catch (Throwable t) {
      return false;
    }
  }

  /**
   * Returns the workspace contents so callers can use the workspace that was just opened.
   */
  Object workspaceOpen(File f) throws IDEError {
    openWorkspace(f);
    return findWorkspaceFilesContents();
  }

  /**
   * Blocks behind a modal progress dialog until class information has loaded, unless
   * ModalClassLoad is off (it defaults to true). Errors from the dialog are ignored.
   */
  void loadingClassInfoDialog() {
    if (!getModalClassLoad()) {
      return;
    }

    try {
      Progress dialog = new Progress(this,

          getResource("TitleLoadingClassInfo"),

          new LoadingTask(), false);

      dialog.run();
    } catch (IDEError idee) {
    }

  }

  /**
   * The Workspace window must be open before the file is handed to its contents; then the modal
   * loading wait follows.
   */
  private void openWorkspace(File f) throws IDEError {
    _windowManager.openWindow("Workspace");
    WorkspaceContents.getFilesContents().setFile(f);
    loadingClassInfoDialog();

  }

  // Create an empty file, asking before creating its directory or
  // overwriting an existing file. Returns false if that isn't possible.
  //

  boolean createFile(File f) {
    // Asks before creating a missing parent directory and, defaulting to No, before replacing an
    // existing file, which is deleted first. The result is createNewFile's, so false also covers a
    // file that could not be created; an IOException is reported and gives false.
    File parent = f.getParentFile();
    if (!parent.exists()) {
      if (!askYesNo("QuestionCreateDirectory", parent.getPath())) {
        return false;
      }
      parent.mkdirs();
    }
    if (f.exists()) {
      if (!askYesNoDefaultNo("QuestionOverWriteFile", f.getPath())) {
        return false;
      }
      f.delete();
    }

    try {
      return f.createNewFile();
    } catch (IOException x) {
      error(new IDEError(x));
      return false;
    }
  }

  // This method pops up a dialog to ask for a project file and returns it,
  // or null if the dialog was cancelled.
  //

  File newProjectFile(String resName, String resDir, String resTitle, String nameCreateIn, String extension,
      String initialDir) throws IDEError {

    // Shows the new-project dialog with resource texts, substituting nameCreateIn into the title.
    // Returns null on cancel, otherwise the file after validateProjectName, which may throw.
    NewProjectDialog newProject = new NewProjectDialog(this, getResource(resName), getResource(resDir), Util.subst(
        getResource(resTitle), nameCreateIn), extension, initialDir);

    File f = newProject.show();
    if (f == null) {
      return f;
    }

    // Validate the chosen project name.
    //

    Util.validateProjectName(this, f);
    return f;
  }

  // Check whether open windows and loaded files are stale
  //

  void checkForStaleFiles() {
    // Skipped while a debug session runs. The check itself runs later on the event thread, so it
    // can be requested from background threads such as RCSWaiter.
    if (inDebugger()) {
      return;
    }

    SwingUtilities.invokeLater(new Runnable() {

      public void run() {
        // A request that arrives while a check is running is dropped rather than queued.
        if (_inCheckForStaleFiles) {
          return;
        }
        _inCheckForStaleFiles = true;
        // Editor windows, then loaded sources, then the workspace file are each asked to reload if
        // their files changed on disk. An IDEError from one window is reported, and the loop goes
        // on to the next.
        Enumeration e = _windowManager.getSourceWindows();

        while (e.hasMoreElements()) {
          try {
            ((SourceContents) e.nextElement()).checkIfStale();
          } catch (IDEError x) {
            error(x);
          }
        }
        e = _windowManager.getResourceWindows();
        while (e.hasMoreElements()) {
          try {
            ((ResourceEditorContents) e.nextElement()).checkIfStale();
          } catch (IDEError x) {
            error(x);
          }
        }
        e = _sourceFiles.elements();
        while (e.hasMoreElements()) {
          ((FileSource) e.nextElement()).checkIfStale();
        }

        WorkspaceFilesContents wrkFiles = WorkspaceContents.getFilesContents();
        if (wrkFiles != null) {
          wrkFiles.checkIfStale();
        }

        // Cleared before the redraw, so a failure in the redraw cannot leave checks blocked.
        _inCheckForStaleFiles = false;

        try {
          _windowManager.redrawWindow("Workspace");
        } catch (IDEError x) {
          error(x);
        }
      }
    });
  }

  // Find the file browser and project browser
  //

  WorkspaceFilesContents findWorkspaceFilesContents() {
    // Both finders return whatever WorkspaceContents holds statically, which may be null.
    return WorkspaceContents.getFilesContents();
  }

  WorkspacePackagesContents findWorkspacePackagesContents() {
    return WorkspaceContents.getPackagesContents();
  }

  /**
   * The workspace decides first; when quitting, every source window and then every resource window
   * must also agree to close. The first refusal returns false and skips the rest.
   */
  private boolean saveChanges(boolean quitting) {

    try {
      WorkspaceFilesContents wrk = findWorkspaceFilesContents();
      if (wrk != null && !wrk.prepareForClosing(true)) {
        return false;
      }
      // If quitting, prepare source and resource windows for closing as well.
      //

      if (quitting) {

        SourceContents contents;
        Enumeration e = _windowManager.getSourceWindows();
        while (e.hasMoreElements()) {
          contents = (SourceContents) e.nextElement();
          if (!contents.prepareForClosing(true)) {
            return false;
          }
        }

        ResourceEditorContents rcontents;
        e = _windowManager.getResourceWindows();
        while (e.hasMoreElements()) {
          rcontents = (ResourceEditorContents) e.nextElement();
          if (!rcontents.prepareForClosing(true)) {
            return false;
          }
        }

      }
      return true;
    } finally {
      // Always runs, so a yes-to-all answer never carries over to a later save pass.
      _yesToAll = false;
    }
  }

  // Called when a WindowContents is closing; drops the components it
  // registered.
  //

  void notifyWindowContentsClosing(WindowContents windowClosing) {
    //
    // Remove the components owned by the closing window
    //
    for (int i = 0; i < _componentsToEnableWhenPausedOwner.size();) {
      // i advances only when nothing was removed, because removing index i shifts the next pair
      // down into that slot.
      WindowContents window = (WindowContents) _componentsToEnableWhenPausedOwner.elementAt(i);
      if (window == windowClosing) {
        _componentsToEnableWhenPausedOwner.removeElementAt(i);
        _componentsToEnableWhenPaused.removeElementAt(i);
        continue;
      }
      i++;
    }
  }

  // Register a components for timer updates
  //

  void registerComponentEnabledWhenPaused(WindowContents forWindow, JComponent component) {
    // The component and its owner are appended together to keep the parallel vectors aligned.
    _componentsToEnableWhenPaused.addElement(component);
    _componentsToEnableWhenPausedOwner.addElement(forWindow);

  }

  // The update timer periodically updates any visual elements of the user
  // interface such as menus that need to update on a regular basis.
  //

  private void updateOnTimer() {
    // Pending attach requests are retried on each tick until one succeeds. The simulator is
    // reached through "tcp/ip"; a device is attached only once populateDeviceMenu returns a device
    // name.
    if (_attachSimulator) {
      try {
        menuDebugAttach("tcp/ip");
        _attachSimulator = false;
      } catch (IDEError idee) {
        error(idee);
      }

    }
    if (_attachDevice) {

      String device = _menu.populateDeviceMenu();

      if (device != null) {
        try {
          menuDebugAttach(device);
          _attachDevice = false;
        } catch (IDEError idee) {
          error(idee);
        }
      }
    }

    // With a modal dialog open, component, window and menu updates are skipped. The timer repeats,
    // so the next tick tries again.
    if (_windowManager.modalDialogOpen()) {
      return;
    }

    // Do update of components that are enabled when we are paused and disabled when we are unpaused
    //
    for (int i = 0; i < _componentsToEnableWhenPaused.size(); i++) {
      JComponent comp = (JComponent) _componentsToEnableWhenPaused.elementAt(i);
      boolean enabled = getDebugAPI().isPaused();
      if (comp instanceof javax.swing.AbstractButton) {
        ((AbstractButton) comp).setEnabled(enabled);
      } else if (comp instanceof JTextField) {
        ((JTextField) comp).setEnabled(enabled);
      } else if (comp instanceof JComboBox) {
        ((JComboBox) comp).setEnabled(enabled);
      } else {
        logError(new Exception());
      }

    }

    // Windows and then the menu refresh their enabled and checked states.
    _windowManager.updateOnTimer();
    _menu.update();

    //
    // Restart the timer
    //
    _updateTimer.restart();
  }

  // Add a file to the list of loaded source files
  //

  FileSource addSourceFile(File f) throws IDEError {
    // Loading goes through the debug API; the loaded source is reported back through
    // notifyFileSourceAdded.
    return getDebugAPI().addSourceFile(f);
  }

  Enumeration getSourceFiles() {
    return _sourceFiles.elements();
  }

  // Called when a source file has been loaded
  //

  void notifyFileSourceAdded(File f, FileSource source) {
    // Records the source under f.getPath(), updates the browser, and tells all five output
    // channels, which presumably relate existing messages to the new source.
    _sourceFiles.put(f.getPath(), source);
    _browser.updateBrowseInfo(f);
    for (int i = 0; i < _outputMessages.length; i++) {
      _outputMessages[i].notifyFileSourceAdded(f, source);
    }
  }

  // Retrieve a FileSource if it has already been loaded
  //

  FileSource findSource(File f) {
    // The file is canonicalized first, so the source is found only if it was recorded under its
    // canonical path.
    f = Util.getCanonicalFile(f);
    return (FileSource) _sourceFiles.get(f.getPath());
  }

  void notifyResourceAdded(File f, ResourceFile source) {

    _resourceFiles.put(f.getPath(), source);

  }

  void notifyResourceRemoved(String filePath) {

    _resourceFiles.remove(filePath);

  }

  /**
   * Canonicalized the same way as findSource.
   */
  ResourceFile findResource(File f) {
    f = Util.getCanonicalFile(f);
    return (ResourceFile) _resourceFiles.get(f.getPath());
  }

  /**
   * Suggests a package name for a new resource header from its path; .rrc files and a null path
   * are skipped. For "C:\work\src\com\x\Res.rrh" the drive prefix is cut, and separators and
   * spaces become dots, giving ".work.src.com.x.Res.rrh". The file name length is removed, giving
   * ".work.src.com.x.", and the outer dots are trimmed to "work.src.com.x".
   */
  void createResourceFile(File f, String path) {

    if ((path == null) || (path.endsWith(".rrc"))) {
      return;
    }
    String fileName = path;
    if (path.indexOf(':') != -1) {
      path = path.substring(path.indexOf(":") + 1, path.length());
    }
    path = path.replace('\\', '.');
    path = path.replace('/', '.');
    path = path.replace(' ', '.');
    // Cuts the file name together with its leading dot only when more than one character is left.
    int length = path.length() - f.getName().length();
    if (length > 1) {
      path = path.substring(0, length);
    }
    if (path.endsWith(".") && path.length() > 1) {
      path = path.substring(0, path.length() - 1);
    }
    if (path.startsWith(".")) {
      path = path.substring(1, path.length());
    }

    // The dialog gets the derived package, and the original full path as the file name.
    NewResourceHeaderDialog nrh = new NewResourceHeaderDialog(this,

        "ResourceName",

        getResource("ResourcePackageAddTitle"), path, fileName);
    f = nrh.show();

  }

  /**
   * Opens the editor for a header, attaches a bundle built from the related language files, and
   * names the window after the header's path. It activates tab f when one is given, then sorts by
   * the first column and applies the ResourceEditor font or its default. Failures in the sort or
   * redraw are ignored.
   */
  void openLanguageResource(String rrhPath, TreeSet resourcePaths, File f)

  throws IDEError {
    if (rrhPath == null) {
      return;
    }

    ResourceFile resourceFile = null;

    ResourceEditorContents resourceEditor = _windowManager.openResourceFile(rrhPath);
    if (resourceEditor == null) {
      return;
    }

    IDEResourceBundle bundle = new IDEResourceBundle(this, resourcePaths);
    resourceEditor.setIDEResourceBundle(bundle);

    resourceEditor.setTitle(getWorkspaceFilesContents().getResourceSet().getResourceHeaderPath(rrhPath));

    if (f != null) {
      resourceEditor.setActiveTab(f);
    }

    // Make sure it's activated
    //
    _windowManager.activateWindow(resourceEditor);
    Font font = getProperties().getFontProperty("ResourceEditor");
    if (font == null) {
      font = getDefaultFont("ResourceEditor");
    }

    try {
      resourceEditor.sortTables(0);

      resourceEditor.setFont(font);
      resourceEditor.redraw();
    } catch (IDEError ide) {
    }
  }

  /**
   * Looks the header up in the first project's resource set, using rrhPath exactly as given, and
   * only then adds ".rrh" if it is missing. "Strings" found in the set gives a bundle for
   * "Strings.rrh". Null means there is no project or no such entry.
   */
  IDEResourceBundle getResourceBundle(String rrhPath) {
    Hashtable rs = getCurrentProjectResourceSet();
    if (rs == null) {
      return null;
    }
    TreeSet ts = (TreeSet) rs.get(rrhPath);

    if (ts == null) {
      return null;
    }
    if (!rrhPath.endsWith(".rrh")) {
      rrhPath += ".rrh";
    }
    return new IDEResourceBundle(this, ts, rrhPath);
  }

  ResourceFile getResourceFiles(String rrhPath, Vector rrcFiles) {

    IDEResourceBundle rb = getResourceBundle(rrhPath);
    return getResourceFiles(rb, rrcFiles);

  }

  /**
   * Compiles the bundle and its language files. Any failure is printed and reported as
   * ResourceCmdLineNoWorkspace, and null is returned.
   */
  ResourceFile getResourceFiles(IDEResourceBundle rb, Vector rrcFiles) {
    try {
      return IDEResourceCompiler.compileBundle(this, rb, rrcFiles);
    } catch (Throwable t) {
      t.printStackTrace();
      error("ResourceCmdLineNoWorkspace");
    }
    return null;
  }

  /**
   * Uses the first non-null project node. Without a workspace, getProjects returns null, and the
   * exception that follows is caught below and reported.
   */
  Hashtable getCurrentProjectResourceSet() {
    findWorkspaceFilesContents();

    WorkspaceProjectNode pn = null;
    // Use the first project node.
    //

    try {
      Vector projects = getProjects();
      for (int i = 0; i < projects.size(); i++) {
        pn = (WorkspaceProjectNode) projects.elementAt(i);
        if (pn != null) {
          break;
        }
      }
      if (pn == null) {
        return null;
      }

      return pn.getResourceSet();
    } catch (Throwable t) {
      t.printStackTrace();
      error(getResource("ResourceCmdLineNoWorkspace"));
    }
    return null;
  }



    /**
     * A cancellable external command for a Progress dialog. stop destroys the process, and _synch
     * guards the process reference between the running thread and stop.
     */
    private class RunCommandTask implements ProgressRunnable
    {
        Object _synch = new Object();
        private String _cmd;
        private int _rc;
        private Process _runningProcess;

        RunCommandTask( String cmd )
        {
            _cmd = cmd;
            // Stays -1 until the command finishes, so a task that was stopped or never ran reports
            // -1.
            _rc = -1;
        }

        public void stop()
        {
            synchronized( _synch )
            {
                if( _runningProcess == null )
                    return;
                // Nulled after destroy, so a second stop does nothing.
                _runningProcess.destroy();
                _runningProcess = null;
            }
        }


        /**
         * Only the start is locked. The wait happens outside the lock, so stop can take it and
         * destroy the process while run is blocked waiting.
         */
        public void run( Progress progress ) throws IDEError
        {
            synchronized( _synch ) {
                _runningProcess = runExternalCommand( _cmd, true, false );
            }
            _rc = waitForExternalCommand( _runningProcess );
            // Tells the dialog to close once the process has ended.
            progress.done();
        }

        public int getReturnCode()
        {
            return _rc;
        }
    }

    /**
     * Copies one process stream line by line, either into _output or, when that is null, into the
     * build messages. waitFor blocks until the stream has ended.
     */
    private static class StreamReader extends Thread
    {
        private final IDE ide;
        InputStream _in;
        boolean _done;
        Vector _output;

        StreamReader( IDE thisOne, InputStream in, Vector output )
        {
            ide = thisOne;
            _in = in;
            _done = false;
            _output = output;
        }

        public void run()
        {
            // The monitor is held for the whole read. A waitFor that arrives early either waits
            // and is woken by the notify below, or blocks until the reader is finished and then
            // sees _done set, so the wake-up cannot be missed.
            synchronized( this )
            {
                BufferedReader rdr = new BufferedReader( new InputStreamReader( _in ) );
                try
                {
                    for( ; ; )
                    {
                        String line = rdr.readLine();
                        if( line == null )
                            break;
                        // Both readers of one process may share the same vector, so lines from
                        // stdout and stderr interleave in arrival order.
                        if( _output != null )
                            _output.addElement( line );
                        else
                            ide.getBuildMessages().addLine( line );
                    }
                }
                catch( Throwable t )
                {
                }
                // Read errors are ignored. The reader still marks itself done, so waitFor returns.
                _done = true;
                notify();
            }
        }

        synchronized void waitFor()
        {
            // Already finished: returning here avoids a wait() that nobody would ever notify.
            if( _done )
                return;
            try
            {
                wait();
            }
            catch (InterruptedException x) {}
        }
    }

    /**
     * Updates the Resource Editor windows
     */
    void updateAllResourceWindows()
    {
        // Refreshes the option bar of every open resource editor window.
        Enumeration e = _windowManager.getResourceWindows();
        while( e.hasMoreElements() )
        {
            ResourceEditorContents contents = (ResourceEditorContents) e.nextElement();
            contents.updateOptionBar();

        }
    }

    void openLanguageResource( String rrhPath, TreeSet resourcePaths )
        throws IDEError
    {
        // Opens the header without choosing a language tab.
        openLanguageResource( rrhPath, resourcePaths, null );
    }


    /**
     * Compiles the database and shows it in the Rdb window. A failed compile hands the window a
     * null database.
     */
    void openRDBFile( File f )
    {
        ResourceDB rdb = openResourceDB( f );

        RdbContents rc = (RdbContents) _windowManager.openWindow( "Rdb" );
        rc.setResourceDB( rdb );
        _windowManager.activateWindow( rc );
        try { rc.redraw(); } catch( IDEError idee ) {}
        rc.updateContents();
    }


    /**
     * Compiles the rdb file and add the results into the DB
     * @param f File handle of the rdb file to be compiled
     * @return ResourceDB of the compiled rdb file.
     */
    public ResourceDB openResourceDB( File f )
    {
        // On success the compiled database also becomes _rdb, which later resource updates use. On
        // failure the stack trace is printed, null is returned, and the previous _rdb is kept.
        ResourceDB rdb = null;
        String path = "";

        // Maybe it would be better to handle IOException
        // more specifically.
        try
        {

            path = f.getCanonicalPath();

            rdb = IDEResourceCompiler.compileResourceDB(this, path);


            _rdb = rdb;

        }
        catch( Throwable t )
        {
            t.printStackTrace();
        }

        return rdb;

    }


    /**
     * Update the resource file
     * @param rFile ResourceFile object of the file to be updated.
     * @param origFile ResourceFile original resource file.
     * @return boolean status of operation
     */
    public boolean updateResourceFile( ResourceFile rFile, ResourceFile origFile )
    {
        // check if there is at least one rdb file opened in the IDE
        if( _rdb == null )
        {
            // Resource updates need a database opened with openRDBFile; without one the user is
            // told and nothing changes.
            info( "ResourceDBNoneActive" );
            return false;
        }
        // if the resource file is compiled correctly, add
        // the compiled result to the rdb file
        return _rdb.updateResourceFile( rFile, origFile );
    }


    /**
     * Generate an output resource file
     * @param rFile ResourceFile post file.
     * @param oFile ResourceFile master file.
     * @return boolean status of operation.
     */
    public boolean generateResourceFile( ResourceFile rFile, ResourceFile oFile )
    {
        // check if there is at least one rdb file opened in the IDE
        if( _rdb == null )
        {
            // Same precondition as updateResourceFile.
            info( "ResourceDBNoneActive" );
            return false;
        }
        // if the resource file is compiled correctly, add
        // the compiled result to the rdb file
        return _rdb.generateResourceFile( rFile, oFile );
    }


    /**
     * The configuration is stored per workspace under "<workspace name>BuildConfiguration", for
     * example "MyWsBuildConfiguration", or under plain "BuildConfiguration" without a workspace.
     * Window titles are refreshed only when a workspace exists.
     */
    void setBuildConfig( String config )
    {
        WorkspaceFilesContents wrk = findWorkspaceFilesContents();
        _properties.putStringProperty( ( wrk == null ? "" : wrk.getName() ) + "BuildConfiguration", config );
        if( wrk == null )
            return;
        // fix window titles
        getDebugger().doUpdateTitle( false );
    }

    /**
     * Expects an open workspace, because the contents are used without a null check after the name
     * is stored.
     */
    void loadBuildConfig( String config )
    {
        setBuildConfig( config );
        WorkspaceFilesContents wrk = findWorkspaceFilesContents();
        wrk.loadBuildConfig();
    }

    /**
     * Reads the key written by setBuildConfig and falls back to "Release" when it is empty.
     */
    String getBuildConfig( String workspaceName )
    {
        if( workspaceName == null )
            workspaceName = "";
        String config = _properties.getStringProperty( workspaceName + "BuildConfiguration" );
        if( config.length() == 0 )
            return "Release";
        return config;
    }

    // delete all matching files in directory
    void eraseAll( String projectName, String dstPath, String extension )
    {
        // Marks a project's output file and its numbered siblings for deletion. It checks
        // <dst>/<project><ext>, then names with the sibling suffix made from 1, 2 and so on, and
        // stops at the first name that does not exist. Nothing is deleted until doneBuild.
        String sibling = "";

        for( int i = 0; ; i++ )
        {
            StringBuffer sb = new StringBuffer( dstPath );
            sb.append( File.separator );
            sb.append( projectName );
            sb.append( sibling );
            sb.append( extension );

            File f = new File( sb.toString() );
            if( !f.exists() )
                break;

            _filesToErase.addElement( f );
            getBuildMessages().buildInfoLine( "InfoBuildCondemn", f.getPath(), "" );

            sibling = Util.makeSiblingExtension( Integer.toString( i + 1 ) );
        }
    }

    /**
     * Copy application and library files to the simulator
     *
     * @return 0 if the copy was successful
     */
    int deploy( String projectName, String srcPath, String extension, boolean erase )
    {
        // Copies the project's output file and its numbered siblings into the simulator directory.
        // A copy is made only when the modification times differ; a missing destination reports 0
        // and is therefore always copied. Every file handled is also taken off the erase list. The
        // first failed copy stops the loop, and its code is returned.
        String dstPath = Util.replaceEnvVars( getSimulatorPath() );

        if( erase )
        {
            // undeploy only marks the existing copies; doneBuild deletes them at the end of the
            // build.
            eraseAll( projectName, dstPath, extension );
            return 0;
        }

        int rc = 0;
        String sibling = "";

        for( int i = 0; ; i++ )
        {
            String name = projectName + sibling + extension;

            File srcFile = new File( srcPath + File.separator + name );
            if( !srcFile.exists() )
                break;

            // only copy if the file has changed

            File dstFile = new File( dstPath + File.separator + name );
            if( srcFile.lastModified() != dstFile.lastModified() )
            {
                getBuildMessages().buildInfoLine( "InfoBuildCopy",
                                    srcFile.getPath() + ":" + srcFile.lastModified(),
                                    dstFile.getPath() + ":" + dstFile.lastModified() );
                rc = copyFile( srcFile, dstFile );
                if( rc != 0 )
                    break;
            }
            else
            {
                getBuildMessages().buildInfoLine( "InfoBuildSkipCopy",
                                    srcFile.getPath() + ":" + srcFile.lastModified(),
                                    dstFile.getPath() + ":" + dstFile.lastModified() );
            }

            // remove from condemned list

            getBuildMessages().buildInfoLine( "InfoBuildUnCondemn", dstFile.getPath(), "" );
            // remove deletes one entry per call, so the loop runs until every entry for this file
            // is gone and doneBuild keeps the deployed copy.
            while( _filesToErase.remove( dstFile ) )
                ;

            sibling = Util.makeSiblingExtension( Integer.toString( i + 1 ) );
        }

        return rc;
    }

    int deploy( String projectName, String srcPath, boolean erase )
    {
        // Runs deploy for each deployable extension in turn and stops at the first non-zero
        // result.
        for( int i = 0; i < Util.deployableFileExtensions.length; i++ )
        {
            int rc = deploy( projectName, srcPath, Util.deployableFileExtensions[ i ], erase );
            if( rc != 0 )
                return rc;
        }
        return 0;
    }

    /**
     * Copy raw files
     * @param srcFile the input file.
     * @param dstFile the output file.
     */
    int copyFile( File srcFile, File dstFile )
    {
        // Converts the exception to a status for runCommand, 0 for success and 1 for failure, and
        // writes the IOException to the build messages.
        try
        {
            Util.copyFile( srcFile, dstFile );
            return 0;
        }
        catch( IOException e )
        {
            getBuildMessages().addLine( e );
            return 1;
        }
    }

    /**
     * Run external commands which do not require arguments.
     */
    int runCommand( String cmd )
    {
        // Both shorter forms pass null for the missing arguments, which the pseudo-commands that
        // need them would fail on.
        return runCommand( cmd, null, null );
    }

    /**
     * Run external commands with one specified argument
     */
    int runCommand( String cmd, Object arg1 )
    {
        return runCommand( cmd, arg1, null );
    }

    /**
     * Must be called before a build's commands run, so the previous build's "cd", "set" and erase
     * list do not carry over.
     */
    void startBuild()
    {
        _runCommandWorkingDirectory = null;
        _envVars = Util.cloneEnvVars();
        _filesToErase = new Vector();
    }

    /**
     * Deletes whatever eraseAll marked and deploy did not take back. Delete failures are not
     * checked.
     */
    void doneBuild()
    {
        for( int i = 0; i < _filesToErase.size(); i++ )
        {
            File f = (File) _filesToErase.elementAt( i );
            getBuildMessages().buildInfoLine( "InfoBuildErase", f.getPath(), "" );
            f.delete();
        }
    }

    /**
     * Shows a progress dialog whose cancel button destroys the process. The result is -1 when the
     * command did not finish.
     */
    int runCancellableCommand( String cmd )
    {
        RunCommandTask task = new RunCommandTask( cmd );
        try
        {
            new Progress( this, cmd, task, true ).run();
        }
        catch( IDEError e )
        {
            error( e );
        }
        return task.getReturnCode();
    }

    /**
     * Opens name with its associated program through the launcher's -s option, checking exitValue
     * every 100 ms until the launcher ends. It returns the launcher's exit code, or -1 when name
     * is null, there is no launcher, or the start fails.
     */
    int runAssociatedViewer( String name )
    {
        // name must be fully qualified
        if( name == null )
            return -1;

        if( _launcher == null )
            return -1;

        try
        {
            Process runningProcess = Runtime.getRuntime().exec( _launcher + " -s " + Util.quoteFile( name ) );
            if( runningProcess == null )
                return -1;

            for( ; ; )
            {
                try
                {
                    // exitValue throws IllegalThreadStateException while the process is still
                    // running, which the catch below turns into another short sleep.
                    int rc = runningProcess.exitValue();
                    runningProcess = null;
                    return rc;
                }
                catch( IllegalThreadStateException itse )
                {
                    Util.sleep( 100 );
                }
            }
        }
        catch( Throwable e )
        {
            // Runtime.exec throws this if it can't start the command.
            return -1;
        }
    }

    /**
     * Starts the launcher with -tone and the given name, without waiting for it and ignoring any
     * failure.
     */
    private void tone( String name )
    {
        if( _launcher == null )
            return;

        try
        {
            Runtime.getRuntime().exec( _launcher + " -tone " + name, null, null );
        }
        catch( Throwable th )
        {
        }
    }

    void beep()
    {
        tone( "asterisk" );
    }

    void errorTone()
    {
        tone( "exclam" );
    }

    // Start an external command and return as soon as possible.
    // If the command uses inputs or outputs, use
    // waitForExternalCommand to connect/process these as soon
    // as possible.
    private Process runExternalCommand( String cmd, boolean cancellable, boolean useEnv )
    {
        // The command is echoed to the build messages first. With a launcher, "-c" marks it
        // cancellable and then, in _inRIMMode, the Java home option is put in front. For launcher
        // L, Java home J and command "make", the result is L -j"J" -c make. Without the launcher,
        // the command runs as it is.
        getBuildMessages().addLine( cmd );
        try
        {
            String finalCmd = cmd;
            if( _launcher != null )
            {
                if( cancellable )
                    finalCmd = "-c " + finalCmd;
                if( _inRIMMode )
                    finalCmd = "-j\"" + getJavaHome() + "\" " + finalCmd;
                finalCmd = _launcher + " " + finalCmd;
            }

            // With useEnv, an empty environment copy is refilled from the IDE's environment.
            // Without useEnv, null is passed, so the child inherits the IDE's own environment.
            if( useEnv && _envVars.size() == 0 )
                _envVars = Util.cloneEnvVars();
            return Runtime.getRuntime().exec( finalCmd,
                                              ( useEnv ? Util.propertiesToArray( _envVars ) : null ),
                                              _runCommandWorkingDirectory );
        }
        catch( Throwable e )
        {
            // Start failures are logged and echoed, and null is returned; waitForExternalCommand
            // turns null into -1.
            logError( e );
            getBuildMessages().addLine( e.toString() );
            return null;
        }
    }

    // Wait for a process to complete, piping its input and output.
    // If Vector output is specified, write output there,
    // otherwise, write it to the Messages window.
    private int waitForExternalCommand( Process runningProcess )
    {
        // A null output vector sends the process's output to the build messages.
        return waitForExternalCommand( runningProcess, null );
    }

    /**
     * Reads stdout and stderr on their own threads until both streams end, and only then asks for
     * the exit code. Reading both at once keeps a child with a lot of output from blocking on a
     * full pipe. Returns -1 when the process is null or anything fails.
     */
    private int waitForExternalCommand( Process runningProcess, Vector output )
    {
        if( runningProcess == null )
            return -1;

        try
        {
           StreamReader stdOut = new StreamReader( this, runningProcess.getInputStream(), output );
           StreamReader stdErr = new StreamReader( this, runningProcess.getErrorStream(), output );

           stdOut.start();
           stdErr.start();

           stdOut.waitFor();
           stdErr.waitFor();

            for( ; ; )
            {
                if( runningProcess == null )
                    return -1;
                try
                {
                    return runningProcess.exitValue();
                }
                catch( IllegalThreadStateException itse )
                {
                    // The streams have closed, but the process may not have exited yet, so the
                    // exit code is polled every 100 ms.
                    Util.sleep( 100 );
                }
            }
         }
         catch( Throwable e )
         {
            getBuildMessages().addLine( e.toString() );
            return -1;
        }
    }

    /**
     * Run external commands with two specified arguments.
     */
    int runCommand( String cmd, Object arg1, Object arg2 )
    {
        // some commands look like other commands..
        // these are executed internally.

        if( cmd.equals( "cd" ) )
        {
            // A few command words are handled inside the IDE instead of being run: "cd" sets the
            // working directory for later commands, "set" changes the command environment, and
            // "echo" writes to the build messages. "deploy", "undeploy" and "copy" call the
            // methods above, and anything else runs externally with the build environment.
            _runCommandWorkingDirectory = new File( arg1.toString() );
            return 0;
        }
        else if( cmd.equals( "set" ) )
        {
            // Changes only the environment copy, so runCommand("set", "X", "1") affects later
            // commands in this build and nothing else.
            _envVars.setProperty( arg1.toString(), arg2.toString() );
            return 0;
        }
        else if( cmd.equals( "echo" ) )
        {
            getBuildMessages().addLine( arg1 );
            return 0;
        }
        else if( cmd.equals( "deploy" ) )
        {
            return deploy( arg1.toString(), arg2.toString(), false );
        }
        else if( cmd.equals( "undeploy" ) )
        {
            return deploy( arg1.toString(), arg2.toString(), true );
        }
        else if( cmd.equals( "copy" ) )
        {
            return copyFile( new File( arg1.toString() ), new File( arg2.toString() ) );
        }
        return waitForExternalCommand( runExternalCommand( cmd, false, true ) );
    }

    /**
     * Like runCommand for external commands, but the output lines go into output instead of the
     * build messages.
     */
    int runCommandGetOutput( String cmd, Vector output )
    {
        return waitForExternalCommand( runExternalCommand( cmd, false, true ), output );
    }

    private boolean rcsCommand( String cmd, File f )
    {
        return rcsCommand( cmd, f, false, false );
    }

    /**
     * cmd names a property that holds a command template, and the quoted file path is put into it.
     * An empty or missing template returns false. In background mode the command is left to an
     * RCSWaiter and true comes back at once, before the outcome is known. Otherwise it runs with a
     * cancellable progress dialog, and only exit code 0 returns true, after a stale-file check.
     */
    private boolean rcsCommand( String cmd, File f, boolean isCheckout, boolean wasReadWrite )
    {
        cmd = _properties.getStringProperty( cmd );
        if( cmd == null )
            return false;
        if( cmd.length() == 0 )
            return false;

        cmd = Util.subst( cmd, Util.quoteFile( f.getPath() ) );

        if( _properties.getBoolProperty( "RCSBackground" ) )
        {
            Process p = runExternalCommand( cmd, false, false );
            if( p == null )
                return false;
            new RCSWaiter( this, cmd, p, f, isCheckout, wasReadWrite ).start();
            return true;
        }
        else
        {
            if( runCancellableCommand( cmd ) == 0 )
            {
                checkForStaleFiles();
                return true;
            }
            return false;
        }
    }

    /**
     * A command is available only while RCSEnable is on and its property holds a non-empty
     * template.
     */
    private boolean haveRcsCommand( String cmd )
    {
        if( !_properties.getBoolProperty( "RCSEnable" ) )
            return false;
        cmd = _properties.getStringProperty( cmd );
        if( cmd == null )
            return false;
        if( cmd.length() == 0 )
            return false;
        return true;
    }

    boolean canRcsRevert()
    {
        return haveRcsCommand( "RCSRevertCommand" );
    }

    /**
     * A failure is reported with the file name. Returns false without a message when source
     * control is off.
     */
    boolean rcsRevert( File f )
    {
        if( !_properties.getBoolProperty( "RCSEnable" ) )
            return false;
        if( rcsCommand( "RCSRevertCommand", f) )
            return true;
        error( "ErrorRCSFailed", f.getName() );
        return false;
    }

    boolean canRcsAddFile()
    {
        return haveRcsCommand( "RCSAddFileCommand" );
    }

    boolean rcsAddFile( File f )
    {
        if( !_properties.getBoolProperty( "RCSEnable" ) )
            return false;
        return rcsCommand( "RCSAddFileCommand", f );
    }

    /**
     * Both helpers run the Windows attrib command to clear or set the read-only flag, and succeed
     * only when it exits with 0.
     */
    private boolean markReadWrite( File f )
    {
        return runCommand( "attrib -r " + Util.quoteFile( f.getPath() ) ) == 0;
    }

    private boolean markReadOnly( File f )
    {
        return runCommand( "attrib +r " + Util.quoteFile( f.getPath() ) ) == 0;
    }

    boolean canRcsCheckOut()
    {
        return haveRcsCommand( "RCSCheckOutCommand" );
    }

    /**
     * Runs the fallback command for a failed checkout. A file that was writable before is left as
     * it was, and so is one that silent mode already made writable. Otherwise the user chooses
     * between forcing the file writable and putting it back to read-only.
     */
    void rcsOnCheckoutFailed( File f, boolean wasReadWrite )
    {
        rcsCommand( "RCSIfCheckoutFailsCommand", f );
        if( wasReadWrite )
            return;
        if( silentlyMakeWritableIfCheckoutFails() )
            return;
        if( askYesNo( "QuestionRCSFailedForceReadWrite", f.getName() ) )
            markReadWrite( f );
        else
            markReadOnly( f );
    }

    /**
     * The writable state is recorded before anything runs. In background or silent mode the file
     * is made writable first. A failed command, or a file that is still read-only afterwards, goes
     * to rcsOnCheckoutFailed. Returns true whenever source control is enabled, whatever happened.
     */
    boolean rcsCheckOut( File f )
    {
        if( !_properties.getBoolProperty( "RCSEnable" ) )
            return false;
        boolean wasReadWrite = f.canWrite();
        // In background mode rcsCommand returns before the checkout ends, so making the file
        // writable here keeps the check below from failing; RCSWaiter reports a real failure
        // later.
        if( _properties.getBoolProperty( "RCSBackground" ) ||
            silentlyMakeWritableIfCheckoutFails() )
        {
            markReadWrite( f );
        }
        if( !rcsCommand( "RCSCheckOutCommand", f, true, wasReadWrite ) ||
            !f.canWrite() )
            rcsOnCheckoutFailed( f, wasReadWrite );

        try
        {
            _windowManager.redrawWindow( "Workspace" );
        }
        catch( IDEError e )
        {
            error( e );
        }

        return true;
    }

    /**
     * Files that do not exist or are read-only need no add and return true. Otherwise source
     * control must be enabled and the user must agree before the add command runs.
     */
    boolean autoAddFile( File f )
    {
        if( !f.exists() )
            return true;

        if( !f.canWrite() )
            return true;

        if( !_properties.getBoolProperty( "RCSEnable" ) )
            return false;

        if( !askYesNo( "QuestionRCSAddFile", f.getName() ) )
            return false;

        return rcsAddFile( f );
    }

    /**
     * Returns true when the file can be saved as it is. With source control off, the user may
     * force the file writable. With it on, the checkout runs at once when RCSQuietCheckout is set,
     * and otherwise after a question. A refusal tells the user the file cannot be saved and
     * returns false.
     */
    boolean autoCheckOut( File f )
    {
        if( !f.exists() )
            return true;

        if( f.canWrite() )
            return true;

        if( !_properties.getBoolProperty( "RCSEnable" ) )
        {
            if( !askYesNo( "QuestionForceReadWrite", f.getName() ) )
            {
                info( "InfoCantSave", f.getName() );
                return false;
            }
            return markReadWrite( f );
        }

        if( _properties.getBoolProperty( "RCSQuietCheckout" ) ||
            askYesNo( "QuestionRCSCheckOut", f.getName() ) )
        {
            return rcsCheckOut( f );
        }
        else
        {
            info( "InfoCantSave", f.getName() );
            return false;
        }
    }

    private WindowContents getSource()
        throws IDEError
    {
        // Any active window contents is returned, so the SourceContents test only matters for
        // readability. The error is thrown only when no window is active.
        if (_windowManager.getActiveContents() instanceof SourceContents )
        {
            return (SourceContents) _windowManager.getActiveContents();
        }

        if (_windowManager.getActiveContents() instanceof WindowContents )
        {
            return _windowManager.getActiveContents();
        }

        throwError( "ErrorSelectSource" );
        return null;
    }

    /**
     * The three clipboard edits do nothing when no window is active, and afterwards give keyboard
     * focus back to the editor area.
     */
    private void editCut()
        throws IDEError
    {
        // Ensure that the frame has contents
        if (_windowManager.getActiveContents() == null)
        {
           return;
        }
        _windowManager.getActiveContents().cut();
        _windowManager.grabFocus();
    }

    private void editCopy()
        throws IDEError
    {
        // Ensure that the frame has contents
        if (_windowManager.getActiveContents() == null)
        {
           return;
        }
        _windowManager.getActiveContents().copy();

        _windowManager.grabFocus();
    }

    private void editPaste()
        throws IDEError
    {
        // Ensure that the frame has contents
        if (_windowManager.getActiveContents() == null)
        {
           return;
        }

        _windowManager.getActiveContents().paste();
        _windowManager.grabFocus();

    }

    /**
     * Performs the global Undo operation
     */
    private void editUndo()
        throws IDEError
    {
        ((SourceContents)getSource()).undo();

        _windowManager.grabFocus();
    }

    /**
     * Performs the global Redo operation
     */
    private void editRedo()
        throws IDEError
    {
        ((SourceContents)getSource()).redo();
        _windowManager.grabFocus();
    }

    /**
     * Sets the pattern as a regular expression when meta is true, or as literal text otherwise. It
     * then searches forward with wrap-around and brings the IDE to the front. A failure, including
     * no match, is shown as an error.
     */
    public void searchFor( String searchString, boolean meta )
    {
        try
        {
            if( meta )
                setSearchStringMeta( searchString );
            else
                setSearchStringNoMeta( searchString );

            menuEditNext();
            jumpToFront();
        }
        catch (IDEError e )
        {
            error( e );
        }
    }

    /**
     * Scans the active window chunk by chunk: forward for a positive direction, backward for zero
     * or a negative one. The window is not repainted during the scan. The first chunk with a match
     * is highlighted and the method returns. With allowWrap it starts once more from the top or
     * bottom and either announces or asks about the wrap. When nothing matches, the saved cursor
     * position is restored and ErrorSearchStringNotFound is thrown if reportFailure is set.
     */
    private void search( int direction, boolean reportFailure, boolean allowWrap )
        throws IDEError
    {
        _windowManager.needActive();

        Pattern pattern = _findReplace.getSearchPattern();
        WindowContents active = _windowManager.getActiveContents();
        active.setNoPaint( true );
        boolean wrap = false;
        boolean top = false;
        // prepareCursor can ask for the current chunk to be searched before any move, so a match
        // at the cursor's own chunk is not skipped.
        boolean supressMove = active.prepareCursor( direction );
        try
        {
            int lastpos = active.savePosition();
            for( ; ; )
            {
                // After a wrap, top restarts from the beginning or end of the window; otherwise
                // move steps to the next chunk. A false result from either ends this pass.
                if( supressMove || (top ? active.top( direction ) : active.move( direction )) )
                {
                    supressMove = false;
                    top = false;
                    String str = active.getString( direction );
                    PatternMatcherInput input = new PatternMatcherInput( str );
                    MatchResult match = null;
                    // Backward searches keep the last match in the chunk, the one closest to the
                    // cursor. For "a x a x" and pattern "x", the matches are at offsets 2 and then
                    // 6, and the one at 6 wins.
                    if( direction <= 0 )
                    {
                        // match backwards for last from start search
                        while( _searchPatternMatcher.contains( input, pattern ) )
                            match = _searchPatternMatcher.getMatch();
                    }
                    else if( _searchPatternMatcher.contains( input, pattern ) )
                        match = _searchPatternMatcher.getMatch();

                    // nothing here, move on
                    if( match == null )
                        continue;

                    if( !wrap )
                    {
                        // With AskSearchWrap off, a wrap message from an earlier search would
                        // still be on the status bar, so it is cleared.
                        if( !_properties.getBoolProperty( "AskSearchWrap" ) )
                        {
                            // Clear any error posted previously.
                            // Not needed if search wrap is asked because
                            // active.redraw() will erase the previous error.
                            _windowManager.setStatus( "" );
                        }
                        active.redraw();
                        active.setNoPaint( false );
                        active.hilite( direction, match.beginOffset( 0 ), match.length() );
                        return;     // search found it
                    }
                    if( _properties.getBoolProperty( "AskSearchWrap" ) )
                    {
                        if( askYesNo( "QuestionSearchWrapped" ) )
                        {
                            active.redraw();
                            active.setNoPaint( false );
                            active.hilite( direction, match.beginOffset( 0 ), match.length() );
                            return;     // search found it, after a wrap
                        }
                        // else stop searching, but no failure report
                        reportFailure = false;
                    }
                    else
                    {
                        // Tell the user on the status bar that we're wrapping.
                        _windowManager.setStatus( getResource( "InfoSearchWrapped" ) );
                        active.redraw();
                        active.setNoPaint( false );
                        active.hilite( direction, match.beginOffset( 0 ), match.length() );
                        return;     // search found it, after a wrap
                    }
                }
                // Stops when wrapping is not allowed or has already happened once, so each call
                // wraps at most once.
                if( !allowWrap || wrap )
                    break;
                // Search again from top of buffer

                top = true;
                wrap = true;
            }

            active.redraw();
            // The cursor goes back to where the search began and painting resumes before the
            // failure is reported.
            active.restorePosition( lastpos );
            active.setNoPaint( false );
            if( reportFailure )
                throwError( "ErrorSearchStringNotFound" );
        }
        finally
        {
            // Runs on every exit, including a thrown error, to release the cursor that
            // prepareCursor created.
            active.destroyCursor();
        }
    }

    /**
     * True when something was found. Any IDEError, including no match, gives false and shows no
     * message.
     */
    private boolean searchNoWrap( int direction )
    {
        try
        {
            search( direction, true, false );
            return true;
        }
        catch( IDEError e )
        {
            return false;
        }
    }



  // #################### Search ##############################

  // Search forward through the current window
  private boolean searchForward() {
    return searchNoWrap(1);
  }

  // Search backward through the current window
  private boolean searchBackward() {
    return searchNoWrap(-1);
  }

  // Return true if find in files is currently running
  boolean isFindInFilesSearching() {
    // True while the find-in-files dialog is still running a search.
    return _findReplace.isSearching();
  }

  // Find in a project
  void findInProject(String project) throws IDEError{
    // The four find-in-files entry points first take the search text from the current selection,
    // then open the matching dialog. An empty project name searches the whole workspace.
    setSearchString();
    findInFiles(_findReplace.findInProjectDialog(project));
  }

  // Find in a folder
  void findInFolders(String folder) throws IDEError{
    setSearchString();
    findInFiles(_findReplace.findInFolderDialog(folder));
  }

  // Find in a single file
  void findInFile(String folder, String name) throws IDEError{
    setSearchString();
    findInFiles(_findReplace.findInFileDialog(folder, name));
  }

  // Find in the entire workspace
  void findInWorkspace() throws IDEError{
    setSearchString();
    findInFiles(_findReplace.findInProjectDialog(""));
  }

  
  // #################### The Edit Menu ###################################

  // Return true if edit next message should be enabled
  boolean enableMenuEditNextMessage() {
    // The output channel shown in the Output window comes first; otherwise the build messages are
    // used.
    if(getOutputMessages().getHaveActiveOutput())
      return true;
    return getBuildMessages().getHaveActiveOutput();
  }

  // Edit the next message if there is one
  void menuEditNextMessage() throws IDEError {
    // Chooses the channel the same way as enableMenuEditNextMessage.
    if(getOutputMessages().getHaveActiveOutput())
      getOutputMessages().editNextMessage();
    else
      getBuildMessages().editNextMessage();
  }

  // Return true if edit previous message should be enabled
  boolean enableMenuEditPreviousMessage() {
    return enableMenuEditNextMessage();
  }

  // Edit the previous message if there is one
  void menuEditPreviousMessage() throws IDEError {
    if(getOutputMessages().getHaveActiveOutput())
      getOutputMessages().editPreviousMessage();
    else
      getBuildMessages().editPreviousMessage();
  }

  // Return true if toggle view should be enabled
  boolean enableMenuEditToggleView() {
    // If there is no active window we can't enable
    if(_windowManager.getActiveContents() == null)
      return false;

    // If the active window is source contents then enable if there is a file
    if(_windowManager.getActiveContents() instanceof SourceContents)
      return ((SourceContents) _windowManager.getActiveContents()).getFile() != null;

    // If the active window is a workspace file tree, it is enabled if there
    // is a workspace
    if(_windowManager.getActiveContents() instanceof WorkspaceContents)
      return isWorkspaceOpen();

    // otherwise the active window is a window set to a filesource
    return _windowManager.getTopMostSource() != null;
  }

  // Toggle the view in the given window from workspace
  // to source or vice versa
  void menuEditToggleView() throws IDEError {
    // If the active window is the workspace files contents, then call toggleView
    // on it
    if(_windowManager.getActiveContents() instanceof WorkspaceContents){
      // In the workspace, the files view switches to the file itself, and the packages view acts
      // as if the node were double-clicked.
      WorkspaceContents wrk = getWorkspace();
      WindowContents selected = wrk.getSelectedContents();
      if(selected instanceof WorkspaceFilesContents)
        ((WorkspaceFilesContents) selected).toggleView();
      else if(selected instanceof WorkspacePackagesContents)
        ((WorkspacePackagesContents) selected).doubleClick();
      return;
    }

    // If the active window is a sourcecontents, then show it in the
    // workspace
    if(_windowManager.getActiveContents() instanceof SourceContents){
      // Uses the top-most source window rather than the active one, and opens the workspace at the
      // current line.
      SourceContents source = _windowManager.getTopMostSource();
      showInWorkspace(WorkspaceContents.getFilesContents(), source.getSource(), source.getCurrentLine(),true);
    }else
      // otherwise show the topmost window
      _windowManager.activateWindow(_windowManager.getTopMostSource());
  }

  // Show the options dialog
  void menuEditOptions() throws IDEError {
    new OptionsDialog(this).show();
  }

  // Activate the first source window
  void activateTopMostSource() {
    _windowManager.activateWindow(_windowManager.getTopMostSource());
  }

  // Bookmark the current location
  void bookmarkCurrentLocation(){
    _bookmarks.bookmarkCurrentLocation();
  }

  // Toggle the bookmark at the current location
  void menuEditToggleBookmark() throws IDEError{
    _bookmarks.toggleBookmark();
  }

  // Return true if there is a bookmark to delete
  boolean canDeleteBookmark(){
    return _bookmarks.canDeleteBookmark();
  }

  // Return true if toggle bookmark should be enabled
  boolean enableMenuEditToggleBookmark() {
    return _bookmarks.canToggleBookmark();
  }

  // Show the dropdown combo of all bookmarks
  void menuEditBookmarks() throws IDEError{
    _bookmarks.showDropDownCombo();
  }

  // Return true if edit next bookmark should be enabled
  boolean enableMenuEditNextBookmark() {
    return _bookmarks.hasNext();
  }

  // Go to the next bookmark if there is one
  void menuEditNextBookmark() throws IDEError{
    _bookmarks.next();
  }
  
  // Return true if return to last bookmark should be enabled
  boolean enableMenuEditReturnToLastLocation() {
    return _bookmarks.haveLastLocation();
  }

  // Return to last location, if there is one
  void menuEditReturnToLastLocation() throws IDEError{
    if(_bookmarks.haveLastLocation())
      _bookmarks.gotoLastLocation();
  }

  // Enable edit find (search in current file)
  boolean enableMenuEditFind(){
    return _windowManager.getActiveContents() != null;
  }

  // Search in the current file
  void menuEditFind() throws IDEError{

    // Takes the selected text as the search string, then shows the find dialog until it is
    // cancelled or holds a pattern that compiles. A bad pattern is reported and the dialog opens
    // again. The search runs forward with wrap-around.
    _windowManager.needActive();

    // Set the current selection as the search item
    String str = _windowManager.getActiveContents().getHilite();
    if(str != null)
      _findReplace.setSearchStringNotMeta(str);

    // Show the dialog
    while(true){
      FindReplace.Dialog dlg = _findReplace.getFindDialog();
      if(!dlg.doModal())
        return;
      try{
        _findReplace.getSearchPattern();
      }catch(IDEError e){
        error(e);
        continue;
      }
      break;
    }
    
    // Do the search
    search(1, true, true);
  }


  // Enable edit goto (go to specified line number)
  boolean enableMenuEditGoto(){
    return _windowManager.getActiveContents() instanceof EditorContents;
  }

  // Go to a specified  line number in the active window
  void menuEditGoto() throws IDEError{

    _windowManager.needActive();

    // If the current contents does not support lines, do nothing
    WindowContents activeContents = _windowManager.getActiveContents();
    if(!(activeContents instanceof EditorContents))
      return;
    EditorContents editorContents = (EditorContents) activeContents;

    // Get the current line number
    int currentLine = editorContents.getCurrentLine();

    // Ask which line
    String line = ask("QuestionGotoLine", Integer.toString(currentLine + 1));
    if(line == null)
      return;

    // Parse the line
    int lineNumber;
    try{
      lineNumber = Integer.parseInt(line);
    }catch(Throwable th){
      throwError("ErrorBadLineNumber", line);
      return; // never reached
    }

    // Range check it
    if( lineNumber< 1)
      throwError("ErrorBadLineNumber", line );

    // Move to the line (internally 0 based)
    ((EditorContents) activeContents).moveToLine(lineNumber - 1);

    // Redraw and grab focus
    activeContents.redraw();
    activeContents.grabFocus();
  }


  // Move the active editor contents to the specified line (1 based)
  void moveToLine(int line) throws IDEError {
    // line is 1-based. Windows that are not EditorContents are ignored without an error.
    _windowManager.needActive();
    // If the current contents does not support lines, do nothing
    WindowContents activeContents = _windowManager.getActiveContents();
    if(!(activeContents instanceof EditorContents))
      return;
    ((EditorContents) activeContents).moveToLine(line - 1);
  }
  
  // Enable edit next (move cursor to next occurrance of search string)
  boolean enableMenuEditNext(){
    return _windowManager.getActiveContents() != null;
  }

  // Search forward through the current window
  void menuEditNext() throws IDEError{
    _windowManager.needActive();
    search(1, true, true);
  }

  // Enable edit previous  (move cursor to previous occurrance)
  boolean enableMenuEditPrevious(){
    return _windowManager.getActiveContents() != null;
  }

  // Search backward through the current window
  void menuEditPrevious() throws IDEError{
    _windowManager.needActive();
    search(-1, true, true);
  }

  // Set the search string in the find and replace component from the current selection
  void setSearchString(){
    // Without an active window or a selection, the search string stays as it was.
    if(_windowManager.getActiveContents() != null){
      String str = _windowManager.getActiveContents().getHilite();
      if(str != null)
        _findReplace.setSearchStringNotMeta(str);
    }
  }

  // Set the search string in the find and replace component,
  // indicating that the string contains no meta characters
  void setSearchStringNoMeta(String str){
    _findReplace.setSearchStringNotMeta(str);
  }

 // Set the search string in the find and replace component,
  // indicating that the string contains meta characters
  void setSearchStringMeta(String str){
    _findReplace.setSearchStringMeta(str);
  }

  // Show the find in files dialog
  void menuEditFindInFiles() throws IDEError{
    setSearchString();
    findInFiles(_findReplace.findInFilesDialog());
  }

  // Run the find-in-files search
  void findInFiles(FindReplace.FindInFilesDialog fif) throws IDEError{
    // A null dialog means the user cancelled. Open files are saved first so the dialog works from
    // what is on disk.
    if(fif == null)
      return;
    saveOpenFiles();
    fif.show();
  }
  
  // Return true if replace should be enabled
  boolean enableMenuEditReplace() {
    return _windowManager.getActiveContents() != null && _windowManager.getActiveContents().supportsReplace();
  }

  // Replace in the current file
  void menuEditReplace() throws IDEError{

    // The replace dialog drives the active window through this listener. Searches always go
    // forward, replace-all starts at the top as one replacement group, and a failed undo of a
    // single replace is ignored.
    _windowManager.needActive();
    if(!enableMenuEditReplace())
      return;
    if(!_windowManager.getActiveContents().prepareForReplace())
      return;
    
    // Set the current selection as the search item
    String str = _windowManager.getActiveContents().getHilite();
    if(str != null)
      _findReplace.setSearchStringNotMeta(str);

    // Show the dialog
    FindReplace.Dialog dlg = _findReplace.getReplaceDialog(new FindReplace.ReplaceListener(){
      // Perform a search
      public void doSearch(boolean reportFailure, boolean allowWrap) throws IDEError{
        IDE.this.search(1, reportFailure, allowWrap);
      }
      
      // Get the current match string
      public String getMatch(){
        return _windowManager.getActiveContents().getHilite();
      }

      // Perform the specified replacement
      public void doReplace(String replacement){
        _windowManager.getActiveContents().replaceHilite(replacement);
      }

      // Prepare for a replace all operation
      public void beginReplaceAll(){
        _windowManager.getActiveContents().top(1);
        _windowManager.getActiveContents().beginReplacementGroup();
      }

      // Replace all is over
      public void endReplaceAll(){
        _windowManager.getActiveContents().endReplacementGroup();
      }

      // Undo a single replace
      public void undoReplace(){
        try{
          _windowManager.getActiveContents().undoReplace();
        }catch(IDEError e){
        }
      }
    });
   
    // Do the search
    dlg.doModal();
    return;
  }


  // Return true if menu edit cut should be enabled
  boolean enableMenuEditCut(){
    return _windowManager.getActiveContents() != null && _windowManager.getActiveContents().canCut();
  }
  
  // Cut the selection and put it in the system clipboard
  void menuEditCut() throws IDEError{
    editCut();
  }

  // Return true if menu edit copy should be enabled
  boolean enableMenuEditCopy(){
    return _windowManager.getActiveContents() != null && _windowManager.getActiveContents().canCopy();
  }
  
  // Copy the selection and put it in the system clipboard
  void menuEditCopy() throws IDEError{
    editCopy();
  }

  // Return true if the menu edit paste should be enabled
  boolean enableMenuEditPaste(){
    // Paste is offered only when the clipboard holds non-empty text; fromClipboard gives "" on any
    // failure.
    return _windowManager.getActiveContents() != null &&
           _windowManager.getActiveContents().canPaste() && fromClipboard().length() != 0;
  }

  // Paste the contents of the system clipboard
  void menuEditPaste() throws IDEError{
    editPaste();
  }

  // Return true if the menu edit undo should be enabled
  boolean enableMenuEditUndo(){
    return _windowManager.getActiveContents() != null && _windowManager.getActiveContents().canUndo();
  }

  // Undo the last edit
  void menuEditUndo() throws IDEError{
    editUndo();
  }

  // Return true if menu edit redo should be enabled
  boolean enableMenuEditRedo(){
    return _windowManager.getActiveContents() != null && _windowManager.getActiveContents().canRedo();
  }

  // Redo the last undo
  void menuEditRedo() throws IDEError{
    editRedo();
  }

  // Show a line in a source window if needed
  SourceContents showCodeAt(SourceLine source) throws IDEError{
    // When the line has a code location, the debugger shows it; otherwise the file is opened at
    // the line's index.
    if(source.getLocation(0) != null)
      return getDebugger().showCodeAt(source.getLocation(0));
    File f = new File(source.getFileSource().getFilePath());
    return _windowManager.openSourceFile(f, source.getIndex());
  }


  //
  // Debugging
  //


  // Enable the attach debugger menu
  boolean enableMenuDebugAttach(String type){
    if(inDebugger())
      return false;
    return true;
  }
  
  // attach to an existing target
  void menuDebugAttach(String type) throws IDEError {
    // A running session makes this do nothing. Otherwise the debugger is reset for the given
    // connection type and set to attach to a target that is already running.
    if(inDebugger())
      return;
    getDebugger().reset(type);
    _debugger.setAttachToExisting(true);
    getDebugger().startDebugger();
  }
  
  // Return true if break at cursor can be enabled
  boolean enableMenuDebugBreakAtCursor(){
    if(_windowManager.getActiveContents() == null)
      return false;
    if(_windowManager.getActiveContents() instanceof SourceContents)
      return true;
    // A bytecode window can take a breakpoint only while the debugger is paused.
    if(_windowManager.getActiveContents() instanceof  ByteCodeContents)
      return getDebugAPI().isPaused();
    return false;
  }

  // Set a breakpoint at the cursor
  void menuDebugBreakAtCursor() throws IDEError{
    getDebugger().debugBreakAtCursor();
  }

  // Return true if enable break at cursor can be enabled
  boolean enableMenuDebugBreakEnableAtCursor(){
    try{
      // Any failure to find the break leaves the menu item disabled.
      return findBreakTypeAtCursor() != 0;
    }catch(IDEError idee){ }
    return false;
  }


  // Break enable at the cursor
  void menuDebugBreakEnableAtCursor() throws IDEError{
    getDebugger().debugBreakEnableAtCursor();
  }


  // Return the break type at the cursor: 0 if there is none, 1 if disabled, 2 if enabled
  int findBreakTypeAtCursor() throws IDEError{
    // 0 means no breakpoint, 1 a disabled one and 2 an enabled one.
    SourceBreak brk = getDebugger().getBreakAtCursor();
    if(brk == null)
      return 0;
    if(brk.getEnabled())
      return 2;
    return 1;
  }

  // Return true if break delete all can be enabled
  boolean enableMenuDebugBreakDeleteAll(){
    return true;
  }

  // Delete all breakpoints
  void menuDebugBreakDeleteAll() throws IDEError{
    getDebugger().debugBreakDeleteAll();
  }

  // Return true if break enable all can be enabled
  boolean enableMenuDebugBreakEnableAll(){
    return true;
  }

  // Enable all breakpoints
  void menuDebugBreakEnableAll() throws IDEError{
    getDebugger().debugBreakEnableAll();
  }

  // Return true if break disable all can be enabled
  boolean enableMenuDebugBreakDisableAll(){
    return true;
  }

  // Disable all breakpoints
  void menuDebugBreakDisableAll() throws IDEError{
    getDebugger().debugBreakDisableAll();
  }

  // Toggle the menu for break on start up
  void menuDebugBreakOnStartup() throws IDEError{
  }

  // Return true if break on startup is checked
  boolean wantBreakOnStartup(){
    // automatically break if we are dumping coverage
    return _dumpCoverage || getChecked("MenuDebugBreakOnStartup");
  }

  // check to see if break on startup should be enabled
  boolean enableMenuDebugBreakOnStartup(){
    // The break-on-startup choice can be changed only before a session starts.
    return !inDebugger();
  }

  // Switch on the correct break on xxx menu item
  void menuDebugBreakOnXXX() throws IDEError{
    // Changed break options reach a running target by interrupting it; while paused or stopped
    // there is nothing to do here.
    if(getDebugAPI().isRunning())
      getDebugAPI().interruptAndChangeOptions();
  }

  // Return true if break on throw can be enabled
  boolean enableMenuDebugBreakOnThrow(){
    // Break-on-throw choices make sense only when breaking on every exception is not checked.
    return !getChecked("MenuDebugBreakOnException");
  }

  // Show the break on throw dialog
  void menuDebugBreakOnThrow() throws IDEError{
    // A failing dialog is printed, and the options are still applied afterwards.
    try{
      BreakOnDialog dlg = new BreakOnDialog(this, true);
      dlg.show();
    }catch(Throwable th){
      th.printStackTrace();
    }
    menuDebugBreakOnXXX();
  }

  // Return true if break on creation can be enabled
  boolean enableMenuDebugBreakOnCreation(){
    return !getChecked("MenuDebugBreakOnNew");
  }

  // Show the break on creation dialog
  void menuDebugBreakOnCreation() throws IDEError{
    try{
      BreakOnDialog dlg = new BreakOnDialog(this, false);
      dlg.show();
    }catch(Throwable th){
      th.printStackTrace();
    }
    menuDebugBreakOnXXX();
  }

  // Enable debug set next if the debugger is paused
  boolean enableMenuDebugSetNext(){
    return getDebugAPI().isPaused();
  }

  // Set the execution pointer
  void menuDebugSetNext() throws IDEError{
    getDebugger().debugSetNext();
  }

  // Enable debug break now if the debugger is running
  boolean enableMenuDebugBreakNow(){
    return getDebugAPI().isRunning();
  }
  
  // Break at the next point in execution
  void menuDebugBreakNow() throws IDEError{
    getDebugger().debugBreakNow();
  }

  // Enable debug go if the debugger is not running or if it is paused
  boolean enableMenuDebugGo(){
    return !inDebugger() || getDebugAPI().isPaused();
  }

  // Launch a simulator instance
  void menuDebugGo() throws IDEError{
    getDebugger().debugGo();
  }

  // Launch a simulator instance, ignoring inter project dependencies
  void menuDebugGoIgnore() throws IDEError{
    // Turns the dependency check off for this one launch. The finally block restores the user's
    // setting even when the launch throws.
    boolean ignoreIPDs = _properties.getBoolProperty("IgnoreInterProjectDependencies");
    try{
      _properties.putBoolProperty("IgnoreInterProjectDependencies", true);
      menuDebugGo();
    }finally{
      _properties.putBoolProperty("IgnoreInterProjectDependencies", ignoreIPDs);
    }
  }
  
  // Return true if the debug stop menu should be enabled (true if there is a simulator)
  boolean enableMenuDebugStop(){
    return inDebugger();
  }

  // Return true if the debug get debug info menu should be enabled (true if there is a simulator)
  boolean enableMenuDebugGetDebugInfo(){
    return inDebugger();
  }

  // Ask the simulator for a debug info dump
  void menuDebugGetDebugInfo(){
    try{
      getDebugger().mustBePaused();
      getDebugAPI().dump();
    }catch(IDEError idee){
      error(idee);
      info("DebugInfoMustBePaused", idee.toString());
    }

  }

  // Stop the simulator
  void menuDebugStop() throws IDEError{
    getDebugger().stopSimulator();
  }

  // Return true if menu debug continue should be enabled (true if the debugger is paused)
  boolean enableMenuDebugContinue(){
    return getDebugAPI().isPaused();
  }

  // Continue execution if paused
  void menuDebugContinue() throws IDEError{
    getDebugger().debugContinue();
  }

  // Return true if menu debug "step over" should be enabled (true if the debugger is paused)
  boolean enableMenuDebugOver(){
    return getDebugAPI().isPaused();
  }

  // Step over if paused
  void menuDebugOver() throws IDEError{
    getDebugger().debugOver();
  }

  // Return true if menu debug "step into" should be enabled (true if the debugger is paused)
  boolean enableMenuDebugInto (){
    return getDebugAPI().isPaused();
  }

  // Step into the next function if paused
  void menuDebugInto() throws IDEError{
    getDebugger().debugInto();
  }

  // Return true if menu debug "step out" should be enabled (true if the debugger is paused)
  boolean enableMenuDebugOut(){
    return getDebugAPI().isPaused();
  }

  // Step out of the current function if paused
  void menuDebugOut() throws IDEError {
    getDebugger().debugOut();
  }

  // Return true if menu debug "call stack up" should be enabled (true if the call stack is not at the top)
  boolean enableMenuDebugUp() {
    return getDebugAPI().isPaused() && getDebugAPI().canUp();
  }

  // Set the current call stack item to the one above the currently selected one
  void menuDebugUp() throws IDEError {
    getDebugger().debugUp();
  }

  // Return true if menu debug "call stack down" should be enabled (true if the call stack is not at the bottom)
  boolean enableMenuDebugDown() {
    return getDebugAPI().isPaused() && getDebugAPI().canDown();
  }

  // Set the current call stack item to the one below the currently selected one
  void menuDebugDown() throws IDEError {
    getDebugger().debugDown();
  }

  // Return true if menu debug "call stack home" should be enabled (true if the debugger is paused)
  boolean enableMenuDebugHome() {
    return getDebugAPI().isPaused();
  }

  // Set the current call stack item to the auto-update one
  void menuDebugHome() throws IDEError {
    getDebugger().debugHome();
  }

  // Return true if run to cursor should be enabled
  boolean enableMenuDebugRunToCursor() {
    return getDebugAPI().isPaused();
  }

  // Run to the cursor
  void menuDebugRunToCursor() throws IDEError {
    getDebugger().debugRunToCursor();
  }

  // Return true if debug GC should be enabled
  boolean enableMenuDebugGC() {
    return getDebugAPI().isPaused();
  }

  // Run a GC
  void menuDebugGC() throws IDEError {
    getDebugger().debugGC();
  }

  //
  // Building
  //

  // Called to generate the full project
  private void buildGenerate() throws IDEError{

    // if there is no workspace, we are done
    WorkspaceFilesContents wrk = findWorkspaceFilesContents();
    // With no workspace, an error is shown instead of thrown.
    if(wrk == null)
      error("ErrorNoWorkspace");
    else
      wrk.generate();
  }

  // stop the current make
  private void buildStopBuild() throws IDEError{

    // Verify that there is a build
    WorkspaceFilesContents wrk = findWorkspaceFilesContents();
    // Throws ErrorNotBuilding when there is no workspace or no build is running.
    if(wrk == null || !wrk.isBuilding())
      throwError("ErrorNotBuilding");
    getWorkspaceFilesContents().stopBuilding();
  }

  // Return true if the builder is not building, but there is a workspace open
  private boolean notBuilding(){
    // False when there is no workspace, so build items stay disabled until one is open.
    WorkspaceFilesContents wrk = findWorkspaceFilesContents();
    return wrk != null && !wrk.isBuilding();
  }

  
  boolean enableMenuBuildBuildAllAndRun(){
    return enableMenuDebugGo();
  }
  
  void menuBuildBuildAllAndRun()throws IDEError{
    // Outside a session this builds and launches through go(true); in a paused session it
    // continues like Debug Go.
    if(!inDebugger())
      getDebugger().go(true);
    else
      menuDebugGo();
  }
  
  // Build the configuration menu
  boolean enableMenuBuildConfiguration(){

    // Find the workspace and get the list of build configs
    WorkspaceFilesContents wrk = findWorkspaceFilesContents();
    // Rebuilds the configuration menu every time its state is asked for, marking the current
    // configuration. An empty list is used without a workspace, and the item is always enabled.
    Vector v;
    if(wrk ==  null)
      v = new Vector();
    else
      v = wrk.getBuildConfigList();
    _menu.resetBuildConfigurationMenu(v,
      getBuildConfig((wrk == null ? null : wrk.getName())));
    return true;
  }

  // Select a config from the menu
  void menuBuildConfig(String name){
    loadBuildConfig(name);
  }

  // Return true if the menu to edit configuration is enabled
  boolean enableMenuBuildConfigurationEdit(){
    return isWorkspaceOpen();
  }

  // Edit the configuration if there is a workspace
  void menuBuildConfigurationEdit(){
    new ConfigEditDialog(this).show();
  }

  // Enable generate if not building
  boolean enableMenuBuildGenerate(){
    return notBuilding();
  }

  // generate
  void menuBuildGenerate() throws IDEError{
    buildGenerate();
  }

  // Enable sigtool
  boolean enableMenuBuildSigTool(){
    // The signing tool needs a configured SigToolHome that exists, no build in progress, and every
    // output file in place.
    findWorkspaceFilesContents();
    File sigFile = new File(_properties.getStringProperty("SigToolHome"));
    return notBuilding() && sigFile.exists() && activeCodFilesExist();
  }

  // Check and make sure that all the .cod files in a project exist
  boolean activeCodFilesExist(){
    // Get the list of files to sign
    String[] files = findWorkspaceFilesContents().getProjectOutputFiles();
    // True only if every output file exists. An empty list gives true.
    for(int i = 0; i < files.length; i++){
      if(!new File(files[i]).exists())
        return false;
    }
    return true;
  }

  // Sign a project
  void menuBuildSigTool() throws IDEError{

    // Writes the output file paths, one per line, to a temporary file. It then fills the
    // SigToolCommand template with the quoted tool path, optional proxy settings and the quoted
    // list path. The command is started without waiting, and any failure becomes an error dialog.
    File f = null;
    try{
      // Get the list of files to sign
      String[] files = findWorkspaceFilesContents().getProjectOutputFiles();

      // Write out the list of files to a temporary file
      f = File.createTempFile("RIMSigTool", null);
      FileWriter fw = new FileWriter(f);
      for(int i = 0; i < files.length; i++){
        fw.write(files[i]);
        fw.write('\n');
      }

      // close the temp file
      fw.close();

      // Construct the options portion of the command line
      String options = Util.quoteFile(_properties.getStringProperty("SigToolHome"));
      String host;
      // Each proxy setting is added only when non-empty. Host "h" and port "8080" add "
      // -Dhttp.proxyHost=h -Dhttp.proxyPort=8080" after the quoted tool path.
      if((host = _properties.getStringProperty("SigningProxyHost")).length() != 0)
        options += " -Dhttp.proxyHost=" +host;
      String port;
      if((port = _properties.getStringProperty("SigningProxyPort")).length() != 0)
        options += " -Dhttp.proxyPort=" + port;
      
      // Construct and execute the command line
      String file = Util.quoteFile(f.getCanonicalPath());
      String cmd = Util.subst(_properties.getStringProperty("SigToolCommand"), options, file);
      runExternalCommand(cmd, false, true);

    }catch(Throwable ioe){
      error(new IDEError(ioe));
    }

  }
  // Return true if stop build should be enabled
  boolean enableMenuBuildStopBuild(){
    WorkspaceFilesContents wrk = findWorkspaceFilesContents();
    return wrk != null && wrk.isBuilding();
  }

  // Stop the current build
  void menuBuildStopBuild() throws IDEError{
    buildStopBuild();
  }

  // Enable build if not building
  boolean enableMenuBuildBuild(){
    return notBuilding();
  }

  // Build the active project(s)
  void menuBuildBuild() throws IDEError{
    // Building while debugging needs a Yes answer and a stopped simulator; either refusal ends the
    // build before it starts.
    if(inDebugger()){
      if(!askYesNo("QuestionStopDebugger"))
          return;
      if(!getDebugger().stopSimulator())
        return;
    }
    getWorkspaceFilesContents().buildActiveProjects();
  }



	/**
	 * Same temporary override as menuDebugGoIgnore: dependencies are ignored for this one build,
	 * and the finally block restores the setting.
	 */
	void menuBuildBuildIgnore() throws IDEError {
		// save the users current value for the ignoreInterprojectDependency
		// property
		boolean ignoreIPDs = _properties
				.getBoolProperty("IgnoreInterProjectDependencies");
		try {
			// set the deps to ignore
			_properties.putBoolProperty("IgnoreInterProjectDependencies", true);
			// do the build
			this.menuBuildBuild();
		} finally {
			// restore the old properties value
			_properties.putBoolProperty("IgnoreInterProjectDependencies",
					ignoreIPDs);
		}
	}

	/**
	 * Cleaning is refused while debugging, as is building the selected project or cleaning it and
	 * all projects below.
	 */
	boolean enableMenuBuildClean() {
		return notBuilding() && !inDebugger();
	}

	void menuBuildClean() throws IDEError {
		this.getWorkspaceFilesContents().cleanActiveProjects();
	}

	boolean enableMenuBuildBuildAll() {
		return notBuilding();
	}

	void menuBuildBuildAll() throws IDEError {
		// Same stop-the-debugger step as menuBuildBuild.
		if (inDebugger()) {
			if (!askYesNo("QuestionStopDebugger"))
				return;
			if (!getDebugger().stopSimulator())
				return;
		}
		this.getWorkspaceFilesContents().buildAll();
	}

	boolean enableMenuBuildCleanAll() {
		return notBuilding() && !inDebugger();
	}

	void menuBuildCleanAll() throws IDEError {
		this.getWorkspaceFilesContents().cleanAll();
	}

	boolean enableMenuBuildBuildSelected() {
		return notBuilding() && !inDebugger();
	}

	void menuBuildBuildSelected() throws IDEError {
		this.getWorkspaceFilesContents().buildProject();
	}

	boolean enableMenuBuildCleanSelected() {
		return notBuilding() && !inDebugger();
	}

	void menuBuildCleanSelected() throws IDEError {
		this.getWorkspaceFilesContents().cleanProject();
	}

	boolean enableMenuProjectSetActive() {
		return isWorkspaceOpen();
	}

	void menuProjectSetActive() throws IDEError {
		this.getWorkspaceFilesContents().chooseActive();
	}

	boolean enableMenuProjectAddFile() {
		return isWorkspaceItemSelected();
	}

	void menuProjectAddFile() throws IDEError {
		this.getWorkspaceFilesContents().addItem();
	}

	boolean enableMenuProjectNewFile() {
		return isWorkspaceItemSelected();
	}

	void menuProjectNewFile() throws IDEError {
		this.getWorkspaceFilesContents().newItem();
	}

	boolean enableMenuProjectDependencies() {
		return isWorkspaceOpen();
	}

	void menuProjectDependencies() throws IDEError {
		this.getWorkspaceFilesContents().dependencies();
	}

	boolean enableMenuProjectAddProject() {
		return isWorkspaceOpen();
	}

	void menuProjectAddProject() throws IDEError {
		this.getWorkspaceFilesContents().addProject();
	}

	boolean enableMenuProjectNewProject() {
		return isWorkspaceOpen();
	}

	void menuProjectNewProject() throws IDEError {
		this.getWorkspaceFilesContents().newProject();
	}

	boolean enableMenuProjectGenerateAlx() {
		return isWorkspaceOpen();
	}

	void menuProjectGenerateAlx() throws IDEError {
		this.getWorkspaceFilesContents().generateAlx();
	}

	/**
	 * Quitting asks first while background source-control commands are still running, then lets
	 * every window refuse through saveChanges. After that, window settings, the debug API, the IDE
	 * settings and the debugger are shut down. Failures there are only logged, so exit always
	 * happens once saving was accepted.
	 */
	void menuFileExit() {
		synchronized (_rcsWaiterSynch) {
			if (_rcsWaiterCount != 0) {
				if (!askYesNo("QuestionSourceControlRunning")) {
					return;
				}
			}
		}
		if (!saveChanges(true))
			return; // save changes
		try {
			_windowManager.saveSettings(true);
			if (getDebugAPI() != null)
				getDebugAPI().fini();
			saveSettings();
			getDebugger().fini();
		} catch (Throwable e) {
			logError(e);
		}
		Util.normalExit();
	}

	/**
	 * A null name, such as an empty entry in the recent list, is ignored.
	 */
	void menuFileRecent(String name) throws IDEError {
		if (name == null)
			return;
		_windowManager.openFile(new File(name));
	}

	boolean enableMenuFileSave() {
		return (_windowManager.getActiveContents() != null
                && (_windowManager.getActiveContents() instanceof SourceContents
                || _windowManager.getActiveContents() instanceof ResourceEditorContents));
	}

	/**
	 * getSource throws when no window is active; other window types are left unsaved.
	 */
	void menuFileSave() throws IDEError {
		WindowContents wc = getSource();
        if (wc instanceof SourceContents) {
		    ((SourceContents) wc).save(true);
		}
        if (wc instanceof ResourceEditorContents){
            ((ResourceEditorContents) wc).save(true);
		}
	}

	boolean enableMenuFileSaveAs() {
		return _windowManager.getActiveContents() instanceof SourceContents;
	}

	/**
	 * Only source windows are written to the new file. The old window is then closed and the new
	 * file opened in its place, so the editor follows the new name.
	 */
	void menuFileSaveAs() throws IDEError {
		WindowContents source = getSource();
		File f;
		f = _fileChooser.chooseFile(null, getResource("TitleSaveAs"),
				"saveAs", null, 2);
		if (f == null)
			return;
		// createFile asks before overwriting, and a refusal cancels the whole save-as.
		if (!createFile(f))
			return; // open failed
		if (source instanceof SourceContents) {
			((SourceContents) source).saveAs(f);
		}
		_windowManager.closeWindow(source);
		_windowManager.openFile(f);
	}

	void menuFileSaveAll() throws IDEError {
		saveAll(true);
	}

	boolean enableMenuFileNew() {
		return true;
	}

	void menuFileNew() throws IDEError {
		new WizardOptionsPanel(this).show();
	}

	/**
	 * Remembers the folder for the next new file. Resource files go through the header dialog and
	 * open in the editor. A .java file gets the class template, with the class name taken from the
	 * file name ("Foo.java" gives "Foo") and an empty package. Returns whether a window opened.
	 */
	private boolean makeNewFile(File f) throws IDEError {
		if (f == null)
			return false; // open cancelled
		if (createFile(f)) {
			this._properties.putStringProperty("NewFileDirectory", f
					.getParent());
			if (useResourceEditor(f)) {
				this.createResourceFile(f, f.getPath());
				_windowManager.openSourceFile(f, -1);
				return true;
			}
			if (f.getPath().endsWith(".java")) { //$NON-NLS-1$
				String name = f.getName();
				String className = name.substring(0, name.length()
						- ".java".length()); //$NON-NLS-1$
				this.getWorkspaceFilesContents()
						.addJavaTemplate(f, "", className);
			}
			WindowContents wc = _windowManager.openFile(f);
			return (wc != null);
		}
		return false;
	}

	/**
	 * Several selected files are opened as they are. A single .jdw file may be opened as a
	 * workspace after a question; answering No opens it as a plain file.
	 */
	void menuFileOpen() throws IDEError {
		File[] files = _fileChooser.chooseFiles(
				Util.wildCard(".java"), getResource("TitleOpenFile"),
				"source", null, 0);
		if (files == null)
			return; // open cancelled
		if (files.length != 1) {
			for (int i = 0; i < files.length; i++) {
				_windowManager.openFile(files[i]);
			}
			return;
		}
		File f = files[0];
		// check for a new workspace file
		String name = f.getPath();
		if ((name.endsWith(".jdw") && (askYesNo("QuestionOpenWorkspace", f //$NON-NLS-1$
				.getName())))) {
			this.openWorkspace(f);
			return;
		}
		_windowManager.openFile(f);
	}

	boolean enableMenuFileClose() {
		return (_windowManager.getActiveContents() instanceof SourceContents)
                || (_windowManager.getActiveContents() instanceof ResourceEditorContents);
	}

	void menuFileClose() throws IDEError {
		// Only source and resource editor windows are closed from the File menu.
		if ((_windowManager.getActiveContents() instanceof SourceContents)
                ||(_windowManager.getActiveContents() instanceof ResourceEditorContents)) {
					_windowManager.closeWindow(_windowManager.getActiveContents());
				}
		}
	boolean enableMenuFileCloseAll() {
		return _windowManager.hasSourceAndResourceWindows();
	}

	void menuFileCloseAll() throws IDEError {
		_windowManager.closeSourceAndResourceWindows();
	}

	boolean enableMenuFileSaveWorkspace() {
		return _windowManager.findContents("Workspace") != null; //$NON-NLS-1$
	}

	void menuFileSaveWorkspace() throws IDEError {
		WorkspaceFilesContents workspace = findWorkspaceFilesContents();
		if (workspace != null)
			workspace.save(true);
	}

	/**
	 * Deletes simulator .dmp files whose lower-cased name starts with "<current dmp
	 * name>-<prefix>". With a current name "sim" and prefix "fs", "SIM-FS01.DMP" matches and is
	 * deleted. Nothing happens when no current name can be found or the directory cannot be
	 * listed.
	 */
	private void eraseDmpFile(String prefix) {
		String fileName = getCurrentDmpFile();
		String deleteFile = null;
		if (fileName == null) {
			return;
		} else {
			deleteFile = fileName + "-" + prefix;
		}
		final String prefixDelete = deleteFile.toLowerCase();
		File dir = new File(getSimulatorPath());
		String[] toErase = dir.list(new FilenameFilter() {
			public boolean accept(File dir, String name) {
				name = name.toLowerCase();
				return name.startsWith(prefixDelete) && name.endsWith(".dmp");
			}
		});
		if (toErase == null) {
			return;
		}
		for (int i = 0; i < toErase.length; i++) {
			File f = new File(getSimulatorPath() + File.separator + toErase[i]);
			if (f.exists()) {
				f.delete();
			}
		}
	}

	void startDrag(WindowContents source) {
		_dragSourceContents = source;
	}

	void endDrag() {
		_dragSourceContents = null;
	}

	WindowContents getDragSourceWindowContents() {
		return _dragSourceContents;
	}

	boolean enableMenuFileEraseFilesystem() {
		return !inDebugger();
	}

	/**
	 * The stored name is trusted only if it is non-empty and appears in SimulatorCommand.
	 * Otherwise it is cleared and SimulatorProfile recomputes it. Null is returned when even the
	 * new value is empty.
	 */
	private String getCurrentDmpFile() {
		// make sure that the dmp file we'll delete is the current one!
		String model = _properties.getStringProperty("CurrentDmpFileToDelete");
		String simulatorCmdLine = _properties
				.getStringProperty("SimulatorCommand");
		if ((model.length() == 0) || (simulatorCmdLine.indexOf(model) == -1)) {
			// the stored dmp file info is stale, so refresh it
			_properties.putStringProperty("CurrentDmpFileToDelete", "");
			// make sure that we get the newest one
			SimulatorProfile.updateDmpFileToDelete();
			model = _properties.getStringProperty("CurrentDmpFileToDelete");
			if (model.length() != 0) {
				return model; // use the new one!
			}
		} else {
			// return the current model property
			return model;
		}
		return null;
	}

	String getFledgeControllerCommand() {
		return _properties.getStringProperty("FledgeControllerCommand");
	}

	void menuFileEraseFilesystem() throws IDEError {
		eraseDmpFile("fs");
	}

	boolean enableMenuFileEraseNvStore() {
		return !inDebugger();
	}

	void menuFileEraseNvStore() throws IDEError {
		// The "nv", "pw" and "as" prefixes are each removed, so this item clears more than one
		// kind of dump file.
		eraseDmpFile("nv");
		eraseDmpFile("pw");
		eraseDmpFile("as");
	}

	/**
	 * Unsaved changes are handled before the new workspace replaces the current one; cancelling
	 * there keeps everything as it was.
	 */
	void menuFileOpenWorkspace() throws IDEError {
		if (!saveChanges(false))
			return;
		File f;
		f = _fileChooser.chooseFile("*.jdw", //$NON-NLS-1$
				getResource("TitleOpenWorkspace"), "workspace", null, //$NON-NLS-1$ //$NON-NLS-2$
				0);
		if (f == null)
			return;
		openWorkspace(f);
	}

	boolean enableMenuFileCloseWorkspace() {
		return _windowManager.findContents("Workspace") != null; //$NON-NLS-1$
	}

	void menuFileCloseWorkspace() throws IDEError {
		if (!saveChanges(false))
			return;
		WorkspaceFilesContents workspace = findWorkspaceFilesContents();
		if (workspace != null)
			workspace.noWorkspace();
	}

	void menuFileRecentWorkspace(String name) throws IDEError {
		if (!saveChanges(false))
			return; // save changes
		openWorkspace(new File(name));
	}

	/**
	 * The folder suggested for a new workspace is the last one used, or the home directory the
	 * first time.
	 */
	void menuFileNewWorkspace() throws IDEError {
		if (!saveChanges(false))
			return; // save changes
		// get name
		String directory = _properties
				.getStringProperty("NewWorkspaceDirectory");
		if (directory.length() == 0)
			directory = _homePath;
		File f = this.newProjectFile("WorkspaceName", "WorkspaceDirectory", //$NON-NLS-1$ //$NON-NLS-2$
				"TitleCreateWorkspace", "", //$NON-NLS-1$ //$NON-NLS-2$
				".jdw", //$NON-NLS-1$
				directory);
		if (f == null)
			return;
		if (!createFile(f))
			return; // open failed
		this._properties.putStringProperty("NewWorkspaceDirectory",
				f.getParent());
		openWorkspace(f);
	}

	/**
	 * Builds the file from the wizard's path and name; validateFileName may throw for a bad name.
	 */
	boolean wizardNewFile(String path, String fileName) throws IDEError {
		if (path == null)
			return false;
		if (fileName == null)
			return false;
		File f = new File(path + File.separator + fileName);
		Util.validateFileName(this, f);
		return makeNewFile(f);
	}

	/**
	 * Adds a new project to the open workspace, refusing a duplicate, then runs either the
	 * role-linking screens or the resource screens. If they are not completed, the project file is
	 * reverted and the project removed again. The finally block always refreshes the workspace
	 * view, because files may have been written either way.
	 */
	boolean wizardNewProject(String path, String fileName, int type, boolean useProjectScreens) throws IDEError {
		// get title
		if (path == null)
			return false;
		if (fileName == null)
			return false;
		boolean complete = false;
		try {
			// check for valid project name
			File f = new File(path + File.separator + fileName);
			Util.validateFileName(this, f);
			// make sure workspace exists
			this.getWorkspaceFilesContents().checkWorkspaceExists();
			// add to current workspace
			boolean projectAlreadyExists = this.getWorkspaceFilesContents()
					.containsProject(f);
			if (projectAlreadyExists) {
				this.throwError("ErrorDuplicateProject", fileName);
			}
			WorkspaceProjectNode node = this.getWorkspaceFilesContents()
					.addNewProjectNode(f, type);
			if (node != null) {
				if (useProjectScreens) {
					// screens that allow project linking roles
					WizardProjectScreens wps = new WizardProjectScreens(this,
							node);
					wps.show();
					complete = wps.complete();
				} else {
					// screens that allow project type conversion
					WizardResourceScreens wrs = new WizardResourceScreens(this,
							node);
					wrs.show();
					complete = wrs.complete();
				}
				if (!complete) {
					// need to delete the new projectXML file...
					this.getWorkspaceFilesContents().revertProject(node);
					// just remove these guys from the workspace!
					this.getWorkspaceFilesContents().removeProject(node);
				}
				return complete;
			} else
				return false;
		} finally {
			// always update the workspace since we dont know when the
			// projects got written/rewritten
			this.getWorkspace().update();
		}
	}

	/**
	 * Same steps as menuFileNewWorkspace, with the location chosen by the wizard.
	 */
	boolean wizardNewWorkspace(String path, String fileName) throws IDEError {
		if (!saveChanges(false))
			return false; // save changes
		File f = new File(path + File.separator + fileName);
		if (f == null)
			return false;
		if (!createFile(f))
			return false; // open failed
		this._properties.putStringProperty("NewWorkspaceDirectory", f
				.getParent());
		openWorkspace(f);
		return true;
	}

	JPanel aboutPane() {
		JPanel vert = OptionsPanel.verticalPanel();
		JLabel label = new JLabel(this.createImageIcon("Splash.jpg")); //$NON-NLS-1$
		vert.add(label);
		vert.setBackground(Color.white);
		return vert;
	}

	/**
	 * Turns a class or package name into a Javadoc page beside the HelpFileAPI file. For
	 * "java.lang.String" and an API file in D:/api, it tries D:/api/java/lang/String.html, then
	 * D:/api/java/lang/String/package-summary.html. Returns null when neither exists.
	 */
	String findHelpFile(String className) {
		if (className == null)
			return null;
		String file = Util.replace(className, ".", File.separator); //$NON-NLS-1$
		String path = new File(this.getProperties().getStringProperty(
				"HelpFileAPI")).getParent();
		String html = path + File.separator + file + ".html"; //$NON-NLS-1$
		if (new File(html).exists())
			return html;
		html = path + File.separator + file + File.separator
				+ "package-summary.html"; //$NON-NLS-1$
		if (new File(html).exists())
			return html;
		return null;
	}

	boolean haveHelpOn(String className) {
		return findHelpFile(className) != null;
	}

	boolean showAPIHelp(String className) throws IDEError {
		return showAPIHelp(className, null);
	}

	/**
	 * Finds the anchor of a member in a Javadoc page. The name must be followed at once by a quote
	 * or an opening parenthesis, so "add" does not match "addAll". For the line <A
	 * NAME="addContext(java.lang.String)" and "addContext", it returns
	 * addContext(java.lang.String). The first match wins, and read errors give null.
	 */
	String findNameTag(String html, String methodOrField) throws IDEError {
		try {
			// <A NAME="addContext(java.lang.String)"
			Vector v = new Vector();
			IDEFile
					.readSourceLines(this, null, new FileInputStream(html), v);
			String start = "<A NAME=\"" + methodOrField;
			for (int i = 0; i < v.size(); i++) {
				String line = v.elementAt(i).toString();
				int startLen = start.length();
				if (line.startsWith(start)) {
					if (line.length() > startLen) {
						char ch = line.charAt(startLen);
						if (ch == '\"' || ch == '(') {
							String tag = line.substring("<A NAME=\"".length());
							int close = tag.indexOf('\"');
							if (close != -1) {
								return tag.substring(0, close);
							}
						}
					}
				}
			}
		} catch (IOException ioe) {
		}
		return null;
	}

	/**
	 * Returns false when no page exists. Otherwise the member anchor, when found, is appended
	 * after "#".
	 */
	boolean showAPIHelp(String className, String methodOrField)
			throws IDEError {
		String html = findHelpFile(className);
		if (html == null)
			return false;
		String href = findNameTag(html, methodOrField);
		if (href != null) {
			html = html + "#" + href;
		}
		HTMLHelp("file:///" + html);
		return true;
	}

	/*
	 * Writes a small html file with a meta redirect to the given url and
	 * opens it in the associated viewer; falls back to the help window.
	 */
	void HTMLHelp(String name) {
		// Writes lastHelpVisited.html into the home directory with a meta refresh to name after 0
		// seconds, and opens it with the associated viewer. If the file cannot be written, name
		// itself is opened instead. When the viewer does not return 0, the built-in Help window
		// shows name.
		try {
			String redirect = "lastHelpVisited.html";
			File f = new File(_homePath + File.separator + redirect);
			PrintStream out = new PrintStream(new FileOutputStream(f));
			out.println("<html>\n<head>\n<title>HTML REDIRECT</title>");
			out.println("<meta HTTP-EQUIV=\"REFRESH\" CONTENT=\"0;URL=" + name
					+ "\">");
			out.println("</head>\n</html>");
			out.close();
			// have a redirecting html. so we must launch a browser.
			if (runAssociatedViewer(redirect) == 0) { // launch the helper
				return;
			}
		} catch (IOException ioe) {
			if ((runAssociatedViewer(name) == 0)) {
				return;
			}
		}
		// fall back to the built-in help window
		WindowContents help = _windowManager.openWindow("Help"); //$NON-NLS-1$
		if (help == null)
			return; // open failed
		((HelpContents) help).setURL(name);
		_windowManager.activateWindow(help);
	}

	/**
	 * The version line comes from the VERSION key of /resources/ide.version on the class path, and
	 * is "Internal" when the key is missing or cannot be read.
	 */
	void menuHelpAbout() throws IDEError {
		// a JavaIDE panel
		JPanel about = this.aboutPane();
		JPanel surround = new JPanel();
		surround.setLayout(new BoxLayout(surround, BoxLayout.Y_AXIS));
		surround.add(about);
		String version = "Internal";
		try {
			java.util.Properties p = new java.util.Properties();
			p.load(getClass().getResourceAsStream("/resources/ide.version"));
			version = p.getProperty("VERSION", "Internal");
		} catch (IOException e) {
			System.err.println(e);
		}
		surround.add(new JLabel("Version: " + version));
		about.setBorder(new BevelBorder(BevelBorder.LOWERED));
		JOptionPane.showMessageDialog(this.getFrame(), surround, this
				.getResource("TitleInfoAbout"), //$NON-NLS-1$
				JOptionPane.PLAIN_MESSAGE);
	}

	void menuHelpIDE() throws IDEError {
		getHelp().contextHelp();
	}

	void menuHelpAPI() throws IDEError {
		HTMLHelp(getProperties().getStringProperty("HelpFileAPI"));
	}

	void menuHelpContext() throws IDEError {
		WindowContents active = _windowManager.getActiveContents();
		// A source window gets the first chance to show help for what is under its cursor.
		if ((active instanceof SourceContents)
				&& ((SourceContents) active).help())
			return;
		getHelp().contextHelp();
	}

	/**
	 * Source windows come before resource windows; this order defines next and previous file.
	 */
	private Vector buildWindowList() {
		Vector v = new Vector();
		Enumeration e = _windowManager.getSourceWindows();
		while (e.hasMoreElements()) {
			v.addElement(e.nextElement());
		}
        e = _windowManager.getResourceWindows();
        while (e.hasMoreElements()) {
                v.addElement(e.nextElement());
        }
		return v;
	}

	/**
	 * Walks the window from the top chunk by chunk, writing printable text and a line break
	 * wherever a chunk ends a line. The cursor position is restored and painting turned back on;
	 * the cursor is released even on failure.
	 */
	void windowToFile(Object obj, File f) throws IDEError {
		PrintStream out;
		try {
			out = new PrintStream(new FileOutputStream(f));
		} catch (FileNotFoundException x) {
			throw new IDEError(x);
		}
		WindowContents window = ((WindowContents) obj);
		window.prepareCursor(1);
		try {
			window.setNoPaint(true);
			int lastpos = window.savePosition();
			if (window.top(1)) {
				while (true) {
					String str = Util.makePrintable(window
							.getString(1));
					out.print(str);
					if (window.getEOL(1))
						out.println();
					if (!window.move(1))
						break;
				}
			}
			window.restorePosition(lastpos);
			window.setNoPaint(false);
		} finally {
			window.destroyCursor();
		}
		out.close();
	}

	/**
	 * Returns "" on any failure, including a clipboard without text or one that cannot be opened.
	 */
	synchronized String fromClipboard() {
		try {
			String str;
			str = Toolkit.getDefaultToolkit().getSystemClipboard()
					.getContents(null).getTransferData(DataFlavor.stringFlavor).toString();
			return str;
		} catch (Throwable t) {
			return "";
		}
	}

	void toClipboard(String str) {
		Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
		StringSelection contents = new StringSelection(str);
		// The StringSelection also acts as its own clipboard owner.
		clipboard.setContents(contents, contents);
	}

	void toClipboard(StringBuffer buffer) {
		toClipboard(buffer.toString());
	}

	boolean enableMenuWindowNextFile() {
		Vector v = buildWindowList();
		return (v.size() != 0);
	}

	boolean enableMenuWindowPreviousFile() {
		return enableMenuWindowNextFile();
	}

	/**
	 * Wraps around. With three windows and the last active, the first is activated; when the
	 * active window is not in the list, indexOf gives -1 and the first window is chosen.
	 */
	void menuWindowNextFile() throws IDEError {
		Vector v = buildWindowList();
		if (v.size() == 0)
			return;
		int index = v.indexOf(_windowManager
				.getActiveContents());
		index++;
		if (index >= v.size())
			index = 0;
		_windowManager.activateWindow((WindowContents) v
				.elementAt(index));
	}

	/**
	 * Wraps the other way. From index 0, or from -1 when the active window is not listed, it goes
	 * to the last window.
	 */
	void menuWindowPreviousFile() throws IDEError {
		Vector v = buildWindowList();
		if (v.size() == 0)
			return;
		int index = v.indexOf(_windowManager
				.getActiveContents());
		if (--index < 0)
			index = v.size() - 1;
		_windowManager.activateWindow((WindowContents) v
				.elementAt(index));
	}

	boolean enableMenuWindowClose() {
		return _windowManager.getActiveContents() != null;
	}



    //////////////////////////////////////////////////

    class InfoLater  implements Runnable
    {
        /**
         * Shows an information message with window focus saved and restored, for use through
         * invokeLater from threads other than Swing's.
         */
        Object _msg;
        
        InfoLater( Object msg )
        {
            _msg = msg;
        }
        
        public void run()
        {
            _windowManager.pushFocus();
            try {
                displayInfo( _msg.toString(), null );
            } finally {
                _windowManager.popFocus();
            }
        }
    }
    
    /**
     * Same idea for error dialogs.
     */
    class ErrorLater implements Runnable
    {
        Object _msg;
        
        ErrorLater( Object msg )
        {
            _msg = msg;
        }
        
        public void run()
        {
            _windowManager.pushFocus();
            try {
                errorDialog( _msg );
            } finally {
                _windowManager.popFocus();
            }
        }
    }
    
    //////////////////////////////////////////////////

    void menuWindowClose()  throws IDEError
    {
        _windowManager.needActive();
        _windowManager.closeWindow( _windowManager.getActiveContents() );
    }

    boolean enableMenuWindowCloseOutput()
    {
        // The Output window can be closed only if it is open.
        WindowContents outputContents = _windowManager.findContents( "Output" );
        return outputContents != null;
    }

    void menuWindowCloseOutput()  throws IDEError
    {
        WindowContents outputContents = _windowManager.findContents( "Output" );
        if( outputContents != null ) {
            _windowManager.closeWindow( outputContents );
        }
    }

    boolean enableMenuWindowShowPopup()
    {
        return _windowManager.getActiveContents() != null;
    }

    void menuWindowShowPopup()  throws IDEError
    {
        _windowManager.getActiveContents().showPopup();
    }

    boolean enableMenuWindowTile()
    {
        // Tiling, both directions and cascading are offered only when the window manager reports
        // something to arrange.
        Vector v = new Vector();
        _windowManager.getWindowsToTile( v, false );
        return v.size() != 0;
    }

    void menuWindowTile()  throws IDEError
    {
        _windowManager.tile();
    }

    boolean enableMenuWindowTileVertical()
    {
        return enableMenuWindowTile();
    }

    void menuWindowTileVertical()  throws IDEError
    {
        _windowManager.tileVertical();
    }

    boolean enableMenuWindowTileHorizontal()
    {
        return enableMenuWindowTile();
    }

    void menuWindowTileHorizontal()  throws IDEError
    {
        _windowManager.tileHorizontal();
    }

    boolean enableMenuWindowCascade()
    {
        return enableMenuWindowTile();
    }

    void menuWindowCascade()  throws IDEError
    {
        _windowManager.cascade();
    }

    boolean enableMenuWindowToFile()
    {
        return _windowManager.getActiveContents() != null;
    }

    void menuWindowToFile()  throws IDEError
    {
        _windowManager.needActive();
        // Asks before replacing an existing file, then writes the active window as text.
        File f = _fileChooser.chooseFile( "*.txt", getResource( "TitleWindowDump" ), "windowDump", null, 2 );
        if (f == null)
            return;

        if (f.exists() && ! askYesNo( "QuestionOverWriteFile", f.getPath() ))
            return;

        windowToFile( _windowManager.getActiveContents(), f );
    }

    boolean enableMenuWindowToClipboard()
    {
        return _windowManager.getActiveContents() != null;
    }

    /**
     * Collects the active window's text the same way windowToFile does and puts it on the system
     * clipboard.
     */
    void menuWindowToClipboard()  throws IDEError
    {
        _windowManager.needActive();
        StringBuffer buffer  = new StringBuffer();
        WindowContents active = _windowManager.getActiveContents();
        active.prepareCursor( 1 );
        try
        {
            active.setNoPaint( true );
            int lastpos = active.savePosition();
            if( active.top( 1 ) ){
                do{
                    String str = Util.makePrintable( active.getString( 1 ) );
                    buffer.append( str );
                    if( active.getEOL( 1 ) )
                        buffer.append( "\n" );
                }while( active.move( 1 ) );
            }
            active.restorePosition( lastpos );
            active.setNoPaint( false );
        }
        finally
        {
            active.destroyCursor();
        }
        toClipboard( buffer );
    }

    //////////////////////////////////////////////////

    void throwError( String res, Object word1, Object word2, Object word3, Object word4 )  throws IDEError
    {
        // Each form looks up the message text and fills in up to four placeholders before
        // throwing; the resource key, not the final text, is what callers pass.
        throw new IDEError( Util.subst( getResource (res), word1, word2, word3, word4 ) );
    }

    void throwError( String res, Object word1, Object word2, Object word3 )  throws IDEError
    {
        throw new IDEError( Util.subst( getResource (res), word1, word2, word3 ) );
    }

    void throwError( String res, Object word1, Object word2 )  throws IDEError
    {
        throw new IDEError( Util.subst( getResource (res), word1, word2 ) );
    }

    void throwError( String res, Object word )  throws IDEError
    {
        throw new IDEError( Util.subst( getResource (res), word ));
    }

    void throwError( String res )  throws IDEError
    {
        throw new IDEError( getResource (res) );
    }

    //////////////////////////////////////////////////

    static void freeEmergencyMemory()
    {
        // Drops the reserve so the garbage collector can use that megabyte while an out-of-memory
        // report is built.
        _emergencyMemory = null;
    }

    void supressLogError()
    {
        _supressLogError++;
    }

    void enableLogError()
    {
        _supressLogError--;
    }

    /**
     * Out-of-memory errors are fatal and end the process. Communication errors and suppressed
     * periods are ignored. Other errors are reported only while the crash-log control file exists.
     * That report is non-fatal, so diagnoseError returns null, runAssociatedViewer(null) opens
     * nothing, and the text goes to the console and any shared log.
     */
    void logError( Throwable e )
    {
        if( e instanceof OutOfMemoryError )
            fatal( e );
        if( e instanceof IDECommunicationError )
            return;
        if( _supressLogError != 0 )
            return;
        if( IDECrashLog.controlFile.exists() )
            runAssociatedViewer( diagnoseError( false, "IDE Logged Error.\n", e ) );
    }


    /**
     * Writes debug.html, opens it with the associated viewer and ends the process with an error
     * status.
     */
    void fatal( Throwable e )
    {
        runAssociatedViewer( diagnoseError( true, "IDE Fatal Error.\n", e ) );
        Util.errorExit();
    }

    void errorDialog( Object msg )
    {
        errorDialog( msg, null );
    }


    /**
     * Checks run in order: a dont-tell option the user has set, a cancelled debugger connection,
     * then batch mode, which prints the message and exits with an error status. Only after those
     * does the IDE reset the cursor, sound the error tone and show the dialog.
     */
    private void errorDialog( Object msg, String dontTellOption )
    {
        mustBeSwingThread();
        if( dontTellOption != null && getProperties().getBoolProperty( dontTellOption ) )
            return;
        if( getDebugger().getConnectCancelled() )
            return;
        if( inBatchMode() )
        {
            Util.sayln( "Error: " + (msg == null ? "null" : msg.toString()));
            if( msg == null )
                new Throwable().printStackTrace();
            Util.errorExit();
        }
        _windowManager.normalCursor();
        errorTone();
        new MessageDialog( this, msg, dontTellOption, "TitleErrorDialog", 0 ).show();
    }


    void infoDialog( Object msg )
    {
        infoDialog( msg, null );
    }


    /**
     * Called off the Swing thread, the message is dropped rather than queued; callers that need it
     * shown use InfoLater.
     */
    void infoDialog( Object msg, String dontTellOption )
    {
        if( !onSwingThread() )
            return;
        if(  dontTellOption != null && getProperties().getBoolProperty( dontTellOption ) )
            return;
        forceInfoDialog( msg, dontTellOption );
    }

    void forceInfoDialog( Object msg )
    {
        forceInfoDialog( msg, null );
    }


    /**
     * Shows the message even when the dont-tell option is set, unlike infoDialog.
     */
    private void forceInfoDialog( Object msg, String dontTellOption )
    {
        new MessageDialog( this, msg, dontTellOption, "TitleFrame", 1 ).show();
    }


    /**
     * msg is a resource key whose text is shown; the overloads below also fill in placeholders.
     */
    void error( String msg )
    {
        errorDialog( getResource (msg) );
    }


    void error( String msg, Object word1 )
    {
        errorDialog( Util.subst( getResource (msg), word1 ) );
    }


    void error( String msg, Object word1, Object word2 )
    {
        errorDialog( Util.subst( getResource (msg), word1, word2 ) );
    }


    void error( String msg, Object word1, Object word2, Object word3 )
    {
        errorDialog( Util.subst( getResource (msg), word1, word2, word3 ) );
    }


    void error( String msg, Object word1, Object word2, Object word3, Object word4 )
    {
        errorDialog( Util.subst( getResource (msg), word1, word2, word3, word4 ) );
    }


    /**
     * Same as error, but the user can turn off this message through the dont-tell option.
     */
    void errorDontTell( String dontTellOption, String msg )
    {
        errorDialog( getResource (msg), dontTellOption );
    }


    void errorDontTell( String dontTellOption, String msg, Object word1 )
    {
        errorDialog( Util.subst( getResource (msg), word1 ), dontTellOption );
    }


    void errorDontTell( String dontTellOption, String msg, Object word1, Object word2 )
    {
        errorDialog( Util.subst( getResource (msg), word1, word2 ), dontTellOption );
    }


    void errorDontTell( String dontTellOption, String msg, Object word1, Object word2, Object word3 )
    {
        errorDialog( Util.subst( getResource (msg), word1, word2, word3 ), dontTellOption );
    }


    void errorDontTell( String dontTellOption, String msg, Object word1, Object word2, Object word3, Object word4 )
    {
        errorDialog( Util.subst( getResource (msg), word1, word2, word3, word4 ), dontTellOption );
    }

    /**
     * Batch mode prints to the console. Otherwise InfoInDialog chooses between a dialog and the
     * status bar.
     */
    private void displayInfo( String msg, String dontTellOption )
    {
        if( inBatchMode() ) 
            Util.sayln( msg );
        else {
            if( getInfoInDialog() )
                infoDialog( msg, dontTellOption );
            else
                _windowManager.setStatus( msg );
        }
    }


    void info( String msg )
    {
        displayInfo( getResource (msg), null );
    }

    void info( String msg, Object word1)
    {
        displayInfo( Util.subst( getResource (msg), word1 ), null );
    }

    /**
     * Silent errors only sound the tone, and communication errors are shown as information.
     * Everything else opens an error dialog. From other threads both kinds of message are queued
     * onto the event thread.
     */
    void error( IDEError e )
    {
        String msg = e.toString();
        if( e instanceof IDESilentError )
            Util.errorTone();
        else if ( e instanceof IDECommunicationError )
        {
            if( onSwingThread() )
                displayInfo( msg, null );
            else
                SwingUtilities.invokeLater( new InfoLater( msg ) );
        }
        else
        {
            if( onSwingThread() )
                errorDialog( msg );
            else
                SwingUtilities.invokeLater( new ErrorLater( msg ) );
        }
    }


    String ask( String res )
    {
        return ask( res, "" );
    }


    boolean askYesNoDefaultNo( String res, Object word1)
    {
        return askYesNoDialogDefaultNo( Util.subst( getResource (res), word1 ), null );
    }


    boolean askYesNo( String res, Object word1 )
    {
        return askYesNoDialog( Util.subst( getResource (res), word1 ), null );
    }

    int askYesNoCancel( String res, Object word1 )
    {
        return askYesNoCancel( res, word1, false );
    }

    int askYesNoCancel( String res, Object word1, boolean yesToAll )
    {
        return askYesNoCancelDialog( Util.subst( getResource (res), word1 ), "", yesToAll );
    }

    boolean askYesNo( String res )
    {
        return askYesNoDialog( getResource (res), null );
    }


    /**
     * Dialog type 3 adds a yes-to-all choice to yes, no and cancel, which is type 2.
     */
    int askYesNoCancelDialog( Object msg, String title, boolean yesToAll )
    {
        mustBeSwingThread();
        AskDialog ask = new AskDialog( this, null, msg, title, yesToAll ? 3 : 2 , null );
        return ask.ask();
    }

    boolean askYesNoDialogDefaultNo( Object msg, String answerSetting )
    {
        return askYesNoDialog( msg, answerSetting, JOptionPane.NO_OPTION );
    }

    boolean askYesNoDialog( Object msg, String answerSetting )
    {
        return askYesNoDialog( msg, answerSetting, JOptionPane.YES_OPTION );
    }

    /**
     * The default option picks which button is preselected; only YES_OPTION counts as yes.
     */
    boolean askYesNoDialog( Object msg, String answerSetting, int defawlt )
    {
        mustBeSwingThread();
        AskDialog ask = new AskDialog( this, null, msg, "", 0, answerSetting, defawlt );
        return ask.ask() == JOptionPane.YES_OPTION;
    }

    boolean optionsDialog( String helpID, Object options, String title )
    {
        mustBeSwingThread();
        AskDialog ask = new AskDialog( this, helpID, options, title, 1 , null );
        return ask.ask( true ) == JOptionPane.YES_OPTION;
    }

    String ask( String res, String initialValue )
    {
        return ask( getFrame(), res, initialValue == null ? "" : initialValue );
    }

    /**
     * Returns null when the user cancels, and otherwise the typed text.
     */
    String ask( Component parent, String res, String initialValue )
    {
        mustBeSwingThread();
        Object value = JOptionPane.showInputDialog( parent, null, getResource (res), JOptionPane.QUESTION_MESSAGE, null, null, initialValue );
        if( value == null )
            return null;
        return value.toString();
    }

    //////////////////////////////////////////////////

    void numberTooBig( String str, boolean isLong )  throws IDEError
    {
        // Always throws; the message depends on whether the number was meant for a long or an int.
        if( isLong )
            TheIDE.throwError( "ErrorNumberTooBigForLong", str );
        else
            TheIDE.throwError( "ErrorNumberTooBigForInteger", str );
    }

    //////////////////////////////////////////////////

    JButton makeButton( String name )
    {
        // The label comes from the resource "Button<name>", with its mnemonic marker turned into
        // the button mnemonic. Clicks are recorded in the event log for error reports.
        String text = getResource( "Button" + name );
        JButton button = new JButton( Util.stripMnemonic( text ) );
        button.setMnemonic( Util.getMnemonic( text ) );
        button.addActionListener( new LogButtonClick( name ) );
        return button;
    }

    JLabel makeLabel( String resId )
    {
        return new JLabel( getResource( resId ) );
    }

    JCheckBox makeCheckBox( String name )
    {
        String text = getResource( "CheckBox" + name );
        JCheckBox checkBox = new JCheckBox( Util.stripMnemonic( text ) );
        checkBox.setMnemonic( Util.getMnemonic( text ) );
        return checkBox;
    }

    class LogButtonClick implements ActionListener
    {
        private String _name;

        LogButtonClick( String name )
        {
            _name = name;
        }

        public void actionPerformed( ActionEvent e )
        {
            logEvent( "Button click: " + _name );
        }
    }

    /**
     * Loads from /resources/images on the class path. A missing image makes the lookup return null
     * and the icon constructor fail, so null is returned.
     */
    ImageIcon createImageIcon( String filename )
    {
        try
        {
            String path = "/resources/images/" + filename;
            return new ImageIcon( getClass().getResource( path ) );
        }
        catch( Throwable t )
        {
            return null;
        }
    }

    /**
     * Same pattern for /resources/samples: a missing sample gives null instead of a reader.
     */
    BufferedReader getFileContents( String filename )
    {
        try
        {
            String path = "/resources/samples/" + filename;
            InputStreamReader isr = new InputStreamReader( getClass().getResourceAsStream( path ) );
            return new BufferedReader( isr );
        }
        catch( Throwable t )
        {
            return null;
        }
    }

    //////////////////////////////////////////////////
    boolean ignoreAllDebugEvents()
    {
        return _ignoreAllDebugEvents;
    }

    //////////////////////////////////////////////////

    private void getBreakOnNames( Hashtable h, Vector v )
    {
        // Appends the table's keys to v without clearing it first.
        Enumeration e = h.keys();
        for(; e.hasMoreElements(); ) {
            v.addElement( e.nextElement() );
        }
    }

    boolean haveBreakOnThrow()
    {
        return _breakOnThrow.size() != 0;
    }

    boolean getBreakOnThrow( String name )
    {
        return _breakOnThrow.get( name ) != null;
    }

    void setBreakOnThrow( String name )
    {
        // The name is stored as both key and value, so the map is used as a set and repeats are
        // harmless.
        _breakOnThrow.put( name, name );
    }

    void clearBreakOnThrow( String name )
    {
        if( _breakOnThrow.get( name ) != null )
            _breakOnThrow.remove( name );
    }

    void getBreakOnThrowNames( Vector v )
    {
        getBreakOnNames( _breakOnThrow, v );
    }

    boolean haveBreakOnNew()
    {
        return _breakOnNew.size() != 0;
    }

    boolean getBreakOnNew( String name )
    {
        return _breakOnNew.get( name ) != null;
    }

    void setBreakOnNew( String name )
    {
        _breakOnNew.put( name, name );
    }

    void clearBreakOnNew( String name )
    {
        if( _breakOnNew.get( name ) != null )
            _breakOnNew.remove( name );
    }

    void getBreakOnNewNames( Vector v )
    {
        getBreakOnNames( _breakOnNew, v );
    }

    //////////////////////////////////////////////////
    void comError( Throwable x )  throws IDEError
    {
        getDebugger().comError( x );
    }

    String getTitleFrame()
    {
        return _titleFrame;
    }

    OutputMessages getBuildMessages()
    {
        return _outputMessages[0];
    }

    OutputMessages getDebugMessages()
    {
        return _outputMessages[1];
    }

    /**
     * Without an Output window the build channel, index 0, counts as current.
     */
    int getOutputIndex()
    {
        OutputContents outputContents = (OutputContents)_windowManager.findContents( "Output" );
        if( outputContents == null )
            return 0;
        return outputContents.getOutputIndex();
    }

    void setOutputIndex( int i )
    {
        OutputContents outputContents = (OutputContents)_windowManager.findContents( "Output" );
        if( outputContents == null )
            return;
        outputContents.setOutputIndex( i );
    }

    void showBuildOutput()
    {
        // Queued so that it can be called from the build thread.
        SwingUtilities.invokeLater(new Runnable()
                                    {
                                        public void run()
                                        {
                                            getWindowManager().openWindow( "Output" );
                                            setOutputIndex( 0 );
                                        }
                                    });
    }

    void clearAllOutput()
    {
        // With five channels, only 0 and 1 satisfy the test; channels 2 to 4 keep their text.
        for( int i = 0; i < _outputMessages.length; i++ )
            if( i < 2 || i > 4 )  // outputs 2 to 4 are kept
                _outputMessages[i].clearOutput();
    }

    /**
     * Out-of-range indexes are clamped: -3 gives channel 0 and 9 gives channel 4.
     */
    OutputMessages getOutputMessages( int index )
    {
        if( index < 0 )
            index = 0;
        if( index >= _outputMessages.length )
            index = _outputMessages.length-1;
        return _outputMessages[ index ];
    }

    OutputMessages getOutputMessages()
    {
        return getOutputMessages( getOutputIndex() );
    }

    WindowManager getWindowManager()
    {
        return _windowManager;
    }

    String getEditFilename()
    {
        return _editFilename;
    }

    /**
     * Static for code without an IDE reference; it needs main to have set TheIDE.
     */
    static boolean getDockingWindowsUseFrame()
    {
        return TheIDE.getProperties().getBoolProperty( "DockingWindowsUseFrame" );
    }

    //////////////////////////////////////////////////

    void setYesToAll( boolean yta )
    {
        _yesToAll = yta;
    }

    boolean getYesToAll()
    {
        return _yesToAll;
    }

    /**
     * Returns whether the color changed and stores the new one. The current value is compared, so
     * the matching getter must have loaded it before; the other color setters work the same way.
     */
    boolean setColorKeyword( Color c )
    {
        boolean change = !_colorKeyword.equals( c );
        _colorKeyword = c;
        _properties.putColorProperty("ColorKeyword", c);
        return change;
    }

    /**
     * Each color getter loads its property once, with the default given as RGB components, here
     * (255, 20, 20), and caches it.
     */
    Color getColorError()
    {
        if ( _colorError == null )
            _colorError = _properties.getColorProperty("ColorError", 255, 20, 20 );
        return _colorError;
    }

    Color getColorKeyword()
    {
        if ( _colorKeyword == null )
            _colorKeyword = _properties.getColorProperty("ColorKeyword", 0, 51, 255 );
        return _colorKeyword;
    }


    boolean setColorJavadoc( Color c )
    {
        boolean change = !_colorJavadoc.equals( c );
        _colorJavadoc = c;
        _properties.putColorProperty("ColorJavadoc", c);
        return change;
    }

    Color getColorJavadoc()
    {
        if ( _colorJavadoc == null )
            _colorJavadoc = _properties.getColorProperty("ColorJavadoc", 0, 125, 0 );
        return _colorJavadoc;
    }

    boolean setColorXml( Color c )
    {
        boolean change = !_colorXml.equals( c );
        _colorXml = c;
        _properties.putColorProperty("ColorXml", c);
        return change;
    }

    Color getColorXml()
    {
        if ( _colorXml == null )
            _colorXml = _properties.getColorProperty("ColorXml", 0, 51, 255 );
        return _colorXml;
    }


    boolean setColorBackground( Color c )
    {
        boolean change = !_colorBackground.equals( c );
        _colorBackground = c;
        _properties.putColorProperty("ColorBackground", c);
        return change;
    }

    Color getColorBackground()
    {
        if ( _colorBackground == null )
            _colorBackground = _properties.getColorProperty("ColorBackground", Color.white );
        return _colorBackground;
    }

    boolean setColorPlain( Color c )
    {
        boolean change = !_colorPlain.equals( c );
        _colorPlain = c;
        _properties.putColorProperty("ColorPlain", c);
        return change;
    }

    Color getColorPlain()
    {
        if ( _colorPlain == null )
            _colorPlain = _properties.getColorProperty("ColorPlain", Color.black );
        return _colorPlain;
    }

    boolean setColorNumber( Color c )
    {
        boolean change = !_colorNumber.equals( c );
        _colorNumber = c;
        _properties.putColorProperty("ColorNumber", c);
        return change;
    }

    Color getColorNumber()
    {
        if ( _colorNumber == null )
            _colorNumber = _properties.getColorProperty("ColorNumber", 204, 102, 0 );
        return _colorNumber;
    }

    boolean setColorLiteral( Color c )
    {
        boolean change = !_colorLiteral.equals( c );
        _colorLiteral = c;
        _properties.putColorProperty("ColorLiteral", c);
        return change;
    }

    Color getColorLiteral()
    {
        if ( _colorLiteral == null )
            _colorLiteral = _properties.getColorProperty("ColorLiteral", 255, 0, 0 );
        return _colorLiteral;
    }

    /**
     * Stored under "ColorBracesMatch", with an "es", which the getter also uses.
     */
    boolean setColorBraceMatch( Color c )
    {
        boolean change = !_colorBraceMatch.equals( c );
        _colorBraceMatch = c;
        _properties.putColorProperty("ColorBracesMatch", c);
        return change;
    }

    Color getColorBraceMatch()
    {
        if ( _colorBraceMatch == null )
            _colorBraceMatch = _properties.getColorProperty("ColorBracesMatch", 0, 0, 0 );
        return _colorBraceMatch;
    }

    boolean setColorComment( Color c )
    {
        boolean change = !_colorComment.equals( c );
        _colorComment = c;
        _properties.putColorProperty("ColorComment", c);
        return change;
    }



    Color getColorComment()
    {
        if ( _colorComment == null )
            _colorComment = _properties.getColorProperty(
                    "ColorComment",
                    0,
                    125,
                    0 );
        return _colorComment;
    }

    boolean setColorResourceEmpty( Color c )
    {
        boolean change = !_colorResourceEmpty.equals( c );
        _colorResourceEmpty = c;
        _properties.putColorProperty( "ColorResourceEmpty", c );
        return change;
    }

    Color getColorResourceEmpty()
    {
        if ( _colorResourceEmpty == null )
            _colorResourceEmpty = _properties.getColorProperty(
                    "ColorResourceEmpty",
                    Color.lightGray );
        return _colorResourceEmpty;
    }

    boolean setColorResourceSelectionLine( Color c )
    {
        boolean change = !_colorResourceSelectionLine.equals( c );
        _colorResourceSelectionLine = c;
        _properties.putColorProperty( "ColorResourceSelectionLine", c );
        return change;
    }

    /**
     * The default selection color is RGB (0x99, 0x99, 0xFF).
     */
    Color getColorResourceSelectionLine()
    {
        if ( _colorResourceSelectionLine == null )
        {
            _colorResourceSelectionLine = _properties.getColorProperty(
                "ColorResourceSelectionLine",
                new Color( 0x99, 0x99, 0xFF ) );
        }
        return _colorResourceSelectionLine;
    }

    boolean setColorResourceShouldExist( Color c )
    {
        boolean change = !_colorResourceShouldExist.equals( c );
        _colorResourceShouldExist = c;
        _properties.putColorProperty( "ColorResourceShouldExist", c );
        return change;
    }

    Color getColorResourceShouldExist()
    {
        if ( _colorResourceShouldExist == null )
            _colorResourceShouldExist = _properties.getColorProperty(
                    "ColorResourceShouldExist",
                    Color.yellow );
        return _colorResourceShouldExist;
    }

    boolean setColorResourceNeedsTranslating( Color c )
    {
        boolean change = !_colorResourceNeedsTranslating.equals( c );
        _colorResourceNeedsTranslating = c;
        _properties.putColorProperty( "ColorResourceNeedsTranslating", c );
        return change;
    }

    Color getColorResourceNeedsTranslating()
    {
        if ( _colorResourceNeedsTranslating == null )
            _colorResourceNeedsTranslating =
                _properties.getColorProperty(
                    "ColorResourceNeedsTranslating",
                    Color.pink );
        return _colorResourceNeedsTranslating;
    }

    /**
     * A window's shipped font, falling back to the shipped "IDEDefault" font; may still be null.
     */
    Font getDefaultFont( String windowName )
    {
        Font f;
        f = getDefaultProperties().getFontProperty( windowName );
        if ( f == null )
        {
            f = getDefaultProperties().getFontProperty(
                "IDEDefault" );
        }
        return f;

    }

    /**
     * The user's own font for the window wins over the shipped defaults.
     */
    Font getFont( String windowName )
    {
        //now, go get the user preferred settings first.
        Font f = getProperties().getFontProperty( windowName );

        //go get the system defined setting.
        if ( f == null )
            f = getDefaultFont( windowName );

        return f;
    }

    /**
     * A null name or a size below 1 falls back to the default family at size 12. Bold and italic
     * together give BOLD | ITALIC.
     */
    Font makeFont( String fontName, boolean isBold, boolean isItalic, int size )
    {
        if ( fontName == null || size < 1 )
        {
            fontName = "";
            size = 12;
        }
        int style = Font.PLAIN;
        if ( isBold && isItalic )
            style = Font.BOLD | Font.ITALIC;
        else if ( isBold )
            style = Font.BOLD;
        else if ( isItalic )
            style = Font.ITALIC;
        return new Font( fontName, style, size );
    }

    /**
     * A stored 0 is treated as unset: 5000 is used and saved.
     */
    int getSyntaxBackScanSize()
    {
        String sk = "SyntaxBackScanSize";
        int bs = _properties.getIntProperty( sk );
        if ( bs == 0 )
        {
            bs = 5000;
            _properties.putIntProperty( sk, bs );
        }
        return bs;
    }

    /**
     * Text that is not a number becomes 0, so "abc", "0" and "-2" all show ErrorBadIndentSize and
     * only positive values are stored. setTabSize works the same way.
     */
    void setIndentSize( String size )
    {
        int iSize;
        try
        {
            iSize = Integer.parseInt( size );
        }
        catch ( NumberFormatException x )
        {
            iSize = 0;
        }

        if ( iSize <= 0 )
            error( "ErrorBadIndentSize" );
        else
            _properties.putIntProperty( "EditorIndent", iSize );
    }

    int getIndentSize()
    {
        // Defaults to 4, and getTabSize to 8.
        int indent = _properties.getIntProperty( "EditorIndent", 4 );
        return indent;
    }

    void setTabSize( String size )
    {
        int iSize;

        try
        {
            iSize = Integer.parseInt( size );
        }
        catch ( NumberFormatException x )
        {
            iSize = 0;
        }

        if ( iSize <= 0 )
            error( "ErrorBadTabSize" );
        else
            _properties.putIntProperty( "EditorTabSize", iSize );
    }

    int getTabSize()
    {
        return _properties.getIntProperty( "EditorTabSize", 8 );
    }

    /**
     * An empty setting means "en".
     */
    String getDefaultOriginalLocale()
    {
        String isoCode = _properties.getStringProperty( "DefaultOriginalLocale" );
        if ( isoCode.length() == 0 )
            return "en";
        else
            return isoCode;
    }

    /**
     * Only the length is checked: any two-character code is accepted.
     */
    void setDefaultOriginalLocale( String isoCode )
    {
        if ( isoCode == null || isoCode.length() != 2 )
            error( "ErrorInvalidLocaleCode", isoCode );
        else
            _properties.putStringProperty( "DefaultOriginalLocale", isoCode );
    }

    void setDefaultLocalesToTranslate( Vector isoCodes )
    {
        _properties.putStringVectorProperty( "DefaultLocalesToTranslate", isoCodes );
    }

    Vector getDefaultLocalesToTranslate()
    {
        return _properties.getStringVectorProperty( "DefaultLocalesToTranslate" );
    }

    boolean getBeepWhenBuildDone()
    {
        return _properties.getBoolProperty( "BeepWhenBuildDone", true);
    }

    /**
     * Defaults to true, which lets a failed checkout leave the file writable without asking.
     */
    boolean silentlyMakeWritableIfCheckoutFails()
    {
        return _properties.getBoolProperty( "RCSMakeWritableIfCheckoutFails", true);
    }

    boolean getInfoInDialog()
    {
        return _properties.getBoolProperty( "InfoInDialog" );
    }

    boolean getIgnoreInterProjectDependencies()
    {
        return _properties.getBoolProperty( "IgnoreInterProjectDependencies");
    }

    boolean getIgnoreImportedJars()
    {
        return _properties.getBoolProperty( "IgnoreImportedJars");
    }

    boolean getDebugPrintStrings()
    {
        return getProperties().getBoolProperty( "DebugPrintStrings", true );
    }

    static boolean getDefaultHex()
    {
        return TheIDE.getProperties().getBoolProperty( "DebugDefaultHex" );
    }

    void setDefaultHex( boolean hex )
    {
        getProperties().putBoolProperty( "DebugDefaultHex", hex );
    }

    boolean getChecked( String s )
    {
        return _menu.getChecked( s );
    }

    void setChecked( String s, boolean on )
    {
        _menu.setChecked( s, on );
    }

    DebugAPI getDebugAPI()
    {
        return getDebugger().getDebugAPI();
    }

    /**
     * Get an ImageIcon that can be displayed.
     */
    ImageIcon getNoIcon()
    {
        return _imageNone;
    }
    /**
     * Get an ImageIcon that can be displayed.
     */
    ImageIcon getSourceIcon( SourceLine line )
    {
        // The debugger's execution or breakpoint icon comes first, a bookmark second, and the
        // blank icon otherwise.
        ImageIcon image = getDebugger().getExecutionIcon( line );
        if ( image != _imageNone )
            return image;
        if ( _bookmarks.hasBookmark( line ) )
            return _imageBookmark;
        return _imageNone;
    }

    ImageIcon getPlusIcon()
    {
        return _imagePlus;
    }

    ImageIcon getMinusIcon()
    {
        return _imageMinus;
    }

    String getCurrentFileName()
    {
        return _currentFilePath;
    }

    /**
     * The window title is refreshed only when the name changes; a null name always refreshes it.
     */
    void setCurrentFileName(String name)
    {
        if ( name != null && _currentFilePath != null && name.equals(_currentFilePath) )
            return;

        _currentFilePath = name;
        getDebugger().doUpdateTitle(false);
    }

    boolean useResourceEditor( File f )
    {
        if ( f == null )
            return false;
        else
            return useResourceEditor( f.getName() );
    }

    /**
     * Files ending in .rrh or .rrc open in the resource editor, since getUseResourceEditor always
     * returns true.
     */
    boolean useResourceEditor( String s )
    {
        if ( s != null &&
             ( s.endsWith( ".rrh" ) || s.endsWith( ".rrc" ) ) &&
             getUseResourceEditor() )
        {
            return true;
        }

        return false;
    }

    boolean getUseResourceEditor()
    {
        return true;
    }

    Menu getMenu()
    {
        return _menu;
    }

    /**
     * A session counts while the target is running or paused; without a debug API there is none.
     */
    boolean inDebugger()
    {
        return getDebugAPI() != null && ( getDebugAPI().isRunning() || getDebugAPI().isPaused() );
    }

    String getHomePath()
    {
        return _homePath;
    }

   /**
    * Returns the path for the simulation build directory. The path is
    * determined from the Settings File.
    * @return The path for the simulation build directory.
    */
    String getSimulatorPath()
    {
       // Environment variables are expanded and the result canonicalized, so callers get an
       // absolute path.
       String path = Util.replaceEnvVars( _properties.getStringProperty( "SimulatorDirectory" ) );
       return Util.getCanonicalFile( new File( path ) ).getPath();
    }

    String getJavaHome()
    {
        return Util.replaceEnvVars( _properties.getStringProperty( "JavaHome" ) );
    }

    ContextSensitiveHelp getHelp()
    {
        return _contextSensitiveHelp;
    }

    ChooseFiles getFileChooser()
    {
        return _fileChooser;
    }

    Debugger getDebugger()
    {
        return _debugger;
    }

    DockingTarget getDockingTarget()
    {
        return _windowManager.getDockingTarget();
    }

    ImageIcon getImageRIMLogo()
    {
        return _imageRIMLogo;
    }

    boolean inBatchMode()
    {
        return ( _generate ||
                _generateManifest ||
                _generateDependencies ||
                _resourceBatch );
    }

    Vector getSystemPackages()
    {
        return _properties.getStringVectorProperty( "SystemPackages" );
    }

    IDEProperties getProperties()
    {
        return _properties;
    }

    IDEProperties getECMAProperties()
    {
        return _ecmaScriptProperties;
    }

    IDEProperties getDefaultProperties()
    {
        return _defaultProperties;
    }

    JFrame getFrame()
    {
        return _windowManager.getFrame();
    }

    /**
     * The thread that ran main also counts, because start builds the user interface there before
     * the event thread takes over.
     */
    boolean onSwingThread()
    {
        return Thread.currentThread() == _mainThread || SwingUtilities.isEventDispatchThread();
    }

    boolean getEscapeClosesOutput()
    {
        return _properties.getBoolProperty( "EscapeClosesOutput", true );
    }

    /**
     * Returns null for a missing key. Misses are remembered, so the exception is raised at most
     * once per key while the map keeps it.
     */
    String getResource( String res )
    {
        try
        {
            if ( _missingResources.get( res ) != null )
                return null;
            return _resources.getString( res );
        }
        catch ( MissingResourceException e )
        {
            _missingResources.put( res, noMatch );
        }
        return null;
    }

    /**
     * Loads net.rim.ide.Resources for the default locale, and takes the window title from it.
     */
    private void loadResources()
    {
        _resources = ResourceBundle.getBundle( "net.rim.ide.Resources" );
        _titleFrame = getResource( "TitleFrame" );
    }

    /**
     * Loads the named file from the home directory into the user property set; false when it
     * cannot be read.
     */
    boolean loadSettings( String name )
    {
        try
        {
            File f = new File( _homePath + File.separator + name );
            _properties.load( f );
        }
        catch (IOException e)
        {
            return false;
        }

        return true;
    }

    /**
     * Replaces the user settings with only the build and runtime defaults, and stops saveSettings
     * from writing, so a coverage or symbol-server run leaves the user's file alone.
     */
    void ignoreAllSettings()
    {
        _properties = new IDEProperties( this );
        loadSettings( _defaultBuild );
        loadSettings( _runtime );

        _ignoreSettings = true;
    }

    void disableBrowser()
    {
        _properties.putBoolProperty( "DisableBrowser", true );
    }

    /**
     * Sets up a non-interactive attach: no user settings, no browser, debug events ignored, and an
     * exit when debugging ends.
     */
    void symbolServerMode()
    {
        ignoreAllSettings();
        disableBrowser();
        _exitOnDebugDone = true;
        _ignoreAllDebugEvents = true;
    }

    boolean loadDefaultProperties( String name )
    {
        try
        {
            File f = new File( _homePath + File.separator + name );
            _defaultProperties.load( f );
        }
        catch ( IOException e )
        {
            return false;
        }

        return true;
    }

    /**
     * Load settings from file. The different files loaded from the
     * settings folder constitute the ordering of the values loaded.
     *
     * The first file loaded in is defaultbuild, this will provide us with the
     * default settings for the IDE.
     * If the user settings file cannot be loaded, even from its backup, the
     * default window settings are loaded in its place.
     * Finally the internal API exclusions for the browser are read.
     */
    private void loadSettings()
    {
        // Shipped defaults come first: build, window and runtime defaults go into the default set,
        // and build defaults also go into the user set. The user's own file comes next. If it
        // cannot be read, its backup is restored and read, and if that fails too the window
        // defaults are used. Runtime settings are loaded last.
        loadDefaultProperties( _defaultBuild );
        loadDefaultProperties( _defaultWindow );
        loadDefaultProperties( _runtime );
        loadSettings( _defaultBuild );

        /* _propertyFile is the user-customizable properties of the IDE. It may
           be missing, contain errors, or contain its backup.  Do our best to load it.
        */
        File f = new File( _homePath + File.separator + _propertyFile );
        if ( !loadSettings( _propertyFile ) )
        {
            Util.restoreFromBackup( f );
            if ( !loadSettings( _propertyFile ) )
                loadSettings( _defaultWindow );
        }
        loadSettings( _runtime );

        _excludeBrowsePackages = new Hashtable();
        _excludeBrowseClasses = new Hashtable();
        _excludeBrowseMembers = new Hashtable();

        // Each package name gets a trailing dot, so "net.foo" is stored as "net.foo.", the form
        // excludeBrowsePackage looks up. Without the internal API file, the tables stay empty.
        try
        {
            IDEProperties props = new IDEProperties( this );
            f = new File( _homePath + File.separator + _internalAPI );
            props.load( f );
            Vector v = props.getStringVectorProperty( "Packages" );
            for ( int i = v.size() - 1; i >= 0; --i )
            {
                String s = v.elementAt( i ).toString() + ".";
                _excludeBrowsePackages.put( s, s );
            }
            _excludeBrowseClasses = props.getHashtableFromVectorProperty( "Classes" );
            _excludeBrowseMembers = props.getHashtableFromVectorProperty( "Members" );
        }
        catch ( IOException ioe )
        {
        }
    }

    /**
     * Save settings to _propertyFile in the settings directory of the IDE.
     */
    private void saveSettings()
    {
        // In-memory bookmarks, break-on tables and macros go into the properties first. The file
        // is written only when settings are not ignored. A backup is taken before writing and
        // erased only after a complete write, so a failed write leaves the backup for the next
        // loadSettings. An IOException is shown as an error.
        try
        {
            _bookmarks.saveSettings();
            getProperties().putHashtableAsVectorProperty( "BreakOnThrow", _breakOnThrow );
            getProperties().putHashtableAsVectorProperty( "BreakOnNew", _breakOnNew );
            getProperties().putHashtableProperty( "EditorMacros", _macros );

            StringBuffer sb = new StringBuffer( _homePath );
            sb.append( File.separator );
            sb.append( _propertyFile );
            if ( !_ignoreSettings )
            {
                File f = new File( sb.toString() );

                Util.createBackup( f );

                FileOutputStream out = new FileOutputStream( f );

                _properties.store( out, "Settings file" );

                out.flush();
                out.close();

                /* If we get here, we know that the file was written correctly,
                   so we can erase the backup settings file.
                 */
                Util.eraseBackup( f );
            }
        }
        catch (IOException e)
        {
            error( new IDEError( e ) );
        }
    }

    /**
     * Launches the IPProxy programme if the settings ask for it.
     */
    void launchIPProxy()
    {
        // short circuit if we already are running the proxy.
        if (_ipproxyIsRunning)
            return;

        // if we're not supposed to auto-launch it, then we can exit here
        IDEProperties p = getProperties();
        // Nothing starts unless IPProxyLaunch is set.
        if (!p.getBoolProperty("IPProxyLaunch"))
            return;

        String ipproxyDir = p.getStringProperty("IPProxyDir");
        String launchcommand = p.getStringProperty("IPProxyLaunchCommand");

        if (null != launchcommand && null != ipproxyDir)
        {
            // Records whether the launch command could be started.
            _ipproxyIsRunning = doIPProxyWork(ipproxyDir, launchcommand);
        }
        else // something didn't verify as it should then
        {
            error(getResource("ErrorMissingIPProxySettings"));
                return;
        }
    }

    /**
     * Shutdown the IPProxy if necessary.
     */
    void shutdownIPProxy()
    {

        // should we bother shutting down?
        if (!_ipproxyIsRunning)
            return;

        // pull out a few properties we'll need
        IDEProperties p = getProperties();
        // The running flag is cleared only when the shutdown command actually started.
        String ipproxyDir = p.getStringProperty("IPProxyDir");
        String shutdowncommand = p.getStringProperty("IPProxyShutdownCommand");

        if (null != shutdowncommand && null != ipproxyDir)
        {
            // if we got success, set running state to false.
            _ipproxyIsRunning = !doIPProxyWork(ipproxyDir, shutdowncommand);
        }
        else // something didn't verify as it should then
        {
            error(getResource("ErrorMissingIPProxySettings"));
                return;
        }
    }

    /**
     * Launches a commandline via our usual processhandler
     */
    private boolean doIPProxyWork(String ipproxyDir, String command)
    {
        // Runs the command through "cmd /c" in the proxy directory and echoes its output to the
        // console through ProcessHandler. True means it started, not that it finished. A missing
        // directory or a failed start shows an error and gives false.
        boolean retval = true;
        Runtime r = Runtime.getRuntime();
        try
        {
            File workingDir = new File(ipproxyDir);
            if ( ! workingDir.isDirectory() )
            {
                error( "ErrorBadIPProxyDir" , ipproxyDir );
                return false;
            }
            new ProcessHandler(r.exec("cmd /c " + command, null, workingDir));
        }
        catch(IOException e)
        {
            error(new IDEError(e));
            retval = false;
        }

        return retval;
    }

    /**
     * Do a best effort to figure out what Javadoc should be inserted for a given
     * file location.  This method is unique because we are looking at a FileSource rather than
     * an EditWindow, so we don't have selection handling.  This works only when the
     * FileSource has Browser information associated with it.
     */
    String findJavadoc( FileSource source, int line, boolean atEOL )
    {
        String desc = getResource( "SourceJavadocDescription" );
        BrowseItem bi = _browser.getClosestBrowseItem( source, line, true );
        String javadoc = "/**\n * " + desc;
        String extra = null;

        if ( bi != null )
        {
            if ( bi instanceof BrowseClass )
                extra = getProperties().getStringProperty( "JavadocAdditionalClassText" );
            else if ( bi instanceof BrowseField )
                extra = getProperties().getStringProperty( "JavadocAdditionalFieldText" );
            else if ( bi instanceof BrowseMethod )
            {
                BrowseMethod bm = (BrowseMethod) bi;
                int len = bm.getLocalCount();

                javadoc = "/**\n * " + desc;
                for ( int i = 0; i < len; ++i )
                {
                    BrowseField l = bm.getLocal( i );
                    if ( l.isParm() )
                        javadoc += "\n * @param " + l.getShortName() + " " + desc;
                }
                if ( !bm.isConstructor() && !bm.getType().equals( "void" ) )
                    javadoc += "\n * @return " + desc;
                extra = getProperties().getStringProperty( "JavadocAdditionalMethodText" );
            }
        }

        if ( extra != null && extra.length() != 0 )
        {
            Vector v = Util.stringToVector( extra, "\n" );
            for ( int i = 0; i < v.size(); ++i )
                javadoc += "\n * " + v.elementAt( i );
        }
        _findReplace.setSearchStringNotMeta( desc );
        javadoc += "\n */";

        if ( !atEOL )
            javadoc += "\n";
        return javadoc;
    }

    /**
     * Using the macro Hashtable, we will decide what macro we use in an ambiguous
     * situation.  If a specific definition isn't warranted, we return null.
     */
    String findMacro( String bol )
    {
        if ( bol.endsWith( "/**" ) )
        {
            if ( getProperties().getBoolProperty( "JavadocDisabled" ) )
                return null;
            else
                return "/**";
        }
        else if ( !getProperties().getBoolProperty( "EnableMacros", true ) )
            return null;
         Enumeration e = _macros.keys();
        String s;
        while ( e.hasMoreElements() )
        {
             s = e.nextElement().toString();
            if ( bol.endsWith( s ) )
                return s;
        }
        return null;
    }

    /**
     * Returns the replacement text for a macro key.  For Javadoc, the source
     * is remembered so the search can be restarted once the text is applied.
     */
    String findMacroReplacement( String key, FileSource source, int line, boolean atEOL )
    {
        // The Javadoc text is returned with a leading backslash and dollar, and its source is
        // remembered for finishMacroReplacement. Any other key clears that memory and returns the
        // stored macro, so the key must be one findMacro returned.
        if ( key.equals( "/**" ) )
        {
            String javadoc = findJavadoc( source, line, atEOL );
            if ( javadoc == null )
                return null;
            _javaDocSource = source;
            String ret = "\\$" + javadoc;
            return ret;
        }
        else
        {
            _javaDocSource = null;
            return _macros.get( key ).toString();
        }
    }

    /**
     * On a main thread cycle, we will check to see if we need to restart the
     * macro process.  In the case of generating JavaDoc, we need to restart
     * the search after everything is applied to the file.
     */
    void finishMacroReplacement()
    {
        // After a Javadoc block is inserted, saves that source as a non-explicit save on the event
        // thread and searches forward for the first placeholder. Errors are ignored.
        if ( _javaDocSource == null )
            return;

        SwingUtilities.invokeLater( new Runnable()
        {
            public void run()
            {
                try
                {
                    _javaDocSource.save( false );
                    _javaDocSource = null;
                    search( 1, true, true );
                }
                catch ( IDEError idee )
                {
                }
            }
        } );
    }

    Hashtable getEditorMacros()
    {
        return getProperties().getHashtableProperty( "EditorMacros" );
    }

    /**
     * _macros is then read back from the properties rather than using the table passed in.
     */
    void setEditorMacros( Hashtable macros )
    {
        getProperties().putHashtableProperty( "EditorMacros", macros );
        _macros = getEditorMacros();
    }

    /**
     * Keeps a started process from being left unattended: one thread copies its standard output to
     * the console, and another waits for the exit and then for that copier.
     */
    static final class ProcessHandler
    {
        Process _process;

        public ProcessHandler(Process p)
        {
            _process = p;
            process();
        }

        private void process()
        {
            final Thread io = new Thread()
            {
                public void run()
                {
                    BufferedReader stdInput = null;
                    try
                    {
                        stdInput = new BufferedReader(new InputStreamReader(_process.getInputStream()));
                        String line;
                        while ((line = stdInput.readLine()) != null)
                        System.out.println(line);
                    }
                    catch (Exception ioe)
                    {
                    }
                    finally
                    {
                        try { stdInput.close(); stdInput = null;} catch (Exception e2) {}
                    }
                }
            };
            Thread exitWatch = new Thread()
            {
                public void run()
                {
                    try
                    {
                        _process.waitFor();
                        io.join();
                    }
                    catch (Exception e)
                    {
                    }
                }
            };
            io.start();
            exitWatch.start();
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
        // Returns the stored template, or saves and returns a default with $package and $class
        // placeholders when none is set.
        String name = "NewJavaFileTemplate";
        String template = getProperties().getStringProperty(name);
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

    /**
     * Second instances never auto-load, batch runs always do, and otherwise the AutoLoadDisabled
     * setting decides.
     */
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
        // Refreshes the Bookmarks window if it is open, then the other bookmark displays; failures
        // are shown as errors.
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
        // In coverage mode the data is dumped to standard output, the target is killed and the
        // process exits with 0 once the event thread gets to it.
        if (_dumpCoverage) {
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
        // Lists the object counters sorted, the browser's figures, then memory in whole megabytes;
        // 268435456 bytes prints as 256Mb.
        final long  mb = 1024 * 1024;
        Runtime     rt = Runtime.getRuntime();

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
        // Builds a key for a stack trace that ignores changes in line numbers. Text is split on
        // blanks, colons and parentheses, and one-character tokens and integers are dropped. "at
        // Foo.bar(Foo.java:42)" keeps "at", "Foo.bar" and "Foo.java", which give
        // "atFoo.barFoo.java" before hashing.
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
        // Locks the shared vector, because counters may register from any thread.
        synchronized (_objectCounters) {
            _objectCounters.add(counter);
        }
    }

    /**
     * True if the trace contains any known Swing failure text.
     */
    boolean swingError( String error )
    {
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
        // Builds an error report in memory, with the trace, memory figures, time, active source
        // position, Java version, version-control output, event log and settings. It prints the
        // report, copies it to a shared directory when one is used, and for fatal errors writes
        // debug.html. Returns that file's path, or null when not fatal or when the trace is a
        // known Swing error.
        File     netLog = null;
        String   netDir = null;
        String   file = null;
        JDialog  dlg = null;

        // Free some memory first so the report can be built.

        if (e instanceof OutOfMemoryError) {
            // The thread runs at top priority while the reserve is freed and memory collected, and
            // its old priority is restored afterwards.
            int prio = Thread.currentThread().getPriority();
            try {
                Thread.currentThread().setPriority(Thread.MAX_PRIORITY);
                freeEmergencyMemory();
                System.gc();
            } finally {
                Thread.currentThread().setPriority(prio);
            }
        }

        try {
            ByteArrayOutputStream  bo = new ByteArrayOutputStream();
            PrintStream            bout = new PrintStream(bo);

            bout.println(type);
            bout.println();

            try {
                // A shared log directory is used only in _inRIMMode without -nolog, and only if it
                // can be seen; otherwise the report asks the user to pass it on.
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
                // Suggests the current heap in whole megabytes, rounded up, plus 32. A 100.5 MB
                // heap rounds to 101 and prints -Xmx133M.
                totalMemory = (totalMemory + meg - 1) / meg;
                bout.println("Out of memory: Try using -Xmx" + (totalMemory + 32) + "M");
                bout.println();
            }

            e.printStackTrace(bout);
            String traceBack = bo.toString();
            // Known Swing errors end here, before any wait dialog appears or any file is written.
            if (swingError(traceBack))
                return null;

            // Placed over the main frame to say a report is being built; the finally block
            // disposes of it.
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
            // The output of two external version-control queries about the IDE directory beside
            // the simulator directory is added to the report.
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
                // The shared copy is named after the trace hash in hex. A repeat goes to
                // Duplicates as <hash>-<i>.log with the first free i. If that free index is above
                // 100, nothing is copied; for example, with indexes 0 to 101 taken, i stops at 102
                // and the copy is skipped.
                long hash = calcHash(traceBack);
                netLog = new File(netDir + "\\" + Long.toHexString(hash) + ".log");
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

            // Every report also goes to standard output.
            bo.writeTo(System.out);
            System.out.println();

            // Fatal reports become an HTML page with the text inside pre tags; fatal opens it.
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
        // Keeps only the newest 300 events; older ones are dropped from the front, and a null
        // event is stored as "null".
        final int MAX_EVENTS = 300;
        if (event == null) event = "null";
        _eventLog.addElement(event.toString());
        while (_eventLog.size() > MAX_EVENTS)
            _eventLog.removeElementAt(0);
    }

    // Kind of a flakey way to do this, but better than nothing.

    boolean excludeBrowsePackage( String packageName )
    {
        // Expects the package name with its trailing dot, as loadSettings stores it.
        return (_excludeBrowsePackages.get(packageName) != null);
    }

    boolean excludeBrowseClass( String packageName, String className )
    {
        // The key is simply joined, so "net.foo." and "Bar" are looked up as "net.foo.Bar".
        return (_excludeBrowseClasses.get(packageName + className) != null);
    }

    boolean excludeBrowseMember( String packageName, String className, String fieldName, String overload )
    {
        // A member is excluded when its package or class is, or when
        // "<package><class>.<field><overload>" is listed. For "net.foo.", "Bar", "baz" and no
        // overload, the key is "net.foo.Bar.baz".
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
        // Each key gets its own boolean property, named after its 8-digit hex form from
        // Util.rawHex.
        return "AllowBrowsingForKey" + Util.rawHex(key, 8);
    }

    /**
     * Keys 0 and -1 are always allowed. In _inRIMMode a key without a stored setting is allowed;
     * otherwise the stored boolean decides.
     */
    boolean getAllowKey( int key )
    {
        // Keys 0 and -1 are always allowed.

        if (key == 0)
            return true;

        if (key == -1)
            return true;

        String  keyStr = keyOptionName(key);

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
        // indexOf uses equals, so the same key is kept only once.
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
        // Searches from the end of the list and returns the UnknownKey text when no id matches.
        for (int i = _keys.size() - 1; i >= 0; --i) {
            DebugKey key = (DebugKey) _keys.elementAt(i);
            if (key.getId() == keyId)
                return key.getName();
        }
        return getResource("UnknownKey");
    }

    //-----------------------------------------------------------------
    //
    //
    //-----------------------------------------------------------------

    static class RCSWaiter extends Thread implements Runnable
    {
        /**
         * Waits for one background source-control command. The first running waiter saves window
         * focus and the last restores it. A non-zero exit, or a checkout that left the file
         * read-only, is reported on the event thread; success triggers a stale-file check.
         */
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
            // The count changes under the shared lock, so only the move from 0 to 1 pushes focus
            // and only the move back to 0 pops it.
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

            // Waits outside the lock, so menuFileExit and other waiters are not blocked while the
            // command runs.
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

            // A checkout counts as failed when the file is still read-only, even if the command
            // exited with 0.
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

    // Outcomes of a build, reported on the Swing thread by the build thread.

    void buildCompleted()
    {
        // Marks the build as done and parses the build output for error lines.
        getBuildMessages().addMessage( "InfoBuildDone" );
        getBuildMessages().parseErrorMessages();
    }

    /**
     * Reports a build that ended before launch, parses its errors and shows the reason on the
     * status bar.
     */
    void unableToLaunch( String res )
    {
        getBuildMessages().addMessage( "ErrorInBuild" );
        getBuildMessages().parseErrorMessages();
        _windowManager.setStatus( getResource( res ) );
    }

    /**
     * Starts the simulator after a successful build, then parses the build output; launch failures
     * are shown as errors.
     */
    void launch()
    {
        try
        {
            getDebugger().launchSimulator();
            getBuildMessages().parseErrorMessages();
        }
        catch( IDEError e )
        {
            error( e );
        }
    }

    boolean getCreateHTMLErrorMessages()
    {
        return getProperties().getBoolProperty( "CreateHTMLErrorMessages" );
    }
}
