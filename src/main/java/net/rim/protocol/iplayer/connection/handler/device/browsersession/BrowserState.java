package net.rim.protocol.iplayer.connection.handler.device.browsersession;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Vector;

import net.rim.shared.device.storage.DeviceStorage;
import net.rim.shared.device.storage.DeviceStorageInterface;
import net.rim.shared.device.storage.DeviceStorageRecord;

/**
 * This class represents an IP browser session.
 */
public final class BrowserState implements Serializable {
    /**
     * serial version UID for the class
     */
    private static final long serialVersionUID = -730706642832861052L;

    /**
     * Debug flag.
     */
    public static final boolean DEBUG = false;

    /**
     * A list of cache entries.
     */
    private Vector cacheEntries = new Vector();

    /**
     * The size of the IP cache.
     */
    private int cacheSize;

    /**
     * hmac received on BSM system message.
     */
    private String hmac;

    /**
     * The default expiry received on BSM system message.
     */
    private long defaultExpiry;

    /**
     * The available memory reported by the device.
     */
    private int memFree;

    /**
     * A list of pending cache entries.
     */
    private Vector pendingEntries = new Vector();

    /**
     * The unique session ID provided while updating cache.
     */
    private String sessionId;

    /**
     * The major and minor version of protocol used for browser service manager.
     */
    private String _version;

    /**
     * Constructor for a new BrowserState object. As this class should not be instantiated outside of this package, the
     * visibility of this constructor has been reduced.
     */
    BrowserState() {
    }

    /**
     * Debug log hook; does nothing.
     * 
     * @param message
     */
    public static void log(String message) {
    }

    /**
     * Provides the BrowserState associated with the given session id if one exists. Null is returned if a BrowserState
     * cannot be found.
     * 
     * @param pin
     *            The device identifier.
     * @param sessionId
     *            The session id.
     * @return The BrowserState.
     */
    public static BrowserState lookupSession(String pin, String sessionId) {
        // Returns null if any link is missing. The session id must match exactly.
        if ((pin == null) || (sessionId == null)) {
            return null;
        }

        DeviceStorageInterface dsi = DeviceStorage.getDeviceStorageFor(pin);

        if (dsi == null) {
            return null;
        }

        // The same storage key that BsmHandler writes the session under.
        DeviceStorageRecord dsr = dsi.get("BrowserSession");

        if (dsr == null) {
            return null;
        }

        BrowserState bs = (BrowserState) dsr.getData();

        if (bs == null) {
            return null;
        }

        String sessId = bs.getSessionId();

        if (sessId != null && sessId.equals(sessionId)) {
            return bs;
        }

        return null;
    }

    /**
     * Add the given entry to the cache and removes the old entry from the cache if it exists.
     * 
     * @param entry
     *            The entry to add.
     */
    synchronized void addEntry(CacheEntry entry) {
        if (entry == null) {
            return;
        }

        // Keeps at most one cache entry per URL hash. A replaced entry moves to the end.
        removeEntry(entry.getUrlHash());
        cacheEntries.add(entry);
    }

    /**
     * Adds a pending cache entry.
     * 
     * @param entry
     *            The cache entry.
     */
    public synchronized void addPendingEntry(CacheEntry entry) {
        if (entry == null) {
            return;
        }

        // Keeps at most one pending entry per hash, and stale pending entries passed over are
        // pruned along the way.
        removePendingEntry(entry.getUrlHash());
        pendingEntries.add(entry);
    }

    /**
     * Clear the list of cached entries.
     */
    synchronized void clearCache() {
        // Only cache entries are cleared. Pending entries, the session id and the other fields are
        // kept.
        cacheEntries.clear();
    }

    /**
     * Searches the cache to determine if a record exists for the url.
     * 
     * @param url
     *            The URL to find.
     * @return The entry or null if it does not exist.
     */
    public synchronized CacheEntry findEntry(String url) {
        if (url == null) {
            return null;
        }

        // Matches by hash content, so url must hash the same way the stored entries were hashed.
        byte[] hash = CacheEntry.hashUrl(url);

        for (int i = 0; i < cacheEntries.size(); i++) {
            CacheEntry ce = (CacheEntry) cacheEntries.elementAt(i);

            if (ce == null) {
                continue;
            }

            byte[] ceHash = ce.getUrlHash();

            if (Arrays.equals(ceHash, hash)) {
                return ce;
            }
        }

        return null;
    }

    /**
     * Get the hmac received on BSM system message.
     * 
     * @return the hmac received on BSM system message
     */
    public String getHmac() {
        return hmac;
    }

    /**
     * Get the unique session ID provided while updating cache.
     * 
     * @return the unique session ID provided while updating cache
     */
    public String getSessionId() {
        return sessionId;
    }

    /**
     * Promotes a pending entry to a permanent entry.
     * 
     * @param urlHash
     *            The hash of the URL
     * @param isSet
     *            whether the expiry time is to be set
     * @param expiryTime
     *            the new expiry time
     */
    protected synchronized void promotePendingEntry(byte[] urlHash, boolean isSet, long expiryTime) {
        if (urlHash == null) {
            return;
        }

        // Stale entries before the match are pruned. Entries after the match are not checked.
        for (int i = 0; i < pendingEntries.size(); i++) {
            CacheEntry ce = (CacheEntry) pendingEntries.elementAt(i);

            if (ce == null) {
                continue;
            }

            if (Arrays.equals(ce.getUrlHash(), urlHash)) {
                // it is a match
                pendingEntries.removeElementAt(i);

                // When isSet is false, the pending entry keeps the expiry it already had.
                if (isSet) {
                    ce.setExpiryTime(expiryTime);
                }

                // addEntry replaces any cached entry that has the same hash.
                addEntry(ce);
                BrowserState.log("BrowserState.promotePendingEntry(): Promoted pending entry " + ce.toString());

                return;

            }

            // remove stale pending entry
            if (ce.isStale()) {
                // Stepping i back makes the element that shifted into slot i the next one
                // examined.
                pendingEntries.remove(i--);
                BrowserState.log("BrowserState.promotePendingEntry(): Pending cache entry expired.");
            }
        }

        BrowserState.log("BrowserState.promotePendingEntry(): Pending cache entry promote failed.");
    }

    /**
     * Removes the entry from the cache.
     * 
     * @param urlHash
     *            The hash of the URL
     */
    public synchronized void removeEntry(byte[] urlHash) {
        if (urlHash == null) {
            return;
        }

        for (int i = 0; i < cacheEntries.size(); i++) {
            CacheEntry ce = (CacheEntry) cacheEntries.elementAt(i);

            if (ce == null) {
                continue;
            }

            // Only the first match is removed. addEntry keeps at most one entry per hash.
            if (Arrays.equals(ce.getUrlHash(), urlHash)) {
                cacheEntries.removeElementAt(i);
                return;
            }
        }
    }

    /**
     * Removes an entry from the pending cache.
     * 
     * @param urlHash
     *            The hash of the URL
     */
    private synchronized void removePendingEntry(byte[] urlHash) {
        if (urlHash == null) {
            return;
        }

        for (int i = 0; i < pendingEntries.size(); i++) {
            CacheEntry ce = (CacheEntry) pendingEntries.elementAt(i);

            if (ce == null) {
                continue;
            }

            if (Arrays.equals(ce.getUrlHash(), urlHash)) {
                // it is a match
                pendingEntries.removeElementAt(i);
                return;
            }

            // remove stale pending entry
            if (ce.isStale()) {
                pendingEntries.remove(i--);
                BrowserState.log("BrowserState.removePendingCacheEntry(): Pending cache entry expired.");
            }
        }
    }

    /**
     * Set the size of the IP cache.
     * 
     * @param cacheSize
     *            the size of the IP cache
     */
    public synchronized void setCacheSize(int cacheSize) {
        this.cacheSize = cacheSize;
    }

    /**
     * Set the hmac received on BSM system message.
     * 
     * @param hmac
     *            the hmac received on BSM system message
     */
    public void setHmac(String hmac) {
        this.hmac = hmac;
    }

    /**
     * Set the value of the available memory on the device.
     * 
     * @param memFree
     *            the value of the available memory on the device
     */
    public synchronized void setMemFree(int memFree) {
        this.memFree = memFree;
    }

    /**
     * Set the unique session ID provided while updating cache.
     * 
     * @param sessionId
     *            the unique session ID provided while updating cache to set
     */
    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    /**
     * Set the major and minor version of protocol used for browser service manager.
     * 
     * @param version
     *            the major and minor version of protocol used for browser service manager to set
     */
    public void setVersion(String version) {
        this._version = version;
    }

    /**
     * Sets the default expire value.
     * 
     * @param defaultExpiry
     *            The default to set
     */
    public void setDefaultExpiry(long defaultExpiry) {
        this.defaultExpiry = defaultExpiry;
    }

    /**
     * Gets the defaultExpiry.
     * 
     * @return Returns the defaultExpiry.
     */
    public long getDefaultExpiry() {
        return defaultExpiry;
    }
}
