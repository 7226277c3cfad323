package net.rim.ippp.jad;

import java.util.HashMap;
import java.util.Iterator;
import java.util.StringTokenizer;

/**
 * A general jad that is not tied to a particular source (e.g. memory).
 */
public class JadFile implements JadAttributes, CodAttributes
{
	
    /**
     * Pipe the key and value of the jad line.
     */
    private static String KEY_VALUE_SEPARATOR = ":";
    
    /**
     * The newline character separating jad lines.
     */
    private static String LINE_SEPARATOR = "\n";
    
    /**
     * The jad attributes, keyed by name.
     */
    private HashMap attributes;
    
    /**
     * This file has been parsed.
     */
    private boolean parsed = false;
    
    /**
     * The filesystem name of the file, without the .jad specifier.
     */
    private String name;

    /**
     * The COD collection file index.
     */
    private int codIndex;
   
    /**
     * Constructor.  Form this file using a byte block.
     * @param name The name of the jad.
     * @param data The raw jad data.
     * @see #JadFile(String, String)
     */
    public JadFile( String name, byte[] data )
    {
    	// The bytes are decoded with the platform default charset.
    	this( name, new String( data ) );
    }
    
    /**
     * Constructor.  Form this file using a string representation of the jad.
     * @param name The name of the jad.  
     * @param jadString The text representation of the jad.
     */
    public JadFile( String name, String jadString )
    {
        this.name = name;
        attributes = new HashMap();
        // parsed is true whenever text is supplied, even if no line holds an attribute.
        if( jadString != null )
        {
            parsed = true;
            parseAttributes( jadString );
        }

        // Use the first indexed COD URL, if there is one
        codIndex = -1;

        // Only indexes 0 and 1 are tried. A jad whose indexed URLs start at RIM-COD-URL-2 keeps
        // codIndex -1 and uses the unindexed COD attributes.
        for ( int i = 0; i < 2; ++i )
        	if ( getCodUrlAt( i ) != null )
        	{
        		codIndex = i;
        		break;
        	}
    }
    
    /**
     * Check if the minimum set of required fields are available.
     * @return True if the fields are valid.
     */
    public boolean validate()
    {
        // make sure we have the required fields before this
        // file is used in anything...
        
        String midletName = getMidletName();
        String midletVersion = getMidletVersion();
        String midletVendor = getMidletVendor();
        String jarUrl = getJarUrl();
        String jarSize = getJarSize();
        // With codIndex set, only that indexed entry is checked; the unindexed COD attributes are
        // ignored.
        String codUrl = getCodUrl();
        String codSize = getCodSize();
        
        if( midletName == null || midletName.length() == 0 ||
            midletVersion == null || midletVersion.length() == 0 ||
            midletVendor == null || midletVendor.length() == 0 )
        {
            return false;
        }
        
        // either the jar or the cod location must be complete
        if( !( jarUrl != null && jarUrl.length() != 0 && jarSize != null ||
               codUrl != null && codUrl.length() != 0 && codSize != null ) )
        {
            return false;
        }
        
        // test size fields, these can be 0
        try
        {
            // A size must parse as an int: "12 KB" and "3000000000" both fail validation.
            if( jarSize != null )
            {
                if( Integer.parseInt( jarSize ) < 0 )
                    return false;
            }
            
            if( codSize != null )
            {
                if( Integer.parseInt( codSize ) < 0 )
                    return false;
            }
        } 
        catch( NumberFormatException nfe ) 
        {
            return false;
        }
        
        // A successful validation also marks a jad built without text as parsed.
        parsed = true;
        return true;
    }
    
    /**
     * Set the attributes map with the specified name-value pair.
     * @param key The attribute name.
     * @param value The attribute value.
     */
    public void putAttribute( String key, String value )
    {
        // Keys and values are trimmed as in parsing, so " MIDlet-Name " and "MIDlet-Name" are the
        // same attribute. A null key or value throws.
        attributes.put( key.trim(), value.trim() );
    }
    
    /**
     * Remove an attribute from the map.
     * @param key The attribute name.
     */
    public void removeAttribute( String key )
    {
        attributes.remove( key.trim() );
    }
    
    /**
     * Return the set value of the attribute.
     * @param key The attribute key.
     * @return The attribute value.
     */
    public String getAttribute( String key )
    {
        // Unlike putAttribute, this does not trim the key, so callers must pass the exact trimmed
        // name.
        return (String) attributes.get( key );
    }   
    
    /**
     * Merge the attributes of two jad files.
     * @param jad The jad take extra attributes from.
     */
    public void mergeFrom( JadFile jad )
    {
        // The other jad's values win on duplicate keys. codIndex is not recomputed, so it still
        // reflects this jad's entries at construction.
        attributes.putAll( jad.attributes );
    }   
    
    /**
     * Check if the jad has been parsed properly.
     * @return True if parsed, false otherwise.
     */
    public boolean isParsed()
    {
        return parsed;
    }
    
    /**
     * The MIDlet-Name property is the title of the application. This string
     * is displayed to the user by the Application Management Software to identify the
     * application
     * @return The name of the midlet.
     * @see #getName()
     */
    public String getMidletName()
    {
        return (String) attributes.get( MIDLET_NAME );
    }
    
    /**
     * Get the MIDlet vendor.
     * @return The vendor.
     */
    public String getMidletVendor()
    {
        return (String) attributes.get( MIDLET_VENDOR );
    }
    
    /**
     * Get the MIDlet version.
     * @return The version.
     */
    public String getMidletVersion()
    {
        return (String) attributes.get( MIDLET_VERSION );
    }
    
    /**
     * Get the MIDlet data size.
     * @return The data size.
     */
    public String getDataSize()
    {
        return (String) attributes.get( MIDLET_DATA_SIZE );
    }
    
    
    /**
     * Get the MIDlet description.
     * @return The description.
     */
    public String getDescription()
    {
        return (String) attributes.get( MIDLET_DESCRIPTION );
    }
    
    /**
     * Get the MIDlet icon.
     * @return The icon.
     */
    public String getIcon()
    {
        return (String) attributes.get( MIDLET_ICON );
    }
    
    /**
     * Get the MIDlet info URL.
     * @return The info URL.
     */
    public String getInfoUrl()
    {
        return (String) attributes.get( MIDLET_INFO_URL );
    }
    
    /**
     * Return the text representation of this jad object.
     * @return The jad text.
     */
    public String getText()
    {
        // Attributes come out in HashMap order, not the order of the original text.
        return serialize();
    }
    
    /**
     * Get the file system name of the jad.  This is intended to 
     * be used for cod file naming without the file extension.
     * Therefore, no extension is appended to this name.
     * @return The name of the jad file.
     */
    public String getName()
    {
        return name;
    }
    
    /**
     * Get the jar size.  This is the corresponding size of the
     * jar file denoted by the MIDlet-Jar-URL.
     * @return The jar size.
     */
    public String getJarSize()
    {
        return (String) attributes.get( MIDLET_JAR_SIZE );
    }
    
    /**
     * Get the location of the jar file.
     * @return The jar URL.
     */
    public String getJarUrl()
    {
        return (String) attributes.get( MIDLET_JAR_URL );
    }
    
    /**
     * Get the size of the supposed COD file.
     * @return The size of the cod file.
     */
    public String getCodSize()
    {
    	if ( codIndex != -1 )
    	{
    		// With codIndex 1 this reads RIM-COD-Size-1, and an unindexed RIM-COD-Size is ignored
    		// even if present.
    		return (String) attributes.get( COD_SIZE + "-" + Integer.toString( codIndex ) );
    	}

        return (String) attributes.get( COD_SIZE );
    }
    
    /**
     * Get the size of the COD file with the specified index.
     * @param index The cod file index.
     * @return The cod file size.
     */
    public String getCodSizeAt( int index )
    {
    	return (String) attributes.get( COD_SIZE + "-" + Integer.toString( index ) );
    }
    
    /**
     * Get the location of the COD file.
     * @return The cod URL.
     */
    public String getCodUrl()
    {
    	
    	if ( codIndex != -1 )
    	{
    		return (String) attributes.get( COD_URL + ("-" + Integer.toString( codIndex )) );
    	}

        return (String) attributes.get( COD_URL );
    }
    
    /**
     * Get the location of the COD file with the specified index.
     * @param index The cod file index.
     * @return The cod file location.
     */
    public String getCodUrlAt( int index )
    {
    	return (String) attributes.get( COD_URL + "-" + Integer.toString( index ) );
    }

    /**
     * Get the module name of the package. 
     * @return The module name.
     */
    public String getCodModuleName()
    {
    	if ( codIndex != -1 )
    	{
    		return (String) attributes.get( COD_MODULE_NAME + "-" + Integer.toString( codIndex ) );
    	}

        return (String) attributes.get( COD_MODULE_NAME );
    }

    public String getCodModuleNameAt( int index )
    {
        return (String) attributes.get( COD_MODULE_NAME + "-" + Integer.toString( index ) );
    }
    
    /**
     * Set the URL of the cod file denoted by the index.
     * @param url The cod url.
     */
    public void setCodUrlAt( int idx, String url )
    {
        // codIndex is not updated, so getCodUrl keeps using the index found at construction.
        attributes.put( COD_URL + "-" + idx, url );
    }
    
    /**
     * Set the size of the cod file denoted by the index.
     * @param idx The index of the file.
     * @param size The size of the file.
     */
    public void setCodSizeAt( int idx, int size )
    {
        attributes.put( COD_SIZE + "-" + idx, size + "" );
    }
    
    /**
     * Set the module name of the cod file denoted by the index.
     * @param idx The index of the file.
     * @param name The cod module.
     */
    public void setCodModuleNameAt( int idx, String name )
    {
        attributes.put( COD_MODULE_NAME + "-" + idx, name );
    }
    
    /**
     * Convenience function to set all of the cod properties using a 
     * single function.  Completely replaces current values with
     * the ones denoted in the parameters.
     * @param idx Index of the cod denoted by all of these parameters.
     * @param url The download URL.
     * @param size Size, in bytes, of the cod file.
     * @param name The canonical name of the file.
     * @see #setCodUrlAt(int, String)
     * @see #setCodSizeAt(int, int)
     * @see #setCodModuleNameAt(int, String)
     */
    public void setCodEntry( int idx, String url, int size, String name )
    {
        // Replaces the URL, size and module name for this one index; other indexes are untouched.
        attributes.put( COD_URL + "-" + idx, url );
        attributes.put( COD_SIZE + "-" + idx, size + "" );
        
        // If there's no name, then get the point of the url
        // right after the last slash, breaking at the first dot.
        if( name == null ) 
            name = deriveModuleName( url );

        // When name is null the URL must be non-null, because the name is derived from it.
        attributes.put( COD_MODULE_NAME + "-" + idx, name );
    }

    /**
     * Set the cod information.
     * @param url The download URL.
     * @param size Size, in bytes, of the cod file.
     * @param name The module name, or null to derive it from the URL.
     */
    public void setCod( String url, int size, String name )
    {
        attributes.put( COD_URL, url);
        attributes.put( COD_SIZE,  size + "" );
        
        // If there's no name, then get the point of the url
        // right after the last slash, breaking at the first dot.
        if( name == null ) 
            name = deriveModuleName( url );

        // When name is null the URL must be non-null, because the name is derived from it.
        attributes.put( COD_MODULE_NAME, name );
    }
    
    /**
     * Clear cod information.
     */
    public void clearCods()
    {
        attributes.remove( COD_URL );
        attributes.remove( COD_SIZE );
        attributes.remove( COD_MODULE_NAME );
        
        // Removal starts at codIndex and stops at the first index with no URL. With codIndex -1 it
        // looks for "RIM-COD-URL--1", finds none, and removes no indexed entries. Entries below
        // codIndex or past a gap are kept.
        int idx = codIndex;
        
        while( attributes.remove( COD_URL + "-" + idx ) != null )
        {
            attributes.remove( COD_SIZE + "-" + idx );
            attributes.remove( COD_MODULE_NAME + "-" + idx );
            idx++;
        }
    }
    
    /**
     * -1 when neither RIM-COD-URL-0 nor RIM-COD-URL-1 was present at construction.
     */
    public int getCodIndex()
    {
    	return codIndex;
    }

    /**
     * Take the part of the url after the last slash, up to the next dot.
     */
    private String deriveModuleName( String codUrl )
    {
        int start = Math.max( 0, codUrl.lastIndexOf( '/' ) + 1 ); 
        int end = codUrl.indexOf( '.', start );
        if ( end == -1 )
            end = codUrl.length();

        // Equal bounds mean the segment starts with a dot, so "/.cod" gives ".cod". A URL ending
        // in "/" gives "".
        if ( start < end )
            return codUrl.substring( start, end );

        return codUrl.substring( start );
    }
    
    /**
     * Parse the attribute lines of the jad text.
     * @param jadString The text of the file.
     */
    private void parseAttributes( String jadString )
    {
        // Only "\n" separates lines; a trailing "\r" from CRLF text is removed by trim, and empty
        // lines are skipped.
        StringTokenizer tok = new StringTokenizer( jadString, LINE_SEPARATOR );
        String attribute = null;
        
        while( tok.hasMoreTokens() )
        {        
            attribute = tok.nextToken();
            int separator = attribute.indexOf( KEY_VALUE_SEPARATOR );
            if( separator == -1 )
                continue;
            
            String key = attribute.substring( 0, separator );
            String value = attribute.substring( separator+1 );
            
            // If a key repeats, its last value wins.
            attributes.put( key.trim(), value.trim() );            
        }
    }
    
    /**
     * Write out this jad as a string.
     * @return The serialized jad.
     */
    private String serialize()
    {
       StringBuffer buf = new StringBuffer();
       String val = null;
       
       Iterator keys = attributes.keySet().iterator();
       String key = null;
       
       while( keys.hasNext() )
       {
           key = (String) keys.next();
           val = (String) attributes.get(key);
           // Always "\n", not the platform separator. Each line is "key: value", and because
           // parsing trims, the text reads back to the same attributes.
           buf.append( key + KEY_VALUE_SEPARATOR + " " + val + LINE_SEPARATOR );
       }
       
       return buf.toString();
    }

}
