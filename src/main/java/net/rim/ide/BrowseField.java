/*
 * Describes a field or a local variable and the class it belongs to. Its long name is the modifier
 * text, then the type and a space if a type is given, then the name.
 */
package net.rim.ide;

import java.io.File;

/**
 * A field within a class.
 */
class BrowseField extends BrowseItem {
  BrowseClass _definedIn;

  private static ObjectCounter _objectCounter = new ObjectCounter("BrowseField");

  public void finalize() throws Throwable {
    _objectCounter.count(-1);
    super.finalize();
  }

  BrowseField(BrowseClass definedIn, int modifiers, String type, String name, File filename, int line) {
    super(modifiers, name, BrowseItem.decodeModifiers(modifiers) + (type == null ? "" : type + " ") + name, type, filename, line);
    _objectCounter.count(1);
    _definedIn = definedIn;
  }

  BrowseClass getDefinedIn() {
    return (_definedIn);
  }
}
