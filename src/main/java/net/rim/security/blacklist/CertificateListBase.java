/*
 * Keeps a concurrent map from definition keys to statuses and rates a certificate chain against
 * it. Subclasses fill the map through the add methods. check walks the chain: self-signed
 * certificates are looked up by subject DN, others by serial and issuer, and the last certificate
 * also by its issuer DN. It returns the most severe status found.
 */
package net.rim.security.blacklist;

import java.math.BigInteger;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.naming.InvalidNameException;

import net.rim.protocol.iplayer.connection.handler.device.https.CertificateNames;
import net.rim.security.dn.DistinguishedName;

public abstract class CertificateListBase implements CertificateBlacklist {
   /**
    * Keys are definition keys; gets pass lookup keys, which meet them through
    * CertificateKey.equals. ConcurrentHashMap rejects null keys and values, so a null status makes
    * put throw.
    */
   private final Map statusByKey = new ConcurrentHashMap();

   protected CertificateListBase() {
   }

   // returns the worst status found in the chain, stopping at the first revoked certificate
   @Override
   public CertificateStatus check(X509Certificate... certificates) throws CertificateException {
      if (certificates != null && certificates.length != 0) {
         CertificateStatus worst = CertificateStatus.GOOD;
         int length = certificates.length;

         // Example: statuses GOOD, UNTRUSTED, GOOD give UNTRUSTED; a REVOKED anywhere ends the
         // loop and is returned.
         for(int index = 0; index < length; ++index) {
            CertificateStatus status = this.lookupCertificate(index, certificates);
            if (status.isRevoked()) {
               worst = status;
               break;
            }

            if (status.isWorseThan(worst)) {
               worst = status;
            }
         }

         return worst;
      } else {
         throw new CertificateException("Invalid X509 certificate chain: null or empty");
      }
   }

   /**
    * The key hashes on the serial alone; a null issuerName lets it match that serial from any
    * issuer.
    */
   protected void addDefinitionSerial(String serial, DistinguishedName issuerName, CertificateStatus status) {
      BigInteger serialNumber = CertificateNames.toBigInteger(serial);
      this.put(new CertificateSerialKey(serialNumber, issuerName), status);
   }

   protected void addSerial(String serial, CertificateStatus status) {
      BigInteger serialNumber = CertificateNames.toBigInteger(serial);
      this.put(new CertificateSerialKey(serialNumber), status);
   }

   /**
    * Storing the DN twice lets it match a self-signed certificate by subject and the last
    * certificate of a chain by issuer. The two entries share a hash but have different base
    * classes, so equals keeps them apart.
    */
   protected void addDefinitionKey(CertificateSubject subject, CertificateStatus status) {
      this.put(subject, status);
      this.put(new CertificateIssuerKey(KeyMode.DEFINITION, subject.getDn()), status);
   }

   protected void put(CertificateKey key, CertificateStatus status) {
      this.statusByKey.put(key, status);
   }

   private CertificateStatus lookupCertificate(int index, X509Certificate[] certificates) throws CertificateException {
      X509Certificate certificate = certificates[index];
      CertificateStatus status;
      // A null element aborts the whole check with an exception, even if earlier certificates were
      // already rated.
      if (certificate == null) {
         throw new CertificateException("Invalid X509 certificate: null");
      } else {
         if (CertificateNames.isSelfSigned(certificate)) {
            // Self-signed certificates are looked up by subject DN only, not by serial.
            CertificateKey subjectKey = this.createSubjectKey(certificate);
            status = (CertificateStatus)this.statusByKey.get(subjectKey);
            if (status == null) {
               status = CertificateStatus.GOOD;
            }
         } else {
            // The issuer DN is parsed lazily, only when a stored serial equals this certificate's
            // serial.
            CertificateLookupKey lookupKey = new CertificateLookupKey(certificate, false);
            status = (CertificateStatus)this.statusByKey.get(lookupKey);
            if (status == null) {
               status = CertificateStatus.GOOD;
            }

            // the last certificate of the chain is also checked by its issuer
            if (index == certificates.length - 1 && !status.isRevoked()) {
               CertificateKey issuerKey = this.createIssuerKey(certificate);
               CertificateStatus issuerStatus = (CertificateStatus)this.statusByKey.get(issuerKey);
               if (issuerStatus != null && issuerStatus.isWorseThan(status)) {
                  status = issuerStatus;
               }
            }
         }

         return status;
      }
   }

   /**
    * A subject that cannot be parsed becomes a CertificateException, which check passes on to its
    * caller.
    */
   private CertificateKey createSubjectKey(X509Certificate certificate) throws CertificateException {
      DistinguishedName subjectName;
      try {
         subjectName = new DistinguishedName(certificate.getSubjectX500Principal());
      } catch (InvalidNameException e) {
         throw new CertificateException("Failed to create lookup from root certificate", e);
      }

      return new CertificateSubject(KeyMode.LOOKUP, subjectName);
   }

   private CertificateKey createIssuerKey(X509Certificate certificate) throws CertificateException {
      DistinguishedName issuerName;
      try {
         issuerName = new DistinguishedName(certificate.getIssuerX500Principal());
      } catch (InvalidNameException e) {
         throw new CertificateException("Failed to create lookup from chain anchor certificate", e);
      }

      return new CertificateIssuerKey(KeyMode.LOOKUP, issuerName);
   }
}
