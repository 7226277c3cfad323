/*
 * Serializes an error reply as five header bytes, a version byte, the severity and error codes as
 * compressed ints, and a message byte array. getData and getEncoded share one array built on first
 * use. Unset fields fall back to FATAL and INTERNAL_ERROR.
 */
package net.rim.protocol.auth.message;

import net.rim.device.api.util.server.DataBuffer;

/**
 * Common error record for ERRORV1 record type.
 * 
 * 
 */
public class ErrorResponse implements Response
{
    /**
     * These defaults make a bare new ErrorResponse encode as a fatal internal error.
     */
    private static final Severity DEFAULT_SEVERITY = Severity.FATAL;
    private static final ErrorCode DEFAULT_CODE = ErrorCode.INTERNAL_ERROR;

    static final byte[] HEADER = new byte[] { 'E', 'R', 'R', 'O', 'R' };
    static final byte VERSION = 0x01;

    private static final String TYPE_ID = "ERRORV1";

    private static final byte[] EMPTY = new byte[0];

    private Severity severity;

    private ErrorCode errorCode;

    private byte[] message;

    private byte[] data;

    public void setSeverity( Severity severity )
    {
        this.severity = severity;
    }

    public void setErrorCode( ErrorCode errorCode )
    {
        this.errorCode = errorCode;
    }

    public String getType()
    {
        // Matches BbAuthHandler.TYPE, so error replies carry the same auth type as ticket replies.
        return "BBAUTH";
    }

    public boolean isError()
    {
        return true;
    }

    public byte[] getData()
    {
        // The first call encodes and caches the bytes. Setters called afterwards no longer change
        // what is returned, so severity and code must be set before getData or getEncoded.
        if ( data == null )
        {
            data = encode();
        }

        return data;
    }

    public byte[] getEncoded()
    {
        if ( data == null )
        {
            data = encode();
        }
        return data;
    }

    public String getTypeId()
    {
        return TYPE_ID;
    }

    private byte[] encode()
    {
        final DataBuffer b = new DataBuffer( 0x100, true );

        // header
        b.write( HEADER );
        b.write( VERSION );
        b.writeCompressedInt( getSeverityCode() );
        b.writeCompressedInt( getErrorCodeValue() );
        // A null message is written as an empty array, so the field is always present in the
        // encoding.
        b.writeByteArray( message != null ? message : EMPTY );

        byte[] result = b.toArray();
        b.reset();
        return result;
    }

    private int getSeverityCode()
    {
        Severity result = severity;
        if ( result == null )
        {
            result = DEFAULT_SEVERITY;
        }
        return result.getCode();
    }

    private int getErrorCodeValue()
    {
        ErrorCode result = errorCode;
        if ( result == null )
        {
            result = DEFAULT_CODE;
        }
        return result.getCode();
    }
}
