package net.rim.shared.service.asserver;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;

/**
 * Holds servers by role, connection type and name. It also keeps a two-generation cache from names
 * to servers that rotates every rotationPeriod. Public lookup methods synchronize on this
 * instance.
 */
public class ServerCache {

    private int                                submitTimeout;

    private int                                resultTimeout;

    private int                                failureTimeout;

    HashMap                                poolsByRole;

    /**
     * Ten minutes in milliseconds: 10 * 60 * 1000 = 600000.
     */
    static long                                rotationPeriod = 10 * 60 * 1000;

    private HashMap                            _currentCache;

    private HashMap                            _previousCache;

    private long                               _lastRotation;

    public ServerCache() {

        // by role, by connection type, by name:
        poolsByRole = new HashMap();
        HashMap primarySubpools = new HashMap();
        HashMap secondarySubpools = new HashMap();
        // primary pool
        poolsByRole.put(ServerRole.PRIMARY, primarySubpools);
        // secondary pool
        poolsByRole.put(ServerRole.SECONDARY, secondarySubpools);

        HashMap dedicatedPool = new HashMap();
        HashMap openPool = new HashMap();
        primarySubpools.put(ConnectionType.DEDICATED, dedicatedPool);
        primarySubpools.put(ConnectionType.OPEN, openPool);

        dedicatedPool = new HashMap();
        openPool = new HashMap();
        secondarySubpools.put(ConnectionType.DEDICATED, dedicatedPool);
        secondarySubpools.put(ConnectionType.OPEN, openPool);

        // initialize the hash
        _currentCache = new HashMap();
        _previousCache = new HashMap();
        _lastRotation = System.currentTimeMillis();
    }

    public synchronized void addServer(AsServer server) {

        // Role and connection type are read only here. Changing primary or dedicated later leaves
        // the server in its old pool.
        ServerRole role = server.primary ? ServerRole.PRIMARY : ServerRole.SECONDARY;
        ConnectionType conn = server.dedicated ? ConnectionType.DEDICATED : ConnectionType.OPEN;
        HashMap subpools = (HashMap) poolsByRole.get(role);

        // open servers serve every name, so they keep no name set
        if (!server.dedicated && server.names.size() != 0) server.names.clear();

        // 1. look up pool
        HashMap pool = (HashMap) subpools.get(conn);

        // 2. create a subpool for every name that is not in the pool
        // add server to every name subpool
        if (server.dedicated) {
            // Names are stored lowercased, matching the lowercased name findServer looks up. A
            // server is added once per name, and adding it twice puts it in a subpool twice.
            Iterator iter = server.names.iterator();
            String name;
            LinkedList subpool;
            while (iter.hasNext()) {
                name = ((String) iter.next()).toLowerCase();
                subpool = (LinkedList) pool.get(name);
                if (subpool == null) {
                    subpool = new LinkedList();
                    pool.put(name, subpool);
                }
                subpool.add(server);
            }
        }
        else {
            // All open servers share the single "*" subpool.
            LinkedList subpool = (LinkedList) pool.get("*");
            if (subpool == null) {
                subpool = new LinkedList();
                pool.put("*", subpool);
            }
            subpool.add(server);
        }
    }

    public synchronized AsServer findServer(String name) {

        if (name == null) return null;

        // Primary servers come first, with the dedicated subpool tried before the open one.
        // Secondary servers are tried only when no primary one is found.
        AsServer server = findInPool(true, name.toLowerCase());
        if (server == null) server = findInPool(false, name.toLowerCase());
        return server;
    }

    public synchronized AsServer getCachedServer(String name) {

        // Rotating first lets an entry expire before it is read.
        rotateCaches();
        AsServer server = (AsServer) _currentCache.get(name);
        // A cached but unavailable server yields null, and its entry stays in the cache.
        if (server == null) server = (AsServer) _previousCache.get(name);

        if (server != null && server.isAvailable()) {
            return server;
        }
        else {
            return null;
        }
    }

    public synchronized void cacheServer(String name, AsServer server) {

        rotateCaches();
        // An entry in either generation is never replaced, so caching a name again does not extend
        // its lifetime.
        if (!_previousCache.containsKey(name) && !_currentCache.containsKey(name)) {
            _currentCache.put(name, server);
        }
    }

    /**
     * Rotation happens only inside getCachedServer and cacheServer. An idle cache therefore keeps
     * its entries until the next call.
     */
    private synchronized void rotateCaches() {

        // if the rotation period has expired:
        if (_lastRotation < System.currentTimeMillis() - rotationPeriod) {
            // reset the 'previous' cache. allow the current cache
            // to 'expire' at the next rotation period. This
            // guarantees that a cached entry will expire relatively
            // close to the time the entry was "cached."
            _previousCache.clear();
            HashMap temp = _previousCache;
            _previousCache = _currentCache;
            // If more than two periods have passed, the entries just moved to previous are stale
            // too, and both generations end up empty. With 600000 ms, a last rotation 1300000 ms
            // ago clears everything.
            if (_lastRotation < System.currentTimeMillis() - 2 * rotationPeriod) {
                _previousCache.clear();
            }
            // The emptied former previous map is reused as the new current one.
            _currentCache = temp;

            _lastRotation = System.currentTimeMillis();
        }
    }

    /**
     * This is only called from the synchronized findServer, which guards the reordering of the
     * shared subpool lists below.
     */
    private AsServer findInPool(boolean primary, String name) {

        LinkedList subpool;
        ServerRole role = primary ? ServerRole.PRIMARY : ServerRole.SECONDARY;
        HashMap subpools = (HashMap) poolsByRole.get(role);

        // try to find a named server
        subpool = (LinkedList) ((HashMap) subpools.get(ConnectionType.DEDICATED)).get(name);

        // if can't find named server, find unnamed one
        if (subpool == null || subpool.size() == 0) subpool = (LinkedList) ((HashMap) subpools.get(ConnectionType.OPEN)).get("*");

        // return null if no servers
        if (subpool == null || subpool.size() == 0) return null;

        AsServer server = null;
        int count = 0;
        // rotate through the pool looking for an available server
        do {
            // Moving each examined server to the tail spreads successive picks round-robin, and
            // the list keeps that order between calls.
            server = (AsServer) subpool.removeFirst();
            subpool.addLast(server);
            if (server.isAvailable()) {
                return server;
            }
            else {
                // A failed server is retried once failureTimeout ms have passed since its failure.
                // With failureTimeout left at 0, any past failure qualifies.
                if (System.currentTimeMillis() - server.lastFailureTime > failureTimeout) {
                    // server has been down for longer than the timeout threshold.
                    // try to resurrect
                    server.markAvailable();
                    return server;
                }
            }
            // The move keeps the list size unchanged, so each member is examined at most once.
            count++;
        }
        while (count < subpool.size());

        // Every server in the subpool is unavailable and still within its failure timeout.
        return null;
    }

    /**
     * @param submitTimeout the submitTimeout to set
     */
    public void setSubmitTimeout(int submitTimeout) {

        this.submitTimeout = submitTimeout;
    }

    /**
     * @return the submitTimeout
     */
    public int getSubmitTimeout() {

        return submitTimeout;
    }

    /**
     * @param resultTimeout the resultTimeout to set
     */
    public void setResultTimeout(int resultTimeout) {

        this.resultTimeout = resultTimeout;
    }

    /**
     * @return the resultTimeout
     */
    public int getResultTimeout() {

        return resultTimeout;
    }

    /**
     * @param failureTimeout the failureTimeout to set
     */
    public void setFailureTimeout(int failureTimeout) {

        this.failureTimeout = failureTimeout;
    }

    /**
     * @return the failureTimeout
     */
    public int getFailureTimeout() {

        return failureTimeout;
    }
}
