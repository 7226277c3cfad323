/*
 * Contract for a versioned certificate blacklist that rates a chain of X509 certificates.
 */
package net.rim.security.blacklist;

import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

public interface CertificateBlacklist {
   int getVersion();

   CertificateStatus check(X509Certificate... certificates) throws CertificateException;
}
