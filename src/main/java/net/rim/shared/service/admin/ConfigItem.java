/*
 * Holds one named configuration setting as a string, with an optional regex that the whole value
 * must match, a subclass hook that can normalize or reject the value, and an optional ValueHistory
 * that is told of each accepted or rejected value. A value equal to getDefaultValue() is stored as
 * null, so getValue() and hasValue() treat a default value and an unset value alike. copy() gives
 * a duplicate with its own compiled pattern and its own history.
 */
package net.rim.shared.service.admin;

import java.util.regex.Pattern;

/**
 * Base class for objects representing configuration items of a specific property.
 */
public abstract class ConfigItem implements Cloneable
{
    private Pattern pattern;

    private String displayName;

    /**
     * Optional; when it is null, setValue and reportError record nothing.
     */
    private ValueHistory valueHistory;

    private boolean readOnly;

    protected String name;

    protected String value;

    public ConfigItem( final String name )
    {
        this( name, false );
    }

    public ConfigItem( final String name, final boolean readOnly )
    {
        this.name = name;
        this.displayName = name;
        this.readOnly = readOnly;
    }

    public void setValueHistory( ValueHistory value )
    {
        valueHistory = value;
    }

    public ValueHistory getValueHistory()
    {
        return valueHistory;
    }

    public void setDisplayName( final String name )
    {
        displayName = name;
    }

    public String getDisplayName()
    {
        return displayName;
    }

    public void setPattern( final Pattern pattern )
    {
        this.pattern = pattern;
    }

    @Override
    protected Object clone() throws CloneNotSupportedException
    {
        // super.clone() copies the fields shallowly, so the pattern and the history are replaced
        // below to keep the copy from sharing them with this item.
        ConfigItem item = (ConfigItem)super.clone();
        item.setName( new String( name ) );

        if( pattern != null )
        {
            item.setPattern( Pattern.compile( pattern.pattern() ) );
        }

        try
        {
            if( value != null )
            {
                item.setValue( new String( value ) );
            }
        }
        catch( MDSConfigurationException mce )
        {
            // early exception: skip.
        }

        if( valueHistory != null )
        {
            // The new history starts from the copy's current value and attaches itself to the
            // copy.
            item.setValueHistory( new ValueHistory( item ) );
        }

        return item;
    }

    public ConfigItem copy()
    {
        try
        {
            return (ConfigItem)clone();
        }
        catch( CloneNotSupportedException exception )
        {
        }

        // Reached only when clone() throws CloneNotSupportedException, so callers must handle
        // null.
        return null;
    }

    public String getName()
    {
        return name;
    }

    public void setName( final String name )
    {
        this.name = name;
    }

    public String getValue()
    {
        // A stored value equal to the default also reads as null here.
        if( !hasValue() )
        {
            return null;
        }

        return value;
    }

    Object getRawValue()
    {
        if( value != null )
        {
            return value;
        }
        else
        {
            // An unset item reports its default unless it is read-only, in which case it reports
            // null.
            return isReadOnly() ? null : getDefaultValue();
        }
    }

    protected String getDefaultValue()
    {
        return "";
    }

    public boolean hasValue()
    {
        return (value != null) && (!value.equals( getDefaultValue() ));
    }

    public boolean isReadOnly()
    {
        return readOnly;
    }

    public void setValue( String value ) throws MDSConfigurationException
    {
        try
        {
            // For example, with the base default "", setValue("") stores null.
            if( (value != null) && value.equals( getDefaultValue() ) )
            {
                value = null;
            }

            if( value != null )
            {
                if( pattern != null )
                {
                    // matches() requires the whole string to fit the pattern, not just a substring
                    // of it.
                    if( !pattern.matcher( value ).matches() )
                    {
                        throw new MDSConfigurationException( name, value );
                    }
                }

                // Runs after the pattern check, so a subclass sees only values that passed it; any
                // exception it throws goes to the catch below.
                value = normalize( value );
            }

            this.value = value;

            if( valueHistory != null )
            {
                valueHistory.recordValue( value );
            }
        }
        catch( MDSConfigurationException e )
        {
            if( valueHistory != null )
            {
                // Records the value that failed, then rethrows so the caller still sees the error.
                valueHistory.recordError( value );
            }

            throw e;
        }
    }

    /**
     * Lets outside validation mark this item as in error without changing its value.
     */
    public void reportError( final String value )
    {
        if( valueHistory != null )
        {
            valueHistory.recordError( value );
        }
    }

    public String getPatternString()
    {
        return (pattern != null) ? pattern.pattern() : "";
    }

    @Override
    public String toString()
    {
        if( value != null )
        {
            // An unset item prints the literal text null, whereas getValue() returns a null
            // reference.
            return value.toString();
        }
        else
        {
            return "null";
        }
    }

    protected String normalize( final String value ) throws MDSConfigurationException
    {
        return value;
    }
}
