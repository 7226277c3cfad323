package net.rim.ide;

import java.awt.Color;
import java.awt.Font;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * IDE properties, stored as lines of the format 'name=value' and as
 * bracketed blocks for vector values.
 * Extends java.util.Properties.
 * @see IDE
 */
class IDEProperties extends Properties
{
    /*****
     * Replace any Cr characters with something else.
     */
    private String replaceCr(String str)
    {
        // store writes each value on one line, so embedded newlines become "%cr%" and load turns
        // them back, e.g. "a\nb" is stored as "a%cr%b".
        if( str.indexOf("\n") == -1 ) {
            return str ;
        }
        
        return Util.replace( str, "\n", "%cr%" ) ;
    }

    /*****
     * Replace any variables with their values.
     */
    private String replaceVars(String str)
    {
        if( str.indexOf("%") == -1 ) {
            return str ;
        }
        
        // _vars and _values are paired by index: "%homepath%" becomes the home path and "%cr%"
        // becomes a newline.
        for( int i=0 ; i<_vars.length ; i++ ) {
            str = Util.replace( str, _vars[i], _values[i] ) ;
        }
        
        return str ;
    }

    /*****
     * Constructor.
     */
    IDEProperties( IDE ide )
    {
        super() ;
        // The order must match _vars.
        _values = new String[]{
            ide.getHomePath(),
            "\n",              // %cr%
        };
        _ide = ide ;
        _intHash = new ToIntHashtable() ;
    }
    
    /**
     * Writes this property list (key and element pairs) in 
     * this IDEProperties' persistent disk file format.
     *
     * @param out An OutputStream to which the output is written.
     * @param aHeader A <code>String</code> that is a description of 
     * the property list.
     * @throws IOException throws IOException
     */
    public void store ( OutputStream out, String aHeader ) throws IOException
    {
        // Make a fresh property file with the following:

        // 1) Sort the names.
        Object[] keys = keySet().toArray();
        // Sorted keys keep the written file in a stable order.
        Util.stringSort(keys);

        // 2) Write header comments.
        PrintStream fp = new PrintStream(out);
        // Must stay equal to the first-line check in load, or the saved file is rejected when read
        // back.
        fp.println("## RIM Java Development Environment");
        fp.print("# ");
        fp.println(aHeader);

        // 3) Write name/value pairs.
        for ( int i = 0; i < keys.length; i++ ) {
            String key = (String) keys[ i ];
            Object o = get( key ) ;

            if( o instanceof String ) {
                // Empty strings are not written; after reloading, getStringProperty still returns
                // "" for them.
                if ( ((String) o).length() != 0 ) {
                    fp.print( key );
                    fp.print( "=" );
                    fp.println( replaceCr( (String) o ) );
                }
            }
            else if ( o instanceof Vector )
            {
                Vector v = (Vector) o ;
                // Vector block format: "[key", one element per line, then "]". An element that is
                // exactly "]" would end the block early on load.
                fp.print( "[" );
                fp.println( key );
                for( int j=0 ; j<v.size() ; j++ ) {
                    fp.println( replaceCr( v.elementAt(j).toString() ) ) ;
                }
                fp.println( "]" );
            }
        }
    }

    
    public void load( File f ) throws IOException
    {
        // Check the first line.
        FileInputStream fIn = new FileInputStream( f ) ;
        // The buffer is sized to the whole file; Math.max keeps it at least 1 because
        // BufferedReader rejects a size of 0.
        BufferedReader rdr = new BufferedReader( new InputStreamReader( fIn ),
            Math.max( 1, fIn.available() ) ) ;

        String line = rdr.readLine();
        // An empty file loads nothing and raises no error.
        if( line == null ) {
            return;
        }
        
        if( !line.equals("## RIM Java Development Environment") ) {
            String msg = Util.subst( _ide.getResource("ErrorInvalidPropertyFile"), f.getName() ) ;
            throw new IOException(msg);
        }
        
        while (true) {
            line = rdr.readLine();
            if( line == null ) {
                break ;
            }
            
            // Blank lines and '#' comments are skipped, including the header comment line written
            // by store.
            if ((line.length() == 0) || (line.charAt(0) == '#')) {
                continue;
            }
            else if (line.charAt(0) == '[')
            {
                String key = line.substring(1);
                Vector v = new Vector() ;
                while (true) {
                    line = rdr.readLine();
                    // End of file inside a block is an error; entries read before it remain in the
                    // table.
                    if( line == null ) {
                        String msg = Util.subst( _ide.getResource("ErrorCorruptPropertyFile"), f.getName() ) ;
                        Util.sayln( msg ) ;
                        throw new IOException( msg );
                    }

                    if (line.equals("]")) {
                        break;
                    }
                    // Variables are expanded in vector elements as well.
                    v.addElement( replaceVars( line ) );
                }
                put(key, v);
            }
            else {
                // The key ends at the first '=', so "a=b=c" gives key "a" and value "b=c".
                int equal = line.indexOf('=');
                if (equal == -1) {
                    // A line without '=' becomes a key with an empty value.
                    put(line, "");
                    continue;
                }
                if (line.indexOf("%") == -1) {
                    put(line.substring(0, equal), line.substring(equal + 1));
                    continue;
                }
                put(line.substring(0, equal), replaceVars(line.substring(equal + 1)));
            }
        }
        // Hashtable.rehash enlarges the table's capacity once, after all entries are in.
        rehash() ;
    }

    /**
     * Sets a Hashtable property of name <code>aKey</code>.
     *
     * @param aKey the key name of the property
     * @param aHashtable a Hashtable
     */
    void putHashtableProperty(String aKey, Hashtable aHashtable)
    {
        Vector v = Util.hashtableToVector( aHashtable ) ;
        putStringVectorProperty( aKey, v ) ;
    }
    
    /**
     * Gets a Hashtable property of name <code>aKey</code>.
     *
     * @param aKey the key name of the property
     * @return Hashtable
     */
    Hashtable getHashtableProperty(String aKey)
    {
        Vector v = getStringVectorProperty(aKey) ;
        return Util.vectorToHashtable( v ) ;
    }
    
    /**
     * Stores the keys of a Hashtable as a Vector property of name <code>aKey</code>.
     *
     * @param aKey the key name of the property
     * @param aHashtable a Hashtable
     */
    void putHashtableAsVectorProperty(String aKey, Hashtable aHashtable)
    {
        Vector v = new Vector() ;
        
        // Hashtable enumeration order is unspecified, so the stored order of keys can vary.
        Enumeration e = aHashtable.keys() ;
        while( e.hasMoreElements() ) {
            v.addElement( e.nextElement() ) ;
        }
        
        putStringVectorProperty( aKey, v ) ;
    }
    
    /**
     * Gets a Hashtable from a Vector property of name <code>aKey</code>,
     * each element mapped to itself.
     *
     * @param aKey the key name of the property
     * @return Hashtable
     */
    Hashtable getHashtableFromVectorProperty(String aKey)
    {
        Vector v = getStringVectorProperty(aKey) ;
        Hashtable hash = new Hashtable() ;
        
        for( int i=0 ; i<v.size() ; i++ ) {
            Object o = v.elementAt(i) ;
            hash.put( o, o ) ;
        }
        return hash ;
    }
        
    
    /**
     * Sets a Vector property given its key <code>aKey</code>
     *
     * @param aKey the key name of the property
     * @param aVector a Vector
     */
    void putStringVectorProperty(String aKey, Vector aVector)
    {
        Vector v = new Vector() ;
        
        for( int i=0 ; i<aVector.size() ; i++ ) {
            // Elements are stored as their toString, so readers always get Strings back.
            v.addElement( aVector.elementAt(i).toString() ) ;
        }
        
        put(aKey, v);
    }
    
    /**
     * Gets a Vector property of name <code>aKey</code>.
     *
     * @param aKey the key name of the property
     * @return Vector
     */
    Vector getStringVectorProperty(String aKey)
    {
        Object o = get(aKey) ;
        if (o == null) {
            return new Vector() ;
        }
        
        // Stored as a String; convert it to a Vector property.
        if (o instanceof String) {
            // A String value is converted to a Vector on first read. The returned vector is not
            // the one stored, so changes to it are not kept; later reads return the stored Vector
            // itself.
            remove(aKey) ;
            Vector v = Util.stringToVector( (String)o ) ;
            putStringVectorProperty(aKey, v) ;
            return v ;
        }
        
        return (Vector)o ;
    }

    
    /**
     * Sets a byte array property given its key <code>aKey</code>, stored as hex.
     *
     * @param aKey the key name of the property
     * @param aByteArray a byte array
     */
    void putByteArrayProperty(String aKey, byte[] aByteArray)
    {
        // Two hex digits per byte, so 3 bytes give 6 characters. The &0xff turns a negative byte
        // into 0..255, e.g. -1 becomes 255.
        String str = "";
        for( int i=0 ; i<aByteArray.length ; i++ ) {
            str += Util.rawHex( aByteArray[i]&0xff, 2 ) ;
        }
        
        putStringProperty(aKey, str);
    }
    
    /**
     * Gets a byte array property of name <code>aKey</code>.
     *
     * @param aKey the key name of the property
     * @return byte array
     */
    byte[] getByteArrayProperty(String aKey)
    {
        String str = getStringProperty(aKey) ;
        // A missing key gives an empty array, and an odd trailing character is ignored. Each pair
        // is parsed as 0..255 and cast back to a byte, e.g. "ff" gives -1.
        byte[] b = new byte[ str.length() / 2 ] ;
        
        for( int i=0 ; i<b.length ; i++ ) {
            b[i] = (byte)Integer.parseInt( str.substring(0,2), 16 ) ;
            str = str.substring(2) ;
        }
        
        return b ;
    }
    
    
    /**
     * Checks whether a property of name <code>aKey</code> exists.
     * 
     * @param aKey the key name of the property
     * @return boolean
     */
    boolean propertyExists(String aKey)
    {
        return get(aKey) != null;
    }
    

    /**
     * Gets a String property of name <code>aKey</code>.
     *
     * @param aKey the key name of the property
     * @return String
     */
    String getStringProperty(String aKey)
    {
        // Properties.getProperty returns null for values that are not Strings, so a Vector
        // property reads as "".
        String str = getProperty(aKey);
        if (str == null) {
            return "";
        }
        return str;
    }
    
    /**
     * Removes the property of name <code>aKey</code>.
     * @param aKey the key name of the property
     */
    void removeProperty(String aKey)
    {
        remove(aKey) ;
        _intHash.put(aKey, -1) ;
    }

    /**
     * Sets a String property given its key <code>aKey</code>
     *
     * @param aKey the key name of the property
     * @param aValue a String value for the property
     */
    void putStringProperty(String aKey, String aValue)
    {
        // A null value is stored as "", since Hashtable rejects null values.
        if (aValue == null || aValue.length() == 0) {
            setProperty(aKey, "");
            return;
        }
        setProperty(aKey, aValue);
    }

    /**
     * Sets a Color property of name <code>aKey</code>.
     *
     * @param aKey the key name of the property
     * @param aColor the Color value of the property
     */
    void putColorProperty(String aKey, Color aColor)
    {
        // Stored as "r,g,b", e.g. "255,128,0".
        putStringProperty(aKey, 
            "" + aColor.getRed() + ","
            + aColor.getGreen() + ","
            + aColor.getBlue());
    }

    /**
     * Gets a Color property of name <code>aKey</code>.
     *
     * @param aKey the key name of the property
     * @return Color
     */
    Color getColorProperty(String aKey)
    {
        String rgb = getStringProperty(aKey);
        try {
            StringTokenizer t = new StringTokenizer(rgb, ",");
            int red = Integer.parseInt(t.nextToken());
            int green = Integer.parseInt(t.nextToken());
            int blue = Integer.parseInt(t.nextToken());
            return new Color(red, green, blue);
        }
        catch (Throwable aThrowable) {
        }
        return null;
    }

    /**
     * Gets a Color property of name <code>aKey</code>.
     *
     * @param aKey the key name of the property
     * @param aDefaultColor the default Color to use if the property does not exist.
     * @return Color
     */
    Color getColorProperty(String aKey, Color aDefaultColor)
    {
        Color color = getColorProperty(aKey);
        if (color == null) {
            color = aDefaultColor;
            // The default is written back so the next store saves it; aDefaultColor must be
            // non-null.
            putColorProperty(aKey, color);
        }
        return color;
    }
    /**
     * Gets a Color property of name <code>aKey</code>.  If the property did not exist previously
     * this will create it and return the new value.
     *
     * @param aKey the key name of the property
     * @param aDefaultRed If the property does not exist, the red value to default to
     * @param aDefaultGreen If the property does not exist, the green value to default to
     * @param aDefaultBlue If the property does not exist, the blue value to default to
     * @return Color
     */
    Color getColorProperty(String aKey, int aDefaultRed, int aDefaultGreen, int aDefaultBlue)
    {
        return getColorProperty(aKey, new Color(aDefaultRed, aDefaultGreen, aDefaultBlue));
    }

    /**
     * Sets a Font property of name <code>aKey</code>.
     *
     * @param aKey the key name of the property
     * @param aFont The Font whose properties to save
     */
    void putFontProperty(String aKey, Font aFont)
    {
        // A null font removes all three keys: key+"Font", key+"FontSize" and key+"FontStyle".
        if (aFont == null) {
            removeProperty(aKey + "Font");
            removeProperty(aKey + "FontSize");
            removeProperty(aKey + "FontStyle");
            return;
        }
        putStringProperty(aKey + "Font", aFont.getName());
        putIntProperty(aKey + "FontSize", aFont.getSize());
        String style = "PLAIN";
        // Any other style value is saved as "PLAIN".
        switch (aFont.getStyle()) {
            case Font.BOLD:
                style = "BOLD";
                break;
            case Font.ITALIC:
                style = "ITALIC";
                break;
            case Font.ITALIC | Font.BOLD:
                style = "BOLD_ITALIC";
                break;
        }
        putStringProperty(aKey + "FontStyle", style);
    }

    /**
     * Gets a Font property of name <code>aKey</code>.
     *
     * @param aKey the key name of the property
     * @return Font
     */
    Font getFontProperty(String aKey)
    {
        String fontName = getStringProperty(aKey + "Font");
        if (fontName.length() == 0) {
            return null;
        }
        int fontSize = getIntProperty(aKey + "FontSize");
        // A missing or zero size falls back to 10.
        if (fontSize == 0) {
            fontSize = 10;
        }
        String fontStyle = getStringProperty(aKey + "FontStyle");
        int style = Font.PLAIN;
        // An unknown style string reads as PLAIN.
        if (fontStyle.length() != 0) {
            if (fontStyle.equals("BOLD")) {
                style = Font.BOLD;
            }
            else if (fontStyle.equals("ITALIC")) {
                style = Font.ITALIC;
            }
            else if (fontStyle.equals("BOLD_ITALIC")) {
                style = Font.BOLD | Font.ITALIC;
            }
        }
        return new Font(fontName, style, fontSize);
    }

    /**
     * Gets an int property of name <code>aKey</code>.
     *
     * @param aKey the key name of the property
     * @param aDefaultValue If the property does not exist, this value is used to set it.
     * @return int
     */
    int getIntProperty(String aKey, int aDefaultValue)
    {
        String property = getStringProperty(aKey);
        // The default is stored only when the key is missing or empty.
        if (property.length() == 0) {
            putIntProperty(aKey, aDefaultValue);
        }
        return getIntProperty(aKey);
    }

    /**
     * Gets an int property of name <code>aKey</code>.
     *
     * @param aKey the key name of the property
     * @return int
     */
    int getIntProperty(String aKey)
    {
        // From the hash
        int iVal = _intHash.get(aKey);
        // _intHash returns -1 for a miss, so a stored value of -1 is never served from the cache
        // and is parsed again on each read.
        if( iVal != -1 ) {
            return iVal ;
        }
        
        try {
            String property = getStringProperty(aKey);
            if (property.length() == 0) {
                // A missing value returns 0 and is not cached.
                return 0;
            }
            
            iVal = Integer.parseInt(property) ;
            
            // Add to the hash
            _intHash.put(aKey, iVal) ;
            
            return iVal ;            
        }
        catch (Throwable t) {
            t.printStackTrace();
        }
        // On a parse failure this is still -1, the cache-miss value.
        return iVal;
    }
    
    /**
     * Sets an int property given its key <code>aKey</code>
     *
     * @param aKey the key name of the property
     * @param aValue a int value for the property
     */
    void putIntProperty(String aKey, int aValue)
    {
        // -1 is the cache's miss marker, so it goes straight to the string table and is not
        // cached.
        if (aValue == -1) {
            _intHash.put(aKey, -1) ;
            putStringProperty(aKey, Integer.toString(aValue));
            return;
        }

        int iVal = _intHash.get(aKey);

        // No change
        if( iVal == aValue ) {
            return ;
        }
        
        _intHash.put(aKey, aValue) ;

        putStringProperty(aKey, Integer.toString(aValue));
        return;
    }

    /**
     * Gets a long property of name <code>aKey</code>.
     *
     * @param aKey the key name of the property
     * @return long
     */
    long getLongProperty(String aKey)
    {
        String property = getStringProperty(aKey);
        if (property.length() == 0) {
            return 0L;
        }
        // A NumberFormatException propagates here, unlike in getIntProperty.
        return Long.parseLong(property);
    }
    /**
     * Sets a long property given its key <code>aKey</code>
     *
     * @param aKey the key name of the property
     * @param aValue a long value for the property
     */
    void putLongProperty(String aKey, long aValue)
    {
        putStringProperty(aKey, Long.toString(aValue));
    }
    
    /**
     * Gets a double property of name <code>aKey</code>.
     *
     * @param aKey the key name of the property
     * @return double
     */
    double getDoubleProperty(String aKey)
    {
        String property = getStringProperty(aKey);
        if (property.length() == 0) {
            return 0.0d;
        }
        return Double.parseDouble(property);
    }
    /**
     * Sets a double property given its key <code>aKey</code>
     *
     * @param aKey the key name of the property
     * @param aValue a double value for the property
     */
    void putDoubleProperty(String aKey, double aValue)
    {
        putStringProperty(aKey, Double.toString(aValue));
    }
    

    /**
     * Gets a boolean property of name <code>aKey</code>.
     *
     * @param aKey the key name of the property
     * @param aDefaultValue the default value if the property does not exist.
     * @return boolean
     */
    boolean getBoolProperty(String aKey, boolean aDefaultValue)
    {
        // The default is written only when the key is absent; a present but empty value reads as
        // false.
        if (getProperty(aKey) == null) {
            putBoolProperty(aKey, aDefaultValue);
        }
        return getBoolProperty(aKey);
    }

    /**
     * Gets a boolean property of name <code>aKey</code>.  There is no default.  To set the default, first check
     * if that property name has been previously set, and if not use putBoolProperty to set it.
     * 
     * @param aKey the key name of the property
     * @return boolean
     */
    boolean getBoolProperty(String aKey)
    {
        // Stored as "1" or "0", and any nonzero int reads as true. A non-numeric value such as
        // "true" fails to parse, getIntProperty returns -1, and that also reads as true.
        return getIntProperty(aKey) != 0;
    }

    /**
     * Sets a boolean property given its key <code>aKey</code>
     *
     * @param aKey the key name of the property
     * @param aValue a boolean value for the property
     */
    void putBoolProperty(String aKey, boolean aValue)
    {
        putIntProperty(aKey, aValue ? 1 : 0);
    }
    
    
    private String[] _vars  = { "%homepath%","%cr%", } ;
    private String[] _values ;
    
    private static final String _prefixString = "## RIM Java Development Environment" ;

    private IDE _ide ;
    private ToIntHashtable _intHash ;
    
}
