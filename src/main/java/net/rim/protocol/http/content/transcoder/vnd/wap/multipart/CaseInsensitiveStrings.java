/*
 * Wraps String's case-insensitive comparison and equality in static helpers. Each catch rethrows
 * the caught exception unchanged, so callers see the same exceptions as calling String directly.
 */
package net.rim.protocol.http.content.transcoder.vnd.wap.multipart;

/**
 *  Case-insensitive string comparison helpers.
 */

public final class CaseInsensitiveStrings
{       
    public static int compareIgnoreCase(String a, String b)
    {
        try
        {
            // The same reference, including both null, gives 0 before any call; a single null
            // argument throws NullPointerException.
            if(a == b) return 0;
            
            return a.compareToIgnoreCase(b);
        }
        catch(NullPointerException e)
        {
            throw e;    
        }
        catch(IllegalArgumentException e)
        {
            throw e;    
        }
        catch(IndexOutOfBoundsException e)
        {
            throw e;    
        }
    }
    
    public static boolean equalsIgnoreCase(String a, String b)
    {
        try
        {    
            // A null a throws NullPointerException; a null b returns false.
            return a.equalsIgnoreCase(b);
        }    
        catch(NullPointerException e)
        {
            throw e;
        }
        catch(IndexOutOfBoundsException e)
        {
            throw e;
        }
    }
}
