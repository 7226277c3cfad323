/*
 * Builds the keyboard-shortcut page of the options dialog. One tab holds a copy of the main menu
 * bar, and the other holds buttons that each open a copy of a popup menu. While those menus are
 * built, hook callbacks record every leaf item by name, index the accelerators already in use per
 * main menu or per popup, and attach a listener that opens TypeKeyDialog for the clicked item.
 * setChanged marks edited items, and ok later writes only those back to the IDE menu.
 * buildComponents must run first, or the lookup tables and ok have nothing to work on.
 */
package net.rim.ide;

import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTabbedPane;
import javax.swing.KeyStroke;

class ShortCutOptions {
    private JMenuBar _menu;

    private IDE _ide;

    /**
     * Maps each popup item to the accelerator table shared by all items of the same popup, so a
     * lookup by item only finds conflicts inside that popup.
     */
    private Hashtable _popupAcceleratorsByItem = new Hashtable();

    /**
     * One accelerator-name-to-item table per popup, created when the first item of that popup
     * reaches the popup hook.
     */
    private Hashtable _popupAcceleratorsByPopup = new Hashtable();

    /**
     * Every configurable leaf item, keyed by its menu name, from both the main menu and the
     * popups; a later item with the same name replaces the earlier one.
     */
    private Hashtable _items = new Hashtable();

    /**
     * Used as a set: presence of an item as a key means its accelerator was edited, and ok skips
     * every item not in here.
     */
    private Hashtable _wasChanged = new Hashtable();

    /**
     * Accelerator name to the main-menu item holding it, used to find a key already taken in the
     * main menu.
     */
    private Hashtable _mainMenuItems = new Hashtable();

    /**
     * Set of main-menu leaf items, filled right after the menu bar is built and before any popup
     * item is registered.
     */
    private Hashtable _isMainMenuItem = new Hashtable();

    /**
     * Child item to its enclosing JMenu, walked upward by getItemText.
     */
    private Hashtable _parents = new Hashtable();

    OptionsDialog _dialog;

    /**
     * Listener added to each leaf item in the copied menus, so clicking an item opens the
     * key-entry dialog for it instead of running its command.
     */
    class ConfigMenu implements ActionListener {
        String _name;

        JMenuItem _item;

        ConfigMenu(JMenuItem item, String name) {
            _name = name;
            _item = item;
        }

        public void actionPerformed(ActionEvent e) {
            new TypeKeyDialog(_ide, _item, _name, ShortCutOptions.this).show();
        }
    }

    void setChanged(JMenuItem item) {
        _wasChanged.put(item, item);
    }

    ShortCutOptions(IDE ide, OptionsDialog dialog) {
        _ide = ide;
        _dialog = dialog;
    }

    /**
     * For each named item marked as changed, converts its current accelerator to a name and passes
     * it to the IDE menu by item name. Popup accelerators are reset once, after all items. Any
     * Throwable is logged, not thrown, so items handled before a failure stay applied.
     */
    void ok() {
        try {
            Enumeration e = _items.keys();
            while (e.hasMoreElements()) {
                String name = (String) e.nextElement();
                JMenuItem item = (JMenuItem) _items.get(name);
                if (_wasChanged.get(item) == null)
                    continue;
                KeyStroke stroke = item.getAccelerator();
                String acceleratorName = null;
                // An item with no accelerator is passed with a null name.
                if (stroke != null) {
                    acceleratorName = TypeKeyDialog.acceleratorName(stroke.getKeyCode(),
                            stroke.getModifiers());
                }
                _ide.getMenu().setAccelerator(name, acceleratorName);
            }
            _ide.getWindowManager().resetPopupAccelerators();
        } catch (Throwable th) {
            _ide.logError(th);
        }
    }

    /**
     * Opens the popup centred on the button that owns it.
     */
    static class ShowPopup implements ActionListener {
        JButton _button;

        JPopupMenu _popup;

        ShowPopup(JButton button, JPopupMenu popup) {
            _button = button;
            _popup = popup;
        }

        public void actionPerformed(ActionEvent e) {
            _popup.show(_button, _button.getWidth() / 2, _button.getHeight() / 2);
        }
    }

    /**
     * Builds a copy of the named popup through the hook, which registers its items, and adds a
     * button that shows it; when the menu returns no popup, no button is added.
     */
    private void addPopupButton(String name, String title, Vector v, Menu.DummyMenuHook popupHook) {
        JPopupMenu popup = _ide.getMenu().createPopup(name, popupHook);
        if (popup == null)
            return;
        JButton b = new JButton(title);
        b.addActionListener(new ShowPopup(b, popup));
        v.addElement(b);
    }

    /**
     * Orders buttons by label, ignoring case.
     */
    static class ButtonCompare implements Comparator {
        public int compare(Object o1, Object o2) {
            if (o1 == o2)
                return 0;
            return ((JButton) o1).getText().compareToIgnoreCase(((JButton) o2).getText());
        }
    }

    JComponent[] buildComponents() {
        // A submenu only records the children present when the hook sees it as their parent, and
        // is not itself registered. Every other item is registered by name and gets a ConfigMenu
        // listener.
        Menu.DummyMenuHook mainHook = new Menu.DummyMenuHook() {
            public void created(JPopupMenu popup, JMenuItem item, String name) {
                if (item instanceof JMenu) {
                    JMenu menu = (JMenu) item;
                    for (int i = 0; i < menu.getItemCount(); ++i) {
                        JMenuItem other = menu.getItem(i);
                        if (other != null) {
                            _parents.put(other, menu);
                        }
                    }
                    return;
                }
                _items.put(name, item);
                item.addActionListener(new ConfigMenu(item, name));
            }
        };

        _menu = _ide.getMenu().createMenuBar(mainHook);
        _menu.setMinimumSize(new Dimension(50, 20));
        // At this point _items holds only main-menu items. Each is marked as main-menu, and items
        // whose stroke maps to an accelerator name are indexed by it; if two share a name, the one
        // enumerated last wins.
        Enumeration e = _items.keys();
        while (e.hasMoreElements()) {
            String name = (String) e.nextElement();
            JMenuItem item = (JMenuItem) _items.get(name);
            _isMainMenuItem.put(item, item);
            KeyStroke stroke = item.getAccelerator();
            if (stroke == null)
                continue;
            String acceleratorName = TypeKeyDialog.acceleratorName(stroke.getKeyCode(),
                    stroke.getModifiers());
            if (acceleratorName == null)
                continue;
            _mainMenuItems.put(acceleratorName, item);
        }

        // Each popup item joins _items and is tied to its popup's accelerator table. Items of one
        // popup share a single table, so their existing accelerators are collected together.
        Menu.DummyMenuHook popupHook = new Menu.DummyMenuHook() {
            public void created(JPopupMenu popup, JMenuItem item, String name) {
                _items.put(name, item);

                Hashtable accelerators = (Hashtable) _popupAcceleratorsByPopup.get(popup);

                if (accelerators == null) {
                    accelerators = new Hashtable();
                    _popupAcceleratorsByPopup.put(popup, accelerators);
                }

                _popupAcceleratorsByItem.put(item, accelerators);
                KeyStroke stroke = item.getAccelerator();
                if (stroke != null) {
                    String acceleratorName = TypeKeyDialog.acceleratorName(stroke.getKeyCode(),
                            stroke.getModifiers());
                    if (acceleratorName != null) {
                        accelerators.put(acceleratorName, item);
                    }
                }
                item.addActionListener(new ConfigMenu(item, name));
            }
        };
        JPanel buttons = new JPanel();

        buttons.setLayout(new GridLayout(7, 2));
        Vector v = new Vector();
        addPopupButton("SourceTools", _ide.getResource("ShortCutSourceEdit"), v, popupHook);
        addPopupButton("SourceDebug", _ide.getResource("ShortCutSourceDebug"), v, popupHook);
        addPopupButton("Var", _ide.getResource("ShortCutVariables"), v, popupHook);
        addPopupButton("Browser", _ide.getResource("ShortCutWorkspacePackages"), v, popupHook);
        addPopupButton("Resource", _ide.getResource("ShortCutResourceEdit"), v, popupHook);
        // A failure while listing windows is logged, and the five fixed popups keep their buttons.
        // Each window name serves as both popup name and button title.
        try {
            Vector windows = _ide.getWindowManager().getWindowNames();
            for (int i = 0; i < windows.size(); ++i) {
                String name = windows.elementAt(i).toString();
                addPopupButton(name, name, v, popupHook);
            }
        } catch (Throwable th) {
            _ide.logError(th);
        }
        // Sorting before adding gives the panel alphabetical button order whatever order the
        // buttons were created in.
        Object[] a = v.toArray();
        Arrays.sort(a, new ButtonCompare());
        for (int i = 0; i < a.length; ++i) {
            buttons.add((JButton) a[i]);
        }

        JTabbedPane tabs = new JTabbedPane(JTabbedPane.TOP);
        tabs.add(
                _ide.getResource("ShortCutMainMenuTab"),
                _dialog.buildPanel(
                        new JComponent[] { new JLabel(_ide.getResource("ShortCutSelectMenu")),
                                _menu }, true));
        tabs.add(_ide.getResource("ShortCutPopupTab"),
                _dialog.buildPanel(new JComponent[] { buttons }, true));
        return new JComponent[] { tabs };
    }

    /**
     * Returns the main-menu item already using this accelerator name, or null.
     */
    JMenuItem getMainMenuItem(String accelName) {
        return (JMenuItem) _mainMenuItems.get(accelName);
    }

    /**
     * Overwrites any earlier holder of this name in the main-menu index.
     */
    void setMainMenuAccelerator(String accelName, JMenuItem item) {
        _mainMenuItems.put(accelName, item);
    }

    /**
     * Looks only inside the table of the popup this item came from; main-menu items have no such
     * table and get null.
     */
    JMenuItem getPopupAccelerator(JMenuItem item, String accelName) {
        Hashtable accelerators = (Hashtable) _popupAcceleratorsByItem.get(item);
        if (accelerators == null)
            return null;
        return (JMenuItem) accelerators.get(accelName);
    }

    /**
     * Does nothing for items that have no popup table.
     */
    void setPopupAccelerator(JMenuItem item, String accelName) {
        Hashtable accelerators = (Hashtable) _popupAcceleratorsByItem.get(item);
        if (accelerators == null)
            return;
        accelerators.put(accelName, item);
    }

    boolean isMainMenuItem(Object item) {
        return _isMainMenuItem.get(item) != null;
    }

    /**
     * Builds a slash-separated path by walking _parents upward; for example, an item "Copy" inside
     * a menu "Edit" gives "Edit/Copy". Items with no recorded parent return just their own text.
     */
    String getItemText(JMenuItem item) {
        String name = item.getText();
        JMenuItem parent = item;
        for (;;) {
            parent = (JMenuItem) _parents.get(parent);
            if (parent == null)
                return name;
            name = parent.getText() + "/" + name;
        }
    }
}
