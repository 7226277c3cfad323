/*
 * Carries the rejected item's name and value as its message, in the form name=value.
 */
package net.rim.shared.service.admin;

/**
 * Thrown when a configuration item is given a value it does not accept; the message names the item
 * and the value, e.g. "SRP.Port=abc".
 */
public class MDSConfigurationException extends Exception
{
    private static final long serialVersionUID = 1L;

    public MDSConfigurationException( String name, String value )
    {
        super( name + "=" + value );
    }
}
