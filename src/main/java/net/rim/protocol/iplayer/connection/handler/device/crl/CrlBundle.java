package net.rim.protocol.iplayer.connection.handler.device.crl;

import java.security.cert.X509CRL;

/**
 * CrlBundle bundles together an array of CRLs with some information related to caching.
 */
class CrlBundle {

    /**
     * Amount of time in ms we will cache a set of CRLs if there are no CRLs.
     */
    private static final long EXPIRY_WITHOUT_NEXT_UPDATE_MS = 1000L * 60 * 30;

    /**
     * Maximum amount of time in ms we'll cache an arbitrary set of CRLs.  If there is nothing with
     * a nextUpdate field earlier than this, we'll cache for this long.
     */
    private static final long MAX_CACHE_VALIDITY_MS = 1000L * 60 * 60 * 4;

    /**
     * CRLs in the bundle.
     */
    X509CRL[] crls;

    /**
     * Time in ms when this CRL bundle expires.
     */
    long expiryTime;

    /**
     * Last time the CRL was accessed.
     */
    long lastAccessTime;

    /**
     * Size of the CRLs in bytes.
     */
    int _size;

    /**
     * Number of times the CRL has been used
     */
    int useCount;

    /**
     * Constructor.  Uses the current system time in ms as the base for the expiry time.
     * 
     * @param crls      CRLs in the bundle
     * @param size      Size of the CRLs in bytes.
     */
    CrlBundle(X509CRL[] crls, int size) {
        this(crls, size, System.currentTimeMillis());
    }

    /**
     * Constructor.
     * 
     * @param crls          CRLs in the bundle
     * @param size          Size of the CRLs in bytes.
     * @param currentTime   Time in ms since January 1, 1970.
     */
    CrlBundle(X509CRL[] crls, int size, long currentTime) {
        this.crls = crls;
        this._size = size;
        // A new bundle counts as used once. lastAccessTime stays 0 until the cache sets it.
        this.useCount = 1;

        // An empty array has no nextUpdate to bound it, so it gets a flat 30 minutes from
        // currentTime.
        if (crls.length > 0) {
            // Example: currentTime T gives a cap of T + 14,400,000 ms (4 h). A CRL whose
            // nextUpdate is T + 1 h makes the expiry T + 1 h.
            long eventualExpiry = currentTime + MAX_CACHE_VALIDITY_MS;

            // We'll cache for either the eventual expiry time we calculated above, or the earliest
            // CRL next update field... whichever comes first.
            long earliestNextUpdate = Long.MAX_VALUE;
            for (int i = 0; i < crls.length; i++) {
                // Calculate the minimum between the next update field and the earliest we've seen.
                // A CRL without the optional next update field does not bound the expiry.
                if (crls[i].getNextUpdate() == null) continue;
                long nextUpdate = crls[i].getNextUpdate().getTime();
                if (nextUpdate < earliestNextUpdate) earliestNextUpdate = nextUpdate;
            }

            // If any nextUpdate is already before currentTime, the expiry is in the past and
            // isExpired() is true right away.
            expiryTime = Math.min(eventualExpiry, earliestNextUpdate);
        }
        else {
            this.expiryTime = currentTime + EXPIRY_WITHOUT_NEXT_UPDATE_MS;
        }
    }

    /**
     * Returns true if the bundle of CRLs has expired, false otherwise.
     * 
     * @return true if expired; false otherwise.
     */
    boolean isExpired() {
        // The boundary is inclusive: at exactly expiryTime the bundle already counts as expired.
        return System.currentTimeMillis() >= expiryTime;
    }

    /**
     * Returns the size of the CRL.
     * 
     * @return  Size of the CRL.
     */
    int getSize() {
        return _size;
    }

    /**
     * Returns the last access time.
     * 
     * @return  Last access time.
     */
    long getLastAccessTime() {
        return lastAccessTime;
    }

    /**
     * Sets the last access time for the CRL.
     * 
     * @param lastAccessTime    Last time the CRL was accessed.
     */
    void setLastAccessTime(long lastAccessTime) {
        this.lastAccessTime = lastAccessTime;
    }

    /**
     * Returns the use count of the CRL.
     * 
     * @return  Use count of the CRL.
     */
    int getUseCount() {
        return useCount;
    }

    /**
     * Increments the use count of the CRL.
     */
    void incrementUseCount() {
        useCount++;
    }

    /**
     * Returns the CRLs.
     * 
     * @return  CRLs.
     */
    X509CRL[] getCRLs() {
        return crls;
    }
}
