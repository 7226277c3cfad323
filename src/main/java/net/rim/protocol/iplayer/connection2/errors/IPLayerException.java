/*
 * An IOException that carries a one-byte error code. isPermanent treats codes from 0 to 127 as
 * permanent and negative codes, such as CODE_RETRY_LATER at -126, as temporary. The constructors
 * that take no code keep the default CODE_PERMANENT_MAX, so those errors count as permanent.
 */
package net.rim.protocol.iplayer.connection2.errors;

import java.io.IOException;

import net.rim.ippp.stream.error.CodedError;

public class IPLayerException extends IOException implements CodedError {
    public static final byte CODE_MIN = -128;
    public static final byte CODE_RETRY_LATER = -126;
    public static final byte CODE_SERVICE_ERROR = 126;
    public static final byte CODE_THROTTLED = 125;
    public static final byte CODE_PERMANENT_MAX = 127;
    public static final byte CODE_TEMPORARY_MAX = 124;

    protected byte exceptionCode = CODE_PERMANENT_MAX;
    
    public IPLayerException() 
    {
    }

    public IPLayerException(byte exceptionCode, String message)
    {
        super(message);
        this.exceptionCode = exceptionCode;
    }

    public IPLayerException(String message)
    {
        super(message);
    }

    @Override
    public byte getExceptionCode()
    {
        return exceptionCode;
    }

    @Override
    public boolean isPermanent()
    {
        // The lower bound matters because byte codes are signed: CODE_MIN of -128 fails it.
        return exceptionCode >= 0 && exceptionCode <= CODE_PERMANENT_MAX;
    }
}
