/*
 * Uses the null-terminated string encoding of ServiceNameAttribute. It is sent under type code 50
 * with its own name.
 */
package net.rim.ippp.protocol.attribute;

public class ServiceDescriptionAttribute extends ServiceNameAttribute {
  public ServiceDescriptionAttribute(byte[] value) {
    super(value);
  }

  public ServiceDescriptionAttribute(String value) throws Throwable {
    super(value);
  }

  @Override
  public Integer getTypeCode() {
    return new Integer(50);
  }

  @Override
  public String getAttributeName() {
    return "ServiceDescription";
  }
}
