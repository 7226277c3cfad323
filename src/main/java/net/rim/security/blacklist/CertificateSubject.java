/*
 * Keys a blacklist entry by subject DN, either as a definition or as a lookup built from a
 * self-signed certificate.
 */
package net.rim.security.blacklist;

import net.rim.security.dn.DistinguishedName;

public class CertificateSubject extends CertificateKey {
   private final KeyMode kind;
   private final DistinguishedName dn;

   public CertificateSubject(KeyMode kind, DistinguishedName dn) {
      this.kind = kind;
      this.dn = dn;
   }

   @Override
   public int hashCode() {
      return this.dn.hashCode();
   }

   public DistinguishedName getDn() {
      return this.dn;
   }

   protected boolean matchDn(CertificateSubject definition, CertificateSubject lookup) {
      // Uses the same rule as issuer keys: a null definition DN matches any subject; otherwise the
      // DNs must be equal.
      return matchIssuer(definition.dn, lookup.dn);
   }

   @Override
   protected Class getBaseClass() {
      return CertificateSubject.class;
   }

   @Override
   protected KeyMode getKind() {
      return this.kind;
   }

   @Override
   protected boolean matches(Object definition, Object lookup) {
      return this.matchDn((CertificateSubject)definition, (CertificateSubject)lookup);
   }
}
