/*
 * Base for blacklist map keys whose equality is asymmetric: a stored definition key matches a
 * lookup key built from a certificate. Subclasses supply the base class, the kind and the matching
 * rule.
 */
package net.rim.security.blacklist;

import java.math.BigInteger;
import java.security.cert.CertificateException;

import net.rim.security.dn.DistinguishedName;

public abstract class CertificateKey {
   public CertificateKey() {
   }

   // only a definition and a lookup key can be equal; the definition is matched against the lookup
   @Override
   public boolean equals(Object other) {
      // Keys of different base classes never match, even when their hash codes are equal.
      Class baseClass = this.getBaseClass();
      if (!baseClass.isInstance(other)) {
         return false;
      } else {
         CertificateKey otherKey = (CertificateKey)other;
         KeyMode kind = this.getKind();
         KeyMode otherKind = otherKey.getKind();
         CertificateKey definition;
         CertificateKey lookup;
         if (kind == KeyMode.DEFINITION && otherKind == KeyMode.LOOKUP) {
            definition = this;
            lookup = otherKey;
         } else {
            // Two definitions or two lookups are never equal here, whichever way the call is made.
            if (otherKind != KeyMode.DEFINITION || kind != KeyMode.LOOKUP) {
               return false;
            }

            definition = otherKey;
            lookup = this;
         }

         try {
            // Subclass matching may parse a certificate name and throw; that counts as no match.
            return this.matches(baseClass.cast(definition), baseClass.cast(lookup));
         } catch (CertificateException e) {
            return false;
         }
      }
   }

   // a missing value in the definition matches anything
   protected static boolean matchSerial(BigInteger definition, BigInteger lookup) {
      // Example: a definition with a null serial matches every lookup, whatever its serial.
      if (definition == null) {
         return true;
      } else {
         return lookup != null && definition.equals(lookup);
      }
   }

   protected static boolean matchIssuer(DistinguishedName definition, DistinguishedName lookup) {
      if (definition == null) {
         return true;
      } else {
         return lookup != null && definition.equals(lookup);
      }
   }

   protected abstract boolean matches(Object definition, Object lookup) throws CertificateException;

   protected abstract KeyMode getKind();

   protected abstract Class getBaseClass();
}
