package net.rim.application.ipproxyservice;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Properties;

import net.rim.ippp.admin.InvalidValueException;
import net.rim.ippp.util.IteratorEnumeration;
import net.rim.shared.SharedLogger;
import net.rim.shared.service.admin.MDSConfiguration;

/**
 * This is a singleton class that wraps the MDS Public Properties.
 * 
 */
final public class RimPublicProperties extends Properties {
    /**
     * Created lazily by getInstance. Values live in mdsConfiguration, not in the inherited
     * Hashtable, because setProperty never calls super.
     */
    private static RimPublicProperties instance;

    // hard coded configuration
    public static final String configDirectory = "config";
    public static final String propertiesFilePath = configDirectory + "/rimpublic.property";

    /**
     * Synchronized so only one instance is built. The first call reads system properties and the
     * property file.
     */
    public static synchronized RimPublicProperties getInstance() {
        if (instance == null)
        	instance = new RimPublicProperties();
        return instance;
    }
	private String besName;
    private String name;
	private String cacheFilename;
	private MDSConfiguration mdsConfiguration;
	private boolean initialized = false;
	
	/**
	 * Private constructor essentially allows the collecting and initialization of the MDS
	 * properties and pass them to the <i>MDSConfiguration</i>
	 */
    private RimPublicProperties() {
	    // Order matters. mdsConfiguration must exist before any setProperty call, and file values
	    // load after system properties so they override the same keys. initialized is set last so
	    // that errors during construction go to InitializationLog.
	    super();
		mdsConfiguration = new MDSConfiguration();
		mdsConfiguration.setUsePropertyWatchers(false);
		addProperties(System.getProperties());
        loadFromPropertiesFile();
        initialized = true;
    }
	    
	public MDSConfiguration getMDSConfiguration() { 
		return mdsConfiguration; }
	/**
	 * Sets the cached file name 
	 */
	private void setCacheFilename() {
        // cacheFilename is set only once BESName has been set. With name "x-y_z" it becomes
        // config, separator, "x-y_z.4.1.0.22.cached.property".
        StringBuffer sb = new StringBuffer();
        String buildName = Version.getVersionString();
        buildName = buildName.trim();
        sb.append( configDirectory ).append(File.separatorChar).append(name).append('.').append(buildName).append(".cached.property");
        cacheFilename = sb.toString();
	}

	/**
	 * Goes through setProperty so BESName handling and value validation apply to every key.
	 */
	private void addProperties( Properties src ) {
		Enumeration e = src.propertyNames();
		while ( e.hasMoreElements() ) {
			String key = (String) e.nextElement();
			this.setProperty(key, src.getProperty( key ));
		}
	}
	/**
	 * A missing or unreadable file is ignored, and only the system properties remain.
	 */
	private void loadFromPropertiesFile(){
			FileInputStream inputStream = null;
			try {
				inputStream = new FileInputStream(propertiesFilePath);
				load(inputStream);
			} catch (IOException e) {
				/* failed to load the bes properties. It could be an anomaly. */
			}
			finally {
				if( inputStream != null ) {
					try { inputStream.close();	} catch (IOException e) { /* ignore */	} 
					inputStream = null;
				}
			}
	}
	public synchronized void updateCache() throws IOException {
        FileOutputStream fos = null;
        try {
        	fos = new FileOutputStream(cacheFilename);
            // The store header comment is the sanitized BES name.
            store(fos, name);                        
            
        } catch (Exception e) {
            e.printStackTrace();
            return;
        } finally {
            if( fos != null ) {
                try { fos.close(); } 
                catch (IOException e) { /* ignore */ } 
                fos = null;
            }
        }
	}
	
	public synchronized boolean cacheFileExists(){
		File f = new File(cacheFilename);
    	return f.exists();
	}
	
	/**
	 * Returns quietly when no cache file exists. Loaded values override current ones through
	 * setProperty.
	 */
	public synchronized void loadFromCache() throws IOException {
		if (!cacheFileExists())
			return;
		
	    FileInputStream fis = null;
	    try {
	        fis = new FileInputStream(cacheFilename);
	        load(fis);
	    } 
	    catch (FileNotFoundException e){
        	/* the package we are trying to load does not have a cache config. It could be an anomaly. */
	    } 
	    finally {
	        if( fis != null ) {
	            try { fis.close(); } 
	            catch (IOException e) { /* ignore */ } 
	            fis = null;
	        }
	    }
	}

    /* (non-Javadoc)
     * @see java.util.Hashtable#get(java.lang.Object)
     */
    public Object get(Object key) {
    	// Any key ending in ".Password" reads as "" through get, but getProperty still returns the
    	// stored value.
    	if (((String) key).endsWith(".Password")) {
    		return "";
    	} else {
	        // Missing keys give "" rather than null.
	        String result = getProperty((String)key);
	        // should never return null.
	        return (result == null)?"":result;
    	}
    }

    /* (non-Javadoc)
     * @see java.util.Hashtable#keys()
     */
	public Enumeration keys(){
		// Lists the names held by mdsConfiguration, since the inherited table stays empty.
		return new IteratorEnumeration(mdsConfiguration.getPropertyNameIterator()); 
	}
	
	/* (non-Javadoc)
     * @see java.util.Properties#propertyNames()
     */
    public Enumeration propertyNames() {
	    return keys();
    }

	/* (non-Javadoc)
     * @see java.util.Properties#getProperty(java.lang.String)
     */
	public synchronized String getProperty(String propertyKey){
		return mdsConfiguration.getPropertyValue(propertyKey);
	}

	/* (non-Javadoc)
     * @see java.util.Properties#getProperty(java.lang.String, java.lang.String)
     */
	public String getProperty(String propertyKey, String defaultValue){
	    // The key is trimmed, and the system properties are not consulted.
	    return getProperty(propertyKey.trim(), defaultValue, false);
	}
	
	/** 
	 * Returns a property value.  This method retrieves the property value from this properties object.  If the property is
	 * not found within this properties object then the default value is returned.  Depending on the <i>checkEnvironment</i>
	 * paramater the environment properties will be scanned for the property.  If found in the environment, that value is
	 * returned.
	 *
	 * @param  propertyKey  The key of the property to be retrieved from this properties configuration object.
	 * @param  defaultValue The default value to be returned if the property is not found.
	 * @param  checkEnvironment If true, scan the system properties when the key is not set here.
	 * @return The value of the property or the default value if the the property is not found.
	 */
	public String getProperty(String propertyKey, String defaultValue, boolean checkEnvironment) {
		// The system properties are checked only when the key is unset here and the system value
		// is non-empty, and that lookup uses the untrimmed key. Otherwise defaultValue is
		// returned.
		String property = getProperty( propertyKey.trim() );
		if (property == null) {
			if (checkEnvironment) {
				Properties environment = System.getProperties();
				String envVariable = environment.getProperty( propertyKey );
				if (envVariable != null && envVariable.length() > 0)
					property = envVariable;
			}
			if (property == null)
				property = defaultValue;
		}
		return property;
	}
    
    public boolean getBooleanProperty(String propertyKey, boolean defaultValue){
        boolean value = defaultValue;
        String valueString = getProperty( propertyKey );
        if( valueString != null ) {
            // Any value other than "true" (case-insensitive) gives false, not defaultValue.
            value = Boolean.valueOf( valueString.trim() ).booleanValue();
        }
        return value;
    }
    
    public long getLongProperty(String propertyKey, long defaultValue){
    	long value = defaultValue;
    	
    	String valueString = getProperty( propertyKey );
        if( valueString != null ) {
        	try{
        		// An unparseable value leaves defaultValue in place.
        		value = Long.parseLong(valueString.trim());
        	}
        	catch (NumberFormatException e){        		 
        	}
        }
        return value;
    }
    
    public int getIntProperty(String propertyKey, int defaultValue){
    	// The long is narrowed by a cast, so only values within int range come back unchanged.
    	return ((int)getLongProperty(propertyKey, (long)defaultValue));
    }
	

	/* (non-Javadoc)
     * @see java.util.Properties#setProperty(java.lang.String, java.lang.String)
     */
    public synchronized Object setProperty(String propertyKey, String value) {
    	// Setting BESName renames the configuration and the cache file, for example "x/y=z"
    	// becomes "x-y_z". This happens even if the value is later rejected as invalid.
    	if ("BESName".equals(propertyKey)) {
        	besName = value;
        	name = besName.replace('/','-').replace('=','_');
        	mdsConfiguration.setName(name);
        	setCacheFilename();
        }
    	try{
    		mdsConfiguration.setPropertyValue(propertyKey,value);
    	}
    	catch (InvalidValueException e){
    		// Log if it is not a valid property value
    		StringBuffer sb = new StringBuffer(SharedLogger.getResource("INVALID_PROPERTY_VALUE"));
    		sb.append(": ").append(propertyKey).append(" = ").append(value);
	        // Before construction finishes, messages go to InitializationLog instead of
	        // SharedLogger.
	        if (initialized) // construction finished, use the shared logger
	        	SharedLogger.log(1, sb.toString());
	        else // still constructing, use the initialization log
		        InitializationLog.getInstance().log(sb.toString());
	    }
	    // Returns the key itself, not a previous value.
	    return propertyKey;
    }
    
  /* (non-Javadoc)
   * @see java.util.Properties#load(java.io.InputStream)
   */
  public void load(InputStream inStream) throws IOException {
	// The stream is parsed into a plain Properties first. Each value is then trimmed and passed
	// through setProperty, so validation and BESName handling apply to file input too.
	Properties fileProperties = new Properties();
		
	fileProperties.load( inStream );
	
	Enumeration e = fileProperties.propertyNames();
	while ( e.hasMoreElements() ) {
		String key = (String) e.nextElement();
		String property = fileProperties.getProperty( key );
		if( property != null ) {
			property = property.trim();
		}
		this.setProperty( key, property);
	}
  }
  
	/* (non-Javadoc)
     * @see java.util.Hashtable#toString()
     */
    public String toString() {
    	return mdsConfiguration.toString();
    }
}
