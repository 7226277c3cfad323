/*
 * Declares a set of configuration items read by name: raw values through getPropertyValue, typed
 * values through the reader it hands out, and additions either as an item already built or as a
 * name and value that is checked on the way in.
 */
package net.rim.shared.service.admin;

/**
 * One set of configuration items: the global configuration, or the items that apply to one
 * domain of a service.
 */
public interface AdminConfigEntry
{
    /**
     * @return the value of the named item, or null when the entry has none
     */
    String getPropertyValue( String name );

    /**
     * @return a reader of the item values with typed getters and defaults
     */
    PropertyReader getMDSPropertyConverter();

    /**
     * Adds an item that already carries its value; ConfigurationBase's name-and-value form ends
     * here once the factory has made and set the item.
     */
    void addMDSProperty( ConfigItem item );

    /**
     * Adds an item of the named kind with the given value.
     *
     * @throws MDSConfigurationException if the value is not valid for the item
     */
    void addMDSProperty( String name, String value ) throws MDSConfigurationException;
}
