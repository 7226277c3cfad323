/*
 * Holds one changed property for the confirmation view: its display name plus its previous and new
 * values. CheckConfigurationWebCommand fills these in, using labels for multi-value items and
 * empty strings in place of nulls.
 */
package net.rim.web.server.servlets.admincommands.configuration;

public class PropertyValues
{
    private String displayName;
    private String previousValue;
    private String newValue;

    public PropertyValues( String displayName, String previousValue, String newValue )
    {
        this.displayName = displayName;
        this.previousValue = previousValue;
        this.newValue = newValue;
    }

    /**
     * @return Returns the displayName.
     */
    public String getDisplayName()
    {
        return displayName;
    }

    /**
     * @return Returns the previousValue.
     */
    public String getPreviousValue()
    {
        return previousValue;
    }

    /**
     * @return Returns the newValue.
     */
    public String getNewValue()
    {
        return newValue;
    }
}
