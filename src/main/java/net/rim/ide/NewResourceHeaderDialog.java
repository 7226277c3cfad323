package net.rim.ide;

import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/**
 * Dialog for entering the package line of a new resource header file
 */
class NewResourceHeaderDialog extends NewDialog {
    /**
     * The package line pre-fills the text field, and filePath is the file that show() overwrites
     * with the package statement.
     */
    NewResourceHeaderDialog(IDE ide, String name, String title, String packageLine, String filePath) {
        super(ide);
        _name = name;
        _title = title;
        _package = packageLine;
        _filePath = filePath;
    }
    
    /**
     * The dialog grows with the text but never shrinks. For example, a 450 px string in a 500 px
     * dialog passes 450 + 100 > 500, so the width becomes 650. That leaves 200 px of slack, so the
     * next few keystrokes do not resize it again.
     */
    void keyPressed() {
        String res = _packageEdit.getText();
        FontMetrics fm = _packageLabel.getFontMetrics(_packageLabel.getFont());
        int width = SwingUtilities.computeStringWidth(fm, res);

        // if need be, increase the size
        Dimension d = _dlg.getSize();

        if (width + 100 > d.width) {
            d.width = width + 200;
            _dlg.setSize(d);
        }
    }

    /**
     * Returns null unless _ok was set while the dialog was open. Otherwise it writes "package X;"
     * to _filePath and returns that File, or shows an error and returns null if the write fails.
     */
    File show() {
        JButton ok;
        JButton cancel;
        Object[] fields;
        JOptionPane pane;

        // labels
        _packageLabel = new JLabel(_ide.getResource("ResourcePackageDialogLabel"));

        // text areas
        _packageEdit = new JTextField();

        _packageEdit.setText(_package);
        addEditListeners(_packageEdit);

        // name label (not added to the dialog)
        new JLabel(_name);

        // buttons
        ok = _ide.makeButton("OK");
        ActionListener okPressed = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                ok();
            }
        };

        ok.addActionListener(okPressed);

        // Pressing Enter in the field runs the same handler as the OK button.
        _packageEdit.addActionListener(okPressed);

        cancel = _ide.makeButton("Cancel");
        cancel.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                cancel();
            }
        });

        // get things ready
        fields = new Object[2];
        fields[0] = _packageLabel;
        fields[1] = _packageEdit;

        pane = new JOptionPane(fields, JOptionPane.PLAIN_MESSAGE, JOptionPane.OK_CANCEL_OPTION, null, new Object[] {ok, cancel}, ok);

        _dlg = pane.createDialog(_ide.getFrame(), _title);
        _ide.getWindowManager().restoreDialogLocationAndSize("NewResourceHeaderDialog", _dlg);
        _ide.getHelp().setID(_dlg, "dialog", "NewResourceHeader");

        // and show it
        _dlg.show();
        // This runs after the dialog closes, so the window geometry is saved for both OK and
        // Cancel.
        _ide.getWindowManager().saveDialogLocationAndSize("NewResourceHeaderDialog", _dlg);
        if (!_ok) {
            return null;
        }

        // get the package name
        String packageLine = _packageEdit.getText();
        // An empty entry falls back to the last saved default, and then to the literal "default".
        if (packageLine == null || packageLine.length() == 0) {
            _ide.infoDialog(_ide.getResource("ResourcePackageDialogDefaultLine"));

            // default to the previous selection
            String defaultLine = _ide.getProperties().getStringProperty("ResourcePackageDialogDefault");

            if (defaultLine == null || defaultLine.length() == 0) {
                defaultLine = "default";
            }
            packageLine = defaultLine;
        }

        // save the default for next time
        _ide.getProperties().setProperty("ResourcePackageDialogDefault", packageLine);

        // For example, "com.foo" becomes "package com.foo;" with no line terminator.
        packageLine = "package " + packageLine + ";";
      
        // write package line to file
        File f = null;
        try
        {
            // f is assigned before the stream opens; if the write throws, an error is shown and
            // null is returned.
            f = new File(_filePath);
            FileOutputStream fos = new FileOutputStream(f);
            fos.write(packageLine.getBytes());
            fos.close();
        }
        catch (IOException ioe)
        {
            JOptionPane.showMessageDialog(_ide.getFrame(), ioe.getMessage(), _title, JOptionPane.ERROR_MESSAGE);
            return null;
        }
        return f;
    }

    private String _name;
    private String _title;
    private JLabel _packageLabel;
    private JTextField _packageEdit;
    private String _package;
    private String _filePath;
}
