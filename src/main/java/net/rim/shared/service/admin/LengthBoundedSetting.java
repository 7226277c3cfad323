/*
 * Defines a text item that normalize rejects when it is longer than its bound and otherwise stores
 * unchanged.
 */
package net.rim.shared.service.admin;

/**
 * A text configuration item whose length is at most a bound; a bound of -1 leaves it unlimited.
 */
public class LengthBoundedSetting extends ConfigItem
{
    private final int maxLength;

    LengthBoundedSetting( String name )
    {
        this( name, -1 );
    }

    LengthBoundedSetting( String name, int maxLength )
    {
        super( name, false );
        // Any bound below 1 becomes -1, so LengthBoundedSetting("x", 0) has no limit.
        this.maxLength = (maxLength >= 1) ? maxLength : -1;
    }

    LengthBoundedSetting( String name, boolean readOnly )
    {
        super( name, readOnly );
        // A read-only setting made this way has no length limit.
        this.maxLength = -1;
    }

    public int getMaxLength()
    {
        return maxLength;
    }

    @Override
    protected String normalize( final String value ) throws MDSConfigurationException
    {
        // Example: with a bound of 5, "abcde" is kept and "abcdef" (6 characters) throws; the
        // value is not trimmed first.
        if( (maxLength != -1) && (value.length() > maxLength) )
        {
            throw new MDSConfigurationException( name, value );
        }
        return value;
    }
}
