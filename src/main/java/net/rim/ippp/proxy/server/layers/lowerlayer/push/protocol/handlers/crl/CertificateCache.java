/*
 * Keeps one process-wide list of X.509 certificates, ordered with the most recently added or found
 * first, and empties the whole list once a day. getInstance creates the single instance on first
 * use, and its constructor starts a Timer that calls run every 24 hours (86,400,000 ms), so the
 * first clear happens one day after first use. addCertificate, findCertificate and run all lock
 * the instance, so a clear never interleaves with an add or a lookup.
 */
package net.rim.ippp.proxy.server.layers.lowerlayer.push.protocol.handlers.crl;

import java.security.cert.X509Certificate;
import java.text.MessageFormat;
import java.util.Enumeration;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import javax.security.auth.x500.X500Principal;

import net.rim.protocol.iplayer.base.LogHelper;
import net.rim.ippp.proxy.server.layers.lowerlayer.push.protocol.handlers.crl.logging.CrlLog;
import net.rim.protocol.iplayer.connection.handler.device.crl.CRLProxyStatusProvider;

public class CertificateCache extends TimerTask
{
  private final static long cleanupPeriod = 24 * 3600 * 1000;
  private static CertificateCache instance;
  private Vector certificates;
  private Timer timer;

  private CertificateCache()
  {
    certificates = new Vector();

    timer = new Timer();
    // Each instance schedules itself on its own Timer, and a TimerTask can be scheduled only once,
    // so construction stays private and goes through getInstance.
    timer.schedule(this, cleanupPeriod, cleanupPeriod);
  }

  public synchronized static CertificateCache getInstance()
  {
    if (instance == null)
      instance = new CertificateCache();
    return instance;
  }

  public synchronized void addCertificate(X509Certificate certificate)
  {
    if (certificate == null)
      throw new IllegalArgumentException();
    // Duplicates are found with equals, so adding a certificate already in the list neither logs
    // nor moves it.
    if (certificates.contains(certificate))
      return;

    CrlLog.log(MessageFormat.format(LogHelper.getResource("EV_CRL_CACHING_CERTIFICATE"), new Object[] { certificate.getSubjectX500Principal().getName("CANONICAL") }));

    // New certificates go to the front so that the lookup below, which scans from the front, meets
    // them first.
    certificates.insertElementAt(certificate, 0);
  }

  public synchronized X509Certificate findCertificate(X500Principal principal)
  {
    if (principal == null)
      throw new IllegalArgumentException();

    for (Enumeration e = certificates.elements(); e.hasMoreElements(); )
    {
      X509Certificate certificate = (X509Certificate)e.nextElement();
      if (CRLProxyStatusProvider.principalEquals(certificate.getSubjectX500Principal(), principal))
      {
        // A hit is moved to the front so recently used certificates are matched after fewer
        // comparisons. Changing the vector mid-enumeration is harmless here because the method
        // returns right after.
        certificates.remove(certificate);
        certificates.insertElementAt(certificate, 0);
        CrlLog.log(MessageFormat.format(LogHelper.getResource("EV_CRL_FOUND_CACHED_CERTIFICATE"), new Object[] { principal.getName("CANONICAL") }));
        return certificate;
      }
    }
    return null;
  }

  @Override
  public synchronized void run()
  {
    certificates.clear();
  }
}
