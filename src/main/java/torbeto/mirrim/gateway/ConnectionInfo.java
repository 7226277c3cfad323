/*
 * Holds a name, value, domain, label and expiry time for one connection entry, filled through
 * setters or by splitting a "name:value" string in the constructor. toString joins name, value,
 * domain and expiry with commas and leaves out the label.
 */
package torbeto.mirrim.gateway;

import java.io.Serializable;

/**
 * Basic data container class for connection related information.
 */
public class ConnectionInfo implements Serializable
{  
  protected String name;
  protected String value;
  protected String domain;
  protected String label;
  /**
   * Stays 0 until setExpires is called, and toString then prints it as 0.
   */
  protected long expires;
  
  /**
   * Placed between fields in toString. A comma inside a field is not escaped, so the joined string
   * cannot always be split back apart.
   */
  protected static final String SEPARATOR = ",";    // String delimiter
  
  /**
   * Default constructor
   */
  public ConnectionInfo() {}
  
  /**
   * Construct a ConnectionInfo object from a String in the form "<name>:<value>"
   */
  public ConnectionInfo(String nameAndValue)
  {
    // Splits at the first colon: "a:b:c" gives name "a" and value "b:c". With no colon, index is
    // -1 and substring(0, -1) throws StringIndexOutOfBoundsException. A null argument throws
    // NullPointerException.
    int index = nameAndValue.indexOf(':');
    setName(nameAndValue.substring(0, index));
    setValue(nameAndValue.substring(index + 1));
  }
  
  /**
   * Access the name of this ConnectionInfo.
   */
  public String getName()
  {
    return name;
  }
  
  /**
   * Access the value of this ConnectionInfo.
   */
  public String getValue()
  {
    return value;
  }
  
  /**
   * Access the domain of this ConnectionInfo.
   */
  public String getDomain()
  {
    return domain;
  }
  
  /**
   * Access the label of this ConnectionInfo.
   */
  public String getLabel()
  {
    return label;
  }
  
  /**
   *  Access the expiry time of this ConnectionInfo.
   */
  public long getExpires()
  {
    return expires;
  }
  
  /**
   * Sets the logical label of this ConnectionInfo.
   */
  public void setLabel(String label)
  {
    this.label = label;
  }
  
  /**
   * Sets the logical name of this ConnectionInfo
   */
  public void setName(String name)
  {
    this.name = name;
  }
  
  /**
   * Sets the value of this ConnectionInfo
   */
  public void setValue(String value)
  {
    this.value = value;
  }
  
  /**
   * Sets the domain of this ConnectionInfo
   */
  public void setDomain(String domain)
  {
    this.domain = domain;
  }

  /**
   * Sets this ConnectionInfo's expiry time.
   */
  public void setExpires(long expires)
  {
    this.expires = expires;
  }
  /**
   * Construct a String representation of this ConnectionInfo
   */
  public String toString()
  {
    // Unset fields are appended as "null": name "id", value "7", no domain and expires 0 give
    // "id,7,null,0".
    StringBuffer result = new StringBuffer();
    result.append(getName()).append(SEPARATOR);
    result.append(getValue()).append(SEPARATOR);
    result.append(getDomain()).append(SEPARATOR);
    result.append(getExpires());
    return result.toString();
  }
}
