/*
 * Holds one key/value pair of a SyncState plus that state, so getIdentity reports the owning
 * state's identity; SyncState.putEntry overwrites value in place on duplicate keys.
 */
package net.rim.protocol.im.service.sync;

import net.rim.protocol.im.service.session.ServiceDescriptor;

public class SyncEntry {

    String key;

    String value;

    final SyncState state;

    SyncEntry(SyncState state, String key, String value) {
        this.state = state;
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public String value() {
        return value;
    }
    
    public ServiceDescriptor getIdentity() {
    	return state.identity;
    }
}
