/*
 * Shows an open workspace as a tree of projects, directories and files, and runs the
 * workspace-level actions: load, save, build and generating makefiles. setFile resets state
 * through init, loads the workspace properties, and calls loadProjects. That adds each project
 * node, wires up dependencies between projects, and loads the active projects of the current build
 * configuration. Builds are two-phase: initBuildCommands starts an empty command queue, addCommand
 * appends to it, and startBuildThread runs it on a BuildThread, which clears _buildThread when it
 * finishes. Edits go through setDirty, which makes a backup on the first change; save writes the
 * file, and prepareForClosing either saves or rolls back to the backups. Popup menus and double
 * clicks dispatch to the add, new, remove, rename, properties and dependency actions, chosen by
 * the type of the selected node.
 */
package net.rim.ide;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.TreeSet;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import net.rim.ecmascript.compiler.CompileError;
import net.rim.sdk.alxbuilder.AlxBuilder;

/**
 * Holds the contents for the file tree, including search and timer
 */
class WorkspaceFilesContents extends TreeContents {
    /**
     * Canonical workspace file; null means no workspace is open, and most actions test this before
     * doing anything.
     */
    private File _workspace;
    /**
     * Timestamp of the workspace file, recorded at load and save; checkIfStale compares it with
     * the disk to notice outside edits.
     */
    private long _lastModified;
    /**
     * Resource sets of the workspace; activateResource looks them up by header name without its
     * extension.
     */
    private ResourceSet _resourceSet = new ResourceSet();
    /**
     * Workspace file name with any ".jdw" suffix removed; used in titles, generated file names and
     * the key for private active projects.
     */
    private String _workspaceName;
    /**
     * Contents of the workspace file; replaced by init and filled by setFile through load.
     */
    private IDEProperties _properties;
    private WorkspaceTreeNode _root;
    /**
     * Project nodes in the order they were added; getProject indexes into it, and the chooser
     * dialogs rely on the same order.
     */
    private Vector _projects = new Vector();
    /**
     * Maps each project's display name to its node; containsProject and setDependencies look up by
     * name, so two projects with the same name clash.
     */
    private Hashtable _projectLookup = new Hashtable();
    /**
     * Projects chosen as active for the current build configuration; only projects that are not an
     * entry for another project are placed here by loadActiveProjects and chooseActive.
     */
    Vector _activeProjects = new Vector();
    /**
     * The active projects plus everything they depend on, rebuilt by calculateClosedActiveSet;
     * deployment uses this set rather than _activeProjects.
     */
    private Vector _activeSet = new Vector();
    Font _boldFont = new Font( "Dialog", Font.BOLD, 12 );
    Font _plainFont = new Font( "System", Font.PLAIN, 12 );
    /**
     * Queue of pending build commands, each an Object[] of command name and two arguments;
     * recreated by initBuildCommands.
     */
    private Vector _buildCommands; // commands to build the workspace
    /**
     * Non-null while a build runs; setFile, noWorkspace and initBuildCommands refuse to proceed
     * while it is set.
     */
    private BuildThread _buildThread;
    /**
     * Polled by BuildThread before each queued command; stopBuilding sets it and initBuildCommands
     * clears it.
     */
    private boolean _stopBuild;
    /**
     * True once the workspace has changes not yet explicitly saved; setFile also sets it when a
     * backup file exists.
     */
    private boolean _dirty;
    /**
     * True when the in-memory properties differ from the file, so save must rewrite it.
     */
    private boolean _differentFromFileOnDisk;
    /**
     * Makes setDirty request autoCheckOut only once per loaded workspace; reset by init.
     */
    private boolean _checkOutCalled;
    /**
     * True while setFile loads projects; setDirty then skips backups and checkout, and show does
     * nothing.
     */
    private boolean _loading;
    ImageIcon _imageReadOnlyFile;
    ImageIcon _imageFile;
    ImageIcon _imageDirectory;
    ImageIcon _imageProjectDirectory;
    ImageIcon _imageReadOnlyProject;
    ImageIcon _imageProject;
    /**
     * Maps a directory File to its directory node at the workspace level; recreated at the start
     * of setFile and used when placing project nodes.
     */
    private Hashtable _wsDirectories;
    private TreeCellRenderer _renderer;
    /**
     * Named build configurations stored in the workspace file; "Private" is not stored here but
     * added by getBuildConfigList.
     */
    private Vector _buildConfigurations;
    /**
     * Name of the configuration whose active projects are loaded; empty until loadBuildConfig
     * runs, and saveActiveProjects does nothing while it is empty.
     */
    private String _buildConfig = "";
    private JavaBrowser _browser;
    /**
     * Set by init; restoreSettings uses it to skip auto-loading once any workspace or placeholder
     * has been set up.
     */
    private boolean _initCalled;
    private WorkspacePackagesContents _packagesContents;
    /**
     * Maps each file to its file node; newFileNode adds entries and removeNode drops them.
     */
    private Hashtable _fileToNode;
    /**
     * Heading above the tree that shows whether the browser is still loading; updated by
     * updateOnTimer.
     */
    private JLabel _searchLabel;
    private Box _box;

    @Override
    public void finalize() throws Throwable {
        super.finalize();
    }

    /**
     * Builds the file tree and its panel: the cell renderer, the node icons, a heading label at
     * the top and the scrolling tree in the centre.
     */
    WorkspaceFilesContents( final IDE ide ) {
        super( null, ide );
        _browser = ide.getBrowser();
        // When a browser exists, it receives this renderer through getTreeCellRenderer and its
        // result is the one the tree uses; without a browser the file renderer is used directly.
        DefaultTreeCellRenderer renderer = new WorkspaceFilesCellRenderer( this );
        if ( _browser == null ) {
            _renderer = renderer;
        } else {
            _renderer = _browser.getTreeCellRenderer( renderer );
        }
        _tree.setCellRenderer( _renderer );
        _tree.setToggleClickCount( 0 ); // double clicks do not toggle expansion
        _tree.addTreeExpansionListener( _browser );
        // Starts with empty workspace properties; setFile replaces them through init and then
        // loads them from the file.
        _properties = new IDEProperties( ide );
        _imageFile = ide.createImageIcon( "file.gif" );
        _imageReadOnlyFile = ide.createImageIcon( "file_ro.gif" );
        _imageProject = ide.createImageIcon( "project.gif" );
        _imageReadOnlyProject = ide.createImageIcon( "project_ro.gif" );
        _imageDirectory = ide.createImageIcon( "directory.gif" );
        _imageProjectDirectory = ide.createImageIcon( "project_directory.gif" );
        _box = new Box( BoxLayout.X_AXIS );
        _searchLabel = new JLabel();
        _box.add( _searchLabel );
        // Sets the initial heading text before layout; with no browser it returns at once and the
        // label stays empty.
        updateOnTimer();
        _panel.setLayout( new BorderLayout() );
        _panel.add( _box, BorderLayout.NORTH );
        _panel.add( _scroll, BorderLayout.CENTER );
    }

    /**
     * Runs each project's on-load build step in load order; setFile calls it after loadProjects,
     * so dependencies are already wired.
     */
    void buildOnLoad() throws IDEError {
        int count = getNumProjects();
        for ( int i = 0; i < count; ++i ) {
            WorkspaceProjectNode project = getProject( i );
            project.buildOnLoad();
        }
    }

    void setPackages( final WorkspacePackagesContents packagesContents ) {
        _packagesContents = packagesContents;
    }

    /* 
     * rimrcheader - Header file rrh 
     */
    void activateResource( String header ) throws IDEError {

        if ( header == null ) {
            return;
        }

        // Assumes the name ends in ".rrh"; the last four characters are removed without checking
        // what they are.
        header = header.substring( 0, header.length()
                - ".rrh".length() );

        TreeSet resPaths = (TreeSet)_resourceSet.get( header );

        // check for validity of the ResourceSet, get the rrh path
        String rrhPath = _resourceSet.isValidResourceSet( header );
        if ( rrhPath != null ) {
            _ide.openLanguageResource( rrhPath, resPaths );
        }
    }

    @Override
    void setFont( final Font f ) {
        if ( f == null ) {
            return;
        }
        super.setFont( f );
        if ( _tree != null ) {
            _tree.setFont( f );
            _plainFont = f;
            _boldFont = _ide.makeFont( f.getFamily(), !f.isBold(), f.isItalic(),
                    f.getSize() - 1 );
            // Row height follows the new font's metrics, so rows neither clip nor leave gaps after
            // a font change.
            FontMetrics fm = _tree.getFontMetrics( f );
            _tree.setRowHeight( fm.getHeight() );
        }
    }

    /**
     * Renames a file by copying it to the new name and swapping the project entry. The new file is
     * placed in the project file's directory, not in the old file's own directory. The old file
     * stays on disk. Open files are saved first so the copy has current content. Any validation or
     * copy failure is reported, and the project is left unchanged.
     */
    void renameFile( final WorkspaceFileNode file, final String newName ) {
        File oldFile = file.getFile();
        WorkspaceProjectNode project = getProjectNode( file );
        File newFile = new File( project.getFile().getParent() +
                                 File.separator + newName );
        try {
            _ide.saveOpenFiles();
            Util.validateFileName( _ide, newFile );
        } catch ( IDEError e ) {
            _ide.error( e );
            return;
        }

        // Renaming to the same file is rejected before copying, because copying a file onto itself
        // and then removing its entry would lose it from the project.
        if ( Util.sameFile( oldFile, newFile ) ) {
            _ide.error( "ErrorCantRenameToSameName" ); //$NON-NLS-1$
            return;
        }

        try {
            Util.copyFile( oldFile, newFile );
        } catch ( IOException x ) {
            _ide.error( new IDEError( x ) );
            return;
        }

        // The old entry is removed before the new one is added. If adding fails, the error is
        // shown and the project lacks both entries.
        project.removeFile( file );
        try {
            WorkspaceFileNode node = project.addFile( newFile );
            if ( node != null ) {
                // The new node is shown and selected first, because openLater opens whatever is
                // selected when it runs.
                show( node );
                openLater( node );
            }
            _ide.autoAddFile( newFile );
        } catch ( IDEError eide ) {
            _ide.error( eide );
        }
    }

    /**
     * Called after an in-place label edit in the tree; only file nodes react, by renaming, and
     * other node kinds ignore the edit.
     */
    void edited( final DefaultMutableTreeNode node, final String newValue ) {
        if ( node instanceof WorkspaceFileNode ) {
            renameFile( (WorkspaceFileNode)node, newValue );
        }
    }

    /**
     * Workspace nodes show their full name as tooltip; other nodes come from the browser, or get
     * an empty tooltip when there is none.
     */
    @Override
    String getToolTipText( final TreePath path ) {
        TreeNode node = (TreeNode)path.getLastPathComponent();
        if ( node instanceof WorkspaceTreeNode ) {
            return ( (WorkspaceTreeNode)node ).getFullName();
        }
        if ( _browser == null ) {
            return "";
        }
        return _browser.getToolTipText( node );
    }

    @Override
    String getCopyText( final TreePath path ) {
        TreeNode node = (TreeNode)path.getLastPathComponent();
        if ( node instanceof WorkspaceTreeNode ) {
            return ( (WorkspaceTreeNode)node ).getFullName();
        }
        if ( _browser == null ) {
            return "";
        }
        return _browser.getCopyText( node );
    }

    /**
     * The project containing the selected node, or null when the selection is the root, a browser
     * node or nothing.
     */
    WorkspaceProjectNode getSelectedProject() {
        return getProjectNode( getSelectedNode() );
    }

    @Override
    JPopupMenu popupMenu( final TreePath path ) throws IDEError {

        if ( _workspace == null ) {
            return null;
        }

        TreeNode tn = path == null ? null
                : (TreeNode)path.getLastPathComponent();
        if ( tn == null ) {
            return null;
        }

        if ( !( tn instanceof WorkspaceTreeNode ) ) {
            if ( _packagesContents == null ) {
                return null;
            }
            return _packagesContents.popupMenu( path, this );
        }

        WorkspaceTreeNode node = (WorkspaceTreeNode)tn;
        String nodeName = node.getDisplayName();
        String entryOrProjName = ""; //$NON-NLS-1$
        String activeProjName = ""; //$NON-NLS-1$
        String projName = ""; //$NON-NLS-1$
        String fileName = ""; //$NON-NLS-1$
        String wrkName = ""; //$NON-NLS-1$
        String wrkOrProjName = ""; //$NON-NLS-1$
        String projOrFileName = ""; //$NON-NLS-1$
        String addToWord = ""; //$NON-NLS-1$
        String addToName = ""; //$NON-NLS-1$
        String removeName = ""; //$NON-NLS-1$
        String findInName = ""; //$NON-NLS-1$
        String findInWord = ""; //$NON-NLS-1$
        Hashtable alternateMenuItems = new Hashtable();

        // On the workspace root, "add" and "new" refer to a project, and find searches the whole
        // workspace.
        if ( node instanceof WorkspaceNode ) {
            wrkName = nodeName;
            wrkOrProjName = nodeName;
            addToWord = _ide.getResource( "PopupWorkspaceWordProject" ); //$NON-NLS-1$
            findInName = node.getDisplayName();
            findInWord = _ide.getResource( "PopupWorkspaceWordWorkspace" ); //$NON-NLS-1$
            addToName = nodeName;
        } else if ( node instanceof WorkspaceProjectNode ) {
            findInWord = _ide.getResource( "PopupWorkspaceWordProject" ); //$NON-NLS-1$
            projName = findInWord;
            wrkOrProjName = findInWord;
            projOrFileName = findInWord;
            addToName = findInWord;
            removeName = findInWord;
            addToWord = _ide.getResource( "PopupWorkspaceWordFile" ); //$NON-NLS-1$
            findInName = node.getDisplayName();
            if ( _activeProjects.contains( node ) ) {
                alternateMenuItems.put( "PopupWorkspaceSetActive",
                        "PopupWorkspaceSetInactive" ); //$NON-NLS-1$ //$NON-NLS-2$
            }
            WorkspaceProjectNode project = (WorkspaceProjectNode)node;
            // A project that is an entry for another project gets no build, clean, dependencies or
            // activate parameters.
            if ( project.getEntryFor() != null ) {
                projName = ""; // disabled //$NON-NLS-1$
            }
            // Projects that always build cannot be toggled active, so their activate items get an
            // empty parameter.
            if ( !project.getAlwaysBuild() ) {
                activeProjName = projName;
            }
        } else if ( node instanceof WorkspaceFileNode ) {
            fileName = nodeName;
            projOrFileName = nodeName;
            removeName = nodeName;
            addToWord = _ide.getResource( "PopupWorkspaceWordFile" ); //$NON-NLS-1$
            findInName = node.getDisplayName();
            findInWord = _ide.getResource( "PopupWorkspaceWordFile" ); //$NON-NLS-1$
            addToName = getProjectNode( (WorkspaceFileNode)node )
                    .getDisplayName();
        } else if ( node instanceof WorkspaceDirectoryNode ) {
            findInName = node.getDisplayName();
            findInWord = _ide.getResource( "PopupWorkspaceWordFolder" ); //$NON-NLS-1$
            WorkspaceTreeNode parent = (WorkspaceTreeNode)node.getParent();
            while ( parent != null ) {
                if ( parent instanceof WorkspaceProjectNode ) {
                    addToName = nodeName;
                    addToWord = _ide.getResource( "PopupWorkspaceWordFile" ); //$NON-NLS-1$
                    break;
                }
                if ( parent instanceof WorkspaceNode ) {
                    addToName = nodeName;
                    addToWord = _ide.getResource( "PopupWorkspaceWordProject" ); //$NON-NLS-1$
                    break;
                }
                parent = (WorkspaceTreeNode)parent.getParent();
            }

            removeName = nodeName;
            // Clearing the name leaves the source control and descriptor items without a parameter
            // for directories.
            nodeName = "";
        }

        Hashtable popupMap = new Hashtable();
        // Both the activate and deactivate keys call activateProject, which toggles; only the
        // label shown differs.
        popupMap.put( "PopupWorkspaceSetActive",
                new WindowContents.PopupAction() {
                    @Override
                    void doit() throws IDEError {
                        activateProject();
                    }
                } );

        popupMap.put( "PopupWorkspaceSetInactive",
                new WindowContents.PopupAction() {
                    @Override
                    void doit() throws IDEError {
                        activateProject();
                    }
                } );

        popupMap.put( "PopupWorkspaceBuild", new WindowContents.PopupAction() {
            @Override
            void doit() throws IDEError {
                buildProject();
            }
        } );

        popupMap.put( "PopupWorkspaceClean", new WindowContents.PopupAction() {
            @Override
            void doit() throws IDEError {
                cleanProject();
            }
        } );

        popupMap.put( "PopupWorkspaceAddFile",
                new WindowContents.PopupAction() {
                    @Override
                    void doit() throws IDEError {
                        addItem();
                    }
                } );

        popupMap.put( "PopupWorkspaceNewFile",
                new WindowContents.PopupAction() {
                    @Override
                    void doit() throws IDEError {
                        newItem();
                    }
                } );

        popupMap.put( "PopupWorkspaceFindInFiles",
                new WindowContents.PopupAction() {
                    @Override
                    void doit() throws IDEError {
                        findInFiles();
                    }
                } );

        // Start and stop search both call findInFiles; which key appears depends on whether a
        // search is running.
        popupMap.put( "PopupWorkspaceStopFindInFiles",
                new WindowContents.PopupAction() {
                    @Override
                    void doit() throws IDEError {
                        findInFiles();
                    }
                } );

        popupMap.put( "PopupWorkspaceRemove",
                new WindowContents.PopupAction() {
                    @Override
                    void doit() throws IDEError {
                        deleteItem();
                    }
                } );

        popupMap.put( "PopupWorkspaceProperties",
                new WindowContents.PopupAction() {
                    @Override
                    void doit() throws IDEError {
                        properties();
                    }
                } );

        popupMap.put( "PopupWorkspaceRename",
                new WindowContents.PopupAction() {
                    @Override
                    void doit() throws IDEError {
                        rename();
                    }
                } );

        popupMap.put( "PopupWorkspaceDependencies",
                new WindowContents.PopupAction() {
                    @Override
                    void doit() throws IDEError {
                        dependencies();
                    }
                } );

        popupMap.put( "PopupWorkspaceView",
                new WindowContents.PopupAction() {
                    @Override
                    void doit() throws IDEError {
                        view();
                    }
                } );

        popupMap.put( "PopupWorkspaceRCSCheckOut",
                new WindowContents.PopupAction() {
                    @Override
                    void doit() throws IDEError {
                        rcsCheckOut();
                    }
                } );

        popupMap.put( "PopupWorkspaceRCSAddFile",
                new WindowContents.PopupAction() {
                    @Override
                    void doit() throws IDEError {
                        rcsAddFile();
                    }
                } );

        popupMap.put( "PopupWorkspaceRCSRevert",
                new WindowContents.PopupAction() {
                    @Override
                    void doit() throws IDEError {
                        rcsRevert();
                    }
                } );

        popupMap.put( "PopupWorkspaceCollapseAll",
                new WindowContents.PopupAction() {
                    @Override
                    void doit() throws IDEError {
                        _ide.getWorkspace().collapseAll();
                    }
                } );

        popupMap.put( "PopupWorkspaceGenerateALX",
                new WindowContents.PopupAction() {
                    @Override
                    void doit() throws IDEError {
                        generateAlx();
                    }
                } );

        Hashtable menuParms = new Hashtable();
        menuParms.put( "PopupWorkspaceSetActive", activeProjName ); //$NON-NLS-1$
        menuParms.put( "PopupWorkspaceSetInactive", activeProjName ); //$NON-NLS-1$
        // Build and clean are further gated by the IDE's own enable checks; when those checks
        // fail, the parameter is emptied.
        menuParms.put( "PopupWorkspaceBuild", //$NON-NLS-1$
                _ide.enableMenuBuildBuildSelected() ? projName : ""
        );
        menuParms.put( "PopupWorkspaceClean", //$NON-NLS-1$
                _ide.enableMenuBuildCleanSelected() ? projName : ""
        );
        menuParms.put( "PopupWorkspaceRemove", removeName ); //$NON-NLS-1$
        menuParms.put( "PopupWorkspaceRename", fileName ); //$NON-NLS-1$
        menuParms.put( "PopupWorkspaceAddFile", new String[] { addToName, //$NON-NLS-1$
        addToWord }
        ); //$NON-NLS-1$
        menuParms.put( "PopupWorkspaceNewFile", new String[] { addToName, //$NON-NLS-1$
        addToWord }
        ); //$NON-NLS-1$
        menuParms.put( "PopupWorkspaceFindInFiles", new String[] { findInName,//$NON-NLS-1$
        findInWord }
        ); //$NON-NLS-1$
        menuParms.put( "PopupWorkspaceDependencies", projName ); //$NON-NLS-1$
        menuParms.put( "PopupWorkspaceView", fileName ); //$NON-NLS-1$
        menuParms.put( "PopupWorkspaceRCSCheckOut", //$NON-NLS-1$
                _ide.canRcsCheckOut() ? nodeName : ""
        );
        menuParms.put( "PopupWorkspaceRCSAddFile", //$NON-NLS-1$
                _ide.canRcsAddFile() ? nodeName : ""
        );
        menuParms.put( "PopupWorkspaceRCSRevert", //$NON-NLS-1$
                _ide.canRcsRevert() ? nodeName : ""
        );
        menuParms.put( "PopupWorkspaceGenerateALX", nodeName ); //$NON-NLS-1$
        // While a search runs, the find item is replaced by the stop item.
        if ( _ide.isFindInFilesSearching() ) {
            alternateMenuItems.put( "PopupWorkspaceFindInFiles",
                    "PopupWorkspaceStopFindInFiles" ); //$NON-NLS-1$ //$NON-NLS-2$
        }
        return _ide.getMenu().createPopup( "Workspace", popupMap, menuParms, //$NON-NLS-1$
                alternateMenuItems );
    }

    int getNumProjects() {
        return _projects.size();
    }

    WorkspaceProjectNode getProject( final int i ) {
        return (WorkspaceProjectNode)_projects.elementAt( i );
    }

    /**
     * Returns a new Vector with the same project nodes, so a caller can keep it while projects are
     * added or removed.
     */
    Vector getProjects() {
        Vector result = new Vector();
        int num = _projects.size();
        for ( int i = 0; i < num; ++i ) {
            result.add( _projects.elementAt( i ) );
        }
        return result;
    }

    /**
     * A null project means the whole workspace; otherwise the enumeration covers only that
     * project's source files.
     */
    FileEnumeration getFileEnumeration( final WorkspaceProjectNode node ) {
        if ( node != null ) {
            return new ProjectFileEnumeration( node );
        }
        return new WorkspaceFileEnumeration( getProjects() );
    }

    /**
     * Enumerates a project's source files by position. hasNext reads the live file count each
     * time, and next returns null once past the end.
     */
    static class ProjectFileEnumeration implements FileEnumeration {
        private WorkspaceProjectNode _node;
        private int _index;

        ProjectFileEnumeration( final WorkspaceProjectNode node ) {
            _node = node;
        }

        @Override
        public boolean hasNext() {
            return _index < _node.getNumFiles();
        }

        @Override
        public File next() {
            if ( hasNext() ) {
                return _node.getSourceFile( _index++ ).getFile();
            }
            return null;
        }
    }

    /**
     * Chains one ProjectFileEnumeration per project over the given list of projects.
     */
    static class WorkspaceFileEnumeration implements FileEnumeration {
        private Vector _projects;
        private int _index;
        private ProjectFileEnumeration _current;

        WorkspaceFileEnumeration( final Vector projects ) {
            _projects = projects;
        }

        /**
         * Skips projects with no files. For projects holding 0 and 2 files, the first call makes
         * an enumerator for project 0, finds it empty and moves on to project 1. When the list
         * runs out, _current is set to null.
         */
        private void findNext() {
            while ( _current == null || !_current.hasNext() ) {
                if ( _index >= _projects.size() ) {
                    _current = null;
                    return;
                }
                _current = new ProjectFileEnumeration(
                        (WorkspaceProjectNode)_projects.elementAt( _index++ ) );
            }
        }

        @Override
        public boolean hasNext() {
            findNext();
            return _current != null && _current.hasNext();
        }

        @Override
        public File next() {
            findNext();
            if ( _current != null ) {
                return _current.next();
            }
            return null;
        }
    }

    /**
     * Adds a project only if it is not already active, then recomputes the closure with its
     * dependencies.
     */
    void addActiveProject( final WorkspaceProjectNode project ) {
        if ( !_activeProjects.contains( project ) ) {
            _activeProjects.addElement( project );
            calculateClosedActiveSet();
        }
    }

    /**
     * Runs before the active projects change. It does nothing if the configuration is already
     * "Private" or the workspace is already dirty. If the workspace file can be written, it just
     * marks it dirty. Otherwise it asks: 0 switches to the private configuration, whose active
     * list lives in the IDE properties; 1 marks the workspace dirty anyway; 2 returns. Other
     * answers fall through the switch with no effect.
     */
    void askIfPrivateConfigWanted() {
        if ( _buildConfig.equals( "Private" ) ) {
            return;

            // already private
        }

        if ( _dirty ) {
            return;

            // already marked dirty
        }

        if ( !_workspace.canWrite() ) {
            int rc = _ide.askYesNoCancel( "QuestionUsePrivateConfig",
                    _buildConfig );
            switch ( rc ) {
                case 0:
                    _ide.setBuildConfig( "Private" );
                    _buildConfig = "Private";
                    break;
                case 1:
                    setDirty();
                    break;
                case 2:
                    return;
            }
        } else {
            setDirty();
        }
    }

    /**
     * Shows a dialog of check boxes, one for each project that may be active, and applies the
     * result. If no workspace is open, or no project qualifies, throwError is called with the
     * matching message.
     */
    void chooseActive() throws IDEError {
        Vector checks = new Vector();
        Vector projects = new Vector();
        if ( _workspace == null ) {
            _ide.throwError( "ErrorNoWorkspace" ); //$NON-NLS-1$
        }

        for ( int i = 0; i < _projects.size(); ++i ) {
            WorkspaceProjectNode project = getProject( i );
            // Projects that always build, and projects that are an entry for another project, are
            // left out because their active state can't be changed.
            if ( !project.getAlwaysBuild() && project.getEntryFor() == null ) {
                JCheckBox check = new JCheckBox( project.getDisplayName() );
                check.setSelected( _activeProjects.contains( project ) );
                checks.addElement( check );
                projects.addElement( project );
            }
        }

        if ( checks.size() == 0 ) {
            _ide.throwError( "ErrorNoProjectsCanBeActive" ); //$NON-NLS-1$
        }

        // The apply loop below pairs the i-th check box with projects.elementAt(index[i]). So
        // index maps each check box's sorted position back to its project's original position.
        int[] index = Util.indexSort( checks );

        /*
         * The dependency listener is reused with a no-op change callback
         * to keep the check boxes in step
         */

        DependencyChangeListener dummy = new DependencyChangeListener() {
            @Override
            public void changed() {
                // do nothing
            }
        };

        // The dependency listener is driven with an event from the first check box once before the
        // dialog opens, so the boxes start in a consistent state.
        ActionListener listener = new DependencyActionListener( dummy, checks,
                null, index, projects );

        for ( int i = 0; i < checks.size(); ++i ) {
            JCheckBox check = (JCheckBox)checks.elementAt( i );
            check.addActionListener( listener );
        }
        listener.actionPerformed( new ActionEvent( checks.elementAt( 0 ), 0,
                "" ) );

        final JButton selectAll = _ide.makeButton( "SelectAll" ); //$NON-NLS-1$
        final JButton clearAll = _ide.makeButton( "ClearAll" ); //$NON-NLS-1$

        // Select All and Clear All set every box and then rerun the listener, so the boxes stay
        // consistent after a bulk change.
        class ButtonListener implements ActionListener {
            private boolean _on;

            ButtonListener( final boolean on ) {
                _on = on;
            }

            @Override
            public void actionPerformed( final ActionEvent e ) {
                for ( int i = 0; i < checks.size(); ++i ) {
                    ( (JCheckBox)checks.elementAt( i ) ).setSelected( _on );
                }
                listener.actionPerformed( new ActionEvent( checks
                        .elementAt( 0 ), 0, "" ) );
            }
        }
        selectAll.addActionListener( new ButtonListener( true ) );
        clearAll.addActionListener( new ButtonListener( false ) );
        AskDialog ask = new AskDialog( _ide, "ActiveProject", //$NON-NLS-1$
                checks.toArray(),
                _ide.getResource( "TitleProjectChooseActive" ), 1, //$NON-NLS-1$
        null, 0, new Object[] { selectAll, clearAll } );
        // Any answer other than 0 cancels and leaves the active projects unchanged.
        if ( ask.ask( true ) != 0 ) {
            return;
        }

        askIfPrivateConfigWanted();

        // Only projects whose state actually changes get nodeChanged, so only those rows repaint;
        // the closure is recomputed once at the end.
        for ( int i = 0; i < checks.size(); ++i ) {
            WorkspaceProjectNode project = (WorkspaceProjectNode)projects
                    .elementAt( index[i] );

            if ( ( (JCheckBox)checks.elementAt( i ) ).isSelected() ) {
                if ( !_activeProjects.contains( project ) ) {
                    _activeProjects.addElement( project );
                    _model.nodeChanged( project );
                }
            } else {
                if ( _activeProjects.contains( project ) ) {
                    _activeProjects.remove( project );
                    _model.nodeChanged( project );
                }
            }
        }
        calculateClosedActiveSet();
    }

    /**
     * Opens the selected file in its external viewer. Environment variables in the path are
     * expanded, and the path is made canonical. A non-zero result reports ErrorNoViewer; non-file
     * selections are ignored.
     */
    void view() throws IDEError {

        TreeNode node = getSelectedNode();
        if ( node == null ) {
            return;
        }

        if ( !( node instanceof WorkspaceFileNode ) ) {
            return;
        }

        WorkspaceFileNode fnode = (WorkspaceFileNode)node;

        if ( _ide.runAssociatedViewer( makeCanonicalFile(
                fnode.getFile().getPath() ).getPath() ) == 0 ) {
            return;
        }
        _ide.throwError( "ErrorNoViewer" ); //$NON-NLS-1$
    }

    void dependencies() throws IDEError {

        dependencies( getSelectedProject() );
    }

    /**
     * Browses dependencies as a chain of dialogs with back and forward history. v holds the
     * visited projects, and index is the 1-based position of the one shown. For a chain starting
     * at [A] with index 1, opening B truncates v to one element, appends B and sets index to 2.
     * Back then shows A with index 1. The two flags passed to each dialog are true when there are
     * entries after and before the current one.
     */
    void dependencies( WorkspaceProjectNode project ) throws IDEError {

        if ( project == null ) {
            _ide.throwError( "ErrorNoProjectSelected" ); //$NON-NLS-1$
        }

        Vector v = new Vector();
        v.addElement( project );
        int index = 1;
        DependenciesDialog dd = new DependenciesDialog( _ide, this, project,
                false, false );
        dd.show();

        while ( true ) {

            //			A project was double clicked on so show the dependencies

            project = dd.getProjectToOpen();
            if ( project != null ) {
                // Opening a project from the middle of the history drops every entry after the
                // current one, as a browser does.
                while ( v.size() > index ) {
                    v.removeElementAt( index );
                }
                v.addElement( project );
                ++index;
                dd = new DependenciesDialog( _ide, this, project, false, true );
                dd.show();
                continue;
            }

            //			Go back one dependency level

            if ( dd.wantBack() ) {
                if ( index > 1 ) {
                    --index;
                    dd = new DependenciesDialog( _ide, this,
                            (WorkspaceProjectNode)v.elementAt( index - 1 ),
                            true, index > 1 );
                    dd.show();
                }
                continue;
            }

            //			Move forward one dependency level

            if ( dd.wantForward() ) {
                if ( index < v.size() ) {
                    ++index;
                    dd = new DependenciesDialog( _ide, this,
                            (WorkspaceProjectNode)v.elementAt( index - 1 ),
                            index < v.size(), true );
                    dd.show();
                }
                continue;
            }

            //			User clicked done

            return;
        }
    }

    /**
     * Source control actions take the file of the selected workspace node; browser nodes and an
     * empty selection are ignored.
     */
    void rcsCheckOut() {

        TreeNode node = getSelectedNode();
        if ( !( node instanceof WorkspaceTreeNode ) ) {
            return;
        }

        _ide.rcsCheckOut( ( (WorkspaceTreeNode)node ).getFile() );
    }

    void rcsAddFile() {
        TreeNode node = getSelectedNode();
        if ( !( node instanceof WorkspaceTreeNode ) ) {
            return;
        }

        _ide.rcsAddFile( ( (WorkspaceTreeNode)node ).getFile() );
    }

    void rcsRevert() {
        TreeNode node = getSelectedNode();
        if ( !( node instanceof WorkspaceTreeNode ) ) {
            return;
        }

        _ide.rcsRevert( ( (WorkspaceTreeNode)node ).getFile() );
    }

    /**
     * Walks up from the node to the nearest project ancestor. For a file under a directory under
     * project P it returns P. The workspace root, a detached node or null gives null.
     */
    WorkspaceProjectNode getProjectNode( final TreeNode node ) {

        TreeNode p = node;
        while ( !( p instanceof WorkspaceProjectNode ) ) {
            if ( p == null ) {
                return null;
            }
            p = p.getParent();
        }
        return (WorkspaceProjectNode)p;
    }

    /**
     * Stores the override in the workspace properties and then marks every project's resources
     * dirty.
     */
    void setVersionOverride( final String version ) {
        _properties.putStringProperty( "VersionOverride", version ); //$NON-NLS-1$

        for ( int i = 0; i < _projects.size(); ++i ) {
            getProject( i ).setResourcesDirty();
        }
    }

    void setRapcOptions( final String options ) {
        _properties.putStringProperty( "RapcOptions", options ); //$NON-NLS-1$
    }

    /**
     * Each project recomputes its output file after the new directory is stored, since the
     * property is written first.
     */
    void setOutDir( final String outDir ) {
        _properties.putStringProperty( "OutDir", outDir ); //$NON-NLS-1$

        for ( int i = 0; i < _projects.size(); ++i ) {
            WorkspaceProjectNode project = getProject( i );
            project.setOutputFile();
        }
    }

    /**
     * Writes a descriptor for the selected project into the project's directory. The name is the
     * project's output file name without its last extension, so "MyApp.cod" becomes "MyApp"; a
     * name without a dot is used whole. Other node kinds show an information message.
     */
    void generateAlx() throws IDEError {

        TreeNode node = getSelectedNode();
        if ( node == null ) {
            return;
        }

        if ( node instanceof WorkspaceProjectNode ) {
            WorkspaceProjectNode pn = (WorkspaceProjectNode)node;
            AlxBuilder.Alx alx = pn.generateAlx( null );

            // Get appropriate alx file name

            String targetDir = pn.getFile().getParent();
            String filename = pn.getOutputFileName( true );
            int end = filename.lastIndexOf( '.' ) == -1 ? filename.length()
                    : filename.lastIndexOf( '.' );
            filename = filename.substring( 0, end );

            AlxBuilder.write( targetDir + File.separator + filename, alx );
        } else {
            if ( node instanceof WorkspaceNode ) {
                _ide.infoDialog( _ide
                        .getResource( "ProjectALXNothingToGenerate" ) );
            } else {
                _ide.infoDialog( _ide
                        .getResource( "ProjectALXNothingToGenerate" ) );
            }
        }
    }

    /**
     * Prompts for a new name, starting with the file's relative name; a null answer cancels.
     */
    void rename() {
        TreeNode node = getSelectedNode();
        if ( !( node instanceof WorkspaceFileNode ) ) {
            return;
        }
        WorkspaceFileNode file = (WorkspaceFileNode)node;

        String newName = _ide.ask( "TitleRenameFile", file.getRelativeName() );
        if ( newName == null ) {
            return;
        }

        renameFile( file, newName );
    }

    /**
     * Shows a properties dialog suited to the selected node. Images get an application-icon box,
     * key files their package protection, and other files the don't-build and don't-depend boxes.
     * Projects and the workspace get their options dialogs. Any other node just shows its path.
     */
    void properties() {
        TreeNode node = getSelectedNode();
        if ( node == null ) {
            return;
        }

        if ( node instanceof WorkspaceFileNode ) {
            WorkspaceFileNode file = (WorkspaceFileNode)node;
            WorkspaceProjectNode project = getProjectNode( file );
            String fileName = file.getFile().getName();
            if ( file.getIsImage() ) {
                JCheckBox isAppIcon = new JCheckBox( _ide
                        .getResource( "ImageCheckBoxIcon" ), //$NON-NLS-1$
                        project.isAppIcon( file.getFile().getPath() ) );
                boolean wasAppIcon = isAppIcon.isSelected();
                // The icon setting is written only when the dialog is confirmed and the box
                // actually changed.
                if ( _ide
                        .optionsDialog( "ImageProperties", new Object[] //$NON-NLS-1$
                        { isAppIcon },
                                Util.subst(
                                        _ide.getResource( "TitleFileProperties" ), file.getDisplayName() ) ) //$NON-NLS-1$
                        && wasAppIcon != isAppIcon.isSelected() ) {
                    project.setAppIcon( file.getFile().getPath(), isAppIcon
                            .isSelected() );
                }
            } else if ( file.getIsKey() ) {
                project.protectPackages( file );
            } else {
                JLabel label = new JLabel( ( file.getFullName() ) );

                JCheckBox dontBuild = new JCheckBox( _ide
                        .getResource( "FileCheckBoxDontBuild" ),
                        file.getDontBuild() );
                JCheckBox dontDepend = new JCheckBox( _ide
                        .getResource( "FileCheckBoxDontDepend" ),
                        file.getDontDepend() );
                if ( _ide
                        .optionsDialog( "FileProperties",
                                new Object[] { label, dontBuild, dontDepend },
                                Util.subst(
                                        _ide.getResource( "TitleFileProperties" ), file.getDisplayName() ) ) ) {
                    project.setDontBuild( file, dontBuild.isSelected() );
                    project.setDontDepend( file, dontDepend.isSelected() );
                }
            }
        } else if ( node instanceof WorkspaceProjectNode ) {
            ProjectOptionsDialog opts = new ProjectOptionsDialog(
                    (WorkspaceProjectNode)node, _ide, this );
            opts.show();
        } else if ( node instanceof WorkspaceNode ) {
            WorkspaceOptionsDialog opts = new WorkspaceOptionsDialog(
                    (WorkspaceNode)node, _ide, this );
            opts.show();
        } else {
            _ide.infoDialog( ( (WorkspaceTreeNode)node ).getFile().getPath() );
        }
    }

    /**
     * Orders directories before every other node kind, then compares display names ignoring case.
     * A result of 0 means same kind and same name, which addNodeTo treats as an existing node.
     */
    private int compareNodes( final WorkspaceTreeNode node,
            final WorkspaceTreeNode child ) {
        if ( node instanceof WorkspaceDirectoryNode ) {
            if ( !( child instanceof WorkspaceDirectoryNode ) ) {
                return -1;
            }
        } else {
            if ( child instanceof WorkspaceDirectoryNode ) {
                return 1;
            }
        }
        return node.getDisplayName().compareToIgnoreCase(
                child.getDisplayName() );
    }

    /**
     * Tries to merge a new directory node child with an existing sibling directory node. Display
     * names are relative paths, and the two names are joined under their common leading directory.
     * It returns the node the caller should use, or null when the names share no directory, so the
     * caller can try the next sibling. The index parameter is not read.
     */
    WorkspaceTreeNode mergeNodes( final Hashtable directories,
            final WorkspaceTreeNode parent, final int index,
            final WorkspaceDirectoryNode node,
            WorkspaceDirectoryNode child ) {

        String nodeName = node.getDisplayName();
        String childName = child.getDisplayName();
        int nodeLength = nodeName.length();
        int childLength = childName.length();
        int firstDiff;
        for ( firstDiff = 0; firstDiff < nodeLength && firstDiff < childLength; ++firstDiff ) {
            if ( nodeName.charAt( firstDiff ) != childName.charAt( firstDiff ) ) {
                break;
            }
        }

        // Case where the existing name is a whole directory prefix of the new one. "hello" and
        // "hello/bowser" become child "bowser" under "hello", which may merge again further down.
        if ( firstDiff == nodeLength
                && childName.charAt( firstDiff ) == File.separatorChar ) {

            // hello, hello/bowser

            String newName = childName.substring( firstDiff + 1 );
            child.setDisplayName( newName );
            return addNodeTo( directories, node, child, false );
        }

        // Mirror case: "hello/beav" and "hello" become "hello" with "beav" beneath it. The
        // existing node is detached first and re-added under the new one.
        if ( firstDiff == childLength
                && nodeName.charAt( firstDiff ) == File.separatorChar ) {

            // hello/beav, hello

            String newName = nodeName.substring( firstDiff + 1 );
            node.setDisplayName( newName );
            _model.removeNodeFromParent( node );
            child = (WorkspaceDirectoryNode)addNodeTo( directories, parent,
                    child, false );
            addNodeTo( directories, child, node, false );
            return child;
        }

        // Backs up from the first differing character to the separator just before it. For
        // "moo/foo/beav" and "moo/foo/bowser" the names first differ at position 9, and the loop
        // stops at the '/' at position 7. Reaching position 0 means there is no common directory
        // and no merge.
        while ( true ) {
            if ( --firstDiff <= 0 ) {
                return null;
            }
            if ( nodeName.charAt( firstDiff ) == File.separatorChar ) {
                break;
            }
        }

        boolean forProjects;
        // The nearest project or workspace ancestor becomes the base that the shared directory
        // node's name is made relative to.
        WorkspaceTreeNode wsOrProj = (WorkspaceTreeNode)node.getParent();
        while ( true ) {
            if ( wsOrProj == null ) {
                return null;
            }
            if ( wsOrProj instanceof WorkspaceProjectNode ) {
                forProjects = false;
                break;
            }
            if ( wsOrProj instanceof WorkspaceNode ) {
                forProjects = true;
                break;
            }
            wsOrProj = (WorkspaceTreeNode)wsOrProj.getParent();
        }

        // moo/foo/beav, moo/foo/bowser

        File newFile = node.getFile();
        // Climbs one parent directory for each separator at or after the split point.
        // "moo/foo/beav" has only the separator at 7 there, so .../moo/foo/beav becomes
        // .../moo/foo.
        for ( int i = ( nodeName.length() - 1 ); i >= firstDiff; --i ) {
            if ( nodeName.charAt( i ) == File.separatorChar ) {
                newFile = newFile.getParentFile();
            }
            if ( newFile == null ) {
                return null;
            }
        }

        // The existing node is detached before the shared directory is created, so it is not
        // compared against itself when the new directory is inserted.
        _model.removeNodeFromParent( node );

        WorkspaceDirectoryNode newDir = getDirectoryNode( directories,
                newFile, parent, wsOrProj, false );

        String newDirName = nodeName.substring( 0, firstDiff );
        childName = childName.substring( firstDiff + 1 );
        nodeName = nodeName.substring( firstDiff + 1 );

        // moo/foo:
        //    beav
        //    bowser

        newDir.setDisplayName( newDirName );
        child.setDisplayName( childName );
        node.setDisplayName( nodeName );

        addNodeTo( directories, newDir, node, false );
        return addNodeTo( directories, newDir, child, false );
    }

    /**
     * Inserts child under parent in sorted order and returns the node that actually holds the
     * place, which may not be child. An existing sibling that compares equal is returned instead,
     * so duplicates collapse into one node. Unless flat, a new directory may merge into a sibling
     * directory through mergeNodes. Otherwise child is inserted before the first sibling that
     * sorts after it.
     */
    WorkspaceTreeNode addNodeTo( final Hashtable directories,
            final WorkspaceTreeNode parent, final WorkspaceTreeNode child,
            final boolean flat ) {
        int children = parent.getChildCount();
        int index;
        for ( index = 0; index < children; ++index ) {
            WorkspaceTreeNode node = (WorkspaceTreeNode)parent
                    .getChildAt( index );
            if ( compareNodes( node, child ) == 0 ) {
                return node;
            }
        }

        WorkspaceTreeNode node = null;
        // Merging is tried against every sibling directory in turn, and the first merge that
        // succeeds wins.
        if ( !flat && child instanceof WorkspaceDirectoryNode ) {
            for ( index = 0; index < children; ++index ) {
                node = (WorkspaceTreeNode)parent.getChildAt( index );
                if ( node instanceof WorkspaceDirectoryNode ) {
                    WorkspaceTreeNode newNode = mergeNodes( directories,
                            parent, index, (WorkspaceDirectoryNode)node,
                            (WorkspaceDirectoryNode)child );
                    if ( newNode != null ) {
                        return newNode;
                    }
                }
            }
        }

        // For siblings [directory "a", file "x.java"], adding file "b.java" stops at index 1,
        // because directories always sort first and "x.java" sorts after "b.java". If no sibling
        // sorts after, the loop ends at the count and child is appended.
        for ( index = 0; index < children; ++index ) {
            node = (WorkspaceTreeNode)parent.getChildAt( index );
            if ( compareNodes( node, child ) > 0 ) {
                break;
            }
        }
        _model.insertNodeInto( child, parent, index );
        return child;
    }

    /**
     * Detaches a node and notifies the model. File nodes are first dropped from the file map. The
     * child index is read before removal, because afterwards getIndex would return -1. A node
     * without a parent is only dropped from the map.
     */
    void removeNode( final WorkspaceTreeNode child ) {
        if ( child instanceof WorkspaceFileNode ) {
            _fileToNode.remove( ( (WorkspaceFileNode)child ).getFile() );
        }
        WorkspaceTreeNode parent = (WorkspaceTreeNode)child.getParent();
        if ( parent == null ) {
            return;
        }

        int index = parent.getIndex( child );
        child.removeFromParent();
        _model.nodesWereRemoved( parent, new int[] { index },
                new Object[] { child } );
    }

    /**
     * Finds the first project file equal to the canonical form of the given file and shows it.
     * Returns false when no project holds it.
     */
    boolean show( File file ) {

        file = Util.getCanonicalFile( file );
        for ( int i = 0; i < _projects.size(); ++i ) {
            WorkspaceProjectNode project = getProject( i );
            for ( int j = 0; j < project.getNumFiles(); ++j ) {
                WorkspaceFileNode fileNode = project.getSourceFile( j );
                if ( fileNode.getFile().compareTo( file ) == 0 ) {
                    show( fileNode );
                    return true;
                }
            }
        }
        return false;
    }

    void show( final WorkspaceTreeNode node ) {
        if ( _loading ) {
            return; // nothing is shown while loading
        }
        super.show( node );
    }

    boolean isLoading() {
        return _browser.isLoadingOrHavePendingUIUpdates();
    }

    /**
     * True when the node's path is expanded in the tree.
     */
    private boolean isExpanded( final WorkspaceTreeNode node ) {
        return _tree.isExpanded( getTreePath( node ) );
    }

    String getProjectName( final Object o ) {
        if ( !( o instanceof WorkspaceTreeNode ) ) {
            return null;
        }
        return ( (WorkspaceTreeNode)o ).getDisplayName();
    }

    /**
     * Stores the nodes' relative names sorted, so the saved file is the same whatever order the
     * nodes were added in.
     */
    void putRelativeNameVectorProperty( final IDEProperties properties,
            final String name, final Vector nodes ) {
        Vector v = new Vector();
        for ( int i = 0; i < nodes.size(); ++i ) {
            v.addElement( ( (WorkspaceTreeNode)nodes.elementAt( i ) )
                    .getRelativeName() );
        }
        Util.stringSort( v );
        properties.putStringVectorProperty( name, v );
    }

    /**
     * Environment variables are replaced before the path is made canonical, so variables that
     * stand for directories resolve correctly.
     */
    File makeCanonicalFile( final String fileName ) {
        File f = new File( Util.replaceEnvVars( fileName ) );
        return Util.getCanonicalFile( f );
    }

    String expandBuildStep( final String step ) {
        return Util.expandSimpleWildCards( _ide, Util.replaceEnvVars( step ) );
    }

    JavaBrowser getBrowser() {
        return _browser;
    }

    void removeActiveProject( final WorkspaceProjectNode node ) {
        if ( _activeProjects.contains( node ) ) {
            _activeProjects.remove( node );
            calculateClosedActiveSet();
            _model.nodeChanged( node );
        }
    }

    IDEProperties getProperties() {
        return _properties;
    }

    /**
     * Every file node should be made here, so the file-to-node map stays in step with removeNode.
     */
    WorkspaceFileNode newFileNode( final WorkspaceProjectNode proj,
            final File f ) {

        WorkspaceFileNode node = new WorkspaceFileNode( proj, f );
        _fileToNode.put( f, node );
        return node;
    }

    void removeFromResourceSet( final WorkspaceFileNode node ) {
        _resourceSet.remove( node );
    }

    void addToResourceSet( final WorkspaceFileNode node ) {
        _resourceSet.add( node );
    }

    ResourceSet getResourceSet() {
        return _resourceSet;
    }

    /**
     * Returns the cached directory node for f, or creates one named relative to wsOrProjNode and
     * inserts it under parentNode. The cache stores whatever node addNodeTo returns, so a merge or
     * an existing equal node is reused on later lookups.
     */
    WorkspaceDirectoryNode getDirectoryNode(
            final Hashtable directories,
            final File f,
            final WorkspaceTreeNode parentNode,
            final WorkspaceTreeNode wsOrProjNode,
            final boolean flat ) {

        WorkspaceDirectoryNode dir = (WorkspaceDirectoryNode)directories
                .get( f );
        if ( dir != null ) {
            return dir;
        }

        dir = new WorkspaceDirectoryNode( f, Util.makeRelative( f, wsOrProjNode
                .getFile() ), wsOrProjNode instanceof WorkspaceNode );
        dir = (WorkspaceDirectoryNode)addNodeTo( directories, parentNode, dir,
                flat );
        directories.put( f, dir );
        return dir;
    }

    /**
     * Places childNode under the directory node of f's parent, unless f's path relative to
     * parentNode's file has no directory part. In that case childNode goes directly under
     * parentNode.
     */
    void addNodeToDirectory( final Hashtable directories,
            final WorkspaceTreeNode parentNode,
            final WorkspaceTreeNode childNode, final File f, final boolean flat ) {
        String parentDir = new File( Util.makeRelative( f, parentNode
                .getFile() ) ).getParent();
        if ( parentDir == null ) {
            addNodeTo( directories, parentNode, childNode, flat );
            return;
        }
        File parentFile = new File( f.getParent() );
        WorkspaceDirectoryNode dir = getDirectoryNode( directories, parentFile,
                parentNode, parentNode, flat );
        addNodeTo( directories, dir, childNode, flat );
    }

    /**
     * Adds the file to the project and shows it; returns null when the project adds no node.
     */
    WorkspaceFileNode openFile( final WorkspaceProjectNode project, final File f )
            throws IDEError {
        WorkspaceFileNode node = project.addFile( f );
        if ( node != null ) {
            show( node );
        }
        return node;
    }

    /**
     * Derives a package name from the file's path relative to its project. When the file sits
     * directly in the project directory, that gives no package, so the path relative to the
     * workspace is tried.
     */
    String nameToPackage( final WorkspaceFileNode fileNode ) {
        String displayName = fileNode.getDisplayName();
        String name = nameToPackage( fileNode.getRelativeName(), displayName );
        if ( name == null ) {
            name = nameToPackage( Util.makeRelative( fileNode.getFile(),
                    _workspace ), displayName );
        }
        return name;
    }

    /**
     * Strips the file name and its separator and turns the remaining separators into dots.
     * "net/app/Foo.java" with name "Foo.java" becomes "net.app". Returns null when nothing is
     * left, as when relative equals name.
     */
    String nameToPackage( String relative, final String name ) {
        if ( name.length() == relative.length() ) {
            return null;
        }

        relative = relative.substring( 0, relative.length() - name.length() - 1 );
        if ( relative.length() == 0 ) {
            return null;
        }
        return Util.replace( relative, File.separator, "." ); //$NON-NLS-1$
    }

    /**
     * Class name is the display name up to its first dot, so "Foo.java" gives "Foo"; the name must
     * contain a dot.
     */
    String nameToClass( final WorkspaceFileNode fileNode ) {
        String name = fileNode.getDisplayName();
        return name.substring( 0, name.indexOf( "." ) );
    }

    /**
     * Asks for a new source file under path and adds it. Projects of type 5 get ".ecma" files, and
     * all others ".java".
     */
    WorkspaceFileNode newFile( final WorkspaceProjectNode project,
            final String path ) throws IDEError {
        String extension = ".java"; //$NON-NLS-1$
        if ( project.getType() == 5 ) {
            extension = ".ecma"; //$NON-NLS-1$
        }
        File f = _ide.newProjectFile( "ProjectSourceName", //$NON-NLS-1$
                "ProjectSourceDirectory", //$NON-NLS-1$
                "TitleCreateSource", //$NON-NLS-1$
                project.getDisplayName(), extension,
                path
        );
        return addNewFile( project, f );
    }

    /**
     * Creates a new file on disk, adds it to the project and fills it in. Returns null when the
     * dialog was cancelled, the file is already in the project, or creating it fails.
     */
    WorkspaceFileNode addNewFile( final WorkspaceProjectNode project,
            final File f ) throws IDEError {
        if ( f == null ) {
            return null;
        }
        if ( project.containsFile( f ) ) {
            _ide
                    .error( "ErrorFileAlreadyInProject", f.getPath(), project.getDisplayName() ); //$NON-NLS-1$
            return null;
        }

        if ( !_ide.createFile( f ) ) {
            return null;
        }

        WorkspaceFileNode fileNode = openFile( project, f );
        // Java files get the template with their derived package and class. Resource headers get a
        // resource file created for them, and other files stay empty.
        if ( fileNode.getIsJava() ) {
            String packageName = nameToPackage( fileNode );
            String className = nameToClass( fileNode );
            addJavaTemplate( f, packageName, className );
        } else if ( fileNode.getIsResourceHeader() ) {
            _ide.createResourceFile( f, f.getPath() );
        }

        _ide.autoAddFile( f );
        return fileNode;
    }

    /**
     * Writes the IDE's new Java file template to f, replacing "$package" and "$class". A null
     * package becomes an empty string. Opening the stream truncates the file, and I/O errors are
     * ignored.
     */
    void addJavaTemplate( final File f, final String packageName,
            final String className ) {
        try {
            PrintStream out = new PrintStream( new FileOutputStream( f ) );
            String p = packageName;
            if ( p == null ) {
                p = ""; //$NON-NLS-1$
            }
            String template = _ide.getNewJavaFileTemplate();
            template = Util.replace( template, "$package", p ); //$NON-NLS-1$
            template = Util.replace( template, "$class", className ); //$NON-NLS-1$
            out.println( template );
            out.close();
        } catch ( IOException iox ) {/* do nothing */}
    }

    /**
     * Lets the user pick a project from a list in _projects order, so the selected index maps
     * straight to the project. Returns null on cancel or when nothing is selected.
     */
    WorkspaceProjectNode chooseProject( final String title ) {
        String[] names = new String[ _projects.size() ];
        for ( int i = 0; i < _projects.size(); ++i ) {
            names[i] = getProject( i ).getDisplayName();
        }
        JList list = new JList( names );
        if ( !_ide.optionsDialog( "InsertFileIntoProject", //$NON-NLS-1$
                new JScrollPane( list ), title ) ) {
            return null;
        }
        int index = list.getSelectedIndex();
        if ( index == -1 ) {
            return null;
        }
        if ( index > _projects.size() ) {
            return null;
        }
        return (WorkspaceProjectNode)_projects.elementAt( index );
    }

    /**
     * Adds a named file to a project the user picks. A one-element array is built so addFiles does
     * the work, and a file already in the project is reported instead.
     */
    void insertFileIntoProject( final String name ) {
        WorkspaceProjectNode project = chooseProject( Util.subst(
                _ide.getResource( "TitleInsertFileIntoProject" ), name ) ); //$NON-NLS-1$
        if ( project == null ) {
            return;
        }
        File f[] = new File[1];
        f[0] = Util.getCanonicalFile( new File( name ) );

        if ( project.containsFile( f[0] ) ) {
            _ide
                    .error( "ErrorFileAlreadyInProject", f[0].getPath(), project.getDisplayName() ); //$NON-NLS-1$
        } else {
            addFiles( project, f );
        }
    }

    /**
     * Opens a multi-select chooser limited to source, image, key and resource extensions, starting
     * in path, and adds the chosen files.
     */
    WorkspaceFileNode addFile( final WorkspaceProjectNode project,
            final String path ) throws IDEError {
        File f[] = _ide
                .getFileChooser()
                .chooseFiles(
                        Util.wildCard( ".java" ) //$NON-NLS-1$
                                + ";" + Util.wildCard( ".png" ) //$NON-NLS-1$ //$NON-NLS-2$
                                + ";" + Util.wildCard( ".gif" ) //$NON-NLS-1$ //$NON-NLS-2$
                                + ";" + Util.wildCard( ".jpg" ) //$NON-NLS-1$ //$NON-NLS-2$
                                + ";" + Util.wildCard( ".key" ) //$NON-NLS-1$ //$NON-NLS-2$
                                + ";" + Util.wildCard( ".rrc" ) //$NON-NLS-1$ //$NON-NLS-2$
                                + ";" + Util.wildCard( ".rrh" ), //$NON-NLS-1$ //$NON-NLS-2$
                        Util.subst( _ide.getResource( "TitleAddFile" ), //$NON-NLS-1$
                                project.getDisplayName() ), null, path,
                        0 );
        if ( f == null ) {
            return null;
        }

        return addFiles( project, f );
    }

    /**
     * Adds files to a project, skipping those it already contains. If every file is a duplicate,
     * an error is shown. If only some are, the user must confirm the list of files that will be
     * added. Returns the node from the last openFile call that did not throw; failures are
     * reported one by one.
     */
    WorkspaceFileNode addFiles( final WorkspaceProjectNode project,
            final File[] f ) {
        Vector dups = new Vector();
        Vector toAdd = new Vector();

        for ( int i = 0; i < f.length; ++i ) {
            if ( project.containsFile( f[i] ) ) {
                dups.addElement( f[i].toString() );
            } else {
                toAdd.addElement( f[i] );
            }
        }

        if ( toAdd.size() == 0 ) {
            _ide.error( "ErrorAllFilesAlreadyInProject" ); //$NON-NLS-1$
            return null;
        }

        if ( dups.size() != 0 ) {
            String str = Util.subst( _ide
                    .getResource( "QuestionProjectAddAnyway" ), project
                    .getDisplayName() ); //$NON-NLS-1$
            for ( int i = 0; i < toAdd.size(); ++i ) {
                str += "\n" + toAdd.elementAt( i ).toString(); //$NON-NLS-1$
            }

            if ( !_ide.askYesNoDialog( str, null ) ) {
                return null;
            }
        }

        WorkspaceFileNode node = null;
        for ( int i = 0; i < toAdd.size(); ++i ) {
            try {
                node = openFile( project, (File)toAdd.elementAt( i ) );
            } catch ( IDEError e ) {
                _ide.error( e );
            }
        }
        return node;
    }

    void removeDirectory() {
        removeDirectory( (WorkspaceDirectoryNode)getSelectedNode() );
    }

    /**
     * Removes the node only when it is a directory with no children; called after a child is
     * removed.
     */
    void removeEmptyDirectory( final WorkspaceTreeNode parent ) {
        if ( parent.getChildCount() == 0
                && parent instanceof WorkspaceDirectoryNode ) {
            removeDirectory( (WorkspaceDirectoryNode)parent );
        }
    }

    /**
     * Removes a directory node and everything under it, asking first if it has children. Children
     * are visited from last to first so removals don't shift unvisited indices. Nested directories
     * recurse and may ask again. Children that are neither files nor directories are removed as
     * projects, and the first failure stops the loop.
     */
    void removeDirectory( final WorkspaceDirectoryNode dir ) {
        if ( dir == null ) {
            return;
        }
        int children = dir.getChildCount();
        if ( children != 0
                && !_ide.askYesNo( "QuestionRemoveDirectory", dir
                        .getFullName() ) ) {
            return;
        }

        for ( int index = children - 1; index >= 0; --index ) {
            WorkspaceTreeNode node = (WorkspaceTreeNode)dir.getChildAt( index );
            if ( node instanceof WorkspaceFileNode ) {
                removeFile( node, false );
            } else if ( node instanceof WorkspaceDirectoryNode ) {
                removeDirectory( (WorkspaceDirectoryNode)node );
            } else {
                try {
                    removeProject( node );
                } catch ( IDEError e ) {
                    _ide.error( e );
                    return;
                }
            }
        }

        // The project is looked up before the node is detached, since getProjectNode needs the
        // parent chain.
        WorkspaceProjectNode project = getProjectNode( dir );
        removeNode( dir );
        _wsDirectories.remove( dir.getFile() );

        if ( project != null ) {
            project.removeDirectory( dir );
        }
    }

    // Remove the currently selected file
    void removeFile() {
        removeFile( (WorkspaceTreeNode)getSelectedNode(), true );
    }

    /**
     * Removes a file node from its project and optionally moves the selection. For key files, the
     * user must confirm, and removal is refused while any file listed by keyUsedBy still uses the
     * key. The names of those files are shown indented.
     */
    void removeFile( final WorkspaceTreeNode node, final boolean moveSelection ) {
        WorkspaceFileNode file = (WorkspaceFileNode)node;
        if ( file == null ) {
            return;
        }
        if ( file.getIsKey() ) {
            WorkspaceProjectNode project = getProjectNode( file );
            if ( _ide.askYesNo( "AskRemoveEncryptionKeyMsg" ) ) { //$NON-NLS-1$
                Vector usingKey = project.keyUsedBy( file );

                if ( usingKey.size() > 0 ) {
                    StringBuffer sb = new StringBuffer();
                    for ( int i = 0; i < usingKey.size(); i++ ) {
                        sb.append( "    " ); //$NON-NLS-1$
                        sb.append( usingKey.elementAt( i ) );
                        sb.append( '\n' );

                    }
                    _ide.error(
                            "AskRemoveEncryptionKeyError", file.getDisplayName(), sb.toString() ); //$NON-NLS-1$
                    return;
                }
            } else {
                return;
            }
        }

        WorkspaceProjectNode project = getProjectNode( file );
        WorkspaceTreeNode parent = (WorkspaceTreeNode)file.getParent();
        int row = 0;
        // Keeps the selection on the same row. The row then holds the next sibling, or for a last
        // child the row above. A file at row 5 with a later sibling leaves row 5 selected; a last
        // child at row 5 moves it to row 4.
        if ( moveSelection ) {
            row = _tree.getRowForPath( _tree.getSelectionPath() );
            if ( (WorkspaceTreeNode)parent.getChildAfter( file ) == null ) {
                row--;
            }
        }

        project.removeFile( file );

        if ( moveSelection ) {
            _tree.setSelectionRow( row );
        }
        // A directory emptied by this removal is removed as well.
        removeEmptyDirectory( parent );

    }

    /**
     * Starts the new-project dialog in the workspace file's directory.
     */
    boolean newProject() throws IDEError {
        if ( _workspace == null ) {
            _ide.throwError( "ErrorNoWorkspace" ); //$NON-NLS-1$
        }
        return newProject( _root.getFile().getParent() );
    }

    void checkWorkspaceExists() throws IDEError {
        if ( _workspace == null ) {
            _ide.throwError( "ErrorNoWorkspace" ); //$NON-NLS-1$
        }
    }

    boolean isOpen() {
        return _workspace != null;
    }

    File getWorkspaceFile() {
        return _workspace;
    }

    void addProject() throws IDEError {
        if ( _workspace == null ) {
            _ide.throwError( "ErrorNoWorkspace" ); //$NON-NLS-1$
        }
        addProject( _root.getFile().getPath() );
    }

    /**
     * Opens a Java file after pending events run. doubleClick works on the tree selection at that
     * moment, not on node directly, so callers show the node first. Other file types and null are
     * ignored.
     */
    void openLater( final WorkspaceFileNode node ) {
        if ( node == null ) {
            return;
        }

        if ( !node.getIsJava() ) {
            return;
        }
        SwingUtilities.invokeLater( new Runnable() {
            @Override
            public void run() {
                try {
                    doubleClick();
                } catch ( IDEError e ) {
                    _ide.error( e );
                }
            }

        } );

    }

    /**
     * Activates the selected project, without toggling, after pending events run; errors are
     * reported rather than thrown.
     */
    void activateLater() {
        SwingUtilities.invokeLater( new Runnable() {
            @Override
            public void run() {
                try {
                    activateProject( false );
                } catch ( IDEError e ) {
                    _ide.error( e );
                }
            }
        } );
    }

    /**
     * Adds an item suited to the selected node. The workspace gets a project, and a project gets a
     * file chosen from its directory. A directory gets a file or a project, depending on whether
     * it lies under a project or in the workspace area. A file adds a sibling to its project. A
     * project added from the workspace level is activated afterwards.
     */
    void addItem() throws IDEError {
        TreeNode node = getSelectedNode();
        if ( node == null ) {
            return;
        }

        if ( node instanceof WorkspaceNode ) {
            if ( addProject( ( (WorkspaceTreeNode)node ).getFile().getParent() ) ) {
                activateLater();
            }
        } else if ( node instanceof WorkspaceProjectNode ) {
            openLater( addFile(
                    (WorkspaceProjectNode)node,
                    ( (WorkspaceProjectNode)node ).getFile().getParent() ) );
        } else if ( node instanceof WorkspaceDirectoryNode ) {
            WorkspaceTreeNode parent = (WorkspaceTreeNode)node.getParent();
            while ( parent != null ) {
                if ( parent instanceof WorkspaceProjectNode ) {
                    openLater( addFile(
                            getProjectNode( node ),
                            ( (WorkspaceDirectoryNode)node ).getFile()
                                    .getPath() ) );
                    return;
                }
                if ( parent instanceof WorkspaceNode ) {
                    if ( addProject( ( (WorkspaceTreeNode)node ).getFile()
                            .getPath() ) ) {
                        activateLater();
                    }
                    return;
                }
                parent = (WorkspaceTreeNode)parent.getParent();
            }
        } else if ( node instanceof WorkspaceFileNode ) {
            WorkspaceProjectNode project = getProjectNode( node );
            openLater( addFile( project, ( (WorkspaceFileNode)node ).getFile()
                    .getPath() ) );
        }
    }

    /**
     * Starts a search scoped to the selected node: the whole workspace, one project by name, one
     * folder, or one file.
     */
    void findInFiles() throws IDEError {
        WorkspaceTreeNode node = (WorkspaceTreeNode)getSelectedNode();
        if ( node == null ) {
            return;
        }

        if ( node instanceof WorkspaceNode ) {
            _ide.findInWorkspace();
        } else if ( node instanceof WorkspaceProjectNode ) {
            _ide.findInProject( node.toString() );
        } else if ( node instanceof WorkspaceDirectoryNode ) {
            _ide.findInFolders( ( (WorkspaceDirectoryNode)node ).getFile()
                    .getPath() );
        } else if ( node instanceof WorkspaceFileNode ) {
            File f = ( (WorkspaceFileNode)node ).getFile();
            _ide.findInFile( f.getParent(), f.getName() );
        }
    }

    /**
     * Same dispatch as addItem, but creates new files or projects instead of choosing existing
     * ones.
     */
    void newItem() throws IDEError {
        WorkspaceTreeNode node = (WorkspaceTreeNode)getSelectedNode();
        if ( node == null ) {
            return;
        }

        if ( node instanceof WorkspaceNode ) {
            if ( newProject( node.getFile().getParent() ) ) {
                activateLater();
            }
        } else if ( node instanceof WorkspaceProjectNode ) {
            openLater( newFile(
                    (WorkspaceProjectNode)node,
                    ( (WorkspaceProjectNode)node ).getFile().getParent() ) );
        } else if ( node instanceof WorkspaceDirectoryNode ) {
            WorkspaceTreeNode parent = (WorkspaceTreeNode)node.getParent();
            while ( parent != null ) {
                if ( parent instanceof WorkspaceProjectNode ) {
                    openLater( newFile(
                            getProjectNode( node ),
                            ( (WorkspaceDirectoryNode)node ).getFile()
                                    .getPath() ) );
                    return;
                }
                if ( parent instanceof WorkspaceNode ) {
                    if ( newProject( node.getFile().getPath() ) ) {
                        activateLater();
                    }
                    return;
                }
                parent = (WorkspaceTreeNode)parent.getParent();
            }
        } else if ( node instanceof WorkspaceFileNode ) {
            WorkspaceProjectNode project = getProjectNode( node );
            openLater( newFile( project, node.getFile().getParent() ) );
        }
    }

    /**
     * Removes the selected item and selects a neighbour. Before removal it records the child index
     * at each level of the selection path. Afterwards the first level whose child has gone decides
     * the new selection: the child now at the old index, the last child if the index is past the
     * end, or the parent itself if it is empty. Always returns true.
     */
    boolean deleteItem() throws IDEError {
        WorkspaceTreeNode node = (WorkspaceTreeNode)getSelectedNode();
        if ( node == null ) {
            return true;
        }

        // Find previously selected node;
        TreeNode[] path = getPathToRoot( node );
        int[] indexes = new int[path.length - 1];
        for ( int i = 0; i < path.length - 1; i++ ) {
            indexes[i] = path[i].getIndex( path[i + 1] );
        }

        // Focus is pushed before and popped in the finally block, so it is restored even when
        // removal throws.
        _ide.getWindowManager().pushFocus();

        try {
            if ( node instanceof WorkspaceFileNode ) {
                removeFile();
            } else if ( node instanceof WorkspaceProjectNode ) {
                removeProject();
            } else if ( node instanceof WorkspaceDirectoryNode ) {
                removeDirectory();
            }

            WorkspaceTreeNode parent = null;
            int index = -1;
            // See if any nodes were removed;
            for ( int i = 0; i < path.length - 1; i++ ) {
                if ( path[i].getIndex( path[i + 1] ) == -1 ) {
                    parent = (WorkspaceTreeNode)path[i];
                    index = indexes[i];
                    break;
                }
            }

            if ( parent != null ) {
                int childCount = parent.getChildCount();
                if ( childCount == 0 ) {
                    setSelectedNode( parent );
                    return true;
                }

                // For a removed third child (index 2) of three, two children remain and 2 is not
                // below 2, so the last child is selected.
                if ( index < childCount ) {
                    setSelectedNode( (WorkspaceTreeNode)parent
                            .getChildAt( index ) );
                    return true;
                }
                setSelectedNode( (WorkspaceTreeNode)parent
                        .getChildAt( childCount - 1 ) );
            }
        } finally {
            _ide.getWindowManager().popFocus();
        }
        return true;
    }

    /**
     * Checks by name only: "/x/Foo.jdp" becomes "Foo" and is looked up in the name table, so a
     * same-named project in another directory counts as present.
     */
    boolean containsProject( final File f ) {
        String name = f.getName();
        if ( name.endsWith( ".jdp" ) ) //$NON-NLS-1$
        {
            name = name.substring( 0, name.length() - 4 );
        }
        return _projectLookup.get( name ) != null;
    }

    WorkspaceProjectNode addProject( final File f ) throws IDEError {
        return addProject( f, -1 );
    }

    /**
     * Loads a project file and puts it in the tree. A duplicate name or invalid project name
     * raises an error. Depending on IDE properties the node goes directly under the root, or under
     * directory nodes, merged or flat. It is then registered by name, the workspace is marked
     * dirty, and the node is shown. A type of -1 comes from the one-argument overload.
     */
    WorkspaceProjectNode addProject( final File f, final int type ) throws IDEError {
        if ( containsProject( f ) ) {
            _ide.throwError( "ErrorDuplicateProject", f.getName() ); //$NON-NLS-1$
        }

        Util.validateProjectName( _ide, f );

        WorkspaceProjectNode proj = new WorkspaceProjectNode( f, this, _ide );
        // Returns null, without adding anything, when _projects already contains an equal node.
        if ( _projects.contains( proj ) ) {
            return null;
        }

        proj.load( type );

        IDEProperties props = _ide.getProperties();
        if ( props.getBoolProperty( "WorkspaceDisplayBareProjects" ) ) {
            addNodeTo( _wsDirectories, _root, proj, true );
        } else {
            addNodeToDirectory( _wsDirectories, _root, proj, f, props
                    .getBoolProperty( "WorkspaceDisplayFlatProjects" ) );
        }
        _projects.add( proj );
        _projectLookup.put( proj.getDisplayName(), proj );

        setDirty();
        show( proj );
        return proj;
    }

    /**
     * Asks for a new ".jdp" file starting in path; returns true only when a project node was
     * actually added.
     */
    boolean newProject( final String path ) throws IDEError {
        File f = _ide.newProjectFile( "ProjectName", //$NON-NLS-1$
                "ProjectDirectory", //$NON-NLS-1$
                "TitleCreateProject", //$NON-NLS-1$
                _workspaceName, ".jdp", //$NON-NLS-1$
                path
        );
        return addNewProjectNode( f, -1 ) != null;
    }

    /**
     * Creates the project file on disk, lets the IDE add it to source control, and loads it as a
     * project. Returns null when f is null or creation fails.
     */
    WorkspaceProjectNode addNewProjectNode( final File f, final int type )
            throws IDEError {
        if ( f == null ) {
            return null;
        }
        if ( containsProject( f ) ) {
            _ide.throwError( "ErrorDuplicateProject", f.getName() ); //$NON-NLS-1$
        }
        if ( !_ide.createFile( f ) ) {
            return null;
        }
        _ide.autoAddFile( f );
        return addProject( f, type );
    }

    void revertProject( final WorkspaceProjectNode node ) {
        _ide.rcsRevert( node.getFile() );
    }

    /**
     * Marks the workspace changed. Outside loading, the first change makes a backup of the
     * workspace file and the first change after a load requests autoCheckOut. During loading only
     * the flags are set.
     */
    void setDirty() {
        if ( !_loading ) {
            if ( !_dirty ) {
                Util.createBackup( _workspace );
            }

            if ( !_checkOutCalled ) {
                _ide.autoCheckOut( _workspace );
                _checkOutCalled = true;
            }
        }

        _dirty = true;
        _differentFromFileOnDisk = true;
    }

    void removeProject() throws IDEError {
        removeProject( (WorkspaceProjectNode)getSelectedNode() );
    }

    void removeProject( final WorkspaceTreeNode node ) throws IDEError {
        if ( !( node instanceof WorkspaceProjectNode ) ) {
            return;
        }
        removeProject( (WorkspaceProjectNode)node );
    }

    /**
     * Removes a project unless another project depends on it or names it as its entry, which
     * raises an error. The workspace is marked dirty, the project leaves both tables, the browser
     * drops its files, and an emptied parent directory is removed too.
     */
    void removeProject( final WorkspaceProjectNode project ) throws IDEError {
        WorkspaceTreeNode parent = (WorkspaceTreeNode)project.getParent();
        for ( int i = 0; i < _projects.size(); ++i ) {
            WorkspaceProjectNode other = getProject( i );
            if ( other.dependsOn( project ) ) {
                _ide
                        .throwError(
                                "ErrorCantRemoveDependant", project.getDisplayName(), other.getDisplayName() ); //$NON-NLS-1$
            }

            if ( other.getEntryFor() == project ) {
                _ide.throwError(
                        "ErrorCantRemoveEntry", project.getDisplayName(), other.getDisplayName() ); //$NON-NLS-1$
            }
        }
        setDirty();
        _projects.remove( project );
        _projectLookup.remove( project.getDisplayName() );

        if ( _browser != null ) {
            for ( int i = 0; i < project.getNumFiles(); ++i ) {
                WorkspaceFileNode node = project.getSourceFile( i );
                _browser.removeFile( node.getFile(), node );
            }
        }

        removeNode( project );
        removeEmptyDirectory( parent );
    }

    // The active projects plus all projects they depend on

    void calculateClosedActiveSet() {
        _activeSet = new Vector();

        for ( int i = 0; i < _activeProjects.size(); ++i ) {
            _activeSet.addElement( _activeProjects.elementAt( i ) );
        }

        for ( int i = 0; i < _activeSet.size(); ++i ) {
            WorkspaceProjectNode proj = (WorkspaceProjectNode)_activeSet
                    .elementAt( i );

            for ( int j = 0; j < _projects.size(); ++j ) {
                WorkspaceProjectNode other = getProject( j );
                if ( proj.dependsDirectlyOn( other ) ) {

                    if ( !_activeSet.contains( other ) ) {
                        _activeSet.addElement( other );
                    }
                }
            }
        }

        for ( int i = 0; i < _activeSet.size(); ++i ) {
            WorkspaceProjectNode project = (WorkspaceProjectNode)_activeSet
                    .elementAt( i );
            _ide.getBuildMessages().buildInfoLine(
                    "InfoProjectActive", project.getDisplayName(), "" ); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        }
    }

    void activateProject() throws IDEError {
        activateProject( true );
    }

    /**
     * Changes the selected project's active state: toggles it, or with toggle false only adds it.
     * Projects that always build, or that are an entry for another, just sound the error tone.
     */
    void activateProject( final boolean toggle ) throws IDEError {
        TreeNode node = getSelectedNode();
        if ( !( node instanceof WorkspaceProjectNode ) ) {
            return;
        }

        WorkspaceProjectNode project = getSelectedProject();
        if ( project.getAlwaysBuild() ) {
            Util.errorTone();
            return;
        }
        if ( project.getEntryFor() != null ) {
            Util.errorTone();
            return;
        }
        askIfPrivateConfigWanted();
        if ( toggle ) {
            if ( _activeProjects.contains( project ) ) {
                _activeProjects.remove( project );
            } else {
                _activeProjects.addElement( project );
            }
        } else {
            if ( !_activeProjects.contains( project ) ) {
                _activeProjects.addElement( project );
            }
        }
        calculateClosedActiveSet();
        _model.nodeChanged( project );
    }

    /**
     * Raises ErrorNoActiveProjects when nothing is active; used before actions that need active
     * projects.
     */
    private void needActive() throws IDEError {
        if ( _activeProjects.size() == 0 ) {
            _ide.throwError( "ErrorNoActiveProjects" ); //$NON-NLS-1$
        }
    }

    private WorkspaceProjectNode getActiveProject( final int i ) {
        return (WorkspaceProjectNode)_activeProjects.elementAt( i );
    }

    void cleanActiveProjects() throws IDEError {
        needActive();
        for ( int i = 0; i < _activeProjects.size(); ++i ) {
            getActiveProject( i ).clean();
        }
    }

    void stopBuilding() {
        _stopBuild = true;
    }

    /**
     * Clears the build output, then every project's cached build state, so the next build
     * re-checks each project.
     */
    private void clearNeedsBuildCache() {
        _ide.getBuildMessages().clearOutput();

        for ( int i = 0; i < _projects.size(); ++i ) {
            getProject( i ).clearNeedsBuildCache();
        }
    }

    /**
     * Queues a build without running it; callers then start the build thread. Projects outside the
     * active list are undeployed first. The build step covers the active projects, plus with all
     * every project not excluded from build all. The deploy step uses the closed active set, so
     * dependencies of active projects are deployed even when they weren't in the build step.
     */
    void buildProjects( final boolean all ) throws IDEError {
        initBuildCommands();
        _ide.getWindowManager().setStatus( "" ); //$NON-NLS-1$
        _ide.saveOpenFiles();

        // Clear the cached values for all projects and then build
        clearNeedsBuildCache();
        markProjectsUnVisited();

        // Un-deploy the projects that are not active
        for ( int i = 0; i < _projects.size(); ++i ) {
            WorkspaceProjectNode project = getProject( i );
            if ( !_activeProjects.contains( project ) ) {
                project.unDeploy();
            }
        }

        // Build all projects or just the active ones
        for ( int i = 0; i < _projects.size(); ++i ) {
            WorkspaceProjectNode project = getProject( i );
            if ( ( all && !project.getExcludeFromBuildAll() )
                    || _activeProjects.contains( project ) ) {
                project.build();
            }
        }

        // Deploy the built projects and the projects they depend on
        for ( int i = 0; i < _projects.size(); ++i ) {
            WorkspaceProjectNode project = getProject( i );
            if ( ( all && !project.getExcludeFromBuildAll() )
                    || _activeSet.contains( project ) ) {
                _ide.getBuildMessages().buildInfoLine(
                        "InfoProjectDeployed", project.getDisplayName(), "" ); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                project.deploy();
            }
        }
    }

    boolean isBuilding() {
        return _buildThread != null;
    }

    /**
     * Appends one queued command. Names handled inside BuildThread are run there; any other name
     * goes to the IDE's runCommand with both arguments.
     */
    void addCommand( final String cmd, final Object arg1, final Object arg2 ) {
        _buildCommands.addElement( new Object[] { cmd, arg1, arg2 } );
    }

    /**
     * Runs the queued build commands in order on its own thread. It stops at the first failure or
     * when a stop is requested. Results are posted to the event thread with invokeLater. The
     * browser is paused for the whole run and resumed at the end.
     */
    static class BuildThread extends Thread {
        boolean _launch;
        Object _notify;
        final WorkspaceFilesContents owner;

        BuildThread( final WorkspaceFilesContents owner, final boolean launch ) {
            this( owner, null, launch );
        }

        BuildThread(
                final WorkspaceFilesContents owner,
                final Object notify,
                final boolean launch ) {
            this.owner = owner;
            _notify = notify;
            _launch = launch;
        }

        @Override
        public void run() {
            owner._browser.pause();
            owner._ide.showBuildOutput();

            boolean error = false;

            owner._ide.startBuild();

            try {

                for ( int i = 0; i < owner._buildCommands.size(); ++i ) {
                    // The stop flag is read only between commands, so a command already running
                    // finishes first.
                    if ( owner._stopBuild ) {
                        SwingUtilities.invokeLater( new Runnable() {
                            @Override
                            public void run() {
                                owner._ide.getBuildMessages().addLine(
                                        owner._ide
                                                .getResource( "BuildStopped" ) ); //$NON-NLS-1$
                            }
                        } );
                        owner._buildThread = null;
                        owner._browser.resume();
                        return;
                    }
                    Object[] cmd = (Object[])owner._buildCommands.elementAt( i );
                    String command = (String)cmd[0];
                    // Clears the project's needs-build flag without running anything.
                    if ( command.equals( "notInNeedOfBuild" ) ) //$NON-NLS-1$
                    {
                        WorkspaceProjectNode project = (WorkspaceProjectNode)cmd[1];
                        project.setInNeedOfBuild( false );
                    } else if ( command.equals( "generateResources" ) ) //$NON-NLS-1$
                    {
                        WorkspaceProjectNode project = (WorkspaceProjectNode)cmd[1];

                        try {
                            project.generateResources();
                        } catch ( IDEError e ) {
                            owner._ide.getBuildMessages().addMessage(
                                    "InfoGenerateResourceFailed", e.toString() ); //$NON-NLS-1$
                            error = true;
                            break;
                        }

                    } else if ( command.equals( "ECMAScriptSyntaxCheck" ) ) //$NON-NLS-1$
                    {
                        File f = (File)cmd[1];

                        try {
                            FileInputStream in = new FileInputStream( f );
                            InputStreamReader rdr = new InputStreamReader( in );
                            try {
                                // The source is decoded with the platform default charset and
                                // read until the end of the file.
                                StringWriter source = new StringWriter();
                                rdr.transferTo( source );
                                net.rim.ecmascript.compiler.Compiler compiler = new net.rim.ecmascript.compiler.Compiler(
                                        source.toString() );
                                compiler.compile();
                            } finally {
                                rdr.close();

                            }
                        } catch ( CompileError ce ) {
                            // The error line reads path, line number and message, such as
                            // "app.ecma:12: message", followed by the offending source and a caret
                            // line.
                            StringBuffer err = new StringBuffer();
                            err.append( f.getPath() );
                            err.append( ":" ); //$NON-NLS-1$
                            err.append( ce.getLineNumber() );
                            err.append( ": " ); //$NON-NLS-1$
                            err.append( ce.getMessage() );
                            owner._ide.getBuildMessages()
                                    .addLine( err );
                            owner._ide.getBuildMessages().addLine(
                                    ce.getOffendingSource() );
                            owner._ide.getBuildMessages().addLine(
                                    ce.getCaretMarker() );
                            error = true;
                            break;
                        } catch ( IOException ioe ) {
                            owner._ide.getBuildMessages().addLine(
                                    ioe.toString() );
                            error = true;
                            break;
                        }

                    } else {
                        // A non-zero exit code from an external command counts as failure and ends
                        // the loop.
                        if ( owner._ide.runCommand(
                                command, cmd[1], cmd[2] ) != 0 ) {
                            error = true;
                            break;
                        }
                    }
                }

                // Three outcomes: failure sounds the error tone if enabled and reports that launch
                // was not possible; success with launch starts it; otherwise success may beep and
                // reports completion.
                if ( error ) {
                    if ( owner._ide.getBeepWhenBuildDone() ) {
                        Util.errorTone();
                    }
                    SwingUtilities.invokeLater( new Runnable() {
                        @Override
                        public void run() {
                            if ( owner._ide.getCreateHTMLErrorMessages() ) {
                                owner._ide.getBuildMessages()
                                        .generateErrorMessagesInBrowser();
                            }
                            owner._ide.unableToLaunch( "ErrorUnableToLaunch" );
                        }
                    } );
                } else if ( _launch ) {
                    SwingUtilities.invokeLater( new Runnable() {
                        @Override
                        public void run() {
                            owner._ide.launch();
                        }
                    } );
                } else {
                    if ( owner._ide.getBeepWhenBuildDone() ) {
                        Util.beep();
                    }
                    SwingUtilities.invokeLater( new Runnable() {
                        @Override
                        public void run() {
                            owner._ide.buildCompleted();
                        }
                    } );
                }
            } finally {
                // Waiters on the notify object are woken whether the build succeeded, failed or
                // threw.
                if ( _notify != null ) {
                    synchronized ( _notify ) {
                        _notify.notifyAll();
                    }
                }
                owner._ide.doneBuild();
                owner._buildThread = null;
                owner._browser.resume();
            }
        }
    }

    /**
     * Runs commands already queued with addCommand and never launches; notify, if given, is
     * signalled when the thread ends.
     */
    void runBuildCommands( final Object notify ) {
        startBuildThread( notify, false );
    }

    private void startBuildThread( final boolean launch ) {
        startBuildThread( null, launch );
    }

    /**
     * Clears each project's visited flag and starts the thread; _buildThread is set before start
     * so isBuilding is true at once.
     */
    private void startBuildThread( final Object notify, final boolean launch ) {
        for ( int i = 0; i < _projects.size(); ++i ) {
            WorkspaceProjectNode project = getProject( i );
            project.clearVisited();
        }

        _buildThread = new BuildThread( this, notify, launch );
        _buildThread.start();
    }

    /**
     * Must run before any command is queued. It refuses while a build runs or the browser is still
     * seeding, then resets the stop flag and starts an empty queue.
     */
    void initBuildCommands() throws IDEError {
        if ( _buildThread != null ) {
            _ide.throwError( "ErrorBuildInProgress" ); //$NON-NLS-1$
        }
        if ( _browser != null && _browser.isSeeding() ) {
            _ide.throwError( "ErrorNoBuildWhileLoading" ); //$NON-NLS-1$
        }
        _stopBuild = false;
        _buildCommands = new Vector();
    }

    private void markProjectsUnVisited() throws IDEError {

        for ( int i = 0; i < _projects.size(); ++i ) {
            WorkspaceProjectNode project = getProject( i );
            project.clearVisited();
        }
    }

    void cleanAll() {
        for ( int i = 0; i < _projects.size(); ++i ) {
            getProject( i ).clean();
        }
    }

    /**
     * These entry points queue through buildProjects and then start the thread; launching happens
     * only through buildAndLaunch.
     */
    void buildAll() throws IDEError {
        buildProjects( true );
        startBuildThread( false );
    }

    void buildAndLaunch( final boolean all ) throws IDEError {
        buildProjects( all );
        startBuildThread( true );
    }

    void buildActiveProjects() throws IDEError {
        buildProjects( false );
        startBuildThread( false );
    }

    /**
     * Builds only the selected project. The queue is set up before the selection is checked, so
     * with no project selected the method returns leaving an empty queue and no thread.
     */
    void buildProject() throws IDEError {
        initBuildCommands();
        _ide.saveOpenFiles();
        WorkspaceTreeNode node = getSelectedProject();
        if ( node == null ) {
            return;
        }
        WorkspaceProjectNode project = (WorkspaceProjectNode)node;

        // Clear the cached build state of all projects
        clearNeedsBuildCache();
        markProjectsUnVisited();

        project.build();
        startBuildThread( false );
    }

    // Clean the selected project
    void cleanProject() throws IDEError {
        WorkspaceTreeNode node = getSelectedProject();
        if ( node == null ) {
            return;
        }
        ( (WorkspaceProjectNode)node ).clean();
    }

    boolean addProject( final String path ) throws IDEError {
        return addProject( path, Util.subst( _ide
                .getResource( "TitleAddProject" ), //$NON-NLS-1$
                _workspaceName ) );
    }

    /**
     * Adds every project file chosen in the dialog and resolves each one's dependencies against
     * projects already loaded. Returns false only when the dialog is cancelled; a duplicate raises
     * an error that skips the remaining files.
     */
    boolean addProject( final String path, final String title ) throws IDEError {

        File[] files = _ide.getFileChooser().chooseFiles(
                Util.wildCard( ".jdp" ), title, null, path, 0 ); //$NON-NLS-1$

        if ( files == null ) {
            return false;
        }
        for ( int i = 0; i < files.length; ++i ) {
            WorkspaceProjectNode proj = addProject( files[i] );
            if ( proj != null ) {
                setDependencies( proj );
            }
        }
        return true;
    }

    // Double click will open files or view images
    void doubleClick( final TreePath path ) throws IDEError {
        // Key files open their properties. Images go to their external viewer, and only a non-zero
        // result falls through to the editor path below.
        TreeNode node = (TreeNode)path.getLastPathComponent();
        if ( node instanceof WorkspaceFileNode ) {
            WorkspaceFileNode fnode = (WorkspaceFileNode)node;
            if ( fnode.getIsKey() ) {
                properties();
                return;
            }
            if ( fnode.getIsImage() ) {
                if ( _ide.runAssociatedViewer( makeCanonicalFile(
                        fnode.getFile().getPath() ).getPath() ) == 0 ) {
                    return;
                }
            }

            if ( !fnode.getIsBinary() ) {
                TreeSet resourcePaths = null;

                // ResourceSet
                WorkspaceProjectNode project = getProjectNode( (WorkspaceFileNode)node );
                ResourceSet rs = project.getResourceSet();
                // Resource paths are looked up through the file's header name in the project's
                // resource set, and stay null when the file has no header.
                String header = rs.getHeaderFileName( (WorkspaceFileNode)node );
                if ( header != null ) {
                    resourcePaths = (TreeSet)rs.get( header );
                }

                if ( fnode.getIsRDBFile() ) {
                    _ide.openRDBFile( fnode.getFile() );
                } else {
                    // With the resource editor enabled, language resources and headers open there
                    // when their set is valid. Otherwise the user is asked whether to add files;
                    // declining opens the file as text.
                    if ( ( fnode.getIsLanguageResource() || fnode
                            .getIsResourceHeader() )
                            && _ide.getUseResourceEditor() ) {
                        // check for validity of the ResourceSet, get the rrh
                        // path
                        String rrhPath = rs.isValidResourceSet( (WorkspaceFileNode)node );
                        if ( rrhPath != null ) {
                            _ide.openLanguageResource(
                                    rrhPath, resourcePaths, fnode.getFile() );
                        } else {
                            if ( _ide.askYesNo( "ResourceEditorCannotOpenMsg" ) ) { //$NON-NLS-1$
                                addFile(
                                        project,
                                        ( (WorkspaceTreeNode)node ).getFile()
                                                .getPath() );
                            } else {
                                _ide.getWindowManager().openFile(
                                        new File( fnode.getFullName() ) );
                            }
                        }
                    } else {
                        _ide.getWindowManager().openFile(
                                new File( fnode.getFullName() ) );
                    }
                }
            }
        } else if ( node instanceof WorkspaceDirectoryNode ) {
            _ide.runAssociatedViewer( ( (WorkspaceDirectoryNode)node ).getFile()
                    .getPath() );
        } else if ( ( node instanceof WorkspaceProjectNode )
                || ( node instanceof WorkspaceNode ) ) {
            properties();
        } else {
            if ( _packagesContents != null ) {
                _packagesContents.showSimilarNode( node );
            }
            if ( _browser != null ) {
                _browser.handleDoubleClick( node );
            }
        }
    }

    void doubleClick() throws IDEError {
        TreePath path = _tree.getSelectionPath();
        if ( path == null ) {
            return;
        }
        doubleClick( path );
    }

    @Override
    void singleClick( final TreePath path ) {}

    /**
     * Connects a project to the dependencies named in its file. A name matching a loaded project
     * of type 2 becomes a dependency. A match of any other type only marks the project dirty and
     * in need of a build. Names not loaded are ignored, as is an entry name that matches nothing.
     */
    void setDependencies( final WorkspaceProjectNode project ) throws IDEError {
        Vector v = project.getDependencyNames();
        for ( int j = 0; j < v.size(); ++j ) {
            WorkspaceProjectNode other = (WorkspaceProjectNode)_projectLookup
                    .get( (String)v.elementAt( j ) );
            if ( other != null ) {
                if ( other.getType() != 2 ) {
                    project.setDirtyAndNeedsBuild();
                } else {
                    project.setDependency( other, true, false );
                }
            }
        }

        WorkspaceProjectNode entryFor = (WorkspaceProjectNode)_projectLookup
                .get( project.getEntryForName() );

        if ( entryFor == null ) {
            return;
        }

        project.setEntryForButDontMarkDirty( entryFor );
    }

    /**
     * Project paths listed in the workspace file that did not exist at load; filled by
     * loadProjects and reported at the end of setFile.
     */
    Vector _notFound = new Vector();

    /**
     * Adds each listed project, resolving its path against the workspace and making it canonical.
     * Missing files are remembered instead of added. Dependencies are wired only after all
     * projects exist, so the order in the file doesn't matter. The build configuration's active
     * projects are loaded last.
     */
    void loadProjects() throws IDEError {
        _notFound.clear();
        Vector projects = _properties.getStringVectorProperty( "Projects" ); //$NON-NLS-1$
        int numProjects = projects.size();
        for ( int i = 0; i < numProjects; ++i ) {
            String projName = projects.elementAt( i ).toString();
            String name = Util.makeAbsolute( projName, _workspace );
            File f = new File( name );
            f = Util.getCanonicalFile( f );
            if ( !f.exists() ) {
                _notFound.addElement( name );
            } else {
                addProject( f );
            }
        }

        for ( int i = 0; i < _projects.size(); ++i ) {
            setDependencies( getProject( i ) );
        }

        loadBuildConfig();
    }

    /**
     * Replaces the tree with a placeholder root showing the no-workspace text. The browser's nodes
     * for the old root are purged before the root is replaced, and a running build prevents this.
     */
    void noWorkspace() throws IDEError {

        if ( _buildThread != null ) {
            _ide.throwError( "ErrorBuildInProgress" ); //$NON-NLS-1$
        }
        _ide.logEvent( "Workspace: NONE" ); //$NON-NLS-1$
        _ide.clearAllOutput();
        init();
        _browser.purgeNodes( _root );
        _root = new WorkspaceNode( _ide
                .getResource( "WorkspaceNoWorkspace" ) );
        setModel( new MyTreeModel( _root ) );

        if ( !_ide.inBatchMode() ) {
            _ide.getDebugger().updateTitle();
        }
    }

    /**
     * Remembers the selected row per workspace in the IDE properties, under the workspace path
     * plus a suffix, for both the file and package views.
     */
    void saveRow() {
        if ( _workspace != null ) {
            _ide.getProperties().putStringProperty(
                    _workspace + "FilesCurrentLine", //$NON-NLS-1$
                    getCurrentLineName() );
            if ( _packagesContents != null ) {
                _ide.getProperties().putStringProperty(
                        _workspace + "PackagesCurrentLine", //$NON-NLS-1$
                        _packagesContents.getCurrentLineName() );
            }
        }
    }

    /*
     * All code in init should be 'as if' there is no workspace
     */

    void init() {
        // saveRow runs first because it needs _workspace, which is cleared below.
        saveRow();

        _fileToNode = new Hashtable();
        _checkOutCalled = false;
        _activeProjects = new Vector();
        _activeSet = new Vector();
        _projectLookup = new Hashtable();
        _projects = new Vector();
        _properties = new IDEProperties( _ide );
        _resourceSet = new ResourceSet();
        _dirty = false;
        _differentFromFileOnDisk = false;
        _workspace = null;
        _buildConfig = ""; //$NON-NLS-1$
        _buildConfigurations = null;
        _initCalled = true;
    }

    void clearDependsOnCaches() {
        for ( int i = 0; i < _projects.size(); ++i ) {
            getProject( i ).clearDependsOnCache();
        }
    }

    /**
     * Loads a workspace file, replacing the current one. Any IDEError leaves a placeholder tree
     * and is rethrown; other throwables go to the IDE as fatal. When loading completes, projects
     * that were not found are reported. In batch mode each is an error; otherwise a project dialog
     * opens in its directory, titled with the not-found message.
     */
    void setFile( final File f ) throws IDEError {
        try {
            if ( _buildThread != null ) {
                _ide.throwError( "ErrorBuildInProgress" ); //$NON-NLS-1$
            }
            _wsDirectories = new Hashtable();
            _ide.menuFileCloseWorkspace();
            _ide.logEvent( "Workspace: " + f ); //$NON-NLS-1$
            _ide.clearAllOutput();
            // The build check runs again after the current workspace is closed, before any state
            // is reset.
            if ( _buildThread != null ) {
                _ide.throwError( "ErrorBuildInProgress" ); //$NON-NLS-1$
            }

            Util.validateFileName( _ide, f );
            init();
            // A missing file also leaves the recent list; the error thrown here reaches the
            // IDEError handler below, which sets up the placeholder again.
            if ( !f.exists() ) {
                noWorkspace();
                if ( !_ide.inBatchMode() ) {
                    _ide.getMenu().removeRecentWorkspace( f.getPath() );
                }
                _ide.throwError( "ErrorWorkspaceNotFound", f.getPath() ); //$NON-NLS-1$
            }

            _workspace = Util.getCanonicalFile( f );
            _workspaceName = _workspace.getName();
            if ( _workspaceName.endsWith( ".jdw" ) ) //$NON-NLS-1$
            {
                _workspaceName = _workspaceName.substring( 0,
                        _workspaceName.length() - 4 );
            }
            _ide.getWindowManager().setTitle( this, _workspaceName );
            System.gc();
            // From here until projects are loaded, setDirty makes no backups and show does
            // nothing.
            _loading = true;

            try {
                // The tree stays hidden while loading, which also makes checkIfStale return early.
                _tree.setVisible( false );
                if ( _browser != null ) {
                    _browser.pause();
                    _browser.clearFileNodes();
                }

                try {
                    _properties.load( _workspace );
                    if ( _browser != null ) {
                        _browser.purgeNodes( _root );
                    }
                    _root = new WorkspaceNode( _workspace,
                            Util.makeRelative( _workspace, _workspace ) );
                    _tree.setCellRenderer( _renderer );
                    setModel( new MyTreeModel( _root ) );
                    loadProjects();
                    buildOnLoad();
                    // An existing backup file means the workspace counts as dirty right after
                    // loading.
                    _dirty = Util.hasBackup( _workspace );
                    _differentFromFileOnDisk = false;
                    _lastModified = _workspace.lastModified();

                    if ( !_ide.inBatchMode() ) {
                        _ide.getMenu().addRecentWorkspace( f.getPath() );
                    }
                } catch ( IOException x ) {
                    if ( !_ide.inBatchMode() ) {
                        _ide.getMenu().removeRecentWorkspace( f.getPath() );
                    }
                    throw new IDEError( x );
                }

                _tree.expandPath( getTreePath( _root ) );
                _buildConfigurations = _properties
                        .getStringVectorProperty( "BuildConfigurations" );
                // A workspace with no stored configurations gets "Debug" and "Release".
                if ( _buildConfigurations.size() == 0 ) {
                    _buildConfigurations = new Vector();
                    _buildConfigurations.addElement( "Debug" ); //$NON-NLS-1$
                    _buildConfigurations.addElement( "Release" ); //$NON-NLS-1$
                }
                _loading = false;
                clearDependsOnCaches();

                if ( !_ide.inBatchMode() ) {
                    _ide.getDebugger().updateTitle();
                }

                // Writes the current configuration's active list back into the properties after
                // the load.
                saveActiveProjects();
            } finally {
                _tree.setVisible( true );

                if ( _browser != null ) {
                    _browser.resume();
                }
                restoreTreeState();
            }
        } catch ( IDEError e ) {
            noWorkspace();
            throw e;
        } catch ( Throwable th ) {
            _ide.fatal( th );
        } finally {
            _ide.getWorkspace().setLoading();
        }

        for ( int i = 0; i < _notFound.size(); ++i ) {
            String name = _notFound.elementAt( i ).toString();
            if ( _ide.inBatchMode() ) {
                _ide.error( "ErrorFileNotFound", name ); //$NON-NLS-1$
            } else {
                addProject( new File( name ).getParent(), Util.subst( _ide
                        .getResource( "ErrorFileNotFound" ), name ) );
            }
        }
    }

    /**
     * Restores the saved row for this workspace, or passes an empty name when none is open.
     */
    void restoreTreeState() {
        restoreTreeState(
                _workspace == null ? "" : _ide.getProperties().getStringProperty( //$NON-NLS-1$
                        _workspace + "FilesCurrentLine" ) //$NON-NLS-1$
                );
    }

    /**
     * Saves each project, then the workspace file when it differs from disk. For a read-only file,
     * an implicit save quietly stops, while an explicit save requests a checkout and errors if it
     * is still read-only. Only an explicit save erases the backup and clears _dirty; an implicit
     * save keeps the backup, so closing can still roll back.
     */
    void save( final boolean explicit ) throws IDEError {
        if ( _workspace == null ) {
            return;
        }
        _properties.putStringVectorProperty( "BuildConfigurations", //$NON-NLS-1$
                _buildConfigurations );
        for ( int i = 0; i < _projects.size(); ++i ) {
            WorkspaceProjectNode project = getProject( i );
            project.save( explicit );
        }

        if ( _differentFromFileOnDisk ) {
            if ( !_workspace.canWrite() ) {
                if ( !explicit ) {
                    return;
                }
                _ide.autoCheckOut( _workspace );
                if ( !_workspace.canWrite() ) {
                    _ide.throwError(
                            "ErrorCantSave", _workspace.getPath() ); //$NON-NLS-1$
                }
            }
        }

        if ( _differentFromFileOnDisk ) {
            try {
                FileOutputStream out = new FileOutputStream( _workspace );
                putRelativeNameVectorProperty( _properties, "Projects", //$NON-NLS-1$
                        _projects );
                _properties.store( out, "Acme Workspace file" ); //$NON-NLS-1$
                out.close();
            } catch ( IOException e ) {
                throw new IDEError( e );
            }
        }
        // The timestamp is refreshed after writing, so checkIfStale doesn't treat this save as an
        // outside change.
        _lastModified = _workspace.lastModified();
        _differentFromFileOnDisk = false;
        if ( !explicit ) {
            return;
        }
        Util.eraseBackup( _workspace );
        _dirty = false;
    }

    /**
     * A backup file for the workspace or any project means unsaved changes exist.
     */
    private boolean needsSave() {
        if ( _workspace == null ) {
            return false;
        }
        if ( Util.hasBackup( _workspace ) ) {
            return true;
        }
        for ( int i = 0; i < _projects.size(); ++i ) {
            if ( getProject( i ).hasBackup() ) {
                return true;
            }
        }
        return false;
    }

    /**
     * Puts the workspace and every project back to their backups and refreshes the timestamp so
     * the restore doesn't look stale; the return value is not used.
     */
    private boolean restoreFromBackup() {
        Util.restoreFromBackup( _workspace );
        _lastModified = _workspace.lastModified();
        for ( int i = 0; i < _projects.size(); ++i ) {
            getProject( i ).restoreFromBackup();
        }
        return false;
    }

    /**
     * Returns whether closing may go on. With unsaved changes the user is asked: 0 saves, and a
     * failed save cancels; 1 rolls back to the backups; 2 cancels. Any other answer proceeds
     * without saving.
     */
    boolean prepareForClosing( final boolean multiSave ) {
        saveActiveProjects();
        if ( needsSave() ) {
            switch ( _ide.askYesNoCancel( "QuestionSaveWorkspace", //$NON-NLS-1$
                    _workspaceName ) ) {
                case 0:
                    try {
                        save( true );
                    } catch ( IDEError e ) {
                        _ide.error( e );
                        return false;
                    }
                    break;
                case 2:
                    return false;
                case 1:
                    restoreFromBackup();
                    break;
            }
        }
        return true;
    }

    /**
     * With auto-load enabled, records the open workspace's path, or an empty name when none is
     * open, for the next start.
     */
    void saveSettings( final String name ) {
        saveRow();
        if ( _workspace != null ) {
            if ( _ide.getAutoLoadEnabled() ) {
                _ide.getProperties().putStringProperty( "WorkspaceName", //$NON-NLS-1$
                        _workspace.getPath() );
            }
            saveActiveProjects();
        } else if ( _ide.getAutoLoadEnabled() ) {
            _ide.getProperties().putStringProperty( "WorkspaceName", "" ); //$NON-NLS-1$ //$NON-NLS-2$
        }
        super.saveSettings( name + "Files" ); //$NON-NLS-1$
    }

    @Override
    void restoreSettings( final String name ) {
        super.restoreSettings( name + "Files" ); //$NON-NLS-1$

        if ( _initCalled == true ) {
            return;
        }

        String lastWorkspace = "";
        if ( _ide.getAutoLoadEnabled() ) {
            lastWorkspace = _ide.getProperties().getStringProperty(
                    "WorkspaceName" ); //$NON-NLS-1$
        }

        if ( lastWorkspace.length() == 0 ) {
            try {
                noWorkspace();
            } catch ( IDEError idee ) {/**/}
            return;
        }

        try {
            setFile( new File( lastWorkspace ) );
        } catch ( IDEError e ) {
            _ide.error( e );
        }
    }

    @Override
    String getName() {
        return _workspace == null ? _ide.getResource( "TitlePrefixNoWorkspace" ) //$NON-NLS-1$
                : _workspaceName;
    }

    /**
     * Keeps only letters and digits, so a configuration "Debug 2.0" becomes the target name
     * "Debug20".
     */
    void printConfigName( final PrintStream out, final String config ) {
        for ( int i = 0; i < config.length(); ++i ) {
            char ch = config.charAt( i );
            if ( Character.isLetterOrDigit( ch ) ) {
                out.print( ch );
            }
        }
    }

    /**
     * Writes two makefile targets for one configuration. The first depends on the output files of
     * the configuration's active projects plus the projects that always build, skipping entry
     * projects. The second, named with "_files", echoes the output paths of their dependency
     * trees. The echo order follows the hash map and is not fixed.
     */
    void printTarget( final PrintStream out, final String config,
            final File makefile ) {
        printConfigName( out, config );
        out.println( ": \\" ); //$NON-NLS-1$

        Vector v = getActiveProjects( config );

        for ( int i = 0; i < _projects.size(); ++i ) {
            WorkspaceProjectNode project = getProject( i );
            if ( project.getAlwaysBuild() && !v.contains( project ) ) {
                v.addElement( project.getRelativeName() );
            }
        }

        for ( int i = 0; i < _projects.size(); ++i ) {
            WorkspaceProjectNode project = getProject( i );

            if ( project.getEntryFor() == null
                    && v.contains( project.getRelativeName() ) ) {
                out
                        .println( "    " //$NON-NLS-1$
                                + Util.makeRelative( project.getOutputFile(),
                                        makefile ) + " \\" ); //$NON-NLS-1$
            }
        }
        out.println();
        out.println();

        printConfigName( out, config );
        out.println( "_files:" ); //$NON-NLS-1$

        HashMap hm = new HashMap();

        for ( int i = 0; i < _projects.size(); ++i ) {
            WorkspaceProjectNode project = getProject( i );
            if ( project.getEntryFor() == null
                    && v.contains( project.getRelativeName() ) ) {
                project.generateDependencyTree( hm );
            }
        }

        Iterator i = hm.keySet().iterator();
        while ( i.hasNext() ) {
            WorkspaceProjectNode p = (WorkspaceProjectNode)i.next();
            out.println( "\t@echo " //$NON-NLS-1$
                    + p.getOutputFile().getParent() + File.separator
                    + p.getOutputFileName() );
        }
        out.println();
        out.println();
    }

    /**
     * Writes a ".dep" file next to the workspace: a generated-file header, then one line per
     * project such as "MyWs.mak:\tapps/A.jdp".
     */
    void generateDependencies() throws IDEError {
        if ( _workspace == null ) {
            return;
        }
        File makefile = new File( _workspace.getParent() + File.separator //$NON-NLS-1$
                + _workspaceName + ".dep" ); //$NON-NLS-1$
        try {
            PrintStream out = new PrintStream( new FileOutputStream( makefile ) );

            out.println( Util.subst( _ide.getResource( "InfoGenerated" ), "#" ) ); //$NON-NLS-1$ //$NON-NLS-2$

            for ( int i = 0; i < _projects.size(); ++i ) {
                WorkspaceProjectNode project = getProject( i );
                out.println( _workspaceName + ".mak:\t" + project.getRelativeName() ); //$NON-NLS-1$
            }
            out.flush();
            out.close();

        } catch ( IOException e ) {
            _ide.error( new IDEError( e ) );
        }
    }

    /**
     * Writes the workspace makefile with all, clean, rebuild, per-configuration and per-project
     * targets. With OutDir "out" and workspace "MyWs" the file is "out_MyWs.mak". A failed
     * checkout aborts. An implicit save runs first, so the files on disk match what is generated.
     */
    void generate() throws IDEError {
        if ( _workspace == null ) {
            return;
        }
        String outDir = _properties.getStringProperty( "OutDir" ); //$NON-NLS-1$

        if ( outDir.length() > 0 ) {
            outDir = outDir + "_"; //$NON-NLS-1$
        }

        File makefile = new File( _workspace.getParent() + File.separator
                + outDir + _workspaceName + ".mak" ); //$NON-NLS-1$
        makefile = Util.getCanonicalFile( makefile );
        if ( !_ide.autoCheckOut( makefile ) ) {
            return;
        }
        save( false );
        try {
            PrintStream out = new PrintStream( new FileOutputStream( makefile ) );

            out.println( Util.subst( _ide.getResource( "InfoGenerated" ), "#" ) ); //$NON-NLS-1$ //$NON-NLS-2$
            out.println( "all: \\" ); //$NON-NLS-1$

            for ( int i = 0; i < _projects.size(); ++i ) {
                WorkspaceProjectNode project = getProject( i );

                if ( project.getEntryFor() == null
                        && !project.getExcludeFromBuildAll() ) {
                    out.println( "     " //$NON-NLS-1$
                            + Util.quoteFile( Util.makeRelative( project
                                    .getOutputFile(), makefile ) ) + " \\" ); //$NON-NLS-1$
                }
            }
            out.println();
            out.println();
            out.println( "clean:" ); //$NON-NLS-1$

            for ( int i = 0; i < _projects.size(); ++i ) {
                WorkspaceProjectNode project = getProject( i );

                if ( project.getEntryFor() == null ) {
                    project.printErase( out, makefile );
                    if ( project.getCleanBuild().length() != 0 ) {
                        project.printClean( out );
                    }
                }
            }
            out.println();
            out.println( "rebuild: clean all" ); //$NON-NLS-1$
            out.println();

            Vector v = getBuildConfigList();
            for ( int i = 0; i < v.size(); ++i ) {
                printTarget( out, v.elementAt( i ).toString(), makefile );
            }

            for ( int i = 0; i < _projects.size(); ++i ) {
                WorkspaceProjectNode project = getProject( i );

                if ( project.getEntryFor() == null ) {
                    project.generate( makefile, out );
                }
            }
            out.println();
            out.flush();
            out.close();

            _ide.getBuildMessages().addMessage(
                    "InfoGeneratedFile", makefile.getPath() );

        } catch ( IOException e ) {
            _ide.error( new IDEError( e ) );
        }
    }

    /**
     * Writes a ".manifest" file named the same way as the makefile. The first line is the
     * workspace file name, followed by each project's entries.
     */
    void generateManifest() throws IDEError {
        if ( _workspace == null ) {
            return;
        }
        String outDir = _properties.getStringProperty( "OutDir" ); //$NON-NLS-1$

        if ( outDir.length() > 0 ) {
            outDir = outDir + "_"; //$NON-NLS-1$
        }

        File makefile = new File( _workspace.getParent() + File.separator
                + outDir + _workspaceName + ".manifest" ); //$NON-NLS-1$
        makefile = Util.getCanonicalFile( makefile );
        if ( !_ide.autoCheckOut( makefile ) ) {
            return;
        }
        save( false );

        try {
            PrintStream out = new PrintStream( new FileOutputStream( makefile ) );

            out.println( _workspace.getName() );

            for ( int i = 0; i < _projects.size(); ++i ) {
                WorkspaceProjectNode project = getProject( i );
                project.generateManifest( makefile, out );
            }

            out.println();
            out.flush();
            out.close();

            _ide.getBuildMessages().addMessage(
                    "InfoGeneratedFile", makefile.getPath() );

        } catch ( IOException e ) {
            _ide.error( new IDEError( e ) );
        }
    }

    /**
     * Looks for workspace or project files changed on disk since they were last read or written,
     * and offers to reload. Stored timestamps update as soon as a change is seen, so declining
     * won't ask again for that change. A different prompt is used when any changed file also has
     * unsaved edits.
     */
    void checkIfStale() {

        //		Do not check while the tree is hidden

        if ( !_tree.isVisible() ) {
            return;
        }

        Vector stale = new Vector();
        boolean dirty = false;

        if ( _workspace == null ) {
            return;
        }

        long lastModified = _workspace.lastModified();
        if ( lastModified != _lastModified ) {
            _lastModified = lastModified;
            stale.addElement( _workspace );
            if ( _dirty ) {
                dirty = true;
            }
        }

        for ( int i = 0; i < _projects.size(); ++i ) {
            WorkspaceProjectNode project = getProject( i );
            File projFile = project.getFile();
            lastModified = projFile.lastModified();

            if ( project.getLastModified() != lastModified ) {
                stale.addElement( projFile );
                if ( project.getDirty() ) {
                    dirty = true;
                }
                project.setLastModified( lastModified );
            }
        }

        if ( stale.size() == 0 ) {
            return;
        }
        String str = _ide.getResource( dirty ? "QuestionProjectModifiedAndDirty" : "QuestionProjectModified" ); //$NON-NLS-1$ //$NON-NLS-2$
        for ( int i = 0; i < stale.size(); ++i ) {
            str += "\n" + stale.elementAt( i ).toString(); //$NON-NLS-1$
        }

        if ( !_ide.askYesNoDialog( str, null ) ) {
            return;
        }

        try {
            // Accepting reloads the whole workspace through setFile.
            setFile( _workspace );
        } catch ( IDEError e ) {
            _ide.error( e );
        }
    }

    Vector getActiveProjects() {
        return getActiveProjects( _ide.getBuildConfig( _workspaceName ) );
    }

    /**
     * "Private" lists live in the IDE properties under the workspace name plus "ActiveProjects".
     * Other configurations live in the workspace file, for example "DebugActiveProjects". Both
     * hold relative project names.
     */
    Vector getActiveProjects( String config ) {
        if ( config.equals( "Private" ) ) //$NON-NLS-1$
        {
            return _ide
                    .getProperties()
                    .getStringVectorProperty(
                            _workspaceName + "ActiveProjects" ); //$NON-NLS-1$
        }
        return _properties
                .getStringVectorProperty( config + "ActiveProjects" ); //$NON-NLS-1$
    }

    /**
     * Stores the active projects under the current configuration's key; does nothing before any
     * configuration has been loaded.
     */
    void saveActiveProjects() {
        if ( _buildConfig.length() == 0 ) {
            return;
        }
        if ( _buildConfig.equals( "Private" ) ) //$NON-NLS-1$
        {
            putRelativeNameVectorProperty( _ide.getProperties(),
                    _workspaceName + "ActiveProjects", //$NON-NLS-1$
                    _activeProjects );
        } else {
            putRelativeNameVectorProperty( _properties, _buildConfig
                    + "ActiveProjects", _activeProjects ); //$NON-NLS-1$
        }
    }

    /**
     * Saves the old configuration's list before switching, so each configuration keeps its own
     * active projects.
     */
    void loadBuildConfig() {
        saveActiveProjects();
        _buildConfig = _ide.getBuildConfig( _workspaceName );
        loadActiveProjects();
    }

    /**
     * Rebuilds the active projects from the configuration's list. Projects that always build are
     * included even if unlisted, and entry projects never are. The whole tree model is reloaded so
     * every row repaints.
     */
    void loadActiveProjects() {
        Vector activeProjects = getActiveProjects();
        _activeProjects.clear();

        for ( int i = 0; i < _projects.size(); ++i ) {
            WorkspaceProjectNode project = getProject( i );
            if ( project.getEntryFor() == null
                    && ( project.getAlwaysBuild() || activeProjects
                            .contains( project.getRelativeName() ) ) ) {
                _activeProjects.add( project );
            }
        }
        calculateClosedActiveSet();
        _model.reload();
    }

    /**
     * "Private" always comes first while a workspace is open, followed by the stored
     * configurations. The list is empty with no workspace.
     */
    Vector getBuildConfigList() {
        Vector v = new Vector();
        if ( _workspace == null ) {
            return v;
        }
        v.addElement( "Private" ); //$NON-NLS-1$

        if ( _buildConfigurations == null ) {
            return v;
        }
        for ( int i = 0; i < _buildConfigurations.size(); ++i ) {
            v.addElement( _buildConfigurations.elementAt( i ) );
        }
        return v;
    }

    /**
     * Adds or removes a named configuration; names already present or absent are ignored, and any
     * change marks the workspace dirty.
     */
    void addBuildConfig( final String name ) {
        if ( _buildConfigurations.contains( name ) ) {
            return;
        }
        _buildConfigurations.addElement( name );
        setDirty();
    }

    void removeBuildConfig( final String name ) {
        if ( !_buildConfigurations.contains( name ) ) {
            return;
        }
        _buildConfigurations.remove( name );
        setDirty();
    }

    /**
     * Keeps the browser's copy of the file tree model the same as the tree's.
     */
    @Override
    void setModel( final MyTreeModel model ) {
        super.setModel( model );
        if ( _browser != null ) {
            _browser.setFileTreeModel( model );
        }
    }

    /**
     * Sets the heading to the loading or the file text according to the browser's state, then lays
     * out the box again for the new text.
     */
    void updateOnTimer() {
        if ( _browser == null ) {
            return;
        }
        _searchLabel.setText( _ide
                .getResource( _browser.isLoading() ? "WorkspaceLoading" //$NON-NLS-1$
                        : "WorkspaceFile" ) ); //$NON-NLS-1$
        _box.doLayout();
    }

    void expandFileNode( final TreeNode node ) {
        if ( node instanceof WorkspaceFileNode ) {
            _tree.expandPath( getTreePath( node ) );
        }
    }

    /**
     * True only when this view is the selected one and the selection is one of the four workspace
     * node kinds. Browser nodes give false, and any exception while asking for the selected view
     * counts as false.
     */
    boolean isWorkspaceItemSelected() {
        try {
            if ( _ide.getWorkspace().getSelectedContents() != this ) {
                return false;
            }
        } catch ( Throwable th ) {
            return false;
        }
        TreeNode node = getSelectedNode();
        if ( node == null ) {
            return false;
        }
        if ( node instanceof WorkspaceNode ) {
            return true;
        }
        if ( node instanceof WorkspaceProjectNode ) {
            return true;
        }
        if ( node instanceof WorkspaceDirectoryNode ) {
            return true;
        }
        if ( node instanceof WorkspaceFileNode ) {
            return true;
        }
        return false;
    }

    /**
     * Lists each active project's output path with ".cod" appended. Projects that are only
     * dependencies of active ones are not included; the buffer is cleared after each entry.
     */
    String[] getProjectOutputFiles() {
        Vector fileList = new Vector();
        StringBuffer sb = new StringBuffer();
        for ( int i = 0; i < _activeProjects.size(); ++i ) {
            sb.append( ( (WorkspaceProjectNode)_activeProjects.elementAt( i ) )
                    .getOutputFilePath() );
            sb.append( ".cod" ); //$NON-NLS-1$
            fileList.addElement( sb.toString() );
            sb.delete( 0, sb.length() );
        }
        String[] array = new String[fileList.size()];
        return (String[])fileList.toArray( array );
    }

    /**
     * Files are opened as on a double click; every other node kind is handed to the workspace
     * view's toggle.
     */
    void toggleView() throws IDEError {
        TreeNode selectedNode = getSelectedNode();
        if ( selectedNode == null ) {
            return;
        }

        if ( selectedNode instanceof WorkspaceFileNode ) {
            doubleClick();
        } else {
            _ide.getWorkspace().toggleView( this, selectedNode );
        }
    }
}
