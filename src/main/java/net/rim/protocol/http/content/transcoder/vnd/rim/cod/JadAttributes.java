/*
 * Attribute-name constants for the standard MIDlet JAD fields, plus an HTTP filter key, the jar
 * file extension and a charset key. JadDescriptor implements this interface to use them without
 * qualification, and they are the exact keys it stores after trimming.
 */
package net.rim.protocol.http.content.transcoder.vnd.rim.cod;

/**
 * <p>The list of jad attribute names that are handled by 
 * <code>JadDescriptor</code> objects. These are used to 
 * index into a <code>JadDescriptor</code>.</p>
 * 
 *
 */
public interface JadAttributes 
{
    public String MIDLET_NAME_KEY = "MIDlet-Name";
    public String MIDLET_VERSION_KEY = "MIDlet-Version";
    public String MIDLET_VENDOR_KEY = "MIDlet-Vendor";
    
    public String MIDLET_JAR_URL_KEY = "MIDlet-Jar-URL";
    public String MIDLET_JAR_SIZE_KEY = "MIDlet-Jar-Size";
    
    /**
     * Common leading part of the MIDlet-* keys above, for matching attributes by prefix rather
     * than by one fixed name.
     */
    public String MIDLET_PREFIX = "MIDlet-";
    
    public String MICROEDITION_PROFILE_KEY = "MicroEdition-Profile";
    public String MICROEDITION_CONFIGURATION_KEY = "MicroEdition-Configuration";
    
    public String MIDLET_DESCRIPTION_KEY = "MIDlet-Description";
    public String MIDLET_ICON_KEY = "MIDlet-Icon";
    public String MIDLET_INFO_URL_KEY = "MIDlet-Info-URL";
    public String MIDLET_DATA_SIZE_KEY = "MIDlet-Data-Size";
    public String MIDLET_JAR_RSA_SHA1_KEY = "MIDlet-Jar-RSA-SHA1";
    
    public String RIM_HTTP_FILTER_KEY = "RIM-HTTP-Filter";
    
    /**
     * Bare extension without a leading dot, unlike the other constants, which are attribute names.
     */
    public String JAR_EXTENSION = "jar";
    public String CHARSET_KEY = "RIM-Charset";
}
