/*
 * Mutable settings read once by SslEngineWrapper's constructor. They cover the protocol name for
 * SSLContext.getInstance, the client-auth flags, the key manager provider and the SecureRandom. A
 * factory method also chooses the trust manager provider.
 */
package net.rim.tls;

import java.security.SecureRandom;

public class SslConfig
{
   private String protocol;
   private boolean wantClientAuth = false;
   private boolean needClientAuth;
   /**
    * Defaults to a provider that returns no key manager.
    */
   private KeyManagerProvider keyManagerProvider = new NullKeyManagerProvider();
   /**
    * Left null unless set; SSLContext.init then falls back to its default source of randomness.
    */
   private SecureRandom secureRandom;
   public SslConfig()
   {
      // "TLS" lets SSLContext.getInstance pick the provider's generic TLS implementation.
      protocol = "TLS";
   }
   public String getProtocol()
   {
      return protocol;
   }
   public void setProtocol(String protocol)
   {
      this.protocol = protocol;
   }
   public boolean isWantClientAuth()
   {
      return wantClientAuth;
   }
   public void setWantClientAuth(boolean wantClientAuth)
   {
      this.wantClientAuth = wantClientAuth;
   }
   public boolean isNeedClientAuth()
   {
      return needClientAuth;
   }
   public void setNeedClientAuth(boolean needClientAuth)
   {
      this.needClientAuth = needClientAuth;
   }

   public KeyManagerProvider getKeyManagerProvider()
   {
      return keyManagerProvider;
   }

   public void setKeyManagerProvider(KeyManagerProvider keyManagerProvider)
   {
      this.keyManagerProvider = keyManagerProvider;
   }

   /**
    * Returns a new provider on each call; trustAll selects one whose trust manager accepts every
    * certificate.
    */
   public TrustManagerProvider createTrustManagerProvider(boolean trustAll)
   {
      if (trustAll)
      {
         return new TrustAllTrustManagerProvider();
      }
      else
      {
         return new HostnameVerifyingTrustManagerProvider();
      }
   }

   public SecureRandom getSecureRandom()
   {
      return secureRandom;
   }
   public void setSecureRandom(SecureRandom secureRandom)
   {
      this.secureRandom = secureRandom;
   }
}
