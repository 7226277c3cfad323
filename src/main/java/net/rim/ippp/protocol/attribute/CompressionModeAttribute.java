/*
 * Encodes attribute type 10 as raw bytes or as a decoded integer stored big-endian in four bytes.
 * A null or empty string leaves the value null.
 */
package net.rim.ippp.protocol.attribute;

public class CompressionModeAttribute extends Attribute2 {

  public byte[] value;

  public CompressionModeAttribute(byte[] value) {
    this.value = value;
  }


  public CompressionModeAttribute(String value) throws Throwable {
    try {
      if ((value != null) && (!value.equals(""))) {
        int temp = Integer.decode(value).intValue();
        this.value = new byte[4];
        // Big-endian split: "0x01020304" gives {1, 2, 3, 4}, and "-1" gives four 0xFF bytes. Text
        // outside int range makes Integer.decode throw NumberFormatException.
        this.value[0] = (byte) ((temp >>> 24) & 0xFF);
        this.value[1] = (byte) ((temp >>> 16) & 0xFF);
        this.value[2] = (byte) ((temp >>> 8) & 0xFF);
        this.value[3] = (byte) ((temp >>> 0) & 0xFF);
      }
    } catch (Throwable e) {
      e.fillInStackTrace();
      throw e;
    }
  }

  @Override
  public byte[] getValue() {
    return value;
  }

  @Override
  public Integer getTypeCode() {
    return new Integer(10);
  }

  @Override
  public String getAttributeName() {
    return "CompressionMode";
  }

}
