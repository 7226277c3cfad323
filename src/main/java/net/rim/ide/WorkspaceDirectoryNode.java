package net.rim.ide;

import java.io.File;

/**
 * Class that keeps track of information relating to one node in the internal
 * Workspace directories tree
 * A WorkspaceDirectoryNode is a directory in the workspace window.
 */
class WorkspaceDirectoryNode extends WorkspaceTreeNode
{
	
	private boolean _forProjects;

    /**
     * Create a new <CODE>WorkspaceDirectoryNode</CODE>
     * @param f File for the node
     * @param text The directory name (0th element of file's relative path)
     * @param forProjects project folders when true
     */
    WorkspaceDirectoryNode( File f, String text, boolean forProjects )
    {
        super( f, text );
        
        // Directory nodes display their relative name.
        _displayName = _relativeName;
        // The flag is set only here and never changes afterwards.
        _forProjects = forProjects;
    }
    
    /**
     * Returns true if directory is a project folder and false otherwise.
     * @return true if boolean is a project folder
     */
    boolean getForProjects()
    {
    	return _forProjects;
    }
}
