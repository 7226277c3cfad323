package net.rim.shared.service.authorization;

/**
 * This is class holds an authorization name-value pair and a priority if desired.
 */
public class AuthorizationEntry {
  
  /** The possible priority values for an entry */
  public static final short PRIORITY_HIGH = 1;
  /**
   * These constants are short, but the priority field is an int, so any int value can be stored.
   */
  public static final short PRIORITY_NORMAL = 0;
  public static final short PRIORITY_LOW = -1;
  
  /** The name */
  protected String name = null;
  /** The value */
  protected String value = null;
  /**
   * optional priority value - default to -1 if no priority
   */
  protected int priority = -1;
  
  /** Constructor */
  public AuthorizationEntry() {
  }
  
  /** Constructor - sets the name and value members. */
  public AuthorizationEntry(String name, String value) {
    // Priority keeps its default of -1 here.
    this.name = name;
    this.value = value;
  }
  
  /** Constructor - sets the name, value, and priority members. */
  public AuthorizationEntry(String name, String value, int priority) {
    this.name = name;
    this.value = value;
    // Priority is not checked against the three constants.
    this.priority = priority;
  }
  
  /** The entry's name */
  public String getName() {
    return this.name;
  }
  public void setName(String name) {
    this.name = name;
  }
  
  /** The entry's value */
  public String getValue() {
    return this.value;
  }
  public void setValue(String value) {
    this.value = value;
  }
  
  /** The entry's priority */
  public int getPriority() {
    return this.priority;
  }
  public void setPriority(int priority) {
    this.priority = priority;
  }
}
