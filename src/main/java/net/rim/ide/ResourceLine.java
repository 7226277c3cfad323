package net.rim.ide;

import java.io.UnsupportedEncodingException;
import java.util.Vector;
import java.util.zip.Adler32;

import net.rim.sdk.rc.ConvertUtil;

/***********************************************************************
 * This class represents a single line within a resource file, that is, a
 * single key/value pair.
 ***********************************************************************
 */
class ResourceLine implements Comparable, Cloneable {
    /** the initial ID value (not in the collection of resource IDs) */
    static final int INITIAL_ID = -1;

    /** the platform line separator used when writing source lines */
    static final String NEWLINE = System.getProperty("line.separator");
    /**
     * Comment line breaks are normalized to this character before splitting, independent of the
     * platform NEWLINE used for output.
     */
    private static final char cNEWLINE = '\n';

    /** the enclosing ide window */
    private IDE _ide;
    
    /** true if this ResourceLine appears in its ResourceFile's display list */
    private boolean _isVisible;
    
    /** if <code>true</code> this resource line is a package line */
    private boolean _isPackage;
    
    /** <code>true</code> if this line's value is a single string, and <code>false</code> 
      * if it is a list of strings */
    private boolean _hasSingleValue = true;
    
    /** the comment associated with this line * */
    private String _comment = null;
    
    /** the error text, or <code>null</code> if there is no error message * */
    private String _error = null;

    /** the hashed value of the string * */
    private long _version = 0;

    /** this line's unique ID */
    private int _uniqueId = INITIAL_ID;

    /** the unicode key of this ordered pair */
    private String _unicodeKey = null;
    
    /** the unicode single value of this ordered pair */
    private String _sValue = null;

    /** the unicode multiple value of this ordered pair */
    private Vector _vValue = new Vector();
    
    /** the resource file this line belongs to */
    private ResourceFile _resourceFile;

    /**
     * Tracks live instances: each constructor adds one and finalize removes one.
     */
    private static ObjectCounter _objectCounter = new ObjectCounter("ResourceLine");

    /***********************************************************************
     * Decrements the count of ResourceLine objects.
     *
     * @throws Throwable if an error occurs cleaning up the super block
     ***********************************************************************
     */
    public void finalize() throws Throwable {
        _objectCounter.count(-1);
        super.finalize();
    }

    /***********************************************************************
     * Create a new ResourceLine object and set its key and value.
     *
     * @param ide          the enclosing IDE
     * @param resourceFile the resource file this line belongs to
     * @param key          the key
     * @param value        the value
     * @see #setLine(String, Object)
     ***********************************************************************
     */
    ResourceLine( IDE ide, ResourceFile resourceFile, String key, Object value ) {
        _objectCounter.count(1);
        _ide = ide;
        _resourceFile = resourceFile;
        // _resourceFile must be assigned before this call, because setValue reads getFile() to
        // decide whether to hash the value into the version.
        setLine(key, value);
    } //ResourceLine()

    /***********************************************************************
      * Create a new ResourceLine object without key or value.
      * 
      * @param ide          the enclosing IDE
      * @param resourceFile the resource file this line belongs to
      * 
      ***********************************************************************
      */
    ResourceLine( IDE ide, ResourceFile resourceFile ) {
        _objectCounter.count(1);
        _ide = ide;
        _resourceFile = resourceFile;   
    }
    
    /***********************************************************************
      * equals
      *
      * @param        Object o the object to compare to
      * @return       true if the keys are equal, false otherwise
      *
      ***********************************************************************
      */
    public boolean equals(Object o) {
        // Equality depends on the key alone, so lines with equal keys are equal whatever their
        // values or files; two null keys are also equal.
        if ( ! (o instanceof ResourceLine) ) {
            return false;
        }
        String thisKey = getKey();
        String thatKey = ((ResourceLine)o).getKey();
        
        if ( thisKey == null && thatKey == null ) {
           return true;
        }
        if ( thisKey != null && thatKey != null ) {
            return thisKey.equals(thatKey);           
        }
        return false;
    }

    /***********************************************************************
      * clone
      * 
      * @return ResourceLine the cloned ResourceLine
      * 
      ***********************************************************************
      */
    protected Object clone() {
        // The two-argument constructor skips setValue, so nothing is hashed until the file is
        // already set below through the constructor.
        ResourceLine rLine = new ResourceLine(_ide, _resourceFile);
        rLine.setIDE(_ide);
        rLine.setKey(getKey(), true);
        if (_hasSingleValue == false) {
            // The Vector copy is shallow, but setValue copies the elements into the clone's own
            // list anyway.
            rLine.setValue(((Vector) getValue()).clone(), true);
        } else {
            rLine.setValue(getValue(), true);
        }
        rLine.setId(getId());
        // Runs after setValue so the copy keeps the source's version instead of the one setValue
        // just computed.
        rLine.setVersion(getVersion());
        rLine.setError(getError());
        rLine.setFile(getFile());
        // getComment(true) turns a null comment into "", so the copy receives "" rather than null.
        rLine.setComment(getComment(true), true);
        return rLine;
        
    }
    
    /***********************************************************************
      * copy
      * 
      * @return ResourceLine the copy of this ResourceLine.
      * 
      * @see ResourceLine#clone
      * 
      ***********************************************************************
      */
    ResourceLine copy() {
        return (ResourceLine) clone();
    }

    /***********************************************************************
      * isFromOriginalLocaleResource
      * 
      * @return true if the ResourceLine is from the original locale resource.
      * 
      ***********************************************************************
      */
    boolean isFromOriginalLocaleResource() {
        if ( getFile() == null ) {
            return false;
        }        
        return getFile().isOriginalLocaleResource();
    }
    
    /***********************************************************************
      * setIDE
      * @param ide the enclosing IDE.
      ***********************************************************************
      */
    void setIDE(IDE ide) {
        _ide = ide;
    }

    /***********************************************************************
      * getEscapedSourceLine
      *
      * @return the fully escaped source line.
      *
      ***********************************************************************
      */
    String getEscapedSourceLine() {
        // A line with no key produces no source text.
        if (getKey() == null) {
            return null;
        }

        return createEscapedSourceLine();
    } //getEscapedSourceLine()

    /***********************************************************************
     * Resets the fields.
     ***********************************************************************
     */
    void clear() {
        _comment = null;
        _error = null;
        _hasSingleValue = true;
        _version = 0;
        // After clear the ID is 0, not INITIAL_ID.
        _uniqueId = 0;
        _unicodeKey = null;
        _sValue = (String)null;
        // The same Vector instance is emptied in place rather than replaced.
        _vValue.clear();
    }

    /***********************************************************************
     * Sets the resource ID.
     *
     * @param id the resource ID
     ***********************************************************************
     */
    void setId(int id) {
        _uniqueId = id;
    } //setId(int)

    /***********************************************************************
     * Returns the resource ID.
     *
     * @return the resource ID
     ***********************************************************************
     */
    int getId() {
        return _uniqueId;
    } //getId()

    void setVisible(boolean isVisible) {
        _isVisible = isVisible;
    }
    
    boolean isVisible() {
        return _isVisible;
    }
    
    /***********************************************************************
     * Returns the fully escaped source line, including comment.
     *
     * @return the fully escaped source line.
     ***********************************************************************
     */
    private String createEscapedSourceLine() {
        // Header files get "comment KEY#0=ID;", for example "MY_KEY#0=5;". Other files get
        // "KEY#VERSION=" followed by a quoted value or a brace list with one quoted entry per
        // line.
        String line = null;
        validateVersion();
        
        if ( _resourceFile == null ) {
            return null;
        }
        
        if ( _resourceFile.isHeader() ) {
            line = getEscapedComment();
            line += getKey(false) + "#0" + "=" + getId() + ";";
        } else {
            String value = "";
            if ( hasSingleValue() == false ) {
               Vector values = getMultipleValues(false);
               int size = values.size();
               StringBuffer buff = new StringBuffer();
               buff.append("{");
               buff.append(NEWLINE);
               for ( int j=0; j< size; j++ ) {
                   String escapedValue = (String)values.elementAt(j);
                   // Entries are already escaped by getMultipleValues(false). Every entry,
                   // including the last, is followed by a comma.
                   buff.append("    \"" + escapedValue + "\",");
                   buff.append(NEWLINE);
               }
               buff.append("};");
               value = buff.toString();
            } else {
                value = "\"" + getSingleValue(false) + "\";";
            }
            
            //  if no value(s) are defined create an empty string.
            if ( value == null ) {
               value = "\"\";";
            }
            String versionHex = null;
            // Original-locale lines always write version 0, even though setValue stored an
            // Adler-32 hash for them.
            if ( isFromOriginalLocaleResource() ) {
                versionHex = "0";  //version is always zero for original locale
            } else {
                // Long.toString gives lowercase hex with a leading '-' for negatives, for example
                // 6699 gives "1a2b" and -26 gives "-1a".
                versionHex = Long.toString((getVersion()), 16);
            }
            
            //  If there is no version text use zero.
            if ( versionHex == null ) {
               versionHex = "0";
            }
            
            // Only text longer than one character gets the 0x prefix and uppercase, so 6699
            // becomes "0x1A2B" and -26 becomes "-0x1A". Single digits stay bare, so 10 is written
            // as "a".
            if (versionHex.length() > 1 ) {            
                if (versionHex.startsWith( "-" ) ) {
                    versionHex = versionHex.substring(1, versionHex.length());
                    versionHex = "-0x" + versionHex.toUpperCase();                
                } else {
                    versionHex = "0x" + versionHex.toUpperCase();
                }
            }
            // The comment block ends with NEWLINE, so the key always starts on its own line after
            // it.
            line = getEscapedComment();
            line += getKey(false) + "#" + versionHex + "=" + value;
        }
        return line;
    } //createEscapedSourceLine()

    /***********************************************************************
     * Returns the properly escaped comment for this resource
     *
     * @return String the properly escaped comment for this resource
     ***********************************************************************
     */
    private String getEscapedComment() {
        // An empty comment writes no block at all.
        String c = getComment(true);
        if (c == null || c.length() == 0) {
            return "";
        }

        // A CR LF pair becomes two breaks. splitOnNewLine then drops the blank line between them,
        // so "a\r\nb" gives the lines "a" and "b".
        c = c.replace('\r', cNEWLINE);
        c = c.replace('\n', cNEWLINE);

        Vector lines = splitOnNewLine(c);
        int length = lines.size();
        StringBuffer buff = new StringBuffer();
        buff.append("/**");
        buff.append(NEWLINE);
             
        for (int i = 0; i < length; ++i) {
            buff.append(" * " + unicodeToEscaped((String) lines.elementAt(i)));
            buff.append(NEWLINE);
        }

        buff.append(" */");
        buff.append(NEWLINE);
        return buff.toString();
    } //getEscapedComment()

    /***********************************************************************
      * splitOnNewLine
      * 
      * @param line the string to split
      * @return Vector containing the trimmed, non-empty lines of the string.
      * 
      ***********************************************************************
      */
    private Vector splitOnNewLine(String line) {
        // Lines are trimmed and blank ones are dropped, so " x \n\n y " gives ["x", "y"], and an
        // empty string gives an empty Vector.
        Vector lines = new Vector();
        int length = line.length();
        int start = 0;
        
        for ( int i = 0; i < length; ++i ) {
            char c = line.charAt(i);
            if (c == '\n') {
               String l = line.substring(start, i).trim();                                     
               if ( l.length() != 0 ) {
                   lines.add(l);
               }
               start = i + 1;
            }          
        }
        String remainder = line.substring(start, length).trim();
        if (remainder.length() !=0 ) {
            lines.add(remainder);
        }
        return lines;
    }
    
    /***********************************************************************
     * Compares ResourceLines by key.
     *
     * @param o the object to compare against
     * @return the key comparison result, or -1 if <code>o</code> is not
     *         a ResourceLine or this key is <code>null</code>
     ***********************************************************************
     */
    public int compareTo(Object o) {
        // A null key on this line sorts first (-1) before the other key is examined. A null key
        // only on the other line gives 1. Anything that is not a ResourceLine also gives -1.
        if ( o instanceof ResourceLine) {
           if (o == null ) {
              return -1;
           }
           String thisKey = getKey();
           String thatKey = ((ResourceLine) o).getKey();
           if ( thisKey == null ) {
               return -1;
           }
           if ( thatKey == null ) {
               return 1;
           }
           return thisKey.compareTo(thatKey);
        }        
        return -1;
    } //compareTo(Object)
    
    /***********************************************************************
     * Sets the unicode key and value of the line.
     *
     * @param key   the key
     * @param value the value
     * @see #setValue(Object, boolean)
     ***********************************************************************
     */
    void setLine(String key, Object value) {
        // The key is stored as given (Unicode); the value goes through setValue, which also
        // refreshes the version.
        _unicodeKey = key;
        setValue(value, true);
        
    } //setLine(String, Object)

    /***********************************************************************
     * Returns the index of this line in the lines of its resource file.
     *
     * @return the index
     ***********************************************************************
     */
    int getIndex() {
        // Requires a non-null resource file.
        return _resourceFile.getLines().indexOf(this);
    } //getIndex()

    /***********************************************************************
     * Returns the key.
     *
     * @return the key
     ***********************************************************************
     */
    String getKey(boolean isUnicode) {
        if (isUnicode) {
            return _unicodeKey;
        } else {
            return unicodeToEscaped(_unicodeKey);
        }
    } //getKey()
    
    /***********************************************************************
      * getKey
      * 
      * @return the key text
      * 
      * @see   #getKey(boolean)
      ***********************************************************************
      */
    String getKey() {
        // Returns the Unicode key as stored; getKey(false) gives the escaped form used in source
        // text.
        return getKey(true);
    }
    /***********************************************************************
     * Sets the key.
     *
     * @param key the key
     ***********************************************************************
     */
    void setKey(String key, boolean isUnicode) {
        if (isUnicode == false) {
            key = escapedToUnicode(key);
        }
        _unicodeKey = key;      
    } //setKey(String)

    /***********************************************************************
     * Returns the error message text, if any.
     *
     * @return the error message text, or <code>null</code> if no error
     ***********************************************************************
     */
    String getError() {
        return _error;
    } //getError()

    /***********************************************************************
     * Sets the error message text.
     *
     * @param error the error message text
     ***********************************************************************
     */
    void setError(String error) {
        _error = error;
    } //setError(String)

    /***********************************************************************
     * Sets the value
     *
     * @param o the new value
     ***********************************************************************
     */
    void setValue(Object o) {
        setValue(o, true);
    } //setValue(Object)
    
    /***********************************************************************
     * Sets the value
     * 
     * @param o the new value, a <code>String</code> or <code>Vector</code>
     * 
     ***********************************************************************
     */    
    void setValue(Object o, boolean isUnicode) {
        // A null value becomes the empty single value "".
        if (o == null) {
           _sValue = "";
           _hasSingleValue = true;
        } else if (o instanceof String) {
            String value = (String)o;
            if ( isUnicode == false ) {
                 value = escapedToUnicode(value);
            }
            _sValue = value; 
            _hasSingleValue = true;
        } else if (o instanceof Vector) {
            Vector values = (Vector) o;
            // Switching kind leaves the other field untouched. For example, _sValue keeps its old
            // text after a Vector is set, and hasSingleValue decides which field is used.
            _vValue.clear();
            int size = values.size();
            for (int j=0; j< size; ++j) {
                String value = (String)values.elementAt(j);
                if ( isUnicode == false ) {
                    value = escapedToUnicode(value);
                }
                _vValue.add(value);
            }
            _hasSingleValue = false;
        } else {
            // Any other type stores the localized loading-error text as both value and error; this
            // path requires a non-null _ide.
            _sValue = _ide.getResource("ResourceEditorErrorLoading");
            _hasSingleValue = true;
            setError(_ide.getResource("ResourceEditorErrorLoading"));
        }
        
        // Only original-locale lines get a content hash; all others are reset to version 0.
        if ( isFromOriginalLocaleResource() ) {           	
            String newValue = "";
            o = getValue();
            if ( o != null ) {
                // For a list this is Vector.toString(), for example "[a, b]", so both the order
                // and the content of the entries affect the hash.
                newValue = o.toString();
            }
            
            Adler32 hashMaker = new Adler32();   
            try {
               // The "utf-16" charset writes a byte-order mark first. Every Java platform must
               // support it, so the catch is not expected to run.
               hashMaker.update(newValue.getBytes("utf-16"));
            } catch (UnsupportedEncodingException e) {
                throw new IllegalStateException( e.toString() );
            }
            // Adler-32 yields a value from 0 to 2^32-1, so this version is never negative.
            long lHash = hashMaker.getValue();
            setVersion(lHash);
            
        } else if ( getFile() !=null && getFile().isHeader() == false ) {
            setVersion(0);
        } else {
        	setVersion(0);
        }
    } //setValue(Object,boolean)

    /***********************************************************************
     * Returns the value.
     *
     * @return the value
     ***********************************************************************
     */
    Object getValue() {
        return getValue(true);
    } //getValue()
    
    /***********************************************************************
     * Returns the value.
     * 
     * @param isUnicode <code>true</code> if the return value should be  
     *         in Unicode format.
     *         
     * @return the value
     ***********************************************************************
     */
    Object getValue(boolean isUnicode) {
        // The stored kind decides the return type: a String for a single value, otherwise a
        // Vector.
        if ( hasSingleValue() ) {
            return getSingleValue(isUnicode);
        }
        return getMultipleValues(isUnicode);   
    } //getValue(boolean)
    
    /***********************************************************************
     * Returns the single value.
     *
     * @return String the single value
     ***********************************************************************
     */
    String getSingleValue() {
        return getSingleValue(true);        
    } //getSingleValue()
    
    /***********************************************************************
      * getSingleValue
      * 
      * @param isUnicode
      * @return the single value
      ***********************************************************************
      */
    String getSingleValue(boolean isUnicode) {
        if ( isUnicode ) {
            // This may be null only after clear(); setValue never stores null here.
            return _sValue;
        } else {
            return unicodeToEscaped(_sValue);
        }
    } //getSingleValue(boolean)    

    /***********************************************************************
      * getMultipleValues
      * 
      * @return Vector a copy of the multiple values
      ***********************************************************************
      */    
    Vector getMultipleValues() {
        return getMultipleValues(true);        
    } //getMultipleValues()
    
    /***********************************************************************
      * getMultipleValues
      * 
      * @param isUnicode <code>true</code> if the return value should be  
      *         in Unicode format.
      *         
      * @return Vector a copy of the multiple values
      ***********************************************************************
      */    
    Vector getMultipleValues(boolean isUnicode) {
        if ( isUnicode ) {
            // Callers get a copy, so editing the returned Vector does not change this line.
            return (Vector)_vValue.clone();
        } else {
            int size = _vValue.size();
            Vector escaped = new Vector();
            for ( int i=0; i< size; ++i ) {
                escaped.add(unicodeToEscaped( (String) _vValue.elementAt(i) ));
            }  
            return escaped;
        }    
    } //getMultipleValues(boolean)
    
    /***********************************************************************
     * Returns <code>true</code> if this line's value is a single value.
     *
     * This value is used to indicate how this line's value should be 
     * saved.
     * 
     * @return boolean
     ***********************************************************************
     */
    boolean hasSingleValue() {
        return _hasSingleValue;
    } //hasSingleValue()

    /***********************************************************************
     * Returns the version number of the string value of the line.
     *
     * @return long the version number
     ***********************************************************************
     */
    long getVersion() {
        return _version;
    } //getVersion()

    /***********************************************************************
     * Sets the version number of the string.
     *
     * @param v the version number
     ***********************************************************************
     */
    void setVersion( long v ) {
        if (getFile() != null && getFile().isHeader()) {
            if ( v != 0 ) {
                _version = 0;
            }  
        }
        _version = v;
    }

    /***********************************************************************
     * Does nothing.
     ***********************************************************************
     */
    void incrementVersion() {
    }

    /*******************************************************************
      * validateVersion
      * 
      * @return boolean always <code>false</code>
      * 
      ***********************************************************************
      */
    private boolean validateVersion() {
        return false;
    }
    
    /***********************************************************************
     * Sets the comment, removing its comment formatting.
     *
     * @see   net.rim.sdk.rc.ConvertUtil#removeCommentFormatting(StringBuffer)
     * 
     ***********************************************************************
     */
    void setComment( String msg, boolean isUnicode ) {
        // A null message removes the comment; otherwise any comment markers are stripped before
        // storage.
        if ( msg == null ) {
            _comment = null;
            return;
        }
        
        if ( isUnicode == false ) {
           msg = escapedToUnicode( msg );
        } 
        
        _comment = ConvertUtil.removeCommentFormatting(new StringBuffer(msg));        
    } //setComment(String)

    /***********************************************************************
      * getComment
      * @param isUnicode <code>true</code> if the return value should be in Unicode format.
      * 
      ***********************************************************************
      */
    String getComment( boolean isUnicode) {
        if (isUnicode) {
          // The Unicode form never returns null, but the escaped form passes a null _comment
          // straight to unicodeToEscaped.
          return _comment == null ? "" : _comment;
        }
        
       return unicodeToEscaped(_comment);
    } //getComment()

    /***********************************************************************
     * Sets the ResourceFile that this line belongs to.
     *
     * @param file ResourceFile
     ***********************************************************************
     */
    void setFile( ResourceFile file ) {
        _resourceFile = file;
    } //setFile

    /***********************************************************************
     * Returns the ResourceFile that this line belongs to.
     *
     * @return this entry's enclosing resource file
     ***********************************************************************
     */
    ResourceFile getFile() {
       return _resourceFile;
    } //getFile()

    /***********************************************************************
     * Changes the single value to multiple.
     ***********************************************************************
     */
    void singleToMultiple() {
        // Does nothing if the value is already a list. Otherwise the single value becomes a
        // one-element list, or an empty list if it is null, and the version is recomputed.
        if ( hasSingleValue() == false ) {
            return;
        }
        String val = getSingleValue();
        Vector v = new Vector();
        if ( val != null ) {
            v.add(val);
        }        
        setValue(v,true);
    } //singleToMultiple()
    
    /**
     * Changes the multiple value to single.
     */
    void multipleToSingle() {
        // Does nothing if the value is already single.
        if ( hasSingleValue() == true ) {
            return;
        }
        Vector v = getMultipleValues(true);
        if ( v == null ) {
           setValue("", true);
           return;
        }
        StringBuffer buffer = new StringBuffer();       
        int size = v.size();
        // Every entry is followed by a space, including the last, so ["a", "b"] becomes "a b ",
        // and an empty list becomes "".
        for (int i = 0; i < size; i++) {         
           buffer.append(v.elementAt(i));
           buffer.append( " ");
        }
        String single = buffer.toString();   
        setValue(single,true);
    } //multipleToSingle()

    /***********************************************************************
     * Returns a copy of the specified string, replacing escaped representations of
     * Unicode characters with their literal Java representation.
     *
     * @param theString the string to convert
     * @return a copy of the string converted from its escaped representation to unicode.
     *
     * @see ConvertUtil.escapedToUnicode(String)
     ***********************************************************************
     */
    static String escapedToUnicode( String theString ) {
        // Thin wrapper so callers in this class do not depend on ConvertUtil directly.
        return ConvertUtil.escapedToUnicode(theString);
    } //escapedToUnicode()

    /***********************************************************************
     * Returns the specified string escaped, replacing Unicode characters with
     * escaped representations.
     *
     * @param theString the string to escape
     * @return a copy of the string escaped.
     *
     * @see ConvertUtil.unicodeToEscaped(String)
     ***********************************************************************
     */
    static String unicodeToEscaped( String theString ) {
        return ConvertUtil.unicodeToEscaped(theString);
    } //unicodeToEscaped()

} //class ResourceLine
