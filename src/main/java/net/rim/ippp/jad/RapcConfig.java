package net.rim.ippp.jad;

import java.io.File;
import java.util.Enumeration;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

import net.rim.application.ipproxyservice.RimPublicProperties;

/**
 * Separate the settings related to the RAPC compiler.
 */
public class RapcConfig implements PackagerConstants
{

	/** 
	* Devices with a version less than MIN_DEVICE_VERSION are considered
	* to be legacy devices. This will cause the proper rapc flag and
	* runtime library to be set in order to compile the jar.
	*/
	private static final int MIN_DEVICE_VERSION;
	private static final String LEGACY_DEVICE_FLAG;
	private static final String LEGACY_DEVICE_JAR;
	
	// Load default values from property files.
	static
	{
		// Read once when the class loads. Later changes to these properties reach only a newly
		// loaded class.
		RimPublicProperties rimProperties = RimPublicProperties.getInstance();
		// Devices below this version, by default 3008000, get the legacy flag and runtime library.
		MIN_DEVICE_VERSION = rimProperties.getIntProperty(
				"rapc.min_device_version", 
				3008000);

		LEGACY_DEVICE_FLAG = rimProperties.getProperty(
				"rapc.legacy_device_flag",
				"-target=3.6");
		
		LEGACY_DEVICE_JAR = rimProperties.getProperty(
				"rapc.legacy_device_jar",
				"net_rim_api36.jar");
	}

	/**
	 * The generic rapc properties.
	 */
	private Properties properties;
	
	/**
	 * The version of the device for which to compile.
	 */
	private int deviceVersion;
	
	/**
	 * Constructor.  Set the default options for the rapc compiler.
	 */
	public RapcConfig()
	{
		// -1 is below the default minimum, so this constructor gives legacy settings unless the
		// configured minimum is -1 or lower.
		deviceVersion = -1;
		loadDefaults();
	}
	
	/**
	 * Constructor.
	 * @param deviceVersion Optionally set the device for which this
	 *        compile process will exist.
	 */
	public RapcConfig( int deviceVersion )
	{
		this.deviceVersion = deviceVersion;
		loadDefaults();
	}
	
	/**
	 * Get the specified options in vector form using the property
	 * name as the key.
	 * @param propertyName The name of the property.
	 * @return The property as a Vector.
	 */
	public Vector getOptions( String propertyName )
	{
		return tokenize( getProperty( propertyName ) );
	}
	
	/**
	 * Get the binding value of a property.
	 * @param propertyName The name of the property.
	 * @return The set value.
	 */
	public String getProperty( String propertyName )
	{
		String value = null;
		if( properties != null && propertyName != null )
		{
			value = properties.getProperty( propertyName );
		}
		
		return value;
	}

	/**
	 * Test wheter or not the specified device is
	 * considered to be a legacy one.  Legacy devices
	 * require a specific runtime library and flag when using RAPC.
	 * @return True if is a legacy device.
	 */
	public boolean isLegacyDevice()
	{
		// The comparison is strict: a device at exactly the minimum is not legacy.
		return (deviceVersion < MIN_DEVICE_VERSION);
	}
	
	/**
	 * Load the default properties into the props object.
	 */
	private void loadDefaults()
	{
		properties = new Properties();
		// With the defaults, a legacy device gets "-midlet -deprecation -target=3.6" and
		// net_rim_api36.jar as its runtime library.
		String defaultFlags = "-midlet -deprecation";
		
	    // Add additional flags for legacy devices
	    if( isLegacyDevice() )
	    {
	        defaultFlags += " " + LEGACY_DEVICE_FLAG;
	        properties.put( "runtime.lib.default", LEGACY_DEVICE_JAR );
	    } 
	    else 
	        properties.put( "runtime.lib.default", "net_rim_api.jar" );
	    
	    properties.put( "rapc.flags", defaultFlags );
	    
	    // Use the classpath directory two levels up when it is not
	    // in the working directory.
	    String libPath = "classpath";
	    if( !( new File( "classpath" ).isDirectory() ) )
	        libPath = "../../" + libPath;
	    
	    properties.put( "rapc.lib.path", libPath );
	    properties.put( "logging", "true" );
	    properties.put( "clean_up_after_compile", "true" );
	}

	/**
	 * Convert and option string into a vector for use as 
	 * command arguments.
	 * @param flags The options string.
	 * @return The options vector.
	 */
	private Vector tokenize( String flags )
	{
		// Null gives null, and a blank string gives an empty vector. Tokens split on any
		// whitespace, so a quoted argument containing spaces becomes several arguments.
		if ( flags != null )
		{
		    Vector flagMap = new Vector();
		    StringTokenizer tok = new StringTokenizer( flags );
		    
		    while( tok.hasMoreTokens() )
		    {
		        flagMap.add( tok.nextToken() );
		    }
		    
		    return flagMap;
		}
		else
			return null;
	}

	@Override
	public String toString()
	{
		// Entries appear in the Properties hash order.
		Enumeration keys = properties.propertyNames();
		StringBuffer buffer = new StringBuffer();
		
		while( keys.hasMoreElements() )
		{
			String key = (String) keys.nextElement();
			String value = properties.getProperty( key );
			buffer.append( key + "=" + value.toString() + " " );
		}
		
		return buffer.toString();
	}
	
}
