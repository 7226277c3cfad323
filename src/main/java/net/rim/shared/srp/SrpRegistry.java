package net.rim.shared.srp;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class SrpRegistry {

    /**
     * A listener set is created on the first addListener for an id and is never removed here.
     */
    private static Map listenersById = new HashMap();  // <String contact id, Set<ConnectionStateListener> listeners>
    private static Set  connections = new HashSet();


    /**
     * Returns null when no listener was ever added for the id.
     */
    static Set listenersFor(String id) {
    	return (Set)listenersById.get(id);
    }

    /**
     * Add a contact store listener to the map that handles updates for each
     * contact.
     */
    public static void addListener(String id, ConnectionStateListener l) {
    	// Listeners are kept in a Set, so adding the same listener twice has no effect.
    	if(!listenersById.containsKey(id)) {
    		listenersById.put(id, new HashSet());
    	}
    	((Set)listenersById.get(id)).add(l);  // get correct Set listener for contact update
    }

    public static void addConnection(SrpConnection c) {
    	connections.add(c);
    }

    /**
     * This is a linear scan that returns the first match, or null if there is none. Every stored
     * connection must have a non-null id, since getId().equals is called on each one.
     */
    public static SrpConnection findConnection(String id) {
    	Iterator it = connections.iterator();
    	while (it.hasNext()) {
    	    SrpConnection c = (SrpConnection)it.next();
    		if (c.getId().equals(id)) {
    			return c;
    		}
    	}
    	return null;
    }

    public static final String SRP_CONNECTION_NAME = "SRP Connection";
    public static final String SRP_PROTOCOL_NAME = "SRP Protocol";

}
