/*
 * Holds a command's name plus two maps, named values and extras, that callers fill through put
 * methods, merge from another instance or replace outright through setters. Both maps stay null
 * until the first put, merge or set. Because of that, getters can return null rather than an empty
 * map, and the has-methods treat a null map and an empty one alike.
 */
package net.rim.shared.command;

import java.io.Serializable;
import java.util.HashMap;

import net.rim.utility.xml.EntityConverter;

/**
 * Named values and extras that accompany a command.
 */

public class CommandData implements Serializable {
  private static final long serialVersionUID = 9060350650512405975L;
  public String name;
  
  // named values and extras, created on first use
  private HashMap values;
  private HashMap extras;
  
  /**
   * String values pass through EntityConverter.unescape before storage; other values are stored
   * unchanged.
   */
  public void putValue(String key, Object value) {
    if (values == null) values = new HashMap();
    if (value instanceof String) {
      // Strings are unescaped once here on entry; values that arrive through setValues or merge
      // skip this step.
      values.put(key, EntityConverter.unescape((String) value));
    } else
      values.put(key, value);
  }
  
  public void putExtra(String key, Object value) {
    if (extras == null) extras = new HashMap();
    extras.put(key, value);
  }
  
  public String getName() {
    return name;
  }
  
  public void setName(String name) {
    this.name = name;
  }
  
  public Object getValue(String key) {
    return values != null ? values.get(key) : null;
  }
  
  public Object getExtra(String key) {
    return extras != null ? extras.get(key) : null;
  }
  
  public HashMap getValues() {
    return values;
  }
  
  /**
   * Copies the argument's entries over this object's, so on a duplicate key the argument's value
   * wins. An empty or null map in the argument leaves this side untouched, so a null map here
   * stays null.
   */
  public void merge(CommandData param) {
    if (param.hasValues()) {
      if (values == null) values = new HashMap();
      values.putAll(param.getValues());
    }
    if (param.hasExtras()) {
      if (extras == null) extras = new HashMap();
      extras.putAll(param.getExtras());
    }
  }
  
  public void setValues(HashMap values) {
    this.values = values;
  }
  
  public HashMap getExtras() {
    return extras;
  }
  
  public void setExtras(HashMap extras) {
    this.extras = extras;
  }
  
  public boolean hasValue(String key) {
    if (values == null)
      return false;
    else
      return values.containsKey(key);
  }
  
  public boolean hasValues() {
    if (values == null)
      return false;
    else
      return values.size() != 0;
  }
  
  public boolean hasExtras() {
    if (extras == null)
      return false;
    else
      return extras.size() != 0;
  }
}
