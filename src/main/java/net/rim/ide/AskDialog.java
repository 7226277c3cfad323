/*
 * Builds and shows a modal question dialog, with one button per answer of the chosen mode plus any
 * extra components, and returns the answer as an int. ask first checks the stored don't-ask
 * setting, then maps the mode to button labels and answer codes. It wires each button to record
 * its code and dispose the dialog, and shows the dialog while the window manager saves and
 * restores focus. The answer lives in _answer: the button listeners write it, and ask reads it
 * after the blocking show returns.
 */
package net.rim.ide;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JOptionPane;

/**
 * A question to the user. The answers are those of JOptionPane: 0 yes (or OK), 1 no, 2 cancel,
 * and 3 for yes to all. Modes: 0 yes/no, 1 OK/cancel (the message holds the controls to fill
 * in), 2 yes/no/cancel, 3 yes/yes to all/no/cancel. With an answer setting, a check box lets
 * the user make yes the answer from then on without being asked.
 */
class AskDialog
{
    /**
     * Serves both as the mode value for the four-button layout and as the answer code that mode's
     * YesToAll button returns.
     */
    static final int YES_TO_ALL = 3;

    private IDE _ide;
    private String _helpID;
    private Object _msg;
    private String _title;
    private int _mode;
    private String _answerSetting;
    /**
     * The answer code whose button becomes the initial default; if no built button has that code,
     * the first button is used.
     */
    private int _default;
    /**
     * Appended after the built buttons unchanged and given no listener here, so choosing one does
     * not set _answer.
     */
    private Object[] _extraButtons;
    /**
     * Reset before each showing and written by the button listeners; ask reads it after the dialog
     * closes.
     */
    private int _answer;

    AskDialog(IDE ide, String helpID, Object msg, String title, int mode, String answerSetting)
    {
        this(ide, helpID, msg, title, mode, answerSetting, JOptionPane.YES_OPTION);
    }

    AskDialog(IDE ide, String helpID, Object msg, String title, int mode, String answerSetting, int defaultAnswer)
    {
        this(ide, helpID, msg, title, mode, answerSetting, defaultAnswer, null);
    }

    AskDialog(IDE ide, String helpID, Object msg, String title, int mode, String answerSetting, int defaultAnswer,
              Object[] extraButtons)
    {
        _ide = ide;
        _helpID = helpID;
        _msg = msg;
        _title = title;
        _mode = mode;
        _answerSetting = answerSetting;
        _default = defaultAnswer;
        _extraButtons = extraButtons;
    }

    int ask()
    {
        return ask(false);
    }

    /**
     * Shows the question and waits for the answer.
     */
    int ask(boolean resizable)
    {
        // A stored true setting skips the dialog entirely and returns yes, which is the only
        // answer that can set it.
        if (_answerSetting != null && _ide.getProperties().getBoolProperty(_answerSetting))
            return JOptionPane.YES_OPTION;

        String[] labels;
        int[] answers;
        switch (_mode)
        {
        case 0:
            labels = new String[] { "Yes", "No" };
            answers = new int[] { JOptionPane.YES_OPTION, JOptionPane.NO_OPTION };
            break;
        case 1:
            labels = new String[] { "OK", "Cancel" };
            answers = new int[] { JOptionPane.YES_OPTION, JOptionPane.CANCEL_OPTION };
            break;
        case YES_TO_ALL:
            labels = new String[] { "Yes", "YesToAll", "No", "Cancel" };
            answers = new int[] { JOptionPane.YES_OPTION, YES_TO_ALL, JOptionPane.NO_OPTION, JOptionPane.CANCEL_OPTION };
            break;
        // Mode 2, and any mode value not listed above, gives yes/no/cancel.
        default:
            labels = new String[] { "Yes", "No", "Cancel" };
            answers = new int[] { JOptionPane.YES_OPTION, JOptionPane.NO_OPTION, JOptionPane.CANCEL_OPTION };
        }
        // Closing the window is cancel (no when there is no cancel).
        _answer = _mode == 0 ? JOptionPane.NO_OPTION : JOptionPane.CANCEL_OPTION;

        // A one-element array lets the anonymous listeners, which can only capture final locals,
        // reach the dialog that is created later.
        final JDialog[] dialog = new JDialog[1];
        int extra = _extraButtons == null ? 0 : _extraButtons.length;
        Object[] buttons = new Object[labels.length + extra];
        Object defaultButton = null;
        for (int i = 0; i < labels.length; i++)
        {
            JButton b = _ide.makeButton(labels[i]);
            final int answer = answers[i];
            b.addActionListener(new ActionListener()
                {
                    public void actionPerformed(ActionEvent e)
                    {
                        _answer = answer;
                        dialog[0].dispose();
                    }
                });
            buttons[i] = b;
            // For example, with mode 2 and a default of NO_OPTION (1), the No button becomes the
            // default.
            if (answer == _default)
                defaultButton = b;
        }
        for (int i = 0; i < extra; i++)
            buttons[labels.length + i] = _extraButtons[i];
        if (defaultButton == null)
            defaultButton = buttons[0];

        JCheckBox dontAsk = null;
        if (_answerSetting != null)
            dontAsk = _ide.makeCheckBox("DontAskAgain");
        JOptionPane pane = new JOptionPane(MessageDialog.addScrollPane(_msg, dontAsk),
                                           _mode == 1 ? JOptionPane.PLAIN_MESSAGE : JOptionPane.QUESTION_MESSAGE,
                                           JOptionPane.DEFAULT_OPTION, null, buttons, defaultButton);
        // A null or empty title falls back to the IDE's TitleFrame resource.
        dialog[0] = pane.createDialog(_ide.getFrame(), _title == null || _title.length() == 0
                                                        ? _ide.getResource("TitleFrame") : _title);
        if (_helpID != null)
            _ide.getHelp().setID(dialog[0], "dialog", _helpID);
        dialog[0].setResizable(resizable);
        // Focus is pushed before the blocking show and popped in finally, so it is restored even
        // if showing throws.
        _ide.getWindowManager().pushFocus();
        try
        {
            dialog[0].show();
        }
        finally
        {
            _ide.getWindowManager().popFocus();
        }
        // Only a yes answer with the box ticked is remembered; ticking the box and then choosing
        // no or cancel stores nothing.
        if (dontAsk != null && dontAsk.isSelected() && _answer == JOptionPane.YES_OPTION)
            _ide.getProperties().putBoolProperty(_answerSetting, true);
        return _answer;
    }
}
