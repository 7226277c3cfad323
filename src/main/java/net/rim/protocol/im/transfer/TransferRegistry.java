/*
 * Maps transfer keys to sessions under one ReentrantLock. The map is created on the first put and
 * may be null until then, or after clearAll. A key is wrapped when the endpoint is DEVICE, so the
 * same id can be registered once per side. The bulk removals detach sessions while holding the
 * lock and call their callbacks only after releasing it. Those callbacks therefore never run with
 * the lock held. removeEntry does nothing when called by a thread that already holds the lock.
 */
package net.rim.protocol.im.transfer;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Index of active transfers, keyed by transfer id and endpoint.
 */
public class TransferRegistry
{
    /**
     * Synchronization object for all transfer related locking, held for brief time
     */
    private final ReentrantLock lock = new ReentrantLock();
    /**
     * Active transfers, guarded by lock
     */
    private Map entries;
    
    public void removeExpired(){
        // The timeout is read once for the whole sweep. A session whose idle time equals the
        // timeout is expired, for example 60000 against 60000.
        int timeout = TransferConfig.getInstance().getTimeout();
        Set expired = null;
        lock.lock();
        try {
            if (entries != null && entries.size() > 0){
                Iterator it = entries.entrySet().iterator();
                while (it.hasNext()) {
                    Map.Entry e = (Map.Entry) it.next();
                    TransferSession next = (TransferSession) e.getValue();
                    if (next.getIdleMillis() >= timeout) {
                        it.remove();
                        if (expired == null) {
                            expired = new HashSet();
                        }
                        expired.add(next);
                    }
                }
            }
        } finally {
            lock.unlock();
        }
        // notify outside the lock
        if (expired != null){
            Iterator it = expired.iterator();
            while (it.hasNext()){
                TransferSession next = (TransferSession) it.next();
                // Each expired session gets onError(null) and then onTimeout. The sessions are
                // held in a HashSet, so the order across sessions is not defined.
                next.onError(null);
                next.onTimeout();
            }
        }
    }
    
    public void clearAll()
    {
        Map temp = null;
        lock.lock();
        try {
            if (entries != null && entries.size() > 0){
                // The whole map is detached, so puts made during notification start a new map.
                // Sessions cleared this way get onError only, never onTimeout.
                temp = entries;
                entries = null;
            }
        } finally {
            lock.unlock();
        }
        if (temp != null){
            Iterator it = temp.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry e = (Map.Entry) it.next();
                TransferSession next = (TransferSession) e.getValue();
                next.onError(null);
            }
            temp.clear();
        }
    }
    
    public void removeByDevice(String deviceId){
        Set expired = null;
        lock.lock();
        try {
            if (entries != null && entries.size() > 0){
                Iterator it = entries.entrySet().iterator();
                while (it.hasNext()) {
                    Map.Entry e = (Map.Entry) it.next();
                    TransferSession next = (TransferSession) e.getValue();
                    // A null deviceId throws NullPointerException here once any entry exists.
                    if (deviceId.equals(next.getRemoteAddress())) {
                        it.remove();
                        if (expired == null) {
                            expired = new HashSet();
                        }
                        expired.add(next);
                    }
                }
            }
        } finally {
            lock.unlock();
        }
        if (expired != null){
            Iterator it = expired.iterator();
            while (it.hasNext()){
                TransferSession next = (TransferSession) it.next();
                next.onError(null);
            }
        }
    }
    
    public OutboundTransfer getSession(Object transferId, Endpoint src){
        TransferSession session = lookupEntry(transferId, src);
        // Returns null both when nothing is registered and when the session is of another type.
        return session instanceof OutboundTransfer ? (OutboundTransfer) session : null;
    }

    public Connection2 getConnection(Object transferId, Endpoint src){
        TransferSession session = lookupEntry(transferId, src);
        return session instanceof Connection2 ?
                (Connection2) session : null;
    }

    void putEntry(Object key, Endpoint src, TransferSession target){
        Object k = toKey(key, src);
        lock.lock();
        try {
            if (entries == null){
                entries = new HashMap();
            }
            entries.put(k, target);
        } finally {
            lock.unlock();
        }
    }

    void removeEntry(Object key, Endpoint src){
        Object k = toKey(key, src);

        // Skip when called re-entrantly while the lock is already held.
        if (lock.isHeldByCurrentThread()) {
            return;
        }
        lock.lock();
        try{
            if (entries != null){
                entries.remove(k);
            }
        } finally {
            lock.unlock();
        }
    }

    private TransferSession lookupEntry(Object key, Endpoint src){
        Object k = toKey(key, src);
        TransferSession retval = null;
        lock.lock();
        try {
            retval = entries != null ? (TransferSession) entries.get(k) : null;
        } finally {
            lock.unlock();
        }
        return retval;
    }
    
    private static final Object toKey(Object key, Endpoint src){
        // device-side keys are wrapped so they stay distinct from other keys
        return src == Endpoint.DEVICE ? new KeyWrapper(key) : key;
    }
}
