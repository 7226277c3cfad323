/*
 * Definition-side serial key holding a fixed serial and an optional issuer DN; a null issuer
 * matches certificates with that serial from any issuer.
 */
package net.rim.security.blacklist;

import java.math.BigInteger;

import net.rim.security.dn.DistinguishedName;

public class CertificateSerialKey extends CertificateSerialKeyBase {
   private final BigInteger serialNumber;
   private final DistinguishedName issuerName;

   public CertificateSerialKey(BigInteger serialNumber) {
      this(serialNumber, (DistinguishedName)null);
   }

   public CertificateSerialKey(BigInteger serialNumber, DistinguishedName issuerName) {
      // A null serial is refused because hashCode in CertificateSerialKeyBase calls hashCode on
      // it.
      if (serialNumber == null) {
         throw new NullPointerException("Serial number cannot be null in CertificateKeyDefinition");
      } else {
         this.serialNumber = serialNumber;
         this.issuerName = issuerName;
      }
   }

   /**
    * Always a definition, so it only matches lookup keys.
    */
   @Override
   protected KeyMode getKind() {
      return KeyMode.DEFINITION;
   }

   @Override
   protected BigInteger getSerialNumber() {
      return this.serialNumber;
   }

   @Override
   protected DistinguishedName getIssuerName() {
      return this.issuerName;
   }
}
