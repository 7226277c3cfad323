/*
 * Keeps, as a process-wide singleton, a map from IT policy id to ConfigBlob. The map is replaced
 * whole by setEntries and read by id through getBlob, both synchronized on the cache.
 */
package net.rim.shared.service.admin;

import java.util.Hashtable;
import java.util.Map;

/**
 * The IT policies' handheld data by policy id, as last read from the configuration database.
 */
public class BlobCache
{
    private static BlobCache instance;

    /**
     * Empty until setEntries is first called, so until then every id gives null.
     */
    private Map entries = new Hashtable();

    public static synchronized BlobCache getInstance()
    {
        if( instance == null )
        {
            instance = new BlobCache();
        }
        return instance;
    }

    private BlobCache()
    {
    }

    /**
     * Replaces all the entries: a map of policy id (Integer) to {@link ConfigBlob}.
     */
    public synchronized void setEntries( Map entries )
    {
        // The caller's map is kept as given, not copied.
        this.entries = entries;
    }

    public synchronized ConfigBlob getBlob( int policyId )
    {
        // The id is boxed to match Integer keys; an id with no entry gives null.
        return (ConfigBlob) entries.get( Integer.valueOf( policyId ) );
    }
}
