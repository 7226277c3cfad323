/*
 * Holds the shared data of every browsable entry: modifier bit flags, short and long names, type,
 * source path, and a line range from _line to _endScope. init interns all the strings, so same and
 * isClinit can compare them by reference. decodeModifiers turns the flag bits into keyword text,
 * which subclasses use to build long names. containsScope checks whether a line falls inside the
 * range and whether this item sits within another one.
 */
package net.rim.ide;

import java.io.File;

/**
 * A browsable item within the query result
 */
class BrowseItem {
  /**
   * The low two bits (PROTECTION_MASK) hold one of four exclusive visibility values. Each constant
   * from STATIC up is a separate bit that can be combined with the others.
   */
  public static final int PACKAGE = 0;
  public static final int PUBLIC = 1;
  public static final int PROTECTED = 2;
  public static final int PRIVATE = 3;
  public static final int PROTECTION_MASK = 3;
  public static final int STATIC = 4;
  public static final int ABSTRACT = 8;
  public static final int FINAL = 0x10;
  public static final int NATIVE = 0x20;
  public static final int SYNCHRONIZED = 0x40;
  public static final int TRANSIENT = 0x80;
  public static final int VOLATILE = 0x100;
  public static final int FROM_DEBUG_INFO = 0x200;
  public static final int CONSTRUCTOR = 0x400;
  public static final int PARM = 0x800;

  private String _shortName;
  private String _longName;
  private String _type;
  private String _filename;
  private int _modifiers;
  private int _line;
  private int _endScope;

  private static String _clinit = Util.intern("<clinit>");

  /**
   * Compares the interned strings by reference. The long name takes no part in the comparison.
   */
  public boolean same(BrowseItem other) {
    if (other._shortName != _shortName) {
      return false;
    }
    if (other._type != _type) {
      return false;
    }
    if (other._filename != _filename) {
      return false;
    }
    if (other._modifiers != _modifiers) {
      return false;
    }
    if (other._line != _line) {
      return false;
    }
    if (other._endScope != _endScope) {
      return false;
    }

    return true;
  }

  public boolean isClinit() {
    return _shortName == _clinit;
  }

  void setEndScope(int line) {
    _endScope = line;
  }

  int getEndScope() {
    return _endScope;
  }

  /**
   * Example: this item spans 10–20, line is 15, other spans 5–30, so the result is true. If other
   * spanned 12–18 instead, the result is false, because this item does not lie inside other.
   */
  boolean containsScope(int line, BrowseItem other) {
    // If scope info doesn't exist, we assume true
    if (_line == 0 && _endScope == 0) {
      return true;
    }
    if (_line > line) {
      return false;
    }
    if (_endScope < line) {
      return false;
    }
    if (other == null) {
      return true;
    }
    if (_line < other._line) {
      return false;
    }
    if (_endScope > other._endScope) {
      return false;
    }

    return true;
  }

  String getType() {
    return (_type);
  }

  /**
   * A subclass that uses this constructor must call init itself, as BrowseClass and BrowseMethod
   * do.
   */
  protected BrowseItem() {
    // This is a constructor stub for derived classes which will also call init
  }

  protected BrowseItem(int modifiers, String shortName, String longName, String type, File filename, int line) {
    this();

    init(modifiers, shortName, longName, type, filename, line);
  }

  protected void init(int modifiers, String shortName, String longName, String type, File filename, int line) {
    _modifiers = modifiers;
    _shortName = Util.intern(shortName);
    _longName = Util.intern(longName);
    // filename must not be null, since getPath is called on it directly.
    _filename = Util.intern(filename.getPath());
    _type = Util.intern(type);
    _line = line;
    // A new item's scope covers only its own line until setEndScope widens it.
    _endScope = line;
  }

  boolean isConstructor() {
    return (_modifiers & CONSTRUCTOR) != 0;
  }

  boolean isParm() {
    return (_modifiers & PARM) != 0;
  }

  int getModifiers() {
    return (_modifiers);
  }

  void clearFromDebugInfo() {
    _modifiers &= ~FROM_DEBUG_INFO;
  }

  boolean getIsFromDebugInfo() {
    return (_modifiers & FROM_DEBUG_INFO) != 0;
  }

  String getShortName() {
    return (_shortName);
  }

  String getLongName() {
    return (_longName);
  }

  File getFile() {
    return (new File(_filename));
  }

  String getFileName() {
    return (_filename);
  }

  int getLine() {
    return (_line);
  }

  void setLine(int line) {
    _line = line;
  }

  public String toString() {
    return (getShortName());
  }

  static String decodeModifiers(int modifiers) {
    StringBuffer result = new StringBuffer();

    // PACKAGE (0) adds no keyword.
    switch (modifiers & PROTECTION_MASK) {
      case PUBLIC:
        result.append("public ");
        break;
      case PROTECTED:
        result.append("protected ");
        break;
      case PRIVATE:
        result.append("private ");
        break;
    }
    // Keywords come out in a fixed order, each followed by a space. Example: PUBLIC|STATIC|FINAL
    // (0x15) gives "public static final ", ready for a type or name to be appended.
    if ((modifiers & ABSTRACT) != 0) {
      result.append("abstract ");
    }
    if ((modifiers & STATIC) != 0) {
      result.append("static ");
    }
    if ((modifiers & FINAL) != 0) {
      result.append("final ");
    }
    if ((modifiers & NATIVE) != 0) {
      result.append("native ");
    }
    if ((modifiers & SYNCHRONIZED) != 0) {
      result.append("synchronized ");
    }
    if ((modifiers & TRANSIENT) != 0) {
      result.append("transient ");
    }
    if ((modifiers & VOLATILE) != 0) {
      result.append("volatile  ");
    }

    return (result.toString());
  }
}
