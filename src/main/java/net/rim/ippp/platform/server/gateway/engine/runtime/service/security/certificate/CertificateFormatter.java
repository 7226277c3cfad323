/*
 * Renders certificates as one semicolon-separated string. format appends each certificate's record
 * in turn. formatCertificate lists issuer, subject, expiry and start times in epoch milliseconds,
 * serial number and version.
 */
package net.rim.ippp.platform.server.gateway.engine.runtime.service.security.certificate;

import java.security.cert.X509Certificate;

public class CertificateFormatter {

  /**
   * A separator follows every record here too, so each certificate ends in three semicolons in the
   * output; a null or empty array, or any null element, throws IllegalArgumentException.
   */
  public static String format(X509Certificate[] certs) {
    if (certs == null || certs.length <= 0) {
      throw new IllegalArgumentException();
    }
    StringBuffer ret = new StringBuffer();
    for (int i = 0; i < certs.length; i++) {
      ret.append(formatCertificate(certs[i]));
      ret.append(SEPARATOR);
    }
    return ret.toString();
  }

  private static String formatCertificate(X509Certificate cert) {
    if (cert == null) {
      throw new IllegalArgumentException();
    }
    StringBuffer ret = new StringBuffer();
    ret.append(normalize(cert.getIssuerDN().getName()));
    ret.append(SEPARATOR);
    ret.append(normalize(cert.getSubjectDN().getName()));
    ret.append(SEPARATOR);
    ret.append(normalize(Long.toString(cert.getNotAfter().getTime())));
    ret.append(SEPARATOR);
    ret.append(normalize(Long.toString(cert.getNotBefore().getTime())));
    ret.append(SEPARATOR);
    ret.append(normalize(cert.getSerialNumber().toString()));
    ret.append(SEPARATOR);
    ret.append(cert.getVersion());
    ret.append(SEPARATOR);
    ret.append(SEPARATOR);
    return ret.toString();
  }

  /**
   * Null fields become empty strings and other fields are trimmed, so a missing value still keeps
   * the separator count fixed.
   */
  private static String normalize(String v) {
    if (v == null) {
      return ""; //$NON-NLS-1$
    }
    return v.trim();
  }

  private static final char SEPARATOR = ';';
}
