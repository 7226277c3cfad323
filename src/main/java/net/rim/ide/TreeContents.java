/*
 * Wraps a JTree in a scroll pane and routes mouse, keyboard, clipboard, drag and navigation
 * requests from the window framework to per-path hooks that subclasses override. The tree's
 * selection is the shared state: most operations read the selection path and do nothing when there
 * is none. A selection can be saved as the newline-joined names of the nodes from the root and
 * restored later by matching names level by level. It can also be located in this tree from a node
 * of another tree through SimilarTreeNode matching.
 */
package net.rim.ide;

import java.awt.Container;
import java.awt.Font;
import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.ToolTipManager;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

//
// The TreeContents class consists of a JTree and the logic shared by the
// tree windows. Subclasses set the model (setModel), lay out _scroll in the
// panel, and may override getToolTipText, getCopyText, popupMenu,
// singleClick and doubleClick, each of which gets the path of a node.
//
abstract class TreeContents extends WindowContents
{
    protected JTree _tree;
    /**
     * Null until setModel is called, so showSimilarNode and restoreTreeState do nothing before
     * then, even though the JTree already has its own model.
     */
    protected MyTreeModel _model;
    protected JScrollPane _scroll;

    /**
     * Separates the node names of a path in the name of a line (see getCurrentLineName).
     */
    private static final String LINE_SEPARATOR = "\n";

    /**
     * The JTree, with the IDE's keys and the contents' tool tips.
     */
    class MyTree extends JTree
    {
        MyTree()
        {
            // An empty root gives the tree a model from the start, so it can be built and laid out
            // before a subclass calls setModel.
            super(new MyTreeModel(new javax.swing.tree.DefaultMutableTreeNode()));
        }

        protected void processKeyEvent(KeyEvent e)
        {
            // commonKeyEvent sees every key first, and the JTree's own handling runs only if the
            // key was left unconsumed, so IDE shortcuts win over the tree's navigation keys.
            commonKeyEvent(e);
            if (!e.isConsumed())
                super.processKeyEvent(e);
        }

        public String getToolTipText(MouseEvent e)
        {
            // Hovering over empty space gives null, which shows no tip.
            TreePath path = getPathForLocation(e.getX(), e.getY());
            return path == null ? null : TreeContents.this.getToolTipText(path);
        }
    }

    TreeContents(Container frame, IDE ide)
    {
        super(frame, ide);
        _tree = new MyTree();
        _tree.setShowsRootHandles(true);
        // Without registration with the shared ToolTipManager, Swing never asks the tree for tool
        // tips.
        ToolTipManager.sharedInstance().registerComponent(_tree);
        _scroll = new JScrollPane(_tree);
        initDND(_tree);
        _mouseListener = new MouseAdapter()
            {
                public void mousePressed(MouseEvent e)
                {
                    _ide.getWindowManager().activateWindow(TreeContents.this);
                    TreePath path = _tree.getPathForLocation(e.getX(), e.getY());
                    // The right button moves the selection to the clicked node on press, so the
                    // popup built on release and any selection-based command refer to that node.
                    if (path != null && (e.getModifiers() & InputEvent.BUTTON3_MASK) != 0)
                        _tree.setSelectionPath(path);
                }

                public void mouseReleased(MouseEvent e)
                {
                    TreePath path = _tree.getPathForLocation(e.getX(), e.getY());
                    // A release outside every node does nothing. A double click also delivers its
                    // first release with a click count of 1, so singleClick runs before
                    // doubleClick.
                    if (path == null)
                        return;
                    try
                    {
                        if ((e.getModifiers() & InputEvent.BUTTON3_MASK) != 0)
                            _ide.getWindowManager().showPopup(popupMenu(path), TreeContents.this, _tree, e.getX(), e.getY());
                        else if (e.getClickCount() >= 2)
                            doubleClick(path);
                        else
                            singleClick(path);
                    }
                    catch (IDEError x)
                    {
                        // IDEError from a hook is reported through the IDE rather than escaping
                        // into the Swing event thread.
                        _ide.error(x);
                    }
                }
            };
        _tree.addMouseListener(_mouseListener);
    }

    void setModel(MyTreeModel model)
    {
        _model = model;
        // _model and the JTree's model are set together, so the tree and the methods that use
        // _model always see the same model.
        _tree.setModel(model);
    }

    // Hooks for the subclasses //////////////////////////////////////////////

    String getToolTipText(TreePath path)
    {
        return null;
    }

    String getCopyText(TreePath path)
    {
        // By default the copy text is the toString of the last node in the path, which is also
        // what the tree shows.
        return path.getLastPathComponent().toString();
    }

    JPopupMenu popupMenu(TreePath path) throws IDEError
    {
        return null;
    }

    void singleClick(TreePath path) throws IDEError
    {
    }

    void doubleClick(TreePath path) throws IDEError
    {
    }

    /**
     * The name shown for the tree.
     */
    String getName()
    {
        return "";
    }

    // Nodes and paths /////////////////////////////////////////////////////

    TreeNode getSelectedNode()
    {
        TreePath path = _tree.getSelectionPath();
        return path == null ? null : (TreeNode) path.getLastPathComponent();
    }

    TreeNode[] getPathToRoot(TreeNode node)
    {
        Vector v = new Vector();
        // Walks up the parents and inserts each one at the front, so index 0 is the topmost
        // ancestor. For example, C under B under A gives [A, B, C].
        for (TreeNode n = node; n != null; n = n.getParent())
            v.insertElementAt(n, 0);
        TreeNode[] path = new TreeNode[v.size()];
        v.copyInto(path);
        return path;
    }

    TreePath getTreePath(TreeNode node)
    {
        return new TreePath(getPathToRoot(node));
    }

    /**
     * Selects a node, opening its parents, and scrolls it into view.
     */
    void setSelectedNode(TreeNode node)
    {
        // A null node clears the selection.
        if (node == null)
        {
            _tree.clearSelection();
            return;
        }
        TreePath path = getTreePath(node);
        // Expanding the parent first makes the node's row visible. getPathBounds gives null when
        // the path still has no row, and scrolling is then skipped.
        if (path.getParentPath() != null)
            _tree.expandPath(path.getParentPath());
        _tree.setSelectionPath(path);
        Rectangle r = _tree.getPathBounds(path);
        if (r != null)
            _tree.scrollRectToVisible(r);
    }

    /**
     * Selects a node and opens it.
     */
    void show(TreeNode node)
    {
        setSelectedNode(node);
        // This also opens the node itself so its children show. On a leaf, expandPath has no
        // effect.
        if (node != null)
            _tree.expandPath(getTreePath(node));
    }

    /**
     * The deepest node of this tree that stands for node (of another tree), or null.
     */
    private TreeNode findSimilar(TreeNode parent, Object node)
    {
        for (Enumeration e = parent.children(); e.hasMoreElements();)
        {
            TreeNode child = (TreeNode) e.nextElement();
            // The same foreign node is tested at every level, so a match has to be similar at each
            // step down. Only the first matching child is followed, with no return to its
            // siblings. If root → A → A1 all match, A1 is returned; if no child of A matches, A is
            // returned.
            if (child == node || (child instanceof SimilarTreeNode && ((SimilarTreeNode) child).isSimilarTo(node)))
            {
                TreeNode deeper = findSimilar(child, node);
                return deeper != null ? deeper : child;
            }
        }
        return null;
    }

    /**
     * Selects the node of this tree that stands for node; false when there is none.
     */
    boolean showSimilarNode(TreeNode node)
    {
        if (_model == null || node == null)
            return false;
        TreeNode root = (TreeNode) _model.getRoot();
        // The root is matched by identity only, never through isSimilarTo.
        TreeNode similar = root == node ? root : findSimilar(root, node);
        if (similar == null)
            return false;
        setSelectedNode(similar);
        return true;
    }

    /**
     * The selected node as the names of the nodes from the root to it.
     */
    String getCurrentLineName()
    {
        TreePath path = _tree.getSelectionPath();
        if (path == null)
            return "";
        StringBuffer b = new StringBuffer();
        // For the path Root → src → Foo.java this builds "Root\nsrc\nFoo.java".
        for (int i = 0; i < path.getPathCount(); i++)
        {
            if (i > 0)
                b.append(LINE_SEPARATOR);
            b.append(path.getPathComponent(i).toString());
        }
        return b.toString();
    }

    /**
     * Selects (and shows) the node a getCurrentLineName() names, as far as it still exists.
     */
    void restoreTreeState(String lineName, boolean expand)
    {
        if (_model == null || lineName == null || lineName.length() == 0)
            return;
        // The limit of -1 keeps trailing empty strings, so a node with an empty name still counts
        // as a level.
        String[] names = lineName.split(LINE_SEPARATOR, -1);
        TreeNode node = (TreeNode) _model.getRoot();
        // A different root name means the line name came from another tree, so nothing is
        // selected.
        if (node == null || !node.toString().equals(names[0]))
            return;
        // Each level takes the first child with a matching name. The walk stops at the first name
        // that no longer exists and selects the deepest node reached: "Root\nsrc\nGone.java"
        // selects src once Gone.java is removed.
        for (int i = 1; i < names.length; i++)
        {
            TreeNode next = null;
            for (Enumeration e = node.children(); e.hasMoreElements() && next == null;)
            {
                TreeNode child = (TreeNode) e.nextElement();
                if (child.toString().equals(names[i]))
                    next = child;
            }
            if (next == null)
                break;
            node = next;
        }
        setSelectedNode(node);
        if (expand)
            _tree.expandPath(getTreePath(node));
    }

    void restoreTreeState(String lineName)
    {
        restoreTreeState(lineName, false);
    }

    void collapseAll()
    {
        // Rows are walked from the bottom up, so collapsing a row only removes rows already
        // visited and the indexes still to come stay valid. Row 0 is never collapsed.
        for (int row = _tree.getRowCount() - 1; row > 0; row--)
            _tree.collapseRow(row);
    }

    // Window behaviour ////////////////////////////////////////////////////

    void setFont(Font f)
    {
        if (f == null)
            return;
        super.setFont(f);
        // _tree is assigned only after super(frame, ide) returns, so a call arriving before then
        // only sets the window's font.
        if (_tree != null)
            _tree.setFont(f);
    }

    void grabFocus()
    {
        _ide.getWindowManager().moveFocusTo(this, _tree);
    }

    void updateContents() throws IDEError
    {
        _tree.repaint();
    }

    void doubleClick() throws IDEError
    {
        TreePath path = _tree.getSelectionPath();
        if (path != null)
            doubleClick(path);
    }

    JPopupMenu makePopup() throws IDEError
    {
        TreePath path = _tree.getSelectionPath();
        return path == null ? null : popupMenu(path);
    }

    void showPopup() throws IDEError
    {
        TreePath path = _tree.getSelectionPath();
        if (path == null)
            return;
        Rectangle r = _tree.getPathBounds(path);
        // A selection without bounds places the popup at 0,0. Otherwise it opens just below the
        // node's row.
        if (r == null)
            r = new Rectangle();
        _ide.getWindowManager().showPopup(popupMenu(path), this, _tree, r.x, r.y + r.height);
    }

    String getString(int direction)
    {
        TreePath path = _tree.getSelectionPath();
        // The direction is ignored. The result is the selected node's copy text, or "" with no
        // selection.
        return path == null ? "" : getCopyText(path);
    }

    boolean getEOL(int direction)
    {
        return true;
    }

    boolean top(int direction)
    {
        int rows = _tree.getRowCount();
        if (rows == 0)
            return false;
        // A positive direction selects the first row and any other the last. An empty tree returns
        // false.
        _tree.setSelectionRow(direction > 0 ? 0 : rows - 1);
        return true;
    }

    boolean move(int direction)
    {
        // getMinSelectionRow gives -1 with no selection, so direction 1 selects row 0 and
        // direction -1 gives -2, which returns false.
        int row = _tree.getMinSelectionRow() + direction;
        if (row < 0 || row >= _tree.getRowCount())
            return false;
        _tree.setSelectionRow(row);
        _tree.scrollRowToVisible(row);
        return true;
    }

    int savePosition()
    {
        // This is a row index, so it may point elsewhere after nodes are opened or closed. With no
        // selection it is -1, which restorePosition ignores.
        return _tree.getMinSelectionRow();
    }

    void restorePosition(int pos)
    {
        if (pos >= 0 && pos < _tree.getRowCount())
            _tree.setSelectionRow(pos);
    }

    boolean canCopy()
    {
        return _tree.getSelectionPath() != null;
    }

    void copy() throws IDEError
    {
        TreePath path = _tree.getSelectionPath();
        if (path != null)
            _ide.toClipboard(getCopyText(path));
    }

    String getDragItem()
    {
        TreePath path = _tree.getSelectionPath();
        // A drag carries the same text as copy.
        return path == null ? null : getCopyText(path);
    }
}
