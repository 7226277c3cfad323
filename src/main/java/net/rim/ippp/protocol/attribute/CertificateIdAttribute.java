/*
 * Holds the bytes of attribute type 15, parsed from a comma-separated number list. A null or empty
 * string leaves the value null, so nothing is written.
 */
package net.rim.ippp.protocol.attribute;

public class CertificateIdAttribute extends Attribute2 {
  public byte[] value;

  public CertificateIdAttribute(String value) throws Throwable {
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
    return new Integer(15);
  }

  @Override
  public String getAttributeName() {
    return "CertificateId";
  }

}
