/*
 * Reuses the four-byte big-endian integer encoding of CompressionModeAttribute. It changes only
 * the type code (11) and the name.
 */
package net.rim.ippp.protocol.attribute;

public class EncryptionModeAttribute extends CompressionModeAttribute {

  public EncryptionModeAttribute(byte[] value) {
    super(value);
  }


  public EncryptionModeAttribute(String value) throws Throwable {
    super(value);
  }

  @Override
  public Integer getTypeCode() {
    return new Integer(11);
  }

  @Override
  public String getAttributeName() {
    return "EncryptionMode";
  }
}
