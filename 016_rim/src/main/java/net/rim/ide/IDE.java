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

/**
 * Application entry point and central state holder; main() keeps the single running instance in
 * TheIDE.
 */
class IDE implements VMConst {

	static {
		try {
			// A missing native USB library does not stop startup; the failure is only recorded and
			// reported to the user at the end of start().
			System.loadLibrary("RIMUsbJni");
		} catch (final UnsatisfiedLinkError e) {
			_missingUSBLib = true;
		}
	}
	Bookmarks _bookmarks = new Bookmarks(this);
	JavaBrowser _browser;
	Hashtable _macros = new Hashtable();
	ChooseFiles _fileChooser = new ChooseFiles(this);
	WindowManager _windowManager = new WindowManager(this);
	ContextSensitiveHelp _contextSensitiveHelp = new ContextSensitiveHelp(this);
	OutputMessages[] _outputMessages;

	Debugger _debugger = new Debugger(this);
	private ImageIcon _imageBookmark = createImageIcon("bookmark.gif");
	private ImageIcon _imageNone = createImageIcon("none.gif");
	private ImageIcon _imagePlus = createImageIcon("plus.gif");
	private ImageIcon _imageMinus = createImageIcon("minus.gif");
	private ImageIcon _imageRIMLogo = createImageIcon("rimlogo.gif");

	private WeakHashtable _sourceFiles = new WeakHashtable();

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

	private JFrame _splashScreen = null;

	private Timer _autoSaveTimer;
	private int _autoSaveCount;

	private PatternMatcher _searchPatternMatcher = new Perl5Matcher();
	private FindReplace _findReplace;

	private String _editFilename;
	private String _searchCommand;
	/**
	 * -1 means no -line argument was given; only other values are forwarded to a running instance.
	 */
	private int _lineCommand = -1;
	private boolean _searchMeta;

	private String _testFileName;
	private String _testMethod;

	private InstanceCommunication _instanceCommunication;
	private boolean _yesToAll = false;
	private Timer _updateTimer;

	private boolean _ipproxyIsRunning = false;
	private static boolean _missingUSBLib;

	private boolean _isSecondInstance;

	private Object _rcsWaiterSynch = new Object();
	private int _rcsWaiterCount = 0;

	private Hashtable _breakOnThrow = new Hashtable();
	private Hashtable _breakOnNew = new Hashtable();

	private boolean _attachSimulator;
	private boolean _attachDevice;

	private boolean _exitOnDebugDone;
	private boolean _dumpCoverage;

	private boolean _ignoreAllDebugEvents;
	private boolean _ignoreSettings;

	private Vector _eventLog = new Vector();

	private int _supressLogError;
	private boolean _inRIMMode;
	private boolean _supressNetLogs;
	private boolean _supressBrowse;
	private boolean _disallowBuildWhileRunning;

	private Hashtable _excludeBrowsePackages;
	private Hashtable _excludeBrowseClasses;
	private Hashtable _excludeBrowseMembers;

	private WindowContents _dragSourceContents;

	private Vector _keys = new Vector();

	static IDE TheIDE;
	static Vector _objectCounters = new Vector();
	boolean _inCheckForStaleFiles;

	private Vector _componentsToEnableWhenPaused = new Vector();
	private Vector _componentsToEnableWhenPausedOwner = new Vector();
	ResourceDB _rdb;
	private Vector _filesToErase = new Vector();

	private File _runCommandWorkingDirectory;
	private Properties _envVars = new Properties();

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

	private String _internalAPI = "InternalAPI.rc";
	private String _runtime = "Runtime.rc";
	private String _defaultWindow = "DefaultWindow.rc";
	private String _propertyFile = "Settings.rc";

	private IDEProperties _properties;
	private IDEProperties _ecmaScriptProperties;

	private IDEProperties _defaultProperties;
	private String _defaultBuild = "DefaultBuild.rc";
	private ResourceBundle _resources;

	private WeakHashMap _missingResources = new WeakHashMap();

	private static final Object noMatch = new Object();
	static FileSource _javaDocSource;

	final static String[] swingErrors = new String[]{"javax.swing.RepaintManager.paintDirtyRegions",
			"javax.swing.plaf.basic.BasicToolBarUI.navigateFocusedComp",
			"java.lang.IllegalStateException: cannot open system clipboard",
			"javax.swing.JTree.getNextMatch",
			"sun.awt.datatransfer.ClipboardTransferable",
			"javax.swing.ToolTipManager.mouseExited",
			"sun.awt.windows.WWindowPeer.displayChanged",};

	static private byte[] _emergencyMemory;

	IDE() {
		// Five OutputMessages panes are created before anything else, so later startup steps can
		// always report into them.
		_outputMessages = new OutputMessages[5];
		for (int i = 0; i < _outputMessages.length; i++) {
			_outputMessages[i] = new OutputMessages(this);
		}
		// register the IDE's own look-and-feel delegates
		UIManager.put("IDEXmlViewUI", "net.rim.ide.IDEXmlViewUI");
		// Swing's UIDefaults resolves a UI class ID to a class name, then looks that name up for a
		// Class object, so both entries are registered.
		UIManager.put("net.rim.ide.IDEXmlViewUI", IDEXmlViewUI.class);
		UIManager.put("IDEJavaViewUI", "net.rim.ide.IDEJavaViewUI");
		UIManager.put("net.rim.ide.IDEJavaViewUI", IDEJavaViewUI.class);
		UIManager.put("DockablePaneUI", "net.rim.ide.DockablePaneUI");
		UIManager.put("net.rim.ide.DockablePaneUI", DockablePaneUI.class);
	}

	static void allocEmergencyMemory() {
		// One 1 MB block; calling this again replaces any earlier block.
		_emergencyMemory = new byte[1024 * 1024];
	}

	private static Thread _mainThread;

	public static void main(String[] args) {
		// Set Crimson as default SAX Parser
		System.setProperty("org.xml.sax.driver",
				"org.apache.crimson.parser.XMLReaderImpl");
		_mainThread = Thread.currentThread();
		// Reserved before the IDE object and its windows are built.
		allocEmergencyMemory();
		TheIDE = new IDE();
		// Set once the IDE exists, so AWT event-dispatch exceptions are routed to
		// AwtExceptionHandler.
		System.setProperty("sun.awt.exception.handler",
				"net.rim.ide.AwtExceptionHandler");

		try {
			TheIDE.start(args);
		} catch (Throwable e) {
			Util.fatal(e);
		}
	}

	public static IDE launchIDE(String[] args) {
		// main() catches every Throwable from start(), so this returns TheIDE unless Util.fatal
		// ends the process.
		main(args);
		return TheIDE;
	}

	private boolean detectMultipleInstance() {
		_instanceCommunication = new InstanceCommunication(this);
		try {
			// A SocketException here is taken to mean another instance already holds the channel;
			// any other exception propagates to the caller.
			_instanceCommunication.startInstanceThread();
			return false;
		} catch (final SocketException e) {
			return true;
		}
	}

	private void initEnvVars() {
		Vector v = new Vector();
		// Uses the Windows shell; if the process can't start, no environment variables are copied.
		Process p = runExternalCommand("cmd /c set", false, false);
		if (p != null) {
			waitForExternalCommand(p, v);
		} else {
			return;
		}

		for (int i = 0; i < v.size(); i++) {
			String s = (String) v.elementAt(i);
			// Splits at the first '=', so values may contain '='; "A=b=c" gives name "A", value
			// "b=c". Lines without '=' are skipped.
			int eq = s.indexOf("=");
			if (eq != -1) {
				String name = s.substring(0, eq);
				String value = s.substring(eq + 1);
				Util.setEnvVar(name, value);
			}
		}
	}

	private void start(String[] args) throws IDEError
	{
		try {
			_homePath = System.getProperty("java.class.path");
			if (_homePath == null) {
				_homePath = ".";
			} else if (_homePath.indexOf(";") != -1) {
				// take the home path from the IDE jar on the class path
				StringTokenizer t = new StringTokenizer(_homePath, ";");
				while (t.hasMoreTokens()) {
					String tok = t.nextToken();
					if (tok.indexOf("IDE") != -1 && tok.indexOf(".jar") != -1) {
						_homePath = tok;
						break;
					}
				}
			}

			// Runs before the RIM_RUNTIME check, so a value from the real environment takes
			// precedence over the default.
			initEnvVars();

			File home = new File(_homePath);
			home = Util.getCanonicalFile(home);
			// The home path is the directory holding the jar, e.g. "C:\rim\bin\IDE.jar" gives
			// "C:\rim\bin".
			_homePath = home.getParent();

			// we need to treat RIM_RUNTIME as a special environment variable.
			String rt = Util.getEnvVar("RIM_RUNTIME");
			if (rt == null) {
				Util.setEnvVar("RIM_RUNTIME", _homePath + File.separator + ".."
						+ File.separator + "lib");
			}
			// the rest technically are not environment variables. They are
			// system properties, but we want to have them in our extended
			// environment
			Properties sp = System.getProperties();
			// Copied after the environment, so a system property overwrites an environment
			// variable with the same name.
			for (Enumeration e = sp.propertyNames(); e.hasMoreElements();) {
				String key = (String) e.nextElement();
				if (key == null) {
					continue;
				}
				Util.setEnvVar(key, System.getProperty(key));
			}

			// Resources must be loaded before getResource() is used for errors and titles below.
			loadResources();

			_properties = new IDEProperties(this);
			_ecmaScriptProperties = new IDEProperties(this);
			_defaultProperties = new IDEProperties(this);

			loadSettings();

			String defaultSimCmd = _defaultProperties
					.getStringProperty("DefaultSimulatorCommand");
			// The default simulator command is always refreshed from the defaults; the user's
			// command falls back to it only when empty.
			_properties.putStringProperty("DefaultSimulatorCommand",
					defaultSimCmd);
			String simCmd = _properties.getStringProperty("SimulatorCommand");
			if (simCmd.length() == 0) {
				_properties.putStringProperty("SimulatorCommand", defaultSimCmd);
			}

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
			try {
				// Options that take a value advance i; a missing value throws
				// ArrayIndexOutOfBoundsException, which is reported below as a command-line error.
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
						// -search and -regexp share _searchCommand; the last one given wins, and
						// _searchMeta records which kind it was.
						_searchCommand = args[i];
						_searchMeta = true;
					} else if (args[i].equals("-resource")) {
						_resourceBatch = true;
						i++;
						workspaceName = args[i];
						// Parsing stops here; ResourceCmdLine later receives the complete argument
						// array.
						break;
					} else if (args[i].equals("-dump_coverage")) {
						// Coverage runs attach to the simulator with defaults, break on startup,
						// and exit when debugging ends.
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
						if (workspaceName != null) {
							_generateDependencies = true;
							error("ErrorMultipleNamesOnCommandLine");
						}
						// Any bare word is the workspace name; if several are given an error is
						// reported, but the last one is still used.
						workspaceName = args[i];
					}
				}
			} catch (ArrayIndexOutOfBoundsException ae) {
				_generateDependencies = true;
				error("ErrorOnCommandLine");
			}

			if (_supressBrowse) {
				disableBrowser();
			}

			if (deviceDirectory != null) {
				_properties.putStringProperty("DeviceDirectory", deviceDirectory);
			}

			if (simulatorDirectory != null) {
				_properties.putStringProperty("SimulatorDirectory",
						simulatorDirectory);
			}

			// This also handles communication from/with a second instance
			if (!inBatchMode()) {
				// Outside batch mode, a running instance decides the path. Edit, search and line
				// requests are forwarded to it and this process exits; otherwise this becomes a
				// second instance with a title made unique by the current time.
				if (detectMultipleInstance()) {
					if (_disallowBuildWhileRunning) {
						Util.sayln("An IDE is running. Please close the IDE before rebuilding it.");
						Util.errorExit();
					}
					boolean quit = false;
					if (_editFilename != null) {
						File f = new File(_editFilename);
						try {
							// Canonical form lets the receiving instance, whose working directory
							// may differ, resolve the same file.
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
					// With no IDE running, -disallowBuildWhileRunning only checks and exits.
					if (_disallowBuildWhileRunning) {
						Util.normalExit();
					}
				}

				// Create and show the splash screen.
				createSplashScreen();
				// Display and the hide queued near the end both go through invokeLater, so the
				// splash is shown before it is hidden.
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						displaySplashScreen();
					}
				});
			}

			if (workspaceName != null) {
				// A workspace named on the command line replaces the stored one.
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

			_windowManager.init();
			_browser = new JavaBrowser(this);

			WorkspaceContents.init(this);

			// Batch runs always exit at the end of this block, so all code after it is interactive
			// only.
			if (inBatchMode()) {
				_windowManager.openWindow("Workspace");
				final WorkspaceFilesContents wrkFiles = WorkspaceContents
						.getFilesContents();

				if (_resourceBatch) {
					new ResourceCmdLine(this, args);
					Util.normalExit();
				}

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
					// Dependencies are always generated; makefile and manifest only on request.
					// Failures are shown, but the process still exits normally.
					wrkFiles.generateDependencies();
					if (_generate) {
						wrkFiles.generate();
					}
					if (_generateManifest) {
						wrkFiles.generateManifest();
					}
				} catch (final Throwable t) {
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
			getDebugger().init(targetTitle);

			File f = new File(_homePath + File.separator + "launcher.exe");
			// _launcher stays null unless launcher.exe sits in the home directory.
			if (f.exists()) {
				_launcher = f.getPath();
			}

			_menu = new Menu(this);
			if (_dumpCoverage) {
				setChecked("MenuDebugBreakOnStartup", true);
			}

			// Replaces the empty table created with the field.
			_macros = getProperties().getHashtableProperty("EditorMacros");

			_bookmarks.restoreSettings();
			_windowManager.restoreSettings();

			_breakOnThrow = getProperties().getHashtableFromVectorProperty(
					"BreakOnThrow");

			_breakOnNew = getProperties().getHashtableFromVectorProperty(
					"BreakOnNew");

			// Coalescing merges timer events that back up while the UI is busy; any Throwable from
			// an update is fatal.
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
			_updateTimer.setCoalesce(true);
			_updateTimer.start();

			// Read before openWindows(), and used only when openWindows() returns no window to
			// activate.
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

			_autoSaveTimer = new Timer(60 * 1000, new ActionListener() {
						public void actionPerformed(ActionEvent e) {
							// Swing timers already fire on the event thread; invokeLater further
							// defers the save until pending events are handled.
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

			SwingUtilities.invokeLater(new Runnable() {
						public void run() {
							hideSplashScreen();
						}
					});
			
			if (_testFileName != null) {
				runTestScript();
			}
			
			_windowManager.scrollSourceWindowsToCurrentLine();

			// Prompted only while the "MissingUSBLibraryPrompt" property is false.
			if (_missingUSBLib
					&& !getProperties().getBoolProperty(
							"MissingUSBLibraryPrompt") && !inBatchMode()) {
				errorDontTell("DontTellMissingUSBLibraryPrompt",
						"USBLibraryNotPresentError");
			}

			if (getLoadDebugInfoOnStartup()) {
				File[] list = new File(Util
						.replaceEnvVars(getSimulatorPath())).listFiles();
				// listFiles() returns null when the simulator path isn't a readable directory;
				// then nothing is seeded or resumed.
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
			// Error logging is suppressed unless ExtraSettings is enabled.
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

}
