/*
 * Asks the user for a file name and directory and returns the resulting File, or null when the
 * dialog is not confirmed. show builds an option pane with a preview label of directory plus name
 * and OK, Cancel and Browse buttons; pressing Enter in either text field acts as OK. keyPressed
 * refreshes the preview and widens the dialog to fit it, and browse fills both fields from a file
 * chooser. The dialog's position is restored before it is shown and saved after it closes.
 */
package net.rim.ide;

import java.awt.FontMetrics;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

class NewProjectDialog extends NewDialog
{
    private String      _name, _dir, _title, _extension, _initialDir;
    private JLabel      _resultLabel;
    private JTextField  _nameEdit, _dirEdit;
    private int         _screenWidth;

    NewProjectDialog(IDE ide, String name, String dir, String title,
                     String extension, String initialDir)
    {
        super(ide);
        
        _name       = name;
        _dir        = dir;
        _title      = title;
        _extension  = extension;
        _initialDir = initialDir;
        // Screen width, used to cap how far keyPressed may widen the dialog.
        _screenWidth= Toolkit.getDefaultToolkit().getScreenSize().width;
    }

    void keyPressed()
    {
        // Width of the preview text plus a 100 px margin. If that exceeds the dialog, another 100
        // px is added, capped at the screen width, and the dialog moves left to keep its right
        // edge on screen. For example, 600 px of text in a 500 px dialog gives 700, which grows to
        // 800.
        String res = _dirEdit.getText() + File.separator + _nameEdit.getText();
        FontMetrics fm = _resultLabel.getFontMetrics(_resultLabel.getFont());
        int width = SwingUtilities.computeStringWidth(fm, res);
        width += 100;
        Rectangle d = _dlg.getBounds();
        if (width > d.width)
        {   width += 100;
            if (width > _screenWidth)
                width = _screenWidth;
            d.width = width;
            if (width + d.x > _screenWidth)
            {   d.x = _screenWidth - width;
            }
            _dlg.setBounds(d);
        }
        _resultLabel.setText(_dirEdit.getText() + File.separator + _nameEdit.getText());
    }

    void browse()
    {
        File f;
        try
        {   f = _ide.getFileChooser().chooseFile(Util.wildCard(_extension),
                                                 _ide.getResource("TitleChooseNewFile"),
                                                 "source",
                                                 null, 1);
        }
        catch (IDEError e)
        {   f = null;
            _ide.error(e);
        }
        
        // A cancelled chooser or an error leaves both fields unchanged.
        if (f != null)
        {   _dirEdit.setText(f.getParent());
            _nameEdit.setText(f.getName());
        }
    }

    File show()
    {
        // The name starts empty, so the preview starts as the initial directory plus a separator.
        _resultLabel = new JLabel(_initialDir + File.separator);
        _nameEdit = new JTextField();
        _dirEdit  = new JTextField(_initialDir);
        addEditListeners(_nameEdit);
        addEditListeners(_dirEdit);
        JLabel      nameLabel = new JLabel(_name),
                    dirLabel  = new JLabel(_dir);

        JButton ok     = _ide.makeButton("OK");
        ActionListener okPressed = new ActionListener()
            {   public void actionPerformed(ActionEvent e)
                {   ok();
                }
            }; 
        ok.addActionListener(okPressed);
        _dirEdit.addActionListener(okPressed);
        _nameEdit.addActionListener(okPressed);
        
        JButton cancel = _ide.makeButton("Cancel");
        cancel.addActionListener(new ActionListener()
            {   public void actionPerformed(ActionEvent e)
                {   cancel();
                }
            }
        );

        JButton browse = _ide.makeButton("Browse");
        browse.addActionListener(new ActionListener()
            {   public void actionPerformed(ActionEvent e)
                {   browse();
                }
            }
        );

        Object[] fields       = {_resultLabel, nameLabel, _nameEdit, dirLabel, _dirEdit};
        Object[] buttons      = {ok, cancel, browse};
        JOptionPane pane = new JOptionPane(fields,
                                           JOptionPane.PLAIN_MESSAGE,
                                           JOptionPane.OK_CANCEL_OPTION, 
                                           null,
                                           buttons,
                                           ok);

        _dlg =  pane.createDialog(_ide.getFrame(), _title);
        _ide.getWindowManager().restoreDialogLocation("NewProjectDialog", _dlg);
        _ide.getHelp().setID(_dlg, "dialog", "NewProject");
        // The dialog from createDialog is modal, so this blocks until it closes.
        _dlg.show();
        _ide.getWindowManager().saveDialogLocation("NewProjectDialog", _dlg);
        // Returns null unless _ok was set by the time the dialog closed.
        if (!_ok)
            return null;
        String fileName = _nameEdit.getText();
        // A name containing a dot anywhere is kept as typed; otherwise _extension is appended.
        if (fileName.indexOf(".") == -1)
            fileName += _extension;
        return new File(_dirEdit.getText() + File.separator + fileName);
    }
}
