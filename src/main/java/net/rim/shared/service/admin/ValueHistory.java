package net.rim.shared.service.admin;

import java.util.LinkedList;

/**
 * Tracks the values one ConfigItem has taken since this object was attached to it. The first entry
 * is the original value and the last is the current one. The constructor registers this object
 * with the owner, so every later setValue on the owner appends here or records an error.
 */
public class ValueHistory
{
    private boolean hasError = false;
    private ConfigItem owner = null;
    // Buffered error value (should only be non-null if hasError is true).
    private String errorValue = null;
    private LinkedList history = new LinkedList();

    public ValueHistory( ConfigItem owner )
    {
        history.addLast( owner.getValue() );
        owner.setValueHistory( this );
        this.owner = owner;
    }

    /**
     * Puts a new value into the object's buffer (called after a successful set of the config item's value). Since
     * we've passed any validation tests we clear any error status.
     * 
     * @param value the new value
     */
    public void recordValue( String value )
    {
        history.addLast( value );
        hasError = false;
    }

    public void recordError( String value )
    {
        hasError = true;
        this.errorValue = value;
    }

    public boolean isError()
    {
        return hasError;
    }

    public String getErrorValue()
    {
        return errorValue;
    }

    /**
     * The restore goes through setValue, which appends another entry or, on failure, sets the
     * error flag. That flag is cleared again on failure, and the list is then reduced to the
     * owner's current value alone.
     */
    public void cancel()
    {
        // Reset to the first value.
        try
        {
            owner.setValue( (String)history.getFirst() );
        }
        catch( MDSConfigurationException e )
        {
            hasError = false;
        }

        // Clear any intermediate changes and set to the original value.
        history.clear();
        history.add( owner.getValue() );
    }

    public void reset()
    {
        history.clear();
        hasError = false;
        errorValue = null;
        history.addLast( owner.getValue() );
    }

    /**
     * Only the first and last entries are compared. A value that is changed and then changed back
     * reports no change, and null followed by null also reports none.
     */
    public boolean hasChanges()
    {
        String first = (String)history.getFirst();
        String last = (String)history.getLast();

        if( first == null ) // The first value is null.
        {
            return (last != null);
        }

        if( last != null ) // The latest value is non-null.
        {
            return !last.equals( first );
        }

        return true; // The two values are different and last is null.
    }

    public String getOriginalValue()
    {
        return (String)history.getFirst();
    }
}
