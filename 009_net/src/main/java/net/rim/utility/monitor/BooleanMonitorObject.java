package net.rim.utility.monitor;

import java.sql.ResultSet;
import java.sql.SQLException;

//
// Class BooleanMonitorObject
//

/**
 * This class is a concrete implementation of a MonitorObjectValue for
 * Boolean values.  It can be read from an SQL result set and written
 * as an SQL string.
 * @see net.rim.utility.monitor.MonitorObjectValue
 * @see net.rim.utility.monitor.MonitorObject
 */
public class BooleanMonitorObject extends MonitorObject implements MonitorObjectValue {
  // textual value of true
  public static final String TRUE_TEXT= "True";
  
  // textual value of false
  public static final String FALSE_TEXT= "False";
  
  // string value when the boolean is "true"
  private String trueText;
  
  // string value when the boolean is "false"
  private String falseText;
  
  // The content of the BooleanMonitorObject
  private boolean value;
  
  /**
   * Constructs a BooleanMonitorObject instance with the
   * given name and the specified value.
   * @param name is the description of the Boolean value
   * @param value is the initial value of the Boolean
   */
  public BooleanMonitorObject(String name, boolean value) {
    // Uses TRUE_TEXT and FALSE_TEXT as the display texts; the SQL form does not depend on either
    // text.
    this(name, value, TRUE_TEXT, FALSE_TEXT);
  }
  
  /**
   * Constructs a BooleanMonitorObject instance with the
   * given name and the specified value plus the string values which represent
   * the true and false values.
   * @param name is the description of the Boolean value
   * @param value is the initial value of the Boolean
   * @param trueText is the String value when the value is true
   * @param falseText is the String value when the value is false
   */
  public BooleanMonitorObject(String name, boolean value, String trueText, String falseText) {
    // invoke the super-class constructor
    super(name);
    // initialize is protected and runs inside this constructor, so a subclass override runs before
    // that subclass's own field initializers.
    initialize(value, trueText, falseText);
  }
  
  /**
   * Constructs a BooleanMonitorObject instance with no
   * name (i.e. anonymous) and the specified value.
   * @param value is the initial value of the Boolean
   */
  public BooleanMonitorObject(boolean value) {
    // Anonymous object: null is passed as the name to the superclass.
    this(null, value, TRUE_TEXT, FALSE_TEXT);
  }
  
  /**
   * Constructs a BooleanMonitorObject instance with no
   * name (i.e. anonymous) and the specified value plus
   * the string values which represent the true and false
   * values.
   * @param value is the initial value of the Boolean
   * @param trueText is the String value when the value is true
   * @param falseText is the String value when the value is false
   */
  public BooleanMonitorObject(boolean value, String trueText, String falseText) {
    this(null, value, trueText, falseText);
  }
  
  /**
   * Sets the initial values for the BooleanMonitorObject
   * @param value is the initial value of the Boolean
   * @param trueText is the String value when the value is true
   * @param falseText is the String value when the value is false
   */
  protected void initialize(boolean value, String trueText, String falseText) {
    this.value= value;
    this.trueText= trueText;
    this.falseText= falseText;
  }
  
  /**
   * Change the value of the Boolean contained in the BooleanMonitorObject
   * @param newValue is the new value of the Boolean
   */
  public void setValue(boolean newValue) {
    value= newValue;
  }
  
  /**
   * Get the value of the Boolean contained in the BooleanMonitorObject
   * @return the value of the Boolean
   */
  public boolean getValue() {
    return value;
  }
  
  /**
   * Gets the MonitorObjectValue contained in the MonitorObject.  Since
   * the BooleanMonitorObject <I>is</I> a MonitorObjectValue, return
   * the current instance.
   * @return the MonitorObjectValue contained in the MonitorObject
   */
  @Override
  public MonitorObjectValue getMonitorObjectValue() {
    return this;
  }
  
  /** 
   * Gets a new value of the Boolean using a result set.
   * @param results represents a simple SQL result set
   * @param position is the column number referenced
   * @return a MonitorObjectValue containing data for this object
   */
  @Override
  public MonitorObjectValue extractValueFromResultSet(ResultSet results, int position) throws SQLException {
    // Builds a new anonymous object instead of updating this one, but carries over this object's
    // true/false texts. Under JDBC, getBoolean gives false for SQL NULL, so a null column reads as
    // false.
    BooleanMonitorObject newValue= new BooleanMonitorObject(results.getBoolean(position), trueText, falseText);
    return newValue;
  }
  
  /**
   * Gets the SQL string representation of the MonitorObjectValue contained
   * in the MonitorObject.
   * @return the SQL string representation of the MonitorObjectValue contained
   * in the MonitorObject
   */
  public String getValueSQLString() {
    // The SQL form is always numeric, never the display text: true gives "1" and false gives "0",
    // whatever trueText and falseText hold.
    String retVal;
    if (value) {
      retVal= Integer.toString(1);
    } else {
      retVal= Integer.toString(0);
    }
    return retVal;
  }
  
  /**
   * Returns the textual representation of the Boolean value
   * @return the string representation of this object
   */
  public String stringValue() {
    // Returns the supplied text unchanged, so it is null if null was given for that case.
    String retVal;
    if (value) {
      retVal= trueText;
    } else {
      retVal= falseText;
    }
    return retVal;
  }
}
