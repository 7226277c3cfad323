/*
 * An IOException carrying a one-byte device code that defaults to 0x7F, which isPermanent counts
 * as permanent.
 */
package net.rim.protocol.im.connection.exception;

import java.io.IOException;

public class DeviceIOException extends IOException implements DeviceExceptionInterface
{
    protected byte exceptionCode = (byte)0x7F;

    public DeviceIOException()
    {
        super();    
    }

    public DeviceIOException(byte exCode, String message)
    {
        super(message);   
        exceptionCode = exCode;
    }

    public DeviceIOException(String message)
    {
        super(message);   
    }

    public byte getExceptionCode()
    {
        return exceptionCode;
    }

    public boolean isPermanent()
    {
        // Java bytes are signed, so this range test only checks for a non-negative code. For
        // example, (byte)0x80 is -128 and reads as temporary.
        return (exceptionCode >= 0x0 && exceptionCode <= 0x7F);
    }
}
