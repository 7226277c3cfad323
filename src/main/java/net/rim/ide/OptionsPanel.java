/*
 * Builds a tabbed options dialog with OK and Cancel buttons and keyboard shortcuts, leaving ok()
 * to subclasses. create must run before show, cancel or getCurrentTabIndex, since it sets _tabs,
 * _dlg and _ide. One OptionsPanelKeyListener is attached to every field in every tab and to the
 * tab pane, both buttons and the dialog, so Escape and Enter reach cancel and ok wherever focus
 * is. cancel stores the selected tab index under the name plus "ActiveTab", and the next create
 * restores it.
 */
package net.rim.ide;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JTabbedPane;

/**
 * Base class for dialogs which implement an OK and a CancelButton
 */
abstract class OptionsPanel {
    abstract void ok();

    // Methods
    // ===========================================
    void create(IDE ide, String name, String title, String helpID, String[] titles, JComponent[][] contents) {
        create(ide, name, title, helpID, titles, contents, null);
    }

    void create(IDE ide, String name, String title, String helpID, String[] titles, JComponent[][] contents,
        boolean[] addFiller) {
        // Builds a tab for every title, so contents needs at least titles.length rows.
        create(ide, name, title, helpID, titles, contents, addFiller, titles.length);
    }

    /**
     * panels may be smaller than titles.length to build only the first tabs; titles, contents and
     * a non-null addFiller each need at least panels entries.
     */
    protected void create(IDE ide, String name, String title, String helpID, String[] titles, JComponent[][] contents,
        boolean[] addFiller, int panels) {
        _ide = ide;
        _tabs = new JTabbedPane();
        _activeTabSetting = name + "ActiveTab";
        // A null addFiller gives every tab a trailing filler; otherwise addFiller[i] decides for
        // tab i.
        for (int i = 0; i < panels; i++)
            _tabs.add(ide.getResource(titles[i]), buildPanel(contents[i], addFiller == null ? true : addFiller[i]));
        _dlg = new IDEDialog(name, ide);
        JPanel panel = new JPanel();
        panel.setLayout(new BorderLayout());
        _dlg.setTitle(title);
        panel.add(_tabs, "Center");
        _tabs.addKeyListener(_keyListener);
        JPanel buttons = new JPanel();
        buttons.setLayout(new FlowLayout());
        JButton ok = ide.makeButton("OK");
        ok.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                ok();
            }
        });
        buttons.add(ok);
        JButton cancel = ide.makeButton("Cancel");
        cancel.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                cancel();
            }
        });
        buttons.add(cancel);
        panel.add(buttons, "South");
        _dlg.getContentPane().add(panel);
        ok.addKeyListener(_keyListener);
        cancel.addKeyListener(_keyListener);
        _dlg.addKeyListener(_keyListener);
        ide.getHelp().setID(_dlg, "dialog", helpID);
        // Index 0 is skipped because adding the first tab already selects it; a stored index
        // outside the tab range, such as 7 with 5 tabs, is ignored.
        int index = ide.getProperties().getIntProperty(_activeTabSetting);
        if (index > 0 && index < _tabs.getTabCount())
            _tabs.setSelectedIndex(index);
    }

    void show() {
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        // Centres a 500 by 400 box and then gives it height 450, so on a 1280 by 1024 screen the
        // dialog is placed at (390, 312) and reaches down to y 762.
        Rectangle r = new Rectangle((screenSize.width - 500) / 2, (screenSize.height - 400) / 2, 500, 450);
        _dlg.setBounds(r);
        _dlg.show();
    }

    void cancel() {
        // The tab is saved before dispose so the next create of a dialog with the same name
        // reopens on this tab.
        _ide.getProperties().putIntProperty(_activeTabSetting, _tabs.getSelectedIndex());
        _dlg.dispose();
    }

    int getCurrentTabIndex() {
        return _tabs.getSelectedIndex();
    }

    static void addBorder(JPanel panel) {
        panel.setBorder(BorderFactory.createEmptyBorder(4, 8, 4, 8));
    }

    /**
     * A JComponent gets the listener, and any Container then passes it to each child, last child
     * first, so fields nested inside sub-panels are reached too.
     */
    static void addKeyListener(Component c, KeyListener listener) {
        if (c instanceof JComponent) {
            JComponent tf = (JComponent)c;
            tf.addKeyListener(listener);
        }
        
        if (c instanceof Container) {
            Component[] components = ((Container)c).getComponents();
            for (int i = components.length - 1; i >= 0; i--) {
                addKeyListener(components[i], listener);
            }
            return;
        }
    }
    
    static JPanel verticalPanel() {
        JPanel p = new JPanel();
        p.setLayout(new BoxLayout(p, BoxLayout.Y_AXIS));
        return p;
    }

    static JPanel horizontalPanel() {
        JPanel p = new JPanel();
        p.setLayout(new BoxLayout(p, BoxLayout.X_AXIS));
        return p;
    }

    private static final int VGAP=8;
    private static final int HGAP=4;

    JComponent buildPanel(JComponent[] fields, boolean addFiller) {
        return buildPanel(fields, addFiller, _keyListener);
    }
    
    /**
     * Stacks the fields top to bottom, each left-aligned and preceded by an 8-pixel strut; the
     * optional filler, with preferred and maximum size 32767 by 32767, takes the leftover height
     * so the fields stay at the top.
     */
    static JComponent buildPanel(JComponent[] fields, boolean addFiller, KeyListener listener) {        
        JPanel panel = verticalPanel();
        for (int i = 0; i < fields.length; i++) {
            JComponent field = fields[i];
            panel.add(bigVerticalStrut());
            addKeyListener(field, listener);
            field.setAlignmentX(0f);
            field.setAlignmentY(0f);
            panel.add(field);
        }
        if (addFiller) panel.add(new Box.Filler(new java.awt.Dimension(0,0),
                             new java.awt.Dimension(32767, 32767),
                             new java.awt.Dimension(32767, 32767)));
        addBorder(panel);        
        return panel;
    }
    
    /**
     * verticalStrut uses HGAP (4) while horizontalStrut uses VGAP (8), so the small vertical gap
     * is 4 pixels and horizontal gaps are 8.
     */
    static Component verticalStrut() {
        return Box.createVerticalStrut(HGAP);
    }

    static Component bigVerticalStrut() {
        return Box.createVerticalStrut(VGAP);
    }

    static Component horizontalStrut() {
        return Box.createHorizontalStrut(VGAP);
    }
        
    static JComponent separator() {
        return new JSeparator();
    }
    
    // Fields
    // ===========================================
    IDEDialog _dlg;
    private JTabbedPane _tabs;
    /**
     * One instance is shared by every field, button, the tab pane and the dialog, routing Escape
     * and Enter back to this panel.
     */
    KeyListener _keyListener = new OptionsPanelKeyListener(this);
    private IDE _ide;
    private String _activeTabSetting;
}
