package net.rim.shared.service.admin;

/**
 * A ConfigItem that, instead of a regex Pattern, enforces a numerical range on the set of values it will accept. A
 * RangedConfigItem is <b>not</b> readonly.
 * <p>
 * Predefined ranges: PORT_RANGE, NON_NEGATIVE_RANGE, POSITIVE_RANGE and TIMEOUT_RANGE.
 */
public class RangedConfigItem extends ConfigItem
{
    /**
     * Accepts -1 through 65536 inclusive. -1 is also this class's default, meaning unset.
     */
    public static final IntRange PORT_RANGE = new IntRange( -1, 65536 );

    public static final IntRange NON_NEGATIVE_RANGE = new IntRange( 0, Integer.MAX_VALUE );

    public static final IntRange POSITIVE_RANGE = new IntRange( 1, Integer.MAX_VALUE );

    /**
     * This is the same object as POSITIVE_RANGE, so the identity check in setValue never treats it
     * as PORT_RANGE.
     */
    public static final IntRange TIMEOUT_RANGE = POSITIVE_RANGE;

    private final IntRange range;

    RangedConfigItem( String name, int min, int max )
    {
        this( name, new IntRange( min, max ) );
    }

    /**
     * With no range, any parseable int is accepted, and the minimum and maximum both report -1.
     */
    RangedConfigItem( String name )
    {
        this( name, null );
    }

    RangedConfigItem( String name, IntRange pair )
    {
        super( name, false );
        range = pair;
    }

    public boolean isUnbounded()
    {
        return (range == null);
    }

    public int getMinimumValue()
    {
        return (range != null) ? range.min : -1;
    }

    public int getMaximumValue()
    {
        return (range != null) ? range.max : -1;
    }

    @Override
    public void setValue( String value ) throws MDSConfigurationException
    {
        // This is an identity check, so only items built with the shared PORT_RANGE instance
        // qualify, not an equal new IntRange(-1, 65536). Null or empty input becomes "-1", which
        // ConfigItem then stores as null.
        if( (range == PORT_RANGE) && ((value == null) || (value.length() == 0)) )
        {
            value = getDefaultValue();
        }

        super.setValue( value );
    }

    @Override
    protected String getDefaultValue()
    {
        // Setting "-1" therefore stores null, and getValue() returns null.
        return "-1";
    }

    /**
     * Bounds are inclusive. The original text is kept, so "08" passes as 8 but is stored as "08".
     * Non-numeric text is rejected.
     */
    @Override
    protected String normalize( final String value ) throws MDSConfigurationException
    {
        try
        {
            int number = Integer.parseInt( value );
            if( (range != null) && ((number < range.min) || (number > range.max)) )
            {
                throw new MDSConfigurationException( name, value );
            }

            return value;
        }
        catch( NumberFormatException e )
        {
            throw new MDSConfigurationException( name, value );
        }
    }

    /**
     * Returns -1 when unset, and 0 if the stored text does not parse as an int.
     */
    public int valueOf()
    {
        if( !hasValue() )
        {
            return -1;
        }
        else
        {
            try
            {
                return Integer.parseInt( value );
            }
            catch( NumberFormatException nfe )
            {
                return 0;
            }
        }
    }

    /**
     * The superclass result is never null here, because this class is never read-only and its
     * default is "-1". An unset item therefore gives the Integer -1.
     */
    @Override
    Object getRawValue()
    {
        return new Integer( (String)super.getRawValue() );
    }
}
