/*
 * Stores the string's default-charset bytes as attribute type 8, with no terminator. A null or
 * empty string leaves the value null.
 */
package net.rim.ippp.protocol.attribute;

public class ContentIdAttribute extends Attribute2 {
  public byte[] value;


  public ContentIdAttribute(String value) throws Throwable {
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
    return new Integer(8);
  }

  @Override
  public String getAttributeName() {
    return "ContentId";
  }
}
