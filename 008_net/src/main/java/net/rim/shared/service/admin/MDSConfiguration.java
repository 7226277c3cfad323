package net.rim.shared.service.admin;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import net.rim.ippp.admin.ValueTracker;
import net.rim.ippp.admin.InvalidValueException;
import net.rim.ippp.admin.MDSProperty;

/**
 * A named configuration holding MDS properties by their names.
 */
public class MDSConfiguration
{
    /**
     * Keyed by MDSProperty.getName(). As a HashMap its key order is unspecified, so
     * getPropertyNames, the iterator and toString have no fixed order.
     */
    private Map mdsProperties = new HashMap();
    
    private String name = null;
    
    /**
     * Only stored and reported through isNew and setIsNew; nothing else in this class reads it.
     */
    private boolean newConfiguration = false;
    
    /**
     * Defaults to true. It is only consulted inside addMDSProperty, so change it before adding
     * properties; turning it off later does not detach trackers already attached.
     */
    private boolean propertyWatchersEnabled = true;
    
    /**
     * Constructs a configuration for use
     */
    public MDSConfiguration()
    {
        // Unnamed configurations all share this name.
        name = "DEFAULT";
    }

    /**
     * Constructs a configuration with the specified name
     * @param aName the name the configuration should use
     */
    public MDSConfiguration( String aName )
    {
        name = aName;
    }

    /**
     * Constructs a configuration with the specified name and
     * specifies if the configuration if it is newly created or not.
     * @param aName the name for the configuration
     * @param isNewConfiguration is this configuration new?
     */
    public MDSConfiguration( String aName, boolean isNewConfiguration )
    {
        name = aName;
        newConfiguration = isNewConfiguration;
    }
    
    /**
     * Sets whether or not this configuration uses the propertyWatchers 
     * @param inEnabled if we're using the watchers or not
     */
    public void setUsePropertyWatchers( boolean inEnabled )
    {
    	propertyWatchersEnabled = inEnabled;
    }
    /**
     * returns whether or not this configuration uses the property watchers
     * @return true if the property watchers are used
     */
    public boolean getUsePropertyWatchers() {
    	return propertyWatchersEnabled;
    }
    
    /**
     * @return is this configuration new or old?
     */
    public boolean isNew()
    {
        return newConfiguration;
    }
    
    /**
     * Sets whether the configuration is new or not
     * @param isNewConfig is this configuration new?
     */
    public void setIsNew( boolean isNewConfig )
    {
        newConfiguration = isNewConfig; 
    }
    
    
    /**
     * Gets name of the configuration to use
     * @return the configuration's name
     */
    public String getName()
    {
        return name;
    }
    /**
     * Adds an MDSProperty to this configuration
     * @param mdsProperty the property to add to this config
     */
    public void addMDSProperty( MDSProperty mdsProperty )
    {
        // A property with the same name replaces the earlier one. While watchers are enabled, each
        // add attaches a new tracker.
        mdsProperties.put( mdsProperty.getName(), mdsProperty );
        if( this.propertyWatchersEnabled )
        {
        	// Attach a value tracker to the property.
        	new ValueTracker( mdsProperty );
        }
        
    }
    /**
     * Removes an MDSProperty from this configuration by name
     * @param propertyName The name of the property to remove
     */
    public void removeMDSProperty( String propertyName )
    {
        mdsProperties.remove( propertyName );
    }

    /**
     * Fetches the value of a property in this configuration
     * @param propertyName the name of the property in question
     * @return the value if it passed or null
     */
    public String getPropertyValue( String propertyName )
    {
        String value = null;
        MDSProperty mdsProperty = getMDSProperty( propertyName );
        if( mdsProperty != null )
        {
            value = mdsProperty.getValue();
        }
        return value;
    }
    
    /**
     * Sets the value of an MDSProperty in this configuration by name
     * @param propertyName the name of the property in question
     * @param value the value to be preset
     * @throws InvalidValueException thrown if the value is invalid
     */
    public void setPropertyValue( String propertyName, String value )
            throws InvalidValueException
    {
        // Value tracking is disabled by default.
        setPropertyValue( propertyName, value, false );
    }
    
    /**
     * Sets the value of an MDSProperty in this configuration by name
     * @param propertyName the name of the property in question
     * @param value the value to be preset
     * @param trackValue determines whether to reset the property's
     * ValueTracker or not.
     * @throws InvalidValueException thrown if the value is invalid
     */
    public void setPropertyValue( String propertyName, String value, 
                                  boolean trackValue )
            throws InvalidValueException
    {
        MDSProperty mdsProperty = getMDSProperty( propertyName );
        if( mdsProperty != null )
        {
            mdsProperty.setValue( value );
            
            // The reset applies only to an existing property. A property created below gets its
            // tracker, if any, through addMDSProperty.
            if( trackValue )
            {
                ValueTracker vt = mdsProperty.getValueTracker();
                if( vt != null )
                    vt.reset();
            }
        }
        else
        {
            // Names not yet in this configuration are created through the factory. If it returns
            // null, the value is dropped with no error. If setValue throws, the property is never
            // added.
            MDSProperty mdsNewProperty =
                    MDSPropertyFactory.getMDSProperty( propertyName );
            if( mdsNewProperty != null )
            {
                mdsNewProperty.setValue( value );
                addMDSProperty( mdsNewProperty );
            }
        }
    }
    
    /**
     * @return the names of all the properties in this configuration
     */
    public String[] getPropertyNames()
    {
        String[] propertyNames = new String[0];
        // Returns a snapshot, so the configuration can be changed while walking this array.
        propertyNames = (String[])mdsProperties.keySet().toArray( propertyNames  );
        return propertyNames;
    }
    
    /**
     * @return the names of all the properties in the configuration via iterator
     */
    public Iterator getPropertyNameIterator()
    {
        // This is a live view of the keys. Adding or removing properties while it is in use makes
        // the HashMap iterator fail fast.
        return mdsProperties.keySet().iterator();
    }
    
    /**
     * @param propertyName the name of the property to get
     * @return the property in the configuration, or null
     */
    public MDSProperty getMDSProperty( String propertyName )
    {
        MDSProperty mdsProperty = (MDSProperty)mdsProperties.get( propertyName );
        return mdsProperty;
    }
    
    /**
     * Constructs a webpage URL for the user
     * @return the URL for this application's communication
     */
    public String getWebURL()
    {
        // The host and port property objects are appended as objects, not through getValue. Only a
        // missing port gets a default; for example, no port property gives a URL ending in
        // ":8080".
        StringBuffer buff = new StringBuffer( "http://" );
        buff.append( getMDSProperty( "WebServer.listen.host" ) );
        buff.append( ':' );
        MDSProperty propValue = 
            getMDSProperty( "WebServer.listen.port" );
        if( propValue == null )
            buff.append( "8080" );
        else
            buff.append( propValue );
        return buff.toString();
    }
     
    
    @Override
    public String toString()
    {
        StringBuffer buff = new StringBuffer( "" );
        
        String[] propertyNames = getPropertyNames();
        for( int i = 0; i < propertyNames.length; i++ )
        {
            String currentPropertyName = propertyNames[i];
            buff.append( currentPropertyName ).append( " = " );
            // Produces one "name = value" line per property, each ending in '\n'.
            buff.append( getMDSProperty(  currentPropertyName  ).getValue() ).append( '\n' );
        }
        
        return buff.toString();
    }
    
    /**
     * 
     * Copies the property values of this MDSConfiguration into another.
     * @param configuration the configuration for this one to be copied into.
     */
    public void copyTo(MDSConfiguration configuration)
    {
        // Properties that exist only in the target stay unchanged. Target trackers are not reset,
        // because the two-argument setPropertyValue passes false. Names the target lacks are
        // created through the factory, as in setPropertyValue.
        String[] propertyNames = getPropertyNames();
        for( int i = 0; i < propertyNames.length; i++ )
        {
            String currentPropertyName = propertyNames[i];
            MDSProperty mdsProperty = getMDSProperty( currentPropertyName );
            MDSProperty newConfigProperty = 
                    configuration.getMDSProperty( currentPropertyName );
            try
            {
                configuration.setPropertyValue( currentPropertyName, 
                                                mdsProperty.getValue() );
            }
            catch( InvalidValueException ive )
            {
                // Invalid values are skipped.
            }
        }
    }
    
    /**
     * Sets the name of the configuration.
     * @param name the configuration's name
     */ 
    public void setName(String name)
    {
        this.name = name;
    }
}
