package net.rim.shared.service.admin;

/**
 * Property class derives from {@link EnumeratedProperty} for enumeration type values
 * of ints.
 * This class can be used by all the MDS Applications.
 */
public class EnumeratedIntegerProperty extends EnumeratedProperty
{
    public EnumeratedIntegerProperty( String name, String[] validChoices, boolean allowMultipleSelection )
    {
        this( name, validChoices, validChoices, allowMultipleSelection );
    }

    public EnumeratedIntegerProperty( String name, String[] validChoices, String[] validChoiceLabels, boolean allowMultipleSelection )
    {
        this( name, validChoices, validChoiceLabels, allowMultipleSelection, false );
    }

    public EnumeratedIntegerProperty( String name, String[] validChoices, String[] validChoiceLabels, boolean allowMultipleSelection, boolean involvesEncryptedData )
    {
        super( name, validChoices, validChoiceLabels, allowMultipleSelection, involvesEncryptedData );
    }

    Object getSQLValue( )
    {
        // The selected value must parse as an integer, or NumberFormatException is thrown.
        return new Integer( (String) super.getSQLValue( ) );
    }

    protected String getEmptyValue( )
    {
        // Used as the empty value in place of the inherited default.
        return "-1";
    }
}
