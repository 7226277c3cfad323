package net.rim.ide;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.TreeSet;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

// The IDE class contains global functionality that doesn't belong in any of
// the other classes.
//

class IDE implements VMConst {

  JavaBrowser _browser;
  WindowManager _windowManager = new WindowManager(this);
  OutputMessages[] _outputMessages;

  // Mappings of all the loaded files
  private WeakHashtable _sourceFiles = new WeakHashtable();
  static Class class$java$lang$String;
  private Hashtable _resourceFiles = new Hashtable();

  private Menu _menu;
  private JFrame _splashScreen = null;

  private int _autoSaveCount;

  // Search and line to show once the splash screen is gone
  private String _searchCommand;
  private int _lineCommand = -1;
  private boolean _searchMeta;

  // Test cases
  private String _testFileName;
  private String _testMethod;

  // Whether the user replied "yes to all"
  private boolean _yesToAll = false;

  // Timer for updating menu items etc.
  private Timer _updateTimer;

  private boolean _attachSimulator;
  private boolean _attachDevice;

  // Flag so that the routine checking staleness doesn't reenter
  boolean _inCheckForStaleFiles;

  // List of components that must be enabled when we are paused and
  // disabled when we aren't.
  private Vector _componentsToEnableWhenPaused = new Vector();
  private Vector _componentsToEnableWhenPausedOwner = new Vector();

  // User IDE properties
  private IDEProperties _properties;

  //
  // Progress task that waits until the JavaBrowser has finished loading
  // and has no pending UI updates left.
  //

  class LoadingTask implements ProgressRunnable {
    /**
     * Polls until the browser has finished loading and has no pending UI updates. maxPending keeps
     * the highest pending count seen, so the bar only moves forward: 40 pending gives 0/40, a
     * later 10 gives 30/40. If the first poll finds nothing pending, maxPending is 0 and the
     * progress is 0/0.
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

    public void stop() {
      // The loading threads can't be stopped.
    }

  }

  private static class SplashScreenListener extends WindowAdapter {
    private final IDE ide;

    private SplashScreenListener(IDE ide) {
      this.ide = ide;
    }

    public void windowActivated(WindowEvent e) {

      // When the splash screen is activated while a modal dialog is open, focus goes to the dialog
      // so that it is not left behind the splash.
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
    try {
      // The test class is looked up by name in this package and built through its constructor that
      // takes the test method name as a String.
      Class contentClass = Class.forName("net.rim.ide." + _testFileName);
      Constructor constructor = contentClass
          .getDeclaredConstructor(new Class[] { (class$java$lang$String == null) ? (class$java$lang$String = class$("java.lang.String"))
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
      // Any Throwable, including a failing test, exits with status 1, and a completed test exits
      // with 0. If no test instance is produced, the method returns without exiting.
      System.exit(1);
    }
    System.exit(0);
  }

  // ------------------------------------------------------------
  // ECMAScript

  void readECMAScriptPreferences(File prefs) {
    runECMAScript(prefs);
  }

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
    // A call from the wrong thread is only logged. Execution continues.
    if (!onSwingThread()) {
      Exception e = new Exception("Internal error: UI call on non-swing thread");
      e.fillInStackTrace();
      logError(e);
    }
  }

  // Redraw all windows later on the Swing thread.
  //

  void redrawAll() {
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
    // Centres the splash on the screen: a 1024-pixel-wide screen and a 400-pixel-wide splash give
    // x = 512 - 200 = 312.
    _splashScreen.setLocation(screenSize.width / 2 - _splashScreen.getSize().width / 2, screenSize.height / 2
        - _splashScreen.getSize().height / 2);
  }

  private void displaySplashScreen() {

    _splashScreen.show();
    _splashScreen.addWindowListener(new SplashScreenListener(this));

  }

  private void hideSplashScreen() {
    // If class info is still loading, this may block in a progress dialog before the splash is
    // hidden.
    if (_browser.isLoadingOrHavePendingUIUpdates()) {
      loadingClassInfoDialog();
    }

    _splashScreen.setVisible(false);
    _splashScreen = null;

    // The search and line move are deferred so that they run after the splash is gone and the main
    // window state below has been set.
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

    // When attaching to a simulator or device, the main window starts minimized.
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

    // Returns false when no browse item or node exists. With show false, nothing is opened, so
    // this only reports whether the entry exists.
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

  boolean showDefinition(String paramString, FileSource source, int offset) throws IDEError {
    return showDefinition(paramString, source, offset, true);
  }

  // Same as showDefinition, but only checks if it is possible, doesn't open the workspace.
  //

  boolean canShowDefinition(String paramString, FileSource source, int offset) throws IDEError {
    return showDefinition(paramString, source, offset, false);
  }

  // This method does the heavy lifting for showDefinition/canShowDefinition.
  //

  private boolean showDefinition(String paramString, FileSource source, int offset, boolean show) throws IDEError {
    return getWorkspace().showDefinition(paramString, source, offset, show);
  }

  // Do we actually do auto completion?
  //

  boolean getAutoCompleteEnabled() {
    // AutoCompleteEnabled and AutoCompleteUseSuper default to true. AutoCompleteUseClass uses the
    // property's own default.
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

  boolean getAutoCompleteUseClass() {
    return _properties.getBoolProperty("AutoCompleteUseClass");
  }

  void setAutoCompleteUseClass(boolean on) {
    _properties.putBoolProperty("AutoCompleteUseClass", on);
  }

  // Workspace access
  //

  boolean isWorkspaceOpen() {
    WorkspaceFilesContents wrk = findWorkspaceFilesContents();
    if (wrk == null) {
      return false;
    }
    return wrk.isOpen();
  }

  FileEnumeration getFileEnumeration(WorkspaceProjectNode node) {
    WorkspaceFilesContents wrk = findWorkspaceFilesContents();
    if (wrk == null) {
      return null;
    }
    return wrk.getFileEnumeration(node);
  }

  WorkspaceFilesContents getWorkspaceFilesContents() throws IDEError {
    WorkspaceFilesContents wrk = findWorkspaceFilesContents();
    if (wrk == null) {
      throwError("ErrorNoWorkspace");
    }
    return wrk;
  }

  WorkspaceContents getWorkspace() throws IDEError {
    WorkspaceContents wrk = (WorkspaceContents) _windowManager.findContents("Workspace");
    if (wrk == null) {
      throwError("ErrorNoWorkspace");
    }
    return wrk;
  }

  Vector getProjects() {
    WorkspaceFilesContents wrk = findWorkspaceFilesContents();
    if (wrk == null) {
      return null;
    }
    return wrk.getProjects();
  }

  String getProjectName(Object project) {
    WorkspaceFilesContents wrk = findWorkspaceFilesContents();
    if (wrk == null) {
      // Without a workspace, this returns an empty name, whereas getProjects and
      // getFileEnumeration return null.
      return "";
    }
    return wrk.getProjectName(project);
  }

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
      // The counter is not reset here, so the save happens on the first call after the dialog
      // closes.
      return;
    }

    _autoSaveCount = 0;

    try {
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

  private void saveAll(boolean explicit) throws IDEError {
    // Saves run in this order: source windows, resource windows, loaded file sources, then the
    // workspace. An IDEError stops the remaining saves.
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
    if (!isWorkspaceOpen()) {
      return false;
    }
    try {
      return getWorkspaceFilesContents().isWorkspaceItemSelected();
    } catch (Throwable t) {
      return false;
    }
  }

  Object workspaceOpen(File f) throws IDEError {
    openWorkspace(f);
    return findWorkspaceFilesContents();
  }

  void loadingClassInfoDialog() {
    // The dialog appears only when modal class loading is on. An IDEError from it is ignored.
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

  private void openWorkspace(File f) throws IDEError {
    _windowManager.openWindow("Workspace");
    WorkspaceContents.getFilesContents().setFile(f);
    loadingClassInfoDialog();

  }

  // Create an empty file, asking before creating its directory or
  // overwriting an existing file. Returns false if that isn't possible.
  //

  boolean createFile(File f) {
    File parent = f.getParentFile();
    // Asks before creating missing directories and before overwriting. The overwrite question
    // defaults to No. An existing file is deleted first so that createNewFile can return true.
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

    NewProjectDialog newProject = new NewProjectDialog(this, getResource(resName), getResource(resDir), Util.subst(
        getResource(resTitle), nameCreateIn), extension, initialDir);

    File f = newProject.show();
    // A null result means the dialog was cancelled and is returned without validation.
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
    if (inDebugger()) {
      return;
    }

    // The check runs later on the Swing thread. It is skipped entirely while in the debugger.
    SwingUtilities.invokeLater(new Runnable() {

      public void run() {
        // Guards against a second check starting while one is still running.
        if (_inCheckForStaleFiles) {
          return;
        }
        _inCheckForStaleFiles = true;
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

        // The flag is cleared before the workspace redraw, so an error from the redraw does not
        // block later checks.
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
    return WorkspaceContents.getFilesContents();
  }

  WorkspacePackagesContents findWorkspacePackagesContents() {
    return WorkspaceContents.getPackagesContents();
  }

  private boolean saveChanges(boolean quitting) {

    try {
      WorkspaceFilesContents wrk = findWorkspaceFilesContents();
      // Stops at the first item whose closing is refused and returns false. Source and resource
      // windows are checked only when quitting.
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
      // Runs on every return, so a "yes to all" answer never carries over to a later save prompt.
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
      // The two vectors are parallel and share an index. After a removal, i is not advanced
      // because the next element has shifted into slot i.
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
    // Always add to both vectors together so that index i in each refers to the same registration.
    _componentsToEnableWhenPaused.addElement(component);
    _componentsToEnableWhenPausedOwner.addElement(forWindow);

  }

  // The update timer periodically updates any visual elements of the user
  // interface such as menus that need to update on a regular basis.
  //

  private void updateOnTimer() {
    // The attach flags are cleared only after a successful attach, so a failed attach is retried
    // on the next timer tick.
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

      // A device attach waits until populateDeviceMenu returns a device. Until then the flag stays
      // set and the check repeats on each tick.
      if (device != null) {
        try {
          menuDebugAttach(device);
          _attachDevice = false;
        } catch (IDEError idee) {
          error(idee);
        }
      }
    }

    // While a modal dialog is open, the paused-state, window and menu updates below are skipped
    // for this tick.
    if (_windowManager.modalDialogOpen()) {
      return;
    }

    // Do update of components that are enabled when we are paused and disabled when we are unpaused
    //
    for (int i = 0; i < _componentsToEnableWhenPaused.size(); i++) {
      JComponent comp = (JComponent) _componentsToEnableWhenPaused.elementAt(i);
      // Components registered through registerComponentEnabledWhenPaused are enabled exactly while
      // the debugger is paused. Other component types are only logged, not changed.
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
    return getDebugAPI().addSourceFile(f);
  }

  Enumeration getSourceFiles() {
    return _sourceFiles.elements();
  }

  // Called when a source file has been loaded
  //

  void notifyFileSourceAdded(File f, FileSource source) {
    // The key is the path exactly as given. findSource looks up the canonical path, so f is
    // expected to be canonical here.
    _sourceFiles.put(f.getPath(), source);
    _browser.updateBrowseInfo(f);
    for (int i = 0; i < _outputMessages.length; i++) {
      _outputMessages[i].notifyFileSourceAdded(f, source);
    }
  }

  // Retrieve a FileSource if it has already been loaded
  //

  FileSource findSource(File f) {
    // Lookups use the canonical path so that different spellings of the same file find one entry.
    f = Util.getCanonicalFile(f);
    return (FileSource) _sourceFiles.get(f.getPath());
  }

  void notifyResourceAdded(File f, ResourceFile source) {

    _resourceFiles.put(f.getPath(), source);

  }

  void notifyResourceRemoved(String filePath) {

    _resourceFiles.remove(filePath);

  }

  ResourceFile findResource(File f) {
    f = Util.getCanonicalFile(f);
    return (ResourceFile) _resourceFiles.get(f.getPath());
  }

  void createResourceFile(File f, String path) {

    // Null paths and .rrc files get no header dialog.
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
    // Converts the file path into a package-like name. Example: "C:\src\com\foo\Res.rrh" with file
    // name "Res.rrh" becomes "\src\com\foo\Res.rrh", then ".src.com.foo.Res.rrh", then
    // ".src.com.foo." by cutting the name, and finally "src.com.foo" once the trailing and leading
    // dots are dropped.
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

    NewResourceHeaderDialog nrh = new NewResourceHeaderDialog(this,

        "ResourceName",

        getResource("ResourcePackageAddTitle"), path, fileName);
    f = nrh.show();

  }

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
    // Falls back to the default ResourceEditor font when no user font is set.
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

  IDEResourceBundle getResourceBundle(String rrhPath) {
    Hashtable rs = getCurrentProjectResourceSet();
    if (rs == null) {
      return null;
    }
    TreeSet ts = (TreeSet) rs.get(rrhPath);

    if (ts == null) {
      return null;
    }
    // The lookup above uses the name as given. The .rrh suffix is added only for the bundle.
    if (!rrhPath.endsWith(".rrh")) {
      rrhPath += ".rrh";
    }
    return new IDEResourceBundle(this, ts, rrhPath);
  }

  ResourceFile getResourceFiles(String rrhPath, Vector rrcFiles) {

    IDEResourceBundle rb = getResourceBundle(rrhPath);
    return getResourceFiles(rb, rrcFiles);

  }

  ResourceFile getResourceFiles(IDEResourceBundle rb, Vector rrcFiles) {
    try {
      return IDEResourceCompiler.compileBundle(this, rb, rrcFiles);
    } catch (Throwable t) {
      t.printStackTrace();
      error("ResourceCmdLineNoWorkspace");
    }
    return null;
  }

  Hashtable getCurrentProjectResourceSet() {
    findWorkspaceFilesContents();

    WorkspaceProjectNode pn = null;
    // Use the first project node.
    //

    try {
      // Uses the first non-null project. Any failure is printed and reported, and null is
      // returned.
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
}
