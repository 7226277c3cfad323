package net.rim.application.ipproxyservice;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.TimeUnit;

import net.rim.protocol.file.content.transcoder.adapter.TranscodeCodes;
import net.rim.shared.SharedLogger;
import net.rim.shared.service.log.LogService;
import net.rim.shared.service.admin.AdminConfigEntry;
import net.rim.shared.service.admin.ConfigItem;
import net.rim.shared.service.admin.MDSConfiguration;
import net.rim.shared.service.admin.MDSConfigurationException;
import net.rim.shared.service.admin.ProtocolType;
import net.rim.shared.service.admin.PropertyReader;
import net.rim.shared.service.admin.SimplifiedRE;
import net.rim.shared.service.asserver.AsServer;
import net.rim.shared.service.asserver.ServerCache;
import net.rim.ippp.util.IteratorEnumeration;
import net.rim.utility.executor.TimeSpan;

/** 
 * Holds the global properties of a Blackberry WebServer. 
 * This class is a singleton (no public constructor).  Use getInstance() to get the 
 * singleton instance. 
 */ 
public final class RimPublicProperties extends Properties 
{
    /**
     * Static initializers run in textual order, so this array must stay declared above the
     * singleton field. The constructor reads it through initServiceDomainConfigs, and if it were
     * declared below, it would still be null at that point. Each entry's keys are read with a
     * ".1", ".2", ... suffix, one suffix per configured domain.
     */
    private static final ServiceDomainProps[] serviceDomains = {
       //Directory Private Properties
        new ServiceDomainProps(
            ProtocolType.LDAP, null,  
            "application.handler.ldap.PRIORITY", 
            "application.handler.ldap.DEFAULT_LIMIT", 
            "application.handler.ldap.COMPRESSION", 
            "application.handler.ldap.DEFAULT_USE_SSL_TLS", 
            "application.handler.ldap.DEFAULT_AUTH_USERNAME", 
            "application.handler.ldap.DEFAULT_AUTH_PASSWORD", 
            "application.handler.ldap.DEFAULT_QUERY")
            .setDomainAsHostPort("application.handler.ldap.DEFAULT_SERVER", "application.handler.ldap.DEFAULT_PORT"),
            
        new ServiceDomainProps(
            ProtocolType.CRL,    null,
            "application.handler.crl.PRIORITY", 
            "application.handler.crl.USE_CERT_RESPONDERS", 
            "application.handler.crl.USE_DEVICE_RESPONDERS")
            .setDomainAsHostPort("application.handler.crl.DEFAULT_URL", null),

        new ServiceDomainProps(
            ProtocolType.OCSP,   null,
            "application.handler.StatusProviders.OCSP.Priority", 
            "application.handler.StatusProviders.OCSP.UseCertResponders", 
            "application.handler.StatusProviders.OCSP.UseDeviceResponders")
            .setDomainAsHostPort("application.handler.StatusProviders.OCSP.Server", null),

        // HTTP Private Properties
        new ServiceDomainProps(
            ProtocolType.HTTP,   "application.handler.http.domain",
            "application.handler.http.priority",
            "application.handler.http.CookieSupport",
            "application.handler.http.AuthenticationSupport",
            "application.handler.http.AuthenticationTimeout",
            "Http.conn.maxNumOfRedirect",
            "application.handler.http.device.connection.timeout",
            "application.handler.http.server.connection.timeout",
            "application.handler.http.username",
            "application.handler.http.password"),
            
        new ServiceDomainProps(
            ProtocolType.HTTPS, "application.handler.https.domain",
            "application.handler.https.priority",
            "application.handler.https.allowUntrustedServer"),
            
        new ServiceDomainProps(
            ProtocolType.TLS, "application.handler.tls.domain",
            "application.handler.tls.priority",
            "application.handler.tls.allowUntrustedServer" ),
            
        // File Provider Properties
        new ServiceDomainProps(
            ProtocolType.FILE,  "application.handler.file.domain",
            "application.handler.file.priority",
            "application.handler.file.auth.username",
            "application.handler.file.auth.password",
            "application.handler.file.auth.domain",
            "application.handler.file.provider.type"),
            
        // RSA Private Properties
        new ServiceDomainProps(
            ProtocolType.RSA,   "application.handler.rsa.domain",
            "application.handler.rsa.priority",
            "SecurID.AuthenticationTimeout",
            "SecurID.InactivityTimeout",
            "SecurID.AuthenticationSupport"),
            
            // DSML Provider Properties
        new ServiceDomainProps(
            ProtocolType.DSML, null,  
            "application.handler.dsml.PRIORITY", 
            "application.handler.dsml.DEFAULT_LIMIT", 
            "application.handler.dsml.DEFAULT_AUTH_USERNAME", 
            "application.handler.dsml.DEFAULT_AUTH_PASSWORD", 
            "application.handler.dsml.BASE_QUERY")
            .setDomainAsHostPort("application.handler.dsml.DEFAULT_SERVER", null)
    };

    /**
     * Holds one protocol's indexed property keys. Either domain or a host property must be
     * non-null, or no entries are created for that protocol. The priority key and any listed key
     * may be null or absent.
     */
    private static final class ServiceDomainProps
    {
        
        ServiceDomainProps(ProtocolType serviceType, String domain, String priority, String ... properties) {
            this.serviceType=serviceType;
            this.domain=domain;
            this.priority=priority;
            // A null varargs array becomes an empty one, so the property loop in
            // initServiceDomainConfigs never sees null.
            this.properties= properties !=null ? properties : new String[0];
        }

        /**
         * Use a host property (and an optional port property) instead of the domain property.
         */
        ServiceDomainProps setDomainAsHostPort(String hostProperty, String portProperty) {
            // When set, the host value replaces the domain property. If a port value also exists,
            // it is appended after ":". A null port property means no port is ever appended.
            this.hostProperty = hostProperty;
            this.portProperty = portProperty;
            return this;
        }
        final ProtocolType serviceType;
        final String domain;
        final String priority;
        final String properties[];
        String hostProperty, portProperty;

    }
    /** Singleton instance of this class */ 
    private static RimPublicProperties instance = new RimPublicProperties(); 

    /** Applies to all platforms */
    public static final String CONFIG_DIR  = "config";
    /** Applies to all platforms */
    public static final String CONFIG_FILE = "config/rimpublic.property";

    /**
     * These three stay null until a non-null "MDSName" property is set through setProperty.
     */
    private String mdsName;
    private String sanitizedName;
    private String cacheFilename;

    /**
     * Defaults are stored in the propFile (usually rimpublic.property) while 
     * changes are stored in the cacheFilename
     */
    private final MDSConfiguration mdsConfig;
    private boolean initialized = false;
    private final PropertyReader propertyAccessor;

    /** 
     * Get the singleton instance of this class. 
     * @return the singleton instance. 
     */ 
    public static RimPublicProperties getInstance() 
    {
        return instance; 
    } 

    /** 
     * Load the defaults System properties (configured by OS) and then the 
     * contents of the propFile. 
     * After this point, this Properties object will be able to use the
     * utility methods make available by this class, plus the inherited Properties
     * methods.
     */    
    private RimPublicProperties() 
    {
        super();
        mdsConfig = new MDSConfiguration();
        mdsConfig.setUsePropertyWatchers(false);
        // The reader calls back into the one-argument getProperty below, so every typed getter
        // reads mdsConfig, including values set after construction.
        propertyAccessor = new PropertyReader(){
            @Override
            protected String getProperty(String name) {
                return RimPublicProperties.this.getProperty(name);
            }};

        // System properties go in first so that the property file, loaded next, overrides any key
        // both define.
        addProperties(System.getProperties());

        loadFromPropertiesFile();

        // These run after both loads so they see the file's values. propertiesUpdated may then
        // raise some of them.
        initASClientConfig();
        propertiesUpdated();
        if(getBooleanProperty("application.handler.loadDomainConfigs", false)) {
            initServiceDomainConfigs();
        }
        // Set last: until here, setProperty sends invalid-value messages to the initialization log
        // instead of the framework log.
        initialized = true;
    }

    /**
     * Can be called again after properties change. It only ever raises the two values it writes,
     * never lowers them.
     */
    public void propertiesUpdated() {
        // make sure the HTTP maximum (receive) content buffer is large enough to hold any expected values - 
        // regular beeps or URLs or inline image limits
        //   if the sending buffer is made larger than the receiving it may cause problems at the other end
        int maxContentLength = getIntProperty("application.handler.http.maxContentLength", 10<<20);
        // Converts KB to bytes: the default 1024 KB gives 1048576 bytes. Values of 2097152 KB or
        // more overflow int.
        int expectedSendLength = getIntProperty("IPPP.connection.MaxNumberOfKBytesToSend", 1024) << 10;
        // check each multiplexed connections
        for(String key: (Iterable<String>) getMDSConfiguration().getPropertyNames()) {
            // The prefix match ignores case, so the base key and every suffixed per-connection
            // variant of it are all considered.
            if(key.toLowerCase().startsWith("IPPP.connection.MaxNumberOfKBytesToSend".toLowerCase())) {
                int mconnLength = getIntProperty(key, 0) << 10;
                if(mconnLength > maxContentLength) {
                    maxContentLength = mconnLength;
                }
                if(mconnLength > expectedSendLength) {
                    expectedSendLength = mconnLength;
                }
            }
        }
        // total lost packets while sending the largest poss expected message 
        int maxLostPackets = expectedSendLength / (getIntProperty("IPPP.Datagram.Maxsize", 8) << 10);
        // we only need to bump up the queue size if the estimated has not been 
        //   configured by the admin, yeah?
        int packetQueueSize = getIntProperty("IPPP.queue.sending.max.size", 200);
        // With the defaults, 1048576 bytes / (8 << 10 = 8192) = 128 packets. That is below the
        // default queue of 200, so nothing changes. A 4096 KB send limit gives 512 and sets the
        // queue to 513. An IPPP.Datagram.Maxsize of 0 makes the division above throw
        // ArithmeticException.
        if (packetQueueSize < maxLostPackets) {
            setProperty("IPPP.queue.sending.max.size", Integer.toString(maxLostPackets + 1));
        }
        // Always written back, so the stored value is never below the largest per-connection send
        // size in bytes.
        setProperty("application.handler.http.maxContentLength", Integer.toString(maxContentLength));
    }

    public MDSConfiguration getMDSConfiguration(){
        return mdsConfig;
    }

    private void setCacheFilename() {
        //use the version string with our cached property file name
        StringBuilder buf = new StringBuilder();
        String versionString = Version.getVersionString().trim();
        // Produces a name like config/<sanitized name>.5.0.3.87.cached.property, using the
        // platform separator. A different version string gives a different file, so a cache
        // written under another version is not picked up.
        buf.append(CONFIG_DIR).append(File.separatorChar).append(sanitizedName).append('.').append(versionString).append(".cached.property");
        cacheFilename = buf.toString();
    }

    /** 
     * Copy the specified Properties into this RimPublicProperties.
     * Used to copy in the System.getProperties() on this platform.
     * @param copyFrom the Properties object to copy into this RimPublicProperties 
     */ 
    private void addProperties(Properties copyFrom)
    {
        // copy the defaults provided by SystemProperties
        Enumeration names = copyFrom.propertyNames();
        while (names.hasMoreElements()) 
        {
            String nextKey = (String) names.nextElement(); 
            String nextValue = copyFrom.getProperty(nextKey); 
            // Goes through setProperty so each value lands in mdsConfig. An "MDSName" system
            // property therefore already fixes the cache file name here.
            setProperty(nextKey, nextValue); 
        }
    }

    /** 
     * Loads the propFile file contents into this RimPublicProperties. 
     * Note not every platform will have a propFile file.
     */ 
    private void loadFromPropertiesFile()
    {
        // next do the same for the file contents
        InputStream propFile = null;
        // A missing or unreadable file is ignored, leaving only the system properties. load parses
        // the whole file before applying any value, so a read error applies nothing from it.
        try
        {
            propFile = new FileInputStream(CONFIG_FILE);
            load(propFile);
        }
        catch (IOException e)
        {
            // ignore exception on read
        }
        finally
        {
            if (propFile != null)
            {
                try
                {
                    propFile.close();
                }
                catch (IOException ioe)
                {
                    // ignore exception on close
                }
                propFile = null;
            }
        }
    }

    /**
     * Requires MDSName to have been set, because cacheFilename is built from it. Any failure,
     * including a null file name, is printed and not rethrown.
     */
    public synchronized void updateCache()
    {
        FileOutputStream cacheFile = null;        
        try
        {
            cacheFile = new FileOutputStream(cacheFilename);
            // store() walks the inherited table (JDK 9 and later), which stays empty: the values
            // are stored from a copy made through keys() and get(), as store() once read them.
            Properties copy = new Properties();
            for (Enumeration names = keys(); names.hasMoreElements();) {
                Object name = names.nextElement();
                copy.put(name, get(name));
            }
            copy.store(cacheFile, sanitizedName);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            if (cacheFile != null)
            {
                try
                {
                    cacheFile.close();
                }
                catch (IOException ioe)
                {
                    // ignore exception on close
                }
                cacheFile = null;
            }
        }  
    }
    
    public synchronized boolean cacheFileExists()
    {
        // cacheFilename must be non-null here; new File(null) throws NullPointerException.
        File cacheFile = new File(cacheFilename);
        return cacheFile.exists();
    }
    
    /**
     * Loading overlays the cache on the current values, so keys the cache lacks keep their current
     * values.
     */
    public synchronized void loadFromCache() throws IOException
    {
        // remove this if clause if you want to merge::
        if (cacheFileExists())
        {
            FileInputStream cacheFile = null;
            try
            {
                cacheFile = new FileInputStream(cacheFilename);
                load(cacheFile);
            }
            catch (FileNotFoundException fnf)
            {
                // We've checked for existence above, so ignore
            }
            finally
            {
                if (cacheFile != null)
                {
                    try
                    {
                        cacheFile.close();
                    }
                    catch (IOException ioe)
                    {
                        // We should never encounter this...
                    }
                    cacheFile = null;
                }
            }
        }
    }

    // password values are never exposed through get()
    @Override
    public Object get(Object aObject) {
        // A non-String key throws ClassCastException. Any key ending in "password", in any letter
        // case, reads as "". A missing key also reads as "" rather than null, so get() cannot tell
        // missing from empty.
        String aKey = (String)aObject;
        if (aKey.toLowerCase().endsWith("password")) {
            return "";
        }
        String aValue = getProperty(aKey);
        if (aValue == null) {
            aValue = "";
        }
        return aValue;
    }
    
    @Override
    public Enumeration keys() {
        // Values live in mdsConfig, not in the inherited table: setProperty never stores into it.
        // Enumeration therefore runs over mdsConfig's property names.
        return new IteratorEnumeration(mdsConfig.getPropertyNames().iterator());
    }

    @Override
    public Enumeration propertyNames() {
        return keys();
    }
    
    /**
     * Returns the property value. 
     * @param key the property identifier 
     * @return the property value, or null if no value assigned
     */ 
    @Override
    public synchronized String getProperty(String key) 
    {
        return mdsConfig.getPropertyValue(key); 
    }

    /** 
     * Get a property, with default value. 
     * @param key the property identifier 
     * @param defaultValue the default value to return if no value assigned to the property 
     * @return the property value read 
     */ 
    @Override
    public String getProperty(String key, String defaultValue) 
    {
        return propertyAccessor.getProperty(key, defaultValue);
    }

    /** 
     * Get a property, with default value, optionally logging a warning if it is missing 
     * @param key the property identifier 
     * @param defaultValue the default value to return if no value assigned to the property
     * @param report if the property is not set use the default and log a warning 
     * @return the property value read 
     */ 
    public String getProperty(String key, String defaultValue, boolean report ) 
    {
        return propertyAccessor.getProperty(key, defaultValue, report);
    } 

    /** 
     * Get a boolean property, with default value.
     * @param key the property identifier 
     * @param defaultValue the default value to return if no value assigned to the property 
     * @return the boolean value read
     */ 
    public boolean getBooleanProperty(String key, boolean defaultValue) 
    {
        return propertyAccessor.getBooleanProperty(key, defaultValue);
    } 

    /** 
     * Get a long property, with default value.
     * @param key the property identifier 
     * @param defaultValue the default value to return if no value assigned to the property 
     * @return the long value read 
     */ 
    public long getLongProperty(String key, long defaultValue) 
    {
        return propertyAccessor.getLongProperty(key, defaultValue);
    } 

    /** 
     * Get a long property, with default value.
     * @param key the property identifier 
     * @param offset this offset is added to the key
     * @param defaultValue the default value to return if no value assigned to the property
     * @return the long value read 
     */ 
    public long getLongProperty(String key, int offset, long defaultValue) 
    {
        return propertyAccessor.getLongProperty(key, offset, defaultValue);
    } 

    /** 
     * Get the int property, with default value.
     * @param key the property identifier 
     * @param defaultValue the default value to return if no value assigned to the property 
     * @return the integer value read 
     */ 
    public int getIntProperty(String key, int defaultValue) 
    {
        return propertyAccessor.getIntProperty(key, defaultValue);
    } 

    /** 
     * Get the int property, with default value, 
     * and return default if property is a negative integer.
     * @param key the property identifier 
     * @param defaultValue the default value to return if no value assigned to the property 
     * @return the integer value read 
     */ 
    public int getNonNegativeIntProperty(String key, int defaultValue) 
    {
        return propertyAccessor.getNonNegativeIntProperty(key, defaultValue);
    }

    /** 
     * Get a long property, with default value, 
     * and return default if property is a negative integer.
     * @param key the property identifier 
     * @param defaultValue the default value to return if no value assigned to the property 
     * @return the integer value read 
     */ 
    public long getNonNegativeLongProperty(String key, long defaultValue) 
    {
        return propertyAccessor.getNonNegativeLongProperty(key, defaultValue);
    }

    /** 
     * Get a long property, within a range of values.
     * If the property value is outside the range the closest bound is returned.
     * If the property does not exist the default value is returned
     * @param key the property identifier 
     * @param defaultValue the default value to return if no value assigned to the property.
     * Must be within the inclusive range 
     * @param min the minimum value of the range
     * @param max the maximum value of the range
     * @return the long value read 
     */ 
    public long getLongProperty(String key, long defaultValue, long min, long max) 
    {
        return propertyAccessor.getLongProperty(key, defaultValue, min, max);
    } 

    /** 
     * Get an int property, within a range of values.
     * If the property value is outside the range the closest bound is returned.
     * If the property does not exist the default value is returned
     * @param key the property identifier 
     * @param defaultValue the default value to return if no value assigned to the property.
     * Must be within the inclusive range 
     * @param min the minimum value of the range
     * @param max the maximum value of the range
     * @return the integer value read 
     */ 
    public int getIntProperty(String key, int defaultValue, int min, int max) 
    {
        return propertyAccessor.getIntProperty(key, defaultValue, min, max);
    } 

    /** 
     * Get a time duration property, with default value.
     * @param key the property identifier 
     * @param defaultUnit the default units to use if the unit is not specified in property value
     * @param defaultValue the default value to return if no value assigned to the property
     * @return the TimeSpan value read
     */ 
    public TimeSpan getDurationProperty(String key, TimeUnit defaultUnit, TimeSpan defaultValue) 
    {
        return propertyAccessor.getDurationProperty(key, defaultUnit, defaultValue);
    } 

    /** 
     * Set the specified property. 
     * @param key the property identifier 
     * @param value new property value 
     * @return the property identifier 
     */ 
    @Override
    public synchronized Object setProperty(String key, String value)
    {
        // Only a non-null MDSName renames; a null value still goes on to mdsConfig below.
        // Sanitizing turns "a/b=c" into "a-b_c", which then names both the configuration and the
        // cache file.
        if("MDSName".equals(key) && value != null){
            mdsName=value;
            //Since this value may be used to name a file, 
            // clean up any characters that may cause problems... 
            sanitizedName = mdsName.replace('/', '-').replace('=', '_');
            mdsConfig.setName(sanitizedName);
            setCacheFilename(); 
        }
        // An invalid value is logged and dropped, not thrown, and the caller gets the key back
        // either way.
        try{
            mdsConfig.setPropertyValue(key, value);
        }catch(MDSConfigurationException ex){
            StringBuilder msg=new StringBuilder(SharedLogger.getResource("INVALID_PROPERTY_VALUE"));
            msg.append(": ").append(key).append(" = ").append(value);
            if(initialized){
                //Output to framework log.
                SharedLogger.log(LogService.LEVEL_ERROR, msg.toString());
            }else{
                //Output to the initialization log.
                InitializationLog.getInstance().log(msg.toString());
            }
        }
        // Returns the key, not the previous value that Properties.setProperty normally returns.
        return key; 
    } 

    @Override
    public void load(InputStream inStream) throws IOException
    {
        // Parses into a scratch table first so every entry passes through setProperty, including
        // the MDSName handling, and gets trimmed. Properties.load already drops leading whitespace
        // from values; trim removes trailing whitespace.
        Properties rawProperties = new Properties(); 
        rawProperties.load(inStream); 
        
        for (Map.Entry<Object,Object> prop : rawProperties.entrySet()){             
            String key = (String)prop.getKey();                    
            String value = (String)prop.getValue(); 
            // Trim the properties to prevent leading/following spaces
            setProperty(key, (value == null) ? null : value.trim()); 
        }         
    }    
    
    @Override
    public String toString() {
        return mdsConfig.toString();
    }

    /**
     * Configure the connection for retries/timeout to one (with id "default") AS.
     * If no connections are configured on the MDS nothing will be used.
     */
    private void initASClientConfig() { 
        //set ASClient parameters
        ServerCache config = new ServerCache();
        // The Attachment.Server.maxRetries value becomes the submit timeout, and the
        // minWaitRetrySameServer value becomes the result timeout. Defaults come from
        // TranscodeCodes constants.
        int timeout = getIntProperty("Attachment.Server.maxRetries",TranscodeCodes.maxRetries);
        int interval = getIntProperty("Attachment.Server.minWaitRetrySameServer",TranscodeCodes.msPerSecond);
        int minWaitRetryToRestoreLostCon = getIntProperty("Attachment.Server.minWaitRetryToRestoreLostCon", TranscodeCodes.sizeLimitSmall);
        config.setSubmitTimeout(timeout);
        config.setResultTimeout(interval);
        config.setFailureTimeout(minWaitRetryToRestoreLostCon);
        // Get the first AS Server configuration (arbitrary connection "default" for now)
        String host = getProperty("Attachment.Server.host","localhost");
        int port = getIntProperty("Attachment.Server.port.asp",TranscodeCodes.baseYear);
        int requestPort = getIntProperty("Attachment.Server.port.rqp",TranscodeCodes.maxYear);
        int adminPort = getIntProperty("Attachment.Server.port.adp",TranscodeCodes.lastYear);
        // The Attachment.Server.timeout value is used as the server's weight.
        int weight = getIntProperty("Attachment.Server.timeout",TranscodeCodes.sizeLimit);
        // Only one server, named "default", is registered, whatever other servers the properties
        // might describe.
        AsServer server = new AsServer(true, false);
        server.host = host;
        server.serverName = "default";
        server.submitPort = port;
        server.resultPort = requestPort;
        server.adminPort = adminPort;
        server.weight = weight;
        // the default server connection starts disabled
        server.setEnabled(false);
        config.addServer(server);
        getMDSConfiguration().setASClientConfig(config);
    }
    
    /**
     * Runs only when application.handler.loadDomainConfigs is true.
     */
    private void initServiceDomainConfigs() { 
        //loop over the number protocols
        MDSConfiguration mdsConfig = getMDSConfiguration();
        for(ServiceDomainProps config : serviceDomains){
            int i=1;
            // Indices start at 1, and the scan stops at the first index with no domain, so a gap
            // ends the list. With .1 and .3 set, .3 is never read.
            for(;;i++){            
                String domain = null;
                if(config.hostProperty!=null){
                    domain = getIndexedStringProperty(config.hostProperty, i, null);
                    String port=null;
                    // Example: DEFAULT_SERVER.1 = "srv" and DEFAULT_PORT.1 = "389" give domain
                    // "srv:389". A port without a host is ignored.
                    if(domain!=null && (port= getIndexedStringProperty(config.portProperty, i, null)) != null){
                       domain += ":"+port;
                    }                
                }else{
                    domain = getIndexedStringProperty(config.domain,i,null);
                }       
                if(domain==null){
                    break;
                }       
                // A missing priority defaults to 0.
                int priority = getIndexedIntegerProperty(config.priority,i,0);
                
                AdminConfigEntry a = mdsConfig.createConfig(config.serviceType, new SimplifiedRE(domain,priority));                
                // Only keys that exist as MDS properties are attached; absent ones are skipped
                // without any message.
                for(String key:config.properties){
                    addIndexedPropertyToConfig(key,i,a);
                }
                if(config.hostProperty!=null){
                    addIndexedPropertyToConfig(config.hostProperty,i,a);
                }
                if(config.portProperty!=null){
                    addIndexedPropertyToConfig(config.portProperty,i,a);
                }            
            }
        }
    }
    
    /**
     * Looks up "key.index", for example "application.handler.http.domain.2". A null key returns
     * the default without a lookup.
     */
    private String getIndexedStringProperty(String key, int index, String defaultValue){
        if(key==null){
            return defaultValue;
        }
        StringBuilder dom = new StringBuilder();
        dom.append(key).append('.').append(index);        
        return getProperty(dom.toString(), defaultValue);       
    }
    
    private int getIndexedIntegerProperty(String key, int index, int defaultValue){
        if(key==null){
            return defaultValue;
        }
        StringBuilder dom = new StringBuilder();
        dom.append(key).append('.').append(index);        
        return getIntProperty(dom.toString(), defaultValue);       
    }
       
    private void addIndexedPropertyToConfig(String key, int index, AdminConfigEntry entry){
        if(key==null){
            return;
        }
        StringBuilder dom = new StringBuilder();
        dom.append(key).append('.').append(index);
        ConfigItem item = getMDSConfiguration().getMDSProperty(dom.toString());
        if(item!=null){
            // the domain's entry holds the value under the plain key, as its readers ask for it
            item = item.copy();
            item.setName(key);
            entry.addMDSProperty(item);
        }
    }
}
