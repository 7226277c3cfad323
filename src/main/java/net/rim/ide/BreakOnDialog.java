/*
 * Lets the user pick, with one checkbox per class name, which classes break when thrown or which
 * break when created, as chosen by the justThrowable flag. show builds the name list from the
 * browser, the debug API and the IDE's current settings, then shows a modal option dialog. On OK
 * it writes every checkbox state back to the IDE. An editable package drop-down filters the
 * visible checkboxes by name prefix, both when an entry is picked and, through the timed edit
 * field serving as the combo editor, when that field's timer fires.
 */
package net.rim.ide;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.ComboBoxEditor;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;

/**
* Dialog for setting class breakpoints.
*/
class BreakOnDialog implements TimedEditListener
{
  /** The dialog itself */
  private JDialog _dlg;

  /** True if the dialog was OK'd */
  private boolean _ok;

  /** The IDE */
  private IDE _ide;

  /** Exceptions box contents */
  private Box _exceptions;

  /** Exception checkboxes */
  private JCheckBox[] _checks;

  /** The package drop-down */
  private JComboBox _dropDown;

  /** Exception names */
  private String[] _names;

  /** Header for choices */
  private String _allPackages;

  /** Break on throw vs new */
  private boolean _justThrowable;

  /** Edit field for package names */
  TimedEditField _edit;

  /** The combo box editing component */
  ComboBoxEditor _cbe;

////////////////////////////////////////////////////////////
//
// TIMED EDIT LISTENER IMPLEMENTATION
//
////////////////////////////////////////////////////////////

  /** The edit timer has fired */
  public void timedEditFired()
  {
    // Refilters the checkboxes from the typed text.
    pickPackage();
  }

////////////////////////////////////////////////////////////
  BreakOnDialog(IDE ide, boolean justThrowable)
  {
    _ide = ide;
    _allPackages = _ide.getResource("BreakOnAllPackages");
    _justThrowable = justThrowable;
  }

////////////////////////////////////////////////////////////
  void ok()
  {
    // ok and cancel both stop the edit timer as the dialog closes; only ok sets the flag that show
    // checks after the dialog returns.
    _ok = true;
    _dlg.dispose();
    _edit.stop();
  }

////////////////////////////////////////////////////////////
  void cancel()
  {
    _ok = false;
    _dlg.dispose();
    _edit.stop();
  }

////////////////////////////////////////////////////////////
  void setAll(boolean on)
  {
    // Only visible checkboxes change, so after filtering to a package the check-all and clear-all
    // buttons affect just that package's classes.
    _exceptions.setVisible(false);
    for (int i=0; i<_checks.length; i++)
      if (_checks[i].isVisible())
        _checks[i].setSelected(on);
    _exceptions.setVisible(true);
    _exceptions.repaint();
  }

////////////////////////////////////////////////////////////
  void pickPackage()
  {
    _exceptions.setVisible(false);
    String name = _edit.getText();
    // The header entry shows every checkbox; otherwise a checkbox stays visible when its name
    // starts with the text, so an empty field also shows all of them.
    boolean all = name.equals(_allPackages);
    for (int i=0; i<_names.length; i++)
    {
      _checks[i].setVisible(all || _names[i].startsWith(name));
    }
    _exceptions.setVisible(true);
    _exceptions.repaint();
  }

////////////////////////////////////////////////////////////
  void show()
  {
    // The edit field must exist before the combo editor below, which hands it to the combo box as
    // its editing component.
    _edit = new TimedEditField(_ide, this, 500);

    _cbe = new ComboBoxEditor()
    {
      // The combo box's own listener is never attached to the edit field, so refiltering on typed
      // text relies on the edit timer.
      public void addActionListener(ActionListener l)
      {
      }

      public void removeActionListener(ActionListener l)
      {
      }

      public Component getEditorComponent()
      {
        return _edit;
      }

      public Object getItem()
      {
        return _edit.getText();
      }

      public void setItem(Object o)
      {
        _edit.setText(o.toString());
      }

      public void selectAll()
      {
        _edit.selectAll();
      }
    };

    Vector v = new Vector();
    // Names are gathered from the browser, the debugger and the IDE's current break settings, so
    // classes that are already marked stay listed.
    _ide.getBrowser().getClassNames(_justThrowable, v);
    _ide.getDebugAPI().getClassNames(_justThrowable, v);
    if (_justThrowable)
      _ide.getBreakOnThrowNames(v);
    else
      _ide.getBreakOnNewNames(v);
    Util.stringSort(v, true);
    int len = v.size();
    _checks = new JCheckBox[len];
    _names = new String[len];
    _exceptions = Box.createVerticalBox();
    Vector packages = new Vector();
    for (int i=0; i<len; i++)
    {
      String name = _names[i] = v.elementAt(i).toString();
      // Each checkbox starts from the IDE's current setting for that name.
      _checks[i] = new JCheckBox(name, _justThrowable ? _ide.getBreakOnThrow(name) : _ide.getBreakOnNew(name));
      // The package is the part before the last dot, so "java.lang.Error" gives "java.lang"; a
      // name without a dot adds no package.
      int lastDot = name.lastIndexOf(".");
      if (lastDot != -1)
        packages.addElement(name.substring(0, lastDot));
      _exceptions.add(_checks[i]);
    }
    Util.stringSort(packages, true);
    // The all-packages header goes first, after sorting, so it is the initial choice.
    packages.insertElementAt(_allPackages, 0);
    JButton ok = _ide.makeButton("OK");
    ok.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        ok();
      }
    });
    JButton cancel = _ide.makeButton("Cancel");
    cancel.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        cancel();
      }
    });
    JButton checkAll = _ide.makeButton("BreakOnCheckAll");
    checkAll.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        setAll(true);
      }
    });
    JButton clearAll = _ide.makeButton("BreakOnClearAll");
    clearAll.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        setAll(false);
      }
    });
    _dropDown = new JComboBox(packages);
    _dropDown.setEditable(true);
    _dropDown.setEditor(_cbe);
    _dropDown.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        pickPackage();
      }
    });
    JScrollPane scroll = new JScrollPane(_exceptions);
    scroll.setPreferredSize(new Dimension(400, 400));
    Object[] fields = {_dropDown, scroll};
    JOptionPane pane = new JOptionPane(
      fields,
      JOptionPane.PLAIN_MESSAGE,
      JOptionPane.OK_CANCEL_OPTION,
      null,
      new Object[] {checkAll, clearAll, ok, cancel},
      ok
    );
    _dlg = pane.createDialog(
      _ide.getFrame(),
      _ide.getResource(_justThrowable ? "TitleBreakOnThrow" : "TitleBreakOnNew")
    );
    _ide.getWindowManager().restoreDialogLocationAndSize("BreakOnDialog", _dlg);

    // The dialog from createDialog is modal, so this call blocks until ok, cancel or the window is
    // closed; closing the window leaves _ok false, and nothing is changed.
    _dlg.show();
    _ide.getWindowManager().saveDialogLocationAndSize("BreakOnDialog", _dlg);

    if (!_ok)
      return;

    if (_justThrowable)
    {
      // Every name is written back, including those hidden by the filter, so any unchecked name is
      // cleared.
      for (int i=0; i<_checks.length; i++)
      {
        if (_checks[i].isSelected())
          _ide.setBreakOnThrow(_names[i]);
        else
          _ide.clearBreakOnThrow(_names[i]);
      }
    }
    else
    {
      for (int i=0; i<_checks.length; i++)
      {
        if (_checks[i].isSelected())
          _ide.setBreakOnNew(_names[i]);
        else
          _ide.clearBreakOnNew(_names[i]);
      }
    }
  }
}
