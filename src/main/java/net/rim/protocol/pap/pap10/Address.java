/*
 * A get and set pair for a single string address value.
 */
package net.rim.protocol.pap.pap10;

public interface Address {
  public java.lang.String getAddressValue();
  
  public void setAddressValue(java.lang.String addressValue);
}
