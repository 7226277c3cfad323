/*
 * Represents one project of a workspace: it reads the project's properties file in load(), holds
 * its settings, source file nodes and dependency links, and writes them back in save(). Every
 * setter that changes a value goes through setDirtyAndNeedsBuild, which keeps a backup, checks the
 * file out once, raises the dirty, differs-from-disk and needs-build flags, and passes them to the
 * owning project when this one is an entry. The _loading flag is raised during load() so that
 * those side effects, resource invalidation and dependency cache clearing are held back until the
 * fields are consistent. needsBuild, generateResources, generate, getCompileOptions and build turn
 * the settings into build decisions, a .rapc manifest, makefile text and queued build commands.
 * Each method that pushes project environment variables through exportProjectEnvVars pops them
 * again in a finally block.
 */
package net.rim.ide;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.TreeSet;
import java.util.Vector;

import net.rim.sdk.alxbuilder.AlxBuilder;

/** Holds all the information of one project in a workspace.
*/

class WorkspaceProjectNode extends WorkspaceTreeNode
	{
	/**
	 * Limit on source files plus package-protection options. Above it, generate and build pass the
	 * compiler an indirect "@" file list instead of putting every argument on the command line.
	 */
	static final int MAX_COMMAND_ELEMENTS = 50;
	
	/**
	 * Project type codes, stored in _type and saved as the "Type" property. DEFAULT only means "no
	 * override" to load(int). The two *_ENTRY types may hold only image files (see addFile).
	 * MIDLET and MIDLET_ENTRY get the -midlet compile option and have a stale .jad removed in
	 * generateResources.
	 */
	static final int DEFAULT                 = -1;
	static final int CLDC_APPLICATION        = 0;
	static final int MIDLET                  = 1;
	static final int LIBRARY                 = 2;
	static final int CLDC_APPLICATION_ENTRY  = 3;
	static final int MIDLET_ENTRY            = 4;
	static final int ECMASCRIPT              = 5;

    
	/// Application type.
	private int _type;

	/// Properties loaded from the project file.
	private IDEProperties _properties;

	/// Source files.
	private Vector _files = new Vector();

	/// Path of the output cod file.
	private File _outputFile;

	/// Path of the output cod file as a string with no extension.
	private String _outputFilePath;

	/// Path of the export file.
	private File _exportFile;

	/// Visited by build generation to avoid duplicates.
	private boolean _visited;

	/// Other projects we depend upon.
	private Vector _dependsOn = new Vector();

	/// Cache of dependencies
	private Hashtable _dependsOnCache    = new Hashtable();
	/**
	 * Negative results of dependsOn, keyed by the queried project with that project as the value.
	 * Both caches are replaced together in clearDependsOnCache.
	 */
	private Hashtable _dependsNotOnCache = new Hashtable();

	/// The project we are an entry for, or null.
	private WorkspaceProjectNode _entryFor;

	/// The last time we were loaded or saved.
	private long _lastModified;

	/// The map of all the directories the source files live in to 
	/// their nodes.
	private Hashtable _projDirectories = new Hashtable();

	/** State of whether the compiler should produce a listing.
	 *  If false, no listing is produced.  If true,
	 *  listing is produced.
	 */
	private boolean _listing;
	
	/** State of whether the project should always be (re)built.
	 */
	private boolean _alwaysBuild;

	/** State of whether the project should be excluded from build all.
	 */
	private boolean _excludeFromBuildAll;
	
	/** State of whether the application runs on startup.
	 */
	private boolean _runOnStartup;
	
	/** State of whether this module can be restarted.
	 *  If false, module cannot restart.  
	 *  If true, module can restart.
	 */
	private boolean _autoRestart;

	/** State of whether this is a system module or not.
	 */
	private boolean _systemModule;
	
	/**
	 * Only round-tripped through the "NoImport" property and the setter here; no build output in
	 * this class reads it.
	 */
	private boolean _noImport;
	
	/**
	 * The setter keeps this within 0..255. A nonzero value adds a RIM-MIDlet-Position line for the
	 * entry in printMidlet.
	 */
	private int _ribbonPosition;
	
	/// Full path name of the filename defining the native functions to add to the Java VM.
	private String _nativeDefines;

	/// Full path name of the filename defining the java stubs for native functions to add to the Java VM.
	private String _nativeJavaDefines;
	
	/// Package name for generated java stubs.
	private String _nativeJavaPackage;
	
	/// The class that implements javax.microedition.midlet.MIDlet.
	private String _midletClass;

	/// Commands to run before building.
	private String _preBuild;

	/// Commands to run after building.
	private String _postBuild;

	/// Commands to run on clean.
	private String _cleanBuild;
	
	/// Application title
	private String _title;

	/**
	 * A non-empty value makes isTitleResourceBundleActive true, and printMidlet writes it as the
	 * NameResourceBundle value.
	 */
	private String _titleResourceBundleName;
	
	/**
	 * Stored as written by the user. getTitleResourceBundleAbsolutePath resolves it first against
	 * the project file and then against the workspace file.
	 */
	private String _resourceBundlePath;
	
	/// Application title resource key
	private String _resourceKey;
	
	/// Application description resource key
	private String _descriptionResourceKey;
	
	/// Resource bundle - internal
	private String _resourceBundleName;
	
	/// Output file name, if this is empty on load, _displayName is used.
	private String _outputFileName;
	
	/// Application version to be supplied to the loader
	private String _version;
	
	/// Application vendor name to be supplied to the loader
	private String _vendor;
	
	/// Application short description to be supplied to the loader
	private String _description;

	/// Command run by buildOnLoad, nothing is run if empty.
	private String _onLoadOption;
	
	/// Application icon-list, first icon is the default.
	private Vector _appIcons = new Vector();
	
	/// Command line options.
	private String _options = "-quiet";
	
	/// Vector of user chosen defs files
	private Vector _defs = new Vector();
	
	/// Vector of user chosen imports
	private Vector _imports = new Vector();

	/// Vector of user chosen .alx imports
	private Vector _alxImports = new Vector();

	/** Vector of WorkspaceProjectNodes for entries that are
	 * set up for this project.
	 */
	private Vector _entries = new Vector();

	/// Indicates that there were defs used on a prior compile.
	private boolean _haveDefs;
	
	/// Indicates that there were imports used on a prior compile.
	private boolean _haveImports;

	/// Indicates that there were .alx imports used on a prior compile.
	private boolean _haveAlxImports;
	
	/// True if there is unsaved data.
	private boolean _dirty;
	
	/// Indicates that the saved version is different.
	private boolean _differentFromFileOnDisk;

	/// Indicates that the file needs to be built.
	private boolean _inNeedOfBuild;
	
	/// True once the project file has been checked out.
	private boolean _checkOutCalled;
	
	/// True if we are currently loading.
	private boolean _loading;
	
	/// True if we should skip resources for MIDlet jar.
	private boolean _skipResources;
	
	/**
	 *  True if the resource file must be regenerated.
	 */
	private boolean _resourcesDirty;
	
	/** True if the cached value of needsBuild is currently
	 * valid.
	 */
	private boolean _cachedNeedsBuild;

	/** Cached value of needsBuild, if cachedNeedsBuild is true.
	 */
	private boolean _cachedNeedsBuildValue;

	/// Startup application tier.
	private int _startupTier;
	
	/** The IDE main window.
	 */
	private IDE _ide;
	
	/** The Java Browser window.
	 */
	private JavaBrowser _browser;

	/** The path to the workspace file for this project.
	 */
	private File _workspace;

	/** The workspace namespace that all project files in a single workspace
	 * live in.
	*/
	
	private WorkspaceFilesContents _filesContents;

	/** Properties of the workspace.
	*/
	private IDEProperties _workspaceProperties;
	
	/**
	 * Loaded and saved along with the project properties. It supplies extra compiler options and
	 * is told when a file is removed.
	 */
	private WorkspacePackageProtector _protector;
	
	////////////////////////////////////////////////////////////////////////////

	WorkspaceProjectNode( File f, WorkspaceFilesContents filesContents, IDE ide )
		{
		// The tree node's relative name is the project file path relative to the workspace file.
		// trimDisplayName then drops a trailing ".jdp" from the display name.
		super( f, Util.makeRelative( f, filesContents.getWorkspaceFile() ) );
		_workspace = filesContents.getWorkspaceFile();
		_ide = ide;
		_protector = new WorkspacePackageProtector( this, _ide );
		_filesContents = filesContents;
		_browser = filesContents.getBrowser();
		_workspaceProperties = filesContents.getProperties();
		trimDisplayName();
		// _type already starts at 0, which equals CLDC_APPLICATION, so this call returns at once.
		// The output paths and the string settings get their values only when load() runs.
		setType( CLDC_APPLICATION );
		// Snapshot of the project file time, refreshed again by load, save and restoreFromBackup.
		_lastModified = f.lastModified();
		}

 	File getWorkspaceFile()
 		{
 		return _workspace;
 		}

 	/**
 	 * Gives the path of f relative to this project's file, not to the workspace.
 	 */
 	String makeRelativeToName( File f )
		{
		return Util.makeRelative( f, getFile() );
		}
	
	boolean getDirty()
		{
		return _dirty;
		}
	
	long getLastModified()
		{
		return _lastModified;
		}
	
	void setLastModified( long lastModified )
		{
		_lastModified = lastModified;
		}

	public WorkspaceProjectNode getEntryFor()
		{
		return _entryFor;
		}

 	/**
 	 * Casts the i-th direct dependency. The index follows the order in which setDependency added
 	 * the projects.
 	 */
 	WorkspaceProjectNode getDependsOn( int i )
 		{
 		return ( WorkspaceProjectNode )_dependsOn.elementAt( i );
 		}

 	/**
 	 * Removes a case-sensitive ".jdp" suffix, for example "App.jdp" becomes "App". Any other name
 	 * is left as it is.
 	 */
 	private void trimDisplayName()
 		{
 		if ( _displayName.endsWith( ".jdp" ) )
 			_displayName = _displayName.substring( 0, _displayName.length()-4 );
 		}
 	
 	/**
 	 * The base class sets the raw name first, so the suffix has to be trimmed again afterwards.
 	 */
 	void setDisplayName( String displayName )
 		{
 		super.setDisplayName( displayName );
 		trimDisplayName();
 		}

    File getOutputFile()
		{
		return _outputFile;
		}
	
 	/**
 	 * Skipped while loading. Otherwise both caches are swapped for fresh tables, so every earlier
 	 * positive or negative answer is forgotten.
 	 */
 	void clearDependsOnCache()
 		{
 		if ( _loading )
 			return;

 		_dependsOnCache    = new Hashtable();
 		_dependsNotOnCache = new Hashtable();
 		}

 	boolean dependsDirectlyOn( WorkspaceProjectNode project )
 		{
 		return _dependsOn.contains( project );
 		}

 	/**
 	 * Transitive dependency test with memoisation. Example: A depends on B and B depends on C.
 	 * A.dependsOn(C) misses both caches, finds C is not direct, recurses into B.dependsOn(C),
 	 * which is true, and stores C in A's positive cache. Answers stay cached until
 	 * clearDependsOnCache runs, which setDependency triggers for all projects through
 	 * _filesContents.
 	 */
 	boolean dependsOn( WorkspaceProjectNode project )
		{
		if ( _dependsOnCache.get( project ) != null )
			return true;
			
		if ( _dependsNotOnCache.get( project ) != null )
			return false;
 		
 		boolean rc = false;
 		// A direct link is answered without recursing. Otherwise the search stops at the first
 		// dependency that reaches the project.
 		if ( !dependsDirectlyOn( project ) )
 			{
 			for ( int i = 0; i < _dependsOn.size(); i++ )
				if ( getDependsOn( i ).dependsOn( project ) )
					{
					rc = true;
					break;
					}
 			}
 		else
			rc = true;

		// Both outcomes are remembered, so a repeated query for the same project returns from one
		// of the two lookups above.
		if ( rc )
			_dependsOnCache.put( project, project );
		else
			_dependsNotOnCache.put( project, project );
		return rc;
 		}

 	/** Returns a vector of strings representing names of
 	 * projects this project depends on. This will take into
 	 * account whether dependency information is stored in the project 
 	 * file or workspace file.
 	 */
 	Vector getDependencyNames()
 		{
 		// When the workspace flag "DependenciesInWorkspace" is set and the workspace has a
 		// "<displayName>DependsOn" entry (for project "Foo", "FooDependsOn"), that list is used.
 		// Otherwise the list comes from the project's own "DependsOn" property.
 		boolean depsInWorkspace = _workspaceProperties.getBoolProperty( "DependenciesInWorkspace" );
 		if ( depsInWorkspace )
 			{
 			String name = getDisplayName() + "DependsOn";
 			if ( _workspaceProperties.propertyExists( name ) )
 				return _workspaceProperties.getStringVectorProperty( name );
 			}
		return _properties.getStringVectorProperty( "DependsOn" );
 		}
 	
 	/** Generate an ordering of this project's dependencies using a postfix
 	 * depth first search of the dependency graph. Results are put in hashmap hm
 	 * passed as parameter.
 	 */
 	 public void generateDependencyTree( HashMap hm )
 	 	{
 	 	// do dependencies
 	  	for ( int i = _dependsOn.size() - 1; i >= 0; i-- )
 	 		{
 	 		// Dependencies are walked from last to first, and any project already present in hm is
 	 		// not descended into again.
 	 		WorkspaceProjectNode pn = getDependsOn( i );
 	 		if ( !hm.containsKey( pn ) )
 	  		pn.generateDependencyTree( hm );
 			}
 	 		
 		// The project adds itself only after its dependencies have been processed. When the call
 		// returns, hm's keys hold this project and everything it reaches.
 		if ( !hm.containsKey( this ) )
 			{
 			hm.put( this, null );
 			}
 	 	}
 	
 	/** Get the entry for name from the properties.
 	*/
    String getEntryForName()
    	{
    	// Returns the owner's display name as written by save(), or an empty value for a project
    	// that is not an entry. Turning the name into a node is done elsewhere.
    	return _properties.getStringProperty( "EntryFor" );
    	}

    boolean isInNeedOfBuild()
 		{
 		return _inNeedOfBuild;
 		}

 	void setInNeedOfBuild( boolean inNeedOfBuild )
 		{
 		_inNeedOfBuild = inNeedOfBuild;
 		}
 	
    void setVisited()
		{
		_visited = true;
		}

	void clearVisited()
		{
		_visited = false;
		}

	boolean isVisited()
		{
		return _visited;
		}
	
	boolean hasBackup()
		{
		return Util.hasBackup( _file );
		}

 	/**
 	 * The backup is taken on the first change only, before _dirty becomes true, so it holds the
 	 * file as it was before any unsaved edits. Checkout is requested at most once per node,
 	 * because _checkOutCalled is never reset here. While loading, both steps are skipped, but the
 	 * flags below are still set, and load() overwrites them at its end.
 	 */
 	void setDirtyAndNeedsBuild()
 		{
 		if ( !_loading ) // don't set dirty if we are loading
 			{
			if ( !_dirty ) // make a backup if we aren't yet dirty
				Util.createBackup( _file );
			if ( !_checkOutCalled )
				{
 				_ide.autoCheckOut( _file );
 				_checkOutCalled = true;
 				}
 			}
		_dirty = true;
    	_differentFromFileOnDisk = true;
 		_inNeedOfBuild = true;
    	// An entry is built as part of its owner, so the owner must also be considered changed and
    	// rebuilt.
    	if ( _entryFor != null )
    		_entryFor.setDirtyAndNeedsBuild();
 		}
 	
 	/** Mark this project as dependant on other.
 	 */
 	void setDependency( WorkspaceProjectNode other, boolean on, boolean markAsDirty )
		{
		if ( on )
			{
			if ( dependsOn( other ) )
				return;

			// The caches of every project are cleared before the edge changes, because any
			// project's cached transitive answers can change with this edge.
			_filesContents.clearDependsOnCaches();
			_dependsOn.addElement( other );
			}
		else
			{
			if ( !dependsOn( other ) )
				return;

			_filesContents.clearDependsOnCaches();
			_dependsOn.remove( other );
			}
			
		if ( markAsDirty )
 			{
 			// When dependencies live in the workspace, the workspace is marked dirty and given the
 			// sorted name list, and this project is only flagged for rebuild. Its own file is not
 			// marked dirty.
 			boolean depsInWorkspace = _workspaceProperties.getBoolProperty( "DependenciesInWorkspace" );
 			if ( depsInWorkspace )
 				{
 				_filesContents.setDirty();
		 		putDisplayNameVectorProperty( _workspaceProperties, getDisplayName() + "DependsOn", _dependsOn );
		 		setInNeedOfBuild( true );
 				}
 			else
 				setDirtyAndNeedsBuild();
 			}
		}
 	
 	/** This is a two sided setting, setting this project as an entry for entryFor
 	 * and adding myself to entryFor's list of entries that it has. Note
 	 * that a project has an entryFor (actual value is in _entryFor), and also entryFor
 	 * has entries (_entries Vector in each entryFor object).
 	 *
 	 * Returns true if the entryFor is changed, false if it was already set to entryFor.
	 */
 	boolean setEntryForButDontMarkDirty( WorkspaceProjectNode entryFor )
 		{
 		// Returns false when nothing changes. Otherwise this project is first unlinked from the
 		// previous owner's _entries.
 		if ( _entryFor == entryFor )
 			return false;
 			
 		if ( _entryFor != null )
 			_entryFor._entries.removeElement( this );
 		_entryFor = entryFor;
 		
 		// Clearing the owner also removes this project from the _entries of every project in the
 		// workspace, not only from the previous owner's list.
 		if ( entryFor == null )
 			{
 			// for each project in workspace remove this project from project's _entries if it is listed
 			for ( int i = 0; i < _filesContents.getNumProjects(); i++ )
 				{
 				WorkspaceProjectNode project = _filesContents.getProject( i );
 				project._entries.removeElement( this );
 				}
			return true;
 			}

		// Guards against listing the same entry twice in the owner's _entries.
		if ( !entryFor._entries.contains( this ) )
			entryFor._entries.addElement( this );
			
	  	return true;
		}

	/**
	 * Only a real change marks this project dirty. Attaching it to an owner also takes it out of
	 * the active projects, because build() skips projects that have an owner.
	 */
	void setEntryFor( WorkspaceProjectNode entryFor )
		{
		if ( setEntryForButDontMarkDirty( entryFor ) )
			{
    		setDirtyAndNeedsBuild();
			if ( entryFor != null )
				_filesContents.removeActiveProject( this );
			}
		}
    
	/**
	 * Composes <project directory>/<OutDir>/<output name>, leaving out the OutDir part when the
	 * workspace "OutDir" is empty. Example: project C:\w\p\app.jdp, OutDir "out", name "App" gives
	 * the path C:\w\p\out\App, with App.cod and App.export files. _outputFileName must already be
	 * set, which load() does before calling this.
	 */
	void setOutputFile()
		{
		StringBuffer sb = new StringBuffer( _file.getParent() );
		sb.append( File.separator );
		String outDir = _workspaceProperties.getStringProperty( "OutDir" );
		if ( outDir.length() > 0 )
			{
			sb.append( outDir );
			sb.append( File.separator );
			}
		sb.append( _outputFileName );
		_outputFilePath = sb.toString();
		_outputFile = new File( _outputFilePath + ".cod" );
		_exportFile = new File( _outputFilePath + ".export" );
		}
	
 	/**
 	 * An unchanged type returns early. A new type recomputes the output paths and marks the
 	 * project dirty.
 	 */
 	void setType( int type )
		{
		if ( _type == type )
			return;
			
    	_type = type;
        setOutputFile();
    
    	setDirtyAndNeedsBuild();
    	}
	
	int getType()
		{
		return _type;
		}

	/**
	 * The tier is encoded by getFlags as (7 - tier) in bits 5 and above. load() uses 7 when the
	 * property is absent, which makes those bits 0.
	 */
	void setStartupTier( int startupTier )
		{
		if ( _startupTier == startupTier )
			return;
			
    	_startupTier = startupTier;
        setOutputFile();
    
    	setDirtyAndNeedsBuild();
    	}
	
	int getStartupTier()
		{
		return _startupTier;
		}

	void setListing( boolean listing )
		{
		if ( _listing == listing )
			return;
		
		_listing = listing;
		setDirtyAndNeedsBuild();
		}
	
 	boolean getListing()
 		{
 		return _listing;
 		}
 	
 	void setAlwaysBuild( boolean alwaysBuild )
		{
		if ( _alwaysBuild == alwaysBuild )
			return;
		
		_alwaysBuild = alwaysBuild;
		setDirtyAndNeedsBuild();
		}

 	boolean getAlwaysBuild()
 		{
 		return _alwaysBuild;
 		}
 	
 	void setExcludeFromBuildAll( boolean excludeFromBuildAll )
		{
		if ( _excludeFromBuildAll == excludeFromBuildAll )
			return;
		
		_excludeFromBuildAll = excludeFromBuildAll;
		setDirtyAndNeedsBuild();
		}

 	boolean getExcludeFromBuildAll()
 		{
 		return _excludeFromBuildAll;
 		}
 	
 	void setRunOnStartup( boolean runOnStartup )
		{
		if ( _runOnStartup == runOnStartup )
			return;
		
		_runOnStartup = runOnStartup;
		setDirtyAndNeedsBuild();
		}

 	boolean getRunOnStartup()
 		{
 		return _runOnStartup;
 		}
 	
 	void setAutoRestart( boolean autoRestart )
		{
		if ( _autoRestart == autoRestart )
			return;
		
		_autoRestart = autoRestart;
		setDirtyAndNeedsBuild();
		}

 	boolean getAutoRestart()
 		{
 		return _autoRestart;
 		}
  
 	/**
 	 * Only the low 8 bits are kept, so for example 300 is stored as 44. The equality check is done
 	 * after masking, so values that mask to the same number cause no change.
 	 */
 	void setRibbonPosition( int ribbonPosition )
		{
 		ribbonPosition &= 0xff;
		if ( _ribbonPosition == ribbonPosition )
			return;
		
		_ribbonPosition = ribbonPosition;
		setDirtyAndNeedsBuild();
		}

 	int getRibbonPosition()
 		{
 		return _ribbonPosition;
 		}

 	void setSystemModule( boolean systemModule )
		{
		if ( _systemModule == systemModule )
			return;
		
		_systemModule = systemModule;
		setDirtyAndNeedsBuild();
		}

 	boolean getSystemModule()
 		{
 		return _systemModule;
 		}

 	void setNoImport( boolean noImport )
		{
		if ( _noImport == noImport )
			return;

		_noImport = noImport;
		setDirtyAndNeedsBuild();
		}

 	boolean getNoImport()
 		{
 		return _noImport;
 		}
 	
 	/**
 	 * Like the other string setters below, this compares against the current field with equals.
 	 * The field is assigned by load(), so load() must have run before any of these setters is
 	 * called.
 	 */
 	void setNativeDefines( String nativeDefines )
		{
		if ( _nativeDefines.equals( nativeDefines ) )
			return;
		_nativeDefines = nativeDefines;
		setDirtyAndNeedsBuild();
		}

 	String getNativeDefines()
 		{
 		return _nativeDefines;
 		}
 	
 	void setMidletClass( String midletClass )
		{
		if ( _midletClass.equals( midletClass ) )
			return;
		_midletClass = midletClass;
		setDirtyAndNeedsBuild();
		}

 	String getMidletClass()
 		{
 		return _midletClass;
 		}
 	
 	void setPostBuild( String postBuild )
		{
		if ( _postBuild.equals( postBuild ) )
			return;
		_postBuild = postBuild;
		setDirtyAndNeedsBuild();
		}

 	String getPostBuild()
 		{
 		return _postBuild;
 		}
 	
 	void setCleanBuild( String cleanBuild )
		{
		if ( _cleanBuild.equals( cleanBuild ) )
			return;
		_cleanBuild = cleanBuild;
		setDirtyAndNeedsBuild();
		}

 	String getCleanBuild()
 		{
 		return _cleanBuild;
 		}
 	
 	void setPreBuild( String preBuild )
		{
		if ( _preBuild.equals( preBuild ) )
			return;
		_preBuild = preBuild;
		setDirtyAndNeedsBuild();
		}

 	String getPreBuild()
 		{
 		return _preBuild;
 		}

	void setTitle( String title )
		{
		if ( _title.equals( title ) )
			return;
		_title = title;
		setDirtyAndNeedsBuild();
		}

 	String getTitle()
 		{
 		return _title;
 		}
 	
 	void setTitleResourceBundle( String titleResourceBundle )
		{
		if ( _titleResourceBundleName.equals( titleResourceBundle ) )
			return;
		_titleResourceBundleName = titleResourceBundle;
		setDirtyAndNeedsBuild();
		}

 	String getTitleResourceBundle()
 		{
 		return _titleResourceBundleName;
 		}

 	/**
 	 * The bundle counts as active as soon as its name is non-empty, whatever the path and key
 	 * hold.
 	 */
 	boolean isTitleResourceBundleActive()
 		{
 		return _titleResourceBundleName.length() > 0;
 		}
 	
 	void setTitleResourceBundlePath( String readableBundleName )
		{
		if ( _resourceBundlePath.equals( readableBundleName ) )
			return;
		_resourceBundlePath = readableBundleName;
		setDirtyAndNeedsBuild();
		}
 	
	/**
	 * Requires both a non-empty bundle path and a non-empty title key. The bundle name is not
	 * checked here.
	 */
	boolean isResourceBundlePathAndNameValid()
		{
		if ( _resourceBundlePath != null && _resourceBundlePath.length() > 0 &&
			 _resourceKey != null && _resourceKey.length() > 0 )
			return true;
		else
			return false;
		}
 	
 	private String getTitleResourceBundlePath()
 		{	
 		return _resourceBundlePath;
 		}
 	
 	/**
 	 * Tries the stored path relative to the project file first, then relative to the workspace
 	 * file. It returns the canonical absolute path of the first one that exists, and null when
 	 * neither exists or no path is set.
 	 */
 	String getTitleResourceBundleAbsolutePath()
 		{
		String path = getTitleResourceBundlePath();
		if ( path != null && path.length() != 0 )
			{
			String relativePath = Util.makeAbsolute( path, getFile() );
			String absPath = findActualAbsolutePath( relativePath );
			if ( absPath == null )
				{
				relativePath = Util.makeAbsolute( path, _filesContents.getWorkspaceFile() );
				absPath = findActualAbsolutePath( relativePath );
				return absPath;
				}
			else
				return absPath;
			}
		return null;
 		}
 	
 	/**
 	 * Resolves to a canonical file and returns its absolute path only if it exists on disk,
 	 * otherwise null.
 	 */
 	private String findActualAbsolutePath( String path )
 		{
 		File f = Util.getCanonicalFile( new File( path ) );
 		if ( f.exists() )
 			{
 			return f.getAbsolutePath();
 			}
 		else
 			return null;
 		}
 	
 	String getTitleResourceBundleName()
 		{
 		return _resourceBundleName;
 		}
 	
 	void setTitleResourceBundleName( String name )
		{
		if ( _resourceBundleName.equals( name ) )
			return;
		_resourceBundleName = name;
		setDirtyAndNeedsBuild();
		}
	
 	String getResourceTitleKey()
 		{
 		return _resourceKey;
 		}
 	
 	void setResourceTitleKey( String key )
		{
		if ( _resourceKey.equals( key) )
			return;
		_resourceKey = key;
		setDirtyAndNeedsBuild();
		}
  
	/** Set description resource key
	 */
	void setResourceDescriptionKey( String descKey )
		{
		// Like the other setters, this marks the project dirty and different from disk.
		if ( _descriptionResourceKey.equals( descKey ) )
			return;
		_descriptionResourceKey = descKey;
		setDirtyAndNeedsBuild();
		}

	/** Get description resource key
	 */
 	String getResourceDescriptionKey()
	 	{
	 	return _descriptionResourceKey;
	 	}
 	
 	/**
 	 * Returns 0 when the path and key are not configured, when the header produces no key-to-id
 	 * table, or when the key is missing from it. The table is rebuilt through IDEResourceCompiler
 	 * on every call.
 	 */
 	int getTitleResourceId() throws IDEError
 		{
		if ( !isResourceBundlePathAndNameValid() )
			return 0;
			
 		String key = getResourceTitleKey();
		String rrhPath = getTitleResourceBundleAbsolutePath();
 		Hashtable headerKey2Id = IDEResourceCompiler.refreshHeader2IdHash( _ide, this, rrhPath, getTitleResourceBundleName() );
 		if ( headerKey2Id == null )
 			return 0; // no text in there, no title string to use
 		Integer resourceId = ( Integer )headerKey2Id.get( key );
 		if ( resourceId == null )
 			return 0; // no id in the rrh.
 		return resourceId.intValue();
 		}
 	
 	/**
 	 * With an empty OutDir, an unchanged name is a no-op. With OutDir set, even the same name
 	 * recomputes the output paths and marks the project dirty.
 	 */
 	void setOutputFileName( String outputFileName )
		{
		String outDir = _workspaceProperties.getStringProperty( "OutDir" );
		if ( _outputFileName.equals( outputFileName ) && outDir.length() == 0 )
			return;
		_outputFileName = outputFileName;
        setOutputFile();
		setDirtyAndNeedsBuild();
		}
 	
 	String getOutputFileName()
		{
		return getOutputFileName( false );
		}

 	/**
 	 * With true, a null or empty name falls back to the display name. With false, the stored value
 	 * is returned as it is.
 	 */
 	String getOutputFileName( boolean useDisplayNameAsDefault )
		{
		if ( useDisplayNameAsDefault )
			{
			if ( _outputFileName == null || _outputFileName.length() == 0 )
				return getDisplayName();			
			}
		
		return _outputFileName;
		}

	String getOutputFilePath()
		{
		return _outputFilePath;
    	}

   	void setVersion( String version )
		{
		if ( _version.equals( version ) )
			return;
		_version = version;
		setDirtyAndNeedsBuild();
		}
 	
 	/**
 	 * A non-empty workspace "VersionOverride" takes the place of every project's own version.
 	 */
 	String getVersion()
		{
		String version = _workspaceProperties.getStringProperty( "VersionOverride" );
		if ( version.length() != 0 )
			return version;
		return _version;
		}

    void setVendor( String vendor )
		{
		if ( _vendor.equals( vendor ) )
			return;
		_vendor = vendor;
		setDirtyAndNeedsBuild();
		}
 	
 	/**
 	 * A non-empty workspace "VendorOverride" takes the place of every project's own vendor.
 	 */
 	String getVendor()
 		{
		String vendor = _workspaceProperties.getStringProperty( "VendorOverride" );
		if ( vendor.length() != 0 )
			return vendor;
  		return _vendor;
 		}
 		
 	void setDescription( String description )
		{
		if ( _description.equals( description ) )
			return;
		_description = description;
		setDirtyAndNeedsBuild();
		}
 	
 	String getDescription()
 		{
 		return _description;
 		}
 		
	void setSkipResources()
		{
		_skipResources = true;
		}
 		
 	boolean isSkipResources()
 		{
 		return _skipResources;
 		}
 		
 	/**
 	 * Ignored while loading. Otherwise the flag also reaches the owner, because an entry's data is
 	 * written into the owner's .rapc file.
 	 */
 	void setResourcesDirty()
 		{
 		if ( _loading )
 			return;
 			
 		_resourcesDirty = true;
 		if ( _entryFor != null )
 			_entryFor.setResourcesDirty();
 		}
 	
 	/**
 	 * Adds or removes the icon path, doing nothing when it is already in the wanted state. Paths
 	 * are compared as strings, so load() stores them absolute. Icons appear in the generated
 	 * manifest, which is why the resources are invalidated as well.
 	 */
 	void setAppIcon( String appIcon, boolean on )
 		{
 		if ( on )
 			{
 			if ( _appIcons.contains( appIcon ) )
 				return;
 			_appIcons.addElement( appIcon );
 			}
 		else
 			{
 			if ( !_appIcons.contains( appIcon ) )
 				return;
 			_appIcons.remove( appIcon );
 			}		
 		setDirtyAndNeedsBuild();
 		setResourcesDirty();
 		}
 	
	boolean isAppIcon( String path )
		{
		return _appIcons.contains( path );
		}
	
		int getNumIcons()
		{
		return _appIcons.size();
	}
	
	/**
	 * An index out of range, for example 0 on an empty list, is caught and gives "". getFirstIcon
	 * and printMidlet depend on that empty result.
	 */
	String getIcon( int index )
	{
		try
			{
			return ( String )_appIcons.elementAt( index );
				}
		catch ( Throwable t )
			{
			return "";
			}
	}

		String getFirstIcon()
		{	return getIcon( 0 );
		}
	
	void setOptions( String options )
		{
		if ( _options.equals( options ) )
			return;
		_options = options;
		setDirtyAndNeedsBuild();
		}
 	
	String getOptions()
		{
		return _options;
		}

	/**
	 * The .rapc path sits beside the project file and is never placed under OutDir, unlike the
	 * output set by setOutputFile. Example: C:\w\p\app.jdp with output name "App" gives
	 * C:\w\p\App.rapc.
	 */
	String getResources()
		{
		StringBuffer sb = new StringBuffer( _file.getParent() );
		sb.append( File.separator );
		sb.append( _outputFileName );
		sb.append( ".rapc" );
		return sb.toString();
		}
 	
 	/**
 	 * Changes the node's flag through the project so that the project file is marked dirty and
 	 * rebuilt.
 	 */
 	void setDontBuild( WorkspaceFileNode file, boolean dontBuild )
		{
		if ( file.getDontBuild() == dontBuild )
			return;
		file.setDontBuild( dontBuild );
		setDirtyAndNeedsBuild();
		}

	void setDontDepend( WorkspaceFileNode file, boolean dontDepend )
		{
		if ( file.getDontDepend() == dontDepend )
			return;
		file.setDontDepend( dontDepend );
		setDirtyAndNeedsBuild();
		}

 	/**
 	 * Nothing happens when Util.stringVectorsDiffer reports the lists equal. The new list is
 	 * stored as absolute paths, resolved against the project file. _haveDefs is raised so that
 	 * save() writes "HaveDefs" and load() restores the list.
 	 */
 	void setDefs( Vector defs )
 		{
 		if ( !Util.stringVectorsDiffer( defs, _defs ) )
 			return;
 
 		_defs = Util.makeAbsoluteVector( defs, _file );

    	_haveDefs = true;
 		setDirtyAndNeedsBuild();
 		}

 	Vector getDefs()
 		{
 		return _defs;
 		}

 	Vector getImports()
 		{
 		return _imports;
 		}

 	/**
 	 * Same scheme as setDefs: stored absolute, with _haveImports raised so that the list is
 	 * persisted.
 	 */
 	void setImports( Vector imports )
 		{
 		if ( !Util.stringVectorsDiffer( imports, _imports ) )
 			return;

 		_imports = Util.makeAbsoluteVector( imports, _file );

    	_haveImports = true;
 		setDirtyAndNeedsBuild();
 		}

 	Vector getAlxImports()
		{
		return _alxImports;
		}
 	
 	/**
 	 * Same scheme for the .alx imports that generateAlx passes on as AlxBuilder.AlxImport objects.
 	 */
 	void setAlxImports( Vector alxImports )
		 	{
		if ( !Util.stringVectorsDiffer( alxImports, _alxImports ) )
			return;

		_alxImports = Util.makeAbsoluteVector( alxImports, _file );
	
		_haveAlxImports = true;
		setDirtyAndNeedsBuild();
		}
 	
 	/** Returns true if the user has specified this is a platform workspace.
 		 */
 	boolean isPlatformWorkspace()
 		{
 		// Controls whether generateResources adds the RIM-Platform line.
 		return _workspaceProperties.getBoolProperty( "PlatformWorkspace" );
 		}
	
 	WorkspaceFileNode getSourceFile( int i )
 		{
 		return ( WorkspaceFileNode )_files.elementAt( i );
 		}

  	void load() throws IDEError
		{
  		load( DEFAULT );
 		}
 		
  	/** Load contents. Set type to overrideType if it is not set to DEFAULT.
 		*/
  	void load( int overrideType ) throws IDEError
 		{
		try
	 		{
	  		_loading = true;

			_properties = new IDEProperties( _ide );
			_properties.load( _file );
			_lastModified = _file.lastModified();

			// A project file that only has the older boolean "Library" property is treated as the
			// LIBRARY type. save() then drops that property and writes "Type" in its place.
			if ( _properties.getBoolProperty( "Library" ) ) 
				// changeover issue: convert old project files to the new type property
				setType( LIBRARY );
			else
				setType( _properties.getIntProperty( "Type" ) );
			
			// The override is also written into the loaded properties, so the saved "Type" matches
			// the in-memory type.
			if ( overrideType != DEFAULT )
				{
				_properties.putIntProperty( "Type", overrideType );
				setType( overrideType );
				}
	    	
	    	_protector.load( _properties );
	    	
	    	_listing = _properties.getBoolProperty( "Listing" );

	    	_alwaysBuild = _properties.getBoolProperty( "AlwaysBuild" );

 	    	_excludeFromBuildAll = _properties.getBoolProperty( "ExcludeFromBuildAll" );

    		_runOnStartup = _properties.getBoolProperty( "RunOnStartup" );

	    	_autoRestart = _properties.getBoolProperty( "AutoRestart" );
	    	
	    	_ribbonPosition = _properties.getIntProperty( "RibbonPosition" );

 	    	_systemModule = _properties.getBoolProperty( "SystemModule" );

 	    	_noImport = _properties.getBoolProperty( "NoImport" );
 	    	
 	    	// A non-empty path is resolved against the project file. An empty one stays empty,
 	    	// which means "no native defines" to getCompileOptions.
 	    	_nativeDefines = _properties.getStringProperty( "NativeDefines" );
 	    	if ( _nativeDefines.length() != 0 )
		    	_nativeDefines = Util.makeAbsolute( _nativeDefines, _file );
		    	
 	    	_nativeJavaDefines = _properties.getStringProperty( "NativeJavaDefines" );
 	    	if ( _nativeJavaDefines.length() != 0 )
		    	_nativeJavaDefines = Util.makeAbsolute( _nativeJavaDefines, _file );
 	    	
 	    	_nativeJavaPackage = _properties.getStringProperty( "NativeJavaPackage" );

	    	_midletClass = _properties.getStringProperty( "MidletClass" );

	    	_preBuild = _properties.getStringProperty( "PreBuild" );

	    	_postBuild = _properties.getStringProperty( "PostBuild" );

	    	_cleanBuild = _properties.getStringProperty( "CleanBuild" );

 	    	_title = _properties.getStringProperty( "Title" );
	    	
 	    	_titleResourceBundleName = _properties.getStringProperty( "TitleResourceBundle" );
	
	    	_resourceBundlePath = _properties.getStringProperty( "TitleResourceBundlePath" );
	    	
	    	_resourceBundleName = _properties.getStringProperty( "TitleResourceBundleName" );

 	    	_resourceKey = _properties.getStringProperty( "TitleResourceBundleKey" );
 	    	
 	    	_descriptionResourceKey = _properties.getStringProperty( "TitleResourceBundleDescription" );
 	    	
	    	_outputFileName = _properties.getStringProperty( "OutputFileName" );

 			// An empty "OutputFileName" means the output is named after the project's display
 			// name.
 			if ( _outputFileName.length() == 0 )
 				_outputFileName = _displayName;
	    	
	    	_version = _properties.getStringProperty( "Version" );
	
	    	_vendor = _properties.getStringProperty( "Vendor" );
	
	    	_description = _properties.getStringProperty( "Description" );
	
	    	_onLoadOption = _properties.getStringProperty( "OnLoadOption" );
	
			// changeover issue: convert old project files to the new icon property
			Vector appIcons = _properties.getStringVectorProperty( "Icons" );
			_properties.remove( "Icon16" );
			String oldIcon28 = _properties.getStringProperty( "Icon28" );
			if ( oldIcon28.length() != 0 )
	    		{
		    	if ( !appIcons.contains( oldIcon28 ) )
		    		appIcons.addElement( oldIcon28 );
	    		_properties.remove( "Icon28" );
	    		_properties.putStringVectorProperty( "Icons", appIcons );
	    		}
	    	_appIcons = Util.makeAbsoluteVector( appIcons, _file );
	    	
			_haveImports = _properties.getBoolProperty( "HaveImports" );
			// The saved list goes through the setter, which makes it absolute. Without
			// "HaveImports", any stored "Imports" value is ignored and the list starts empty.
			if ( _haveImports )
				setImports( _properties.getStringVectorProperty( "Imports" ) );
			else
				_imports = new Vector();

			_haveAlxImports = _properties.getBoolProperty( "HaveAlxImports" );
			if ( _haveAlxImports )
				{
				setAlxImports( _properties.getStringVectorProperty( "AlxImports" ) );
				}
			else
				{
				_alxImports = new Vector();
				}

	    	_haveDefs = _properties.getBoolProperty( "HaveDefs" );
	    	if ( _haveDefs )
				setDefs( _properties.getStringVectorProperty( "DefFiles" ) );
 	    	else
 	    		_defs = new Vector();
 	    	
			// The default of 7 encodes as zero tier bits in getFlags.
			_startupTier = _properties.getIntProperty( "StartupTier", 7 );
			setOutputFile();

			String opt = _properties.getStringProperty( "Options" );
			if ( opt.length() != 0 )
	    		_options = opt;
	    		
			Vector files = _properties.getStringVectorProperty( "Files" );

			Vector cantBuild = _properties.getStringVectorProperty( "DependencyFiles" );

			Vector cantDepend = _properties.getStringVectorProperty( "BuildOnlyFiles" );

			// seed java browser unless in batch mode
	    	if ( !_ide.inBatchMode() && !_ide.getLoadDebugInfoOnStartup() )
	    		{
		   		File debugFile = new File( _outputFilePath + ".debug" );
		   		if ( debugFile.exists() )
		    		_browser.seed( debugFile );
	    		}
	    		
			for ( int i = 0; i < files.size(); i++ )
	    		{
	    		// Paths in "Files", "DependencyFiles" and "BuildOnlyFiles" are relative to the
	    		// project file. The flags are matched against the relative spelling before the
	    		// path is made absolute and canonical.
	    		String relativeName = files.elementAt( i ).toString();
	    		String name = Util.makeAbsolute( relativeName, _file );
	    		File f = new File( name );
	    		f = Util.getCanonicalFile( f );
	    		// addFile validates the name and can throw for entry types that contain non-image
	    		// files, which ends the load with the files added so far.
	    		WorkspaceFileNode node = addFile( f );
				// set dependency flags
				if ( cantBuild.contains( relativeName ) )
					node.setDontBuild( true );
				if ( cantDepend.contains( relativeName ) )
		    		node.setDontDepend( true );					
	    		}
	   			
			// A backup left over from an unsaved session marks the project dirty. The disk and
			// build flags are cleared, undoing what the setters above raised.
			_dirty = Util.hasBackup( _file );
			_differentFromFileOnDisk = false;
			_lastModified = _file.lastModified();
			
			_inNeedOfBuild = false;
	 		}
 			catch ( IOException e )
 			{
 			// I/O failures are wrapped in IDEError. The finally block below still clears _loading.
 			throw new IDEError( e );
 			}
 		finally
 			{
 			// _loading is reset on every exit; fields read before an error keep their new values.
 			_loading = false;
 			}
 		}
 	
 	/**
 	 * Saves the display names sorted, so the property value does not depend on the order in which
 	 * dependencies were added.
 	 */
 	void putDisplayNameVectorProperty( IDEProperties properties, String name, Vector nodes )
 		{
 		Vector v = new Vector();
 		for ( int i = 0; i < nodes.size(); i++ )
 			v.addElement( ( ( WorkspaceTreeNode )nodes.elementAt( i ) ).getDisplayName() );
 		Util.stringSort( v );
 		properties.putStringVectorProperty( name, v );
 		}
 		
	/**
	 * explicit is true for a user save and false for a save made as part of a build. Active
	 * projects are saved first. A read-only file with unsaved changes makes a build save return
	 * without writing anything. An explicit save asks for checkout and reports ErrorCantSave if
	 * the file is still not writable.
	 */
	void save( boolean explicit ) throws IDEError
		{
		_filesContents.saveActiveProjects();

		if ( _differentFromFileOnDisk && !_file.canWrite() ) // differences need written to disk
			{
			if ( !explicit )
				return; // it's a build save, don't ask and write nothing

	    	_ide.autoCheckOut( _file );

			if ( !_file.canWrite() )
				_ide.throwError( "ErrorCantSave", _file.getPath() );
			}
			
		try
			{
			// The file is rewritten only when something differs from disk. The timestamp and flag
			// updates below run in both cases.
			if ( _differentFromFileOnDisk )
				{
				FileOutputStream out = new FileOutputStream( _file );

				// Source paths are saved relative; the DontBuild and DontDepend subsets follow as
				// separate relative lists that load() matches by name.
				_filesContents.putRelativeNameVectorProperty( _properties, "Files", _files );
	
				Vector dontBuild = new Vector();
				for ( int i = 0; i < _files.size(); i++ )
					{
					WorkspaceFileNode f = getSourceFile( i );
					if ( f.getDontBuild() )
						dontBuild.addElement( f );
					}
					
				_filesContents.putRelativeNameVectorProperty( _properties, "DependencyFiles", dontBuild );

				Vector dontDepend = new Vector();
				for ( int i = 0; i < _files.size(); i++ )
					{
					WorkspaceFileNode f = getSourceFile( i );
					if ( f.getDontDepend() )
						dontDepend.addElement( f );
					}
		
				_filesContents.putRelativeNameVectorProperty( _properties, "BuildOnlyFiles", dontDepend );

				// The legacy boolean is removed because "Type" now carries the library case.
				_properties.remove( "Library" );
				
				_protector.save( _properties );

		    	_properties.putIntProperty( "Type", _type );
				
				_properties.putBoolProperty( "Listing", _listing );

				_properties.putBoolProperty( "AlwaysBuild", _alwaysBuild );

				_properties.putBoolProperty( "ExcludeFromBuildAll", _excludeFromBuildAll );

				_properties.putBoolProperty( "RunOnStartup", _runOnStartup );

				_properties.putBoolProperty( "AutoRestart", _autoRestart );

				_properties.putIntProperty( "RibbonPosition", _ribbonPosition );

				_properties.putBoolProperty( "SystemModule", _systemModule );

				_properties.putBoolProperty( "NoImport", _noImport );

				_properties.putStringProperty( "NativeDefines", Util.makeRelative( _nativeDefines, _file ) );

				_properties.putStringProperty( "NativeJavaDefines", Util.makeRelative( _nativeJavaDefines, _file ) );

				_properties.putStringProperty( "NativeJavaPackage", _nativeJavaPackage );

				_properties.putStringProperty( "MidletClass", _midletClass );

				_properties.putStringProperty( "PreBuild", _preBuild );

				_properties.putStringProperty( "PostBuild", _postBuild );

				_properties.putStringProperty( "CleanBuild", _cleanBuild );
				
				_properties.putStringProperty( "Title", _title );

				_properties.putStringProperty( "TitleResourceBundle", _titleResourceBundleName );

				_properties.putStringProperty( "TitleResourceBundleName", _resourceBundleName );

				_properties.putStringProperty( "TitleResourceBundleKey", _resourceKey );
				
				_properties.putStringProperty( "TitleResourceBundleDescription", _descriptionResourceKey );

				_properties.putStringProperty( "TitleResourceBundlePath", _resourceBundlePath );

				_properties.putStringProperty( "OutputFileName", _outputFileName );
						
				_properties.putStringProperty( "Version", _version );

				_properties.putStringProperty( "Vendor", _vendor );

				_properties.putStringProperty( "Description", _description );

				_properties.putStringProperty( "OnLoadOption", _onLoadOption );

				_properties.putStringVectorProperty( "Icons", Util.makeRelativeVector( _appIcons, _file ) );

				_properties.putBoolProperty( "HaveDefs", _haveDefs );

 				_properties.putStringVectorProperty( "DefFiles", Util.makeRelativeVector( _defs, _file ) );
 					
				_properties.putBoolProperty( "HaveImports", _haveImports );

				_properties.putBoolProperty( "HaveAlxImports", _haveAlxImports );

 				_properties.putStringVectorProperty( "Imports", Util.makeRelativeVector( _imports, _file ) );

 				_properties.putStringVectorProperty( "AlxImports", Util.makeRelativeVector( _alxImports, _file ) );
					
				_properties.putStringProperty( "Options", _options );

				// The owner is saved by display name, which getEntryForName reads back.
				_properties.putStringProperty( "EntryFor", ( _entryFor == null ) ? "" : _entryFor.getDisplayName() );
				
				boolean depsInWorkspace = _workspaceProperties.getBoolProperty( "DependenciesInWorkspace" );
				// When dependencies are kept in the workspace, setDependency has already written
				// them there, so the project file does not get them.
				if ( depsInWorkspace == false )
			 		putDisplayNameVectorProperty( _properties, "DependsOn", _dependsOn );
			 		
				_properties.putIntProperty( "StartupTier", _startupTier );
				
				_properties.store( out, "RIM Project file" );
	
				out.close();
				}
				
			_lastModified = _file.lastModified();
			_differentFromFileOnDisk = false;
			
			// A build save leaves the dirty flag and the backup untouched. Only an explicit save
			// erases the backup and clears the flag.
			if ( !explicit ) // build save should leave the dirty flag in whatever state it was in
				return;
				
	 		Util.eraseBackup( _file );
			_dirty = false;
	 		}
		catch ( IOException e )
			{
			throw new IDEError( e );
			}
		}
		
	void restoreFromBackup()
		{
		// The project file is replaced by its backup, so the recorded time is refreshed to match
		// the restored file.
		Util.restoreFromBackup( _file );
		_lastModified = _file.lastModified();
		}
		
	void clearNeedsBuildCache()
		{
		_cachedNeedsBuild = false;
		}

	/**
	 * The answer is computed once and reused until clearNeedsBuildCache. This also stops the build
	 * messages and the recursive dependency checks from repeating when several projects ask about
	 * the same dependency.
	 */
	boolean needsBuild()
		{ 
		if ( !_cachedNeedsBuild ) 
			{
			_cachedNeedsBuildValue = calculateNeedsBuild();
			_cachedNeedsBuild = true;
			}
		return _cachedNeedsBuildValue;
		}
	
	private boolean checkFileNewer( String name, long buildTime )
		{
		return checkFileNewer( new File( Util.replaceEnvVars( name ) ), buildTime );
		}
	
	/**
	 * A missing file counts as newer, so a deleted input forces a rebuild. Each positive result
	 * also logs a build message naming the file.
	 */
	private boolean checkFileNewer( File f, long buildTime )
		{
		if ( !f.exists() )
			{
			_ide.getBuildMessages().buildInfoLine( "InfoFileNotFound", this, f );
			return true;
			}
		
		if ( f.lastModified() > buildTime )
			{
			_ide.getBuildMessages().buildInfoLine( "InfoFileNewer", this, f );
			return true;
			}
		
		return false;
		}

	/**
	 * Checks run in a fixed order and the first positive reason decides, with its message. Entries
	 * never need a build of their own. Example: App.cod written at time T and one source saved at
	 * T+1 gives true with InfoFileNewer at the source loop, and later checks are skipped.
	 */
	private boolean calculateNeedsBuild()
		{
		if ( _entryFor != null )
			return false;

		if ( _inNeedOfBuild )
			{
			_ide.getBuildMessages().buildInfoLine( "InfoProjectChanged", this, _file );
			return true;
			}

		if ( !_outputFile.exists() )
			{
			_ide.getBuildMessages().buildInfoLine( "InfoFileNotFound", this, _outputFile );
			return true;
			}
		
		// check if the project file is newer
		long buildTime = _outputFile.lastModified();
		if ( checkFileNewer( getFile(), buildTime ) )
			return true;

		// check if any of the defs files have changed
		for ( int i = 0; i < _defs.size(); i++ )
			if ( checkFileNewer( ( String )_defs.elementAt( i ), buildTime ) )
				return true;

		// check if any of the files have changed
		for ( int i = 0; i < _files.size(); i++ )
			if ( checkFileNewer( getSourceFile( i ).getFile(), buildTime ) )
				return true;

		// check if any files of any entry for have changed
		for ( int i = 0; i < _entries.size(); i++ )
			{
			WorkspaceProjectNode entry = ( WorkspaceProjectNode )_entries.elementAt( i );
			if ( checkFileNewer( entry.getFile(), buildTime ) )
				return true;
			
			for ( int j = 0; j < entry._files.size(); j++ )
				if ( checkFileNewer( entry.getSourceFile( j ).getFile(), buildTime ) )
					return true;
			}
		
		// check if any of the dependant projects or their output have changed
		if ( _ide.getIgnoreInterProjectDependencies() )
			{
			_ide.getBuildMessages().buildInfoLine( "InfoDoesntNeedBuild", this, _file );
			return false; // regardless of dependencies
			}

		if ( !_ide.getIgnoreImportedJars() )
			{
			for ( int i = 0; i < _imports.size(); i++ )
				if ( checkFileNewer( ( String )_imports.elementAt( i ), buildTime ) )
					return true;
	
			Vector workspaceImports = _workspaceProperties.getStringVectorProperty( "Imports" );
			if ( workspaceImports.size() == 0 )
				workspaceImports = _ide.getProperties().getStringVectorProperty( "RuntimeLibraries" );

			for ( int i = 0; i < workspaceImports.size(); i++ )
				{
				String workspaceImport = ( String )workspaceImports.elementAt( i );
				if ( workspaceImport.equals( "<none>" ) )
					continue;
				if ( checkFileNewer( workspaceImport, buildTime ) )
					return true;
				}
			}

		for ( int i = 0; i < _dependsOn.size(); i++ )
			{
			WorkspaceProjectNode project = getDependsOn( i );
		
			// A dependency that needs a build, or whose .cod is newer than ours, makes this
			// project stale too. needsBuild on the dependency uses its own cache.
			if ( project.needsBuild() )
				{
				_ide.getBuildMessages().buildInfoLine( "InfoDependantNeedsBuild", this, project );
				return true;
				}
			
			if ( project._outputFile.lastModified() > buildTime )
				{
				_ide.getBuildMessages().buildInfoLine( "InfoDependantNewer", this, project );
				return true;
				}
			}
		
		_ide.getBuildMessages().buildInfoLine( "InfoDoesntNeedBuild", this, _file );
		return false; 
		}

	void printFile( PrintStream out, File f, File makefile )
		{
		// Paths in the makefile are written relative to the makefile and quoted by Util.quoteFile.
		out.print( Util.quoteFile( Util.makeRelative( f, makefile ) ) );
		}
	
	/**
	 * Writes one macro entry: four spaces of indent and a trailing backslash, so the next line
	 * continues the macro. The empty println after the loop ends it.
	 */
	void printFileInMacro( PrintStream out, File f, File makefile )
		{
		out.print( "    " );
		printFile( out, f, makefile );
		out.println( " \\" );
		}

	/**
	 * Emits a command-shell line that erases <output path><extra> if it exists. Unless
	 * ignoreContains is true, files that are members of the project are not erased.
	 */
	void printErase( PrintStream out, String extra, File makefile, boolean ignoreContains )
		{
		String name = _outputFilePath + extra;
		String relativeName = Util.quoteFile( Util.makeRelative( name, makefile ) );
		if ( ignoreContains || !containsFile( new File( name ) ) ) // only erase if the file is not part of the project
			{
			out.println( "\t@if exist " + relativeName + " erase " + relativeName + " > nul" );
			}
		}

	/**
	 * Both loops pass ignoreContains as true, so every listed output extension and sibling pattern
	 * is erased without checking project membership.
	 */
	void printErase( PrintStream out, File makefile )
		{
		for ( int i = 0; i < Util.eraseableFileExtensions.length; i++ )
			printErase( out, Util.eraseableFileExtensions[i], makefile, true );

		for ( int i = 0; i < Util.siblingFileExtensions.length; i++ )
			printErase( out, Util.makeSiblingExtension( "*" ) + Util.siblingFileExtensions[i], makefile, true );
		}

	void printClean( PrintStream out )
		{
		// The project variables are set so that expandBuildStep can substitute them into the clean
		// command.
		exportProjectEnvVars();
		out.println( "\t@" + _filesContents.expandBuildStep( getCleanBuild() ) );
		}

	/**
	 * Copies <output><extra> into the simulator directory, keeping the OutDir subfolder. Example:
	 * SimulatorDirectory "C:\sim", empty OutDir, name "App", extra ".cod" gives "C:\sim\App.cod".
	 * The old copy is erased first.
	 */
	void printCopy( PrintStream out, String extra, File makefile )
		{
		String src  = Util.quoteFile( Util.makeRelative( _outputFilePath + extra, makefile ) );
		StringBuffer sb =  new StringBuffer();
		sb.append( _ide.getProperties().getStringProperty( "SimulatorDirectory" ).trim() );
		sb.append( File.separator );
        String outDir = _workspaceProperties.getStringProperty( "OutDir" );
        if ( outDir.length() > 0 )
        	{
            sb.append( outDir );
            sb.append( File.separator );
            }
		sb.append( _outputFileName );
		sb.append( extra );
		String dst = Util.quoteFile( sb.toString() );
		out.println( "\t@if exist " + dst + " erase " + dst + " > nul" );
		out.println( "\t@if exist " + src + " copy " + src + " " + dst + " > nul" );
		}

	File getResourceFile()
		{
		return new File( getResources() );
		}
	
	/**
	 * Packs the entry's settings into flag bits: 1 = run on startup, 2 = system module (or
	 * forced), 4 = auto restart, and bits 5 and up hold 7 - startup tier. Example: run on startup,
	 * auto restart, tier 6 gives 1 + 4 + (1 << 5) = 37. Tier 7 contributes 0.
	 */
	int getFlags( WorkspaceProjectNode entry, boolean forceSystemModule )
		{
		int flags = ( entry._runOnStartup ? 1 : 0 )
					+ ( ( entry._systemModule || forceSystemModule ) ? 2 : 0 )
					+ ( entry._autoRestart ? 4 : 0 )
					+ ( ( 7 - entry._startupTier ) << 5 );
			
		return flags;
		}

	/**
	 * Writes the manifest lines for one MIDlet with number index. The first icon goes into the
	 * "MIDlet-n" line, made relative to relativeTo (the .rapc file) with forward slashes. Further
	 * icons are numbered by their list position. Example: icons [a, b, c] for index 1 give
	 * Icon-1-1 b, Icon-1-2 c and Icon-Count-1 2.
	 */
	void printMidlet( File relativeTo, PrintStream out, WorkspaceProjectNode entry, int index ) throws IDEError
		{
		String ordinal = Integer.toString( index );
		
		out.print( "MIDlet-" );
		out.print( ordinal );
		out.print( ": " );
		out.print( entry.getTitle() );
		out.print( "," );
		String icon = entry.getFirstIcon();
		if ( icon.length() > 0 )
			out.print( Util.makeRelative( icon, relativeTo ).replace( '\\', '/' ) );
		out.print( "," );
		out.print( entry.getMidletClass() );
		out.println();

		int num = entry.getNumIcons();
		int count = 0;
		for ( int i = 1; i < num; i++ ) // skip the first one which is listed in the MIDlet line
			{
			icon = entry.getIcon( i );
			if ( icon.length() > 0 )
				{
				// Empty icon strings are skipped without renumbering, so count holds only the
				// lines actually written.
				count++;
				out.print( "RIM-MIDlet-Icon-" );
				out.print( ordinal );
				out.print( "-" );
				out.print( i );
				out.print( ": " );
				out.print( Util.makeRelative( icon, relativeTo ).replace( '\\', '/' ) );
				out.println();
				}
			}		
		if ( count > 0 )
			{
			out.print( "RIM-MIDlet-Icon-Count-" );
			out.print( ordinal );
			out.print( ": " );
			out.print( count );
			out.println();
			}
		
		out.print( "RIM-MIDlet-Flags-" );
		out.print( ordinal );
		out.print( ": " );
		out.print( Integer.toString( getFlags( entry, false ) ) );
		out.println();
		
		if ( entry._ribbonPosition != 0 )
			{
			out.print( "RIM-MIDlet-Position-" );
			out.print( ordinal );
			out.print( ": " );
			out.print( Integer.toString( entry._ribbonPosition ) );
			out.println();
			}
						
		// A bundle name adds the resource bundle and the numeric id. getTitleResourceId gives 0
		// when the title key cannot be resolved.
		if ( entry.getTitleResourceBundle() != null && entry.getTitleResourceBundle().length() != 0 )
			{
			out.print( "RIM-MIDlet-NameResourceBundle-" );
			out.print( ordinal );
			out.print( ": " );
			out.print( entry.getTitleResourceBundle() );
			out.println();
			out.print( "RIM-MIDlet-NameResourceId-" );
			out.print( ordinal );
			out.print( ": " );
			out.print( Integer.toString( entry.getTitleResourceId() ) );
			out.println();
			}			
		}

	/**
	 * True when the project file, or any file marked as a resource, is newer than resourceTime. It
	 * then marks resources dirty, which also reaches the owner when this is an entry.
	 */
	boolean checkNewerResource( long resourceTime )
		{
		if ( getFile().lastModified() > resourceTime )
			{
			setResourcesDirty();
			return true;
			}
			
		for ( int i = 0; i < _files.size(); i++ )
			{
			WorkspaceFileNode file = getSourceFile( i );
			if ( file.getIsResource() )
				{
				if ( file.getFile().lastModified() > resourceTime )
					{
					setResourcesDirty();
					return true;
					}
				}
			}
		return false;
		}
	
	/**
	 * Regenerates the .rapc manifest only when something invalidated it, and rewrites the file
	 * only when the bytes differ. Nothing happens at all for projects that contain a MIDlet jar
	 * (_skipResources).
	 */
	void generateResources() throws IDEError
		{
		if ( _skipResources )
			return;
			
		try
			{
 			File f = getResourceFile();
			// A missing .rapc file always forces regeneration.
			if ( !f.exists() )
				setResourcesDirty();
			if ( !_resourcesDirty )
				{
				// see if it is out of date relative to any of the contained files
				long resourceTime = _outputFile.lastModified();
				for ( int i = 0; i < _entries.size(); i++ )
					{
					WorkspaceProjectNode entry = ( WorkspaceProjectNode )_entries.elementAt( i );
					if ( entry._resourcesDirty || !entry.getResourceFile().exists() )
						{
						setResourcesDirty();
						break;
						}
					// checkNewerResource on an entry marks the entry dirty, and the entry passes
					// that on to this owner through _entryFor. The loop stops at the first such
					// entry.
					if ( entry.checkNewerResource( resourceTime ) )
						break;
					}
				// The owner's own files are checked as well; the boolean result is not needed
				// because the effect is the dirty flag.
				checkNewerResource( resourceTime );	
				}

			// For MIDlet types, a .jad file next to the output is deleted unless the project
			// itself contains that .jad file.
			if ( _type == MIDLET || _type == MIDLET_ENTRY )
				{
				File jadFile = new File( _outputFilePath + ".jad" );
				if ( jadFile.exists() )
					{
					boolean canDelete = true;
					// keep the jad file if it is part of the project
					for ( int i = 0; i < _files.size(); i++ )
						{
						WorkspaceFileNode fn = ( WorkspaceFileNode )_files.elementAt( i );
						if ( fn.getIsJad() && fn.getFile().equals( jadFile ) ) 
							{
							canDelete = false;
							break;
							}
						}
					if ( canDelete )
						jadFile.delete();
					}
				}
			
			if ( !_resourcesDirty )
				return; // we're done
			// The flag is cleared before the content is built.
			_resourcesDirty = false;
		
			ByteArrayOutputStream bout = new ByteArrayOutputStream();
			PrintStream out = new PrintStream( bout );
			
			// Version and vendor fall back to "0.0" and "<unknown>". The description line appears
			// only when one is set. The jar size is always written as 0.
			out.print( "MIDlet-Name: " );
			out.println( getDisplayName() );
			out.print( "MIDlet-Version: " );
			if ( getVersion().length() != 0 )
				out.println( getVersion() );
			else // no version information provided
				out.println( "0.0" );
			out.print( "MIDlet-Vendor: " );
			if ( getVendor().length() != 0 )
				out.println( getVendor() );
			else // no vendor information provided
				out.println( "<unknown>" );
			
			if ( getDescription().length() != 0 )
				{
				out.print( "MIDlet-Description: " );
				out.println( getDescription() );
				}
			out.print( "MIDlet-Jar-URL: " );
			out.print( getDisplayName() );
			out.println( ".jar" );
			out.println( "MIDlet-Jar-Size: 0" );
			out.println( "MicroEdition-Profile: MIDP-2.0" );
			out.println( "MicroEdition-Configuration: CLDC-1.1" );
			if ( isPlatformWorkspace() )
				out.println( "RIM-Platform: true" );

			// For a non-library, the project itself is MIDlet 1 and its entries follow as 2, 3,
			// ... in _entries order. A library writes only its flags with the system-module bit
			// forced, and no trailing line break.
			if ( getType() != LIBRARY )
				{
				printMidlet( f, out, this, 1 );
				for ( int i = 0; i < _entries.size(); i++ )
					{
					WorkspaceProjectNode entry = ( WorkspaceProjectNode )_entries.elementAt( i );
					printMidlet( f, out, entry, i + 2 );
					}
				}
			else
				{
				out.print( "RIM-Library-Flags: " );
				out.print( Integer.toString( getFlags( this, true ) ) );
				}
			out.close();
	
			byte[] newBytes = bout.toByteArray();
	
			// When the file already has identical bytes it is left untouched, so its timestamp is
			// kept. The .rapc file is one of the makefile dependencies written by generate.
			if ( f.exists() )
				{
				int len = newBytes.length;
				if ( len == ( int )f.length() )
					{
					byte[] oldBytes = new byte[len];
					InputStream in = new FileInputStream( f );
	
					try
						{
						// Reads until the buffer of the known file length is full. Any single
						// differing byte, or a different length, leads to the rewrite below.
						for ( int start = 0; start < len; )
							start += in.read( oldBytes, start, len - start );
						}
					finally
	    			{
						in.close();
	    			}
					
					int i;
					for ( i = 0; i < len; i++ )
						if ( newBytes[i] != oldBytes[i] )
							break;
					
					if ( i == len )
						return;
					}
				}
			
			FileOutputStream fout = new FileOutputStream( f );
			
			fout.write( newBytes );
			fout.close();
			}
		catch ( IOException x )
			{
			throw new IDEError( x );
			}
		}

	boolean getSiblings()
		{
		// This is a substring test, so any option text containing "-sibling" enables sibling
		// handling.
		return getOptions().indexOf( "-sibling" ) != -1;
		}

	void buildOnLoad() throws IDEError
		{
		// An empty "OnLoadOption" does nothing. Otherwise the command is run and the caller waits
		// for it to finish.
		String cmd = getBuildOnLoadOption();
		if ( cmd == null || cmd.length() == 0 )
			return;
		runOneBuildCommandAndWait( cmd );
		}
	
	String getBuildOnLoadOption()
		{
		return _onLoadOption;
		}

	void setOnLoadOption( String cmd )
		{
		if ( _onLoadOption.equals( cmd ) )
			return;
		_onLoadOption = cmd;
		setDirtyAndNeedsBuild();
		}

	/**
	 * Writes this project's makefile fragment: a <name>_sources macro, a <name>_dependencies
	 * macro, then the .cod rule with mkdir, erase, pre-build, compile, post-build and copy steps.
	 * Resources are regenerated first, and the project variables are pushed here and popped in the
	 * finally block.
	 */
	void generate( File makefile, PrintStream out ) throws IDEError
		{
		generateResources();
		
		exportProjectEnvVars();

		try
			{
			String varFiles   = getDisplayName() + "_sources";
			String varDeps    = getDisplayName() + "_dependencies";

			String codfiles =  getDisplayName() + "_codfiles";
			Vector icons = new Vector();
			out.println( varFiles + " = \\" );
			// Image files that are icons of this project or of one of its entries go to the
			// dependency list, not to the sources. The labelled continue skips the rest of the
			// outer loop body once an entry claims the image.
			fileLoop:
			for ( int i = 0; i < _files.size(); i++ )
				{
				WorkspaceFileNode node = getSourceFile( i );
				if ( node.getIsImage() )
					{
					String name = node.getFile().getPath();
					if ( isAppIcon( name ) )
						{
						icons.add( node );
						continue;
						}
					for ( int j = 0; j < _entries.size(); j++ )
						{
						WorkspaceProjectNode entry = ( WorkspaceProjectNode )_entries.elementAt( j );
						if ( entry.isAppIcon( name ) )
							{
							icons.add( node );
							continue fileLoop;
							}
						}
					}
				// don't include files which are marked DontBuild, DontDepend
				if ( !node.getDontBuild() && !node.getDontDepend() )
					printFileInMacro( out, node.getFile(), makefile );
				}
				
			out.println();
				
			out.println( varDeps + " = \\" );

			// The dependency macro lists the project file, the .rapc file, defs files, DontBuild
			// files, icon images, workspace and project imports, and the .cod of each direct
			// dependency.
			printFileInMacro( out, getFile(), makefile );
			printFileInMacro( out, getResourceFile(), makefile );

			for ( int i = 0; i < _defs.size(); i++ )
	    		printFileInMacro( out, new File( ( String )_defs.elementAt( i ) ), makefile );

			// include dependency files ( marked DontBuild ) in dependency list
			for ( int i = 0; i < _files.size(); i++ )
				{
				WorkspaceFileNode node = getSourceFile( i );
				if ( node.getDontBuild() )
					printFileInMacro( out, node.getFile(), makefile );
				}

			for ( int i = 0; i < icons.size(); i++ )
				{
				WorkspaceFileNode node = ( WorkspaceFileNode )icons.elementAt( i );
				printFileInMacro( out, node.getFile(), makefile );
				}

			Vector workspaceImports = _workspaceProperties.getStringVectorProperty( "Imports" );
			if ( workspaceImports.size() == 0 )
				workspaceImports = _ide.getProperties().getStringVectorProperty( "RuntimeLibraries" );

			String outDir = _workspaceProperties.getStringProperty( "OutDir" );

			for ( int i = 0; i < workspaceImports.size(); i++ )
				{
				String workspaceImport = ( String )workspaceImports.elementAt( i );
				if ( workspaceImport.equals( "<none>" ) )
					continue;
		        // With OutDir set, OutDir is inserted in front of the import's file name. For
		        // example, "C:\lib\x.jar" with OutDir "out" becomes "C:\lib\out\x.jar".
		        workspaceImport = Util.replaceEnvVars( workspaceImport );
				if ( outDir.length() > 0 )
					{
					File f = new File( workspaceImport );
					workspaceImport = f.getParent() + File.separator + outDir + File.separator + f.getName();
					}
				printFileInMacro( out, new File( workspaceImport ), makefile );
	    		}

			for ( int i = 0; i < _imports.size(); i++ )
				{
				String projectImport = ( String )_imports.elementAt( i );
				if ( outDir.length() > 0 )
					{
					File f = new File( projectImport );
					projectImport = f.getParent() + File.separator + outDir + File.separator + f.getName();
					}
				printFileInMacro( out, new File( projectImport ), makefile );
				}

			for ( int i = 0; i < _dependsOn.size(); i++ )
				{
				WorkspaceProjectNode project = getDependsOn( i );
				printFileInMacro( out, project._outputFile, makefile );
				}

			out.println();
			printFile( out, _outputFile, makefile );
			out.println( " : $(" + varFiles + ") $(" + varDeps + ")" );

			String outDirName = "";
			// With an OutDir, the rule first creates the output folder. The "nul" test checks
			// whether the folder exists.
			if ( outDir.length() > 0 )
				{
				String outPath = new File( _outputFilePath ).getParent();
				out.println( "\t@if not exist " + outPath + File.separator + "nul" + " mkdir " + outPath );
				outDirName = outDir + " ";
				}

			printErase( out, makefile );
			out.println( "\t@echo Building " + outDirName + _displayName + " ..." );
			
			if ( _preBuild.length() != 0 )
				out.println( "\t@" + _filesContents.expandBuildStep( _preBuild ) );

			String compile = Util.quoteFile(
				_ide.getProperties().getStringProperty( "RapcCommand" )
				) + " " + getCompileOptions( makefile, true );

			Vector protOptions = _protector.getCompileOptions( true );
 
			// Above the limit, the protection options and every non-DontBuild file are echoed into
			// <name>_sources.files. The first echo uses ">" to create the file and later echoes
			// use ">>" to append. The compiler then reads it through "@".
			if ( _files.size() + protOptions.size() > MAX_COMMAND_ELEMENTS )
				{
				String varFileFiles   = varFiles + ".files";
				
				String redir = "> ";

				for ( int i = 0; i < protOptions.size(); i++ )
					{
					out.print( "\t@echo " );
					out.print( protOptions.elementAt( i ).toString() );
					out.print( redir );
					out.println( varFileFiles );
					redir = ">> ";
					}
				
				for ( int i = 0; i < _files.size(); i++ )
					{
					WorkspaceFileNode node = getSourceFile( i );
					if ( !node.getDontBuild() )
						{
						out.print( "\t@echo " );
						printFile( out, node.getFile(), makefile );
						out.print( redir );
						out.println( varFileFiles );
						redir = ">> ";
						}
					}
				out.print( "\t@" );
				out.print( compile );
				out.print( " @" );
				out.print( varFileFiles );
				}
			else
				{
				// Within the limit, the options go inline and the sources macro is expanded on the
				// command line. DontDepend files, which the macro leaves out, are appended after
				// it.
				for ( int i = 0; i < protOptions.size(); i++ )
					{
				compile += " ";
				compile += protOptions.elementAt( i ).toString();
				}
	
				out.print( "\t@" + compile );
				out.print( " $(" + varFiles + ")" );
	
				for ( int i = 0; i < _files.size(); i++ )
					{
					WorkspaceFileNode node = getSourceFile( i );
					if ( node.getDontDepend() )
						{
						out.print( " " );
						printFileInMacro( out, node.getFile(), makefile );
						}
					}
				}

			out.println();
			
			if ( _postBuild.length() != 0 )
				out.println( "\t@" + _filesContents.expandBuildStep( _postBuild ) );

			// handle deployable extensions
			
			for ( int i = 0; i < Util.deployableFileExtensions.length; i++ )
				printCopy( out, Util.deployableFileExtensions[i], makefile );
		
		
			for ( int i = 0; i < Util.siblingFileExtensions.length; i++ )
				printCopy( out, Util.makeSiblingExtension( "*" ) + Util.siblingFileExtensions[i], makefile );

			out.println();
			}
		finally
			{
			Util.popEnvVars();
			}
		}

	/**
	 * Lists the project file and then every source file, one makefile-relative path per line, with
	 * no filtering by the build flags.
	 */
	void generateManifest( File makefile, PrintStream out ) throws IDEError
		{
		printFile( out, getFile(), makefile );
		out.println();
		for ( int i = 0; i < _files.size(); i++ )
			{
			WorkspaceFileNode node = getSourceFile( i );
			printFile( out, node.getFile(), makefile );
			out.println();
			}
		}

	void clean()
		{
		clean( false );
		}
	
	/**
	 * Entries are skipped because their owner's clean covers them. preBuild true, as build() uses,
	 * leaves out the user's clean command. The .cod and .rapc files are deleted at once, and
	 * erasable outputs named after the output file are removed from the project directory.
	 */
	void clean( boolean preBuild )
		{
		if ( getEntryFor() != null )
			return;

		exportProjectEnvVars();

		try
			{
			_ide.getBuildMessages().addMessage( "InfoBuildClean", _outputFile.getPath() );

			if ( !preBuild && _cleanBuild.length() != 0 )
				_ide.runCommand( _filesContents.expandBuildStep( _cleanBuild ) );

			setResourcesDirty();
			_outputFile.delete();
			
			getResourceFile().delete();
			
			// The project directory is the workspace directory plus the parent folder of the
			// project's relative name. Example: workspace C:\w\w.jdw with relative name
			// "p\app.jdp" gives C:\w\p. OutDir is not taken into account.
			File relFile = new File( _relativeName );
			String fileParent = relFile.getParent();
			String wrkParent = _workspace.getParent();
			if ( fileParent != null )
				wrkParent = wrkParent + File.separator + fileParent;
				
			for ( int i = 0; i < Util.eraseableFileExtensions.length; i++ )
				_ide.eraseAll( _outputFileName, wrkParent, Util.eraseableFileExtensions[i] );
			}
		finally
			{
			Util.popEnvVars();
			}
		}
	
	File getCompiler()
		{
		// Resolves the "RapcCommand" IDE setting to a canonical file through the workspace
		// contents.
		return _filesContents.makeCanonicalFile( _ide.getProperties().getStringProperty( "RapcCommand" ) );
		}

	/**
	 * Builds the compiler argument string, with paths relative to relativeTo: the makefile in
	 * generate, the workspace file in build. It is assembled in this order: workspace RapcOptions,
	 * project options, import= list, def= list, optional listing=, library= or codename=, -midlet,
	 * the .rapc file and the native settings. forMakefile goes to the final Util.replaceEnvVars
	 * call.
	 */
	String getCompileOptions( File relativeTo, boolean forMakefile )
		{
		Vector imports = new Vector();
			// add libraries this project depends on
		for ( int i = 0; i < _filesContents.getNumProjects(); i++ )
			{
			WorkspaceProjectNode project = _filesContents.getProject( i );
			// Every workspace project of LIBRARY type that this one reaches, directly or
			// transitively, adds its <output>.jar as an import.
			if ( dependsOn( project ) && project.getType() == LIBRARY )
				{
				String fileName = project._outputFilePath + ".jar";
				imports.addElement( fileName );
				}
			}

		Vector workspaceImports = _workspaceProperties.getStringVectorProperty( "Imports" );
		if ( workspaceImports.size() == 0 )
			workspaceImports = _ide.getProperties().getStringVectorProperty( "RuntimeLibraries" );

		String outDir = _workspaceProperties.getStringProperty( "OutDir" );
		for ( int i = 0; i < workspaceImports.size(); i++ )
			{
			String workspaceImport = ( String )workspaceImports.elementAt( i );
			if ( workspaceImport.equals( "<none>" ) )
				continue;
			workspaceImport = Util.replaceEnvVars( workspaceImport );
			if ( outDir.length() > 0 )
				{
				File f = new File( workspaceImport );
				workspaceImport = f.getParent() + File.separator + outDir + File.separator + f.getName();
				}
			imports.addElement( workspaceImport );
			}
	
		for ( int i = 0; i < _imports.size(); i++ )
			{
			String projectImport = ( String )_imports.elementAt( i );
			if ( outDir.length() > 0 )
				{
				File f = new File( projectImport );
				projectImport = f.getParent() + File.separator + outDir + File.separator + f.getName();
				}
			imports.addElement( projectImport );
			}
			
		String compile = "";
		
		if ( _workspaceProperties.getStringProperty( "RapcOptions" ).length() != 0 )
			compile += " " + _workspaceProperties.getStringProperty( "RapcOptions" );
			
		if ( _options.length() != 0 )
			compile += " " + Util.doubleDollar( Util.replaceEnvVars( _options ) );
	
		if ( imports.size() != 0 )
			compile += " import=" + Util.vectorToQuotedStrings( Util.makeRelativeVector( imports, relativeTo ) );

		if ( _defs.size() != 0 )
			compile += " def=" + Util.vectorToQuotedStrings( Util.makeRelativeVector( _defs, relativeTo ) );

		// The listing= option depends on this IDE mode check, not on the _listing field.
		if ( _ide.inRIMMode() )
			compile += " listing=" + Util.quoteFile( Util.makeRelative( _outputFilePath + ".lst", relativeTo ) );
	
		if ( _type == LIBRARY )
			compile += " library=" + Util.quoteFile( Util.makeRelative( _outputFilePath, relativeTo ) );
		else
			compile += " codename=" + Util.quoteFile( Util.makeRelative( _outputFilePath, relativeTo ) );

		if ( _type == MIDLET || _type == MIDLET_ENTRY )
			compile += " -midlet";

		// Projects that skip resources, because they contain a MIDlet jar, get no .rapc argument.
		if ( !_skipResources )
			compile += " " + Util.quoteFile( Util.makeRelative( getResources(), relativeTo ) );

		if ( _nativeDefines.length() != 0 )
			compile += " nativedefines=" + Util.makeRelative( _nativeDefines, relativeTo );

		if ( _nativeJavaDefines.length() != 0 )
			compile += " nativejavadefines=" + Util.makeRelative( _nativeJavaDefines, relativeTo );

		if ( _nativeJavaPackage.length() != 0 )
			compile += " nativejavapackage=" + _nativeJavaPackage;

		return Util.replaceEnvVars( compile, forMakefile );
		}

	void addCommand( String cmd )
		{
		addCommand( cmd, null );
		}
	
	void addCommand( String cmd, Object arg )
		{
		addCommand( cmd, arg, ( Object )null );
		}
	
	void addCommand( String cmd, Object arg, Object arg2 )
		{
		// Commands are only queued in the shared workspace command list. They run when
		// runBuildCommands is called.
		_filesContents.addCommand( cmd, arg, arg2 );
		}

	void unDeploy()
		{
		_ide.getBuildMessages().buildInfoLine( "InfoBuildUnDeploy", _outputFile.getPath(), "" );
		// Queues the undeploy or deploy of the output name, with the project directory as
		// argument.
		_filesContents.addCommand( "undeploy", _outputFileName, _file.getParent() );
		}

	void deploy()
		{
		_ide.getBuildMessages().buildInfoLine( "InfoBuildDeploy", _outputFile.getPath(), "" );
		_filesContents.addCommand( "deploy", _outputFileName, _file.getParent() );
		}
	
	void setEnv( String name, String value )
		{
		// The variable is set for this process and also queued as a "set" command, so the queued
		// commands see the same value.
		Util.setEnvVar( name, value );
		addCommand( "set", name, value );
		}
	
	/**
	 * The position of each name matches the case number in exportEnvVarValue, which supplies its
	 * value.
	 */
	private String _exportEnvVars[] = {
		"RIMSimulatorDir",
		"RIMProjectDir",
		"RIMWorkspaceDir",
		"RIMProjectName",
		"RIMWorkspaceName",
		};
	
	String exportEnvVarValue( int i )
		{
		switch ( i )
			{
			case 0 : return _ide.getSimulatorPath();
			case 1 : return _file.getParent();
			case 2 : return _workspace.getParent();
			case 3 : return _file.getName();
	    	case 4 : return _workspace.getName();
			}
		return null;
		}
		
	void exportProjectEnvVars()
		{
		// Pushes the environment state first. Every caller must end with Util.popEnvVars, which
		// generate, clean, build and runOneBuildCommand do in finally blocks.
		Util.pushEnvVars();
		for ( int i = 0; i < _exportEnvVars.length; i++ )
			Util.setEnvVar( _exportEnvVars[i], exportEnvVarValue( i ) );
		}

	void addSetCommands()
		{
		for ( int i = 0; i < _exportEnvVars.length; i++ )
			setEnv( _exportEnvVars[i], exportEnvVarValue( i ) );
		}

	void runOneBuildCommand( String cmd )
		{
		runOneBuildCommand( null, cmd );
		}
		
	void runOneBuildCommandAndWait( String cmd )
		{
		runOneBuildCommand( new Object(), cmd );
		}
		
	/**
	 * Resets the command queue, queues the variables, a cd to the workspace directory and the
	 * expanded command, then runs the queue. With a notify object the caller blocks. The monitor
	 * is taken before runBuildCommands starts, so a notification cannot slip in before wait(). An
	 * interrupt just ends the wait.
	 */
	private void runOneBuildCommand( Object notify, String cmd )
		{
		try
			{
			_filesContents.initBuildCommands();
			exportProjectEnvVars();

			addSetCommands();
			
			try
				{
				addCommand( "cd", _filesContents.getWorkspaceFile().getParent() );

				addCommand( _filesContents.expandBuildStep( cmd ) );
				}
			finally
				{
				Util.popEnvVars();
				}
			
			if ( notify != null )
				{
 				synchronized ( notify )
 					{
					_filesContents.runBuildCommands( notify );

					try
						{
						notify.wait();
						}
					catch ( InterruptedException ie )
						{
						}
					}

				}
			else
				_filesContents.runBuildCommands( null );
			}
 		catch ( IDEError idee )
 			{
 			// Errors are reported through the IDE instead of being thrown to the caller.
 			_ide.error( idee );
 			}
		}

	/**
	 * Queues the commands for this project after building its dependencies. The visited flag stops
	 * a project reached through several dependency paths from being processed twice. Entries
	 * return at once because their owner builds them.
	 */
	void build() throws IDEError
		{
		if ( isVisited() )
			return;

		if ( _entryFor != null ) // we'll get built as part of the entryFor project
			return;

		// do dependencies
 		for ( int i = 0; i < _dependsOn.size(); i++ )
 			getDependsOn( i ).build();

		// The flag is set only after the dependencies have been handled, and before the up-to-date
		// check.
		setVisited();

		if ( !needsBuild() ) // dependants done first
			{
			_ide.getBuildMessages().addMessage( "InfoProjectUpToDate", getDisplayName() );
			return;
			}

 		// delete it to have a proper build
		unDeploy();
		// Unlike the other steps, cleaning deletes the old .cod and .rapc immediately. With
		// preBuild true, the user's clean command is left out.
		clean( true );
		
		// run build commands
		
		addCommand( "echo", Util.subst( _ide.getResource( "InfoStartBuild" ), getDisplayName() ) );

		addCommand( "cd", _workspace.getParent() );
		
		exportProjectEnvVars();

		try
			{
			addSetCommands();
			
			if ( !_skipResources )
				addCommand( "generateResources", this );
				
			if ( _preBuild.length() != 0 )
				addCommand( _filesContents.expandBuildStep( _preBuild ) );

			int n = _files.size();
					
	   		// do a syntax check on javascript files
			for ( int i = 0; i < n; i++ )
				{
				WorkspaceFileNode node = getSourceFile( i );
				if ( node.getIsECMAScript() )
					addCommand( "ECMAScriptSyntaxCheck", node.getFile() );
				}
	 			
			// Paths are made relative to the workspace file because the queued commands run after
			// a cd to the workspace directory.
			String compile = getCompiler().getPath() + " " + getCompileOptions( _workspace, false );

			Vector protOptions = _protector.getCompileOptions( false );

			// Within the limit, each non-DontBuild node adds every file from getFilesToBuild
			// inline. Otherwise the list is written now to <name>_sources.files in the workspace
			// directory and passed with "@".
			if ( _files.size() + protOptions.size() <= MAX_COMMAND_ELEMENTS )
				{
				for ( int i = 0; i < protOptions.size(); i++ )
					{
					compile += " ";
					compile += protOptions.elementAt( i ).toString();
					}
					
				for ( int i = 0; i < n; i++ )
					{
					WorkspaceFileNode node = getSourceFile( i );
					if ( node.getDontBuild() )
						continue;
					File[] fa = node.getFilesToBuild( getDisplayName() );
					for ( int j = 0; j < fa.length; j++ )
						compile += " " + Util.quoteFile( fa[j].getPath() );
					}
				}
			else
				{
				String varFileFiles = getDisplayName() + "_sources" + ".files";
	
				compile += " @" + varFileFiles;
				 
				PrintStream indirect = null;
	
				try
					{
					File indirectFile = new File( _workspace.getParent() + File.separator + varFileFiles );
	
					indirect = new PrintStream( new FileOutputStream( indirectFile ) );
	
					for ( int i = 0; i < protOptions.size(); i++ )
						indirect.println( protOptions.elementAt( i ).toString() );
	
					for ( int i = 0; i < _files.size(); i++ )
						{
						WorkspaceFileNode node = getSourceFile( i );
						if ( node.getDontBuild() )
							continue;
						File[] fa = node.getFilesToBuild( getDisplayName() );
						for ( int j = 0; j < fa.length; j++ )
							indirect.println( Util.quoteFile( fa[j].getPath() ) );
						}
					}
				catch ( IOException e )
					{
					_ide.error( new IDEError( e ) );
					}
				}
				
			addCommand( compile );

			if ( _postBuild.length() != 0 )
				addCommand( _filesContents.expandBuildStep( _postBuild ) );

			addCommand( "echo", Util.subst( _ide.getResource( "InfoDoneBuild" ), getDisplayName() ) );

			// Queued after the compile and post-build steps, so the project is marked built only
			// when the runner reaches this point.
			addCommand( "notInNeedOfBuild", this );

			deploy();
			}
		finally
			{
			Util.popEnvVars();
			}
		}

	/**
	 * Validates the name and creates the node. Entry types accept only images and raise
	 * ErrorEntryAddFile for anything else. The node is registered with the resource state, the
	 * browser, the resource set and the directory map, then appended to _files, which marks the
	 * project dirty.
	 */
	WorkspaceFileNode addFile( File f ) throws IDEError
		{
		Util.validateFileName( _ide, f );
		
		String path = f.getPath();

		WorkspaceFileNode node = _filesContents.newFileNode( this, f );

		if ( ( _type == MIDLET_ENTRY || _type == CLDC_APPLICATION_ENTRY ) && !node.getIsImage() )
			{
			_ide.throwError( "ErrorEntryAddFile" );
			} 
			
		if ( node.getIsResource() )
			setResourcesDirty();

		// A MIDlet jar in the project turns off .rapc generation for the project from then on.
		if ( node.getIsMIDletJar() )
			setSkipResources();
				
		if ( _browser != null && f.getName().endsWith( ".java" ) )
			_browser.addNewFile( f, node );

		if ( node.getIsLanguageResource() || node.getIsResourceHeader() )
			_filesContents.addToResourceSet( node );
		
		_filesContents.addNodeToDirectory( _projDirectories, this, node, f, false );
		_files.addElement( node );
		setDirtyAndNeedsBuild();

		return node;
		}

	void removeFile( WorkspaceFileNode node )
		{
		File f = node.getFile();

		if ( node.getIsResource() )
			setResourcesDirty();

		// A removed image can no longer be an application icon, so any icon entry for its path is
		// dropped, which also invalidates resources.
		setAppIcon( f.getPath(), false );

		_protector.removeFile( node );

		if ( _browser != null && f.getName().endsWith( ".java" ) )
			_browser.removeFile( f, node );
			
		if ( node.getIsLanguageResource() || node.getIsResourceHeader() )
			_filesContents.removeFromResourceSet( node );
		
		_files.remove( node );
		
		_filesContents.removeNode( node );
		setDirtyAndNeedsBuild();
		}
	
	public ResourceSet getResourceSet()
		{
		return _filesContents.getResourceSet();
		}

	boolean containsFile( File f )
		{
		// Uses File.equals, which compares the path text, so differently spelled paths to the same
		// file do not match. load() adds canonical files.
		for ( int i = 0; i < _files.size(); i++ )
			{
			WorkspaceFileNode node = getSourceFile( i );
			if ( node.getFile().equals( f ) )
				return true;
			}
		return false;
		}
	
	public int getNumFiles()
		{
		return _files.size();
		}

	Vector keyUsedBy( WorkspaceFileNode file )
		{
		return _protector.keyUsedBy( file );
		}
	
	public void protectPackages( WorkspaceFileNode file )
		{
		_protector.show( file );
		}
	
	void removeDirectory( WorkspaceDirectoryNode dir )
		{
		_projDirectories.remove( dir.getFile() );
		}
		
	/**
	 * Builds the ALX description, recursing into each direct dependency. inherited carries
	 * "VENDOR" down, so a dependency without a vendor uses the caller's. Returns null when the
	 * title resource header cannot be resolved or its canonical path fails.
	 */
	AlxBuilder.Alx generateAlx( HashMap inherited ) throws IDEError
		{
		if ( inherited == null )
			inherited = new HashMap();

		IDEProperties ideprops = _ide.getProperties();

		String outputName = getOutputFileName( true );
		if ( outputName == null ) outputName = ideprops.getStringProperty( "Alx.defaultOutputName" );

		// The text after the last dot is removed for the ALX name. For example, "My.App" becomes
		// "My", and "App", which has no dot, stays "App".
		int end = ( outputName.lastIndexOf( '.' ) == -1 ) ? outputName.length() : outputName.lastIndexOf( '.' );

		String outputNamenoext = outputName.substring( 0, end );

		// get files to package from the resource set
		HashMap requiredFilesList = new HashMap();
		// The HashMap keys act as a set of file names, so repeated output names collapse into one.
		requiredFilesList.put( outputName, null );
		
		ResourceSet rs = getResourceSet();
		
		Vector languages = new Vector();
		
		if ( isTitleResourceBundleActive() && isResourceBundlePathAndNameValid() )
			{
			String rrhPath = getTitleResourceBundleAbsolutePath();
			String rrhKey = null;
			if ( rrhPath == null )
				return null;

			try
				{
				File f = new File( rrhPath );
				String rrhPathAbsolute = f.getCanonicalPath();
				// The resource-set key is the canonical header path without its extension, for
				// example C:\p\Res.rrh gives C:\p\Res.
				rrhKey = rrhPathAbsolute.substring( 0, rrhPathAbsolute.lastIndexOf( '.' ) );
				}
			catch ( IOException e )
				{
				return null;
				}

			TreeSet resources = ( TreeSet ) rs.get( rrhKey );
			if ( resources == null )
				resources = new TreeSet();

			IDEResourceBundle rb = new IDEResourceBundle( _ide, resources );

			Vector v = new Vector( resources.size() );
			IDEResourceCompiler.compileBundle( _ide, rb, v );
			
			String titlekey = getResourceTitleKey();
			String descriptionkey = getResourceDescriptionKey();
			
	        for ( int i = 0; i < v.size(); i++ ) 
	            {
	            ResourceFile f = (ResourceFile)v.elementAt( i );
	            String lang = f.getLocale().getISO3Language();
	            String country = f.getLocale().getCountry();
	
	            // Locales without a language code are skipped. Other languages are added when
	            // either the title or the description has text.
	            if ( lang == null || lang.length() == 0 )
	                continue;

	            ResourceLine l = f.getLine( titlekey );
	            String titlevalue = l.getSingleValue( false );
	
	            l = f.getLine( descriptionkey );
	            String descvalue = l.getSingleValue( false );
	            
	            // add the language if either the title or the description has text
	            if ( ( titlevalue != null && titlevalue.length() != 0 ) ||
	                 ( descvalue != null && descvalue.length() != 0 ) )
	            	{
	            	languages.addElement( new AlxBuilder.Language( lang, country, titlevalue, descvalue ) );
	            	}
	            }	
			}
		
		String rrhExtension = ideprops.getStringProperty( "Alx.rrhextension" );
		
		for ( int i = 0; i < _files.size(); i++ )
		{
		WorkspaceFileNode f = getSourceFile( i );
		String name = f.getFullName();
		
		// For each header file in the project, the other files in its resource set (everything not
		// ending in the header extension) add the output name of the project that contains them.
		if ( name.endsWith( rrhExtension ) )
			{
			TreeSet ts = ( TreeSet )rs.get( name.substring( 0, name.lastIndexOf( '.' ) ) );
			Object[] array = ts.toArray();

			for ( int j = 0; j < array.length; j++ )
				if ( !( ( String )array[j] ).endsWith( rrhExtension ) ) // don't include rrh
					{
					requiredFilesList.put( getProjectForFile( ( String )array[j] ).getOutputFileName( true ), null );
					}
			}
		}
		
		String vendor = getVendor();
		String key = "VENDOR";
	
		if ( vendor == null || vendor.length() == 0 )
			{
			// A missing vendor falls back to the inherited value and then to
			// "Alx.defaultCompanyName". The result is stored so that dependencies inherit it.
			vendor = ( String )inherited.get( key );
			if ( vendor == null )
				vendor = ideprops.getStringProperty( "Alx.defaultCompanyName" );
			}
		inherited.put( key, vendor );

		String copyright = "Copyright (c) " + Integer.toString( Calendar.getInstance().get( Calendar.YEAR ) ) + " " + vendor;
		String vmversion = "1.17";

		Vector dependencies = new Vector();
		
		for ( int i = 0; i < _dependsOn.size(); i++ )
			{
			// Each direct dependency adds its own Alx, built with the same inherited map.
			dependencies.addElement( getDependsOn( i ).generateAlx( inherited ) );
			}
		
		Vector alxImports = new Vector();
		
		for ( int i = 0; i < _alxImports.size(); i++ )
			{
			alxImports.addElement( new AlxBuilder.AlxImport( ( String )_alxImports.elementAt( i ) ) );
			}

		AlxBuilder.FileSet fs = new AlxBuilder.FileSet( "", new Vector( requiredFilesList.keySet() ), vmversion );

		return new AlxBuilder.Alx( outputNamenoext, getTitle(), getDescription(), getVersion(), vendor, copyright, languages, fs, dependencies, alxImports );
		}
	
	WorkspaceProjectNode getProjectForFile( String filename )
		{
		// Returns the first workspace project, in workspace order, whose files include the given
		// path, or null when none does.
		for ( int i = 0; i < _filesContents.getNumProjects(); i++ )
			{
			WorkspaceProjectNode p = _filesContents.getProject( i );
			if ( p.containsFile( new File( filename ) ) )
				return p;
			}
		
		return null;
		}
	}
