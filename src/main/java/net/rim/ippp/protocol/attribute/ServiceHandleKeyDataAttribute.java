/*
 * Carries attribute type 30 bytes, given directly or parsed from a comma-separated number list. A
 * null or empty string leaves the value null, so writeTo emits nothing.
 */
package net.rim.ippp.protocol.attribute;

public class ServiceHandleKeyDataAttribute extends Attribute2 {

  public byte[] value;

  public ServiceHandleKeyDataAttribute(byte[] value) {
    this.value = value;
  }

  public ServiceHandleKeyDataAttribute(String value) throws Throwable {
    if ((value != null) && (!value.equals(""))) {

      this.value = parseBytes(value);

    }
  }


  @Override
  public byte[] getValue() {
    return value;
  }

  @Override
  public Integer getTypeCode() {
    return new Integer(30);
  }

  @Override
  public String getAttributeName() {
    return "ServiceHandleKeyData";
  }

}
