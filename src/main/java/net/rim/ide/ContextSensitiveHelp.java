/*
 * Connects the IDE to a JavaHelp help set named IDEHelp, found through the IDE class's class
 * loader. The constructor builds a help broker and an action listener that opens help at the
 * active window's help ID. contextHelp() runs that listener later on the Swing event thread, and
 * setID() tags components and dialogs with help IDs. Every help failure is caught and ignored, so
 * help does nothing instead of raising errors.
 */
package net.rim.ide;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.URL;

import javax.help.CSH;
import javax.help.HelpBroker;
import javax.help.HelpSet;
import javax.help.Map;
import javax.swing.JDialog;
import javax.swing.SwingUtilities;

class ContextSensitiveHelp {

    private HelpBroker _helpBroker;
    private HelpSet _helpSet;
    private IDE _ide;

    ContextSensitiveHelp(IDE ide) {
        _ide = ide;

        // Attempt to initialize the help system. Any failure leaves help
        // without a launcher.
        try {
            ClassLoader cl = ide.getClass().getClassLoader();
            URL url = HelpSet.findHelpSet(cl, "IDEHelp");
            if (url == null) {
                throw(new Throwable("null URL"));
            }
            _helpSet = new HelpSet(cl, url);
            if (_helpSet == null) {
                throw(new Throwable("null helpset"));
            }
            _helpBroker = _helpSet.createHelpBroker();
            if(_helpBroker == null) {
                // Without a broker the launcher is a no-op, so callers can still attach it to
                // buttons or menus.
                _helpLauncher = new ActionListener() {
                    public void actionPerformed(ActionEvent e) {}
                    };
            } else {
                _helpLauncher = new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        try {
                            WindowContents contents = _ide.getWindowManager().getActiveWindow();
                            if (contents == null) {
                                return;
                            }
                            String helpID = contents.getHelpID();
                            // A help ID unknown to the help set's map yields null, and the help
                            // set's home ID is shown instead.
                            Map.ID id = Map.ID.create(helpID, _helpSet);
                            if (id == null) {
                                id = _helpSet.getHomeID();
                            }
                            _helpBroker.setCurrentID(id);
                            _helpBroker.setDisplayed(true);
                        } catch (Throwable th) {
                        }
                    }
                };
            }
        } catch (Throwable e) {
        }
    }


    void contextHelp()
    {
        // The launcher is queued on the event thread with a null event, which it never reads.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                _helpLauncher.actionPerformed(null);
            }
        });
    }


    void setID(Component component, String id) {
        setID(component, id , null);
    }

    /**
     * Associate helpID with component.  If subid is specified, the subid is appended
     * to the name, separated by a dot, i.e. dialog.BuildConfiguration
     */
    void setID(Component component, String id, String subId) {
        String name = id;
        if (subId != null)
            name = name + "." + subId;
        try {
            // Without a help set and broker, this throw skips all registration, and the catch
            // below ignores it.
            if ((_helpSet == null) || (_helpBroker == null))
                throw(new Throwable());

            Map.ID.create(name, _helpSet);

            // if the component is a dialog, enable the help key on its root pane
            if (component instanceof JDialog) {
                // For a dialog, the help key is bound on its root pane, so pressing it inside the
                // dialog opens help at this ID.
                _helpBroker.enableHelpKey(((JDialog)(component)).getRootPane(), name, _helpSet);
            }
            CSH.setHelpIDString(component, name);
        } catch (Throwable e) {}
    }

    ActionListener launchHelpListener() {
        return _helpLauncher;
    }

    /**
     * This stays null if the constructor fails before assigning it, and launchHelpListener() then
     * returns null.
     */
    ActionListener _helpLauncher;

}
