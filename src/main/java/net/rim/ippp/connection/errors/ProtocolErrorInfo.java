/*
 * Reports an error's one-byte code and whether the failure is permanent.
 */
package net.rim.ippp.connection.errors;

public interface ProtocolErrorInfo
{
  public byte getExceptionCode();

  public boolean isPermanent();
}
