package net.rim.ide;

import java.awt.Container;

import javax.swing.tree.TreeNode;

/**
 * Tabbed container for the workspace files, packages and outline views.
 */
class WorkspaceContents extends TabbedContents
{
    // Tracks the workspace files and their associated nodes
    private static WorkspaceFilesContents   _filesContents;
    // Tracks the classes, members, etc. of  a project
    private static WorkspacePackagesContents  _packagesContents;
    // Outline view of the user's code
    private static WorkspaceOutlineContents  _outlineContents;
    // Tracks whether we're showing any of the of the workspace related views
    private boolean _visible;
    static final int   NUM_STARTUP_TIERS = 8;
    static final int   TIERS_AVAILABLE_3RD_PARTY = 6;

    /**
     * Static initialization
     */
    public static void init( IDE ide )
    {
        // the packages view depends on the files view, so create the files view first
        if( _filesContents == null ) {
            _filesContents = new WorkspaceFilesContents( ide );
        }
        if(_packagesContents == null ) {
            _packagesContents = new WorkspacePackagesContents( ide );
            // The packages view is linked to the files view, so the files view has to exist first.
            _packagesContents.setFiles( _filesContents );
        }
        if( _outlineContents == null) {
            _outlineContents = new WorkspaceOutlineContents( ide );
        }
    }
    
    /**
     * Finalize this object.
     */
    public void finalize() throws Throwable
    {
        super.finalize();
    }
    
    /**
     * Create workspace views
     * @param frame The Projects Frame.
     * @param ide Pointer to the IDE object
     */
    public WorkspaceContents( Container frame, IDE ide )
    {
        // init must have run before this constructor; otherwise the static views are still null
        // when the tabs are added.
        super( frame, ide );
        
        addTab( "WorkspaceFiles", _filesContents );
        // In batch mode only the files tab is added; the other views are created but never get a
        // frame.
        if( !ide.inBatchMode() ) {
            addTab( "WorkspacePackages", _packagesContents );
            _packagesContents.setFrame( frame );
            addTab( "WorkspaceOutline", _outlineContents );
            _outlineContents.setFrame( frame );
        }
        // Assume that the first view is the one to show first
        setSelectedContents( _filesContents );
        _filesContents.setFrame( frame );
        _filesContents.setPackages( _packagesContents );
    }
    
    /**
     * Collapse the whole tree of the selected view.
     */
    void collapseAll()
    {
        ((TreeContents) getSelectedContents()).collapseAll();
    }
    
    /**
     * Set the loading state
     */
    void setLoading()
    {
        if( _packagesContents != null ) {
            _packagesContents.setLoading();
        }
    }

    /**
     * Update on timer if necessary
     */
    static void staticUpdateOnTimer()
    {
        if( _filesContents != null ) {
            _filesContents.updateOnTimer();
        }
        if( _packagesContents != null ) {
            _packagesContents.updateOnTimer();
        }
        if( _outlineContents != null ) {
            _outlineContents.updateOnTimer();
        }
    }

    /**
     * Go the definition of the declared identifier indicated by idText.
     * The line number tells us how far ahead in the file we're allowed
     * to look for the definition.
     * <p>
     * The class at the given line and its superclasses are searched for a field
     * of that name. If none is found, the identifier is looked up as a class.
     *
     * @param idText Text of the identifier we will attempt to find.
     * @param fileSource Portion of the file to explore.
     * @param line Line number we will use to constrain the search.
     * @param show Whether to show the definition once it is found.
     * @return true if a definition was found, false otherwise.
     */
    boolean showDefinition( String idText, FileSource fileSource, int line, boolean show )
    {
        try {
            BrowseItem defItem = null;
            JavaBrowser jb = _ide.getBrowser();
            // Scan the class for identifier.
            BrowseClass topClass = jb.getClassNode( fileSource, line );
            if( topClass == null ) {
                return false;
            }
            BrowseClass classToSearch = topClass;
            // topClass is non-null here, so at least the class at the given line is searched.
            do {
                defItem = jb.getFieldNode( classToSearch, idText, line );
                if( defItem != null ) {
                    if( show ) {
                        showNode( defItem );
                    }
                    return true;
                }
                // Let's try the superclass.
                classToSearch = jb.getSuperClass( classToSearch );
                // The line limit applies only to the class at the given line; superclasses are
                // searched with line 0.
                line = 0;  // Remove line number regardless of what's been passed in
                } while( classToSearch != null );
            
            // If nothing was found, look the identifier up as a class.
            topClass = jb.getClassNode( topClass, idText );
            if( topClass == null ) {
                return false;
            }
            if( show ) {
                showNode( topClass );
            }
        }
        catch( IDEError err ) {
            return false;
        }
        return true;
    }
    
    /**
     * Toggle between the files and packages views
     * @param forWindow The window that is the source of the toggleView
     * @param node The selected node in forWindow
     */
    void toggleView( TreeContents forWindow, TreeNode node )
    {
        // Which window do want to change to
        TreeContents to = ( forWindow == _packagesContents ) ? _filesContents : _packagesContents;
        
        // Are we able to map node between views
        if( !to.showSimilarNode( node ) ) {
            // If the node cannot be mapped, the view and the focus stay unchanged.
            return;
        }
        
        setSelectedContents( to );
        
        // Put the focus on the browser pane to which we switched views.
        grabFocus();
    }

    /**
     * Sync the browser tree nodes to workspace windows and open the BrowseItem
     * @param node BrowseItem to show in workspace windows and a browser
     * window
     */
    void showNode( BrowseItem node ) throws IDEError
    {
        showNode( _ide.getBrowser().makeNode( node ) );
    }

    /**
     * Sync a tree node with workspace windows
     * @param node tree node to sync with workspace windows
     */
    void showNode( TreeNode node ) throws IDEError
    {
        // The results of the mapping are ignored; the item is opened even if neither view finds a
        // match.
        _filesContents.showSimilarNode( node );
        _packagesContents.showSimilarNode( node );
        
        // Open the item
        _ide.getBrowser().handleDoubleClick( node );
    }

    /**
     * @return the workspace files contents for the current workspace
     */
    static WorkspaceFilesContents getFilesContents()
    {
        return _filesContents;
    }

    /**
     * @return the workspace packages contents for the current workspace
     */
    static WorkspacePackagesContents getPackagesContents()
    {
        return _packagesContents;
    }
    
    /**
     * @return the workspace outline contents for the current workspace
     */
    static WorkspaceOutlineContents getOutlineContents()
    {
        return _outlineContents;
    }

    /**
     * Manages the visibility of the workspace panels
     * @param visible What to set _visible to
     */
    void setVisible( boolean visible )
    {
        // This records the flag only; no view is shown or hidden here.
        _visible = visible;
    }

    /**
     * @return true if the workspace panels are visible
     */
    boolean isVisible()
    {
        return _visible;
    }

    /**
     * Restore visibility setting from properties
     * @param wName Name of the window to restore setting for
     */
    void restoreSettings( String wName )
    {
        super.restoreSettings( wName );
        
        // The property stores the inverse, "hidden", so it is negated on both restore and save.
        _visible = !_ide.getProperties().getBoolProperty( "WorkspaceHidden" );
    }

    /**
     * Save visibility settings to properties
     * @param wName Name of the window to save setting for
     */
    void saveSettings( String wName )
    {
        _ide.getProperties().putBoolProperty( "WorkspaceHidden", !_visible );
        
        super.saveSettings( wName );
    }
}
