/*
 * Holds one simulator command-line option (its command prefix, on/off state and user value) and
 * turns them into the text placed on the command line. getUI builds the check box and value
 * control once and wires each one to changed. changed copies the control state back into the
 * fields, then asks the SimulatorOptions to update its line and command line and to mark itself
 * dirty. update works the other way, writing the fields into the controls with _updating set, so
 * that the listeners' calls to changed return early instead of looping back.
 */
package net.rim.ide;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * One option of the simulator's command line (as its configuration file describes it): the
 * command that starts it (e.g. "/session="), whether it is on, and the value the user gave. Its
 * control in the simulator options is a check box, with a list of values or a text field for
 * the value when it takes one.
 */
class AvailableOption
{
    /**
     * Passed to SimulatorXMLReader to decide whether the option takes a free-form value.
     */
    private int _type;
    private String _command;
    private boolean _canBeMultiple;
    private String _displayText;
    private String _help;
    private String _category;
    /**
     * _valueNames fills the combo box and _values holds the matching command-line values; both are
     * read at the same index.
     */
    private Vector _valueNames;
    private Vector _values;
    private boolean _active;
    /**
     * Never null: it starts empty and setUserValue maps null to empty, so toString can append it
     * directly.
     */
    private String _userValue = "";
    /**
     * The option exactly as read from a command line; toString uses it only for options that take
     * no value.
     */
    private String _userCommand;

    private JPanel _ui;
    private JCheckBox _check;
    private JComboBox _valueBox;
    private JTextField _valueField;
    /**
     * True while update writes into the controls, so the listener events those writes raise are
     * not fed back through changed.
     */
    private boolean _updating;

    AvailableOption(int type, String command, boolean canBeMultiple)
    {
        _type = type;
        _command = command;
        _canBeMultiple = canBeMultiple;
    }

    void setDisplayText(String text)
    {
        _displayText = text;
    }

    void setHelp(String help)
    {
        _help = help;
    }

    void setCategory(String category)
    {
        _category = category;
    }

    String getCategory()
    {
        return _category;
    }

    void setOptionValues(Vector names, Vector values)
    {
        _valueNames = names;
        _values = values;
    }

    boolean hasOptionValues()
    {
        // An empty value list counts as no list, so such an option gets no combo box.
        return _values != null && _values.size() > 0;
    }

    boolean hasUserConfigurableOption()
    {
        return SimulatorXMLReader.hasUserConfigurableOption(_type);
    }

    boolean canBeMultiple()
    {
        return _canBeMultiple;
    }

    String getCommand()
    {
        return _command;
    }

    boolean isActive()
    {
        return _active;
    }

    void setActive(boolean active)
    {
        _active = active;
    }

    /**
     * Does a command line option belong to this option? (The part up to '=' is compared.)
     */
    boolean startsWith(String option)
    {
        // Example: command "/session=" is trimmed to "/session" and option "/SESSION=3" to
        // "/SESSION", and the case-insensitive compare then matches them.
        String cmd = _command.endsWith("=") ? _command.substring(0, _command.length() - 1) : _command;
        int eq = cmd.indexOf('=');
        if (eq != -1)
            cmd = cmd.substring(0, eq);
        String o = option;
        int oeq = o.indexOf('=');
        if (oeq != -1)
            o = o.substring(0, oeq);
        return o.equalsIgnoreCase(cmd);
    }

    void setUserValue(String value)
    {
        _userValue = value == null ? "" : value;
    }

    /**
     * Takes the option as the user wrote it on the command line.
     */
    void setUserCommand(String command)
    {
        // The command must not be null. The text after the first '=' becomes the value only for
        // value-taking options; for example, "/session=5" gives "5".
        _userCommand = command;
        int eq = command.indexOf('=');
        if (eq != -1 && (hasUserConfigurableOption() || hasOptionValues()))
            _userValue = command.substring(eq + 1);
    }

    /**
     * The option as it goes on the command line.
     */
    public String toString()
    {
        // Value-taking options are rebuilt as command plus value, so "/session=" and "5" give
        // "/session=5". Other options reuse the user's text only while it still belongs to this
        // option, and otherwise give the bare command.
        if (hasUserConfigurableOption() || hasOptionValues())
            return _command + _userValue;
        return _userCommand != null && startsWith(_userCommand) ? _userCommand : _command;
    }

    /**
     * The control of the option (made once).
     */
    JComponent getUI(IDE ide, final SimulatorOptions options)
    {
        // Later calls return the same panel even when passed another SimulatorOptions, so the
        // listeners stay tied to the first one.
        if (_ui != null)
            return _ui;
        _ui = OptionsPanel.horizontalPanel();
        _check = new JCheckBox(_displayText == null ? _command : _displayText);
        if (_help != null)
            _check.setToolTipText(_help);
        _check.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    changed(options);
                }
            });
        _ui.add(_check);
        // A value list takes precedence; a text field is added only when there is no list and the
        // type allows a free value.
        if (hasOptionValues())
        {
            _valueBox = new JComboBox(_valueNames);
            _valueBox.addActionListener(new ActionListener()
                {
                    public void actionPerformed(ActionEvent e)
                    {
                        changed(options);
                    }
                });
            _ui.add(OptionsPanel.horizontalStrut());
            _ui.add(_valueBox);
        }
        else if (hasUserConfigurableOption())
        {
            _valueField = new JTextField(10);
            // All three document events call changed, so every keystroke rewrites the command
            // line.
            _valueField.getDocument().addDocumentListener(new DocumentListener()
                {
                    public void insertUpdate(DocumentEvent e)
                    {
                        changed(options);
                    }

                    public void removeUpdate(DocumentEvent e)
                    {
                        changed(options);
                    }

                    public void changedUpdate(DocumentEvent e)
                    {
                        changed(options);
                    }
                });
            _ui.add(OptionsPanel.horizontalStrut());
            _ui.add(_valueField);
        }
        return _ui;
    }

    /**
     * The user changed the control: the command line follows.
     */
    private void changed(SimulatorOptions options)
    {
        if (_updating)
            return;
        _active = _check.isSelected();
        // The combo box index selects from _values rather than from the displayed names; with
        // nothing selected and no text field, the old value stays.
        if (_valueBox != null && _valueBox.getSelectedIndex() >= 0)
            _userValue = _values.elementAt(_valueBox.getSelectedIndex()).toString();
        else if (_valueField != null)
            _userValue = _valueField.getText();
        options.getSimulatorLine().update(this);
        options.updateSimulatorCmdLine();
        options.markUiDirty();
    }

    /**
     * Shows the state and value in the control; the default profile cannot be changed.
     */
    void update(boolean isDefault)
    {
        if (_ui == null)
            return;
        _updating = true;
        try
        {
            _check.setSelected(_active);
            _check.setEnabled(!isDefault);
            if (_valueBox != null)
            {
                // A value not found in _values leaves the combo box's previous selection in place.
                int i = _values.indexOf(_userValue);
                if (i >= 0)
                    _valueBox.setSelectedIndex(i);
                _valueBox.setEnabled(!isDefault);
            }
            if (_valueField != null)
            {
                _valueField.setText(_userValue);
                _valueField.setEnabled(!isDefault);
            }
        }
        finally
        {
            // Cleared in finally, so an exception from a control setter cannot leave the listeners
            // silenced.
            _updating = false;
        }
    }
}
