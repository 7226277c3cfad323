package net.rim.ide;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Insets;
import java.awt.KeyboardFocusManager;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyVetoException;
import java.io.File;
import java.lang.reflect.Constructor;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Stack;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JLayeredPane;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;
import javax.swing.border.BevelBorder;
import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;
import javax.swing.event.InternalFrameListener;

/**
 * There is some complication in the window hierarchy because windows
 * may be docked or floating and some windows must belong to the desktop,
 * such as source code windows.  All docked and desktop windows are stored
 * in the _allFrames Vector.  Sizes are saved with their property names,
 * like "Source", and restored with the methods restoreSize() and saveSize().
 * <p>
 * Note that _desktop comprises all windows that are not docked, thus,
 * it has a rather narrow definition.
 */
class WindowManager {

	// The IDE window hierarchy is
	// 	frame
	// 		dockingTarget
	// 			desktop (not included in _allFrames)
	// 				internal frames
	// 			docked panes
	// 		toolbar
	// 		status and status2

	private JFrame					_frame;
	private JLayeredPane			_desktop;					// parent for all GUI windows
	private DockingTarget			_dockingTarget;
	private JTextField				_status2;
	private JTextField				_status;					// status bar

	private WindowContents                  _activeContents;
    private Vector                  _allFrames = new Vector();  // all EXCEPT _desktop
    private Vector                  	_recentActives = new Vector();              // elements: WindowContents
	private Hashtable					_sourceWindows = new Hashtable();		// key = path to file, element: SourceContents
	private Hashtable                  _resourceWindows = new Hashtable();		// key = path to file, element: ResourceEditorContents

	private Dimension				_frameSize;	// last known desktop size

    private                                 IDEInternalFrameListener _internalFrameListener;

        private                                 WindowContents _previousActiveSource;
        private Vector 					_windowNames;		// loaded from the "Windows" resource
	private Vector 					_dataWindows;		// these are updated by updateData()
	private Vector 					_hideWindowNames;
	private Vector 					_debugWindowNames;

        private IDE 					_ide;
	private DockablePaneListener		_dockablePaneListener;
	private JPopupMenu 				_popup;
	private Box                            _statusBox;
	boolean                                 _initializing; // true while opening windows at startup

	private int						_mainWindowWidth;

	private Hashtable				_windowTitles = new Hashtable();
	private String					_windowManagerTitle = ""; // untruncated main frame title

	private Hashtable				_filesOpenBeforeDebug = new Hashtable();
	private Hashtable				_filesOpenedByDebug = new Hashtable();

	private Stack					_focusStack = new Stack();

	WindowManager(IDE ide) {					// IDE constructor
		_ide = ide;
    }

        void init() {								// IDE constructor
		_frame = new JFrame();

		// closing is handled by IDEFrameListener
		_frame.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		// The frame does nothing on close by itself; the listener routes closing to
		// menuFileExit().
		_frame.addWindowListener(new IDEFrameListener(this));
		_frame.setTitle("");

		_internalFrameListener = new IDEInternalFrameListener(this);
		_dockablePaneListener = new DockablePaneListener() {
				public void dockablePaneClosing(DockablePaneEvent e) {
					IDEDockablePane pane = (IDEDockablePane) e.getSource();
					WindowContents contents = handleContentClosing(pane);
					// The pane's contents are cleared only when the close went through.
					if (contents != null)
			    pane.clearContents();
		}
		};

		// _desktop
		_desktop = new JLayeredPane();

		// _dockingTarget
		_dockingTarget = new DockingTarget(_ide);
		_dockingTarget.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));
		_frame.getContentPane().add(_dockingTarget);

		// The desktop lives inside the docking target next to the docked panes.
		_dockingTarget.add(_desktop);
	}

	/**
	 * Call this *after* windows are loaded from properties.
	 */
	void setExtendedState() {
		_frame.setExtendedState(_ide.getProperties().getIntProperty("FrameExtendedState", Frame.NORMAL));

		// Errors from the first update are ignored.
		try {
			update(false);
		}
		catch (IDEError idee) {
			;
		}
	}

	/**
	 * Load the lists of standard, extra and debugger window names from resources.
	 */
    void loadWindowNames() {
		_windowNames = loadWindowNames("Windows");

		// In RIM mode _hideWindowNames is empty.
		if (_ide.inRIMMode())
			_hideWindowNames = new Vector();
		else
        	_hideWindowNames = loadWindowNames("ExtraWindows");

		_debugWindowNames = loadWindowNames("DebugWindows");

		_dataWindows = new Vector();
		_dataWindows.addElement("Watch");
        _dataWindows.addElement("Locals");
		_dataWindows.addElement("Threads");
		_dataWindows.addElement("Locks");
		_dataWindows.addElement("Processes");
		_dataWindows.addElement("MachineLocals");
		_dataWindows.addElement("Stack");
		_dataWindows.addElement("Statics");
	}
	private Vector loadWindowNames(String name) {
		String windows = _ide.getResource(name);
		Vector names = new Vector();
		// The resource holds whitespace-separated window names; an empty resource gives an empty
		// list.
		StringTokenizer t = new StringTokenizer(windows);
		while (t.hasMoreTokens()) {
			names.addElement(t.nextToken());
        }
		return names;
	}

	private void openBasedOnSetting(String name) {
        // Source windows and debug windows are not restored here; update() opens debug windows
        // while debugging.
        if (!name.equals("Source") && 
            _ide.getProperties().getBoolProperty(name + "Open") &&
            !_debugWindowNames.contains(name)) {

                WindowContents contents = openWindow(name);
                // A window that stays hidden after restoring its settings has its holder hidden
                // too.
                if (!contents.isVisible()) {
	                contents.getFrame().setVisible(false);
		        }
    	}
    }

	/**
	 * Open windows as per settings in the properties file.
	 */
	WindowContents openWindows() {
		WindowContents newActive = null;
		// While _initializing is set, activation does no focus grabbing and no losing/gaining
		// focus calls while many windows are opened at once.
		_initializing = true;
		IDEProperties props = _ide.getProperties();
		boolean onlyRecent = props.getBoolProperty("LoadOnlyRecentFiles");

		// Use FilesZOrder to open files in the proper order
		Vector zOrder = props.getStringVectorProperty("FilesZOrder");

		// fall back to the open file lists when FilesZOrder is empty
		Hashtable lineHash = props.getHashtableProperty("FilesOpen");
		// FilesZOrder lists files front-most first. When it is empty, the keys of FilesOpen and
		// ResourceFilesOpen are used in hashtable order, so the stacking of the last session is
		// not kept.
		if (zOrder.size() == 0) {
			Enumeration e = lineHash.keys();
			while (e.hasMoreElements())
				zOrder.addElement(e.nextElement());

			// load the ResourceFilesOpen, too
			Hashtable resourceFilesOpen = props.getHashtableProperty("ResourceFilesOpen");
			e = resourceFilesOpen.keys();
			while (e.hasMoreElements())
				zOrder.addElement(e.nextElement());
		}

		// restore tool windows
		for (int i = 0; i < _windowNames.size(); ++i) {
	    	openBasedOnSetting(_windowNames.elementAt(i).toString());
		}

		// The file named for editing is what the caller gets back. Files from the last session are
		// opened after it and can end up above it.
		if (_ide.getEditFilename() != null) {
			try {
	        	newActive = openFile(new File(_ide.getEditFilename()));
			}
			catch (IDEError e) {
				_ide.error(e);
			}
		}

		int openFiles = zOrder.size();
		// From 64 files on, the user is asked whether to load only the recent ones; a yes acts
		// like LoadOnlyRecentFiles for this start only.
		if (openFiles >= 64 && !onlyRecent && _ide.askYesNoDialog(Util.subst(_ide.getResource("QuestionCleanupFiles"), Integer.toString(openFiles)), "AnswerTooManyFiles"))
		    onlyRecent = true;

		// When only recent files are loaded, just the first 10 entries are opened, and those are
		// the front-most ones.
		int endIndex = openFiles;
		if (onlyRecent && endIndex > 10)
			endIndex = 10;

		// Files are opened back to front, so the front-most file is opened last and ends up on
		// top.
		for (int i = endIndex - 1; i >= 0; --i)
		{
	    	try {
				String key = (String) zOrder.elementAt(i);
				String lineNum = (String) lineHash.get(key);
				// A key that has a line entry in FilesOpen is opened as a source file; any other
				// key is treated as a resource file.
				if (lineNum != null) {
					// Entries with these line values are not reopened.
					if (lineNum.equals("none") || lineNum.equals("fake"))
			    		continue;

					int line;
					try {
						line = Integer.parseInt(lineNum);
					}
					catch (NumberFormatException x) {
						line = -1; // this tells openSourceFile() not to move to a line
					}
					openSourceFile(new File(key), line, false);
				}
				else
					openResourceFile(key, false); // don't offer to open as text
			}
			catch (IDEError e) {
				_ide.error(e);
			}
		}

		_initializing = false;

		return newActive;
	}

	/**
	 * True only while windows are being opened at startup.
	 */
	boolean isInitializing() {
		return _initializing;
	}

	boolean modalDialogOpen() {
		Component c = _frame.getFocusOwner();
		if (c == null)
		    return false;

		return findModalDialog(c) != null;
	}

	Component findModalDialog() {
		Component c = getFrame();
		if (c == null)
			return null;

		return findModalDialog(c);
	}

	/**
     * Return modal dialog/popup in window hierarchy.
	 */
	Component findModalDialog(Component component) {
		if (component instanceof Dialog) {
			if (((Dialog) component).isModal() && component.isVisible())
				return component;
        }

		if (component instanceof JPopupMenu) {
			if (component.isVisible())
				return component;
        }

		if (component instanceof JMenu) {
			if (((JMenu) component).isPopupMenuVisible() && component.isVisible())
				return component;
        }

		// The search is depth first: child components come before owned windows, and the first
		// visible match wins.
		if (component instanceof Container) {
			// scan all main window components
			Component[] owned = ((Container) component).getComponents();
			for (int i = 0; i < owned.length; ++i) {
			    Component subComponent = findModalDialog(owned[i]);
			    if (subComponent != null && subComponent.isVisible())
				return subComponent;
            }
        }

		if (component instanceof Window) {
        	// scan each child (dialog or menu) of other windows
			Window[] owned = ((Window) component).getOwnedWindows();
			for (int i = 0; i < owned.length; ++i) {
		    	Component subComponent = findModalDialog(owned[i]);
		    	if (subComponent != null && subComponent.isVisible())
					return subComponent;
			}
		}

		return null;
	}

	/**
     * Return the component that owns focus.
	 */
	Component findFocus() {
		return findFocus(_frame);
	}
	Component findFocus(Component component) {
		if (component.hasFocus())
		    return component;

		if (component instanceof Container) {
    		// scan all main window components
			Component[] owned = ((Container) component).getComponents();
			for (int i = 0; i < owned.length; ++i) {
			    Component found = findFocus(owned[i]);
			    if (found != null)
				return found;
			}
		}

		if (component instanceof Window) {
              	// scan each child (dialog or menu) of other windows
              	Window[] owned = ((Window) component).getOwnedWindows();
              	for (int i = 0; i < owned.length; ++i) {
		  component = findFocus(owned[i]);
		  if (component != null)
		     return component;
		}
        }

		return null;
    }

	/** return top-most source contents in _desktop **/
	SourceContents getTopMostSource() {
		SourceContents topMostSource = null;
		int topMostIndex = Integer.MAX_VALUE;
		Enumeration e = _sourceWindows.elements();
		while (e.hasMoreElements()) {
			SourceContents s = (SourceContents) e.nextElement();
			try {
				int index = _desktop.getIndexOf(s.getFrame());
				// A lower index is nearer the front. Windows whose index cannot be read are
				// skipped.
				if (index < topMostIndex) {
					topMostIndex = index;
					topMostSource = s;
				}
			}
            catch (Throwable t) {
		    	;
			}
		}
		return topMostSource;
	}

	/**
	 * Return list of files being edited.
	 * @return vector of files being edited in Z order; top is first in vector.
 	 */
    Vector getWindowZOrder() {
    	// get source and resource windows together in one vector
		Vector v = new Vector();
		Enumeration e = _sourceWindows.elements();
		while (e.hasMoreElements())
	     	v.addElement(e.nextElement());
		e = _resourceWindows.elements();
		while (e.hasMoreElements())
	     	v.addElement(e.nextElement());

        // sort given window z-order
		Util.vectorSort(v, new IndexCompare());

		// create vector of string file names
		int i;
		// After the sort a lower desktop index means nearer the front, so the front-most window
		// comes first. Each entry is replaced by its file or resource name, or "" for any other
		// contents.
		for (i = 0; i < v.size(); ++i)
		{
	    	Object o = v.elementAt(i);
			if (o instanceof SourceContents)
			    v.setElementAt(((SourceContents) o).getFile(), i);
			else if (o instanceof ResourceEditorContents)
			    v.setElementAt(((ResourceEditorContents) o).getName(), i);
			else
			    v.setElementAt("", i);
		}

	// remove entries without a file
	for (i = 0; i < v.size(); )
	{
	    // Entries whose file is null are dropped.
	    if (v.elementAt(i) == null)
		v.removeElementAt(i);
	    else
		++i;
	}
	return v;
    }

	/**
	 * Given name of internal frame, return its contents.
	 */
    WindowContents findContents(String name) {
    	IDEWindowContentHolder frame = findFrame(name);
    	if (frame == null)
    		return null;
    	else
    	 	return frame.getContents();
    }

	/**
	 * Maintain given title even as the user resizes the window.
	 */
    void setTitle(WindowContents c, String title) {
        // The full title is kept so it can be fitted again whenever the window's width changes.
        _windowTitles.put(c, title);
        title = Util.fitTitleString(c.getFrame(), title);
        ((IDEWindowContentHolder) c.getFrame()).setTitle(title);
    }

	/**
	 * Adjust window frame's title to fit the current window size.
	 */
	void updateTitle(WindowContents c) {
		String currentTitle = ((IDEWindowContentHolder) c.getFrame()).getTitle();
		// The title is refitted from the stored full title, and nothing is set when the fit gives
		// null or the same text.
		String title = Util.fitTitleString(c.getFrame(), (String) _windowTitles.get(c));
		if (title != null && !title.equals(currentTitle))
			((IDEWindowContentHolder) c.getFrame()).setTitle(title);
	}

        boolean isDocking(String name) {
		return _ide.getProperties().getBoolProperty(name + "IsDocking");
	}

        void setDocking(String name, boolean isDocking) {
       		if (isDocking != isDocking(name)) {
	    		_ide.getProperties().putBoolProperty(name + "IsDocking", isDocking);
	    		WindowContents contents = findContents(name);
	    		if (contents != null) {
					// The window is closed and reopened so addFrame() rebuilds it with the other
					// kind of holder.
					closeWindow(contents);
					openWindow(name);
	    		}
		}
	}

    /**
     * Return contents of active window.
     * @return window contents for activated window.
     */
    WindowContents getActiveContents() {
    	return _activeContents;
    }

	void setTitle(String msg) {
		_windowManagerTitle = msg;
		msg = Util.fitTitleString(_frame, msg);
		_frame.setTitle(msg);
	}

	/**
	 * Adjust window frame's title to fit the current window size.
	 */
	void updateTitle() {
		int width = _frame.getWidth();
		// The title is refitted only when the frame width has changed since the last fit.
		if (width == _mainWindowWidth)
		    return;

		_mainWindowWidth = width;
                String msg = Util.fitTitleString(_frame, _windowManagerTitle);
		if (msg == null)
		    return;

		if (_frame.getTitle().equals(msg))
		    return;

		_frame.setTitle(msg);
    }

    void setStatus(String msg) {
        _status.setText(msg);
		// The caret is moved to the start so a long message shows its beginning.
		_status.setCaretPosition(0);
    }

	/**
	 * Show menu indicators.
	 */
    void setStatus2(String msg, Color color) {
    	// Does nothing until restoreSettings() has created the status fields.
    	if (_status2 == null || _statusBox == null)
 			return;

		// An empty message hides the second field and lays the status box out again so the first
		// field gets the room.
		if (msg == null || msg.length() == 0) {
			_status2.setVisible(false);
			_statusBox.doLayout();
		}
		else {
			_status2.setText(msg);
			_status2.setBackground(color);
			_status2.setVisible(true);
			_statusBox.doLayout();
		}
	}

	/**
	 * Display wait cursor on the main frame.
	 */
	void waitCursor() {
		_frame.setCursor(Cursor.getPredefinedCursor(java.awt.Cursor.WAIT_CURSOR));
	}

	/**
	 * Restore the default cursor on the main frame.
	 */
	void normalCursor() {
		_frame.setCursor(Cursor.getPredefinedCursor(java.awt.Cursor.DEFAULT_CURSOR));
	}

	void needActive() throws IDEError {
		if (_activeContents == null)
			_ide.throwError("ErrorNoActiveWindow");
	}

	WindowContents getActiveWindow() {
		return _activeContents;
	}

	/**
	 * Given window component, return name.
	 * "Frame" is the frame; "Desktop" is the desktop; content holders return their frame name.
	 * Return null if it's not one of our windows.
	 */
	String getName(Object window) {
   		if (window instanceof WindowContents)
   	    	window = ((WindowContents) window).getFrame();

		if (window instanceof IDEWindowContentHolder)
		    return ((IDEWindowContentHolder) window).getNameOfFrame();

        if (window instanceof JFrame)
		    return "Frame";

        if (window instanceof JLayeredPane)
		    return "Desktop";

		return null;
	}

    JFrame getFrame() {
    	return _frame;
    }

	/**
    	* Return the docking target that holds the desktop and docked windows.
    	*/
	DockingTarget getDockingTarget() {
		return _dockingTarget;
	}

    Enumeration getSourceWindows() { return _sourceWindows.elements(); }
	Enumeration getResourceWindows() { return _resourceWindows.elements(); }

	Vector getWindowNames() { return _windowNames; }
	Vector getHideWindowNames() { return _hideWindowNames; }
	Vector getDebugWindowNames() { return _debugWindowNames; }

	/**
	 * Return visible (incl. iconified) windows and the vertical pixel offset
	 * required for placing iconified windows.
	 */
	int getWindowsToTile(Vector toTile, boolean restore) {
                int iconHeight = 0;
		Component frames[] = _desktop.getComponents();
		Dimension dSize = _desktop.getSize();

		// get a vector of not iconified frames
		for (int i = 0; i < frames.length; i++) {

			// if we have a desktopIcon, we need to calculate
			// the maximum iconHeight
			if (frames[i] instanceof JInternalFrame.JDesktopIcon) {
				// This is the distance from the icon's top edge to the desktop's bottom; the
				// largest such distance becomes the band kept free for icons.
				int offset = dSize.height - frames[i].getY();
				if (offset > iconHeight)
			    	iconHeight = offset;
			}
			if (frames[i] instanceof IDEInternalFrame) {
				IDEInternalFrame frame = (IDEInternalFrame) frames[i];
				if (frame.isVisible()) {
					if (frame.isIcon()) {
		        		// A visible iconified frame reserves at least 32 pixels, even when no
		        		// JDesktopIcon was found among the desktop's children.
		        		if (iconHeight < 32)
		        			iconHeight = 32;
					}
					else {
						// Maximized frames are restored first so that the bounds the caller sets
						// afterwards take effect.
						if (restore) {
	            			try {
	              				frame.setMaximum(false);
	            			}
	            			catch(PropertyVetoException pve) {
	            			}
        				}
		        		toTile.addElement(frame);
					}
				}
			}
		}
		return iconHeight;
	}

	void tile() {
    	Vector toTile = new Vector();
        int iconHeight = getWindowsToTile(toTile, true);

		// Windows are laid out in rows of perfectRoot or perfectRoot + 1 columns. The first delta
		// rows get the extra column, because delta drops by one after each row. For 7 windows
		// perfectRoot is 2 and 7 > 2*2 + 2, so lines is 3 and delta is 1, giving rows of 3, 2 and
		// 2. For 5 windows lines is 2 and delta is 1, giving rows of 3 and 2. With no visible
		// window lines is 0 and nothing is moved.
		int perfectRoot = (int) Math.sqrt(toTile.size());
		int lines;
		int delta;

		if (toTile.size() > perfectRoot * perfectRoot + perfectRoot) {
			lines = perfectRoot + 1;
			delta = toTile.size() - lines *perfectRoot;
		}
		else {
			lines = perfectRoot;
			delta = toTile.size() - perfectRoot * perfectRoot;
		}
        Dimension dSize = _desktop.getSize();

		// Tiled windows stop above the band of desktop icons reported by getWindowsToTile().
		int height = dSize.height - iconHeight;

        int index = 0;

		for (int i = 0; i < lines; i++) {
			// Column width is worked out per row, so a row with the extra column has narrower
			// windows. Integer division can leave up to columns - 1 pixels unused at the right
			// edge.
			int columns = delta > 0 ? perfectRoot + 1 : perfectRoot;
			for (int j = 0; j < columns; j++, index++) {
				((IDEInternalFrame) toTile.elementAt(index)).setBounds(j * (dSize.width / columns),
					                                                   i * (height / lines),
	                                                                   dSize.width / columns,
	                                                                   height / lines);
			}
			delta--;
		}
	}
	void tileHorizontal() throws IDEError {
    	Vector toTile = new Vector();
		int iconHeight = getWindowsToTile(toTile, true);

		Dimension dSize = _desktop.getSize();

            int gap = 30;
		if (toTile.size() == 0)
			return;
		int  width = dSize.width;
		int height = (dSize.height - iconHeight) / toTile.size();
		for (int i = 0; i < toTile.size(); ++i) {
			((IDEInternalFrame) toTile.elementAt(i)).setBounds(0,
                                                                                           i * height,
								   			                   width,
								   			                   height);
		}
	}
	void tileVertical() throws IDEError {
    	Vector toTile = new Vector();
		int iconHeight = getWindowsToTile(toTile, true);

		Dimension dSize = _desktop.getSize();

        int gap = 30;
		if (toTile.size() == 0)
			return;
		int width = dSize.width / toTile.size();
		int height = dSize.height - iconHeight;
		for (int i = 0; i < toTile.size(); ++i) {

			((IDEInternalFrame) toTile.elementAt(i)).setBounds(i * width,
                                			                   	       0,
								   			                   width,
								   			                   height);
        }

	}
	void cascade() throws IDEError {
    	Vector toCascade = new Vector();
		int iconHeight = getWindowsToTile(toCascade, true);

		Dimension dSize = _desktop.getSize();

		int gap = 30;

		// Each window is offset by gap from the one before and shrunk so the last one still ends
		// at the desktop edge. With 3 windows on an 800x600 desktop and no icons: width 740,
		// height 540, offsets 0, 30 and 60, so the last window's right edge is at 60 + 740 = 800.
		int width = dSize.width - (gap * (toCascade.size() - 1));
		int height = dSize.height - iconHeight - (gap * (toCascade.size() - 1));

		for (int i = 0; i < toCascade.size(); ++i)
			((IDEInternalFrame) toCascade.elementAt(i)).setBounds(i * gap,
										  			              i * gap,
										  			              width,
										  			              height);
	}
	boolean hasSourceAndResourceWindows() {
		return (_sourceWindows.elements().hasMoreElements() ||
			_resourceWindows.elements().hasMoreElements());
	}

	void closeSourceAndResourceWindows() throws IDEError {
		try {
			// The windows are copied into a list first, because closing removes entries from the
			// hashtables being enumerated.
			Vector toClose = new Vector();
			Enumeration e = _sourceWindows.elements();
			while (e.hasMoreElements()) {
				toClose.addElement(e.nextElement());
			}

        	e = _resourceWindows.elements();
        	while (e.hasMoreElements()) {
            	toClose.addElement(e.nextElement());
        	}

			int i;
			// Every window is asked before any is closed, so a single refusal leaves all of them
			// open.
			for (i = 0; i < toClose.size(); i++) {
		    	WindowContents contents = (WindowContents) toClose.elementAt(i);
			if (!contents.prepareForClosing(true))
		    	    return;
			}

			for (i = 0; i < toClose.size(); i++) {
		    	closeWindow((WindowContents) toClose.elementAt(i));
			}
		}
		finally {
			// The yes-to-all answer is reset however this method ends, so it never carries over
			// into a later close.
			_ide.setYesToAll(false);
        }
	}

    /**
	 * Update property when window opened or closed.
	 */
	void saveWindowOpen(String name, boolean open) {
		// The open flag of a debug window changes only while in the debugger, so closing it
		// outside the debugger leaves the saved flag as it was.
		if (!_debugWindowNames.contains(name) || _ide.inDebugger())
        	_ide.getProperties().putBoolProperty(name + "Open", open);
    }

	/**
	 * When closing internal frame, remove it from IDE services.
	 */
	private WindowContents handleContentClosing(IDEWindowContentHolder holder) {
		// Returns the contents only when the window really closed. null means the holder had no
		// contents or the close was refused, and callers then keep the holder's contents.
		WindowContents contents = holder.getContents();
		if (contents == null) {
		    return null;
		}

		String name = getName(holder);
		// prepareForClosing(false) can refuse the close. The window then stays open, but its
		// docking property is rewritten from the holder it actually has, because the user may have
		// docked or undocked it since it was opened.
		if (!contents.prepareForClosing(false)) {
			// save docking property if it changed
			boolean isActuallyDocking = contents.getFrame() instanceof IDEDockablePane;
			if (isDocking(name) != isActuallyDocking) {
		   		_ide.getProperties().putBoolProperty(name + "IsDocking", isActuallyDocking);
			}
			return null;
		}
		// The holder is removed from _allFrames first, so findFrame() and findContents() no longer
		// return the closing window.
		_allFrames.remove(holder);

		contents.closing();
		// It is removed from _recentActives so the activation at the end of this method cannot
		// pick the closing window.
		_recentActives.remove(contents);

		// Save window settings so that it looks familiar when reopened.
		contents.saveSettings(name);

		// Source and resource windows are unregistered; other windows save their size
		// and closed state.
		if (contents instanceof SourceContents) {
			String filePath = ((SourceContents) contents).getSource().getFilePath();
			_sourceWindows.remove(filePath);

			// remove it from the window menu
			_ide.getMenu().removeWindowFile(filePath);
			if (filePath.equals(_ide.getCurrentFileName()))
			    _ide.setCurrentFileName(null);
		}
		else 
		if (contents instanceof ResourceEditorContents) {
			String filePath = ((ResourceEditorContents) contents).getName();
			_resourceWindows.remove(filePath);

			// remove it from the window menu
			_ide.getMenu().removeWindowFile(filePath);
			if (filePath.equals(_ide.getCurrentFileName()))
			    _ide.setCurrentFileName(null);
		}
		else {
			// Only tool windows record their size and closed state. Source and resource windows
			// are unregistered instead.
			saveSize((Component) holder); // save all frame settings
			saveWindowOpen(name, false);
		}

		_dockingTarget.saveSettings(); // anytime a window closes, save docking settings

		_ide.getDebugger().updateTitle();

		holder.dispose();

		// The most recently active window that is not docked is activated. The most recent docked
		// one is taken only when no undocked window is left in the list; with an empty list
		// nothing is active.
		for (int i = 0; i < _recentActives.size(); ++i) {
			WindowContents recentActive = (WindowContents) _recentActives.elementAt(i);
			if (!(recentActive.getFrame() instanceof IDEDockablePane)) { // prefer a non-docked window
	    			activateWindow(recentActive);
	    			return contents;
	    		}
		}
		if (_recentActives.size() > 0) {
			activateWindow((WindowContents) _recentActives.elementAt(0));
	    		return contents;
		}

		_activeContents = null;
		return contents;
    }

	void grabFocus() {
		if (_activeContents != null)
	    	_activeContents.grabFocus();
	}

	boolean activateWindow(WindowContents contents) {
		boolean rc = windowActivated(contents);
		// No focus grab happens while windows are being opened at startup.
		if (rc && !_initializing)
	    	contents.grabFocus();
		return rc;
	}

    /**
	* Call this whenever a window gets focus.
 	*/
	boolean windowActivated(WindowContents contents) {
        // A null argument activates nothing and reports false.
        if (contents == null)
        	return false;
        
        IDEWindowContentHolder holder = (IDEWindowContentHolder) contents.getFrame();
        // The contents are resolved through the holder so that the ones it currently holds become
        // active.
        contents = holder.getContents();

		// Re-activating the active window changes nothing and still reports success.
		if (contents == _activeContents)
		    return true;

		// While _initializing is set, the previous window is neither deselected nor told it is
		// losing focus, and the new one gets no gaining or activated call; only the bookkeeping
		// below is done.
		if (_activeContents != null && !_initializing) {
                	((IDEWindowContentHolder) _activeContents.getFrame()).setSelected(false);
			_activeContents.losingFocus();
        }
        
		holder.setSelected(true);

		String name = getName(holder);
		_ide.logEvent("Window: " + name);

		// ActiveIDEWindow is written only outside the debugger; stopDebugging() reads it to go
		// back to the window that was active before debugging.
		if (!_ide.inDebugger())
			_ide.getProperties().putStringProperty("ActiveIDEWindow", name);

		_activeContents = contents;

      	// local cache traversal order for when user closes active window
		_recentActives.remove(_activeContents);
		_recentActives.insertElementAt(_activeContents, 0);

    	if (_activeContents != null && !_initializing) {
	    	_activeContents.gainingFocus();
	    	_activeContents.activated();
        }

		if (contents instanceof SourceContents) {
			_ide.getMenu().addRecentFile(name);
		}				
        else 
		if (contents instanceof ResourceEditorContents) {
			_ide.getMenu().addRecentFile(name);
		}

		updateTitle(contents);

        if (_ide.getMenu() != null) {
        	_ide.getMenu().update();
        }
        
		return true;
	}

	/**
	 * Use this to activate a window later on the AWT event thread; this is most often necessary
	 * when the caller is not itself in the AWT thread.
	 */
	void activateLater(WindowContents active) {
		if (active != null) {
			SwingUtilities.invokeLater(new Activator(active));
        }
	}
	/**
	 * Activates the given contents when run on the event thread.
	 */
	class Activator implements Runnable {
	    WindowContents _active;
		Activator(WindowContents active) {
            _active = active;
    	}
        public void run() {
			activateWindow(_active);
	    }
	}

	/**
	* Activate the window with the given name later on the AWT event thread.
 	*/
	void activateLater(String active) {
		// An empty name does nothing. An unknown name gives null contents, which windowActivated()
		// ignores.
		if (active.length() != 0) {
		    SwingUtilities.invokeLater(new Activator(findContents(active)));
		}
	}

	/**
	 * Iconify or deiconify an internal frame.
	 * @return true if the frame was iconified before the call to this method.
	 */
	boolean setIcon(JInternalFrame frame, boolean icon) {
		// A veto leaves the frame as it was, and the earlier state is returned so callers can
		// restore it.
		boolean wasIcon = frame.isIcon();
		try {
			if (wasIcon != icon)
			    frame.setIcon(icon);
		}
		catch (PropertyVetoException pve) {
			;
		}
		return wasIcon;
	}

	private Component checkForIcon(Component c) {
		// A desktop icon stands for its internal frame; any other component is returned unchanged.
		if (!(c instanceof JInternalFrame.JDesktopIcon))
	    	return c;
		return ((JInternalFrame.JDesktopIcon) c).getInternalFrame();
	}

	boolean getWindowsMaximized() {
		return _ide.getProperties().getBoolProperty("WindowsAreMaximized");
   	}

	void setWindowsMaximized(boolean value) {
		// Calls made while SetMaximized is maximizing or restoring frames are ignored; the resize
		// events from that work come back here through the frame listener.
		if (_settingMaximized)
		    return;

		if (value == getWindowsMaximized())
		    return;

		_ide.getProperties().putBoolProperty("WindowsAreMaximized", value);

		// apply to the windows later on the event thread
		SwingUtilities.invokeLater(new SetMaximized(value));
	}
	/** Set while SetMaximized runs so setWindowsMaximized() ignores the resulting events. **/
	boolean _settingMaximized;

	/**
	 * Maximizes or restores every IDE internal frame on the event thread, then activates the
	 * window that was in front.
	 */
	class SetMaximized implements Runnable {
	    boolean _value;

		SetMaximized(boolean value) {
            _value = value;
    	}

        public void run() {
			try {
                _settingMaximized = true;
                Component[] frames = _desktop.getComponents();

                // as a hint of what to activate, keep track of top JInternalFrame
                Component topFrame = null;
                for (int i = 0; i < frames.length; i++) {
                    // In a JLayeredPane, index 0 is the front-most child. It is remembered so that
                    // window can be activated once all frames have changed.
                    int index = _desktop.getIndexOf(frames[i]);
                    // Children that are not IDEInternalFrame, such as desktop icons, are set to
                    // null so the second loop skips them. If the front-most child is one of them,
                    // no window is activated.
                    if (!(frames[i] instanceof IDEInternalFrame))
                        frames[i] = null;

                    if (index == 0)
                        topFrame = frames[i];
                }
                for (int i = 0; i < frames.length; ++i) {
                    IDEInternalFrame frame = (IDEInternalFrame) frames[i];
                    if (frame != null) {
                        try {
                            frame.setMaximum(_value);
                        }
                        catch (PropertyVetoException e) {
                            ;
                        }
                    }
                }

				if (topFrame != null) {
					WindowContents contents = ((IDEInternalFrame) topFrame).getContents();
					if (contents != null) {
                		windowActivated(contents);
					}
				}
			}
			finally {
	            _settingMaximized = false;
	        }
        }
	}

	/**
	 * Creates new IDEInternalFrame or IDEDockablePane and add it to IDE.
	 */
	private IDEWindowContentHolder addFrame(String name, String title) {
		// Docked windows become IDEDockablePane and are placed by their saved docking constraint
		// and index. All others become internal frames on _desktop. Both kinds are tracked in
		// _allFrames.
		if (isDocking(name)) {
			IDEDockablePane pane = new IDEDockablePane(_ide, name, title);
			_allFrames.addElement(pane);
            restoreSize(pane);
			pane.setVisible(true);
            pane.addDockablePaneListener(_dockablePaneListener);
            return pane;
		}

		IDEInternalFrame frame = new IDEInternalFrame(_ide, name, title);
		_desktop.add(frame, JLayeredPane.DEFAULT_LAYER);

		_allFrames.addElement(frame);

		// set frame size from saved settings
		restoreSize(frame);

		Rectangle oldBounds = frame.getBounds();
		// The first frame added before any desktop resize uses the saved "Desktop" bounds.
		// getBounds() falls back to the Source bounds, or to 400x400, when none were saved.
		if (_frameSize == null) {
			_frameSize = getBounds("Desktop").getSize();
        }

		// The saved bounds are clipped to the desktop. If nothing is left, the frame fills the
		// desktop with a 10-pixel margin; on a desktop narrower than 60 or lower than 80 it gets
		// 40x60 at the origin instead. For example, on an 800x600 desktop, saved bounds at x 900
		// do not intersect it, so the frame becomes (10, 10, 780, 580).
		Rectangle newBounds = oldBounds.intersection(new Rectangle(0, 0, _frameSize.width, _frameSize.height));
		if (newBounds.isEmpty()) {
			if (_frameSize.width < 60 || _frameSize.height < 80)
			    newBounds.setBounds(0, 0, 40, 60);
			else
			    newBounds.setBounds(10, 10, _frameSize.width - 20, _frameSize.height - 20);
		}

		// do not resize frame if it's completely within the desktop
		if (!newBounds.equals(oldBounds))
            frame.setBounds(newBounds);

		frame.show();
		frame.addInternalFrameListener(_internalFrameListener);
		frame.addComponentListener(_internalFrameListener);

		// closing is handled by the internal frame listener
		frame.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);

		// remove the UI action map from the frame
		SwingUtilities.replaceUIActionMap(frame, null);

		return frame;
	}

	/**
	 * Given the frame name, return window.
	 * return null if not found.
	 */
    private IDEWindowContentHolder findFrame(String name) {
        for (int i = 0; i < _allFrames.size(); ++i) {
            IDEWindowContentHolder f = (IDEWindowContentHolder) _allFrames.elementAt(i);
            if (f.getNameOfFrame().equals(name)) {
       		return f;
        }
    }
		return null;
    }

	/**
 	 * Redraw internal frames.
	 */
	void redrawAll() {
		for (int i = 0; i < _allFrames.size(); ++i) {
	    	IDEWindowContentHolder f = (IDEWindowContentHolder) _allFrames.elementAt(i);
	    	try {
                WindowContents contents = f.getContents();
                if (contents != null)
				    contents.redraw();
			}
			catch (IDEError idee) {
				;
			}
		}
	}

	/**
 	 * Closing windows from code must go through the InternalFrameListener
 	 * so that we get the internalFrameClosing() method cascade.
 	 * <p>
 	 * @see IDEInternalFrameListener#internalFrameClosing(InternalFrameEvent)
	 */
	void closeWindow(WindowContents contents) {
        ((IDEWindowContentHolder) contents.getFrame()).fireClosing();
	}

        boolean canOpenWindow(String name) {
            if (_ide.inDebugger()) {
                return true;
            }
            if (_debugWindowNames.contains(name)) {
                return false;
            }
            return true;
        }

        /**
	 * Create internal frame and restore frame settings from IDE properties.
	 */
        WindowContents openWindow(String name) {
            if (!canOpenWindow(name)) {
	    	    return null;
	        }

            WindowContents contents = findContents(name);
            if (contents != null) {
		        contents.getFrame().setVisible(true);
		        contents.setVisible(true);
		        return contents;
	        }
    		return openNewWindow(name, name);
    }
    
    /**
     * Create the holder and the contents for the named window.
     */   
    private WindowContents openNewWindow(String className, String name) {
		String title = _ide.getResource("Title" + className);
		IDEWindowContentHolder frame = addFrame(name, title);
		_ide.getHelp().setID((Component) frame, "window", className);

		WindowContents contents;
		try {
			if (className.equals("Source")) {
                contents = new SourceContents((Container)frame, _ide, name);
            }
            else {
				// Constructor takes (Container frame, IDE ide)
				StringBuffer sb = new StringBuffer("net.rim.ide.");
				// The class name is built from the window name: "Watch" loads
				// net.rim.ide.WatchContents. getDeclaredConstructor() matches parameter types
				// exactly, so the constructor must take Container and the runtime class of _ide.
				sb.append(className).append("Contents");
				Class contentClass = Class.forName(sb.toString());
				Constructor constructor = contentClass.getDeclaredConstructor(new Class[] { Container.class, _ide.getClass()});
				contents = (WindowContents) constructor.newInstance(new Object[] { frame, _ide });
        	}
        }
		catch (Throwable e) {
			// Any failure while creating the contents is logged and gives null; callers have to
			// handle a null result.
			Util.logError(e);
	    	return null;
        }

		contents.setHelpID("window." + className);
		frame.setContents(contents);
		contents.getPanel().setVisible(true);

		Font f = _ide.getProperties().getFontProperty(className);
		if (f == null) {
	    	f = _ide.getDefaultFont(className);
		}

		// open window and set fonts
		contents.restoreSettings(name);
        contents.update();
		activateWindow(contents);

	    if (contents instanceof SourceContents) {
		_sourceWindows.put(name, contents);
		f = _ide.getProperties().getFontProperty("Source"); // override
		if (f == null) {
		    contents.setFont(_ide.getDefaultFont("Source"));
		}
		else {
		    contents.setFont(f);
		}
		}
	    else
		if (contents instanceof ResourceEditorContents) {
		_resourceWindows.put(name, contents);
		f = _ide.getProperties().getFontProperty("ResourceEditor"); // override
		if (f == null) {
		    contents.setFont(_ide.getDefaultFont("ResourceEditor"));
		}
		else {
		    contents.setFont(f);
		}
		}
	    else {
		// Tool windows take the font chosen above, and their open state is recorded for the next
		// start.
		contents.setFont(f);
				saveWindowOpen(name, true);
        }

        try {
    		contents.redraw();
	    }
		catch (IDEError ide) {
	    	// ignored
		}

        // if windows are maximized, maximize new windows
   		if (frame instanceof IDEInternalFrame && getWindowsMaximized()) {
			// New internal frames follow WindowsAreMaximized; docked panes are never maximized.
			try {
				((IDEInternalFrame) frame).setMaximum(true);
	    }
			catch (PropertyVetoException e) {
				;
			}
		}

		// show new title
		updateTitle(contents);

		return contents;
	}

	private SourceContents openSourceWindow(FileSource source, int line) {
		SourceContents contents = (SourceContents)openNewWindow("Source", source.getFilePath());
		if (contents == null)
			return null;
		
		try {
	    	_filesOpenedByDebug.remove(contents);
	    	contents.setSource(source, line, true);
	    	_ide.setCurrentFileName(source.getFilePath());
	    	contents.getFrame();
	    	return contents;
		}
		catch (IDEError e) {
	    	_ide.error(e);
			return null;
		}
	}

	SourceContents openSourceFile(File f, int walleLine) throws IDEError {
		return openSourceFile(f, walleLine, true);
	}
	
	private SourceContents openSourceFile(File f, int walleLine, boolean errorIfNotFound) throws IDEError {
		SourceContents source = null;
		try {
			// The canonical path is the lookup key, so different spellings of the same path find
			// the same window.
			f = Util.getCanonicalFile(f);

			_ide.bookmarkCurrentLocation();

			// activate the window if already open
			source = (SourceContents) _sourceWindows.get(f.getPath());
			if (source != null)
			{
				activateWindow(source);
				// A line of -1 leaves the window's position unchanged.
				if (walleLine != -1)
					source.moveToLine(walleLine);
				return source;
			}

			FileSource fileSource = _ide.addSourceFile(f);
			if (fileSource == null) {
				// During startup, with errorIfNotFound false, a missing file is skipped without an
				// error.
				if (!errorIfNotFound)
					return null; // just skip this file
				_ide.throwError("ErrorFileNotFound", f);
			}

			DebugAddress where = fileSource.getWhere();
			// A file that has a debug location is shown through the debugger, which opens or moves
			// its window.
			if (where != null) {
				source = _ide.getDebugger().showCodeAt(where);
				if (walleLine != -1)
					source.moveToLine(walleLine);
				return source;
			}

			source = openSourceWindow(fileSource, walleLine);
			return source;
		}
		finally {
	    	// A file the user opened no longer counts as opened by debugging, so stopDebugging()
	    	// will not close it.
	    	if (source != null)
				_filesOpenedByDebug.remove(source);
		}
	}

	WindowContents openFile(File f) throws IDEError {
		try {
			// Files that belong in the resource editor are opened there, and no contents are
			// returned for them.
			if (_ide.useResourceEditor(f)) {
				openResourceFile(f.getPath(), true); // true:offer to open as text
				return null;
			}
			return openSourceFile(f, -1);
		}
		catch (IDEError idee) {
			// remove file from the recent files list
			_ide.getMenu().removeRecentFile(f.getPath());
			// If opening fails, the file is taken off the recent files list before the error is
			// passed on.
			throw new IDEError(idee);
		}
	}

	/**
	* If contents already exist, return them; otherwise open a new resource editor window.
	 */
	ResourceEditorContents openResourceFile(String rrhPath) {
		Object contents = findContents(rrhPath);
		if (contents == null)
			return (ResourceEditorContents)openNewWindow("ResourceEditor", rrhPath);
		// An open window with this name that is not a resource editor gives null.
		if (!(contents instanceof ResourceEditorContents))
			return null;
		return (ResourceEditorContents)contents;
	}
	private void openResourceFile(File f, boolean tryText) throws IDEError 
	{
		if (f == null) 
			return;
		String name = f.getName();
		if (name.endsWith(".rrh") || name.endsWith(".rrc"))
			openResourceFile(name, tryText);
	}		  

	private void openResourceFile(String resourceName, boolean tryText) throws IDEError 
	{
		if (resourceName == null) 
			return;

		String fileName = resourceName;

		// get path of workspace row for resourceName
		WorkspaceFilesContents wrk = _ide.findWorkspaceFilesContents();
		if (wrk != null) {
	    	// The workspace's header path is the key used in _resourceWindows.
	    	resourceName = wrk.getResourceSet().getResourceHeaderPath(resourceName);
		}
		else {
	    	resourceName = null;
		}

		// A file that is not part of the workspace resources is skipped at startup; otherwise the
		// user may open it as text.
		if (resourceName == null) {
	    	// the file is not part of the workspace resources
	    	if (!tryText)
				return; // just skip this file

			if (!_ide.askYesNo("QuestionResourceEditorOpenAsText"))
				return;

	    	openSourceFile(new File(fileName), -1);
	    	return;
		}

		ResourceEditorContents ed = (ResourceEditorContents) _resourceWindows.get(resourceName);
		if (ed != null) {
	    	activateWindow(ed);
	    	return;
		}

		// When no editor is open for it yet, the workspace window opens the resource.
		if (wrk != null)
	    	wrk.activateResource(resourceName);
	}

	/**
	 * Get bounds from IDE properties.  If no bounds are there, get source window bounds.
	 */
	private Rectangle getBounds(String name) {
		Rectangle bounds = new Rectangle();
		bounds.height = _ide.getProperties().getIntProperty(name + "Height");
		// A zero height means no bounds were saved for this name, so the Source window's saved
		// bounds are used. A width or height still missing after that defaults to 400.
		if (bounds.height == 0) {
			// get source as a fall-back when no bounds set for named window
			name = "Source";
			bounds.height = _ide.getProperties().getIntProperty(name + "Height");
			bounds.x = _ide.getProperties().getIntProperty(name + "X");
			bounds.y = _ide.getProperties().getIntProperty(name + "Y");
			bounds.width = _ide.getProperties().getIntProperty(name + "Width");
		}
		else {
			bounds.x = _ide.getProperties().getIntProperty(name + "X");
			bounds.y = _ide.getProperties().getIntProperty(name + "Y");
			bounds.width = _ide.getProperties().getIntProperty(name + "Width");
		}
		if (bounds.width == 0) bounds.width = 400;
		if (bounds.height == 0) bounds.height = 400;
		return bounds;
	}

	/**
	 * Given a window with a name (set in addFrame()), restore its size.
    	 * @see #saveSize(Component)
	 */
    private void restoreSize(Component window) {
    	String name = getName(window);
    	Rectangle bounds = getBounds(name);
		window.setBounds(bounds);
		if (window instanceof IDEDockablePane) {
			IDEDockablePane pane = (IDEDockablePane) window;
			pane.setConstraint(_ide.getProperties().getStringProperty(name + "DockingConstraint"));
			pane.setIndex(_ide.getProperties().getIntProperty(name + "DockingIndex"));
		}
	}
	private void setBounds(String name, Rectangle bounds) {
    	_ide.getProperties().putIntProperty(name + "X", bounds.x);
		_ide.getProperties().putIntProperty(name + "Y", bounds.y);
		_ide.getProperties().putIntProperty(name + "Width", bounds.width);
		_ide.getProperties().putIntProperty(name + "Height", bounds.height);
	}
	private void saveSize(Component window, String name) {
		Rectangle rect = null;
		window = checkForIcon(window);
		if (window instanceof IDEInternalFrame) {
			IDEInternalFrame frame = (IDEInternalFrame)window;

		    // temporarily deiconify to read the bounds
            boolean wasIcon = setIcon(frame, false);
            // For a maximized frame the normal bounds are saved, so the next restore gives the
            // unmaximized size.
            if (frame.isMaximum()) {
                rect = frame.getNormalBounds();
            }
            else {
		        rect = frame.getBounds();
            }
			setIcon(frame, wasIcon);
		}
		else 
		if (window instanceof IDEDockablePane) {
			IDEDockablePane pane = (IDEDockablePane) window;
			// getLocationOnScreen() throws when the component is not showing, so a docked pane's
			// bounds and docking position are saved only while its top-level window is on screen.
			// The saved location is the top-level window's, paired with the pane's own size.
			if (pane.getTopLevelAncestor().isShowing()) {
				rect = new Rectangle(pane.getTopLevelAncestor().getLocationOnScreen(), pane.getSize());
				_ide.getProperties().putStringProperty(name + "DockingConstraint", pane.getConstraint());
				_ide.getProperties().putIntProperty(name + "DockingIndex", pane.getLastIndex());
			}
		}
		else {
			rect = ((Container)window).getBounds();
		}
		// When no bounds could be read, the saved properties stay as they were.
		if (rect != null)
			setBounds(name, rect);
	}

	/**
	 * Save dimensions of internal frames.
	 */
	private void saveSize(Component window) {
		String name = getName(window);
		saveSize(window, name);
	}

	/**
	 * Adds filename to filePositions hashtable. This will look something like:
	 * [filename] -> x, y, width, height
	 */
	private void addFilePositions(Hashtable windows, Hashtable filePositions) {
		// Positions are not recorded while windows are maximized, since every frame then fills the
		// desktop.
		if (getWindowsMaximized())
			return;
		Enumeration e = windows.keys();
		while (e.hasMoreElements()) {
			String filePath = e.nextElement().toString();
			WindowContents contents = (WindowContents)windows.get(filePath);
			IDEWindowContentHolder contentHolder = (IDEWindowContentHolder)contents.getFrame();
			// only internal frames have positions on the desktop
			if (!(contentHolder instanceof IDEInternalFrame)) continue;
			IDEInternalFrame frame = (IDEInternalFrame)contentHolder;
			Rectangle r = frame.getBounds();
			filePositions.put(filePath, Util.rectangleToString(r));
		}
	}

	/**
	 * Save contents of frames when IDE shuts down.
    	 */
	private void saveComponents(Component[] frames) {
		for (int i = 0; i < frames.length; ++i) {
			Object c = checkForIcon(frames[i]);
			if (c instanceof IDEWindowContentHolder) {
			IDEWindowContentHolder frame = (IDEWindowContentHolder)c;
                	String name = getName(frame);
                	WindowContents contents = frame.getContents();
				if (contents == null) {
					// the frame exists, but it has no content
				}
				else {
					contents.saveSettings(name);
                    if (!(contents instanceof SourceContents)) {
						saveSize((Component)frame); // save all frame settings
						saveWindowOpen(name, true);
		    	}
		    }
			}
		}
	}

    void minimizeMainWindow() {
    	_frame.setExtendedState(Frame.ICONIFIED);
    }

	void saveSettings(boolean explicit) {
		_dockingTarget.saveSettings();

		saveComponents(_desktop.getComponents());

		saveComponents(_dockingTarget.getComponents(BorderLayout.NORTH));
		saveComponents(_dockingTarget.getComponents(BorderLayout.WEST));
		saveComponents(_dockingTarget.getComponents(BorderLayout.EAST));
		saveComponents(_dockingTarget.getComponents(BorderLayout.SOUTH));
		saveComponents(_dockingTarget.getComponents("Floating"));

		// the frame is set to its normal state while its bounds are saved
		if (explicit) {
			// The frame is put into its normal state so saveSize() records the unmaximized bounds.
			// FrameExtendedState keeps the maximized or iconified bits, and setExtendedState()
			// reapplies them at the next start.
			int bits = _frame.getExtendedState();
			_frame.setExtendedState(Frame.NORMAL);
			saveSize(_frame);
		    _ide.getProperties().putIntProperty("FrameExtendedState", bits);
			_frame.setExtendedState(bits);

            // save size of _desktop for later internal frame size adjusting
			saveSize(_desktop);
		}

		_ide.getMenu().saveSettings();
		// create hashtable of source files
                _ide.getProperties().putHashtableProperty("FilesOpen", _sourceWindows);
		// The order is front-most first, which is the order openWindows() expects.
		_ide.getProperties().putStringVectorProperty("FilesZOrder", getWindowZOrder());

		//Saves the file positions and the sizes so they can be replicated in following sessions.
		Hashtable filePositions = new Hashtable();
		addFilePositions(_sourceWindows, filePositions);
		addFilePositions(_resourceWindows, filePositions);
		_ide.getProperties().putHashtableProperty("FilePositions", filePositions);
	}
    
	/**
	 * Restore the main frame size and build the menu bar, toolbar and status bar.
	 */
    void restoreSettings() {
    	restoreSize(_frame);
        _desktop.setVisible(true);
        _desktop.addComponentListener(new IDEFrameSizeListener(this));

		// menu(MenuBar)
		JMenuBar menu = _ide.getMenu().createMenuBar();
        menu.setVisible(true);
        _frame.setJMenuBar(menu);

		// menu(ToolBar)
		JToolBar tool = _ide.getMenu().createToolBar();
		_ide.getHelp().setID(tool, "toolbar");
		tool.setFloatable(false);
		tool.setVisible(true);
		_frame.getContentPane().add(tool, "North");

        // status
		_status = new JTextField();
		_status.setEditable(false);
		_status.setBorder(BorderFactory.createLoweredBevelBorder());

        _status2 = new JTextField();
        _status2.setEditable(false);
        _status2.setBorder(BorderFactory.createLoweredBevelBorder());

        // box gives you horizontal orientation
		_statusBox = new Box(BoxLayout.X_AXIS);
        _statusBox.add(_status);
        _statusBox.add(_status2);

        _status2.setVisible(false);

		_frame.getContentPane().add(_statusBox, "South");
	}

	/**
	 * Restore location of a JDialog from IDE properties.
	 */
	void restoreDialogLocation(String name, JDialog dlg) {
		if (name == null)
			return;
		int x = _ide.getProperties().getIntProperty(name + "X");
		int y = _ide.getProperties().getIntProperty(name + "Y");
		// A location of 0,0 counts as never saved, so a dialog saved exactly at the top-left
		// corner is centred on the main frame the next time.
		if (x == 0 && y == 0) {
			// no saved location, so position it relative to the main frame
			dlg.setLocationRelativeTo(_frame);
		}
		else {
			dlg.setLocation(x, y);
		}
	}
    
	/**
	 * Save location of JDialog using IDE properties.
	 */
	void saveDialogLocation(String name, JDialog dlg) {
		if (name == null)
			return;
		Point p = dlg.getLocation();
		_ide.getProperties().putIntProperty(name + "X", p.x);
		_ide.getProperties().putIntProperty(name + "Y", p.y);
	}

	/**
	 * Restore the location and size of a JDialog.
	 */
	void restoreDialogLocationAndSize(String name, JDialog dlg) {
		if (name == null)
			return;
		dlg.setResizable(true);

		int x = _ide.getProperties().getIntProperty(name + "X");
		int y = _ide.getProperties().getIntProperty(name + "Y");
		int width = _ide.getProperties().getIntProperty(name + "Width");
		int height = _ide.getProperties().getIntProperty(name + "Height");

		if (x == 0 && y == 0) {
			dlg.setLocationRelativeTo(_frame);
		}
		else {
			dlg.setLocation(x, y);
		}
		// The size is applied only when both the width and the height were saved.
		if (width != 0 && height != 0) {
			dlg.setSize(width, height);
		}
	}

	/**
	 * Save the size and location of a JDialog.
	 */
	void saveDialogLocationAndSize(String name, JDialog dlg) {
		if (name == null)
		    return;

		Rectangle r = dlg.getBounds();

		_ide.getProperties().putIntProperty(name + "X", r.x);
		_ide.getProperties().putIntProperty(name + "Y", r.y);
		_ide.getProperties().putIntProperty(name + "Width", r.width);
		_ide.getProperties().putIntProperty(name + "Height", r.height);
    }

    boolean dismissPopup() {
		if (_popup == null)
		    return false;

		if (!_popup.isVisible())
		    return false;

		// The reference is dropped so a later call returns false until another popup is shown.
		_popup.setVisible(false);
		_popup = null;
		return true;
	}

	/**
	 * Show popup menu inside given component, kept within the screen.
	 *
	 * @param x, y - popup is at this location relative to given component
	 */
	void showPopup(JPopupMenu popup, WindowContents contents, Component parent, int x, int y) {
		if (popup == null)
		    return;

		// popups of internal frames are shown on the desktop
		Component frame = contents.getFrame();
		// Popups of internal frames are shown on the desktop, and the point is converted into the
		// desktop's coordinates below.
		if (frame instanceof IDEInternalFrame)
	    	frame = _desktop;

		Point p = new Point(x, y);
		SwingUtilities.convertPointToScreen(p, parent);
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		GraphicsDevice gd   = GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice();
		Insets insets = Toolkit.getDefaultToolkit().getScreenInsets(gd.getDefaultConfiguration());
		popup.pack();
		Dimension popupSize = popup.getPreferredSize();
		// Only the right and bottom insets are taken off the screen size; the left and top insets
		// are applied below as minimum coordinates. For example, on a 1280x1024 screen with a
		// 40-pixel bottom inset, a 200-pixel-high popup at y 900 gives 900 + 200 >= 984, so y
		// becomes 784.
		screenSize.width -= insets.right;
		screenSize.height -= insets.bottom;
		if (p.x + popupSize.width >= screenSize.width)
			p.x = screenSize.width - popupSize.width;
		if (p.y + popupSize.height >= screenSize.height) 
			p.y = screenSize.height - popupSize.height;
		// The left and top clamps come last, so a popup larger than the usable screen is pinned at
		// the top-left inset.
		if (p.x < insets.left)  
			p.x = insets.left;	
		if (p.y < insets.top)  
			p.y = insets.top;
		// The popup is kept so that dismissPopup() can hide it.
		_popup = popup;
		SwingUtilities.convertPointFromScreen(p, frame);
		_popup.show(frame, p.x, p.y);
		
		// request focus once the popup is shown
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				// The focus request runs after the show has finished; the popup may have been
				// dismissed by then, which leaves _popup null.
				if (_popup != null)
			    	_popup.requestFocus();
			}
		});
	}

	/**
	 * Remember all the source windows that were open when debug mode was
	 * entered so that those files won't be closed when debugging stops.
	 */
	void startDebugging() {
		// Both hashtables are used as sets of SourceContents, each entry mapping to itself, and
		// they are started afresh for every debug session.
		_filesOpenBeforeDebug = new Hashtable();
		_filesOpenedByDebug = new Hashtable();
		Enumeration e = _sourceWindows.elements();
		while (e.hasMoreElements()) {
			SourceContents s = (SourceContents) e.nextElement();
			_filesOpenBeforeDebug.put(s, s);
		}
	}

	/**
	 * Close debug windows and the unmodified source files that were opened by debugging.
	 */
	void stopDebugging() {
		// close the debug windows, but
        // first, remember the active content
		WindowContents active = _activeContents;
        // findContents() gives null for a debug window that is not open; closeWindow() then
        // throws, and the Throwable is swallowed so every name in the list is still tried.
        for (int i = 0; i < _debugWindowNames.size(); i++) {
				String name = _debugWindowNames.elementAt(i).toString();
				WindowContents contents = findContents(name);
				try {
		    	closeWindow(contents);
				}
				catch(Throwable th) {
				}
        }

        // If the active window was not a source window, the window stored in ActiveIDEWindow is
        // activated instead.
        if (!(active instanceof SourceContents)) {
                active = findContents(_ide.getProperties().getStringProperty("ActiveIDEWindow"));
                if (active != null) {
                        activateWindow(active);
                }
        }
		// Both settings default to true, so by default every unmodified file opened by debugging
		// is closed, the active one included.
		boolean activeToo = _ide.getProperties().getBoolProperty("DebugCloseActiveDebugOpenedSource", true);
		if (_ide.getProperties().getBoolProperty("DebugCloseDebugOpenedSource", true)) {
			Enumeration e = _sourceWindows.elements();
			while (e.hasMoreElements()) {
				SourceContents s = (SourceContents) e.nextElement();
				if (!activeToo && s == active)
					continue;
				// Files that were open before debugging stay open. Files opened by debugging are
				// closed only when they have no unsaved changes.
				if (_filesOpenBeforeDebug.get(s) != null) {
		   	    	; // was open before debugging
				}
				else	if (_filesOpenedByDebug.get(s) != null) {
                    		if (!s.isDirty()) {
			        			try {
                           			closeWindow(s);
			        			}
			        			catch(Throwable th) {
				    			}
                    		}
				}
			}
		}

		setSourceEditability();
	}

	/**
	 * Tell all source windows to adjust their read-only bits.
	 */
	private void setSourceEditability() {
		Enumeration e = _sourceWindows.elements();
		while (e.hasMoreElements()) {
	    	((SourceContents) e.nextElement()).setEditability();
		}
	}

	/**
	 * Clear all standard windows.
	 */
    void clearWindows() {
		for (int i = 0; i < _windowNames.size(); ++i) {
			try {
				clearWindow(_windowNames.elementAt(i).toString());
			}
			catch (IDEError e) {
				Util.logError(e);
			}
		}
	}

	boolean isDataWindow(String name) {
		return _dataWindows.contains(name);
	}

	private void updateWindow(String name) throws IDEError {
		WindowContents contents = findContents(name);
		if (contents == null)
		    return;

		contents.update();
	}

	private void clearWindow(String name) throws IDEError {
		WindowContents contents = findContents(name);
		if (contents == null)
		    return;

		contents.clear();
	}

	void redrawWindow(String name) throws IDEError {
		WindowContents contents = findContents(name);
		if (contents == null)
		    return;

		contents.redraw();
	}

	/**
	 * Gets fresh data and updates the memory stats and objects windows.
	 */
	void updateMemory() {
		// The cached memory statistics are cleared first so both windows read fresh data.
		try {
		    // drop cached memory statistics
		    _ide.getDebugAPI().clearMemStatsCache();
		    updateWindow("MemStats");
		    updateWindow("Objects");
		}
		catch (IDEError x) {
		}
	}

	/**
	 * Redraw all source windows.
	 */
	private void redrawSourceWindows() throws IDEError {
		Enumeration e = _sourceWindows.elements();
		while (e.hasMoreElements()) {
		    ((WindowContents) e.nextElement()).redraw();
		}
	}

	/**
	 * Mark instructions that have breakpoints.
	 */
	void updateBreaks() throws IDEError {
		redrawSourceWindows();
		redrawWindow("ByteCode");
		updateWindow("Breakpoints");
	}

	/**
	 * Redraw source windows to show bookmarks.
	 */
	void updateBookmarks() throws IDEError {
		redrawSourceWindows();
	}

	void updateData() throws IDEError {
		for (int i = 0; i < _dataWindows.size(); ++i) {
	    	updateWindow((String) _dataWindows.elementAt(i));
		}
	}

	void updateObjects() {
		ObjectsContents objects = (ObjectsContents) findContents("Objects");
		if (objects == null)
		    return;

		try {
		    objects.refresh();
		}
		catch (IDEError idee) {
		    _ide.error(idee);
		}
	}

	/**
	 * Move source windows to the current display location, opening one if needed.
	 * @return source contents found/opened for current active display location
	 */
	SourceContents updateSourceWindows(boolean programRan) throws IDEError {
		DebugAPI debugAPI = _ide.getDebugAPI();
		Object method = debugAPI.getDisplayMethod();
		if (method == null)
			return null;

		FileSource source = debugAPI.getSourceLines(debugAPI.getDisplayClass());
		if (source == null)
			return null;

		SourceContents found = null;
		// One is subtracted from the debug API's display line for moveToLine() and
		// openSourceWindow(); line 12 becomes 11.
		int line = debugAPI.getDisplayLine() - 1;
		Enumeration e = _sourceWindows.elements();
		while (e.hasMoreElements()) {
			SourceContents contents = (SourceContents) e.nextElement();
			if (contents.getSource() == source) {
		   		// source code window is already open; move arrow and return found
		    	contents.moveToLine(line);
                found = contents;
			}
			// If the program did not run, every source window is redrawn; if it ran, only the
			// previous and the new location are redrawn below.
			if (!programRan)
		    	contents.redraw();
		}

		if (found == null) {
			// open window based on location; make it current
			found = openSourceWindow(source, line);
			// Recorded so stopDebugging() can close it again.
			if (found != null)
				_filesOpenedByDebug.put(found, found);
		}

		// redraw the previously active source window and the new one
		if (programRan) {
			// The window that showed the earlier location is redrawn along with the new one.
			if (_previousActiveSource != null) _previousActiveSource.redraw();
			if (found != _previousActiveSource) found.redraw();
    		_previousActiveSource = found;
		}
		return found;
	}

	/**
	 * Update statics and byte code windows.
	 */
	void updateWhereFromActiveWindow() throws IDEError {
		updateWindow("Statics");
		updateWindow("ByteCode");
	}

	SourceContents updateDisplayLocation() throws IDEError {
		updateWhereFromActiveWindow();
		return updateSourceWindows(false);
	}

	/**
	 * Update all the windows on screen.
	 * <p>
	 * Windows that can be open in the non-debugger case are updated here, too.  Call clearWindows()
	 * upon exiting the debugger if you need to clear these windows.
	 *
	 * @see #clearWindows()
	 */
	void update(boolean programRan) throws IDEError {
		_frame.setVisible(true);

		// setLayoutFixed() is called on the docking target before any window is opened or updated.
		_dockingTarget.setLayoutFixed();

		WindowContents active = updateSourceWindows(programRan);
    	// An active ByteCode window keeps its place and is not replaced by the source window.
    	if (active != null && !(getActiveContents() instanceof ByteCodeContents)) {
			activateWindow(active);
		}

		updateData();

		for (int i = 0; i < _windowNames.size(); ++i) {
			String name = _windowNames.elementAt(i).toString();
	    	if (!isDataWindow(name)) {
				updateWindow(name);
	    	}
		}

		if (_ide.inDebugger()) {
			// bring the IDE to the front
			_ide.jumpToFront();

			// restore the main frame if it is iconified
			int bits = _frame.getExtendedState();
			if ((bits & Frame.ICONIFIED) != 0) {
				_frame.setExtendedState(bits & ~Frame.ICONIFIED);
			}

			for (int i = 0; i < _debugWindowNames.size(); ++i) {
				String name = _debugWindowNames.elementAt(i).toString();
				WindowContents contents = findContents(name);
				// Debug windows that were open at the end of the last debug session are reopened.
				if (contents == null && _ide.getProperties().getBoolProperty(name + "Open"))
					openNewWindow(name, name);
			}
	    	setSourceEditability();
		}

		// Done again because opening debug windows above activates each new window.
		if (active != null && !(getActiveContents() instanceof ByteCodeContents)) {
			// opening windows above may have changed the active window
			activateWindow(active);
		}
	}

	/**
	 * Make the current line visible in all source windows.
	 */
	void scrollSourceWindowsToCurrentLine() {
		// later, so Swing has adjusted the sizes first
		SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					Enumeration e = getSourceWindows();
					while (e.hasMoreElements()) {
						((SourceContents) e.nextElement()).ensureCurrentLineVisible();
					}
				}
			}
			);
	}

	/**
	 * Move focus to the given component later, unless focus is already inside the window
	 * of the given contents.
	 */
	void moveFocusTo(WindowContents w, Component c) {
			// don't move focus away from a table that is editing
		if (c instanceof JTable && ((JTable) c).isEditing())
		    return;

    	Component focusOwner = getFocusOwner();
    	Component windowFrame = w.getFrame();

    	// When focus is already inside the window of w, it is left where it is.
    	for (; focusOwner != null; focusOwner = focusOwner.getParent())
		{
			if (windowFrame == focusOwner) {
			    return;
        }
    	}
		// The focus request runs later on the event thread.
		SwingUtilities.invokeLater(new FocusChanger(c));
    }
    static class FocusChanger implements Runnable {
        private Component               _c;

        FocusChanger(Component c) {
		_c = c;
        }

        public void run() {
		_c.requestFocus();
        }
    }

	/**
	 * Remember the current focus owner, e.g. before a modal dialog is shown.
	 */
	void pushFocus() {
		Object c = getFocusOwner();
		// A placeholder is pushed when nothing has focus so pushes and pops stay paired;
		// popFocus() skips it.
		if (c == null) {
			c = new Object();
		}
		_focusStack.push(c);
	}

	/**
	 * Restore the focus remembered by pushFocus().
	 */
	void popFocus() {
		// Popping an empty stack throws EmptyStackException, so every popFocus() needs an earlier
		// pushFocus().
		Object c = _focusStack.pop();
		if (!(c instanceof Component)) {
			return;
		}
		((Component) c).requestFocus();
	}

	/**
	 * Return active AWT component.
	 */
	Component getFocusOwner() {
		return KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner();
    }

        void updateOnTimer() {
        // iterate over all frames
        for (int i = 0; i < _allFrames.size(); ++i) {
            WindowContents contents = ((IDEWindowContentHolder) _allFrames.elementAt(i)).getContents();
            if (contents != null)
                    contents.updateOnTimer();
        }

		WorkspaceContents.staticUpdateOnTimer();
	}

    /*
     * Reset the popup accelerators of all window contents.
     */
    void resetPopupAccelerators() {
    	for (int i = 0; i < _allFrames.size(); ++i)
    	{
			WindowContents contents = ((IDEWindowContentHolder) _allFrames.elementAt(i)).getContents();
			if (contents != null)
        			contents.resetPopupAccelerators();
    	}
    }

    /**
     * Orders window contents by their index in the desktop.
     */
    class IndexCompare implements Comparator {
		public int compare(Object o1, Object o2) {
	    	WindowContents w1 = (WindowContents) o1;
	    	WindowContents w2 = (WindowContents) o2;
	    	int x1 = _desktop.getIndexOf(w1.getFrame());
			int x2 = _desktop.getIndexOf(w2.getFrame());
			// Sorts ascending by layer index, front-most first; the indices are small, so the
			// subtraction cannot overflow.
			return x1 - x2;
		}
	   }

	/**
	 * Handles the main frame closing and activation.
	 */
	private static class IDEFrameListener extends WindowAdapter {
		private final WindowManager manager;

		private IDEFrameListener(WindowManager manager) {
			this.manager = manager;
		}

		public void windowClosing(WindowEvent e) {
			// Closing the main frame goes through menuFileExit().
			manager._ide.menuFileExit();
		}

		public void windowActivated(WindowEvent e) {
			manager._ide.checkForStaleFiles();
			manager.updateTitle();
		}
	}

	/**
	 * The internal frame listener is added in addFrame().
	 */
	private static class IDEInternalFrameListener extends InternalFrameAdapter implements InternalFrameListener, 
            ComponentListener {
		
		private final WindowManager manager;
		
		private IDEInternalFrameListener(WindowManager manager) {
			this.manager = manager;
		}
		
	    public void internalFrameClosed(InternalFrameEvent e) {
	        	IDEInternalFrame frame = (IDEInternalFrame) e.getSource();
	    }
	    public void internalFrameIconified(InternalFrameEvent e) {
	        	IDEInternalFrame frame = (IDEInternalFrame) e.getSource();
	    }
	    public void internalFrameDeIconified(InternalFrameEvent e) {
	        	IDEInternalFrame frame = (IDEInternalFrame) e.getSource();
	    }

	    /**
	     * Called when the frame is being closed.
	     */
	    public void internalFrameClosing(InternalFrameEvent e) {
	        	IDEInternalFrame frame = (IDEInternalFrame) e.getSource();

	            WindowContents contents = manager.handleContentClosing(frame);
	            if (contents == null)
	                return;

	            frame.clearContents();
				// The title entry is dropped only when the close went through.
				manager._windowTitles.remove(contents);
	    }
	    public void internalFrameActivated(InternalFrameEvent e) {
	        	IDEInternalFrame frame = (IDEInternalFrame) e.getSource();
	        	WindowContents contents = frame.getContents();
	        	if (contents == null)
					return;

	        	newSize(e);
	        	manager.windowActivated(contents);
				manager.updateTitle(contents);
	    }

	    public void newSize(AWTEvent e) {
	        IDEInternalFrame frame = (IDEInternalFrame) e.getSource();
	    	// Every move, resize, show or activation copies this frame's maximized state into
	    	// WindowsAreMaximized, so maximizing one frame maximizes all of them through
	    	// SetMaximized.
	    	manager.setWindowsMaximized(frame.isMaximum());
	    	WindowContents contents = frame.getContents();
	    	if (!(contents instanceof SourceContents))
	    		return;
	    	
	    	// All source windows save under the shared "Source" name, so the last one moved or
	    	// resized sets the bounds new source windows and other windows without saved bounds
	    	// start from.
	    	manager.saveSize(frame, "Source");
	    }
	    
	    public void componentMoved(ComponentEvent e) {
	        	newSize(e);
	    }

	    public void componentResized(ComponentEvent e) {
	        	newSize(e);

	        	IDEInternalFrame frame = (IDEInternalFrame)e.getSource();
	        	WindowContents contents = frame.getContents();
	        	if (contents == null)
					return;
	        	manager.updateTitle(contents);
				manager.updateTitle();
	    }
	    
	    public void componentShown(ComponentEvent e) {
	        	newSize(e);
	    }

	    /**
	     * Activate the most recent window if hiding the active one.
	     */
	    public void componentHidden(ComponentEvent e) {
	        	IDEInternalFrame frame = (IDEInternalFrame)e.getSource();
	        	WindowContents contents = frame.getContents();
	        	if (contents == null)
					return;
	        	manager._recentActives.remove(contents);
	        	// When the active window is hidden, the most recent other window is activated, if
	        	// there is one.
	        	if (contents == manager._activeContents && manager._recentActives.size() != 0)
			    manager.activateWindow((WindowContents)manager._recentActives.elementAt(0));
	    }
	}

	/**
	 * Scales internal frames and saved window bounds when the desktop is resized.
	 */
	private static class IDEFrameSizeListener extends ComponentAdapter {
		private final WindowManager manager;
		
		private IDEFrameSizeListener(WindowManager manager) {
			this.manager = manager;
		}
		
	    /**
	     * Scales a coordinate and rounds half up. 101 * 0.5 = 50.5 gives 51; 100 * 1.25 = 125
	     * stays 125.
	     */
	    private int newSize(int oldSize, double adjust) {
                adjust *= oldSize;
                int newSize = (int) adjust;
                adjust -= newSize;

                // round to the nearest pixel
	        if (adjust >= .5)
				newSize++;

                return newSize;
        }
        private Rectangle adjustBounds(Rectangle bounds, double xAdjust, double yAdjust) {
	    	bounds.x = newSize(bounds.x, xAdjust);
	    	bounds.y = newSize(bounds.y, yAdjust);
	    	bounds.width = newSize(bounds.width, xAdjust);
            bounds.height = newSize(bounds.height, yAdjust);

            // Scaling a small window down can truncate a side to 0, so each side is kept at least
            // 1 pixel.
            if (bounds.width == 0)
                    bounds.width = 1;

            if (bounds.height == 0)
                    bounds.height = 1;

	    	return bounds;
        }
        public void componentResized(ComponentEvent e) {

            // initialise the last known desktop size
            if (manager._frameSize == null) {
                // Without a saved desktop size the current size is used, so the first resize has a
                // ratio of 1.0 and moves nothing. With a "Desktop" size saved by saveSettings(),
                // frames restored from that session are scaled to the current desktop.
                if (manager._ide.getProperties().getIntProperty("DesktopWidth") == 0) {
                        manager._frameSize = manager._desktop.getSize();
	    	}
                else {
                        manager._frameSize = manager.getBounds("Desktop").getSize();
                }
            }

            // ignore degenerate sizes
            Dimension oldFrameSize = manager._frameSize;
			manager._frameSize = e.getComponent().getSize();

            // Sizes under 5 pixels are ignored and _frameSize keeps the previous size, so the next
            // usable resize is scaled from the last usable size and not from a near-zero one.
            if (manager._frameSize.width < 5 || manager._frameSize.height < 5) {
                manager._frameSize = oldFrameSize;
                return;
        	}

	    // Ratio of new to old desktop size. Going from 800 to 1000 wide gives 1.25, so a frame at
	    // x 100 with width 400 moves to x 125 with width 500.
	    double xAdjust = ((double) manager._frameSize.width) / oldFrameSize.width;
	    double yAdjust = ((double) manager._frameSize.height) / oldFrameSize.height;

            // scale internal frames to the new desktop size
            Component[] frames = manager._desktop.getComponents();
            for (int i = 0; i < frames.length; ++i) {
		        JInternalFrame frame;
				if (frames[i] instanceof JInternalFrame.JDesktopIcon) {
			    	JInternalFrame.JDesktopIcon icon = (JInternalFrame.JDesktopIcon) frames[i];
			        Rectangle bounds = icon.getBounds();
	                	// Icons sit along the desktop's bottom edge, so they are shifted by the
	                	// height change instead of scaled and keep the same distance from that
	                	// edge.
	                	bounds.y += manager._frameSize.height - oldFrameSize.height;
			        icon.setBounds(bounds);
					frame = icon.getInternalFrame();
				}
		        else
	            if (frames[i] instanceof JInternalFrame)
		        	frame = (JInternalFrame) frames[i];
		        else
		            continue;

				// For a maximized frame the normal bounds are scaled instead, so unmaximizing
				// later gives a size in proportion to the new desktop.
				if (frame.isMaximum()) {
			    	Rectangle bounds = adjustBounds(frame.getNormalBounds(), xAdjust, yAdjust);
				    frame.setNormalBounds(bounds);
                }
				else {
		    		// Iconified frames are deiconified while their bounds are scaled and returned
		    		// to their earlier state afterwards, as saveSize() does.
		    		boolean wasIcon = manager.setIcon(frame, false);

			    	Rectangle bounds = adjustBounds(frame.getBounds(), xAdjust, yAdjust);
                    frame.setBounds(bounds);

			    	manager.setIcon(frame, wasIcon);
				}
		    }

			// scale saved bounds of undocked windows
		for (int i = 0; i < manager._windowNames.size(); ++i)
		{
	        String name = manager._windowNames.elementAt(i).toString();
	    	// Only windows that have saved bounds and are not docked get their stored bounds
	    	// scaled, so they reopen in proportion to the new desktop.
	    	if (manager._ide.getProperties().getIntProperty(name + "Width") != 0 &&
	    	        !manager.isDocking(name)) {
				manager.setBounds(name, adjustBounds(manager.getBounds(name), xAdjust, yAdjust));
	            	}
        	}
    	}
	    /**
	     * Showing the desktop is handled as a resize.
	     */
	    public void componentShown(ComponentEvent e){
			componentResized(e);
	    }
	}
}
