/*
 * Lets the user pick a keyboard accelerator for one menu item by pressing the key combination in a
 * modal option-pane dialog. Key presses are turned into KeyStroke-style text by acceleratorName
 * and shown in a read-only field. On OK, the text is checked against the popup and main-menu
 * shortcut tables held by ShortCutOptions, and the user is asked before a clash is resolved. Only
 * then is the parsed KeyStroke stored on the item. The text field created in show is shared state
 * that setAccel, clear and ok all read or write, so show must run before any of them.
 */
package net.rim.ide;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.KeyStroke;

/**
 * One instance edits one menu item; a fresh dialog and text field are built each time show is
 * called.
 */
class TypeKeyDialog {
  private IDE _ide;
  private JDialog _dlg;
  private JMenuItem _item;
  private String _name;
  private ShortCutOptions _shortCuts;
  /**
   * Holds the candidate accelerator as text; it stays null until show creates it.
   */
  JTextField _accel;

  /**
   * Returns the accelerator text for a key code and modifier mask in the modifier-then-key form
   * that KeyStroke.getKeyStroke(String) parses, or null if the key is unnamed or the modifiers are
   * too weak for it. The switch picks the name and one of three strictness flags; the checks after
   * it may then cancel the name.
   */
  static String acceleratorName(int kc, int mod) {
    String s = null;
    boolean needCtlAlt = false;
    boolean disallowPlain = false;
    boolean anyCtlOrMod = false;
    // Only the legacy CTRL/SHIFT/ALT masks are tested; other modifier bits such as meta are
    // ignored and never appear in the result.
    boolean isCtl = (mod & KeyEvent.CTRL_MASK) != 0;
    boolean isShift = (mod & KeyEvent.SHIFT_MASK) != 0;
    boolean isAlt = (mod & KeyEvent.ALT_MASK) != 0;
    switch (kc) {
      // A lone modifier yields null, so the field keeps its text while the user is still holding
      // modifiers down.
      case KeyEvent.VK_CONTROL:
      case KeyEvent.VK_SHIFT:
      case KeyEvent.VK_ALT:
        s = null;
        break;
      case KeyEvent.VK_A:
        s = "A";
        anyCtlOrMod = true;
        break;
      case KeyEvent.VK_B:
        s = "B";
        anyCtlOrMod = true;
        break;
      case KeyEvent.VK_C:
        s = "C";
        anyCtlOrMod = true;
        break;
      case KeyEvent.VK_D:
        s = "D";
        anyCtlOrMod = true;
        break;
      case KeyEvent.VK_E:
        s = "E";
        anyCtlOrMod = true;
        break;
      case KeyEvent.VK_F:
        s = "F";
        anyCtlOrMod = true;
        break;
      case KeyEvent.VK_G:
        s = "G";
        anyCtlOrMod = true;
        break;
      case KeyEvent.VK_H:
        s = "H";
        anyCtlOrMod = true;
        break;
      case KeyEvent.VK_I:
        s = "I";
        anyCtlOrMod = true;
        break;
      case KeyEvent.VK_J:
        s = "J";
        anyCtlOrMod = true;
        break;
      case KeyEvent.VK_K:
        s = "K";
        anyCtlOrMod = true;
        break;
      case KeyEvent.VK_L:
        s = "L";
        anyCtlOrMod = true;
        break;
      case KeyEvent.VK_M:
        s = "M";
        anyCtlOrMod = true;
        break;
      case KeyEvent.VK_N:
        s = "N";
        anyCtlOrMod = true;
        break;
      case KeyEvent.VK_O:
        s = "O";
        anyCtlOrMod = true;
        break;
      case KeyEvent.VK_P:
        s = "P";
        anyCtlOrMod = true;
        break;
      case KeyEvent.VK_Q:
        s = "Q";
        anyCtlOrMod = true;
        break;
      case KeyEvent.VK_R:
        s = "R";
        anyCtlOrMod = true;
        break;
      case KeyEvent.VK_S:
        s = "S";
        anyCtlOrMod = true;
        break;
      case KeyEvent.VK_T:
        s = "T";
        anyCtlOrMod = true;
        break;
      case KeyEvent.VK_U:
        s = "U";
        anyCtlOrMod = true;
        break;
      case KeyEvent.VK_V:
        s = "V";
        anyCtlOrMod = true;
        break;
      case KeyEvent.VK_W:
        s = "W";
        anyCtlOrMod = true;
        break;
      case KeyEvent.VK_X:
        s = "X";
        anyCtlOrMod = true;
        break;
      case KeyEvent.VK_Y:
        s = "Y";
        anyCtlOrMod = true;
        break;
      case KeyEvent.VK_Z:
        s = "Z";
        anyCtlOrMod = true;
        break;
      case KeyEvent.VK_0:
        s = "0";
        needCtlAlt = true;
        break;
      case KeyEvent.VK_1:
        s = "1";
        needCtlAlt = true;
        break;
      case KeyEvent.VK_2:
        s = "2";
        needCtlAlt = true;
        break;
      case KeyEvent.VK_3:
        s = "3";
        needCtlAlt = true;
        break;
      case KeyEvent.VK_4:
        s = "4";
        needCtlAlt = true;
        break;
      case KeyEvent.VK_5:
        s = "5";
        needCtlAlt = true;
        break;
      case KeyEvent.VK_6:
        s = "6";
        needCtlAlt = true;
        break;
      case KeyEvent.VK_7:
        s = "7";
        needCtlAlt = true;
        break;
      case KeyEvent.VK_8:
        s = "8";
        needCtlAlt = true;
        break;
      case KeyEvent.VK_9:
        s = "9";
        needCtlAlt = true;
        break;
      // SPACE, ENTER and the arrow keys are accepted with any one modifier but never bare.
      case KeyEvent.VK_SPACE:
        s = "SPACE";
        disallowPlain = true;
        break;
      // Function keys, DELETE and INSERT set no flag, so they are accepted with or without
      // modifiers.
      case KeyEvent.VK_F1:
        s = "F1";
        break;
      case KeyEvent.VK_F2:
        s = "F2";
        break;
      case KeyEvent.VK_F3:
        s = "F3";
        break;
      case KeyEvent.VK_F4:
        s = "F4";
        break;
      case KeyEvent.VK_F5:
        s = "F5";
        break;
      case KeyEvent.VK_F6:
        s = "F6";
        break;
      case KeyEvent.VK_F7:
        s = "F7";
        break;
      case KeyEvent.VK_F8:
        s = "F8";
        break;
      case KeyEvent.VK_F9:
        s = "F9";
        break;
      case KeyEvent.VK_F10:
        s = "F10";
        break;
      case KeyEvent.VK_F11:
        s = "F11";
        break;
      case KeyEvent.VK_F12:
        s = "F12";
        break;
      case KeyEvent.VK_F13:
        s = "F13";
        break;
      case KeyEvent.VK_F14:
        s = "F14";
        break;
      case KeyEvent.VK_F15:
        s = "F15";
        break;
      case KeyEvent.VK_F16:
        s = "F16";
        break;
      case KeyEvent.VK_F17:
        s = "F17";
        break;
      case KeyEvent.VK_F18:
        s = "F18";
        break;
      case KeyEvent.VK_F19:
        s = "F19";
        break;
      case KeyEvent.VK_F20:
        s = "F20";
        break;
      case KeyEvent.VK_F21:
        s = "F21";
        break;
      case KeyEvent.VK_F22:
        s = "F22";
        break;
      case KeyEvent.VK_F23:
        s = "F23";
        break;
      case KeyEvent.VK_F24:
        s = "F24";
        break;
      case KeyEvent.VK_ENTER:
        s = "ENTER";
        disallowPlain = true;
        break;
      case KeyEvent.VK_DELETE:
        s = "DELETE";
        break;
      case KeyEvent.VK_BACK_QUOTE:
        s = "BACK_QUOTE";
        needCtlAlt = true;
        break;
      case KeyEvent.VK_QUOTE:
        s = "QUOTE";
        needCtlAlt = true;
        break;
      case KeyEvent.VK_SEMICOLON:
        s = "SEMICOLON";
        needCtlAlt = true;
        break;
      case KeyEvent.VK_EQUALS:
        s = "EQUALS";
        needCtlAlt = true;
        break;
      case KeyEvent.VK_COMMA:
        s = "COMMA";
        needCtlAlt = true;
        break;
      case KeyEvent.VK_PERIOD:
        s = "PERIOD";
        needCtlAlt = true;
        break;
      case KeyEvent.VK_SLASH:
        s = "SLASH";
        needCtlAlt = true;
        break;
      case KeyEvent.VK_OPEN_BRACKET:
        s = "OPEN_BRACKET";
        needCtlAlt = true;
        break;
      case KeyEvent.VK_BACK_SLASH:
        s = "BACK_SLASH";
        needCtlAlt = true;
        break;
      case KeyEvent.VK_CLOSE_BRACKET:
        s = "CLOSE_BRACKET";
        needCtlAlt = true;
        break;
      case KeyEvent.VK_MINUS:
        s = "MINUS";
        needCtlAlt = true;
        break;
      case KeyEvent.VK_INSERT:
        s = "INSERT";
        break;
      case KeyEvent.VK_UP:
        s = "UP";
        disallowPlain = true;
        break;
      case KeyEvent.VK_DOWN:
        s = "DOWN";
        disallowPlain = true;
        break;
      case KeyEvent.VK_LEFT:
        s = "LEFT";
        disallowPlain = true;
        break;
      case KeyEvent.VK_RIGHT:
        s = "RIGHT";
        disallowPlain = true;
        break;
    }
    // Letters need control or both alt and shift; digits and punctuation need control or alt
    if (disallowPlain && !isCtl && !isAlt && !isShift)
      s = null;
    // For example Alt+A gives null because shift is missing, while Alt+Shift+A passes and Ctrl+A
    // passes on control alone.
    if (anyCtlOrMod && !isCtl && (!isAlt || !isShift))
      s = null;
    // For example Shift+5 gives null, but Alt+5 gives "alt 5".
    if (needCtlAlt && !isCtl && !isAlt)
      s = null;
    // Each prefix is put in front of the text so far, so the order is always alt, shift, control:
    // Ctrl+Shift+S becomes "shift control S".
    if (s != null) {
      if (isCtl) s = "control " + s;
      if (isShift) s = "shift " + s;
      if (isAlt) s = "alt " + s;
    }
    return s;
  }

  /**
   * Shows the item's current accelerator in the field, or the no-accelerator text when it has
   * none; _accel must already exist.
   */
  void setAccel() {
    KeyStroke ks = _item.getAccelerator();
    if (ks == null)
      clear();
    else
      _accel.setText(acceleratorName(ks.getKeyCode(), ks.getModifiers()));
  }

  TypeKeyDialog(IDE ide, JMenuItem item, String name, ShortCutOptions shortCuts) {
    _ide = ide;
    _item = item;
    _name = name;
    _shortCuts = shortCuts;
  }

  /**
   * Replaces the field with the localized no-accelerator text; when OK is pressed that text is
   * what gets parsed as the keystroke.
   */
  void clear() {
    _accel.setText(_ide.getResource("ShortCutNoAccelerator"));
  }

  /**
   * Applies the field's text to the item after resolving clashes; declining any prompt returns
   * early and leaves the dialog open with nothing changed for this item.
   */
  void ok() {
    String accel = _accel.getText();
    // First looks for another item already using this text as a popup accelerator.
    JMenuItem oldItem = _shortCuts.getPopupAccelerator(_item, accel);
    if (oldItem != null && oldItem != _item) {
      String msg = Util.subst(_ide.getResource("ShortCutInUseRemove"), _shortCuts.getItemText(oldItem));
      if (!_ide.askYesNoDialog(msg, null))
        return;
      // The displaced item is marked changed before losing its accelerator, so its removal is
      // recorded along with the new assignment.
      _shortCuts.setChanged(oldItem);
      oldItem.setAccelerator(null);
      _shortCuts.setPopupAccelerator(_item, accel);
    }
    // Then looks for a main-menu item using the same text; a match on the item itself is not a
    // clash.
    oldItem = _shortCuts.getMainMenuItem(accel);
    if (oldItem != null && oldItem != _item) {
      // Only when both items are in the main menu is the other one stripped of its accelerator;
      // otherwise the user just confirms an override and the other item keeps its key.
      if (_shortCuts.isMainMenuItem(_item)) {
        String msg = Util.subst(_ide.getResource("ShortCutInUseRemove"), _shortCuts.getItemText(oldItem));
        if (!_ide.askYesNoDialog(msg, null))
          return;
        _shortCuts.setChanged(oldItem);
        oldItem.setAccelerator(null);
        _shortCuts.setMainMenuAccelerator(accel, _item);
      }
      else {
        String msg = Util.subst(_ide.getResource("ShortCutInUseOverride"), _shortCuts.getItemText(oldItem));
        if (!_ide.askYesNoDialog(msg, null))
          return;
      }
    }
    // getKeyStroke returns null for text it cannot parse, so an unparseable field, such as the
    // no-accelerator text, removes the item's accelerator.
    KeyStroke ks = KeyStroke.getKeyStroke(accel);
    _shortCuts.setChanged(_item);
    _item.setAccelerator(ks);
    _dlg.dispose();
  }

  void cancel() {
    _dlg.dispose();
  }

  /**
   * Builds and shows the dialog and blocks until it is disposed, since JOptionPane.createDialog
   * returns a modal dialog.
   */
  void show() {
    JButton ok = _ide.makeButton("ShortCutOK");
    // The buttons are passed to JOptionPane as components, so the pane does not close on their
    // clicks; each listener must call ok, cancel or clear itself.
    ok.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        ok();
      }
    });
    JButton cancel = _ide.makeButton("ShortCutCancel");
    cancel.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        cancel();
      }
    });
    JButton clear = _ide.makeButton("ShortCutClear");
    clear.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        clear();
      }
    });
    // Turns each key press into accelerator text; presses that yield null, such as a lone modifier
    // or a bare arrow key, are not consumed and reach the focused component as usual.
    KeyListener l = new KeyAdapter() {
      public void keyPressed(KeyEvent e) {
        String accel = acceleratorName(e.getKeyCode(), e.getModifiers());
        if (accel != null) {
          _accel.setText(accel);
          e.consume();
        }
      }
    };
    _accel = new JTextField();
    // Read-only so typed characters never edit the text; only the key listener and the buttons
    // change it.
    _accel.setEditable(false);
    // Must come after the field is created, because setAccel and clear write to _accel.
    setAccel();
    JLabel label = new JLabel(_ide.getResource("ShortCutPressKey"));
    Object[] fields = { label, _accel };
    Object[] buttons = { clear, ok, cancel };
    // The OK button is passed as the initial value, so it starts as the selected option.
    JOptionPane optionPane = new JOptionPane(fields, JOptionPane.PLAIN_MESSAGE, JOptionPane.OK_CANCEL_OPTION, null, buttons, ok);
    // The dialog title is the display text of the item being edited.
    _dlg = optionPane.createDialog(_ide.getFrame(), _shortCuts.getItemText(_item));
    // The same listener goes on the dialog and on every component in it, so the key press is
    // caught whichever of them has focus.
    _dlg.addKeyListener(l);
    label.addKeyListener(l);
    _accel.addKeyListener(l);
    ok.addKeyListener(l);
    cancel.addKeyListener(l);
    clear.addKeyListener(l);
    _dlg.show();
  }
}
