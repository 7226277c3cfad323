/*
 * An IOException carrying a one-byte error code, 127 unless one is given, classed as permanent or
 * transient by that code.
 */
package net.rim.ippp.connection.errors;

import java.io.IOException;

public class ProtocolException extends IOException implements ProtocolErrorInfo
{

  public static byte DEFAULT_EXCEPTION_CODE = (byte) 0x7f;
  /**
   * As a byte 0x82 is -126, so isPermanent reports it as transient.
   */
  public static byte TRANSIENT_EXCEPTION_CODE = (byte) 0x82;

  public byte exceptionCode = DEFAULT_EXCEPTION_CODE;

  public ProtocolException()
  {
    super();
  }

  public ProtocolException(byte exceptioncode, String s)
  {
    super(s);
    exceptionCode = exceptioncode;
  }

  public ProtocolException(String s)
  {
    super(s);
  }

  public byte getExceptionCode()
  {
    return exceptionCode;
  }

  // codes 0 to 127 are permanent, negative codes transient
  public boolean isPermanent()
  {
    // A byte never exceeds 127, so only the sign decides the result.
    return (exceptionCode >= 0 && exceptionCode <= 0x7f);
  }

}
