package net.rim.shared.service.admin;

/**
 * Property class derives from {@link MDSProperty} for Boolean type values
 * This class can be used by all the MDS Applications.
 */
public class BooleanProperty extends MDSProperty
{
    /**
     * The value starts unset and holds no encrypted data.
     */
    public BooleanProperty( String name )
    {
        super( name, false );
    }

    protected String validateValue( String newValue ) throws InvalidPropertyValueException
    {
        // Accepts 0, 1, yes, no, true and false in any letter case; anything else is rejected with
        // the property name.
        if ( !(newValue.toUpperCase( ).equals( "0" ) || newValue.toUpperCase( ).equals( "1" ) || newValue.toUpperCase( ).equals( "YES" ) || newValue
                .toUpperCase( ).equals( "NO" ) || newValue.toUpperCase( ).equals( "TRUE" ) || newValue.toUpperCase( ).equals( "FALSE" )) )
            throw new InvalidPropertyValueException( name_, newValue );

        // Normalizes the accepted spellings to "true" or "false".
        if ( newValue.toUpperCase( ).equals( "YES" ) || newValue.equals( "1" ) || newValue.toUpperCase( ).equals( "TRUE" ) )
            return "true";
        else
            return "false";
    }

    /**
     * Returns true if the value of the property is set
     * to any of the following:
     *     1. "1"
     *     2. "TRUE" (case insensitive);
     *     3. "YES" (case insensitive);
     * otherwise returns false.
     *
     * @return boolean
     */
    public boolean valueOf( )
    {
        // An unset property reads as false.
        if ( !isValueSet( ) )
            return false;
        if ( value_.toUpperCase( ).equals( "YES" ) || value_.equals( "1" ) || value_.toUpperCase( ).equals( "TRUE" ) )
            return true;
        else
            return false;
    }

    Object getSQLValue( )
    {
        // An unset or non-true value is stored as 0.
        if ( isValueSet( ) && (value_.equals( "1" ) || value_.toUpperCase( ).equals( "TRUE" ) || value_.toUpperCase( ).equals( "YES" )) )
            return new Integer( 1 );
        else
            return new Integer( 0 );
    }
}
