/*
 * Keeps one shared in-memory list of X509 certificates that callers add and later look up by
 * subject, with the most recently used first. getInstance creates the single instance on first
 * use. Its constructor registers that same object as a repeating Timer task, so run wipes the
 * whole list every 24 hours rather than expiring entries one by one. Every read and write of the
 * list goes through synchronized methods on that instance.
 */
package net.rim.protocol.iplayer.connection.handler.device.crl;

import java.security.cert.X509Certificate;
import java.text.MessageFormat;
import java.util.Enumeration;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import javax.security.auth.x500.X500Principal;

import net.rim.protocol.iplayer.connection.handler.device.crl.logging.CrlHandlerLogger;
import net.rim.protocol.iplayer.logging.IPLayerLogger;

/**
 * Stores X509 certificate information 
 */
public class CertificateCache extends TimerTask {

    // Number of milliseconds in a day
    private static final long CACHE_TIMEOUT = 24 * 60 * 60 * 1000;

    // Singleton instance
    private static CertificateCache _cache;

    // Cached certificates, most recently used first
    private Vector _certificates = new Vector();

    // Timer for clearing the cache once a day
    private Timer _timer;

    /**
     * Default Constructor
     */
    private CertificateCache() {
        // The first clear fires one full period (86,400,000 ms) after construction and then
        // repeats at that interval.
        _timer = new Timer();

        // Clear the certificate cache every day
        _timer.schedule(this, CACHE_TIMEOUT, CACHE_TIMEOUT);
    }

    /**
     * Retrieves the singleton instance of this class.  It instantiates the class if necessary.  
     * @return The singleton instance of this class
     */
    public static synchronized CertificateCache getInstance() {
        if (_cache == null) {
            _cache = new CertificateCache();
        }
        return _cache;
    }

    /**
     * Caches a certificate
     * @param certificate The certificate to cache
     */
    public synchronized void addCertificate(X509Certificate certificate) {
        if (certificate == null) {
            throw new IllegalArgumentException();
        } else if (_certificates.contains(certificate)) {
            // Duplicates are found through the certificate's equals and are ignored without being
            // moved to the front.
            return;
        }
        CrlHandlerLogger.log(MessageFormat.format(IPLayerLogger.getResource("EV_CRL_CACHING_CERTIFICATE"), new String[] {
            certificate.getSubjectX500Principal().getName(X500Principal.CANONICAL) }));
        // Index 0 is the most recently used position, and nothing trims the list apart from the
        // daily clear.
        _certificates.insertElementAt(certificate, 0);
    }

    /**
     * Retrieves a cached certificate
     * @param principal The subject of the requested certificate
     * @return The cached certificate or null if not available.
     */
    public synchronized X509Certificate getCertificate(X500Principal principal) {
        if (principal == null) {
            throw new IllegalArgumentException();
        }
        for (Enumeration e = _certificates.elements(); e.hasMoreElements();) {
            X509Certificate certificate = (X509Certificate) e.nextElement();
            // The first match in most-recently-used order wins. The loop returns right after
            // changing the vector, so the enumeration is never advanced over the altered list.
            if (CRLProxyStatusProvider.principalEquals(certificate.getSubjectX500Principal(), principal)) {

                // Move this certificate to the top of the cache (LRU mechanism)
                _certificates.remove(certificate);
                _certificates.insertElementAt(certificate, 0);

                CrlHandlerLogger.log(MessageFormat.format(IPLayerLogger
                    .getResource("EV_CRL_FOUND_CACHED_CERTIFICATE"), new String[] { principal
                    .getName(X500Principal.CANONICAL) }));

                return certificate;
            }
        }
        // Callers get this miss for every subject after the daily clear until certificates are
        // added again.
        return null;
    }

    /**
     * Clears the cache.
     */
    public synchronized void run() {
        _certificates.clear();
    }
}
