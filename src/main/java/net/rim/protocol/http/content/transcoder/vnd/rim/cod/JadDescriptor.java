/*
 * Parses JAD text into a map of trimmed key/value attributes, offers getters for the MIDlet and
 * cod fields, and writes the map back as text through getBytes. Built from bytes, it first decodes
 * them with the given charset, falling back to the platform default, then parses line by line.
 * After parsing, the constructor fixes codIndex to the first numbered cod slot present, 0 or 1.
 * getCodUrl, getCodSize and getCodModuleName then read the numbered keys at that index, or the
 * plain keys when none was found. isValid checks the identity fields and the URL/size pairs, and
 * marks the descriptor verified on success.
 */
package net.rim.protocol.http.content.transcoder.vnd.rim.cod;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.StringTokenizer;

/**
 * <p>A container for jad attributes, parsed from jad text and
 * serialized back to jad text.</p>
 *  
 *
 */
public class JadDescriptor implements JadAttributes, CodAttributes 
{    
    /**
     * Only the first colon on a line splits key from value, and serialize writes a space after it.
     */
    private static String KEY_VALUE_SEPARATOR = ":";
    /**
     * Lines split on "\n" alone; a trailing "\r" from CRLF text is removed by the trim in
     * parseAttributes.
     */
    private static String NEWLINE = "\n";

    /**
     * Raw map of String to String. Its iteration order is unspecified, so serialized output need
     * not follow the input line order.
     */
    private HashMap attributes;
    /**
     * Set true when the constructor receives non-null text, or when isValid passes. Nothing shown
     * sets it back to false.
     */
    private boolean verified = false;
    private String source;
    /**
     * One of -1, 0 or 1, fixed at construction. Later calls to addIndexedCod, set or addAll do not
     * recompute it.
     */
    private int codIndex;
    
    public JadDescriptor( String source, byte[] bytes, String charset ) {
        // A null charset decodes with the platform default charset.
        this( source, decode( bytes, charset ) );
    }
    
    private static String decode( byte[] bytes, String charset ) {
        String ret = null;
        try {
            if( charset != null ) {
                ret = new String( bytes, charset );
            } else {
                ret = new String( bytes );
            }
        } catch( UnsupportedEncodingException uee ) {            
            // An unknown charset name falls back to the platform default instead of failing the
            // construction.
            ret = new String( bytes );
        }
        return ret;
    }
    
    /**
     * @param source
     * @param jad
     */
    public JadDescriptor( String source, String jad )    
    {
        this.source = source;
        this.attributes = new HashMap();
        
        // Null text leaves the map empty and verified false, giving a blank descriptor to fill
        // through set and addCod.
        if( jad != null ) {
            this.verified = true;
            parseAttributes( jad );
        }
        
        this.codIndex = -1;
        // Only indices 0 and 1 are probed. With URLs at both, 0 wins; with only RIM-COD-URL-1,
        // codIndex is 1; with neither, it stays -1 and the plain keys are used.
        for( int i = 0; i < 2; i++ ) {
            String s = getCodUrlAt( i );
            if( s != null ) {
                this.codIndex = i;
                break;
            }
        }
    }
       
    /**
     * At least one of the pairs (MIDlet-Jar-URL, MIDlet-Jar-Size) or
     * (RIM-COD-URL, RIM-COD-Size) must be present, and any size given
     * must be a non-negative number.
     * 
     * Additionally, name, version and vendor must be non-null/non-zero
     * 
     * @return boolean - True if the attributes are valid
     */
    public boolean isValid(  ) {
        
        String name = getName();
        String version = getVersion();
        String vendor = getVendor();
        if( name == null || name.length() == 0 || 
            version == null || version.length() == 0 ||
            vendor == null || vendor.length() == 0 ) {
            return false;
        }
        
        String jarUrl = getJarUrl();
        String jarSize = getJarSize();
        String codUrl = getCodUrl();
        String codSize = getCodSize();
        
        // Example: a JAR URL with no JAR size, plus COD URL "a.cod" with size "10", passes,
        // because one complete pair is enough. An empty size string is not null, so it passes here
        // but fails parseInt below.
        if ( (jarUrl == null || jarUrl.length() == 0 || jarSize == null ) && 
             (codUrl == null || codUrl.length() == 0 || codSize == null ) ) {
            return false;
        }
        
        try {
            // Sizes are parsed only when present: "-1" fails the range check, and "abc" or ""
            // throws NumberFormatException and returns false.
            if( jarSize != null && Integer.parseInt( jarSize ) < 0 ) {
                return false;
            }
            if( codSize != null && Integer.parseInt( codSize ) < 0 ) {
                return false;
            }
        } catch( NumberFormatException nfe ) {
            return false;
        }
        // Only success changes the flag; a failed check leaves an earlier true unchanged.
        this.verified = true;
        return true;
    }

    public void set( String key, String value ) {
        // Both parts are trimmed to match what parseAttributes stores. A null key or value throws
        // NullPointerException.
        attributes.put( key.trim(), value.trim() );
    }
    
    public void remove( String key ) {
        attributes.remove( key.trim() );
    }
    
    /**
     * The lookup key is not trimmed, so it must match the stored, already-trimmed key exactly.
     */
    public String getAttribute( String key ) {
        return (String) this.attributes.get( key );
    }
    
    public void addAll( JadDescriptor jad ) {
    	// Entries from jad overwrite same-named entries here. codIndex is not recomputed, so the
    	// cod getters keep the old slot.
    	this.attributes.putAll( jad.attributes );
    }
    
    public boolean isVerified() {
    	return this.verified;
    }
    
    public String getName() {
        JadDescriptor jad = this;
        String name = jad.getAttribute( MIDLET_NAME_KEY );
        return name;
    }
    
    public String getVendor() {
    	String vendor = getAttribute( MIDLET_VENDOR_KEY );
    	return vendor;
    }
    
    public String getVersion() {
    	String version = getAttribute( MIDLET_VERSION_KEY );
    	return version;
    }
    
    public String getDataSize() {
        JadDescriptor jad = this;
        String dataSize = jad.getAttribute( MIDLET_DATA_SIZE_KEY );
        return dataSize;
    }
    
    public String getDescription() {
        JadDescriptor jad = this;
        String description = jad.getAttribute( MIDLET_DESCRIPTION_KEY );
        return description;
    }
   
    public String getIcon() {
        JadDescriptor jad = this;
        String vendor = jad.getAttribute( MIDLET_ICON_KEY );
        return vendor;
    }
    
    public String getInfoUrl() {
        JadDescriptor jad = this;
        String url = jad.getAttribute( MIDLET_INFO_URL_KEY );
        return url;
    }
    
    /**
     * Returns the contents of this object as a byte array 
     * encoded according to <code>charset</code>.
     * 
     * @param charset
     * @return
     */
    public byte[] getBytes( String charset ) {
        // Text is rebuilt from the map on each call. An unknown charset falls back to the default
        // encoding, and a null charset uses the default.
        String jad = serialize();
        byte[] ret = null;
        if( charset != null ) {
            try {
                ret = jad.getBytes( charset );
            } catch( UnsupportedEncodingException uee ) {
                // don't let encoding exception prevent
                // jad byte extraction
                ret = jad.getBytes();
            }
        } else {
            ret = jad.getBytes();
        }
        return ret;
    }
    
    public String getSource() {
        return this.source;
    }
    
    public String getJarSize() {
        JadDescriptor jad = this;
        String size = jad.getAttribute( MIDLET_JAR_SIZE_KEY );
        return size;
    }

    public String getJarUrl() {
        JadDescriptor jad = this;
        String url = jad.getAttribute( MIDLET_JAR_URL_KEY );
        return url;
    }
   
    /**
     * This method is not synchronized and depends on 
     * data integrity to do proper get operations.
     * 
     * @return the cod attribute at the current cod index,
     * or the attribute without an index if no cod index
     * was found.
     */
    public String getCodSize( ) {
        JadDescriptor jad = this;
        String size = null;
        // With codIndex 0 this reads "RIM-COD-Size-0"; with -1 it reads the plain "RIM-COD-Size".
        if( codIndex != -1 ) {
            size = jad.getAttribute( COD_SIZE_PREFIX + codIndex );
        } else {
            size = jad.getAttribute( COD_SIZE_KEY );
        }
        return size;
    }
    
    public String getCodSizeAt( int index ) {        
        JadDescriptor jad = this;
        // No fallback to the plain key: index 2 reads only "RIM-COD-Size-2" and returns null when
        // that key is absent.
        String size = jad.getAttribute( COD_SIZE_PREFIX + index );
        return size; 
    }

    public String getCodUrl( ) {
        JadDescriptor jad = this;
        String url = null;
        if( codIndex != -1 ) {
            url = jad.getAttribute( COD_URL_PREFIX + codIndex );
        } else {
            url = jad.getAttribute( COD_URL_KEY );
        }
        return url;
    }
    
    public String getCodUrlAt( int index ) {
        JadDescriptor jad = this;
        String url = jad.getAttribute( COD_URL_PREFIX + index );
        return url; 
    }
    
    public String getCodModuleName() {
        JadDescriptor jad = this;
        String moduleName = null;
        if( codIndex != -1 ) {
            moduleName = jad.getAttribute( COD_MODULE_NAME_PREFIX + codIndex );
        } else {
            moduleName = jad.getAttribute( COD_MODULE_NAME_KEY );
        }
        return moduleName;
    }
    
    public String getCodModuleNameAt( int index ) {
        JadDescriptor jad = this;
        return jad.getAttribute( COD_MODULE_NAME_PREFIX + index );
    }
    
    public void setCodUrlAt( int index, String url ) {
        // These setters write the map directly, without trimming, and do not change codIndex.
        this.attributes.put( COD_URL_PREFIX + index, url );
    }

    public void setCodSizeAt( int index, int size ) {
        // The int is stored as its decimal string, e.g. 2048 becomes "2048", the form getCodSize
        // and isValid parse back.
        this.attributes.put( COD_SIZE_PREFIX + index, size+"" );
    }
    
    public void setCodModuleNameAt( int index, String moduleName ) {
        this.attributes.put( COD_MODULE_NAME_PREFIX + index, moduleName );
    }

	public void addIndexedCod( int codIndex, String codUrl, int codSize, String codModuleName ) {
		this.attributes.put( COD_URL_PREFIX + codIndex, codUrl );
		this.attributes.put( COD_SIZE_PREFIX + codIndex, codSize+"" );
        // A null module name is derived from the URL's last path segment, e.g. "a/b/app.cod" gives
        // "app".
        if( codModuleName == null ) {
            codModuleName = deriveModuleName( codUrl );
        }
        this.attributes.put( COD_MODULE_NAME_PREFIX + codIndex, codModuleName );
	}
    
    public void addCod( String codUrl, int codSize, String codModuleName ) {
        // Uses the plain, un-numbered keys, which the cod getters read only while codIndex is -1.
        this.attributes.put( COD_URL_KEY, codUrl );
        this.attributes.put( COD_SIZE_KEY, codSize+"" );
        if( codModuleName == null ) {
            codModuleName = deriveModuleName( codUrl );
        }
        this.attributes.put( COD_MODULE_NAME_KEY, codModuleName );
    }
    
    public void removeCod() {
        this.attributes.remove( COD_URL_KEY );
        this.attributes.remove( COD_SIZE_KEY );
        this.attributes.remove( COD_MODULE_NAME_KEY );
        // Starting at codIndex, removes numbered triples until the first index with no URL key.
        // With codIndex 0 and URLs at 0, 1 and 3, slots 0 and 1 go and slot 3 stays. Size and
        // module keys at an index are removed only when its URL was present.
        for( int i = this.codIndex; 
             this.attributes.remove( COD_URL_PREFIX + i ) != null; i++ ) {
            this.attributes.remove( COD_SIZE_PREFIX + i );
            this.attributes.remove( COD_MODULE_NAME_PREFIX + i );
        }
    }

    public int getCodIndex() {
        return codIndex;
    }
    
    private String deriveModuleName( String codUrl ) {
        // Takes the text after the last '/' up to the first '.' after it. "a/app.cod" gives "app",
        // and "a/app" with no dot runs to the end and gives "app".
        int startChar = codUrl.lastIndexOf( '/' ) + 1;
        int endChar = codUrl.indexOf( '.', startChar );
        if( endChar == -1 ) {
            endChar = codUrl.length();
        }
        // When the segment starts with '.', start equals end: "a/.cod" falls through and returns
        // ".cod". A URL ending in '/' returns "".
        if( startChar < endChar ) {
            return codUrl.substring( startChar, endChar );
        }
        return codUrl.substring( startChar );
        
    }
    
    /**
     * Parses the <code>key: value</code> lines of the jad
     * contents into the attribute map.
     * 
     * @param jadContents
     */
    private void parseAttributes( String jadContents )
    {
        // StringTokenizer merges consecutive separators, so blank lines produce no tokens.
        StringTokenizer st = new StringTokenizer( jadContents, NEWLINE );
        
        String key = null;
        String value = null;
        while ( st.hasMoreTokens() ) {
            String line = st.nextToken();
            int colon = line.indexOf( KEY_VALUE_SEPARATOR );
            // Lines without a colon are dropped rather than joined to the previous value.
            if ( colon == -1 /* not found */) {
                continue;
            }
            key = line.substring( 0, colon );
            // Everything after the first colon is the value, so "Key: a:b" stores key "Key" with
            // value "a:b".
            value = line.substring( colon + 1 );
            // A repeated key keeps its last occurrence.
            attributes.put( key.trim(), value.trim() );
        }
    }
    
    /**
     * Serializes the attributes in valid jad file format
     * as a String.
     * @return
     */
    private String serialize() 
    {
        String key = null;
        StringBuilder sb = new StringBuilder();
        for( Iterator keysIter = attributes.keySet().iterator(); keysIter.hasNext(); ) {
            key = (String) keysIter.next();
            String value = (String) attributes.get( key );
            // Each entry becomes "key: value\n", so text parsed by parseAttributes is written back
            // with the same keys and values.
            sb.append( key + KEY_VALUE_SEPARATOR + " " + value + NEWLINE );
        }
        return sb.toString();
    }
}
