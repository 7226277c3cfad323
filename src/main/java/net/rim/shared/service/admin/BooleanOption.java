/*
 * Defines a configuration item that accepts only the boolean spellings and stores them in one
 * canonical form, which isTrue then tests.
 */
package net.rim.shared.service.admin;

/**
 * A configuration item that is on or off. "1", "yes" and "true" turn it on, "0", "no" and "false"
 * off, in any case; the value is kept as "true" or "false". It has no default of its own, so
 * "false" is kept as set and an unset option reads as the caller's default.
 */
public class BooleanOption extends ConfigItem
{
    BooleanOption( String name )
    {
        super( name, false );
    }

    @Override
    protected String normalize( final String value ) throws MDSConfigurationException
    {
        // Example: " Yes " becomes "YES" and is stored as "true".
        String v = value.trim().toUpperCase();
        if( v.equals( "1" ) || v.equals( "YES" ) || v.equals( "TRUE" ) )
        {
            return "true";
        }
        if( v.equals( "0" ) || v.equals( "NO" ) || v.equals( "FALSE" ) )
        {
            return "false";
        }
        // Any other text, such as "on" or an empty string, is rejected with the raw value in the
        // message.
        throw new MDSConfigurationException( name, value );
    }

    public boolean isTrue()
    {
        // Only the stored "true" counts; a value that was never set reads as false here.
        return "true".equals( value );
    }
}
