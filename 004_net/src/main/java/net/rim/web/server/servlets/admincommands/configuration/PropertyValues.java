package net.rim.web.server.servlets.admincommands.configuration;

/**
 * Holds the values of a property whose value has been changed.
 */
public class PropertyValues
{
    /**
     * The fields are set only by the constructor and there are no setters, so an instance does not
     * change after construction. Null values are stored as given.
     */
    private String displayName_;

    private String previousValue_;

    private String newValue_;

    /**
     * Construct a new <code>PropertyValues</code> object.
     * 
     * @param displayName
     *            the name of the property.
     * @param previousValue
     *            the old value of the property.
     * @param newValue
     *            the new value of the property.
     */
    public PropertyValues( String displayName, String previousValue, String newValue )
    {
        displayName_ = displayName;
        previousValue_ = previousValue;
        newValue_ = newValue;
    }

    /**
     * Get the name of the property.
     * 
     * @return display name of the property
     */
    public String getDisplayName()
    {
        return displayName_;
    }

    /**
     * Get the old value of the property.
     * 
     * @return old value of the property.
     */
    public String getPreviousValue()
    {
        return previousValue_;
    }

    /**
     * Get the new value of the property.
     * 
     * @return new value of the property.
     */
    public String getNewValue()
    {
        return newValue_;
    }
}
