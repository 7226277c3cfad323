/*
 * Builds the IDE's menu bar, popup menus and toolbar from resource strings, and sends every item
 * activation to an action registered under a resource name. createMenu and createMenuItem read
 * token lists such as "Menu<Name>Items" and create Swing items, recording name-to-item in
 * _menuItems and item-to-name in _menuNames. createMenuBar then binds a MenuAction and an optional
 * MenuEnabler to each name. Menu items and toolbar buttons share listeners that turn the event
 * source back into a name, check its enabler, run its action and usually schedule update() to
 * refresh toolbar button states. The recent-file, recent-workspace, window, build-configuration
 * and device lists are rebuilt into their menus on demand, and saveSettings writes check states,
 * recent lists, button visibility and accelerators back to the properties. createMenuBar must run
 * before any method that looks up a menu by name, and createToolBar must run before
 * adjustToolBarSeparators.
 */
package net.rim.ide;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.io.File;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

class Menu {
    private IDE _ide;
    /**
     * Shared by every menu-bar item, including the dynamic recent, window, configuration and
     * device items; it forwards to menuInvoked.
     */
    private ActionListener _menuActionListener;
    /**
     * Shared by every toolbar button; it forwards to toolInvoked, which looks the button up in
     * _toolActions.
     */
    private ActionListener _toolActionListener;
    /**
     * Resource name to item, filled only by createMenuItem and createMenu in a non-dummy build;
     * JMenu submenus are stored here too, which is why resetFileMenu can cast the result to JMenu.
     */
    private Hashtable _menuItems = new Hashtable();
    /**
     * Reverse map from item to name. Resource items map to their resource name; dynamic items map
     * to their numbered display text, which is also their key in _menuActions.
     */
    private Hashtable _menuNames = new Hashtable();
    /**
     * Used as a set (value equals key) of names whose invocation does not schedule updateLater
     * afterwards.
     */
    private Hashtable _menuDelayedUpdate = new Hashtable();
    /**
     * Name to MenuHook; each hook runs every time its parent menu opens or closes, so it can
     * retitle the item from current IDE state.
     */
    private Hashtable _menuHooks = new Hashtable();
    /**
     * Name to MenuEnabler. A missing entry counts as always enabled in runMenuItem and
     * MyMenuListener, but update() calls checkEnabled on the enabler of every toolbar button's
     * name.
     */
    private Hashtable _menuEnablers = new Hashtable();
    /**
     * Name to action. createMenuItem seeds each resource item with _nullAction, so an item named
     * in the resources but never registered by newMenuItem does nothing when chosen.
     */
    private Hashtable _menuActions = new Hashtable();
    /**
     * Toolbar button to the "Menu..." name it triggers, so a button reuses that menu item's action
     * and enabler.
     */
    private Hashtable _toolActions = new Hashtable();
    /**
     * Check-box items of the menu bar by name; saveSettings stores each state under "<name>Check",
     * the same key createMenuItem reads at startup.
     */
    private Hashtable _checks = new Hashtable();
    /**
     * No-op action created in the constructor and used as the default for every resource item.
     */
    private MenuAction _nullAction;
    /**
     * Most recent first; addRecentFile trims this and _recentWorkspaces to RECENT_LIMIT entries.
     */
    private Vector _recentFiles = new Vector();
    private Vector _recentWorkspaces = new Vector();
    /**
     * Files shown at the end of the Window menu, most recently added first; never trimmed, so
     * entries beyond the ninth are reached through the "More" dialog.
     */
    private Vector _windowFiles = new Vector();
    /**
     * Item count of the Window menu as built from resources; resetFileMenu removes and re-adds
     * only the items from this index on.
     */
    private int _initialWindowMenuSize = 0;
    /**
     * Item count of the configuration submenu as built from resources; dynamic configuration
     * entries start at this index.
     */
    private int _initialBuildConfigMenuSize = 0;
    /**
     * Upper bound on displayed recent and window entries; it matches the nine digit mnemonics
     * "123456789" used for numbered items.
     */
    private static final int RECENT_LIMIT = 9;
    /**
     * Longer file paths are shortened in resetFileMenu so that 80 characters of the path remain,
     * plus a short prefix and "...".
     */
    private static final int MAX_NAME_DISPLAYED = 80;
    /**
     * One listener instance is attached to every menu and popup item to mirror its tooltip into
     * the status bar.
     */
    private MyMenuMouseListener _menuMouseListener = new MyMenuMouseListener();
    /**
     * Toolbar buttons in creation order; update and saveSettings walk this list.
     */
    private Vector _buttons = new Vector();
    /**
     * Used as a set (value equals key) of buttons last set enabled; update compares against it so
     * Swing is only touched when a state really changes.
     */
    private Hashtable _buttonsEnabled = new Hashtable();
    private JToolBar _bar;
    /**
     * Name to accelerator string, loaded from the "MenuAccelerators" property and saved back by
     * saveSettings; an empty string marks an accelerator removed by setAccelerator.
     */
    private Hashtable _accelerators;
    /**
     * Fetched from the IDE on first use in getSimulatorJComboBox and reused after that.
     */
    private JComboBox _simulatorOptions;

    /**
     * Enables a View menu item only while the window manager reports that the window of that name
     * can be opened.
     */
    class MenuViewEnabler implements MenuEnabler {
        String _name;

        MenuViewEnabler(String name) {
            _name = name;
        }

        public boolean checkEnabled() {
            return _ide.getWindowManager().canOpenWindow(_name);
        }
    }

    /**
     * Opens the named window and brings it to the front; when openWindow returns null there is
     * nothing to activate, so the action stops quietly.
     */
    class MenuViewAction extends MenuAction {
        String _name;

        MenuViewAction(String name) {
            _name = name;
        }

        void doit() throws IDEError {
            WindowContents c = _ide.getWindowManager().openWindow(_name);
            if (c == null) return; 
            _ide.getWindowManager().activateWindow(c);
        }
    }

    /**
     * Acts as both action and enabler for one script file, so the same object can be registered
     * with newMenuItem in both roles; it counts as enabled only while the file exists at the
     * moment of the check.
     */
    class ECMAScriptAction extends MenuAction implements MenuEnabler {
        String _filePath;

        ECMAScriptAction(String path) {
            _filePath = path;
        }

        public boolean checkEnabled() {
            File f = new File(_filePath);
            return f.exists();
        }
        
        public void doit() {
            _ide.runECMAScript(new File(_filePath));
        }
    }

    /**
     * Defers update() to the Swing event queue, so the toolbar states are recomputed after the
     * current event, and the action it ran, have finished.
     */
    void updateLater() {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() { update(); }
        });
    }

    /**
     * The event source is mapped back to its name through _menuNames; for a dynamic item such as a
     * recent file the name is its display text, e.g. "1 Foo.java", which resetFileMenu also used
     * as its _menuActions key.
     */
    private void menuInvoked(ActionEvent e) {
        String menuName = (String)_menuNames.get(e.getSource());
        _ide.getFrame().repaint();
        // The enabler is checked again here because MyMenuListener re-enables every item when its
        // menu closes, so an accelerator can fire an item whose action is not currently allowed.
        runMenuItem(menuName);
        if (_menuDelayedUpdate.get(menuName) == null)
            updateLater();
    }

    /**
     * Same path as menuInvoked, except the name comes from _toolActions and the frame is not
     * repainted.
     */
    private void toolInvoked(ActionEvent e) {
        JButton b = (JButton)e.getSource();
        String menuName = (String)_toolActions.get(b);
        runMenuItem(menuName);
        if (_menuDelayedUpdate.get(menuName) == null)
            updateLater();
    }

    /**
     * Every invocation is logged by name before the enabler is consulted; with no registered
     * enabler the action always runs, otherwise only when checkEnabled returns true at this
     * moment.
     */
    void runMenuItem(String name) {
        _ide.logEvent(name);
        MenuEnabler enable = (MenuEnabler)_menuEnablers.get(name);
        MenuAction action = (MenuAction)_menuActions.get(name);

        // MenuAction.run wraps doit with the wait cursor and reports any IDEError through
        // _ide.error.
        if (enable == null || enable.checkEnabled())
            action.run();
    }

    /**
     * _checks only ever holds JCheckBoxMenuItem values, so this returns true exactly when the name
     * was created as a check item in the menu bar.
     */
    boolean isCheck(String name) {
        Object o = _checks.get(name);
        if (o == null) return false;
        return (o instanceof JCheckBoxMenuItem);
    }
    
    /**
     * Returns false for a name that is not a registered check item, so callers cannot tell
     * "unchecked" from "unknown".
     */
    boolean getChecked(String name) {
        Object o = _checks.get(name);
        if (o == null) return false;
        return ((JCheckBoxMenuItem)o).getState();
    }
    
    /**
     * Unknown names are ignored; the new state is saved later by saveSettings.
     */
    void setChecked(String name, boolean on) {
        Object o = _checks.get(name);
        if (o == null) return;
        ((JCheckBoxMenuItem)o).setState(on);
    }

    /**
     * Requires the menu bar to be built; returns null when the Cut item has no accelerator.
     */
    KeyStroke getCutKeyStroke() {
        return getMenu("MenuEditCut").getAccelerator();
    }

    KeyStroke getPasteKeyStroke() {
        return getMenu("MenuEditPaste").getAccelerator();
    }

    /**
     * Also returns JMenu submenus, since createMenu stores them under "Menu<Name>" in the same
     * table; null for names never created or created in dummy mode.
     */
    private JMenuItem getMenu(String name) {
        return (JMenuItem)_menuItems.get(name);
    }

    /**
     * An opened file goes both into the recent-files list and into the Window menu's list.
     */
    void addRecentFile(String newName) {
        addRecentFile(newName, false);
        addWindowFile(newName);
    }

    /**
     * Drops the file from both the recent-files list and the Window menu.
     */
    void removeRecentFile(String name) {
        removeRecentFile(name, false);
        removeWindowFile(name);
    }

    void addRecentWorkspace(String newName) {
        addRecentFile(newName, true);
    }

    void removeRecentWorkspace(String name) {
        removeRecentFile(name, true);
    }

    /**
     * Moves newName to the front of the list, dropping any entry for the same path first.
     */
    private static void addToRecentVector(Vector recent, String newName,
        boolean trim) {
        alterRecentVector(recent, newName, trim, true);
    }

    /**
     * Entries are matched as File paths through File.compareTo, not as strings, so two spellings
     * that compare equal on the platform count as one file. Each match is removed, and i is
     * stepped back so the element that shifted into slot i is checked too. With doAdd the name is
     * then inserted at the front, and with trim the tail is cut to RECENT_LIMIT. Example: [a, b,
     * c] plus b gives [b, a, c]; with ten distinct entries plus a new one, the two oldest are
     * dropped and nine remain.
     */
    private static void alterRecentVector(Vector recent, String newName,
        boolean trim, boolean doAdd) {
        File f = new File(newName);
        for (int i = 0; i < recent.size(); i++) {
            if (f.compareTo(new File(recent.elementAt(i).toString())) == 0) {
                recent.remove(i);
                i--;
            }
        }
        if (!doAdd) return;
        recent.add(0, newName);
        if (trim == true) {
            while (recent.size() > RECENT_LIMIT) {
                recent.removeElementAt(recent.size() - 1);
            }
        }
    }

    /**
     * Recent lists are always trimmed and rebuilt from index 0, because the recent submenus hold
     * only dynamic entries.
     */
    private void addRecentFile(String newName, boolean isWorkspace) {
        Vector recent = (isWorkspace ? _recentWorkspaces : _recentFiles);
        addToRecentVector(recent, newName, true);
        resetFileMenu(0, newName,
            (isWorkspace ? "MenuFileRecentWorkspace" : "MenuFileRecent"),
            recent, isWorkspace);
    }

    /**
     * With doAdd false the trim flag has no effect, so passing isWorkspace as trim only removes
     * the matching entries before the submenu is rebuilt.
     */
    private void removeRecentFile(String name, boolean isWorkspace) {
        Vector recent = (isWorkspace ? _recentWorkspaces : _recentFiles);
        alterRecentVector(recent, name, isWorkspace, false);
        resetFileMenu(0, name,
            (isWorkspace ? "MenuFileRecentWorkspace" : "MenuFileRecent"),
            recent, isWorkspace);
    }

    /**
     * Not trimmed, so the window list can hold more than nine files; resetFileMenu shows the first
     * nine and adds a "More" entry.
     */
    void addWindowFile(String newName) {
        addToRecentVector(_windowFiles, newName, false);
        resetFileMenu(_initialWindowMenuSize, newName, "MenuWindow",
            _windowFiles, false);
    }

    /**
     * Vector.remove(Object) drops only the first entry equal to the exact string, unlike the path
     * comparison that alterRecentVector uses.
     */
    void removeWindowFile(String newName) {
        _windowFiles.remove(newName);
        resetFileMenu(_initialWindowMenuSize, newName, "MenuWindow",
            _windowFiles, false);
    }

    /**
     * Rebuilds a menu's dynamic tail from list: every item from startAt on is removed, then up to
     * RECENT_LIMIT numbered entries are added, each bound to a MenuFileAction under its display
     * text. Entries of the old display names stay in _menuActions and are overwritten when the
     * same numbered text is created again.
     */
    void resetFileMenu(int startAt, String newName, String menuName,
        Vector list, boolean isWorkspace) {
        JMenu menu = (JMenu)getMenu(menuName);
        for (int i = startAt, end = menu.getItemCount(); i < end; i++) {
            // Always takes the item at startAt, because each removal shifts the following items
            // down into that slot.
            JMenuItem item = menu.getItem(startAt);
            String oldName = (String)_menuNames.get(item);
            _menuNames.remove(item);
            menu.remove(item);
        }

        int limit = list.size();
        if (limit > RECENT_LIMIT) limit = RECENT_LIMIT;

        for (int i = 0; i < limit; i++) {
            String fileName = (String)list.elementAt(i); 
            String name = fileName;
            // Example: a 100-character path has an excess of 20, so the shown name is its first 3
            // characters, "...", and characters 20 to 99, 86 characters in all before the "1 "
            // style prefix is added.
            int excessLength = name.length() - MAX_NAME_DISPLAYED;
            if (excessLength > 0) {
                name = name.substring(0, 3) + "..." +
                    name.substring(excessLength);
            }
            name = (i + 1) + " " + name;
            JMenuItem item = new JMenuItem(name);
            // The numbered display text becomes the item's name, so menuInvoked finds the
            // MenuFileAction registered just below.
            _menuNames.put(item, name);
            _menuActions.put(name, new MenuFileAction(fileName, isWorkspace));
            item.addActionListener(_menuActionListener);
            // The mnemonic is the entry's own number, '1' for the first entry up to '9' for the
            // ninth.
            if (i < RECENT_LIMIT)
                item.setMnemonic("123456789".charAt(i));
            menu.add(item);
        }

        // Only reached when the list is longer than RECENT_LIMIT, which can only happen for the
        // untrimmed window list; createMenuItem builds the "More" item from its resources and
        // re-registers it, then its no-op action is replaced by one that opens the dialog.
        if (limit < list.size()) {
            JMenuItem item = createMenuItem("MenuWindowMore", null);
            menu.add(item);
            _menuActions.put("MenuWindowMore", new MenuAction() {
                void doit() throws IDEError {
                    new MoreWindowsDialog(Menu.this).show();
                }
            });
        }
    }

    /**
     * Modal dialog that lists every file of the Window list in sorted order and opens the chosen
     * one. It is a static nested class, so it reaches the menu only through the menu field and
     * creates a MenuFileAction with menu.new.
     */
    static class MoreWindowsDialog extends IDEDialog {
        private JList _list;
        Vector _sortedWindows;
        private final Menu menu;

        /**
         * Calls doit directly instead of run, so an IDEError is dropped here instead of being
         * reported through _ide.error; with no selection (index -1) nothing happens.
         */
        final void doit() {
            try {
                int index = _list.getSelectedIndex();
                if (index != -1) {
                    String name = (String)_sortedWindows.elementAt(index);
                    menu.new MenuFileAction(name, false).doit();
                }
            } catch (IDEError e) {
            }
        }


        MoreWindowsDialog(Menu menu) {
            super("MoreWindowsDialog", menu._ide, menu._ide.getFrame(),
                menu._ide.getResource("TitleWindowMore"), true);

            // The window names are copied before sorting, so _windowFiles keeps its
            // most-recent-first order for the Window menu.
            this.menu = menu;
            _sortedWindows = new Vector();
            for (int i=0; i<menu._windowFiles.size(); ++i)
                _sortedWindows.addElement(menu._windowFiles.elementAt(i));
            Util.stringSort(_sortedWindows, true);

            _list = new JList(_sortedWindows);
            getContentPane().add(new JScrollPane(_list));

            // Enter opens the selected file and closes the dialog; Escape only closes it.
            KeyAdapter adapter = new KeyAdapter() {
                public void keyPressed(KeyEvent e) {
                    switch (e.getKeyCode()) {
                        case KeyEvent.VK_ENTER:
                            doit();
                            dispose();
                            break;

                        case KeyEvent.VK_ESCAPE:
                            dispose();
                            break;
                    }
                }
            };
            // Preselects the first entry so that Enter works at once without a click.
            _list.setSelectedIndex(0);
            _list.addKeyListener(adapter);
            _list.addMouseListener(new MouseAdapter() {
                public void mouseReleased(MouseEvent e) {
                    // Only a double click or more with the first mouse button opens the file;
                    // single clicks just change the selection.
                    if ((e.getModifiers() & MouseEvent.BUTTON1_MASK) != 0 &&
                        (e.getClickCount() >= 2)) {
                        doit();
                        dispose();
                    }
                }
            });
            pack();
            setLocationRelativeTo(menu._ide.getFrame());
            menu._ide.getHelp().setID(this, "dialog", "MoreWindows");
        }
    }

    /**
     * Replaces the entries after the resource items of the configuration submenu with one check
     * item per configuration, numbered from 1. Only the entry whose text equals checked is ticked,
     * so a null checked ticks nothing. The list is not limited, but only the first nine entries
     * get a digit mnemonic; each entry runs MenuBuildConfiguration under its numbered display
     * text.
     */
    void resetBuildConfigurationMenu(Vector list, String checked) {
        JMenu menu = (JMenu)getMenu("MenuBuildConfiguration");
        for (int i = _initialBuildConfigMenuSize, end = menu.getItemCount();
            i < end; i++) {
            JMenuItem item = menu.getItem(_initialBuildConfigMenuSize);
            String oldName = (String)_menuNames.get(item);
            _menuNames.remove(item);
            menu.remove(item);
        }

        for (int i = 0; i < list.size(); i++) {
            String config = (String)list.elementAt(i); 
            String name = (i + 1) + " " + config;

            JCheckBoxMenuItem item = new JCheckBoxMenuItem(name);

            _menuNames.put(item, name);
            _menuActions.put(name, new MenuBuildConfiguration(config));
            item.addActionListener(_menuActionListener);
            if (config.equals(checked))
                item.setState(true);

            if (i < RECENT_LIMIT)
                item.setMnemonic("123456789".charAt(i));
            menu.add(item);
        }
    }

    /**
     * Records the accelerator even when the item does not exist yet, so createMenuItem can apply
     * it when it builds that item. A null accelerator is stored as "" so that the removal outlives
     * the resource default, which createMenuItem only consults when no entry exists. A string that
     * KeyStroke cannot parse gives a null keystroke, which leaves the item without an accelerator.
     */
    public void setAccelerator(String name, String accel) {
        JMenuItem item = getMenu(name);
        if (accel == null) {
            _accelerators.put(name, "");
            if (item != null)
                item.setAccelerator(null);
        }
        else {
            _accelerators.put(name, accel);
            if (item != null)
                item.setAccelerator(KeyStroke.getKeyStroke(accel));
        }

        // The optional "<name>Alternate" resource lists, separated by whitespace, further item
        // names that receive the same accelerator; the recursion also follows their own Alternate
        // lists.
        String alternate = _ide.getResource(name + "Alternate");
        if (alternate == null) return;

        StringTokenizer t = new StringTokenizer(alternate);

        while (t.hasMoreTokens()) {
            String tok = t.nextToken();
            setAccelerator(tok, accel);
        }

    }

    /**
     * Callback run for one item each time its parent menu opens or closes, used to change the
     * item's text.
     */
    abstract class MenuHook { 
        abstract void hookRoutine(JMenuItem item);
    }

    /**
     * Builds one menu-bar item from the resources: its text and mnemonic come from the name's
     * resource, and check items and submenus are chosen through the "<name>IsCheck" and
     * "<name>IsMenu" resources. In a non-dummy build the item is registered in _menuItems,
     * _menuNames and _menuActions and wired to the shared listeners; in a dummy build it is only
     * handed to the hook.
     */
    private JMenuItem createMenuItem(String name, DummyMenuHook dummy) {
        String text = getResource(name);
        char mnemonic;
        try {
            // A missing resource makes getMnemonic throw NullPointerException, which is caught and
            // treated as "no such item": the method logs and returns null.
            mnemonic = Util.getMnemonic(text);
        }
        catch (NullPointerException x) {
            Util.sayln("can't find menu item " + name);
            return null;
        }
        text = Util.stripMnemonic(text);

        JMenuItem item;
        if (getResource(name + "IsCheck") != null) {
            JCheckBoxMenuItem check = new JCheckBoxMenuItem(text);
            if (dummy == null) {
                // Only the real build reads the saved check state and registers the item in
                // _checks, so dummy builds leave the saved settings untouched.
                check.setState(_ide.getProperties().getBoolProperty(name + "Check"));
                _checks.put(name, check);
            }
            item = check;
        }
        else if (getResource(name + "IsMenu") != null)
            item = createMenu(name.substring("Menu".length()), dummy);
        else
            item = new JMenuItem(text);

        if (item == null) return null;
        if (mnemonic != 0)
            item.setMnemonic(mnemonic);
        String prop = name + "Accelerator";
        // A saved override in _accelerators wins; only without one is the "<name>Accelerator"
        // resource used, and with neither the item has no accelerator.
        String accel = (String)_accelerators.get(name);
        if (accel == null) {
            accel = getResource(prop);
            if (accel == null) accel = "";
        }
        if (accel != null && accel.length() > 0) {
            try {
                item.setAccelerator(KeyStroke.getKeyStroke(accel));
            }
            catch (NoSuchElementException e) {
                // A malformed accelerator string is reported as an IDE error and the item is still
                // created without an accelerator.
                _ide.error(new IDEError(e));
            }
        }

        // Dummy builds stop here, so they add no listeners and touch none of the lookup tables.
        if (dummy != null) {
            dummy.created(null, item, name);
            return item;
        }

        item.addMouseListener(_menuMouseListener);
        item.addMouseMotionListener(_menuMouseListener);

        // The hint is stored as the tooltip; MyMenuMouseListener copies it into the status bar on
        // hover.
        String hint = getResource(name + "Hint");
        if (hint != null && hint.length() != 0)
            item.setToolTipText(hint);

        _menuItems.put(name, item);
        // Placeholder so runMenuItem always finds an action; newMenuItem replaces it for names
        // that have a real one.
        _menuActions.put(name, _nullAction);

        // The context-help item goes straight to the help system's listener and never passes
        // through runMenuItem, its enabler or the event log.
        if (name.equals("MenuHelpContext"))
            item.addActionListener(_ide.getHelp().launchHelpListener());
        else
            item.addActionListener(_menuActionListener);
        _menuNames.put(item, name);

        return item;
    }

    String getResource(String text) {
        return _ide.getResource(text);
    }

    /**
     * Attached to every menu built by createMenu. Opening a menu runs each item's hook and sets
     * the item enabled from its enabler; closing or cancelling runs the hooks again and enables
     * every named item, so accelerators keep working while the menu is closed and runMenuItem
     * makes the final check.
     */
    class MyMenuListener implements MenuListener {
        private void enable(MenuEvent e, boolean on) {
            Object o = e.getSource();
            if (!(o instanceof JMenu))
                return;

            JMenu menu = (JMenu)o;
            int count = menu.getItemCount();
            for (int i = 0; i < count; i++) {
                // getItem gives null for entries that are not menu items, such as separators, so
                // those are skipped.
                JMenuItem item = menu.getItem(i);
                String name = null;
                if (item == null) continue;
                name = (String)_menuNames.get(item);
                // Items without a name are neither hooked nor enabled or disabled here.
                if (name == null) continue;
                MenuEnabler enable = (MenuEnabler)_menuEnablers.get(name);
                MenuHook hook = (MenuHook)_menuHooks.get(name);
                if (hook != null)
                    hook.hookRoutine(item);
                // With on true the expression is always true; with on false an item is disabled
                // only when it has an enabler that returns false.
                item.setEnabled(on || enable == null || enable.checkEnabled());
            }
        }

        public void menuCanceled(MenuEvent e) {
            enable(e, true);
        }

        public void menuDeselected(MenuEvent e) {
            enable(e, true);
        }

        public void menuSelected(MenuEvent e) {
            enable(e, false);
        }
    }

    /**
     * Shows the tooltip of the menu item under the mouse in the status bar, and clears the status
     * line when the mouse leaves.
     */
    class MyMenuMouseListener implements MouseListener, MouseMotionListener {
        public void mouseClicked(MouseEvent e) {
        }

        public void mouseEntered(MouseEvent e) {
            hint(e);
        }

        public void mouseExited(MouseEvent e) {
            _ide.getWindowManager().setStatus("");
        }

        public void mousePressed(MouseEvent e) {
        }

        public void mouseReleased(MouseEvent e) {
        }

        public void mouseDragged(MouseEvent e) {
            hint(e);
        }

        public void mouseMoved(MouseEvent e) {
            hint(e);
        }

        private void hint(MouseEvent e) {
            Object o = e.getSource();
            if (!(o instanceof JMenuItem)) return;
            // The status line is cleared first so an item without a hint does not keep showing the
            // previous item's hint.
            _ide.getWindowManager().setStatus("");

            String hint = ((JMenuItem)o).getToolTipText();
            if (hint == null) return;

            _ide.getWindowManager().setStatus(hint);
        }
    }

    /**
     * Builds a menu from the "Menu<name>" text and the whitespace-separated token list
     * "Menu<name>Items". "-" inserts a separator and any other token becomes item "Menu" + name +
     * token, built through createMenuItem. Tokens containing "ExtraSettings" are skipped unless
     * extraSettings is set. Returns null when the menu text or its item list is missing.
     */
    private JMenu createMenu(String name, DummyMenuHook dummy) {
        String text = _ide.getResource("Menu" + name);
        char mnemonic;
        try {
            mnemonic = Util.getMnemonic(text);
        }
        catch (NullPointerException x) {
            Util.sayln("can't find menu " + name);
            return null;
        }
        text = Util.stripMnemonic(text);

        JMenu menu = new JMenu(text);
        // A menu whose resource text is empty is still built, with its items, but hidden.
        if (text.length() == 0)
            menu.setVisible(false);
        if (mnemonic != 0)
            menu.setMnemonic(mnemonic);

        String items = getResource("Menu" + name + "Items");
        // The menu object made above is discarded when there is no item list.
        if (items == null) return null;

        StringTokenizer t = new StringTokenizer(items);
        boolean extraSettings = _ide.inRIMMode();

        while (t.hasMoreTokens()) {
            String tok = t.nextToken();
            if (!extraSettings && tok.indexOf("ExtraSettings") != -1)
                continue;
            
            if (tok.equals("-")) { 
                menu.addSeparator();
                continue;
            }

            JMenuItem item = createMenuItem("Menu" + name + tok, dummy);
            menu.add(item);
        }

        // Dummy builds hand the menu to the hook and skip registration and listeners.
        if (dummy != null) {
            dummy.created(null, menu, name);
            return menu;
        }

        _menuItems.put("Menu" + name, menu);
        menu.addMenuListener(new MyMenuListener());

        // Records how many resource items these two menus start with, so the dynamic entries added
        // later can be removed without touching them.
        if (name.equals("Window"))
            _initialWindowMenuSize = menu.getItemCount();

        if (name.equals("BuildConfiguration"))
            _initialBuildConfigMenuSize = menu.getItemCount();

        return menu;
    }

    /**
     * Replaces the _nullAction placeholder for name; a null enabler means the item is always
     * enabled. The item itself must come from the resources, since no item is created here.
     */
    void newMenuItem(String name, MenuAction action, MenuEnabler enable) {
        _menuActions.put(name, action);
        _menuEnablers.put(name, enable);
    }

    /**
     * Same as newMenuItem, but invoking the item does not schedule updateLater.
     */
    void newDelayedMenuItem(String name, MenuAction action, MenuEnabler enable) {
        newMenuItem(name, action, enable);
        _menuDelayedUpdate.put(name, name);
    }

    /**
     * Attaches the debugger to the named port or device.
     */
    class MenuDebugAttachDeviceAction extends MenuAction {
        String _name;

        MenuDebugAttachDeviceAction(String name) {
            _name = name;
        }

        void doit() throws IDEError {
            _ide.menuDebugAttach(_name);
        }
    }

    /**
     * Enabled state of one device entry, decided by the IDE for that device name.
     */
    class MenuDebugAttachDeviceEnabler implements MenuEnabler {
        String _name;

        MenuDebugAttachDeviceEnabler(String name) {
            _name = name;
        }

        public boolean checkEnabled() {
            return _ide.enableMenuDebugAttach(_name);
        }
    }


    /**
     * Rebuilds the device submenu from the serial ports and then the attached USB devices, each
     * bound under its own name to an attach action and enabler. Returns the single device name
     * when exactly one device was found, otherwise null. Example: only "COM1" returns "COM1";
     * "COM1" plus one USB device returns null; no devices also returns null.
     */
    String populateDeviceMenu() {
        String deviceName = null;
        boolean multipleDevices = false;

        JMenu menu = (JMenu)getMenu("MenuDebugAttachDevice");
        // Removes everything, always at index 0 because each removal shifts the rest down; unlike
        // the Window menu, this submenu has no resource items to keep.
        for (int i = 0, end = menu.getItemCount(); i < end; i++) {
            JMenuItem item = menu.getItem(0);
            String oldName = (String)_menuNames.get(item);
            _menuNames.remove(item);
            menu.remove(item);
        }
        
        Vector list = TransportSerial.getComPortNames();
        for (int i = 0; i < list.size(); i++) {
            String name = (String)list.elementAt(i); 
            JMenuItem item = new JMenuItem(name);

            _menuNames.put(item, name);
            // A second device of either kind sets multipleDevices, which makes the method return
            // null.
            if(deviceName != null) {
                multipleDevices = true;
            }
            deviceName = name;
            _menuActions.put(name, new MenuDebugAttachDeviceAction(name));
            _menuEnablers.put(name, new MenuDebugAttachDeviceEnabler(name));
            item.addActionListener(_menuActionListener);

            // For a four-character port name the fourth character becomes both the mnemonic and a
            // control+shift accelerator, e.g. a name such as "COM3" gets '3' and "control shift
            // 3".
            if (name.length() == 4) {
                char ch = name.charAt(3);
                item.setMnemonic(ch);
                item.setAccelerator(KeyStroke.getKeyStroke("control shift " + ch));
            }

            menu.add(item);
        }

        boolean hasSetUSB = false;
        Vector aList = TransportUSB.getAttachedDevices(_ide);

        int length = aList.size();
        for (int i = 0; i < length; i++) {
            String name = (String)aList.elementAt(i);
            if(deviceName != null) {
                multipleDevices = true;
            }
            deviceName = name;
            JMenuItem item = new JMenuItem(name);
            _menuNames.put(item, name);
            _menuActions.put(name, new MenuDebugAttachDeviceAction(name));
            _menuEnablers.put(name, new MenuDebugAttachDeviceEnabler(name));
            item.addActionListener(_menuActionListener);

            // Only the first USB device gets the mnemonic from the "MenuDebugAttachDeviceUSB"
            // resource and a control+shift accelerator on that key; later USB devices get neither.
            if(hasSetUSB == false) {
                char hk = Util.getMnemonic(_ide.getResource("MenuDebugAttachDeviceUSB"));
                item.setMnemonic(hk);
                item.setAccelerator(KeyStroke.getKeyStroke("control shift " + hk));
                hasSetUSB = true;
            }
            menu.add(item);
        }

        return multipleDevices ? null : deviceName;
        
    }
    
    /**
     * Repopulates the device submenu each time it opens, so it shows the ports and devices present
     * at that moment.
     */
    class MenuDebugAttachDevice implements MenuListener {
        public void menuCanceled(MenuEvent e) {}
        public void menuDeselected(MenuEvent e) {}
        public void menuSelected(MenuEvent e) {
            populateDeviceMenu();
        }
    }


    /**
     * The device submenu must already exist in _menuItems; each call adds one more listener, and
     * each listener repopulates the submenu on open.
     */
    void resetComPortMenu() {
        JMenu menu = (JMenu)getMenu("MenuDebugAttachDevice");
        menu.addMenuListener(new MenuDebugAttachDevice());

    }

    /**
     * The real build: registers items, actions, enablers and hooks, and loads the saved recent
     * lists.
     */
    JMenuBar createMenuBar() {
        return createMenuBar(null);
    }

    /**
     * Top-level menu names come from the whitespace-separated "Menu" resource. In dummy mode only
     * the Swing tree is built and handed to the hook; everything after that point (actions,
     * enablers, hooks, view items and recent lists) is set up only for the real build.
     */
    JMenuBar createMenuBar(DummyMenuHook dummy) {
        StringTokenizer t = new StringTokenizer(_ide.getResource("Menu"));
        JMenuBar menuBar = new JMenuBar();
        while (t.hasMoreTokens()) {
            String tok = t.nextToken();
            JMenu menu = createMenu(tok, dummy);
            if (dummy == null)
                _ide.getHelp().setID(menu, "menu", tok);
            menuBar.add(menu);
        }

        // Drops the look-and-feel action map of the bar, so the bar's default key actions no
        // longer run.
        SwingUtilities.replaceUIActionMap(menuBar, null);
    
        if (dummy != null) return menuBar;

        // Each name below must match an item created from the resources as "Menu" + menu + token;
        // a name with no such item still gets an action, reachable only through runMenuItem or a
        // toolbar button.
        newMenuItem("MenuEditCut", new MenuAction() {
                void doit() throws IDEError {
                    _ide.menuEditCut();
                }
            }, new MenuEnabler() {
                public boolean checkEnabled() {
                    return _ide.enableMenuEditCut();
                }
            });
    
        newMenuItem("MenuEditCopy", new MenuAction() {
                void doit() throws IDEError {
                    _ide.menuEditCopy();
                }
            }, new MenuEnabler() {
                public boolean checkEnabled() {
                    return _ide.enableMenuEditCopy();
                }
            });

        newMenuItem("MenuEditPaste", new MenuAction() {
                void doit() throws IDEError {
                    _ide.menuEditPaste();
                }
            }, new MenuEnabler() {
                public boolean checkEnabled() {
                    return _ide.enableMenuEditPaste();
                }
            });

        newMenuItem("MenuEditUndo", new MenuAction() {
                void doit() throws IDEError {
                    _ide.menuEditUndo();
                }
            }, new MenuEnabler() {
                public boolean checkEnabled() {
                    return _ide.enableMenuEditUndo();
                }
            });

        newMenuItem("MenuEditRedo", new MenuAction() {
                void doit() throws IDEError {
                    _ide.menuEditRedo();
                }
            }, new MenuEnabler() {
                public boolean checkEnabled() {
                    return _ide.enableMenuEditRedo();
                }
            });

        newMenuItem("MenuBuildStopBuild", new MenuAction() {
                void doit() throws IDEError {
                    _ide.menuBuildStopBuild();
                }
            }, new MenuEnabler() {
                public boolean checkEnabled() {
                    return _ide.enableMenuBuildStopBuild();
                }
            });

        // The configuration submenu gets an enabler but no action, so MyMenuListener can disable
        // the whole submenu while leaving its entries to resetBuildConfigurationMenu.
        _menuEnablers.put("MenuBuildConfiguration", new MenuEnabler() {
            public boolean checkEnabled() {
                return _ide.enableMenuBuildConfiguration();
            }
        });

        newMenuItem("MenuBuildConfigurationEdit", new MenuAction() {
                void doit() throws IDEError {
                    _ide.menuBuildConfigurationEdit();
                }
            }, new MenuEnabler() {
                public boolean checkEnabled() {
                    return _ide.enableMenuBuildConfigurationEdit();
                }
            });

        newMenuItem("MenuBuildGenerate", new MenuAction() {
                void doit() throws IDEError {
                    _ide.menuBuildGenerate();
                }
            }, new MenuEnabler() {
                public boolean checkEnabled() {
                    return _ide.enableMenuBuildGenerate();
                }
            });

        newMenuItem("MenuBuildSigTool", new MenuAction() {
                void doit() throws IDEError {
                    _ide.menuBuildSigTool();
                }
            }, new MenuEnabler() {
                public boolean checkEnabled() {
                    return _ide.enableMenuBuildSigTool();
                }
            });

        // Shares the Build enabler, so it is enabled exactly when the normal Build item is.
        newMenuItem("MenuBuildExtraSettingsBuildIgnore", new MenuAction() {
                void doit() throws IDEError {
                    _ide.menuBuildBuildIgnore();
                }
            }, new MenuEnabler() {
                public boolean checkEnabled() {
                    return _ide.enableMenuBuildBuild();
                }
            });
 
        newMenuItem("MenuBuildBuild", new MenuAction() {
                void doit() throws IDEError {
                    _ide.menuBuildBuild();
                }
            }, new MenuEnabler() {
                public boolean checkEnabled() {
                    return _ide.enableMenuBuildBuild();
                }
            });
    
        newMenuItem("MenuBuildClean", new MenuAction() {
                void doit() throws IDEError {
                    _ide.menuBuildClean();
                }
            }, new MenuEnabler() {
                public boolean checkEnabled() {
                    return _ide.enableMenuBuildClean();
                }
            });

        newMenuItem("MenuBuildBuildAll", new MenuAction() {
                void doit() throws IDEError {
                    _ide.menuBuildBuildAll();
                }
            }, new MenuEnabler() {
                public boolean checkEnabled() {
                    return _ide.enableMenuBuildBuildAll();
                }
            });
    
        newMenuItem("MenuBuildCleanAll", new MenuAction() {
                void doit() throws IDEError {
                    _ide.menuBuildCleanAll();
                }
            }, new MenuEnabler() {
                public boolean checkEnabled() {
                    return _ide.enableMenuBuildCleanAll();
                }
            });
    
        newMenuItem("MenuBuildBuildSelected", new MenuAction() {
                void doit() throws IDEError {
                    _ide.menuBuildBuildSelected();
                }
            }, new MenuEnabler() {
                public boolean checkEnabled() {
                    return _ide.enableMenuBuildBuildSelected();
                }
            });
    
        newMenuItem("MenuBuildCleanSelected", new MenuAction() {
                void doit() throws IDEError {
                    _ide.menuBuildCleanSelected();
                }
            }, new MenuEnabler() {
                public boolean checkEnabled() {
                    return _ide.enableMenuBuildCleanSelected();
                }
            });

        newMenuItem("MenuProjectSetActive", new MenuAction() {
                void doit() throws IDEError {
                    _ide.menuProjectSetActive();
                }
            }, new MenuEnabler() {
                public boolean checkEnabled() {
                    return _ide.enableMenuProjectSetActive();
                }
            });

        newMenuItem("MenuProjectAddFile", new MenuAction() {
                void doit() throws IDEError {
                    _ide.menuProjectAddFile();
                }
            }, new MenuEnabler() {
                public boolean checkEnabled() {
                    return _ide.enableMenuProjectAddFile();
                }
            });

        newMenuItem("MenuProjectNewFile", new MenuAction() {
                void doit() throws IDEError {
                    _ide.menuProjectNewFile();
                }
            }, new MenuEnabler() {
                public boolean checkEnabled() {
                    return _ide.enableMenuProjectNewFile();
                }
            });

        newMenuItem("MenuProjectDependencies", new MenuAction() {
                void doit() throws IDEError {
                    _ide.menuProjectDependencies();
                }
            }, new MenuEnabler() {
                public boolean checkEnabled() {
                    return _ide.enableMenuProjectDependencies();
                }
            });

        newMenuItem("MenuProjectAddProject", new MenuAction() {
                void doit() throws IDEError {
                    _ide.menuProjectAddProject();
                }
            }, new MenuEnabler() {
                public boolean checkEnabled() {
                    return _ide.enableMenuProjectAddProject();
                }
            });

        newMenuItem("MenuProjectNewProject", new MenuAction() {
            void doit() throws IDEError {
                _ide.menuProjectNewProject();
            }
        }, new MenuEnabler() {
            public boolean checkEnabled() {
                return _ide.enableMenuProjectNewProject();
            }
        });

        newMenuItem("MenuProjectGenerateALX", new MenuAction() {
            void doit() throws IDEError {
                _ide.menuProjectGenerateAlx();
            }
        }, new MenuEnabler() {
            public boolean checkEnabled() {
                return _ide.enableMenuProjectGenerateAlx();
            }
        });

        newMenuItem("MenuWindowNextFile", new MenuAction() {
                void doit() throws IDEError {
                    _ide.menuWindowNextFile();
                }
            }, new MenuEnabler() {
                public boolean checkEnabled() {
                    return _ide.enableMenuWindowNextFile();
                }
            });
    
        newMenuItem("MenuWindowPreviousFile", new MenuAction() {
                void doit() throws IDEError {
                    _ide.menuWindowPreviousFile();
                }
            }, new MenuEnabler() {
                public boolean checkEnabled() {
                    return _ide.enableMenuWindowPreviousFile();
                }
            });
    
        newMenuItem("MenuWindowToFile", new MenuAction() {
                void doit() throws IDEError {
                    _ide.menuWindowToFile();
                }
            }, new MenuEnabler() {
                public boolean checkEnabled() {
                    return _ide.enableMenuWindowToFile();
                }
            });
    
        newMenuItem("MenuWindowToClipboard", new MenuAction() {
                void doit() throws IDEError {
                    _ide.menuWindowToClipboard();
                }
            }, new MenuEnabler() {
                public boolean checkEnabled() {
                    return _ide.enableMenuWindowToClipboard();
                }
            });
    
        newMenuItem("MenuWindowClose", new MenuAction() {
                void doit() throws IDEError {
                    _ide.menuWindowClose();
                }
            }, new MenuEnabler() {
                public boolean checkEnabled() {
                    return _ide.enableMenuWindowClose();
                }
            });
    
        newMenuItem("MenuWindowCloseOutput", new MenuAction() {
                void doit() throws IDEError {
                    _ide.menuWindowCloseOutput();
                }
            }, new MenuEnabler() {
                public boolean checkEnabled() {
                    return _ide.enableMenuWindowCloseOutput();
                }
            });

        newMenuItem("MenuWindowShowPopup", new MenuAction() {
                void doit() throws IDEError {
                    _ide.menuWindowShowPopup();
                }
            }, new MenuEnabler() {
                public boolean checkEnabled() {
                    return _ide.enableMenuWindowShowPopup();
                }
            });
    
        newMenuItem("MenuWindowTile", new MenuAction() {
                void doit() throws IDEError {
                    _ide.menuWindowTile();
                }
            }, new MenuEnabler() {
                public boolean checkEnabled() {
                    return _ide.enableMenuWindowTile();
                }
            });
    
        newMenuItem("MenuWindowTileVertical", new MenuAction() {
                void doit() throws IDEError {
                    _ide.menuWindowTileVertical();
                }
            }, new MenuEnabler() {
                public boolean checkEnabled() {
                    return _ide.enableMenuWindowTileVertical();
                }
            });
    
        newMenuItem("MenuWindowTileHorizontal", new MenuAction() {
                void doit() throws IDEError {
                    _ide.menuWindowTileHorizontal();
                }
            }, new MenuEnabler() {
                public boolean checkEnabled() {
                    return _ide.enableMenuWindowTileHorizontal();
                }
            });
    
        newMenuItem("MenuWindowCascade", new MenuAction() {
                void doit() throws IDEError {
                    _ide.menuWindowCascade();
                }
            }, new MenuEnabler() {
                public boolean checkEnabled() {
                    return _ide.enableMenuWindowCascade();
                }
            });
    
        newMenuItem("MenuFileNew", new MenuAction() {
                void doit() throws IDEError {
                    _ide.menuFileNew();
                }
            }, new MenuEnabler() {
                public boolean checkEnabled() {
                    return _ide.enableMenuFileNew();
                }
            });
    
        newMenuItem("MenuFileSave", new MenuAction() {
                void doit() throws IDEError {
                    _ide.menuFileSave();
                }
            }, new MenuEnabler() {
                public boolean checkEnabled() {
                    return _ide.enableMenuFileSave();
                }
            });
    
        newMenuItem("MenuFileSaveAs", new MenuAction() {
                void doit() throws IDEError {
                    _ide.menuFileSaveAs();
                }
            }, new MenuEnabler() {
                public boolean checkEnabled() {
                    return _ide.enableMenuFileSaveAs();
                }
            });

        // The constant-true enablers below keep these items, and any toolbar button mapped to
        // them, always enabled.
        newMenuItem("MenuFileSaveAll", new MenuAction() {
                void doit() throws IDEError {
                    _ide.menuFileSaveAll();
                }
            }, new MenuEnabler() {
                public boolean checkEnabled() {
                    return true;
                }
            });
    
        newMenuItem("MenuFileOpen", new MenuAction() {
                void doit() throws IDEError {
                    _ide.menuFileOpen();
                }
            }, new MenuEnabler() {
                public boolean checkEnabled() {
                    return true;
                }
            });
    
        newMenuItem("MenuFileClose", new MenuAction() {
                void doit() throws IDEError {
                    _ide.menuFileClose();
                }
            }, new MenuEnabler() {
                public boolean checkEnabled() {
                    return _ide.enableMenuFileClose();
                }
            });
    
        newMenuItem("MenuFileCloseAll", new MenuAction() {
                void doit() throws IDEError {
                    _ide.menuFileCloseAll();
                }
            }, new MenuEnabler() {
                public boolean checkEnabled() {
                    return _ide.enableMenuFileCloseAll();
                }
            });
    
        newMenuItem("MenuFileOpenWorkspace", new MenuAction() {
                void doit() throws IDEError {
                    _ide.menuFileOpenWorkspace();
                }
            }, new MenuEnabler() {
                public boolean checkEnabled() {
                    return true;
                }
            });
    
        newMenuItem("MenuFileCloseWorkspace", new MenuAction() {
                void doit() throws IDEError {
                    _ide.menuFileCloseWorkspace();
                }
            }, new MenuEnabler() {
                public boolean checkEnabled() {
                    return _ide.enableMenuFileCloseWorkspace();
                }
            });
    
        newMenuItem("MenuFileSaveWorkspace", new MenuAction() {
                void doit() throws IDEError {
                    _ide.menuFileSaveWorkspace();
                }
            }, new MenuEnabler() {
                public boolean checkEnabled() {
                    return _ide.enableMenuFileSaveWorkspace();
                }
            });

        newMenuItem("MenuFileEraseFilesystem", new MenuAction() {
                void doit() throws IDEError {
                    _ide.menuFileEraseFilesystem();
                }
            }, new MenuEnabler() {
                public boolean checkEnabled() {
                    return _ide.enableMenuFileEraseFilesystem();
                }
            });
    
        newMenuItem("MenuFileEraseNvStore", new MenuAction() {
                void doit() throws IDEError {
                    _ide.menuFileEraseNvStore();
                }
            }, new MenuEnabler() {
                public boolean checkEnabled() {
                    return _ide.enableMenuFileEraseNvStore();
                }
            });
    
        newMenuItem("MenuFileNewWorkspace", new MenuAction() {
                void doit() throws IDEError {
                    _ide.menuFileNewWorkspace();
                }
            }, new MenuEnabler() {
                public boolean checkEnabled() {
                    return true;
                }
            });
    
        newMenuItem("MenuFileExit", new MenuAction() {
                void doit() throws IDEError {
                    _ide.menuFileExit();
                }
            }, new MenuEnabler() {
                public boolean checkEnabled() {
                    return true;
                }
            });

        newMenuItem("MenuHelpAbout", new MenuAction() {
                void doit() throws IDEError {
                    _ide.menuHelpAbout();
                }
            }, new MenuEnabler() {
                public boolean checkEnabled() {
                    return true;
                }
            });
    
        newMenuItem("MenuHelpIDE", new MenuAction() {
                void doit() throws IDEError {
                    _ide.menuHelpIDE();
                }
            }, new MenuEnabler() {
                public boolean checkEnabled() {
                    return true;
                }
            });
    
        newMenuItem("MenuHelpAPI", new MenuAction() {
                void doit() throws IDEError {
                    _ide.menuHelpAPI();
                }
            }, new MenuEnabler() {
                public boolean checkEnabled() {
                    return true;
                }
            });
    
        newMenuItem("MenuDebugBreakNow", new MenuAction() {
                void doit() throws IDEError {
                    _ide.menuDebugBreakNow();
                }
            }, new MenuEnabler() {
                public boolean checkEnabled() {
                    return _ide.enableMenuDebugBreakNow();
                }
            });
    
        // The debugger run and step items below use newDelayedMenuItem, so invoking them does not
        // schedule updateLater.
        newDelayedMenuItem("MenuDebugGo", new MenuAction() {
                void doit() throws IDEError {
                    _ide.menuDebugGo();
                }
            }, new MenuEnabler() {
                public boolean checkEnabled() {
                    return _ide.enableMenuDebugGo();
                }
            });
    
        newDelayedMenuItem("MenuDebugExtraSettingsGoIgnore", new MenuAction() {
                void doit() throws IDEError {
                    _ide.menuDebugGoIgnore();
                }
            }, new MenuEnabler() {
                public boolean checkEnabled() {
                    return _ide.enableMenuDebugGo();
                }
            });
        
        newDelayedMenuItem("MenuBuildBuildAllAndRun", new MenuAction() {
                void doit() throws IDEError {
                    _ide.menuBuildBuildAllAndRun();
                }
            }, new MenuEnabler() {
                public boolean checkEnabled() {
                    return _ide.enableMenuBuildBuildAllAndRun();
                }
            });
    
        newMenuItem("MenuDebugStop", new MenuAction() {
                void doit() throws IDEError {
                    _ide.menuDebugStop();
                }
            }, new MenuEnabler() {
                public boolean checkEnabled() {
                    return _ide.enableMenuDebugStop();
                }
            });
    
        newMenuItem("MenuDebugGetDebugInfo", new MenuAction() {
                void doit() throws IDEError {
                    _ide.menuDebugGetDebugInfo();
                }
            }, new MenuEnabler() {
                public boolean checkEnabled() {
                    return _ide.enableMenuDebugGetDebugInfo();
                }
            });
    
        newDelayedMenuItem("MenuDebugContinue", new MenuAction() {
                void doit() throws IDEError {
                    _ide.menuDebugContinue();
                }
            }, new MenuEnabler() {
                public boolean checkEnabled() {
                    return _ide.enableMenuDebugContinue();
                }
            });
    
        newDelayedMenuItem("MenuDebugOver", new MenuAction() {
                void doit() throws IDEError {
                    _ide.menuDebugOver();
                }
            }, new MenuEnabler() {
                public boolean checkEnabled() {
                    return _ide.enableMenuDebugOver();
                }
            });
    
        newDelayedMenuItem("MenuDebugInto", new MenuAction() {
                void doit() throws IDEError {
                    _ide.menuDebugInto();
                }
            }, new MenuEnabler() {
                public boolean checkEnabled() {
                    return _ide.enableMenuDebugInto();
                }
            });

        newDelayedMenuItem("MenuDebugOut", new MenuAction() {
                void doit() throws IDEError {
                    _ide.menuDebugOut();
                }
            }, new MenuEnabler() {
                public boolean checkEnabled() {
                    return _ide.enableMenuDebugOut();
                }
            });

        newDelayedMenuItem("MenuDebugRunToCursor", new MenuAction() {
                void doit() throws IDEError {
                    _ide.menuDebugRunToCursor();
                }
            }, new MenuEnabler() {
                public boolean checkEnabled() {
                    return _ide.enableMenuDebugRunToCursor();
                }
            });

        newMenuItem("MenuDebugSetNext", new MenuAction() {
                void doit() throws IDEError {
                    _ide.menuDebugSetNext();
                }
            }, new MenuEnabler() {
                public boolean checkEnabled() {
                    return _ide.enableMenuDebugSetNext();
                }
            });
    
        newMenuItem("MenuEditOptions", new MenuAction() {
                void doit() throws IDEError {
                    _ide.menuEditOptions();
                }
            }, new MenuEnabler() {
                public boolean checkEnabled() {
                    return true;
                }
            });
    
        newMenuItem("MenuEditToggleView", new MenuAction() {
                void doit() throws IDEError {
                    _ide.menuEditToggleView();
                }
            }, new MenuEnabler() {
                public boolean checkEnabled() {
                    return _ide.enableMenuEditToggleView();
                }
            });
    
        newMenuItem("MenuEditBookmarks", new MenuAction() {
                void doit() throws IDEError {
                    _ide.menuEditBookmarks();
                }
            }, new MenuEnabler() {
                public boolean checkEnabled() {
                    return true;
                }
            });
    
        newMenuItem("MenuEditAddBookmark", new MenuAction() {
                void doit() throws IDEError {
                    _ide.menuEditToggleBookmark();
                }
            }, new MenuEnabler() {
                public boolean checkEnabled() {
                    return _ide.enableMenuEditToggleBookmark();
                }
            });

        // Retitles the bookmark item on each open or close: the remove text when the IDE reports a
        // bookmark that can be deleted, otherwise the add text. Only the text changes; the action
        // remains menuEditToggleBookmark.
        _menuHooks.put("MenuEditAddBookmark", new MenuHook() {
                public void hookRoutine(JMenuItem item) {
                    String text;
                    if (_ide.canDeleteBookmark())
                        text = "MenuEditRemoveBookmark";
                    else
                        text = "MenuEditAddBookmark";
    
                    // The mnemonic marker is stripped from the resource text, but the mnemonic
                    // itself is not changed.
                    item.setText(Util.stripMnemonic(_ide.getResource(text)));
                }
            });

        newMenuItem("MenuEditNextBookmark", new MenuAction() {
                void doit() throws IDEError {
                    _ide.menuEditNextBookmark();
                }
            }, new MenuEnabler() {
                public boolean checkEnabled() {
                    return _ide.enableMenuEditNextBookmark();
                }
            });

        newMenuItem("MenuEditReturnToLastLocation",
                new MenuAction() {
                void doit() throws IDEError {
                    _ide.menuEditReturnToLastLocation();
                }
            }, new MenuEnabler() {
                public boolean checkEnabled() {
                    return _ide.enableMenuEditReturnToLastLocation();
                }
            });

        newMenuItem("MenuDebugUp", new MenuAction() {
                void doit() throws IDEError {
                    _ide.menuDebugUp();
                }
            }, new MenuEnabler() {
                public boolean checkEnabled() {
                    return _ide.enableMenuDebugUp();
                }
            });
    
        newMenuItem("MenuDebugDown", new MenuAction() {
                void doit() throws IDEError {
                    _ide.menuDebugDown();
                }
            }, new MenuEnabler() {
                public boolean checkEnabled() {
                    return _ide.enableMenuDebugDown();
                }
            });
    
        newMenuItem("MenuDebugGC", new MenuAction() {
                void doit() throws IDEError {
                    _ide.menuDebugGC();
                }
            }, new MenuEnabler() {
                public boolean checkEnabled() {
                    return _ide.enableMenuDebugGC();
                }
            });
        
        newMenuItem("MenuDebugHome", new MenuAction() {
                void doit() throws IDEError {
                    _ide.menuDebugHome();
                }
            }, new MenuEnabler() {
                public boolean checkEnabled() {
                    return _ide.enableMenuDebugHome();
                }
            });
    
        newMenuItem("MenuEditGoto", new MenuAction() {
                void doit() throws IDEError {
                    _ide.menuEditGoto();
                }
            }, new MenuEnabler() {
                public boolean checkEnabled() {
                    return _ide.enableMenuEditGoto();
                }
            });
    
        newMenuItem("MenuEditFind", new MenuAction() {
                void doit() throws IDEError {
                    _ide.menuEditFind();
                }
            }, new MenuEnabler() {
                public boolean checkEnabled() {
                    return _ide.enableMenuEditFind();
                }
            });
    
        newMenuItem("MenuEditNext", new MenuAction() {
                void doit() throws IDEError {
                    _ide.menuEditNext();
                }
            }, new MenuEnabler() {
                public boolean checkEnabled() {
                    return _ide.enableMenuEditNext();
                }
            });
    
        newMenuItem("MenuEditPrevious", new MenuAction() {
                void doit() throws IDEError {
                    _ide.menuEditPrevious();
                }
            }, new MenuEnabler() {
                public boolean checkEnabled() {
                    return _ide.enableMenuEditPrevious();
                }
            });
    
        newMenuItem("MenuEditFindInFiles", new MenuAction() {
                void doit() throws IDEError {
                    _ide.menuEditFindInFiles();
                }
            }, new MenuEnabler() {
                public boolean checkEnabled() {
                    return true;
                }
            });

        // Shows the stop text while a find-in-files search is running and the normal text
        // otherwise; the item's action is the same in both cases.
        _menuHooks.put("MenuEditFindInFiles", new MenuHook() {
                public void hookRoutine(JMenuItem item) {
                    String text;

                    if (_ide.isFindInFilesSearching())
                        text = "MenuEditStopFindInFiles";
                    else
                        text = "MenuEditFindInFiles";
    
                    item.setText(Util.stripMnemonic(_ide.getResource(text)));
                }
            });

        newMenuItem("MenuEditReplace", new MenuAction() {
                void doit() throws IDEError {
                    _ide.menuEditReplace();
                }
            }, new MenuEnabler() {
                public boolean checkEnabled() {
                    return _ide.enableMenuEditReplace();
                }
            });
    
        newMenuItem("MenuEditNextMessage", new MenuAction() {
                void doit() throws IDEError {
                    _ide.menuEditNextMessage();
                }
            }, new MenuEnabler() {
                public boolean checkEnabled() {
                    return _ide.enableMenuEditNextMessage();
                }
            });
    
        newMenuItem("MenuEditPreviousMessage", new MenuAction() {
                void doit() throws IDEError {
                    _ide.menuEditPreviousMessage();
                }
            }, new MenuEnabler() {
                public boolean checkEnabled() {
                    return _ide.enableMenuEditPreviousMessage();
                }
            });
    
        // The simulator entry attaches by the fixed name "tcp/ip" through the same IDE methods as
        // the device entries.
        newMenuItem("MenuDebugAttachSimulator", new MenuAction() {
                void doit() throws IDEError {
                    _ide.menuDebugAttach("tcp/ip");
                }
            }, new MenuEnabler() {
                public boolean checkEnabled() {
                    return _ide.enableMenuDebugAttach("tcp/ip");
                }
            });

        // Placed after the menus are built, since it looks up the device submenu by name.
        resetComPortMenu();
    
        newMenuItem("MenuDebugBreakAtCursor", new MenuAction() {
                void doit() throws IDEError {
                    _ide.menuDebugBreakAtCursor();
                }
            }, new MenuEnabler() {
                public boolean checkEnabled() {
                    return _ide.enableMenuDebugBreakAtCursor();
                }
            });

        _menuHooks.put("MenuDebugBreakAtCursor", new MenuHook() {
                public void hookRoutine(JMenuItem item) {
                    try {
                        // 0 means there is no breakpoint at the cursor
                        switch (_ide.findBreakTypeAtCursor()) {
                        // Cases 1 and 2 both show the clear text; any other value, or an IDEError,
                        // leaves the text as it was.
                        case 0:
                            item.setText(Util.stripMnemonic(
                                 _ide.getResource("MenuDebugBreakSetAtCursor")));
                            break;
    
                        case 1:
                        case 2:
                            item.setText(Util.stripMnemonic(
                                 _ide.getResource("MenuDebugBreakClearAtCursor")));
                            break;
                        }
                    }
                    catch (IDEError idee) {
                    }
                }
            });
    
        newMenuItem("MenuDebugBreakEnableAtCursor", new MenuAction() {
                void doit() throws IDEError {
                    _ide.menuDebugBreakEnableAtCursor();
                }
            }, new MenuEnabler() {
                public boolean checkEnabled() {
                    return _ide.enableMenuDebugBreakEnableAtCursor();
                }
            });

        _menuHooks.put("MenuDebugBreakEnableAtCursor", new MenuHook() {
                public void hookRoutine(JMenuItem item) {
                    try {
                        // Cases 0 and 1 show the enable text and case 2 the disable text; other
                        // values and IDEError leave the text unchanged.
                        switch (_ide.findBreakTypeAtCursor()) {
                        case 0:
                            item.setText(Util.stripMnemonic(_ide.getResource("MenuDebugBreakEnableAtCursor")));
                            break;
                        case 1:
                            item.setText(Util.stripMnemonic(_ide.getResource("MenuDebugBreakEnableAtCursor")));
                            break;
                        case 2:
                            item.setText(Util.stripMnemonic(_ide.getResource("MenuDebugBreakDisableAtCursor")));
                            break;
                        }
                    }
                    catch (IDEError idee) {
                    }
                }
            });

        newMenuItem("MenuDebugBreakDeleteAll", new MenuAction() {
                void doit() throws IDEError {
                    _ide.menuDebugBreakDeleteAll();
                }
            }, new MenuEnabler() {
                public boolean checkEnabled() {
                    return _ide.enableMenuDebugBreakDeleteAll();
                }
            });

        newMenuItem("MenuDebugBreakEnableAll", new MenuAction() {
                void doit() throws IDEError {
                    _ide.menuDebugBreakEnableAll();
                }
            }, new MenuEnabler() {
                public boolean checkEnabled() {
                    return _ide.enableMenuDebugBreakEnableAll();
                }
            });

        newMenuItem("MenuDebugBreakDisableAll", new MenuAction() {
            void doit() throws IDEError {
                _ide.menuDebugBreakDisableAll();
            }
        }, new MenuEnabler() {
            public boolean checkEnabled() {
                return _ide.enableMenuDebugBreakDisableAll();
            }
        });

        // Several break-on items share menuBreakOnXXX and an always-true enabler; only
        // BreakOnThrow and BreakOnCreation have their own methods.
        newMenuItem("MenuDebugBreakOnStartup", new MenuAction() {
                void doit() throws IDEError {
                    _ide.menuDebugBreakOnXXX();
                }
            }, new MenuEnabler() {
                public boolean checkEnabled() {
                    return true;
                }
            });

        newMenuItem("MenuDebugBreakOnThrow", new MenuAction() {
            void doit() throws IDEError {
                    _ide.menuDebugBreakOnThrow();
                }
            }, new MenuEnabler() {
                public boolean checkEnabled() {
                    return _ide.enableMenuDebugBreakOnThrow();
                }
            });

        newMenuItem("MenuDebugBreakOnException", new MenuAction() {
                void doit() throws IDEError {
                    _ide.menuDebugBreakOnXXX();
                }
            }, new MenuEnabler() {
                public boolean checkEnabled() {
                    return true;
                }
            });

        newMenuItem("MenuDebugBreakOnNew", new MenuAction() {
                void doit() throws IDEError {
                    _ide.menuDebugBreakOnXXX();
                }
            }, new MenuEnabler() {
                public boolean checkEnabled() {
                    return true;
                }
            });

        newMenuItem("MenuDebugBreakOnCreation", new MenuAction() {
                void doit() throws IDEError {
                    _ide.menuDebugBreakOnCreation();
                }
            }, new MenuEnabler() {
                public boolean checkEnabled() {
                    return _ide.enableMenuDebugBreakOnCreation();
                }
            });

        newMenuItem("MenuDebugBreakExtraSettingsOnModuleLoad", new MenuAction() {
                void doit() throws IDEError {
                    _ide.menuDebugBreakOnXXX();
                }
            }, new MenuEnabler() {
                public boolean checkEnabled() {
                    return true;
                }
            });

        newMenuItem("MenuDebugBreakBeforeGC", new MenuAction() {
                void doit() throws IDEError {
                    _ide.menuDebugBreakOnXXX();
                }
            }, new MenuEnabler() {
                public boolean checkEnabled() {
                    return true;
                }
            });

        newMenuItem("MenuDebugBreakAfterGC", new MenuAction() {
                void doit() throws IDEError {
                    _ide.menuDebugBreakOnXXX();
                }
            }, new MenuEnabler() {
                public boolean checkEnabled() {
                    return true;
                }
            });

        // Each window known to the window manager gets a "MenuView<name>" action and enabler,
        // marked delayed, even when the resources define no such item.
        Vector windows = _ide.getWindowManager().getWindowNames();
        Vector hideWindows = _ide.getWindowManager().getHideWindowNames();
        for (int i = 0; i < windows.size(); i++) {
            String windowName = windows.elementAt(i).toString();
            String name = "MenuView" + windowName;
            _menuActions.put(name, new MenuViewAction(windowName));
            _menuEnablers.put(name, new Menu.MenuViewEnabler(windowName));
            _menuDelayedUpdate.put(name, name);

            JMenuItem item = (JMenuItem)_menuItems.get(name);
            if (item != null) {
                ImageIcon icon = null;
                // The icon "w<name>.gif" is tried first; if it fails or is null, "menuOpen.gif" is
                // used.
                try {
                    icon = _ide.createImageIcon("w" + windowName + ".gif");
                }
                catch (Throwable trh) {
                }
                if (icon == null)
                    icon = _ide.createImageIcon("menuOpen.gif");
                item.setIcon(icon);
                // Hidden windows keep their action but their item is hidden and disabled.
                if (hideWindows.contains(windowName)) {
                    item.setVisible(false);
                    item.setEnabled(false);
                }
            }
        }

        Vector recent =
            _ide.getProperties().getStringVectorProperty("MenuRecentFileNames");

        // Saved names are added from last to first because each add inserts at the front; stored
        // [a, b, c] therefore ends as [a, b, c]. The private addRecentFile is used, so files are
        // not also put into the Window menu.
        for (int i = recent.size() - 1; i >= 0; i--)
            addRecentFile((String)recent.elementAt(i), false);

        recent = _ide.getProperties().getStringVectorProperty("MenuRecentWorkspaceNames");
        for (int i = recent.size() - 1; i >= 0; i--)
            addRecentFile((String)recent.elementAt(i), true);

        return menuBar;
    }

    /**
     * Decides whether a named item may run, both when its menu opens and when it is invoked.
     */
    interface MenuEnabler {
        boolean checkEnabled();
    }

    /**
     * Shows the wait cursor around doit, reports an IDEError through _ide.error, and restores the
     * normal cursor in finally, so the cursor is reset even when doit throws an unchecked
     * exception.
     */
    abstract class MenuAction implements Runnable {
        abstract void doit() throws IDEError;

        public void run() {
            try {
                _ide.getWindowManager().waitCursor();
                try {
                    doit();
                }
                catch (IDEError e) {
                    _ide.error(e);
                }
            }
            finally {
                _ide.getWindowManager().normalCursor();
            }
        }
    }

    /**
     * Opens a recent file or workspace by path; it sets the wait cursor itself, so the cursor also
     * changes when doit is called directly, as MoreWindowsDialog does.
     */
    class MenuFileAction extends MenuAction {
        String _name;
        boolean _isWorkspace;

        MenuFileAction(String name, boolean isWorkspace) {
            _name = name;
            _isWorkspace = isWorkspace;
        }

        void doit() throws IDEError {
            try {
                _ide.getWindowManager().waitCursor();
                if (_isWorkspace)
                    _ide.menuFileRecentWorkspace(_name);
                else
                    _ide.menuFileRecent(_name);
            }
            finally {
                _ide.getWindowManager().normalCursor();
            }
        }
    }

    /**
     * Selects the named build configuration through the IDE.
     */
    class MenuBuildConfiguration extends MenuAction {
        String _name;

        MenuBuildConfiguration(String name) {
            _name = name;
        }

        void doit() throws IDEError {
            _ide.menuBuildConfig(_name);
        }
    }

    /**
     * Receives every item or menu built in dummy mode together with its name; popup is null for
     * menu-bar items and the popup being filled for popup items.
     */
    public interface DummyMenuHook {
        void created(JPopupMenu popup, JMenuItem item, String name);
    }

    /**
     * The empty parameter table is needed because the non-dummy path of addPopupItems reads
     * menuParms without a null check.
     */
    JPopupMenu createPopup(String name, Hashtable menuMap) {
        return createPopup(name, menuMap, new Hashtable());
    }

    JPopupMenu createPopup(String name, Hashtable menuMap, Hashtable menuParms) {
        return createPopup(name, menuMap, menuParms, null);
    }

    JPopupMenu createPopup(String name, Hashtable menuMap,
        Hashtable menuParms, Hashtable alternateMenuItems) {
        return createPopup(name, menuMap, menuParms, alternateMenuItems, null);
    }

    /**
     * Null tables are fine here, since the dummy path reads neither menuMap nor menuParms.
     */
    JPopupMenu createPopup(String name, DummyMenuHook dummy) {
        return createPopup(name, null, null, null, dummy);
    }

    JPopupMenu createPopup(String name, Hashtable menuMap, Hashtable menuParms,
        Hashtable alternateMenuItems, DummyMenuHook dummy) {
        // The help ID is set even for dummy builds.
        JPopupMenu popup = new JPopupMenu();

        _ide.getHelp().setID(popup, "popup", name);
        return addPopupItems(popup, name, menuMap, menuParms, alternateMenuItems, dummy);
    }

    /**
     * Supplies an empty parameter table for the same reason as createPopup.
     */
    JPopupMenu addPopupItems(JPopupMenu popup, String name, Hashtable menuMap) {
        return addPopupItems(popup, name, menuMap, new Hashtable());
    }

    JPopupMenu addPopupItems(JPopupMenu popup, String name, Hashtable menuMap,
        Hashtable menuParms) {
        return addPopupItems(popup, name, menuMap, menuParms, null);
    }

    JPopupMenu addPopupItems(JPopupMenu popup, String name, Hashtable menuMap,
        Hashtable menuParms, Hashtable alternateMenuItems) {
        return addPopupItems(popup, name, menuMap, menuParms, alternateMenuItems, null);
    }

    /**
     * Logs the popup item name before passing the event to the caller's listener, so popup choices
     * reach the same event log as menu-bar items.
     */
    class LogActionListener implements ActionListener {
        private ActionListener _action;
        private String _name;

        public LogActionListener(String name, ActionListener action) {
            _action = action;
            _name = name;
        }

        public void actionPerformed(ActionEvent e) {
            _ide.logEvent(_name);
            _action.actionPerformed(e);
        }
    }

    /**
     * Fills popup from the whitespace-separated "Popup<name>" resource and returns null when it is
     * missing. menuMap must map each item name to its ActionListener; the new item is then added
     * to the same map as a key pointing back to its name. menuParms gives each item's enabled
     * state and the text substitution values.
     */
    JPopupMenu addPopupItems(JPopupMenu popup, String name, Hashtable menuMap,
        Hashtable menuParms, Hashtable alternateMenuItems, DummyMenuHook dummy) {
        String itemString = _ide.getResource("Popup" + name);
        if (itemString == null) 
            return null;

        StringTokenizer items = new StringTokenizer(itemString);
        boolean extraSettings = _ide.inRIMMode();

        while (items.hasMoreTokens()) {
            String token = items.nextToken();
            if (token.equals("-")) {
                popup.addSeparator();
                continue;
            }

            String itemName = "Popup" + name + token;
            // Unlike createMenu, the check is made on the full item name, so "ExtraSettings" in
            // the popup name also drops every item.
            if (!extraSettings && itemName.indexOf("ExtraSettings") != -1)
                continue;

            // A caller may swap an item for another resource name; enabling, parameters, hints and
            // the listener lookup then all use the new name.
            if (alternateMenuItems != null) {
                String newName = (String)alternateMenuItems.get(itemName);
                if (newName != null) itemName = newName;
            }

            String itemText = _ide.getResource(itemName);
            char mnemonic = Util.getMnemonic(itemText);
            itemText = Util.stripMnemonic(itemText);
            String extra = null;
            String extra2 = null;
            boolean enable = true;
            Object o;
            // Dummy builds always substitute the fixed pair "foo" and "bar" so each item's text
            // passes through Util.subst.
            if (dummy == null)
                o = menuParms.get(itemName);
            else
                o = new String[]{"foo", "bar"};
            if (o != null) {
                // A Boolean only sets enabled. A String[] supplies two values and enables the item
                // when the first is non-empty. Any other object supplies one value through
                // toString with the same rule, e.g. "Foo.java" gives an enabled item with Foo.java
                // substituted, and "" gives a disabled one.
                if (o instanceof Boolean) {
                    enable = ((Boolean)o).booleanValue();
                }
                else if (o instanceof String[]){
                    String[] s = (String[])o;
                    extra = s[0];
                    enable = (extra.length() != 0);
                    extra2 = s[1];
                }
                else {
                    extra = o.toString();
                    enable = (extra.length() != 0);
                }
            }

            if (extra2 != null)
                itemText = Util.subst(itemText, extra, extra2);
            else if (extra != null)
                itemText = Util.subst(itemText, extra);

            JMenuItem item;
            // Popup check items take their start state from "<itemName>Check" but are not put in
            // _checks, so saveSettings does not store them.
            if (_ide.getResource(itemName + "IsCheck") != null) {
                JCheckBoxMenuItem check = new JCheckBoxMenuItem(itemText);
                check.setState(_ide.getProperties().getBoolProperty(itemName + "Check"));
                item = check;
            }
            else {
                item = new JMenuItem(itemText);
                item.setToolTipText(" "); 
            }
            item.addMouseListener(_menuMouseListener);
            item.addMouseMotionListener(_menuMouseListener);

            String hint = _ide.getResource(itemName + "Hint");
            if (hint != null && hint.length() != 0)
                item.setToolTipText(hint);

            if (mnemonic != 0)
                item.setMnemonic(mnemonic);

            // As in createMenuItem, a saved override wins over the resource; here there is no
            // handler for a malformed accelerator string.
            String accel = (String)_accelerators.get(itemName);
            if (accel == null) {
                accel = _ide.getResource(itemName + "Accelerator");
            }
            if (accel != null) {

                item.setAccelerator(KeyStroke.getKeyStroke(accel));
            }

            // In a real build the item is enabled from the parameters; in a dummy build it is
            // always enabled and handed to the hook.
            if (dummy == null) {
                item.addActionListener(new LogActionListener(itemName, (ActionListener)menuMap.get(itemName)));
                item.setEnabled(enable);
                menuMap.put(item, itemName);
            } else {
                item.setEnabled(true);
                dummy.created(popup, item, itemName);
            }
            popup.add(item);
        }
        return popup;
    }

    /**
     * Adds one toolbar button that triggers the menu item "Menu" + menu + name. The hidden-window
     * check uses name before the prefix is added, so it applies to buttons of every group, not
     * only View.
     */
    private void addButton(JToolBar bar, String menu, String name, String image) {
        if (_ide.getWindowManager().getHideWindowNames().contains(name))
            return;
        name = menu + name;
        JButton b = new JButton();
        b.addActionListener(_toolActionListener);
        b.setIcon(_ide.createImageIcon(image));
        // The tooltip is the menu text plus the accelerator from the resources, with modifier
        // text, " + " and key text; a saved override in _accelerators is not shown.
        String tip = Util.stripMnemonic(_ide.getResource("Menu" + name));
        String accel =
            _ide.getResource("Menu" + name + "Accelerator");
        if (accel != null) {
            KeyStroke key = KeyStroke.getKeyStroke(accel);
            tip += " (";
            String modifiers = KeyEvent.getKeyModifiersText(key.getModifiers());
            if (modifiers != null && modifiers.length() != 0)
                tip += modifiers + " + ";
            tip += KeyEvent.getKeyText(key.getKeyCode()) + ")";
        }
        b.setToolTipText(tip);
        bar.add(b);
        _toolActions.put(b, "Menu" + name);
        _buttons.add(b);
        // Buttons start enabled, as Swing creates them, so they are recorded as enabled for update
        // to compare against.
        _buttonsEnabled.put(b, b);
        // The key becomes e.g. "ToolButtonMenuFileNewHidden", the same key saveSettings writes
        // from "ToolButton" + "MenuFileNew" + "Hidden".
        b.setVisible(!_ide.getProperties().getBoolProperty("ToolButtonMenu"
            + name + "Hidden"));

    }

    /**
     * Returns the live list, so changes by callers affect update and saveSettings.
     */
    Vector getToolbarButtons() {
        return _buttons;
    }

    /**
     * Buttons are grouped between separators; adjustToolBarSeparators then hides separators left
     * with no visible button before them.
     */
    JToolBar createToolBar() {
        JToolBar bar = new JToolBar();
        bar.setFloatable(false);

        addButton(bar, "File", "New", "newfile.gif");
        addButton(bar, "File", "Open", "openfile.gif");
        addButton(bar, "File", "Save", "savefile.gif");
        addButton(bar, "File", "SaveAll", "saveall.gif");
        addButton(bar, "File", "EraseFilesystem", "fserase.gif");
        addButton(bar, "File", "EraseNvStore", "nverase.gif");

        bar.addSeparator();

        addButton(bar, "View", "Breakpoints", "wBreakpoints.gif");
        addButton(bar, "View", "Output", "wOutput.gif");
        addButton(bar, "View", "Workspace", "wWorkspace.gif");
        bar.addSeparator();

        addButton(bar, "Edit", "Cut", "cut.gif");
        addButton(bar, "Edit", "Copy", "copy.gif");
        addButton(bar, "Edit", "Paste", "paste.gif");
        addButton(bar, "Edit", "Undo", "undo.gif");
        addButton(bar, "Edit", "Redo", "redo.gif");

        bar.addSeparator();

        addButton(bar, "Debug", "Go", "go.gif");
        addButton(bar, "Debug", "BreakNow", "stop.gif");
        addButton(bar, "Debug", "Over", "over.gif");
        addButton(bar, "Debug", "Into", "into.gif");
        addButton(bar, "Debug", "Out", "out.gif");
        addButton(bar, "Debug", "RunToCursor", "tocursor.gif");

        bar.addSeparator();
        addButton(bar, "Debug", "Up", "up.gif");
        addButton(bar, "Debug", "Down", "down.gif");
        addButton(bar, "Debug", "Home", "home.gif");

        bar.addSeparator();
        addButton(bar, "View", "Locals", "wLocals.gif");
        addButton(bar, "View", "Watch", "wWatch.gif");
        addButton(bar, "View", "Statics", "wStatics.gif");
        addButton(bar, "View", "Calls", "wCalls.gif");
        addButton(bar, "View", "Coverage", "wCoverage.gif");
        addButton(bar, "View", "EventLog", "wEventLog.gif");
        addButton(bar, "View", "Objects", "wObjects.gif");
        addButton(bar, "View", "Profile", "wProfile.gif");
        addButton(bar, "View", "Threads", "wThreads.gif");
        addButton(bar, "View", "Locks", "wLocks.gif");
        addButton(bar, "View", "Processes", "wProcesses.gif");
        addButton(bar, "View", "MemStats", "wMemStats.gif");


        bar.add(_ide.getBookmarkDropDown());
        bar.add(getSimulatorJComboBox());
        
        // _bar must be set before adjustToolBarSeparators, which walks its components.
        _bar = bar;
        adjustToolBarSeparators();
        
        return bar;
    }

    /**
     * Visibility is reapplied from the "ToolDropDownMenuSimulatorChoiceShow" property on every
     * call, not only on the first.
     */
    JComboBox getSimulatorJComboBox() {
        if(_simulatorOptions == null)
            _simulatorOptions = _ide.getSimulatorDropDown();
        
        _simulatorOptions.setVisible(_ide.getProperties().getBoolProperty("ToolDropDownMenuSimulatorChoiceShow"));
        return _simulatorOptions;
    }

    /**
     * Refills the simulator drop-down from the current list, then restores the selection from the
     * "ActiveSimulatorProfile" property, since removeAllItems clears it.
     */
    void updateSimulatorOptions() {
        Vector v = SimulatorOptions.getSimulatorList();
        SimulatorOptions.update(true);
        JComboBox cb = getSimulatorJComboBox();
        cb.removeAllItems();
        for(int i = 0; i < v.size(); i++)
            cb.addItem(v.elementAt(i));
        SimulatorOptions.update(false);
        cb.setSelectedItem(_ide.getProperties().getStringProperty("ActiveSimulatorProfile"));
        cb.setVisible(_ide.getProperties().getBoolProperty("ToolDropDownMenuSimulatorChoiceShow"));
    }

    /**
     * Shows a separator only if a visible button appeared after the previous separator; the first
     * separator is always shown since visible starts true. Example: A, sep, hidden B, sep, C shows
     * the first separator and hides the second. Non-button components such as the drop-downs do
     * not count. The loop ends when getComponentAtIndex returns null past the last component.
     */
    void adjustToolBarSeparators() {
        boolean visible = true;
        for (int i = 0; ; i++) {
            Component c = _bar.getComponentAtIndex(i);
            if (c == null) return;
            if (c instanceof JSeparator) {
                c.setVisible(visible);
                visible = false;
            }
            else if (c instanceof JButton && c.isVisible())
                visible = true;
        }
    }

    /**
     * Applies one enabled state to one button when run on the Swing event queue.
     */
    class ButtonEnabler implements Runnable {
        JButton _b;
        boolean _enable;

        ButtonEnabler(JButton b, boolean enable) {
            _b = b;
            _enable = enable;
        }

        public void run() {
            _b.setEnabled(_enable);
        }
    }

    /**
     * Recomputes each toolbar button's state from the enabler of its menu name and queues a
     * setEnabled only when the state differs from _buttonsEnabled. The record is updated at once,
     * so repeated calls before the queued runnable runs do not queue the same change again.
     */
    synchronized void update() {
        for (int i = 0; i < _buttons.size(); i++) {
            JButton b = (JButton)_buttons.elementAt(i);
            String menuName = (String)_toolActions.get(b);
            MenuEnabler enabler = (MenuEnabler)_menuEnablers.get(menuName);
            boolean wantEnabled = enabler.checkEnabled();
            boolean isEnabled = _buttonsEnabled.get(b) != null;
            if (wantEnabled && !isEnabled) {
                _buttonsEnabled.put(b, b);
                SwingUtilities.invokeLater(new ButtonEnabler(b, true));
            } else if (!wantEnabled && isEnabled) {
                _buttonsEnabled.remove(b);
                SwingUtilities.invokeLater(new ButtonEnabler(b, false));
            }
        }
    }

    /**
     * The listeners only forward events, so menu items and buttons built later reach menuInvoked
     * and toolInvoked through the two shared instances.
     */
    Menu(IDE ide) {
        _ide = ide;
        _nullAction = new MenuAction() { void doit() throws IDEError {} };
        _menuActionListener = new ActionListener() {
            public void actionPerformed(ActionEvent e) { menuInvoked(e); }
        };
        _toolActionListener = new ActionListener() {
            public void actionPerformed(ActionEvent e) { toolInvoked(e); }
        };

        // Loaded before any item is built, because createMenuItem and addPopupItems read it for
        // saved accelerator overrides.
        _accelerators =
            _ide.getProperties().getHashtableProperty("MenuAccelerators");
    }

    /**
     * Writes back each menu-bar check state, both recent lists, the hidden flag of each toolbar
     * button and the accelerator overrides, using the same keys the rest of this class reads at
     * startup.
     */
    void saveSettings() {
        IDEProperties properties = _ide.getProperties();
        Enumeration e = _checks.keys();
        while (e.hasMoreElements()) {
            String key = (String)e.nextElement();
            JCheckBoxMenuItem item = (JCheckBoxMenuItem)_checks.get(key);
            properties.putBoolProperty(key + "Check", item.getState());
        }

        properties.putStringVectorProperty("MenuRecentWorkspaceNames",
            _recentWorkspaces);
        properties.putStringVectorProperty("MenuRecentFileNames",
            _recentFiles);

        for (int i = 0; i < _buttons.size(); i++) {
            JButton b = (JButton)_buttons.elementAt(i);
            String menuName = (String)_toolActions.get(b);
            properties.putBoolProperty("ToolButton" + menuName + "Hidden",
                !b.isVisible());
        }
        _ide.getProperties().putHashtableProperty("MenuAccelerators", _accelerators);
    }
}
