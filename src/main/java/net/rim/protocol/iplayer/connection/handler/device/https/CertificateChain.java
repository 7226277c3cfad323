/*
 * Trust exception that carries an X509 certificate chain and renders it through CertificateNames.
 * toString returns null for a null or empty chain, because toCertificateString throws on such
 * input; otherwise it logs the chain length at debug level and returns the ';'-delimited
 * description.
 */
package net.rim.protocol.iplayer.connection.handler.device.https;

import java.security.cert.X509Certificate;

import net.rim.protocol.iplayer.base.LogHelper;
import net.rim.protocol.iplayer.connection.handler.device.https.logging.HttpsLogger;
import net.rim.security.trust.TrustException;

public class CertificateChain extends TrustException {
  private final X509Certificate[] certificates;

  public CertificateChain( X509Certificate[] certificates ) {
    this.certificates = certificates;
  }

  public X509Certificate[] getCertificateChain() {
    return certificates;
  }

  @Override
  public String toString() {
    if( certificates != null && certificates.length > 0 ) {
      HttpsLogger.log( LogHelper.getResource( "EV_CERTIFICATE_CHAIN_LENGTH" ) + " = " + certificates.length );
      return CertificateNames.toCertificateString( certificates );
    }

    return null;
  }
}
