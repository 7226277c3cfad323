/*
 * Keeps, for each principal, a list of idle network connections ordered newest first and capped at
 * maxSize, destroying connections that fall off the end. Subclasses decide where lists live by
 * implementing removal and storage of whole lists. Every operation takes a list out of the store
 * under one lock, edits it and puts it back, so these methods never interleave their edits.
 * Retrieval hands out the first connection whose domain contains the requested path and removes it
 * from the cache.
 */
package net.rim.protocol.file;

import java.security.Principal;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Base connection cache class.
 */
public abstract class AbstractConnectionCache implements NetworkConnectionCache {
    /**
     * Clamped to at least 0 by the constructor; 0 makes put destroy connections instead of storing
     * them.
     */
    private int maxSize;

    /**
     * Serializes the remove, edit and put-back sequences of the methods below.
     */
    private Lock lock = new ReentrantLock();

    /**
     * C'tor.
     *
     * @param maxSize Max size of LinkedList. 0 means no caching.
     */
    protected AbstractConnectionCache(int maxSize) {
        // Example: a requested size of -3 becomes 0, which turns caching off.
        this.maxSize = Math.max(maxSize, 0);
    }

    /**
     * @see net.rim.protocol.file.NetworkConnectionCache#destroy(Principal)
     */
    @Override
    public void destroy(Principal principalIdentifier) {
        List<NetworkConnection> l = null;
        lock.lock();
        try {
            // Only the removal runs under the lock; the connections are destroyed after unlocking,
            // so other cache calls are not held while they are torn down.
            l = removeConnectionList(principalIdentifier);
        } finally {
            lock.unlock();
        }
        if (l != null) {
            for (NetworkConnection c : l) {
                c.destroy();
            }
        }
    }

    /**
     * @see net.rim.protocol.file.NetworkConnectionCache#destroyAll()
     */
    @Override
    public void destroyAll() {
        lock.lock();
        try {
            // Unlike destroy, this tears connections down while the lock is still held.
            Collection<LinkedList> allConnections = removeAllConnectionsLists();
            for (LinkedList cl : allConnections) {
                Iterator<NetworkConnection> i = cl.iterator();
                while (i.hasNext()) {
                    i.next().destroy();
                }
            }
        } finally {
            lock.unlock();
        }
    }

    /**
     * @see net.rim.protocol.file.NetworkConnectionCache#getAndRemove(Principal,net.rim.protocol.file.NetworkPath).
     */
    @Override
    public NetworkConnection getAndRemove(Principal principalIdentifier, NetworkPath path) {
        NetworkConnection connection = null;
        lock.lock();
        try {
            // The list is taken out of storage rather than read in place, and is stored again only
            // if connections remain, so a principal whose last connection is taken no longer has
            // an entry.
            LinkedList<NetworkConnection> connectionList = removeConnectionList(principalIdentifier);
            if (connectionList != null && connectionList.size() > 0) {
                for (Iterator<NetworkConnection> i = connectionList.iterator(); i.hasNext();) {
                    NetworkConnection c = i.next();
                    // The first match wins; since put adds at the front, this is the most recently
                    // cached connection whose domain contains the path.
                    if (c.getDomain().contains(path)) {
                        i.remove();
                        connection = c;
                        break;
                    }
                }
                if (connectionList.size() > 0) {
                    putConnectionList(principalIdentifier, connectionList);
                }
            }
        } finally {
            lock.unlock();
        }
        return connection;
    }

    /**
     * @see net.rim.protocol.file.NetworkConnectionCache#put(Principal,net.rim.protocol.file.NetworkConnection)
     */
    @Override
    public void put(Principal principalIdentifier, NetworkConnection connection) {
        // With caching off the caller's connection is destroyed instead of stored, so the caller
        // must not use it after put.
        if (maxSize == 0) {
            // no caching.
            connection.destroy();
            return;
        }
        lock.lock();
        try {
            LinkedList<NetworkConnection> connectionList = removeConnectionList(principalIdentifier);
            if (connectionList == null) {
                connectionList = new LinkedList<NetworkConnection>();
            }
            // Newest goes first and trimming removes from the end, discarding the oldest. Example:
            // maxSize 2 with list [B, A] and new connection C gives [C, B, A], then A is removed
            // and destroyed, leaving [C, B].
            connectionList.addFirst(connection);
            while (connectionList.size() > maxSize) {
                connectionList.removeLast().destroy();
            }
            // Storing the edited list back under the same principal completes the remove, edit and
            // put-back sequence.
            putConnectionList(principalIdentifier, connectionList);
        } finally {
            lock.unlock();
        }
    }

    /**
     * Pops and returns all connection lists from the cache.
     *
     * @return Collection of connection lists.
     */
    protected abstract Collection removeAllConnectionsLists();

    /**
     * Pops and returns a connection list given a particular key. A null list should be returned if there are no
     * connections for the given key.
     *
     * @param principalID Key used to distinguish connection lists.
     * @return Connection list mapped by given key or null if none exist.
     */
    protected abstract LinkedList removeConnectionList(Principal principalID);

    /**
     * Puts a connection list into the cache mapped by a given key. If a list is already mapped to by the given key,
     * then the given list should be merged with it.
     *
     * @param principalID Key used to distinguish connection lists.
     * @param connectionList Connection list to be cached.
     */
    protected abstract void putConnectionList(Principal principalID, LinkedList connectionList);
}
