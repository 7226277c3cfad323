/*
 * Carries attribute type 9 bytes. They are either taken as given or parsed from a comma-separated
 * number list. A null or empty string leaves the value null, so writeTo then writes nothing.
 */
package net.rim.ippp.protocol.attribute;

public class ApplicationDataAttribute extends Attribute2 {

  public byte[] value;

  public ApplicationDataAttribute(byte[] value) {
    this.value = value;
  }

  public ApplicationDataAttribute(String value) throws Throwable {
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
    return new Integer(9);
  }

  @Override
  public String getAttributeName() {
    return "ApplicationData";
  }
}
