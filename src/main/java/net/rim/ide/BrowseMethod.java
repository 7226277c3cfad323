/*
 * Describes a method: its declaring class, its parameter text and the local variables added to it.
 * The long name is the modifier text, then the return type if one is given, then the name and the
 * parameter text. Locals are stored as BrowseField entries in a vector created on first add.
 */
package net.rim.ide;

import java.io.File;
import java.util.Vector;

/**
 * A method within a class.
 */
class BrowseMethod extends BrowseItem {
  private String _parms;
  private Vector _locals;
  private BrowseClass _definedIn;

  private static ObjectCounter _objectCounter = new ObjectCounter("BrowseMethod");

  public void finalize() throws Throwable {
    _objectCounter.count(-1);
    super.finalize();
  }

  BrowseMethod(BrowseClass definedIn, int modifiers, String type, String name, String parms, File filename, int line) {
    _objectCounter.count(1);

    _definedIn = definedIn;

    StringBuffer sb = new StringBuffer(BrowseItem.decodeModifiers(modifiers));

    if (type != null) {
      sb.append(type);
      sb.append(" ");
    }

    sb.append(name);

    // parms is appended as is, so it carries its own parentheses. Example: PUBLIC, type "int",
    // name "size", parms null gives "public int size()".
    if (parms == null) {
      sb.append("()");
    } else {
      sb.append(parms);
    }

    init(modifiers, name, sb.toString(), type, filename, line);

    _parms = Util.intern(parms);
  }

  BrowseClass getDefinedIn() {
    return (_definedIn);
  }

  String getDisplayName() {
    return (getShortName() + (_parms == null ? "()" : _parms));
  }

  int getLocalCount() {
    return _locals == null ? 0 : _locals.size();
  }

  BrowseField getLocal(int i) {
    // Returns null when no local was added; otherwise i must be in range.
    return _locals == null ? null : (BrowseField) _locals.elementAt(i);
  }

  void addLocal(BrowseField local) {
    if (_locals == null) {
      _locals = new Vector();
    }

    _locals.addElement(local);
  }

}
