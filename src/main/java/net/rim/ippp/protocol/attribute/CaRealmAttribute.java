/*
 * Stores the bytes of attribute type 12, parsed from a comma-separated number list. A null or
 * empty input leaves the value null and suppresses output.
 */
package net.rim.ippp.protocol.attribute;

public class CaRealmAttribute extends Attribute2 {
  public byte[] value;

  public CaRealmAttribute(String value) throws Throwable {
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
    return new Integer(12);
  }

  @Override
  public String getAttributeName() {
    return "CARealm";
  }
}
