/*
 * Keeps two trees in step with the background parser. parseDone turns each JavaBrowseInfo into
 * class nodes under sorted package nodes in _model, indexes them by qualified name and by
 * canonical file path, and queues the file's path. updatePendingFileNodes then hangs deep copies
 * of those class nodes under the file's WorkspaceFileNode, since a Swing tree node has only one
 * parent. Files enter through addNewFile and leave through removeFile, which drops both the
 * package-tree nodes and the copies. The editor's questions are answered from the same indexes,
 * matching 1-based item lines against the editor's 0-based lines.
 */
package net.rim.ide;

import java.awt.Component;
import java.io.File;
import java.io.PrintStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JTree;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

/**
 * The Java browser: keeps what the background parser found in the workspace's Java files (and
 * in debug information) as a tree of packages, classes and members, hangs the classes of each
 * file under its node in the workspace files tree, and answers the questions of the editor
 * (which class or member is at a line, where something is defined).
 */
class JavaBrowser implements TreeExpansionListener, BackgroundJavaParserListener
{
    private IDE _ide;
    /**
     * Reports back through parseDone and parseFailed; this browser is passed as the listener with
     * every request.
     */
    private BackgroundJavaParser _parser = new BackgroundJavaParser();
    /**
     * Root of the package tree. Its name is empty, so it shows the BrowserPackages resource as its
     * label.
     */
    private PackageNode _root = new PackageNode("");
    /**
     * All package-tree changes go through this model so attached trees are told of them. The
     * workspace file nodes use _fileTreeModel instead.
     */
    private MyTreeModel _model = new MyTreeModel(_root);
    /**
     * Null until setFileTreeModel is called. Without it, file nodes are still updated but no tree
     * is notified.
     */
    private MyTreeModel _fileTreeModel;

    // package name -> PackageNode
    private Hashtable _packages = new Hashtable();
    // qualified class name -> ClassNode
    private Hashtable _classes = new Hashtable();
    // file path -> Vector of ClassNode
    private Hashtable _fileClasses = new Hashtable();
    // file path -> WorkspaceFileNode
    private Hashtable _fileNodes = new Hashtable();
    // file paths whose file nodes must be brought up to date
    private Vector _pendingFiles = new Vector();

    /**
     * A node that stands for a class, field or method.
     */
    class BrowseNode extends DefaultMutableTreeNode implements SimilarTreeNode
    {
        BrowseNode(BrowseItem item)
        {
            super(item);
        }

        BrowseItem getBrowseItem()
        {
            return (BrowseItem) getUserObject();
        }

        /**
         * The copy shares the same item. Children are not copied here; copy() adds them.
         */
        BrowseNode makeClone()
        {
            return new BrowseNode(getBrowseItem());
        }

        boolean same(BrowseNode other)
        {
            return getBrowseItem().same(other.getBrowseItem());
        }

        public boolean isSimilarTo(Object o)
        {
            // Holds for the same item, or for items of one runtime class with matching long name
            // and type.
            if (!(o instanceof BrowseNode))
                return false;
            BrowseItem a = getBrowseItem();
            BrowseItem b = ((BrowseNode) o).getBrowseItem();
            return a == b || (a.getLongName() == b.getLongName() && a.getType() == b.getType() && a.getClass() == b.getClass());
        }

        public String toString()
        {
            // Methods show their display name and other items their short name. This text also
            // orders classes inside a package in addClass and is what getSearchPath matches.
            BrowseItem item = getBrowseItem();
            if (item instanceof BrowseMethod)
                return ((BrowseMethod) item).getDisplayName();
            return item.getShortName();
        }
    }

    /**
     * A class node; its children are the fields, constructors and methods groups (and the
     * inner classes).
     */
    class ClassNode extends BrowseNode
    {
        ClassNode(BrowseClass bc)
        {
            super(bc);
        }

        BrowseClass getBrowseClass()
        {
            return (BrowseClass) getUserObject();
        }

        /**
         * Keeps the copy a ClassNode so the renderer, tool tips and getClassOrPackageName still
         * treat it as a class.
         */
        BrowseNode makeClone()
        {
            return new ClassNode(getBrowseClass());
        }
    }

    /**
     * A package (the root of the package tree is the package "").
     */
    class PackageNode extends DefaultMutableTreeNode implements SimilarTreeNode
    {
        /**
         * The real package name. The user object may be the resource label instead, so lookups and
         * sorting use this field.
         */
        private String _name;

        PackageNode(String name)
        {
            super(name.length() == 0 ? _ideResource("BrowserPackages") : name);
            _name = name;
        }

        String getLongName()
        {
            return _name;
        }

        public boolean isSimilarTo(Object o)
        {
            if (o instanceof PackageNode)
                return ((PackageNode) o)._name.equals(_name);
            // A class or member node counts as similar to the named package it belongs to. The
            // empty-named package matches no class.
            if (o instanceof BrowseNode)
            {
                BrowseItem item = ((BrowseNode) o).getBrowseItem();
                BrowseClass bc = item instanceof BrowseClass ? (BrowseClass) item : definedIn(item);
                return bc != null && bc.getPackage().equals(_name) && _name.length() > 0;
            }
            return false;
        }
    }

    class FieldsNode extends DefaultMutableTreeNode
    {
        FieldsNode()
        {
            super(_ideResource("BrowserFields"));
        }
    }

    class MethodsNode extends DefaultMutableTreeNode
    {
        MethodsNode()
        {
            super(_ideResource("BrowserMethods"));
        }
    }

    class ConstructorsNode extends DefaultMutableTreeNode
    {
        ConstructorsNode()
        {
            super(_ideResource("BrowserConstructors"));
        }
    }

    JavaBrowser(IDE ide)
    {
        _ide = ide;
    }

    private String _ideResource(String key)
    {
        // Without an IDE the key itself is the label.
        return _ide == null ? key : _ide.getResource(key);
    }

    /**
     * Gives null for classes and any other kind of item.
     */
    private static BrowseClass definedIn(BrowseItem item)
    {
        if (item instanceof BrowseMethod)
            return ((BrowseMethod) item).getDefinedIn();
        if (item instanceof BrowseField)
            return ((BrowseField) item).getDefinedIn();
        return null;
    }

    // The parser ///////////////////////////////////////////////////////////

    void seed(File debugFile)
    {
        _parser.seed(debugFile, this);
    }

    void pause()
    {
        _parser.pause();
    }

    void resume()
    {
        _parser.resume();
    }

    boolean isLoading()
    {
        return _parser.isLoading();
    }

    boolean isLoadingOrHavePendingUIUpdates()
    {
        return _parser.isLoadingOrHavePendingUIUpdates();
    }

    boolean isSeeding()
    {
        return _parser.isSeeding();
    }

    int pendingCount()
    {
        return _parser.pendingCount();
    }

    /**
     * Parses a Java file again (after it was loaded or saved).
     */
    void updateBrowseInfo(File f)
    {
        // Only .java files are reparsed; any other file is ignored.
        if (f != null && f.getName().endsWith(".java"))
            _parser.parseFile(Util.getCanonicalFile(f), false, false, this);
    }

    public void parseDone(JavaBrowseInfo info)
    {
        // Results without a file are ignored, since everything is keyed by canonical path.
        if (info == null || info.getFile() == null)
            return;
        String path = Util.getCanonicalFile(info.getFile()).getPath();
        Vector old = (Vector) _fileClasses.get(path);
        if (info.isFromDebugInfo() && old != null)
            return; // the source itself was parsed already
        // The file's previous class nodes are removed first, so a reparse replaces them instead of
        // adding duplicates.
        removeClasses(old);
        Vector nodes = new Vector();
        // Example: a file with classes A and B yields [A, B] in info's order, each already
        // inserted in the package tree.
        for (int i = 0; i < info.getClassCount(); i++)
            nodes.addElement(addClass(info, info.getClass(i)));
        _fileClasses.put(path, nodes);
        // The path is queued only once, even if several parses finish before the queue is drained.
        if (!_pendingFiles.contains(path))
            _pendingFiles.addElement(path);
        // While the parser is busy the refresh is left for later, so file nodes are not rebuilt
        // after every single file.
        if (!isLoadingOrHavePendingUIUpdates())
            updatePendingFileNodes();
    }

    public void parseFailed(File file, Throwable e)
    {
        Util.logError(e);
    }

    private PackageNode packageNode(String name)
    {
        // Package nodes are created on first use.
        PackageNode node = (PackageNode) _packages.get(name);
        if (node == null)
        {
            node = new PackageNode(name);
            _packages.put(name, node);
            int i = 0;
            // The insertion index keeps root's children sorted by long name: with "a.b" and "c"
            // present, "b" goes at index 1. Root only ever receives package nodes here, which is
            // why the cast holds.
            while (i < _root.getChildCount() && ((PackageNode) _root.getChildAt(i)).getLongName().compareTo(name) < 0)
                i++;
            _model.insertNodeInto(node, _root, i);
        }
        return node;
    }

    private ClassNode makeClassNode(JavaBrowseInfo info, BrowseClass bc)
    {
        // Members are asked for by the class's short name, so info must key them that way.
        ClassNode node = new ClassNode(bc);
        String name = bc.getShortName();
        FieldsNode fields = new FieldsNode();
        for (int i = 0; i < info.getFieldCount(name); i++)
            fields.add(new BrowseNode(info.getField(name, i)));
        ConstructorsNode constructors = new ConstructorsNode();
        for (int i = 0; i < info.getConstructorCount(name); i++)
            constructors.add(new BrowseNode(info.getConstructor(name, i)));
        MethodsNode methods = new MethodsNode();
        for (int i = 0; i < info.getMethodCount(name); i++)
            methods.add(new BrowseNode(info.getMethod(name, i)));
        // Empty groups are left out, so a class with no fields has no Fields node. Groups always
        // come in the order fields, constructors, methods.
        if (fields.getChildCount() > 0)
            node.add(fields);
        if (constructors.getChildCount() > 0)
            node.add(constructors);
        if (methods.getChildCount() > 0)
            node.add(methods);
        return node;
    }

    private ClassNode addClass(JavaBrowseInfo info, BrowseClass bc)
    {
        ClassNode node = makeClassNode(info, bc);
        PackageNode pkg = packageNode(bc.getPackage());
        int i = 0;
        // Keeps classes sorted by displayed name within their package.
        while (i < pkg.getChildCount() && pkg.getChildAt(i).toString().compareTo(node.toString()) < 0)
            i++;
        _model.insertNodeInto(node, pkg, i);
        // A later class with the same qualified name takes over this entry.
        _classes.put(bc.getQualifiedName(), node);
        return node;
    }

    private void removeClasses(Vector nodes)
    {
        // Null means the file had no earlier parse.
        if (nodes == null)
            return;
        for (int i = 0; i < nodes.size(); i++)
        {
            ClassNode node = (ClassNode) nodes.elementAt(i);
            _classes.remove(node.getBrowseClass().getQualifiedName());
            // A node that was never inserted, or was already removed, is only dropped from the
            // index.
            if (node.getParent() != null)
            {
                PackageNode pkg = (PackageNode) node.getParent();
                _model.removeNodeFromParent(node);
                // A package left empty leaves both the map and the tree, so packageNode builds it
                // afresh when it is next needed.
                if (pkg.getChildCount() == 0 && pkg != _root)
                {
                    _packages.remove(pkg.getLongName());
                    _model.removeNodeFromParent(pkg);
                }
            }
        }
    }

    // The workspace files tree ////////////////////////////////////////////

    void setFileTreeModel(MyTreeModel model)
    {
        _fileTreeModel = model;
    }

    void addNewFile(File f, WorkspaceFileNode node)
    {
        String path = Util.getCanonicalFile(f).getPath();
        // The node is registered before parsing so parseDone for this file finds it.
        _fileNodes.put(path, node);
        // Classes already known, for example from debug information, are queued so they appear
        // under the new node at the next refresh.
        if (_fileClasses.get(path) != null)
            _pendingFiles.addElement(path);
        _parser.parseFile(Util.getCanonicalFile(f), true, false, this);
    }

    void removeFile(File f, WorkspaceFileNode node)
    {
        String path = Util.getCanonicalFile(f).getPath();
        _fileNodes.remove(path);
        // Hashtable.remove hands back the file's class nodes, or null when the file was never
        // parsed.
        removeClasses((Vector) _fileClasses.remove(path));
        // Clears the copies still hanging under the file node.
        purgeNodes(node);
    }

    void clearFileNodes()
    {
        // Only the file-node side is forgotten; class nodes and the package tree stay as they are.
        _fileNodes.clear();
        _pendingFiles.removeAllElements();
    }

    /**
     * Removes the class nodes hung under the nodes of a workspace tree.
     */
    void purgeNodes(DefaultMutableTreeNode root)
    {
        if (root == null)
            return;
        // Walks backwards so removing a child does not shift the children still to be visited.
        for (int i = root.getChildCount() - 1; i >= 0; i--)
        {
            TreeNode child = root.getChildAt(i);
            // Browser nodes are removed outright; other nodes, such as folders, are searched
            // deeper down.
            if (child instanceof BrowseNode || child instanceof FieldsNode || child instanceof MethodsNode
                || child instanceof ConstructorsNode)
                root.remove(i);
            else if (child instanceof DefaultMutableTreeNode)
                purgeNodes((DefaultMutableTreeNode) child);
        }
    }

    /**
     * Hangs copies of the class nodes of the parsed files under their workspace file nodes.
     */
    void updatePendingFileNodes()
    {
        while (_pendingFiles.size() > 0)
        {
            // First in, first out; a path is taken off the queue before it is handled.
            String path = (String) _pendingFiles.remove(0);
            WorkspaceFileNode fileNode = (WorkspaceFileNode) _fileNodes.get(path);
            Vector classes = (Vector) _fileClasses.get(path);
            // Nothing is shown until both the file node and its parse result exist. The path is
            // dropped; a later parseDone or addNewFile queues it again.
            if (fileNode == null || classes == null)
                continue;
            // Old copies go first so a reparse does not leave two sets.
            purgeNodes(fileNode);
            // Copies are used because the originals already sit in the package tree and a tree
            // node can have only one parent.
            for (int i = 0; i < classes.size(); i++)
                fileNode.add(copy((DefaultMutableTreeNode) classes.elementAt(i)));
            // One structure event makes the file tree reload this node's whole subtree.
            if (_fileTreeModel != null)
                _fileTreeModel.nodeStructureChanged(fileNode);
        }
    }

    private DefaultMutableTreeNode copy(DefaultMutableTreeNode node)
    {
        DefaultMutableTreeNode copy;
        // Deep copy: each node is rebuilt by kind and its children are copied recursively.
        if (node instanceof BrowseNode)
            copy = ((BrowseNode) node).makeClone();
        else if (node instanceof FieldsNode)
            copy = newFieldsNode();
        else if (node instanceof MethodsNode)
            copy = newMethodsNode();
        else
            copy = newConstructorsNode();
        // The final else branch above covers the Constructors group, the only other child kind
        // makeClassNode creates.
        for (int i = 0; i < node.getChildCount(); i++)
            copy.add(copy((DefaultMutableTreeNode) node.getChildAt(i)));
        return copy;
    }

    // Tree support ////////////////////////////////////////////////////////

    MyTreeModel getTreeModel()
    {
        return _model;
    }

    /**
     * The node is neither registered in _packages nor inserted in the tree.
     */
    PackageNode emptyPackageNode(String name)
    {
        return new PackageNode(name);
    }

    FieldsNode newFieldsNode()
    {
        return new FieldsNode();
    }

    MethodsNode newMethodsNode()
    {
        return new MethodsNode();
    }

    ConstructorsNode newConstructorsNode()
    {
        return new ConstructorsNode();
    }

    public void treeExpanded(TreeExpansionEvent event)
    {
    }

    public void treeCollapsed(TreeExpansionEvent event)
    {
    }

    /**
     * A renderer that draws the browser's nodes with their icons, and hands the other nodes to
     * renderer (or to a plain one).
     */
    TreeCellRenderer getTreeCellRenderer(final DefaultTreeCellRenderer renderer)
    {
        // Nodes that do not belong to the browser are passed to this renderer unchanged.
        final DefaultTreeCellRenderer other = renderer != null ? renderer : new DefaultTreeCellRenderer();
        return new DefaultTreeCellRenderer()
            {
                public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded,
                                                              boolean leaf, int row, boolean hasFocus)
                {
                    if (!(value instanceof BrowseNode || value instanceof PackageNode || value instanceof FieldsNode
                          || value instanceof MethodsNode || value instanceof ConstructorsNode))
                        return other.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row, hasFocus);
                    // Default rendering sets the text and colours first; the icon is then
                    // replaced. Group nodes keep the default icon.
                    super.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row, hasFocus);
                    if (value instanceof ClassNode)
                    {
                        BrowseClass bc = ((ClassNode) value).getBrowseClass();
                        // The class icon also depends on whether the IDE allows the class's key
                        // id.
                        setIcon(IDEIconFactory.getClassIcon(bc.getModifiers(), bc.isInterface(), _ide.getAllowKey(bc.getKeyId())));
                    }
                    else if (value instanceof BrowseNode)
                    {
                        BrowseItem item = ((BrowseNode) value).getBrowseItem();
                        if (item instanceof BrowseMethod)
                            setIcon(item.isConstructor() ? IDEIconFactory.getConstructorIcon(item.getModifiers())
                                    : IDEIconFactory.getMethodIcon(item.getModifiers()));
                        else
                            setIcon(IDEIconFactory.getFieldIcon(item.getModifiers()));
                    }
                    else if (value instanceof PackageNode)
                        setIcon(IDEIconFactory.getPackageIcon());
                    return this;
                }
            };
    }

    String getToolTipText(TreeNode node)
    {
        if (node instanceof ClassNode)
            return ((ClassNode) node).getBrowseClass().getQualifiedName();
        if (node instanceof BrowseNode)
        {
            BrowseItem item = ((BrowseNode) node).getBrowseItem();
            // Modifiers first, then the type and a space when there is a type, then the displayed
            // name. An item whose type is null gets no type part.
            return BrowseItem.decodeModifiers(item.getModifiers()) + (item.getType() == null ? "" : item.getType() + " ")
                   + node.toString();
        }
        if (node instanceof PackageNode)
            return ((PackageNode) node).getLongName();
        return null;
    }

    /**
     * The qualified name of the node's class, package or member (null for other nodes).
     */
    String getCopyText(TreeNode node)
    {
        if (node instanceof BrowseNode)
            return ((BrowseNode) node).getBrowseItem().getLongName();
        if (node instanceof PackageNode)
            return ((PackageNode) node).getLongName();
        return null;
    }

    String getClassOrPackageName(TreeNode node)
    {
        if (node instanceof ClassNode)
            return ((ClassNode) node).getBrowseClass().getQualifiedName();
        if (node instanceof BrowseNode)
        {
            // A member reports the class it is defined in, or null when that class is unknown.
            BrowseClass bc = definedIn(((BrowseNode) node).getBrowseItem());
            return bc == null ? null : bc.getQualifiedName();
        }
        if (node instanceof PackageNode)
            return ((PackageNode) node).getLongName();
        return null;
    }

    boolean isPackageNode(TreeNode node)
    {
        return node instanceof PackageNode;
    }

    boolean hasDefinition(TreeNode node)
    {
        // Only nodes whose file exists on disk can be opened.
        return node instanceof BrowseNode && ((BrowseNode) node).getBrowseItem().getFile().exists();
    }

    /**
     * Opens the source of a class or member at its line.
     */
    void handleDoubleClick(TreeNode node) throws IDEError
    {
        if (!(node instanceof BrowseNode))
            return;
        BrowseItem item = ((BrowseNode) node).getBrowseItem();
        if (!item.getFile().exists())
            return;
        _ide.getWindowManager().openSourceFile(item.getFile(), Math.max(item.getLine() - 1, 0));
    }

    /**
     * The node of the package tree for a class or member (a new one when it is not in the tree).
     */
    BrowseNode makeNode(BrowseItem item)
    {
        // A null item gives null.
        if (item == null)
            return null;
        BrowseClass bc = item instanceof BrowseClass ? (BrowseClass) item : definedIn(item);
        ClassNode classNode = bc == null ? null : (ClassNode) _classes.get(bc.getQualifiedName());
        // A class the browser does not know gets a detached node that is not placed in any tree.
        if (classNode == null)
            return item instanceof BrowseClass ? new ClassNode((BrowseClass) item) : new BrowseNode(item);
        if (item instanceof BrowseClass)
            return classNode;
        // Searches the class's subtree for a node whose item is the same member.
        for (Enumeration e = classNode.depthFirstEnumeration(); e.hasMoreElements();)
        {
            Object n = e.nextElement();
            if (n instanceof BrowseNode && ((BrowseNode) n).getBrowseItem().same(item))
                return (BrowseNode) n;
        }
        // A member not found under its class also gets a detached node.
        return new BrowseNode(item);
    }

    /**
     * The path of the first class whose name starts with text (case ignored), for the search
     * field of the packages window.
     */
    TreePath getSearchPath(String text)
    {
        String lower = text.toLowerCase();
        // depthFirstEnumeration visits children before their parents, so "first" means first in
        // that order. An empty text matches the first class visited.
        for (Enumeration e = _root.depthFirstEnumeration(); e.hasMoreElements();)
        {
            Object n = e.nextElement();
            if (n instanceof ClassNode && ((ClassNode) n).toString().toLowerCase().startsWith(lower))
                return new TreePath(((ClassNode) n).getPath());
        }
        return null;
    }

    // Questions about the classes /////////////////////////////////////////

    /**
     * Adds the qualified names of the known classes (just the throwables when asked) to v.
     */
    void getClassNames(boolean justThrowable, Vector v)
    {
        for (Enumeration e = _classes.elements(); e.hasMoreElements();)
        {
            BrowseClass bc = ((ClassNode) e.nextElement()).getBrowseClass();
            // Names already in v are not added again.
            if ((!justThrowable || isThrowable(bc)) && !v.contains(bc.getQualifiedName()))
                v.addElement(bc.getQualifiedName());
        }
    }

    BrowseClass getSuperClass(BrowseClass bc)
    {
        if (bc == null || bc.getSuperClassName() == null)
            return null;
        BrowseClass sup = getClassNode(bc, bc.getSuperClassName());
        // A class whose superclass name resolves back to itself gets null, so callers walking up
        // the chain do not stay on it.
        return sup == bc ? null : sup;
    }

    boolean isThrowable(BrowseClass bc)
    {
        // The limit of 50 steps ends walks through very long chains or cycles of superclasses.
        for (int depth = 0; bc != null && depth < 50; depth++)
        {
            if (bc.getQualifiedName().equals("java.lang.Throwable"))
                return true;
            String sup = bc.getSuperClassName();
            // A superclass named as one of these common throwables ends the walk at once, even
            // when that class was never parsed. Example: MyEx extends Exception is true on the
            // first step.
            if (sup != null && (sup.equals("Throwable") || sup.equals("java.lang.Throwable") || sup.equals("Exception")
                                || sup.equals("Error") || sup.equals("RuntimeException")))
                return true;
            // An unresolved superclass gives null and ends the loop with false.
            bc = getSuperClass(bc);
        }
        return false;
    }

    /**
     * A class named name as seen from context: qualified, in context's package, or imported.
     */
    BrowseClass getClassNode(BrowseClass context, String name)
    {
        // The exact qualified name is tried first.
        ClassNode node = (ClassNode) _classes.get(name);
        if (node == null && context != null)
        {
            String pkg = context.getPackage();
            // Then the context's package is tried; for the default package that means the bare
            // name.
            node = (ClassNode) _classes.get(pkg.length() == 0 ? name : pkg + "." + name);
            Vector imports = context.getImports();
            for (int i = 0; node == null && imports != null && i < imports.size(); i++)
            {
                String imp = imports.elementAt(i).toString();
                // A single-type import must end in '.' plus name. An on-demand import drops its
                // '*' and appends name, so "java.util.*" with Vector tries java.util.Vector.
                // Imports are tried in order until one resolves.
                if (imp.endsWith("." + name))
                    node = (ClassNode) _classes.get(imp);
                else if (imp.endsWith(".*"))
                    node = (ClassNode) _classes.get(imp.substring(0, imp.length() - 1) + name);
            }
        }
        // java.lang is tried last, including when context is null.
        if (node == null)
            node = (ClassNode) _classes.get("java.lang." + name);
        return node == null ? null : node.getBrowseClass();
    }

    private Vector classesOf(FileSource source)
    {
        if (source == null || source.getFile() == null)
            return null;
        // Keyed by canonical path, the same key parseDone stores under.
        return (Vector) _fileClasses.get(Util.getCanonicalFile(source.getFile()).getPath());
    }

    /**
     * The innermost class of the file whose scope holds line (0 based).
     */
    BrowseClass getClassNode(FileSource source, int line)
    {
        BrowseItem item = getClosestBrowseItem(source, line, false);
        // Members climb to the class that defines them. If that class is unknown the result is
        // null.
        while (item != null && !(item instanceof BrowseClass))
            item = definedIn(item);
        return (BrowseClass) item;
    }

    /**
     * The innermost class or member of the file whose scope holds line (0 based); with
     * nextIfNone, the first one after the line when none holds it.
     */
    BrowseItem getClosestBrowseItem(FileSource source, int line, boolean nextIfNone)
    {
        Vector classes = classesOf(source);
        if (classes == null)
            return null;
        // Item lines count from 1, while the line argument counts from 0.
        int sourceLine = line + 1;
        BrowseItem best = null;
        BrowseItem next = null;
        for (int i = 0; i < classes.size(); i++)
        {
            for (Enumeration e = ((ClassNode) classes.elementAt(i)).depthFirstEnumeration(); e.hasMoreElements();)
            {
                Object n = e.nextElement();
                if (!(n instanceof BrowseNode))
                    continue;
                BrowseItem item = ((BrowseNode) n).getBrowseItem();
                if (item.getLine() <= sourceLine && item.getEndScope() >= sourceLine)
                {
                    if (best == null || item.getLine() >= best.getLine())
                        best = item;
                }
                else if (item.getLine() > sourceLine && (next == null || item.getLine() < next.getLine()))
                    next = item;
            }
        }
        return best != null ? best : nextIfNone ? next : null;
    }

    /**
     * The field, method or local of a class named name (a local counts when the method's scope
     * holds line).
     */
    BrowseItem getFieldNode(BrowseClass bc, String name, int line)
    {
        if (bc == null)
            return null;
        for (int i = 0; i < bc.getMethodCount(); i++)
        {
            BrowseMethod m = bc.getMethod(i);
            // Locals are searched only when line is above 0 and the method's scope holds line + 1,
            // using the same 1-based conversion as getClosestBrowseItem. A local found here hides
            // a field or method of the same name.
            if (line > 0 && m.getLine() <= line + 1 && m.getEndScope() >= line + 1)
                for (int l = 0; l < m.getLocalCount(); l++)
                    if (m.getLocal(l).getShortName().equals(name))
                        return m.getLocal(l);
        }
        // Then fields, then methods. The first match by short name wins, so of several overloads
        // the first listed is returned.
        for (int i = 0; i < bc.getFieldCount(); i++)
            if (bc.getField(i).getShortName().equals(name))
                return bc.getField(i);
        for (int i = 0; i < bc.getMethodCount(); i++)
            if (bc.getMethod(i).getShortName().equals(name))
                return bc.getMethod(i);
        return null;
    }

    /**
     * A name for a line of a file, as Class.method, or null when the browser does not know it.
     */
    String getDescriptiveString(FileSource source, int line)
    {
        BrowseItem item = getClosestBrowseItem(source, line, false);
        if (item == null)
            return null;
        BrowseClass bc = definedIn(item);
        // An item with no known defining class, such as a top-level class, is named on its own.
        if (bc == null)
            return item.getShortName();
        // Methods use their display name.
        return bc.getShortName() + "." + (item instanceof BrowseMethod ? ((BrowseMethod) item).getDisplayName() : item.getShortName());
    }

    /**
     * The class nodes of a file (for the outline), or null when it was not parsed.
     */
    Vector getClassNodes(File f)
    {
        if (f == null)
            return null;
        // Returns the stored Vector itself, the same one the browser keeps for the file.
        return (Vector) _fileClasses.get(Util.getCanonicalFile(f).getPath());
    }

    void printMemoryDiags(PrintStream out)
    {
        // Prints the sizes of the indexes and the parser's pending count, for memory diagnostics.
        out.println("JavaBrowser: " + _packages.size() + " packages, " + _classes.size() + " classes, "
                    + _fileClasses.size() + " files, " + _fileNodes.size() + " file nodes, "
                    + pendingCount() + " pending");
    }
}
