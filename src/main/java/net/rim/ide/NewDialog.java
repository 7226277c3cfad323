/*
 * Base for dialogs that ask for a new file. A subclass builds _dlg and implements show() and
 * keyPressed(). Its buttons call ok() or cancel(), which record the choice in _ok and dispose the
 * dialog. addEditListeners sends every document change of a text field to keyPressed so the
 * subclass can recheck its input.
 */
package net.rim.ide;

import java.io.File;

import javax.swing.JDialog;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Base of the dialogs that ask for a new file: show() returns the file, or null when the user
 * cancels. Typing in a field calls keyPressed().
 */
abstract class NewDialog
{
    protected IDE _ide;
    protected JDialog _dlg;
    /**
     * False until ok() runs, so closing the dialog any other way reads as cancelled.
     */
    protected boolean _ok;

    NewDialog(IDE ide)
    {
        _ide = ide;
    }

    abstract File show();

    /**
     * Called after each change of a field given to addEditListeners.
     */
    abstract void keyPressed();

    /**
     * A single insert or remove gives one call, but replacing a selection gives two: a remove and
     * then an insert.
     */
    void addEditListeners(JTextField field)
    {
        field.getDocument().addDocumentListener(new DocumentListener()
            {
                public void insertUpdate(DocumentEvent e)
                {
                    keyPressed();
                }

                public void removeUpdate(DocumentEvent e)
                {
                    keyPressed();
                }

                public void changedUpdate(DocumentEvent e)
                {
                    keyPressed();
                }
            });
    }

    void ok()
    {
        _ok = true;
        // _dlg must be set by the subclass before ok() or cancel() is called.
        _dlg.dispose();
    }

    void cancel()
    {
        _ok = false;
        _dlg.dispose();
    }
}
