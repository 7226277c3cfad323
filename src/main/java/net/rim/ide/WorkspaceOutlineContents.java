/*
 * Shows an outline tree of the classes in the topmost source file, rebuilt from the Java browser's
 * class nodes. updateOnTimer is polled: while the browser is loading, it hides the tree behind a
 * loading label. Otherwise it compares the browser's nodes for the topmost file with the tree
 * through anyChange and, only when they differ, replaces the root and copies the nodes in with
 * populate. Before a rebuild, the current line is saved under the old root's name and looked up
 * again for the new root. Double-click, tooltips and copy text go to the browser, and the popup
 * menu goes to the packages contents.
 */
package net.rim.ide;

import java.awt.BorderLayout;
import java.io.File;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JPopupMenu;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

/**
 * Outline tree of the classes in the topmost source file
 */
class WorkspaceOutlineContents extends TreeContents {
    private JavaBrowser _browser;
    private boolean _isLoading;
    /**
     * Maps a root's long name to the line name that was current under it.
     */
    private Hashtable _currentLines = new Hashtable();

    // The node for the popup menu
    private TreeNode _popupNode;
    private JLabel _label;
    private String _title;
    private String _loading;

    public void finalize() throws Throwable {
        super.finalize();
    }

    /**
     * Constructor
     */
    WorkspaceOutlineContents(IDE ide) {
        super(null,ide);
        _browser = ide.getBrowser();
        _tree.setLargeModel(true);
        setModel(new MyTreeModel(_browser.emptyPackageNode("")));
        _tree.setCellRenderer(_browser.getTreeCellRenderer(null));
        // A count of zero keeps mouse clicks from expanding or collapsing nodes.
        _tree.setToggleClickCount(0);
        _tree.addTreeExpansionListener(_browser);
        _panel.setLayout(new BorderLayout());
        _title = _ide.getResource("TitleOutline");
        _loading = _ide.getResource("WorkspaceLoading");
        _label = new JLabel(_title);
        _panel.add(_label,BorderLayout.NORTH);
        _panel.add(_scroll,BorderLayout.CENTER);
    }
    

    /**
     * Copies children into addTo: BrowseNodes via makeClone, and field, method and constructor
     * groups as new empty group nodes; any other kind is skipped. ClassNodes are copied only when
     * useClass is true, which holds only at the top call, so nested ones are left out. Each clone
     * goes in at the next index counted over inserted clones only, and then its children are
     * copied recursively.
     */
    void populate(DefaultMutableTreeNode addTo,Enumeration children,boolean useClass) {
        int i = 0;
        while (children.hasMoreElements()) {
            DefaultMutableTreeNode child = (DefaultMutableTreeNode) children.nextElement();
            if (!(child instanceof JavaBrowser.ClassNode) || useClass) {
                // Make a clone
                DefaultMutableTreeNode clone;
                if (child instanceof JavaBrowser.BrowseNode) {
                    clone = ((JavaBrowser.BrowseNode) child).makeClone();
                } else if (child instanceof JavaBrowser.FieldsNode) {
                    clone = _browser.newFieldsNode();
                } else if (child instanceof JavaBrowser.MethodsNode) {
                    clone = _browser.newMethodsNode();
                } else if (child instanceof JavaBrowser.ConstructorsNode) {
                    clone = _browser.newConstructorsNode();
                } else
                    continue;

                // Insert the clone
                _model.insertNodeInto(clone,addTo,i++);
                
                // Insert the clone's children
                populate(clone, child.children(), false);
            }
        }
    }

    /**
     * Returns true if copying children under parent with populate would give a different tree. It
     * walks both lists together, skipping the same nodes populate skips, and stops at the first
     * BrowseNode that is not same() as its partner, the first missing or extra child, or a
     * difference found deeper. Group nodes are matched by position, and only their children are
     * compared.
     */
    boolean anyChange(DefaultMutableTreeNode parent,Enumeration children,boolean useClass) {
        boolean anyChange = false;
        Enumeration otherChildren = parent.children();
        while (children.hasMoreElements()) {
            DefaultMutableTreeNode child = (DefaultMutableTreeNode) children.nextElement();
            if (!(child instanceof JavaBrowser.ClassNode) || useClass) {
                if (!(child instanceof JavaBrowser.BrowseNode || child instanceof JavaBrowser.FieldsNode
                        || child instanceof JavaBrowser.MethodsNode || child instanceof JavaBrowser.ConstructorsNode))
                    continue;
                if (!otherChildren.hasMoreElements())
                    return true;
                DefaultMutableTreeNode otherChild = (DefaultMutableTreeNode) otherChildren.nextElement();
                if (child instanceof JavaBrowser.BrowseNode) {
                    if (!(otherChild instanceof JavaBrowser.BrowseNode))
                        return true;
                    if (!((JavaBrowser.BrowseNode) child).same((JavaBrowser.BrowseNode)otherChild))
                        return true;
                    if (anyChange(otherChild, child.children(), false))
                        return true;
                } else if (child instanceof JavaBrowser.FieldsNode) {
                    if (anyChange(otherChild, child.children(), false))
                        return true;
                } else if (child instanceof JavaBrowser.MethodsNode) {
                    if (anyChange(otherChild, child.children(), false))
                        return true;
                } else if (child instanceof JavaBrowser.ConstructorsNode) {
                    if (anyChange(otherChild, child.children(), false))
                        return true;
                }
            }
        }
        if (otherChildren.hasMoreElements())
            return true;
        return anyChange;
    }

    void updateOnTimer() {
        if (_browser.isLoadingOrHavePendingUIUpdates()) {
            _label.setText(_loading);
            _tree.setVisible(false);
        } else {
            _label.setText(_title);
            // Any missing link from window to source to file to class nodes leaves the tree as it
            // is.
            SourceContents source = _ide.getWindowManager().getTopMostSource();
            if (source == null)
                return;
            FileSource fs = source.getSource();
            if (fs == null)
                return;
            File f = fs.getFile();
            if (f == null)
                return;
            Vector classes = _browser.getClassNodes(f);
            if (classes == null)
                return;
            // Compare this vector with the current contents of the tree
            JavaBrowser.PackageNode oldRoot = (JavaBrowser.PackageNode) _model.getRoot();
            if (anyChange(oldRoot, classes.elements(), true)) {
                // Remember the current line
                _currentLines.put(oldRoot.getLongName(),getCurrentLineName());
                
                // Hide the tree while we work on it
                _tree.setVisible(false);
                JavaBrowser.PackageNode root = _browser.emptyPackageNode(fs.getFilePath());
                // Make sure all old children are purged
                _browser.purgeNodes(oldRoot);
                _model.setRoot(root);
                populate(root,classes.elements(),true);
                String currentLine = ((String)_currentLines.get(root.getLongName()));
                // A file seen for the first time has no saved line, so an empty name is restored.
                if (currentLine == null)
                    currentLine = "";
                restoreTreeState(currentLine,false);
            } else
                _tree.setVisible(true);
        }
    }
    
    /**
     * Hides the tree until a later updateOnTimer finds the outline unchanged.
     */
    void setLoading() {
        _isLoading = true;
        _tree.setVisible(false);
    }
    
    void doubleClick(TreePath path) throws IDEError {
        TreeNode node = (TreeNode)path.getLastPathComponent();
        _browser.handleDoubleClick(node);
    }
    
    /**
     * Acts on the selected node; with no selection it does nothing.
     */
    void doubleClick() throws IDEError {
        TreePath path = _tree.getSelectionPath();
        if (path == null)
            return;
        doubleClick(path);
    }
    
    String getToolTipText(TreePath path) {
        return _browser.getToolTipText((TreeNode)path.getLastPathComponent());
    }
    
    String getCopyText(TreePath path) {
        return _browser.getCopyText((TreeNode)path.getLastPathComponent());
    }
    
    JPopupMenu popupMenu(TreePath path) throws IDEError {
        // Reuses the packages view's popup menu, passing this outline as its contents.
        return WorkspaceContents.getPackagesContents().popupMenu(path,this);
    }
}
