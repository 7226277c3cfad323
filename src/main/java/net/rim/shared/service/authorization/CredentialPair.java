package net.rim.shared.service.authorization;

/**
 * This class is used to hold a credential name-value pair.
 */
public class CredentialPair {
  
  /** The credential's name */
  protected String name = null;
  /** The credential's value */
  protected String value = null;
  
  /** Constructor */
  public CredentialPair() {
  }
  
  /** Constructor - sets the name and value members. */
  public CredentialPair(String name, String value) {
    // Name and value are stored as given without checks. Either may be null, and the no-arg
    // constructor leaves both null.
    this.name = name;
    this.value = value;
  }
  
  /** The credential's name */
  public String getName() {
    return this.name;
  }
  public void setName(String name) {
    this.name = name;
  }
  
  /** The credential's value */
  public String getValue() {
    return this.value;
  }
  public void setValue(String value) {
    this.value = value;
  }
}
