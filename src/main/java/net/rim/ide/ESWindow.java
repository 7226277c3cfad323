/*
 * Exposes an IDE window to the ECMAScript runtime as a scriptable object. The constructor
 * registers named host functions that forward to the wrapped WindowContents or to the IDE,
 * converting script parameters and results through Value's long encoding. Several functions return
 * the window object itself so script calls can be chained, and an IDEError raised by the contents
 * is reported through the IDE instead of reaching the script. getButtons walks the panel's
 * component tree for JButtons, and ESButtonList wraps them as an array of labels whose pressButton
 * function clicks a button by its label.
 */
package net.rim.ide;

import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JPanel;

import net.rim.ecmascript.runtime.ESArray;
import net.rim.ecmascript.runtime.ESObject;
import net.rim.ecmascript.runtime.HostFunction;
import net.rim.ecmascript.runtime.ThrownValue;
import net.rim.ecmascript.runtime.Value;

/**
 * Supertype for other window objects
 */
public class ESWindow extends ESObject {
  IDE _ide;
  WindowContents _wc;
  /**
   * Instance field used as the owner name of every host function registered here and returned by
   * the script's name() call.
   */
  String NAME = "window";

  public ESWindow(final IDE ide, final WindowContents wc) {
    super();

    _ide = ide;
    _wc = wc;

    addHostFunction(new HostFunction(NAME, "name") {
      public long run() throws ThrownValue {
        return Value.makeStringValue(NAME);
      }
    });
    addHostFunction(new HostFunction(NAME, "toFront") {
      public long run() throws ThrownValue {
        // The window manager activates the window first, and only then is focus requested in it.
        _ide.getWindowManager().activateWindow(_wc);
        _wc.grabFocus();
        return Value.makeObjectValue(ESWindow.this);
      }
    });
    addHostFunction(new HostFunction(NAME, "hilite") {
      public long run() throws ThrownValue {
        // Script argument 0 is the start index and argument 1 the length of the span to highlight.
        int index = Value.getIntegerValue(getParm(0));
        int length = Value.getIntegerValue(getParm(1));

        _wc.hilite(1, index, length);
        return Value.TRUE;
      }
    });
    addHostFunction(new HostFunction(NAME, "update") {
      public long run() throws ThrownValue {
        try {
          _wc.updateContents();
        } catch (IDEError idee) {
          _ide.error(idee);
        }
        return Value.makeObjectValue(ESWindow.this);
      }
    });
    addHostFunction(new HostFunction(NAME, "close") {
      public long run() throws ThrownValue {
        // The contents are prepared for closing before the window manager closes the window.
        _wc.prepareForClosing(true);
        _ide.getWindowManager().closeWindow(_wc);
        return Value.makeObjectValue(ESWindow.this);
      }
    });
    addHostFunction(new HostFunction(NAME, "setVisible") {
      public long run() throws ThrownValue {
        boolean b = Value.getBooleanValue(getParm(0));
        _wc.setVisible(b);
        return Value.makeObjectValue(ESWindow.this);
      }
    });
    addHostFunction(new HostFunction(NAME, "isVisible") {
      public long run() throws ThrownValue {
        return Value.makeBooleanValue(_wc.isVisible());
      }
    });
    addHostFunction(new HostFunction(NAME, "title") {
      public long run() throws ThrownValue {
        String title = Value.getStringValue(getParm(0));
        _wc.setTitle(title);
        return Value.makeObjectValue(ESWindow.this);
      }
    });
    addHostFunction(new HostFunction(NAME, "help") {
      public long run() throws ThrownValue {
        try {
          _ide.menuHelpContext();
        } catch (IDEError idee) {
          _ide.error(idee);
        }
        return Value.makeObjectValue(ESWindow.this);
      }
    });
    addHostFunction(new HostFunction(NAME, "getItem") {
      public long run() throws ThrownValue {
        String txt = _wc.getString(1);
        return Value.makeStringValue(txt);
      }
    });
    addHostFunction(new HostFunction(NAME, "nextItem") {
      public long run() throws ThrownValue {
        boolean moved = _wc.move(1);
        return Value.makeBooleanValue(moved);
      }
    });
    addHostFunction(new HostFunction(NAME, "getType") {
      public long run() throws ThrownValue {
        // Checks run in this order and the first match wins; any other contents type yields
        // undefined to the script.
        if (_wc instanceof TableContents) {
          return Value.makeStringValue("table");
        } else if (_wc instanceof SourceContents) {
          return Value.makeStringValue("source");
        } else if (_wc instanceof ResourceEditorContents) {

          return Value.makeStringValue("resource");
        } else if (_wc instanceof TabbedContents) {
          return Value.makeStringValue("tabbed");
        } else if (_wc instanceof TreeContents) {
          return Value.makeStringValue("tree");
        } else if (_wc instanceof ListContents) {
          return Value.makeStringValue("list");
        }

        return Value.UNDEFINED;
      }
    });
    addHostFunction(new HostFunction(NAME, "getSourceWindow") {
      public long run() throws ThrownValue {
        if (!(_wc instanceof SourceContents)) {
          return Value.UNDEFINED;
        } else if (ESWindow.this instanceof ESSourceWindow) {
          return Value.makeObjectValue((ESSourceWindow) ESWindow.this);
        } else {
          return Value.makeObjectValue(new ESSourceWindow(_ide, _wc));
        }
      }
    });

    addHostFunction(new HostFunction(NAME, "getButtons") {
      public long run() throws ThrownValue {
        WindowContents wc = getContents();
        JPanel panel = wc.getPanel();

        // Buttons are collected from the whole panel tree at call time, so a list taken earlier
        // does not see buttons added later.
        Vector buttonList = getButtons(panel);
        return Value.makeObjectValue(new ESButtonList(ESWindow.this, buttonList));
      }
    });

    addHostFunction(new HostFunction(NAME, "saveWindow") {
      public long run() throws ThrownValue {
        String fileName = Value.getStringValue(getParm(0));
        final WindowContents wc = getContents();
        // A null file name or missing contents returns false without writing; an IDEError during
        // the write is reported and also returns false.
        if (fileName == null || wc == null) {
          return Value.FALSE;
        } else {
          try {
            _ide.windowToFile(wc, new File(fileName));
          } catch (IDEError idee) {
            _ide.error(idee);
            return Value.FALSE;
          }
          return Value.TRUE;
        }
      }
    });

    addHostFunction(new HostFunction(NAME, "errorMsg") {
      public long run() throws ThrownValue {
      	String msg = Value.getStringValue(getParm(0));
        _ide.error(msg);
        return Value.TRUE;
      }
    });

    addHostFunction(new HostFunction(NAME, "clear") {
      public long run() throws ThrownValue {
        try {
          _wc.clear();
        } catch (IDEError idee) {
          _ide.error(idee);
        }
        return Value.TRUE;
      }
    });
    addHostFunction(new HostFunction(NAME, "closing") {
      public long run() throws ThrownValue {
        _wc.closing();
        return Value.TRUE;
      }
    });

  }

  WindowContents getContents() {
    return _wc;
  }

  /**
   * Recursive depth-first scan in component order, returning an empty Vector for a container with
   * no children. For a panel holding button A and a subpanel with button B the result is [A, B].
   */
  Vector getButtons(final Container c) {
    int count = c.getComponentCount();
    Vector v = new Vector();
    for (int i = 0; i < count; i++) {
      Component comp = c.getComponent(i);
      if (comp instanceof Container) {
        Vector list = getButtons((Container) comp);
        v.addAll(list);
      }
      // JButton is itself a Container, so its own children were scanned above before the button is
      // added.
      if (comp != null && comp instanceof JButton) {
        v.add(comp);
      }
    }
    return v;
  }

  static class ESButtonList extends ESArray {
    /**
     * Maps each non-empty button label to its JButton for lookup by pressButton.
     */
    Hashtable _table;
    final static String NAME = "buttonlist";
    private final ESWindow window;

    ESButtonList(final ESWindow window, Vector v) {
      super();
      this.window = window;
      _table = new Hashtable(v.size());
      for (int i = 0; i < v.size(); i++) {
        JButton button = (JButton) v.elementAt(i);
        String label = button.getText();
        // Buttons with null or empty text are neither listed nor pressable. With duplicate labels
        // the label is appended twice, but the table keeps only the last button.
        if (label != null && !label.equals("")) {
          try {
            append(Value.makeStringValue(label));
          } catch (Throwable t) {
            // A failed append is only reported; the button is still put in the table below, so it
            // stays pressable even if its label is missing from the array.
            window._ide.error(t.toString());
          }
          _table.put(label, button);
        }
      }

      addHostFunction(new HostFunction(NAME, "pressButton") {
        public long run() throws ThrownValue {
          String label = Value.getStringValue(getParm(0));

          // Lookup needs the exact label text; an unknown label returns false and nothing is
          // clicked.
          JButton button = (JButton) _table.get(label);

          if (button == null) {
            return Value.FALSE;
          } else {
            button.doClick();
            return Value.TRUE;
          }
        }
      });
    }
  }

}
