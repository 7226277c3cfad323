/*
 * Keeps each principal's list of cached network connections in a map-backed LRU structure,
 * implementing the storage hooks that AbstractConnectionCache calls to add, remove and drain
 * lists. The per-principal limit and the time to live are passed on; the base class handles
 * expiry.
 */
package net.rim.protocol.file;

import java.security.Principal;
import java.util.Collection;
import java.util.LinkedList;
import java.util.Map;

class MapConnectionCache extends AbstractConnectionCache {

    /**
     * Network connection lists keyed by the principals
     */
    private Map connectionLists;

    /**
     * Creates a new <code>MapConnectionCache</code> object.
     * 
     * @param maxConnPerPrincipal the max connections per principal
     * @param timeToLive the time to live
     */
    public MapConnectionCache( int maxConnPerPrincipal, int timeToLive ) {
        super( timeToLive );
        // A negative limit is clamped to zero before it reaches the LRU structure, which receives
        // this cache as well.
        connectionLists = new ConnectionLruCache( this, Math.max( maxConnPerPrincipal, 0 ) );
    }


    /**
     * @see net.rim.protocol.file.AbstractConnectionCache#removeAllConnectionsLists()
     */
    @Override
    protected Collection removeAllConnectionsLists() {
        // values() is a live view of the map, so it is copied first; clearing the map would
        // otherwise empty the returned collection.
        Collection connectionsLists = new LinkedList( connectionLists.values() );
        connectionLists.clear();
        return connectionsLists;
    }

    /**
     * @see net.rim.protocol.file.AbstractConnectionCache#removeConnectionList(java.security.Principal)
     */
    @Override
    protected LinkedList removeConnectionList( Principal principal ) {
        // Returns null when the principal has no list.
        return ( LinkedList ) connectionLists.remove( principal );
    }

    /**
     * @see net.rim.protocol.file.AbstractConnectionCache#putConnectionList(java.security.Principal,
     *      java.util.LinkedList)
     */
    @Override
    protected void putConnectionList( Principal principal, LinkedList connections ) {
        connectionLists.put( principal, connections );
    }
}
