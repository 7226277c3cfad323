package net.rim.protocol.iplayer.connection.handler.device.crl;

import java.security.cert.X509CRL;

/**
 * Class to store the refresh time of a crl. The time is determined by looking at the 
 * {@link X509CRL#getNextUpdate()}.
 */
class CrlCache {

    /** The next time the array is updated. */
    long nextRefreshTime;

    /** The array of certificate revocation lists. */
    X509CRL[] crls;

    /**
     * Constructor.
     * @param crls the CRLs.
     */
    CrlCache(X509CRL[] crls) {
        this.crls = crls;
        int size = crls.length;
        if (size > 0) {
            // Refresh at the earlier of four hours from now and the soonest next-update date among
            // the CRLs; e.g. a CRL due in one hour gives a one-hour refresh.
            long refreshTime = System.currentTimeMillis() + 14400000; // 4 hours
            long nextUpdateTime = Long.MAX_VALUE;
            for (int index = 0; index < size; index++) {
                if (crls[index].getNextUpdate() == null) continue;
                long time = crls[index].getNextUpdate().getTime();
                if (time < nextUpdateTime) {
                    nextUpdateTime = time;
                }
            }
            nextRefreshTime = Math.min(refreshTime, nextUpdateTime);
        } else {
            // With no CRLs, retry sooner, after 30 minutes.
            nextRefreshTime = System.currentTimeMillis() + 1800000; // 30 minutes
        }
    }

    /**
     * Determines if the current time is after the refresh time.
     *
     * @return true if it is, otherwise false
     */
    boolean isExpired() {
        // A next-update date already in the past makes the entry expired at once.
        return System.currentTimeMillis() >= nextRefreshTime;
    }

    /**
     * Returns the crl's.
     * 
     * @return the certificate revocation lists.
     * @see X509CRL#getNextUpdate()
     */
    X509CRL[] getCrls() {
        return crls;
    }
}
