package net.rim.ide;
import java.awt.Color;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Enumeration;
import java.util.Properties;
import java.util.Vector;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.border.BevelBorder;

class IDE implements VMConst {
	ChooseFiles _fileChooser = new ChooseFiles(this);

	WindowManager _windowManager = new WindowManager(this);

	private String _homePath;

	private Object _rcsWaiterSynch = new Object();

	private int _rcsWaiterCount = 0;

	private WindowContents _dragSourceContents;

	private IDEProperties _properties;

	void menuBuildBuildIgnore() throws IDEError {
		// save the users current value for the ignoreInterprojectDependency
		// property
		boolean ignoreIPDs = _properties
				.getBoolProperty("IgnoreInterProjectDependencies");
		// The finally block puts the user's saved IgnoreInterProjectDependencies value back even
		// when the build throws, so ignoring dependencies lasts for this one build only.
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
		// A build started while debugging first needs the user's consent and a stopped simulator.
		// If either fails, nothing is built.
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

	void menuFileExit() {
		// The count is read under its lock. A running source-control job makes exit need the
		// user's confirmation.
		synchronized (_rcsWaiterSynch) {
			if (_rcsWaiterCount != 0) {
				if (!askYesNo("QuestionSourceControlRunning")) {
					return;
				}
			}
		}
		if (!saveChanges(true))
			return; // save changes
		// Throwable is caught so that a failure while saving settings or shutting down the
		// debugger cannot stop the exit.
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

	void menuFileSaveAs() throws IDEError {
		WindowContents source = getSource();
		File f;
		f = _fileChooser.chooseFile(null, getResource("TitleSaveAs"),
				"saveAs", null, 2);
		if (f == null)
			return;
		if (!createFile(f))
			return; // open failed
		if (source instanceof SourceContents) {
			((SourceContents) source).saveAs(f);
		}
		// The window for the old file is closed and the new file opened, so the editor shows the
		// saved-as file.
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

	private boolean makeNewFile(File f) throws IDEError {
		if (f == null)
			return false; // open cancelled
		if (createFile(f)) {
			// The parent directory is remembered as the starting point for the next new file.
			this._properties.putStringProperty("NewFileDirectory", f
					.getParent());
			// Resource files are created and opened in the resource editor and skip the Java
			// template.
			if (useResourceEditor(f)) {
				this.createResourceFile(f, f.getPath());
				_windowManager.openSourceFile(f, -1);
				return true;
			}
			if (f.getPath().endsWith(".java")) { //$NON-NLS-1$
				String name = f.getName();
				// The class name is the file name without ".java", so "Foo.java" gives "Foo".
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

	void menuFileOpen() throws IDEError {
		File[] files = _fileChooser.chooseFiles(
				Util.wildCard(".java"), getResource("TitleOpenFile"),
				"source", null, 0);
		if (files == null)
			return; // open cancelled
		// Several files, or none, are opened directly. Only a single selection is checked for a
		// workspace file.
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

	private void eraseDmpFile(String prefix) {
		String fileName = getCurrentDmpFile();
		String deleteFile = null;
		if (fileName == null) {
			return;
		} else {
			// For example, a current dump name of "abc" and prefix "fs" give "abc-fs". Every file
			// in the simulator directory whose lowercased name starts with that and ends in ".dmp"
			// is deleted.
			deleteFile = fileName + "-" + prefix;
		}
		// Both sides are lowercased, so the match ignores case.
		final String prefixDelete = deleteFile.toLowerCase();
		File dir = new File(getSimulatorPath());
		String[] toErase = dir.list(new FilenameFilter() {
			public boolean accept(File dir, String name) {
				name = name.toLowerCase();
				return name.startsWith(prefixDelete) && name.endsWith(".dmp");
			}
		});
		// File.list returns null when the simulator path is not a readable directory.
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

	/**
	 * The drag source is kept only until endDrag, so drop targets can tell which window the drag
	 * started from.
	 */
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

	private String getCurrentDmpFile() {
		// make sure that the dmp file we'll delete is the current one!
		String model = _properties.getStringProperty("CurrentDmpFileToDelete");
		String simulatorCmdLine = _properties
				.getStringProperty("SimulatorCommand");
		// The stored dump-file name counts as stale when it is empty or no longer appears in the
		// simulator command line. It is then cleared and refreshed.
		if ((model.length() == 0) || (simulatorCmdLine.indexOf(model) == -1)) {
			// the stored dmp file info is stale, so refresh it
			_properties.putStringProperty("CurrentDmpFileToDelete", "");
			// make sure that we get the newest one
			SimulatorProfile.updateDmpFileToDelete();
			model = _properties.getStringProperty("CurrentDmpFileToDelete");
			// If the refresh still leaves the name empty, null is returned and callers erase
			// nothing.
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

	/**
	 * The NV store is held in three dump groups, and all three are erased.
	 */
	void menuFileEraseNvStore() throws IDEError {
		eraseDmpFile("nv");
		eraseDmpFile("pw");
		eraseDmpFile("as");
	}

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

	void menuFileNewWorkspace() throws IDEError {
		if (!saveChanges(false))
			return; // save changes
		// get name
		String directory = _properties
				.getStringProperty("NewWorkspaceDirectory");
		// When no directory has been remembered yet, the home path is used.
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

	boolean wizardNewFile(String path, String fileName) throws IDEError {
		if (path == null)
			return false;
		if (fileName == null)
			return false;
		File f = new File(path + File.separator + fileName);
		Util.validateFileName(this, f);
		return makeNewFile(f);
	}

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
				// A cancelled wizard leaves no trace: the project file is reverted and the node
				// removed from the workspace.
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

	String findHelpFile(String className) {
		if (className == null)
			return null;
		// Dots become path separators: "java.lang.String" is tried first as <help
		// dir>/java/lang/String.html, then as <help dir>/java/lang/String/package-summary.html for
		// a package name.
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

	String findNameTag(String html, String methodOrField) throws IDEError {
		try {
			// <A NAME="addContext(java.lang.String)"
			Vector v = new Vector();
			IDEFile
					.readSourceLines(this, null, new FileInputStream(html), v);
			// A line only matches when the character after the name is a quote or an opening
			// parenthesis. That way "add" does not match the anchor for "addContext(...)".
			String start = "<A NAME=\"" + methodOrField;
			for (int i = 0; i < v.size(); i++) {
				String line = v.elementAt(i).toString();
				int startLen = start.length();
				if (line.startsWith(start)) {
					if (line.length() > startLen) {
						char ch = line.charAt(startLen);
						if (ch == '\"' || ch == '(') {
							// The tag runs from after the opening quote up to the next quote, so
							// any parameter list is kept, as in addContext(java.lang.String).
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
		// The URL is wrapped in a local redirect page, and runAssociatedViewer returns 0 when it
		// succeeds.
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
			// If the redirect page cannot be written, the viewer is tried on the URL itself.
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

	void menuHelpAbout() throws IDEError {
		// a JavaIDE panel
		JPanel about = this.aboutPane();
		JPanel surround = new JPanel();
		surround.setLayout(new BoxLayout(surround, BoxLayout.Y_AXIS));
		surround.add(about);
		// The label reads "Internal" when the version resource has no VERSION entry or cannot be
		// read.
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
		// A source window's own help takes priority. General context help is used only when it
		// declines.
		if ((active instanceof SourceContents)
				&& ((SourceContents) active).help())
			return;
		getHelp().contextHelp();
	}

	private Vector buildWindowList() {
		// Source windows come before resource windows, and this order is the order next/previous
		// cycles through.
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

	void windowToFile(Object obj, File f) throws IDEError {
		PrintStream out;
		try {
			out = new PrintStream(new FileOutputStream(f));
		} catch (FileNotFoundException x) {
			throw new IDEError(x);
		}
		WindowContents window = ((WindowContents) obj);
		// Cursor 1 walks the whole content from the top. Painting is suspended and the caret
		// position is restored afterwards, so the window does not visibly scroll.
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
			// The cursor is destroyed even if reading the window throws.
			window.destroyCursor();
		}
		out.close();
	}

	synchronized String fromClipboard() {
		// Any failure, including an empty clipboard or content that is not text, gives an empty
		// string.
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
		// The selection is also passed as the clipboard owner.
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

	void menuWindowNextFile() throws IDEError {
		Vector v = buildWindowList();
		if (v.size() == 0)
			return;
		// indexOf gives -1 when the active window is not a source or resource window, so the
		// increment moves to the first entry.
		int index = v.indexOf(_windowManager
				.getActiveContents());
		index++;
		if (index >= v.size())
			index = 0;
		_windowManager.activateWindow((WindowContents) v
				.elementAt(index));
	}

	void menuWindowPreviousFile() throws IDEError {
		Vector v = buildWindowList();
		if (v.size() == 0)
			return;
		int index = v.indexOf(_windowManager
				.getActiveContents());
		// If the active window is not in the list, indexOf gives -1 and this becomes -2, which
		// wraps to the last entry.
		if (--index < 0)
			index = v.size() - 1;
		_windowManager.activateWindow((WindowContents) v
				.elementAt(index));
	}

	boolean enableMenuWindowClose() {
		return _windowManager.getActiveContents() != null;
	}

}
