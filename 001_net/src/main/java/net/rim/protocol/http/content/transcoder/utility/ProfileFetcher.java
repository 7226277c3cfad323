/*
 * Supplies the default device profile and profiles looked up per request.
 */
package net.rim.protocol.http.content.transcoder.utility;

import java.util.Hashtable;

public interface ProfileFetcher
{

    public Profile getDefaultProfile();

    public Profile processProfile( String profile, Hashtable headers );
    
}
