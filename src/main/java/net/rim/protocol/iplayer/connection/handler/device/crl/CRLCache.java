package net.rim.protocol.iplayer.connection.handler.device.crl;

import java.security.cert.X509CRL;
import java.text.MessageFormat;
import java.util.Hashtable;

import net.rim.protocol.iplayer.connection.handler.device.crl.logging.CrlHandlerLogger;
import net.rim.protocol.iplayer.base.LogHelper;

/**
 * Maintains objects containing CRL information 
 */
public class CRLCache {

    private static class CRLHolder {

        long _updateTime;

        X509CRL[] _crls;

        CRLHolder(X509CRL[] crls) {
            _crls = crls;
            int length = crls.length;
            if (length > 0) {
                long result = Long.MAX_VALUE;
                for (int i = 0; i < length; i++) {
                    if (_crls[i].getNextUpdate() == null) continue;
                    long updateTime = _crls[i].getNextUpdate().getTime();

                    if (updateTime < result) {
                        result = updateTime;
                    }
                }

                long timeToWaitForCRLExpiry = System.currentTimeMillis() + MAX_TIME_TO_CACHE_CRL;
                _updateTime = (result < timeToWaitForCRLExpiry) ? result : timeToWaitForCRLExpiry;
            } else {
                _updateTime = System.currentTimeMillis() + TIME_TO_WAIT_BETWEEN_FAILURES;
            }
        }

        boolean updateRequired() {
            return (System.currentTimeMillis() >= _updateTime);
        }

        X509CRL[] getCRLs() {
            return _crls;
        }
    }

    // Time to pause after an unsuccessful attempt to fetch a CRL from a distribution point
    private static final long TIME_TO_WAIT_BETWEEN_FAILURES = 1800000; // 30 minutes

    // Maximum time to keep a CRL in cache
    private static final long MAX_TIME_TO_CACHE_CRL = 4 * 60 * 60 * 1000; // four hours

    // Singleton instance
    private static CRLCache _cache;

    // Cache for CRLs by distribution point
    // (key->distribution point, value->CRLs)
    private Hashtable _crls = new Hashtable();

    private CRLCache() {

    }

    /**
     * Retrieves the singleton instance of this class.  It instantiates the class if necessary.  
     * @return The singleton instance of this class
     */
    public static synchronized CRLCache getInstance() {
        if (_cache == null) {
            _cache = new CRLCache();
        }
        return _cache;
    }

    /**
     * Adds CRLs to this cache.
     * @param crlDistributionPoint A distribution point for the CRLs.
     * @param crls The CRLs to cache.
     */
    public void addCRLs(String crlDistributionPoint, X509CRL[] crls) {
        if (crlDistributionPoint != null && crls != null) {
            CrlHandlerLogger.log(MessageFormat.format(LogHelper.getResource("EV_CRL_CACHING_CRLS"), new String[] {
                Integer.toString(crls.length), crlDistributionPoint }));
            _crls.put(crlDistributionPoint, new CRLHolder(crls));
        } else {
            throw new IllegalArgumentException();
        }
    }

    /**
     * Retrieves a CRL from this cache.
     * @param crlDistributionPoint the distribution point of the CRLs desired.
     * @return the CRLs if available, otherwise null.
     */
    public X509CRL[] getCRLs(String crlDistributionPoint) {
        if (crlDistributionPoint == null) {
            throw new IllegalArgumentException();
        }
        CRLHolder result = (CRLHolder) _crls.get(crlDistributionPoint);

        if (result == null) {
            return null;
        }

        if (result.updateRequired()) {
            CrlHandlerLogger.log(MessageFormat.format(LogHelper
                .getResource("EV_CRL_CACHED_CRLS_EXPIRED"), new String[] { crlDistributionPoint }));
            _crls.remove(crlDistributionPoint);
            return null;
        } else {
            X509CRL[] crls = result.getCRLs();

            CrlHandlerLogger.log(MessageFormat.format(LogHelper
                .getResource("EV_CRL_FOUND_CACHED_CRLS"), new String[] { Integer.toString(crls.length),
                crlDistributionPoint }));

            return crls;
        }
    }
}
