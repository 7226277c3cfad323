package net.rim.ide;

import java.io.File;

/**
 * The root of the workspace tree: the workspace file, or a text when no workspace is open.
 */
class WorkspaceNode extends WorkspaceTreeNode
{
    /**
     * The root shown when no workspace is open.
     */
    WorkspaceNode(String text)
    {
        super(null, text);
    }

    WorkspaceNode(File workspace, String relativeName)
    {
        super(workspace, relativeName);
    }
}
