package net.rim.ide;

import java.awt.Color;
import java.awt.Component;
import java.util.Enumeration;

import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;

/**
 * The cell renderer for the workspace tree.
 */
class WorkspaceFilesCellRenderer extends DefaultTreeCellRenderer
{
    /**
     * A reference to the WorkspaceFilesContents that contains the tree.
     */
    private final WorkspaceFilesContents contents;

    /**
     * Constructs a new WorkspaceFilesCellRenderer.
     * 
     * @param contents The WorkspaceFilesContents that contain the tree.
     */
    WorkspaceFilesCellRenderer( WorkspaceFilesContents contents )
    {
        super();
        this.contents = contents;
    }

    /**
     * Called recursively to find if a node has an active project 
     * within its children.
     * 
     * @param node The tree node under which to search for an active project.
     */
    private boolean findActiveProjectUnderNode( WorkspaceTreeNode node )
    {
        // Children are scanned in order, and the first file or non-project directory ends the
        // search with false. Projects listed after it are never reached.
        for ( Enumeration c = node.children(); c.hasMoreElements(); ) {
            WorkspaceTreeNode child = (WorkspaceTreeNode) (c.nextElement());
            if ( child instanceof WorkspaceFileNode ) {
                //If we hit any files, we know we are no longer
                //on the branch of the tree of the project node.
                return false;
            }
            if ( child instanceof WorkspaceDirectoryNode ) {
                if ( !( (WorkspaceDirectoryNode) child ).getForProjects() ) {
                    // Only directories holding projects are searched.
                    return false;
                }
                // Recurses into each project directory until one yields an active project.
                if ( findActiveProjectUnderNode( child ) ) {
                    // A subdirectory has an active project.
                    return true;
                }
            }
            if ( child instanceof WorkspaceProjectNode
                    && contents._activeProjects.contains( child ) ) {
                return true;
            }
        }
        return false;
    }

    /**
     * Sets up the colour, font, icon and text for a workspace tree cell.
     * 
     * @param tree The tree the cell is in.
     * @param value the value we are drawing.
     * @param sel True if the cell is selected.
     * @param expanded true if the cell is expanded.
     * @param leaf true if the cell is a leaf.
     * @param row The row the cell at.
     * @param hasFocus True if the cell has focus.
     */
    public Component getTreeCellRendererComponent( JTree tree, Object value, boolean sel,
            boolean expanded, boolean leaf, int row, boolean hasFocus )
    {
        // The renderer component is reused for every cell, so the colour is reset on each call.
        // Without this, a dimmed colour would carry over to later cells.
        setTextNonSelectionColor( tree.getForeground() );
        if ( value instanceof WorkspaceFileNode ) {
            WorkspaceFileNode node = (WorkspaceFileNode) value;

            if ( node.getDontBuild() ) {
                Color fore = tree.getForeground();
                Color back = tree.getBackground();

                // The text is a 3:2 blend of foreground and background. Black text (0) on white
                // (255) gives (0 + 510) / 5 = 102.
                setTextNonSelectionColor( new Color( ( ( 3 * fore.getRed() ) + ( 2 * back.getRed() ) ) / 5,
                        ( ( 3 * fore.getGreen() ) + ( 2 * back.getGreen() ) ) / 5,
                        ( ( 3 * fore.getBlue() ) + ( 2 * back.getBlue() ) ) / 5 ) );
            }
        }

        // The calls after this one replace the font, text and icon the superclass just set, so
        // they must stay after it.
        super.getTreeCellRendererComponent( tree, value, sel, expanded, leaf, row, hasFocus );

        WorkspaceTreeNode treeNode = null;
        if ( value instanceof WorkspaceTreeNode ) {
            treeNode = (WorkspaceTreeNode) value;
            setFont( contents._activeProjects.contains( treeNode ) ? contents._boldFont
                    : contents._plainFont );
        }
        // Default text; replaced below for the known node types.
        setText( value.toString() );

        if ( value instanceof WorkspaceFileNode ) {
            setIcon( ( (WorkspaceFileNode) value ).getFile().canWrite() ? contents._imageFile
                    : contents._imageReadOnlyFile );
            setText( ( (WorkspaceFileNode) value ).getDisplayName() );
        } else if ( value instanceof WorkspaceDirectoryNode ) {
            setIcon( ( (WorkspaceDirectoryNode) value ).getForProjects() ? contents._imageProjectDirectory
                    : contents._imageDirectory );
            setText( ( (WorkspaceDirectoryNode) treeNode ).getDisplayName() );

            // A directory is shown bold when an active project lies anywhere beneath it.
            if ( findActiveProjectUnderNode( treeNode ) ) {
                setFont( contents._boldFont );
            }
        } else if ( value instanceof WorkspaceProjectNode ) {
            setIcon( treeNode.getFile().canWrite() ? contents._imageProject
                    : contents._imageReadOnlyProject );
            setText( ( (WorkspaceProjectNode) treeNode ).getDisplayName() );
        } else if ( value instanceof WorkspaceNode ) {
            // Other workspace nodes share the project icons.
            setIcon( treeNode.getFile().canWrite() ? contents._imageProject
                    : contents._imageReadOnlyProject );
            setText( ( (WorkspaceNode) treeNode ).getDisplayName() );
        } else {
            // Clears the icon left from a previously rendered cell.
            setIcon( null );
        }
        return this;
    }
}
