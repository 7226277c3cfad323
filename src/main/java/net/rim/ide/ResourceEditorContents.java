/*
 * Hosts a tabbed editor for one resource bundle, with one ResourceContents table per rrc file, or
 * a single header table when the bundle has no rrc files, plus a toolbar and a properties dialog.
 * setIDEResourceBundle compiles the bundle into the rrc list. refreshAllTables then reuses or
 * creates a table per file, keyed by the tab title from getFriendlyAbbreviation, and rebuilds the
 * tabs in sorted order with the root tab first. The tabbed pane and _contents are kept
 * index-aligned, so a title found in the pane maps straight to its contents. Saving, staleness
 * checks and closing walk the header followed by the rrc files. KeyFinder validates keys across
 * workspace projects under a Progress dialog, and GeneralProperties writes package, versioning
 * locale, drag-and-drop template and IDE flags back to the header and the IDE properties.
 */
package net.rim.ide;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ConcurrentModificationException;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Locale;
import java.util.TreeMap;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * A tabbed resource editor that shows one grid-type table per resource
 * file (.rrh header and its .rrc files) of a resource bundle.
 */
class ResourceEditorContents extends TabbedContents
{
	/**
	 * Set by setIDEResourceBundle; save, checkIfStale, close and refreshAllTables dereference it
	 * without a null check, so that setter must run before them.
	 */
	private IDEResourceBundle _resourceBundle;
	/**
	 * Name of the placeholder tab the constructor adds before any resource file has been loaded.
	 */
	private static final String INTRO = "LanguageResourceIntroTab";
    /**
     * Prefix matched and re-added around the header's package declaration by GeneralProperties;
     * the trailing space is part of the match.
     */
    private static final String PACKAGE = "package ";
    static final String HEADER_KEY = "!!HEADER!!";
	protected IDE _ide;
	protected Container _frame;
	private String _rrhFileName;
    private String _rrhPath;
    /**
     * Static, so one clip is shared by every editor instance; copy() stores a Hashtable of lines
     * here when copy-all is on.
     */
    static Object _clip;
	private Point  _pointScrolledTo;
	
	/**
	 * Row and column last recorded by setSelectedCell for the selected tab; a deselection leaves
	 * the previous values in place.
	 */
	private int _selectedRow;
	private int _selectedColumn;
	
	private JButton _propButton = null;
	private JButton _markAllButton = null;
	private JButton _validateResources = null;
	private JButton _updateResources = null;
	private JPanel _toolBar = null;
	/**
	 * Re-entry guard for checkIfStale; it is cleared in that method's finally block, even on early
	 * return.
	 */
	private boolean _beingAltered; 
	
	/**
	 * Makes close() run at most once until activated() clears it again.
	 */
	private boolean _isClosing = false;
	/**
	 * When true, tabSelected re-sorts the newly selected table by the column stored under that
	 * table's name.
	 */
	private boolean _doSort = true;

	/**
	 * Rrc count recorded at the last compile or check; checkFilesSize compares against it. For
	 * example, a recorded 3 and a current 4 trigger regenerateTabs, while a recorded 0 never does.
	 */
	private int _originalRRCSize;

	/**
	 * Filled by IDEResourceCompiler.compileBundle and used in its order to build tabs; the header
	 * is not in it, so save and checkIfStale prepend the header to a clone.
	 */
	private Vector _rrcFiles = new Vector();
	
    public void finalize() throws Throwable {
        super.finalize();
    }

    public ResourceEditorContents(Container frame, IDE ide)
	{
		super(frame, ide);
		_ide = ide;
		createOptionBar(ide);
		_frame = frame;
		super.addTab(INTRO, new BlankPage(this, frame, ide));
	}
	
	IDEResourceBundle getResourceBundle()
	{
		return _resourceBundle;
	}

	/**
	 * Gets the rrc file <code>Vector</code> associated with this 
	 * resource editor.
	 * @return Vector - contains rrc files.
	 * 
	 */
	Vector getRRCFiles()
	{
		return _rrcFiles;
	}
	
	/**
	 * Sorts every ResourceContents tab by the given column, skipping placeholder pages, and then
	 * calls the inherited update().
	 */
	void sortTables(int column)
	{
		Vector v = _contents;

		int size = v.size();
		
		for(int i = 0; i < size; ++i)
		{
			WindowContents wc = (WindowContents)v.elementAt(i);
			if (!(wc instanceof ResourceContents))
			{
				continue;
			}
			ResourceContents rc = (ResourceContents)wc;
			rc.sortTable(column);
		}
		
		update();
	}

	boolean doSort()
	{
		return _doSort;	
	}
	
	/**
	 * Controls whether tabSelected applies the stored sort column when a tab is selected.
	 */
	void canSort(boolean canSort)
	{
		_doSort = canSort;	
	}

	
	/**
	 * Sets the resource bundle, then generates its resources and tabs.
	 * @throws IDEError
	 */
	void setIDEResourceBundle(IDEResourceBundle bundle) throws IDEError
	{
		// Order matters: the header path and the bundle must be stored before generateAllResources
		// compiles them. checkIfStale then reloads files or regenerates tabs if anything on disk
		// differs.
		_resourceBundle = bundle;
		_rrhPath = bundle.getHeaderPath();
		generateAllResources();
		checkIfStale();
    }
	
	/**
	 * Builds new buttons and a new panel on every call, which lets updateOptionBar swap the
	 * toolbar after the translator-mode setting changes.
	 */
	private void createOptionBar(final IDE ide) 
	{
		_propButton = ide.makeButton("ResourceOption");
		_propButton.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					// The properties dialog opens only over a real resource table, not over the
					// placeholder page.
					WindowContents wc = getSelectedContents();
					if (!(wc instanceof ResourceContents))
					{
						return;
					}
					GeneralProperties gp 
						= new GeneralProperties(ResourceEditorContents.this, ide, true);
					gp.show();
				}
			});
		
		_markAllButton = ide.makeButton("ResourceMarkAll");
		_markAllButton.addActionListener(new ActionListener()
			{
			public void actionPerformed(ActionEvent e)
			{
				// After confirmation, updates every version hash in the currently selected table.
				if(_ide.askYesNo("QuestionUpdateAllVersionHashes"))
					getSelectedResourceContents().updateAllVersions();
			}
			});
		
		_validateResources = ide.makeButton("ResourceValidate");
		_validateResources.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					if(_ide.askYesNo("QuestionValidateResourceKeys"))
					findResourceKeys();
				}
			});
		
		_updateResources = ide.makeButton("ResourceUpdate");
		_updateResources.addActionListener(new ActionListener()
			{
			public void actionPerformed(ActionEvent e)
			{
				if(_ide.askYesNo("QuestionUpdateResourceKeys"))
				updateResourceFile();
			}
			});
		
		FlowLayout flow = new FlowLayout(FlowLayout.LEFT);
		flow.setHgap(0);
		flow.setVgap(0);
		
		JPanel bar = new JPanel(flow);
		JToolBar toolbar = new JToolBar(JToolBar.HORIZONTAL);
		toolbar.setFloatable(false);
		toolbar.add(_propButton);
		// Translator mode shows the mark-all button; otherwise the key-validation button is shown
		// in its place.
		if(isTranslatorMode())
			toolbar.add(_markAllButton);
		else
			toolbar.add(_validateResources);
		bar.add(toolbar);
		
		_toolBar = bar;
		// The toolbar sits above the tabs in the inherited panel's north region.
		_panel.add(bar, BorderLayout.NORTH);
	}
	
	/**
	 * Merges the bundle's original resource into the selected file. It needs that file to be
	 * editable, checking it out if required, and needs an original resource to exist; otherwise it
	 * does nothing. The file is marked changed so a later save writes it.
	 */
	void updateResourceFile()
	{
		ResourceFile rFile = getSelectedResourceContents().getResourceFile();
		if (!triggerCheckout(rFile))
		{
			return;
		}
		
		ResourceFile origFile = null;
		if (_resourceBundle != null)
	        origFile = _resourceBundle.getOriginalResource();
		
		if (origFile == null) 
		{
			return;
		}
		
		_ide.updateResourceFile(rFile, origFile);
		rFile.setChanged(true);
		getSelectedResourceContents().refresh();
	}

	void findResourceKeys()
	{
		findResourceKey(null);
	}

	/**
	 * A null key validates every key of the bundle across all workspace projects; a non-null key
	 * checks only that key. The work runs inside a Progress dialog, and any IDEError is reported
	 * rather than thrown.
	 */
	void findResourceKey(String key)
	{
		WorkspaceFilesContents wfc = WorkspaceContents.getFilesContents();
		Vector projectList = wfc.getProjects();
		KeyFinder finder = new KeyFinder(wfc, projectList);
		finder.findKey(key);
		
		try
		{
			new Progress(_ide, 
					Util.subst(_ide.getResource("ResourceFinderTitle"), finder.getName()), 
					finder, true).run();
		}
		catch (IDEError ide)
		{
			_ide.error(ide);
		}
	}
	
	/**
	 * Runs as a ProgressRunnable with two modes chosen by _singleKey: validate one key, or scan
	 * every project for the bundle's unused keys and print them to an output window.
	 */
	class KeyFinder implements ProgressRunnable
	{
		boolean _cancel;
		Vector _projectList;
		WorkspaceFilesContents _wfc;
		String _bundleName;
		String _singleKey;
		ResourceExaminer _ex;
		Vector _unusedKeys;
		OutputMessages _messages;

		/**
		 * Resolves the bundle name from the header file once, so both modes search under the same
		 * name.
		 */
		KeyFinder(WorkspaceFilesContents wfc, Vector projectList)
		{
			_wfc = wfc;
			_projectList = projectList;
			ResourceFile rrhFile = _resourceBundle.getResourceHeader();
			_ex = new ResourceExaminer(_ide);
			_bundleName = _ex.getResourceName(rrhFile);
		}
		
		void findKey(String key)
		{
			_singleKey = key;
		}
		
		/**
		 * With strict searching on, the single key is rewritten by getStrictMatchingString using
		 * the bundle name before it is validated.
		 */
		public void run(Progress progress) throws IDEError
		{
			boolean strictSearching = _ide.getProperties().getBoolProperty("GeneralPropertiesCheckStrictSearchingMode");
			if (_singleKey != null)
			{
				progress.setProgress(1, -1);
				if (strictSearching)
				{
					_singleKey = ResourceExaminer.getStrictMatchingString(_bundleName, _singleKey);
				}
				_ex.validateSingleKey(_singleKey);
				progress.done();
				return;
			}
			
			// Otherwise, validate all keys of the bundle in every project.
			clearMessages();
			// clearMessages must run first, because printResults writes to the _messages window it
			// selects.
			int size = _projectList.size();
			for (int i = 0; i < size; i++)
			{
				WorkspaceProjectNode pn = (WorkspaceProjectNode)_projectList.elementAt(i);
				// Cancellation is checked before each project; after a break, the unused keys from
				// the projects already scanned are still printed.
				if(_cancel)
				{
					break;
				}
				progress.setProgress(i, size);
				_ex.validateResourceKeysInProject(_wfc, pn, _bundleName, strictSearching);
			}
			_ex.printOutUnusedResourceKeysInProjects();
			_unusedKeys = _ex.getUnusedKeys(_bundleName);
			printResults();
			
			progress.done();
		}
		
		public void stop()
		{
			_cancel = true;
		}
		
		Vector getUnusedKeys()
		{
			return _unusedKeys;
		}
		

		String getName()
		{
			return _bundleName;
		}
		
		/**
		 * Prints either an all-in-use line, or a bundle header line followed by the sorted unused
		 * keys. Null entries and the two application description/title keys are skipped. For
		 * example, unused keys {B, APPLICATION_TITLE, A} print the header, then A and B. If only
		 * the skipped keys remain, the header is printed with nothing under it.
		 */
		void printResults()
		{
			int size = _unusedKeys.size();
			
			if(size < 1)
			{
				_messages.addLine(
						Util.subst(_ide.getResource("ResourceFindAllInUse"), 
								_bundleName));
				return;
			}
			
			_messages.addLine(
					Util.subst(_ide.getResource("ResourceFindBundle"), _bundleName));
			String searchStr = null;
			Util.stringSort(_unusedKeys);
			for (int i = 0; i < size; i++)
			{
				searchStr = (String) _unusedKeys.elementAt(i);
				if (searchStr == null || searchStr.equals("APPLICATION_DESCRIPTION")
							|| searchStr.equals("APPLICATION_TITLE"))
				{
					continue;
				}
				_messages.addLine((String) _unusedKeys.elementAt(i));
			}
		}
		
		  /**
		   * Picks output window 2 to 4, keeping the IDE's current index when it lies in range.
		   * invokeAndWait runs the window work on the Swing event thread and blocks until it
		   * finishes, so old output is cleared before any results are added. Any failure,
		   * including a call made from the event thread itself, is only logged.
		   */
		  public void clearMessages()
		  {
			  int index = _ide.getOutputIndex();
			  // only output windows 2 to 4 are used, otherwise fall back to 2
			  if (index < 2 || index > 4)
			  {
				  index = 2;
			  }
			  _messages = _ide.getOutputMessages(index);
			  
			  // Final copy of the index so the anonymous Runnable can read it.
			  final int fi = index;
			  try
			  {
				  SwingUtilities.invokeAndWait(new Runnable()
					  {
						  public void run()
						  {
							  _ide.getWindowManager().openWindow("Output");
							  _ide.setOutputIndex(fi);
							  _messages.clearOutput();
						  }
					  });
			  }
			  catch (Throwable oops)
			  {
				  Util.logError(oops);
			  }
		  }	
	}
	
	/**
	 * Replaces the old toolbar with a freshly built one, lays the frame out again, and refreshes
	 * the tables without reloading their line caches.
	 */
	void updateOptionBar()
	{
			_panel.remove(_toolBar);
			createOptionBar(_ide);
			_frame.doLayout();
			_frame.validate();

			refreshAllTables(false);
	}
	
	/**
	 * Returns whether the file can be edited, attempting an automatic checkout first when it
	 * cannot. Editability is recomputed before and after the checkout so the answer reflects the
	 * file's current state. A null file yields false.
	 */
	static boolean triggerCheckout(ResourceFile rFile)
	{
		if (rFile == null)
		{
			return false;
		}
		rFile.setEditability();
		if (rFile.canEdit())
		{
			return true;
		}
		rFile.autoCheckout();
		rFile.setEditability();
		return rFile.canEdit();
	}

	boolean isTranslatorMode()
	{
		return _ide.getProperties().getBoolProperty("GeneralPropertiesCheckTranslatorMode", false);
	}
	
	Point getPointScrolledTo()
	{
		return _pointScrolledTo;
	}
	
	void setPointScrolledTo(Point p)
	{
		_pointScrolledTo = p;
	}

	boolean _isSavingCell = false;
	/**
	 * Records the cell only when both indexes are non-negative and rc is the selected tab;
	 * selections reported by other tabs are ignored.
	 */
	void setSelectedCell(ResourceContents rc, int row, int col)
	{
        //if we're deselecting a cell
        if (row < 0 || col < 0)
            return;

		ResourceContents selected = getSelectedResourceContents();

		//Only save cell selection if we've selected the same tab.
		if (rc == null ||  selected == null || !rc.equals(selected))
        {
            return;
        }
        if (_isSavingCell)
        {
			return;
		}
		
		_isSavingCell  = true;
		_selectedRow = row;
		_selectedColumn = col;
		_isSavingCell  = false;
	}
	
	int getSelectedRow()
	{
		return _selectedRow;
	}
	
	int getSelectedColumn()
	{
		return _selectedColumn;
	}
	
	/**
	 * Maps a file to its tab title through the locale in its name, then selects that tab.
	 */
	void setActiveTab(File f)
	{
		setActiveTab(getFriendlyAbbreviation(_ide, f));

	}
	
	/**
	 * Null or unknown titles leave the selection unchanged.
	 */
	void setActiveTab(String tabName)
	{
		if (tabName == null)
		{
			return;
		}
		int index = _tabbedPane.indexOfTab(tabName);
		if (index == -1)
		{
			return;
		}
		_tabbedPane.setSelectedIndex(index);
	}

	/**
	 * Retrieves the ResourceLine from the clipboard
	 */
	Object getFromClipboard()
	{
		return _clip;
	}
	
	/**
	 * Sets a ResourceLine in the clipboard.
	 * Package access.
	 * @param o - A line containing a key/value pair.
	 */
	void setInClipboard(Object o)
	{
		_clip = o;
	}
	
	boolean isOriginalLocaleSet()
	{
		// Without a bundle, no original locale can be set.
		if (_resourceBundle==null)
		{
			return false;
		}
		return _resourceBundle.isOriginalLocaleSet();
	}

    /**
     * Updates the windows title.
     */
    void updateTitle()
    {
		ResourceContents rc = getSelectedResourceContents();
		if (rc == null)
		{
			return;
		}

        ResourceFile rf = rc.getResourceFile();
        
        if (rf == null)
        {
			return;
		}
		
        String fileName = rf.getFilePath();
        
		String changed = rf.hasChanged() ? _ide.getResource("TitleModifiedIndicator") : "";
		if (!ResourceContents.canEdit(rf))
 		{
			changed = _ide.getResource("TitleReadOnlyIndicator");
		}
		
		String title = Util.subst(_ide.getResource("TitleResourceEditor"), 
								fileName, changed);
		
        _ide.setCurrentFileName(title);
        _ide.getWindowManager().setTitle(this, title);
    }
    
	void setTitle(String name)
	{
		// A null name is ignored; otherwise the title is rebuilt from the selected file, not from
		// the stored name.
		if (name == null)
        {
            return;
        }
		_rrhFileName = name;
        updateTitle();
    }

	/**
	 * Returns the header path stored by setIDEResourceBundle.
	 */
	String getName()
	{
		return _rrhPath;
	}
	
	void activated()
	{
		super.activated();
        updateTitle();
        // Clearing the flag lets close() act again after the window has been reactivated.
        _isClosing = false;
	}

	/**
	 * With no selection (index -1), a fresh BlankPage is returned on every call, so callers always
	 * receive a non-null page.
	 */
	protected WindowContents getSelectedContents()
	{
		int selected = _tabbedPane.getSelectedIndex();
		WindowContents wc = null;
		//without a valid selection an empty WindowContents (blank page) is returned.
		int numContents = _contents.size();
		if ((selected >= 0) && (selected <= numContents))
		{
			wc = (WindowContents)_contents.elementAt(_tabbedPane.getSelectedIndex()); 
		} 
		else
		{
			wc = new BlankPage(this, _frame, _ide);
		}        

		return wc;
	}
    
    /**
     * Returns null when the selected page is a placeholder rather than a resource table.
     */
    ResourceContents getSelectedResourceContents()
    {
        WindowContents wc = getSelectedContents();
        if (!(wc instanceof ResourceContents)) 
        {
            return null;
        }
        return (ResourceContents) wc;
    }
    
    void redraw() throws IDEError
    {
    	Vector rcList = getResourceContents();
    	int size = rcList.size();
    	for (int i = 0; i < size; i++)
    	{
    		((ResourceContents)rcList.elementAt(i)).redraw();
    	}
    }
    
    /**
     * Looks up each rrc file's tab by its title; files without a tab are skipped. The header is
     * not in _rrcFiles, so a header-only tab is never returned here.
     */
    Vector getResourceContents()
    {
    	int size = _rrcFiles.size();
    	Vector rcList = new Vector(size);
    	String tabName;
    	ResourceContents rc = null;
    	for (int i = 0; i < size; i++)
    	{
    		tabName = getFriendlyAbbreviation(_ide, (ResourceFile)_rrcFiles.elementAt(i));
    		rc = getTabContents(tabName);
    		if (rc != null)
    		{
    	 		rcList.add(rc);
    		}
    	}	
    	return rcList;
    }
    
    // Placeholder contents for tabs that show no resource file.
	static class BlankPage extends WindowContents
	{
		private final ResourceEditorContents _editor;
		
		BlankPage(ResourceEditorContents editor, Container frame, IDE ide)
		{
			super(frame, ide);
			_editor = editor;
		}
		void activated()
		{
			/* do nothing... */
		}
	}
	
    /**
     * Appends to _contents and the pane together, so the index of a tab and the index of its
     * contents stay equal; getTabContents and removeTab depend on this.
     */
    protected void addTab(String name, WindowContents wc)
	{
		_contents.add(wc);
        _tabbedPane.add(name, wc.getPanel());
        assertInSync();
	}
	
    void assertInSync()
    {
        if (_tabbedPane.getTabCount() != _contents.size())
        {
            String errMsg = "Error: Tabbed pane != contents size:" 
                                + _tabbedPane.getTabCount() + "!=" + _contents.size();
            Util.logError(new Exception(errMsg));
        }
    }

    /**
     * After the contents have changed we need to re-order the tabs so they match 
     * the sort 
     */
    protected void addTabsInOrder(TreeMap sortedTabs)
    {
        if (sortedTabs == null)
        {
            return;
        }
        
        String tabName = null;
        ResourceContents rc = null;
        
        //remember the current tab, we'll need to restore selection
        int selected = _tabbedPane.getSelectedIndex();
        String tabTitle = null;
        // Only a selection beyond the first tab is remembered. For example, if "fr" was at index
        // 2, it is reselected at whatever index it lands on after the rebuild.
        if (selected > 0)
        {
            tabTitle = _tabbedPane.getTitleAt(selected);
        }
        
        //never remove a selected tab.
        tabSelected(0);
        
        _tabbedPane.removeAll();
        _contents.clear();
        int numTabs = sortedTabs.size();
        
        //Add root tab first.
		String rootTab = _ide.getResource("ResourceEditorContentsTabRoot");
        // The root tab is looked up by its localized title, the same string
        // getFriendlyAbbreviation returns for a file with an empty locale.
        rc = (ResourceContents)sortedTabs.remove(rootTab);
        if (rc != null)
        {
        	addTab(rootTab, rc);
        }

        Iterator iter = sortedTabs.keySet().iterator();
       
        
        while (iter.hasNext())
        {
            tabName = (String)iter.next();
            rc = (ResourceContents)sortedTabs.get(tabName);
            addTab(tabName, rc);
        }
        
        if (tabTitle != null)
        {
            int index = _tabbedPane.indexOfTab(tabTitle);
            if (index != -1)
            {
                tabSelected(index);
            }
        }
    }
	    

    /**
     * Callback whe a tab is selected
     * @param index the index of the new tab selected
     */
	void tabSelected(int index)
	{
		//first update the global prefs so that they'll be set correctly for this tab
        String name = _ide.getWindowManager().getName(this);
		saveSettings(name);
		restoreSettings(name);
		
		int currentTab = getSelectedIndex();
		int tabs = _tabbedPane.getTabCount();
		
		if (index > tabs - 1 || index < 0)
		{
				return;
		}
		_tabbedPane.setSelectedIndex(index);
		ResourceContents rc = getSelectedResourceContents();
		//rc is null if the selected tab is not a ResourceContents
		if (rc == null)
		{
		    return;
		}
		
		if (doSort())
		{
			String rcName = _ide.getWindowManager().getName(rc);
			int col = _ide.getProperties().getIntProperty(rcName + "ResourceEditorSortColumn");
			rc.sortTable(col);
		}

		updateTitle();
		rc.gainingFocus();
	}
  
    /**
    * Restores the settings of all contained WindowContents and the
    * selected tab.
    * @param name the name of the window
    */
   void restoreSettings(String name)
   {
       
    // Each contained page restores itself first; then the tab index saved under the window name
    // plus "Selection" is applied if it is below the tab count.
    for (int i = 0; i < _contents.size(); i++)  
    {
        ((WindowContents)_contents.elementAt(i)).restoreSettings(name);
    }
    
    int index =  _ide.getProperties().getIntProperty(name + "Selection");
    if (index < _tabbedPane.getTabCount())
    {
        _tabbedPane.setSelectedIndex(index);
    }
   }
   
	/**
	 * Closing prompts for each changed file; a declined prompt makes the result false.
	 */
	boolean prepareForClosing(boolean multiSave)
	{
		return save(true, multiSave);
	}
	
	/**
	 * Saves without prompting.
	 */
	boolean save(boolean explicit)
	{
		return save(false, explicit);        
	}
	
	/**
	 * Saves the rrh file and all rrc files associated with the containing resource bundle.
	 *
     * @param doPrompt if resource is dirty, prompt to save?
	 * @param explicit whether the save was requested explicitly
     */
	boolean save(boolean doPrompt, boolean explicit)
	{
		Vector saveErrors = new Vector();
		boolean retVal = true;
		
    	ResourceFile rrhFile = _resourceBundle.getResourceHeader();

        Vector rFiles = (Vector) getRRCFiles().clone();
        
        rFiles.insertElementAt(rrhFile, 0);
        
    	if (explicit)
    	{
			//sync contents and underlying ResourceFile, then save.
			prepareDisplayedResourceContentsForSave();
    	} 
		
        int size = rFiles.size();
        
    	for (int i = 0; i < size; i++)
    	{
    		ResourceFile rFile = (ResourceFile) rFiles.elementAt(i);
          	if (rFile == null || !rFile.exists() || !rFile.getIsRealFile()
				 || !rFile.hasChanged())
    		{
    			continue;
    		}
    		try
    		{
                if (doPrompt)
                {
                    if (rFile.promptForSave(explicit))
                    {
                        // After an accepted prompt the file is marked closed and unchanged, and
                        // the displayed table is synced again.
                        rFile.setIsOpen(false);
                        rFile.setChanged(false);
                        prepareDisplayedResourceContentsForSave();
                    }
                    else
                    {
                        //the user asked not to save so
                        retVal = false;
                    }
                }
                else
                {
                    rFile.save(explicit);
                }
				
				if (explicit)
				{
					rFile.setChanged(false);
				}
    		}
			catch (IDEError e)
			{
				saveErrors.add(e);
			}
    	}
		
		//Report all saving errors at once.
		size = saveErrors.size();
		for (int i = 0; i < size; i++)
		{
			_ide.error((IDEError)saveErrors.elementAt(i));
		}
    	return retVal;
	}

    /**
     * When saving, the displayed ResourceContents must be prepared to
     * write to disk.
     */
    void prepareDisplayedResourceContentsForSave()
    {
        ResourceContents rc = getSelectedResourceContents();
        
        if (rc != null)
        {
			rc.prepareForSave();
        }
    }
 
	/**
	 * Checks all resourceFiles related to this resource editor. (This includes
	 * not only the .rrh file, but all subsequent rrc file tabs.) Also checks
	 * if the rrh file has been removed. If so, close all tabs and re-open.
	 *
	 * @throws IDEError
	 */
	void checkIfStale() throws IDEError
	{
		if (_beingAltered)
		{
			return;
		}
		try
		{
			_beingAltered = true;

			Vector toAdd = new Vector();

			Vector files;

			ResourceFile rrhFile = _resourceBundle.getResourceHeader();
			// Cloned so the loop is unaffected if the rrc list changes while files are reloaded.
			files = (Vector) getRRCFiles().clone();

			//Clone files, then add rrhFile to beginning.
			files.insertElementAt(rrhFile, 0);

			boolean isStale = false;
			int size = files.size();
			for (int i = 0; i < size; i++)
			{
				ResourceFile rf = (ResourceFile) files.elementAt(i);
				if (rf == null)
				{
					continue;
				}
				isStale = rf.checkIfStale();
				if (isStale)
				{
					rf.reloadSourceLines();
					refreshLineCache(rf);
					if (!rf.getIsRealFile())
					{
						close();
						return;
					}
					rf.clearDirty();
				}
				//if the rrh file was added or removed(gotta reopen our tabs)
				if (rf.needsReloading())
				{
					rf.needsReloading(false);
					regenerateTabs();
					return;
				}
			}

			//refreshAllTables is not forced.
			refreshAllTables(false);
			checkFilesSize();
		}
		catch (ConcurrentModificationException cme)
		{
			_ide.error(cme.toString());
		}
		finally
		{
			_beingAltered = false;
		}
	}

    /**
     * Closes the window and detaches the header and every rrc file from the IDE; the guard keeps
     * repeated calls from doing this twice.
     */
    void close()
    {
        if (_isClosing)
        {
            return;
        }
        _isClosing = true;
		_ide.getWindowManager().closeWindow(this);
		ResourceFile rrhFile = _resourceBundle.getResourceHeader();
		rrhFile.removeFromIDE();
		Vector rrcFiles = getRRCFiles();
		int count = rrcFiles.size();
		for (int i = 0; i < count; i++)
		{
			((ResourceFile)rrcFiles.elementAt(i)).removeFromIDE();
		}
    }
    
    /**
     * Clears the IDE's current file name before the base class finishes closing.
     */
    void closing()
    {
		_ide.setCurrentFileName(null);
		super.closing();
	}
	
	/**
	 * Generate the rrc files and tabs associated with this resource editor. 
	 *
	 * @throws IDEError
	 */
	private void generateAllResources() throws IDEError
	{	
		ResourceFile rrhFile = null;
		
		// compile the bundle, collecting its rrc files.
		getRRCFiles().clear();
		rrhFile = 
			IDEResourceCompiler.compileBundle(_ide,
											  _resourceBundle,
											  getRRCFiles());
	
		setFilesSize();
		refreshAllTables(true);
		
		int index = _tabbedPane.getSelectedIndex();
		if (index > _tabbedPane.getTabCount() || index < 0)
		{
			tabSelected(0);
		}
		else
		{
			tabSelected(index);
		}
	}

	/**
	 * Regenerate the rrc files and tabs associated with this resource editor. 
	 *
	 * Closes the current tabs and reopens the header file.
	 */
	private void regenerateTabs()
	{
		try
		{
			close();
			removeAll();
			String path = _resourceBundle.getHeaderPath();
			_ide.getWindowManager().openFile(new File(path));
		}
		catch (IDEError e)
		{
			_ide.error(e);
		}
	}
	
	/**
	 * Regenerates the tabs only when a baseline exists and the count has changed, and always
	 * records the current count afterwards.
	 */
	private void checkFilesSize()
	{
		if (_originalRRCSize > 0 && getRRCFiles().size() != _originalRRCSize) 
		{
			regenerateTabs();
		}
		setFilesSize();
	}
	
	private void setFilesSize()
	{
		_originalRRCSize = getRRCFiles().size();
	}
	
	/**
	 * Some ResourceAction dirty flag has been set. In response,
	 * repopulate ResourceFile line cache. 
	 * <p>
	 * If the file is a rrh file, all associated rrc files
	 * are also repopulated.
	 *
	 * @param rFile the dirty file
	 */
	void refreshLineCache(ResourceFile rFile)
	{
		String tabName = null;
		ResourceContents rc = null;
		ResourceFile rrcFile = null;
		if (rFile == null)
		{
			return;
		}
		
		if (rFile.isHeader())
		{
			Vector files = getRRCFiles();
			int size = files.size();
			for (int i=0; i < size; i++)
			{
				rrcFile = (ResourceFile) files.elementAt(i);
				tabName = getFriendlyAbbreviation(_ide, rrcFile);
				rc = getTabContents(tabName);
				if (rc != null)
				{
					rc.update();
				}
			}
		}

		tabName = getFriendlyAbbreviation(_ide, rFile);
		rc = getTabContents(tabName);
		if (rc == null)
		{
			return;
		}
		rc.update();
	}
	       
	/**
	 * Populates the liner with lines from rrc and rrh files.
	 * This updates the line numbers associated with each file, and
	 * must be done for both sides (left and right) of the document
	 * since this listener may not be the one who originated the change.
	 * <p>
	 * Visually update the current <code>ResourceContents</code>. 
	 *
	 * @param doRefreshLineCache indicates whether or not the cache
	 * of responding ResourceFiles lines should be refreshed. If this 
	 * resource change has been made by the current TextArea, the cache is
	 * already updated, so don't refresh. If the change is coming 
	 * from ItemSyncer, do refresh.
	 */
	void refreshAllTables(boolean doRefreshLineCache)
	{
		removeTab(_ide.getResource(INTRO));
        String rootTab = _ide.getResource("ResourceEditorContentsTabRoot");
        
		TreeMap tabMap = new TreeMap();
		
		Vector rrcFiles = getRRCFiles();

		int numFiles =  rrcFiles.size();
		
		boolean doAddTabs = false;

		ResourceContents rc = null;
		ResourceFile rrcFile;
		
		String tabName = null; 
		
		ResourceFile rrhFile = _resourceBundle.getResourceHeader();
		if (rrhFile != null)
		{
			rrhFile.setIsOpen(true);
		}
		// The header becomes the only table when the bundle has no rrc files.
		if (rrhFile != null && numFiles == 0) 
		{
		  	tabName = getFriendlyAbbreviation(_ide, rrhFile);
		   	rc = getTabContents(tabName);
		   	if (rc == null)
			{
				rc = new ResourceContents(_frame, _ide, rrhFile, this);
			}
			//need to do this when changing lines
			if (doRefreshLineCache)
		   	{
			   	// Reloads the line cache only when requested; refresh() below always redraws.
			   	rc.update();
			}
			rc.refresh();
			tabMap.put(tabName, rc);
			if (_tabbedPane.indexOfTab(tabName)==-1)
   		    {
   		    	//means we need to redraw the tabs.
   		    	doAddTabs = true;
   		    }		    
		}

		for (int i = 0; i < numFiles; i++)
		{
			rrcFile = (ResourceFile)rrcFiles.elementAt(i);
			if (rrcFile == null)
			{
				continue;
			}
			rrcFile.setIsOpen(true);
		  	tabName = getFriendlyAbbreviation(_ide, rrcFile);
		   	rc = getTabContents(tabName);
		   	if (rc == null)
			{
				rc = new ResourceContents(_frame, _ide, rrcFile, this);
			}
			//need to do this when changing lines
			if(doRefreshLineCache)
		   	{
			   	rc.update();
			}
			rc.refresh();
			tabMap.put(tabName, rc);
		    if (_tabbedPane.indexOfTab(tabName)==-1)
		      {
		      	//means we need to redraw the tabs.
		      	doAddTabs = true;
		      }
		}	
		
		//add the tabs to the editor
	    if (doAddTabs)
	    {
			addTabsInOrder(tabMap);
	    }
		
        int size = _tabbedPane.getTabCount();
		Vector tabsToRemove = new Vector();
		for (int i = 0; i < size; i++)
		{
			//Don't add the root tab to the list of tabs to remove.
			String currentTab = _tabbedPane.getTitleAt(i);
			// The root title is exempt because addTabsInOrder removed the root entry from tabMap.
			if (!tabMap.containsKey(currentTab) && !rootTab.equals(currentTab))
			{
				tabsToRemove.add(currentTab);
			}
		}
		size = tabsToRemove.size();
		for (int i = 0; i < size; i++)
		{
			removeTab((String)tabsToRemove.elementAt(i));
		}
    }
    
    /** Removes a tab from the resourceEditor.
     * @param tabName - the name of the tab to be removed
     */
    void removeTab(String tabName)
    {
        if (tabName == null)
        {
            return;
        }
        
        int index = _tabbedPane.indexOfTab(tabName);
        if (index == -1)
        {
            return;
        }
        
        _tabbedPane.remove(index);
        _contents.removeElementAt(index);
        
    }
    
    /**
     * Relies on the pane and _contents sharing indexes; returns null for an unknown title or a
     * placeholder page.
     */
    ResourceContents  getTabContents(String tabName)
    {
        int index = _tabbedPane.indexOfTab(tabName);
        if (index == -1)
        {
            return null;
        }
        WindowContents wc = (WindowContents)_contents.elementAt(index);
        if (!(wc instanceof ResourceContents)) 
        {
            return null;
        }
		return (ResourceContents)wc;
    }
	
	
    /**
     * Get the appropriate tab name based on a <code>ResourceFile</code>
     *	
     * @param resourceFile the <code>ResourceFile</code>
     * @return the <code>String</code> tab name.
     */
	static String getFriendlyAbbreviation(IDE ide, ResourceFile resourceFile)
	{
		if ( resourceFile == null) 
		{
			return null;
		}
		String tabName;

		//label the tab with 'Header'
		if (resourceFile.getFilePath().endsWith(".rrh"))
		{
			tabName = ide.getResource("ResourceEditorContentsTabHeader");
		}
		else
		{
			String abbreviation =resourceFile.toString(); 
			tabName = abbreviation;
			if ("".equals(tabName))
			{
				tabName = ide.getResource("ResourceEditorContentsTabRoot");
			}
		}
		return tabName;
	}

	/**
	 * Get the appropriate tab name based on a <code>File</code>
	 *	
	 * @param f the <code>File</code> representing the resource file
	 * @return the <code>String</code> tab name.
	 */
	static String getFriendlyAbbreviation(IDE ide, File f)
	{
		if (f == null)
		{
			return null;
		}
		String fileName = f.getName();
		if (fileName == null)
		{
	    	return null;
		}
	    String tabName = null;
	    if (fileName.endsWith(".rrh")) 
		{
			tabName = ide.getResource("ResourceEditorContentsTabHeader");
		}
		else
		{	
			Locale locale = ResourceFile.getLocale(f);
			tabName = ResourceFile.getLocaleString(ide, locale);
			if (tabName == null)
			{
				tabName = "";
			}
			if ("".equals(tabName))
			{
				tabName = ide.getResource("ResourceEditorContentsTabRoot");
			}
		}
        return tabName;
    }

	/**
	 * With copy-all on, collects the line at the selected row and last column from every tab that
	 * can copy, keyed by tab title, so one copy spans all locales. An empty result stores null.
	 * Otherwise the inherited copy runs.
	 */
	void copy() throws IDEError
	{
		if (canCopyAll())
		{
			int row = getSelectedResourceContents().getSelectedRow();
			int col = getSelectedResourceContents().getSelectedColumn();
			Hashtable ht = new Hashtable();
			ResourceContents rc;
			int count = getTabCount();
			for (int i =0; i  <count; i++)
			{
				rc = (ResourceContents)getContentsAt(i);
				if (rc.canCopy())
				{
					ResourceLine rLine = rc.getResourceLine(row, rc.getColumnCount()-1);
					if (rLine != null)
					{
						String key = getFriendlyAbbreviation(_ide, rc.getResourceFile());
						ht.put(key, rLine);
					}
				}

			}
			if (ht.size() == 0)
			{
				ht = null;
			}
			setInClipboard(ht);
			
		}
		else
		{
			super.copy();
		}
	}	
	
	/**
	 * With copy-all on, each tab that can paste does its own paste; otherwise the inherited paste
	 * runs.
	 */
	void paste() throws IDEError
	{
		if (canCopyAll())
		{
			int count = getTabCount();
			ResourceContents rc;
			for (int i =0; i  <count; i++)
			{
				rc = (ResourceContents)getContentsAt(i);
				if (rc.canPaste())
				{
					rc.doPaste();
				}
			}
		}
		else
		{
			super.paste();
		}
	}

	/**
	 * Copy-all defaults to off when the property is absent.
	 */
	boolean canCopyAll()
	{
		return _ide.getProperties().getBoolProperty("GeneralPropertiesCheckCopyAll", false);
	}
	
	/**
	 * Returns null when there is no bundle or header, which the properties dialog treats as a
	 * disabled template.
	 */
	String getDNDTemplateString()
	{
		if ( _resourceBundle  == null)	
		{
			return null;
		}

		ResourceFile rrhFile = _resourceBundle.getResourceHeader();
		if (rrhFile == null)
		{
			return null;
		}		  
		
		return rrhFile.getDNDTemplateString();
	}

    /**
     * Properties dialog for the bundle header and resource-editor flags. The constructor records
     * the current values as baselines, and ok() writes back only what differs from them.
     */
    static class GeneralProperties extends OptionsPanel 
    {
	    private JTextField _packageField;
		private boolean _isEditable;
		private boolean _isLocaleSelected;
		private boolean _copyAll;
		private ResourceFile _header;
		private String _origPackage;
		private JCheckBox _checkCopyAllResourceLines;
		JCheckBox _checkActivateVersioning;
		
		private JCheckBox _checkTranslatorMode;
		private JCheckBox _checkStrictSearching;
		
		JComboBox _resourceLocaleComboBox;
		String _previousOriginalLocale;
		
		private String _previousDNDString;
		JCheckBox _checkDragAndDropText;
		private boolean _wasDndChecked;
		JTextField _dndTemplateField;
    
    	private final ResourceEditorContents _editor;
    	
        protected GeneralProperties(ResourceEditorContents editor,final IDE ide, boolean isEditable)
        {
        _editor=editor;
// Display package
        _header = editor.getResourceBundle().getResourceHeader();
        _origPackage="";
        _previousOriginalLocale = "";
        _previousDNDString = "";
	        _isEditable = isEditable;

        JLabel packageLabel = 
            new JLabel(ide.getResource("GeneralPropertiesPackageLabel"));
		// Drops the PACKAGE prefix and the final character; for example "package a.b;" becomes
		// "a.b".
		_origPackage = _header.getPackage();
		_origPackage = _origPackage.trim();
		if (_origPackage.startsWith(PACKAGE))
		{
			_origPackage = _origPackage.substring(PACKAGE.length(), _origPackage.length() - 1);
		}
        _packageField = new JTextField(_origPackage);
        _packageField.setEditable(_isEditable);

 //Locale choice      
	       Vector res = editor.getResourceBundle().getResourceFiles();
		   Vector labels = new Vector();
	
			int count = res.size();
			for (int i = 0; i < count; i++)
			{
				ResourceFile rf = (ResourceFile)res.elementAt(i);
				if (rf == null)
				{
					continue;
				}
				labels.add(ResourceEditorContents.getFriendlyAbbreviation(ide, rf));
			}
		// The leading empty entry lets "no original locale" be chosen.
		labels.insertElementAt("", 0);
		_resourceLocaleComboBox = new JComboBox(labels);

		_checkCopyAllResourceLines = ide.makeCheckBox("GeneralPropertiesCheckCopyAllResources");
		_copyAll = editor._ide.getProperties().getBoolProperty("GeneralPropertiesCheckCopyAll", false);
		_checkCopyAllResourceLines.setSelected(_copyAll);

		
		// Captured as final so the checkbox listener can reselect this locale each time versioning
		// is toggled.
		final String loc = editor.getResourceBundle().getResourceHeader().getOriginalLocaleResource();		
		_checkActivateVersioning = ide.makeCheckBox("GeneralPropertiesCheckUseVersioning");
		_checkActivateVersioning.addChangeListener(new ChangeListener()
			{
			public void stateChanged(ChangeEvent e)
			{
				boolean enabled = _checkActivateVersioning.isSelected();
				_resourceLocaleComboBox.setEnabled(enabled);
				if(loc != null)
				{
					_previousOriginalLocale = loc;
					_resourceLocaleComboBox.setSelectedItem(loc);
				}
			}
			});


			if(loc != null && loc.length() != 0)
			{
				_checkActivateVersioning.setSelected(true);
				_resourceLocaleComboBox.setEnabled(true);
				_resourceLocaleComboBox.setSelectedItem(loc);
			}
			else
			{
				_checkActivateVersioning.setSelected(false);			
			}

			// Baseline for ok(), which compares it with the checkbox state to detect a versioning
			// change.
			_isLocaleSelected = _checkActivateVersioning.isSelected();
			
			_checkTranslatorMode = ide.makeCheckBox("GeneralPropertiesCheckUseTranslatorMode");
			_checkTranslatorMode.setSelected(ide.getProperties().getBoolProperty("GeneralPropertiesCheckTranslatorMode"));
			
			_checkStrictSearching = ide.makeCheckBox("StrictSearching");
			_checkStrictSearching.setSelected(ide.getProperties().getBoolProperty("GeneralPropertiesCheckStrictSearchingMode"));
			
		
			String dnd = editor.getDNDTemplateString();
			_previousDNDString = dnd;
			// The template field is active only when a non-blank template already exists.
			boolean enable = dnd != null && dnd.trim().length() != 0;
			_dndTemplateField = new JTextField(dnd); 
			_dndTemplateField.setEnabled(enable);
			_dndTemplateField.setEditable(enable);
			
			_checkDragAndDropText = ide.makeCheckBox("GeneralPropertiesDNDText");
			_checkDragAndDropText.addChangeListener(new ChangeListener()
				{
				public void stateChanged(ChangeEvent e)
				{
					boolean selected = _checkDragAndDropText.isSelected();
					_dndTemplateField.setEnabled(selected);
					_dndTemplateField.setEditable(selected);
				}
				});
			_checkDragAndDropText.setSelected(enable);
			// Baseline for ok(), which compares it with the checkbox to detect a change in
			// drag-and-drop mode.
			_wasDndChecked = enable;
			
            JComponent[] comp = 
				{ 	packageLabel,
			        _packageField, 
					_checkActivateVersioning,
					_resourceLocaleComboBox,
					_checkTranslatorMode,
					_checkStrictSearching,
			        _checkCopyAllResourceLines,
					_checkDragAndDropText,
					_dndTemplateField
				};
			
            JComponent[][] contents = { comp };
               
            boolean[] addFiller = { true };
			
            String[] titles = { "GeneralProperties" };
 

		// Builds a single page from the component list, with a filler below it.
		create(ide, "GeneralResourceName", ide.getResource("GeneralPropertiesDialogTitle"), 
				 "GeneralPropertiesPanel", titles, contents, addFiller);

        }
			

		/**
		 * Tries to make the file editable and cancels the dialog if it still cannot be edited; the
		 * editor title is refreshed either way.
		 */
		void checkout(ResourceFile rFile)
		{
			ResourceEditorContents.triggerCheckout(rFile);
			if (!ResourceContents.canEdit(rFile))
			{
				cancel();
			}
			_editor.updateTitle();
			 
		}
		
        /**
         * Applies changes in order: package, drag-and-drop template, IDE flags, and finally the
         * original locale, which may ask for confirmation.
         */
        protected void ok()
        {
		
		// For example, "a.b" is stored as "package a.b;"; the suffix and prefix are added only if
		// missing.
		if (!_origPackage.equals(_packageField.getText()))
		{
			checkout(_header);
			String pack = _packageField.getText();
			if (!pack.endsWith(";")) // NON-NLS
			{
				pack = pack + ";";
			}
			if (!pack.startsWith(PACKAGE))
			{
				pack = PACKAGE + pack;
			}
			_header.setPackage(pack);
			_header.setChanged(true);
		}
		
			//----Dnd string update------//
			boolean checked = _checkDragAndDropText.isSelected();
			String dnd = _dndTemplateField.getText(); 
			
	
			// The template is rewritten when it or the checkbox changed.
			// Unchecking stores null.
			String previousDnd = _previousDNDString == null ? "" : _previousDNDString;
			// A change in the text or in the checkbox rewrites the template. For example,
			// unchecking stores null even when the text is unchanged.
			if(!previousDnd.equals(dnd) || (_wasDndChecked != checked))
			{
				if(checked)
				{
					setDNDTemplateString(_dndTemplateField.getText());
				}
				else
				{
					setDNDTemplateString(null);
				}
			}
	
		
		boolean copyAllResourceLines = _checkCopyAllResourceLines.isSelected();
	   	_editor._ide.getProperties().putBoolProperty("GeneralPropertiesCheckCopyAll", copyAllResourceLines);

		// Toggling copy-all clears both the system clipboard and the shared clip, so a clip copied
		// under the old mode's format is not pasted under the new one.
		if (_copyAll != copyAllResourceLines)
		{
			_editor._ide.toClipboard("");
			_editor.setInClipboard(null);
		}
		
		
		boolean isTransMode = _checkTranslatorMode.isSelected();
		boolean wasTransMode = _editor._ide.getProperties().getBoolProperty("GeneralPropertiesCheckTranslatorMode");
	    _editor._ide.getProperties().putBoolProperty("GeneralPropertiesCheckTranslatorMode", isTransMode);
				
    
		boolean isStrictSearching = _checkStrictSearching.isSelected();
	    _editor._ide.getProperties().putBoolProperty("GeneralPropertiesCheckStrictSearchingMode", isStrictSearching);
				
	    // Other resource windows are refreshed, then this editor's toolbar is rebuilt so the
	    // translator-mode button matches the new setting.
	    _editor._ide.updateAllResourceWindows();
	    
		_editor.updateOptionBar();
		
		boolean useVersioning = _checkActivateVersioning.isSelected();
		String chosenOrigLocale = (String)_resourceLocaleComboBox.getSelectedItem();
	
		//No need to proceed if there has been no change in original
		//locale or versioning setting.
		if (chosenOrigLocale.equals(_previousOriginalLocale) && _isLocaleSelected == useVersioning)
		{
			cancel();
			return;
		}
	
		//if checkbox was selected and a locale was chosen
		if (useVersioning && chosenOrigLocale.length() != 0)
		{
			// Replacing an existing original locale needs confirmation; declining cancels without
			// changing the locale.
			if (chosenOrigLocale.length() != 0) //if something was chosen in the picker
			{
				if (_previousOriginalLocale.length() != 0)
				{
				   if (_editor._ide.askYesNo("QuestionReplaceOriginalLocale", _previousOriginalLocale))
				   {
					   setOriginalLocale(chosenOrigLocale);
				   }
				   else // Cancelled dialog, undo changes
				   {
					   cancel();
					   return;
				   }
				}
				setOriginalLocale(chosenOrigLocale);
			}
		}
		else // checkbox was deselected or no locale chosen
		{
			// Turning versioning off or choosing the empty entry clears the original locale only
			// after confirmation.
			if (_editor._ide.askYesNo("QuestionRemoveOriginalLocale", _previousOriginalLocale))
			{
				setOriginalLocale("");
			}
		}
		
					
		cancel();
		
        }

		/**
		 * Checks out the header, stores the locale, marks the header changed and lets the bundle
		 * recompute its original locale.
		 */
		private void setOriginalLocale(String newSetting)
		{
			checkout(_header);
			_header.setOriginalLocaleResource(newSetting); 
			_header.setChanged(true);
			_editor._resourceBundle.updateOriginalLocale();
		}
	
		/**
		 * A null template clears the drag-and-drop text; the header is checked out and marked
		 * changed first.
		 */
		void setDNDTemplateString(String txt)
		{
			checkout(_header);
			_header.setDNDTemplateString(txt, false);
			_header.setChanged(true);
		
		}	
	
    }
}
