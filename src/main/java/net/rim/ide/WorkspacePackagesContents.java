/*
 * Shows the browser's package tree in a panel with a search field above it. The tree model, cell
 * renderer and expansion listener all come from the IDE's JavaBrowser, so most methods pass the
 * clicked node on to it. setLoading hides the tree, and the periodic updateOnTimer shows it again
 * once the browser reports no loading or pending UI work, first restoring the saved current line.
 * Typing in the field selects and scrolls to whatever path the browser finds. popupMenu stores the
 * node, window and class name in fields that its action objects read when a menu item runs.
 */
package net.rim.ide;

import java.awt.BorderLayout;
import java.awt.Rectangle;
import java.util.Hashtable;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

class WorkspacePackagesContents extends TreeContents
{
    private JLabel _searchLabel;
    private JavaBrowser _browser;
    private JTextField _searchField;
    private Box _box;
    /**
     * Companion files view, set through setFiles; it must be set before a double click, which
     * mirrors the selected node into it.
     */
    private WorkspaceFilesContents _filesContents;
    /**
     * Set by setLoading and cleared by updateOnTimer, so tree state is restored once per load.
     */
    private boolean _isLoading;

    // context menu for this root window
    TreeNode _popupNode; // remembered node where the popup resides

    /**
     * Assigned only when the popup node is a class node; the break actions read it when they run.
     */
    String _fullClassName; // fully qualified name for popup class clicked on

    /**
     * Left as an empty string when the IDE has no help for the name; it is passed to the menu as
     * the help item's parameter.
     */
    String _showHelpOnClassName;

    TreeContents _popupWindow; // remembered window the popup was opened for

    void setFiles(WorkspaceFilesContents filesContents)
    {
        _filesContents = filesContents;
    }

    void reset()
    {
    }

    void restoreTreeState()
    {
        // Empty unless both the files view and its workspace file exist; otherwise the saved line
        // is read under the workspace file name followed by "PackagesCurrentLine".
        String currentLine = "";
        if(_filesContents != null && _filesContents.getWorkspaceFile() != null)
            currentLine = _ide.getProperties().getStringProperty(_filesContents.getWorkspaceFile() + "PackagesCurrentLine");

        restoreTreeState(currentLine);
    }

    void updateOnTimer()
    {
        boolean isLoading = _browser.isLoadingOrHavePendingUIUpdates();
        // Restores only on the change from loading to loaded, not on every tick.
        if(!isLoading && _isLoading)
        {
            _browser.updatePendingFileNodes();
            restoreTreeState();
            _tree.setVisible(true);
            _isLoading = false;
        }
        // The hint text is looked up under the same key with "Hint" appended, for example
        // "WorkspaceLoadingHint".
        setLabels(isLoading ? "WorkspaceLoading" : "WorkspacePackage");
        // Searching is blocked while the browser model is still being filled.
        _searchField.setEnabled(!isLoading);
        _box.doLayout();
    }

    private void setLabels(String key)
    {
        _searchLabel.setText(_ide.getResource(key));
        _searchField.setToolTipText(_ide.getResource(key + "Hint"));
        _searchLabel.setToolTipText(_ide.getResource(key + "Hint"));
    }

    public void finalize() throws Throwable
    {
        super.finalize();
    }

    WorkspacePackagesContents(IDE ide)
    {
        super(null, ide);
        _browser = ide.getBrowser();

        _tree.setLargeModel(true);

        super.setModel(_browser.getTreeModel());
        _tree.setCellRenderer(_browser.getTreeCellRenderer(null));
        // A toggle click count of zero stops double clicks from expanding rows, leaving them to
        // doubleClick.
        _tree.setToggleClickCount(0);
        _tree.addTreeExpansionListener(_browser);

        // Create small panel with label and text field to do searching.
        _searchField = new JTextField();
        _searchField.getDocument().addDocumentListener(new DocumentListener()
            {
                public void changedUpdate(DocumentEvent e)
                {
                    WorkspacePackagesContents.this.searchTextChanged();
                }

                public void insertUpdate(DocumentEvent e)
                {
                    WorkspacePackagesContents.this.searchTextChanged();
                }

                public void removeUpdate(DocumentEvent e)
                {
                    WorkspacePackagesContents.this.searchTextChanged();
                }
            });

        _searchLabel = new JLabel();

        // Create a Box, and add a label, and text field directly.
        _box = new Box(BoxLayout.X_AXIS);
        _box.add(_searchLabel);
        _box.add(_searchField);
        // Sets the label text and field state before the first timer tick; _isLoading is still
        // false here, so nothing is restored.
        updateOnTimer();
        reset();

        _panel.setLayout(new BorderLayout());
        _panel.add(_box, BorderLayout.NORTH);
        _panel.add(_scroll, BorderLayout.CENTER);
    }

    void setLoading()
    {
        _isLoading = true;
        // The tree stays hidden until updateOnTimer sees that loading has finished.
        _tree.setVisible(false);
    }

    void doubleClick(TreePath path) throws IDEError
    {
        TreeNode node = (TreeNode)path.getLastPathComponent();
        _browser.handleDoubleClick(node);
        // Keeps the files view in step with the node just opened here.
        _filesContents.showSimilarNode(node);
    }

    void showFile() throws IDEError
    {
        doubleClick();
    }

    void doubleClick() throws IDEError
    {
        TreePath path = _tree.getSelectionPath();
        if(path == null)
        {
            return; // nothing to do
        }

        doubleClick(path);
    }

    String getToolTipText(TreePath path)
    {
        return _browser.getToolTipText((TreeNode)path.getLastPathComponent());
    }

    String getCopyText(TreePath path)
    {
        return _browser.getCopyText((TreeNode)path.getLastPathComponent());
    }

    private void searchTextChanged()
    {
        // Every insert, removal or change runs the search again; a null path leaves the current
        // selection as it is.
        TreePath path = _browser.getSearchPath(_searchField.getText());
        if(path != null)
        {
            // The path is expanded first so that it is viewable; getPathBounds returns null for a
            // path that is not viewable.
            _tree.expandPath(path);
            _tree.setSelectionPath(path);
            Rectangle r = _tree.getPathBounds(path);
            _tree.scrollRectToVisible(r);
        }
    }

    void saveSettings(String name)
    {
        // The "Packages" suffix keeps these settings apart from the files view's settings saved
        // under the same name.
        super.saveSettings(name + "Packages");
    }

    void restoreSettings(String name)
    {
        super.restoreSettings(name + "Packages");
    }

    JPopupMenu popupMenu(TreePath path) throws IDEError
    {
        return popupMenu(path, this);
    }

    // create popup menu for the node at the given path
    // set checks and enables
    JPopupMenu popupMenu(TreePath path, TreeContents forWindow) throws IDEError
    {
        // A null path or an empty last component both end with no menu.
        _popupNode = (TreeNode)(path == null ? null : path.getLastPathComponent());
        // if no tree node, do nothing
        if(_popupNode == null)
        {
            return null;
        }

        // The files view may pass itself here, so actions such as collapse all and switch view
        // work on the window that opened the menu.
        _popupWindow = forWindow; // remember for use by PopupAction subclasses

        Hashtable popupMap = new Hashtable();
        // for any commands specify an action handler
        popupMap.put("PopupBrowserCollapseAll", new WindowContents.PopupAction()
            {
                void doit() throws IDEError
                {
                    _popupWindow.collapseAll();
                }
            });
        popupMap.put("PopupBrowserShowDefinition", new WindowContents.PopupAction()
            {
                void doit() throws IDEError
                {
                    _browser.handleDoubleClick(_popupNode);
                }
            });
        // this may be overridden below
        _showHelpOnClassName = _browser.getClassOrPackageName(_popupNode);
        if(!_ide.haveHelpOn(_showHelpOnClassName))
        {
            _showHelpOnClassName = "";
        }

        popupMap.put("PopupBrowserHelp", new WindowContents.PopupAction()
            {
                void doit() throws IDEError
                {
                    _ide.showAPIHelp(_showHelpOnClassName);
                }
            });
        popupMap.put("PopupBrowserCopyQualified", new WindowContents.PopupAction()
            {
                void doit() throws IDEError
                {
                    String toCopy = _browser.getCopyText(_popupNode);
                    if(toCopy == null)
                    {
                        return; // nothing to copy
                    }

                    _ide.toClipboard(toCopy);
                }
            });
        popupMap.put("PopupBrowserSwitchView", new WindowContents.PopupAction()
            {
                void doit() throws IDEError
                {
                    _ide.getWorkspace().toggleView(_popupWindow, _popupNode);
                }
            });
        popupMap.put("PopupBrowserBreakOnNew", new WindowContents.PopupAction() // set or clear break when new on or for class
            {
                void doit() throws IDEError
                {
                    if(_ide.getBreakOnNew(_fullClassName))
                    {
                        _ide.clearBreakOnNew(_fullClassName);
                    }
                    else // do the opposite
                    {
                        _ide.setBreakOnNew(_fullClassName);
                    }
                }
            });
        popupMap.put("PopupBrowserBreakOnThrow", new WindowContents.PopupAction() // set or clear break when throw on or for class
            {
                void doit() throws IDEError
                {
                    if(_ide.getBreakOnThrow(_fullClassName))
                    {
                        _ide.clearBreakOnThrow(_fullClassName);
                    }
                    else // do the opposite
                    {
                        _ide.setBreakOnThrow(_fullClassName);
                    }
                }
            });

        // now some computations for menu parms
        // for any commands specify an bool enabled or checked arg
        Hashtable menuParms = new Hashtable();
        // Label for the switch view item: it names the other window, so the files view is named
        // when the menu belongs to this window.
        String otherView = _ide.getResource(forWindow == this ? "WorkspaceFiles" : "WorkspacePackages");
        menuParms.put("PopupBrowserCollapseAll", new Boolean(true));
        menuParms.put("PopupBrowserShowDefinition", new Boolean(_browser.hasDefinition(_popupNode)));
        menuParms.put("PopupBrowserHelp", _showHelpOnClassName);
        menuParms.put("PopupBrowserCopyQualified", new Boolean(_browser.getCopyText(_popupNode) != null));
        // if not package enabled as name of other window, else ""
        menuParms.put("PopupBrowserSwitchView", _browser.isPackageNode(_popupNode) ? "" : otherView);

        // The break items get a class short name only for class nodes; every other node gets
        // false.
        if(_popupNode instanceof JavaBrowser.ClassNode)
        {
            BrowseClass bc = ((JavaBrowser.ClassNode)_popupNode).getBrowseClass();
            _fullClassName = bc.getQualifiedName();
            String className = bc.getShortName();
            menuParms.put("PopupBrowserBreakOnNew", className);
            // Break on throw is offered only for throwable classes; others get an empty string.
            menuParms.put("PopupBrowserBreakOnThrow", _browser.isThrowable(bc) ? className : "");

            // store the current break states for the check items
            _ide.getProperties().putBoolProperty("PopupBrowserBreakOnNewCheck", _ide.getBreakOnNew(_fullClassName));
            _ide.getProperties().putBoolProperty("PopupBrowserBreakOnThrowCheck", _ide.getBreakOnThrow(_fullClassName));
        }
        else
        {
            menuParms.put("PopupBrowserBreakOnNew", new Boolean(false));
            menuParms.put("PopupBrowserBreakOnThrow", new Boolean(false));
        }

        // The "Browser" popup is built from the action table and the parameter table, whose keys
        // match.
        return _ide.getMenu().createPopup("Browser", popupMap, menuParms);
    }
}
