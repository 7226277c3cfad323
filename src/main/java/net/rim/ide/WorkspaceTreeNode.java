/*
 * Base node for workspace tree entries: it carries a file, its relative name and a separately
 * settable shown name, and toString returns the shown name so a JTree displays it.
 */
package net.rim.ide;

import java.io.File;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * A node of the workspace tree that stands for a file or directory: it knows the file, its name
 * relative to the workspace or project, and the name it is shown under.
 */
abstract class WorkspaceTreeNode extends DefaultMutableTreeNode
{
    protected File _file;
    protected String _relativeName;
    protected String _displayName;

    /**
     * @param f the file of the node, or null
     * @param relativeName its name relative to the workspace or project
     */
    WorkspaceTreeNode(File f, String relativeName)
    {
        _file = f;
        _relativeName = relativeName;
        // The shown name defaults to the file's last path segment, so File("proj/src/A.java")
        // shows "A.java". With no file, it falls back to the relative name.
        _displayName = f == null ? relativeName : f.getName();
    }

    File getFile()
    {
        return _file;
    }

    String getRelativeName()
    {
        return _relativeName;
    }

    /**
     * The full path of the file (its shown name when there is no file).
     */
    String getFullName()
    {
        // getPath returns the path as it was given to the File, so the result is absolute only if
        // that path was.
        return _file == null ? _displayName : _file.getPath();
    }

    String getDisplayName()
    {
        return _displayName;
    }

    void setDisplayName(String displayName)
    {
        // Only the shown name changes. The file, the relative name and, when a file is present,
        // getFullName stay as they were.
        _displayName = displayName;
    }

    public String toString()
    {
        return _displayName;
    }
}
