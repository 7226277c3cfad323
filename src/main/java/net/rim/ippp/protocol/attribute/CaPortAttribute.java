/*
 * Builds the CAPort attribute with type code 14 by turning a decimal, hex or octal port string
 * into a two-byte big-endian value that getValue returns.
 */
package net.rim.ippp.protocol.attribute;

public class CaPortAttribute extends Attribute2 {
  public byte[] value;

  public CaPortAttribute(String value) throws Throwable {
    try {
      // A null or empty string leaves value null, so getValue then returns null.
      if ((value != null) && (!value.equals(""))) {
        // Ports up to 65535 fit the two unsigned bytes; larger values are rejected. It is
        // stored big-endian, so 8080 gives 1F 90.
        int temp = Integer.decode(value).intValue();
        if ((temp < Short.MIN_VALUE) || (temp > 0xFFFF)) {
          throw new NumberFormatException("Value out of range. Value:\"" + value + "\"");
        }
        this.value = new byte[2];
        this.value[0] = (byte) ((temp >>> 8) & 0xFF);
        this.value[1] = (byte) ((temp >>> 0) & 0xFF);
      }
    } catch (Throwable e) {
      throw e;
    }
  }

  @Override
  public byte[] getValue() {
    return value;
  }

  @Override
  public Integer getTypeCode() {
    return new Integer(14);
  }

  public void setValue(byte[] value) {
    // The array is stored as given, with no length check, and replaces the encoded port.
    this.value = value;
  }

  @Override
  public String getAttributeName() {
    return "CAPort";
  }
}
