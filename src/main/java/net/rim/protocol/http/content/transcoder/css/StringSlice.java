package net.rim.protocol.http.content.transcoder.css;

/**
 * A class which represents a slice of a string.  This allows for cheap string tests by reducing unnecessary object construction.
 */
public final class StringSlice
{
    private String _source;
    private int start;
    private int end;
    private int sliceLength;
    
    /**
     * Constructor.
     * @param source String from which to draw the slice
     * @param start Index of the first character in the slice
     * @param end Index one past the last character in the slice
     */
    public StringSlice(String source, int start, int end)
    {
        this._source = source;
        this.start = start;
        this.end = end;
        this.sliceLength = end - start;
    }
    
    /**
     * Returns the length of this slice.
     * @return the length of this slice
     */
    public int getLength()
    {
        return sliceLength;
    }
    
    /**
     * Returns this slice expressed as a String.
     * @return String that this slice represents
     */
    public String getString()
    {
        if(start == 0 && end == _source.length()) {
            return _source;
        }
        else {
            // The first call on a partial slice replaces _source with the substring and rebases
            // start and end. Later calls return that same String. This also ends the shared-source
            // identity match in regionEquals.
            _source = _source.substring(start, end);
            start = 0;
            end = sliceLength;
            return _source;
        }
    }
    
    public String toString()
    {
        return getString();
    }

    public boolean equals(Object obj) {
        return regionEquals(obj, false);
    }
    
    public boolean equalsIgnoreCase(Object obj) {
        return regionEquals(obj, true);
    }

    private boolean regionEquals(Object obj, boolean ignoreCase) {
        String source;
        int startIndex;
        int theLength;
        
        if(obj == this) {
            return true;
        }
        else if(obj instanceof StringSlice) {
            StringSlice objSlice = (StringSlice)obj;
            source = objSlice._source;
            startIndex = objSlice.start;
            theLength = objSlice.sliceLength;
            if(source == this._source && startIndex == this.start && theLength == this.sliceLength) {
                return true;
            }
        }
        else if(obj instanceof String) {
            source = (String)obj;
            startIndex = 0;
            theLength = source.length();
        }
        else {
            return false;
        }
        
        // Equal only when lengths match, so a slice never equals a longer or shorter string.
        if(this.sliceLength == theLength && this._source.regionMatches(ignoreCase, this.start, source, startIndex, this.sliceLength)) { 
            return true;
        }

        return false;
    }
    
    public boolean startsWith(String prefix, boolean ignoreCase)
    {
        // A prefix longer than the slice never matches.
        return prefix.length() <= this.sliceLength && this._source.regionMatches(ignoreCase, this.start, prefix, 0, prefix.length());
    }
    
    public char charAt(int index)
    {
        // The index is relative to start and is not checked against the slice length.
        return this._source.charAt(this.start + index);
    }

    /**
     * Same polynomial as String.hashCode over the slice chars, so it agrees with an equal String.
     */
    public int hashCode() {
        int hash = 0;
        int m = 1;
        for(int i = end - 1; i >= start; --i ) {
            hash += _source.charAt(i) * m;
            m *= 31;
        }
        return hash;
    }
}
