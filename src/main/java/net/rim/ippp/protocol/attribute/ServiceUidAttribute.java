/*
 * Stores the string's default-charset bytes, unterminated, as attribute type 6. A null or empty
 * string leaves the value null.
 */
package net.rim.ippp.protocol.attribute;

public class ServiceUidAttribute extends Attribute2 {
  public byte[] value;

  public ServiceUidAttribute(String value) throws Throwable {
    if ((value != null) && (!value.equals(""))) {
      this.value = value.getBytes();
    }
  }

  @Override
  public byte[] getValue() {
    return value;
  }

  @Override
  public Integer getTypeCode() {
    return new Integer(6);
  }

  @Override
  public String getAttributeName() {
    return "ServiceUID";
  }

}
