package net.rim.protocol.im.service.sync;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import net.rim.protocol.im.service.session.ServiceDescriptor;

/**
 * Ordered list of sync entries manipulated by the service in order to synchronize its data. The sync state is thread
 * safe.
 * <p>
 * Entries within a sync state must have a unique key.
 * </p>
 */
public class SyncState {

    /** Identifier of the sync state. */
    final ServiceDescriptor identity;

    /**
     * A list preserves insertion order for visitors and serialization. putEntry finds a key by
     * scanning the list linearly.
     */
    private final List entries;

    /**
     * Every read and write of entries holds this lock. It is reentrant, so the same thread may
     * take it again.
     */
    private final Lock lock;

    /** Creates an empty sync state for the given identifier. */
    public SyncState(ServiceDescriptor identity) {
        this.identity = identity;
        this.lock = new ReentrantLock();
        this.entries = new ArrayList();
    }

    /**
     * Identifier of the sync state.
     * 
     * @return the identifier.
     */
    public ServiceDescriptor getIdentity() {
        return identity;
    }

    /**
     * Resets the contents of this sync state.
     */
    public void reset() {
        lock.lock();
        try {
            entries.clear();
        } finally {
            lock.unlock();
        }
    }

    /**
     * Inserts a sync entry from the specified strings. Entries with the same key override existing ones in the sync
     * state.
     * 
     * @param key the entry key.
     * @param value the entry value.
     */
    public void put(String key, String value) {
        // The new entry records this state, so its identity is this state's identity.
        putEntry(new SyncEntry(this, key, value));
    }

    /**
     * Inserts a sync entry from an input sync state entry. Entries with the same key override existing ones in the sync
     * state.
     * 
     * @param entry the state entry to insert.
     */
    public void putEntry(SyncEntry entry) {
        lock.lock();
        try {
            boolean exist = false; // true if entry with entry key exists in the list of sync states.
            for (int i = 0, n = entries.size(); i < n; i++) {
                SyncEntry existingEntry = (SyncEntry) entries.get(i);
                // Only the value of a matching entry is replaced. The entry keeps its object and
                // its position, so the order reflects the first insertion of each key.
                if (existingEntry.key.equals(entry.key)) {
                    // An entry with the input entry key already exists in the list so override the value with new value.
                    existingEntry.value = entry.value;
                    exist = true;
                    break;
                }
            }

            // An entry with the entry key does not exist in the list of states so add the input sync entry.
            if (!exist) entries.add(entry);
        } finally {
            lock.unlock();
        }
    }

    /**
     * Copies all the entries of the specified sync state into the current state.
     * 
     * @param source the source sync state.
     */
    public void copyInto(SyncState source) {
        // The source entries are snapshotted under the source lock, which is released before
        // this state's lock is taken for each entry inside putEntry.
        List snapshot;
        source.lock.lock();
        try {
            snapshot = new ArrayList(source.entries);
        } finally {
            source.lock.unlock();
        }
        SyncStateVisitor copier = new SyncStateCopier(this);
        for (Iterator iterator = snapshot.iterator(); iterator.hasNext();) {
            copier.visit((SyncEntry) iterator.next());
        }
    }

    /**
     * Visits all the entries of the current sync state via a visitor.
     * 
     * @param visitor the visitor.
     */
    public void visitEntries(SyncStateVisitor visitor) {
        lock.lock();
        try {
            // The visitor runs with the lock held, so other threads wait until the whole visit is
            // finished. A visitor that adds a new key to this same state would change the list
            // during iteration.
            for (Iterator iterator = entries.iterator(); iterator.hasNext();){
                visitor.visit((SyncEntry) iterator.next());
            }
        } finally {
            lock.unlock();
        }
    }
}
