package net.rim.shared.service.authorization;

/**
 * This class is used to hold a parameter name-value pair.
 */
public class ParameterPair {
  
  /** The parameter's name */
  protected String name = null;
  /** The parameter's value */
  protected String value = null;
  
  /** Constructor */
  public ParameterPair() {
  }
  
  /** Constructor - sets the name and value members. */
  public ParameterPair(String name, String value) {
    // Name and value are stored as given without checks. Either may be null, and the no-arg
    // constructor leaves both null.
    this.name = name;
    this.value = value;
  }
  
  /** The parameter's name */
  public String getName() {
    return this.name;
  }
  public void setName(String name) {
    this.name = name;
  }
  
  /** The parameter's value */
  public String getValue() {
    return this.value;
  }
  public void setValue(String value) {
    this.value = value;
  }
}
