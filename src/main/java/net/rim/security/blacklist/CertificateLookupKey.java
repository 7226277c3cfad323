/*
 * Lookup-side serial key built from a certificate: its serial is read from the certificate, and
 * its issuer DN is parsed once and cached.
 */
package net.rim.security.blacklist;

import java.math.BigInteger;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.naming.InvalidNameException;

import net.rim.security.dn.DistinguishedName;

public class CertificateLookupKey extends CertificateSerialKeyBase {
   private final X509Certificate certificate;
   private DistinguishedName issuerName;

   public CertificateLookupKey(X509Certificate certificate, boolean parseIssuer) throws CertificateException {
      this.certificate = certificate;
      // Eager parsing makes an unparseable issuer fail here, rather than later inside map
      // equality, where it would count as no match.
      if (parseIssuer) {
         this.getIssuerName();
      }

   }

   @Override
   protected BigInteger getSerialNumber() {
      return this.certificate.getSerialNumber();
   }

   @Override
   protected DistinguishedName getIssuerName() throws CertificateException {
      // Parsed on first use only, so a lookup with no matching serial never parses the issuer.
      if (this.issuerName == null) {
         try {
            this.issuerName = new DistinguishedName(this.certificate.getIssuerX500Principal());
         } catch (InvalidNameException e) {
            throw new CertificateException("Failed to parse issuer DN", e);
         }
      }

      return this.issuerName;
   }

   @Override
   protected KeyMode getKind() {
      return KeyMode.LOOKUP;
   }
}
