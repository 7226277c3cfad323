/*
 * Severity levels for ErrorResponse, each with the integer code encoded on the wire. fromName and
 * fromCode map a constant name or code back to a level and throw IllegalArgumentException for
 * anything else.
 */
package net.rim.protocol.auth.message;

public enum Severity
{
    FATAL( 1 ), RECOVERABLE( 2 );

    /**
     * Code for this enum.
     */
    private final int code;

    public static Severity fromName( String name )
    {
        return Enum.valueOf( Severity.class, name );
    }

    public static Severity fromCode( int code )
    {
        for ( Severity value : values() )
        {
            if ( value.code == code )
            {
                return value;
            }
        }
        throw new IllegalArgumentException( "Unknown serverity encoding: " + code );
    }

    Severity( int code )
    {
        this.code = code;
    }
    
    public int getCode()
    {
        return code;
    }
}
