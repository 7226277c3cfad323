/*
 * Shows a modal OK/Cancel dialog whose text area holds a vector of strings, one per line, and
 * returns the edited lines. show joins the vector into the text, restores the dialog's stored size
 * and position under _name, and blocks until ok or cancel disposes the dialog. It then saves the
 * size and position and, when _ok is set, splits the text back into a new vector, returning null
 * otherwise.
 */
package net.rim.ide;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

class SimpleEditDialog {
    private JDialog _dlg;

    private boolean _ok;

    private IDE _ide;

    private Component _parent;

    JTextArea _edit;

    String _title;

    String _name;

    Vector _text;

    SimpleEditDialog(IDE ide, Component parent, String title, String name, Vector text) {
        _ide = ide;
        _text = text;
        _title = title;
        _name = name;
        _parent = parent;
    }

    void ok() {
        _ok = true;
        _dlg.dispose();
    }

    void cancel() {
        _ok = false;
        _dlg.dispose();
    }

    /**
     * _ok starts false and is only set by the two buttons, so closing the window without pressing
     * either returns null on first use.
     */
    Vector show() {
        JButton ok = _ide.makeButton("OK");

        ok.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                ok();
            }
        });

        JButton cancel = _ide.makeButton("Cancel");
        cancel.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                cancel();
            }
        });

        _edit = new JTextArea();
        StringBuffer buff = new StringBuffer();
        // Puts a newline between elements but none at the end, so ["a","b"] becomes "a\nb", and an
        // empty vector gives empty text.
        if (_text.size() != 0) {
            for (int i = 0;;) {
                buff.append(_text.elementAt(i));
                if (++i < _text.size()) {
                    buff.append("\n");
                } else {
                    break;
                }
            }
        }
        _edit.setText(buff.toString());
        JScrollPane scroll = new JScrollPane(_edit);
        scroll.setPreferredSize(new Dimension(400, 400));

        Object[] fields = { scroll };

        JOptionPane pane = new JOptionPane(fields, JOptionPane.PLAIN_MESSAGE,
                JOptionPane.OK_CANCEL_OPTION, null, new Object[] { ok, cancel }, ok);
        _dlg = pane.createDialog(_parent, _title);
        _ide.getWindowManager().restoreDialogLocationAndSize(_name, _dlg);
        // The dialog from JOptionPane.createDialog is modal, so the following lines run only after
        // it has closed.
        _dlg.show();
        _ide.getWindowManager().saveDialogLocationAndSize(_name, _dlg);
        if (!_ok)
            return null;
        Vector newText = new Vector();

        // Splits on newlines and drops empty tokens, so blank lines vanish: "a\n\nb" gives
        // ["a","b"]. Lines holding only spaces are kept.
        StringTokenizer tok = new StringTokenizer(_edit.getText(), "\n", false);
        while (tok.hasMoreTokens()) {
            String s = tok.nextToken();
            if (s.length() == 0)
                continue;
            newText.addElement(s);
        }

        return newText;
    }

}
