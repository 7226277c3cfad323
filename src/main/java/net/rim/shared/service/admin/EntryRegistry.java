/*
 * Keeps, as a process-wide singleton, a map from domain to ServerCredentials. The map is swapped
 * whole by setEntries and handed out by getEntries, both synchronized on the registry.
 */
package net.rim.shared.service.admin;

import java.util.Hashtable;
import java.util.Map;

/**
 * The delegation users, by domain, as last read from the configuration database.
 */
public class EntryRegistry
{
    private static EntryRegistry instance;

    private Map entries = new Hashtable();

    public static synchronized EntryRegistry getInstance()
    {
        if( instance == null )
        {
            instance = new EntryRegistry();
        }
        return instance;
    }

    private EntryRegistry()
    {
    }

    /**
     * Replaces all the entries: a map of domain to {@link ServerCredentials}.
     */
    public synchronized void setEntries( Map entries )
    {
        // The given map is kept as it is, not copied.
        this.entries = entries;
    }

    public synchronized Map getEntries()
    {
        // Returns the held map itself, so a caller that keeps it still sees the old map after the
        // next setEntries.
        return entries;
    }
}
