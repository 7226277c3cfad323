/*
 * An LRU map of connection lists that, whenever the base map decides to evict its eldest entry,
 * destroys every connection in that list so evicted connections are not left open. It keeps a
 * reference to the cache that created it.
 */
package net.rim.protocol.file;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;

import net.rim.utility.LRUMap;

/**
 * LRUMap that can destroy connection lists upon eviction.
 */
class ConnectionLruCache extends LRUMap {
    private static final long serialVersionUID = 5681559581623908521L;

    final MapConnectionCache owner;

    /**
     * C'tor.
     */
    ConnectionLruCache(MapConnectionCache owner, int maxSize) {
        super(maxSize);
        this.owner = owner;
    }

    /**
     * @see net.rim.utility.LRUMap#removeEldestEntry(Map.Entry)
     */
    @Override
    protected boolean removeEldestEntry(Map.Entry eldest) {
        // Only the base class decides whether eviction happens; connections are destroyed only
        // when it says yes, so a list that stays mapped is never destroyed here.
        boolean remove = super.removeEldestEntry(eldest);
        if (remove) {
            LinkedList l = (LinkedList) eldest.getValue();
            for (Iterator i = l.iterator(); i.hasNext();) {
                NetworkConnection c = (NetworkConnection) i.next();
                c.destroy();
            }
        }
        return remove;
    }
}
