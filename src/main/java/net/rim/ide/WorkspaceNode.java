/*
 * Root node of the workspace tree, built either from an open workspace file and its relative name
 * or from a bare text used as both path and name.
 */
package net.rim.ide;

import java.io.File;

/**
 * The root of the workspace tree: the workspace file, or a text when no workspace is open.
 */
class WorkspaceNode extends WorkspaceTreeNode
{
    /**
     * The root shown when no workspace is open; its file is the text itself, which does not exist
     * and so shows as read-only.
     */
    WorkspaceNode(String text)
    {
        // The shown name becomes File(text).getName(), the last path segment, so a text containing
        // a path separator shows only its final part.
        super(new File(text), text);
    }

    WorkspaceNode(File workspace, String relativeName)
    {
        super(workspace, relativeName);
    }
}
