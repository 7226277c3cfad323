/*
 * Attribute-name constants for cod entries in a JadDescriptor, which implements this interface so
 * it can use them without qualification.
 */
package net.rim.protocol.http.content.transcoder.vnd.rim.cod;

/**
 * <p>The list of cod attribute names that are handled by 
 * <code>JadDescriptor</code> objects. These are used to 
 * index into a <code>JadDescriptor</code>.</p>
 * 
 *
 */
public interface CodAttributes 
{
    public String COD_URL_KEY = "RIM-COD-URL";
    public String COD_SIZE_KEY = "RIM-COD-Size";
    public String COD_MODULE_NAME_KEY = "RIM-COD-Module-Name";
    
    /**
     * The prefixes take a numeric suffix, so index 0 gives keys such as RIM-COD-URL-0;
     * JadDescriptor builds these keys by string concatenation.
     */
    public String COD_URL_PREFIX = "RIM-COD-URL-";
    public String COD_SIZE_PREFIX = "RIM-COD-Size-";
    public String COD_MODULE_NAME_PREFIX = "RIM-COD-Module-Name-";
    
	public String TRANSCODED_JAR_KEY = "RIM-Transcoded-Jar";
}
