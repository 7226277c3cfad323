/*
 * Encodes attribute type 1 as raw bytes or as a string's default-charset bytes followed by a zero
 * byte.
 */
package net.rim.ippp.protocol.attribute;

public class ServiceNameAttribute extends Attribute2 {

  public byte[] value;

  public ServiceNameAttribute(byte[] value) {
    this.value = value;
  }

  public ServiceNameAttribute(String value) throws Throwable {
    if ((value != null) && (!value.equals(""))) {
      byte[] nameBytes = value.getBytes();

      // One extra byte holds the terminator: "abc" becomes {97, 98, 99, 0} with an
      // ASCII-compatible default charset.
      this.value = new byte[nameBytes.length + 1];
      System.arraycopy(nameBytes, 0, this.value, 0, nameBytes.length);
      this.value[nameBytes.length] = '\0';
    }
  }


  @Override
  public byte[] getValue() {
    return value;
  }

  @Override
  public Integer getTypeCode() {
    return new Integer(1);
  }

  @Override
  public String getAttributeName() {
    return "ServiceName";
  }

}
