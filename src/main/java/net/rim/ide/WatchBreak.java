/*
 * Watches one field of an object, or one element of an array, in the debugged program and reports
 * when its raw value changes. The constructor works out whether the reference is a class instance
 * or an array, finds the watched field or element type, and records the starting value. hasChanged
 * rereads the value through DebugAPI and compares it with the last one seen. isStillValid confirms
 * the reference still exists and, for arrays, that the index is still in range.
 */
package net.rim.ide;

import net.rim.tools.compiler.debug.DebugArrayType;
import net.rim.tools.compiler.debug.DebugClassType;
import net.rim.tools.compiler.debug.DebugField;
import net.rim.tools.compiler.debug.DebugType;

///////////////////////////////////////////////////////////////////////////////
class WatchBreak extends Break
{
  private DebugType _parentType;
  private DebugField _field;
  private DebugType _fieldType;
  private int _ref;
  private int _fieldOffset;
  private int _length;
  private long _lastValue;
  private DebugAPI _debugAPI;

  /**
   * Recursion reaches the root superclass first, and each class too small for the offset subtracts
   * its size from _fieldOffset before its subclass is tried. For example, with a superclass of
   * size 3, a subclass of size 2 and offset 4, the superclass leaves 1 and the subclass returns
   * its field at offset 1. Returns null if the offset passes every class.
   */
  private DebugField findField(DebugClassType ct) throws IDEError{
    DebugField type = null;
    if (ct == null) return type;
    type = findField(_debugAPI.resolveClassType(ct.getSuper()));
    if (type == null) {
      if (_fieldOffset < ct.getSize()) {
        return ct.getFieldByOffset(_fieldOffset);
      }
      _fieldOffset -= ct.getSize();
      return null;
    }
    return type;
  }
  WatchBreak(DebugAPI debugAPI,int ref, int field, int length) throws IDEError
  {
    _debugAPI = debugAPI;
    _ref = ref;
    _fieldOffset = field;
    _length = length;
    _parentType = debugAPI.getObjectType(_ref);
    if (_parentType instanceof DebugClassType) {
      // findField lowers the offset while walking the hierarchy, so the object-wide offset is
      // restored afterwards for getField and the descriptions.
      int saveFieldOffset = _fieldOffset;
      _field = findField((DebugClassType)_parentType);
      if (_field == null) throw new IDEError("Bad field index");
      _fieldOffset = saveFieldOffset;
      _fieldType = _debugAPI.resolveType(_field.getType());
    } else if (_parentType instanceof DebugArrayType) {
      _fieldType = _debugAPI.resolveType(((DebugArrayType)_parentType).getBaseType());
    } else {
      throw new IDEError("Bad WatchBreak Type");
    }
    // Seeds the comparison value so that hasChanged reports only changes made after the watch was
    // set.
    _lastValue = getValue();
  }

  int getRef() { return _ref; }
  int getField() { return _fieldOffset; }
  int getLength() { return _length; }

  private long getValue() throws IDEError
  {
    if (_parentType instanceof DebugClassType) {
      return _debugAPI.getObjectField(_ref,_field).getRawLong();
    } else { // _parentType instanceof DebugArrayType
      return _debugAPI.getArrayElement(_ref,_fieldOffset).getRawLong();
    }
  }

  boolean isStillValid() throws IDEError{
    if (_parentType instanceof DebugClassType) {
      return _debugAPI.isValidRef(_ref);
    } else { // _parentType instanceof DebugArrayType
      if (_debugAPI.isValidRef(_ref)) {
        // The array type is fetched again because the referenced array's length may have changed,
        // and an index past the new size makes the watch invalid.
        DebugArrayType at = (DebugArrayType) _debugAPI.getObjectType(_ref);
        _parentType = at;
        return (_fieldOffset < at.getSize());
      } else {
        return false;
      }
    }
  }

  boolean hasChanged() throws IDEError
  {
    long newval = getValue();
    if (newval != _lastValue) {
      _lastValue = newval;
      return true;
    } else
      return false;
  }

  String getDescription(DebugAPI debugAPI)
  {
    if (_parentType instanceof DebugClassType) {
      DebugClassType ct = (DebugClassType)_parentType;
      return "((" + ct.toString() + ")" + Integer.toHexString(_ref) + ")." + _field.getName();
    } else { // _parentType instanceof DebugArrayType
      DebugArrayType at = (DebugArrayType)_parentType;
      return "((" + at.toString() + ")" + Integer.toHexString(_ref) + ")[" + _fieldOffset + "]";
    }
  }

  String getLongDescription(DebugAPI debugAPI)
  {
    if (_parentType instanceof DebugClassType) {
      DebugClassType ct = (DebugClassType)_parentType;
      return "(" + _fieldType.toString() + ")(((" +
             ct.toString() + ")" + Integer.toHexString(_ref) + ")." +
             _field.getName() + " " + _fieldOffset + ")";
    } else {
      DebugArrayType at = (DebugArrayType)_parentType;
      return "(" + _fieldType.toString() + ")(((" +
        at.toString() + ")" + Integer.toHexString(_ref) + ")[" + _fieldOffset + "])";
    }
  }

  public String toString() { return ""; }
}
