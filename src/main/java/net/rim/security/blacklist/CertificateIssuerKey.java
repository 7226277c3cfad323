/*
 * Keys a blacklist entry by issuer distinguished name, either as a stored definition or as the
 * issuer of a certificate being looked up.
 */
package net.rim.security.blacklist;

import net.rim.security.dn.DistinguishedName;

public class CertificateIssuerKey extends CertificateKey {
   private final KeyMode kind;
   private final DistinguishedName issuerName;

   public CertificateIssuerKey(KeyMode kind, DistinguishedName issuerName) {
      this.kind = kind;
      this.issuerName = issuerName;
   }

   @Override
   public int hashCode() {
      // Hashing on the DN alone puts a definition and a lookup for the same issuer in one bucket,
      // where CertificateKey.equals decides.
      return this.issuerName.hashCode();
   }

   protected boolean matchIssuerKey(CertificateIssuerKey definition, CertificateIssuerKey lookup) {
      return matchIssuer(definition.issuerName, lookup.issuerName);
   }

   @Override
   protected Class getBaseClass() {
      return CertificateIssuerKey.class;
   }

   @Override
   protected KeyMode getKind() {
      return this.kind;
   }

   @Override
   protected boolean matches(Object definition, Object lookup) {
      return this.matchIssuerKey((CertificateIssuerKey)definition, (CertificateIssuerKey)lookup);
   }
}
