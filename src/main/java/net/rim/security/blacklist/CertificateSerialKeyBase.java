/*
 * Shared matching for serial-number keys: definition and lookup keys both hash by serial. They
 * match when the serials agree and the definition's issuer is null or equal.
 */
package net.rim.security.blacklist;

import java.math.BigInteger;
import java.security.cert.CertificateException;

import net.rim.security.dn.DistinguishedName;

public abstract class CertificateSerialKeyBase extends CertificateKey {
   public CertificateSerialKeyBase() {
   }

   @Override
   public int hashCode() {
      return this.getSerialNumber().hashCode();
   }

   protected boolean matchSerialAndIssuer(CertificateSerialKeyBase definition, CertificateSerialKeyBase lookup) throws CertificateException {
      // The && stops before getIssuerName when the serials differ, so no issuer is parsed then.
      return matchSerial(definition.getSerialNumber(), lookup.getSerialNumber()) && matchIssuer(definition.getIssuerName(), lookup.getIssuerName());
   }

   @Override
   protected final Class getBaseClass() {
      return CertificateSerialKeyBase.class;
   }

   protected abstract BigInteger getSerialNumber();

   protected abstract DistinguishedName getIssuerName() throws CertificateException;

   @Override
   protected boolean matches(Object definition, Object lookup) throws CertificateException {
      return this.matchSerialAndIssuer((CertificateSerialKeyBase)definition, (CertificateSerialKeyBase)lookup);
   }
}
