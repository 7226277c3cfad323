/*
 * Holds the value of attribute type 13, parsed from a comma-separated byte list. A null or empty
 * string leaves the value null, so writeTo emits nothing for it.
 */
package net.rim.ippp.protocol.attribute;

public class AddressEntryAttribute extends Attribute2 {
  public byte[] value;

  public AddressEntryAttribute(String value) throws Throwable {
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
    return new Integer(13);
  }

  @Override
  public String getAttributeName() {
    return "AddressEntry";
  }
}
