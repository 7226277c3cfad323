/*
 * Validates TLS peers by first matching the expected host against the leaf certificate's DNS
 * subject alternative names, falling back to the subject's common name. It then delegates chain
 * validation to the platform default X509TrustManager. When a check throws, it records the chain
 * and auth type, plus whether the host caused a server failure, and rethrows. SslEngineWrapper
 * reads these records after a handshake failure to build a CertificateValidationException. The
 * flags are set but never cleared, so each instance reflects every check made through it.
 */
package net.rim.tls;

import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.CertificateParsingException;
import java.security.cert.X509Certificate;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import net.rim.protocol.iplayer.connection.handler.device.https.CertificateNames;

public class HostnameVerifyingTrustManager implements X509TrustManager
{
   /**
    * Shared by all instances and filled once by the static block.
    */
   static X509TrustManager defaultTrustManager;
   private X509Certificate[] serverCertificates;
   private String serverAuthType;
   private X509Certificate[] clientCertificates;
   private String clientAuthType;
   private boolean serverCheckFailed = false;
   private boolean clientCheckFailed = false;
   private String expectedHost;
   private boolean hostnameMismatch;
   static
   {
      try
      {
         // Initializing the factory with a null KeyStore makes it use the platform's default trust
         // store.
         TrustManagerFactory tmf = TrustManagerFactory.getInstance("SunX509", "SunJSSE");
         tmf.init((KeyStore) null);
         defaultTrustManager = (X509TrustManager) tmf.getTrustManagers()[0];
      }
      catch (Exception e)
      {
         // On failure the exception is printed and defaultTrustManager stays null.
         e.printStackTrace();
      }
   }

   /**
    * expectedHost is the name the server certificate must match.
    */
   public HostnameVerifyingTrustManager(String expectedHost)
   {
      this.expectedHost = expectedHost;
   }

   @Override
   public void checkClientTrusted(X509Certificate[] certificates, String authType) throws CertificateException
   {
      try {
         // Records the failing chain and auth type before rethrowing, so they can be inspected
         // after the handshake fails.
         defaultTrustManager.checkClientTrusted(certificates, authType);
      } catch (CertificateException e) {
         clientCheckFailed = true;
         clientAuthType = authType;
         clientCertificates = certificates;
         throw e;
      }
   }

   @Override
   public void checkServerTrusted(X509Certificate[] certificates, String authType) throws CertificateException
   {
      try {
         // The hostname test runs on the first certificate of the chain before chain validation,
         // so a mismatch is reported even when the chain would also fail.
         if (!matchesHostname(certificates[0]))
         {
            hostnameMismatch = true;
            throw new CertificateException("Server hostname mismatch.");
         }

         defaultTrustManager.checkServerTrusted(certificates, authType);
      } catch (CertificateException e) {
         // Catches both the mismatch and the default manager's failure: serverCheckFailed is set
         // in either case, while hostnameMismatch is set only for the former.
         serverCheckFailed = true;
         serverAuthType = authType;
         serverCertificates = certificates;
         throw e;
      }
   }

   public boolean isServerCheckFailed() {
      return serverCheckFailed;
   }

   public boolean isClientCheckFailed() {
      return clientCheckFailed;
   }

   @Override
   public X509Certificate[] getAcceptedIssuers()
   {
      return defaultTrustManager.getAcceptedIssuers();
   }

   public X509Certificate[] getServerCertificates() {
      return serverCertificates;
   }

   public String getServerAuthType() {
      return serverAuthType;
   }

   public X509Certificate[] getClientCertificates() {
      return clientCertificates;
   }

   public String getClientAuthType() {
      return clientAuthType;
   }

   public boolean isHostnameMismatch() {
      return hostnameMismatch;
   }

   /**
    * Returns true when any DNS alternative name matches expectedHost; only if none does is the
    * common name tried. A certificate whose alternative names cannot be parsed fails outright,
    * without trying the common name.
    */
   private boolean matchesHostname(X509Certificate certificate)
   {
      boolean valid = false;
      // Check the DNS names among the subject alternative names first.
      Collection subjectAltNames = null;
      try
      {
         subjectAltNames = certificate.getSubjectAlternativeNames();
      }
      catch (CertificateParsingException e)
      {
         return valid;
      }
      // getSubjectAlternativeNames returns null when the certificate has no such extension.
      if (subjectAltNames != null)
      {
         Iterator it = subjectAltNames.iterator();
         while (it.hasNext())
         {
            // Each entry is a list whose first element is the Integer name type and whose second
            // holds the name, a String for DNS names.
            List altName = (List) it.next();
            int type = ((Integer) altName.get(0)).intValue();
            // Check type 2 for DNS Name (see RFC 2459).
            if (type == 2)
            {
               String hostname = (String) altName.get(1);
               if (hostname != null && hostname.length() > 0 && matchesHostPattern(expectedHost, hostname))
               {
                  valid = true;
                  break;
               }
            }
         }
      }

      // Fall back to the common name of the subject.
      if (!valid)
      {
         String commonName = null;
         // In RFC 2253 form, attributes are separated by commas.
         String rfc2253Name = certificate.getSubjectX500Principal().getName("RFC2253");
         if (rfc2253Name != null && rfc2253Name.length() > 0)
         {
            int idxCN = CertificateNames.indexOfCommonName(rfc2253Name);
            if (idxCN > -1) {
               int idxNextField = rfc2253Name.toLowerCase().indexOf(',', idxCN);
               if (idxNextField > -1) {
                  // Takes the text from three characters past the index returned by
                  // CertificateNames.indexOfCommonName up to the next comma, or to the end when no
                  // comma follows.
                  commonName = rfc2253Name.substring(idxCN + 3, idxNextField);
               }
               else {
                  commonName = rfc2253Name.substring(idxCN + 3);
               }
            }
         }
         if (commonName != null && commonName.length() > 0 && matchesHostPattern(expectedHost, commonName))
         {
            valid = true;
         }
      }
      return valid;
   }

   /**
    * Determines whether <code>hostname</code> matches the supplied <code>pattern</code>, ignoring case.
    * <ul>
    * <li>If <code>pattern</code> starts with <strong>*.</strong>, <code>hostname</code> matches when it ends with
    * the rest of <code>pattern</code> and the part before it is a single non-empty label.</li>
    * <li>Otherwise <code>hostname</code> matches when it equals <code>pattern</code>.</li>
    * </ul>
    * An empty or <code>null</code> pattern never matches.
    *
    * @param hostname the hostname to match against <code>pattern</code>.
    * @param pattern the name from the certificate.
    * @return <code>true</code> if <code>hostname</code> matches <code>pattern</code>; <code>false</code> if it does not.
    */
   public static boolean matchesHostPattern(String hostname, String pattern)
   {
      if (pattern == null || pattern.length() == 0)
      {
         return false;
      }

      // A bare "*." is too short for the wildcard rule and is compared literally below.
      if (pattern.startsWith("*.") && pattern.length() > 2)
      {
         // end keeps the leading dot: for "*.example.com" it is ".example.com", 12 characters.
         String end = pattern.substring(1);
         int endLen = end.length();
         int hostLen = hostname.length();

         // Too short.
         if (hostLen <= endLen)
         {
            // The hostname needs at least one character before the suffix; "example.com", 11
            // characters, fails here against the 12-character suffix.
            return false;
         }

         // Compare substrings
         return hostname.toLowerCase().endsWith(end.toLowerCase())
               && hostname.substring(0, hostLen - endLen).indexOf('.') < 0;
      }

      // A pattern without a wildcard must equal the hostname apart from case.
      return hostname.equalsIgnoreCase(pattern);
   }
}
