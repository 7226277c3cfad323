/*
 * Wraps a char array as a hash key whose hash equals String.hashCode of the same characters, so it
 * can be matched against Strings, char arrays or other keys.
 */
package net.rim.protocol.http.content.transcoder.vnd.rim.html;

public final class CharArrayKey
{ 
	private char[] chars;

	private int _hash;
	
	public CharArrayKey(char[] x)
	{
	    // The array is kept, not copied, and the hash is computed once, so changing the array
	    // afterwards leaves a stale hash.
	    this.chars = x;
	    final int n = x.length;
	    int h = 0;
		for (int i = 0; i < n; i++) 
		{
		    h = 31*h + x[i];
		}
		_hash = h;
	}
	
	public int hashCode()
	{
	   return _hash;
	}
	
	public boolean equals( Object obj )
	{
	    if( this == obj )
	    {
	        return true;
	    }
	    
	    if( obj instanceof String )
	    {
	        String other = (String) obj;
	        
	        if( other.length() != chars.length )
	        {
	            return false;
	        }
	        
	        for( int i = chars.length - 1; i >= 0; --i )
	        {
	            if( other.charAt(i) != chars[i] )
	            {
	                return false;
	            }
	        }
	        return true;
	    }
	    else if( obj instanceof char[] )
	    {
	        char[] other = (char[]) obj;
	        return java.util.Arrays.equals(other, chars);
	    }
	    
	    else if( obj instanceof CharArrayKey )
	    {
	        return java.util.Arrays.equals(((CharArrayKey)obj).chars, chars);
	    }
	    
	    return false;
	}
}
