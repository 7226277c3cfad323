/*
 * Gives subclasses the read and write paths of AdminConfigEntry, built on two methods they supply:
 * finding an item by name and adding an item. Values are read through one PropertyReader whose
 * only source is getPropertyValue, and the typed getters here all forward to that reader. Names
 * given as text are turned into items by MDSPropertyFactory before they are added.
 */
package net.rim.shared.service.admin;

/**
 * A set of configuration items read by name. The typed getters read the item values; a name that
 * has no item, or an item with no value, gives the default.
 */
public abstract class ConfigurationBase implements AdminConfigEntry
{
    /**
     * Built once per object; the reader's getProperty calls back into getPropertyValue, so it
     * always sees the subclass's current items.
     */
    private final PropertyReader reader = new PropertyReader()
    {
        @Override
        protected String getProperty( String name )
        {
            return getPropertyValue( name );
        }
    };

    public abstract ConfigItem getMDSProperty( String name );

    public abstract void addMDSProperty( ConfigItem item );

    /**
     * Adds an item of the type the factory gives for the name; a name the factory does not know is
     * ignored.
     */
    public void addMDSProperty( String name, String value ) throws MDSConfigurationException
    {
        // setValue runs before the item is added, so a value it rejects throws and leaves the
        // configuration unchanged.
        ConfigItem item = MDSPropertyFactory.getMDSProperty( name );
        if( item != null )
        {
            item.setValue( value );
            addMDSProperty( item );
        }
    }

    public String getPropertyValue( String name )
    {
        ConfigItem item = getMDSProperty( name );
        // A name with no item gives null, which the reader turns into the caller's default.
        return (item != null) ? item.getValue() : null;
    }

    /**
     * @return a reader of these items' values.
     */
    public PropertyReader getMDSPropertyConverter()
    {
        // The same reader object is returned on every call.
        return reader;
    }

    public String getProperty( String name, String defaultValue )
    {
        return reader.getProperty( name, defaultValue );
    }

    public boolean getBooleanProperty( String name, boolean defaultValue )
    {
        return reader.getBooleanProperty( name, defaultValue );
    }

    public int getIntProperty( String name, int defaultValue )
    {
        return reader.getIntProperty( name, defaultValue );
    }

    public long getLongProperty( String name, long defaultValue )
    {
        return reader.getLongProperty( name, defaultValue );
    }
}
