/*
 * Maps the error kinds an ErrorResponse carries to the integer written on the wire. Lookups work
 * either by constant name or by numeric code.
 */
package net.rim.protocol.auth.message;

/**
 * Enumeration of valid error codes.
 */
public enum ErrorCode
{
    INTERNAL_ERROR( 1 ), TICKET_DENIED( 2 );

    /**
     * Code for this enum.
     */
    private final int code;

    /**
     * Parses error-code reference from the name.
     * 
     * @param name
     *            name reference for the error-code.
     * @return parsed param error-code.
     */
    public static ErrorCode fromName( String name )
    {
        // Enum.valueOf is case-sensitive. It throws IllegalArgumentException for an unknown name
        // and NullPointerException for null.
        return Enum.valueOf( ErrorCode.class, name );
    }

    /**
     * Parses error-code reference code.
     * 
     * @param code
     *            numeric code for the error-code.
     * @return parsed param error-code.
     */
    public static ErrorCode fromCode( int code )
    {
        // Linear scan over the constants. For example, 2 returns TICKET_DENIED, while 0 or 3 falls
        // through to the exception.
        for ( ErrorCode value : values() )
        {
            if ( value.code == code )
            {
                return value;
            }
        }

        throw new IllegalArgumentException( "Unknown serverity encoding: " + code );
    }

    /**
     * Constructor.
     * 
     * @param code
     *            encoding code for the error-code.
     */
    ErrorCode( int code )
    {
        this.code = code;
    }

    public int getCode()
    {
        return code;
    }
}
