/*
 * Holds attribute type 20 bytes parsed from a comma-separated number list. A null or empty string
 * leaves the value null and nothing is written.
 */
package net.rim.ippp.protocol.attribute;

public class ServiceKeyDataAttribute extends Attribute2 {

  public byte[] value;

  public ServiceKeyDataAttribute(String value) throws Throwable {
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
    return new Integer(20);
  }

  @Override
  public String getAttributeName() {
    return "ServiceKeyData";
  }

}
