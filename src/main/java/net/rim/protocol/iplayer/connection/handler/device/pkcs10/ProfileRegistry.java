/*
 * Keeps one shared table from a foreign registration ID to the Vector of PkcsRequestConfig entries
 * added for it, created lazily by getInstance. addProfile replaces any earlier Vector for the same
 * ID.
 */
package net.rim.protocol.iplayer.connection.handler.device.pkcs10;

import java.util.Hashtable;
import java.util.Vector;

import net.rim.protocol.iplayer.connection.handler.device.pkcs10.logging.CertLog;

public class ProfileRegistry 
{
    private static ProfileRegistry register;

    private Hashtable profiles;

    private ProfileRegistry()
    {
        profiles = new Hashtable();
    }

    public static synchronized ProfileRegistry getInstance()
    {
        if(register == null)
        {
            register = new ProfileRegistry();
        }
        return register;
    }

    public synchronized void addProfile(String foreignRegID, Vector configs)
    {
        if(foreignRegID == null || configs == null )
        {
            throw new IllegalArgumentException();
        }

        profiles.put(foreignRegID, configs);
        
        CertLog.log("Adding profile for " + foreignRegID);
    }

    public synchronized PkcsRequestConfig getProfile(String foreignRegID, Integer profileID)
    {
        if(foreignRegID == null || profileID == null )
        {
            throw new IllegalArgumentException();
        }

        Vector v = (Vector)profiles.get(foreignRegID);
        if(v == null)
            return null;
        // profileID is used as a position in the Vector, not matched against stored values, so ID
        // 0 returns the first entry and an index out of range throws.
        return (PkcsRequestConfig)v.get(profileID);
    }
}
