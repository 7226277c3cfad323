/*
 * Builds a modal message dialog from a JOptionPane with an OK button and, when a property name is
 * given, a "don't tell" button. That button sets the named boolean property to true before
 * closing. The message first passes through addScrollPane, a static helper that stacks a string or
 * an array of items in a vertical panel and wraps long lists in a scroll pane. The constructor
 * builds the dialog and show displays it.
 */
package net.rim.ide;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

class MessageDialog
{

    private                 JDialog     _dlg;
    /**
     * Name of the boolean property that DontTell sets to true; when null, that button is not
     * offered.
     */
    private                 String      _dontTellOption;
    private                 IDE         _ide;

    MessageDialog(IDE ide, Object msg, String dontTellOption, String title, int type)
    {
        _ide            = ide;
        _dontTellOption = dontTellOption;

        JButton ok = _ide.makeButton("OK");
        ok.addActionListener(new ActionListener()
            {   public void actionPerformed(ActionEvent e)
                {   _dlg.dispose();
                }
            } 
        );
        
        JButton dontTell = _ide.makeButton("DontTell");
        dontTell.addActionListener(new ActionListener()
            {   public void actionPerformed(ActionEvent e)
                {   if (_dontTellOption != null)
                        _ide.getProperties().putBoolProperty(_dontTellOption, true);
                    _dlg.dispose();
                }
            }
        );
            
        
        Object[] buttons;
        // OK is buttons[0] in both cases, so it is always the initial choice.
        if (dontTellOption != null)
            buttons = new Object[]{ok, dontTell};
        else
            buttons = new Object[]{ok};
            
        JOptionPane pane = new JOptionPane(addScrollPane(msg, null),
                                            type,
                                            JOptionPane.DEFAULT_OPTION, 
                                            null,
                                            buttons,
                                            buttons[0]);
                                           
        // title is a resource key, resolved through getResource.
        _dlg =  pane.createDialog(_ide.getFrame(),
                                  _ide.getResource(title));

    }

    void show()
    {   _dlg.show();
    }

    /**
     * Strings are first split by Util.breakString. An array result becomes a vertical panel: a
     * strut precedes every item, components are added as they are, any other item becomes a black
     * label, and extra is appended last. A non-array message with an extra becomes a two-element
     * array so the option pane shows both; with no extra, it is returned unchanged.
     */
    static Object addScrollPane(Object msg, Component extra)
    {
        if (msg instanceof String)
            msg = Util.breakString((String)msg);
        if (msg instanceof Object[])
        {
            Object[] controls = (Object[])msg;
            JPanel panel = OptionsPanel.verticalPanel();
            for (int i = 0; i < controls.length; i++)
            {
                panel.add(OptionsPanel.verticalStrut());
                if (controls[i] instanceof JComponent)
                { ((JComponent)controls[i]).setAlignmentX(0);
                  ((JComponent)controls[i]).setAlignmentY(0);
                }
                if (controls[i] instanceof Component)
                    panel.add((Component)controls[i]);
                else
                {
                    JLabel l = new JLabel(controls[i].toString());
                    l.setForeground(Color.black);
                    panel.add(l);
                }
            }
            if (extra != null)
            {
                if (extra instanceof JComponent)
                {
                    ((JComponent)extra).setAlignmentX(0);
                    ((JComponent)extra).setAlignmentY(0);
                }
                panel.add(extra);
            }
            OptionsPanel.addBorder(panel);
            // Only the count of items decides this: 11 items scroll and 10 do not, and extra is
            // not counted.
            if (controls.length > 10)
                return new JScrollPane(new ScrollSavvyPanel(panel));
            else
                return panel;
        }
        if (extra == null)
            return msg;
        Object[] controls = new Object[2];
        controls[0] = msg;
        controls[1] = extra;
        return controls;
    }
}
