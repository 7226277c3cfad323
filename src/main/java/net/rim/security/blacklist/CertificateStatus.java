/*
 * Blacklist verdict ordered by severity: GOOD below UNTRUSTED below REVOKED.
 */
package net.rim.security.blacklist;

public enum CertificateStatus {
   GOOD(0),
   UNTRUSTED(1),
   REVOKED(2);

   private final int severity;

   public static CertificateStatus fromName(String name) {
      return Enum.valueOf(CertificateStatus.class, name);
   }

   /**
    * Strict comparison: a status is never worse than itself, so equal statuses do not replace each
    * other.
    */
   public boolean isWorseThan(CertificateStatus other) {
      return this.severity > other.severity;
   }

   public boolean isRevoked() {
      return this == REVOKED;
   }

   private CertificateStatus(int severity) {
      this.severity = severity;
   }
}
