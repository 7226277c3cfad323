/*
 * Models a class or interface found by a browse query. The constructor builds the declaration
 * text, stores the package with a trailing dot, and defaults a missing superclass to
 * java.lang.Object, except for Object itself. Methods, fields and interface names collect in
 * vectors that are created on first add. They are read through count and index pairs, and sort
 * orders them. The superclass name can later be replaced through resolveSuperClass, which also
 * marks it resolved.
 */
package net.rim.ide;

import java.io.File;
import java.util.Vector;

/**
 * A browsable class is returned by a query
 */
class BrowseClass extends BrowseItem {
  /**
   * Kept with its trailing dot, the same form _package takes, so isJavaLangObject can compare the
   * two by reference.
   */
  private static String _pakkageJavaLang = Util.intern("java.lang.");
  private static String _nameObject = Util.intern("Object");

  private boolean _iface;
  private Vector _methods;
  private Vector _interfaces;
  private Vector _fields;
  private Vector _imports;
  private String _package;
  private String _superClass;
  /**
   * Set by the constructor, and forced to true by resolveSuperClass whatever name it is given.
   */
  private boolean _superResolved;
  private int _keyId;

  private static ObjectCounter _objectCounter = new ObjectCounter("BrowseClass");

  public void finalize() throws Throwable {
    _objectCounter.count(-1);
    super.finalize();
  }

  BrowseClass(Vector imports, int modifiers, boolean iface, boolean superResolved, String pakkage, String name, String superClass, String extension, File filename, int line, int keyId) {
    _objectCounter.count(1);

    // Example: modifiers PUBLIC|FINAL, name "Foo", extension "extends Bar" gives the long name
    // "public final class Foo extends Bar".
    StringBuffer sb = new StringBuffer(BrowseItem.decodeModifiers(modifiers));

    if (iface) {
      sb.append("interface ");
    } else {
      sb.append("class ");
    }

    sb.append(name);

    if (extension != null) {
      sb.append(" ");
      sb.append(extension);
    }

    // A class has no type of its own, so it passes the empty string as its type.
    init(modifiers, name, sb.toString(), "", filename, line);

    _superClass = superClass;
    _superResolved = superResolved;
    _imports = imports;
    _iface = iface;
    _keyId = keyId;

    if (pakkage == null) {
      pakkage = "";
    }

    // "net.rim.ide" becomes "net.rim.ide.", so getQualifiedName only has to concatenate; the
    // default package stays "".
    if (pakkage.length() != 0) {
      pakkage = pakkage + '.';
    }

    _package = Util.intern(pakkage);

    // This must run after _package is set, because isJavaLangObject reads it. java.lang.Object
    // itself keeps a null superclass.
    if (_superClass == null && !isJavaLangObject()) {
      _superClass = "java.lang.Object";
    }

    _superClass = Util.intern(_superClass);
  }

  int getKeyId() {
    return _keyId;
  }

  void setKeyId(int keyId) {
    _keyId = keyId;
  }

  boolean isJavaLangObject() {
    // These are reference comparisons, so both sides must have passed through Util.intern.
    if (_package != _pakkageJavaLang) {
      return false;
    }
    if (getShortName() != _nameObject) {
      return false;
    }

    return true;
  }

  String getSuperClassName() {
    return (_superClass);
  }

  boolean getSuperResolved() {
    return (_superResolved);
  }

  void resolveSuperClass(String superClassName) {
    _superResolved = true;
    _superClass = superClassName;
  }

  String getPackage() {
    return (_package);
  }

  Vector getImports() {
    return (_imports);
  }

  String getQualifiedName() {
    return (_package + getShortName());
  }

  boolean isInterface() {
    return (_iface);
  }

  void addMethod(BrowseMethod bm) {
    if (_methods == null) {
      _methods = new Vector();
    }
    _methods.addElement(bm);
  }

  void addField(BrowseField bf) {
    if (_fields == null) {
      _fields = new Vector();
    }
    _fields.addElement(bf);
  }

  int getFieldCount() {
    return _fields == null ? 0 : _fields.size();
  }

  void addInterface(String name) {
    if (_interfaces == null) {
      _interfaces = new Vector();
    }
    _interfaces.addElement(name);
  }

  int getInterfaceCount() {
    return (_interfaces == null ? 0 : _interfaces.size());
  }

  /**
   * i must be below getInterfaceCount; when no interface was added the vector is still null.
   */
  String getInterface(int i) {
    return ((String) _interfaces.elementAt(i));
  }

  BrowseField getField(int i) {
    return ((BrowseField) _fields.elementAt(i));
  }

  int getMethodCount() {
    return (_methods == null ? 0 : _methods.size());
  }

  BrowseMethod getMethod(int i) {
    return ((BrowseMethod) _methods.elementAt(i));
  }

  /**
   * Only the lists that were created are sorted; a list that never received an element stays null.
   */
  void sort() {
    if (_methods != null) {
      Util.stringSort(_methods);
    }
    if (_interfaces != null) {
      Util.stringSort(_interfaces);
    }
    if (_fields != null) {
      Util.stringSort(_fields);
    }
  }
}
