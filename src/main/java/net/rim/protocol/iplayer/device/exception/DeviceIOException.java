/*
 * An IOException that carries a one-byte code for the device; codes 0x00 to 0x7F count as
 * permanent and all others as not permanent.
 */
package net.rim.protocol.iplayer.device.exception;

import java.io.IOException;

/**
 * General purpose device exception class
 */
 
public class DeviceIOException extends IOException implements DeviceExceptionInterface
{
    public static byte GENERAL_EXCEPTION           = (byte) 0x7F;
    public static byte EXTERNAL_TIMEOUT_EXCEPTION  = (byte) 0x82; // I/O was timed out from an external mechanism
    
    /**
     * The constructors without a code keep the GENERAL_EXCEPTION value current at creation, 0x7F
     * unless reassigned, so they produce permanent exceptions.
     */
    protected byte exceptionCode = GENERAL_EXCEPTION;

    /**
     * Create an IOException
     */
    public DeviceIOException()
    {
        super();
    }

    public DeviceIOException(byte exceptionCode, String message)
    {
        super(message);
        this.exceptionCode = exceptionCode;
    }

    public DeviceIOException(String message)
    {
        super(message);
    }

    /**
     * Return the exception code
     */
    public byte getExceptionCode()
    {
        return this.exceptionCode;
    }

    /* (non-Javadoc)
     * @see net.rim.protocol.iplayer.device.exception.DeviceExceptionInterface#isPermanent()
     */
    public boolean isPermanent()
    {
        // Because byte is signed, this range covers every non-negative code: 0x7F (127) is
        // permanent, while 0x82 becomes -126 and is not.
        return (this.exceptionCode >= 0x00 && this.exceptionCode <= 0x7F);
    }
}
