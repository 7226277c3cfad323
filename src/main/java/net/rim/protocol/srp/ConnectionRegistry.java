/*
 * Keeps SRP sessions indexed in two ways: by full identity string, and by user name in sorted sets
 * ordered by one shared EntryComparator. It also keeps an optional primary session for each user
 * name. add and remove update both indexes together. remove also clears the primary entry when the
 * removed object is that primary, and it drops a user's set once the set is empty. Every method is
 * synchronized on the registry, so the maps change under one lock. getOrCreate builds a session
 * only when the identity contains "[", and it takes the user name from the text before that
 * bracket.
 */
package net.rim.protocol.srp;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

class ConnectionRegistry {
    /**
     * Map of SRP Sessions by SRP identity
     */
    private HashMap connectionsByKey = new HashMap();
    /**
     * Map of sorted sets of SRP sessions by SRP username
     */
    private HashMap connectionsByGroup = new HashMap();
    /**
     * Primary session per user name. setPrimary overwrites it, and remove clears it only when the
     * session being removed is that very object.
     */
    HashMap primaryByGroup = new HashMap();
    EntryComparator comparator;

    ConnectionRegistry() {
        // Every group TreeSet made in add uses this comparator. TreeSet uses it both to order
        // sessions and to detect duplicates, so two sessions it ranks equal cannot both sit in one
        // group.
        comparator = new EntryComparator(this);
    }

    synchronized SRPSession getFirstInGroup(String srpUser) {
        SortedSet group = (SortedSet) connectionsByGroup.get(srpUser);
        // first() on an empty SortedSet throws, so the size check returns null instead.
        if (group != null && group.size() > 0) {
            return (SRPSession) group.first();
        }
        return null;
    }

    synchronized SRPSession getOrCreate(String srpIdentity, boolean allowCreate) {
        SRPSession ret = (SRPSession) connectionsByKey.get(srpIdentity);
        // Example: "alice[2]" with allowCreate true and no existing entry gives a new session with
        // user name "alice", registered under both indexes. An identity without "[" is never
        // created, and null is returned when it is absent.
        if (allowCreate && ret == null && srpIdentity.indexOf("[") >= 0) {
            String srpName = srpIdentity.substring(0, srpIdentity.indexOf("["));
            ret = new SRPSession();
            ret.setUserName(srpName);
            ret.setIdentity(srpIdentity);
            add(ret);
        }
        return ret;
    }

    synchronized SRPSession removeByKey(String srpIdentity) {
        SRPSession entry = (SRPSession) connectionsByKey.get(srpIdentity);
        if (entry != null) {
            return remove(entry);
        }
        return null;
    }

    synchronized void add(SRPSession connection) {
        // A second add with the same identity replaces the map entry, while the group set keeps or
        // rejects the new object according to the comparator.
        connectionsByKey.put(connection.getIdentity(), connection);
        SortedSet connectionGroup = (SortedSet) connectionsByGroup.get(connection.getUserName());
        if (connectionGroup == null) {
            connectionGroup = new TreeSet(comparator);
            connectionsByGroup.put(connection.getUserName(), connectionGroup);
        }
        connectionGroup.add(connection);
    }

    synchronized SRPSession remove(SRPSession connection) {
        connectionsByKey.remove(connection.getIdentity());
        SortedSet connectionGroup = (SortedSet) connectionsByGroup.get(connection.getUserName());
        if (connectionGroup != null) {
            connectionGroup.remove(connection);
            // Reference comparison, so an equal but distinct session does not clear the primary.
            if (primaryByGroup.get(connection.getUserName()) == connection) {
                primaryByGroup.remove(connection.getUserName());
            }
            // Dropping the empty set makes countInGroup return 0 and getFirstInGroup return null
            // for this user afterwards.
            if (connectionGroup.size() == 0) {
                connectionsByGroup.remove(connection.getUserName());
            }
        }
        return connection;
    }

    /**
     * Returns a copy of the keys (SRP identities)
     * @return a Set of String references; the result is a copy to prevent Concurrent Modification
     */
    synchronized Set getKeys() {
        return new HashSet(connectionsByKey.keySet());
    }

    synchronized int getCount() {
        return connectionsByKey.size();
    }

    synchronized int countInGroup(String srpUser) {
        SortedSet group = (SortedSet) connectionsByGroup.get(srpUser);
        if (group == null) {
            return 0;
        }
        return group.size();
    }

    synchronized int countActiveInGroup(String srpUser) {
        SortedSet group = (SortedSet) connectionsByGroup.get(srpUser);
        if (group == null) {
            return 0;
        }
        int count = 0;
        for (Iterator i = group.iterator(); i.hasNext();) {
            SRPSession session = (SRPSession) i.next();
            // A session counts only when it is both active and transport-connected; countInGroup
            // counts every member.
            if (session.isActive() && session.isTransportConnected()) {
                count++;
            }
        }
        return count;
    }

    synchronized SRPSession getPrimary(String srpUser) {
        return (SRPSession) primaryByGroup.get(srpUser);
    }

    synchronized void setPrimary(SRPSession primary) {
        primaryByGroup.put(primary.getUserName(), primary);
    }
}
