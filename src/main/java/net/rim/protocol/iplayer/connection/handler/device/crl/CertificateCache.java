package net.rim.protocol.iplayer.connection.handler.device.crl;

import java.security.cert.X509Certificate;
import java.text.MessageFormat;
import java.util.Enumeration;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import javax.security.auth.x500.X500Principal;

import net.rim.protocol.iplayer.base.LogHelper;
import net.rim.protocol.iplayer.connection.handler.device.crl.logging.CrlLogger;

/**
 * Keeps a cache of certificates.  Certificates will be removed from this cache every 24 hours.
 */
public class CertificateCache extends TimerTask {

    /**
     * Number of milliseconds in one day.
     */
    private static final long ONE_DAY_MS = 24 * 60 * 60 * 1000;

    /**
     * Singleton instance of this class.
     */
    private static final CertificateCache INSTANCE = new CertificateCache();

    /**
     * Vector of certificates.
     */
    private Vector certificates;

    /**
     * Timer for this task.
     */
    private Timer timer;

    /**
     * Private constructor, to enforce singleton policy.
     */
    private CertificateCache() {
        certificates = new Vector();
        timer = new Timer();
        // Uses fixed-delay scheduling: the first clear is one day after the class loads, then one
        // day after each run. new Timer() starts a non-daemon thread.
        timer.schedule(this, ONE_DAY_MS, ONE_DAY_MS);
    }

    /**
     * Returns an instance of this class.
     * 
     * @return  Instance of this class.
     */
    public static CertificateCache getInstance() {
        return INSTANCE;
    }

    /**
     * Adds a new certificate to this cache.
     * 
     * @param cert  Certificate to add.
     */
    public synchronized void addCertificate(X509Certificate cert) {
        if (cert == null) {
            throw new IllegalArgumentException();
        }

        // Vector.contains uses X509Certificate.equals, so an equal certificate is not added twice.
        // The check is a linear scan, and there is no size limit apart from the daily clear.
        if (certificates.contains(cert)) {
            return;
        }

        // Log the caching action.
        CrlLogger.log(MessageFormat.format(LogHelper.getResource("EV_CRL_CACHING_CERTIFICATE"),
                                           cert.getSubjectX500Principal().getName("CANONICAL")));

        // The front of the vector always holds the most recently added or found certificate, so
        // lookups see it first.
        certificates.insertElementAt(cert, 0);
    }

    /**
     * Returns the cached X509 certificate for the given X500 Principal, or null if it doesn't
     * exist.
     * 
     * @param principal     The X500 Principal to look for.
     * 
     * @return  The corresponding certificate.
     */
    public synchronized X509Certificate findCertificate(X500Principal principal) {
        if (principal == null) {
            throw new IllegalArgumentException();
        }

        Enumeration e = certificates.elements();
        while (e.hasMoreElements()) {
            X509Certificate currentCert = (X509Certificate)e.nextElement();
            // The first match wins. With several certificates for one subject, the one used or
            // added most recently is returned. The enumeration is abandoned right after the move,
            // so changing the vector here does not disturb it.
            if (principal.equals(currentCert.getSubjectX500Principal())) {
                // Found the certificate.  Move it to the front of the vector, since it was just
                // accessed and is likely to be wanted again soon.
                certificates.remove(currentCert);
                certificates.insertElementAt(currentCert, 0);

                // Log the caching action.
                CrlLogger.log(MessageFormat.format(
                    LogHelper.getResource("EV_CRL_FOUND_CACHED_CERTIFICATE"),
                    principal.getName("CANONICAL")));

                return currentCert;
            }
        }

        // Not found, return null.
        return null;
    }

    /**
     * Called by the timer once a day; clears the cache.
     */
    @Override
    public synchronized void run() {
        // Synchronized with add and find, so a clear never interleaves with a scan or an insert.
        certificates.clear();
    }
}
